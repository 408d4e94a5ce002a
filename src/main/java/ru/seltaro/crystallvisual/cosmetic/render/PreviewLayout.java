/*
 * Lays out and draws the cosmetic preview panel, then hands the chosen loadout to a
 * BonePoseController. layout draws the title, a framed viewport below the preview bottom, optional
 * info and a stage box. For BACKS it also draws the wingTintPanel card near the viewport bottom
 * and syncs its mode with the active cosmetics. The static compute methods hold the rectangle
 * arithmetic that layout reuses, and the returned PreviewGeometry carries the viewport, stage and,
 * for BACKS only, the tint rectangle.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Objects;

import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.hud2.Rect2;

import strings.StringDecoder;

/**
 * Computes layout rectangles for the cosmetic preview panel and passes the
 * selected loadout to the pose controller.
 */
public final class PreviewLayout {

	private final BonePoseController poseController;
	private final CosmeticCardFacade wingTintPanel;

	public PreviewLayout(BonePoseController poseController, CosmeticCardFacade wingTintPanel) {
		this.poseController = poseController;
		this.wingTintPanel = wingTintPanel;
	}

	/**
	 * The viewport starts buttonWidth below previewBottom and is inset by iconPadding on both
	 * sides; its height loses buttonWidth plus one iconPadding, so previewBottom 50, buttonWidth
	 * 20, listHeight 300 and iconPadding 6 give top 70 and height 274.
	 */
	public static Rect2 computeViewport(LayoutFactory.LayoutMetrics metrics) {
		float previewBottom = metrics.previewBottom();
		float backHeight = metrics.buttonWidth;
		float top = previewBottom + backHeight;
		float height = metrics.listHeight - backHeight - metrics.iconPadding;
		return new Rect2(
				metrics.listX + metrics.iconPadding,
				top,
				metrics.listWidth - metrics.iconPadding * 2f,
				height);
	}

	/**
	 * y comes only from the arguments, without viewport.getY(); layout passes infoY, which already
	 * includes it, as titleHeight. The bottom reserves 54 for wings, else padding, and height is
	 * at least 48. Example: viewport y 100, height 300, padding 8, infoY 108, titleHeight 40,
	 * wings gives y 156, bottom 338, height 182.
	 */
	public static Rect2 computeStage(Rect2 viewport, float titleHeight, float authorHeight, float padding, boolean isWings) {
		float x = viewport.getX() + padding;
		float y = titleHeight + authorHeight + padding;
		float width = viewport.getWidth() - padding * 2f;
		float reservedBottom = isWings ? 54f : padding;
		float height = Math.max(48f, viewport.getY() + viewport.getHeight() - padding - reservedBottom - y);
		return new Rect2(x, y, width, height);
	}

	/**
	 * A fixed 46-high strip ending padding minus 8 above the viewport bottom; with viewport bottom
	 * 400 and padding 8 the top is 354, so it ends exactly at 400.
	 */
	public static Rect2 computeTint(Rect2 viewport, float padding) {
		float panelH = 46f;
		float top = viewport.getY() + viewport.getHeight() - padding - panelH + 8f;
		return new Rect2(viewport.getX() + padding, top, viewport.getWidth() - padding * 2f, panelH);
	}

	/**
	 * equals and hashCode compare all three rectangles by value through Objects.
	 */
	public static final class PreviewGeometry {
		private final Rect2 viewport;
		private final Rect2 stage;
		private final Rect2 tint;

		public PreviewGeometry(Rect2 viewport, Rect2 stage, Rect2 tint) {
			this.viewport = viewport;
			this.stage = stage;
			this.tint = tint;
		}

		@Override
		public final String toString() {
			return "PreviewGeometry[viewport=" + viewport + ", stage=" + stage + ", tint=" + tint + "]";
		}

		@Override
		public final int hashCode() {
			return Objects.hash(viewport, stage, tint);
		}

		@Override
		public final boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (object instanceof PreviewGeometry other) {
				return Objects.deepEquals(viewport, other.viewport) && Objects.deepEquals(stage, other.stage)
						&& Objects.deepEquals(tint, other.tint);
			}
			return false;
		}

		public Rect2 getViewport() {
			return viewport;
		}

		public Rect2 getStage() {
			return stage;
		}

