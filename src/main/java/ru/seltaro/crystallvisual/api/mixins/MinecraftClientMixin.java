/*
 * Counts frames at render start, and at tick start posts an EmptyToggle event and updates
 * TickTracker. Setting a class_425 overlay resets transitions, and close saves config and releases
 * render resources. Several setScreen HEAD hooks cancel the call and call method_1507 again with a
 * mod screen. That re-entry passes through every hook again, so each replacement must be a screen
 * these hooks let through.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4071;
import net.minecraft.class_419;
import net.minecraft.class_425;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.BoxState;
import ru.seltaro.crystallvisual.hud2.TransitionManager;
import ru.seltaro.crystallvisual.hud2.OverlayPanel;
import ru.seltaro.crystallvisual.hud2.ScreenWrapper;
import ru.seltaro.crystallvisual.gui.ServerConfirmScreen;
import ru.seltaro.crystallvisual.gui.ServerListScreen;
import ru.seltaro.crystallvisual.gui.MenuScreen;
import ru.seltaro.crystallvisual.chat2.TickTracker;
import ru.seltaro.crystallvisual.render.FrameCounter;
import ru.seltaro.crystallvisual.render.BlurChain;
import ru.seltaro.crystallvisual.render.BackdropCapture;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$beginFrame(boolean tick, CallbackInfo ci) {
        FrameCounter.increment();
    }

    @Inject(method = "setScreen", at = @At("HEAD"))
    private void crystallvisual$endJoinFlow(class_437 screen, CallbackInfo ci) {
        // A null screen, a class_442 or a class_419 closes the overlay panel.
        if (screen == null
                || screen instanceof class_442
                || screen instanceof class_419) {
            OverlayPanel.hide();
        }
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$redirectDisconnected(class_437 screen, CallbackInfo ci) {
        // The reason is read through DisconnectedScreenAccessor, and any Throwable falls back to
        // class_2561.method_43473. The socket flag and server entry are captured before cancelling
        // and passed on, along with the old screen's method_25440 title.
        if (screen instanceof class_419) {
            class_419 disc = (class_419) screen;
            class_310 mc = (class_310)(Object)this;
            class_2561 reason;
            try {
                reason = ((DisconnectedScreenAccessor) disc).crystallvisual$getInfo().comp_2853();
            } catch (Throwable t) {
                reason = class_2561.method_43473();
            }
            boolean socket = mc.method_29043();
            class_642 entry = mc.method_1558();
            ci.cancel();
            mc.method_1507(new ServerConfirmScreen(disc.method_25440(), reason, socket, entry));
        }
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$redirectMultiplayer(class_437 screen, CallbackInfo ci) {
        // Every class_500 is replaced by ServerListScreen built with a null argument.
        if (screen instanceof class_500) {
            ci.cancel();
            ((class_310)(Object)this).method_1507(new ServerListScreen(null));
        }
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$redirectPauseMenu(class_437 screen, CallbackInfo ci) {
        // Only class_433 screens whose method_53558 returns true are replaced; every other
        // class_433 opens as usual.
        if (!(screen instanceof class_433)) {
            return;
        }
        if (!((class_433) screen).method_53558()) {
            return;
        }
        ci.cancel();
        ((class_310)(Object)this).method_1507(new MenuScreen());
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$redirectOptions(class_437 screen, CallbackInfo ci) {
        // Runs for every screen, null included. ScreenWrapper returning null means the requested
        // screen opens as is.
        class_437 custom = ScreenWrapper.wrapScreen(screen);
        if (custom == null) {
            return;
        }
        ci.cancel();
        ((class_310)(Object)this).method_1507(custom);
    }

    @Inject(method = "tick", at = @At(value = "HEAD"))
    public void tick(CallbackInfo ci) {
        EmptyToggle event = new EmptyToggle();
        CrystallVisual.getInstance().getEventHandler().post(event);
        TickTracker.updateTickCount();
    }

    @ModifyExpressionValue(
            method = "handleBlockBreaking",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/network/ClientPlayerEntity;isUsingItem()Z")
    )
    public boolean handleBlockBreaking(boolean original) {
        // Both of these expression hooks return their input, so the wrapped checks keep their
        // vanilla result.
        return original;
    }

    @ModifyExpressionValue(
            method = "doItemUse",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/network/ClientPlayerInteractionManager;isBreakingBlock()Z")
    )
    public boolean doItemUse(boolean original) {
        return original;
    }

    @Inject(method = "setOverlay", at = @At("TAIL"))
    private void crystallvisual$trackOverlay(class_4071 overlay, CallbackInfo ci) {
        if (overlay instanceof class_425) {
            TransitionManager.reset();
        }
    }

    @Inject(method = "close", at = @At("HEAD"))
    private void crystallvisual$releaseRenderResources(CallbackInfo ci) {
        // The config is saved before the manager shutdowns, outside their try. Any Throwable from
        // a manager is swallowed so the render resources below are still released.
        CrystallVisual mod = CrystallVisual.getInstance();
        if (mod != null && mod.getConfigManager() != null) {
            mod.getConfigManager().save();
        }
        if (mod != null) {
            try {
                if (mod.getUsageStatsManager() != null) {
                    mod.getUsageStatsManager().onDisable();
                }
                if (mod.getUserSyncManager() != null) {
                    mod.getUserSyncManager().shutdown();
                }
                if (mod.getCrashLogTelegramManager() != null) {
                    mod.getCrashLogTelegramManager().onDisable();
                }
            } catch (Throwable ignored) {
            }
        }
        // These releases run even when the mod instance is null.
        BackdropCapture.release();
        BoxState.release();
        BlurChain.release();
    }

}
