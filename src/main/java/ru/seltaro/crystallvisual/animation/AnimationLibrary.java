/*
 * Builds a map from clip id to AnimationClip out of one nested JSON object found under a decoded
 * key, and later lookups read that map directly. A missing or non-object field gives an empty
 * library, so parse never returns null.
 */
package ru.seltaro.crystallvisual.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

/**
 * Named animation clips of a model.
 */
public final class AnimationLibrary {
    private final Map<String, AnimationClip> clips;

    private AnimationLibrary(Map<String, AnimationClip> clips) {
        this.clips = clips;
    }

    public static AnimationLibrary parse(JsonObject object) {
        if (object == null || !object.has(StringDecoder.decode(51)) || !object.get(StringDecoder.decode(51)).isJsonObject()) {
            return empty();
        }
        HashMap<String, AnimationClip> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject(StringDecoder.decode(51)).entrySet()) {
            // Entries that are not objects are skipped, as is any clip that parse returns as null.
            if (!entry.getValue().isJsonObject()) continue;
            AnimationClip clip = AnimationClip.parse(entry.getValue().getAsJsonObject());
            if (clip != null) map.put(entry.getKey(), clip);
        }
        return new AnimationLibrary(map);
    }

    public static AnimationLibrary empty() {
        // Map.of() is immutable, so an empty library cannot gain clips.
        return new AnimationLibrary(Map.of());
    }

    public boolean isEmpty() {
        return this.clips.isEmpty();
    }

    public AnimationClip getClip(String id) {
        // Null for an unknown id.
        return this.clips.get(id);
    }

    /** The animation for the current state, falling back to the disabled-state clip. */
    public AnimationClip getClipByState(boolean enabled) {
        AnimationClip clip = this.clips.get(enabled ? StringDecoder.decode(52) : StringDecoder.decode(53));
        // When the fallback key is also absent this returns null; with enabled false both lookups
        // read the same key.
        return clip != null ? clip : this.clips.get(StringDecoder.decode(53));
    }
}
