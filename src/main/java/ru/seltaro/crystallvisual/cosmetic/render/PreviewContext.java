package ru.seltaro.crystallvisual.cosmetic.render;

import org.jetbrains.annotations.Nullable;

/**
 * Thread-local rendering context shared between the cosmetic preview and the
 * renderers that draw inside it. {@link #isActive()} tells whether a preview is
 * currently being drawn on this thread.
 */
public final class PreviewContext {

	/**
	 * Every set must be followed by clear, normally in a finally block, or later frames on the
	 * same thread still see a preview.
	 */
	private static final ThreadLocal<PreviewState> current = new ThreadLocal<>();

	private PreviewContext() {
	}

	public static void set(PreviewState state) {
		current.set(state);
	}

	public static void clear() {
		current.remove();
	}

	public static @Nullable PreviewState get() {
		return current.get();
	}

	public static boolean isActive() {
		return current.get() != null;
	}

	public static boolean isEntityLabelSuppressed() {
		PreviewState state = current.get();
		return state != null && state.suppressEntityLabel();
	}

	public record PreviewState(CosmeticLoadout profile,
							   CosmeticSlot focusSlot,
							   boolean walking,
							   float animationTimeSeconds,
							   float movingBlend,
							   float deltaSeconds,
							   boolean suppressEntityLabel) {
		/**
		 * The six-argument form leaves entity labels shown, with suppressEntityLabel set to false.
		 */
		public PreviewState(CosmeticLoadout profile, CosmeticSlot focusSlot,
							boolean walking, float animationTimeSeconds,
							float movingBlend, float deltaSeconds) {
			this(profile, focusSlot, walking, animationTimeSeconds,
					movingBlend, deltaSeconds, false);
		}
	}
}
