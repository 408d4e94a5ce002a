package ru.seltaro.crystallvisual.hud2;

public final class TextLayout {
}
