/*
 * Only declares public settings, which are read straight from the fields. The name registered with
 * the base class is BlockOutline, not the class name.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * The block outline module: while it is on, render/BlockOutlineRenderer replaces the vanilla
 * outline of the targeted block with a layered, animated one. The alphas are 0..255; speed 1 runs
 * one palette cycle in four seconds.
 */
public class HudState extends Module {
    public final BooleanSetting outlineEnabled = new BooleanSetting("Outline", true);
    public final BooleanSetting overlayEnabled = new BooleanSetting("Overlay", false);
    public final FloatRangeSetting outlineAlpha = new FloatRangeSetting("Outline alpha", 200f, 0f, 255f, 1f);
    public final FloatRangeSetting glowAlpha = new FloatRangeSetting("Glow alpha", 120f, 0f, 255f, 1f);
    /**
     * Cycle time is four seconds divided by speed: one second at 4, forty seconds at 0.1.
     */
    public final FloatRangeSetting speed = new FloatRangeSetting("Speed", 1f, 0.1f, 4f, 0.1f);
    /**
     * Defaults to ROUNDED, the first of the overlay shapes.
     */
    public final EnumSetting<OverlayShape> shape = new EnumSetting<>("Shape", OverlayShape.ROUNDED);

    public HudState() {
        super("BlockOutline", ModuleCategory.VISUAL);
    }
}
