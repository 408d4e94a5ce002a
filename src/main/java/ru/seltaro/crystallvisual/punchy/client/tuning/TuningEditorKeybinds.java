package ru.seltaro.crystallvisual.punchy.client.tuning;

import strings.StringDecoder;

import net.minecraft.class_304;

/**
 * Holds a key category and a key field. register only sets the idempotence flag.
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
    }

    private static boolean registered = false;
}
