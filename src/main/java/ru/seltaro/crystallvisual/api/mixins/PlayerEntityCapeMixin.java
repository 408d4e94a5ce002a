/*
 * Gives each player entity its own lazily created CapeSimulation and advances it at the start of
 * updateCapeAngles. The getter from CapeSimulationGetter creates the simulation on its first call,
 * so the tick hook and any outside caller of the getter share one instance per entity.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1657;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.api.access.CapeSimulationGetter;
import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;

@Mixin(class_1657.class)
public class PlayerEntityCapeMixin implements CapeSimulationGetter {
    @Unique
    private CapeSimulation crystallvisual$capeSimulation;

    @Override
    public CapeSimulation crystallvisual$capeSimulation() {
        if (crystallvisual$capeSimulation == null) {
            crystallvisual$capeSimulation = new CapeSimulation();
        }
        return crystallvisual$capeSimulation;
    }

    @Inject(at = @At("HEAD"), method = "updateCapeAngles")
    private void crystallvisual$tickCapeSimulation(CallbackInfo ci) {
        // Only class_742 instances are updated; for other class_1657 subclasses this hook does
        // nothing.
        if ((Object) this instanceof class_742 player) {
            crystallvisual$capeSimulation().update(player);
        }
    }
}
