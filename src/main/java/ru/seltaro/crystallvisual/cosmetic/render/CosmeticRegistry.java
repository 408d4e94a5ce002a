/*
 * Keeps a static, insertion-ordered set of normalised cape keys. Every input goes through parseKey
 * first, so adds, removals and lookups agree on case and surrounding whitespace. Each method that
 * reads or changes the set synchronizes on the class, which guards the shared set across threads.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_2960;

/**
 * Catalogue of the custom capes the player added by key. A cape is equipped in the CAPE slot as
 * "laby:" + key; the catalogue keeps the keys in the order they were added.
 */
public final class CosmeticRegistry {
    /**
     * Keys are stored lowercased, the same form CosmeticLoadout keeps names in, so an equipped
     * "laby:" id always matches its catalogue entry.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,64}");

    private static final Set<String> capeNames = new LinkedHashSet<>();

    private CosmeticRegistry() {
    }

    /**
     * The key in its stored form, or null when the text is not a valid key.
     */
    public static String parseKey(String text) {
        if (text == null) {
            return null;
        }
        // Trims, then lowercases, then matches. "  My_Cape " becomes "my_cape", while "my cape"
        // (inner space) or a 65-character key yields null.
        String key = text.trim().toLowerCase(Locale.ROOT);
        return KEY_PATTERN.matcher(key).matches() ? key : null;
    }

    public static String resolveLabyKey(String text) {
        // Applies exactly the same normalisation as parseKey.
        return parseKey(text);
    }

    /**
     * Adds the key to the catalogue. Adding a key twice keeps its first position.
     */
    public static synchronized void loadLabyCosmetic(String key) {
        String parsed = parseKey(key);
        if (parsed != null) {
            // Invalid keys are dropped without any error.
            capeNames.add(parsed);
        }
    }

    /**
     * Cape images come from the cosmetics server, which this build cannot reach, so no key has a
     * texture and every custom cape is drawn through the MISSING fallback.
     */
    public static class_2960 getLabyTexture(String key) {
        return null;
    }

    public static class_2960 getTexture(String name) {
        return getLabyTexture(name);
    }

    public static CapeSource getSource(String name) {
        return getLabyTexture(name) != null ? CapeSource.TEXTURE : CapeSource.MISSING;
    }

    public static synchronized List<String> getCapeNames() {
        // Returns a copy, so callers can iterate it while other threads add or remove keys.
        return new ArrayList<>(capeNames);
    }

    public static synchronized void removeCape(String name) {
        String parsed = parseKey(name);
        if (parsed != null) {
            // Removal normalises too, so "MY_CAPE" removes "my_cape"; invalid input removes
            // nothing.
            capeNames.remove(parsed);
        }
    }
}
