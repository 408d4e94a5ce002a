/*
 * Hooks into the base screen class_437. It skips setInitialFocus while no client is set and
 * requests a backdrop capture when a ClickGuiScreen renders. While OverlayPanel applies, it
 * replaces the whole render with that panel. Otherwise it draws the profiler overlay at the end of
 * render. It can also hide the in-game background on class_465 screens. A HEAD cancel returns
 * before TAIL, so screens showing the overlay panel get no profiler overlay.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.guard.ProfilerFacade;
import ru.seltaro.crystallvisual.render.BackdropCapture;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.hud2.OverlayPanel;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;

@Mixin(class_437.class)
public abstract class ScreenMixin {

    @Shadow protected class_310 field_22787;

    /**
     * Cancels setInitialFocus while field_22787 is null, so focus is never set through a missing
     * client.
     */
    @Inject(method = "setInitialFocus", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$guardNullClient(CallbackInfo ci) {
        if (this.field_22787 == null) ci.cancel();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$captureLiquidGlassBackdrop(
            class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci
    ) {
        // Only ClickGuiScreen requests the capture; other screens leave the flag as it is.
        if (((class_437) (Object) this) instanceof ClickGuiScreen) {
            BackdropCapture.setCaptureRequested(true);
        }
    }

    /**
     * When OverlayPanel applies, the screen's own render is cancelled and the panel is drawn with
     * the screen's title plus the overlay's title and subtitle.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$connectFlowSkin(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_437 self = (class_437) (Object) this;
        if (!OverlayPanel.isApplicable(self)) {
            return;
        }
        ci.cancel();
        OverlayPanel.drawPanel(context, mouseX, mouseY,
                OverlayPanel.getScreenTitle(self), OverlayPanel.getTitle(), OverlayPanel.getSubtitle(),
                false);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void crystallvisual$renderProfilerOverlay(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        ProfilerFacade.renderOverlay(context);
    }

    /**
     * Applies only to class_465 screens. The background is hidden only when the module exists, is
     * enabled, and has eighthToggle (hide background) turned on.
     */
    @Inject(method = "renderInGameBackground",
            at = @At("HEAD"),
            cancellable = true)
    private void crystallvisual$hideInventoryBackground(
            class_332 context,
            CallbackInfo ci
    ) {
        if (!(((Object) this) instanceof class_465)) return;

        CrystallVisual legacy = CrystallVisual.getInstance();
        if (legacy == null || legacy.getModuleManager() == null) return;

        CosmeticToggles cosmetics = legacy.getModuleManager()
                .getModule(CosmeticToggles.class);
        if (cosmetics == null || !cosmetics.isEnabled()) return;
        if (cosmetics.eighthToggle.getValue().booleanValue()) {
            ci.cancel();
        }
    }
}
