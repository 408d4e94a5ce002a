/*
 * Keeps one static gate that a main-hand clip opens and that closes once the action controller
 * stops playing that clip or switches to another. While the gate is open the offhand is blocked
 * and lowerTicks climbs one step per tick up to LOWER_TICKS. Once it closes, the counter falls one
 * step per tick, so the offhand is hidden only at the top of that range. openGate, tick and
 * release all share the static fields. tick must run every client tick, because it both moves the
 * counter and is the only place that notices the gate's clip has ended.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

/**
 * The hand-equip gate. A main-hand action that starts while the gate is ready opens it: the
 * offhand lowers out of view and the offhand is held back until the action ends, then it raises
 * again. All state is static; PunchyClient keeps one instance only to tick it.
 */
public class ActionGate {
    /** Ticks the offhand takes to lower fully, and to raise back. */
    private static final int LOWER_TICKS = 4;

    private static boolean open;
    /**
     * Lowering progress runs from 0 (offhand up) to LOWER_TICKS (fully down) and moves at most one
     * step per tick, so a full lower or a full raise takes four ticks.
     */
    private static int lowerTicks;
    /**
     * Holds the clockTicks value of the last tick the gate was open, or -1 before any open and
     * after reset.
     */
    private static long lastActiveTime = -1L;
    private static long clockTicks;
    private static String currentAction;
    /**
     * The clip captured at open time; the gate stays open only while the controller still plays
     * this same instance.
     */
    private static AnimationClip gateClip;
    /**
     * The hand whose swing the open gate currently lets through; it is null after release.
     */
    private static class_1268 claimedHand;

    public static boolean isActive() {
        return open;
    }

    /**
     * The offhand is moving or held down.
     */
    public static boolean isLowering(class_746 player) {
        return player != null && lowerTicks > 0;
    }

    public static boolean isEnabled() {
        return open || lowerTicks > 0;
    }

    /**
     * The gate can open: the mod is on and it is not open yet.
     */
    public static boolean isReady() {
        return !open && PunchyConfig.isModEnabled();
    }

    /**
     * Opens the gate for the action now on the controller.
     */
    public static void openGate(class_746 player) {
        if (player == null) {
            return;
        }
        open = true;
        // Captures whatever the controller holds right now, so the main-hand clip must already be
        // started. A null clip still opens the gate, which then closes on the first tick the
        // controller reports nothing playing.
        gateClip = ActionResolver.clipController.getClip();
        currentAction = gateClip == null ? null : gateClip.getName();
        claimedHand = class_1268.field_5808;
        lastActiveTime = clockTicks;
    }

    /**
     * Once per tick: the gate closes when its action no longer plays, and the offhand moves one
     * step toward its target.
     */
    public static void tick(class_310 client) {
        clockTicks++;
        if (client == null || client.field_1724 == null) {
            // With no client or no player everything is dropped, including the lowering progress
            // and the last-active stamp.
            reset();
            return;
        }
        if (open) {
            // Refreshed on every open tick, so after release lastActiveTime holds the last tick
            // the gate was open.
            lastActiveTime = clockTicks;
            // The comparison is by identity, so replacing the clip with another one closes the
            // gate even if both have the same name.
            if (!ActionResolver.clipController.isPlaying() || ActionResolver.clipController.getClip() != gateClip) {
                release(client);
            }
        }
        // This runs after the release check, so the closing tick already takes the first raising
        // step. Example: after six open ticks the counter sits at 4; on release it goes 3, 2, 1,
        // 0, starting with the closing tick.
        if (open && lowerTicks < LOWER_TICKS) {
            lowerTicks++;
        } else if (!open && lowerTicks > 0) {
            lowerTicks--;
        }
    }

    /**
     * True while the offhand is between up and down, so other animators wait.
     */
    public static boolean consume() {
        // While open this is true until the counter reaches 4; while closed it is true until the
        // counter falls back to 0. It is false when fully down with the gate open and when fully
        // up with the gate closed.
        return open ? lowerTicks < LOWER_TICKS : lowerTicks > 0;
    }

    public static boolean isBusy() {
        return open && ActionResolver.clipController.isActive();
    }

    public static boolean isActionPlaying() {
        return open && ActionResolver.clipController.isPlaying();
    }

    public static boolean isOffhandActionPlaying() {
        return open && claimedHand == class_1268.field_5810 && ActionResolver.clipController.isPlaying();
    }

    public static String getCurrentAction() {
        return open ? currentAction : null;
    }

    /**
     * The clip holding the gate while it plays, else null.
     */
    public static AnimationClip getBlockingState() {
        return open && ActionResolver.clipController.getClip() == gateClip ? gateClip : null;
    }

    public static boolean forcesSingleArm(class_746 player) {
        // True only at full lowering; during the four lowering ticks both arms still draw.
        return player != null && open && lowerTicks >= LOWER_TICKS;
    }

