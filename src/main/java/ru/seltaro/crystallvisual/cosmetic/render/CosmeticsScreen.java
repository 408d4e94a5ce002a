/*
 * Draws a centred card with a slot sidebar, a live preview panel and a scrollable two-column tile
 * grid, and turns mouse, wheel and key input into equip, remove, upload and value changes on the
 * cosmetics service. Every draw and every input handler rebuilds the geometry from computeLayout
 * and the same formulas, so clicks land on what was drawn only while those formulas stay in step.
 * Drawing also leaves state for later steps: drawPreviewPanel records the preview rectangle for
 * renderPreview, and drawUploadPanel records the text field and button boxes that the press
 * handler tests. Closing plays a fade-out first, and only near zero alpha does saveAndClose update
 * the module and switch back to the parent screen.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.GlowRenderer;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TexturedQuadRenderer;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class CosmeticsScreen extends class_437 implements ClientAccess {
	/**
	 * Row order for both drawSidebar and the press handler; both walk this array with a 32 px step
	 * from contentY + 30, so reordering it moves drawn and clickable rows together.
	 */
	private static final CosmeticSlot[] SLOTS = {CosmeticSlot.CAPE, CosmeticSlot.HAT, CosmeticSlot.WINGS};
	/**
	 * Grid column count, used for tile width, for column and row from an index (index 5 gives
	 * column 1, row 2) and for maxScroll, where 5 items need ceil(5 / 2) = 3 rows.
	 */
	private static final int COLUMNS = 2;

	private final CosmeticsModule cosmeticsModule;
	private final class_437 parentScreen;
	/**
	 * Its value, clamped to 0..1, is the alpha of the whole card; render points it forward while
	 * open and backward once closing is set.
	 */
	private final TimedAnimation fadeAnimation = new TimedAnimation(320L, 1.0D, true, Easing.FADE);
	/**
	 * Gets its focus slot and loadout from drawPreviewPanel each frame and draws after the scaled
	 * matrix is popped; the grid also uses it for the small tile icons.
	 */
	private final BonePoseController capePreview = new BonePoseController();
	/**
	 * Value picker shown under the preview for slots where hasCapePreview holds; its colour is
	 * written to the service through setSlotValue, and it sees key presses before the screen
	 * handles key 256.
	 */
	private final CapeColorPicker equipControl = new CapeColorPicker();

	/**
	 * Kept across re-initialisation; only a sidebar click changes it, which also resets rotation,
	 * scroll, hover and text-field focus.
	 */
	private CosmeticSlot selectedSlot = CosmeticSlot.CAPE;
	/**
	 * Grid scroll in pixels; the wheel changes it without bounds and drawCapeGrid clamps it to
	 * 0..maxScroll on the next draw.
	 */
	private float scrollOffset;
	/**
	 * Rebuilt each frame by updateHoveredCape before drawPreviewPanel reads it, so hovering a tile
	 * previews that item without equipping it.
	 */
	private String hoveredCape;
	private boolean closing;
	/**
	 * Preview rectangle in unscaled card coordinates, written by drawPreviewPanel and scaled later
	 * by renderPreview; hasPreview is cleared at the start of each draw.
	 */
	private float previewX;
	private float previewY;
	private float previewW;
	private float previewH;
	private boolean hasPreview;

	/**
	 * Set by a left press inside the preview area; cleared on left release, on a slot switch, or
	 * when dragPreview finds button 0 no longer held.
	 */
	private boolean dragging;
	private double dragStartX;
	private double dragStartY;

	public CosmeticsScreen(CosmeticsModule cosmeticsModule, class_437 parentScreen) {
		// The same decoded key is drawn as the card header in the draw method.
		super(class_2561.method_43471(StringDecoder.decode(1629)));
		this.cosmeticsModule = cosmeticsModule;
		this.parentScreen = parentScreen;
	}

	/**
	 * Resets per-open state: scroll to top, any pending close, the preview, rotation for the
	 * current slot and the fade, so the fade-in plays again; selectedSlot is not reset.
	 */
	protected void method_25426() {
		this.scrollOffset = 0.0F;
		this.closing = false;
		this.capePreview.reset();
		this.resetRotation(this.selectedSlot);
		this.fadeAnimation.reset();
	}

	/**
	 * Draws one frame: background, layout, fade, then the card contents under a scale around the
	 * card centre, and finally the unscaled preview.
	 */
	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		super.method_25420(graphics, mouseX, mouseY, delta);
		// Layout is rebuilt every frame, so a size change shows on the next draw.
		CosmeticsScreen.CosmeticLayout layout = this.computeLayout();
		this.fadeAnimation.setForward(!this.closing);
		float alpha = class_3532.method_15363(this.fadeAnimation.getValue(), 0.0F, 1.0F);
		// The close finishes here rather than in method_25419, so the fade-out is seen; on that
		// frame nothing else is drawn.
		if (this.closing && alpha <= 0.02F) {
			this.saveAndClose();
		} else {
			// Both alphas are the same 0..255 value; alpha 0.5 gives round(127.5) = 128.
			int contentAlpha = Math.round(255.0F * alpha);
			int textAlpha = Math.round(255.0F * alpha);
			// Full-screen dim whose alpha goes from 0 up to 58 with the fade.
			RenderUtil.drawRoundedRect(
					graphics.method_51448(),
					0.0F,
					0.0F,
					(float) layout.screenW,
					(float) layout.screenH,
					0.0F,
					new Color(0, 0, 0, Math.round(58.0F * alpha))
			);
			// Card grows from 0.93 at alpha 0 to 1.0 at alpha 1; alpha 0.5 gives 0.965.
			float scale = 0.93F + 0.07F * alpha;
			float centerX = (float) layout.x + (float) layout.w / 2.0F;
			float centerY = (float) layout.y + (float) layout.h / 2.0F;
			// Cleared so renderPreview draws nothing unless drawPreviewPanel records a rectangle
			// this frame.
			this.hasPreview = false;
			// Rotation is updated before any drawing so the preview uses this frame's mouse
			// motion.
			this.dragPreview(mouseX, mouseY);
			// Translate to the centre, scale, translate back: this scales around the card centre
			// and is undone by the pop below.
			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(centerX, centerY, 0.0F);
			graphics.method_51448().method_22905(scale, scale, 1.0F);
			graphics.method_51448().method_46416(-centerX, -centerY, 0.0F);
			this.drawCardBackground(graphics, layout, contentAlpha);
			RenderUtil.drawText(
					graphics.method_51448(),
					MsdfFonts.footerFont.get(17.0F),
					class_1074.method_4662(StringDecoder.decode(1629), new Object[0]),
					(float) layout.x + 20.0F,
					(float) layout.y + 14.0F,
					textColor(textAlpha));
			RenderUtil.drawText(
					graphics.method_51448(),
					MsdfFonts.bodyFont.get(7.6F),
					class_1074.method_4662(StringDecoder.decode(1630), new Object[0]),
					(float) layout.x + 20.0F,
					(float) layout.y + 35.0F,
					textColor(Math.round(165.0F * (float) textAlpha)));
			this.drawSidebar(graphics, layout, mouseX, mouseY, textAlpha);
			// Must run before drawPreviewPanel, which reads hoveredCape to pick the item it shows.
			this.updateHoveredCape(layout, mouseX, mouseY);
			this.drawPreviewPanel(graphics, layout, mouseX, mouseY, textAlpha);
			this.drawCapeGrid(graphics, layout, mouseX, mouseY, textAlpha);
			// Only the CAPE slot has the upload panel, and only it refreshes searchBox and
			// uploadBox.
			if (this.selectedSlot == CosmeticSlot.CAPE) {
				this.drawUploadPanel(graphics, layout, mouseX, mouseY, textAlpha);
			}

			// Popped before renderPreview, which applies the same scale to its rectangle itself.
			graphics.method_51448().method_22909();
			this.renderPreview(graphics, layout, scale, alpha);
			// A picker change still flagged after drawing is written to the service here.
			if (hasCapePreview(this.selectedSlot) && this.equipControl.consumeChanged()) {
				CrystallVisual.getInstance().getCosmeticsService().setSlotValue(this.selectedSlot, this.equipControl.getColor());
			}
		}
	}

	// The preview is drawn outside the scaled matrix, so its rectangle is scaled around the card centre here.
	private void renderPreview(class_332 context, CosmeticsScreen.CosmeticLayout layout, float scale, float alpha) {
		// Nothing to draw when drawPreviewPanel did not run this frame or the fade is nearly gone.
		if (!this.hasPreview || alpha <= 0.02F) {
			return;
		}

		float centerX = (float) layout.x + (float) layout.w / 2.0F;
		float centerY = (float) layout.y + (float) layout.h / 2.0F;
		// Same centre scaling as the matrix: centre 400, previewX 300, scale 0.93 gives 400 +
		// (-100 × 0.93) = 307.
		int px = Math.round(centerX + (this.previewX - centerX) * scale);
		int py = Math.round(centerY + (this.previewY - centerY) * scale);
		int pw = Math.round(this.previewW * scale);
		int ph = Math.round(this.previewH * scale);
		this.capePreview.render(context, px, py, pw, ph, 1.0F);
	}

	/**
	 * Turns mouse motion since the last frame into rotation on the static PlayerPreviewRenderer
	 * offsets, which all users of those fields share.
	 */
	private void dragPreview(double mouseX, double mouseY) {
		if (!this.dragging) {
			return;
		}

		// Polls button 0 through GLFW each frame, so the drag ends on the first frame the button
		// reads as not pressed, even without a release event.
		if (mc.method_22683() != null
				&& GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), 0) == GLFW.GLFW_PRESS) {
			float dx = (float) (mouseX - this.dragStartX);
			float dy = (float) (mouseY - this.dragStartY);
			// The start point is moved each frame, so dx and dy are per-frame deltas, not totals
			// from the press.
			this.dragStartX = mouseX;
			this.dragStartY = mouseY;
			// Yaw has no bound; pitch is clamped to -35..35, so pitch 30 with dy 20 gives 30 + 10
			// = 40, clamped to 35.
			PlayerPreviewRenderer.yawOffset += dx * 0.6F;
			PlayerPreviewRenderer.pitchOffset = Math.max(-35.0F, Math.min(35.0F, PlayerPreviewRenderer.pitchOffset + dy * 0.5F));
		} else {
			this.dragging = false;
		}
	}

	private void resetRotation(CosmeticSlot slot) {
		this.dragging = false;
		// CAPE and WINGS start at a yaw of 180, and every other slot starts at 0. Pitch always
		// resets to 0, and any drag in progress is dropped.
		PlayerPreviewRenderer.yawOffset = slot != CosmeticSlot.CAPE && slot != CosmeticSlot.WINGS ? 0.0F : 180.0F;
		PlayerPreviewRenderer.pitchOffset = 0.0F;
	}

	/**
	 * EFFECT counts here even though it has no sidebar row.
	 */
	private static boolean hasCapePreview(CosmeticSlot slot) {
		// CAPE is left out, so it gets no picker and scrollAreaOf reserves no room for one.
		return slot == CosmeticSlot.WINGS || slot == CosmeticSlot.EFFECT || slot == CosmeticSlot.HAT;
	}

	/**
	 * CAPE and WINGS share the default hint; the hint is passed to the picker's render call.
	 */
	private static String getSlotHint(CosmeticSlot slot) {
		return switch (slot) {
			case HAT -> StringDecoder.decode(1705);
			case EFFECT -> StringDecoder.decode(1706);
			default -> StringDecoder.decode(1707);
		};
	}

	/**
	 * Gives the preview viewport, which is also the drag hit area; picker slots lose picker height
	 * + 6 at the bottom, so contentH 392 with a 30 px picker leaves 392 - 52 - 36 = 304.
	 */
	private CosmeticsScreen.ScrollState scrollAreaOf(CosmeticsScreen.CosmeticLayout layout) {
		int reserved = hasCapePreview(this.selectedSlot) ? Math.round(this.equipControl.getHeight()) + 6 : 0;
		return new CosmeticsScreen.ScrollState(
				(float) layout.previewX + 8.0F,
				(float) layout.contentY + 28.0F,
				(float) layout.previewW - 16.0F,
				(float) layout.contentH - 52.0F - (float) reserved
		);
	}

	/**
	 * Layers in order: shadow, base fill, glow frame, darker overlay, thin white outline; each
	 * layer's alpha is its own maximum scaled by alpha / 255.
	 */
	private void drawCardBackground(class_332 graphics, CosmeticsScreen.CosmeticLayout layout, int alpha) {
		RenderUtil.drawShadow(
				graphics.method_51448(),
				(float) layout.x,
				(float) layout.y,
				(float) layout.w,
				(float) layout.h,
				18.0F,
				22.0F,
				new Color(15, 18, 24, Math.round(150.0F * ((float) alpha / 255.0F)))
		);
		RenderUtil.drawRoundedRect(
				graphics.method_51448(),
				(float) layout.x,
				(float) layout.y,
				(float) layout.w,
				(float) layout.h,
				18.0F,
				new Color(20, 23, 30, alpha)
		);
		this.drawRoundedFrame(
				graphics,
				(float) layout.x,
				(float) layout.y,
				(float) layout.w,
				(float) layout.h,
				18.0F,
				0.34F * ((float) alpha / 255.0F)
		);
		RenderUtil.drawRoundedRect(
				graphics.method_51448(),
				(float) layout.x,
				(float) layout.y,
				(float) layout.w,
				(float) layout.h,
				18.0F,
				new Color(12, 14, 20, Math.round(166.0F * ((float) alpha / 255.0F)))
		);
		RenderUtil.drawRoundedOutline(
				graphics.method_51448(),
				(float) layout.x,
				(float) layout.y,
				(float) layout.w,
				(float) layout.h,
				18.0F,
				0.75F,
				new ColorFill(ColorUtil.withAlpha(Color.WHITE, Math.round(38.0F * ((float) alpha / 255.0F))))
		);
	}

	private void drawSidebar(class_332 graphics, CosmeticsScreen.CosmeticLayout layout, int mouseX, int mouseY, int alpha) {
		int x = layout.sidebarX;
		int y = layout.contentY;
		int w = layout.sidebarW;
		int h = layout.contentH;
		// The panel fill uses a fixed alpha of 18 and does not follow the fade.
		RenderUtil.drawRoundedRect(graphics.method_51448(), x, y, w, h, 12.0F, new Color(255, 255, 255, 18));
		RenderUtil.drawText(
				graphics.method_51448(),
				MsdfFonts.footerFont.get(8.7F),
				class_1074.method_4662(StringDecoder.decode(1517), new Object[0]),
				(float) x + 10.0F,
				(float) y + 9.0F,
				textColor(alpha)
		);
		// Rows are 28 px tall with a 4 px gap (32 px step) from contentY + 30; the press handler
		// relies on the same numbers.
		int rowY = y + 30;

		for (CosmeticSlot slot : SLOTS) {
			boolean selected = slot == this.selectedSlot;
			boolean hovered = MathUtil.isInsideRect((float) (x + 6), (float) rowY, (float) (w - 12), 28.0F, mouseX, mouseY);
			// Selected beats hovered, so the current slot keeps its accent fill under the mouse.
			Color fill = selected
					? ColorUtil.withAlpha(ColorUtil.getMainColor(), 96)
					: (hovered ? new Color(255, 255, 255, 32) : new Color(255, 255, 255, 12));
			RenderUtil.drawRoundedRect(
					graphics.method_51448(),
					(float) (x + 6),
					(float) rowY,
					(float) (w - 12),
					28.0F,
					8.0F,
					fill
			);
			RenderUtil.drawText(
					graphics.method_51448(),
					MsdfFonts.footerFont.get(7.6F),
					class_1074.method_4662(getSlotLabel(slot), new Object[0]),
					(float) x + 12.0F,
					(float) rowY + 8.0F,
					textColor(alpha)
			);
			rowY += 32;
		}
	}

	/**
	 * Draws the panel title, the preview viewport and its loadout, the picker for picker slots,
	 * and the centred name of the shown item.
	 */
	private void drawPreviewPanel(class_332 graphics, CosmeticsScreen.CosmeticLayout layout, int mouseX, int mouseY, int alpha) {
		int x = layout.previewX;
		int y = layout.contentY;
		int w = layout.previewW;
		int h = layout.contentH;
		RenderUtil.drawRoundedRect(graphics.method_51448(), x, y, w, h, 12.0F, new Color(255, 255, 255, 16));
		RenderUtil.drawRoundedOutline(
				graphics.method_51448(),
				x,
				y,
				w,
				h,
				12.0F,
				0.55F,
				new ColorFill(ColorUtil.withAlpha(ColorUtil.getMainColor(), Math.round(55.0F * ((float) alpha / 255.0F))))
		);
		CosmeticManager service = CrystallVisual.getInstance().getCosmeticsService();
		CosmeticLoadout active = service.getActiveCosmetics();
		// A hovered tile wins over the equipped id, so the preview follows the mouse across the
		// grid.
		String activeId = this.hoveredCape != null ? this.hoveredCape : active.getName(this.selectedSlot);
		CosmeticDefinition def = CosmeticRegistry2.findOrDefault(activeId, this.selectedSlot);
		String name;
		// Ids with the decoded prefix are custom capes; the five characters dropped match the
		// length of the "laby:" prefix built in drawCapeGrid, and the rest is looked up among the
		// custom names, so the first name shows as "Custom Cape #1" and an unknown one gets a
		// decoded fallback.
		if (activeId != null && activeId.startsWith(StringDecoder.decode(1450))) {
			List<String> labyCapes = this.getLabyCapes();
			int idx = labyCapes.indexOf(activeId.substring(5));
			name = idx >= 0 ? "Custom Cape #" + (idx + 1) : StringDecoder.decode(1708);
		} else {
			name = class_1074.method_4662(def.getNameKey(), new Object[0]);
		}

		RenderUtil.drawText(
				graphics.method_51448(),
				MsdfFonts.footerFont.get(8.8F),
				class_1074.method_4662(StringDecoder.decode(1653), new Object[0]),
				(float) x + 10.0F,
				(float) y + 10.0F,
				textColor(alpha)
		);
		CosmeticsScreen.ScrollState scrollState = this.scrollAreaOf(layout);
		int previewX = Math.round(scrollState.x);
		int previewY = Math.round(scrollState.y);
		int previewW = Math.round(scrollState.w);
		// The viewport is never shorter than 48 px, even when scrollAreaOf returns less.
		int previewH = Math.max(48, Math.round(scrollState.h));
		// The picker sits 4 px below the viewport; the press handler repeats this formula to
		// hit-test it.
		float pickerTop = previewY + previewH + 4.0F;
		if (hasCapePreview(this.selectedSlot)) {
			// Drag is applied before the picker's value is read below, so the preview shows this
			// frame's drag.
			this.equipControl.updateDrag(mouseX, mouseY, previewX, pickerTop, previewW);
		}

		RenderUtil.drawRoundedRect(
				graphics.method_51448(),
				previewX,
				previewY,
				previewW,
				previewH,
				10.0F,
				new Color(8, 10, 16, Math.round(140.0F * ((float) alpha / 255.0F)))
		);
		this.capePreview.setFocusSlot(this.selectedSlot);
		// The shown id is placed in the preview loadout only; the service's equipped id is not set
		// here.
		CosmeticLoadout previewLoadout = active.withName(this.selectedSlot, activeId);
		if (hasCapePreview(this.selectedSlot)) {
			// While the picker is dragged the preview shows its colour; otherwise the picker is
			// reset to the stored level, so changes made elsewhere show up.
			int previewColor = this.equipControl.isDragging() ? this.equipControl.getColor() : active.getLevel(this.selectedSlot);
			if (!this.equipControl.isDragging()) {
				this.equipControl.setColor(previewColor);
			}

			previewLoadout = previewLoadout.withLevel(this.selectedSlot, previewColor);
		}

		this.capePreview.setLoadout(previewLoadout);
		// Recorded for renderPreview, which draws after the matrix pop in the draw method.
		this.previewX = (float) previewX;
		this.previewY = (float) previewY;
		this.previewW = (float) previewW;
		this.previewH = (float) previewH;
		this.hasPreview = true;
		RenderUtil.drawText(
				graphics.method_51448(),
				MsdfFonts.bodyFont.get(6.2F),
				class_1074.method_4662(StringDecoder.decode(1709), new Object[0]),
				(float) previewX + 6.0F,
				(float) previewY + (float) previewH - 11.0F,
				textColor(Math.round(120.0F * ((float) alpha / 255.0F)))
		);

		if (hasCapePreview(this.selectedSlot)) {
			float h1 = this.equipControl.getHeight();
			float fade = (float) alpha / 255.0F;
			// Backdrop reaches 6 px above pickerTop and 6 px below the picker's height.
			RenderUtil.drawRoundedRect(
					graphics.method_51448(),
					(float) previewX,
					pickerTop - 6.0F,
					(float) previewW,
					h1 + 12.0F,
					9.0F,
					new Color(22, 24, 31, Math.round(255.0F * fade))
			);
			Color hudColor = ColorUtil.getMainColor();
			RenderUtil.drawRoundedOutline(
					graphics.method_51448(),
					(float) previewX,
					pickerTop - 6.0F,
					(float) previewW,
					h1 + 12.0F,
					9.0F,
					1.0F,
					new ColorFill(ColorUtil.withAlpha(hudColor, Math.round(160.0F * fade)))
			);
			this.equipControl.render(graphics, previewX, pickerTop, previewW, mouseX, mouseY, alpha, getSlotHint(this.selectedSlot));
			// A picker change is written to the service on the frame it happens.
			if (this.equipControl.consumeChanged()) {
				service.setSlotValue(this.selectedSlot, this.equipControl.getColor());
			}
		}

		// The name is centred across the whole panel, 14 px above its bottom.
		float nameWidth = MsdfFonts.bodyFont.getWidth(name, 6.8F);
		RenderUtil.drawText(
				graphics.method_51448(),
				MsdfFonts.bodyFont.get(6.8F),
				name,
				(float) x + ((float) w - nameWidth) / 2.0F,
				(float) y + (float) h - 14.0F,
				textColor(Math.round(190.0F * ((float) alpha / 255.0F)))
		);
	}

	private int getListHeight(CosmeticsScreen.CosmeticLayout layout) {
		// CAPE reserves 128 px under the list for the upload panel, and other slots reserve 42 px.
		// The list is never shorter than 60 px.
		int count = this.selectedSlot == CosmeticSlot.CAPE ? 128 : 42;
		return Math.max(60, layout.contentH - count);
	}

	/**
	 * Draws the slot title and the tile grid: built-in definitions first, then custom cape names,
	 * clipped to the list area and shifted by scrollOffset.
	 */
	private void drawCapeGrid(class_332 graphics, CosmeticsScreen.CosmeticLayout layout, int mouseX, int mouseY, int alpha) {
		int x = layout.gridX;
		int y = layout.contentY;
		int w = layout.gridW;
		int h = layout.contentH;
		RenderUtil.drawRoundedRect(graphics.method_51448(), x, y, w, h, 12.0F, new Color(255, 255, 255, 16));
		RenderUtil.drawText(
				graphics.method_51448(),
				MsdfFonts.footerFont.get(9.4F),
				class_1074.method_4662(getSlotLabel(this.selectedSlot), new Object[0]),
				(float) x + 10.0F,
				(float) y + 10.0F,
				textColor(alpha)
		);
		CosmeticManager service = CrystallVisual.getInstance().getCosmeticsService();
		String activeId = service.getActiveCosmetics().getName(this.selectedSlot);
		List<CosmeticDefinition> cosmetics = CosmeticRegistry2.listFor(this.selectedSlot);
		List<String> labyCapes = this.getLabyCapes();
		int total = cosmetics.size() + labyCapes.size();
		// Two tiles share gridW minus 28 px of padding, never narrower than 88; gridW 300 gives
		// 136.
		int tileW = Math.max(88, (w - 28) / COLUMNS);
		int tileH = 86;
		int listY = y + 34;
		int listHeight = this.getListHeight(layout);
		// Rows × 94 px minus the visible height; 5 items with listHeight 264 give 3 × 94 - 264 =
		// 18, and a list that fits gives 0.
		int maxScroll = Math.max(0, (int) Math.ceil((double) total / COLUMNS) * (tileH + 8) - listHeight);
		this.scrollOffset = class_3532.method_15363(this.scrollOffset, 0.0F, (float) maxScroll);
		// Clips tiles to the list area; it must stay paired with popScissor after the loop.
		RenderUtil.pushScissor(graphics, x, listY, w, listHeight);
		int startY = listY - Math.round(this.scrollOffset);

		for (int i = 0; i < total; i++) {
			int col = i % COLUMNS;
			int row = i / COLUMNS;
			float tx = (float) x + 10.0F + (float) col * ((float) tileW + 8.0F);
			float ty = (float) startY + (float) row * ((float) tileH + 8.0F);
			// Indices past the built-in definitions map to custom names, offset by
			// cosmetics.size().
			boolean isLaby = i >= cosmetics.size();
			// Custom tiles are matched against the active id with the "laby:" prefix added.
			String itemId = isLaby ? "laby:" + labyCapes.get(i - cosmetics.size()) : cosmetics.get(i).getId();
			boolean selected = itemId.equals(activeId);
			boolean tileHovered = MathUtil.isInsideRect(tx, ty, (float) tileW, (float) tileH, mouseX, mouseY);
			Color cardColor = selected
					? ColorUtil.withAlpha(ColorUtil.getMainColor(), 110)
					: (tileHovered ? new Color(255, 255, 255, 34) : new Color(255, 255, 255, 14));
			RenderUtil.drawRoundedRect(graphics.method_51448(), tx, ty, (float) tileW, (float) tileH, 10.0F, cardColor);
			if (selected) {
				RenderUtil.drawRoundedOutline(
						graphics.method_51448(),
						tx,
						ty,
						(float) tileW,
						(float) tileH,
						10.0F,
						0.65F,
						new ColorFill(ColorUtil.withAlpha(ColorUtil.getMainColor(), 180))
				);
			}

			String label;
			if (isLaby) {
				// Custom tiles number from 1 after the built-ins and get a remove button whose 15
				// px square, inset 3 px from the top-right, must match the press handler's rmX and
				// rmY.
				this.drawCapeByName(graphics, labyCapes.get(i - cosmetics.size()), tx, ty, (float) tileW, alpha);
				label = "Custom Cape #" + (i - cosmetics.size() + 1);
				// Remove button in the top-right corner of the tile
				float rmS = 15.0F;
				float rmX = tx + (float) tileW - rmS - 3.0F;
				float rmY = ty + 3.0F;
				boolean rmHov = MathUtil.isInsideRect(rmX, rmY, rmS, rmS, mouseX, mouseY);
				RenderUtil.drawRoundedRect(
						graphics.method_51448(),
						rmX,
						rmY,
						rmS,
						rmS,
						rmS / 2.0F,
						new Color(rmHov ? 235 : 60, rmHov ? 70 : 66, rmHov ? 76 : 72, Math.round((rmHov ? 255 : 170) * ((float) alpha / 255.0F)))
				);
				float tw = MsdfFonts.iconFont.getWidth(StringDecoder.decode(912), 7.5F);
				RenderUtil.drawText(
						graphics.method_51448(),
						MsdfFonts.iconFont.get(7.5F),
						StringDecoder.decode(912),
						rmX + (rmS - tw) / 2.0F,
						rmY + (rmS - MsdfFonts.iconFont.getHeight(7.5F)) / 2.0F,
						new Color(255, 235, 236, alpha)
				);
			} else {
				CosmeticDefinition cosmetic = cosmetics.get(i);
				// One definition id draws the backdrop texture instead of an icon, passing
				// BackdropRenderer.isBlurReady() as isNormalUV, which picks drawTextureRegion or
				// drawTexture.
				if (StringDecoder.decode(1451).equals(cosmetic.getId())) {
					this.drawCapeTile(graphics, BackdropRenderer.requestTexture(), CapeSource.TEXTURE, tx, ty, (float) tileW, alpha, 0.0F, BackdropRenderer.isBlurReady());
				} else if (!cosmetic.isDefault()) {
					int svgSize = 46;
					// Centres a 46 px icon: tileW 136 gives tx + 45.
					int svgX = Math.round(tx + ((float) tileW - svgSize) * 0.5F);
					int svgY = Math.round(ty + 8.0F);
					RenderUtil.drawRoundedRect(
							graphics.method_51448(),
							(float) svgX - 2.0F,
							(float) svgY - 2.0F,
							(float) svgSize + 4.0F,
							(float) svgSize + 4.0F,
							8.0F,
							new Color(8, 10, 16, Math.round(120.0F * ((float) alpha / 255.0F)))
					);
					this.capePreview.renderDefinition(graphics, svgX, svgY, svgSize, cosmetic, this.selectedSlot, (float) alpha / 255.0F);
				}

				label = class_1074.method_4662(cosmetic.getNameKey(), new Object[0]);
			}

			float nameWidth = MsdfFonts.bodyFont.getWidth(label, 6.8F);
			RenderUtil.drawText(
					graphics.method_51448(),
					MsdfFonts.bodyFont.get(6.8F),
					label,
					tx + ((float) tileW - nameWidth) / 2.0F,
					ty + (float) tileH - 16.0F,
					textColor(alpha)
			);
		}

		RenderUtil.popScissor(graphics);
	}

	private List<String> getLabyCapes() {
		// Custom capes are listed only in the CAPE slot. Every other slot gets an empty list.
		return this.selectedSlot == CosmeticSlot.CAPE ? CosmeticRegistry.getCapeNames() : Collections.emptyList();
	}

	/**
	 * Looks up source and texture by name and draws with glSoft 1 and the plain drawTexture path.
	 */
	private void drawCapeByName(class_332 graphics, String name, float x, float y, float tileW, int alpha) {
		CapeSource source = CosmeticRegistry.getSource(name);
		this.drawCapeTile(graphics, CosmeticRegistry.getTexture(name), source, x, y, tileW, alpha, 1.0F, false);
	}

	private void drawCapeTile(
			class_332 graphics,
			class_2960 capeTex,
			CapeSource source,
			float x,
			float y,
			float tileW,
			int alpha,
			float glSoft,
			boolean isNormalUV
	) {
		class_4587 matrices = graphics.method_51448();
		float fade = (float) alpha / 255.0F;
		int th = 50;
		// Cape image keeps a 10:16 ratio: 50 × 10 / 16 = 31.25, rounded to 31.
		int tw = Math.round((float) th * 10.0F / 16.0F);
		float ax = Math.round(x + (tileW - (float) tw) / 2.0F);
		float ay = y + 7.0F;
		Color hc = ColorUtil.getMainColor();
		// Backdrop, a faint accent band over 18%..88% of the height, and a shadow offset by 1 and
		// 3 px are drawn under the image.
		RenderUtil.drawRoundedRect(matrices, ax - 6.0F, ay - 4.0F, (float) tw + 12.0F, (float) th + 8.0F, 8.0F, new Color(9, 11, 17, Math.round(165.0F * fade)));
		RenderUtil.drawRoundedRect(matrices, ax - 3.0F, ay + (float) th * 0.18F, (float) tw + 6.0F, (float) th * 0.7F, 7.0F, ColorUtil.withAlpha(hc, Math.round(26.0F * fade)));
		RenderUtil.drawRoundedRect(matrices, ax + 1.0F, ay + 3.0F, (float) tw, (float) th, 4.0F, new Color(0, 0, 0, Math.round(110.0F * fade)));
		// A texture is drawn only for TEXTURE sources with a non-null texture; anything else goes
		// to the fallback.
		if (source == CapeSource.TEXTURE && capeTex != null) {
			if (isNormalUV) {
				TexturedQuadRenderer.drawTextureRegion(matrices, ax, ay, (float) tw, (float) th, 4.0F, capeTex, fade, glSoft, 0.0F, 0.0F, 1.0F, 1.0F);
			} else {
				TexturedQuadRenderer.drawTexture(matrices, ax, ay, (float) tw, (float) th, 4.0F, capeTex, fade, glSoft);
			}
		} else {
			this.drawCapeFallback(matrices, source, ax, ay, (float) tw, (float) th, fade, hc);
		}

		RenderUtil.drawRoundedOutline(matrices, ax, ay, (float) tw, (float) th, 4.0F, 0.7F, new ColorFill(ColorUtil.withAlpha(hc, Math.round(90.0F * fade))));
	}

	private void drawCapeFallback(class_4587 matrices, CapeSource source, float x, float y, float w, float h, float alpha, Color main) {
		RenderUtil.drawRoundedRect(matrices, x, y, w, h, 4.0F, new Color(18, 21, 28, Math.round(230.0F * alpha)));
		// MISSING draws a centred red label and a line at 62% of the height; every other source
		// gets the moving band.
		if (source == CapeSource.MISSING) {
			Color warn = new Color(232, 96, 96, Math.round(190.0F * alpha));
			Font2 font = MsdfFonts.footerFont.get(9.0F);
			RenderUtil.drawText(
					matrices,
					font,
					StringDecoder.decode(177),
					x + (w - font.getWidth(StringDecoder.decode(177))) / 2.0F,
					y + h / 2.0F - font.getHeight() / 2.0F,
					warn
			);
			RenderUtil.drawRoundedRect(matrices, x + 4.0F, y + h * 0.62F, w - 8.0F, 1.0F, 0.5F, ColorUtil.withAlpha(warn, Math.round(90.0F * alpha)));
		} else {
			// Band sweeping from top to bottom every 1.2 seconds, clipped to the tile
			float sweep = (float) (System.currentTimeMillis() % 1200L) / 1200.0F;
			float band = h * 0.28F;
			// With h 50 and band 14: sweep 0 puts the band wholly above the tile, so bandBot
			// equals bandTop and nothing is drawn; sweep 0.5 gives top = y + 18 and draws y +
			// 18..y + 32.
			float top = y - band + sweep * (h + band);
			float bandTop = Math.max(y, top);
			float bandBot = Math.min(y + h, top + band);
			if (bandBot > bandTop) {
				RenderUtil.drawRoundedRect(matrices, x + 2.0F, bandTop, w - 4.0F, bandBot - bandTop, 3.0F, ColorUtil.withAlpha(main, Math.round(55.0F * alpha)));
			}
		}
	}

	/**
	 * Repeats drawCapeGrid's geometry to find the tile under the mouse; the first hit wins and the
	 * loop returns.
	 */
	private void updateHoveredCape(CosmeticsScreen.CosmeticLayout layout, int mouseX, int mouseY) {
		this.hoveredCape = null;
		List<CosmeticDefinition> cosmetics = CosmeticRegistry2.listFor(this.selectedSlot);
		int tileW = Math.max(88, (layout.gridW - 28) / COLUMNS);
		int tileH = 86;
		int listY = layout.contentY + 34;
		int listHeight = this.getListHeight(layout);
		// Only tests tiles while the mouse is inside the visible list, so tiles scrolled under the
		// clip are never hovered.
		if (MathUtil.isInsideRect((float) layout.gridX, (float) listY, (float) layout.gridW, (float) listHeight, mouseX, mouseY)) {
			List<String> labyCapes = this.getLabyCapes();
			int total = cosmetics.size() + labyCapes.size();
			int startY = listY - Math.round(this.scrollOffset);

			for (int i = 0; i < total; i++) {
				int col = i % COLUMNS;
				int row = i / COLUMNS;
				float tx = (float) layout.gridX + 10.0F + (float) col * ((float) tileW + 8.0F);
				float ty = (float) startY + (float) row * ((float) tileH + 8.0F);
				if (MathUtil.isInsideRect(tx, ty, (float) tileW, (float) tileH, mouseX, mouseY)) {
					this.hoveredCape = i < cosmetics.size() ? cosmetics.get(i).getId() : "laby:" + labyCapes.get(i - cosmetics.size());
					return;
				}
			}
		}
	}

	/**
	 * Left presses are tried in order: sidebar rows, upload button, text field, picker, preview
	 * drag area, then grid tiles; the first hit consumes the click.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		} else {
			CosmeticsScreen.CosmeticLayout layout = this.computeLayout();
			// Same row origin and 32 px step as drawSidebar.
			int tabY = layout.contentY + 30;

			for (CosmeticSlot slot : SLOTS) {
				if (MathUtil.isInsideRect((float) (layout.sidebarX + 6), (float) tabY, (float) (layout.sidebarW - 12), 28.0F, (float) mouseX, (float) mouseY)) {
					this.selectedSlot = slot;
					this.resetRotation(slot);
					this.scrollOffset = 0.0F;
					this.hoveredCape = null;
					// Switching slot also drops focus from the text field.
					this.searchFocused = false;
					this.capePreview.setFocusSlot(slot);
					return true;
				}

				tabY += 32;
			}

			if (this.selectedSlot == CosmeticSlot.CAPE) {
				// Boxes come from the last drawUploadPanel call, so they match what the screen
				// last drew.
				if (MathUtil.isInsideRect(
						this.uploadBox[0], this.uploadBox[1], this.uploadBox[2], this.uploadBox[3], (float) mouseX, (float) mouseY)) {
					this.uploadCape();
					return true;
				}

				if (MathUtil.isInsideRect(
						this.searchBox[0], this.searchBox[1], this.searchBox[2], this.searchBox[3], (float) mouseX, (float) mouseY)) {
					this.searchFocused = true;
					return true;
				}

				// On the CAPE slot, any other left click takes focus away from the text field.
				this.searchFocused = false;
			}

			// Picker geometry repeats drawPreviewPanel's formulas; change both together or clicks
			// miss the picker.
			if (hasCapePreview(this.selectedSlot)) {
				CosmeticsScreen.ScrollState previewArea = this.scrollAreaOf(layout);
				int ppx = Math.round(previewArea.x);
				int ppy = Math.round(previewArea.y);
				int ppw = Math.round(previewArea.w);
				int pph = Math.max(48, Math.round(previewArea.h));
				float pickerTop = ppy + pph + 4.0F;
				if (this.equipControl.mouseClicked(ppx, pickerTop, ppw, mouseX, mouseY, button)) {
					return true;
				}
			}

			CosmeticsScreen.ScrollState scrollState = this.scrollAreaOf(layout);
			// A press in the preview viewport starts a rotation drag, which dragPreview carries on
			// each frame.
			if (MathUtil.isInsideRect(scrollState.x, scrollState.y, scrollState.w, scrollState.h, (float) mouseX, (float) mouseY)) {
				this.dragging = true;
				this.dragStartX = mouseX;
				this.dragStartY = mouseY;
				return true;
			} else {
				CosmeticManager service = CrystallVisual.getInstance().getCosmeticsService();
				List<CosmeticDefinition> cosmetics = CosmeticRegistry2.listFor(this.selectedSlot);
				List<String> labyCapes = this.getLabyCapes();
				int total = cosmetics.size() + labyCapes.size();
				int tileW = Math.max(88, (layout.gridW - 28) / COLUMNS);
				int tileH = 86;
				int startY = layout.contentY + 34 - Math.round(this.scrollOffset);
				// Tiles count only inside the visible list, matching the clip in drawCapeGrid.
				boolean inList = MathUtil.isInsideRect((float) layout.gridX, (float) (layout.contentY + 34), (float) layout.gridW, (float) this.getListHeight(layout), (float) mouseX, (float) mouseY);

				for (int ix = 0; ix < total; ix++) {
					int col = ix % COLUMNS;
					int row = ix / COLUMNS;
					float tx = (float) layout.gridX + 10.0F + (float) col * ((float) tileW + 8.0F);
					float ty = (float) startY + (float) row * ((float) tileH + 8.0F);
					if (inList && MathUtil.isInsideRect(tx, ty, (float) tileW, (float) tileH, (float) mouseX, (float) mouseY)) {
						if (ix < cosmetics.size()) {
							service.equipCosmetic(this.selectedSlot, cosmetics.get(ix).getId());
						} else {
							String capeName = labyCapes.get(ix - cosmetics.size());
							float rmSize = 15.0F;
							float rmX = tx + (float) tileW - rmSize - 3.0F;
							float rmY = ty + 3.0F;
							// The remove button is tested before the tile itself, so a click on it
							// removes the cape and never equips it.
							if (MathUtil.isInsideRect(rmX, rmY, rmSize, rmSize, (float) mouseX, (float) mouseY)) {
								CosmeticRegistry.removeCape(capeName);
								// Fall back to the first regular cosmetic when the removed cape was equipped
								if (("laby:" + capeName).equals(service.getActiveCosmetics().getName(this.selectedSlot)) && !cosmetics.isEmpty()) {
									service.equipCosmetic(this.selectedSlot, cosmetics.get(0).getId());
								}
							} else {
								// Any other click on a custom tile equips it by its bare name.
								service.equipLabyCosmetic(capeName);
							}
						}

						return true;
					}
				}

				return super.method_25402(mouseX, mouseY, button);
			}
		}
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Any left release ends a rotation drag, wherever it happens.
		if (button == 0) {
			this.dragging = false;
		}

		// Because of the short-circuit, the picker only sees left releases; when it reports one,
		// the final colour is written to the service.
		if (button == 0 && this.equipControl.mouseReleased(button)) {
			CrystallVisual.getInstance().getCosmeticsService().setSlotValue(this.selectedSlot, this.equipControl.getColor());
			return true;
		} else {
			return super.method_25406(mouseX, mouseY, button);
		}
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		CosmeticsScreen.CosmeticLayout layout = this.computeLayout();
		int listY = layout.contentY + 34;
		int listHeight = this.getListHeight(layout);
		if (MathUtil.isInsideRect((float) layout.gridX, (float) listY, (float) layout.gridW, (float) listHeight, (float) mouseX, (float) mouseY)) {
			// One notch moves 16 px, and scrolling up lowers the offset; offset 10 with
			// verticalAmount 1 gives -6, which the next draw clamps to 0.
			this.scrollOffset -= (float) verticalAmount * 16.0F;
			return true;
		} else {
			return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
		}
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// While the text field has focus every key is consumed, so key 256 only drops focus and
		// does not close the screen.
		if (this.searchFocused) {
			boolean ctrl = (modifiers & 2) != 0;
			if (keyCode == 256) {
				this.searchFocused = false;
				return true;
			}
			if (keyCode == 257 || keyCode == 335) {
				this.uploadCape();
				return true;
			}
			// Removes the last character; on an empty field it does nothing but still consumes the
			// key.
			if (keyCode == 259) {
				if (!this.searchText.isEmpty()) {
					this.searchText = this.searchText.substring(0, this.searchText.length() - 1);
				}
				return true;
			}
			// With modifier bit 2, key 86 appends the mc clipboard text after two decoded
			// replacements, trims the result and cuts it to 300 characters.
			if (ctrl && keyCode == 86) {
				String clip = mc.field_1774.method_1460();
				if (clip != null) {
					this.searchText = (this.searchText + clip
							.replace(StringDecoder.decode(129), StringDecoder.decode(205))
							.replace(StringDecoder.decode(818), StringDecoder.decode(3)))
									.trim();
				}
				if (this.searchText.length() > 300) {
					this.searchText = this.searchText.substring(0, 300);
				}
				return true;
			}
			if (ctrl && keyCode == 65) {
				// Sets the text back to the same decoded value the field starts with.
				this.searchText = StringDecoder.decode(3);
				return true;
			}
			return true;
		}
		// The picker gets keys before key 256 can start the close.
		if (this.equipControl.keyPressed(keyCode)) {
			return true;
		}
		if (keyCode == 256) {
			this.method_25419();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		// Accepts characters from 32 up, except 127, only while focused; at 300 characters further
		// input is consumed and dropped.
		if (this.searchFocused && chr >= 32 && chr != 127) {
			if (this.searchText.length() < 300) {
				this.searchText += chr;
			}
			return true;
		}
		return super.method_25400(chr, modifiers);
	}

	/**
	 * Only raises the flag; the draw method runs the fade-out and then saveAndClose. Repeated
	 * calls do nothing more.
	 */
	@Override
	public void method_25419() {
		if (!this.closing) {
			this.closing = true;
		}
	}

	/**
	 * The module update runs before the screen switch; the switch is skipped when field_22787 is
	 * null.
	 */
	private void saveAndClose() {
		this.cosmeticsModule.onUpdate();
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parentScreen);
		}
	}

	/**
	 * Switches back at once, with no fade and no module update.
	 */
	public void returnToParent() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parentScreen);
		}
	}

	/**
	 * Clamps alpha to 0..255, so 300 becomes 255 and -5 becomes 0.
	 */
	private static Color textColor(int alpha) {
		return new Color(236, 239, 246, Math.max(0, Math.min(255, alpha)));
	}

	/**
	 * Text field contents, capped at 300 characters by the key and character handlers.
	 */
	private String searchText = StringDecoder.decode(3);
	private boolean searchFocused;
	/**
	 * Time in milliseconds until which message replaces the default status line.
	 */
	private long messageExpiry;
	private String message = StringDecoder.decode(3);
	/**
	 * x, y, width, height of the text field and upload button, written while drawing and read by
	 * the press handler.
	 */
	private final float[] searchBox = new float[4];
	private final float[] uploadBox = new float[4];

	/**
	 * Draws the key field, the upload button and a status line in the space getListHeight reserves
	 * below the CAPE list.
	 */
	private void drawUploadPanel(class_332 graphics, CosmeticsScreen.CosmeticLayout layout, int mouseX, int mouseY, int alpha) {
		class_4587 matrices = graphics.method_51448();
		float fade = (float) alpha / 255.0F;
		float h = 26.0F;
		// Field sits 48 px above the content bottom: contentY 100 and contentH 392 give 100 + 392
		// - 26 - 48 = 418, inside the 128 px that getListHeight reserves.
		float y = (float) layout.contentY + (float) layout.contentH - h - 48.0F;
		float btnW = 66.0F;
		float x = (float) layout.gridX + 10.0F;
		// Field takes the grid width minus 20 px of padding, the 66 px button and an 8 px gap;
		// gridW 300 gives 206.
		float w = (float) layout.gridW - 20.0F - btnW - 8.0F;
		RenderUtil.drawText(
				matrices, MsdfFonts.footerFont.get(8.2F), StringDecoder.decode(1710), x, y - 15.0F, textColor(alpha));
		RenderUtil.drawRoundedRect(matrices, x, y, w, h, 7.0F, new Color(255, 255, 255, this.searchFocused ? 26 : 15));
		RenderUtil.drawRoundedOutline(
				matrices,
				x,
				y,
				w,
				h,
				7.0F,
				0.7F,
				new ColorFill(ColorUtil.withAlpha(ColorUtil.getMainColor(), Math.round((this.searchFocused ? 155 : 55) * fade)))
		);
		Font2 font = MsdfFonts.bodyFont.get(7.2F);
		// The hint shows only for an empty, unfocused field; once focused the empty text is shown
		// with a cursor.
		boolean showHint = this.searchText.isEmpty() && !this.searchFocused;
		// Long text keeps its end visible, so the newest typed or pasted characters stay in view.
		String visible = showHint ? StringDecoder.decode(1711) : trimToWidth(font, this.searchText, w - 14.0F);
		RenderUtil.drawText(matrices, font, visible, x + 7.0F, y + h / 2.0F - font.getHeight() / 2.0F,
				textColor(showHint ? Math.round(110 * fade) : alpha));
		if (this.searchFocused) {
			// Text cursor after the visible text
			RenderUtil.drawRoundedRect(matrices, x + 7.0F + font.getWidth(visible) + 1.0F, y + 6.0F, 1.0F, h - 12.0F, 0.5F, textColor(alpha));
		}
		this.searchBox[0] = x;
		this.searchBox[1] = y;
		this.searchBox[2] = w;
		this.searchBox[3] = h;
		float bx = x + w + 8.0F;
		boolean hovered = MathUtil.isInsideRect(bx, y, btnW, h, mouseX, mouseY);
		RenderUtil.drawRoundedRect(matrices, bx, y, btnW, h, 7.0F, ColorUtil.withAlpha(ColorUtil.getMainColor(), hovered ? 210 : 150));
		Font2 btnFont = MsdfFonts.footerFont.get(7.4F);
		RenderUtil.drawText(matrices, btnFont, StringDecoder.decode(1712),
				bx + (btnW - btnFont.getWidth(StringDecoder.decode(1712))) / 2.0F, y + h / 2.0F - btnFont.getHeight() / 2.0F, new Color(10, 17, 13));
		this.uploadBox[0] = bx;
		this.uploadBox[1] = y;
		this.uploadBox[2] = btnW;
		this.uploadBox[3] = h;
		// A message lasts 4 s after uploadCape sets it, after which the decoded default line shows
		// again.
		String msg = System.currentTimeMillis() < this.messageExpiry ? this.message : StringDecoder.decode(1713);
		RenderUtil.drawText(matrices, MsdfFonts.bodyFont.get(6.4F), msg, x, y + h + 6.0F, textColor(Math.round(130 * fade)));
	}

	/**
	 * Invalid input shows an error for 4000 ms and keeps focus; valid input is handed to
	 * equipByKey as typed, shows a success message and drops focus. The text is kept in both
	 * cases.
	 */
	private void uploadCape() {
		if (CosmeticRegistry.parseKey(this.searchText) == null) {
			this.message = StringDecoder.decode(1714);
			this.messageExpiry = System.currentTimeMillis() + 4000L;
			return;
		}
		CrystallVisual.getInstance().getCosmeticsService().equipByKey(this.searchText);
		this.message = StringDecoder.decode(1715);
		this.messageExpiry = System.currentTimeMillis() + 4000L;
		this.searchFocused = false;
	}

	// Keeps the end of the text, cutting characters from the front until it fits behind the prefix
	private static String trimToWidth(Font2 font, String text, float maxWidth) {
		// Text that fits is returned unchanged, without the prefix.
		if (font.getWidth(text) <= maxWidth) {
			return text;
		}
		String tail = text;
		String prefix = StringDecoder.decode(1716);
		// Drops one leading character per pass until prefix plus tail fits; it stops at one
		// character, so a very narrow field can still overflow.
		while (tail.length() > 1 && font.getWidth(prefix + tail) > maxWidth) {
			tail = tail.substring(1);
		}
		return prefix + tail;
	}

	/**
	 * Covers all four slots; the throwing default is reached only by any other constant.
	 */
	private static String getSlotLabel(CosmeticSlot slot) {
		return switch (slot) {
			case HAT -> StringDecoder.decode(1507);
			case WINGS -> StringDecoder.decode(1509);
			case EFFECT -> StringDecoder.decode(1511);
			case CAPE -> StringDecoder.decode(1505);
			default -> throw new IllegalStateException(StringDecoder.decode(1029));
		};
	}

	private void drawRoundedFrame(class_332 graphics, float x, float y, float width, float height, float radius, float alpha) {
		// Radius is capped at half the shorter side: 18 on a 30 px tall box becomes 15.
		float clampedRadius = Math.min(radius, Math.min(width, height) * 0.5F);
		Color hudColor = ColorUtil.getMainColor();
		if (alpha <= 0.0F) {
			return;
		}
		// Three glow strips: top between the corners, full width through the middle, bottom
		// between the corners.
		GlowRenderer.renderGlow(
				graphics.method_51448(), x + clampedRadius, y, width - clampedRadius * 2.0F, clampedRadius, hudColor, alpha);
		GlowRenderer.renderGlow(
				graphics.method_51448(), x, y + clampedRadius, width, height - clampedRadius * 2.0F, hudColor, alpha);
		GlowRenderer.renderGlow(
				graphics.method_51448(),
				x + clampedRadius,
				y + height - clampedRadius,
				width - clampedRadius * 2.0F,
				clampedRadius,
				hudColor,
				alpha
		);
	}

	// Centred card split into sidebar, preview and grid columns
	private CosmeticsScreen.CosmeticLayout computeLayout() {
		// Size is at least 1; when the screen's own size is 1 or less, the sizes from
		// mc.method_22683() are used if present.
		int screenW = Math.max(1, this.field_22789);
		int screenH = Math.max(1, this.field_22790);
		if ((screenW <= 1 || screenH <= 1) && mc != null && mc.method_22683() != null) {
			screenW = mc.method_22683().method_4486();
			screenH = mc.method_22683().method_4502();
		}

		// Width is the smallest of 760, screenW - 16 and 90% of screenW: 1920 gives 760, 480 gives
		// min(760, 464, 432) = 432.
		int width = Math.min(
				Math.min(760, screenW - 16), Math.round((float) screenW * 0.9F));
		int height = Math.min(
				Math.min(460, screenH - 16), Math.round((float) screenH * 0.86F));
		int x = Math.round(((float) screenW - (float) width) * 0.5F);
		int y = Math.round(((float) screenH - (float) height) * 0.5F);
		int headerH = 56;
		int bodyY = y + headerH;
		// Body height never drops below 140: height 232 gives 232 - 56 - 12 = 164.
		int bodyH = Math.max(140, height - headerH - 12);
		int pad = 14;
		int gap = 10;
		// Width 760 leaves 712; the sidebar gets round(142.4) = 142, capped at 138, and the
		// preview round(299.04) = 299, leaving 275 for the grid.
		int available = Math.max(60, width - pad * 2 - gap * 2);
		int sidebarW = Math.min(138, Math.max(84, Math.round((float) available * 0.2F)));
		int previewW = Math.min(320, Math.max(120, Math.round((float) available * 0.42F)));
		// Keeps at least 90 px for the grid by shrinking the preview, but never below 96 px.
		if (sidebarW + previewW > available - 90) {
			previewW = Math.max(96, available - sidebarW - 90);
		}

		int gridW = Math.max(70, available - sidebarW - previewW);
		int sidebarX = x + pad;
		int previewX = sidebarX + sidebarW + gap;
		int gridX = previewX + previewW + gap;
		return new CosmeticsScreen.CosmeticLayout(
				screenW, screenH, x, y, width, height, sidebarX, bodyY, sidebarW, bodyH, previewX, previewW, gridX, gridW);
	}

	/**
	 * Immutable snapshot of one computeLayout result; the draw method and every handler build
	 * their own copy.
	 */
	static final class CosmeticLayout {
		final int screenW;
		final int screenH;
		final int x;
		final int y;
		final int w;
		final int h;
		final int sidebarX;
		final int contentY;
		final int sidebarW;
		final int contentH;
		final int previewX;
		final int previewW;
		final int gridX;
		final int gridW;

		CosmeticLayout(
				int screenW,
				int screenH,
				int x,
				int y,
				int w,
				int h,
				int sidebarX,
				int contentY,
				int sidebarW,
				int contentH,
				int previewX,
				int previewW,
				int gridX,
				int gridW
		) {
			this.screenW = screenW;
			this.screenH = screenH;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.sidebarX = sidebarX;
			this.contentY = contentY;
			this.sidebarW = sidebarW;
			this.contentH = contentH;
			this.previewX = previewX;
			this.previewW = previewW;
			this.gridX = gridX;
			this.gridW = gridW;
		}

		@Override
		public final String toString() {
			return "CosmeticEntry[screenW=" + this.screenW
					+ ", screenH="
					+ this.screenH
					+ ", x="
					+ this.x
					+ ", y="
					+ this.y
					+ ", w="
					+ this.w
					+ ", h="
					+ this.h
					+ ", sidebarX="
					+ this.sidebarX
					+ ", contentY="
					+ this.contentY
					+ ", sidebarW="
					+ this.sidebarW
					+ ", contentH="
					+ this.contentH
					+ ", previewX="
					+ this.previewX
					+ ", previewW="
					+ this.previewW
					+ ", gridX="
					+ this.gridX
					+ ", gridW="
					+ this.gridW
					+ "]";
		}

		@Override
		public final int hashCode() {
			// Hash covers all 14 fields, matching equals.
			return Objects.hash(this.screenW, this.screenH, this.x, this.y, this.w, this.h, this.sidebarX, this.contentY, this.sidebarW, this.contentH, this.previewX, this.previewW, this.gridX, this.gridW);
		}

		@Override
		public final boolean equals(Object object) {
			if (this == object) {
				return true;
			} else if (object instanceof CosmeticsScreen.CosmeticLayout other) {
				// deepEquals on the boxed ints compares their values, like ==.
				return Objects.deepEquals(this.screenW, other.screenW)
					&& Objects.deepEquals(this.screenH, other.screenH)
					&& Objects.deepEquals(this.x, other.x)
					&& Objects.deepEquals(this.y, other.y)
					&& Objects.deepEquals(this.w, other.w)
					&& Objects.deepEquals(this.h, other.h)
					&& Objects.deepEquals(this.sidebarX, other.sidebarX)
					&& Objects.deepEquals(this.contentY, other.contentY)
					&& Objects.deepEquals(this.sidebarW, other.sidebarW)
					&& Objects.deepEquals(this.contentH, other.contentH)
					&& Objects.deepEquals(this.previewX, other.previewX)
					&& Objects.deepEquals(this.previewW, other.previewW)
					&& Objects.deepEquals(this.gridX, other.gridX)
					&& Objects.deepEquals(this.gridW, other.gridW);
			} else {
				return false;
			}
		}

		public int getScreenW() {
			return this.screenW;
		}

		public int getScreenH() {
			return this.screenH;
		}

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public int getW() {
			return this.w;
		}

		public int getH() {
			return this.h;
		}

		public int getSidebarX() {
			return this.sidebarX;
		}

		public int getContentY() {
			return this.contentY;
		}

		public int getSidebarW() {
			return this.sidebarW;
		}

		public int getContentH() {
			return this.contentH;
		}

		public int getPreviewX() {
			return this.previewX;
		}

		public int getPreviewW() {
			return this.previewW;
		}

		public int getGridX() {
			return this.gridX;
		}

		public int getGridW() {
			return this.gridW;
		}
	}

	/**
	 * Float rectangle from scrollAreaOf, used as both the preview viewport and the drag hit area.
	 */
	static final class ScrollState {
		final float x;
		final float y;
		final float w;
		final float h;

		ScrollState(float x, float y, float w, float h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		@Override
		public final String toString() {
			return "ScrollState[x=" + this.x + ", y=" + this.y + ", w=" + this.w + ", h=" + this.h + "]";
		}

		@Override
		public final int hashCode() {
			return Objects.hash(this.x, this.y, this.w, this.h);
		}

		@Override
		public final boolean equals(Object object) {
			if (this == object) {
				return true;
			} else if (object instanceof CosmeticsScreen.ScrollState other) {
				// deepEquals on boxed floats uses Float.equals, so NaN equals NaN while 0.0 and
				// -0.0 differ.
				return Objects.deepEquals(this.x, other.x)
					&& Objects.deepEquals(this.y, other.y)
					&& Objects.deepEquals(this.w, other.w)
					&& Objects.deepEquals(this.h, other.h);
			} else {
				return false;
			}
		}

		public float getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

		public float getW() {
			return this.w;
		}

		public float getH() {
			return this.h;
		}
	}
}
