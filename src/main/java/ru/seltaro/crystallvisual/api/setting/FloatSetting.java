/*
 * Adds to BooleanSetting a float that is fixed at construction; getValue3 returns it, and nothing
 * in this class changes it.
 */
package ru.seltaro.crystallvisual.api.setting;

public class FloatSetting extends BooleanSetting {

    private final float value3;

    public FloatSetting(String name, Boolean defaultVisibility, float value) {
        super(name, defaultVisibility);
        this.value3 = value;
    }

    public float getValue3() {
        return value3;
    }
}
