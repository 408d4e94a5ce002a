/*
 * Setting holding a ChargeState key binding, built with or without a visibility supplier. KeyBinds
 * converts such values to and from text.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

import ru.seltaro.crystallvisual.util.ChargeState;

public class KeyBindSetting extends Setting<ChargeState> {
    public KeyBindSetting(String name, ChargeState value) {
        super(name, value);
    }

    public KeyBindSetting(String name, ChargeState value, Supplier<Boolean> visible) {
        super(name, value, visible);
    }
}
