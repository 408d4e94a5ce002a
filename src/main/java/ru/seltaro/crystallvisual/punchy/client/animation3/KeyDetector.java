package ru.seltaro.crystallvisual.punchy.client.animation3;

// SKELETON
public class KeyDetector {
    public static class DetectedKey {
    }
}
