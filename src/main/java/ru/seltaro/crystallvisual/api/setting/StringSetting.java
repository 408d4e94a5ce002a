package ru.seltaro.crystallvisual.api.setting;

import strings.StringDecoder;

import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.Generated;
import lombok.Getter;

@Getter
public class StringSetting extends Setting {
    private final int maxLength;
    private String value2;
    private String description;
    private final ChangeListener validator;
    private final String defaultValue2;

    public StringSetting(String name, String value, String description) {
        this(name, value, description, StringDecoder.decode(3), 64, null, null);
    }

    public StringSetting(String name, String value, String description, Supplier<Boolean> visible) {
        this(name, value, description, StringDecoder.decode(3), 64, visible, null);
    }

    public StringSetting(String name, String value, String description, String defaultValue) {
        this(name, value, description, defaultValue, 64, null, null);
    }

    public StringSetting(String name, String value, String description, String defaultValue, Supplier<Boolean> visible) {
        this(name, value, description, defaultValue, 64, visible, null);
    }

    public StringSetting(String name, String value, String description, String defaultValue, int maxLength, ChangeListener validator) {
        this(name, value, description, defaultValue, maxLength, null, validator);
    }

    public StringSetting(String name, String value, String description, String defaultValue, int maxLength, Supplier<Boolean> visible, ChangeListener validator) {
        super(name);
        this.description = description;
        this.defaultValue2 = Objects.requireNonNullElse(defaultValue, StringDecoder.decode(3));
        this.maxLength = Math.max(1, maxLength);
        this.validator = validator;
        this.value2 = sanitize(value);
        this.defaultValue = this.value2;
        this.value = this.value2;
        if (visible != null) {
            setVisible(visible);
        }
    }

    public void setValue(String value) {
        String sanitized = sanitize(value);
        if (sanitized.equals(this.value2)) {
            return;
        }
        String old = this.value2;
        this.value2 = sanitized;
        this.value = sanitized;
        if (validator != null) {
            validator.onChange(old, sanitized);
        }
    }

    // Turns section signs into '&', drops characters that are not allowed and cuts the text to maxLength.
    private String sanitize(String value) {
        String source = Objects.requireNonNullElse(value, StringDecoder.decode(3));
        StringBuilder result = new StringBuilder(Math.min(source.length(), maxLength));
        for (int i = 0; i < source.length() && result.length() < maxLength; i++) {
            char ch = source.charAt(i);
            if (ch == '§') {
                result.append('&');
                continue;
            }
            if (isAllowedChar(ch)) {
                result.append(ch);
            }
        }
        String sanitized = result.toString();
        if (sanitized.length() > maxLength) {
            sanitized = sanitized.substring(0, maxLength);
        }
        return sanitized;
    }

    private boolean isAllowedChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return true;
        }
        if (ch >= 'a' && ch <= 'z') {
            return true;
        }
        if (ch >= 'А' && ch <= 'я') {
            return true;
        }
        if (ch == 'Ё' || ch == 'ё') {
            return true;
        }
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        return ch == ' '
                || ch == '/'
                || ch == '\\'
                || ch == '_'
                || ch == '-'
                || ch == '.'
                || ch == ','
                || ch == ':'
                || ch == ';'
                || ch == '!'
                || ch == '?'
                || ch == '#'
                || ch == '&'
                || ch == '['
                || ch == ']'
                || ch == '('
                || ch == ')'
                || ch == '<'
                || ch == '>'
                || ch == '+'
                || ch == '='
                || ch == '*'
                || ch == '\''
                || ch == '"';
    }

    @Override
    public void reset() {
        setValue((String) defaultValue);
    }

    @Override
    public void writeToJson(JsonObject object) {
        object.addProperty(String.valueOf(name), value2);
    }

    @Override
    public void readFromJson(JsonObject object) {
        if (!object.has(String.valueOf(name))) {
            return;
        }
        setValue(object.get(String.valueOf(name)).getAsString());
    }

    @Generated
    public String getStringValue() {
        return getValue2();
    }

    public void setText(String value) {
        setValue(value);
    }

    @Override
    @Generated
    public Object getValue() {
        return getStringValue();
    }

    @Override
    public void setValueObject(Object value) {
        setText((String) value);
    }

    @Override
    public void setValue(Object value) {
        setText((String) value);
    }

    public interface ChangeListener {
        void onChange(String oldValue, String newValue);
    }
}
