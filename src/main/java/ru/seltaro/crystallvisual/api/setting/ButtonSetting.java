/*
 * Setting whose value is a Runnable action, paired with a description string, so a button can show
 * text and run its action on demand.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.function.Supplier;

import lombok.Getter;

@Getter
public class ButtonSetting extends Setting<Runnable> {
    private final String description;

    public ButtonSetting(String name, String description, Runnable action) {
        super(name, action);
        this.description = description;
    }

    public ButtonSetting(String name, String description, Runnable action, Supplier<Boolean> visible) {
        super(name, action, visible);
        this.description = description;
    }

    /**
     * Does nothing when the stored action is null.
     */
    public void trigger() {
        Runnable action = this.getValue();
        if (action != null) {
            action.run();
        }
    }
}
