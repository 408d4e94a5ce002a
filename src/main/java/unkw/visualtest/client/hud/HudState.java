/*
 * Holds the HUD's per-tick state and turns it into Snapshot records for drawing. updateState, run
 * at the end of each client tick, handles the toggle key and resets when the player is missing or
 * changes. It also numbers status effects in the order they first appear and smooths horizontal
 * speed. capture combines that state with the live player into a Snapshot: armour stacks, the
 * lowest durability alert, effects sorted by first appearance, cooldowns from CooldownScanner and
 * the living entity that was hit. The effect order from updateEffects is valid only if capture
 * reads it after updateState has run for the same player.
 */
package unkw.visualtest.client.hud;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4081;
import net.minecraft.class_6880;

import ru.seltaro.crystallvisual.gui2.CooldownScanner;

public final class HudState {
    /**
     * Armour slots in the order the HUD shows them, head first.
     */
    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    /**
     * A worn or held item at or below this durability percent raises the durability alert.
     */
    private static final int DURABILITY_ALERT_PERCENT = 20;

    /**
     * What the HUD widgets draw in one frame. While the HUD is toggled off (F8), the lists are
     * empty and the alert and target are null, so every widget fades out.
     */
    public record Snapshot(boolean active, List<class_1799> items, List<EffectEntry> effects, List<DelayEntry> delays,
                           DurabilityAlert durabilityAlert, TargetInfo target, int fps, String primaryText, String secondaryText) {
    }

    /**
     * remaining is in whole seconds; an infinite effect has Integer.MAX_VALUE.
     */
    public record EffectEntry(class_6880<class_1291> effect, String name, int level, String durationText, int remaining, boolean highlighted) {
    }

    /**
     * One cooldown row, copied from a CooldownScanner result with its remaining time already
     * formatted.
     */
    public record DelayEntry(class_1799 stack, String name, String timeText) {
    }

    public record DurabilityAlert(class_1799 stack, int percent) {
    }

    /**
     * Filled from the hit entity when capture builds it, so the values do not change after
     * capture.
     */
    public record TargetInfo(class_1309 entity, String name, float health, float maxHealth, float secondaryValue) {
    }

    /**
     * The name, speed and fps texts are built before the early return, so they are filled even
     * when the HUD is off. Locale.ROOT keeps the decimal point fixed; for example, speed 4.317
     * becomes "4.3 b/s".
     */
    public static Snapshot capture(final class_310 client, final HudState state) {
        final String primaryText = client.method_1548().method_1676();
        final String secondaryText = String.format(Locale.ROOT, "%.1f b/s", state.getSpeed());
        final int fps = client.method_47599();
        // With no player but the HUD on, active is still true and only the lists, alert and target
        // are empty.
        if (client.field_1724 == null || !state.isEnabled()) {
            return new Snapshot(state.isEnabled(), List.of(), List.of(), List.of(), null, null, fps, primaryText, secondaryText);
        }

        final List<class_1799> items = new ArrayList<>(ARMOR_SLOTS.length);
        DurabilityAlert alert = null;
        for (final class_1304 slot : ARMOR_SLOTS) {
            final class_1799 stack = client.field_1724.method_6118(slot);
            items.add(stack);
            alert = lowerDurability(alert, stack);
        }
        // The held item is checked after the armour. On equal percents the earlier alert wins,
        // because lowerDurability keeps the current alert when its percent is at most the new one.
        alert = lowerDurability(alert, client.field_1724.method_6047());

        // Effects in the order they first appeared, as updateEffects numbered them.
        final List<class_1293> active = new ArrayList<>(client.field_1724.method_6026());
        // Effects that updateEffects has not numbered get 0 and sort first. List.sort is stable,
        // so ties keep the player's iteration order.
        active.sort(Comparator.comparingLong(effect -> state.getEffectStartTime(effect.method_5579())));
        final List<EffectEntry> effects = new ArrayList<>(active.size());
        for (final class_1293 effect : active) {
            final boolean infinite = effect.method_48559();
            // Ticks divided by 20 give whole seconds. For example, 1250 ticks gives 62 seconds,
            // and the text becomes "1:02" because 62 % 60 = 2 is under 10 and gets the padding
            // zero.
            final int seconds = infinite ? Integer.MAX_VALUE : effect.method_5584() / 20;
            final String durationText = infinite ? StringDecoder.decode(576) : seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
            final class_1291 type = effect.method_5579().comp_349();
            // The level shown is the amplifier plus one, so amplifier 0 shows as level 1.
            // highlighted is true only for the field_18272 category.
            effects.add(new EffectEntry(effect.method_5579(), type.method_5560().getString(), effect.method_5578() + 1, durationText, seconds,
                    type.method_18792() == class_4081.field_18272));
        }

        final List<DelayEntry> delays = new ArrayList<>();
        for (final var cooldown : CooldownScanner.scan(client, client.method_61966().method_60637(false))) {
            delays.add(new DelayEntry(cooldown.stack(), cooldown.displayName(), cooldown.formatRemaining()));
        }

        TargetInfo target = null;
        // A target is set only when the hit is an entity of type class_1309 and method_5805 is
        // true for it. Any other hit leaves target null.
        if (client.field_1765 instanceof class_3966 hit && hit.method_17782() instanceof class_1309 living && living.method_5805()) {
            target = new TargetInfo(living, living.method_5477().getString(), living.method_6032(), living.method_6063(), living.method_6067());
        }

        return new Snapshot(true, items, effects, delays, alert, target, fps, primaryText, secondaryText);
    }

