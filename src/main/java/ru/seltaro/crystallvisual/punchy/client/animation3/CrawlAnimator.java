/*
 * Keeps the pose clip looked up by crawlKey running on the shared ActionResolver.poseHandler for
 * as long as CrawlCompat.isCrawling reports the player crawling. Each update either resets (config
 * off, client option off, not crawling, or no clip), stops the pose through stopAnimation when the
 * clip controller should release, or makes a full pass: timer, grace window, hand binding, pose
 * flags, clip start and stack snapshot. State lives in instance fields and carries from one update
 * to the next, so the timers count update calls.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.compat.CrawlCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import strings.StringDecoder;

public class CrawlAnimator {
    /**
     * Key for findClip and for matchesType, which limits stopAnimation, reset and updateHand to
     * pose clips of this type.
     */
    private static final String crawlKey = StringDecoder.decode(2811);
    private static final float CRAWL_OFFSET = 0.25f;
    /**
     * Serves both as the grace window length in updateGrace and as the timer value after a hand
     * swap.
     */
    private static final int CRAWL_DELAY_TICKS = 6;
    private static final int RESET_TICKS = 12;

    private boolean wasActive;
    private boolean pendingRelease;
    private class_1306 currentHand;
    private boolean graceActive;
    private int graceTicks;
    private boolean lastCrawling;
    private boolean crawling;
    private int cooldown;
    private class_1799 mainHandStack = class_1799.field_8037;
    private class_1799 offHandStack = class_1799.field_8037;
    private boolean resetPending;
    /**
     * Static flag exposed by isReset; update and reset only ever assign false.
     */
    private static boolean reset = false;
    /**
     * Previous jump key state, so a held key starts the timer only once.
     */
    private boolean wasJumpPressed;

    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            reset();
            return;
        }
        if (!PunchyConfig.enableCrawlAnimation()) {
            reset();
            return;
        }
        if (!client.field_1690.method_31044().method_31034()) {
            reset();
            return;
        }

        class_746 player = client.field_1724;
        // The crawl decision rests entirely on CrawlCompat; no key or speed check is made here.
        boolean onCrawl = CrawlCompat.isCrawling(player);
        if (!onCrawl) {
            reset();
            return;
        }

        boolean active = isAnimationActive();
        boolean release = active && shouldRelease();

        // stopAnimation returns early, so grace, timer and snapshot state stay as they were for
        // the next update.
        if (active && release) {
            stopAnimation();
            return;
        }

        AnimationClip clip = ActionResolver.findClip(crawlKey);
        if (clip == null) {
            reset();
            return;
        }

        if (!wasActive) {
            mainHandStack = copyStack(player.method_6047());
            offHandStack = copyStack(player.method_6079());
            cooldown = 0;
            resetPending = false;
        }

        PoseHandler poseHandler = ActionResolver.poseHandler;
        boolean smoothing = false;
        float blend = ActionResolver.getBlendTime(clip);

        // isCrawling(client, player) runs the jump and swap timer and changes wasJumpPressed and
        // cooldown, so it must run once per update.
        crawling = isCrawling(client, player);

        reset = false;
        boolean grace = updateGrace();
        // Written before updateHand, which reads lastCrawling to decide whether to release the old
        // hand.
        lastCrawling = grace;
        if (grace) {
            class_1306 graceHand = findHand();
            if (graceHand != null) {
                currentHand = graceHand;
                poseHandler.bindHand(graceHand);
            } else if (currentHand != null) {
                poseHandler.bindHand(currentHand);
            }
        }

        // With the controller stopped and grace over, the bound hand is dropped; a hand still
        // bound past grace on the active path gets the fade below.
        if (active) {
            updateHand();
        } else if (!grace && currentHand != null) {
            poseHandler.releaseHand(currentHand);
            currentHand = null;
        }

        if (!grace && currentHand != null) {
            poseHandler.fadeOut(CRAWL_OFFSET);
        }

        if (!active && pendingRelease) {
            poseHandler.fadeOut(CRAWL_OFFSET);
            pendingRelease = false;
        }

        poseHandler.setWeights(Float.valueOf(1.0f), Float.valueOf(0.0f));
        poseHandler.setSmoothing(smoothing);
        poseHandler.setHand(null);

        poseHandler.setActive(true);
        poseHandler.setHoldPose(false);
        poseHandler.setIdle(!isMoving(client));

        // Restarting only on an inactive handler or a different clip keeps the blend from
        // restarting every update.
        if (!poseHandler.isActive() || poseHandler.getClip() != clip) {
            poseHandler.start(clip, blend, false, false);
        }

        mainHandStack = copyStack(player.method_6047());
        offHandStack = copyStack(player.method_6079());
        wasActive = true;
    }

    /**
     * Leaves wasActive set, so a later reset still clears fields; pendingRelease makes the next
     * full update with an inactive controller fade the pose.
     */
    private void stopAnimation() {
        PoseHandler poseHandler = ActionResolver.poseHandler;
        AnimationClip clip = poseHandler.getClip();
        if (clip == null || !ActionResolver.matchesType(clip, crawlKey)) {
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
     * No-op until a full update has run; afterwards it stops only a crawlKey pose, then clears
     * every instance field.
     */
    private void reset() {
        if (!wasActive) {
            return;
        }
        PoseHandler poseHandler = ActionResolver.poseHandler;
        AnimationClip clip = poseHandler.getClip();
        if (clip != null && ActionResolver.matchesType(clip, crawlKey)) {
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
        lastCrawling = false;
        crawling = false;
        cooldown = 0;
        wasJumpPressed = false;
        mainHandStack = class_1799.field_8037;
        offHandStack = class_1799.field_8037;
        resetPending = false;
        reset = false;
    }

    /**
     * Only the four direction keys count; without them, field_6212 or field_6250 above 0.001 in
     * magnitude means moving. Example: 0.0008 on both with no key held reads as idle.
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

        if (forward || backward || left || right) {
            return true;
        }

        // Fallback to speed check
        return Math.abs(client.field_1724.field_6212) > 0.001f
                || Math.abs(client.field_1724.field_6250) > 0.001f;
    }

    private boolean isAnimationActive() {
        return ActionResolver.clipController.isActive()
                && ActionResolver.clipController.getClip() != null;
    }

    private boolean hasCrawlModel() {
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
     * Trace: an override hand gives true; otherwise a controller hand or a default hand gives
     * false; with none of the three, the result is true.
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
     * Bails with currentHand cleared unless poseHandler runs a crawlKey clip. A non-null findHand
     * result is bound and remembered; a null one releases the old hand only once lastCrawling is
     * false.
     */
    private void updateHand() {
        PoseHandler poseHandler = ActionResolver.poseHandler;
        if (!poseHandler.isActive()) {
            currentHand = null;
            return;
        }
        if (!ActionResolver.matchesType(poseHandler.getClip(), crawlKey)) {
            currentHand = null;
            return;
        }
        class_1306 desired = findHand();
        boolean useCrawl = hasCrawlModel() && lastCrawling;
        if (useCrawl) {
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
        if (currentHand != null && !lastCrawling) {
            poseHandler.releaseHand(currentHand);
            currentHand = null;
        }
    }

    private boolean hasCrawlSupport() {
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
        return hasCrawlModel();
    }

    /**
     * With CRAWL_DELAY_TICKS at 6, the window outlives support by 6 calls; the 7th unsupported
     * call clears graceActive and returns false.
     */
    private boolean updateGrace() {
        boolean supported = hasCrawlSupport() || hasCrawlModel();
        if (supported) {
            graceActive = true;
            graceTicks = CRAWL_DELAY_TICKS;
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
     * True while a jump press or hand swap is recent. A jump rising edge sets RESET_TICKS and
     * returns early; a swap means both hands exchanged, or one item moved into the other, emptied
     * hand, judged against the previous update's snapshots.
     */
    private boolean isCrawling(class_310 client, class_746 player) {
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
        // Example: a swap sets 6 without decrementing, giving seven true calls (6 down to 1, then
        // the 1 to 0 call) before false.
        if (swapped) {
            cooldown = CRAWL_DELAY_TICKS;
        }
        boolean result = cooldown > 0;
        if (cooldown > 0 && !swapped) {
            cooldown -= 1;
        }
        return result;
    }

    /**
     * Two empty stacks match, exactly one empty does not, otherwise method_31577 decides.
     */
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
     * Null or empty gives the shared field_8037 constant; otherwise method_7972's result.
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
