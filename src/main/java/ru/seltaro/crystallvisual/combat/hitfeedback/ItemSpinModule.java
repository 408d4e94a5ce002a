/*
 * Drives the render-time tumbling and vertical placement of item entities. animateItem derives a
 * spin step from time and the item's state, writes the new angle back into the entity's pitch so
 * it builds up across frames, and passes rotation and an extra-offset flag to the
 * EntityMotionAccess accessor; getYOffset later reads that flag. The other methods supply scale
 * and offsets, and the filter methods zero offsets while the module is enabled.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import net.minecraft.class_10039;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.access.EntityMotionAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IEntityMovementMultiplier;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class ItemSpinModule extends Module {
    public static final float ROTATION_FACTOR = 0.007957747F;

    private final FloatRangeSetting spinSpeed = new FloatRangeSetting(StringDecoder.decode(1240), 1f, 0f, 8f, 0.1f);
    private final FloatRangeSetting bobScale = new FloatRangeSetting(StringDecoder.decode(1241), 1f, 0.5f, 1.5f, 0.05f);

    public ItemSpinModule() {
        super(StringDecoder.decode(1239), ModuleCategory.RENDER);
    }

    /**
     * A non-zero movement multiplier first scales the step by its x times 0.2. Airborne, a step of
     * 1.0 doubles to 2.0, or becomes 0.7 when method_5869 is true (factor 0.22 instead when
     * method_5771 is true). Grounded items keep their angle, or snap to 0 when
     * state.field_55310.method_65607 is false; airborne ones add the step to it.
     */
    public void animateItem(class_1542 item, class_10039 state, EntityMotionAccess accessor) {
        float speed = spinAngle();
        class_243 movement = ((IEntityMovementMultiplier) item).crystallvisual$getMovementMultiplier();

        if (movement != null && movement.method_1027() > 0.0) {
            speed *= (float) movement.field_1352 * 0.2f;
        }

        boolean grounded = item.method_24828();
        if (!grounded) {
            speed *= 2.0f;
            if (item.method_5869()) speed *= 0.35f;
            else if (item.method_5771()) speed *= 0.22f;
        }

        float angle = item.method_36455();
        boolean autoSpin = state.field_55310.method_65607();

        angle = autoSpin
                ? (grounded ? angle : angle + speed)
                : (grounded ? 0.0f : angle + speed);

        item.method_36457(angle);
        accessor.crystallvisual$setXRotation(angle);
        // Yaw is passed converted with Math.toRadians, unlike the pitch above.
        accessor.crystallvisual$setYRotation((float) Math.toRadians(item.method_36454()));
        accessor.crystallvisual$setAdditionalOffset(isOverBlock(item));
    }

    public float getBobScale() {
        return bobScale.getValue();
    }

    public void applyScale(class_4587 matrices, class_10039 state, EntityMotionAccess accessor) {
        float scale = bobScale.getValue();
        matrices.method_22905(scale, scale, scale);
    }

    /**
     * Returns −0.08 when method_65608 is true; otherwise −0.14 with the extra-offset flag or −0.04
     * without, minus field_53435 × ROTATION_FACTOR, so field_53435 = 10 without the flag gives
     * about −0.12.
     */
    public float getYOffset(class_10039 state, EntityMotionAccess accessor) {
        if (state.field_55310.method_65608()) {
            return -0.08f;
        }
        float base = accessor.crystallvisual$hasAdditionalOffset() ? -0.14f : -0.04f;
        return base - state.field_53435 * ROTATION_FACTOR;
    }

    public float getBaseOffset(class_10039 state) {
        return state.field_55310.method_65608() ? -0.2f : 0.0f;
    }

    /**
     * 0 with no client or when method_1493 is true; otherwise method_47600 divided by 2e8, times
     * the speed setting of 0 to 8.
     */
    private float spinAngle() {
        if (client == null || client.method_1493()) return 0;
        return (float) (client.method_47600() / 2.0E8) * spinSpeed.getValue();
    }

    /**
     * True when the item's own block or the block directly below is one of the three support
     * blocks.
     */
    private boolean isOverBlock(class_1542 item) {
        if (isSupportBlock(item.method_37908().method_8320(item.method_24515()))) return true;
        return isSupportBlock(item.method_37908().method_8320(item.method_24515().method_10074()));
    }

    private boolean isSupportBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10477)
                || state.method_27852(class_2246.field_10114)
                || state.method_27852(class_2246.field_37576);
    }

    /**
     * While enabled both filters replace the offset with 0; when disabled it passes through
     * unchanged.
     */
    public float filterXOffset(float offset) {
        return isEnabled() ? 0.0f : offset;
    }

    public float filterYOffset(float offset) {
        return isEnabled() ? 0.0f : offset;
    }
}
