// Stand-in for the host (Minecraft): feature renderer context (the renderer that owns the feature layers).
package net.minecraft;

public interface class_3883<S, M> {
    /** The model the features are drawn on. */
    M method_4038();
}
