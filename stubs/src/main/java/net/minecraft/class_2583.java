// Stand-in for the host (Minecraft): text style; immutable, each with-method returns a changed copy.
package net.minecraft;

/**
 * Holds no insertion text, unlike Minecraft's style, so none can be set or compared here.
 */
public final class class_2583 {
    public static final class_2960 field_24359 = class_2960.method_60656("default");
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final class_2960 font;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2960 method_27708() {
        return font != null ? font : field_24359;
    }

    public boolean method_10967() {
        return this == field_24360 || (color == null && bold == null && italic == null && underlined == null
                && strikethrough == null && obfuscated == null && clickEvent == null && hoverEvent == null && font == null);
    }

    /**
     * This and every other with-method here build a new style even when the value is unchanged,
     * while Minecraft's return the same instance then.
     */
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10982(boolean bold) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10978(boolean italic) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_30938(boolean underlined) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_36140(boolean strikethrough) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_36141(boolean obfuscated) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof class_2583 other)) {
            return false;
        }
        return java.util.Objects.equals(color, other.color) && java.util.Objects.equals(bold, other.bold)
                && java.util.Objects.equals(italic, other.italic) && java.util.Objects.equals(underlined, other.underlined)
                && java.util.Objects.equals(strikethrough, other.strikethrough) && java.util.Objects.equals(obfuscated, other.obfuscated)
                && java.util.Objects.equals(clickEvent, other.clickEvent) && java.util.Objects.equals(hoverEvent, other.hoverEvent)
                && java.util.Objects.equals(font, other.font);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }
}
