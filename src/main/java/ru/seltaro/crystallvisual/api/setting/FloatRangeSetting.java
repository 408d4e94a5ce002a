/*
 * Float setting that also carries a minimum, a maximum and a step, read through Lombok getters.
 * This class itself never clamps or rounds the value to them.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

import lombok.Getter;

@Getter
public class FloatRangeSetting extends Setting<Float> {

    private final float minValue, maxValue, step;

    public FloatRangeSetting(String name, float value, float minValue, float maxValue, float step) {
        super(name, value);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    public FloatRangeSetting(String name, float value, float minValue, float maxValue, float step, Supplier<Boolean> visible) {
        super(name, value, visible);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }
}
