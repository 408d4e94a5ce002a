// Stand-in for the host (Minecraft): loaded entity models; hands out one (empty) model part tree per layer.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_5599 {
    private final Map<class_5601, class_630> models = new HashMap<>();

    /**
     * Any layer gets an empty part; the game builds it from registered model data.
     */
    public class_630 method_32072(class_5601 layer) {
        return models.computeIfAbsent(layer, l -> new class_630(List.of(), Map.of()));
    }
}
