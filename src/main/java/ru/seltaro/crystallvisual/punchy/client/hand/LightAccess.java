package ru.seltaro.crystallvisual.punchy.client.hand;

/**
 * Carries a packed light value on a render state.
 */
public interface LightAccess {
    /**
     * renderHeldMinecart sets this to the packed light passed in for the hand.
     */
    void punchy$setLight(int light);
    int punchy$getLight();
}
