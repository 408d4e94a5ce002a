/*
 * Draws the cosmetics module's pet entity in a smaller slot placed right of and below a given
 * centre, and outlines areas with a faint frame. draw runs only while a preview context is active
 * or the module is toggled on. It returns early when the module, its cosmetics or the pet entity
 * is missing.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;
import ru.seltaro.crystallvisual.render.ColorUtil;

/**
 * Renders a scaled-down preview of the cosmetics module's entity inside a GUI area.
 */
public final class EntityPreviewDrawer {

	private EntityPreviewDrawer() {
	}

	public static void draw(
			class_332 context,
			int centerX,
			int centerY,
			int boxWidth,
			int boxHeight,
			int scale) {
		if (boxWidth <= 0 || boxHeight <= 0) {
			return;
		}

		CosmeticsModule module = CrystallVisual.getInstance()
				.getModuleManager()
				.getModule(CosmeticsModule.class);
		if (module == null) {
			return;
		}
		// Either condition is enough: an active PreviewContext draws even with the module switched
		// off.
		if (!PreviewContext.isActive() && !module.isToggled()) {
			return;
		}
		PetModule effects = module.getCosmetics();
		if (effects == null) {
			return;
		}
		class_1309 entity = effects.getPetEntity();
		if (entity == null) {
			return;
		}
		// The slot is 55% of the box with a 24-pixel minimum, centred 70% of the width and 62% of
		// the height away from the given centre; boxWidth 100 gives slotW 55 and slotCenterX =
		// centerX + 70.
		int slotW = Math.max(24, Math.round(boxWidth * 0.55F));
		int slotH = Math.max(24, Math.round(boxHeight * 0.55F));
		int slotCenterX = centerX + Math.round(boxWidth * 0.7F);
		int slotCenterY = centerY + Math.round(boxHeight * 0.62F);
		int slotLeft = slotCenterX - slotW / 2;
		int slotTop = slotCenterY - slotH / 2;
		// Size falls as the height from method_17682 rises, with a floor of 0.4 on it: scale 50
		// and height 1.8 give round(50 * 0.944 * 0.6) = 28, and a height of 0.2 counts as 0.4; the
		// result is at least 10.
		int modelSize = Math.round(
				scale
						* (1.7F / Math.max(0.4F, entity.method_17682()))
						* 0.6F);
		modelSize = Math.max(10, modelSize);
		class_490.method_2486(
				context, slotLeft, slotTop, slotLeft + slotW, slotTop + slotH,
				modelSize, 0.0625F, slotCenterX, slotTop + slotH * 0.45F, entity);
	}

	/**
	 * Outlines a preview area with a one-pixel frame in the theme colour at low alpha. The model
	 * scale does not change the frame.
	 */
	public static void drawFrame(class_332 context, int x, int y, int width, int height, int scale) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// Main theme colour at alpha 90 out of 255.
		int color = ColorUtil.withAlpha(ColorUtil.getMainColor(), 90).getRGB();
		context.method_25294(x, y, x + width, y + 1, color);
		context.method_25294(x, y + height - 1, x + width, y + height, color);
		// The side strips skip the top and bottom rows already filled, so no pixel is drawn twice.
		context.method_25294(x, y + 1, x + 1, y + height - 1, color);
		context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
	}
}
