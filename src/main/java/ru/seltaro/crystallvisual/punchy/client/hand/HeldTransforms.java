package ru.seltaro.crystallvisual.punchy.client.hand;

// SKELETON
public class HeldTransforms {
    public static class Target {
    }
    public static class Transform {
    }
}
