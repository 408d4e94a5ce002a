package ru.seltaro.crystallvisual.punchy.client.tuning;

// SKELETON
public class TuningKeybinds {
}