    /**
     * The offhand shows nothing once it is fully lowered.
     */
    public static class_1799 getOffhandDisplayStack(class_746 player) {
        if (player == null) {
            return class_1799.field_8037;
        }
        // Below LOWER_TICKS the real offhand stack is returned, so the item stays visible until
        // the last step.
        return lowerTicks >= LOWER_TICKS ? class_1799.field_8037 : player.method_6079();
    }

    public static class_1799 getOffhandStack(class_746 player) {
        return getOffhandDisplayStack(player);
    }

    public static boolean isHandHidden(class_1268 hand) {
        // Depends only on lowering progress. After onElytraLanding the offhand is hidden even
        // though the gate is closed, until tick lowers the counter below 4.
        return hand == class_1268.field_5810 && lowerTicks >= LOWER_TICKS;
    }

    /**
     * While the gate is open the offhand is held back.
     */
    public static boolean isHandBlocked(class_1268 hand) {
        return open && hand == class_1268.field_5810;
    }

    public static boolean isHandBlocked(class_310 client, class_1268 hand) {
        return isHandBlocked(hand);
    }

    public static boolean isBlocked(class_310 client, class_1268 hand) {
        return isHandBlocked(hand);
    }

    public static boolean isBlockingHand(class_310 client, class_1268 hand) {
        return isHandBlocked(hand);
    }

    public static boolean isAttackBlocked(class_310 client, class_1268 hand) {
        // Needs both the offhand and an active controller, so an offhand attack passes once the
        // controller is inactive, even with the gate still open.
        return isHandBlocked(hand) && ActionResolver.clipController.isActive();
    }

    public static boolean isHandLocked(class_1268 hand) {
        return isHandBlocked(hand);
    }

    /**
     * A hand the gate does not take over stays with the vanilla renderer.
     */
    public static boolean isVanillaHand(class_1268 hand) {
        // The main hand is always vanilla; the offhand is vanilla only when the gate is closed and
        // the counter is back at 0.
        return !isEnabled() || hand != class_1268.field_5810;
    }

    /**
     * Lets a swing of hand through the open gate once: the main hand always, the offhand only
     * while the gate's action has stopped.
     */
    public static boolean tryClaim(class_310 client, class_1268 hand) {
        if (!open || hand == null) {
            return false;
        }
        // Uses the same activity test as isAttackBlocked, so an offhand claim succeeds exactly
        // when an offhand attack would not be blocked.
        if (hand == class_1268.field_5810 && ActionResolver.clipController.isActive()) {
            return false;
        }
        claimedHand = hand;
        return true;
    }

    public static void syncMainHand(class_310 client) {
        // Re-captures the live clip, so a newly started main-hand clip keeps the gate open instead
        // of failing tick's identity check.
        claimedHand = class_1268.field_5808;
        gateClip = ActionResolver.clipController.getClip();
    }

    public static boolean wasActiveWithin(class_310 client, int ticks) {
        // Example: if the last open tick was at clock 100, then at clock 103 a window of 3 is true
        // and a window of 2 is false. Before any open lastActiveTime is -1, so this returns false.
        return lastActiveTime >= 0 && clockTicks - lastActiveTime <= ticks;
    }

    /**
     * After an elytra landing the offhand comes back up from below.
     */
    public static void onElytraLanding(class_746 player) {
        if (player != null && !open) {
            // Starts the counter at full so the closed gate's ticks count it down from 4 to 0,
            // raising the offhand into view.
            lowerTicks = LOWER_TICKS;
        }
    }

    /**
     * Closes the gate; the offhand raises over the next ticks.
     */
    public static void release(class_310 client) {
        // lowerTicks is left as it is, and tick then raises the offhand step by step.
        open = false;
        gateClip = null;
        currentAction = null;
        claimedHand = null;
    }

    /**
     * Closes the gate when hand holds it.
     */
    public static void release(class_310 client, class_1268 hand) {
        // A null hand, or a gate with no claim, releases unconditionally; a closed gate is never
        // touched.
        if (open && (hand == null || claimedHand == null || claimedHand == hand)) {
            release(client);
        }
    }

    /**
     * Neither open nor moving.
     */
    public static boolean isIdle() {
        return !isEnabled();
    }

    /**
     * A mix may start on a hand the player may animate and the gate does not hold back.
     */
    public static boolean canMix(class_310 client, class_1268 hand) {
        return ActionResolver.canRenderHand(client, hand) && !isHandBlocked(hand);
    }

    /**
     * Drops the claim of hand at once, offhand included.
     */
    public static void clearHand(class_310 client, class_1268 hand) {
        // A null hand also matches a gate with no claim, closed ones included, and then the
        // lowering snaps back to 0.
        if (claimedHand == hand) {
            clearGate(client);
        }
    }

    /**
     * Closes the gate with the offhand up at once.
     */
    public static void clearGate(class_310 client) {
        release(client);
        lowerTicks = 0;
    }

    public static void reset() {
        clearGate(null);
        // Also forgets the last open time, so wasActiveWithin reports false until the gate opens
        // again.
        lastActiveTime = -1L;
    }
}
