package ru.seltaro.crystallvisual.punchy.client.animation3;

// SKELETON
public class BlockingCheck {
}
