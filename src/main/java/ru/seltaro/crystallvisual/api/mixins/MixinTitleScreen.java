/*
 * After the title screen finishes init, schedules a switch to AccountScreen if
 * Compatibility.isAvailable, and to LoginScreen otherwise. Nothing is scheduled when either screen
 * is already current.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.login.Compatibility;
import ru.seltaro.crystallvisual.login.LoginScreen;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;

@Mixin(class_442.class)
public abstract class MixinTitleScreen implements ClientAccess {
    @Inject(method = "init", at = @At("RETURN"))
    private void crystallvisual$redirectToCustom(CallbackInfo ci) {
        if (client == null) {
            return;
        }
        if (client.field_1755 instanceof AccountScreen || client.field_1755 instanceof LoginScreen) {
            return;
        }
        // The swap is deferred with execute and re-checks that a class_442 is still showing, so a
        // screen opened in the meantime is left alone.
        client.execute(() -> {
            if (client.field_1755 instanceof class_442) {
                client.method_1507(Compatibility.isAvailable() ? new AccountScreen() : new LoginScreen());
            }
        });
    }
}
