/*
 * Holds client-side animation parameters as public static fields that any code can read and write
 * directly, with no synchronization or range checks. Offsets, rotations, tilts, sways and the
 * other additive-looking values start at 0.0, and every scale, stretch and punch scale starts at
 * 1.0. enabled and active are linked only through setEnabled.
 */
package ru.seltaro.crystallvisual.punchy.client.state;

/** Shared static client-side animation state. */
public class AnimationState {

    /**
     * Assigning false here directly leaves active untouched; only setEnabled keeps the two in
     * step.
     */
    public static boolean enabled = false;
    public static float offsetX = 0.0f;
    public static float offsetY = 0.0f;
    public static float offsetZ = 0.0f;

    public static float rotationX = 0.0f;
    public static float rotationY = 0.0f;
    public static float rotationZ = 0.0f;

    public static float scaleX = 1.0f;

    public static float pivotX = 0.0f;
    public static float pivotY = 0.0f;
    public static float pivotZ = 0.0f;

    public static float tiltX = 0.0f;
    public static float tiltY = 0.0f;
    public static float tiltZ = 0.0f;

    public static float shiftX = 0.0f;
    public static float shiftY = 0.0f;
    public static float shiftZ = 0.0f;

    public static float swayX = 0.0f;
    public static float swayY = 0.0f;
    public static float swayZ = 0.0f;

    public static float scaleY = 1.0f;

    public static float scaleZ = 1.0f;

    public static float scaleW = 1.0f;

    public static float scaleV = 1.0f;

    public static float scaleU = 1.0f;

    public static float scaleT = 1.0f;

    public static float leanX = 0.0f;

    public static float leanY = 0.0f;

    public static float leanZ = 0.0f;

    public static float bobX = 0.0f;

    public static float bobY = 0.0f;

    public static float bobZ = 0.0f;

    public static float stretchX = 1.0f;

    public static float stretchY = 1.0f;

    public static float stretchZ = 1.0f;

    public static float recoilX = 0.0f;

    public static float recoilY = 0.0f;

    public static float recoilZ = 0.0f;

    public static float kickX = 0.0f;

    public static float kickY = 0.0f;

    public static float kickZ = 0.0f;

    public static float punchScaleX = 1.0f;

    public static float punchScaleY = 1.0f;

    public static float punchScaleZ = 1.0f;

    public static float punchOffsetX = 0.0f;

    public static float punchOffsetY = 0.0f;

    public static float punchOffsetZ = 0.0f;

    public static float punchRotationX = 0.0f;

    public static float punchRotationY = 0.0f;

    public static float punchRotationZ = 0.0f;

    /**
     * Cleared by setEnabled(false); neither setEnabled nor toggleEnabled ever sets it to true.
     */
    public static boolean active = false;

    /** Sets the enabled flag; disabling also clears {@link #active}. */
    public static void setEnabled(boolean value) {
        // Enabling leaves active as it was; only disabling forces it to false. For example,
        // toggling from enabled true gives enabled false and active false, and toggling back gives
        // enabled true with active still false.
        enabled = value;
        if (!value) active = false;
    }

    /** Toggles the enabled flag and returns the new state. */
    public static boolean toggleEnabled() { setEnabled(!enabled); return enabled; }
}
