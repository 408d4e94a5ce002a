package ru.seltaro.crystallvisual.punchy.client.animation2;

// SKELETON
public class ItemPart {
    public static class Override {
    }
}
