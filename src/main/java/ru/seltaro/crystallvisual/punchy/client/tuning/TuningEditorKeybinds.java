package ru.seltaro.crystallvisual.punchy.client.tuning;

import strings.StringDecoder;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

/**
 * Registers the key that opens the pack mixer. register is idempotent.
 */
public final class TuningEditorKeybinds {
    private static final String CATEGORY = StringDecoder.decode(2540);

    private static class_304 openConfigKey;

    private TuningEditorKeybinds() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Unbound until the player picks a key; a press opens the pack mixer over the current
        // screen.
        openConfigKey = new class_304("key.crystallvisual.mix_packs", class_3675.class_307.field_1668, -1, CATEGORY);
        PlatformServices.clientHooks.registerKeyBinding(openConfigKey);
        PlatformServices.clientHooks.registerClientTick(client -> {
            while (openConfigKey.method_1436()) {
                client.method_1507(new MixThePacksScreen(client.field_1755));
            }
        });
    }

    private static boolean registered = false;
}
