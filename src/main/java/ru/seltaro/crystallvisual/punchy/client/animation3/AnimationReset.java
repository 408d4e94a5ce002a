package ru.seltaro.crystallvisual.punchy.client.animation3;

// SKELETON
public class AnimationReset {
    public static class InputCooldownKind {
    }
    public static class ResetTrigger {
    }
}
