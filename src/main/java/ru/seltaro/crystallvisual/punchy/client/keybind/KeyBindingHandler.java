package ru.seltaro.crystallvisual.punchy.client.keybind;

import strings.StringDecoder;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;
import ru.seltaro.crystallvisual.punchy.client.animation3.PendingFlag;

/**
 * Registers the punch key binding and arms {@link PendingFlag} for every
 * press while in game.
 */
public final class KeyBindingHandler {

    private KeyBindingHandler() {}

    @SuppressWarnings("null")
    private static final String keyCategory = StringDecoder.decode(2540);
    private static class_304 keyBinding;
    private static boolean initialized = false;

    /**
     * Registers the punch key binding.
     */
    public static void register() {
        // A second call would add another key binding and another tick handler, so later calls do
        // nothing.
        if (initialized) return;

        keyBinding = new class_304(StringDecoder.decode(2539),
                class_3675.class_307.field_1668, 73, keyCategory);

        PlatformServices.clientHooks.registerKeyBinding(keyBinding);

        // Set before the tick handler is added, because onClientTick returns early until this is
        // true.
        initialized = true;

        // Register the tick handler
        PlatformServices.clientHooks.registerClientTick(KeyBindingHandler::onClientTick);
    }

    @SuppressWarnings("null")
    private static void onClientTick(class_310 client) {
        if (!initialized || client == null || client.field_1724 == null) return;
        if (client.field_1755 != null) return; // Don't trigger in menus

        // Handle all pending key presses
        while (keyBinding.method_1436()) {
            PendingFlag.arm();
        }
    }
}
