/*
 * Resolves a fixed set of cosmetic textures and registers them with the client each time client
 * resources reload. register hooks a reload listener that calls loadAll, which turns every entry
 * of fallbackTextureIds into a mod-namespaced id and passes it to uploadTexture. resolveImage
 * tries sources in a fixed order: the JAR and resource manager, embedded Base64 data, a JSON file
 * in the game directory, an alias id, then a painted placeholder. The first non-null image wins.
 * The three static maps are keyed by an id's path, so an entry only takes effect when its key
 * matches a listed path or an alias target.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;

/**
 * Loads bundled cosmetic textures with a priority chain:
 * <ol>
 *   <li>Classpath assets (JAR {@code assets/<namespace>/textures/...})</li>
 *   <li>Resource manager, trying several candidate paths</li>
 *   <li>Embedded image data looked up by texture path</li>
 *   <li>JSON files in the game directory holding a Base64 PNG</li>
 *   <li>Alias texture resolved through the same chain</li>
 *   <li>Generated placeholder for textures with a known palette</li>
 * </ol>
 */
public final class TextureLoader {

    /**
     * Each of these eighteen paths is uploaded on every reload, and each is counted in the logged
     * total even when no source yields an image.
     */
    private static final List<String> fallbackTextureIds = List.of(
            StringDecoder.decode(1672),
            StringDecoder.decode(1673),
            StringDecoder.decode(1674),
            StringDecoder.decode(1462),
            StringDecoder.decode(1675),
            StringDecoder.decode(1466),
            StringDecoder.decode(1470),
            StringDecoder.decode(1477),
            StringDecoder.decode(1481),
            StringDecoder.decode(1512),
            StringDecoder.decode(1489),
            StringDecoder.decode(1676),
            StringDecoder.decode(1677),
            StringDecoder.decode(1678),
            StringDecoder.decode(1679),
            StringDecoder.decode(1680),
            StringDecoder.decode(1681),
            StringDecoder.decode(1682)
    );

    /**
     * Maps a texture path to a file name under the game directory's JSON folder. Map.of throws at
     * class initialisation if two decoded keys are equal, and the same holds for the maps below.
     */
    private static final Map<String, String> jsonFileNames = Map.of(
            StringDecoder.decode(1677), StringDecoder.decode(1683),
            StringDecoder.decode(1678), StringDecoder.decode(1684),
            StringDecoder.decode(1679), StringDecoder.decode(1685),
            StringDecoder.decode(1680), StringDecoder.decode(1686),
            StringDecoder.decode(1681), StringDecoder.decode(1687),
            StringDecoder.decode(1682), StringDecoder.decode(1688)
    );

    /**
     * Maps a texture path to another path that is resolved through the full chain when the first
     * path finds nothing. The targets are decoded from the same indices as the jsonFileNames keys,
     * and none of them is itself a key here, so resolution recurses at most one level.
     */
    private static final Map<String, String> textureAliases = Map.of(
            StringDecoder.decode(1462), StringDecoder.decode(1677),
            StringDecoder.decode(1675), StringDecoder.decode(1678),
            StringDecoder.decode(1466), StringDecoder.decode(1679),
            StringDecoder.decode(1470), StringDecoder.decode(1680),
            StringDecoder.decode(1477), StringDecoder.decode(1681),
            StringDecoder.decode(1481), StringDecoder.decode(1682)
    );

    /**
     * Each array holds two RGB triples, primary first and secondary second. packRgb does no
     * masking, so every value must stay within 0..255.
     */
    private static final Map<String, int[]> generatedPalettes = Map.of(
            StringDecoder.decode(1672), new int[]{0xB8, 0x30, 0x30, 0x84, 0x1C, 0x1C},
            StringDecoder.decode(1673), new int[]{0x58, 0xA8, 0xFF, 0x30, 0xD2, 0xBE},
            StringDecoder.decode(1674), new int[]{0x2A, 0x2E, 0x3A, 0x18, 0x1A, 0x22}
    );

    private TextureLoader() {
    }

    /**
     * Registers a reload listener so textures participate in resource pack reloads.
     */
    public static void register() {
        // The listener's reload callback passes the reloaded resource manager to loadAll.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return CrystallVisual.id(StringDecoder.decode(1660));
            }

