/*
 * Declares getter and setter pairs for three pieces of cape state held on the implementing object:
 * a simulation, a float tick delta and a crouching flag.
 */
package ru.seltaro.crystallvisual.api.access;

import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;

public interface CapeStateAccess {
    /**
     * Same signature as in CapeSimulationGetter, so one class can implement both interfaces with a
     * single method.
     */
    CapeSimulation crystallvisual$capeSimulation();

    void crystallvisual$setCapeSimulation(CapeSimulation simulation);

    float crystallvisual$capeTickDelta();

    void crystallvisual$setCapeTickDelta(float value);

    boolean crystallvisual$capeCrouching();

    void crystallvisual$setCapeCrouching(boolean value);
}
