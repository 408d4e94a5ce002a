/*
 * Two-value setting that chooses the click GUI look; getDisplayName and getLabel always give the
 * same text.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.Locale;

import ru.seltaro.crystallvisual.api.setting.Labeled;

/**
 * The click GUI look: MODERN opens the themed screen, CLASSIC the category panels.
 */
public enum GuiStyle implements Labeled {
    MODERN, CLASSIC;

    /**
     * The constant's name with only its first letter in upper case; the settings save and load it.
     */
    @Override
    public String getLabel() {
        // CLASSIC becomes C plus lassic, giving Classic.
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    public String getDisplayName() {
        return getLabel();
    }
}
