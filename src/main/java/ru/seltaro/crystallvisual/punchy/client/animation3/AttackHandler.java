/*
 * Turns a hand queued in AttackState into a played AnimationClip, and is driven by tick. tick
 * first ages any running followup. It then waits out the swing cooldown, drops suppressed swings
 * and claims ActionGate where needed, and only then takes the hand for performSwing. performSwing
 * either sends tagged items with no custom entry down the followup path, or picks a clip from a
 * ready-name, BetterCombat, the entry's rotation list or a default action, then applies the
 * class_9362 and class_1835 overrides. Instance fields hold the fractional swing cooldown, the
 * rotation index shared by both list pickers, and the followup that handleFollowup watches until
 * its deadline.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_239;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9362;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.hand.ItemClassifier;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.compat.BetterCombatCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import strings.StringDecoder;

public class AttackHandler {
    /**
     * Window after lastSwingTime, in world ticks, that isWithinFollowupWindow accepts; its result
     * is part of the flag handed to AnimationLookup.play.
     */
    private static final long COMBO_WINDOW_TICKS = 4;

    /**
     * -1 means no swing yet; because isWithinFollowupWindow needs a value above zero, a swing
     * recorded at world time 0 also opens no window.
     */
    private long lastSwingTime = -1;
    /**
     * lastIndexTime, rotationIndex and lastCount are read and written only by nextIndex (and
     * cleared by reset).
     */
    private long lastIndexTime = -1;
    private int rotationIndex = 0;
    private int lastCount = 0;
    /**
     * The followup fields are set together at the end of performFollowup and cleared together by
     * clearFollowup.
     */
    private boolean followupPending;
    private boolean followupMining;
    private boolean followupCharged;
    private long followupDeadline = -1;
    private String followupId;

    /**
     * Followups are handled before the pending hand so that an expired followup still ends on
     * ticks with no queued swing.
     */
    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }

        handleFollowup(client);

        // Peek rather than take: a swing held back by the cooldown or a lost gate claim stays
        // queued and is retried next tick.
        class_1268 hand = AttackState.peekPendingHand();
        if (hand == null) {
            return;
        }

        // While cooling down, the swing that eventually plays gets the SWING_BOOST speed factor.
        if (isCooldownActive(client)) {
            boostNextSwing = true;
            return;
        }

        // Unlike the cooldown case, a suppressed swing is removed from the queue and never plays.
        if (ActionResolver.shouldSuppress(client, hand)) {
            AttackState.takePendingHand();
            return;
        }

        boolean affectOffhand = false;
        // The gate is claimed only when ActionGate is active and this hand is on the current
        // active arm; a failed claim leaves the hand queued.
        if (canSwingWithHand(client, hand) && ActionGate.isActive()) {
            if (!ActionGate.tryClaim(client, hand)) {
                return;
            }
            affectOffhand = true;
        }

        // The second take consumes the request; the null check covers a request cleared between
        // peek and take.
        class_1268 pending = AttackState.takePendingHand();
        if (pending != null) {
            performSwing(client, pending, affectOffhand);
        }
    }

    private void performSwing(class_310 client, class_1268 hand, boolean affectOffhand) {
        class_1799 stack = getStackInHand(client, hand);
        PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup
            .findEntry(stack, StringDecoder.decode(2067));
        // Tagged items with no entity targeted and no custom entry use the followup path, but
        // targeting a block cancels any followup and plays nothing.
        if (hasPunchTag(stack) && !isLookingAtEntity(client) && entry == null) {
            if (isBlockTargeted(client)) {
                clearFollowup();
                return;
            }
            performFollowup(client, hand, stack);
            return;
        }
        HandAnimationController.forceAction(hand, StringDecoder.decode(2067), true);
        // consumeWasReady clears the flag, so readiness captured at beginSwing affects only this
        // one swing.
        boolean preferBetterCombat = AttackState.consumeWasReady();
        boolean usedBetterCombat = false;
        AnimationClip anim = null;
        // Selection order: the entry's ready-animation name (only when ready), then BetterCombat
        // when available and enabled, then the entry's rotation list, then a default action with
        // the stack's option.
        if (preferBetterCombat) {
            String customName = AnimationLookup.readyAnimationName(entry);
            if (customName != null) {
                anim = ActionResolver.resolveNamed(customName, client, hand);
            }
        }
        if (anim == null && BetterCombatCompat.isAvailable() && PunchyConfig.isBetterCombatCompatEnabled()) {
            anim = pickBetterCombatAnimation(stack, hand, client);
            usedBetterCombat = anim != null;
        }
        if (anim == null) {
            anim = pickAnimationForStack(stack, hand, client, entry);
        }
        String animId = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
        // The active entry is cleared for the default action and for BetterCombat clips; a
        // ready-name or rotation clip keeps the custom entry.
        if (anim == null) {
            AnimationLookup.setActiveEntry(null);
            anim = ActionResolver.resolveAction(StringDecoder.decode(2067), client, hand, animId);
        } else if (usedBetterCombat) {
            AnimationLookup.setActiveEntry(null);
        } else {
            AnimationLookup.setActiveEntry(entry);
        }
        // Only the generic action clip is swapped, and only if the replacement resolves; otherwise
        // the generic clip stays.
        if (ActionResolver.isAction(anim, StringDecoder.decode(2067))
            && stack.method_7909() instanceof class_9362) {
            AnimationClip maceSwing = ActionResolver.resolveAction(StringDecoder.decode(2108), client, hand, animId);
            if (maceSwing != null) {
                anim = maceSwing;
            }
        }
        // This check sees the clip after the class_9362 step, so at most one of the two overrides
        // can apply.
        if (ActionResolver.isAction(anim, StringDecoder.decode(2067))
            && stack.method_7909() instanceof class_1835) {
            AnimationClip tridentSwing = ActionResolver.resolveAction(StringDecoder.decode(2107), client, hand, animId);
            if (tridentSwing != null) {
                anim = tridentSwing;
            }
        }
        if (anim != null) {
            class_1306 handSide = ActionResolver.armFor(client, hand);
            boolean spansBothArms = ActionResolver.spansBothArms(client, anim, 0.0f);
            // Blocking the other arm is limited to BetterCombat clips whose other hand holds no
            // BetterCombat weapon.
            boolean blockOtherHand = spansBothArms
                && usedBetterCombat
                && !isOtherHandWeapon(client, hand);
            boolean syncOffhand = spansBothArms
                && ActionGate.isActive()
                && handSide != null;
            // block is the side opposite handSide; for example, when handSide is field_6183 or
            // null, block is field_6182.
            class_1306 block = handSide == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
            ActionResolver.ClipController.setBlockedArm(blockOtherHand || syncOffhand ? block : null);
            // The blocked arm is set before prepare so the clip is prepared with it in place.
            ActionResolver.prepare(anim, false);
            // A two-armed clip that neither blocks nor syncs the other hand plays without a fixed arm
            if (spansBothArms && !blockOtherHand && !syncOffhand) {
                handSide = null;
            }
            syncHand(client, hand, handSide);
            ActionResolver.ClipController.setActiveArm(handSide);
            ActionResolver.ClipController.setHeld(false);
            long now = currentWorldTime(client);
            float speed = ActionResolver.speedOf(anim);
            // For example, a clip speed of 1.0 plays at 1.12 after a swing that waited on
            // cooldown.
            if (boostNextSwing) {
                speed *= SWING_BOOST;
            }
            // The flag is true if the gate was claimed this tick, the gate was active within
            // LOOKBACK_TICKS, the previous swing is inside the combo window, or the entry is
            // instant.
            AnimationLookup.play(anim, entry, speed,
                affectOffhand || ActionGate.wasActiveWithin(client, LOOKBACK_TICKS)
                    || isWithinFollowupWindow(client)
                    || AnimationLookup.isInstant(entry),
                false);
            // Updated only after play, so the window test above measured against the previous
            // swing.
            lastSwingTime = now;
            advanceCooldown(now);
            boostNextSwing = false;
        }
    }

    /**
     * Tests the stack in the opposite class_1268; with no client.field_1724 it answers false.
     */
    private boolean isOtherHandWeapon(class_310 client, class_1268 hand) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1268 other = hand == class_1268.field_5808 ? class_1268.field_5810
            : class_1268.field_5808;
        return BetterCombatCompat.isWeaponStack(client.field_1724.method_5998(other));
    }

    /**
     * A null hand falls back to field_5808; with no client.field_1724 the result is
     * class_1799.field_8037.
     */
    private class_1799 getStackInHand(class_310 client, class_1268 hand) {
        if (client == null || client.field_1724 == null) {
            return class_1799.field_8037;
        }
        class_1268 h = hand == null ? class_1268.field_5808 : hand;
        return client.field_1724.method_5998(h);
    }

    /**
     * True when the stack carries any of three item tags that share one namespace; null or empty
     * stacks never match.
     */
    private boolean hasPunchTag(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_31573(class_6862.method_40092(class_7924.field_41197,
            class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2916))))
            || stack.method_31573(
                class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(
                    StringDecoder.decode(2180), StringDecoder.decode(2917))))
            || stack.method_31573(
                class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(
                    StringDecoder.decode(2180), StringDecoder.decode(2918))));
    }

    /**
     * Both checks must pass: the hit type must be field_1331 and the result must be a class_3966
     * with a non-null method_17782.
     */
    private boolean isLookingAtEntity(class_310 client) {
        if (client == null) {
            return false;
        }
        class_239 hitResult = client.field_1765;
        if (hitResult == null || hitResult.method_17783() != class_239.class_240.field_1331) {
            return false;
        }
        if (hitResult instanceof class_3966) {
            class_3966 entityHit = (class_3966) hitResult;
            return entityHit.method_17782() != null;
        }
        return false;
    }

    /**
     * Unlike performSwing, the entry and clip are looked up under a different action id, and the
     * clip comes from AnimationLookup.resolve.
     */
    private void performFollowup(class_310 client, class_1268 hand, class_1799 stack) {
        if (client == null || stack == null || stack.method_7960()) {
            return;
        }
        HandAnimationController.forceAction(hand, StringDecoder.decode(1999), true);
        String animId = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
        PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup
            .findEntry(stack, StringDecoder.decode(1999));
        AnimationClip anim = pickAnimation(client, hand, entry);
        // With no resolved clip, only four tool categories get a fallback; any other category
        // leaves anim null, and the method returns without playing or registering a followup.
        if (anim == null) {
            ItemDisplayCategory category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
            if (category == ItemDisplayCategory.c
                || category == ItemDisplayCategory.f
                || category == ItemDisplayCategory.b
                || category == ItemDisplayCategory.d) {
                // Category b tries its own action first, then the shared fallback action, then the
                // final per-category action; categories c and f skip the first step.
                if (category == ItemDisplayCategory.b) {
                    anim = ActionResolver.resolveAction(StringDecoder.decode(2070), client, hand, animId);
                }
                if (anim == null) {
                    anim = ActionResolver.resolveFallbackAction(StringDecoder.decode(1999), client, hand, animId);
                }
                if (anim == null) {
                    if (category == ItemDisplayCategory.c
                        || category == ItemDisplayCategory.f) {
                        anim = ActionResolver.resolveAction(StringDecoder.decode(2068), client, hand, animId);
                    } else if (category == ItemDisplayCategory.b) {
                        anim = ActionResolver.resolveAction(StringDecoder.decode(2068), client, hand, animId);
                    } else {
                        anim = ActionResolver.resolveAction(StringDecoder.decode(2071), client, hand, animId);
                    }
                }
            }
        } else {
            // The active entry is replaced only when the custom entry produced the clip; the
            // category fallbacks leave it unchanged.
            AnimationLookup.setActiveEntry(entry);
        }
        if (anim == null) {
            return;
        }

        // The mining and charge-hold flags are read now and kept so that handleFollowup can end
        // the clip the right way.
        boolean miningFollowup = AnimationLookup.isMiningFollowup(entry);
        boolean chargeHoldFollowup = AnimationLookup.isChargeHold(entry);
        class_1306 handSide = ActionResolver.armFor(client, hand);
        syncHand(client, hand, handSide);
        ActionResolver.ClipController.setActiveArm(handSide);
        ActionResolver.ClipController.setHeld(false);
        AnimationLookup.play(anim, entry, ActionResolver.speedOf(anim),
            isWithinFollowupWindow(client) || AnimationLookup.isInstant(entry), false);
        lastSwingTime = currentWorldTime(client);
        followupPending = true;
        followupMining = miningFollowup;
        followupCharged = chargeHoldFollowup;
        // For example, a followup played at tick 100 gets deadline 104.
        followupDeadline = lastSwingTime + FOLLOWUP_TICKS;
        // The clip name is stored so that handleFollowup can tell when another clip has replaced
        // this one.
        followupId = anim.getName();
    }

    /**
     * Early exits drop only the followup bookkeeping and leave the clip playing. Only reaching the
     * deadline actively stops the clip.
     */
    private void handleFollowup(class_310 client) {
        if (!followupPending) {
            return;
        }
        if (client == null || client.field_1724 == null) {
            clearFollowup();
            return;
        }
        if (isBlockTargeted(client)) {
            clearFollowup();
            return;
        }
        AnimationClip current = ActionResolver.ClipController.currentClip();
        if (!ActionResolver.ClipController.isPlaying()
            || current == null
            || followupId == null
            || !followupId.equals(current.getName())) {
            clearFollowup();
            return;
        }
        long now = currentWorldTime(client);
        // With deadline 104, tick 103 keeps waiting and tick 104 finishes.
        boolean finished = followupDeadline >= 0 && now >= followupDeadline;
        if (finished) {
            ActionResolver.ClipController.setHeld(false);
            // The charge is zeroed before the clip ends; mining followups end through endMining,
            // and all others through endClip.
            if (followupCharged) {
                ActionResolver.ClipController.setCharge(0.0f);
            }
            if (followupMining) {
                ActionResolver.ClipController.endMining();
            } else {
                ActionResolver.ClipController.endClip();
            }
            clearFollowup();
        }
    }

    /**
     * An active BlockingCheck counts as targeting a block, whatever the hit result says; otherwise
     * the hit type must be field_1332.
     */
    private boolean isBlockTargeted(class_310 client) {
        if (client == null) {
            return false;
        }
        if (BlockingCheck.isActive()) {
            return true;
        }
        class_239 hitResult = client.field_1765;
        return hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332;
    }

    private void clearFollowup() {
        followupPending = false;
        followupMining = false;
        followupCharged = false;
        followupDeadline = -1;
        followupId = null;
    }

    /**
     * Clears the cooldown, boost, rotation and followup state of this handler; AttackState's queue
     * is left alone.
     */
    public void reset() {
        lastSwingTime = -1;
        lastIndexTime = -1;
        rotationIndex = 0;
        lastCount = 0;
        nextSwingTime = -1.0;
        boostNextSwing = false;
        clearFollowup();
    }

    /**
     * Returns the clip part of AnimationLookup.resolve for the current stack in that hand.
     */
    private AnimationClip pickAnimation(class_310 client, class_1268 hand,
                                        PunchyTuningConfig.CustomAnimationEntry customAnimationEntry) {
        if (client == null) {
            return null;
        }
        class_1799 stack = getStackInHand(client, hand);
        return AnimationLookup
            .resolve(stack, StringDecoder.decode(1999), customAnimationEntry,
                client, hand)
            .clip();
    }

    private boolean isWithinFollowupWindow(class_310 client) {
        long now = currentWorldTime(client);
        // Example: lastSwingTime 100 gives true at ticks 100 through 104 and false from 105.
        return lastSwingTime > 0 && (now - lastSwingTime) <= COMBO_WINDOW_TICKS;
    }

    private boolean isCooldownActive(class_310 client) {
        double now = currentWorldTime(client);
        // Compared as double because nextSwingTime advances in fractional steps.
        return nextSwingTime >= 0 && now < nextSwingTime;
    }

    private void advanceCooldown(long nowTime) {
        // Example with SWING_INTERVAL about 5.714: a swing at 100 sets 105.714. A swing at 106 is
        // below 111.43, so it adds a step to reach 111.43. A swing at 120 is at least 117.14, so
        // it restarts at 125.71.
        if (nextSwingTime < 0 || nowTime >= nextSwingTime + SWING_INTERVAL) {
            nextSwingTime = nowTime + SWING_INTERVAL;
        } else {
            nextSwingTime += SWING_INTERVAL;
        }
    }

    private long currentWorldTime(class_310 client) {
        // Returns 0 when client.field_1687 is null; client itself must be non-null.
        return client.field_1687 == null ? 0L : client.field_1687.method_8510();
    }

    /**
     * Returns true for null inputs and false when no arm is active. Otherwise it is true when this
     * hand's arm is unknown or matches the active one, which is what makes tick try to claim
     * ActionGate.
     */
    private boolean canSwingWithHand(class_310 client, class_1268 hand) {
        if (client == null || hand == null) {
            return true;
        }
        class_1306 arm = ActionResolver.ClipController.activeArm();
        if (arm == null) {
            return false;
        }
        class_1306 handSide = ActionResolver.armFor(client, hand);
        return handSide == null || handSide == arm;
    }

    private void syncHand(class_310 client, class_1268 hand, class_1306 side) {
        // Does nothing unless ActionGate is active and the client, hand and side are all set.
        if (client == null || hand == null || side == null || !ActionGate.isActive()) {
            return;
        }
        if (hand == class_1268.field_5808) {
            ActionGate.syncMainHand(client);
        }
        class_1306 arm = ActionResolver.ClipController.activeArm();
        // With no active arm, the arm opposite side becomes active; the callers then call
        // setActiveArm with side.
        if (arm == null) {
            class_1306 followupHand = side == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
            ActionResolver.ClipController.setActiveArm(followupHand);
        }
    }

    /**
     * Returns null when the entry lists no names, so performSwing falls through to the default
     * action. The option is derived from the entry as well as the stack.
     */
    private AnimationClip pickAnimationForStack(class_1799 stack, class_1268 hand, class_310 client,
                                                PunchyTuningConfig.CustomAnimationEntry customAnimationEntry) {
        if (stack == null) {
            return null;
        }
        String stackId = PunchyTuningConfig.getMixPreferredOptionForEntry(stack,
            customAnimationEntry);
        List<String> list = AnimationLookup.animationNames(customAnimationEntry);
        if (list.isEmpty()) {
            return null;
        }
        String name = list.get(nextIndex(currentWorldTime(client), list.size()));
        return ActionResolver.resolveNamedWithOption(name, client, hand, stackId);
    }

    /**
     * Returns null without a BetterCombat entry or with no names. When the other hand holds no
     * weapon, it prefers the attack_1/attack_3 names.
     */
    private AnimationClip pickBetterCombatAnimation(class_1799 stack, class_1268 hand, class_310 client) {
        PunchyTuningConfig.BetterCombatEntry entry = AnimationLookup
            .findBetterCombatEntry(stack, StringDecoder.decode(2919));
        if (entry == null) {
            return null;
        }
        String stackId = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
        List<String> ids;
        if (!isOtherHandWeapon(client, hand)) {
            ids = collectAttackNames(entry);
        } else {
            ids = AnimationLookup.betterCombatNames(entry);
        }
        if (ids.isEmpty()) {
            return null;
        }
        String name = ids.get(nextIndex(currentWorldTime(client), ids.size()));
        return ActionResolver.resolveNamedWithOption(name, client, hand, stackId);
    }

    /**
     * Falls back to the entry's full name list when both attack names are blank or the entry is
     * null.
     */
    private List<String> collectAttackNames(PunchyTuningConfig.BetterCombatEntry entry) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>(2);
        addNonBlank(out, entry == null ? null : entry.attack_1);
        addNonBlank(out, entry == null ? null : entry.attack_3);
        if (!out.isEmpty()) {
            return out;
        }
        return AnimationLookup.betterCombatNames(entry);
    }

    /**
     * Skips null and blank values and stores the rest trimmed.
     */
    private static void addNonBlank(List<String> out, String value) {
        if (out == null || value == null || value.isBlank()) {
            return;
        }
        String trimmed = value.trim();
        if (!trimmed.isEmpty()) {
            out.add(trimmed);
        }
    }

    // Cycles through the candidates; restarts after a pause or when the candidate count changes
    private int nextIndex(long nowTime, int count) {
        // Example with three names and swings at ticks 100, 101, 102 and 103: indices 0, 1, 2, 0.
        // A gap over ROTATION_RESET_TICKS or a different count restarts at 0, and the state is
        // shared by both list pickers.
        if (count <= 1) {
            return 0;
        }
        if (lastIndexTime < 0 || (nowTime - lastIndexTime) > ROTATION_RESET_TICKS
            || count != lastCount) {
            rotationIndex = 0;
        }
        // Keeps the index inside 0..count-1 if the stored value is out of range.
        if (rotationIndex < 0 || rotationIndex >= count) {
            rotationIndex = 0;
        }
        int idx = rotationIndex;
        rotationIndex = (rotationIndex + 1) % count;
        lastIndexTime = nowTime;
        lastCount = count;
        return idx;
    }

    /**
     * -1 means no cooldown is scheduled; stored as a double so the fractional interval
     * accumulates.
     */
    private double nextSwingTime = -1;
    /**
     * Set by tick while a swing waits on cooldown, and cleared after the next swing plays.
     */
    private boolean boostNextSwing;
    private static final double RANGE_REACH = 3.5;
    /**
     * About 5.714 ticks, that is 3.5 swings per 20 ticks.
     */
    private static final double SWING_INTERVAL = (20.0 / 3.5);
    private static final float SWING_BOOST = 1.12f;
    /**
     * How far back ActionGate.wasActiveWithin looks when building the play flag.
     */
    private static final int LOOKBACK_TICKS = 8;
    /**
     * A rotation gap longer than this many ticks restarts nextIndex at the first name.
     */
    private static final long ROTATION_RESET_TICKS = 30;
    /**
     * Ticks a followup clip runs before handleFollowup ends it.
     */
    private static final long FOLLOWUP_TICKS = 4;
}
