/*
 * Widens the suggestion popup's rectangle after its constructor finishes when masked suggestion
 * text would be drawn wider than the stored width. Each suggestion's text goes through
 * ChatDecorator.maskPrefix. The client's text renderer measures the results that changed. The
 * widest of them replaces the width, while x, y and height keep their values.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_4717;
import net.minecraft.class_768;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.chat2.ChatDecorator;

/**
 * Makes vanilla suggestion popups wide enough for sanitized suggestion text.
 *
 * <p>When {@link ChatDecorator#sanitizeSuggestion(String)} returns text wider than
 * the original suggestion, the popup area computed by the constructor is widened
 * after the constructor runs.</p>
 */
@Mixin(class_4717.class_464.class)
public abstract class ChatInputSuggestorWindowMixin {
    @Mutable
    @Final
    @Shadow
    private class_768 field_2771;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void crystallvisual$resizeForSanitizedSuggestions(class_4717 owner, int anchorX, int anchorY, int maxVisibleSuggestions,
                                                              List<Suggestion> unformattedSuggestions, boolean sortToStart, CallbackInfo ci) {
        // Without a rectangle or any suggestions there is nothing to measure.
        if (field_2771 == null || unformattedSuggestions == null || unformattedSuggestions.isEmpty()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Measuring needs the client's text renderer in field_1772; without it the size stays as
        // built.
        if (client == null || client.field_1772 == null) {
            return;
        }

        // Starts from the current width, so the result can only grow the popup, never shrink it.
        int sanitizedMaxWidth = field_2771.method_3319();
        for (Suggestion suggestion : unformattedSuggestions) {
            if (suggestion == null) {
                continue;
            }

            String original = suggestion.getText();
            String sanitized = ChatDecorator.maskPrefix(original);
            // Only suggestions that maskPrefix actually changes are measured.
            if (sanitized != null && !sanitized.equals(original)) {
                sanitizedMaxWidth = Math.max(sanitizedMaxWidth, client.field_1772.method_1727(sanitized));
            }
        }

        // E.g. a stored width of 80 and a widest masked text of 95 give a new rectangle 95 wide;
        // if every masked width is 80 or less, the rectangle is left as it is.
        if (sanitizedMaxWidth <= field_2771.method_3319()) {
            return;
        }

        // @Mutable on the shadow allows this assignment to the final field.
        field_2771 = new class_768(
                field_2771.method_3321(),
                field_2771.method_3322(),
                sanitizedMaxWidth,
                field_2771.method_3320()
        );
    }
}
