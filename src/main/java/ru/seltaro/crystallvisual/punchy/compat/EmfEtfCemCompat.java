package ru.seltaro.crystallvisual.punchy.compat;

// SKELETON
public class EmfEtfCemCompat {
    public static class ProxyPhysicsTarget {
    }
}
