package ru.seltaro.crystallvisual.render;

public final class RenderUtil2 {
}
