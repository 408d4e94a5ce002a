package ru.seltaro.crystallvisual.api.render.util;

import strings.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.CrystallVisual;

/**
 * Utility class for working with Minecraft's internal resource manager.
 */
public final class ResourceUtil {

    private static final Gson GSON = new Gson();

    private static class_3300 resourceManager() {
        // Looked up on every call rather than kept in a field.
        return class_310.method_1551().method_1478();
    }

    /**
     * Turns {@code path} into resource identifier.
     *
     * @param path Path in the resources.
     * @return A client resource identifier.
     */
    public static class_2960 toCoreId(final String path) {
        // The path is prefixed with "core/", so "a.png" yields the id for "core/a.png".
        return CrystallVisual.id("core/" + path);
    }

    /**
     * Reads the resource at {@code location} as a JSON object.
     *
     * @param location Path in the resources.
     * @return JSON object.
     */
    public static JsonObject readJson(final class_2960 location) {
        // Throws if the text parses to anything other than a JSON object, such as a top-level
        // array.
        return JsonParser.parseString(readText(location)).getAsJsonObject();
    }

    /**
     * Deserializes object.
     *
     * @param location Path in the resources.
     * @param clazz    Class to deserialize.
     * @return An object, if file read successfully and Gson processed it correctly. Otherwise -- null.
     */
    public static <T> T readObject(final class_2960 location, final Class<T> clazz) {
        // A read failure surfaces as the RuntimeException from readText. Gson returns null for
        // empty text and throws on malformed JSON.
        return GSON.fromJson(readText(location), clazz);
    }

    /**
     * Reads text from {@code location}.
     *
     * @param location Path in the resources.
     * @return Text, if successfully read. Otherwise, exception will be thrown.
     */
    public static String readText(final class_2960 location) {
        // lines() drops the line terminators, and they are rejoined with a fixed separator.
        return readTextWithSeparator(location, StringDecoder.decode(129));
    }

    public static String readTextWithSeparator(final class_2960 location, final String separator) {
        // try-with-resources closes both the reader and the stream, even if collecting throws.
        try (final InputStream stream = resourceManager().open(location);
             final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining(separator));
        } catch (final IOException exception) {
            // IOException is wrapped unchecked, so callers declare nothing.
            throw new RuntimeException(exception);
        }
    }
}
