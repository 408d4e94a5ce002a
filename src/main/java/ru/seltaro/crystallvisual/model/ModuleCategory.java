/*
 * Lists the module categories and derives every string form from the constant's name, so renaming
 * a constant changes its key, label and icon letter together.
 */
package ru.seltaro.crystallvisual.model;

import java.util.Locale;

/**
 * Groups modules in the GUI. The key (lower-case constant name) is part of each module's
 * description key; the icon is the first letter of the name, drawn in the icon font.
 */
public enum ModuleCategory {
    COMBAT,
    RENDER,
    VISUAL,
    MISC,
    HUD,
    CLIENT,
    ARMOR,
    COSMETICS;

    /** The tab the module list opens on. */
    public static final ModuleCategory DEFAULT = RENDER;
    /** The category whose glyph is wider than the others. */
    public static final ModuleCategory WIDE_ICON = COSMETICS;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getName() {
        // The first letter stays upper-case and the rest comes from the key, so COSMETICS gives
        // "Cosmetics".
        return name().charAt(0) + getKey().substring(1);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getIcon() {
        return name().substring(0, 1);
    }

    public String getIconText() {
        return getIcon();
    }
}
