/*
 * Works out one boolean when the class loads, from four system properties and two environment
 * variables, and then only returns it. The result is cached, so changes made to properties or the
 * environment later have no effect.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.Locale;

/**
 * Checks system properties and environment variables once, when the class loads.
 */
public final class LaunchEnvironment {

    /**
     * The static initializer calls detect exactly once.
     */
    private static final boolean detected = detect();

    private LaunchEnvironment() {}

    public static boolean isDetected() {
        return detected;
    }

    private static boolean detect() {
        // Each property is read with the d(3) default and lower-cased with Locale.ROOT, so a
        // missing property never yields null and matching ignores case whatever the default locale
        // is.
        String firstProperty = System.getProperty(a.a.a.a.a.e.d(4), a.a.a.a.a.e.d(3)).toLowerCase(Locale.ROOT);
        String secondProperty = System.getProperty(a.a.a.a.a.e.d(416), a.a.a.a.a.e.d(3)).toLowerCase(Locale.ROOT);
        String thirdProperty = System.getProperty(a.a.a.a.a.e.d(4096), a.a.a.a.a.e.d(3)).toLowerCase(Locale.ROOT);
        String fourthProperty = System.getProperty(a.a.a.a.a.e.d(4097), a.a.a.a.a.e.d(3)).toLowerCase(Locale.ROOT);
        // Any of the first three checks returns true on its own; only the last one needs two
        // properties to match together.
        if (firstProperty.contains(a.a.a.a.a.e.d(4098))
                || thirdProperty.contains(a.a.a.a.a.e.d(4098))) {
            return true;
        }
        if (fourthProperty.equals(a.a.a.a.a.e.d(4099))
                || fourthProperty.equals(a.a.a.a.a.e.d(4100))) {
            return true;
        }
        // Only whether these variables exist counts; their values are not read.
        if (System.getenv(a.a.a.a.a.e.d(4101)) != null
                || System.getenv(a.a.a.a.a.e.d(4102)) != null) {
            return true;
        }
        return firstProperty.contains(a.a.a.a.a.e.d(6))
                && (secondProperty.contains(a.a.a.a.a.e.d(4103))
                || secondProperty.contains(a.a.a.a.a.e.d(4104)));
    }
}
