/*
 * Counts kills credited to the mc.field_1724 entity and draws an animated combo panel near the top
 * of the screen. Attack events and incoming class_8143 packets write the time each valid target
 * was last hit into HIT_TIMES. Each client tick checks those targets, and when one fails the
 * method_5805 / method_6032 test within 4500 ms of its hit, registerHit counts it as a kill.
 * registerHit moves HIT_COUNT forward, derives COMBO_TIER, stamps the animation times and plays a
 * sound when the tier changes. onHudRender reads that shared state every frame and draws the panel
 * layers, with more effects switched on at higher tiers. Disabling the module or leaving the world
 * clears HIT_TIMES and the combo.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_10142;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_8143;

import org.joml.Matrix4f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.events.PlayerEntityPair;
import ru.seltaro.crystallvisual.api.events.PacketState.QueuedPacket;
import ru.seltaro.crystallvisual.api.render.pool.RenderPools;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.Text;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.modules.misc.HitSound;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * HUD внутри игры: показывает серию убийств мобов/игроков со стадиями и визуальными эффектами.
 */
public class ComboHud extends Module {

    /**
     * Every duration and period below is in milliseconds and is compared with differences between
     * System.currentTimeMillis() readings.
     */
    private static final long IDLE_DURATION = 3000L;
    private static final long FADE_OUT_DURATION = 350L;
    private static final long ENTRY_TIMEOUT = 4500L;
    private static final long PUNCH_DURATION = 480L;
    private static final long WOBBLE_DURATION = 620L;
    private static final long PULSE_DURATION = 420L;
    private static final long SWEEP_DURATION = 1100L;
    private static final long SLIDE_DURATION = 250L;
    private static final long BUMP_DURATION = 700L;
    private static final long RING_DURATION = 800L;
    private static final long FLASH_DURATION = 700L;
    private static final long SHIMMER_PERIOD = 3000L;
    private static final long SHAKE_PERIOD = 2200L;
    private static final long SHAKE_WINDOW = 150L;
    private static final long HUE_PERIOD = 2000L;
    private static final long PULSE_PERIOD = 1600L;
    private static final long DELAY_OFFSET = 250L;

    /**
     * Sizes and offsets are in the units of the method_4486 / method_4502 viewport size and are
     * drawn inside the panel transform, so anchorScale and fit scale them too.
     */
    private static final float HALF = 0.5F;
    private static final float HUD_Y_FACTOR = 0.08F;
    private static final float CORNER_RADIUS = 8.0F;
    private static final float ICON_INSET = 6.0F;

    private static final float ICON_OFFSET_X = 7.0F;
    private static final float TEXT_Y = 11.0F;
    private static final float BAR_RADIUS = 8.0F;
    private static final float BAR_INSET = 7.0F;
    private static final float BADGE_SIZE = 26.0F;
    private static final float BADGE_RADIUS = 7.0F;
    private static final float BADGE_HALF = 13.0F;
    private static final float LABEL_SIZE = 5.0F;
    private static final float LABEL_OFFSET = 1.75F;
    private static final float LABEL_FONT_SIZE = 5.0F;
    private static final float TEXT_SIZE = 11.5F;
    private static final float SMALL_TEXT_SIZE = 11.0F;
    private static final float ICON_SLIDE_X = 6.5F;
    private static final float PANEL_RADIUS = 6.0F;
    private static final float PANEL_HEIGHT = 20.0F;
    private static final float LINE_WIDTH = 1.5F;
    private static final float DOT_SCALE = 0.46F;
    private static final float NUMBER_SIZE = 37.0F;
    private static final float NUMBER_WIDTH = 43.0F;
    private static final float DOT_SPACING = 9.0F;

    private static final float DOTS_ROW_Y = 11.5F;
    private static final float CARD_HEIGHT = 17.0F;
    private static final float SEPARATOR_WIDTH = 2.5F;
    private static final float STROKE_WIDTH = 7.0F;

    private static final float SMALL_GAP = 2.0F;
    private static final float THIN_LINE = 1.5F;
    private static final float MEDIUM_GAP = 3.5F;

    private static final float BORDER_WIDTH = 7.0F;
    private static final float OUTLINE_WIDTH = 1.5F;
    private static final float ARC_WIDTH = 2.5F;
    private static final float MAX_SLIDE_DISTANCE = 75.0F;
    private static final float FULL_SCALE = 1.0F;
    private static final float TILT_LIMIT = 20.0F;
    private static final float MIN_SCALE = 1.0F;
    private static final float UNIT_SCALE = 1.0F;

    /**
     * The same factors reach lerp and lerpCopy as fixed vertical nudges. For example, the counter
     * text is placed at centerY + 11 * (0.354 - 1.025), which is centerY - 7.381.
     */
    private static final float HALF_ALPHA = 0.5F;
    private static final float DAMPING_HIGH = 0.995F;
    private static final float DAMPING_LOW = 0.84375F;
    private static final float OVERSHOOT = 1.025F;
    private static final float BOUNCE_LOW = 0.802F;
    private static final float BOUNCE_MID = 0.375F;
    private static final float BOUNCE_HIGH = 0.354F;

    /**
     * measureText divides the font's raw width by this before adding spacing, so measured widths
     * run about 5 % below the font's own figure.
     */
    private static final float FONT_WIDTH_DIVISOR = 1.05F;
    private static final float SUBTLE_ALPHA = 0.05F;
    private static final float SOFT_ALPHA = 0.16F;
    /**
     * Used as the accent whenever RAINBOW_ACCENT is off; otherwise ColorUtil.getMainColor()
     * supplies it each frame.
     */
    private static final Color ACCENT_COLOR = new Color(43, 232, 134);
    /**
     * onHudRender picks from each pair by BlurUtil.isLightTheme(). A light theme takes
     * LIGHT_BACKGROUND but DARK_TEXT, DARK_BORDER, DARK_HIGHLIGHT and DARK_SHADOW, so the
     * foreground contrasts with the background.
     */
    private static final Color DARK_BACKGROUND = new Color(9, 14, 11, 240);
    private static final Color LIGHT_BACKGROUND = new Color(247, 251, 248, 240);
    private static final Color LIGHT_TEXT = new Color(238, 255, 245);
    private static final Color DARK_TEXT = new Color(11, 20, 15);
    private static final Color LIGHT_BORDER = new Color(200, 240, 218, 128);
    private static final Color DARK_BORDER = new Color(38, 74, 58, 140);
    private static final Color LIGHT_HIGHLIGHT = new Color(255, 255, 255, 36);
    private static final Color DARK_HIGHLIGHT = new Color(0, 0, 0, 36);
    private static final Color LIGHT_SHADOW = new Color(255, 255, 255, 15);
    private static final Color DARK_SHADOW = new Color(0, 0, 0, 20);
    /**
     * At tier 3 and above, drawAnimatedText draws two copies of the combo name in these colours,
     * shifted one unit right and one unit left, to make a brief split-colour shake.
     */
    private static final Color TEAM_RED = new Color(255, 60, 120, 179);
    private static final Color TEAM_CYAN = new Color(60, 200, 255, 179);

    /**
     * Indexed by COMBO_TIER, so the tier must stay in 0..4; onHudRender reads it only after
     * checking that COMBO_TIER >= 0.
     */
    private static final String[] COMBO_NAMES = new String[]{
            StringDecoder.decode(1285),
            StringDecoder.decode(1286),
            StringDecoder.decode(1287),
            StringDecoder.decode(1288),
            StringDecoder.decode(1289)
    };

