/*
 * Blocks the edit and remove actions of the multiplayer screen when the selected entry is a server
 * held in ServerRegistry. Both HEAD injections share isProtectedSelection, which resolves the
 * selection from field_3043 through ServerEntryUtils and cancels the original method when the
 * registry contains it.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.util2.ServerEntryUtils;
import ru.seltaro.crystallvisual.util2.ServerRegistry;

@Mixin(class_500.class)
public class MultiplayerScreenEditMixin {
    @Shadow protected class_4267 field_3043;

    @Inject(method = "editEntry", at = @At("HEAD"), cancellable = true)
    private void onEdit(CallbackInfo ci) {
        if (isProtectedSelection()) {
            ci.cancel();
        }
    }

    @Inject(method = "removeEntry", at = @At("HEAD"), cancellable = true)
    private void onRemoveEntry(CallbackInfo ci) {
        if (isProtectedSelection()) {
            ci.cancel();
        }
    }

    private boolean isProtectedSelection() {
        // A null result from getServer leaves the action allowed.
        class_642 s = ServerEntryUtils.getServer(this.field_3043.method_25334());
        return s != null && ServerRegistry.containsServer(s);
    }
}
