/*
 * Contract for per-render-state chest boat data: flags, vertical velocity, lid openness, velocity
 * and timestamp, light, and a chest pose with a validity flag. BoatItemRenderer writes the light
 * into any render state that implements it, and reads the chest pose only when
 * punchy$isChestPoseValid is true, with positions divided by 16.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

public interface ChestBoatAccess {
    void punchy$setChestBoat(boolean chestBoat);

    boolean punchy$isChestBoat();

    void punchy$setInHand(boolean inHand);

    boolean punchy$isInHand();

    void punchy$setVy(double velocityY);

    double punchy$getVy();

    void punchy$setLidApplied(boolean applied);

    boolean punchy$isLidApplied();

    void punchy$setChestPose(float x, float y, float z, float rotX, float rotY, float rotZ);

    boolean punchy$isChestPoseValid();

    void punchy$setChestPoseValid(boolean valid);

    float punchy$getChestX();

    float punchy$getChestY();

    float punchy$getChestZ();

    float punchy$getChestRotX();

    float punchy$getChestRotY();

    float punchy$getChestRotZ();

    void punchy$setLidOpen(float lidOpen);

    float punchy$getLidOpen();

    void punchy$setLidVel(float velocity);

    float punchy$getLidVel();

    void punchy$setLidLastUpdateNanos(long nanos);

    long punchy$getLidLastUpdateNanos();

    void punchy$setLight(int light);

    int punchy$getLight();
}
