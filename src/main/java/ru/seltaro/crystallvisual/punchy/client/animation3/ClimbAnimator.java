/*
 * Drives the shared ActionResolver.poseHandler with the clip found by climbKey while isClimbing
 * holds, and binds that pose to a hand taken from ActionResolver.clipController. Each update call
 * first checks config, a client option and isClimbing, and any failure goes through reset, which
 * stops a matching pose and clears this instance's state. When the controller is active and
 * shouldRelease agrees, stopAnimation halts the pose and leaves pendingRelease for a later fade.
 * Otherwise update runs the jump and swap timer, the grace window and the hand binding, starts the
 * clip when needed, and snapshots both held stacks for the next call.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import strings.StringDecoder;

public class ClimbAnimator {
    /**
     * Key used by findClip to look the clip up and by matchesType, so that stopAnimation, reset
     * and updateHand only act on a pose clip of this type.
     */
    private static final String climbKey = StringDecoder.decode(2812);
    private static final float CLIMB_OFFSET = 0.25f;
    private static final int CLIMB_DELAY_TICKS = 6;
    private static final int RESET_TICKS = 12;
    /**
     * Set at the end of each full update; while false, reset returns at once and the next full
     * update takes a fresh stack snapshot.
     */
    private boolean wasActive;
    private boolean pendingRelease;
    private class_1306 currentHand;
    private boolean graceActive;
    private int graceTicks;
    /**
     * Copy of this call's grace result, read by updateHand later in the same update.
     */
    private boolean lastClimbing;
    private boolean climbing;
    private int cooldown;
    private class_1799 mainHandStack = class_1799.field_8037;
    private class_1799 offHandStack = class_1799.field_8037;
    private boolean resetPending;
    /**
     * Static, so isReset can read it without an instance; update and reset both assign false.
     */
    private static boolean reset = false;
    private boolean wasJumpPressed;

    public void update(class_310 client) {
        // Every bail-out below goes through reset, which does nothing unless a full update has run
        // since the last reset.
        if (client == null || client.field_1724 == null) {
            reset();
            return;
        }
        if (!PunchyConfig.enableClimbAnimation()) {
            reset();
            return;
        }
        if (!client.field_1690.method_31044().method_31034()) {
            reset();
            return;
        }

        class_746 player = client.field_1724;
        boolean onClimbable = isClimbing(client, player);
        if (!onClimbable) {
            reset();
            return;
        }

        // release is evaluated only when the controller is active; stopAnimation then returns
        // without touching grace, timer or snapshot state.
        boolean active = isAnimationActive();
        boolean release = active && shouldRelease();

        if (active && release) {
            stopAnimation();
            return;
        }

        AnimationClip clip = ActionResolver.findClip(climbKey);
        if (clip == null) {
            reset();
            return;
        }

        // First full pass after a reset: seed the snapshots from the hands held now and zero the
        // timer, so shouldHoldPose compares against this moment.
        if (!wasActive) {
            mainHandStack = copyStack(player.method_6047());
            offHandStack = copyStack(player.method_6079());
            cooldown = 0;
            resetPending = false;
        }

        PoseHandler poseHandler = ActionResolver.poseHandler;
        boolean smoothing = false;
        float blend = ActionResolver.getBlendTime(clip);

        // shouldHoldPose changes wasJumpPressed and cooldown, so it must run exactly once per
        // update for its tick counts to hold.
        climbing = shouldHoldPose(client, player);

        reset = false;
        // Grace is computed before any binding and stored in lastClimbing, because updateHand
        // below reads that field in this same call.
        boolean grace = updateGrace();
        lastClimbing = grace;
        if (grace) {
            class_1306 graceHand = findHand();
            if (graceHand != null) {
                currentHand = graceHand;
                poseHandler.bindHand(graceHand);
            } else if (currentHand != null) {
                poseHandler.bindHand(currentHand);
            }
        }

        if (active) {
            updateHand();
        } else if (!grace && currentHand != null) {
            poseHandler.releaseHand(currentHand);
            currentHand = null;
        }

        // A hand can still be bound here only on the active path, where updateHand kept one after
        // grace lapsed; the pose then fades by CLIMB_OFFSET.
        if (!grace && currentHand != null) {
            poseHandler.fadeOut(CLIMB_OFFSET);
        }

        // Consumes the flag set by stopAnimation: the fade runs once, on a later full update where
        // the controller is inactive.
        if (!active && pendingRelease) {
            poseHandler.fadeOut(CLIMB_OFFSET);
            pendingRelease = false;
        }

        poseHandler.setWeights(Float.valueOf(1.0f), Float.valueOf(0.0f));
        poseHandler.setSmoothing(smoothing);
        poseHandler.setHand(null);

        poseHandler.setActive(true);
        poseHandler.setHoldPose(false);
        poseHandler.setIdle(!isMoving(client));

        // Start only when the handler reports inactive or holds a different clip, so a running
        // clip is not re-blended on every update.
        if (!poseHandler.isActive() || poseHandler.getClip() != clip) {
            poseHandler.start(clip, blend, false, false);
        }

        mainHandStack = copyStack(player.method_6047());
        offHandStack = copyStack(player.method_6079());
        wasActive = true;
    }

    /**
     * Requires method_6101 on the player; then counts as climbing if the field_1351 value of
     * method_18798 exceeds 0.02, or else if the keys in field_1894 or field_1903 are down.
     * Example: 0.01 with neither key held gives false, and update resets.
     */
    private boolean isClimbing(class_310 client, class_746 player) {
        if (client == null || player == null) {
            return false;
        }
        if (!player.method_6101()) {
            return false;
        }
        if (player.method_18798().field_1351 > 0.02) {
            return true;
        }
        return client.field_1690 != null
                && (client.field_1690.field_1894.method_1434() || client.field_1690.field_1903.method_1434());
    }

    private void stopAnimation() {
        PoseHandler poseHandler = ActionResolver.poseHandler;
        AnimationClip clip = poseHandler.getClip();
        if (clip == null || !ActionResolver.matchesType(clip, climbKey)) {
            return;
        }
        poseHandler.setActive(false);
        poseHandler.setIdle(false);
        poseHandler.setHoldPose(false);
        poseHandler.stop();
        pendingRelease = true;
        currentHand = null;
    }

    /**
     * Returns at once unless a full update ran since the last reset, so repeated failing calls
     * leave the pose handler alone. The pose stops only if its clip matches climbKey, but every
     * instance field is cleared either way.
     */
    private void reset() {
        if (!wasActive) {
            return;
        }
        PoseHandler poseHandler = ActionResolver.poseHandler;
        AnimationClip clip = poseHandler.getClip();
        if (clip != null && ActionResolver.matchesType(clip, climbKey)) {
            poseHandler.setActive(false);
            poseHandler.setIdle(false);
            poseHandler.setHoldPose(false);
            poseHandler.stop();
        }
        wasActive = false;
        pendingRelease = false;
        currentHand = null;
        graceActive = false;
        graceTicks = 0;
        lastClimbing = false;
        climbing = false;
        cooldown = 0;
        wasJumpPressed = false;
        mainHandStack = class_1799.field_8037;
        offHandStack = class_1799.field_8037;
        resetPending = false;
        reset = false;
    }

    /**
     * Any of the six keys counts as moving. With none held, a player for which method_6101 is true
     * is judged by the field_1351 magnitude alone (0.0005 reads as still); otherwise field_6212 or
     * field_6250 above 0.001 means moving.
     */
    private boolean isMoving(class_310 client) {
        if (client == null || client.field_1690 == null || client.field_1724 == null) {
            return false;
        }
        // Check movement key presses first
        boolean forward = client.field_1690.field_1894.method_1434();
        boolean backward = client.field_1690.field_1881.method_1434();
        boolean left = client.field_1690.field_1913.method_1434();
        boolean right = client.field_1690.field_1849.method_1434();
        boolean jump = client.field_1690.field_1903.method_1434();
        boolean sneak = client.field_1690.field_1832.method_1434();

        if (forward || backward || left || right || jump || sneak) {
            return true;
        }

        // Fallback to velocity check
        if (client.field_1724.method_6101()) {
            return Math.abs(client.field_1724.method_18798().field_1351) > 0.001;
        }

        return Math.abs(client.field_1724.field_6212) > 0.001f
                || Math.abs(client.field_1724.field_6250) > 0.001f;
    }

    private boolean isAnimationActive() {
        return ActionResolver.clipController.isActive()
                && ActionResolver.clipController.getClip() != null;
    }

    private boolean hasClimbModel() {
        if (!isAnimationActive()) {
            return false;
        }
        AnimationClip clip = ActionResolver.clipController.getClip();
        if (clip == null) {
            return false;
        }
        String name = clip.getName();
        return StringDecoder.decode(2023).equals(name) || StringDecoder.decode(2024).equals(name);
    }

    /**
     * An override hand gives true; a controller hand or a default hand gives false; with none of
     * the three, the final line returns true, so an active controller that offers no hand also
     * releases.
     */
    private boolean shouldRelease() {
        if (!isAnimationActive()) {
            return false;
        }
        if (ActionResolver.hasOverrideHand()) {
            return true;
        }
        if (ActionResolver.clipController.getHand() != null) {
            return false;
        }
        if (ActionResolver.getDefaultHand() != null) {
            return false;
        }
        return ActionResolver.clipController.getHand() == null;
    }

    private class_1306 findHand() {
        if (!isAnimationActive()) {
            return null;
        }
        if (shouldRelease()) {
            return null;
        }
        class_1306 action = ActionResolver.clipController.getHand();
        if (action != null) {
            return action;
        }
        return ActionResolver.getDefaultHand();
    }

    /**
     * Clears currentHand unless poseHandler is running a climbKey clip. Otherwise binds findHand's
     * result; when that is null, the old hand is released only once grace has lapsed, so during
     * grace the previous binding stays.
     */
    private void updateHand() {
        PoseHandler poseHandler = ActionResolver.poseHandler;
        if (!poseHandler.isActive()) {
            currentHand = null;
            return;
        }
        if (!ActionResolver.matchesType(poseHandler.getClip(), climbKey)) {
            currentHand = null;
            return;
        }
        class_1306 desired = findHand();
        boolean useClimb = hasClimbModel() && lastClimbing;
        if (useClimb) {
            class_1306 action = findHand();
            if (action != null) {
                desired = action;
            }
        }
        if (desired != null) {
            poseHandler.bindHand(desired);
            currentHand = desired;
            return;
        }
        if (currentHand != null && !lastClimbing) {
            poseHandler.releaseHand(currentHand);
            currentHand = null;
        }
    }

    private boolean hasClimbSupport() {
        if (ActionGate.isEnabled()) {
            return true;
        }
        return ActionGate.getBlockingState() != null;
    }

    private boolean isSupported() {
        if (ActionGate.isEnabled()) {
            return true;
        }
        if (ActionGate.getBlockingState() != null) {
            return true;
        }
        return hasClimbModel();
    }

    /**
     * Each supported call refills the window to 6. Once support ends, the next 6 calls still
     * return true while the count drops from 6 to 0, and the 7th clears graceActive and returns
     * false.
     */
    private boolean updateGrace() {
        boolean supported = hasClimbSupport() || hasClimbModel();
        if (supported) {
            graceActive = true;
            graceTicks = 6;
            return true;
        }
        if (!graceActive) {
            return false;
        }
        if (graceTicks > 0) {
            graceTicks -= 1;
            return true;
        }
        graceActive = false;
        return false;
    }

    /**
     * Reports true while a jump press or a hand swap is recent. A rising jump edge sets cooldown
     * to RESET_TICKS and returns before any decrement. A swap is one of three patterns against the
     * previous snapshots: both non-empty hands exchanged, the main-hand item moved into an empty
     * off hand, or the reverse.
     */
    private boolean shouldHoldPose(class_310 client, class_746 player) {
        if (player == null || client == null || client.field_1690 == null) {
            cooldown = 0;
            return false;
        }
        boolean jumpPressed = client.field_1690.field_1831.method_1434();
        boolean jumpJustPressed = jumpPressed && !wasJumpPressed;
        wasJumpPressed = jumpPressed;

        if (jumpJustPressed) {
            cooldown = RESET_TICKS;
            return true;
        }

        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        boolean changed = !isSameItem(mainHandStack, main) || !isSameItem(offHandStack, off);
        boolean swapped = false;
        if (changed) {
            boolean mainWasEmpty = isEmpty(mainHandStack);
            boolean offWasEmpty = isEmpty(offHandStack);
            boolean mainIsEmpty = isEmpty(main);
            boolean offIsEmpty = isEmpty(off);
            if (!mainWasEmpty && !offWasEmpty && isSameItem(main, offHandStack) && isSameItem(off, mainHandStack)) {
                swapped = true;
            } else if (!mainWasEmpty && offWasEmpty && mainIsEmpty && isSameItem(off, mainHandStack)) {
                swapped = true;
            } else if (mainWasEmpty && !offWasEmpty && offIsEmpty && isSameItem(main, offHandStack)) {
                swapped = true;
            }
        }
        // Example: a swap sets 6 and skips the decrement, so this call and the next six return
        // true (6 counting down to 0) before false; a jump press likewise yields thirteen true
        // calls.
        if (swapped) {
            cooldown = CLIMB_DELAY_TICKS;
        }
        boolean result = cooldown > 0;
        if (cooldown > 0 && !swapped) {
            cooldown -= 1;
        }
        return result;
    }

    private boolean isSameItem(class_1799 a, class_1799 b) {
        if (isEmpty(a) && isEmpty(b)) {
            return true;
        }
        if (isEmpty(a) || isEmpty(b)) {
            return false;
        }
        return class_1799.method_31577(a, b);
    }

    private boolean isEmpty(class_1799 stack) {
        return stack == null || stack.method_7960();
    }

    /**
     * Empty or null gives the shared field_8037 constant; otherwise whatever method_7972 returns.
     */
    private class_1799 copyStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return class_1799.field_8037;
        }
        return stack.method_7972();
    }

    public static boolean isReset() {
        return reset;
    }
}
