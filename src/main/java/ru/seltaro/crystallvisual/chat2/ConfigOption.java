/*
 * Describes rows that never change after creation. A private constructor takes every field, and
 * each factory passes null for the fields its type does not use, so check type before calling any
 * supplier or callback. Values are suppliers, so they are read each time they are asked for rather
 * than fixed when the row is made.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

/**
 * One row of the settings screen. The factories fill only the fields their type reads; an info
 * row is a dropdown without options, which shows its value and cannot be opened.
 */
public final class ConfigOption {
    /**
     * Only four kinds: info rows reuse DROPDOWN, and a null options field is what separates them
     * from cycle rows.
     */
    public enum SettingType { TOGGLE, DROPDOWN, BUTTON, SLIDER }

    /**
     * Every field is public and final; whoever renders the row invokes the callbacks.
     */
    public final SettingType type;
    public final String label;
    /**
     * Null only for toggles.
     */
    public final Supplier<String> value;
    /**
     * Non-null only for cycle rows.
     */
    public final Supplier<List<String>> options;
    /**
     * Non-null only for toggles.
     */
    public final BooleanSupplier toggleState;
    /**
     * The slider supplier and consumer are non-null only for sliders.
     */
    public final DoubleSupplier sliderValue;
    public final DoubleConsumer onSliderChange;
    /**
     * Takes an int and is non-null only for cycle rows.
     */
    public final IntConsumer onSelect;
    /**
     * Set for toggles and buttons, null otherwise.
     */
    public final Runnable onClick;

    private ConfigOption(SettingType type, String label, Supplier<String> value, Supplier<List<String>> options,
                         BooleanSupplier toggleState, DoubleSupplier sliderValue, DoubleConsumer onSliderChange,
                         IntConsumer onSelect, Runnable onClick) {
        this.type = type;
        this.label = label;
        this.value = value;
        this.options = options;
        this.toggleState = toggleState;
        this.sliderValue = sliderValue;
        this.onSliderChange = onSliderChange;
        this.onSelect = onSelect;
        this.onClick = onClick;
    }

    public static ConfigOption toggle(String label, BooleanSupplier state, Runnable onClick) {
        return new ConfigOption(SettingType.TOGGLE, label, null, null, state, null, null, null, onClick);
    }

    public static ConfigOption slider(String label, Supplier<String> value, DoubleSupplier sliderValue, DoubleConsumer onChange) {
        return new ConfigOption(SettingType.SLIDER, label, value, null, null, sliderValue, onChange, null, null);
    }

    public static ConfigOption cycle(String label, Supplier<String> value, Supplier<List<String>> options, IntConsumer onSelect) {
        return new ConfigOption(SettingType.DROPDOWN, label, value, options, null, null, null, onSelect, null);
    }

    /**
     * Has no options and no callback, so the row can never change anything.
     */
    public static ConfigOption info(String label, Supplier<String> value) {
        return new ConfigOption(SettingType.DROPDOWN, label, value, null, null, null, null, null, null);
    }

    public static ConfigOption button(String label, Supplier<String> value, Runnable onClick) {
        return new ConfigOption(SettingType.BUTTON, label, value, null, null, null, null, null, onClick);
    }

    /**
     * A plain alias of button.
     */
    public static ConfigOption of(String label, Supplier<String> value, Runnable onClick) {
        return button(label, value, onClick);
    }
}
