/*
 * Replaces the render of the loading overlay class_425 with a custom one. It smooths the progress
 * value in field_17770, runs the completion callback once, then draws the current screen under a
 * ScreenRenderer overlay that holds and slides away, and finally passes null to method_18502. The
 * shadowed fields are the target's own state, updated in place. If any step throws, a static flag
 * turns the custom path off for every later frame, and the target's render runs uncancelled.
 */
package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4011;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.hud2.ScreenRenderer;
import ru.seltaro.crystallvisual.hud2.TransitionManager;

@Mixin(class_425.class)
public abstract class SplashOverlayMixin extends class_4071 {

    @Unique private static final Logger crystallvisual$LOGGER = LoggerFactory.getLogger(StringDecoder.decode(89));
    /**
     * Both values are in seconds of fadeIn: the overlay holds for 0.12 s after completion, then
     * slides over 0.45 s, so at fadeIn 0.345 the handoff is (0.345 - 0.12) / 0.45 = 0.5 and it
     * ends at 0.57 s.
     */
    @Unique private static final float crystallvisual$HOLD = 0.12F;
    @Unique private static final float crystallvisual$SLIDE = 0.45F;

    /**
     * Static, so one failure turns the custom splash off for every instance.
     */
    @Unique private static boolean crystallvisual$broken;
    /**
     * Zero means no frame has been timed yet, and the first frame assumes 16 ms.
     */
    @Unique private long crystallvisual$lastFrameMs;

    @Shadow @Final private class_310 field_18217;
    @Shadow @Final private class_4011 field_17767;
    @Shadow @Final private Consumer<Optional<Throwable>> field_18218;
    @Shadow @Final private boolean field_18219;
    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$customSplash(
            class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci
    ) {
        if (crystallvisual$broken) return;
        try {
            long now = class_156.method_658();
            // When field_18219 is set, the fade-out start field_18220 is stamped on the first
            // frame that sees it unset.
            if (this.field_18219 && this.field_18220 == -1L) this.field_18220 = now;
            // fadeIn counts seconds since completion was handled and fadeOut counts 500 ms units
            // since its stamp; each is -1 until its timestamp exists.
            float fadeIn = this.field_17771 > -1L ? (now - this.field_17771) / 1000.0F : -1.0F;
            float fadeOut = this.field_18220 > -1L ? (now - this.field_18220) / 500.0F : -1.0F;

            // Exponential smoothing of the progress bar by frame time.
            float dt = this.crystallvisual$lastFrameMs == 0L ? 0.016F
                    : Math.min(0.1F, (now - this.crystallvisual$lastFrameMs) / 1000.0F);
            this.crystallvisual$lastFrameMs = now;
            // The bar chases the target faster (rate 10) after completion or once method_18787
            // reports true, otherwise slowly (rate 2.2). At dt 0.016 the slow rate gives smooth =
            // 1 - e^-0.0352, about 0.035, so each frame closes roughly 3.5% of the gap; the result
            // is clamped to 0..1.
            float rate = this.field_17771 > -1L || this.field_17767.method_18787()
                    ? 10.0F : 2.2F;
            float smooth = 1.0F - (float) java.lang.Math.exp(-rate * dt);
            this.field_17770 = class_3532.method_15363(
                    this.field_17770 + (this.field_17767.method_18229() - this.field_17770) * smooth,
                    0.0F, 1.0F);

            // Runs once, because field_17771 is stamped inside; with field_18219 set it waits
            // until fadeOut reaches 2, that is 1 s after the stamp. The callback receives an empty
            // Optional on success or the thrown exception.
            if (this.field_17771 == -1L && this.field_17767.method_18787()
                    && (!this.field_18219 || fadeOut >= 2.0F)) {
                try {
                    this.field_17767.method_18849();
                    this.field_18218.accept(Optional.empty());
                } catch (Throwable ex) {
                    this.field_18218.accept(Optional.of(ex));
                }
                this.field_17771 = class_156.method_658();
                TransitionManager.begin();
                // The current screen is re-initialised with the context's two size values before
                // it is first drawn under the overlay.
                if (this.field_18217.field_1755 != null)
                    this.field_18217.field_1755.method_25423(
                            this.field_18217, context.method_51421(), context.method_51443());
                // Reset to 0 so the hold and slide timing starts on this same frame.
                fadeIn = 0.0F;
            }

            // After loading, hold briefly and then slide the overlay away over the screen below.
            float logo = 1.0F;
            float handoff = 0.0F;
            // After completion the screen beneath is drawn every frame. Before it, when
            // field_18219 is set, the logo value follows fadeOut and the screen is drawn only
            // while fadeOut is below 1.
            if (fadeIn >= 0.0F) {
                handoff = class_3532.method_15363((fadeIn - crystallvisual$HOLD) / crystallvisual$SLIDE, 0.0F, 1.0F);
                if (this.field_18217.field_1755 != null)
                    this.field_18217.field_1755.method_25394(context, mouseX, mouseY, delta);
            } else if (this.field_18219) {
                logo = class_3532.method_15363(fadeOut, 0.0F, 1.0F);
                if (this.field_18217.field_1755 != null && fadeOut < 1.0F)
                    this.field_18217.field_1755.method_25394(context, mouseX, mouseY, delta);
            }

            ScreenRenderer.renderOverlay(context, this.field_17770, logo, handoff);

            // A finished slide reloads ScreenRenderer and passes null to method_18502, ending the
            // handoff.
            if (handoff >= 1.0F) {
                ScreenRenderer.reload();
                this.field_18217.method_18502(null);
            }
            // Cancelled only when every step succeeded; after an exception the target's own render
            // still runs this frame.
            ci.cancel();
        } catch (Throwable t) {
            // Marks the path broken, logs the error and tries to reload ScreenRenderer, ignoring
            // any second failure.
            crystallvisual$broken = true;
            crystallvisual$LOGGER.error(StringDecoder.decode(88), t);
            try { ScreenRenderer.reload(); } catch (Throwable ignored) {}
        }
    }
}
