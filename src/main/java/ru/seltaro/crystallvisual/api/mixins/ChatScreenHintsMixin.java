/*
 * Draws a rounded hint panel above the hotbar while the chat screen renders; it fades and slides
 * in over an animation that restarts each time the screen initializes. render is wrapped three
 * ways. HEAD starts the profiler and RenderUtil's frame with the draw context, TAIL draws the hint
 * inside a profiler section, and RETURN ends the profiler. The panel is blurred when BlurUtil is
 * enabled; otherwise it is a translucent rounded rect, with a shadow if InterfaceModule asks for
 * one.
 */
package ru.seltaro.crystallvisual.api.mixins;

import java.awt.Color;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.guard.ProfilerNoOp;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Draws an animated hint overlay above the hotbar while the chat screen is open.
 */
@Mixin(class_408.class)
public abstract class ChatScreenHintsMixin {
    /**
     * Created lazily by the getter and shared by init and render.
     */
    @Unique
    private TimedAnimation crystallvisual$hintsAnimation;

    @Unique
    private static final float crystallvisual$HINT_MARGIN_X = 6.0F;

    @Unique
    private static final float crystallvisual$HINT_MARGIN_Y = 8.0F;

    @Unique
    private static final float crystallvisual$HOTBAR_HEIGHT = 22.0F;

    @Unique
    private static final float crystallvisual$HOTBAR_HINT_OFFSET = 40.0F;

    @Shadow
    protected class_342 field_2382;

    @Unique
    private TimedAnimation crystallvisual$getHintsAnimation() {
        // First use builds an animation of duration 260L running toward 1.0 with the default
        // easing.
        if (crystallvisual$hintsAnimation == null) {
            crystallvisual$hintsAnimation = new TimedAnimation(260L, 1.0, true, Easing.DEFAULT);
        }
        return crystallvisual$hintsAnimation;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void crystallvisual$init(CallbackInfo ci) {
        TimedAnimation animation = crystallvisual$getHintsAnimation();
        // Resetting and setting it forward on every init makes the hint fade in again each time
        // the screen is initialized.
        animation.reset();
        animation.setForward(true);
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$beginChatProfile(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ProfilerNoOp.begin();
        RenderUtil.beginFrame(context);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void crystallvisual$renderHints(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        long startedAt = ProfilerNoOp.startSection();
        float progress = crystallvisual$getHintsAnimation().getValue();
        // Below 0.01 the hint would be invisible; the section is still closed with the same key
        // before returning, so the startSection call stays paired.
        if (progress <= 0.01F) {
            ProfilerNoOp.endSection(StringDecoder.decode(67), startedAt);
            return;
        }

        float scale = InterfaceModule.getSmoothScale();
        float fontSize = 7.5F * scale;
        String hint = StringDecoder.decode(68);
        float horizontalPadding = 8f * scale;
        float verticalPadding = 5f * scale;
        float textHeight = MsdfFonts.TextMetrics.getHeight(fontSize);
        float width = MsdfFonts.TextMetrics.getWidth(hint, fontSize) + horizontalPadding * 2f;
        float height = textHeight + verticalPadding * 2f;
        float screenWidth = context.method_51421();
        float screenHeight = context.method_51443();
        float targetX = screenWidth / 2f - width / 2f;
        // slides up from below while the animation plays in
        float targetY = screenHeight - crystallvisual$HOTBAR_HEIGHT - height - crystallvisual$HOTBAR_HINT_OFFSET * scale
                - (1f - progress) * (14f * scale);
        // Keeps the centred position at least 6 units from each side; e.g. screen 320 wide and
        // panel 100 wide give targetX 110, unchanged, while a panel 316 wide gives targetX 2,
        // which is clamped to 6.
        float x = Math.max(crystallvisual$HINT_MARGIN_X, Math.min(targetX, screenWidth - width - crystallvisual$HINT_MARGIN_X));
        // At scale 1 and full progress, screen height 240 and panel height 20 give targetY
        // 240-22-20-40 = 158; at progress 0 it is 14 lower, 172. The clamp keeps at least 8 units
        // from the top and the bottom.
        float y = Math.max(crystallvisual$HINT_MARGIN_Y, Math.min(targetY, screenHeight - height - crystallvisual$HINT_MARGIN_Y));

        // Alpha follows progress, clamped to 0..255; e.g. progress 0.5 gives 128.
        int alpha = Math.max(0, Math.min(255, Math.round(255.0F * progress)));
        boolean frameEffects = BlurUtil.isEnabled();
        if (frameEffects) {
            BlurUtil.drawBlur(context.method_51448(), x, y, width, height, BlurUtil.createMask(width, height), progress);
        } else {
            // Fallback fill alpha peaks at 200 rather than 255.
            Color fill = new Color(245, 245, 245, Math.round(200.0F * progress));
            if (InterfaceModule.isShadowEnabled()) {
                RenderUtil.drawShadowedRect(
                        context.method_51448(),
                        x,
                        y,
                        width,
                        height,
                        new CornerRadius(20.0F),
                        new ColorFill(fill),
                        2.5F,
                        22.0F,
                        11.0F,
                        175.0F,
                        true,
                        0.0F,
                        0.19F
                );
            } else {
                RenderUtil.drawRoundedRect(context.method_51448(), x, y, width, height, 20.0F, fill);
            }
        }

        // With blur, the text colour comes from BlurUtil for the current alpha; otherwise it is
        // white with the same 200-scaled alpha as the fill.
        Color textColor = frameEffects
                ? BlurUtil.getTextColor(alpha)
                : new Color(255, 255, 255, Math.round(200.0F * progress));
        RenderUtil.drawText(
                context.method_51448(),
                MsdfFonts.TextMetrics.getFont(fontSize),
                hint,
                x + horizontalPadding,
                y + (height - textHeight) / 2f,
                textColor
        );
        ProfilerNoOp.endSection(StringDecoder.decode(67), startedAt);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void crystallvisual$endChatProfile(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // RETURN fires at every return of render, including early ones, so this end() always pairs
        // with the begin() from HEAD.
        ProfilerNoOp.end();
    }
}
