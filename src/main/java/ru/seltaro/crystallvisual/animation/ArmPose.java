package ru.seltaro.crystallvisual.animation;

import net.minecraft.class_3532;

/**
 * Smoothed arm lean state: {@link #swing} follows its target, and {@link #lean} eases toward 1
 * while flying or swinging and toward 0 otherwise.
 */
public final class ArmPose {
    private float swing;
    /** Smoothed lean, 0..1. */
    private float lean;

    /**
     * Advances the state by one frame. {@code pitch} is the swing target and {@code motion} the
     * time step that scales the smoothing weights. While paused, only the lean eases toward 1.
     */
    public void update(boolean flying, float pitch, float motion, boolean paused) {
        if (paused) {
            // Swing is frozen while paused, so the lean rises toward 1 whatever the swing holds.
            this.lean = class_3532.method_16439(class_3532.method_15363(motion * 6.0F, 0.0F, 1.0F), this.lean, 1.0F);
            return;
        }
        this.swing = class_3532.method_16439(class_3532.method_15363(motion * 8.0F, 0.0F, 1.0F), this.swing, pitch);
        // Rising toward 1 is faster than falling back to 0.
        boolean engaged = flying || this.swing > 0.03F;
        float target = engaged ? 1.0F : 0.0F;
        this.lean = class_3532.method_16439(class_3532.method_15363(motion * (target > this.lean ? 5.0F : 3.0F), 0.0F, 1.0F), this.lean, target);
    }

    /** The smoothed lean (0..1). */
    public float getLean() {
        return this.lean;
    }

    /** Resets swing and lean to 0. */
    public void reset() {
        this.swing = 0.0F;
        this.lean = 0.0F;
    }
}
