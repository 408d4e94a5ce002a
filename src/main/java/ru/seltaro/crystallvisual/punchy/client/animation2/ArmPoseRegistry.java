package ru.seltaro.crystallvisual.punchy.client.animation2;

// SKELETON
public class ArmPoseRegistry {
    public static class ArmPose {
    }
}
