package ru.seltaro.crystallvisual.animation;

import net.minecraft.class_3532;

/**
 * A smoothed value stepped toward a target.
 *
 * We store the last two step values ({@code current}, {@code previous}); {@code eased} is the
 * eased linear interpolation between them with weight {@code t}.
 *
 * <p>{@link #step(boolean)} steps toward the target (+speed when on, -speed when off) within
 * [min, max].
 */
public final class SmoothValue {
    private float current;
    private float previous;
    private float speed;
    private float min;
    private float max;
    /**
     * Starts at 1 although current is 0, until configure or a reset runs.
     */
    private float eased = 1.0F;

    /**
     * Hard start from 0: both values zeroed.
     */
    public void resetToMin() {
        this.current = 0.0F;
        this.previous = 0.0F;
        this.eased = 0.0F;
    }

    /**
     * Hard start from 1: both values snapped.
     */
    public void setToMax() {
        this.current = 1.0F;
        this.previous = 1.0F;
        this.eased = 1.0F;
    }

    /**
     * One step toward the target.
     */
    public void step(boolean moveUp) {
        // The old value is kept so configure's t blends between the last two steps.
        this.previous = this.current;
        // Uses the range and speed from the last configure. Before any configure all three are 0,
        // so the value stays at 0.
        this.current = class_3532.method_15363(this.current + (moveUp ? this.speed : -this.speed), this.min, this.max);
    }

    /**
     * Configures the range and step speed and recomputes {@code eased} at the weight {@code t}.
     */
    public void configure(float min, float max, float speed, float t) {
        this.speed = speed;
        this.min = min;
        this.max = max;
        // Example: previous 0.2, current 0.4, t 0.5 give 0.3 before easing. eased changes only
        // here, so configure must run each frame for it to follow.
        float value = class_3532.method_16439(t, this.previous, this.current);
        this.eased = (float) Easing.SMOOTH_VALUE.ease(value);
    }

    /**
     * The raw value, without easing.
     */
    public float getCurrent() {
        return this.current;
    }

    public float getPrevious() {
        return this.previous;
    }

    /**
     * The eased value.
     */
    public float getEased() {
        return this.eased;
    }

    /**
     * Whether both the current and the previous value are at or below 0.
     */
    public boolean isZero() {
        // Both values are checked, so the last step must also have ended at or below 0.
        return this.current <= 0.0F && this.previous <= 0.0F;
    }
}
