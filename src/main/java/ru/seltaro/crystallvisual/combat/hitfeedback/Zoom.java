/*
 * Computes a field-of-view multiplier that eases toward a zoomed value while the zoom key is held.
 * onClientTick moves progress toward 1 while the key is down and toward 0 otherwise, with a step
 * derived from smoothing. Scrolling while the key is held shifts scrollOffset. getFovMultiplier
 * interpolates between the last two progress values using partialTicks and blends from 1 toward a
 * target that depends on zoomFactor minus scrollOffset. All three state fields are reset on
 * disable and whenever the player is not in a world.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import static strings.StringDecoder.decode;

import meteordevelopment.orbit.EventHandler;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.api.events.DoublePair;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.chat2.MathUtil;

public class Zoom extends Module {
    /**
     * Serves both as the per-notch scroll increment and as the smallest target multiplier in
     * getFovMultiplier. maxFov doubles as the upper bound of smoothing.
     */
    private static final float scrollStep = 0.05f;
    private static final float maxZoom = 1f;
    private static final float minSmoothing = 0.01f;
    private static final float maxFov = 1.0f;

    private final KeyBindSetting zoomKey = new KeyBindSetting(decode(1432), new ChargeState(GLFW.GLFW_KEY_C, false));
    private final FloatRangeSetting zoomFactor = new FloatRangeSetting(decode(677), 0.8f, scrollStep, maxZoom, 0.01f);
    private final FloatRangeSetting smoothing = new FloatRangeSetting(decode(678), 0.89f, minSmoothing, maxFov, 0.01f);
    private final BooleanSetting scrollZoom = new BooleanSetting(decode(1433), true);

    /**
     * Progress values from the previous and current tick; getFovMultiplier interpolates between
     * them within a frame.
     */
    private float lastProgress = 0.0f;
    private float progress = 0.0f;
    private float scrollOffset = 0.0f;

    public Zoom() {
        super(decode(570), ModuleCategory.RENDER);
        // Registers the four settings on the module in this order.
        getSettings().add(zoomKey);
        getSettings().add(zoomFactor);
        getSettings().add(smoothing);
        getSettings().add(scrollZoom);
    }

    @Override
    public void onDisable() {
        // The state is reset before super.onDisable runs, so a later enable starts unzoomed.
        lastProgress = 0.0f;
        progress = 0.0f;
        scrollOffset = 0.0f;
        super.onDisable();
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) {
            lastProgress = 0.0f;
            progress = 0.0f;
            scrollOffset = 0.0f;
            return;
        }

        boolean zoomDown = isZoomKeyDown();
        float target = zoomDown ? 1.0f : 0.0f;
        if (!zoomDown) {
            // Once the key is released, the scroll adjustment is moved back toward 0 with a step
            // of 0.2 per tick.
            scrollOffset = MathUtil.moveTowards(scrollOffset, 0.0f, 0.2f);
        }
        lastProgress = progress;
        float blend = MathUtil.clamp(smoothing.getValue(), minSmoothing, maxFov);
        // The easing step falls as smoothing rises. Smoothing 0.89 gives t = 0.88 / 0.99 ≈ 0.889
        // and a step of about 1 - 0.99 × 0.889 ≈ 0.12 per tick, while smoothing 0.01 gives a step
        // of 1, an immediate jump.
        float easing = MathUtil.lerp(1.0f, minSmoothing, (blend - minSmoothing) / 0.99f);
        progress = MathUtil.moveTowards(progress, target, easing);
    }

    @EventHandler
    private void onMouseScroll(DoublePair mouseScrollEvent) {
        if (!isEnabled() || !scrollZoom.getValue() || !isZoomKeyDown() || isNotInWorld()) {
            return;
        }

        double delta = mouseScrollEvent.getSecond();
        if (delta != 0.0) {
            // Each scroll unit changes the offset by 0.05, clamped to -0.7 to 0.2. After it is
            // applied, reset is called on the event, and only when delta is non-zero.
            scrollOffset = MathUtil.clamp(scrollOffset + (float) delta * scrollStep, -0.7f, 0.2f);
            mouseScrollEvent.reset();
        }
    }

    /**
     * Returns 1, meaning no change, when the module is disabled or the player is outside a world.
     */
    public float getFovMultiplier(float partialTicks) {
        if (!isEnabled() || isNotInWorld()) {
            return 1.0f;
        }

        float t = MathUtil.clamp(partialTicks, 0.0f, 1.0f);
        float eased = MathUtil.clamp(MathUtil.lerp(lastProgress, progress, t), 0.0f, 1.0f);
        // A positive scroll offset lowers the effective zoom; the result is clamped to 0.02 to 1.
        // The target works out to 1.05 - effectiveZoom: 0.8 gives 0.25, 1 gives 0.05, and 0.02
        // gives 1.03.
        float effectiveZoom = MathUtil.clamp(this.zoomFactor.getValue() - scrollOffset, 0.02f, 1f);
        float targetFov = MathUtil.lerp(1.0f, scrollStep, (effectiveZoom - scrollStep) / (maxZoom - scrollStep));
        return MathUtil.lerp(1.0f, targetFov, eased);
    }

    /**
     * Reports false while field_1755 is non-null, or when the bound key is null or pending. A
     * resolved binding is read as a mouse button; otherwise it is read as a keyboard key.
     */
    private boolean isZoomKeyDown() {
        if (client.field_1755 != null) {
            return false;
        }

        ChargeState key = zoomKey.getValue();
        if (key == null || key.isPending()) {
            return false;
        }

        long window = client.method_22683().method_4490();
        if (key.isResolved()) {
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(window, key.getValue()) == GLFW.GLFW_PRESS;
    }
}
