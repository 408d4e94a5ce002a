package ru.seltaro.crystallvisual.punchy.client.overlay;

// SKELETON
public class PunchyModelManager {
}
