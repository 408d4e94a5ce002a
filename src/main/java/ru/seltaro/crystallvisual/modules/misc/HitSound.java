/*
 * Plays client-side sounds for combat feedback: kills, combo kills, totem pops of the client
 * player, its death and its low-health state. onAttackEntity and onPacketReceive record targets in
 * recentAttacks. Each entry holds a timestamp and the target's method_6032 value. onClientTick
 * later resolves these entries: targets that are gone or fail the method_5805/method_6032 check
 * trigger playHitSound, and entries older than MEMORY_MS are dropped silently. playHitSound keeps
 * a kill counter (hitCount) and chooses between combo and plain hit sounds, deferring to ComboHud
 * when that module handles the target kind. Every sound goes through playSound, which scales it by
 * the volume setting.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_8143;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.api.events.PlayerEntityPair;
import ru.seltaro.crystallvisual.api.events.PlayerHolder;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.combat.hitfeedback.ComboHud;
import ru.seltaro.crystallvisual.config.SoundManager.SoundEntry;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class HitSound extends Module {

    /**
     * Lifetime of an unresolved entry in recentAttacks; onClientTick drops older entries without
     * playing anything.
     */
    private static final long MEMORY_MS = 4500L;
    /**
     * If no hit sound has played for longer than this, onClientTick resets hitCount to 0 and the
     * next kill counts as the first.
     */
    private static final long COMBO_TIMEOUT_MS = 9000L;

    /**
     * Percentage with default 130, range 0 to 200 and step 5; playSound divides it by 100, so 130
     * gives gain 1.3.
     */
    private final FloatRangeSetting volume = new FloatRangeSetting(StringDecoder.decode(1090), 130f, 0f, 200f, 5f);

    private final BooleanSetting hitSound = new BooleanSetting(StringDecoder.decode(1091), true);
    private final BooleanSetting comboSound = new BooleanSetting(StringDecoder.decode(1092), true);
    private final BooleanSetting totemSound = new BooleanSetting(StringDecoder.decode(1093), true);
    private final BooleanSetting deathSound = new BooleanSetting(StringDecoder.decode(1094), true);

    private final BooleanSetting lowHealthSound = new BooleanSetting(StringDecoder.decode(1095), true);
    private final FloatRangeSetting lowHealthThreshold = new FloatRangeSetting(
            StringDecoder.decode(1096),
            6f,
            1f, 19f, 1f, lowHealthSound::getValue);

    /**
     * One entry per entity id from method_5628; a repeated attack overwrites the entry and
     * restarts its MEMORY_MS window.
     */
    private final Map<Integer, SoundType> recentAttacks = new ConcurrentHashMap<>();
    private final SoundEntry[] HIT_SOUNDS = {SoundEntry.HIT_1, SoundEntry.HIT_2, SoundEntry.HIT_3};
    private final Random random = new Random();

    /**
     * Used only as a cutoff on a vanished target's stored lastHealth: a value at or below 6 still
     * counts as a kill.
     */
    private static final float MAX_RANGE = 6f;

    /**
     * Number of hit sounds triggered since the last reset, which happens on timeout, on death or
     * on disable; lastHitTime is when the latest one happened.
     */
    private int hitCount;
    private long lastHitTime;

    /**
     * Latches that make the death and low-health sounds play once per transition instead of every
     * tick.
     */
    private boolean wasDead;
    private boolean wasLowHealth;

    public HitSound() {
        super(StringDecoder.decode(854), ModuleCategory.MISC);
    }

    @Override
    public void onDisable() {
        // Clearing here keeps stale ids and an old combo count from carrying into the next enable.
        recentAttacks.clear();
        hitCount = 0;
        wasDead = false;
        wasLowHealth = false;
        super.onDisable();
    }

    @EventHandler
    private void onAttackEntity(PlayerEntityPair attackEntityEvent) {
        if (isNotInWorld()) return;
        // Only attacks made by mc.field_1724 are recorded.
        if (attackEntityEvent.getPlayer() != mc.field_1724) return;

        class_1297 entity = attackEntityEvent.getEntity();
        if (!(entity instanceof class_1309)) return;

        class_1309 target = (class_1309) entity;
        if (target == mc.field_1724) return;
        // Negative ids are rejected before they are used as map keys.
        if (target.method_5628() < 0) return;

        recentAttacks.put(
                target.method_5628(),
                new SoundType(
                        System.currentTimeMillis(),
                        target instanceof class_1308,
                        target instanceof class_1657,
                        target.method_6032()));
    }

    @EventHandler
    private void onPacketReceive(PacketState.QueuedPacket receive) {
        Object packet = receive.getPacket();
        // The packet type is checked first, so every other packet returns here before any world
        // access.
        if (!(packet instanceof class_8143 statusEffect)) return;
        if (isNotInWorld()) return;
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        int targetId = statusEffect.comp_1267();
        int clientId = mc.field_1724.method_5628();

        if (targetId == clientId) return;

        // The client counts as involved when its id matches either comp_1269 or comp_1270.
        boolean playerInvolved =
                statusEffect.comp_1269() == clientId ||
                        statusEffect.comp_1270() == clientId;

        // method_8469 can return null; in that case the instanceof test below is false and only
        // playerInvolved can let the packet through.
        class_1297 sourceEntity = mc.field_1687.method_8469(statusEffect.comp_1270());

        boolean projectileOwnedByPlayer =
                sourceEntity instanceof class_1676 projectile &&
                        isOwnProjectile(projectile);

        // Example: a packet whose comp_1270 is an entity owned by another player and whose
        // comp_1269 is not the client id is ignored.
        if (!playerInvolved && !projectileOwnedByPlayer) return;

        class_1297 entity = mc.field_1687.method_8469(targetId);
        if (!(entity instanceof class_1309)) return;

        class_1309 target = (class_1309) entity;
        if (target == mc.field_1724) return;
        if (targetId < 0) return;

        // Same record as onAttackEntity, so both sources resolve through the same tick logic.
        recentAttacks.put(
                targetId,
                new SoundType(
                        System.currentTimeMillis(),
                        target instanceof class_1308,
                        target instanceof class_1657,
                        target.method_6032()));
    }

    @EventHandler
    private void onTotemPop(PlayerHolder totemPopEvent) {
        if (isNotInWorld()) return;
        // Only the pop of mc.field_1724 plays this sound; pops of other players are ignored.
        if (!totemSound.getValue()) return;

        if (totemPopEvent.getPlayer() == mc.field_1724) {
            playSound(SoundEntry.TOTEM_POP);
        }
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) {
            // Clearing on leaving the world stops stored ids from being looked up in a later
            // world.
            recentAttacks.clear();
            return;
        }

        long now = System.currentTimeMillis();
        // Example: with lastHitTime 10000 and now 19001, the gap is 9001, which is above 9000, so
        // the combo restarts.
        if (hitCount > 0 && now - lastHitTime > COMBO_TIMEOUT_MS) {
            hitCount = 0;
        }

        boolean dead = mc.field_1724.method_29504()
                || mc.field_1724.method_6032() <= 0f;

        if (dead) {
            // The sound plays only on the tick that death is first seen; wasDead stays set until a
            // non-dead tick.
            if (!wasDead) {
                wasDead = true;
                hitCount = 0;

                if (deathSound.getValue()) {
                    playSound(random.nextBoolean()
                            ? SoundEntry.DEATH_1
                            : SoundEntry.DEATH_2);
                }
            }
        } else {
            wasDead = false;
        }

        float health = mc.field_1724.method_6032();
        float threshold = lowHealthThreshold.getValue();

        // There is a 2-point gap: with threshold 6 the latch sets at 6 or below and clears only
        // above 8, so a value moving between 6 and 8 does not replay the sound.
        if (!dead && health > 0f && health <= threshold) {
            if (!wasLowHealth) {
                wasLowHealth = true;

                if (lowHealthSound.getValue()) {
                    playSound(SoundEntry.LOW_HEALTH);
                }
            }
        } else if (health > threshold + 2f) {
            wasLowHealth = false;
        }

        // The loop removes entries through the iterator while it walks the map.
        Iterator<Map.Entry<Integer, SoundType>> iterator = recentAttacks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, SoundType> entry = iterator.next();

            if (now - entry.getValue().getTimestamp() > MEMORY_MS) {
                iterator.remove();
                continue;
            }

            class_1297 entity = mc.field_1687.method_8469(entry.getKey());

            if (entity instanceof class_1309) {
                class_1309 target = (class_1309) entity;

                // A target that fails the method_5805/method_6032 check counts as a kill and is
                // resolved at once.
                if (!(target.method_5805() && target.method_6032() > 0f)) {
                    playHitSound(now, entry.getValue());
                    iterator.remove();
                } else {
                    // Only lastHealth is refreshed; the original timestamp is kept, so MEMORY_MS
                    // still counts from the attack.
                    SoundType old = entry.getValue();
                    entry.setValue(new SoundType(
                            old.getTimestamp(),
                            old.isMob(),
                            old.isPlayer(),
                            target.method_6032()));
                }
            } else if (entity == null) {
                // The target vanished: count it as a kill only if its last known health was low
                if (entry.getValue().getLastHealth() <= MAX_RANGE) {
                    // A target that vanished from the world plays a sound only if its last
                    // recorded value was 6 or less.
                    playHitSound(now, entry.getValue());
                }

                // The entry is removed whether or not the sound played; an entity that exists but
                // is not a class_1309 keeps its entry until it expires.
                iterator.remove();
            }
        }
    }

    /**
     * The counter and timestamp are updated before the sound is chosen, so the first kill in a
     * combo sees hitCount 1.
     */
    private void playHitSound(long time, SoundType soundType) {
        hitCount++;
        lastHitTime = time;

        ComboHud comboHud = findSoundModule();

        // This is true when ComboHud exists and is enabled and, for mob targets, its
        // isMobTargetingEnabled is set; for other targets it uses the target's isPlayer flag.
        boolean comboSoundEnabled =
                comboHud != null &&
                        comboHud.isEnabled() &&
                        (soundType.isMob()
                                ? comboHud.isMobTargetingEnabled()
                                : soundType.isPlayer());

        boolean useComboSounds =
                comboSoundEnabled &&
                        comboHud.isSoundEnabled();

        // Example: on the third kill hitCount is 3, so index 1 passes through
        // class_3532.method_15340 with bounds 0 and 4 and COMBO_2 plays, provided ComboHud does
        // not handle the target.
        if (comboSound.getValue() && hitCount >= 2 && !comboSoundEnabled) {
            playSound(getComboSound(class_3532.method_15340(hitCount - 2, 0, 4)));
        } else if (hitSound.getValue()) {
            // When ComboHud plays its own sounds, the plain hit sound is limited to the first
            // kill.
            if (!useComboSounds || hitCount < 2) {
                playSound(HIT_SOUNDS[random.nextInt(HIT_SOUNDS.length)]);
            }
        }
    }

    /**
     * Indexes 0 to 3 map to COMBO_1 through COMBO_4; any other value, negatives included, maps to
     * COMBO_5.
     */
    public static SoundEntry getComboSound(int index) {
        return switch (index) {
            case 0 -> SoundEntry.COMBO_1;
            case 1 -> SoundEntry.COMBO_2;
            case 2 -> SoundEntry.COMBO_3;
            case 3 -> SoundEntry.COMBO_4;
            default -> SoundEntry.COMBO_5;
        };
    }

    /**
     * Returns null when the instance or module manager is missing; playHitSound then treats combo
     * handling as disabled.
     */
    private ComboHud findSoundModule() {
        CrystallVisual crystallVisual = CrystallVisual.getInstance();

        if (crystallVisual != null && crystallVisual.getModuleManager() != null) {
            return crystallVisual.getModuleManager().getModule(ComboHud.class);
        }

        return null;
    }

    /**
     * A null owner, or one that is not a class_1657, fails the instanceof test; otherwise the
     * method_5667 values are compared with equals.
     */
    private boolean isOwnProjectile(class_1676 projectile) {
        class_1297 owner = projectile.method_24921();

        return owner instanceof class_1657 &&
                ((class_1657) owner).method_5667()
                        .equals(mc.field_1724.method_5667());
    }

    private void playSound(SoundEntry soundEntry) {
        CrystallVisual crystallVisual = CrystallVisual.getInstance();

        if (crystallVisual == null || crystallVisual.getSoundManager() == null || mc.method_1483() == null)
            return;

        class_3414 soundEvent = crystallVisual.getSoundManager().getSoundEvent(soundEntry);
        if (soundEvent == null) return;

        // Example: a volume of 0 gives gain 0 and nothing plays; Math.max also turns a negative
        // result into 0.
        float gain = Math.max(0f, volume.getValue() / 100f);
        if (gain <= 0f) return;

        // The sound plays with 1f as the first factor and the computed gain as the second.
        mc.method_1483().method_4873(
                class_1109.method_4757(
                        soundEvent,
                        1f,
                        gain));
    }

    /**
     * Immutable snapshot stored per target; equals and hashCode use all four fields, and
     * Float.compare handles lastHealth.
     */
    static final class SoundType {

        private final long timestamp;
        private final boolean mob;
        private final boolean player;
        private final float lastHealth;

        SoundType(long timestamp, boolean mob, boolean player, float lastHealth) {
            this.timestamp = timestamp;
            this.mob = mob;
            this.player = player;
            this.lastHealth = lastHealth;
        }

        @Override
        public final String toString() {
            return "SoundType[at=" + timestamp + ", mob=" + mob + ", player=" + player + ", lastHealth=" + lastHealth + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(timestamp, mob, player, lastHealth);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof SoundType other) {
                return timestamp == other.timestamp && mob == other.mob && player == other.player
                        && Float.compare(lastHealth, other.lastHealth) == 0;
            }
            return false;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isMob() {
            return mob;
        }

        public boolean isPlayer() {
            return player;
        }

        public float getLastHealth() {
            return lastHealth;
        }
    }
}
