/*
 * Pair of integer width and height with an all-arguments constructor and getters, but no setters.
 */
package ru.seltaro.crystallvisual.hud2;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class Size {
    private int width;
    private int height;
}
