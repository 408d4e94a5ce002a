/*
 * Maps each tab of the category bar to one module category and passes icon and label lookups
 * through to it, so a tab's glyph and text always follow its category's own data.
 */
package ru.seltaro.crystallvisual.gui2;

import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * The tabs of the modern GUI's category bar, one per module category, in the categories' order.
 */
public enum ModuleTab {
    COMBAT(ModuleCategory.COMBAT),
    RENDER(ModuleCategory.RENDER),
    VISUAL(ModuleCategory.VISUAL),
    MISC(ModuleCategory.MISC),
    HUD(ModuleCategory.HUD),
    CLIENT(ModuleCategory.CLIENT),
    ARMOR(ModuleCategory.ARMOR),
    COSMETICS(ModuleCategory.COSMETICS);

    private final ModuleCategory category;

    ModuleTab(ModuleCategory category) {
        this.category = category;
    }

    public ModuleCategory getCategory() {
        return category;
    }

    /** The category's glyph in the icon font. */
    public String getIcon() {
        return category.getIcon();
    }

    /**
     * The label is the category's display name, not the constant's name.
     */
    public String getLabel() {
        return category.getDisplayName();
    }
}
