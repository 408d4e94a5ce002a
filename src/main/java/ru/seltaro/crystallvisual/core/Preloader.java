/*
 * Both preload methods have empty bodies, so calling them does nothing.
 */
package ru.seltaro.crystallvisual.core;

public final class Preloader {

    private Preloader() {}

    public static void preload() {
    }

    public static void preloadClass(String className) {
    }

}