    /**
     * getComboTimeout reads this value as seconds and multiplies it by 1000. Once more than that
     * time passes since the last kill, the count starts over.
     */
    private final FloatRangeSetting TIMEOUT_SETTING = new FloatRangeSetting(StringDecoder.decode(1278), 10.0F, 2.0F, 60.0F, 1.0F);
    private final BooleanSetting TARGET_MOBS = new BooleanSetting(StringDecoder.decode(1279), true);
    private final BooleanSetting SHOW_PROGRESS_BAR = new BooleanSetting(StringDecoder.decode(1280), true);
    private final BooleanSetting RAINBOW_ACCENT = new BooleanSetting(StringDecoder.decode(1281), true);
    private final BooleanSetting SOUND_ENABLED = new BooleanSetting(StringDecoder.decode(1282), true);
    /**
     * playHitSound reads this value as a percentage; a setting of 130 becomes a volume of 1.3.
     * SOUND_ENABLED::getValue is passed in as the setting's extra condition.
     */
    private final FloatRangeSetting VOLUME_SETTING = new FloatRangeSetting(
            StringDecoder.decode(1283),
            130.0F,
            0.0F,
            200.0F,
            5.0F,
            SOUND_ENABLED::getValue
    );

    /**
     * Maps entity id to the time of its most recent recorded hit. A later hit on the same id
     * overwrites the time, so each target is counted at most once, when its entry is removed.
     */
    private final Map<Integer, Long> HIT_TIMES = new ConcurrentHashMap();
    private int HIT_COUNT;
    /**
     * -1 means no tier has been reached yet; the first tier appears at the second kill.
     */
    private int COMBO_TIER = -1;
    /**
     * The tier that the dot row animates away from. When a restart keeps the same tier,
     * registerHit sets it equal to COMBO_TIER so the dots do not move.
     */
    private int PREVIOUS_TIER = -1;
    private long LAST_HIT_TIME;
    /**
     * Drives the entry scale and shake, dot transitions, side sweeps, badge pulses and the glow
     * sweep.
     */
    private long TIER_CHANGE_TIME;
    /**
     * Set on every kill; drives the 420 ms enlarge of the counter box content.
     */
    private long LAST_PULSE_TIME;
    /**
     * Stamped only when the tier is 2 or more; onHudRender draws the screen-top radial glow for
     * 700 ms after it.
     */
    private long LAST_HIGH_TIER_TIME;

    public ComboHud() {
        super(StringDecoder.decode(853), ModuleCategory.RENDER);
    }

    @Override
    public void onDisable() {
        // Clears the pending hits before the counters so no stale entry can produce a kill if the
        // module is enabled again.
        this.HIT_TIMES.clear();
        this.resetCombo();
        super.onDisable();
    }

    /**
     * Leaves the timestamps and HIT_TIMES untouched. A new combo overwrites the timestamps on its
     * next kill, and onHudRender shows nothing while HIT_COUNT < 2.
     */
    private void resetCombo() {
        this.HIT_COUNT = 0;
        this.COMBO_TIER = -1;
        this.PREVIOUS_TIER = -1;
    }

    @EventHandler
    private void onAttackEntity(PlayerEntityPair attackEntityEvent) {
        // Only attacks made by the mc.field_1724 entity while in a world are recorded.
        if (!this.isNotInWorld() && attackEntityEvent.getPlayer() == mc.field_1724) {
            class_1297 targetEntity = attackEntityEvent.getEntity();
            if (targetEntity instanceof class_1309) {
                class_1309 target = (class_1309)targetEntity;
                if (this.isValidTarget(target)) {
                    // A target that already fails the method_5805 / method_6032 check is not
                    // recorded, because onClientTick would otherwise count it as a kill on the
                    // next tick.
                    if (target.method_5805() && !(target.method_6032() <= 0.0F)) {
                        this.HIT_TIMES.put(target.method_5628(), System.currentTimeMillis());
                    }
                }
            }
        }
    }

    // Запоминает цели, получившие урон от локального игрока напрямую или от его снаряда
    @EventHandler
    private void onPacketReceive(QueuedPacket receive) {
        // Ignores every packet type except class_8143, and ignores all of them outside a world.
        if (!(receive.getPacket() instanceof class_8143 hit) || this.isNotInWorld()) {
            return;
        }

        int victimId = hit.comp_1267();
        int localId = mc.field_1724.method_5628();
        // Damage dealt to the mc.field_1724 entity itself never starts a kill check.
        if (victimId == localId) {
            return;
        }

        // The hit counts if either source id, comp_1269 or comp_1270, is the local id.
        boolean involvesLocal = hit.comp_1269() == localId || hit.comp_1270() == localId;
        class_1297 directSource = mc.field_1687.method_8469(hit.comp_1270());
        // Failing that, the entity with id comp_1270 must be a class_1676 that
        // isFiredByLocalPlayer accepts; any other source drops the packet.
        if (!involvesLocal && !(directSource instanceof class_1676 && this.isFiredByLocalPlayer((class_1676)directSource))) {
            return;
        }

        class_1297 victimEntity = mc.field_1687.method_8469(victimId);
        if (victimEntity instanceof class_1309) {
            class_1309 victim = (class_1309)victimEntity;
            if (this.isValidTarget(victim)) {
                // The victim must still resolve to a class_1309 in mc.field_1687 and pass
                // isValidTarget; the time is stored under the packet's id.
                this.HIT_TIMES.put(victimId, System.currentTimeMillis());
            }
        }

    }

    /**
     * A negative id is rejected, and class_1308 instances follow the TARGET_MOBS toggle. Of
     * everything else, only class_1657 instances other than the mc.field_1724 entity qualify, so
     * any other class_1309 kind is never tracked.
     */
    private boolean isValidTarget(class_1309 entity) {
        if (entity.method_5628() < 0) {
            return false;
        }

        if (entity instanceof class_1308) {
            return this.TARGET_MOBS.getValue();
        }

        return entity instanceof class_1657 && entity != mc.field_1724;
    }

    /**
     * Exposes the TARGET_MOBS toggle to callers outside this class without giving them the setting
     * object.
     */
    public boolean isMobTargetingEnabled() {
        return this.TARGET_MOBS.getValue();
    }

    /**
     * Compares method_5667 values, not references, so an owner entity object that differs from
     * mc.field_1724 but carries the same method_5667 still matches. A null or non-class_1657 owner
     * returns false.
     */
    private boolean isFiredByLocalPlayer(class_1676 projectile) {
        class_1297 owner = projectile.method_24921();
        if (owner instanceof class_1657) {
            class_1657 player = (class_1657)owner;
            return player.method_5667().equals(mc.field_1724.method_5667());
        }

        return false;
    }

    // Цель, погибшая вскоре после удара, засчитывается в серию
    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        // Leaving the world drops all pending hits and the combo, so nothing carries over into the
        // next world.
        if (this.isNotInWorld()) {
            this.HIT_TIMES.clear();
            this.resetCombo();
            return;
        }

