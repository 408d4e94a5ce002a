/*
 * Holds shared static sway flags. begin and end toggle the active flag, and setOffset stores an X
 * and Y offset and marks one as present. No method here clears that mark once it is set.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

public final class HandSwayState {
    private static boolean active;
    private static float offsetX;
    private static float offsetY;
    private static boolean hasOffset;

    private HandSwayState() {
    }

    public static void begin() {
        active = true;
    }

    public static void end() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        hasOffset = true;
    }

    public static boolean hasOffset() {
        return hasOffset;
    }

    public static float getOffsetX() {
        return offsetX;
    }

    public static float getOffsetY() {
        return offsetY;
    }
}
