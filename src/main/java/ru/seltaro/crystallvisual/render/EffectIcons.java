package ru.seltaro.crystallvisual.render;

public final class EffectIcons {
}
