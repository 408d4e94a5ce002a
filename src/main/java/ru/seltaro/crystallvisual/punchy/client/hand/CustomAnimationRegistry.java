package ru.seltaro.crystallvisual.punchy.client.hand;

// SKELETON
public class CustomAnimationRegistry {
    public static class ItemHandlerResult {
    }
    public static class Motion {
    }
}
