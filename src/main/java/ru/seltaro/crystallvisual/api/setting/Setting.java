/*
 * Base for named settings that hold a current value, a default value and a visibility supplier.
 * Every change through setValue, set or setValueObject first posts a SettingHolder event on the
 * CrystallVisual event handler. The value is stored only when the holder is not active after the
 * post. reset and setDefaultValue write directly, without any event.
 */
package ru.seltaro.crystallvisual.api.setting;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.SettingHolder;

@Getter
public abstract class Setting <Value> {

    protected final String name;
    protected Value value, defaultValue;

    /**
     * Defaults to always visible. Constructors that take a supplier replace it.
     */
    @Setter
    private Supplier<Boolean> visible = () -> true;

    public Setting(String name) {
        this.name = name;
    }

    public Setting(String name, Value value) {
        this.name = name;
        this.defaultValue = value;
        this.value = value;
    }

    public Setting(String name, Value value, Supplier<Boolean> visible) {
        this.name = name;
        this.defaultValue = value;
        this.value = value;
        this.visible = visible;
    }

    /**
     * The event is posted before the assignment, so listeners still see the old value on the
     * setting.
     */
    public void setValue(Value value) {
        SettingHolder settingHolder = new SettingHolder(this);
        CrystallVisual.getInstance().getEventHandler().post(settingHolder);

        if (!settingHolder.isActive()) {
            this.value = value;
        }
    }

    public Value get() {
        return getValue();
    }

    public void set(Value value) {
        setValue(value);
    }

    /**
     * The cast is unchecked, so a value of the wrong type is stored without error. It only fails
     * later, when something uses it as Value.
     */
    @SuppressWarnings("unchecked")
    public void setValueObject(Object value) {
        setValue((Value) value);
    }

    /**
     * Both are no-ops here, so a subclass that saves to JSON must override both.
     */
    public void readFromJson(JsonObject object) {}
    public void writeToJson(JsonObject object) {}

    public void reset() {
        this.value = defaultValue;
    }

    public boolean isVisible() {
        return visible.get();
    }

    public void setDefaultValue(Value defaultValue) {
        this.defaultValue = defaultValue;
    }
}
