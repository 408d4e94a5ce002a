/*
 * Every public check passes unconditionally: isEnabled and validate return true for any arguments,
 * and the private helpers return true or hand back their input unchanged.
 */
package ru.seltaro.crystallvisual.core;

import strings.StringDecoder;

public final class Checks {
    private Checks() {
    }

    private static String defaultLabel() {
        return StringDecoder.decode(3);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean validate(String first, String second) {
        return true;
    }

    private static String passThrough(String value) {
        return value;
    }

    private static boolean isCompatible(String first, String second) {
        return true;
    }
}
