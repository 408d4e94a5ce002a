/*
 * Alters two player behaviours. In travel, the vector from getRotationVector is rebuilt for the
 * client's own player by method_5631 from the two angles of an AnglePair event that listeners may
 * change, while other players keep the original call. getDisplayName's result is post-processed:
 * blanked for the local player while PreviewContext is active, otherwise passed through
 * ChatHighlighter.markMention and, for the local player with CosmeticSection enabled,
 * ChatDecorator.decorateWithSelf.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.AnglePair;
import ru.seltaro.crystallvisual.cosmetic.render.PreviewContext;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticSection;
import ru.seltaro.crystallvisual.chat2.ChatHighlighter;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin
extends class_1309
implements ClientAccess {
    /**
     * Present only so the class can extend class_1309 and call its members.
     */
    protected PlayerEntityMixin(class_1299<? extends class_1309> entityType, class_1937 world) {
        super((class_1299)entityType, (class_1937)world);
    }

    @WrapOperation(method = { "travel" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/player/PlayerEntity;getRotationVector()Lnet/minecraft/util/math/Vec3d;"))
    public class_243 travel(class_1657 instance, Operation<class_243> original) {
        // Identity comparison with the client's player, so only the local player's movement goes
        // through the event.
        if (instance == this.client.field_1724) {
            AnglePair event = new AnglePair(this.method_36454(), this.method_36455());
            CrystallVisual.getInstance().getEventHandler().post(event);
            // The event is built from method_36454 then method_36455, but method_5631 receives
            // getVertical first and getHorizontal second.
            return this.method_5631(event.getVertical(), event.getHorizontal());
        }
        return original.call(new Object[]{instance});
    }

    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void crystallvisual$streamerDisplayName(CallbackInfoReturnable<class_2561> cir) {
        class_1657 self = (class_1657) (Object) this;
        class_310 mc = class_310.method_1551();

        // In preview mode the local player's name becomes the empty text from method_43473, and
        // highlighting and decoration are skipped.
        if (PreviewContext.isActive() && mc != null && self == mc.field_1724) {
            cir.setReturnValue(class_2561.method_43473());
            return;
        }

        class_2561 name = cir.getReturnValue();

        // Applied to every player, using the id and name from the profile returned by method_7334.
        name = ChatHighlighter.markMention(name, self.method_7334().getId(), self.method_7334().getName());

        CrystallVisual instance = CrystallVisual.getInstance();
        // Decoration needs a non-null instance and client, the local player and an existing,
        // enabled CosmeticSection; otherwise the marked name is returned as is.
        if (instance != null && mc != null && self == mc.field_1724) {
            CosmeticSection section = instance.getModuleManager().getModule(CosmeticSection.class);
            boolean enabled = section != null && section.isEnabled();
            if (enabled) {
                name = ChatDecorator.decorateWithSelf(name);
            }
        }

        cir.setReturnValue(name);
    }
}
