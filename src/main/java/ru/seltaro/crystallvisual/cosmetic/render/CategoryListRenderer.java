/*
 * Draws the category column below the preview and maps a mouse point back to a category. Both
 * methods use the same geometry: a heading, then one row per category, each row stepping down by
 * slotSize plus labelHeight. renderCategories and hitTestCategory must change together, or clicks
 * would land on rows other than the drawn ones.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1074;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.cosmetic.render.LayoutFactory.LayoutMetrics;

public final class CategoryListRenderer {
    public void renderCategories(class_4587 matrices, LayoutMetrics transform, CosmeticCategory[] categories, CosmeticCategory selected, float mouseX, float mouseY) {
        float x = transform.paddingLeft;
        float y = transform.previewBottom();
        // The heading sits one iconPadding inside the column's top-left corner at size 16, and its
        // text is the translation of a decoded key.
        PreviewTextRenderer.drawText(matrices, transform, PreviewTextRenderer.PreviewTextStyle.DEFAULT, class_1074.method_4662(StringDecoder.decode(1517), new Object[0]), x + transform.iconPadding, y + transform.iconPadding, 16.0F);
        y += transform.buttonWidth;
        float itemX = x + transform.iconPadding;
        float itemW = transform.previewWidth - transform.iconPadding * 2.0F;

        for (CosmeticCategory category : categories) {
            // This is an identity comparison, so only the very instance passed as selected is
            // marked active.
            boolean activeTab = category == selected;
            PreviewTextRenderer.drawCategoryItem(matrices, transform, itemX, y, itemW, category, activeTab, transform.contains(itemX, y, itemW, transform.slotSize, mouseX, mouseY));
            y += transform.slotSize + transform.labelHeight;
        }

    }

    /**
     * Returns the first row whose slotSize-tall box holds the point, or null for an empty array or
     * a point in a gap. With previewBottom() 100, buttonWidth 34, slotSize 34 and labelHeight 14,
     * rows cover 134–168 and 182–216, so y 170 misses.
     */
    public CosmeticCategory hitTestCategory(LayoutMetrics transform, CosmeticCategory[] categories, float mouseX, float mouseY) {
        float y = transform.previewBottom() + transform.buttonWidth;
        float itemX = transform.paddingLeft + transform.iconPadding;
        float itemW = transform.previewWidth - transform.iconPadding * 2.0F;

        for (CosmeticCategory category : categories) {
            if (transform.contains(itemX, y, itemW, transform.slotSize, mouseX, mouseY)) {
                return category;
            }

            y += transform.slotSize + transform.labelHeight;
        }

        return null;
    }
}
