// Stand-in for the host (Minecraft): mutable text: content, style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings;
    private class_2583 style;

    public class_5250(class_7417 content) {
        this(content, new ArrayList<>(), class_2583.field_24360);
    }

    public class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style == null ? class_2583.field_24360 : style;
    }

    public class_7417 method_10851() {
        return content;
    }

    public class_2583 method_10866() {
        return style;
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> operator) {
        return method_10862(operator.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(applyFormatting(style, formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        class_2583 result = style;
        for (class_124 formatting : formattings) {
            result = applyFormatting(result, formatting);
        }
        return method_10862(result);
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27661() {
        return new class_5250(content, new ArrayList<>(siblings), style);
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parentStyle) {
        // Uses the parent style only when its own is empty and merges nothing, whereas the game
        // fills each unset property of its own style from the parent.
        class_2583 own = style.method_10967() ? parentStyle : style;
        Optional<T> result = visitor.accept(own, contentString());
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : siblings) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    public class_5481 method_30937() {
        return visitor -> {
            int[] index = {0};
            return method_27658((partStyle, text) -> {
                int i = 0;
                while (i < text.length()) {
                    int codePoint = text.codePointAt(i);
                    if (!visitor.accept(index[0], partStyle, codePoint)) {
                        return Optional.of(Boolean.FALSE);
                    }
                    int length = Character.charCount(codePoint);
                    i += length;
                    index[0] += length;
                }
                return Optional.empty();
            }, class_2583.field_24360).isEmpty();
        };
    }

    private String contentString() {
        if (content instanceof class_8828 plain) {
            return plain.comp_737();
        }
        // Yields the raw key, not its translation as the game would, and other content kinds give
        // an empty string.
        if (content instanceof class_2588 translatable) {
            return translatable.method_11022();
        }
        return "";
    }

    private static class_2583 applyFormatting(class_2583 style, class_124 formatting) {
        if (formatting == null) {
            return style;
        }
        return switch (formatting) {
            case field_1070 -> class_2583.field_24360;
            case field_1067 -> style.method_10982(true);
            case field_1056 -> style.method_10978(true);
            case field_1073 -> style.method_30938(true);
            case field_1055 -> style.method_36140(true);
            case field_1051 -> style.method_36141(true);
            default -> style.method_27703(class_5251.method_27718(formatting));
        };
    }

    /**
     * Gives the plain string, unlike the game's, which also lists content, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
