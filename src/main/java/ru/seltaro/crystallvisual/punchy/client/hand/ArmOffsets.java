package ru.seltaro.crystallvisual.punchy.client.hand;

// SKELETON
public class ArmOffsets {
    public static class ArmOffset {
    }
    public static class Target {
    }
}
