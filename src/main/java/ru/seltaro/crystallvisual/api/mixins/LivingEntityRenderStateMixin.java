/*
 * Adds a player flag and a hit color strength to each class_10042 render state, exposed through
 * PlayerHitAccess. The renderer mixin fills both in updateRenderState and reads them while
 * drawing. Until set they hold false and 0, which the overlay hook treats as no hit.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.seltaro.crystallvisual.api.access.PlayerHitAccess;

@Mixin(class_10042.class)
public class LivingEntityRenderStateMixin implements PlayerHitAccess {

    @Unique
    private boolean crystallvisual$isPlayer;

    @Unique
    private float crystallvisual$hitColorStrength;

    @Override
    public boolean crystallvisual$isPlayer() {
        return crystallvisual$isPlayer;
    }

    @Override
    public void crystallvisual$setPlayer(boolean isPlayer) {
        this.crystallvisual$isPlayer = isPlayer;
    }

    @Override
    public float crystallvisual$getHitColorStrength() {
        return crystallvisual$hitColorStrength;
    }

    @Override
    public void crystallvisual$setHitColorStrength(float strength) {
        this.crystallvisual$hitColorStrength = strength;
    }
}
