/*
 * Hooks the chat overlay's render, message adding and clearing. Around render, ChatDecorator is
 * reset at HEAD and re-enabled at RETURN. Inside render, each drawTextWithShadow call has its text
 * passed through ChatHighlighter, and lines younger than nine ticks also have their colour alpha
 * and x position animated. Each incoming message is decorated, merged with an identical
 * predecessor into an (xN) line, scanned for waypoint and cooldown data, and then timestamped. A
 * clear that includes history is refused while timestamps are enabled.
 */
package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.chat2.ChatHighlighter;
import ru.seltaro.crystallvisual.modules.misc.ChatTimestampModule;
import ru.seltaro.crystallvisual.modules.misc.CommandCooldown;

@Mixin(class_338.class)
public abstract class ChatHudMixin {

    @Shadow private List<class_303> field_2061;

    @Shadow protected abstract void method_44813();

    /** Opens the chat render scope. */
    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$beginChatHudRenderScope(class_332 context, int ticksA, int ticksB, int ticks, boolean focused, CallbackInfo ci) {
        ChatDecorator.resetState();
    }

    /** Closes the chat render scope. */
    @Inject(method = "render", at = @At("RETURN"))
    private void crystallvisual$endChatHudRenderScope(class_332 context, int ticksA, int ticksB, int ticks, boolean focused, CallbackInfo ci) {
        ChatDecorator.enableState();
    }

