/*
 * Keeps servers that ServerRegistry already holds from being edited through this screen. Once init
 * has finished, a held entry makes the screen call method_25419 on itself, and addAndClose is
 * cancelled at HEAD for such an entry so its body never runs.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_422;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.util2.ServerRegistry;

@Mixin(class_422.class)
public class AddServerScreenMixin {

    @Shadow @Final private class_642 field_2469;

    /**
     * TAIL placement means the whole init body has run before method_25419 is called.
     */
    @Inject(at = @At("TAIL"), method = "init")
    private void onInit(CallbackInfo ci) {
        if (ServerRegistry.containsServer(this.field_2469)) (
                (class_422)(Object) this)
                .method_25419();
    }

    @Inject(at = @At("HEAD"), method = "addAndClose", cancellable = true)
    private void onAddAndClose(CallbackInfo ci) {
        if (ServerRegistry.containsServer(this.field_2469))
            ci.cancel();
    }
}
