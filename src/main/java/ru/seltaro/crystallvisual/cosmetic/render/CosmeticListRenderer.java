/*
 * Lays out and draws the lower list area of the cosmetics screen as a two-column grid of cards,
 * and answers clicks and scroll limits for it. render picks the content by category: slot
 * cosmetics from CosmeticRegistry2, three fixed effect toggles, or every pet skin style, all
 * clipped to the viewport. The click and hit-test methods recompute the same cell geometry as the
 * render paths (column i % 2, row i / 2, cell pitch itemW or itemH plus checkboxSize), so any
 * change to the layout must be made in both places. State changes go straight to the cosmetics
 * service or the PetModule settings passed in.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Objects;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.cosmetic.render.LayoutFactory.LayoutMetrics;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.Rect2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Renders the full scrollable cosmetic list for the selected category.
 * Uses a two-column grid.
 */
public final class CosmeticListRenderer {

    /**
     * Every grid calculation here divides and takes modulo by this value, so changing it reflows
     * all categories at once.
     */
    private static final int COLUMNS = 2;

    private final CosmeticEntryRenderer itemRenderer = new CosmeticEntryRenderer();

    /** View state returned by each render call. */
    public static final class ViewState {
        private final Rect2 viewport;
        private final float scroll;
        private final float maxScroll;
        private final String hoveredId;

        public ViewState(Rect2 viewport, float scroll, float maxScroll, String hoveredId) {
            this.viewport = viewport;
            this.scroll = scroll;
            this.maxScroll = maxScroll;
            this.hoveredId = hoveredId;
        }

        @Override
        public final String toString() {
            return "ViewState[viewport=" + viewport + ", scroll=" + scroll + ", maxScroll=" + maxScroll + ", hoveredId=" + hoveredId + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(viewport, scroll, maxScroll, hoveredId);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ViewState other) {
                // deepEquals on the boxed floats compares them as Float.equals does, so NaN equals
                // NaN but 0.0 and -0.0 differ.
                return Objects.deepEquals(viewport, other.viewport) && Objects.deepEquals(scroll, other.scroll)
                        && Objects.deepEquals(maxScroll, other.maxScroll) && Objects.deepEquals(hoveredId, other.hoveredId);
            }
            return false;
        }

