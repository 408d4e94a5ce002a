// Stand-in for the host (Minecraft): game option holding one value.
package net.minecraft;

public final class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public String key() {
        return key;
    }

    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        // Stored unchecked; the game also validates the value and runs its change callback.
        this.value = value;
    }
}
