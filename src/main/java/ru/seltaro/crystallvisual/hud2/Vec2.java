package ru.seltaro.crystallvisual.hud2;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Getter
@Setter
public class Vec2 {
    private float x, y;
}
