/*
 * Rewrites the value returned by class_640's getDisplayName: the name is decorated with the
 * entry's profile name, then marked with a mention badge using the profile id and name. While
 * ThrottledProfiler is suspended, the original value is returned unchanged.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2561;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.chat2.ChatHighlighter;
import ru.seltaro.crystallvisual.guard.ThrottledProfiler;

@Mixin(class_640.class)
public abstract class PlayerListEntryMixin {

    @Shadow
    public abstract GameProfile method_2966();

    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void crystallvisual$sanitizeDisplayNameGet(CallbackInfoReturnable<class_2561> cir) {
        if (ThrottledProfiler.isSuspended()) {
            return;
        }
        GameProfile profile = this.method_2966();
        // A null profile passes null for both name and id, so the decorators run without profile
        // data instead of being skipped.
        class_2561 rawName = ChatDecorator.decorateWithName(cir.getReturnValue(), profile == null ? null : profile.getName());
        cir.setReturnValue(ChatHighlighter.markMentionWithBadge(rawName, profile == null ? null : profile.getId(), profile == null ? null : profile.getName()));
    }
}
