package ru.seltaro.crystallvisual.punchy.client.animation2;

// SKELETON
public class AttachmentRegistry {
    public static class AttachmentPose {
    }
}
