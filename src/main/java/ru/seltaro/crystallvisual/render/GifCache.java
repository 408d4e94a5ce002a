/*
 * Maps each location to one GifTexture in a static concurrent map, so repeated lookups share a
 * single background load; a null location returns null, and clear only empties the map.
 */
package ru.seltaro.crystallvisual.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public final class GifCache {

    private static final Map<class_2960, GifTexture> cache = new ConcurrentHashMap<>();

    private GifCache() {
    }

    public static GifTexture getOrCreate(class_2960 location) {
        if (location == null) {
            return null;
        }

        return cache.computeIfAbsent(location, GifTexture::new);
    }

    public static void preload(class_2960 location) {
        getOrCreate(location);
    }

    public static void clear() {
        cache.clear();
    }
}
