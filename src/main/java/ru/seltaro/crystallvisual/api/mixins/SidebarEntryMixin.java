/*
 * Passes both text accessors of the class_329$class_9016 sidebar entry through
 * ChatHighlighter.highlightLocalNames when they return. Each injection lists two method names with
 * require = 0, so a name missing from the target is skipped instead of failing.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.chat2.ChatHighlighter;

@Mixin(targets = "net/minecraft/class_329$class_9016")
public class SidebarEntryMixin {

    @Inject(
            method = {"comp_2127", "name"},
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void crystallvisual$sanitizeSidebarName(CallbackInfoReturnable<class_2561> cir) {
        cir.setReturnValue(ChatHighlighter.highlightLocalNames(cir.getReturnValue()));
    }

    @Inject(
            method = {"comp_2128", "score"},
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void crystallvisual$sanitizeSidebarScore(CallbackInfoReturnable<class_2561> cir) {
        cir.setReturnValue(ChatHighlighter.highlightLocalNames(cir.getReturnValue()));
    }
}
