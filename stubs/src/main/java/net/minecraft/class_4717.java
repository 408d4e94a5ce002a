// Stand-in for the host (Minecraft): chat command suggestor; holds its text field, parse and suggestions; draws nothing.
package net.minecraft;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_4717 {
    final class_342 field_21599;
    boolean field_21614;
    private ParseResults<class_2172> field_21610;
    private CompletableFuture<Suggestions> field_21611;
    private class_464 field_21612;

    public class_4717(class_342 textField) {
        this.field_21599 = textField;
    }

    /**
     * Empty here: it builds no suggestion window, unlike the game's, which parses the field and
     * shows suggestions.
     */
    public void method_23920(boolean narrateFirst) {
    }

    public static class class_464 {
        private static final int ROW_HEIGHT = 12;

        private final class_4717 owner;
        private final List<Suggestion> suggestions;
        private final boolean narrateFirst;
        private class_768 field_2771;

        public class_464(class_4717 owner, int x, int y, int width, List<Suggestion> suggestions, boolean narrateFirst) {
            this.owner = owner;
            this.suggestions = List.copyOf(suggestions);
            this.narrateFirst = narrateFirst;
            this.field_2771 = new class_768(x, y, width, this.suggestions.size() * ROW_HEIGHT);
        }
    }
}
