// Stand-in for Fabric API: keeps the key bindings that mods register.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Nothing is checked here, so the same binding can be added twice; Fabric API throws when
        // a binding is registered twice or two bindings share a translation key.
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    /** The registered bindings, in order (read by the launcher and tests). */
    public static List<class_304> getKeyBindings() {
        return List.copyOf(KEY_BINDINGS);
    }
}
