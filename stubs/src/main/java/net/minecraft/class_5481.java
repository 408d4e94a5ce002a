// Stand-in for the host (Minecraft): ordered text; a sequence of styled code points.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = visitor -> true;

    boolean accept(class_5224 visitor);

    static class_5481 method_30747(String text, class_2583 style) {
        return visitor -> {
            int index = 0;
            while (index < text.length()) {
                int codePoint = text.codePointAt(index);
                if (!visitor.accept(index, style, codePoint)) {
                    return false;
                }
                index += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
