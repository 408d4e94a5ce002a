/*
 * Color setting that stores a fresh Color built from the given channels, both on construction and
 * on every write.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.awt.Color;
import java.util.function.Supplier;

public class ColorSetting extends Setting<Color> {
    public ColorSetting(String name, Color value) {
        super(name, copyColor(value));
    }

    public ColorSetting(String name, Color value, Supplier<Boolean> visible) {
        super(name, copyColor(value), visible);
    }

    public void setColor(Color color) {
        super.setValue(copyColor(color));
    }

    /**
     * A null color becomes opaque white. Any other color is rebuilt with the same red, green, blue
     * and alpha.
     */
    private static Color copyColor(Color color) {
        if (color == null) return Color.WHITE;
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public void updateColor(Color color) {
        setColor(color);
    }

    /**
     * Every write, including one through the base setValue, goes updateColor, then setColor, then
     * super.setValue with a copy, so the base change event still fires.
     */
    @Override
    public void setValue(Color value) {
        this.updateColor(value);
    }
}
