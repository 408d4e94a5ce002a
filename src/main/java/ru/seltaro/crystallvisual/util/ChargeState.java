/*
 * Holds a bind value that is negative while pending, plus a resolved flag for values shifted into
 * a reserved range. Every accessor first runs resolve, so a shifted value is turned back on the
 * first read. matchesValue checks unresolved codes; matchesResolvedValue and matchesSign check
 * resolved ones.
 */
package ru.seltaro.crystallvisual.util;

import lombok.AllArgsConstructor;
import lombok.Setter;

import ru.seltaro.crystallvisual.api.setting.KeyBinds;

@Setter
@AllArgsConstructor
public class ChargeState {
    /**
     * matchesSign compares a resolved value with these two, POSITIVE for a positive offset and
     * NEGATIVE for a negative one; a zero offset never matches.
     */
    public static final int POSITIVE = 1000;

    public static final int NEGATIVE = 1001;

    private int value;

    private boolean resolved;

    // Values from -120 to -95 are stored shifted by -100; shift them back once.
    private void resolve() {
        if (resolved || value > -95 || value < -120) {
            return;
        }

        // Only -100 to -95 end up non-negative. For example, -97 becomes 3 and is marked resolved,
        // while -110 would give -10 and stays pending.
        int resolvedValue = value + 100;
        if (resolvedValue < 0) {
            return;
        }

        this.value = resolvedValue;
        resolved = true;
    }

    public int getValue() {
        resolve();
        return value;
    }

    public boolean isResolved() {
        resolve();
        return resolved;
    }

    public boolean matchesValue(int keyCode) {
        resolve();
        return !isPending() && !resolved && keyCode >= 0 && value == keyCode;
    }

    public boolean matchesResolvedValue(int value) {
        resolve();
        return !isPending() && resolved && value >= 0 && this.value == value;
    }

    public boolean matchesSign(double xOffset) {
        resolve();
        if (isPending() || !resolved || xOffset == 0.0) {
            return false;
        }

        return value == (xOffset > 0.0 ? POSITIVE : NEGATIVE);
    }

    @Override
    public String toString() {
        resolve();
        return KeyBinds.toDisplayName(this);
    }

    public boolean isPending() {
        resolve();
        return value < 0;
    }
}
