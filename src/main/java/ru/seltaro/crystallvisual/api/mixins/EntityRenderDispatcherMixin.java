package ru.seltaro.crystallvisual.api.mixins;

import java.awt.Color;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.combat.hitfeedback.EntityEsp;
import ru.seltaro.crystallvisual.module.ModuleManager;
import ru.seltaro.crystallvisual.render.ColorUtil;

@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {

    /**
     * Static cache shared by all hitbox draws. A colour is reused for up to 16 ms so that the
     * three channel hooks of one draw read the same Color.
     */
    @Unique
    private static Color cachedColor = null;
    @Unique
    private static long lastColorUpdate = 0;
    @Unique
    private static final long COLOR_CACHE_TIME = 16;

    @Unique
    private static boolean isCustomHitBoxActive() {
        CrystallVisual crystallVisual = CrystallVisual.getInstance();
        if (crystallVisual == null) return false;

        ModuleManager moduleManager = crystallVisual.getModuleManager();
        if (moduleManager == null) return false;

        EntityEsp hitBox = moduleManager.getModule(EntityEsp.class);
        return hitBox != null && hitBox.isEnabled();
    }

    /**
     * Refetches only when there is no cache yet or more than COLOR_CACHE_TIME ms have passed. For
     * example, an update at t=1000 is reused through t=1016 and refreshed at t=1017.
     */
    @Unique
    private static Color getHitboxColor() {
        long currentTime = System.currentTimeMillis();
        if (cachedColor == null || currentTime - lastColorUpdate > COLOR_CACHE_TIME) {
            cachedColor = ColorUtil.getAnimatedColor();
            lastColorUpdate = currentTime;
        }
        return cachedColor;
    }

    /**
     * Applies only to an entity with the same UUID as the local player. When the module is
     * present, this hitbox is cancelled if showSelf is off or if hideHitboxesOnDebug is set.
     */
    @Inject(method = "renderHitbox", at = @At("HEAD"), cancellable = true)
    private static void cancelSelfHitbox(class_4587 matrices, class_4588 vertices, class_1297 entity, float tickDelta, float red, float green, float blue, CallbackInfo ci) {
        CrystallVisual crystallVisual = CrystallVisual.getInstance();
        if (crystallVisual == null || entity == null || CrystallVisual.client.field_1724 == null) return;

        if (CrystallVisual.client.field_1724 == null || !entity.method_5667().equals(CrystallVisual.client.field_1724.method_5667())) return;

        ModuleManager moduleManager = crystallVisual.getModuleManager();
        if (moduleManager == null) return;

        EntityEsp hitBox = moduleManager.getModule(EntityEsp.class);
        if (hitBox != null) {
            boolean hideHitboxesOnDebug = CrystallVisual.client.field_1690.method_31044().method_31034();
            if (!hitBox.isShowSelf() || hideHitboxesOnDebug) {
                ci.cancel();
            }
        }
    }

    /**
     * Float argument ordinals are tickDelta=0, red=1, green=2, blue=3. Only this hook clears the
     * cache when inactive, so re-enabling starts from a freshly fetched colour.
     */
    @ModifyVariable(method = "renderHitbox", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private static float modifyRed(float original) {
        if (!isCustomHitBoxActive()) {
            cachedColor = null;
            return original;
        }
        return getHitboxColor().getRed() / 255.0f;
    }

    @ModifyVariable(method = "renderHitbox", at = @At("HEAD"), ordinal = 2, argsOnly = true)
    private static float modifyGreen(float original) {
        if (!isCustomHitBoxActive()) return original;
        return getHitboxColor().getGreen() / 255.0f;
    }

    @ModifyVariable(method = "renderHitbox", at = @At("HEAD"), ordinal = 3, argsOnly = true)
    private static float modifyBlue(float original) {
        if (!isCustomHitBoxActive()) return original;
        return getHitboxColor().getBlue() / 255.0f;
    }
}
