/*
 * Holds four colours per theme and passes them to ColorUtil in apply; the other members are
 * lookups and getters. fromName turns a stored name back into a constant, and getDisplayName gives
 * a label for the theme tile.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;
import java.util.Locale;

import ru.seltaro.crystallvisual.render.ColorUtil;

/**
 * A colour theme of the interface: primary (the main accent), secondary (the dimmed accent),
 * accent (the panel background) and highlight (bright text). {@link #apply()} pushes the four
 * colours to {@link ColorUtil}, where the screens and HUD read them. DEFAULT holds the colours
 * ColorUtil starts with.
 */
public enum ClientTheme {
    /**
     * Accent carries alpha 180 of 255, so the panel background it sets is partly see-through; the
     * other three colours are opaque.
     */
    DEFAULT(new Color(155, 163, 175), new Color(110, 118, 130), new Color(24, 26, 31, 180), new Color(240, 243, 246));

    private final Color primary;
    private final Color secondary;
    private final Color accent;
    private final Color highlight;

    ClientTheme(Color primary, Color secondary, Color accent, Color highlight) {
        this.primary = primary;
        this.secondary = secondary;
        this.accent = accent;
        this.highlight = highlight;
    }

    /**
     * The theme whose name matches ignoring case, or null for an unknown or null name.
     */
    public static ClientTheme fromName(String name) {
        if (name == null) {
            return null;
        }
        for (ClientTheme theme : values()) {
            // The match ignores case, so "default" and "DEFAULT" both resolve to this constant.
            if (theme.name().equalsIgnoreCase(name)) {
                return theme;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }

    /** The name with only its first letter in upper case. */
    public String getDisplayName() {
        // DEFAULT becomes Default; Locale.ROOT keeps the lower-casing the same under every system
        // locale.
        return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
    }

    public void apply() {
        // Maps primary to ColorUtil's main colour, secondary to dim, accent to background and
        // highlight to bright.
        ColorUtil.setMainColor(primary);
        ColorUtil.setDimColor(secondary);
        ColorUtil.setBackgroundColor(accent);
        ColorUtil.setBrightColor(highlight);
    }

    public Color getPrimaryColor() {
        return primary;
    }

    public Color getSecondaryColor() {
        return secondary;
    }

    public Color getAccentColor() {
        return accent;
    }

    public Color getHighlightColor() {
        return highlight;
    }

    /** ThemeColors' third colour: the panel background, as ColorUtil's background colour. */
    public Color getTertiaryColor() {
        return accent;
    }

    /** The swatch colour of the theme tile. */
    public Color getAccent() {
        // Returns primary, not the accent field; the accent field is what getAccentColor,
        // getTertiaryColor and getBackground return.
        return primary;
    }

    /** The background of the theme tile. */
    public Color getBackground() {
        return accent;
    }
}
