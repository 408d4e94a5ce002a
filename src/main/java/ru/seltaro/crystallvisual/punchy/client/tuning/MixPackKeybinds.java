/*
 * register flips a static flag once; repeated calls return early and nothing else happens.
 */
package ru.seltaro.crystallvisual.punchy.client.tuning;

public final class MixPackKeybinds {
    private static boolean registered = false;

    private MixPackKeybinds() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
    }
}
