/*
 * Draws one selectable card in the cosmetic grid: a frame, a centred thumbnail tab, an icon, a
 * translated name with an optional one-line description, and a selection glow. renderSlot shows a
 * cosmetic definition through the pose controller, and renderEffectSlot shows an effect type. Both
 * share renderFrame and renderLabel, so the two card kinds keep the same layout and draw order,
 * with the glow last.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.chat2.HudDrawing;
import ru.seltaro.crystallvisual.cosmetic.render.LayoutFactory.LayoutMetrics;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.hud2.DrawFacade;

public final class CosmeticEntryRenderer {
    public void renderSlot(class_332 context, class_4587 matrices, LayoutMetrics transform, float x, float y, float width, float height, CosmeticDefinition cosmeticDefinition, CosmeticSlot cosmeticSlot, boolean selected, BonePoseController cosmeticPreviewPose, float mouseX, float mouseY) {
        // The hover test uses the full card rectangle, not just the icon.
        boolean hovered = transform.contains(x, y, width, height, mouseX, mouseY);
        this.renderFrame(matrices, x, y, width, height, transform.sliderGap, selected, hovered);
        float topPadding = 12.0F;
        // Centres the thumbnail horizontally, with the tab and icon starting topPadding below the
        // card top.
        float iconX = x + (width - transform.thumbnailSize) * 0.5F;
        float iconY = y + topPadding;
        CosmeticPanelRenderer.drawTab(matrices, iconX, iconY, transform.thumbnailSize, transform.thumbnailGap, selected);
        if (cosmeticDefinition.isDefault()) {
            // The default entry gets an arrow at 72% of the thumbnail, centred on it, instead of a
            // rendered preview.
            CosmeticShapes.drawArrow(matrices, iconX + transform.thumbnailSize * 0.5F, iconY + transform.thumbnailSize * 0.5F, transform.thumbnailSize * 0.72F, UiTheme.TEXT_PRIMARY);
        } else {
            // The face fills 78% of the thumbnail and is centred in it. With thumbnailSize 40,
            // facePx is round(31.2) = 31 and the inset is (40 - 31) * 0.5 = 4.5, added before the
            // sum is rounded to whole pixels.
            int facePx = Math.round(transform.thumbnailSize * 0.78F);
            cosmeticPreviewPose.renderDefinition(context, Math.round(iconX + (transform.thumbnailSize - facePx) * 0.5F), Math.round(iconY + (transform.thumbnailSize - facePx) * 0.5F), facePx, cosmeticDefinition, cosmeticSlot, 1.0F);
        }

        this.renderLabel(matrices, x, y, width, height, transform, topPadding, cosmeticDefinition.getNameKey(), selected);
        // Drawn after the icon and label so that the glow layers over them.
        CosmeticPanelRenderer.drawSelectionGlow(matrices, x, y, width, height, selected, 1.0F);
    }

    public void renderEffectSlot(class_332 context, class_4587 matrices, LayoutMetrics transform, float x, float y, float width, float height, String nameKey, String slotName, EffectType effectType, boolean active, boolean selected, float mouseX, float mouseY) {
        boolean hovered = transform.contains(x, y, width, height, mouseX, mouseY);
        this.renderFrame(matrices, x, y, width, height, transform.sliderGap, selected, hovered);
        float topPadding = 12.0F;
        float iconX = x + (width - transform.thumbnailSize) * 0.5F;
        float iconY = y + topPadding;
        CosmeticPanelRenderer.drawTab(matrices, iconX, iconY, transform.thumbnailSize, transform.thumbnailGap, selected);
        int facePx = Math.round(transform.thumbnailSize * 0.78F);
        // Unlike renderSlot there is no default-arrow branch, so every effect card draws its
        // effect icon.
        CosmeticRenderer.renderEffectFlagged(context, Math.round(iconX + (transform.thumbnailSize - facePx) * 0.5F), Math.round(iconY + (transform.thumbnailSize - facePx) * 0.5F), facePx, effectType, active, selected);
        this.renderLabel(matrices, x, y, width, height, transform, topPadding, nameKey, selected);
        CosmeticPanelRenderer.drawSelectionGlow(matrices, x, y, width, height, selected, 1.0F);
    }

    private void renderFrame(class_4587 matrices, float x, float y, float width, float height, float gap, boolean selected, boolean hovered) {
        CosmeticPanelRenderer.drawSelectableCard(matrices, x, y, width, height, gap, selected, hovered);
    }

    private void renderLabel(class_4587 matrices, float x, float y, float width, float height, LayoutMetrics transform, float topPadding, String nameKey, boolean selected) {
        // The label block starts topPadding below the thumbnail. With y 0 and thumbnailSize 40,
        // labelY = 0 + 12 + 40 + 12 = 64.
        float labelY = y + topPadding + transform.thumbnailSize + topPadding;
        float footerScale = transform.scaleY(12.0F);
        float detailScale = transform.scaleY(10.0F);
        // The description width leaves topPadding on both sides plus 44 more. A 120-wide card
        // allows 120 - 24 - 44 = 52 before trimToWidth shortens the text.
        float detailMaxWidth = width - topPadding * 2.0F - 44.0F;
        DrawFacade.drawText(matrices, MsdfFonts.footerFont, class_1074.method_4662(nameKey, new Object[0]), x + topPadding, labelY, selected ? UiTheme.HIGHLIGHT : UiColors.TEXT_MUTED, footerScale);
        // The description line is drawn only when a translation exists for it
        String descKey = nameKey + ".desc";
        String desc = class_1074.method_4662(descKey, new Object[0]);
        if (!desc.equals(descKey)) {
            DrawFacade.drawText(matrices, MsdfFonts.bodyFont, HudDrawing.trimToWidth(desc, detailMaxWidth, detailScale), x + topPadding, labelY + transform.scaleX(15.0F), UiTheme.TEXT_PRIMARY, detailScale);
        }

    }
}
