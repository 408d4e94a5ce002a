/*
 * Each display text that class_267 returns is first passed to ChatDecorator.scanComponent, then
 * replaced with the ChatDecorator.decorateComponent result.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_2561;
import net.minecraft.class_267;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.chat2.ChatDecorator;

@Mixin(class_267.class)
public class ScoreboardScoreMixin {

    @Inject(method = "getDisplayText", at = @At("RETURN"), cancellable = true)
    private void crystallvisual$sanitizeDisplayText(CallbackInfoReturnable<class_2561> cir) {
        // Scanning runs before the replacement, so it sees the undecorated text.
        ChatDecorator.scanComponent(cir.getReturnValue());
        cir.setReturnValue(ChatDecorator.decorateComponent(cir.getReturnValue()));
    }
}
