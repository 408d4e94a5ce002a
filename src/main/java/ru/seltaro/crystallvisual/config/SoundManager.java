/*
 * Routes every feedback click through playClick, which plays the game's click sound at a pitch
 * chosen by the caller. It also caches one sound event per SoundEntry. registerSound stamps the
 * time a module's shake starts, and getOffset later reads that time and clears it once 400 ms have
 * passed.
 */
package ru.seltaro.crystallvisual.config;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1109;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.model.Module;

/**
 * Plays the client's feedback sounds. Toggles and GUI clicks use the game's button click at
 * different pitches; the hit sounds are the mod's own sound events, named after their entries. A
 * module that refuses to run registers a sound: it plays a low click, and its row in the module
 * list shakes for a moment (getOffset).
 */
public class SoundManager implements ClientAccess {
    private static final long SHAKE_MS = 400L;

    /**
     * Filled lazily by getSoundEvent; each entry's event is created once and then reused.
     */
    private final Map<SoundEntry, class_3414> events = new EnumMap<>(SoundEntry.class);
    /**
     * Maps a module to the millisecond its shake began. Calling registerSound again overwrites the
     * value and restarts the shake.
     */
    private final Map<Module, Long> shakes = new ConcurrentHashMap<>();

    public enum SoundEntry {
        HIT_1, HIT_2, HIT_3,
        COMBO_1, COMBO_2, COMBO_3, COMBO_4, COMBO_5,
        DEATH_1, DEATH_2,
        LOW_HEALTH,
        TOTEM_POP;

        /**
         * Returns the entry name lowercased, e.g. COMBO_3 becomes combo_3, which CrystallVisual.id
         * turns into the event's identifier.
         */
        public String getPath() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public void playEnableSound() {
        playClick(1.3f);
    }

    public void playDisableSound() {
        playClick(0.9f);
    }

    public void playOpenSound() {
        playClick(1.6f);
    }

    public void play() {
        playClick(1.0f);
    }

    public void registerSound(Module module) {
        shakes.put(module, System.currentTimeMillis());
        playClick(0.5f);
    }

    public class_3414 getSoundEvent(SoundEntry entry) {
        return events.computeIfAbsent(entry, e -> class_3414.method_47908(CrystallVisual.id(e.getPath())));
    }

    /**
     * Horizontal shift of the module's row: a fading shake during the 400 ms after registerSound,
     * zero otherwise.
     */
    public float getOffset(Module module) {
        Long start = shakes.get(module);
        if (start == null) return 0.0f;
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed >= SHAKE_MS) {
            shakes.remove(module);
            return 0.0f;
        }
        // Example: 100 ms in, fade is 0.75 and sin(4) ≈ -0.76, so the row sits about 1.7 px left.
        // The sine's period is about 157 ms, so the row swings roughly two and a half times before
        // it stops.
        float fade = 1.0f - (float) elapsed / SHAKE_MS;
        return (float) Math.sin(elapsed / 25.0) * 3.0f * fade;
    }

    private void playClick(float pitch) {
        // Without a client, or when method_1483 returns null, the click is dropped without error.
        // The last argument stays 0.25 for every caller.
        if (client == null || client.method_1483() == null) return;
        client.method_1483().method_4873(class_1109.method_4757((class_3414) class_3417.field_15015.comp_349(), pitch, 0.25f));
    }
}
