/*
 * Wraps the renderWidget method of class_342 so that ChatDecorator's default mode is switched on
 * when the method starts and switched off when it returns, which brackets the whole widget render.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_332;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.chat2.ChatDecorator;

@Mixin(class_342.class)
public abstract class TextFieldWidgetMixin {

    @Inject(method = "renderWidget", at = @At("HEAD"))
    private void crystallvisual$beginTextFieldRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
        ChatDecorator.activateDefault();
    }

    /**
     * This pairs with the HEAD hook; without it, nothing here would switch the default mode off
     * again after the widget has rendered.
     */
    @Inject(method = "renderWidget", at = @At("RETURN"))
    private void crystallvisual$endTextFieldRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo) {
        ChatDecorator.deactivateDefault();
    }
}
