// Stand-in for the host (Minecraft): vertex consumer provider; hands out a consumer per render layer.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private static final class_4588 NO_LAYER = new class_4588() {
        };
        private final Map<class_1921, class_4588> consumers = new IdentityHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            if (layer == null) {
                return NO_LAYER;
            }
            return consumers.computeIfAbsent(layer, l -> new class_4588() {
            });
        }

        /**
         * Only drops the per-layer consumers, where the game first draws each layer's buffered
         * vertices.
         */
        public void method_22993() {
            consumers.clear();
        }
    }
}
