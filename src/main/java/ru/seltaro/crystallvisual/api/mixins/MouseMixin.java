/*
 * Intercepts mouse input at the start of the target's onMouseButton, onMouseScroll and updateMouse
 * handlers. Button and scroll input is wrapped in an IntPair or DoublePair event, posted to the
 * CrystallVisual event handler, and the original handler is cancelled when the event reports
 * itself active afterwards. Button presses can also be cancelled earlier by the HUD manager, and
 * they are forwarded to FreelookModule. Around updateMouse, the freelook module captures the
 * player's rotation at HEAD and restores it at RETURN, so rotation changes made inside updateMouse
 * are bracketed by that pair of calls.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.DoublePair;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.combat.hitfeedback.FreelookModule;

@Mixin(class_312.class)
public abstract class MouseMixin {
    @Shadow
    private class_310 field_1779;

    @Inject(method={"onMouseButton"}, at={@At(value="HEAD")}, cancellable=true)
    public void onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        // The same object is checked by the HUD manager, posted to listeners and finally read
        // through isActive to decide cancellation.
        IntPair event = new IntPair(button, action);
        CrystallVisual crystallVisual = CrystallVisual.getInstance();
        if (crystallVisual != null) {
            HudManager hudManager = crystallVisual.getHudManager();
            // A true result from getSettingFor cancels the click before any listener or the
            // freelook module sees it.
            if (hudManager != null && hudManager.getSettingFor(event)) {
                ci.cancel();
                return;
            }
            crystallVisual.getEventHandler().post(event);
        }
        // Freelook receives the button before the isActive check, so it still sees clicks that
        // listeners later consume; without an instance there is no module and this step is
        // skipped.
        FreelookModule freelook = crystallVisual != null
                ? crystallVisual.getModuleManager().getModule(FreelookModule.class)
                : null;
        if (freelook != null) {
            freelook.handleMouseButton(button, action);
        }
        if (event.isActive()) {
            ci.cancel();
        }
    }

    @Inject(method={"onMouseScroll"}, at={@At(value="HEAD")}, cancellable=true)
    public void onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        DoublePair event = new DoublePair(horizontal, vertical);
        // Unlike onMouseButton, there is no null check on getInstance here, so scrolling expects
        // the instance to exist.
        CrystallVisual.getInstance().getEventHandler().post(event);
        if (event.isActive()) {
            ci.cancel();
        }
    }

    @Inject(method={"updateMouse"}, at={@At(value="HEAD")})
    private void crystallvisual$captureFreelookRotation(CallbackInfo ci) {
        // Returns without capturing when either the module or the player read from
        // field_1779.field_1724 is null.
        FreelookModule freelook = CrystallVisual.getInstance().getModuleManager().getModule(FreelookModule.class);
        class_746 player = this.field_1779.field_1724;
        if (freelook == null || player == null) {
            return;
        }
        freelook.captureRotation(player);
    }

    @Inject(method={"updateMouse"}, at={@At(value="RETURN")})
    private void crystallvisual$restoreFreelookRotation(CallbackInfo ci) {
        // Runs at each return of updateMouse and pairs with the HEAD capture above; both use the
        // same null checks, so a restore only happens when a capture was possible.
        FreelookModule freelook = CrystallVisual.getInstance().getModuleManager().getModule(FreelookModule.class);
        class_746 player = this.field_1779.field_1724;
        if (freelook == null || player == null) {
            return;
        }
        freelook.restoreRotation(player);
    }

}
