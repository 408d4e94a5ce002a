/*
 * Holds an init entry point whose body is empty, so calling it does nothing.
 */
package ru.seltaro.crystallvisual.core;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void init() {
    }
}
