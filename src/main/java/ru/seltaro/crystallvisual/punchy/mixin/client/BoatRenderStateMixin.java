/*
 * Attaches extra per-instance state to class_10004 by implementing ChestBoatAccess, so code
 * holding an instance can cast it to that interface to store and read values on it. Every accessor
 * is plain storage: a setter writes one field and the matching getter returns it, with no checks
 * or derived values. The chest position and rotation are written together by punchy$setChestPose,
 * which also raises the valid flag, so a reader should test punchy$isChestPoseValid before using
 * the six pose floats.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10004;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.seltaro.crystallvisual.punchy.client.hand.ChestBoatAccess;

@Mixin(class_10004.class)
public class BoatRenderStateMixin implements ChestBoatAccess {
    @Unique private double  punchy$vy;
    @Unique private boolean punchy$chestBoat;
    @Unique private boolean punchy$inHand;
    @Unique private boolean punchy$lidApplied;

    /**
     * Raised only by punchy$setChestPose and lowered only through punchy$setChestPoseValid(false);
     * lowering it leaves the stored pose floats untouched.
     */
    @Unique private boolean punchy$chestPoseValid;
    @Unique private float   punchy$chestX, punchy$chestY, punchy$chestZ;
    @Unique private float   punchy$chestRotX, punchy$chestRotY, punchy$chestRotZ;
    @Unique private float   punchy$lidOpen;
    @Unique private float   punchy$lidVel;
    /**
     * Nanosecond count stored as given; it is zero until first set, like every field here except
     * punchy$light.
     */
    @Unique private long    punchy$lidLastUpdateNanos;
    /**
     * Starts at -1 instead of the zero default, so an instance whose light was never set reads
     * back -1.
     */
    @Unique private int     punchy$light = -1;

    @Override public void punchy$setVy(double vy) { punchy$vy = vy; }
    @Override public double punchy$getVy()        { return punchy$vy; }
    @Override public void punchy$setChestBoat(boolean b) { punchy$chestBoat = b; }
    @Override public boolean punchy$isChestBoat() { return punchy$chestBoat; }
    @Override public void punchy$setInHand(boolean b) { punchy$inHand = b; }
    @Override public boolean punchy$isInHand() { return punchy$inHand; }
    @Override public void punchy$setLidApplied(boolean b) { punchy$lidApplied = b; }
    @Override public boolean punchy$isLidApplied() { return punchy$lidApplied; }

    @Override public void punchy$setChestPose(float x, float y, float z,
                                              float rx, float ry, float rz) {
        // The flag and all six values are written in the same call.
        punchy$chestPoseValid = true;
        punchy$chestX = x; punchy$chestY = y; punchy$chestZ = z;
        punchy$chestRotX = rx; punchy$chestRotY = ry; punchy$chestRotZ = rz;
    }
    @Override public float punchy$getChestX() { return punchy$chestX; }
    @Override public float punchy$getChestY() { return punchy$chestY; }
    @Override public float punchy$getChestZ() { return punchy$chestZ; }
    @Override public float punchy$getChestRotX() { return punchy$chestRotX; }
    @Override public float punchy$getChestRotY() { return punchy$chestRotY; }
    @Override public float punchy$getChestRotZ() { return punchy$chestRotZ; }
    @Override public boolean punchy$isChestPoseValid() { return punchy$chestPoseValid; }
    @Override public void punchy$setChestPoseValid(boolean b) { punchy$chestPoseValid = b; }

    @Override public void  punchy$setLidOpen(float v) { punchy$lidOpen = v; }
    @Override public float punchy$getLidOpen()        { return punchy$lidOpen; }
    @Override public void  punchy$setLidVel(float v)  { punchy$lidVel = v; }
    @Override public float punchy$getLidVel()         { return punchy$lidVel; }
    @Override public void  punchy$setLidLastUpdateNanos(long n) { punchy$lidLastUpdateNanos = n; }
    @Override public long  punchy$getLidLastUpdateNanos()        { return punchy$lidLastUpdateNanos; }

    @Override public void punchy$setLight(int light) { punchy$light = light; }
    @Override public int  punchy$getLight()          { return punchy$light; }
}
