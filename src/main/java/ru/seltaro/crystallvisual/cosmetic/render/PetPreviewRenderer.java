package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

/**
 * Renders an interface preview of the pet entity for a selected
 * {@link CosmeticStyles.PetSkin}.
 */
public final class PetPreviewRenderer {
	private PetPreviewRenderer() {
	}

	/**
	 * Draws the pet entity for the provided {@link CosmeticStyles.PetSkin} inside the
	 * requested square.
	 *
	 * @param context drawing context used by the GUI widget.
	 * @param effects source of the pet entity.
	 * @param skin    requested pet skin to preview.
	 * @param x       left edge of the preview rectangle.
	 * @param y       top edge of the preview rectangle.
	 * @param size    width/height of the preview rectangle.
	 */
	public static void render(class_332 context, PetModule effects,
			CosmeticStyles.PetSkin skin, int x, int y, int size) {
		if (effects == null || skin == null || size <= 0) {
			return;
		}
		class_1309 entity = effects.getPetFor(skin);
		if (entity == null) {
			return;
		}
		// Padding is 8% of size and at least 2, so size 100 clips to 8..92 on both axes.
		int padding = Math.max(2, Math.round(size * 0.08f));
		int scissorX = x + padding;
		int scissorY = y + padding;
		int scissorRight = x + size - padding;
		int scissorBottom = y + size - padding;
		// The method_17682 value is floored at 0.4 and the scale at 12. Size 100 with a value of
		// 0.9 gives 178.
		int scale = Math.max(12, Math.round(size * (1.6f / Math.max(0.4f, entity.method_17682()))));
		float centerX = x + size * 0.5f;
		float centerY = y + size * 0.58f;

		// The state is cleared in finally so a failed draw leaves no preview active on this
		// thread.
		PreviewContext.set(new PreviewContext.PreviewState(
				new CosmeticLoadout(), CosmeticSlot.CAPE, false, 0f, 0f, 1f / 60f, true));
		try {
			class_490.method_2486(context, scissorX, scissorY, scissorRight, scissorBottom,
					scale, 0.0625f, centerX, centerY - size * 0.04f, entity);
		} finally {
			PreviewContext.clear();
		}
	}
}
