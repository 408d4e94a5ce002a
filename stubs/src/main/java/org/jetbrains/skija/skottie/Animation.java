// Stand-in for the Skija renderer (no natives here): a Lottie animation. Its size and duration are
// read from the Lottie JSON ("w", "h", "ip", "op", "fr"); rendering draws nothing.
package org.jetbrains.skija.skottie;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import org.jetbrains.skija.Canvas;
import org.jetbrains.skija.Data;
import org.jetbrains.skija.Rect;

public class Animation {
    private final float width;
    private final float height;
    private final float duration;

    private Animation(float width, float height, float duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    /** Null when the data is not a Lottie JSON object. */
    public static Animation makeFromData(Data data) {
        try {
            JsonObject json = JsonParser.parseString(new String(data.getBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            float frameRate = json.has("fr") ? json.get("fr").getAsFloat() : 0;
            float frames = (json.has("op") ? json.get("op").getAsFloat() : 0) - (json.has("ip") ? json.get("ip").getAsFloat() : 0);
            return new Animation(json.has("w") ? json.get("w").getAsFloat() : 0, json.has("h") ? json.get("h").getAsFloat() : 0,
                    frameRate > 0 ? Math.max(0, frames) / frameRate : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Animation seek(float progress) {
        // Ignores the progress; the real call moves the animation to that point, from 0 to 1.
        return this;
    }

    public Animation render(Canvas canvas, Rect dst) {
        return this;
    }

    public void close() {
    }
}