    /**
     * Lets the highlighter rewrite every drawn chat line.
     */
    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/OrderedText;III)I"
            ),
            index = 1,
            require = 0
    )
    private class_5481 crystallvisual$moveChatBadgeBeforeDonate(class_5481 text) {
        return ChatHighlighter.highlightOrdered(text);
    }

    /**
     * Length of both the fade and the slide animations in ticks; a line at or past this age draws
     * with its colour and x unchanged.
     */
    @Unique
    private static final float crystallvisual$CHAT_APPEAR_TICKS = 9f;

    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/OrderedText;III)I"
            ),
            index = 4,
            require = 0
    )
    private int crystallvisual$animateNewChatLineColor(int color, @Local(argsOnly = true, ordinal = 0) int currentTick,
                                                       @Local class_303.class_7590 visibleLine) {
        // visibleLine is taken from render's locals; without it, the colour passes through
        // untouched.
        if (visibleLine == null) {
            return color;
        }

        float age = crystallvisual$chatLineAge(currentTick, visibleLine);
        if (age < 0f || age >= crystallvisual$CHAT_APPEAR_TICKS) {
            return color;
        }

        // Halfway through the window (age 4.5), progress is 0.5 and the easeOutQuad value is 0.75.
        float progress = class_3532.method_15363(age / crystallvisual$CHAT_APPEAR_TICKS, 0f, 1f);
        float eased = 1f - (1f - progress) * (1f - progress); // easeOutQuad

        int rgb = color & 0x00FFFFFF;
        int alpha = (color >>> 24) & 0xFF;
        // An alpha byte of 0 is treated as fully opaque, so colours given without alpha still fade
        // in rather than being scaled from 0.
        if (alpha == 0) {
            alpha = 0xFF;
        }

        // The scaled alpha is clamped to 0..255 before it is shifted back into the top byte.
        alpha = class_3532.method_15340(Math.round(alpha * class_3532.method_16439(eased, 0f, 1f)), 0, 255);
        return rgb | (alpha << 24);
    }

    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/OrderedText;III)I"
            ),
            index = 2,
            require = 0
    )
    private int crystallvisual$slideNewChatLineX(int x, @Local(argsOnly = true, ordinal = 0) int currentTick,
                                                 @Local class_303.class_7590 visibleLine) {
        if (visibleLine == null) {
            return x;
        }

        float age = crystallvisual$chatLineAge(currentTick, visibleLine);
        if (age < 0f || age >= crystallvisual$CHAT_APPEAR_TICKS) {
            return x;
        }

        float progress = class_3532.method_15363(age / crystallvisual$CHAT_APPEAR_TICKS, 0f, 1f);
        // At age 4.5 eased is 0.875, giving a slide of round(0.125*24) = 3 pixels; at age 0 the
        // line starts 24 pixels to the left.
        float eased = 1f - (1f - progress) * (1f - progress) * (1f - progress); // easeOutCubic
        int slidePixels = Math.round((1f - eased) * 24f);
        return x - slidePixels;
    }

    @org.spongepowered.asm.mixin.Unique
    private float crystallvisual$chatLineAge(int currentTick, class_303.class_7590 visibleLine) {
        float partialTicks = class_310.method_1551().method_61966().method_60637(false);
        // Partial ticks let the age move smoothly between whole ticks; if comp_895 is ahead of
        // currentTick the age is negative, and both callers then draw the line unchanged.
        return currentTick - visibleLine.comp_895() + partialTicks;
    }

    /**
     * Decorates incoming chat messages and collapses repeated identical
     * messages into one line with an (xN) counter.
     */
    @org.spongepowered.asm.mixin.injection.ModifyVariable(
            method = "addMessage",
            at = @At("HEAD"),
            argsOnly = true,
            require = 0
    )
    private class_2561 crystallvisual$badgeChatAny(class_2561 text) {
        // Prefixed messages skip decoration and counting, and they reset the counter, so a
        // prefixed line between two repeats breaks the chain.
        if (ChatUtil.isPrefixed(text)) {
            crystallvisual$resetAntiSpamCounter();
            captureEventCoords(text);
            return ChatTimestampModule.prependTimestamp(text);
        }
        class_2561 replaced = ChatDecorator.decorateNameFirst(text);
        ChatDecorator.logChatHud(text, replaced);
        // Arrow marking runs only when the decorated text contains the separator component, with
        // markAfterArrow applied before markArrowHeader.
        if (ChatDecorator.hasSeparatorComponent(replaced)) {
            replaced = ChatHighlighter.markAfterArrow(replaced);
            replaced = ChatHighlighter.markArrowHeader(replaced);
        }

        // Anti-spam counter.
        replaced = crystallvisual$applyAntiSpamCounter(replaced);
        // Waypoint and cooldown scanning see the decorated text, including any (xN) suffix, before
        // the timestamp is prepended.
        captureEventCoords(replaced);
        return ChatTimestampModule.prependTimestamp(replaced);
    }

    @Inject(method = "clear", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$keepChatHistory(boolean clearHistory, CallbackInfo ci) {
        // Only clears that include history are blocked, and only while timestamps are on; every
        // other clear runs normally.
        if (clearHistory && ChatTimestampModule.isTimestampEnabled()) {
            ci.cancel();
        }
    }

    /**
     * Holds the plain text of the last counted message and how many times in a row it has arrived;
     * the count starts at 1 so the first repeat shows (x2).
     */
    @org.spongepowered.asm.mixin.Unique private String  crystallvisual$lastAntiSpamMessage = StringDecoder.decode(3);
    @org.spongepowered.asm.mixin.Unique private int     crystallvisual$lastAntiSpamCount   = 1;

    @org.spongepowered.asm.mixin.Unique
    private class_2561 crystallvisual$applyAntiSpamCounter(class_2561 incoming) {
        if (!ChatTimestampModule.isColorEnabled() || incoming == null) {
            // Counter disabled or no message → reset counter and pass through unchanged.
            crystallvisual$resetAntiSpamCounter();
            return incoming;
        }

        String incomingText = incoming.getString();
        // Comparison uses getString(), so equal text with different styling counts as a repeat.
        // The stored text is the message before the suffix is added, so later repeats still match
        // it.
        if (!incomingText.equals(crystallvisual$lastAntiSpamMessage)) {
            crystallvisual$lastAntiSpamMessage = incomingText;
            crystallvisual$lastAntiSpamCount   = 1;
            return incoming;
        }

        // Same as last message → increment counter.
        crystallvisual$lastAntiSpamCount++;

        // Before the counted line is added, the first entry of field_2061 is removed and
        // method_44813 is called. With a null or empty list this is skipped, and only the text
        // gets the counter.
        if (field_2061 != null && !field_2061.isEmpty()) {
            field_2061.removeFirst();
            this.method_44813();
        }

        // For example, the third identical message in a row becomes a copy of the message followed
        // by " (x3)" styled with class_124.field_1063.
        class_2561 styled = class_2561.method_43470(" (x" + crystallvisual$lastAntiSpamCount + ")")
                .method_27692(class_124.field_1063);
        return class_2561.method_43473()
                .method_10852(incoming.method_27661())
                .method_10852(styled);
    }

    @org.spongepowered.asm.mixin.Unique
    private void crystallvisual$resetAntiSpamCounter() {
        crystallvisual$lastAntiSpamMessage = StringDecoder.decode(3);
        crystallvisual$lastAntiSpamCount   = 1;
    }

    /**
     * Feeds incoming chat text to the waypoint manager and to the
     * {@link CommandCooldown} module.
     */
    private void captureEventCoords(class_2561 text) {
        if (text == null) return;
        CrystallVisual cr = CrystallVisual.getInstance();
        // Nothing is forwarded when there is no instance or isPanic() is true.
        if (cr == null || cr.isPanic()) return;

        // Both consumers get only getString(), so styling is not passed on.
        if (cr.getWaypointManager() != null) cr.getWaypointManager().onChatMessage(text.getString());

        if (cr.getModuleManager() != null) {
            CommandCooldown cd = cr.getModuleManager().getModule(CommandCooldown.class);
            if (cd != null && cd.isEnabled()) {
                cd.handleMessage(text.getString());
            }
        }
    }
}
