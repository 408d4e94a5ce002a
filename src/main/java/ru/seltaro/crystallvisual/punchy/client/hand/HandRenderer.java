/*
 * Draws the first-person arms and held items. Each frame a cached player model is posed from
 * loaded animation parts, the arm and item on each side are shown or hidden from many animation,
 * action and config flags, and then the arm skin, overlay effects and items are drawn.
 * renderFirstPersonHand enters renderHandsInternal, which updates the animators and applies the
 * main clip, and the alt clip when allowed, to a map of loaded parts. It then builds one explicit
 * matrix per arm through applyArmRender and applyExplicitPoseOffset, and hands off to renderArm
 * and renderHeldItem. Static fields carry state between frames: visibility counters, elytra flags,
 * per-arm eased values, per-tick arm matrices, and texture and mask caches. Thread-local flags are
 * set only around the held-item renderer call, so code reading them can tell what kind of item is
 * being drawn.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1058;
import net.minecraft.class_1068;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_6862;
import net.minecraft.class_7833;
import net.minecraft.class_7924;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.PunchyClient;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.Easing;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation2.HeldItemModelManager;
import ru.seltaro.crystallvisual.punchy.client.animation3.ActionGate;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmPoseLock;
import ru.seltaro.crystallvisual.punchy.client.animation3.HandPoseLock;
import ru.seltaro.crystallvisual.punchy.client.animation3.MudTracker;
import ru.seltaro.crystallvisual.punchy.client.animation3.SweatAnimator;
import ru.seltaro.crystallvisual.punchy.client.state.AnimationState;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.client.transform3.PresetTransforms;
import ru.seltaro.crystallvisual.punchy.client.transform3.tool.ToolKind;
import ru.seltaro.crystallvisual.punchy.client.transform3.ToolTransformManager;
import ru.seltaro.crystallvisual.punchy.client.model.ModelPartLoader;
import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.client.dispatch.ModelPartFacade;
import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;
import ru.seltaro.crystallvisual.punchy.compat.EmfFirstPersonHandCompat;
import ru.seltaro.crystallvisual.punchy.compat.FirstPersonModelCompat;
import ru.seltaro.crystallvisual.punchy.compat.SkinLayersCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemInHandRendererInvoker;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemStackRenderStateAccessor;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemStackRenderStateLayerAccessor;

/**
 * Rendering-агент для рук игрока.
 */
public class HandRenderer {
    /**
     * Built lazily by getPlayerModel, one instance for the slim flag and one for the other case,
     * and reused on every frame. Parts keep their visibility and pose between frames, so
     * renderHandsInternal resets and reassigns them before each use.
     */
    private static net.minecraft.class_591 wideModel;
    private static net.minecraft.class_591 slimModel;
    private static final float PITCH_START_PRIMARY = 0.0f;
    private static final float PITCH_START_SECONDARY = 0.0f;
    private static final float PITCH_END_PRIMARY = 0.0f;
    private static final float PITCH_NORMALIZE = 90.0f;
    /**
     * Frames that swingCounterB must count up, while the offhand pose is pending with no immediate
     * cause, before offhandPoseReady turns true. At one step per frame that is six frames.
     */
    private static final int SWING_COUNTER_LIMIT = 6;
    /**
     * Refilled to 3 on every frame where idleReady holds, and counted down by one per frame when
     * no clip plays. This keeps idlePoseActive true for a few frames after the idle conditions
     * stop. It is reset to 0 whenever both hands are in use.
     */
    private static int swingCounterA = 0;
    private static int swingCounterB = 0;
    /**
     * Holds the previous frame's useOnlyMainHand. When it was true and the current frame uses both
     * hands, idleTicksA is set to 5.
     */
    private static boolean wasOnGround = true;
    /**
     * Counts down after a switch from single-hand to both-hand mode. While it is above 0 and no
     * clip plays, leftSingleRecently keeps the idle pose logic going.
     */
    private static int idleTicksA = 0;
    /**
     * Holds the previous frame's negated useOnlyMainHand, so a switch back to single-hand mode
     * sets idleTicksB to 5.
     */
    private static boolean wasAirborne = false;
    /**
     * Counts down after a switch into single-hand mode. It only decrements once idleTicksA has
     * reached 0, because both timers share one else-if chain.
     */
    private static int idleTicksB = 0;
    /**
     * The previous frame's overrideActive, written near the end of the visibility pass. A change
     * from true to false in single-hand mode starts the recovery window.
     */
    private static boolean swingWasActive = false;
    /**
     * Together with swingQueueTicks, forms the short recovery window after an override ends. Both
     * are cleared on any frame where an override is active.
     */
    private static boolean swingQueued = false;
    private static int swingQueueTicks = 0;
    /**
     * Set while elytra flight is active in single-hand mode and cleared by resetSwingFlags. Its
     * end on the ground drives the one-time landing call to ActionGate.
     */
    private static boolean elytraWasActive = false;
    /**
     * True from the frame the landing call fires until the flags are cleared. While it is true and
     * the player is on the ground in single-hand mode, landedThisFrame hides the offhand side.
     */
    private static boolean elytraLanding = false;
    /**
     * Minimum value that method_1033 may return for the vector from method_18798 for
     * isElytraFlying to report flight. Slower motion does not count.
     */
    private static final float ELYTRA_SPEED_THRESHOLD = 0.55f;
    /**
     * Final matrix of each arm from applyArmRender, kept only for the world tick in lastWorldTime.
     * storeHandMatrix clears the whole map when the tick changes, and getHandMatrix returns null
     * for a tick it does not match.
     */
    private static final EnumMap<net.minecraft.class_1306, Matrix4f> handMatrices = new EnumMap<>(net.minecraft.class_1306.class);
    /**
     * Per-arm scale that updateHandScale eases toward 1, or toward 0 while the alt player hides
     * the item. An arm with no entry starts at 1.
     */
    private static final EnumMap<net.minecraft.class_1306, Float> handScales = new EnumMap<>(net.minecraft.class_1306.class);
    /**
     * Raw per-arm sway blend between 0 and 1. updateSwayBlend raises it while a sway clip plays
     * and lowers it otherwise. Smoothing is applied only to the value it returns, not to the
     * stored one.
     */
    private static final EnumMap<net.minecraft.class_1306, Float> swayBlends = new EnumMap<>(net.minecraft.class_1306.class);
    /**
     * Per-arm timing state for updateBurnLevel, created on first use. Its lastTime starts at -1,
     * so the first call only records the time.
     */
    private static final EnumMap<net.minecraft.class_1306, TimedValue> swaySates = new EnumMap<>(net.minecraft.class_1306.class);
    /**
     * World tick that the entries in handMatrices belong to; -1 before any matrix is stored.
     */
    private static long lastWorldTime = -1L;

    /**
     * Per-thread flag that is true only while renderHeldItem is inside its held-item renderer call
     * for a stack that is not block-like. It is reset to false in a finally block, so an exception
     * cannot leave it set.
     */
    private static final ThreadLocal<Boolean> leftOverride = ThreadLocal.withInitial(() -> false);

    /**
     * Per-thread flag that is true while renderHeldItem draws an item the player is using with
     * that hand. Afterwards it is restored to its earlier value rather than to false.
     */
    private static final ThreadLocal<Boolean> rightOverride = ThreadLocal.withInitial(() -> false);
    /**
     * Re-entry guard set from outside through setRenderingHands. While it is true,
     * renderHandsInternal returns right after updating the animators, before any model state is
     * changed.
     */
    private static volatile boolean renderingHands = false;

    private static final float PIVOT_OFFSET_X = 0.0f;
    private static final float PIVOT_OFFSET_Y = 0.0f;
    private static final float PIVOT_OFFSET_Z = 0.0f;
    private static final float PITCH_END_SECONDARY = 0.0f;
    private static final float SWAY_UP_MIN = 0.1f;
    private static final float SWAY_UP_MAX = 0.16f;
    private static final float SWAY_DOWN_MIN = 0.08f;
    private static final float SWAY_DOWN_MAX = 0.13f;
    private static final float SWAY_BLEND_FLOOR = 0.45f;

    /**
     * Lets code outside this class read the per-thread flag that renderHeldItem sets around its
     * item draw.
     */
    public static boolean isLeftOverride() {
        return leftOverride.get();
    }

    private static void setLeftOverride(boolean value) {
        leftOverride.set(value);
    }

    /**
     * Read-only view of the per-thread in-use flag. renderHeldItem also reads it so it can restore
     * the earlier value after its draw.
     */
    public static boolean isRightOverride() {
        return rightOverride.get();
    }

    private static void setRightOverride(boolean value) {
        rightOverride.set(value);
    }

    /**
     * Eases this arm's stored scale one step toward its target and returns it. The target is 1
     * unless the alt player is on ITEM_HIDE_CLIP and no hand animation controller is playing on
     * this arm; then it is 0 and the factor is larger. At tickDelta 0.5 the factor is 0.475
     * normally and 0.65 when hiding. The result multiplies itemBlend in applyExplicitPoseOffset,
     * so a hidden item's profile falls back toward the plain hand profile.
     */
    private static float updateHandScale(net.minecraft.class_1306 hand, float tickDelta) {
        float prev = handScales.getOrDefault(hand, 1.0f);
        float deltaScale = net.minecraft.class_3532.method_15363(tickDelta, 0.0f, 1.0f);
        float targetBase = 1.0f;
        float lerpFactor = 0.35f + 0.25f * deltaScale;
        boolean altActive = false;
        if (ActionResolver.altPlayer.isPlaying()) {
            AnimationClip alt = ActionResolver.altPlayer.getCurrentClip();
            altActive = alt == ActionResolver.ITEM_HIDE_CLIP;
            if (altActive && hand != null && alt != null) {
                // A hand animation on this arm, from either controller, cancels the hide for this
                // arm. Only arms without their own animation shrink.
                boolean handGate = HandAnimationController.isPlayingOn(hand)
                        || ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.isPlayingOn(hand);
                if (handGate) {
                    altActive = false;
                }
            }
        }
        if (altActive) {
            targetBase = 0.0f;
            lerpFactor = 0.5f + 0.3f * deltaScale;
        }
        float next = net.minecraft.class_3532.method_16439(
            net.minecraft.class_3532.method_15363(lerpFactor, 0.0f, 1.0f), prev, targetBase);
        // Snaps to the target when within 0.001, so repeated easing settles on exactly 1 or 0
        // instead of approaching it without end.
        float clamped = Math.abs(next - targetBase) < 0.001f ? targetBase : next;
        handScales.put(hand, clamped);
        return clamped;
    }

    /**
     * Raises or lowers this arm's stored blend by a step based on tickDelta. It then returns one
     * minus a 0.45-weighted mix of two eased forms of that blend. applyExplicitPoseOffset passes
     * the result to scaleItemProfile, so it scales only the item profile's rotations.
     */
    private static float updateSwayBlend(net.minecraft.class_1306 hand, float tickDelta) {
        float blend = swayBlends.getOrDefault(hand, 0.0f);
        float clampedDelta = net.minecraft.class_3532.method_15363(tickDelta, 0.0f, 1.0f);
        // With no sway clip playing, the blend falls by a step taken from method_16439 over 0.08
        // to 0.13; otherwise it rises by one over 0.1 to 0.16, so it rises a little faster than it
        // falls. Both results go through method_15363 with bounds 0 and 1.
        if (!isAnimationPlaying()) {
            blend = net.minecraft.class_3532.method_15363(blend - net.minecraft.class_3532.method_16439(clampedDelta, 0.08f, 0.13f), 0.0f, 1.0f);
        } else {
            blend = net.minecraft.class_3532.method_15363(blend + net.minecraft.class_3532.method_16439(clampedDelta, 0.1f, 0.16f), 0.0f, 1.0f);
        }
        swayBlends.put(hand, blend);
        // Cubic ease of the stored blend: 0.5 stays 0.5, 0.25 becomes 0.25 × 0.25 × 2.5 = 0.15625,
        // and 0 and 1 are unchanged.
        float smoothBlend = blend * blend * (3.0f - 2.0f * blend);
        return 1.0f - net.minecraft.class_3532.method_16439(0.45f, smoothBlend, net.minecraft.class_3532.method_15363(Easing.smoothstep(blend), 0.0f, 1.0f));
    }

    /**
     * True when the main or alt player is playing one of the sway clips that matchesClip
     * recognises. This decides whether updateSwayBlend rises or falls.
     */
    private static boolean isAnimationPlaying() {
        return matchesClip(ActionResolver.mainPlayer.getCurrentClip(), ActionResolver.mainPlayer.isPlaying())
            || matchesClip(ActionResolver.altPlayer.getCurrentClip(), ActionResolver.altPlayer.isPlaying());
    }

    /**
     * Returns 1 when no arm swing is running. During a swing the progress is multiplied by 1.12
     * before easing, so the scaled progress reaches 1 at progress 1 / 1.12 ≈ 0.89, a little before
     * the swing ends. The result is one minus the eased value, so offsets and sway shrink as the
     * swing advances.
     */
    private static float getSwingDampening() {
        ArmAnimator animator = ArmAnimator.getInstance();
        if (animator != null && animator.isSwinging()) {
            float swingPhase = animator.getSwingProgress();
            float smoothSwing = net.minecraft.class_3532.method_15363(swingPhase * 1.12f, 0.0f, 1.0f);
            return 1.0f - net.minecraft.class_3532.method_15363(Easing.smoothstep(smoothSwing), 0.0f, 1.0f);
        }
        return 1.0f;
    }

    /**
     * Hand weight from the main player, multiplied by the swing damping. A damping of 0.999 or
     * more counts as none and leaves the weight untouched.
     */
    private static float getSwayScale(float tickDelta, net.minecraft.class_1306 hand) {
        float swayScale = ActionResolver.mainPlayer.getHandWeight(tickDelta, hand);
        float swingDamp = getSwingDampening();
        if (swingDamp < 0.999f) {
            swayScale *= swingDamp;
        }
        return swayScale;
    }

    /**
     * Reports elytra flight only when all of these hold: the config enables it, none of
     * method_24828, method_5681 or method_5799 is true, method_6128 is true, and the speed is at
     * least ELYTRA_SPEED_THRESHOLD. A null velocity counts as speed 0.
     */
    private static boolean isElytraFlying(net.minecraft.class_746 player) {
        if (player == null) return false;
        if (!PunchyConfig.enableElytraFlightAnimation()) return false;
        if (player.method_24828() || player.method_5681() || player.method_5799()) {
            return false;
        }
        if (!player.method_6128()) return false;
        net.minecraft.class_243 vel = player.method_18798();
        float speed = vel == null ? 0.0f : (float) vel.method_1033();
        return speed >= ELYTRA_SPEED_THRESHOLD;
    }

    /**
     * True when the stack in equipment slot field_6174 is item field_8833. It is used only to keep
     * the elytra flags alive after flight.
     */
    private static boolean isHoldingTotem(net.minecraft.class_746 player) {
        if (player == null) return false;
        net.minecraft.class_1799 offStack = player.method_6118(net.minecraft.class_1304.field_6174);
        return offStack != null && offStack.method_31574(net.minecraft.class_1802.field_8833);
    }

    /**
     * Clears both elytra flags. It is called when both hands are in use, when flight is absent and
     * that item is not held, and once a landing has passed.
     */
    private static void resetSwingFlags() {
        elytraWasActive = false;
        elytraLanding = false;
    }

    /**
     * True only for an active, non-null clip that is SWAY_CLIP, SWAY_LOOP_CLIP, or one of two
     * clips found by name through ActionResolver.clipMatches.
     */
    private static boolean matchesClip(AnimationClip clip, boolean active) {
        if (!active || clip == null) return false;
        return clip == ActionResolver.SWAY_CLIP
            || clip == ActionResolver.SWAY_LOOP_CLIP
            || ActionResolver.clipMatches(clip, StringDecoder.decode(2811))
            || ActionResolver.clipMatches(clip, StringDecoder.decode(2812));
    }

    /**
     * Looks up a transform stored by setCustomTransform for this stack's item and display mode.
     * The table is keyed by item, so every stack of the same item shares one entry. Null comes
     * back for an empty stack, a null mode, or an item or mode with no entry.
     */
    public static net.minecraft.class_804 getCustomTransform(net.minecraft.class_1799 stack, net.minecraft.class_811 mode) {
        if (stack == null || stack.method_7960() || mode == null) return null;
        net.minecraft.class_1792 item = stack.method_7909();
        if (item == null) return null;
        EnumMap<net.minecraft.class_811, net.minecraft.class_804> transforms = mainTransforms.get(item);
        if (transforms == null) return null;
        net.minecraft.class_804 t = transforms.get(mode);
        return t == null ? null : copyTransform(t);
    }

    /**
     * Stores a transform under the stack's item and display mode, creating the per-item map on
     * first use. A later call for the same item and mode replaces the earlier value. Null or empty
     * input is ignored.
     */
    public static void setCustomTransform(net.minecraft.class_1799 stack, net.minecraft.class_811 mode, net.minecraft.class_804 transform) {
        if (stack == null || stack.method_7960() || mode == null || transform == null) {
            return;
        }
        net.minecraft.class_1792 item = stack.method_7909();
        if (item == null) return;
        mainTransforms.computeIfAbsent(item, k -> new EnumMap<>(net.minecraft.class_811.class))
            .put(mode, copyTransform(transform));
    }

    private static net.minecraft.class_804 copyTransform(net.minecraft.class_804 t) {
        return t;
    }

    /**
     * One transform slot per thread, read and written only through the two public methods below.
     */
    private static final ThreadLocal<net.minecraft.class_804> threadTransform = new ThreadLocal<>();

    public static net.minecraft.class_804 getThreadTransform() {
        return threadTransform.get();
    }

    public static void setThreadTransform(net.minecraft.class_804 transform) {
        threadTransform.set(transform);
    }

