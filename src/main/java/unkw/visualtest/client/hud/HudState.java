package unkw.visualtest.client.hud;

import strings.StringDecoder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_6880;

public final class HudState {
    private boolean enabled = true;
    private double speed;
    private double lastX;
    private double lastZ;
    private UUID lastPlayerId;
    private boolean hasLastPosition;
    /**
     * hasRecentInput is true for the first 5000 ms after construction, then for 2500 ms after each
     * toggle.
     */
    private long expireTime = System.currentTimeMillis() + 5000L;
    // Order in which each active effect first appeared
    private final Map<class_6880<class_1291>, Long> effectStartTimes = new HashMap<>();
    /**
     * An ordering number, not a time: the first effect seen gets 1, and 0 is left for "not
     * tracked".
     */
    private long effectCounter;

    public void updateState(final class_310 client, final class_304 hudKey) {
        // Drains every press queued since the last tick, so an even number of presses in one tick
        // leaves enabled unchanged. The toggle happens even when no message can be shown.
        while (hudKey.method_1436()) {
            enabled = !enabled;
            expireTime = System.currentTimeMillis() + 2500L;
            if (client.field_1724 == null) {
                continue;
            }
            client.field_1724.method_7353(class_2561.method_43470(enabled ? StringDecoder.decode(4462) : StringDecoder.decode(4463)), true);
        }

        // Without client.field_1724 all tracking is dropped, so the next one starts fresh.
        if (client.field_1724 == null) {
            lastPlayerId = null;
            hasLastPosition = false;
            speed = 0.0;
            clearEffects();
            return;
        }

        final UUID uuid = client.field_1724.method_5667();
        // A different UUID resets speed and effect order instead of measuring across two players.
        if (!uuid.equals(lastPlayerId)) {
            lastPlayerId = uuid;
            hasLastPosition = false;
            speed = 0.0;
            clearEffects();
        }

        updateEffects(client.field_1724.method_6026());

        final double x = client.field_1724.method_23317();
        final double z = client.field_1724.method_23321();
        if (hasLastPosition) {
            // Multiplying by 20 assumes one update per tick at 20 ticks per second: 0.2 blocks in
            // a tick is 4 blocks/s. Each update moves a quarter of the way toward it, so from 0
            // the smoothed speed goes 1.0, then 1.75.
            final double blocksPerSecond = Math.hypot(x - lastX, z - lastZ) * 20.0;
            // Jumps above 80 blocks per second (e.g. teleports) reset the smoothed speed
            speed = blocksPerSecond <= 80.0 ? speed + (blocksPerSecond - speed) * 0.25 : 0.0;
        }

        lastX = x;
        lastZ = z;
        hasLastPosition = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean hasRecentInput() {
        return System.currentTimeMillis() < expireTime;
    }

    void updateEffects(final Iterable<class_1293> statusEffects) {
        final var activeEffects = new HashSet<class_6880<class_1291>>();
        for (final class_1293 statusEffectInstance : statusEffects) {
            final class_6880<class_1291> statusEffect = statusEffectInstance.method_5579();
            activeEffects.add(statusEffect);
            if (effectStartTimes.containsKey(statusEffect)) {
                continue;
            }

            effectStartTimes.put(statusEffect, ++effectCounter);
        }
        // Ended effects are dropped; an effect that returns later gets a new, higher number.
        effectStartTimes.keySet().removeIf(statusEffect -> !activeEffects.contains(statusEffect));
    }

    long getEffectStartTime(final class_6880<class_1291> statusEffect) {
        // Returns 0 for an untracked effect, which is below any assigned number.
        return effectStartTimes.getOrDefault(statusEffect, 0L);
    }

    private void clearEffects() {
        effectStartTimes.clear();
        effectCounter = 0L;
    }
}
