/*
 * Holds one shared MediaSessionTracker, created when the class loads, and every call to getService
 * returns that same instance.
 */
package ru.seltaro.crystallvisual.media;

public final class PlayerHolder {

    private static final MediaSessionTracker service = new MediaSessionTracker();

    private PlayerHolder() {}

    public static MediaSessionTracker getService() {
        return service;
    }
}
