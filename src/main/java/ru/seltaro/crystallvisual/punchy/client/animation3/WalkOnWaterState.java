/*
 * tick recomputes the flag on each call from the player and the fluid at the position below.
 * isActive and isDryOutDisabled read the value from the last tick, so they stay false until tick
 * has run with a player and a world.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3486;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Active while the player stands on top of water without touching it.
 */
public class WalkOnWaterState {
    private boolean active;

    public void tick(class_310 client) {
        // Without a world or a player there is nothing to stand on, so the flag drops to false
        // rather than keeping its last value.
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            active = false;
            return;
        }
        class_2338 below = client.field_1724.method_24515().method_10074();
        // All three conditions must hold on the same tick. The fluid test uses the tag
        // class_3486.field_15517 on the fluid state at below.
        active = client.field_1724.method_24828()
                && !client.field_1724.method_5799()
                && client.field_1687.method_8316(below).method_15767(class_3486.field_15517);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Walking on water with a held stack whose dry-out animation is off.
     */
    public boolean isDryOutDisabled(class_310 client) {
        // The flag from the last tick gates this check, so it is false whenever that tick found
        // the player off the water.
        if (!active || client == null || client.field_1724 == null) {
            return false;
        }
        // Either of the two held stacks is enough. The config is asked about each one separately.
        return PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6047())
                || PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6079());
    }
}
