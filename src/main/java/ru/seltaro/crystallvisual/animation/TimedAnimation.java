package ru.seltaro.crystallvisual.animation;

import lombok.Setter;

/**
 * A single-value timed animation.
 *
 * Progress is measured against a {@link Stopwatch}; the eased fraction is multiplied by a
 * {@code target}. {@link #forward} controls direction: forward runs from 0 to {@code target},
 * backward runs from {@code target} back to 0.
 */
public class TimedAnimation {
    /** Largest forward jump allowed in a single {@link #updateElapsed()} call (ms). The stopwatch is rewound beyond this. */
    private static final long MAX_STEP = 120L;

    private final Easing easing;
    private final Stopwatch timer = new Stopwatch();

    @Setter
    private double target;
    private boolean forward;
    private long duration;
    private long elapsed;

    public TimedAnimation(long duration, double target, boolean forward, Easing easing) {
        this.duration = Math.max(0L, duration);
        this.target = target;
        this.forward = forward;
        this.easing = easing;
        // Clamped to the duration so a fresh instance reads progress 0 and updateElapsed never
        // starts past the end.
        this.elapsed = Math.min(this.timer.getElapsed(), this.duration);
    }

    /** Flips direction; the timer is retimed to the mirrored elapsed time so the animation continues from where it is. */
    public void setForward(boolean value) {
        if (this.forward == value) return;

        // Mirror the position. Example: duration 300, 100 ms in, so remaining is 200 and the timer
        // is set 200 ms back; getLinearValue then reads the same value in the new direction.
        long current = Math.min(this.timer.getElapsed(), this.duration);
        long remaining = this.duration - current;
        this.timer.setStartTime(System.currentTimeMillis() - remaining);
        this.forward = value;
        // Re-read after retiming so updateElapsed measures from the mirrored point and does not
        // cap the jump as a MAX_STEP move.
        this.elapsed = Math.min(this.timer.getElapsed(), this.duration);
    }

    public boolean isFinished(boolean dir) {
        // hasElapsed is strict, so this turns true only once more than duration ms have passed.
        return this.timer.hasElapsed(this.duration) && dir == this.forward;
    }

    public boolean isCompleted() {
        return this.timer.hasElapsed(this.duration) && this.forward;
    }

    /**
     * Eased value, scaled by {@link #target} (may be negative when target &lt; 0).
     * Works for both directions: forward runs 0→eased, backward runs eased→0.
     */
    public float getValue() {
        // Zero duration snaps to the end state of the direction and avoids dividing by zero.
        if (duration <= 0L) return this.forward ? (float) this.target : 0.0F;
        long e = this.updateElapsed();
        if (this.forward) {
            if (e >= this.duration) return (float) this.target;
            return (float) (easing.ease((double) e / duration) * this.target);
        }
        if (e >= this.duration) return 0.0F;
        return (float) ((1.0 - easing.ease((double) e / duration)) * this.target);
    }

    /** Linear value in the same direction as {@link #getValue()}, but without the easing curve. */
    public float getLinearValue() {
        if (duration <= 0L) return this.forward ? (float) this.target : 0.0F;
        long e = this.updateElapsed();
        if (this.forward) {
            if (e >= this.duration) return (float) this.target;
            return (float) ((double) e / duration * this.target);
        }
        if (e >= this.duration) return 0.0F;
        return (float) ((1.0 - (double) e / duration) * this.target);
    }

    /** Inverted eased value: {@code 1 - getValue()}. */
    public float getInvertedValue() {
        // Only a 0..1 complement when target is 1.
        return 1.0F - this.getValue();
    }

    /** Restarts from 0 in the current direction. */
    public void reset() {
        this.timer.restart();
        this.elapsed = 0L;
    }

    public void toggle() {
        // Flips only after the current run is over; while running it does nothing.
        if (this.isCompleted()) {
            this.setForward(false);
        } else if (this.isFinished(false)) {
            this.setForward(true);
        }
    }

    public boolean isForward() {
        return this.forward;
    }

    /** Sets direction without continuity: forward restarts from the beginning, backward jumps to its end. */
    public void setForwardImmediate(boolean value) {
        this.forward = value;
        if (value) {
            this.timer.setStartTime(System.currentTimeMillis());
            this.elapsed = 0L;
        } else {
            // Backward at full elapsed reads 0 at once; isFinished turns true only a millisecond
            // later.
            this.timer.setStartTime(System.currentTimeMillis() - this.duration);
            this.elapsed = this.duration;
        }
    }

    /**
     * Sets the direction to forward and jumps straight to the end of the span.
     */
    public void playForward() {
        this.forward = true;
        if (this.duration <= 0L) {
            // getValue already returns target at zero duration, so the timer is left alone.
            this.elapsed = 0L;
            return;
        }
        // Jump the origin to the very end of the span:
        this.elapsed = this.duration;
        this.timer.setStartTime(System.currentTimeMillis() - this.duration);
    }

    /**
     * Changes the duration while preserving the current progress: {@code elapsed} is rescaled to the
     * new duration and the timer is retimed to match.
     */
    public void setDuration(long ms) {
        long newDuration = Math.max(0L, ms);
        // Example: duration 200, elapsed 50 gives 0.25; a new duration of 400 gives elapsed 100.
        double progress = this.duration > 0L
                ? Math.min(1.0, (double) this.elapsed / (double) this.duration)
                : (this.forward ? 1.0 : 0.0);
        this.duration = newDuration;
        this.elapsed = java.lang.Math.round(progress * (double) this.duration);
        // A zero-duration backward animation always sits at elapsed 0.
        if (!this.forward && this.duration == 0L) this.elapsed = 0L;
        this.timer.setStartTime(System.currentTimeMillis() - this.elapsed);
    }

    /**
     * Pulls the stopwatch into the visual position, capped at the duration. A forward jump larger
     * than {@link #MAX_STEP} is limited to that step and the stopwatch is retimed to match; backward
     * moves are taken as is.
     */
    private long updateElapsed() {
        if (this.duration <= 0L) return 0L;
        long e = Math.min(this.timer.getElapsed(), this.duration);
        // A start time in the future (clock moved back) restarts from 0.
        if (e < 0L) {
            this.timer.restart();
            this.elapsed = 0L;
            return 0L;
        }
        // Backward moves, such as after a direction flip, are accepted as they are.
        if (e < this.elapsed) {
            this.elapsed = e;
            return e;
        }
        long step = e - this.elapsed;
        // Example: elapsed 100, stopwatch reads 400 after a stall, so e becomes 220 and the timer
        // is rewound to match. The next frame goes on from 220 instead of jumping.
        if (step > MAX_STEP) {
            e = this.elapsed + MAX_STEP;
            this.timer.setStartTime(System.currentTimeMillis() - e);
        }
        this.elapsed = e;
        return e;
    }
}