    /**
     * Table from item to per-mode transform behind getCustomTransform and setCustomTransform.
     * Inner maps are created on first store and are not removed by this class.
     */
    private static final Map<net.minecraft.class_1792, EnumMap<net.minecraft.class_811, net.minecraft.class_804>> mainTransforms = new HashMap<>();
    /**
     * A second table with the same shape, used only by setAltTransform and getAltTransform, so its
     * entries never affect the main table.
     */
    private static final Map<net.minecraft.class_1792, EnumMap<net.minecraft.class_811, net.minecraft.class_804>> altTransforms = new HashMap<>();

    public static void setAltTransform(net.minecraft.class_1799 stack, net.minecraft.class_811 mode, net.minecraft.class_804 transform) {
        if (stack == null || stack.method_7960() || mode == null || transform == null) {
            return;
        }
        net.minecraft.class_1792 item = stack.method_7909();
        if (item == null) return;
        altTransforms.computeIfAbsent(item, k -> new EnumMap<>(net.minecraft.class_811.class))
            .put(mode, copyTransform(transform));
    }

    public static net.minecraft.class_804 getAltTransform(net.minecraft.class_1799 stack, net.minecraft.class_811 mode) {
        if (stack == null || stack.method_7960() || mode == null) return null;
        net.minecraft.class_1792 item = stack.method_7909();
        if (item == null) return null;
        EnumMap<net.minecraft.class_811, net.minecraft.class_804> transforms = altTransforms.get(item);
        if (transforms == null) return null;
        net.minecraft.class_804 t = transforms.get(mode);
        return t == null ? null : copyTransform(t);
    }

    /**
     * Finds the transform that places a stack in a display mode. An entry from
     * ItemTransformOverrides wins outright. Otherwise the client's item model fills a fresh render
     * state for this stack, mode and entity, and the first non-null transform among its active
     * layers is returned. Null comes back for empty input, a missing client, model or entity, or
     * when no layer carries a transform.
     */
    public static net.minecraft.class_804 resolveItemTransform(net.minecraft.class_1799 stack, net.minecraft.class_811 mode, net.minecraft.class_1309 entity) {
        if (stack == null || stack.method_7960() || mode == null) {
            return null;
        }

        net.minecraft.class_804 customTransform = ItemTransformOverrides.get(stack, mode);
        if (customTransform != null) {
            return customTransform;
        }

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) {
            return null;
        }

        net.minecraft.class_10442 model = mc.method_65386();
        if (model == null || entity == null) {
            return null;
        }

        net.minecraft.class_10444 state = new net.minecraft.class_10444();
        // The earlier guard state is saved and restored in finally. A nested call therefore does
        // not switch off an outer guard, and an exception during the model update does not leave
        // the guard on.
        boolean previous = ItemModelGuard.isActive();
        ItemModelGuard.setActive(true);
        try {
            // The boolean passed here is true only for modes field_4321 and field_4323.
            model.method_65597(state, stack, mode, mode == net.minecraft.class_811.field_4321
                || mode == net.minecraft.class_811.field_4323, entity);
        } finally {
            ItemModelGuard.setActive(previous);
        }

        net.minecraft.class_10444.class_10446[] layers =
            ((ItemStackRenderStateAccessor) state).punchy$getLayers();
        int activeLayerCount = ((ItemStackRenderStateAccessor) state).punchy$getActiveLayerCount();
        if (layers == null || activeLayerCount <= 0) {
            return null;
        }

