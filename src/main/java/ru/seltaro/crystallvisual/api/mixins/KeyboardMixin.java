/*
 * Every key event first reaches ActionGate. Unless the client's field_1755 screen is a class_408,
 * the event is then posted to the mod's event bus as an IntTriple and handed to FreelookModule.
 * The freelook module may swallow a press or repeat by cancelling the handler, so the game never
 * sees that key.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.util.ActionGate;
import ru.seltaro.crystallvisual.combat.hitfeedback.FreelookModule;

@Mixin(class_309.class)
public abstract class KeyboardMixin {

    @Inject(method = "onKey", at = @At(value = "HEAD"), cancellable = true)
    public void onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // ActionGate runs before the screen check, so it still sees keys while a class_408 screen
        // is open.
        ActionGate.tryTrigger(key, scancode, action);

        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1755 instanceof class_408) {
            return;
        }

        IntTriple event = new IntTriple(key, action, modifiers);
        CrystallVisual.getInstance().getEventHandler().post(event);

        FreelookModule freelook = CrystallVisual.getInstance().getModuleManager().getModule(FreelookModule.class);
        if (freelook != null) {
            freelook.handleKey(key, action);
            // A release (action 0) is never cancelled here, so the game still sees keys being let
            // go even when their press was swallowed.
            if (action != 0 && freelook.shouldCancelKey(key, scancode)) {
                ci.cancel();
            }
        }
    }
}
