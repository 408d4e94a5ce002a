/*
 * Supplies a display label. EnumSetting casts enum constants to this type to read and match their
 * labels.
 */
package ru.seltaro.crystallvisual.api.setting;

public interface Labeled {
    String getLabel();
}
