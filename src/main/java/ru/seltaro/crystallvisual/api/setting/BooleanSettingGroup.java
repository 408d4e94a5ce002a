/*
 * Groups several boolean settings under one name and stores them as a fixed-size list over the
 * varargs array. Members can be looked up by name, and a filtered view shows which of them are
 * switched on.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class BooleanSettingGroup extends Setting<List<BooleanSetting>> {
    public BooleanSettingGroup(String name, BooleanSetting... value) {
        super(name, Arrays.asList(value));
    }

    public BooleanSettingGroup(String name, Supplier<Boolean> visible, BooleanSetting... value) {
        super(name, Arrays.asList(value), visible);
    }

    /**
     * Matches names ignoring case and returns the first hit, or null when no member has that name.
     */
    public BooleanSetting findByName(String settingName) {
        return this.getValue().stream()
                .filter(setting -> setting.getName().equalsIgnoreCase(settingName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns an unmodifiable list of the members whose value is true, kept in the order they were
     * passed in.
     */
    public List<BooleanSetting> getEnabled() {
        return this.getValue().stream()
                .filter(BooleanSetting::getValue)
                .toList();
    }
}
