/*
 * Adds three @Unique slots to the class_10055 render state: a CapeSimulation reference, a tick
 * delta and a crouching flag, each read and written through a getter and setter pair from
 * CapeStateAccess. The setters are the only writers in this class, so until one is called the
 * simulation is null, the delta 0 and the flag false, and readers must cope with those defaults.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.seltaro.crystallvisual.api.access.CapeStateAccess;
import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;

@Mixin(class_10055.class)
public class PlayerEntityRenderStateCapeMixin implements CapeStateAccess {
    @Unique
    private CapeSimulation crystallvisual$capeSimulation;
    @Unique
    private float crystallvisual$capeTickDelta;
    @Unique
    private boolean crystallvisual$capeCrouching;

    @Override
    public CapeSimulation crystallvisual$capeSimulation() {
        // Unlike the getter in PlayerEntityCapeMixin, this one never creates a simulation and may
        // return null.
        return crystallvisual$capeSimulation;
    }

    @Override
    public void crystallvisual$setCapeSimulation(CapeSimulation simulation) {
        crystallvisual$capeSimulation = simulation;
    }

    @Override
    public float crystallvisual$capeTickDelta() {
        return crystallvisual$capeTickDelta;
    }

    @Override
    public void crystallvisual$setCapeTickDelta(float tickDelta) {
        crystallvisual$capeTickDelta = tickDelta;
    }

    @Override
    public boolean crystallvisual$capeCrouching() {
        return crystallvisual$capeCrouching;
    }

    @Override
    public void crystallvisual$setCapeCrouching(boolean crouching) {
        crystallvisual$capeCrouching = crouching;
    }
}
