/*
 * Replaces the suggestor's own command parsing with the client's dispatcher whenever the chat text
 * starts with the client command prefix, and hides or rewrites what is drawn when ChatDecorator
 * flags the field text. The refresh hook runs at the reader's first canRead call. It stores the
 * parse result and the suggestion future in the shadowed fields, then cancels the rest of refresh
 * so vanilla does not overwrite them. The provideRenderText and show hooks run at method head and
 * each check the current field text with ChatDecorator.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2172;
import net.minecraft.class_2583;
import net.minecraft.class_342;
import net.minecraft.class_4717;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;

/**
 * Builds chat input suggestions for client commands from the client's own command dispatcher
 * and masks sensitive input in the chat field.
 */
@Mixin(class_4717.class)
public abstract class ChatInputSuggestorMixin {
    @Shadow
    @Final
    class_342 field_21599;

    @Shadow
    boolean field_21614;

    @Shadow
    private ParseResults<class_2172> field_21610;

    @Shadow
    private CompletableFuture<Suggestions> field_21611;

    @Shadow
    private class_4717.class_464 field_21612;

    @Shadow
    public abstract void method_23920(boolean regenerate);

    @Inject(
            method = "refresh",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/brigadier/StringReader;canRead()Z",
                    remap = false
            ),
            cancellable = true
    )
    public void refresh(CallbackInfo ci, @Local StringReader reader) {
        String commandPrefix = CrystallVisual.getInstance().getCommandManager().getPrefix();
        // If fewer characters remain than the prefix length, or the text at the cursor does not
        // start with the prefix, returning without cancelling lets vanilla's refresh continue as
        // normal.
        if (!reader.canRead(commandPrefix.length()) || !reader.getString().startsWith(commandPrefix, reader.getCursor())) {
            return;
        }

        // In panic mode client commands are not parsed here, so vanilla suggestion handling
        // continues.
        if (CrystallVisual.getInstance().isPanic()) {
            return;
        }

        String text = field_21599.method_1882();
        // Offset just past the prefix in the field text; e.g. a reader cursor of 0 and a
        // one-character prefix give 1, so the input is everything after that character.
        int cursor = reader.getCursor() + commandPrefix.length();
        String input = CrystallVisual.getInstance().getCommandManager().normalizeCommand(text.substring(cursor));

        // The string given to the dispatcher is the prefix plus the normalized remainder, with its
        // cursor set past the prefix, so the suggestion ranges count from the start of the field
        // text.
        StringReader commandReader = new StringReader(commandPrefix + input);
        var dispatcher = CrystallVisual.getInstance().getCommandManager().getDispatcher();

        commandReader.setCursor(cursor);
        field_21610 = dispatcher.parse(
                commandReader,
                CrystallVisual.getInstance().getCommandManager().getSource()
        );

        int inputCursor = field_21599.method_1881();
        // Suggestions are requested only when the caret is at or past the end of the prefix, and
        // not while a window exists with field_21614 set.
        if (inputCursor >= cursor && (field_21612 == null || !field_21614)) {
            field_21611 = dispatcher.getCompletionSuggestions(field_21610, inputCursor);
            // field_21611 is read again inside the callback, so if a later refresh has replaced it
            // with a future that is still pending, this callback does nothing.
            field_21611.thenRun(() -> {
                if (field_21611.isDone()) {
                    method_23920(false);
                }
            });
        }

        // Cancelling skips vanilla's own parse, which would otherwise replace field_21610 and
        // field_21611.
        ci.cancel();
    }

    @Inject(method = "provideRenderText", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$maskSensitiveRenderText(String original, int firstCharacterIndex, CallbackInfoReturnable<class_5481> cir) {
        String text = field_21599.method_1882();
        // A null original counts as length 0; a non-null result replaces the rendered slice with
        // the masked string in the field_24360 style.
        String masked = ChatDecorator.substringAfterSeparator(text, firstCharacterIndex, original == null ? 0 : original.length());
        if (masked != null) {
            cir.setReturnValue(class_5481.method_30747(masked, class_2583.field_24360));
        }
    }

    @Inject(method = "show", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$hideSensitiveSuggestions(boolean narrateFirstSuggestion, CallbackInfo ci) {
        // While the field text contains the separator, no suggestion popup is opened.
        if (ChatDecorator.hasSeparator(field_21599.method_1882())) {
            ci.cancel();
        }
    }
}
