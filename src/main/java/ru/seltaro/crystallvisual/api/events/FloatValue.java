/*
 * Wraps one mutable float in a Toggle, given its first value by the constructor.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.Setter;

public class FloatValue extends Toggle {

    @Getter
    @Setter
    private float value;

    public FloatValue(float value) {
        this.value = value;
    }

}
