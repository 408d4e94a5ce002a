package ru.seltaro.crystallvisual.punchy.client.hand;

// SKELETON
public class BoatSkins {
    public static class BoatSkinKind {
    }
    public static class BoatSkinOffsets {
    }
}
