package ru.seltaro.crystallvisual.animation;

import java.util.Objects;

import lombok.Getter;
import strings.StringDecoder;

/**
 * Text crossfade state.
 *
 * We hold {@code previous} and {@code current}; a change of the latter starts the animation, and
 * {@link #getProgress()} sweeps 0→1 over {@code duration} with the {@code easing}. When the
 * animation is over, {@code previous = current}.
 */
public class TextTransition {
    private final long duration;
    private final Easing easing;
    @Getter
    private String current;
    @Getter
    private String previous;
    private long changeTime;

    public TextTransition(long transitionTimeMs, Easing easing, String initialValue) {
        // At least 1 ms, so the progress division never divides by zero.
        this.duration = Math.max(1L, transitionTimeMs);
        this.easing = easing;
        this.previous = this.current = initialValue != null ? initialValue : StringDecoder.decode(3);
        // 0 marks idle; isRunning relies on it.
        this.changeTime = 0L;
    }

    /** Sets a new value. If it's not equal to the current one, starts the crossfade. */
    public void setValue(String next) {
        String n = next != null ? next : StringDecoder.decode(3);
        if (Objects.equals(n, this.current)) {
            // Already matches the latest target; only re-sync previous once settled.
            if (!this.isRunning()) this.previous = this.current;
            return;
        }
        // A change mid-fade makes the interrupted target the new previous and restarts from 0.
        this.previous = this.current;
        this.current = n;
        this.changeTime = System.currentTimeMillis();
    }

    /**
     * Eased progress of the crossfade [0..1]; 1 when no crossfade is running.
     */
    public float getProgress() {
        if (this.duration <= 0L || !this.isRunning()) return 1.0F;
        float p = (float) (System.currentTimeMillis() - this.changeTime) / this.duration;
        // The idle commit happens only when getProgress is called; isRunning stays true until
        // then.
        if (p >= 1.0F) {
            // Commit to idle state.
            this.changeTime = 0L;
            this.previous = this.current;
            return 1.0F;
        }
        return (float) this.easing.ease(Math.max(0.0F, Math.min(1.0F, p)));
    }

    /** Is the crossfade playing right now? */
    public boolean isRunning() {
        return this.changeTime > 0L;
    }
}