        long now = System.currentTimeMillis();
        // Expires the combo here as well as in registerHit, so HIT_COUNT falls back to 0 even when
        // no further kill arrives.
        if (this.HIT_COUNT > 0 && now - this.LAST_HIT_TIME > this.getComboTimeout()) {
            this.resetCombo();
        }

        Iterator it = this.HIT_TIMES.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<Integer, Long> entry = (Map.Entry)it.next();
            // Entries older than 4500 ms are dropped unchecked, so a target that dies later than
            // that after its last recorded hit is not counted.
            if (now - (Long)entry.getValue() > 4500L) {
                it.remove();
            } else {
                class_1297 entity = mc.field_1687.method_8469((Integer)entry.getKey());
                if (entity instanceof class_1309) {
                    class_1309 living = (class_1309)entity;
                    // A target that still passes the method_5805 / method_6032 check stays in the
                    // map until it dies, expires or disappears.
                    if (living.method_5805() && living.method_6032() > 0.0F) {
                        continue;
                    } else {
                        // The kill is registered before removal, and removal keeps the same id
                        // from counting again on later ticks. Several kills found in one pass are
                        // each registered with the same now.
                        this.registerHit(now);
                        it.remove();
                    }
                } else if (entity == null) {
                    it.remove();
                }
            }
        }

    }

    /**
     * Counts one kill at time now, updates the tier and the animation stamps, and plays the tier
     * sound when the tier changes.
     */
    private void registerHit(long now) {
        if (this.HIT_COUNT > 0 && now - this.LAST_HIT_TIME > this.getComboTimeout()) {
            this.resetCombo();
        }

        // quick is measured before the increment and only when two or more kills already exist, so
        // the second kill of a combo is never quick.
        boolean quick = this.HIT_COUNT >= 2 && now - this.LAST_HIT_TIME <= 3350L;
        ++this.HIT_COUNT;
        this.LAST_HIT_TIME = now;
        this.LAST_PULSE_TIME = now;
        // The first kill only records its time; no tier exists until the count reaches 2.
        if (this.HIT_COUNT < 2) {
            return;
        }

        // The count is shifted down by 2 and bounded to 0..4: the second kill maps to tier 0, and
        // the sixth and later kills share tier 4.
        int tier = clampTier(this.HIT_COUNT);
        boolean tierChanged = tier != this.COMBO_TIER;
        // The animation restarts on a tier change, or when this kill came more than 3350 ms after
        // the previous one while still inside the combo timeout. A quick kill at an unchanged
        // tier, such as the seventh kill at tier 4, restarts nothing.
        if (tierChanged || !quick) {
            // On a restart without a tier change, the previous tier is set to the current one so
            // the dot row does not animate.
            this.PREVIOUS_TIER = tierChanged ? this.COMBO_TIER : tier;
            this.COMBO_TIER = tier;
            this.TIER_CHANGE_TIME = now;
            if (this.COMBO_TIER >= 2) {
                this.LAST_HIGH_TIER_TIME = now;
            }
        }

        // The sound follows the tier change only, so kills past the sixth, which stay at tier 4,
        // are silent.
        if (tierChanged) {
            this.playHitSound(tier);
        }

    }

    private void playHitSound(int tier) {
        if (!this.SOUND_ENABLED.getValue()) {
            return;
        }

        CrystallVisual instance = CrystallVisual.getInstance();
        // Any null among the instance, its sound manager or mc.method_1483() skips playback with
        // no error.
        if (instance != null && instance.getSoundManager() != null && mc.method_1483() != null) {
            class_3414 sound = instance.getSoundManager().getSoundEvent(HitSound.getComboSound(tier));
            if (sound == null) {
                return;
            }

            // The setting value is read as a percentage: 130 gives 1.3, and 0 gives 0, which
            // returns without playing.
            float volume = Math.max(0.0F, this.VOLUME_SETTING.getValue() / 100.0F);
            if (volume <= 0.0F) {
                return;
            }

            mc.method_1483().method_4873(class_1109.method_4757(sound, 1.0F, volume));
        }
    }

    public boolean isSoundEnabled() {
        return this.SOUND_ENABLED.getValue();
    }

    /**
     * Converts seconds to milliseconds by truncation: 10 gives 10000, and 2.5 gives 2500.
     */
    private long getComboTimeout() {
        return (long)(this.TIMEOUT_SETTING.getValue() * 1000.0F);
    }

    private static int clampTier(int count) {
        return class_3532.method_15340(count - 2, 0, 4);
    }

    /**
     * Draws the combo panel every HUD frame while HIT_COUNT >= 2 and a tier exists. Layout is
     * measured first, then the entry transform is chosen by tier, and the layers are drawn back to
     * front. Timing comes from now minus the stamps that registerHit set.
     */
    @EventHandler
    private void onHudRender(GuiRenderState hudRenderEvent) {
        if (mc.field_1724 != null) {
            if (this.HIT_COUNT >= 2 && this.COMBO_TIER >= 0) {
                long now = System.currentTimeMillis();
                long elapsed = now - this.LAST_HIT_TIME;
                // The panel hides 3350 ms after the last kill even if the combo timeout has not
                // expired. A kill after that point still continues the count and brings the panel
                // back.
                if (elapsed > 3350L) {
                    return;
                }

                // fade stays at 1 for 3000 ms, then drops linearly over 350 ms; at 3175 ms
                // elapsed, fade is 0.5. Every colour below is multiplied by it.
                float fade = elapsed <= 3000L ? 1.0F : 1.0F - clamp01((float)(elapsed - 3000L) / (float)350L);
                if (fade <= 0.004F) {
                    return;
                }

                class_332 ctx = hudRenderEvent.getContext();
                class_4587 matrices = ctx.method_51448();
                Color accent = this.getAccentColor();
                boolean lightTheme = BlurUtil.isLightTheme();
                Color background = lightTheme ? LIGHT_BACKGROUND : DARK_BACKGROUND;
                Color textColor = lightTheme ? DARK_TEXT : LIGHT_TEXT;
                Color borderColor = lightTheme ? DARK_BORDER : LIGHT_BORDER;
                Color highlight = lightTheme ? DARK_HIGHLIGHT : LIGHT_HIGHLIGHT;
                Color shadow = lightTheme ? DARK_SHADOW : LIGHT_SHADOW;
                String comboName = COMBO_NAMES[this.COMBO_TIER];
                String countText = Integer.toString(this.HIT_COUNT);
                // Letter spacing depends on the tier, so the name is measured with the same
                // spacing drawAnimatedText will use.
                float mainTextWidth = measureText(MsdfFonts.defaultFont, comboName, TEXT_SIZE, this.getLetterSpacing(), 0.0F);
                float topLabelWidth = measureText(MsdfFonts.defaultFont, StringDecoder.decode(1284), LABEL_FONT_SIZE, 0.05F, LABEL_OFFSET);
                // The left column fits the larger of two widths: the label, a 5-unit gap and the
                // dot row, or the combo name under them.
                float leftContentWidth = topLabelWidth + LABEL_SIZE + this.measureTierDots(now);
                float leftWidth = Math.max(leftContentWidth, mainTextWidth);
                float iconSize = 5.06F;
                // Counter box width: the 5.06 icon, a 1.5 gap, the count text and 13 of padding.
                float counterWidth = iconSize + 1.5F + measureText(MsdfFonts.outlineFont, countText, SMALL_TEXT_SIZE, 0.16F, 0.0F) + 13.0F;
                // Total width: 41 for the badge area, the left column, a 7 gap, the counter box
                // and an 11 right inset.
                float contentWidth = 41.0F + leftWidth + 7.0F + counterWidth + 11.0F;
                float height = 38.0F;
                int viewportWidth = mc.method_22683().method_4486();
                int viewportHeight = mc.method_22683().method_4502();
                // The panel is centred horizontally, and its top sits at 8 % of the viewport
                // height.
                float panelX = (viewportWidth - contentWidth) / 2.0F;
                float panelY = viewportHeight * HUD_Y_FACTOR;
                float centerX = panelX + contentWidth / 2.0F;
                float centerY = panelY + height / 2.0F;
                // Shrinks the panel only when it would not fit in the viewport width minus 8. A
                // 400-wide panel in a 300-wide viewport gets fit 292 / 400 = 0.73.
                float fit = Math.min(1.0F, (viewportWidth - CORNER_RADIUS) / contentWidth);
                long sinceTierChange = now - this.TIER_CHANGE_TIME;
                float scale;
                float translateX;
                float translateY;
                float rotation;
                float ringOffset;
                float anchorScale;
                // Tiers 2 and up enter with a scale overshoot and a decaying shake. Tiers 0 and 1
                // drop in from above with a spreading drop shadow.
                if (this.COMBO_TIER >= 2) {
                    float t = sinceTierChange / 620.0F;
                    float anim = clamp01(t);
                    // Over 620 ms, the two-stage ease runs through the values 0.6, 1.12 and 1.0,
                    // with the turn at the 310 ms midpoint.
                    anchorScale = easeTwoStage(anim, 0.6F, 1.12F, 1.0F);
                    float decay = 1.0F - anim;
                    // The shake uses sine and cosine at different rates, up to 1.5 units in offset
                    // and 0.6 degrees in rotation, multiplied by decay so it dies out at 620 ms.
                    translateX = (float)Math.sin((double)sinceTierChange * 0.062D) * 1.5F * decay;
                    translateY = (float)Math.cos((double)sinceTierChange * 0.077D) * 1.5F * decay;
                    rotation = (float)Math.sin((double)sinceTierChange * 0.055D) * 0.6F * decay;
                    ringOffset = 0.0F;
                    scale = 0.0F;
                } else {
                    float t = sinceTierChange / 480.0F;
                    float anim = clamp01(t);
                    // y0 = 1.2 lets the curve pass 1, about 1.011 at curve parameter 0.7.
                    // ringOffset then turns briefly positive, so the panel dips just below its
                    // rest position before settling.
                    float bounce = solveBezierEase(0.22F, 1.2F, 0.36F, 1.0F, anim);
                    anchorScale = easeThreeStage(anim, 0.7F, 1.06F, 0.98F, 1.0F);
                    // Starts 7 units above the rest position when bounce is 0 and reaches rest
                    // when bounce reaches 1.
                    ringOffset = -7.0F * (1.0F - bounce);
                    // Despite its name, this is the offset of the four shadow copies: 2.5 at the
                    // start, shrinking to 0 at 480 ms.
                    scale = 2.5F * (1.0F - anim);
                    rotation = 0.0F;
                    translateY = 0.0F;
                    translateX = 0.0F;
                }

                if (this.COMBO_TIER >= 4) {
                    // At tier 4, a cosine wave multiplies the size by a factor between 1 and 1.025
                    // over a 1600 ms cycle, peaking at 800 ms.
                    float breathe = 1.0F + 0.025F * (0.5F - 0.5F * (float)Math.cos((float)(now % 1600L) / 1600.0F * Math.PI * 2.0D));
                    anchorScale *= breathe;
                }

                long sinceHigh = now - this.LAST_HIGH_TIER_TIME;
                // Drawn before the panel transform opens, so the glow is neither scaled by fit nor
                // shaken. It is a circle centred on the middle of the screen's top edge, 0.42 of
                // the viewport width in radius, fading over 700 ms from alpha 0.16 at tier 4 or
                // 0.1 otherwise.
                if (this.COMBO_TIER >= 2 && sinceHigh >= 0L && sinceHigh < 700L) {
                    float progress = clamp01((float)sinceHigh / (float)700);
                    float ringGlow = (this.COMBO_TIER >= 4 ? 0.16F : 0.1F) * (1.0F - progress) * fade;
                    float ringRadius = viewportWidth * 0.42F;
                    drawCircle(matrices, viewportWidth / 2.0F, 0.0F, ringRadius, accent, ringGlow);
                }

                // The calls from here to the method_22909 at the end take the panel centre plus
                // the shake offsets, then anchorScale * fit, then an optional rotation, then minus
                // the centre. Scaling and rotation therefore pivot on the panel centre.
                matrices.method_22903();
                matrices.method_46416(centerX + translateX, centerY + ringOffset + translateY, 0.0F);
                matrices.method_22905(anchorScale * fit, anchorScale * fit, 1.0F);
                if (rotation != 0.0F) {
                    matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation));
                }

                matrices.method_46416(-centerX, -centerY, 0.0F);
                // Border alpha grows with the tier: 0.3 at tier 0 and 0.62 at tier 4, before fade.
                Color borderAccent = withAlpha(accent, (0.3F + (float)this.COMBO_TIER * 0.08F) * fade);
                // For 700 ms after reaching tier 2 or higher, two gradient strips grow out of the
                // left and right panel edges at the vertical centre, up to 75 units long.
                if (this.COMBO_TIER >= 2 && sinceTierChange >= 0L && sinceTierChange < 700L) {
                    float progress = (float)sinceTierChange / (float)700;
                    // The strips keep full strength until 450 ms, then fade out over 250 ms. At
                    // 575 ms, (575 - 450) / 250 = 0.5, so outFade is 0.5.
                    float outFade = 1.0F - clamp01((float)(sinceTierChange - 450L) / (float)250);
                    float travel = MAX_SLIDE_DISTANCE * progress;
                    float sweepTop = centerY - HALF;
                    Color sweepTransparent = withAlpha(accent, 0.0F);
                    Color sweepColor = withAlpha(accent, 0.85F * fade * outFade);
                    RenderUtil.drawHorizontalGradient(matrices, panelX - travel, sweepTop, travel, 1.0F, HALF, sweepTransparent, sweepColor);
                    RenderUtil.drawHorizontalGradient(matrices, panelX + contentWidth, sweepTop, travel, 1.0F, HALF, sweepColor, sweepTransparent);
                }

                float badgeX = panelX + 7.0F;
                float badgeY = panelY + 6.0F;
                // The four shadow copies appear only while the offset exceeds 0.3, meaning anim
                // below 0.88, about the first 422 ms. They are offset right, down, left and up.
                if (scale > 0.3F) {
                    for(int i = 0; i < 4; ++i) {
                        double angle = i * 1.5707963267948966D;
                        float dropCX = panelX + (float)(Math.cos(angle) * scale);
                        float dropCY = panelY + (float)(Math.sin(angle) * scale);
                        RenderUtil.drawRoundedRect(matrices, dropCX, dropCY, contentWidth, height, 8.0F, withAlpha(background, 0.22F * fade));
                    }
                }

                RenderUtil.drawRoundedRect(matrices, panelX, panelY, contentWidth, height, 8.0F, withAlpha(background, fade));
                float numberOffset = contentWidth - 43.0F;
                float numberWidth = measureText(MsdfFonts.defaultFont, countText, NUMBER_SIZE, 0.16F, 0.0F);
                // The large count can be taller than the panel, so it is clipped to the panel
                // rectangle.
                RenderUtil.pushScissor(ctx, panelX, panelY, contentWidth, height, 0);

                // Right-aligned 43 units from the panel's right edge, with its y nudged to centerY
                // + 37 * (0.375 - 0.995) = centerY - 22.94. Alpha is faint: 0.05 + 0.005 * tier.
                drawText(matrices, MsdfFonts.defaultFont, countText, NUMBER_SIZE, panelX + numberOffset - numberWidth, lerpCopy(centerY, NUMBER_SIZE, 0.995F, 0.375F), withAlpha(accent, (0.05F + (float)this.COMBO_TIER * 0.005F) * fade), 0.16F, 0.0F);
                RenderUtil.popScissor(ctx);
                // Badge fill alpha rises with the tier: 0.09 at tier 2 before fade.
                RenderUtil.drawRoundedRect(matrices, badgeX, badgeY, BADGE_SIZE, BADGE_SIZE, BADGE_RADIUS, withAlpha(accent, (0.05F + (float)this.COMBO_TIER * 0.02F) * fade));
                RenderUtil.drawRoundedOutline(matrices, badgeX, badgeY, BADGE_SIZE, BADGE_SIZE, BADGE_RADIUS, HALF, HALF, borderAccent);
                TextureRenderer.drawTexture(matrices, TextureRenderer.flareTexture, badgeX + BADGE_HALF, badgeY + BADGE_HALF, BADGE_HALF, withAlpha(accent, fade));

                float pulse;
                float pulseScale;
                // Tier 3 and above repeat an expanding outline every 800 ms. Tier 2 plays it once
                // and then stops.
                if (this.COMBO_TIER >= 2) {
                    if (this.COMBO_TIER >= 3) {
                        pulse = (float)(sinceTierChange % 800L) / 800.0F;
                    } else {
                        pulse = clamp01((float)sinceTierChange / (float)800);
                    }

                    if (this.COMBO_TIER >= 3 || sinceTierChange < 800L) {
                        // As pulse goes from 0 to 1, the outline grows from 0.5 to 2.1 times the
                        // badge (13 to 54.6 units). Its corner radius scales with it, and its
                        // alpha falls to 0.
                        pulseScale = 0.5F + 1.6F * pulse;
                        float pulseSize = BADGE_SIZE * pulseScale;
                        RenderUtil.drawRoundedOutline(matrices, badgeX + BADGE_HALF - pulseSize / 2.0F, badgeY + BADGE_HALF - pulseSize / 2.0F, pulseSize, pulseSize, 7.0F * pulseScale, HALF, HALF, withAlpha(accent, (1.0F - pulse) * 0.85F * fade));
                    }
                }

                float leftX = badgeX + BADGE_SIZE + 8.0F;
                // lerp here only nudges the label up: 9 + 5 * (0.84375 - 0.995) = 8.24375 below
                // the panel top.
                drawText(matrices, MsdfFonts.defaultFont, StringDecoder.decode(1284), LABEL_FONT_SIZE, leftX, lerp(panelY + 9.0F, LABEL_FONT_SIZE, 0.995F, 0.84375F), withAlpha(borderColor, fade), 0.05F, LABEL_OFFSET);
                // The dots start after the measured label plus the 5-unit gap, matching how
                // leftContentWidth was measured. highlight is the colour for tiers not yet
                // reached.
                this.drawTierDots(matrices, leftX + topLabelWidth + LABEL_SIZE, panelY + 11.5F, now, accent, highlight, fade);
                // The name's baseline works out to panelY + 17 - 11.5 * 0.15125, about panelY +
                // 15.26.
                this.drawAnimatedText(matrices, comboName, leftX, lerp(panelY + 17.0F, TEXT_SIZE, 0.995F, 0.84375F), now, accent, textColor, lightTheme, fade);
                float counterX = panelX + contentWidth - 11.0F - counterWidth;
                float counterY = centerY - 10.0F;
                // The counter box is 20 high, centred on the panel's vertical middle, and inset 11
                // from the right edge.
                RenderUtil.drawRoundedRect(matrices, counterX, counterY, counterWidth, PANEL_HEIGHT, PANEL_RADIUS, withAlpha(accent, 0.06F * fade));
                RenderUtil.drawRoundedOutline(matrices, counterX, counterY, counterWidth, PANEL_HEIGHT, PANEL_RADIUS, HALF, HALF, borderAccent);
                float pulseAge = (float)(now - this.LAST_PULSE_TIME);
                // Each kill restarts this pulse. The content scales by 1.7 at the moment of the
                // kill, 1.35 at 210 ms, and 1 from 420 ms on.
                pulse = 1.0F - clamp01(pulseAge / (float)PULSE_DURATION);
                pulseScale = 1.0F + 0.7F * pulse;
                float pulseCenterX = counterX + counterWidth / 2.0F;
                // A nested transform scales only the counter contents about the box centre, and it
                // is closed before the glow sweep.
                matrices.method_22903();
                matrices.method_46416(pulseCenterX, centerY, 0.0F);
                matrices.method_22905(pulseScale, pulseScale, 1.0F);
                matrices.method_46416(-pulseCenterX, -centerY, 0.0F);
                float iconX = counterX + 6.5F;
                drawDot(matrices, iconX + iconSize / 2.0F, centerY, iconSize, 1.1F, withAlpha(accent, fade));
                drawText(matrices, MsdfFonts.outlineFont, countText, SMALL_TEXT_SIZE, iconX + iconSize + 1.5F, lerpCopy(centerY, SMALL_TEXT_SIZE, OVERSHOOT, BOUNCE_HIGH), withAlpha(accent, fade), 0.16F, 0.0F);
                matrices.method_22909();
                // From tier 1 up, a slanted glow crosses the panel between 250 ms and 1350 ms
                // after the tier change. Its centre runs from 40 units left of the panel to 40
                // units right of it, so the 20-unit half width enters and leaves out of sight. The
                // scissor clips it to the panel.
                if (this.COMBO_TIER >= 1) {
                    long sweepElapsed = sinceTierChange - 250L;
                    if (sweepElapsed >= 0L && sweepElapsed < 1100L) {
                        float sweepProgress = (float)sweepElapsed / (float)1100;
                        float sweepStart = panelX - 40.0F;
                        float sweepWidth = contentWidth + 80.0F;
                        float sweepCenterX = sweepStart + sweepProgress * sweepWidth;
                        float glowHalfWidth = 20.0F;
                        RenderUtil.pushScissor(ctx, panelX, panelY, contentWidth, height, 0);
                        drawSlantedGlow(matrices, sweepCenterX, panelY, panelY + height, glowHalfWidth, withAlpha(accent, (0.1F + (float)this.COMBO_TIER * 0.03F) * fade));
                        RenderUtil.popScissor(ctx);
                    }
                }

                // The outline is drawn after the glow so the sweep never covers the border.
                RenderUtil.drawRoundedOutline(matrices, panelX, panelY, contentWidth, height, 8.0F, HALF, HALF, borderAccent);
                if (this.COMBO_TIER >= 3) {
                    // One full turn of the gradient border every 3000 ms, passed as a start angle
                    // in radians.
                    float spinPulse = (float)(now % 3000L) / 3000.0F;
                    float spinStart = (float)(spinPulse * Math.PI * 2.0D);
                    drawGradientBorder(matrices, panelX, panelY, contentWidth, height, 8.0F, 1.0F, accent, spinStart, fade);
                }

                if (this.SHOW_PROGRESS_BAR.getValue()) {
                    // The bar empties over 3000 ms, when fade begins; at 1500 ms it is half full.
                    float timePortion = 1.0F - clamp01((float)elapsed / (float)3000);
                    float barY = panelY + height + 3.5F;
                    float barHeight = 1.5F;
                    RenderUtil.drawRoundedRect(matrices, panelX, barY, contentWidth, barHeight, barHeight / 2.0F, withAlpha(shadow, fade));
                    float barWidth = contentWidth * timePortion;
                    if (barWidth > 0.5F) {
                        // Fills under 0.5 wide are skipped. The radius is capped at half the width
                        // so narrow fills stay within their own width.
                        RenderUtil.drawRoundedRect(matrices, panelX, barY, barWidth, barHeight, Math.min(0.75F, barWidth / 2.0F), withAlpha(accent, fade));
                    }
                }

                // Closes the panel transform. Both early returns happen before it opens.
                matrices.method_22909();
            }
        }
    }

    /**
     * Draws the combo name with tier effects. onHudRender passes accent as accentLight and the
     * theme text colour as accentDark.
     */
    private void drawAnimatedText(class_4587 matrices, String text, float x, float y, long now, Color accentLight, Color accentDark, boolean lightTheme, float fade) {
        float spacing = this.getLetterSpacing();
        float offsetX = 0.0F;
        long shakeTime;
        // At tier 3 and above, the first 150 ms of each 2200 ms cycle shifts the text. Every 50 ms
        // the shift alternates: +0.5, -0.5, +0.5.
        if (this.COMBO_TIER >= 3 && (shakeTime = now % 2200L) < 150L) {
            offsetX = (int)(shakeTime / 50L) % 2 == 0 ? HALF : -0.5F;
            drawText(matrices, MsdfFonts.defaultFont, text, TEXT_SIZE, x + offsetX + UNIT_SCALE, y, withAlpha(TEAM_RED, fade), spacing, 0.0F);
            drawText(matrices, MsdfFonts.defaultFont, text, TEXT_SIZE, x + offsetX - 1.0F, y, withAlpha(TEAM_CYAN, fade), spacing, 0.0F);
        }

        // At tier 4, the name gets a gradient whose two colours are sampled half a palette cycle
        // apart. The cycle moves once every 2000 ms, and the gradient angle is a quarter turn in
        // radians.
        if (this.COMBO_TIER >= 4) {
            float gradientPhase = (float)(now % 2000L) / 2000.0F;
            Text builder = (Text) RenderPools.textBuilder().font(MsdfFonts.defaultFont.getHandle()).text(text).size(TEXT_SIZE).spacing(spacing).color(withAlpha(accentDark, fade)).gradient(
                    withAlpha(sampleGradient(gradientPhase, accentLight, accentDark, lightTheme), fade),
                    withAlpha(sampleGradient(gradientPhase + HALF, accentLight, accentDark, lightTheme), fade),
                    1.5707964F
            ).build();

            // Any Throwable from draw is caught, so one failed text draw does not stop the rest of
            // the HUD frame.
            try {
                builder.draw(matrices.method_23760().method_23761(), x + offsetX, y);
            } catch (Throwable ignored) {
            }
        } else {
            drawText(matrices, MsdfFonts.defaultFont, text, TEXT_SIZE, x + offsetX, y, withAlpha(accentDark, fade), spacing, 0.0F);
        }
    }

    /**
     * Samples a looping five-stop palette: dark, light, base, light, dark. Only the fractional
     * part of position is used, so 1.3 behaves like 0.3.
     */
    private static Color sampleGradient(float position, Color accentLight, Color accentDark, boolean lightTheme) {
        float fraction = position - (float)Math.floor((double)position);
        Color base = lightTheme ? Color.BLACK : Color.WHITE;
        Color[] palette = new Color[]{accentDark, accentLight, base, accentLight, accentDark};
        // The fraction is spread over four segments. At 0.6, scaled is 2.4, so index is 2 and the
        // colour is 0.4 of the way from base toward accentLight. Bounding index to 3 keeps index +
        // 1 inside the palette.
        float scaled = fraction * 4.0F;
        int index = class_3532.method_15340((int)scaled, 0, 3);
        return blendColors(palette[index], palette[index + 1], scaled - (float)index);
    }

    /**
     * Draws five pills, one per tier. The pill at the current tier is 7 wide and the others are
     * 2.5. Pills at or below the tier take accentLight, and the rest take accentDark. Sizes and
     * colours blend from PREVIOUS_TIER to COMBO_TIER over 250 ms.
     */
    private void drawTierDots(class_4587 matrices, float startX, float dotY, long now, Color accentLight, Color accentDark, float fade) {
        float anim = this.getDotProgress(now);
        float currentX = startX;

        for(int i = 0; i < 5; ++i) {
            float prevSize = getDotSize(i, this.PREVIOUS_TIER);
            float currSize = getDotSize(i, this.COMBO_TIER);
            float dotWidth = class_3532.method_16439(anim, prevSize, currSize);
            Color prevColor = pickDotColor(i, this.PREVIOUS_TIER, accentLight, accentDark);
            Color currColor = pickDotColor(i, this.COMBO_TIER, accentLight, accentDark);
            Color blended = blendColors(prevColor, currColor, anim);
            // Pills are 2.5 tall and vertically centred on dotY, with a 2-unit gap after each one.
            RenderUtil.drawRoundedRect(matrices, currentX, dotY - 1.25F, dotWidth, 2.5F, 1.25F, withAlpha(blended, fade));
            currentX += dotWidth + SMALL_GAP;
        }

    }

    /**
     * Must match drawTierDots: the 8 is the four 2-unit gaps between five pills. With a settled
     * tier, the row is 7 + 4 * 2.5 + 8 = 25 wide.
     */
    private float measureTierDots(long now) {
        float anim = this.getDotProgress(now);
        float totalWidth = 8.0F;

        for(int i = 0; i < 5; ++i) {
            float prevSize = getDotSize(i, this.PREVIOUS_TIER);
            float currSize = getDotSize(i, this.COMBO_TIER);
            totalWidth += class_3532.method_16439(anim, prevSize, currSize);
        }

        return totalWidth;
    }

    /**
     * Progress is 0 at the tier change and 1 from 250 ms on. Before the first tier both tiers are
     * -1, so every pill is 2.5 regardless.
     */
    private float getDotProgress(long now) {
        return clamp01((float)(now - this.TIER_CHANGE_TIME) / (float)250);
    }

    /**
     * A tier of -1 matches no index, so every pill gets the small size.
     */
    private static float getDotSize(int index, int tier) {
        return index == tier ? 7.0F : 2.5F;
    }

    private static Color pickDotColor(int index, int tier, Color accentLight, Color accentDark) {
        return index <= tier ? accentLight : accentDark;
    }

    /**
     * The wider spacing from tier 2 up must match in both measurement and drawing, which is why
     * both call this method.
     */
    private float getLetterSpacing() {
        return this.COMBO_TIER >= 2 ? 0.16F : 0.05F;
    }

    /**
     * Draws the counter icon as an X, two crossing diagonals spanning size. Line width is never
     * below 0.85.
     */
    private static void drawDot(class_4587 matrices, float cx, float cy, float size, float lineWidth, Color color) {
        ColorFill fill = new ColorFill(color);
        float half = size / 2.0F;
        float width = Math.max(0.85F, lineWidth);
        RenderUtil.drawLine(matrices, cx - half, cy - half, cx + half, cy + half, width, fill);
        RenderUtil.drawLine(matrices, cx + half, cy - half, cx - half, cy + half, width, fill);
    }

    /**
     * Draws a glow band slanted 20 degrees, made of eight vertices forming two halves. Each half
     * runs from transparent at its outer edge to the full colour at the centre line. A colour with
     * alpha 0 draws nothing.
     */
    private static void drawSlantedGlow(class_4587 matrices, float centerX, float topY, float bottomY, float halfWidth, Color color) {
        if (color.getAlpha() > 0) {
            float centerY = (topY + bottomY) / 2.0F;
            // The top edge shifts right and the bottom edge shifts left by half the height times
            // tan 20°. For a height of 38, that is 19 * 0.364, about ±6.9 units.
            float tan = (float)Math.tan(Math.toRadians(20.0D));
            float topOffset = -(topY - centerY) * tan;
            float bottomOffset = -(bottomY - centerY) * tan;
            int transparent = (new Color(color.getRed(), color.getGreen(), color.getBlue(), 0)).getRGB();
            int colorRgb = color.getRGB();
            Matrix4f matrix = matrices.method_23760().method_23761();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
            buffer.method_22918(matrix, centerX - halfWidth + topOffset, topY, 0.0F).method_39415(transparent);
            buffer.method_22918(matrix, centerX - halfWidth + bottomOffset, bottomY, 0.0F).method_39415(transparent);
            buffer.method_22918(matrix, centerX + bottomOffset, bottomY, 0.0F).method_39415(colorRgb);
            buffer.method_22918(matrix, centerX + topOffset, topY, 0.0F).method_39415(colorRgb);
            buffer.method_22918(matrix, centerX + topOffset, topY, 0.0F).method_39415(colorRgb);
            buffer.method_22918(matrix, centerX + bottomOffset, bottomY, 0.0F).method_39415(colorRgb);
            buffer.method_22918(matrix, centerX + halfWidth + bottomOffset, bottomY, 0.0F).method_39415(transparent);
            buffer.method_22918(matrix, centerX + halfWidth + topOffset, topY, 0.0F).method_39415(transparent);
            RenderSystem.setShader(class_10142.field_53876);
            class_286.method_43433(buffer.method_60800());
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Draws a radial fade: the centre vertex has the given alpha and every rim vertex is fully
     * transparent. Alpha at or below 0.002, or a radius at or below 0, draws nothing.
     */
    private static void drawCircle(class_4587 matrices, float cx, float cy, float radius, Color color, float alpha) {
        if (!(alpha <= 0.002F) && !(radius <= 0.0F)) {
            int centerColor = withAlpha(color, alpha).getRGB();
            int edgeColor = (new Color(color.getRed(), color.getGreen(), color.getBlue(), 0)).getRGB();
            Matrix4f matrix = matrices.method_23760().method_23761();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
            buffer.method_22918(matrix, cx, cy, 0.0F).method_39415(centerColor);
            // The loop runs to segments inclusive, giving 49 rim vertices; the last repeats the
            // first angle and closes the fan.
            int segments = 48;

            for(int i = 0; i <= segments; ++i) {
                double angle = 6.283185307179586D * (double)i / (double)segments;
                float x = cx + (float)(Math.cos(angle) * (double)radius);
                float y = cy + (float)(Math.sin(angle) * (double)radius);
                buffer.method_22918(matrix, x, y, 0.0F).method_39415(edgeColor);
            }

            RenderSystem.setShader(class_10142.field_53876);
            class_286.method_43433(buffer.method_60800());
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Draws a rounded-rectangle outline whose alpha varies around the shape, starting from
     * offsetAngle. Points are collected clockwise on screen, each with its outward normal. Every
     * point then emits two vertices, half the stroke width on each side along that normal.
     */
    private static void drawGradientBorder(class_4587 matrices, float x, float y, float width, float height, float radius, float strokeWidth, Color color, float offsetAngle, float fade) {
        // The corner radius is capped at half the shorter side so opposite arcs never overlap.
        float r = Math.min(radius, Math.min(width, height) / 2.0F);
        float cx = x + width / 2.0F;
        float cy = y + height / 2.0F;
        int cornerSegments = 8;
        int straightSegments = 10;
        ArrayList points = new ArrayList();
        // Order: top-right arc, right edge, bottom-right arc, bottom edge, bottom-left arc, left
        // edge, top-left arc, top edge. That gives 9 arc points per corner and 9 inner points per
        // edge, 72 points in all.
        addArcPoints(points, x + width - r, y + r, r, -90.0F, 0.0F, cornerSegments);
        addEdgePoints(points, x + width, y + r, x + width, y + height - r, 1.0F, 0.0F, straightSegments);
        addArcPoints(points, x + width - r, y + height - r, r, 0.0F, 90.0F, cornerSegments);
        addEdgePoints(points, x + width - r, y + height, x + r, y + height, 0.0F, 1.0F, straightSegments);
        addArcPoints(points, x + r, y + height - r, r, 90.0F, 180.0F, cornerSegments);
        addEdgePoints(points, x, y + height - r, x, y + r, -1.0F, 0.0F, straightSegments);
        addArcPoints(points, x + r, y + r, r, 180.0F, 270.0F, cornerSegments);
        addEdgePoints(points, x + r, y, x + width - r, y, 0.0F, -1.0F, straightSegments);
        if (!points.isEmpty()) {
            // Repeating the first point closes the loop: 73 points, 146 vertices.
            points.add((float[])points.get(0));
            Matrix4f matrix = matrices.method_23760().method_23761();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
            float half = strokeWidth / 2.0F;
            Iterator pointIterator = points.iterator();

            while(pointIterator.hasNext()) {
                float[] point = (float[])pointIterator.next();
                float px = point[0];
                float py = point[1];
                float nx = point[2];
                float ny = point[3];
                float dx = px - cx;
                float dy = py - cy;
                double angle = Math.atan2((double)dy, (double)dx);
                // Яркость убывает по ходу обхода от начального угла
                double normalizedFromStart = ((angle - offsetAngle) % 6.283185307179586D + 6.283185307179586D) % 6.283185307179586D;
                // The alpha peaks twice per lap. It is 1 at the start angle, 0.125 a quarter turn
                // later, near 0 just before half a turn, and back to 1 at exactly half a turn.
                float alpha = (float)Math.pow(1.0D - normalizedFromStart / 3.141592653589793D % 1.0D, 3.0D);
                int segmentColor = withAlpha(color, alpha * fade).getRGB();
                buffer.method_22918(matrix, px + nx * half, py + ny * half, 0.0F).method_39415(segmentColor);
                buffer.method_22918(matrix, px - nx * half, py - ny * half, 0.0F).method_39415(segmentColor);
            }

            RenderSystem.setShader(class_10142.field_53876);
            class_286.method_43433(buffer.method_60800());
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Adds segments + 1 points from startAngle to endAngle in degrees, both ends included. Each
     * normal is the unit radius direction.
     */
    private static void addArcPoints(List<float[]> points, float cx, float cy, float radius, float startAngle, float endAngle, int segments) {
        for(int i = 0; i <= segments; ++i) {
            float t = (float)i / (float)segments;
            float angle = class_3532.method_16439(t, startAngle, endAngle);
            double rad = Math.toRadians((double)angle);
            float dx = (float)Math.cos(rad);
            float dy = (float)Math.sin(rad);
            float px = cx + dx * radius;
            float py = cy + dy * radius;
            points.add(new float[]{px, py, dx, dy});
        }

    }

    /**
     * Skips both endpoints, which the neighbouring arcs already supply. The normal is the same for
     * every point on a straight edge.
     */
    private static void addEdgePoints(List<float[]> points, float x1, float y1, float x2, float y2, float nx, float ny, int segments) {
        for(int i = 1; i < segments; ++i) {
            float t = (float)i / (float)segments;
            float px = class_3532.method_16439(t, x1, x2);
            float py = class_3532.method_16439(t, y1, y2);
            points.add(new float[]{px, py, nx, ny});
        }

    }

    /**
     * Null, empty or fully transparent text draws nothing. stroke is passed to the builder's blur
     * setting.
     */
    private static void drawText(class_4587 matrices, Font font, String text, float size, float x, float y, Color color, float spacing, float stroke) {
        if (text != null && !text.isEmpty() && color.getAlpha() > 0) {
            Text builder = (Text) RenderPools.textBuilder().font(font.getHandle()).text(text).size(size).spacing(spacing).blur(stroke).color(color).build();

            try {
                builder.draw(matrices.method_23760().method_23761(), x, y);
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * Returns a + t * (e - c), an offset rather than an interpolation. The callers use it to move
     * text up by a fraction of its size.
     */
    private static float lerp(float a, float t, float c, float e) {
        return a + t * (e - c);
    }

    /**
     * Returns start + end * (t - c), the same form as lerp with the last two arguments swapped.
     */
    private static float lerpCopy(float start, float end, float c, float t) {
        return start + end * (t - c);
    }

    /**
     * Width is the font's measure divided by 1.05, plus (spacing * 0.5 * size + stroke) for each
     * gap between characters. For "12" at size 11 with spacing 0.16, that adds 0.88 once. Null or
     * empty text measures 0.
     */
    private static float measureText(Font font, String text, float size, float spacing, float stroke) {
        if (text != null && !text.isEmpty()) {
            float base = font.measureWidth(text, size) / FONT_WIDTH_DIVISOR;
            float spacingAdvance = spacing * 0.5F * size;
            return base + (spacingAdvance + stroke) * (float) Math.max(0, text.length() - 1);
        } else {
            return 0.0F;
        }
    }

    private Color getAccentColor() {
        return this.RAINBOW_ACCENT.getValue() ? ColorUtil.getMainColor() : ACCENT_COLOR;
    }

    /**
     * Multiplies the colour's own alpha by the clamped factor rather than replacing it.
     * DARK_BACKGROUND's 240 at 0.5 becomes 120.
     */
    private static Color withAlpha(Color color, float alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), class_3532.method_15340(Math.round((float)color.getAlpha() * clamp01(alpha)), 0, 255));
    }

    /**
     * Blends each channel, alpha included, by t clamped to 0..1 and rounds the result.
     */
    private static Color blendColors(Color a, Color b, float t) {
        float value = clamp01(t);
        return new Color(Math.round(class_3532.method_48781(value, a.getRed(), b.getRed())), Math.round(class_3532.method_48781(value, a.getGreen(), b.getGreen())), Math.round(class_3532.method_48781(value, a.getBlue(), b.getBlue())), Math.round(class_3532.method_48781(value, a.getAlpha(), b.getAlpha())));
    }

    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
    }

    /**
     * Splits value at 0.5. Each half is eased by smoothStep and goes from c to end, then from end
     * to a.
     */
    private static float easeTwoStage(float value, float c, float end, float a) {
        if (value < 0.5F) {
            float s = value / 0.5F;
            return class_3532.method_16439(smoothStep(s), c, end);
        } else {
            float s = (value - 0.5F) / 0.5F;
            return class_3532.method_16439(smoothStep(s), end, a);
        }
    }

    /**
     * Three stages: 0 to 0.5 from c to e, 0.5 to 0.75 from e to a, and 0.75 to 1 from a to b. Over
     * 480 ms, the turns fall at 240 ms and 360 ms.
     */
    private static float easeThreeStage(float value, float c, float e, float a, float b) {
        if (value < 0.5F) {
            float s = value / 0.5F;
            return class_3532.method_16439(smoothStep(s), c, e);
        } else if (value < 0.75F) {
            float s = (value - 0.5F) / 0.25F;
            return class_3532.method_16439(smoothStep(s), e, a);
        } else {
            float s = (value - 0.75F) / 0.25F;
            return class_3532.method_16439(smoothStep(s), a, b);
        }
    }

    /**
     * Computes 3k² - 2k³ on the clamped input. For example, 0.25 gives 0.15625, and 0 and 1 are
     * fixed points.
     */
    private static float smoothStep(float value) {
        float k = clamp01(value);
        return k * k * (3.0F - 2.0F * k);
    }

    // Решает кубическую кривую Безье по x методом Ньютона и возвращает y
    private static float solveBezierEase(float x0, float y0, float x1, float y1, float target) {
        // Inputs at or below 0 return 0, and at or above 1 return 1, so the endpoints are exact
        // even though the curve can overshoot 1 between them.
        if (target <= 0.0F) {
            return 0.0F;
        } else if (target >= 1.0F) {
            return 1.0F;
        } else {
            float t = target;

            // Newton iteration starting from t = target, at most 8 steps. It stops early when x is
            // within 1e-4 or the slope is under 1e-6, which avoids dividing by a near-zero slope.
            for(int i = 0; i < 8; ++i) {
                float currentX = bezierPoint(t, x0, x1);
                float diff = currentX - target;
                if (Math.abs(diff) < 1.0E-4F) {
                    break;
                }

                float slope = bezierSlope(t, x0, x1);
                if (Math.abs(slope) < 1.0E-6F) {
                    break;
                }

                // Clamping keeps t on the curve's 0..1 parameter range when a Newton step
                // overshoots.
                t = clamp01(t - diff / slope);
            }

            return bezierPoint(t, y0, y1);
        }
    }

    /**
     * Cubic Bézier in one coordinate, with the start fixed at 0, the end at 1 and control values
     * p0 and p1.
     */
    private static float bezierPoint(float t, float p0, float p1) {
        float omt = 1.0F - t;
        return 3.0F * omt * omt * t * p0 + 3.0F * omt * t * t * p1 + t * t * t;
    }

    /**
     * The derivative of bezierPoint with respect to t, used as the Newton slope.
     */
    private static float bezierSlope(float t, float p0, float p1) {
        float omt = 1.0F - t;
        return 3.0F * omt * omt * p0 + 6.0F * omt * t * (p1 - p0) + 3.0F * t * t * (1.0F - p1);
    }
}
