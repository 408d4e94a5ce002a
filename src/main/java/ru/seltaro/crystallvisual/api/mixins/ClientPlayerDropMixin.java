/*
 * Cancels dropping from the selected slot, whether a single item or the whole stack, when an
 * enabled ToggleModule reports that slot index as locked; the drop method then returns false
 * instead of running.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;

/**
 * Blocks Q / Ctrl+Q drops when the selected slot is locked.
 */
@Mixin(class_746.class)
public abstract class ClientPlayerDropMixin {
    @Inject(method = "dropSelectedItem(Z)Z", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$lockSlotDrop(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
        ToggleModule toggle = CrystallVisual.getInstance().getModuleManager().getModule(ToggleModule.class);
        if (toggle != null && toggle.isEnabled()) {
            class_746 self = (class_746) (Object) this;
            // The slot index comes from the inventory's field_7545 and is checked with
            // isEnabled(int); with no inventory the drop goes ahead.
            if (self.method_31548() != null && toggle.isEnabled(self.method_31548().field_7545)) {
                cir.setReturnValue(false);
            }
        }
    }
}