        public Rect2 getViewport() { return viewport; }
        public float getScroll() { return scroll; }
        public float getMaxScroll() { return maxScroll; }
        public String getHoveredId() { return hoveredId; }
    }

    public ViewState render(class_332 context, class_4587 matrices, LayoutMetrics transform, CosmeticCategory category, BonePoseController poseController, float scroll, float mouseX, float mouseY, PetModule cosmeticEffects, java.util.function.Consumer<String> hoverConsumer) {
        // Draw the section title
        PreviewTextRenderer.drawCategoryHeader(matrices, transform, category, transform.detailX + transform.iconPadding,
                transform.previewBottom() + transform.iconPadding, 16.0F);

        // Enable scissor for the list area
        Rect2 viewport = viewportOf(transform);
        // Computed once here and passed down so every branch uses the same card size.
        float itemW = itemWidthOf(transform);
        float itemH = transform.sliderWidth;

        // Disabling happens in the finally block so the clip is removed even if a branch throws.
        RenderUtil.enableScissor(context, viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight());

        try {
            return switch (category) {
                case HATS, CAPES, BACKS -> renderCategoryItems(context, matrices, transform, category, poseController, scroll, itemW, itemH, mouseX, mouseY, hoverConsumer);
                case EFFECTS -> renderEffectToggles(context, matrices, transform, itemW, itemH, cosmeticEffects, mouseX, mouseY);
                case STYLES -> renderStyleList(context, matrices, transform, cosmeticEffects, scroll, itemW, itemH, mouseX, mouseY);
                // Remaining categories draw nothing and report no scroll range.
                default -> new ViewState(viewport, scroll, 0, null);
            };
        } finally {
            RenderUtil.disableScissor(context);
        }
    }

    private ViewState renderCategoryItems(class_332 context, class_4587 matrices, LayoutMetrics transform, CosmeticCategory category, BonePoseController poseController, float scroll, float itemW, float itemH, float mouseX, float mouseY, java.util.function.Consumer<String> hoverConsumer) {
        CosmeticSlot slot = category.getSlot();
        String selectedId = CrystallVisual.getInstance().getCosmeticsService().getActiveCosmetics().getName(slot);
        java.util.List<CosmeticDefinition> items = CosmeticRegistry2.listFor(slot);

        // Ceiling division: 5 items give (5 + 1) / 2 = 3 rows.
        int rows = (items.size() + COLUMNS - 1) / COLUMNS;
        float totalHeight = rows * (itemH + transform.checkboxSize);
        float listTop = transform.previewBottom() + transform.buttonWidth;
        float visibleHeight = viewportOf(transform).getHeight();
        // With itemH 80, checkboxSize 8 and 3 rows the content is 264 tall; in a 200 tall viewport
        // maxScroll is 64, and a shorter list gives 0.
        float maxScroll = Math.max(0, totalHeight - visibleHeight);
        float clampedScroll = class_3532.method_15363(scroll, 0, maxScroll);

        float scrolledTop = listTop - clampedScroll;
        String hoveredId = null;

        for (int i = 0; i < items.size(); i++) {
            CosmeticDefinition item = items.get(i);
            // Items fill left to right, then down: index 3 lands at column 1, row 1.
            int col = i % COLUMNS;
            int row = i / COLUMNS;

            float x = transform.detailX + transform.iconPadding + col * (itemW + transform.checkboxSize);
            float y = scrolledTop + row * (itemH + transform.checkboxSize);

            boolean selected = item.getId().equals(selectedId);
            itemRenderer.renderSlot(context, matrices, transform, x, y, itemW, itemH, item, slot, selected, poseController, mouseX, mouseY);

            // Hover is tested with the same cell rectangle used for drawing; if the mouse is in no
            // cell, hoveredId stays null.
            if (transform.contains(x, y, itemW, itemH, mouseX, mouseY)) {
                hoveredId = item.getId();
            }
        }

        // The consumer receives null when nothing is hovered, so listeners can clear any hover
        // state.
        if (hoverConsumer != null) hoverConsumer.accept(hoveredId);
        return new ViewState(viewportOf(transform), clampedScroll, maxScroll, hoveredId);
    }

    private ViewState renderEffectToggles(class_332 context, class_4587 matrices, LayoutMetrics transform, float itemW, float itemH, PetModule cosmeticEffects, float mouseX, float mouseY) {
        // The three cells are fixed, do not scroll and report no scroll range; the first one has
        // no effect type and shows as selected only when both trail and model are off.
        boolean trailOn = PetModule.isOn(cosmeticEffects.getTrailEnabled());
        boolean modelOn = PetModule.isOn(cosmeticEffects.getModelEnabled());

        float x = transform.detailX + transform.iconPadding;
        float y = transform.previewBottom() + transform.buttonWidth;

        itemRenderer.renderEffectSlot(context, matrices, transform, x, y, itemW, itemH, StringDecoder.decode(1569), StringDecoder.decode(1570), null, true, !trailOn && !modelOn, mouseX, mouseY);
        itemRenderer.renderEffectSlot(context, matrices, transform, x + itemW + transform.checkboxSize, y, itemW, itemH, StringDecoder.decode(1571), StringDecoder.decode(1572), EffectType.TRAIL, false, trailOn, mouseX, mouseY);
        // The third cell wraps to the first column of the second row.
        itemRenderer.renderEffectSlot(context, matrices, transform, x, y + itemH + transform.checkboxSize, itemW, itemH, StringDecoder.decode(1488), StringDecoder.decode(1573), EffectType.MODEL, false, modelOn, mouseX, mouseY);

        return new ViewState(viewportOf(transform), 0, 0, null);
    }

    /**
     * Uses the same grid and clamping as renderCategoryItems, over every PetSkin value instead of
     * registry items; hover is drawn but not reported, so the returned hoveredId is always null.
     */
    private ViewState renderStyleList(class_332 context, class_4587 matrices, LayoutMetrics transform, PetModule cosmeticEffects, float scroll, float itemW, float itemH, float mouseX, float mouseY) {
        boolean enabled = PetModule.isOn(cosmeticEffects.getPetEnabled());
        CosmeticStyles.PetSkin selected = (CosmeticStyles.PetSkin) cosmeticEffects.getSkin().get();
        CosmeticStyles.PetSkin[] styles = CosmeticStyles.PetSkin.values();

        int rows = (styles.length + COLUMNS - 1) / COLUMNS;
        float totalHeight = rows * (itemH + transform.checkboxSize);
        float listTop = transform.previewBottom() + transform.buttonWidth;
        float visibleHeight = viewportOf(transform).getHeight();
        float maxScroll = Math.max(0, totalHeight - visibleHeight);
        float clampedScroll = class_3532.method_15363(scroll, 0, maxScroll);
        float scrolledTop = listTop - clampedScroll;

        for (int i = 0; i < styles.length; i++) {
            CosmeticStyles.PetSkin style = styles[i];
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            float x = transform.detailX + transform.iconPadding + col * (itemW + transform.checkboxSize);
            float y = scrolledTop + row * (itemH + transform.checkboxSize);
            // A style is shown as selected only while the pet is enabled, so a remembered skin
            // appears unselected when the pet is off.
            boolean isSelected = enabled && style == selected;
            boolean isHovered = transform.contains(x, y, itemW, itemH, mouseX, mouseY);

            CosmeticPanelRenderer.drawSelectableCard(matrices, x, y, itemW, itemH, transform.sliderGap, isSelected, isHovered);

            float previewX = x + (itemW - transform.thumbnailSize) * 0.5f;
            float previewY = y + 12.0f;
            CosmeticPanelRenderer.drawTab(matrices, previewX, previewY, transform.thumbnailSize, transform.thumbnailGap, isSelected);
            // The preview takes integer pixel coordinates, so the float card position is rounded.
            PetPreviewRenderer.render(context, cosmeticEffects, style, Math.round(previewX), Math.round(previewY), Math.round(transform.thumbnailSize));
            float labelY = y + transform.thumbnailSize + transform.scaleX(20.0f);
            DrawFacade.drawText(matrices, MsdfFonts.footerFont, style.getLabel(), x + transform.scaleX(12.0f), labelY, isSelected ? UiTheme.HIGHLIGHT : UiTheme.BORDER, transform.scaleY(12.0f));
            CosmeticPanelRenderer.drawSelectionGlow(matrices, x, y, itemW, itemH, isSelected, 1f);
        }

        return new ViewState(viewportOf(transform), clampedScroll, maxScroll, null);
    }

    /**
     * The viewport starts buttonWidth below the preview and loses buttonWidth plus iconPadding
     * from listHeight, matching the listTop used by the grid code.
     */
    public static Rect2 viewportOf(LayoutMetrics transform) {
        float listTop = transform.previewBottom() + transform.buttonWidth;
        return new Rect2(transform.detailX, listTop, transform.detailWidth, transform.listHeight - transform.buttonWidth - transform.iconPadding);
    }

    /**
     * Subtracts both side paddings and the single gap between the two columns, then halves: 300 -
     * 2 * 10 - 8 = 272 gives 136 per card.
     */
    public static float itemWidthOf(LayoutMetrics transform) {
        float usableWidth = transform.detailWidth - transform.iconPadding * 2 - transform.checkboxSize;
        return usableWidth / COLUMNS;
    }

    /**
     * Returns the id of the card under the mouse, or null for a non-selectable category or a miss.
     * It applies scroll as given without clamping, so callers should pass the clamped value from
     * the last ViewState to match what was drawn.
     */
    public String hitTestItem(LayoutMetrics transform, CosmeticCategory category, float scroll, float mouseX, float mouseY) {
        if (!category.isSelectable()) return null;
        java.util.List<CosmeticDefinition> items = CosmeticRegistry2.listFor(category.getSlot());
        float itemW = itemWidthOf(transform);
        float itemH = transform.sliderWidth;
        float listTop = transform.previewBottom() + transform.buttonWidth - scroll;

        for (int i = 0; i < items.size(); i++) {
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            float x = transform.detailX + transform.iconPadding + col * (itemW + transform.checkboxSize);
            float y = listTop + row * (itemH + transform.checkboxSize);
            // Bounds are inclusive on both edges, like a point exactly on the card border counting
            // as a hit.
            if (mouseX >= x && mouseX <= x + itemW && mouseY >= y && mouseY <= y + itemH) {
                return items.get(i).getId();
            }
        }
        return null;
    }

    public boolean clickCategoryItem(LayoutMetrics transform, CosmeticCategory category, float scroll, float mouseX, float mouseY) {
        String hitId = hitTestItem(transform, category, scroll, mouseX, mouseY);
        if (hitId == null) return false;

        CosmeticSlot slot = category.getSlot();
        var service = CrystallVisual.getInstance().getCosmeticsService();
        // Clicking the already active cosmetic equips the slot's default from CosmeticRegistry2,
        // acting as an unequip; any other hit equips the clicked id.
        if (hitId.equals(service.getActiveCosmetics().getName(slot))) {
            service.equipCosmetic(slot, CosmeticRegistry2.defaultFor(slot).getId());
        } else {
            service.equipCosmetic(slot, hitId);
        }
        return true;
    }

    /**
     * Keeps trail and model mutually exclusive: the first cell turns both off, the second turns
     * trail on and model off, the third the reverse. The cell positions must match
     * renderEffectToggles.
     */
    public boolean clickEffectToggle(LayoutMetrics transform, float mouseX, float mouseY, PetModule cosmeticEffects) {
        float itemW = itemWidthOf(transform);
        float itemH = transform.sliderWidth;
        float x = transform.detailX + transform.iconPadding;
        float y = transform.previewBottom() + transform.buttonWidth;

        if (transform.contains(x, y, itemW, itemH, mouseX, mouseY)) {
            cosmeticEffects.getTrailEnabled().set(false);
            cosmeticEffects.getModelEnabled().set(false);
            return true;
        }
        if (transform.contains(x + itemW + transform.checkboxSize, y, itemW, itemH, mouseX, mouseY)) {
            cosmeticEffects.getTrailEnabled().set(true);
            cosmeticEffects.getModelEnabled().set(false);
            return true;
        }
        if (transform.contains(x, y + itemH + transform.checkboxSize, itemW, itemH, mouseX, mouseY)) {
            cosmeticEffects.getModelEnabled().set(true);
            cosmeticEffects.getTrailEnabled().set(false);
            return true;
        }
        return false;
    }

    public boolean clickStyle(LayoutMetrics transform, float scroll, float mouseX, float mouseY, PetModule cosmeticEffects) {
        boolean enabled = PetModule.isOn(cosmeticEffects.getPetEnabled());
        CosmeticStyles.PetSkin selected = (CosmeticStyles.PetSkin) cosmeticEffects.getSkin().get();
        CosmeticStyles.PetSkin[] styles = CosmeticStyles.PetSkin.values();
        float itemW = itemWidthOf(transform);
        float itemH = transform.sliderWidth;
        float listTop = transform.previewBottom() + transform.buttonWidth - scroll;

        for (int i = 0; i < styles.length; i++) {
            var style = styles[i];
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            float x = transform.detailX + transform.iconPadding + col * (itemW + transform.checkboxSize);
            float y = listTop + row * (itemH + transform.checkboxSize);
            if (transform.contains(x, y, itemW, itemH, mouseX, mouseY)) {
                // Clicking the style that is both active and enabled turns the pet off; any other
                // hit selects that skin and turns the pet on.
                if (enabled && style == selected) cosmeticEffects.getPetEnabled().set(false);
                else {
                    cosmeticEffects.getSkin().set(style);
                    cosmeticEffects.getPetEnabled().set(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the given scroll clamped to the range the category allows, not the limit itself.
     * Categories without a scrollable grid, and empty lists, always yield 0.
     */
    public float maxScrollFor(LayoutMetrics transform, CosmeticCategory category, float scroll) {
        float itemH = transform.sliderWidth;
        float visibleHeight = viewportOf(transform).getHeight();
        int totalItems;
        switch (category) {
            case HATS, CAPES, BACKS -> totalItems = CosmeticRegistry2.listFor(category.getSlot()).size();
            case STYLES -> totalItems = CosmeticStyles.PetSkin.values().length;
            default -> totalItems = 0;
        }
        if (totalItems <= 0) return 0;
        int rows = (totalItems + COLUMNS - 1) / COLUMNS;
        float totalHeight = rows * (itemH + transform.checkboxSize);
        return class_3532.method_15363(scroll, 0, Math.max(0, totalHeight - visibleHeight));
    }
}
