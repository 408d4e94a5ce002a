/*
 * Builds the first-person main-arm swing on the supplied matrix stack from the swing and equip
 * progress. Sideways terms are mirrored for the other arm, and the two settings act as multipliers
 * on the sweep and the chop.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import net.minecraft.class_1306;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Replaces the first-person swing of the main arm. The swing follows the usual arc, with its
 * sweep scaled by strength and its downward chop by depth.
 */
public class SwingAnimationModule extends Module {
    /**
     * Strength multiplies the three swing shifts and the two sideways rotations. At 1.0 they keep
     * their base amounts; at 2.0 the -20° sweep terms become -40°.
     */
    private final FloatRangeSetting strength = new FloatRangeSetting("Strength", 1.0f, 0.2f, 2.0f, 0.05f);
    /**
     * Depth multiplies only the chop rotation, so at 2.0 its -80° term becomes -160°.
     */
    private final FloatRangeSetting depth = new FloatRangeSetting("Depth", 1.0f, 0.2f, 2.0f, 0.05f);

    public SwingAnimationModule() {
        super("SwingAnimation", ModuleCategory.VISUAL);
    }

    /**
     * Builds the whole swing, since the mixin drops the vanilla call: the swing's shift, the
     * equip offset of the arm, then the swing rotation. Strength scales the shift and the sideways
     * sweep, depth the downward chop.
     */
    public void applySwing(class_4587 matrices, float swingProgress, float equipProgress, class_1306 arm) {
        // side is 1 for field_6183 and -1 for any other arm. It flips the X shifts and the two
        // sideways rotations; the Y and Z shifts and the chop are never flipped.
        int side = arm == class_1306.field_6183 ? 1 : -1;
        float sweep = strength.getValue();
        float chop = depth.getValue();
        float pi = (float) Math.PI;
        float root = class_3532.method_15355(swingProgress);
        float shiftX = -0.4f * class_3532.method_15374(root * pi) * sweep;
        float shiftY = 0.2f * class_3532.method_15374(root * pi * 2.0f) * sweep;
        float shiftZ = -0.2f * class_3532.method_15374(swingProgress * pi) * sweep;
        // Transforms compose on the stack in call order. The swing shift, equip offset and four
        // rotations must keep this sequence, or the arm turns about a different point.
        matrices.method_46416(side * shiftX, shiftY, shiftZ);
        // Equip offset: the arm rests low and to its side, and sinks while the item is swapped.
        matrices.method_46416(side * 0.56f, -0.52f + equipProgress * -0.6f, -0.72f);
        float early = class_3532.method_15374(swingProgress * swingProgress * pi);
        float mid = class_3532.method_15374(root * pi);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(side * (45.0f + early * -20.0f * sweep)));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(side * mid * -20.0f * sweep));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(mid * -80.0f * chop));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(side * -45.0f));
    }
}
