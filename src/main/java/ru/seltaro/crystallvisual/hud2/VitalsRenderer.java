package ru.seltaro.crystallvisual.hud2;

public final class VitalsRenderer {
    public enum OutlineMode { DEFAULT }
}
