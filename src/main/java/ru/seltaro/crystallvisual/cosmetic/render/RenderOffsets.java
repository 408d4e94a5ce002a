package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * Contains temporary render-time offsets shared between renderers.
 */
public final class RenderOffsets {
	/**
	 * These static, unsynchronized fields are shared by every renderer. Each set must be matched
	 * by its clear, or later draws still apply the offset.
	 */
	public static boolean primaryActive;
	public static float primaryX;
	public static float primaryY;
	public static float primaryZ;
	public static boolean secondaryActive;
	public static float secondaryX;
	public static float secondaryY;
	public static float secondaryZ;
	/**
	 * Set while the model being drawn is the local player's; cleared by reset.
	 */
	public static boolean localPlayer;

	private RenderOffsets() {
	}

	/**
	 * Enables the primary offset with the given X/Y/Z values.
	 */
	public static void setPrimary(float x, float y, float z) {
		primaryActive = true;
		primaryX = x;
		primaryY = y;
		primaryZ = z;
	}

	/**
	 * Disables the primary offset and resets its values.
	 */
	public static void clearPrimary() {
		// The values are zeroed as well, so code that ignores the flag reads 0.
		primaryActive = false;
		primaryX = 0f;
		primaryY = 0f;
		primaryZ = 0f;
	}

	/**
	 * Enables the secondary offset with the given X/Y values and no Z offset.
	 */
	public static void setSecondary(float x, float y) {
		// Z is reset to 0 rather than kept.
		setSecondary(x, y, 0f);
	}

	public static void setSecondary(float x, float y, float z) {
		secondaryActive = true;
		secondaryX = x;
		secondaryY = y;
		secondaryZ = z;
	}

	/**
	 * Disables the secondary offset and resets its values.
	 */
	public static void clearSecondary() {
		secondaryActive = false;
		secondaryX = 0f;
		secondaryY = 0f;
		secondaryZ = 0f;
	}

	public static void markLocalPlayer() {
		localPlayer = true;
	}

	/**
	 * Clears both offsets and the local-player mark before the next model draw.
	 */
	public static void reset() {
		clearPrimary();
		clearSecondary();
		localPlayer = false;
	}
}
