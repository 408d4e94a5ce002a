/*
 * An immutable value key that combines an effect with its amplifier and duration. Two keys are
 * equal exactly when all three match, so it works as a key in hash-based collections.
 */
package ru.seltaro.crystallvisual.hud;

import java.util.Objects;

import net.minecraft.class_1291;
import net.minecraft.class_6880;

public final class EffectKey {
    private final class_6880<class_1291> effect;
    private final int amplifier;
    private final int duration;

    public EffectKey(class_6880<class_1291> effect, int amplifier, int duration) {
        this.effect = effect;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof EffectKey)) {
            return false;
        }
        EffectKey other = (EffectKey) object;
        return this.amplifier == other.amplifier && this.duration == other.duration && Objects.equals(this.effect, other.effect);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination; a null effect counts as 0, which matches the
        // null-tolerant Objects.equals used in equals.
        return 31 * (31 * (this.effect != null ? this.effect.hashCode() : 0) + this.amplifier) + this.duration;
    }
}
