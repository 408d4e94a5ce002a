// Stand-in for the host (Minecraft): text renderer; measures text with a per-character width table, draws nothing.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += charWidth(c);
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        if (text == null) {
            return 0;
        }
        int[] width = new int[1];
        // Style is ignored, so bold text measures no wider here, unlike Minecraft, which adds an
        // offset for each bold glyph.
        text.accept((index, style, codePoint) -> {
            width[0] += charWidth(codePoint);
            return true;
        });
        return width[0];
    }

    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += charWidth(c);
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    public class_5348 method_1714(class_5348 text, int maxWidth) {
        return class_5348.method_29430(method_27523(text.getString(), maxWidth));
    }

    /** Advance of one character in the default font: glyph width plus one pixel of spacing. */
    private static int charWidth(int c) {
        // Widths come from this fixed table, with unlisted characters at 6 and control characters
        // at 0, while Minecraft takes each glyph's advance from the loaded font.
        switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'':
                return 2;
            case 'l', '`':
                return 3;
            case 'I', 't', '[', ']', ' ':
                return 4;
            case 'f', 'k', '<', '>', '"', '(', ')', '{', '}', '*':
                return 5;
            case '@', '~':
                return 7;
            default:
                return c < 32 ? 0 : 6;
        }
    }
}