            @Override
            public void method_14491(class_3300 resourceManager) {
                loadAll(resourceManager);
            }
        });
    }

    /**
     * Loads all bundled textures, registers them with the client's texture manager
     * and clears the model cache.
     */
    public static void loadAll(class_3300 resourceManager) {
        // When no client instance is available, nothing is uploaded and the model cache is left
        // untouched.
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        int loaded = 0;
        for (String name : fallbackTextureIds) {
            class_2960 id = CrystallVisual.id(name);
            if (uploadTexture(resourceManager, client, id)) {
                loaded++;
            }
        }
        // The cache is cleared only after every id has been tried, so models rebuilt afterwards
        // see the newly registered textures.
        CosmeticModelCache.clear();
        CrystallVisual.LOGGER.info(StringDecoder.decode(1661), loaded, fallbackTextureIds.size());
    }

    /**
     * Returns true only when an image was found and registered under id. A texture that is
     * registered again on a later reload takes the same id.
     */
    private static boolean uploadTexture(class_3300 resourceManager, class_310 client, class_2960 id) {
        class_1011 image = resolveImage(resourceManager, id);
        if (image == null) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1662), id);
            return false;
        }
        // On success the image is kept by the class_1043 texture. On failure no texture holds it,
        // so it is closed here.
        try {
            class_1043 texture = new class_1043(image);
            texture.method_4527(false, false);
            client.method_1531().method_4616(id, texture);
            return true;
        } catch (Exception ex) {
            image.close();
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1663), id, ex);
            return false;
        }
    }

    /**
     * The first source that yields an image is returned. Example: if a path keyed in
     * textureAliases has no pack, embedded or JSON image, its alias is tried through all of these
     * steps. A placeholder for the original id is painted only if the alias also fails.
     */
    private static class_1011 resolveImage(class_3300 resourceManager, class_2960 id) {
        class_1011 fromPack = readFromResourcePack(resourceManager, id);
        if (fromPack != null) {
            return fromPack;
        }
        class_1011 fromEmbedded = readEmbeddedData(id);
        if (fromEmbedded != null) {
            return fromEmbedded;
        }
        class_1011 fromGameDir = readFromGameDirJson(id);
        if (fromGameDir != null) {
            return fromGameDir;
        }
        String alias = textureAliases.get(id.method_12832());
        if (alias != null) {
            // The alias keeps the mod namespace rather than id's namespace, because
            // CrystallVisual.id builds it from the path alone.
            class_1011 aliasImage = resolveImage(resourceManager, CrystallVisual.id(alias));
            if (aliasImage != null) {
                return aliasImage;
            }
        }
        return generatePlaceholder(id);
    }

    private static class_1011 readFromResourcePack(class_3300 resourceManager, class_2960 id) {
        class_1011 classpath = readFromClasspath(id);
        if (classpath != null) {
            return classpath;
        }
        // Candidates are tried in list order. A missing resource or an undecodable stream is
        // swallowed, so the next candidate is still tried.
        for (class_2960 candidate : candidatePaths(id)) {
            try (InputStream inputStream = resourceManager.open(candidate)) {
                return class_1011.method_4309(inputStream);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Loads a bundled PNG from the mod JAR.
     */
    private static class_1011 readFromClasspath(class_2960 id) {
        // The leading slash makes the lookup absolute from the classpath root. No extension is
        // appended, so the path must already carry one to match a file.
        String path = "/assets/" + id.method_12836() + "/textures/" + id.method_12832();
        try (InputStream inputStream = TextureLoader.class.getResourceAsStream(path)) {
            if (inputStream == null) {
                return null;
            }
            class_1011 image = class_1011.method_4309(inputStream);
            CrystallVisual.LOGGER.debug(StringDecoder.decode(1664), id, path);
            return image;
        } catch (Exception ex) {
            CrystallVisual.LOGGER.debug(StringDecoder.decode(1665), id);
            return null;
        }
    }

    private static List<class_2960> candidatePaths(class_2960 id) {
        String namespace = id.method_12836();
        String raw = id.method_12832();
        // When raw ends with the decoded suffix, its last four characters are dropped, so
        // appending ".png" does not double the extension. Example: raw "wing" gives textures/wing,
        // textures/wing.png, wing and wing.png, all in id's namespace.
        String full = raw.endsWith(StringDecoder.decode(1666)) ? raw.substring(0, raw.length() - 4) : raw;
        return List.of(
                class_2960.method_60655(namespace, "textures/" + raw),
                class_2960.method_60655(namespace, "textures/" + full + ".png"),
                class_2960.method_60655(namespace, raw),
                class_2960.method_60655(namespace, full + ".png")
        );
    }

    private static class_1011 readEmbeddedData(class_2960 id) {
        // A null result means no embedded entry exists for this path, and the chain moves on
        // quietly.
        byte[] pngBytes = Base64Lookup.decodeValue(id.method_12832());
        if (pngBytes == null) {
            return null;
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(pngBytes)) {
            return class_1011.method_4309(inputStream);
        } catch (Exception ex) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1667), id, ex);
            return null;
        }
    }

    private static class_1011 readFromGameDirJson(class_2960 id) {
        String fileName = jsonFileNames.get(id.method_12832());
        if (fileName == null) {
            return null;
        }
        // A missing file, or a path that is not a regular file, returns null without a warning.
        // Only read and parse errors are logged.
        Path path = FabricLoader.getInstance().getGameDir().resolve(StringDecoder.decode(1668)).resolve(fileName);
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            // Content that is not a JSON object makes getAsJsonObject throw, which lands in the
            // catch below.
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing or non-primitive field returns null silently rather than logging.
            if (!root.has(StringDecoder.decode(127)) || !root.get(StringDecoder.decode(127)).isJsonPrimitive()) {
                return null;
            }
            // The basic decoder rejects characters outside the Base64 alphabet, including line
            // breaks, so the value must be a single unbroken string.
            byte[] pngBytes = Base64.getDecoder().decode(root.get(StringDecoder.decode(127)).getAsString());
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(pngBytes)) {
                class_1011 image = class_1011.method_4309(inputStream);
                CrystallVisual.LOGGER.info(StringDecoder.decode(1669), id, path.getFileName());
                return image;
            }
        } catch (Exception ex) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1670), id, ex);
            return null;
        }
    }

    /**
     * Only paths with a palette get a placeholder. All others return null, which uploadTexture
     * reports as a miss.
     */
    private static class_1011 generatePlaceholder(class_2960 id) {
        int[] palette = generatedPalettes.get(id.method_12832());
        if (palette == null) {
            return null;
        }
        class_1011 image = new class_1011(64, 32, true);
        int primary = packRgb(palette[0], palette[1], palette[2]);
        int secondary = packRgb(palette[3], palette[4], palette[5]);
        // Example for the first palette: primary (184,48,48) scaled by 0.72 gives (132,35,35).
        // Secondary (132,28,28) scaled by 0.82 gives gemCore (108,23,23).
        int shellDark = scaleBrightness(primary, 0.72f);
        int gemCore = scaleBrightness(secondary, 0.82f);

        // Every pixel starts as zero, so anything outside the painted regions stays fully
        // transparent.
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.method_61941(x, y, 0x00000000);
            }
        }

        for (int y = 1; y <= 16; y++) {
            // wing runs from 0 at y=1 to 1 at y=16. The left half drifts up to 35% toward
            // secondary and the right half up to 20% toward primary. Example at y=16: the left red
            // channel is 184+(132-184)*0.35=165.8, which rounds to 166.
            float wing = (float) (y - 1) / 15.0f;
            int leftBody = lerpColor(primary, secondary, wing * 0.35f);
            int rightBody = lerpColor(secondary, primary, wing * 0.2f);
            for (int x = 1; x <= 10; x++) {
                int color = leftBody;
                // The two outer columns and the top two rows form a dark rim. Inner pixels where
                // x+y is a multiple of 5 are tinted 8% toward white.
                if (x <= 2 || y <= 2) {
                    color = shellDark;
                } else if ((x + y) % 5 == 0) {
                    color = lerpColor(leftBody, 0xFFFFFFFF, 0.08f);
                }
                image.method_61941(x, y, 0xFF000000 | color);
            }
            for (int x = 11; x <= 22; x++) {
                int color = rightBody;
                // Columns 21 and 22 and the top two rows form the right rim. Inner pixels where
                // x*y is a multiple of 7 are tinted 10% toward white.
                if (x >= 21 || y <= 2) {
                    color = shellDark;
                } else if ((x * y) % 7 == 0) {
                    color = lerpColor(rightBody, 0xFFFFFFFF, 0.1f);
                }
                image.method_61941(x, y, 0xFF000000 | color);
            }
        }

        // This pass runs after the body, so every third pixel of row 16 is overwritten with a
        // 90%-brightness gemCore. Row 17 gets a full gemCore strip across both halves.
        for (int x = 1; x <= 22; x++) {
            image.method_61941(x, 17, 0xFF000000 | gemCore);
            if (x % 3 == 0) {
                image.method_61941(x, 16, 0xFF000000 | scaleBrightness(gemCore, 0.9f));
            }
        }

        // Row 0 is not reached by the body loops, so it is painted separately with the rim colour
        // across columns 1 through 22.
        for (int x = 1; x <= 10; x++) {
            image.method_61941(x, 0, 0xFF000000 | shellDark);
        }
        for (int x = 11; x <= 22; x++) {
            image.method_61941(x, 0, 0xFF000000 | shellDark);
        }

        CrystallVisual.LOGGER.info(StringDecoder.decode(1671), id);
        return image;
    }

    /**
     * Channels are shifted into place without masking, so a value above 255 would spill into the
     * next channel.
     */
    private static int packRgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * The top byte of rgb is dropped. Example: 0xB83030 at 0.72 gives 132,34.56,34.56, which
     * rounds to 0x842323.
     */
    private static int scaleBrightness(int rgb, float multiplier) {
        int red = Math.round(((rgb >> 16) & 0xFF) * multiplier);
        int green = Math.round(((rgb >> 8) & 0xFF) * multiplier);
        int blue = Math.round((rgb & 0xFF) * multiplier);
        return packRgb(red, green, blue);
    }

    /**
     * The top byte of both colours is ignored, so mixing toward 0xFFFFFFFF moves each channel
     * toward 255. Example: channel 48 at a factor of 0.08 gives 48+207*0.08=64.56, which rounds to
     * 65.
     */
    private static int lerpColor(int start, int end, float factor) {
        float mix = class_3532.method_15363(factor, 0f, 1f);
        int r0 = (start >> 16) & 0xFF;
        int g0 = (start >> 8) & 0xFF;
        int b0 = start & 0xFF;
        int r1 = (end >> 16) & 0xFF;
        int g1 = (end >> 8) & 0xFF;
        int b1 = end & 0xFF;
        return packRgb(
                Math.round(r0 + (r1 - r0) * mix),
                Math.round(g0 + (g1 - g0) * mix),
                Math.round(b0 + (b1 - b0) * mix)
        );
    }
}
