/*
 * Exposes a CapeSimulation through one prefixed accessor method.
 */
package ru.seltaro.crystallvisual.api.access;

import ru.seltaro.crystallvisual.cosmetic.render.CapeSimulation;

public interface CapeSimulationGetter {
    CapeSimulation crystallvisual$capeSimulation();
}
