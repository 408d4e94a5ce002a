/*
 * Setting whose value is a Vec2 point. Its two constructors only forward to Setting, one of them
 * also taking a visibility supplier.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

import ru.seltaro.crystallvisual.hud2.Vec2;

public class PointSetting extends Setting<Vec2> {
    public PointSetting(String name, Vec2 value) {
        super(name, value);
    }

    public PointSetting(String name, Vec2 value, Supplier<Boolean> visible) {
        super(name, value, visible);
    }
}
