// Stand-in for the host (Minecraft): string visitable; a piece of text that can be read as a string.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_5348 {
    /**
     * This is abstract here and there is no unstyled visit; in Minecraft, getString is a default
     * method that collects the text through that visit.
     */
    String getString();

    default <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        return visitor.accept(style, getString());
    }

    static class_5348 method_29430(String text) {
        return () -> text;
    }

    static class_5348 method_29433(class_5348... parts) {
        List<class_5348> list = List.of(parts);
        return new class_5348() {
            @Override
            public String getString() {
                StringBuilder sb = new StringBuilder();
                for (class_5348 part : list) {
                    sb.append(part.getString());
                }
                return sb.toString();
            }

            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                for (class_5348 part : list) {
                    Optional<T> result = part.method_27658(visitor, style);
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }
        };
    }

    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
