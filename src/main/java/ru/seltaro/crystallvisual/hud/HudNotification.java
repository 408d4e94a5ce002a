/*
 * Immutable value; Lombok generates the getters and a constructor taking text, color and toggled
 * in that order.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One line shown by the music HUD. A null color lets the HUD pick its on or off color from
 * toggled.
 */
@Getter
@AllArgsConstructor
public class HudNotification {
    private final String text;
    private final Color color;
    private final boolean toggled;
}
