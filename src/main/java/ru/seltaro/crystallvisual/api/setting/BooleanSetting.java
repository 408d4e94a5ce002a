/*
 * Boolean-valued setting whose two constructors only forward to Setting, one of them also taking a
 * visibility supplier.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

public class BooleanSetting extends Setting<Boolean> {
    public BooleanSetting(String name, Boolean value, Supplier<Boolean> visible) {
        super(name, value, visible);
    }

    public BooleanSetting(String name, Boolean value) {
        super(name, value);
    }
}
