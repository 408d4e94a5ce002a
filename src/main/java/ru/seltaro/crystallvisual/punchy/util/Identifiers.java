package ru.seltaro.crystallvisual.punchy.util;

import net.minecraft.class_2960;

/** Minecraft identifier helpers. */
public final class Identifiers {
    private Identifiers() {
    }

    /**
     * Creates a Minecraft identifier from a namespace and a path.
     */
    public static class_2960 makeId(String namespace, String path) {
        // Namespace and path are passed through unchanged, with no validation or defaulting here.
        return class_2960.method_60655(namespace, path);
    }
}
