/*
 * Records attacks by entity ID so render code can ask whether an entity was hit recently and get a
 * smoothed 0-to-1 flash value for it. Both maps are static and concurrent, so every caller shares
 * them; onAttack fills hitTimes, updateProgress maintains hitProgress, and onDisable empties both
 * before the base disable logic.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1297;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.events.PlayerEntityPair;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;

public class HitFlashModule extends Module {
    /**
     * Keyed by method_5628 of the attacked entity; a new hit overwrites the earlier time.
     */
    private static final Map<Integer, Long> hitTimes = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> hitProgress = new ConcurrentHashMap<>();

    public final ColorSetting color = new ColorSetting(StringDecoder.decode(1236),
            new Color(
                    ColorUtil.getAnimatedColor().getRed(),
                    ColorUtil.getAnimatedColor().getGreen(),
                    ColorUtil.getAnimatedColor().getBlue(),
                    255
            ));
    public final FloatRangeSetting intensity = new FloatRangeSetting(StringDecoder.decode(1237), 140f, 0f, 1000f, 1f);
    public final BooleanSetting damageOverlay = new BooleanSetting(StringDecoder.decode(1238), false);

    public static void markHit(int entityId) {
        hitTimes.put(entityId, System.currentTimeMillis());
    }

    /**
     * The window is inclusive: a hit exactly 250 ms ago counts for durationMs 250. IDs never
     * marked return false.
     */
    public static boolean wasHitRecently(int entityId, long durationMs) {
        Long lastHit = hitTimes.get(entityId);
        if (lastHit == null) return false;
        return System.currentTimeMillis() - lastHit <= durationMs;
    }

    /**
     * Moves the stored value toward 1 while isHit and toward 0 otherwise, rising by 85% of the gap
     * per call and falling by 18%. From 0 a hit gives 0.85 then 0.9775; from 1 a release gives
     * 0.82, 0.6724 and so on, reaching 0.001 on the 35th call, when the entry is removed and 0
     * returned. An unhit ID with no entry returns 0 without storing anything.
     */
    public static float updateProgress(int entityId, boolean isHit) {
        Float current = hitProgress.get(entityId);
        if (!isHit && current == null) return 0f;

        float progress = current == null ? 0f : current;
        float target = isHit ? 1f : 0f;
        float speed = target > progress ? 0.85f : 0.18f;
        progress += (target - progress) * speed;

        if (progress <= 0.001f) {
            if (current != null) hitProgress.remove(entityId);
            return 0f;
        }

        hitProgress.put(entityId, progress);
        return progress;
    }

    @Override
    public void onDisable() {
        hitTimes.clear();
        hitProgress.clear();
        super.onDisable();
    }

    public HitFlashModule() {
        super(StringDecoder.decode(1235), ModuleCategory.RENDER);
    }

    @EventHandler
    public void onAttack(PlayerEntityPair attackEntityEvent) {
        class_1297 target = attackEntityEvent.getEntity();
        if (target != null) markHit(target.method_5628());
    }
}
