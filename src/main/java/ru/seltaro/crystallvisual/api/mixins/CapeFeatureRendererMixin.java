/*
 * Swaps the cape layer's drawing for CapeRenderer's simulated cape when one is ready. A chain of
 * early returns leaves the normal render in place in these cases: a null state, state flags or an
 * item that rule the cape out, a missing texture, a state lacking CapeStateAccess, or a missing or
 * uninitialised CapeSimulation. The normal render is cancelled only when CapeRenderer.render
 * finishes without throwing. After an error, the error is logged and the normal cape draws
 * instead.
 */
package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import net.minecraft.class_10055;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.CapeStateAccess;
import ru.seltaro.crystallvisual.cosmetic.render.CapeRenderer;
import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;

@Mixin(class_972.class)
public class CapeFeatureRendererMixin {

    @Inject(at = @At("HEAD"), method = "render", cancellable = true)
    private void crystallvisual$waveCape(class_4587 matrices, class_4597 vc, int light,
            class_10055 state, float limbAngle, float limbDistance, CallbackInfo ci) {
        if (state == null) {
            return;
        }
        if (state.field_53333 || !state.field_53532) {
            return;
        }
        if (state.field_53520 == null) {
            return;
        }
        if (state.field_53418.method_31574(class_1802.field_8833)) {
            return;
        }
        class_2960 capeTex = state.field_53520.comp_1627();
        if (capeTex == null) {
            return;
        }
        if (!(state instanceof CapeStateAccess)) {
            return;
        }
        // class_10055 is not declared to implement CapeStateAccess, so the cast goes through
        // Object; the instanceof check above ensures it succeeds.
        CapeStateAccess access = (CapeStateAccess)(Object) state;
        CapeSimulation sim = access.crystallvisual$capeSimulation();
        if (sim == null || !sim.isInitialized()) {
            return;
        }
        try {
            CapeRenderer.render(matrices, vc, light, capeTex, sim,
                    access.crystallvisual$capeTickDelta(),
                    access.crystallvisual$capeCrouching());
        } catch (Throwable t) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(66), t.toString());
            return;
        }
        ci.cancel();
    }
}
