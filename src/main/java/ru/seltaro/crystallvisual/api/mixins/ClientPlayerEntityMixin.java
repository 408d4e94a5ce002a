/*
 * Hooks the client player so that a new PlainToggle event is posted to the client's event handler
 * at the start of every tick. It also wraps the isUsingItem check inside shouldStopSprinting, and
 * that wrapper returns the value unchanged, so vanilla's decision stands. The shadowed fields and
 * methods expose player state to the mixin. Each player instance holds one zero-sized ScreenSize
 * event.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.PlainToggle;
import ru.seltaro.crystallvisual.api.events.ScreenSize;

@Mixin(class_746.class)
public abstract class ClientPlayerEntityMixin extends class_742 {
    @Unique
    private final ScreenSize event = new ScreenSize(0.0F, 0.0F);

    public ClientPlayerEntityMixin(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @Shadow @Final public class_634 field_3944;
    @Shadow private double field_3926;
    @Shadow private double field_3940;
    @Shadow private double field_3924;
    @Shadow private float field_3941;
    @Shadow private float field_3925;
    @Shadow private boolean field_3920;
    @Shadow private boolean field_53040;
    @Shadow @Final protected class_310 field_3937;
    @Shadow private boolean field_3927;
    @Shadow private int field_3923;
    /**
     * Shadow bodies are placeholders; calls resolve to the target class's own methods.
     */
    @Shadow protected boolean method_3134() {
        return false;
    }

    @Shadow private void method_46742() {
    }

    @Inject(method = "tick", at = @At("HEAD"))
    public void tick(CallbackInfo ci) {
        // A fresh event object is posted every tick, before the rest of vanilla's tick logic runs.
        PlainToggle event = new PlainToggle();
        CrystallVisual.getInstance().getEventHandler().post(event);
    }

    @ModifyExpressionValue(method = "shouldStopSprinting", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/network/ClientPlayerEntity;isUsingItem()Z"))
    public boolean shouldStopSprinting(boolean original) {
        return original;
    }
}
