/*
 * Loads cosmetic models on demand by reading the class_3298 found for each id, parsing it as UTF-8
 * JSON with CosmeticModelParser and keeping the result per id in a concurrent map until clear is
 * called. A failed load is logged and yields null, which leaves no map entry, so the next request
 * for that id tries again.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.CrystallVisual;

import strings.StringDecoder;

/**
 * Кэш загруженных {@link CosmeticModel}, разобранных из JSON через {@link CosmeticModelParser}.
 */
public final class CosmeticModelCache {

    private static final Map<class_2960, CosmeticModel> CACHE = new ConcurrentHashMap<>();

    private CosmeticModelCache() {}

    /**
     * A null id returns null at once, since ConcurrentHashMap rejects null keys.
     */
    public static CosmeticModel getOrLoad(class_2960 id) {
        if (id == null) {
            return null;
        }
        return CACHE.computeIfAbsent(id, CosmeticModelCache::load);
    }

    public static void clear() {
        CACHE.clear();
    }

    private static CosmeticModel load(class_2960 id) {
        class_3300 manager = class_310.method_1551().method_1478();
        try {
            // A missing resource makes orElseThrow throw, which the catch below turns into a
            // logged warning and a null result.
            class_3298 resource = manager.method_14486(id).orElseThrow();
            JsonObject json;
            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            return CosmeticModelParser.parseModel(json);
        } catch (Exception e) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1633), id, e);
            return null;
        }
    }
}