        // The loop is bounded by both the active count and the array length, so a count larger
        // than the array cannot index past its end. Trailing inactive layers are never read.
        for (int i = 0; i < activeLayerCount && i < layers.length; i++) {
            net.minecraft.class_10444.class_10446 layer = layers[i];
            if (layer != null) {
                net.minecraft.class_804 layerTransform =
                    ((ItemStackRenderStateLayerAccessor) layer).punchy$getTransform();
                if (layerTransform != null) {
                    return layerTransform;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the arm matrix stored this world tick, so callers can change it without
     * touching the stored one. It returns null when the player, arm or world is missing, when the
     * world tick differs from lastWorldTime, or when that arm was not posed this tick.
     */
    public static Matrix4f getHandMatrix(net.minecraft.class_746 player, net.minecraft.class_1306 hand) {
        if (player == null || hand == null || player.method_37908() == null) {
            return null;
        }
        if (lastWorldTime != player.method_37908().method_8510()) {
            return null;
        }
        Matrix4f matrix = handMatrices.get(hand);
        return matrix == null ? null : new Matrix4f(matrix);
    }

    /**
     * Entry point for one frame of first-person hands. The compat scope is opened first and closed
     * by try-with-resources, even if rendering throws.
     */
    public static void renderFirstPersonHand(net.minecraft.class_759 heldItemRenderer, net.minecraft.class_746 player, float partialTicks, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light) {
        try (EmfFirstPersonHandCompat.Scope ignored = EmfFirstPersonHandCompat.enter(player)) {
            renderHandsInternal(heldItemRenderer, player, partialTicks, matrices, vertexConsumers, light);
        }
    }

    /**
     * Draws both arms and items for one frame. Animators are updated first, then the part set and
     * model are prepared. Visibility for each arm and item is settled through a fixed sequence of
     * overrides in which later steps win. Clips then pose the loaded parts, each arm gets an
     * explicit matrix, and finally arms and items are drawn inside one matrix push.
     */
    private static void renderHandsInternal(net.minecraft.class_759 heldItemRenderer, net.minecraft.class_746 player, float tickDelta, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light) {
        if (player == null || heldItemRenderer == null || !PunchyConfig.isModEnabled()) return;

        // The animators, and the style and sway helpers unless native item physics is disabled,
        // advance before any early return below. They keep time even on frames where no hands are
        // drawn.
        ArmAnimator.getInstance().update(player, tickDelta);
        
        if (!PunchyConfig.disableNativeItemPhysics()) {
            CosmeticStyles.getInstance().update(player, tickDelta);
            WeaponSway.getInstance().update(player);
        }

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Nothing is drawn when method_31034 of the current method_31044 setting is false.
        if (!mc.field_1690.method_31044().method_31034()) return;

        // Skipped while another caller has set renderingHands; by this point the animators above
        // have already been updated.
        if (renderingHands) {
            return;
        }
        if (FirstPersonModelCompat.shouldHideHands()) {
            return;
        }

        // The model follows the skin-layer flag. The part set is loaded from the resource when it
        // is empty or has neither the anchor key nor the root key, so a partly loaded set that
        // holds either key is kept.
        net.minecraft.class_591 renderModel = getPlayerModel(hasSkinLayer(player));
        if (ModelPartLoader.parts.isEmpty() || (!ModelPartLoader.parts.containsKey(StringDecoder.decode(2813)) && !ModelPartLoader.parts.containsKey(StringDecoder.decode(2608)))) {
            ModelPartLoader.load(net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2792)));
        }

        // Everything from here to the final pop is inside one push, so the 180 degree turn, the
        // hand transform and the editor offsets below stay local to this frame's hands.
        matrices.method_22903();
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(180.0f));
        
        applyHandTransform(matrices);
        
        // All parts are reset and the eight non-arm parts are hidden. Only the two arm parts and
        // the two sleeve parts get visibility later in this method.
        resetModelVisibility(renderModel);
        renderModel.field_3391.field_3665 = false;
        renderModel.field_3398.field_3665 = false;
        renderModel.field_3394.field_3665 = false;
        renderModel.field_3397.field_3665 = false;
        renderModel.field_3392.field_3665 = false;
        renderModel.field_3483.field_3665 = false;
        renderModel.field_3482.field_3665 = false;
        renderModel.field_3479.field_3665 = false;

        // The offhand arm is always the opposite of the main arm, so in every later block that
        // tests offhand == field_6183, mainIsRight is false.
        boolean mainIsRight = player.method_6068() == net.minecraft.class_1306.field_6183;
        net.minecraft.class_1306 offhand = mainIsRight
            ? net.minecraft.class_1306.field_6182
            : net.minecraft.class_1306.field_6183;
        boolean hasOffhandItem = !player.method_6079().method_7960();
        boolean offhandArmShown = ActionResolver.showsArm(offhand);
        boolean offhandItemShown = ActionResolver.showsItem(offhand);
        boolean offhandActionPlaying = ActionGate.isOffhandActionPlaying();
        // Both-hand mode is entered when there is an offhand stack, an offhand arm shown by the
        // resolver, or an offhand action. Everything else counts as single-hand mode.
        boolean bothHands = hasOffhandItem || offhandArmShown || offhandActionPlaying;
        boolean useOnlyMainHand = !bothHands;
        ArmAnimator.getInstance().isSwinging();
        boolean elytraActive = isElytraFlying(player);
        // Unless item field_8833 is in slot field_6174 or flight is active, the elytra flags are
        // cleared here on every frame. So after flight ends without that item, the landing branch
        // below is not reached.
        if (!isHoldingTotem(player) && !elytraActive) {
            resetSwingFlags();
        }
        // Elytra bookkeeping runs only in single-hand mode. During flight elytraWasActive is set.
        // On the first grounded frame afterwards, onElytraLanding fires once and elytraLanding
        // turns on. The last branch clears it on the next frame, so the landing state covers one
        // frame.
        if (!useOnlyMainHand) {
            resetSwingFlags();
        } else if (elytraActive) {
            elytraWasActive = true;
            elytraLanding = false;
        } else if (elytraWasActive && player.method_24828() && !elytraLanding) {
            ActionGate.onElytraLanding(player);
            elytraWasActive = false;
            elytraLanding = true;
        } else if (!elytraWasActive) {
            elytraLanding = false;
        }
        // The main clip counts as matching when it is playing and is either found by one name or
        // has a name that starts with a given prefix.
        AnimationClip mainClip = ActionResolver.mainPlayer.getCurrentClip();
        boolean mainClipMatches = ActionResolver.mainPlayer.isPlaying() && mainClip != null
            && (ActionResolver.clipMatches(mainClip, StringDecoder.decode(2024))
                || mainClip.getName() != null && mainClip.getName().startsWith(StringDecoder.decode(2026)));
        boolean currentActionMatches = StringDecoder.decode(2023).equals(ActionGate.getCurrentAction());
        boolean actionBusy = ActionGate.isBusy();
        boolean actionPlaying = ActionGate.isActionPlaying();
        boolean singleArmForced = ActionGate.forcesSingleArm(player);
        // Any of these four sources counts as an override. While one is active, both arms are
        // shown further down and the offhand suppression is ignored.
        boolean overrideActive = ActionResolver.mainPlayer.isTransitioning()
            || HandAnimationController.hasActiveAnimation()
            || ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.isAnimating()
            || ActionResolver.isOverrideActive();
        boolean singleArmPose = ActionResolver.isSingleArmPose(tickDelta);
        boolean offhandSuppressed = PunchyClient.shouldSuppressOffhandRender(player);
        if (overrideActive) {
            offhandSuppressed = false;
        }
        // landedThisFrame is true only on the grounded single-hand frame where elytraLanding is
        // set. elytraPoseActive keeps the flight pose during flight, and after flight until the
        // ground is reached, but never on the landing frame itself.
        boolean landingActionActive = elytraLanding && (ActionGate.isActionPlaying() || ActionGate.isOffhandActionPlaying());
        boolean landedThisFrame = elytraLanding && !elytraActive && player.method_24828() && useOnlyMainHand;
        boolean elytraPoseActive = (elytraActive || elytraWasActive && !player.method_24828()) && !landedThisFrame;
        // Once flight has ended on the ground with no landing action playing, the flags are
        // cleared so the flight pose does not come back.
        if (elytraWasActive && !elytraActive && player.method_24828() && !landingActionActive) {
            resetSwingFlags();
        }
        // First guess at offhand visibility. The steps below replace it in order, and the last
        // step that matches wins.
        boolean showOffhandArm = (bothHands || elytraPoseActive || landingActionActive) && !offhandSuppressed;
        boolean showOffhandItem = (hasOffhandItem || offhandItemShown) && !offhandSuppressed;
        boolean suppressedSingleHand = offhandSuppressed && useOnlyMainHand && !offhandItemShown;
        if (landedThisFrame) {
            showOffhandArm = false;
            showOffhandItem = false;
        }
        // The offhand counts as in use only when the player is using an item with the slot that
        // getHandSide maps the offhand arm to.
        boolean offhandInUse = player.method_6115() && player.method_6058() == getHandSide(player, offhand);
        boolean boatRiding = isRidingBoat(player);
        boolean clipPlaying = ActionResolver.mainPlayer.isPlaying() || ActionResolver.altPlayer.isPlaying();
        // Idle sway applies only in single-hand mode, with the animator reporting sway and none of
        // the override, use, action, landing or flight states present.
        boolean swayApplies = useOnlyMainHand
            && ArmAnimator.getInstance().hasIdleSway()
            && !overrideActive
            && !offhandInUse
            && !actionBusy
            && !currentActionMatches
            && !elytraPoseActive
            && !landingActionActive
            && !landedThisFrame;

        // After an override ends, keep the offhand visible for a few more frames.
        if (swingWasActive && !overrideActive && useOnlyMainHand) {
            // Recovery trace: on the frame the override ends, the counter is set to 3 and at once
            // decremented to 2, then to 1 and 0 on the next frames. swingQueued is cleared on the
            // frame after the counter reaches 0, so swingRecovering holds for three frames.
            swingQueued = true;
            swingQueueTicks = 3;
        }
        if (overrideActive) {
            swingQueued = false;
            swingQueueTicks = 0;
        } else if (swingQueueTicks > 0) {
            swingQueueTicks--;
        } else {
            swingQueued = false;
        }
        boolean swingRecovering = !overrideActive && (swingQueued || swingQueueTicks > 0);

        // Mode-change timers. Leaving single-hand mode starts idleTicksA at 5, and returning
        // starts idleTicksB at 5. Any playing clip zeroes both, and only one of them counts down
        // per frame, idleTicksA first.
        if (wasOnGround && !useOnlyMainHand) {
            idleTicksA = 5;
        }
        wasOnGround = useOnlyMainHand;
        if (wasAirborne && useOnlyMainHand) {
            idleTicksB = 5;
        }
        wasAirborne = !useOnlyMainHand;
        if (clipPlaying) {
            idleTicksA = 0;
            idleTicksB = 0;
        } else if (idleTicksA > 0) {
            idleTicksA--;
        } else if (idleTicksB > 0) {
            idleTicksB--;
        }

        // idleReady refills swingCounterA to 3. When idle ends without a clip, the counter steps
        // down through 2, 1 and 0, keeping idlePoseActive on for three more frames. Both-hand mode
        // zeroes it.
        boolean idleReady = useOnlyMainHand && !overrideActive && !offhandInUse && !clipPlaying;
        if (!useOnlyMainHand) {
            swingCounterA = 0;
        } else if (idleReady) {
            swingCounterA = 3;
        } else if (!clipPlaying && swingCounterA > 0) {
            swingCounterA--;
        }

        // True during the countdown after leaving single-hand mode and during the countdown after
        // entering it, in each case only while no clip plays.
        boolean leftSingleRecently = !useOnlyMainHand && idleTicksA > 0 && !clipPlaying;
        boolean enteredSingleRecently = useOnlyMainHand && idleTicksB > 0 && !clipPlaying;
        // A main-hand action pose in single-hand mode with no override. It keeps the offhand arm
        // visible below and blocks the immediate offhand pose.
        boolean mainActionPose = useOnlyMainHand && !overrideActive && (mainClipMatches || actionPlaying);
        boolean suppressedOffhandPose = suppressedSingleHand && !mainActionPose;
        // The idle pose needs no landing, flight, sway, action, override or clip. It also needs
        // one of: ready now, the tail of swingCounterA, or a recent mode change.
        boolean idlePoseActive = !landedThisFrame && !elytraPoseActive && !landingActionActive && !swayApplies
            && !actionBusy && !currentActionMatches && !overrideActive && !clipPlaying
            && (idleReady || swingCounterA > 0 || leftSingleRecently || enteredSingleRecently);
        boolean offhandPosePending = useOnlyMainHand && (suppressedOffhandPose || idlePoseActive);
        boolean offhandPoseImmediate = useOnlyMainHand && !mainActionPose
            && (suppressedOffhandPose || leftSingleRecently || enteredSingleRecently || swingRecovering);
        // While the pose is pending without an immediate cause, swingCounterB rises by one per
        // frame from 1 to 6, and offhandPoseReady turns true on the sixth frame. An immediate
        // cause sets it to 6 at once, and both-hand mode resets it to 0.
        if (!useOnlyMainHand) {
            swingCounterB = 0;
        } else if (offhandPoseImmediate) {
            swingCounterB = SWING_COUNTER_LIMIT;
        } else if (offhandPosePending) {
            swingCounterB = Math.min(SWING_COUNTER_LIMIT, swingCounterB + 1);
        }
        boolean offhandPoseReady = offhandPosePending && (offhandPoseImmediate || swingCounterB >= SWING_COUNTER_LIMIT);
        // While the pose is pending, the offhand arm stays visible until the pose is ready, or for
        // as long as a main action pose keeps it shown. The offhand item is hidden either way.
        if (suppressedOffhandPose || idlePoseActive) {
            showOffhandArm = mainActionPose || !offhandPoseReady;
            showOffhandItem = false;
        }
        // Idle sway shows the offhand arm without its item.
        if (swayApplies) {
            showOffhandArm = true;
            showOffhandItem = false;
        }
        if (landedThisFrame) {
            showOffhandArm = false;
            showOffhandItem = false;
        }

        // The main arm's side starts visible; the offhand side takes the offhand flags.
        boolean showRightArm = mainIsRight || offhand == class_1306.field_6183 && showOffhandArm;
        boolean showLeftArm = !mainIsRight || offhand == class_1306.field_6182 && showOffhandArm;
        boolean showRightItem = mainIsRight || offhand == class_1306.field_6183 && showOffhandItem;
        boolean showLeftItem = !mainIsRight || offhand == class_1306.field_6182 && showOffhandItem;
        // Hands that ActionGate hides are mapped from main or off slot to the matching side
        // through mainIsRight.
        boolean mainHandHidden = ActionGate.isHandHidden(class_1268.field_5808);
        boolean offHandHidden = ActionGate.isHandHidden(class_1268.field_5810);
        if (mainHandHidden) {
            if (mainIsRight) {
                showRightArm = false;
                showRightItem = false;
            } else {
                showLeftArm = false;
                showLeftItem = false;
            }
        }
        if (offHandHidden) {
            if (offhand == class_1306.field_6183) {
                showRightArm = false;
                showRightItem = false;
            } else {
                showLeftArm = false;
                showLeftItem = false;
            }
        }

        // isHandBlocked maps each side to its slot through handedness and asks the config
        // blacklist. A blocked side loses both its arm and its item.
        boolean blockedMain = isHandBlocked(player, net.minecraft.class_1306.field_6183);
        boolean blockedOff = isHandBlocked(player, net.minecraft.class_1306.field_6182);
        if (blockedMain) {
            showRightArm = false;
            showRightItem = false;
        }
        if (blockedOff) {
            showLeftArm = false;
            showLeftItem = false;
        }
        // During swing recovery, the offhand side is set to the main-side test, which is false for
        // the offhand side, so the offhand arm and item are hidden. The same pattern hides the
        // offhand side in several blocks below.
        if (swingRecovering) {
            if (offhand == class_1306.field_6183) {
                showRightArm = mainIsRight;
                showRightItem = mainIsRight;
            } else {
                showLeftArm = !mainIsRight;
                showLeftItem = !mainIsRight;
            }
        }
        boolean altHandPose = false;
        // In plain single-hand mode, with no landing, flight, override or main action pose, the
        // offhand side is hidden.
        if (useOnlyMainHand && !landedThisFrame && !elytraPoseActive && !landingActionActive && !overrideActive && !mainActionPose) {
            if (offhand == class_1306.field_6183) {
                showRightArm = mainIsRight;
                showRightItem = mainIsRight;
            } else {
                showLeftArm = !mainIsRight;
                showLeftItem = !mainIsRight;
            }
        }
        // A single-arm request from ActionGate hides the offhand side, unless landing, flight or
        // an override is in play.
        if (!landedThisFrame && !elytraPoseActive && !overrideActive && singleArmForced) {
            if (offhand == class_1306.field_6183) {
                showRightArm = mainIsRight;
                showRightItem = mainIsRight;
            } else {
                showLeftArm = !mainIsRight;
                showLeftItem = !mainIsRight;
            }
        }
        // Recorded for the next frame's recovery check.
        swingWasActive = overrideActive;
        // Riding a boat, as isRidingBoat defines it, hides both sides. The later alt-pose and
        // override steps can show them again.
        if (boatRiding) {
            showRightArm = false;
            showLeftArm = false;
            showRightItem = false;
            showLeftItem = false;
        }
        // An alt-player clip on the offhand shows both arms and both items. It also sets
        // altHandPose so the choice can be restored after the landing step below.
        if (!offhandSuppressed && ActionResolver.altPlayer.isPlaying()
            && ActionResolver.altPlayer.getActiveHand() == offhand) {
            altHandPose = true;
            showRightArm = mainIsRight || offhand == class_1306.field_6183;
            showLeftArm = !mainIsRight || offhand == class_1306.field_6182;
            showRightItem = mainIsRight || offhand == class_1306.field_6183;
            showLeftItem = !mainIsRight || offhand == class_1306.field_6182;
        }
        // An override shows both arms. Items are shown only when the offhand is not suppressed;
        // otherwise the earlier item flags stay.
        if (overrideActive) {
            showRightArm = true;
            showLeftArm = true;
            if (!offhandSuppressed) {
                showRightItem = true;
                showLeftItem = true;
            }
        }
        // The resolver's single-arm pose hides the offhand side. It runs after the override step,
        // so it wins over it.
        if (singleArmPose) {
            if (offhand == class_1306.field_6183) {
                showRightArm = mainIsRight;
                showRightItem = mainIsRight;
            } else {
                showLeftArm = !mainIsRight;
                showLeftItem = !mainIsRight;
            }
        }
        boolean rightRenderable = ActionResolver.canRenderHand(mc, getHandSide(player, class_1306.field_6183));
        boolean leftRenderable = ActionResolver.canRenderHand(mc, getHandSide(player, class_1306.field_6182));
        boolean rightItemRenderable = ActionResolver.canRenderItem(class_1306.field_6183);
        boolean leftItemRenderable = ActionResolver.canRenderItem(class_1306.field_6182);
        if (blockedMain) {
            showRightArm = rightRenderable;
            showRightItem = rightRenderable && rightItemRenderable;
        }
        if (blockedOff) {
            showLeftArm = leftRenderable;
            showLeftItem = leftRenderable && leftItemRenderable;
        }
        // The landing frame hides the offhand side again, after the override and alt steps.
        if (landedThisFrame) {
            if (offhand == class_1306.field_6183) {
                showRightArm = mainIsRight;
                showRightItem = mainIsRight;
            } else {
                showLeftArm = !mainIsRight;
                showLeftItem = !mainIsRight;
            }
        }
        // In single-hand mode the alt pose is applied again, so the landing hide does not remove
        // it.
        if (useOnlyMainHand && altHandPose) {
            showRightArm = mainIsRight || offhand == class_1306.field_6183;
            showLeftArm = !mainIsRight || offhand == class_1306.field_6182;
            showRightItem = mainIsRight || offhand == class_1306.field_6183;
            showLeftItem = !mainIsRight || offhand == class_1306.field_6182;
        }
        // Final blacklist check. It runs after every other step, so a blacklisted side is not
        // drawn here, whatever was decided above.
        boolean rightBlocked = isHandBlocked(player, class_1306.field_6183);
        boolean leftBlocked = isHandBlocked(player, class_1306.field_6182);
        if (rightBlocked) {
            showRightArm = false;
            showRightItem = false;
        }
        if (leftBlocked) {
            showLeftArm = false;
            showLeftItem = false;
        }

        // The arm parts take the final flags now. The two sleeve parts stay hidden until their
        // explicit transforms are cleared further down.
        renderModel.field_3401.field_3665 = showRightArm;
        renderModel.field_27433.field_3665 = showLeftArm;
        renderModel.field_3486.field_3665 = false;
        renderModel.field_3484.field_3665 = false;

        // The anchor falls back to the root part when it is missing. Any of these lookups can be
        // null, and each use below checks for that.
        net.minecraft.class_630 anchorPart = ModelPartLoader.parts.get(StringDecoder.decode(2813));
        net.minecraft.class_630 rootPart = ModelPartLoader.parts.get(StringDecoder.decode(2608));
        if (anchorPart == null) {
            anchorPart = rootPart;
        }
        net.minecraft.class_630 bodyPart = ModelPartLoader.parts.get(StringDecoder.decode(1649));
        net.minecraft.class_630 rightArmPart = ModelPartLoader.parts.get(StringDecoder.decode(2814));
        net.minecraft.class_630 leftArmPart = ModelPartLoader.parts.get(StringDecoder.decode(2815));
        net.minecraft.class_630 rightHandPart = ModelPartLoader.parts.get(StringDecoder.decode(2528));
        net.minecraft.class_630 leftHandPart = ModelPartLoader.parts.get(StringDecoder.decode(2529));
        net.minecraft.class_630 rightItemPart = ModelPartLoader.parts.get(StringDecoder.decode(2816));
        net.minecraft.class_630 leftItemPart = ModelPartLoader.parts.get(StringDecoder.decode(2817));

        // Every part that was found gets method_41923 before the clips are applied to it.
        if (anchorPart != null) anchorPart.method_41923();
        if (rootPart != null) rootPart.method_41923();
        if (bodyPart != null) bodyPart.method_41923();
        if (rightArmPart != null) rightArmPart.method_41923();
        if (leftArmPart != null) leftArmPart.method_41923();
        if (rightHandPart != null) rightHandPart.method_41923();
        if (leftHandPart != null) leftHandPart.method_41923();
        if (rightItemPart != null) rightItemPart.method_41923();
        if (leftItemPart != null) leftItemPart.method_41923();

        // Only parts that exist go into the map the players receive, under the same keys used for
        // the lookups.
        java.util.Map<String, net.minecraft.class_630> parts = new java.util.HashMap<>();
        if (anchorPart != null) parts.put(StringDecoder.decode(2813), anchorPart);
        if (rootPart != null) parts.put(StringDecoder.decode(2608), rootPart);
        if (bodyPart != null) parts.put(StringDecoder.decode(1649), bodyPart);
        if (rightArmPart != null) parts.put(StringDecoder.decode(2814), rightArmPart);
        if (leftArmPart != null) parts.put(StringDecoder.decode(2815), leftArmPart);
        if (rightHandPart != null) parts.put(StringDecoder.decode(2528), rightHandPart);
        if (leftHandPart != null) parts.put(StringDecoder.decode(2529), leftHandPart);
        if (rightItemPart != null) parts.put(StringDecoder.decode(2816), rightItemPart);
        if (leftItemPart != null) parts.put(StringDecoder.decode(2817), leftItemPart);

        // The main clip is always applied. The alt clip is applied after it when
        // isSpecialAnimationActive allows, so its values land on top.
        ActionResolver.mainPlayer.apply(parts, tickDelta);
        if (isSpecialAnimationActive()) {
            ActionResolver.altPlayer.apply(parts, tickDelta, false);
        }

        // The root pose is captured before the matrices are built. The shared parent is root times
        // body, and a missing part contributes identity.
        ExplicitPoseCapture.capture(rootPart);
        Matrix4f rootWorld = getPartMatrix(rootPart);
        Matrix4f bodyWorld = getPartMatrix(bodyPart);
        Matrix4f rootMatrices = new Matrix4f();
        if (rootWorld != null) rootMatrices.set(rootWorld);
        if (bodyWorld != null) rootMatrices.mul(bodyWorld);

        // Pitch rotation and pendulum sway go onto the shared parent, so both arms receive them
        // before their own parts.
        applyPitchRotation(rootMatrices, player);
        applySwayPhysics(rootMatrices);
        // Each arm gets an explicit matrix built from the shared parent and its own loaded part.
        applyArmRender(renderModel.field_3401, rightArmPart, rootMatrices, player, net.minecraft.class_1306.field_6183, tickDelta);
        applyArmRender(renderModel.field_27433, leftArmPart, rootMatrices, player, net.minecraft.class_1306.field_6182, tickDelta);

        // While the offhand pose is pending and not yet ready, the offhand arm's explicit matrix
        // gets an extra 90 degree turn around X.
        if ((suppressedOffhandPose || idlePoseActive) && !offhandPoseReady) {
            applyPartPivot(player, renderModel, offhand);
        }

        // Sleeve explicit transforms are cleared before the sleeves are shown with the arm flags.
        clearExplicitTransform(renderModel.field_3486);
        clearExplicitTransform(renderModel.field_3484);
        renderModel.field_3486.field_3665 = showRightArm;
        renderModel.field_3484.field_3665 = showLeftArm;

        // Editor offsets are in sixteenths, so an offset of 8 moves 0.5. Rotations follow in X, Y,
        // Z order around field_40714, field_40716 and field_40718.
        if (AnimationState.enabled) {
            matrices.method_46416(
                AnimationState.offsetX * 0.0625f,
                AnimationState.offsetY * 0.0625f,
                AnimationState.offsetZ * 0.0625f
            );
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(AnimationState.rotationX));
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(AnimationState.rotationY));
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(AnimationState.rotationZ));
        }

        // The skin id and skin-layer flag are resolved once and shared by both renderArm calls.
        net.minecraft.class_2960 skinId = getArmItemId(player);
        boolean hasSkinLayers = hasSkinLayer(player);
        
        SkinLayersCompat.applyFirstPersonSleeves(player, renderModel, hasSkinLayers, showLeftArm, showRightArm);

        // Left arm, right arm, then left item and right item. renderArm and renderHeldItem each
        // push and pop, so one call's transforms do not reach the next.
        if (showLeftArm) {
            renderArm(renderModel, player, net.minecraft.class_1306.field_6182, matrices, vertexConsumers, light, skinId, hasSkinLayers, tickDelta);
        }

        if (showRightArm) {
            renderArm(renderModel, player, net.minecraft.class_1306.field_6183, matrices, vertexConsumers, light, skinId, hasSkinLayers, tickDelta);
        }

        if (showLeftItem) {
            renderHeldItem(heldItemRenderer, renderModel, player, net.minecraft.class_1306.field_6182, matrices, vertexConsumers, light, rootMatrices, leftArmPart, leftHandPart, leftItemPart, tickDelta);
        }

        if (showRightItem) {
            renderHeldItem(heldItemRenderer, renderModel, player, net.minecraft.class_1306.field_6183, matrices, vertexConsumers, light, rootMatrices, rightArmPart, rightHandPart, rightItemPart, tickDelta);
        }

        // Matches the push at the start of the draw section.
        matrices.method_22909();
    }

    public static void onRenderPlayerArm(net.minecraft.class_742 player, float partialTicks, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_1306 arm) {
    }

    /**
     * Draws one arm of the player entity renderer's model when that renderer is a class_922 whose
     * model is a class_591; otherwise it does nothing. Both arms and sleeves are reset and only
     * the requested side is made visible. The two arm keys are posed by the main clip, and by the
     * alt clip when allowed. The sleeves then copy the arm transforms before the arm and its
     * sleeve are drawn with the skin.
     */
    public static void renderPlayerArmModel(net.minecraft.class_742 player, float tickDelta, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_1306 arm) {
        if (!(class_310.method_1551().method_1561().method_3953(player) instanceof class_922 playerRenderer)
            || !(playerRenderer.method_4038() instanceof class_591 geckoModel)) {
            return;
        }

        matrices.method_22903();
        
        // Only the editor translation applies here; the editor rotations used in
        // renderHandsInternal are not applied.
        if (AnimationState.enabled) {
            matrices.method_46416(
                AnimationState.offsetX * 0.0625f,
                AnimationState.offsetY * 0.0625f,
                AnimationState.offsetZ * 0.0625f
            );
        }

        geckoModel.field_3401.method_41923();
        geckoModel.field_27433.method_41923();
        geckoModel.field_3486.method_41923();
        geckoModel.field_3484.method_41923();
        geckoModel.field_3401.field_3665 = arm == net.minecraft.class_1306.field_6183;
        geckoModel.field_27433.field_3665 = arm == net.minecraft.class_1306.field_6182;
        geckoModel.field_3486.field_3665 = arm == net.minecraft.class_1306.field_6183;
        geckoModel.field_3484.field_3665 = arm == net.minecraft.class_1306.field_6182;

        java.util.Map<String, net.minecraft.class_630> parts = new java.util.HashMap<>();
        parts.put(StringDecoder.decode(2814), geckoModel.field_3401);
        parts.put(StringDecoder.decode(2815), geckoModel.field_27433);
        // Only the two arm keys are in this map, so clip entries for other parts have nothing to
        // pose.
        ActionResolver.mainPlayer.apply(parts, tickDelta);
        if (isSpecialAnimationActive()) {
            ActionResolver.altPlayer.apply(parts, tickDelta, false);
        }
        
        // Each sleeve takes a copy of its arm's explicit transform so that it moves with the arm.
        copyExplicitTransform(geckoModel.field_3401, geckoModel.field_3486);
        copyExplicitTransform(geckoModel.field_27433, geckoModel.field_3484);
        
        boolean hasSkinLayers = hasSkinLayer(player);
        SkinLayersCompat.applyFirstPersonSleeves(player, geckoModel, hasSkinLayers, arm == net.minecraft.class_1306.field_6182, arm == net.minecraft.class_1306.field_6183);

        net.minecraft.class_2960 skinId = getArmItemId(player);

        if (arm == net.minecraft.class_1306.field_6183) {
            net.minecraft.class_4588 buffer = vertexConsumers.getBuffer(net.minecraft.class_1921.method_23580(skinId));
            geckoModel.field_3401.method_22698(matrices, buffer, light, net.minecraft.class_4608.field_21444);
            geckoModel.field_3486.method_22698(matrices, buffer, light, net.minecraft.class_4608.field_21444);
        } else {
            net.minecraft.class_4588 buffer = vertexConsumers.getBuffer(net.minecraft.class_1921.method_23580(skinId));
            geckoModel.field_27433.method_22698(matrices, buffer, light, net.minecraft.class_4608.field_21444);
            geckoModel.field_3484.method_22698(matrices, buffer, light, net.minecraft.class_4608.field_21444);
        }

        matrices.method_22909();
    }

    /**
     * Copies the explicit transform from one part to another. A null source clears the target, and
     * a non-null one is copied so later edits to the source do not move the target. Parts without
     * pose access are left alone.
     */
    private static void copyExplicitTransform(net.minecraft.class_630 source, net.minecraft.class_630 target) {
        if (!(source instanceof PoseTransformAccess sourceAccess)) return;
        if (!(target instanceof PoseTransformAccess targetAccess)) return;
        
        Matrix4f explicit = sourceAccess.punchy$getExplicitTransform();
        if (explicit == null) {
            targetAccess.punchy$setExplicitTransform(null);
        } else {
            targetAccess.punchy$setExplicitTransform(new Matrix4f(explicit));
        }
    }

    /**
     * Decides whether the alt player may layer its clip on top of the main one. Pose locks always
     * say no. An alt clip matching one of three names says yes, and so does an idle main player.
     * An allowed main clip says no, and a main clip with a blank name says yes. Otherwise the
     * answer is yes unless the lower-cased name starts with one of three prefixes.
     */
    private static boolean isSpecialAnimationActive() {
        if (ArmPoseLock.isActive() || HandPoseLock.isActive()) {
            return false;
        }

        if (ActionResolver.altPlayer.isPlaying() && ActionResolver.altPlayer.getCurrentClip() != null) {
            AnimationClip altClip = ActionResolver.altPlayer.getCurrentClip();
            if (ActionResolver.clipMatches(altClip, StringDecoder.decode(2115))
                || ActionResolver.clipMatches(altClip, StringDecoder.decode(2811))
                || ActionResolver.clipMatches(altClip, StringDecoder.decode(2812))) {
                return true;
            }
        }

        AnimationClip mainClip = ActionResolver.mainPlayer.getCurrentClip();
        if (mainClip == null || !ActionResolver.mainPlayer.isPlaying()) {
            return true;
        }

        if (isAllowedClip(mainClip)) {
            return false;
        }

        String type = mainClip.getName();
        if (type == null || type.isBlank()) {
            return true;
        }

        String normalized = type.toLowerCase(java.util.Locale.ROOT);
        return !normalized.startsWith(StringDecoder.decode(2818))
            && !normalized.startsWith(StringDecoder.decode(2819))
            && !normalized.startsWith(StringDecoder.decode(2121));
    }

    /**
     * A main clip is allowed only if all of these hold: the main player plays, the lower-cased
     * name equals one of two names or starts with one of two prefixes, no active hand is set, and
     * the clip matches the player's current clip name.
     */
    private static boolean isAllowedClip(AnimationClip clip) {
        if (!ActionResolver.mainPlayer.isPlaying()) return false;
        String type = clip.getName();
        if (type == null || type.isBlank()) return false;
        type = type.toLowerCase(java.util.Locale.ROOT);
        if (!type.equals(StringDecoder.decode(2023))
            && !type.equals(StringDecoder.decode(2024))
            && !type.startsWith(StringDecoder.decode(2025))
            && !type.startsWith(StringDecoder.decode(2026))) return false;
        if (ActionResolver.mainPlayer.getActiveHand() != null) return false;
        return ActionResolver.clipMatches(clip, ActionResolver.mainPlayer.getClipName());
    }

    /**
     * Builds an arm's explicit matrix as parent × walk and strafe offsets × loaded part × pose
     * offset × animation rotation × hand pose. It stores a copy for getHandMatrix and sets the
     * matrix on the arm. The explicit transform is cleared when the loaded part or its matrix is
     * missing, or the arm is blacklisted. Parts without pose access are left untouched.
     */
    private static void applyArmRender(net.minecraft.class_630 armPart, net.minecraft.class_630 part, Matrix4f parentMatrix, net.minecraft.class_746 player, net.minecraft.class_1306 hand, float tickDelta) {
        if (armPart == null) return;
        if (!(armPart instanceof PoseTransformAccess part2)) return;

        if (part == null) {
            part2.punchy$setExplicitTransform(null);
            return;
        }

        Matrix4f partMatrix = getPartMatrix(part);
        if (partMatrix == null) {
            part2.punchy$setExplicitTransform(null);
            return;
        }

        if (isHandBlocked(player, hand)) {
            part2.punchy$setExplicitTransform(null);
            return;
        }

        Matrix4f resultMatrix = new Matrix4f(parentMatrix);
        
        // Walk and strafe go in before the loaded part is multiplied in, so they move the arm in
        // the parent's space rather than around the arm's own pivot.
        if (!PunchyConfig.disableArmPhysics()) {
            ArmAnimator.getInstance().applyWalkOffset(resultMatrix, tickDelta, hand);
            ArmAnimator.getInstance().applyStrafe(resultMatrix, tickDelta, hand);
        }
        
        resultMatrix.mul(partMatrix);
        applyExplicitPoseOffset(resultMatrix, player, hand, tickDelta);
        ArmAnimator.getInstance().applyAnimationRotation(resultMatrix);
        if (ArmAnimator.enabled) {
            ArmAnimator.getInstance().applyHandPose(resultMatrix, tickDelta, hand);
        }
        // Stored before it is set on the part. storeHandMatrix keeps its own copy, so later
        // changes to resultMatrix do not alter what getHandMatrix returns.
        storeHandMatrix(player, hand, resultMatrix);
        part2.punchy$setExplicitTransform(resultMatrix);
    }

    /**
     * Keeps one matrix per arm for the current world tick. A new tick clears both entries first,
     * so getHandMatrix never pairs one arm from an older tick with the other.
     */
    private static void storeHandMatrix(net.minecraft.class_746 player, net.minecraft.class_1306 hand, Matrix4f matrix) {
        if (player == null || hand == null || matrix == null || player.method_37908() == null) return;
        long worldTime = player.method_37908().method_8510();
        if (worldTime != lastWorldTime) {
            handMatrices.clear();
            lastWorldTime = worldTime;
        }
        handMatrices.put(hand, new Matrix4f(matrix));
    }

    /**
     * Adds the item-specific offset and rotation to an arm matrix. The displayed stack picks a
     * tool kind and an item profile. The base hand profile and the item profile are blended by
     * scaleBlend, and the item profile's rotations are first scaled by the sway blend. Example:
     * hand offsetX 0, item offsetX 0.5 and scaleBlend 0.4 give tx 0.2, which becomes 3.2 after the
     * ×16 step.
     */
    private static void applyExplicitPoseOffset(Matrix4f matrix, net.minecraft.class_746 player, net.minecraft.class_1306 hand, float tickDelta) {
        if (player == null || hand == null) return;
        boolean isLeftHand = hand == net.minecraft.class_1306.field_6182;
        net.minecraft.class_1799 handStack = player.method_5998(getHandSide(player, hand));
        net.minecraft.class_1799 workingStack = ActionResolver.resolveDisplayedStack(player, hand, handStack);
        // ToolKind.a_4 is the kind used when the classifier finds none.
        ToolKind toolKind = ItemClassifier.resolveToolKind(workingStack, ToolKind.a_4);
        // An item with its own profile for this side forces scaleBlend to 1, so the item profile
        // applies in full regardless of sway or hiding.
        boolean hasOverride = !workingStack.method_7960() && ToolTransformManager.hasItemProfile(workingStack, isLeftHand);
        ToolTransformManager.ItemTransform itemProfile = ToolTransformManager.getItemProfile(workingStack, toolKind, isLeftHand);
        // On an empty main-slot hand of a player for whom method_5809 holds, the profile keeps its
        // offsets and scale but loses its rotations.
        boolean handEmptyFire = isEmptyHandFire(player, hand, handStack);
        if (handEmptyFire) {
            itemProfile = copyItemProfile(itemProfile);
        }

        if (!PunchyConfig.disableNativeItemPhysics()) {
            ArmInertia.getInstance().apply(matrix, player, hand, tickDelta);
        }

        ToolTransformManager.ItemTransform handProfile = ToolTransformManager.getBaseProfile(isLeftHand);
        // Without a base profile the hand uses scale 1 and no offset or rotation. A missing item
        // profile falls back to the hand profile, so the blend below changes nothing.
        if (handProfile == null) {
            handProfile = new ToolTransformManager.ItemTransform(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (itemProfile == null) {
            itemProfile = handProfile;
        }

        // During a swing, the hand profile's offsets and rotations are scaled by the damping; its
        // scale is kept.
        float swingDamp = getSwingDampening();
        if (swingDamp < 0.999f) {
            handProfile = new ToolTransformManager.ItemTransform(
                handProfile.scale,
                handProfile.offsetX * swingDamp,
                handProfile.offsetY * swingDamp,
                handProfile.offsetZ * swingDamp,
                handProfile.rotationX * swingDamp,
                handProfile.rotationY * swingDamp,
                handProfile.rotationZ * swingDamp
            );
        }
        // For ToolKind.e_2 the item profile is damped the same way.
        if (swingDamp < 0.999f && toolKind == ToolKind.e_2 && itemProfile != null) {
            itemProfile = new ToolTransformManager.ItemTransform(
                itemProfile.scale,
                itemProfile.offsetX * swingDamp,
                itemProfile.offsetY * swingDamp,
                itemProfile.offsetZ * swingDamp,
                itemProfile.rotationX * swingDamp,
                itemProfile.rotationY * swingDamp,
                itemProfile.rotationZ * swingDamp
            );
        }

        // itemBlend is the hand weight, reduced for ToolKind.e_2 by the attack progress, then
        // multiplied by the arm's eased scale. Example: weight 0.8, attack progress 0.5 and scale
        // 1 give 0.4.
        float itemBlend = getSwayScale(tickDelta, hand);
        ArmAnimator armAnimator;
        if (toolKind == ToolKind.e_2
            && (armAnimator = ArmAnimator.getInstance()) != null) {
            float swingProgress = net.minecraft.class_3532.method_15363(armAnimator.getAttackProgress(), 0.0f, 1.0f);
            itemBlend *= 1.0f - swingProgress;
        }
        itemBlend *= updateHandScale(hand, tickDelta);
        float scaleBlend = net.minecraft.class_3532.method_15363(itemBlend, 0.0f, 1.0f);
        if (hasOverride) {
            scaleBlend = 1.0f;
        }
        // The sway blend affects only the item profile's rotations, not its offsets or scale.
        float swayRaw = updateSwayBlend(hand, tickDelta);
        float swayBlend = net.minecraft.class_3532.method_15363(swayRaw, 0.0f, 1.0f);
        ToolTransformManager.ItemTransform itemProfileBlend = scaleItemProfile(itemProfile, swayBlend);

        // Each component moves from the hand profile toward the item profile by scaleBlend: 0
        // keeps the hand value and 1 takes the item value.
        float tx = handProfile.offsetX + (itemProfileBlend.offsetX - handProfile.offsetX) * scaleBlend;
        float ty = handProfile.offsetY + (itemProfileBlend.offsetY - handProfile.offsetY) * scaleBlend;
        float tz = handProfile.offsetZ + (itemProfileBlend.offsetZ - handProfile.offsetZ) * scaleBlend;
        float rx = handProfile.rotationX + (itemProfileBlend.rotationX - handProfile.rotationX) * scaleBlend;
        float ry = handProfile.rotationY + (itemProfileBlend.rotationY - handProfile.rotationY) * scaleBlend;
        float rz = handProfile.rotationZ + (itemProfileBlend.rotationZ - handProfile.rotationZ) * scaleBlend;
        float sc = handProfile.scale + (itemProfileBlend.scale - handProfile.scale) * scaleBlend;
        // Offsets are multiplied by 16, so 0.0625 becomes 1. translateLocal applies them in the
        // outer space, so the arm's rotation does not turn them. The rotation and uniform scale
        // are multiplied in on the arm's own axes.
        matrix.translateLocal(tx * 16.0f, ty * 16.0f, tz * 16.0f);
        matrix.mul(new Matrix4f()
            .rotateX((float) Math.toRadians(rx))
            .rotateY((float) Math.toRadians(ry))
            .rotateZ((float) Math.toRadians(rz))
            .scale(sc, sc, sc));
    }

    /**
     * True only for an empty stack on the arm that getHandSide maps to slot field_5808, while the
     * player's method_5809 holds.
     */
    private static boolean isEmptyHandFire(net.minecraft.class_746 player, net.minecraft.class_1306 hand, net.minecraft.class_1799 original) {
        if (player == null || hand == null || original == null) return false;
        if (!original.method_7960()) return false;
        if (!player.method_5809()) return false;
        net.minecraft.class_1268 slot = getHandSide(player, hand);
        return slot == net.minecraft.class_1268.field_5808;
    }

    /**
     * New profile with the same scale and offsets and all rotations set to 0; null stays null.
     */
    private static ToolTransformManager.ItemTransform copyItemProfile(ToolTransformManager.ItemTransform profile) {
        if (profile == null) return null;
        return new ToolTransformManager.ItemTransform(
            profile.scale,
            profile.offsetX,
            profile.offsetY,
            profile.offsetZ,
            0.0f,
            0.0f,
            0.0f
        );
    }

    /**
     * New profile whose rotations are multiplied by the factor after method_15363 with bounds 0
     * and 1; scale and offsets are kept.
     */
    private static ToolTransformManager.ItemTransform scaleItemProfile(ToolTransformManager.ItemTransform profile, float scale) {
        if (profile == null) return null;
        float clamped = net.minecraft.class_3532.method_15363(scale, 0.0f, 1.0f);
        return new ToolTransformManager.ItemTransform(
            profile.scale,
            profile.offsetX,
            profile.offsetY,
            profile.offsetZ,
            profile.rotationX * clamped,
            profile.rotationY * clamped,
            profile.rotationZ * clamped
        );
    }

    /**
     * Copy of a handler result with its rotations zeroed. Position, scale, pivot, motion and sway
     * carry over, and physics goes through its own copy method when present.
     */
    private static CustomAnimationRegistry.ItemHandlerResult copyHandlerResult(CustomAnimationRegistry.ItemHandlerResult handler) {
        if (handler == null) return null;
        CustomAnimationRegistry.ItemHandlerResult copy = new CustomAnimationRegistry.ItemHandlerResult(
            handler.scale,
            handler.x,
            handler.y,
            handler.z,
            0.0f,
            0.0f,
            0.0f,
            handler.pivotX,
            handler.pivotY,
            handler.pivotZ,
            handler.motion
        );
        copy.swayX = handler.swayX;
        copy.swayY = handler.swayY;
        copy.swayZ = handler.swayZ;
        if (handler.physics != null) {
            copy.physics = handler.physics.copy();
        }
        return copy;
    }

    /**
     * Tilts the shared arm parent against the player's pitch from method_36455 while the alt
     * player plays one of two named clips. With start and end both 0, every nonzero pitch passes
     * and blend is 1, so the target is minus the pitch limited to 75 degrees: 40 gives -40 and -90
     * gives 75. For the first clip, with a positive pitch and an ArmAnimator present, the parent
     * also moves up by 20 × pitch / 90, so 45 moves it 10.
     */
    private static void applyPitchRotation(Matrix4f matrix, net.minecraft.class_746 player) {
        AnimationClip clip;
        if (matrix == null || player == null || !ActionResolver.altPlayer.isPlaying()
            || (clip = ActionResolver.altPlayer.getCurrentClip()) == null) {
            return;
        }
        String type = clip.getName();
        boolean primaryPose = StringDecoder.decode(2811).equals(type);
        boolean secondaryPose = StringDecoder.decode(2812).equals(type);
        if (!primaryPose && !secondaryPose) return;

        float pitch = player.method_36455();
        float absPitch = Math.abs(pitch);
        float start = primaryPose ? 0.0f : 0.0f;
        float maxVal = primaryPose ? 0.0f : 0.0f;
        if (absPitch <= start) return;
        float blend = class_3532.method_15363(maxVal <= start ? 1.0f : (absPitch - start) / (maxVal - start), 0.0f, 1.0f);
        float target = -(Math.min(absPitch, 75.0f) * Math.signum(pitch)) * blend;

        if (ArmAnimator.getInstance() == null) {
            matrix.rotateX((float) Math.toRadians(target));
        } else {
            matrix.rotate((float) Math.toRadians(target), 1.0f, 0.0f, 0.0f);
            if (primaryPose && pitch > 0.0f) {
                matrix.translate(0.0f, 20.0f * class_3532.method_15363(pitch / 90.0f, 0.0f, 1.0f), 0.0f);
            }
        }
    }

    /**
     * Lets the arm animator add its pendulum rotation to the shared parent, unless arm physics is
     * disabled or no animator exists.
     */
    private static void applySwayPhysics(Matrix4f matrix) {
        if (matrix == null) return;
        if (PunchyConfig.disableArmPhysics()) return;
        ArmAnimator animator = ArmAnimator.getInstance();
        if (animator == null) return;
        animator.applyPendulumRotation(matrix);
    }

    /**
     * Returns a fresh matrix for a part. If an explicit transform is set it is copied; otherwise
     * the matrix is built from translation by the pivot fields, rotations Z then Y then X, then
     * the scale fields. Null only for a null part.
     */
    static Matrix4f getPartMatrix(net.minecraft.class_630 part) {
        if (part == null) return null;
        if (part instanceof PoseTransformAccess part2) {
            Matrix4f explicit = part2.punchy$getExplicitTransform();
            if (explicit != null) {
                return new Matrix4f(explicit);
            }
        }

        Matrix4f matrix = new Matrix4f();
        matrix.translate(part.field_3657, part.field_3656, part.field_3655);
        matrix.rotateZ(part.field_3674);
        matrix.rotateY(part.field_3675);
        matrix.rotateX(part.field_3654);
        matrix.scale(part.field_37938, part.field_37939, part.field_37940);
        return matrix;
    }

    /**
     * Returns a translation, not a scale. With an explicit transform, it is the translation of the
     * part's own pose inverted times the explicit transform, which is how far the explicit matrix
     * moves the part beyond its own pose. Without one, it is the pivot's distance from the direct
     * pose base; otherwise zero.
     */
    private static Vector3f getPartScale(net.minecraft.class_630 part) {
        if (part == null) return new Vector3f();
        if (part instanceof PoseTransformAccess part2) {
            Matrix4f explicit = part2.punchy$getExplicitTransform();
            if (explicit != null) {
                Matrix4f original = new Matrix4f();
                original.translate(part.field_3657, part.field_3656, part.field_3655);
                original.rotateZ(part.field_3674);
                original.rotateY(part.field_3675);
                original.rotateX(part.field_3654);
                original.scale(part.field_37938, part.field_37939, part.field_37940);
                Matrix4f removed = new Matrix4f(original).invert().mul(explicit, new Matrix4f());
                return removed.getTranslation(new Vector3f());
            }
            if (part2.punchy$hasDirectPoseBase()) {
                float dx = part.field_3657 - part2.punchy$getDirectPoseBaseX();
                float dy = part.field_3656 - part2.punchy$getDirectPoseBaseY();
                float dz = part.field_3655 - part2.punchy$getDirectPoseBaseZ();
                return new Vector3f(dx, dy, dz);
            }
        }
        return new Vector3f();
    }

    /**
     * Without an explicit transform but with a direct pose base, returns the pivot's distance from
     * the base negated, with y and z swapped: dx 1, dy 2, dz 3 give (-1, -3, -2). Otherwise it
     * falls back to getPartScale, and parts without pose access give zero.
     */
    private static Vector3f getPartOffset(net.minecraft.class_630 part) {
        if (part == null) return new Vector3f();
        if (part instanceof PoseTransformAccess part2) {
            if (part2.punchy$getExplicitTransform() == null && part2.punchy$hasDirectPoseBase()) {
                float dx = part.field_3657 - part2.punchy$getDirectPoseBaseX();
                float dy = part.field_3656 - part2.punchy$getDirectPoseBaseY();
                float dz = part.field_3655 - part2.punchy$getDirectPoseBaseZ();
                return new Vector3f(-dx, -dz, -dy);
            }
            return getPartScale(part);
        }
        return new Vector3f();
    }

    /**
     * Turns the stack back by a part's rotation around a point. With a direct pose base and no
     * explicit transform, it undoes the rotation deltas from the base, putting the Z-field delta
     * on the second axis and the Y-field delta on the third. Otherwise it undoes the rotation read
     * from the part matrix. The translate, rotate, translate-back pair pivots the rotation on the
     * offset and is skipped when the offset is zero.
     */
    private static void applyPivotOffset(net.minecraft.class_4587 matrices, net.minecraft.class_630 part, Vector3f offset) {
        if (part == null) return;
        if (part instanceof PoseTransformAccess part2 && part2.punchy$getExplicitTransform() == null && part2.punchy$hasDirectPoseBase()) {
            float pitch = part.field_3654 - part2.punchy$getDirectPoseBaseXRot();
            float yaw = part.field_3675 - part2.punchy$getDirectPoseBaseYRot();
            float roll = part.field_3674 - part2.punchy$getDirectPoseBaseZRot();
            float px = offset == null ? 0.0f : offset.x;
            float py = offset == null ? 0.0f : offset.y;
            float pz = offset == null ? 0.0f : offset.z;
            if (px != 0.0f || py != 0.0f || pz != 0.0f) {
                matrices.method_46416(px, py, pz);
            }
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotation(-pitch));
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotation(-roll));
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotation(-yaw));
            if (px != 0.0f || py != 0.0f || pz != 0.0f) {
                matrices.method_46416(-px, -py, -pz);
            }
            return;
        }
        Matrix4f matrix = getPartMatrix(part);
        if (matrix == null) return;
        Quaternionf rotation = new Quaternionf();
        matrix.getUnnormalizedRotation(rotation);
        rotation.invert();
        float px = offset == null ? 0.0f : offset.x;
        float py = offset == null ? 0.0f : offset.y;
        float pz = offset == null ? 0.0f : offset.z;
        if (px != 0.0f || py != 0.0f || pz != 0.0f) {
            matrices.method_46416(px, py, pz);
        }
        matrices.method_22907(rotation);
        if (px != 0.0f || py != 0.0f || pz != 0.0f) {
            matrices.method_46416(-px, -py, -pz);
        }
    }

    /**
     * Moves the stack by the vector; null means no move.
     */
    private static void translateByVector(net.minecraft.class_4587 matrices, Vector3f offset) {
        if (offset == null) return;
        matrices.method_46416(offset.x, offset.y, offset.z);
    }

    /**
     * Marker item drawn at the item point while AnimationState.enabled is on.
     */
    private static final class_1799 EDITOR_MARKER_STACK = new class_1799(class_1802.field_8197);
    private static final class_1799 EDITOR_ALT_MARKER_STACK = new class_1799(class_1802.field_8737);

    private static final Vector3f ITEM_Z_OFFSET = new Vector3f(0.0f, 0.0f, 0.13f);
    /**
     * getProfileOffset adds these to the handler's pivot, so the profile point sits 0.14 lower and
     * 0.11 further along Z.
     */
    private static final float PROFILE_OFFSET_Y = -0.14f;
    private static final float PROFILE_OFFSET_Z = 0.11f;
    /**
     * applyProfileShift adds SHIFT_Y and PIVOT_Y_SHIFT_LARGE together for a net Y shift of 0.14 −
     * 0.17 = −0.03, plus −0.02 on Z and ±0.04 sideways.
     */
    private static final float SHIFT_Y = 0.14f;
    private static final float PIVOT_Y_SHIFT_LARGE = -0.17f;
    private static final float PIVOT_Z_SHIFT_NEG = -0.02f;
    private static final float SIDE_SHIFT_NEG = -0.04f;
    private static final float SIDE_SHIFT = 0.04f;
    private static final float PROFILE_SIDE_NEG = -0.04f;
    private static final float PROFILE_SIDE = 0.04f;

    /**
     * Rotates the stack by the handler's rotations around the given offset. The flag picks the
     * order: Z, X, Y when true and X, Y, Z when false, which give different results for combined
     * rotations. renderHeldItem passes its leftHanded flag here.
     */
    private static void applyItemProfile(net.minecraft.class_4587 matrices, Vector3f offset, CustomAnimationRegistry.ItemHandlerResult handler, boolean rightHand) {
        if (handler == null) return;
        float rx = handler.rotX;
        float ry = handler.rotY;
        float rz = handler.rotZ;
        float px = offset == null ? 0.0f : offset.x;
        float py = offset == null ? 0.0f : offset.y;
        float pz = offset == null ? 0.0f : offset.z;
        if (px != 0.0f || py != 0.0f || pz != 0.0f) {
            matrices.method_46416(px, py, pz);
        }

        if (rightHand) {
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rz));
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rx));
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(ry));
        } else {
            matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rx));
            matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(ry));
            matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(rz));
        }
        if (px != 0.0f || py != 0.0f || pz != 0.0f) {
            matrices.method_46416(-px, -py, -pz);
        }
    }

    /**
     * Moves the stack by the handler position plus a fixed shift: +0.04 sideways when the flag is
     * true and -0.04 when false, -0.03 on Y and -0.02 on Z. renderHeldItem passes leftHand here.
     */
    private static void applyProfileShift(net.minecraft.class_4587 matrices, CustomAnimationRegistry.ItemHandlerResult handler, boolean rightHand) {
        if (handler == null) return;
        float sideShift = SIDE_SHIFT;
        if (!rightHand) {
            sideShift = SIDE_SHIFT_NEG;
        }
        matrices.method_46416(handler.x + sideShift, handler.y + SHIFT_Y + PIVOT_Y_SHIFT_LARGE, handler.z + PIVOT_Z_SHIFT_NEG);
    }

    /**
     * Scale read from the primary part's matrix, or from the fallback's when the primary is null;
     * (1, 1, 1) when neither exists.
     */
    private static Vector3f resolveScaleVector(net.minecraft.class_630 primary, net.minecraft.class_630 fallback) {
        net.minecraft.class_630 effective = primary != null ? primary : fallback;
        if (effective == null) return new Vector3f(1.0f, 1.0f, 1.0f);
        Matrix4f matrix = getPartMatrix(effective);
        if (matrix == null) return new Vector3f(1.0f, 1.0f, 1.0f);
        return extractScale(matrix);
    }

    private static void scaleByPart(net.minecraft.class_4587 matrices, net.minecraft.class_630 primary, net.minecraft.class_630 fallback) {
        Vector3f scale = resolveScaleVector(primary, fallback);
        matrices.method_22905(scale.x, scale.y, scale.z);
    }

    /**
     * Scale as the lengths of the three basis columns, so rotation does not change it. A scale of
     * 2 along X under any rotation still gives 2 for x.
     */
    private static Vector3f extractScale(Matrix4f matrix) {
        Vector3f x = new Vector3f(matrix.m00(), matrix.m01(), matrix.m02());
        Vector3f y = new Vector3f(matrix.m10(), matrix.m11(), matrix.m12());
        Vector3f z = new Vector3f(matrix.m20(), matrix.m21(), matrix.m22());
        return new Vector3f(x.length(), y.length(), z.length());
    }

    /**
     * Overlay texture ids, built once at class load from decoded namespace and path strings.
     */
    private static final net.minecraft.class_2960 FREEZE_STAGE_0 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2826));
    private static final net.minecraft.class_2960 FREEZE_STAGE_1 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2827));
    private static final net.minecraft.class_2960 FREEZE_STAGE_2 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2828));
    private static final net.minecraft.class_2960 MUD_STAGE_1 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2829));
    private static final net.minecraft.class_2960 MUD_STAGE_2 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2830));
    private static final net.minecraft.class_2960 MUD_STAGE_3 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2831));
    private static final net.minecraft.class_2960 SWEAT_STAGE_1 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2832));
    private static final net.minecraft.class_2960 SWEAT_STAGE_2 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2833));
    private static final net.minecraft.class_2960 SWEAT_STAGE_3 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2834));
    private static final net.minecraft.class_2960 SWEAT_STAGE_4 = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2835));
    private static final net.minecraft.class_2960 BURN_TEXTURE_LARGE = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2836));
    /**
     * The flame sprite SPRITE_ID is looked up in ATLAS_ID, and ATLAS_LAYER_TEXTURE is the same id
     * used for the render layer.
     */
    private static final net.minecraft.class_2960 ATLAS_ID = net.minecraft.class_1059.field_5275;
    private static final net.minecraft.class_2960 ATLAS_LAYER_TEXTURE = net.minecraft.class_1059.field_5275;
    private static final net.minecraft.class_2960 SPRITE_ID = net.minecraft.class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2837));
    private static final net.minecraft.class_2960 BURN_TEXTURE_SMALL = net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2838));
    /**
     * Freeze masks read a 16 × 4 region of the overlay image, starting at (40, 28) for the right
     * arm and at (32, 60) for the left.
     */
    private static final int MASK_X_BASE = 40;
    private static final int MASK_Y_BASE = 28;
    private static final int MASK_X_ALT = 32;
    private static final int MASK_Y_ALT = 60;
    /**
     * MASK_CELL_H also splits a mask pixel's x into face and column in renderVoxelOverlayScaled,
     * so each face is four columns wide.
     */
    private static final int MASK_CELL_W = 16;
    private static final int MASK_CELL_H = 4;
    /**
     * Sweat masks read one 16 × 16 region at (40, 28) for both arms.
     */
    private static final int SWEAT_X_BASE = 40;
    private static final int SWEAT_W = 40;
    private static final int SWEAT_Y = 28;
    private static final int SWEAT_CELL_W = 16;
    private static final int SWEAT_CELL_H = 16;
    /**
     * Thickness of freeze voxels beyond the arm surface, in model pixels.
     */
    private static final float FREEZE_MASK_SCALE = 0.45f;
    /**
     * Sweat voxels are shrunk to 0.09 of a cell across and 0.65 in height, and stand 0.15 off the
     * arm.
     */
    private static final float SWEAT_SCALE_X = 0.09f;
    private static final float SWEAT_SCALE_Y = 0.65f;
    private static final float SWEAT_SCALE_Z = 0.15f;
    /**
     * Ticks over which updateBurnLevel rises toward 1 for sword-like stacks, and falls toward 0
     * for others.
     */
    private static final float SWAY_RISE_TICKS = 30.0f;
    private static final float SWAY_FALL_TICKS = 60.0f;
    /**
     * Holds both freeze and sweat masks, keyed by prefix, overlay id and side. Masks that load
     * successfully stay for the life of the class.
     */
    private static final Map<String, FreezeVoxelMask> FREEZE_MASK_CACHE = new HashMap<>();
    /**
     * Largest translation, and largest rotation in degrees, of the freeze shake at full progress.
     */
    private static final float SHAKE_POSITION_SCALE = 0.000765f;
    private static final float SHAKE_ROTATION_SCALE = 0.1275f;
    /**
     * Skin texture heights read by readTextureHeight, keyed by skin id.
     */
    private static final Map<net.minecraft.class_2960, Integer> BURN_HEIGHT_CACHE = new HashMap<>();
    /**
     * Item tag that isBlockLikeItem also treats as block-like.
     */
    private static final class_6862<net.minecraft.class_1792> FREEZE_ITEM_TAG = class_6862.method_40092(class_7924.field_41197,
        class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2839)));

    /**
     * Freeze progress is frozen ticks plus tickDelta over the required ticks, so 70 of 140 gives
     * 0.5. It is 0 when not frozen or when the requirement is not positive.
     */
    private static float getFreezeProgress(net.minecraft.class_742 player, float tickDelta) {
        if (player == null) return 0.0f;
        int ticksFrozen = player.method_32312();
        if (ticksFrozen <= 0) return 0.0f;
        int requiredTicks = player.method_32315();
        if (requiredTicks <= 0) return 0.0f;
        return net.minecraft.class_3532.method_15363((ticksFrozen + tickDelta) / (float) requiredTicks, 0.0f, 1.0f);
    }

    private static float smoothStep(float edge0, float edge1, float x) {
        float t = net.minecraft.class_3532.method_15363((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Picks a freeze overlay stage and draws it as voxels on the arm. The overlay shows only once
     * frozen ticks plus tickDelta reach 24; progress then counts from there over the required
     * ticks, and the stage changes at 0.33 and 0.66. Example: 140 required and 100 frozen give 76
     * / 140 ≈ 0.54, which is stage 1. renderArm passes hasSkinLayers as the rightArm argument.
     */
    private static void renderFreezeOverlay(net.minecraft.class_630 armPart, boolean leftHand, boolean rightArm, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_742 player, float tickDelta) {
        if (!PunchyConfig.enableFreezeArmOverlay()) return;
        float progress = getFreezeProgress(player, tickDelta);
        if (player != null) {
            float visibleAt = 24.0f;
            float current = player.method_32312() + tickDelta;
            if (current < visibleAt) return;
            int maxTicks = player.method_32315();
            if (maxTicks > 0) {
                progress = net.minecraft.class_3532.method_15363((current - visibleAt) / maxTicks, 0.0f, 1.0f);
            }
        }
        if (progress <= 0.0f) return;

        float stage1 = 0.0f;
        float stage2 = 0.0f;
        if (progress < 0.33f) {
            stage1 = 0.0f;
            stage2 = 0.0f;
        } else if (progress < 0.66f) {
            stage1 = 1.0f;
            stage2 = 0.0f;
        } else {
            stage1 = 0.0f;
            stage2 = 1.0f;
        }

        net.minecraft.class_2960 overlay = stage2 > 0.0f
            ? FREEZE_STAGE_2
            : stage1 > 0.0f
            ? FREEZE_STAGE_1
            : FREEZE_STAGE_0;
        renderOverlayLayer(armPart, matrices, vertexConsumers, light, overlay, leftHand, rightArm);
    }

    /**
     * Mud stage from MudTracker for this side. A stage of 0 or less draws nothing, 1 and 2 pick
     * their own textures, and anything higher uses stage 3.
     */
    private static void renderMudOverlay(net.minecraft.class_630 armPart, boolean leftHand, boolean rightArm, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light) {
        if (!PunchyConfig.enableMud()) return;
        net.minecraft.class_1306 hand = leftHand ? net.minecraft.class_1306.field_6182 : net.minecraft.class_1306.field_6183;
        int state = MudTracker.getMudStage(hand);
        if (state <= 0) return;
        net.minecraft.class_2960 overlay = state == 1
            ? MUD_STAGE_1
            : state == 2
            ? MUD_STAGE_2
            : MUD_STAGE_3;
        renderOverlayLayer(armPart, matrices, vertexConsumers, light, overlay, leftHand, rightArm);
    }

    /**
     * The sweat stage picks the texture, with 4 and above sharing stage 4. The intensity becomes
     * the vertex alpha, and nothing is drawn when either value is not positive.
     */
    private static void renderSweatOverlay(net.minecraft.class_630 armPart, boolean leftHand, boolean rightArm, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light) {
        if (!PunchyConfig.enableSweat()) return;
        int stage = SweatAnimator.getStage();
        if (stage <= 0) return;
        net.minecraft.class_2960 overlay = switch (stage) {
            case 1 -> SWEAT_STAGE_1;
            case 2 -> SWEAT_STAGE_2;
            case 3 -> SWEAT_STAGE_3;
            default -> SWEAT_STAGE_4;
        };
        float alpha = SweatAnimator.getIntensity();
        if (alpha <= 0.0f) return;
        FreezeVoxelMask mask = loadSweatMask(overlay, leftHand);
        renderVoxelOverlay(armPart, matrices, vertexConsumers, light, overlay, mask, leftHand, rightArm,
            SWEAT_SCALE_X, SWEAT_SCALE_Y, SWEAT_SCALE_Z, true, alpha);
    }

    /**
     * Draws the burn texture over the arm with an alpha from updateBurnLevel; below 0.001 nothing
     * is drawn. The alpha goes into the top byte with white RGB, so 0.5 gives 127 and the color
     * 0x7FFFFFFF.
     */
    private static void renderBurnOverlay(net.minecraft.class_630 armPart, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_742 player, net.minecraft.class_1306 hand, float tickDelta) {
        if (player == null || hand == null) return;
        if (!PunchyConfig.enableBurn()) return;
        net.minecraft.class_1799 stack = getHeldStack(player, hand);
        float alpha = updateBurnLevel(player, hand, stack, tickDelta);
        if (alpha <= 0.001f) return;
        int a = net.minecraft.class_3532.method_15340((int)(alpha * 255.0f), 0, 255);
        int color = (a << 24) | 0x00FFFFFF;
        net.minecraft.class_2960 loc = resolveBurnTexture(player);
        net.minecraft.class_4588 buffer = vertexConsumers.getBuffer(net.minecraft.class_1921.method_23580(loc));
        armPart.method_22699(matrices, buffer, light, net.minecraft.class_4608.field_21444, color);
    }

    /**
     * Uses the small burn texture when the skin image is at most 32 pixels high. Otherwise it uses
     * the large one, including when the skin id or height is unknown.
     */
    private static net.minecraft.class_2960 resolveBurnTexture(net.minecraft.class_742 player) {
        if (player == null) return BURN_TEXTURE_LARGE;
        net.minecraft.class_2960 skin = getArmItemId(player);
        if (skin == null) return BURN_TEXTURE_LARGE;
        Integer height = BURN_HEIGHT_CACHE.get(skin);
        if (height == null) {
            height = readTextureHeight(skin);
            BURN_HEIGHT_CACHE.put(skin, height);
        }
        if (height != null && height <= 32) {
            return BURN_TEXTURE_SMALL;
        }
        return BURN_TEXTURE_LARGE;
    }

    /**
     * Reads an image resource and returns its height. Null comes back when the resource is missing
     * or reading fails. The stream is closed by try-with-resources.
     */
    private static Integer readTextureHeight(net.minecraft.class_2960 loc) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        Optional<net.minecraft.class_3298> resource = mc.method_1478().method_14486(loc);
        if (resource.isEmpty()) return null;
        try (java.io.InputStream stream = resource.get().method_14482()) {
            net.minecraft.class_1011 image = net.minecraft.class_1011.method_4309(stream);
            return image.method_4323();
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Freeze and mud overlays share this path: the freeze-region mask, 0.45 thickness, full-size
     * cells, full alpha and the non-entity layer choice.
     */
    private static void renderOverlayLayer(net.minecraft.class_630 armPart, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_2960 overlayId, boolean leftHand, boolean rightArm) {
        FreezeVoxelMask mask = loadFreezeMask(overlayId, leftHand);
        renderVoxelOverlay(armPart, matrices, vertexConsumers, light, overlayId, mask, leftHand, rightArm,
            FREEZE_MASK_SCALE, 1.0f, 1.0f, false, 1.0f);
    }

    /**
     * Same as the scaled form, with a starting height of 6 model pixels.
     */
    private static void renderVoxelOverlay(net.minecraft.class_630 armPart, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_2960 overlayId, FreezeVoxelMask mask, boolean leftHand, boolean rightArm, float thickness, float widthScale, float heightScale, boolean preferEntityLayer, float alpha) {
        renderVoxelOverlayScaled(armPart, matrices, vertexConsumers, light, overlayId, mask, leftHand, rightArm,
            thickness, widthScale, heightScale, preferEntityLayer, alpha, 6.0f);
    }

    /**
     * Turns each opaque mask pixel into a small textured box around the arm part. A pixel's x
     * divided by 4 picks the face (0 is the +X side, 1 the -Z side, 2 the -X side, 3 the +Z side),
     * the remainder picks the column, and y gives the row above startY. For freeze, pixel (5, 2)
     * is face 1 column 1: x from startX+1 to startX+2, z -2.45 to -2, y 8 to 9. The rightArm flag
     * makes the arm 3 wide instead of 4 and drops rows 0, 1 and 3 on faces 1 and 3.
     */
    private static void renderVoxelOverlayScaled(net.minecraft.class_630 armPart, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_2960 overlayId, FreezeVoxelMask mask, boolean leftHand, boolean rightArm, float thickness, float widthScale, float heightScale, boolean preferEntityLayer, float alpha, float scale) {
        if (mask == null || mask.pixels.isEmpty()) return;
        float armWidth = rightArm ? 3.0f : 4.0f;
        // The left arm starts at -1; otherwise the start is -2 for the 3-wide case and -3 for the
        // 4-wide case.
        float minX = leftHand ? -1.0f : (rightArm ? -2.0f : -3.0f);
        float maxX = minX + armWidth;
        float startX = minX;
        float endX = maxX;
        float minZ = -2.0f;
        float maxZ = 2.0f;
        boolean slim = rightArm;
        float startY = scale;
        float cellSize = 1.0f;

        matrices.method_22903();
        // The part's transform and a 1/16 scale put the box coordinates in model pixels on the
        // arm.
        armPart.method_22703(matrices);
        matrices.method_22905(0.0625f, 0.0625f, 0.0625f);

        net.minecraft.class_4588 buffer = vertexConsumers.getBuffer(preferEntityLayer
            ? net.minecraft.class_1921.method_23580(overlayId)
            : net.minecraft.class_1921.method_23578(overlayId));
        net.minecraft.class_4587.class_4665 pose = matrices.method_23760();

        for (FreezeVoxelMask.Pixel pixel : mask.pixels) {
            int face = pixel.x / MASK_CELL_H;
            int cellX = pixel.x % MASK_CELL_H;
            if (slim && (face == 1 || face == 3) && (pixel.y == 0 || pixel.y == 3 || pixel.y == 1)) {
                continue;
            }

            float y = startY + pixel.y * 1.0f;
            float y2 = y + 1.0f;
            float x;
            float x2;
            float z;
            float z2;

            if (face == 0) {
                z = -2.0f + cellX;
                z2 = z + 1.0f;
                x = endX;
                x2 = endX + thickness;
                // The first and last columns are widened by the thickness, so neighbouring faces
                // meet at the corners.
                if (cellX == 0) z -= thickness;
                if (cellX == MASK_CELL_H - 1) z2 += thickness;
            } else if (face == 1) {
                x = startX + cellX;
                x2 = x + 1.0f;
                z = -2.0f - thickness;
                z2 = -2.0f;
                if (cellX == 0) x -= thickness;
                if (cellX == MASK_CELL_H - 1) x2 += thickness;
            } else if (face == 2) {
                z = -2.0f + cellX;
                z2 = z + 1.0f;
                x = startX - thickness;
                x2 = startX;
                if (cellX == 0) z -= thickness;
                if (cellX == MASK_CELL_H - 1) z2 += thickness;
            } else {
                x = startX + cellX;
                x2 = x + 1.0f;
                z = 2.0f;
                z2 = 2.0f + thickness;
                if (cellX == 0) x -= thickness;
                if (cellX == MASK_CELL_H - 1) x2 += thickness;
            }

            // Shrinking keeps each box centred in its cell. widthScale 0.09 trims 0.455 from each
            // side across the face, and heightScale 0.65 trims 0.175 from top and bottom.
            if (widthScale < 1.0f || heightScale < 1.0f) {
                float dx = (1.0f - widthScale) * 0.5f;
                float dy = (1.0f - heightScale) * 0.5f;
                if (face != 0 && face != 2) {
                    x += dx;
                    x2 -= dx;
                    y += dy;
                    y2 -= dy;
                } else {
                    z += dx;
                    z2 -= dx;
                    y += dy;
                    y2 -= dy;
                }
            }

            emitBoxAlpha(pose, buffer, x, x2, y, y2, z, z2, pixel.u0, pixel.v0, pixel.u1, pixel.v1, light, alpha);
        }

        matrices.method_22909();
    }

    private static void emitBox(net.minecraft.class_4587.class_4665 pose, net.minecraft.class_4588 buffer, float x1, float x2, float y1, float y2, float z1, float z2, float u0, float v0, float u1, float v1, int light) {
        emitVertex(pose, buffer, x1, y2, z1, u0, v0, light, 0.0f, 1.0f, 0.0f);
        emitVertex(pose, buffer, x2, y2, z1, u1, v0, light, 0.0f, 1.0f, 0.0f);
        emitVertex(pose, buffer, x2, y2, z2, u1, v1, light, 0.0f, 1.0f, 0.0f);
        emitVertex(pose, buffer, x1, y2, z2, u0, v1, light, 0.0f, 1.0f, 0.0f);

        emitVertex(pose, buffer, x1, y1, z2, u0, v1, light, 0.0f, -1.0f, 0.0f);
        emitVertex(pose, buffer, x2, y1, z2, u1, v1, light, 0.0f, -1.0f, 0.0f);
        emitVertex(pose, buffer, x2, y1, z1, u1, v0, light, 0.0f, -1.0f, 0.0f);
        emitVertex(pose, buffer, x1, y1, z1, u0, v0, light, 0.0f, -1.0f, 0.0f);

        emitVertex(pose, buffer, x1, y1, z1, u0, v0, light, 0.0f, 0.0f, -1.0f);
        emitVertex(pose, buffer, x2, y1, z1, u1, v0, light, 0.0f, 0.0f, -1.0f);
        emitVertex(pose, buffer, x2, y2, z1, u1, v1, light, 0.0f, 0.0f, -1.0f);
        emitVertex(pose, buffer, x1, y2, z1, u0, v1, light, 0.0f, 0.0f, -1.0f);

        emitVertex(pose, buffer, x1, y2, z2, u0, v1, light, 0.0f, 0.0f, 1.0f);
        emitVertex(pose, buffer, x2, y2, z2, u1, v1, light, 0.0f, 0.0f, 1.0f);
        emitVertex(pose, buffer, x2, y1, z2, u1, v0, light, 0.0f, 0.0f, 1.0f);
        emitVertex(pose, buffer, x1, y1, z2, u0, v0, light, 0.0f, 0.0f, 1.0f);

        emitVertex(pose, buffer, x1, y1, z2, u0, v1, light, -1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x1, y2, z2, u1, v1, light, -1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x1, y2, z1, u1, v0, light, -1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x1, y1, z1, u0, v0, light, -1.0f, 0.0f, 0.0f);

        emitVertex(pose, buffer, x2, y1, z1, u0, v0, light, 1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x2, y2, z1, u1, v0, light, 1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x2, y2, z2, u1, v1, light, 1.0f, 0.0f, 0.0f);
        emitVertex(pose, buffer, x2, y1, z2, u0, v1, light, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Emits the six faces of a box as quads of four vertices with axis normals. Every face uses
     * the same UV rectangle, so each box shows one texel's colour.
     */
    private static void emitBoxAlpha(net.minecraft.class_4587.class_4665 pose, net.minecraft.class_4588 buffer, float x1, float x2, float y1, float y2, float z1, float z2, float u0, float v0, float u1, float v1, int light, float alpha) {
        emitVertexAlpha(pose, buffer, x1, y2, z1, u0, v0, light, 0.0f, 1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z1, u1, v0, light, 0.0f, 1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z2, u1, v1, light, 0.0f, 1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y2, z2, u0, v1, light, 0.0f, 1.0f, 0.0f, alpha);

        emitVertexAlpha(pose, buffer, x1, y1, z2, u0, v1, light, 0.0f, -1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y1, z2, u1, v1, light, 0.0f, -1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y1, z1, u1, v0, light, 0.0f, -1.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y1, z1, u0, v0, light, 0.0f, -1.0f, 0.0f, alpha);

        emitVertexAlpha(pose, buffer, x1, y1, z1, u0, v0, light, 0.0f, 0.0f, -1.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y1, z1, u1, v0, light, 0.0f, 0.0f, -1.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z1, u1, v1, light, 0.0f, 0.0f, -1.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y2, z1, u0, v1, light, 0.0f, 0.0f, -1.0f, alpha);

        emitVertexAlpha(pose, buffer, x1, y2, z2, u0, v1, light, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z2, u1, v1, light, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y1, z2, u1, v0, light, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y1, z2, u0, v0, light, 0.0f, 0.0f, 1.0f, alpha);

        emitVertexAlpha(pose, buffer, x1, y1, z2, u0, v1, light, -1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y2, z2, u1, v1, light, -1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y2, z1, u1, v0, light, -1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x1, y1, z1, u0, v0, light, -1.0f, 0.0f, 0.0f, alpha);

        emitVertexAlpha(pose, buffer, x2, y1, z1, u0, v0, light, 1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z1, u1, v0, light, 1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y2, z2, u1, v1, light, 1.0f, 0.0f, 0.0f, alpha);
        emitVertexAlpha(pose, buffer, x2, y1, z2, u0, v1, light, 1.0f, 0.0f, 0.0f, alpha);
    }

    private static void emitVertex(net.minecraft.class_4587.class_4665 pose, net.minecraft.class_4588 buffer, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
        buffer.method_22918(pose.method_23761(), x, y, z)
            .method_1336(255, 255, 255, 255)
            .method_22913(u, v)
            .method_22922(net.minecraft.class_4608.field_21444)
            .method_60803(light)
            .method_60831(pose, nx, ny, nz);
    }

    /**
     * Writes one vertex in white with the given alpha turned into 0 to 255, so 0.5 becomes 127.
     */
    private static void emitVertexAlpha(net.minecraft.class_4587.class_4665 pose, net.minecraft.class_4588 buffer, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz, float alpha) {
        int a = net.minecraft.class_3532.method_15340((int)(alpha * 255.0f), 0, 255);
        buffer.method_22918(pose.method_23761(), x, y, z)
            .method_1336(255, 255, 255, a)
            .method_22913(u, v)
            .method_22922(net.minecraft.class_4608.field_21444)
            .method_60803(light)
            .method_60831(pose, nx, ny, nz);
    }

	    /**
	     * Freeze mask from the 16 × 4 region, with the left arm read from the alternate position.
	     */
	    private static FreezeVoxelMask loadFreezeMask(net.minecraft.class_2960 overlayId, boolean leftHand) {
	        return loadVoxelMask(overlayId, leftHand, StringDecoder.decode(2820), MASK_X_BASE, MASK_Y_BASE, MASK_X_ALT, MASK_Y_ALT, MASK_CELL_W, MASK_CELL_H);
	    }

	    /**
	     * Sweat mask from the same 16 × 16 region for either arm.
	     */
	    private static FreezeVoxelMask loadSweatMask(net.minecraft.class_2960 overlayId, boolean leftHand) {
	        return loadVoxelMask(overlayId, leftHand, StringDecoder.decode(2821), SWEAT_X_BASE, SWEAT_Y, SWEAT_X_BASE, SWEAT_Y, SWEAT_CELL_W, SWEAT_CELL_H);
	    }

	    /**
	     * Loads and caches the opaque pixels of one region of an overlay image. The key joins
	     * prefix, overlay id and side, so each texture has one mask per side. Each pixel with
	     * alpha above 0 keeps its place in the region and the UV of its single texel; in a 64-wide
	     * image at maskX 40, column 0 covers u 0.625 to 0.640625. A missing resource or a failed
	     * read returns null and stores nothing, so the load is tried again on the next call.
	     */
	    private static FreezeVoxelMask loadVoxelMask(net.minecraft.class_2960 overlayId, boolean leftHand, String cachePrefix, int baseX, int baseY, int altX, int altY, int cellW, int cellH) {
	        String cacheKey = cachePrefix + ":" + overlayId + ":" + (leftHand ? StringDecoder.decode(596) : StringDecoder.decode(866));
	        FreezeVoxelMask cached = FREEZE_MASK_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        Optional<net.minecraft.class_3298> resource = mc.method_1478().method_14486(overlayId);
        if (resource.isEmpty()) return null;

        try (java.io.InputStream stream = resource.get().method_14482()) {
            net.minecraft.class_1011 image = net.minecraft.class_1011.method_4309(stream);
            int width = image.method_4307();
            int height = image.method_4323();
            List<FreezeVoxelMask.Pixel> pixels = new ArrayList<>();
	            int maskX = leftHand ? altX : baseX;
	            int maskY = leftHand ? altY : baseY;
	            for (int y = 0; y < cellH; y++) {
	                for (int x = 0; x < cellW; x++) {
	                    int argb = image.method_61940(maskX + x, maskY + y);
	                    int alpha = (argb >> 24) & 0xFF;
	                    if (alpha <= 0) continue;
	                    float u0 = (float) (maskX + x) / width;
	                    float v0 = (float) (maskY + y) / height;
	                    float u1 = (float) (maskX + x + 1) / width;
	                    float v1 = (float) (maskY + y + 1) / height;
                    pixels.add(new FreezeVoxelMask.Pixel(x, y, u0, v0, u1, v1));
                }
            }
            FreezeVoxelMask mask = new FreezeVoxelMask(pixels);
            FREEZE_MASK_CACHE.put(cacheKey, mask);
            return mask;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Opaque pixels of a mask region. Pixel holds the column and row inside the region and the UV
     * bounds of that one texel.
     */
    record FreezeVoxelMask(List<Pixel> pixels) {

        record Pixel(int x, int y, float u0, float v0, float u1, float v1) {
        }
    }

    /**
     * Eased value together with the time of its last update; a negative lastTime marks it as not
     * started.
     */
    static final class TimedValue {
        float value = 0.0f;
        float lastTime = -1.0f;
    }

    /**
     * True for any of eight specific items; false for null or empty stacks.
     */
    private static boolean isSwordLike(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31574(net.minecraft.class_1802.field_8187)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_8354)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_8135)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_8894)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_8183)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_8814)) return true;
        if (stack.method_31574(net.minecraft.class_1802.field_17346)) return true;
        return stack.method_31574(net.minecraft.class_1802.field_23842);
    }

    /**
     * Eases the burn alpha for one arm toward 1 over 30 ticks for sword-like stacks, and toward 0
     * over 60 ticks for others. The first call only records the time. When the main player's
     * active hand is this arm, one named action resets a sword-like stack to 0 and another holds a
     * non-sword value. Example: starting at 0 with a sword, 3 ticks give 0.1 and the next 3 give
     * 0.19.
     */
    private static float updateBurnLevel(net.minecraft.class_742 player, net.minecraft.class_1306 hand, net.minecraft.class_1799 stack, float tickDelta) {
        if (player == null || hand == null || player.method_37908() == null) return 0.0f;

        boolean sword = isSwordLike(stack);
        String playingType = ActionGate.getCurrentAction();
        net.minecraft.class_1306 mirrorHand = ActionResolver.mainPlayer.getActiveHand();
        boolean mirrorOnHand = mirrorHand != null && mirrorHand == hand;

        TimedValue state = swaySates.computeIfAbsent(hand, k -> new TimedValue());
        float now = player.method_37908().method_8510() + tickDelta;
        if (state.lastTime < 0.0f) {
            state.lastTime = now;
            state.value = 0.0f;
            return 0.0f;
        }

        if (mirrorOnHand && sword && StringDecoder.decode(2023).equals(playingType)) {
            state.value = 0.0f;
            state.lastTime = now;
            return 0.0f;
        }

        if (mirrorOnHand && !sword && StringDecoder.decode(2024).equals(playingType)) {
            state.lastTime = now;
            return state.value;
        }

        // now is the world's method_8510 plus tickDelta, so the fade advances with game time and
        // not with the number of frames.
        float duration = now - state.lastTime;
        state.lastTime = now;

        float targetAlpha = sword ? 1.0f : 0.0f;
        float fadeTime = sword ? SWAY_RISE_TICKS : SWAY_FALL_TICKS;
        float step = fadeTime <= 0.0f ? 1.0f : net.minecraft.class_3532.method_15363(duration / fadeTime, 0.0f, 1.0f);
        state.value = net.minecraft.class_3532.method_15363(state.value + (targetAlpha - state.value) * step, 0.0f, 1.0f);

        return state.value;
    }

    /**
     * Shakes the stack by method_15374 of field_6012 plus tickDelta, with a different rate and
     * phase per axis, all scaled by freeze progress. At progress 1 the translation reaches
     * 0.000765 and the rotations 0.1275 degrees.
     */
    private static void applyFreezeShake(net.minecraft.class_4587 matrices, net.minecraft.class_742 player, float tickDelta) {
        if (!PunchyConfig.enableFreezeShake()) return;
        float progress = getFreezeProgress(player, tickDelta);
        if (progress <= 0.0f) return;
        float time = player.field_6012 + tickDelta;
        float poseScale = SHAKE_POSITION_SCALE * progress;
        float rotateScale = SHAKE_ROTATION_SCALE * progress;
        float px = net.minecraft.class_3532.method_15374(time * 3.2f) * poseScale;
        float py = net.minecraft.class_3532.method_15374(time * 4.6f + 1.7f) * poseScale * 0.6f;
        float pz = net.minecraft.class_3532.method_15374(time * 2.4f + 2.1f) * poseScale;
        float rx = net.minecraft.class_3532.method_15374(time * 5.1f) * rotateScale;
        float ry = net.minecraft.class_3532.method_15374(time * 4.3f + 0.5f) * rotateScale;
        matrices.method_46416(px, py, pz);
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(rx));
        matrices.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(ry));
    }

    /**
     * Draws one arm with its skin, then its overlays in this order: burn, freeze, mud, sweat, and
     * flames while method_5809 holds and enhanced fire effects are on. With skin layers the arm is
     * first moved half a model pixel, 0.03125, toward +X for the left arm and -X for the right.
     */
    private static void renderArm(net.minecraft.class_591 model, net.minecraft.class_742 player, net.minecraft.class_1306 hand, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, net.minecraft.class_2960 skinLocation, boolean hasSkinLayers, float tickDelta) {
        net.minecraft.class_630 armPart = hand == net.minecraft.class_1306.field_6182 ? model.field_27433 : model.field_3401;
        boolean handLeft = hand == net.minecraft.class_1306.field_6182;

        matrices.method_22903();
        if (hasSkinLayers) {
            float dir = handLeft ? 1.0f : -1.0f;
            matrices.method_46416(dir * 0.5f / 16.0f, 0.0f, 0.0f);
        }
        applyHandPreset(matrices, handLeft);
        applyFreezeShake(matrices, player, tickDelta);
        net.minecraft.class_4588 buffer = vertexConsumers.getBuffer(net.minecraft.class_1921.method_23580(skinLocation));
        armPart.method_22698(matrices, buffer, light, net.minecraft.class_4608.field_21444);
        renderBurnOverlay(armPart, matrices, vertexConsumers, light, player, handLeft ? class_1306.field_6182 : class_1306.field_6183, tickDelta);
        renderFreezeOverlay(armPart, handLeft, hasSkinLayers, matrices, vertexConsumers, light, player, tickDelta);
        renderMudOverlay(armPart, handLeft, hasSkinLayers, matrices, vertexConsumers, light);
        renderSweatOverlay(armPart, handLeft, hasSkinLayers, matrices, vertexConsumers, light);
        if (player.method_5809()) {
            // Flames are drawn inside the arm part's transform, in their own push, so that
            // transform does not carry over to later draws.
            matrices.method_22903();
            armPart.method_22703(matrices);
            if (!PunchyConfig.disableEnhancedFireArmEffects()) {
                renderFireFlames(matrices, vertexConsumers);
            }
            matrices.method_22909();
        }
        matrices.method_22909();
    }

    /**
     * Removes a part's explicit transform, so getPartMatrix falls back to the part's own fields.
     * Null parts and parts without pose access are ignored.
     */
    private static void clearExplicitTransform(net.minecraft.class_630 part) {
        if (part == null) return;
        if (!(part instanceof PoseTransformAccess part2)) return;
        part2.punchy$setExplicitTransform(null);
    }

    /**
     * Draws the item for one arm. The main arm uses the main stack. The other arm uses the offhand
     * stack while that slot is in use, and ActionGate's display stack otherwise; the resolver may
     * then replace it. The stack is set up from the arm and moved to the item pivot and profile.
     * The item is then tried in turn by the boat, minecart, block, custom model and facade
     * renderers, then the map path, then the held-item renderer. Every return after the push pops
     * first.
     */
    private static void renderHeldItem(net.minecraft.class_759 heldItemRenderer, net.minecraft.class_591 model, net.minecraft.class_746 player, net.minecraft.class_1306 hand, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, Matrix4f handMatrix, net.minecraft.class_630 armPart, net.minecraft.class_630 pivotPart, net.minecraft.class_630 itemPart, float tickDelta) {
        boolean handRight = player.method_6068() == net.minecraft.class_1306.field_6183;
        net.minecraft.class_1799 originalStack = hand == net.minecraft.class_1306.field_6183
            ? (handRight ? player.method_6047() : player.method_6115() && player.method_6058() == net.minecraft.class_1268.field_5810 ? player.method_6079() : ActionGate.getOffhandDisplayStack(player))
            : (!handRight ? player.method_6047() : player.method_6115() && player.method_6058() == net.minecraft.class_1268.field_5810 ? player.method_6079() : ActionGate.getOffhandDisplayStack(player));
        net.minecraft.class_1799 stack = ActionResolver.resolveDisplayedStack(player, hand, originalStack);
        boolean leftHand = hand == net.minecraft.class_1306.field_6182;
        net.minecraft.class_1268 interactionHand = getHandSide(player, hand);
        boolean flag = stack.method_31574(net.minecraft.class_1802.field_8828);
        boolean isSpyglass = stack.method_31574(net.minecraft.class_1802.field_8777);
        boolean modelDisabled = isDisabledItemModel(stack);
        ItemDisplayCategory category = modelDisabled ? ItemDisplayCategory.h : ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
        CustomAnimationRegistry.ItemHandlerResult handler = modelDisabled
            ? CustomAnimationRegistry.getDefault(ItemDisplayCategory.h, leftHand)
            : CustomAnimationRegistry.resolve(stack, category, leftHand);
        boolean emptyFireOverride = isEmptyHandFire(player, hand, originalStack);
        if (emptyFireOverride) {
            handler = copyHandlerResult(handler);
        }

        matrices.method_22903();
        model.method_2803(hand, matrices);
        applyFreezeShake(matrices, player, tickDelta);
        if (!PunchyConfig.disableNativeItemPhysics()) {
            HandBob.getInstance().apply(matrices, hand, tickDelta);
        }
        // Turns the arm's frame by -90 around field_40714 and by 180 around field_40716 before the
        // fixed hand offset.
        matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90.0f));
        matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));

        boolean hasWorldModel = HeldItemModelManager.getInstance().hasCustomModel(stack);
        if (!isSpyglass && !flag && !hasWorldModel && !PunchyConfig.disableNativeItemPhysics()) {
            WeaponSway.getInstance().markHeld(interactionHand);
        }

        // Fixed hand offset: ±1/16 sideways depending on side, 0.125 on Y and -0.625 on Z.
        matrices.method_46416((leftHand ? -1.0f : 1.0f) / 16.0f, 0.125f, -0.625f);

        if (!PunchyConfig.disableBoatFirstPersonAnimations()) {
        }

        // An empty hand stops here, after the arm offsets, with the stack popped.
        if (stack.method_7960()) {
            matrices.method_22909();
            return;
        }

        // The pivot comes from the loaded offsets, plus the item part's own offset in sixteenths
        // when the part exists.
        Vector3f pivotOffset = itemPart != null ? getArmPivotOffset(itemPart, pivotPart, leftHand) : null;
        if (itemPart != null && pivotOffset != null) {
            Vector3f partOffset = getPartOffset(itemPart).mul(0.0625f);
            pivotOffset = new Vector3f(pivotOffset).add(partOffset);
        }
        translateByVector(matrices, pivotOffset);

        Vector3f postScale = new Vector3f();
        Vector3f profileOffset = new Vector3f();
        if (handler != null) {
            postScale.set(handler.pivotX, handler.pivotY, handler.pivotZ);
            profileOffset = getProfileOffset(handler, leftHand);
        }

        // The part's rotation is undone around the profile point. The stack is then scaled by the
        // part and handler scale before moving to the handler pivot.
        applyPivotOffset(matrices, itemPart, profileOffset);
        Vector3f scaleVec = resolveScaleVector(itemPart, pivotPart);
        matrices.method_22905(scaleVec.x, scaleVec.y, scaleVec.z);
        if (handler != null && handler.scale != 1.0f) {
            matrices.method_22905(handler.scale, handler.scale, handler.scale);
        }
        if (postScale.x != 0.0f || postScale.y != 0.0f || postScale.z != 0.0f) {
            matrices.method_46416(postScale.x, postScale.y, postScale.z);
        }

        // With a handler, profileOffset is the pivot plus the profile shifts, so subtracting the
        // pivot leaves only the shifts: (0.04, -0.14, 0.11) for the left hand and (-0.04, -0.14,
        // 0.11) for the right.
        Vector3f extraOffset = new Vector3f(profileOffset).sub(postScale);
        // The view position is recorded inside its own push, so the marker and the extra move do
        // not affect the item.
        if (itemPart != null && handler != null) {
            matrices.method_22903();
            matrices.method_46416(extraOffset.x, extraOffset.y, extraOffset.z);
            HeldBlockRenderer2.recordViewPosition(player, hand, matrices);
            if (AnimationState.enabled) {
                matrices.method_22905(scaleVec.x * 0.1f, scaleVec.y * 0.1f, scaleVec.z * 0.1f);
                heldItemRenderer.method_3233(player, EDITOR_MARKER_STACK, net.minecraft.class_811.field_4319, false, matrices, vertexConsumers, light);
            }
            matrices.method_22909();
        }
        // Chooses the rotation order in applyItemProfile. It is true for stacks HeldBlockRenderer
        // can draw and for items field_8249 and field_8105.
        boolean leftHanded = HeldBlockRenderer.canRenderHeldBlock(stack)
            || stack.method_31574(net.minecraft.class_1802.field_8249)
            || stack.method_31574(net.minecraft.class_1802.field_8105);

        // Physics counts as active when motion is something other than NONE and physics is absent
        // or not explicitly disabled; a null enabled value counts as on.
        boolean handlerActive = handler != null && handler.motion != null && handler.motion != CustomAnimationRegistry.Motion.NONE
            && (handler.physics == null || !Boolean.FALSE.equals(handler.physics.enabled));

        boolean mirrorEating = ActionResolver.mainPlayer.suppressesItemPhysics(tickDelta, hand);
        Matrix4f handlerMatrix = new Matrix4f(matrices.method_23760().method_23761());
        Matrix4f tempHandler = null;
        // With active motion, the style physics are applied before the profile rotation, so they
        // move in the unrotated frame. Otherwise they are applied after it and follow the rotated
        // frame. Both are skipped while native physics are off or the main player suppresses item
        // physics.
        if (handlerActive) {
            if (!PunchyConfig.disableNativeItemPhysics() && !mirrorEating) {
                CosmeticStyles.getInstance().apply(matrices, handler.motion, extraOffset, handler.physics, hand, tickDelta);
            }
            applyItemProfile(matrices, extraOffset, handler, leftHanded);
        } else {
            applyItemProfile(matrices, extraOffset, handler, leftHanded);
            if (!PunchyConfig.disableNativeItemPhysics() && !mirrorEating) {
                CosmeticStyles.getInstance().apply(matrices, handler.motion, extraOffset, handler.physics, hand, tickDelta);
            }
        }
        applyProfileShift(matrices, handler, leftHand);

        // tempHandler records the pose after spyglass sway or pivoted sway, or the current pose
        // when neither applies.
        if (isSpyglass) {
            if (!PunchyConfig.disableNativeItemPhysics()) {
                WeaponSway.getInstance().renderSway(matrices, interactionHand, tickDelta);
                tempHandler = new Matrix4f(matrices.method_23760().method_23761());
            }
        } else if (flag && !PunchyConfig.disableNativeItemPhysics()) {
            WeaponSway.getInstance().renderSwayPivoted(matrices, interactionHand, tickDelta);
            tempHandler = new Matrix4f(matrices.method_23760().method_23761());
        }
        if (tempHandler == null) {
            tempHandler = new Matrix4f(matrices.method_23760().method_23761());
        }

        // The right arm uses field_4320 and the left uses field_4323.
        net.minecraft.class_811 transformType = hand == net.minecraft.class_1306.field_6183 ? net.minecraft.class_811.field_4320 : net.minecraft.class_811.field_4323;

        // Specialised renderers go first. Each one that draws the stack ends the method after
        // popping.
        if (!PunchyConfig.disableBoatMinecartRaftModels()) {
            if (BoatItemRenderer.isChestBoatItem(stack) && BoatItemRenderer.renderHeldBoat(stack, interactionHand, matrices, vertexConsumers, light)) {
                matrices.method_22909();
                return;
            }
            if (HeldMinecartRenderer.isMinecartItem(stack) && HeldMinecartRenderer.renderHeldMinecart(stack, interactionHand, matrices, vertexConsumers, light)) {
                matrices.method_22909();
                return;
            }
        }

        if (!PunchyConfig.disableChestModels() && HeldBlockRenderer.canRenderHeldBlock(stack) && HeldBlockRenderer.renderHeldBlock(stack, interactionHand, matrices, vertexConsumers, light)) {
            matrices.method_22909();
            return;
        }
        if (HeldBlockRenderer2.renderHeldItem(stack, player, hand, matrices, vertexConsumers, light, tickDelta)) {
            matrices.method_22909();
            return;
        }

        // relativeMatrix is the inverse of the drawn pose times a pose rebuilt from the captured
        // handler matrix with only the profile rotation and shift, so it holds the difference
        // between the two. It is handed to HeldItemModelManager for its draw and cleared in
        // finally.
        Matrix4f baseHandler = new Matrix4f(handlerMatrix);
        class_4587 tmpStack = new class_4587();
        tmpStack.method_23760().method_23761().set(baseHandler);
        applyItemProfile(tmpStack, extraOffset, handler, leftHanded);
        applyProfileShift(tmpStack, handler, leftHand);
        Matrix4f tmpMat = new Matrix4f(tmpStack.method_23760().method_23761());
        Matrix4f relativeMatrix = new Matrix4f(tempHandler);
        relativeMatrix.invert();
        relativeMatrix.mul(tmpMat);
        boolean itemInUse = player.method_6115() && player.method_6058() == interactionHand;
        boolean handled = false;
        HeldItemModelManager.setTransform(hand, relativeMatrix);
        try {
            if (!handled && HeldItemModelManager.getInstance().renderItem(stack, player, hand, matrices, vertexConsumers, light, tickDelta, true)) {
                matrices.method_22909();
                return;
            }
        } finally {
            HeldItemModelManager.clearTransform(hand);
        }
        if (!handled && ModelPartFacade.getInstance().render(stack, player, hand, matrices, vertexConsumers, light, tickDelta, true)) {
            matrices.method_22909();
            return;
        }
        boolean prevRender = isRightOverride();
        // Stacks with map data take the map path and end the method after their pose is recorded
        // on the event bus.
        if (hasMapRender(player, stack)) {
            ((ItemInHandRendererInvoker) heldItemRenderer).punchy$renderMap(matrices, vertexConsumers, light, stack);
            Matrix4f mapAnim = new Matrix4f(matrices.method_23760().method_23761());
            AnimationEventBus.recordHandPose(hand, mapAnim);
            AnimationEventBus.recordItemPose(hand, mapAnim);
            AnimationEventBus.update(net.minecraft.class_310.method_1551(), hand, mapAnim, CustomAnimationRegistry.getProfileId(stack));
            AnimationEventBus.render(net.minecraft.class_310.method_1551(), hand, vertexConsumers, matrices, light);
            matrices.method_22909();
            return;
        }
        // The thread flags are set just around the held-item renderer call and reset in finally.
        // The right flag goes back to its value from before the call, not to false.
        boolean disableItemRender = !isBlockLikeItem(stack);
        setLeftOverride(disableItemRender);
        setRightOverride(itemInUse);
        // The pose before the draw is captured so getAltMatrix can apply the item's own display
        // transform to it for the event bus.
        Matrix4f originalPose = new Matrix4f(matrices.method_23760().method_23761());
        try {
            heldItemRenderer.method_3233(player, stack, transformType, transformType == net.minecraft.class_811.field_4321 || transformType == net.minecraft.class_811.field_4323, matrices, vertexConsumers, light);
        } finally {
            setLeftOverride(false);
            setRightOverride(prevRender);
        }
        Matrix4f worldMatrix = getAltMatrix(player, stack, transformType, originalPose, leftHand);
        AnimationEventBus.recordHandPose(hand, worldMatrix);
        AnimationEventBus.recordItemPose(hand, worldMatrix);
        AnimationEventBus.update(net.minecraft.class_310.method_1551(), hand, worldMatrix, CustomAnimationRegistry.getProfileId(stack));
        AnimationEventBus.render(net.minecraft.class_310.method_1551(), hand, vertexConsumers, matrices, light);
        matrices.method_22909();
    }

    /**
     * True for class_1835 items and for items in FREEZE_ITEM_TAG; false for null or empty stacks.
     */
    private static boolean isBlockLikeItem(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_7909() instanceof net.minecraft.class_1835) return true;
        return stack.method_31573(FREEZE_ITEM_TAG);
    }

    /**
     * Applies the item model's transform for this mode to a copy of the captured pose. Without a
     * transform, the copied pose is returned unchanged.
     */
    private static Matrix4f getAltMatrix(net.minecraft.class_746 player, net.minecraft.class_1799 stack, net.minecraft.class_811 transformType, Matrix4f originalPose, boolean leftHand) {
        Matrix4f baseMatrix = originalPose == null ? new Matrix4f() : new Matrix4f(originalPose);
        net.minecraft.class_804 transform = findItemTransform(player, stack, transformType);
        if (transform == null) {
            return baseMatrix;
        }
        net.minecraft.class_4587 tmpStack = new net.minecraft.class_4587();
        tmpStack.method_23760().method_23761().set(baseMatrix);
        transform.method_23075(leftHand, tmpStack);
        return new Matrix4f(tmpStack.method_23760().method_23761());
    }

    /**
     * Fills a fresh render state for the stack with the player as the entity and returns the first
     * layer transform. Unlike resolveItemTransform, it skips ItemTransformOverrides.
     */
    private static net.minecraft.class_804 findItemTransform(net.minecraft.class_746 player, net.minecraft.class_1799 stack, net.minecraft.class_811 transformType) {
        if (player == null || stack == null || stack.method_7960() || transformType == null) {
            return null;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_10442 model = mc == null ? null : mc.method_65386();
        if (model == null) {
            return null;
        }
        net.minecraft.class_10444 state = new net.minecraft.class_10444();
        boolean previous = ItemModelGuard.isActive();
        ItemModelGuard.setActive(true);
        try {
            model.method_65597(state, stack, transformType,
                transformType == net.minecraft.class_811.field_4321 || transformType == net.minecraft.class_811.field_4323, player);
        } finally {
            ItemModelGuard.setActive(previous);
        }
        return readRenderTransform(state);
    }

    /**
     * Returns the first non-null transform among the active layers, bounded by the array length;
     * null when there is none.
     */
    private static net.minecraft.class_804 readRenderTransform(net.minecraft.class_10444 state) {
        if (state == null) {
            return null;
        }

        net.minecraft.class_10444.class_10446[] layers =
            ((ItemStackRenderStateAccessor) state).punchy$getLayers();
        int activeLayerCount = ((ItemStackRenderStateAccessor) state).punchy$getActiveLayerCount();
        if (layers == null || activeLayerCount <= 0) {
            return null;
        }

        for (int i = 0; i < activeLayerCount && i < layers.length; i++) {
            net.minecraft.class_10444.class_10446 layer = layers[i];
            if (layer != null) {
                net.minecraft.class_804 layerTransform =
                    ((ItemStackRenderStateLayerAccessor) layer).punchy$getTransform();
                if (layerTransform != null) {
                    return layerTransform;
                }
            }
        }

        return null;
    }

    /**
     * True when method_8001 finds data for the stack in the player's world.
     */
    private static boolean hasMapRender(net.minecraft.class_746 player, net.minecraft.class_1799 stack) {
        if (player == null || stack == null || stack.method_7960()) {
            return false;
        }
        return net.minecraft.class_1806.method_8001(stack, player.method_37908()) != null;
    }

    /**
     * Maps an arm to slot field_5808 or field_5810 by handedness and asks the config whether that
     * slot is blacklisted for the player.
     */
    private static boolean isHandBlocked(net.minecraft.class_746 player, net.minecraft.class_1306 hand) {
        if (player == null || hand == null) return false;
        boolean mainIsRight = player.method_6068() == net.minecraft.class_1306.field_6183;
        net.minecraft.class_1268 handSide = hand == net.minecraft.class_1306.field_6183
            ? (mainIsRight ? net.minecraft.class_1268.field_5808 : net.minecraft.class_1268.field_5810)
            : (mainIsRight ? net.minecraft.class_1268.field_5810 : net.minecraft.class_1268.field_5808);
        return PunchyConfig.isHandBlacklisted(player, handSide);
    }

    /**
     * Sets the re-entry guard that renderHandsInternal reads at its start.
     */
    public static void setRenderingHands(boolean rendering) {
        renderingHands = rendering;
    }

    /**
     * True while the player uses a class_5538 item, or when method_31550 holds.
     */
    private static boolean isRidingBoat(net.minecraft.class_742 player) {
        if (player == null) return false;
        if (player.method_6115()) {
            net.minecraft.class_1799 using = player.method_6030();
            if (using != null && using.method_7909() instanceof net.minecraft.class_5538) {
                return true;
            }
        }
        return player.method_31550();
    }

    /**
     * True when a config switch turns off this stack's special model: chest boats and minecarts,
     * held-block stacks, items field_8249 and field_8105, or item field_8657. renderHeldItem then
     * uses category h and its default handler.
     */
    private static boolean isDisabledItemModel(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (PunchyConfig.disableBoatMinecartRaftModels()) {
            if (BoatItemRenderer.isChestBoatItem(stack) || HeldMinecartRenderer.isMinecartItem(stack)) {
                return true;
            }
        }
        if (PunchyConfig.disableChestModels() && HeldBlockRenderer.canRenderHeldBlock(stack)) {
            return true;
        }
        if (PunchyConfig.disablePistonModels()) {
            if (stack.method_31574(net.minecraft.class_1802.field_8249) || stack.method_31574(net.minecraft.class_1802.field_8105)) {
                return true;
            }
        }
        return PunchyConfig.disableEnchantingTableModels() && stack.method_31574(net.minecraft.class_1802.field_8657);
    }

    /**
     * Draws 20 flame quads on the arm. At each of four heights there are four quads in a ring of
     * radius 0.06, one per quarter turn and turned to match its angle, plus one smaller, fainter
     * quad behind. All use one atlas sprite and share one buffer.
     */
    private static void renderFireFlames(class_4587 matrices, class_4597 vertexConsumers) {
        if (matrices == null || vertexConsumers == null) return;
        class_1058 sprite = class_310.method_1551().method_1554().method_24153(ATLAS_ID).method_4608(SPRITE_ID);
        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_23580(ATLAS_LAYER_TEXTURE));
        float[] heights = {-0.02f, -0.22f, -0.42f, -0.62f};
        float radius = 0.06f;
        float backOffset = 0.02f;
        float baseY = 0.56f;
        float baseZ = -0.04f;
        float baseX = 0.004f;
        float[] angles = {0.0f, 1.5707964f, 3.1415927f, 4.712389f};
        matrices.method_22903();
        matrices.method_46416(baseX, baseY, baseZ);
        Quaternionf upright = new Quaternionf().rotateX(-1.5707964f);
        // A ring of flame quads around the arm at each height, plus one facing quad behind it.
        for (float height : heights) {
            for (float angle : angles) {
                float ox = (float) Math.cos(angle) * radius;
                float oz = (float) Math.sin(angle) * radius;
                Quaternionf facing = new Quaternionf(upright).rotateY(angle);
                matrices.method_22903();
                matrices.method_46416(ox, height, oz);
                matrices.method_22907(facing);
                renderFlameQuad(matrices, buffer, sprite, 0.24f, 0.32f, 0.95f);
                matrices.method_22909();
            }
            matrices.method_22903();
            matrices.method_46416(0.0f, height, -backOffset);
            matrices.method_22907(upright);
            renderFlameQuad(matrices, buffer, sprite, 0.18f, 0.28f, 0.7f);
            matrices.method_22909();
        }
        matrices.method_22909();
    }

    /**
     * A centred quad of the given size using the sprite's full UV range. It is lit with the fixed
     * fullBright value rather than the arm's light.
     */
    private static void renderFlameQuad(class_4587 matrices, class_4588 buffer, class_1058 sprite, float width, float height, float alpha) {
        class_4587.class_4665 pose = matrices.method_23760();
        float halfWidth = width * 0.5f;
        float top = height * 0.5f;
        float bottom = -height * 0.5f;
        int fullBright = 15728880;
        float u0 = sprite.method_4594();
        float u1 = sprite.method_4577();
        float v0 = sprite.method_4593();
        float v1 = sprite.method_4575();
        emitVertexAlpha(pose, buffer, -halfWidth, top, 0.0f, u0, v0, fullBright, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, halfWidth, top, 0.0f, u1, v0, fullBright, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, halfWidth, bottom, 0.0f, u1, v1, fullBright, 0.0f, 0.0f, 1.0f, alpha);
        emitVertexAlpha(pose, buffer, -halfWidth, bottom, 0.0f, u0, v1, fullBright, 0.0f, 0.0f, 1.0f, alpha);
    }

    /**
     * Pivot for the item part. A loaded offset is converted by toModelSpace and divided by 16, so
     * (16, 8, 4) becomes (-16, 4, 8) and then (-1, 0.25, 0.5). Without one, the part's own pivot
     * is used with x and y negated.
     */
    private static Vector3f getArmPivotOffset(class_630 part, class_630 fallback, boolean leftHand) {
        String key = leftHand ? StringDecoder.decode(2817) : StringDecoder.decode(2816);
        Vector3f pivot = ModelPartLoader.offsets.get(key);
        return pivot != null ? toModelSpace(pivot).mul(0.0625f)
            : new Vector3f(-part.field_3657, -part.field_3656, part.field_3655).mul(0.0625f);
    }

    /**
     * Negates x and swaps y and z, so (a, b, c) becomes (-a, c, b).
     */
    private static Vector3f toModelSpace(Vector3f vector) {
        return new Vector3f(-vector.x, vector.z, vector.y);
    }

    /**
     * The handler's pivot shifted +0.04 sideways for the left hand or -0.04 for the right, 0.14
     * down and 0.11 along Z; zero for a null handler.
     */
    private static Vector3f getProfileOffset(CustomAnimationRegistry.ItemHandlerResult handler, boolean leftHand) {
        if (handler == null) {
            return new Vector3f();
        }
        float side = leftHand ? PROFILE_SIDE : PROFILE_SIDE_NEG;
        return new Vector3f(handler.pivotX + side, handler.pivotY + PROFILE_OFFSET_Y, handler.pivotZ + PROFILE_OFFSET_Z);
    }

    private static void applyProfileScaleOffset(class_4587 matrices, CustomAnimationRegistry.ItemHandlerResult handler, boolean leftHand) {
        if (handler == null) return;
        matrices.method_22905(handler.scale, handler.scale, handler.scale);
        Vector3f offset = getProfileOffset(handler, leftHand);
        offset.add(ITEM_Z_OFFSET);
        matrices.method_46416(offset.x, offset.y, offset.z);
    }

    /**
     * Returns field_5808 for the arm on the player's main side and field_5810 for the other. The
     * player must not be null.
     */
    private static class_1268 getHandSide(net.minecraft.class_746 player, class_1306 arm) {
        boolean mainIsRight = player.method_6068() == class_1306.field_6183;
        if (arm == class_1306.field_6183) {
            return mainIsRight ? class_1268.field_5808 : class_1268.field_5810;
        }
        return mainIsRight ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * Stack held by an arm, using the same side mapping; field_8037 for null input.
     */
    private static class_1799 getHeldStack(net.minecraft.class_742 player, class_1306 arm) {
        if (player == null || arm == null) {
            return class_1799.field_8037;
        }
        boolean mainIsRight = player.method_6068() == class_1306.field_6183;
        if (arm == class_1306.field_6183) {
            return mainIsRight ? player.method_6047() : player.method_6079();
        }
        return mainIsRight ? player.method_6079() : player.method_6047();
    }

    /**
     * Applies the side's preset: translation, then X, Y and Z rotations in degrees, then a uniform
     * scale. Nothing happens when no preset exists.
     */
    private static void applyHandPreset(class_4587 matrices, boolean leftHand) {
        PresetTransforms.HandTransform preset = PresetTransforms.getPreset(leftHand);
        if (preset == null) return;
        matrices.method_46416(preset.offsetX, preset.offsetY, preset.offsetZ);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(preset.rotationX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(preset.rotationY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(preset.rotationZ));
        matrices.method_22905(preset.scale, preset.scale, preset.scale);
    }

    private static void renderEmptySlot(net.minecraft.class_4597 vertexConsumers, net.minecraft.class_4587 matrices) {
    }

    private static void emitCubeFace(Matrix4f matrix, net.minecraft.class_4588 buffer, net.minecraft.class_2350 facing, float x0, float y0, float z0, float x1, float y1, float z1, float r, float g, float b, float a) {
        switch (facing) {
            case field_11033 -> {
                emitVertexMatrix(buffer, matrix, x0, y0, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y0, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y0, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y0, z1, r, g, b, a);
            }
            case field_11036 -> {
                emitVertexMatrix(buffer, matrix, x0, y1, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y1, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z0, r, g, b, a);
            }
            case field_11043 -> {
                emitVertexMatrix(buffer, matrix, x0, y0, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y1, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y0, z0, r, g, b, a);
            }
            case field_11035 -> {
                emitVertexMatrix(buffer, matrix, x0, y0, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y0, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y1, z1, r, g, b, a);
            }
            case field_11039 -> {
                emitVertexMatrix(buffer, matrix, x0, y0, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y0, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y1, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x0, y1, z0, r, g, b, a);
            }
            case field_11034 -> {
                emitVertexMatrix(buffer, matrix, x1, y0, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z0, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y1, z1, r, g, b, a);
                emitVertexMatrix(buffer, matrix, x1, y0, z1, r, g, b, a);
            }
            default -> {
            }
        }
    }

    private static void emitVertexMatrix(net.minecraft.class_4588 buffer, Matrix4f matrix, float x, float y, float z, float r, float g, float b, float a) {
        buffer.method_22918(matrix, x, y, z).method_22915(r, g, b, a);
    }

    /**
     * Calls method_41923 on twelve parts of the model, including the four that renderHandsInternal
     * later shows.
     */
    private static void resetModelVisibility(net.minecraft.class_591 model) {
        if (model == null) return;
        model.field_3398.method_41923();
        model.field_3394.method_41923();
        model.field_3391.method_41923();
        model.field_3401.method_41923();
        model.field_27433.method_41923();
        model.field_3392.method_41923();
        model.field_3397.method_41923();
        model.field_3483.method_41923();
        model.field_3486.method_41923();
        model.field_3484.method_41923();
        model.field_3479.method_41923();
        model.field_3482.method_41923();
    }

    /**
     * Skin texture id from method_52814 and comp_1626. class_1068.method_4649 is the fallback when
     * either is null or the lookup throws.
     */
    private static net.minecraft.class_2960 getArmItemId(net.minecraft.class_742 player) {
        net.minecraft.class_2960 fallback = class_1068.method_4649();
        try {
            if (player.method_52814() != null && player.method_52814().comp_1626() != null) {
                return player.method_52814().comp_1626();
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * Builds each model once from the baked part for its flag and returns the same instance
     * afterwards. The client must be available on the first call.
     */
    private static net.minecraft.class_591 getPlayerModel(boolean slim) {
        if (slim) {
            if (slimModel == null) {
                net.minecraft.class_630 root = class_310.method_1551().method_31974().method_32072(class_5602.field_27581);
                slimModel = new net.minecraft.class_591(root, true);
            }
            return slimModel;
        }
        if (wideModel == null) {
            net.minecraft.class_630 root = class_310.method_1551().method_31974().method_32072(class_5602.field_27577);
            wideModel = new net.minecraft.class_591(root, false);
        }
        return wideModel;
    }

    /**
     * Reads the skin-layer flag by reflection: first a named method on the player info object,
     * then a named method on the player, each result tested by matchesValue. Any exception moves
     * on to the next try, and the result is false when nothing matches. The flag chooses the slim
     * model, the arm shift in renderArm and the overlay width.
     */
    private static boolean hasSkinLayer(net.minecraft.class_742 player) {
        if (player == null) return false;
        try {
            net.minecraft.class_8685 playerInfo = player.method_52814();
            if (playerInfo == null) return false;
            Object model = playerInfo.getClass().getMethod(StringDecoder.decode(2586)).invoke(playerInfo);
            if (matchesValue(model)) return true;
        } catch (Exception ignored) {
        }
        try {
            Object skin = player.getClass().getMethod(StringDecoder.decode(2822)).invoke(player);
            return matchesValue(skin);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Text is compared with one string, ignoring case. An enum matches by name against a second
     * string, or by toString against the first. Anything else matches when its string form equals
     * the first string or ends with a suffix.
     */
    private static boolean matchesValue(Object value) {
        if (value == null) return false;
        if (value instanceof CharSequence seq) {
            return StringDecoder.decode(2823).equalsIgnoreCase(seq.toString());
        }
        if (value instanceof Enum<?> enumValue) {
            return StringDecoder.decode(2824).equalsIgnoreCase(enumValue.name())
                || StringDecoder.decode(2823).equalsIgnoreCase(enumValue.toString());
        }
        String text = String.valueOf(value);
        return StringDecoder.decode(2823).equalsIgnoreCase(text)
            || text.endsWith(StringDecoder.decode(2825));
    }

    /**
     * Applies the captured root rotation, inverted and with its X and Y Euler angles negated, then
     * moves by the captured translation with Z negated. A rotation within 0.0001 of identity is
     * skipped, and a zero offset adds no move. renderHandsInternal calls this before it calls
     * ExplicitPoseCapture.capture for the current frame.
     */
    private static void applyHandTransform(net.minecraft.class_4587 matrices) {
        if (matrices == null) return;
        if (!ExplicitPoseCapture.isTransformActive()) return;

        Vector3f offset = ExplicitPoseCapture.getTranslation();
        Quaternionf rotation = ExplicitPoseCapture.getRotation();
        if (Math.abs(rotation.w - 1.0f) > 0.0001f
            || rotation.x != 0.0f
            || rotation.y != 0.0f
            || rotation.z != 0.0f) {
            Quaternionf invRot = new Quaternionf(rotation).invert();
            Vector3f euler = invRot.getEulerAnglesZYX(new Vector3f());
            euler.x = -euler.x;
            euler.y = -euler.y;
            invRot.rotationZYX(euler.z, euler.y, euler.x);
            matrices.method_22907(invRot);
        }
        if (offset.lengthSquared() > 0) {
            matrices.method_46416(offset.x, offset.y, -offset.z);
        }
    }

    /**
     * Adds a 90 degree X turn to the arm's existing explicit transform. The pivot vector works out
     * to zero, so no translation comes with it. Arms without an explicit transform are left alone.
     */
    private static void applyPartPivot(net.minecraft.class_746 player, net.minecraft.class_591 model, net.minecraft.class_1306 hand) {
        if (player == null || model == null || hand == null) return;
        net.minecraft.class_630 part = hand == net.minecraft.class_1306.field_6182 ? model.field_27433 : model.field_3401;
        if (!(part instanceof PoseTransformAccess part2)) return;

        Matrix4f matrix = part2.punchy$getExplicitTransform();
        if (matrix == null) return;

        float sign = hand == net.minecraft.class_1306.field_6182 ? -1.0f : 1.0f;
        Vector3f pivot = new Vector3f(sign * 0.0f, 0.0f, 0.0f);
        matrix.mul(new Matrix4f()
            .translate(pivot)
            .rotateX((float) Math.toRadians(90.0)));
        part2.punchy$setExplicitTransform(matrix);
    }
}
