/*
 * Smooths a float toward a target; the tween holds the remaining distance, so the shown value is
 * target minus the tween's current value. update records the current shown value before switching
 * target, and starts a new tween over the new gap only when the target changes. Durations below 1
 * ms become 1.
 */
package ru.seltaro.crystallvisual.gui2;

import lombok.Getter;
import lombok.Setter;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;

public class AnimatedFloat {
    @Setter
    private Easing easing;
    @Getter
    private TimedAnimation tween = new TimedAnimation(0L, 0.0, false, Easing.DEFAULT);
    private float displayed;
    private float target;

    public AnimatedFloat(Easing easing) {
        this.easing = easing;
    }

    public float update(float newTarget, long durationMs) {
        long safeDuration = Math.max(1L, durationMs);
        float previous = target;
        displayed = previous - tween.getValue();
        target = newTarget;
        if (previous != newTarget) {
            tween = new TimedAnimation(safeDuration, target - displayed, false, easing);
        }
        return displayed;
    }

    public boolean isFinished() {
        return displayed == target || tween.isCompleted() || tween.isFinished(false);
    }

    public float getValue() {
        displayed = target - tween.getValue();
        return displayed;
    }
}
