/*
 * A single-method contract; implementers return the indent the layout adds.
 */
package ru.seltaro.crystallvisual.api.setting;

/**
 * A setting drawn indented under the one before it; the indent is in GUI units.
 */
public interface IndentedSetting {
    float getIndent();
}
