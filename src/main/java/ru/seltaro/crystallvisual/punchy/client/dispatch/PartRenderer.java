package ru.seltaro.crystallvisual.punchy.client.dispatch;

// SKELETON
public class PartRenderer {
}
