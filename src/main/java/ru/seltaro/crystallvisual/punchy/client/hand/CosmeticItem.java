package ru.seltaro.crystallvisual.punchy.client.hand;

// SKELETON
public class CosmeticItem {
}
