/*
 * Two-value setting for how the modern GUI draws its background; the label is both the saved text
 * and the display name.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.Locale;

import ru.seltaro.crystallvisual.api.setting.Labeled;

/**
 * How the world behind the modern GUI is drawn: DEFAULT renders it every frame, SNAPSHOT reuses a
 * captured image of it.
 */
public enum ModeValue implements Labeled {
    DEFAULT, SNAPSHOT;

    /**
     * The constant's name with only its first letter in upper case; the settings save and load it.
     */
    @Override
    public String getLabel() {
        // SNAPSHOT becomes S plus napshot, giving Snapshot.
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    public String getDisplayName() {
        return getLabel();
    }
}
