// Stand-in for the host (Minecraft): the registries of a world or connection; no data-driven registry is loaded here.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;

public interface class_5455 {
    /**
     * Finds no registry for any key, so method_30530 always throws.
     */
    default <E> Optional<class_2378<E>> method_46759(class_5321<? extends class_2378<? extends E>> key) {
        return Optional.empty();
    }

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_46759(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    default <V> class_6903<V> method_57093(DynamicOps<V> ops) {
        return new class_6903<>(ops);
    }
}