    /**
     * Keeps the lower of the current alert and the stack's durability, if the stack is damageable
     * and at or below DURABILITY_ALERT_PERCENT.
     */
    private static DurabilityAlert lowerDurability(final DurabilityAlert current, final class_1799 stack) {
        // Empty stacks, stacks that fail method_7963, and maximums of 0 or less are skipped, which
        // also prevents a division by zero below.
        if (stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) {
            return current;
        }
        // Worked example: maximum 250 with damage 199 gives 51 * 100 / 250 = 20.4, which rounds to
        // 20. That is at the threshold, so it raises an alert.
        final int percent = Math.round((float) (stack.method_7936() - stack.method_7919()) * 100.0F / (float) stack.method_7936());
        if (percent > DURABILITY_ALERT_PERCENT || current != null && current.percent() <= percent) {
            return current;
        }
        return new DurabilityAlert(stack, percent);
    }

    /**
     * The HUD starts enabled; only the toggle key in updateState changes this.
     */
    private boolean enabled = true;
    private double speed;
    private double lastX;
    private double lastZ;
    private UUID lastPlayerId;
    private boolean hasLastPosition;
    /**
     * Starts 5 seconds after construction, so hasRecentInput is true for a short time at startup.
     * Each key press moves it to 2.5 seconds after that press.
     */
    private long expireTime = System.currentTimeMillis() + 5000L;
    // Order in which each active effect first appeared
    private final Map<class_6880<class_1291>, Long> effectStartTimes = new HashMap<>();
    /**
     * Only ever incremented, so a later effect always gets a larger number. clearEffects is the
     * only place it resets.
     */
    private long effectCounter;

    public void updateState(final class_310 client, final class_304 hudKey) {
        // The loop handles every press queued this tick. Two presses in one tick toggle twice and
        // leave enabled as it was, though both messages are still sent.
        while (hudKey.method_1436()) {
            enabled = !enabled;
            expireTime = System.currentTimeMillis() + 2500L;
            if (client.field_1724 == null) {
                continue;
            }
            client.field_1724.method_7353(class_2561.method_43470(enabled ? StringDecoder.decode(4462) : StringDecoder.decode(4463)), true);
        }

        // With no player, the position, speed and effect order are reset, so the next player
        // starts from zero.
        if (client.field_1724 == null) {
            lastPlayerId = null;
            hasLastPosition = false;
            speed = 0.0;
            clearEffects();
            return;
        }

        final UUID uuid = client.field_1724.method_5667();
        // Any change of UUID resets speed and effect numbering. This includes the first tick after
        // lastPlayerId was cleared, when the stored id is null.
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
            // Distance per tick times 20 gives blocks per second, so 0.2 blocks in a tick reads as
            // 4.0. Each tick, speed moves a quarter of the way to the new value; from 0 at a
            // steady 4.0 it reads 1.0, 1.75, then 2.31.
            final double blocksPerSecond = Math.hypot(x - lastX, z - lastZ) * 20.0;
            // Jumps above 80 blocks per second (e.g. teleports) reset the smoothed speed
            speed = blocksPerSecond <= 80.0 ? speed + (blocksPerSecond - speed) * 0.25 : 0.0;
        }

        // Stored even on the first tick after a reset, so the next tick measures from here rather
        // than from an older position.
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

    /**
     * Effects already in the map keep their number, and new ones get the next counter value.
     * Effects no longer active are removed, so an effect that ends and comes back is numbered
     * again as the newest.
     */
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
        effectStartTimes.keySet().removeIf(statusEffect -> !activeEffects.contains(statusEffect));
    }

    /**
     * Returns 0 for an effect not in the map, which sorts it ahead of every numbered effect, since
     * numbering starts at 1.
     */
    long getEffectStartTime(final class_6880<class_1291> statusEffect) {
        return effectStartTimes.getOrDefault(statusEffect, 0L);
    }

    private void clearEffects() {
        effectStartTimes.clear();
        // The map and counter are reset together, so numbering starts again at 1 for the next
        // effect.
        effectCounter = 0L;
    }
}
