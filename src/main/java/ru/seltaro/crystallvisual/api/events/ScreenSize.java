/*
 * Stores a width and height per instance, with setters that also publish each new value to static
 * fields readable without an instance.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

public class ScreenSize extends Toggle {

    // Last values passed to the setters, shared across instances.
    public static float sharedWidth;
    public static float sharedHeight;

    @Getter
    private float width;
    @Getter
    private float height;

    /**
     * Writes only the instance fields, so sharedWidth and sharedHeight stay 0 until a setter is
     * first called.
     */
    public ScreenSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
        sharedWidth = width;
    }

    public void setHeight(float height) {
        this.height = height;
        sharedHeight = height;
    }

}
