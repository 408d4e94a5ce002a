/*
 * Client entry point: init registers keybinds, commands, config and compatibility layers, then
 * installs one tick callback that steps every animation state machine in a fixed order. Resource
 * reloads rebuild animation, tuning and model data and set RESOURCES_READY; until that flag is
 * set, the tick callback retries the reload itself. A change of level object resets transient
 * state, and the callback stops early when there is no player, when method_1493 is true, or when
 * the mod is disabled. The offhand render queries read the shared ActionResolver and
 * HAND_EQUIP_STATE that the tick keeps current.
 */
package ru.seltaro.crystallvisual.punchy.client;

import strings.StringDecoder;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_638;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.AnimationManager;
import ru.seltaro.crystallvisual.punchy.client.animation2.HeldItemModelManager;
import ru.seltaro.crystallvisual.punchy.client.animation3.ActionGate;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.AttackHandler;
import ru.seltaro.crystallvisual.punchy.client.animation3.AttackState;
import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationReset;
import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationTrigger;
import ru.seltaro.crystallvisual.punchy.client.animation3.ClimbAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.ConsumeState;
import ru.seltaro.crystallvisual.punchy.client.animation3.CrawlAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.CrossbowHandler;
import ru.seltaro.crystallvisual.punchy.client.animation3.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation3.IdlePoseState;
import ru.seltaro.crystallvisual.punchy.client.animation3.InteractionHandler;
import ru.seltaro.crystallvisual.punchy.client.animation3.ItemUseAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.ItemUseTracker;
import ru.seltaro.crystallvisual.punchy.client.animation3.LandingAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.MiningState;
import ru.seltaro.crystallvisual.punchy.client.animation3.MixItemAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.MudTracker;
import ru.seltaro.crystallvisual.punchy.client.animation3.PendingFlag;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator2;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchyMixController;
import ru.seltaro.crystallvisual.punchy.client.animation3.ScreenDelay;
import ru.seltaro.crystallvisual.punchy.client.animation3.SweatAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.SwimAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.WalkOnWaterState;
import ru.seltaro.crystallvisual.punchy.client.animation3.WaterWalkController;
import ru.seltaro.crystallvisual.punchy.client.animation3.WorldStateReset;
import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.client.dispatch.ModelPartFacade;
import ru.seltaro.crystallvisual.punchy.client.keybind.KeyBindingHandler;
import ru.seltaro.crystallvisual.punchy.client.hand.HeldItemRoll;
import ru.seltaro.crystallvisual.punchy.client.tuning.MixPackKeybinds;
import ru.seltaro.crystallvisual.punchy.client.tuning.TuningEditorKeybinds;
import ru.seltaro.crystallvisual.punchy.client.command.FabricTuningCommands;
import ru.seltaro.crystallvisual.punchy.compat.BetterCombatCompat;
import ru.seltaro.crystallvisual.punchy.compat.EmfEtfCemCompat;
import ru.seltaro.crystallvisual.punchy.compat.FirstPersonModelCompat;
import ru.seltaro.crystallvisual.punchy.compat.SpellEngineCompat;
import ru.seltaro.crystallvisual.punchy.compat.SwordBlockingMechanicsCompat;
import ru.seltaro.crystallvisual.punchy.compat.entityculling.EntityCullingCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public final class PunchyClient {

    /**
     * Velocity length at or above which fast flight keeps the offhand drawn; 0.55 passes, 0.549
     * does not.
     */
    private static final float ELYTRA_OFFHAND_SHOW_SPEED_MIN = 0.55f;

    /**
     * Each state object is a static singleton kept across ticks and stepped once per tick by the
     * callback in init.
     */
    private static final MiningState MINING_STATE = new MiningState();
    /**
     * Public, unlike the other state objects, so code outside this class can read it.
     */
    public static final MudTracker MUD_STATE = new MudTracker();
    private static final SweatAnimator SWEAT_STATE = new SweatAnimator();
    private static final InteractionHandler USE_STATE = new InteractionHandler();
    private static final AttackHandler ATTACK_STATE = new AttackHandler();
    private static final MixItemAnimator BOW_STATE = new MixItemAnimator();
    private static final CrossbowHandler CROSSBOW_STATE = new CrossbowHandler();
    private static final PunchAnimator2 SPEAR_STATE = new PunchAnimator2();
    private static final HandAnimationController SHIELD_STATE = new HandAnimationController();
    private static final PunchyMixController TRIDENT_STATE = new PunchyMixController();
    private static final ConsumeState CONSUME_STATE = new ConsumeState();
    private static final SwimAnimator SWIM_STATE = new SwimAnimator();
    private static final WalkOnWaterState WALK_ON_WATER_STATE = new WalkOnWaterState();
    private static final WaterWalkController DRY_OUT_STATE = new WaterWalkController();
    private static final CrawlAnimator CRAWL_STATE = new CrawlAnimator();
    private static final ClimbAnimator CLIMB_STATE = new ClimbAnimator();
    private static final LandingAnimator FIRE_STATE = new LandingAnimator();
    private static final ArmAnimator MOVEMENT_STATE = ArmAnimator.getInstance();
    private static final ActionGate HAND_EQUIP_STATE = new ActionGate();
    private static final PunchAnimator FALLING_STATE = new PunchAnimator();
    private static final ItemUseAnimator INSPECT_STATE = new ItemUseAnimator();
    private static final IdlePoseState IDLE_POSE_STATE = new IdlePoseState();
    private static final AnimationTrigger TRIGGERABLE_STATE = new AnimationTrigger();
    private static final ItemUseTracker WAKE_UP_STATE = new ItemUseTracker();

    /**
     * Set true only at the end of a reload that reaches every subsystem; while false, each tick
     * retries onResourceReload.
     */
    private static boolean RESOURCES_READY = false;
    /**
     * Compared by reference, so any new level object triggers a reset even if it looks like the
     * old one.
     */
    private static Object LAST_RESOURCE_REFRESH_LEVEL;

    private PunchyClient() {
    }

    public static WalkOnWaterState getWalkOnWaterStateMachine() {
        return WALK_ON_WATER_STATE;
    }

    /**
     * Returns true in only two cases: ActionResolver reports suppression, or HAND_EQUIP_STATE is
     * active while the offhand is not busy and fast flight does not apply. The checks run in a
     * fixed order, so an earlier false wins over a later true; for example, a busy offhand stays
     * drawn even while the equip state is active.
     */
    public static boolean shouldSuppressOffhandRender(class_1657 player) {
        if (HAND_EQUIP_STATE == null || player == null) {
            return false;
        }

        if (ActionResolver.isSuppressed()) {
            return true;
        }

        boolean keepVisibleForElytraFlight = shouldKeepOffhandVisibleForFastFlight(player);

        // An active or lowering equip state cancels the flight exception, so the equip animation
        // can still hide the offhand during fast flight.
        if (keepVisibleForElytraFlight && player instanceof class_746 clientPlayer
                && (HAND_EQUIP_STATE.isActive() || HAND_EQUIP_STATE.isLowering(clientPlayer))) {
            keepVisibleForElytraFlight = false;
        }

        if (keepVisibleForElytraFlight) {
            return false;
        }

        // The offhand is the arm opposite to the one method_6068 returns.
        class_1306 offhandArm = player.method_6068() == class_1306.field_6183
                ? class_1306.field_6182
                : class_1306.field_6183;
        if (ActionResolver.isHandBusy(offhandArm)) {
            return false;
        }

        if (HAND_EQUIP_STATE.isActive()) {
            return true;
        }

        if (ActionResolver.isBlocked()) {
            return false;
        }

        if (ActionResolver.animationTrack.isPlaying()) {
            class_1306 activeHand = ActionResolver.animationTrack.getHand();
            if (activeHand == null) {
                return false;
            }
            if (activeHand == offhandArm) {
                return false;
            }
        }

        return false;
    }

    /**
     * True only for the local client player when the elytra animation is enabled, method_6128 is
     * true, none of method_24828, method_5681 or method_5799 holds, and the speed reaches the
     * threshold. A velocity of (0.3, 0, 0.4) has length 0.5 and gives false; a velocity of (0.6,
     * 0, 0.8) has length 1.0 and gives true.
     */
    private static boolean shouldKeepOffhandVisibleForFastFlight(class_1657 player) {
        if (player instanceof class_746 clientPlayer) {
            if (!PunchyConfig.enableElytraFlightAnimation()) {
                return false;
            }

            if (clientPlayer.method_24828() || clientPlayer.method_5681() || clientPlayer.method_5799() || !clientPlayer.method_6128()) {
                return false;
            }

            class_243 velocity = clientPlayer.method_18798();
            // A null velocity counts as zero speed, which is always below the threshold.
            float speed = velocity == null ? 0.0f : (float) velocity.method_1033();
            return speed >= ELYTRA_OFFHAND_SHOW_SPEED_MIN;
        }

        return false;
    }

    /**
     * Safe to call with a null player; it then returns false.
     */
    public static boolean shouldLowerOffhand(class_746 player) {
        return HAND_EQUIP_STATE != null && player != null && HAND_EQUIP_STATE.isLowering(player);
    }

    /**
     * Runs the one-time client setup. The config must load before the animation speed is copied
     * from it; resource reloads later repeat that load and copy.
     */
    public static void init() {
        TuningEditorKeybinds.register();
        TuningEditorKeybinds.register();
        MixPackKeybinds.register();
        KeyBindingHandler.register();
        FabricTuningCommands.register();
        PunchyConfig.load();
        ActionResolver.setAnimationSpeed(PunchyConfig.getAnimationSpeed());
        BetterCombatCompat.initialize();
        SpellEngineCompat.initialize();
        SwordBlockingMechanicsCompat.initialize();

        // The listener id is built from two decoded strings; the listener calls onResourceReload
        // with the new resource manager.
        PlatformServices.clientHooks.registerResourceReloadListener(
                class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(1989)),
                PunchyClient::onResourceReload);
        PlatformServices.clientHooks.registerClientTick(client -> {
            // Fallback for a reload that has not completed, for example one that returned early
            // because field_1697 was still null.
            if (!RESOURCES_READY && client.method_1478() != null) {
                onResourceReload(client.method_1478());
            }

            // Transient state is reset whenever the level changes or is unloaded.
            if (client.field_1724 != null && client.field_1687 != null && client.method_1478() != null) {
                class_638 world = client.field_1687;
                if (LAST_RESOURCE_REFRESH_LEVEL != world) {
                    resetTransientWorldState();
                    LAST_RESOURCE_REFRESH_LEVEL = world;
                }
            } else if (client.field_1687 == null) {
                resetTransientWorldState();

                LAST_RESOURCE_REFRESH_LEVEL = null;
            }
            // The level-change handling above still runs on ticks that stop here or at the next
            // two checks.
            if (client.field_1724 == null) {
                return;
            }

            if (client.method_1493()) {
                return;
            }

            if (!PunchyConfig.isModEnabled()) {
                return;
            }

            // ActionResolver updates first so the compatibility checks and state machines below
            // see this tick's data.
            ActionResolver.update(client);
            EntityCullingCompat.tick();
            class_746 player = client.field_1724;
            if (BetterCombatCompat.isAvailable()) {
                boolean betterCombatRuntimeKey = client.field_1690.method_31044().method_31034();
                boolean betterCombatHandBlacklisted = PunchyConfig.isHandBlacklisted(player, class_1268.field_5808)
                        || PunchyConfig.isHandBlacklisted(player, class_1268.field_5810);
                boolean betterCombatFirstPersonModelActive = FirstPersonModelCompat.isRenderingPlayer()
                        || FirstPersonModelCompat.shouldApplyThirdPersonAnimations(client);
                // Better Combat animations count as active only when the config switch is on, the
                // runtime key reports true, neither hand is blacklisted, and no first-person model
                // mod is drawing the player.
                boolean betterCombatAnimationsActive = PunchyConfig.isBetterCombatCompatEnabled()
                        && betterCombatRuntimeKey
                        && !betterCombatHandBlacklisted
                        && !betterCombatFirstPersonModelActive;
                // Applied every tick with the current result, so the vanilla item display is
                // switched back as soon as any condition fails.
                BetterCombatCompat.applyVanillaItemDisplay(betterCombatAnimationsActive);
                if (betterCombatAnimationsActive) {
                    BetterCombatCompat.forceStopAttackAnimation(player);
                    // Item poses are suppressed only while this mod plays no animation of its own.
                    if (!ActionResolver.hasActiveAnimation()) {
                        BetterCombatCompat.suppressItemPoses(player);
                    }
                }
            }
            if (SpellEngineCompat.isAvailable()) {
                // Spell Engine follows the same config switch, key and blacklist as Better Combat,
                // but without the first-person model check.
                boolean spellEngineRuntimeKey = client.field_1690.method_31044().method_31034();
                boolean spellEngineHandBlacklisted = PunchyConfig.isHandBlacklisted(player, class_1268.field_5808)
                        || PunchyConfig.isHandBlacklisted(player, class_1268.field_5810);
                SpellEngineCompat.applyFirstPersonAnimations(
                        PunchyConfig.isBetterCombatCompatEnabled()
                                && spellEngineRuntimeKey
                                && !spellEngineHandBlacklisted);
            }
            FirstPersonModelCompat.tick(client);
            ActionResolver.syncArms(client);
            // The clip controller and the animation track both advance by a fixed 0.05 step per
            // tick scaled by the configured speed; the cache is cleared between the two advances.
            var animationSpeed = ActionResolver.animationSpeed;
            ActionResolver.clipController.advance(0.05f, animationSpeed);
            ActionResolver.clearCache();
            ActionResolver.animationTrack.advance(0.05f, animationSpeed);
            AnimationManager.tick(client);
            // Each state machine is stepped once per tick in this fixed order, after the animation
            // clocks have advanced.
            MINING_STATE.tick(client);
            MUD_STATE.update(client);
            // Called through the static method of SweatAnimator, not through the SWEAT_STATE
            // instance.
            SweatAnimator.stopOverride();
            CONSUME_STATE.tick(client);
            USE_STATE.handleClientTick(client);
            BOW_STATE.update(client);
            CROSSBOW_STATE.tick(client);
            SPEAR_STATE.tick(client);

            SHIELD_STATE.update(client);

            TRIDENT_STATE.tick(client);
            FIRE_STATE.tick(client);
            ATTACK_STATE.tick(client);
            FALLING_STATE.tick(client);
            INSPECT_STATE.update(client);
            TRIGGERABLE_STATE.onTick(client);
            HeldItemModelManager.getInstance().initialize(client);
            WALK_ON_WATER_STATE.tick(client);
            SWIM_STATE.update(client);
            DRY_OUT_STATE.tick(client);
            CRAWL_STATE.update(client);
            CLIMB_STATE.update(client);
            WAKE_UP_STATE.onTick(client);
            HAND_EQUIP_STATE.tick(client);
            ModelPartFacade.getInstance().onClientStart(client);
            IDLE_POSE_STATE.tick(client);

            // Held-item roll is skipped when the config disables native item physics.
            if (!PunchyConfig.disableNativeItemPhysics()) {
                HeldItemRoll.getInstance().update(player);
            }

            // These calls run last so that pending actions, block state and the frame finish are
            // applied after every state machine has ticked.
            ScreenDelay.tick(client);
            ActionResolver.applyPending(client);
            ActionResolver.applyBlockState(client);
            ActionResolver.finishFrame(client);
        });
    }

    /**
     * Clears RESOURCES_READY and returns when the manager, the client or the client's field_1697
     * is missing, so the tick callback tries again later. Otherwise it reloads the config, resets
     * the animation speed, reloads each subsystem from the manager, and sets the flag only after
     * all of them have run.
     */
    private static void onResourceReload(class_3300 manager) {
        if (manager == null) {
            RESOURCES_READY = false;
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1697 == null) {
            RESOURCES_READY = false;
            return;
        }
        PunchyConfig.load();
        ActionResolver.setAnimationSpeed(PunchyConfig.getAnimationSpeed());
        ActionResolver.reload(manager);
        AnimationManager.reload(manager);
        PunchyTuningConfig.loadAndApply(manager);
        AnimationEventBus.register();
        ModelPartFacade.getInstance().reloadModels(manager);
        HeldItemModelManager.getInstance().reloadResources(manager);
        EmfEtfCemCompat.onResourceReload(manager);
        RESOURCES_READY = true;
    }

    /**
     * Clears per-world animation and attack state. It runs on every level change and on every tick
     * that has no level.
     */
    private static void resetTransientWorldState() {
        ATTACK_STATE.reset();
        AttackState.resetState();
        AnimationReset.reset();
        PendingFlag.clear();
        WorldStateReset.reset();
    }
}
