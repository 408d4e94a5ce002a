package ru.seltaro.crystallvisual.render;

public final class BackdropCapture {
}