		public Rect2 getTint() {
			return tint;
		}
	}

	/**
	 * Draws the title, panel, info and stage, then hands the selection to the pose controller. The
	 * returned tint is null unless the category is BACKS.
	 */
	public PreviewGeometry layout(
			class_332 context,
			class_4587 matrices,
			LayoutFactory.LayoutMetrics metrics,
			CosmeticCategory category,
			String selectedName,
			float mouseX,
			float mouseY,
			class_2960 previewTexture,
			String name,
			String authorText) {
		float titleX = metrics.listX;
		float titleY = metrics.previewBottom();
		float titleScale = 16f;
		// The title is drawn at scale 16, inset by iconPadding from listX and from previewBottom.
		PreviewTextRenderer.drawText(matrices, metrics, PreviewTextRenderer.PreviewTextStyle.TITLE,
				class_1074.method_4662(StringDecoder.decode(1653), new Object[0]), titleX + metrics.iconPadding, titleY + metrics.iconPadding, titleScale);

		Rect2 viewport = computeViewport(metrics);
		CosmeticPanelRenderer.drawTitleBar(matrices,
				viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight(), metrics.thumbnailGap);

		float padding = 8f;
		float titleHeight = 40f;
		float infoX = viewport.getX() + padding;
		float infoY = viewport.getY() + padding;
		float infoW = viewport.getWidth() - padding * 2f;

		boolean isWings = category == CosmeticCategory.BACKS;

		// The BACKS card is drawn here, before the info and stage, and again through drawCard
		// after applyPose; both use the same position from progress(1.0f), e.g. an entry of 30
		// gives a 38-high card whose top is viewport bottom minus padding minus 30.
		if (isWings) {
			float entryH = wingTintPanel.progress(1.0f);
			float cardH = entryH + 8f;
			float cardY = viewport.getY() + viewport.getHeight() - padding - cardH + 8f;
			float cardX = infoX;
			float cardW = infoW;
			wingTintPanel.draw((int) mouseX, (int) mouseY, cardX, cardY, cardW, 1.0f);
		}

		// Info appears only when a preview texture is given; the stage position does not depend on
		// it.
		if (previewTexture != null) {
			PreviewTextRenderer.drawInfo(matrices, infoX, infoY, infoW, titleHeight, previewTexture, name, authorText, metrics);
		}

		// infoY and titleHeight fill the titleHeight and authorHeight parameters, so the stage
		// starts 40 + padding below the info top.
		Rect2 stage = computeStage(viewport, infoY, titleHeight, padding, isWings);
		CosmeticPanelRenderer.drawSubtleBox(matrices, stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
		CosmeticPanelRenderer.drawGlossyBar(matrices, stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());

		// Categories that are not slot-based fall back to CAPE as the focus slot.
		CosmeticSlot slot = category.isSlotBased() ? category.getSlot() : CosmeticSlot.CAPE;
		CosmeticManager manager = CrystallVisual.getInstance().getCosmeticsService();
		CosmeticLoadout effective = manager.getActiveCosmetics();
		// A passed selection is used only when it is non-null and the category is slot-based;
		// otherwise the active loadout's name for the slot is used.
		String safeName = selectedName != null && category.isSlotBased() ? selectedName : effective.getName(slot);
		applyPose(effective, slot, safeName, category, isWings);

		if (isWings) {
			float entryH = wingTintPanel.progress(1.0f);
			float cardH = entryH + 8f;
			float cardY = viewport.getY() + viewport.getHeight() - padding - cardH + 8f;
			float cardX = infoX;
			float cardW = infoW;
			wingTintPanel.drawCard(context, cardX, cardY, cardW, 1.0f, (int) mouseX, (int) mouseY, 255);
			// While the panel is active, its mode is written back to the active cosmetics for this
			// slot.
			if (wingTintPanel.isActive()) {
				manager.setSlotValue(slot, wingTintPanel.getMode());
			}
		}

		return new PreviewGeometry(viewport, stage, isWings ? computeTint(viewport, padding) : null);
	}

	/**
	 * Builds the loadout the pose controller previews: the active profile, with the selected name
	 * swapped in for slot-based categories. For wings the level comes from the panel when it is
	 * enabled, otherwise from the profile, and a disabled panel has its mode set to that profile
	 * level so the two match.
	 */
	private void applyPose(
			CosmeticLoadout profile,
			CosmeticSlot slot,
			String selectedName,
			CosmeticCategory category,
			boolean isWings) {
		poseController.setFocusSlot(slot);
		CosmeticLoadout effective = profile;
		if (category.isSlotBased()) {
			effective = profile.withName(slot, selectedName);
		}
		if (isWings) {
			int level = wingTintPanel.isEnabled() ? wingTintPanel.getMode() : profile.getLevel(slot);
			if (!wingTintPanel.isEnabled()) {
				wingTintPanel.setMode(level);
			}
			effective = effective.withLevel(slot, level);
		}
		poseController.setLoadout(effective);
	}

	public BonePoseController getPoseController() {
		return poseController;
	}
}
