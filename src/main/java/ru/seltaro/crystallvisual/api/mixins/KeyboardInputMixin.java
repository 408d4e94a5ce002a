/*
 * After each keyboard input tick, posts a CapeRotation event carrying field_3905 and field_3907
 * and writes back whatever yaw and pitch the listeners left on it, so handlers can replace both
 * values before they are used.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.CapeRotation;

@Mixin(class_743.class)
public abstract class KeyboardInputMixin extends class_744 {

    @Inject(method = "tick", at = @At("RETURN"))
    public void tick(CallbackInfo callbackInfo) {
        CapeRotation capeRotation = new CapeRotation(this.field_3905, this.field_3907);
        CrystallVisual.getInstance().getEventHandler().post(capeRotation);
        // field_3905 takes the event's yaw and field_3907 its pitch, in the same order they were
        // passed to the constructor.
        this.field_3905 = capeRotation.getYaw();
        this.field_3907 = capeRotation.getPitch();
    }

}
