// Stand-in for the host (Minecraft): language table; turns visitable text into ordered text as is.
package net.minecraft;

import java.util.Optional;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    protected class_2477() {
    }

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /**
     * Passes every code point through with the style unchanged; Minecraft's default language also
     * applies § formatting codes.
     */
    public class_5481 method_30934(class_5348 text) {
        return visitor -> {
            int[] index = {0};
            return text.method_27658((style, string) -> {
                int i = 0;
                while (i < string.length()) {
                    int codePoint = string.codePointAt(i);
                    if (!visitor.accept(index[0], style, codePoint)) {
                        return Optional.of(Boolean.FALSE);
                    }
                    i += Character.charCount(codePoint);
                    index[0]++;
                }
                return Optional.empty();
            }, class_2583.field_24360).isEmpty();
        };
    }
}
