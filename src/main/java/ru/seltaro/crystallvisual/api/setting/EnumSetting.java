/*
 * Setting holding one enum constant. It can step to the next constant and read or set its value
 * through the Labeled label of the enum.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

public class EnumSetting<Value extends Enum<Value>> extends Setting<Value> {
    
    public EnumSetting(String name, Value value) {
        super(name, value);
    }
    
    public EnumSetting(String name, Value value, Supplier<Boolean> visible) {
        super(name, value, visible);
    }

    /**
     * Moves to the following constant and wraps from the last back to the first. The write goes
     * through setValue, so a listener can still block it.
     */
    public void cycle() {
        this.setValue(EnumUtil.next(value));
    }

    /**
     * The enum must implement Labeled, otherwise this cast throws ClassCastException.
     */
    public String getLabel() {
        return ((Labeled) value).getLabel();
    }

    /**
     * Scans every constant of the current value's enum type and takes the first whose label
     * matches ignoring case. When nothing matches, the value stays unchanged.
     */
    public void setByLabel(String labelText) {
        for (Enum constant : this.value.getDeclaringClass().getEnumConstants()) {
            if (((Labeled) constant).getLabel().equalsIgnoreCase(labelText)) {
                @SuppressWarnings("unchecked")
                Value castedValue = (Value) constant;
                this.setValue(castedValue);
                return;
            }
        }
    }
}
