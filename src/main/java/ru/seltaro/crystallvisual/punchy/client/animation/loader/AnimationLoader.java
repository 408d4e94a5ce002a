/*
 * Loads skeletal animation clips from JSON resources and groups them by clip name and by the pack
 * that supplied them. listEntries gathers matching resource ids, expands each into its resource
 * stack and sorts the entries by a pack priority taken from readPackOrder. collectClipsByPack
 * parses the entries in that order, so putIfAbsent keeps the highest-ranked copy of each clip.
 * parseClip turns each named animation into an AnimationClip, and buildAnimation merges its
 * rotation, position and scale channels into time-ordered Keyframes. Parse and lookup failures are
 * caught and give empty maps or null instead of exceptions.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.loader;

import strings.StringDecoder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.BoneTrack;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.Keyframe;

/**
 * Every member is static and works only on its arguments and the constant fields, so calls need no
 * set-up and keep no state between them.
 */
public class AnimationLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(StringDecoder.decode(2200));
    /**
     * Key under which collectClipsByPack stores the top-priority copy of each clip, and the name
     * normalizePackName returns for blank or default pack names.
     */
    public static final String DEFAULT_NAME = StringDecoder.decode(2102);
    /**
     * Pack key given to entries that pass isDefaultEntry and to packs that isReservedPack matches.
     */
    private static final String SHARED_NAME = StringDecoder.decode(2124);

    private static final List<class_2960> DEFAULT_RESOURCES = List.of(
        class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2201)),
        class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2202))
    );

    /**
     * Parses only the resource that getResourceOrThrow returns for identifier, not the whole
     * stack, and returns null for a null or blank argument, a missing resource, any exception or
     * an unknown name.
     */
    public static AnimationClip loadClip(class_3300 resourceManager, class_2960 identifier, String animationName) {
        if (resourceManager == null || identifier == null || animationName == null || animationName.isBlank()) {
            return null;
        }

        try {
            Map<String, AnimationClip> animations = parseClips(resourceManager.getResourceOrThrow(identifier));
            // Only the requested name is trimmed, not the JSON keys, so " wave " finds a clip
            // keyed "wave", but a clip keyed " wave" is never found.
            return animations.get(animationName.trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Reduces the per-pack map to one clip per name, preferring the DEFAULT_NAME variant and
     * otherwise taking the first variant in insertion order; the result is a HashMap, so its
     * iteration order is unspecified.
     */
    public static Map<String, AnimationClip> loadAllClips(class_3300 resourceManager) {
        Map<String, AnimationClip> result = new HashMap<>();
        Map<String, LinkedHashMap<String, AnimationClip>> byPack = collectClipsByPack(resourceManager);
        for (Map.Entry<String, LinkedHashMap<String, AnimationClip>> entry : byPack.entrySet()) {
            // Skipping empty variant maps keeps the iterator().next() call below from throwing
            // NoSuchElementException.
            if (entry == null || entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }

            AnimationClip chosen = entry.getValue().get(DEFAULT_NAME);
            if (chosen == null) {
                chosen = entry.getValue().values().iterator().next();
            }

            if (chosen != null) {
                result.put(entry.getKey(), AnimationClip.copy(chosen));
            }
        }
        return result;
    }

    /**
     * Returns clip name mapped to a LinkedHashMap of pack key to clip. Entries arrive from
     * listEntries highest priority first, so the first copy seen wins both per pack and overall.
     * Example: packs with keys P (priority 3) and Q (priority 2) both define "idle"; the result is
     * idle -> {DEFAULT_NAME: P's copy, P: P's copy, Q: Q's copy}. A null resourceManager gives an
     * empty map.
     */
    public static Map<String, LinkedHashMap<String, AnimationClip>> collectClipsByPack(class_3300 resourceManager) {
        Map<String, LinkedHashMap<String, AnimationClip>> result = new HashMap<>();
        if (resourceManager == null) {
            return result;
        }

        List<AnimationResourceEntry> resources = listEntries(resourceManager);
        // Holds the first, highest-ranked copy of each clip name across all packs; the second loop
        // turns it into the DEFAULT_NAME entry.
        Map<String, AnimationClip> sharedFallback = new HashMap<>();

        for (AnimationResourceEntry entry : resources) {
            if (entry == null || entry.resource == null) {
                continue;
            }

            Map<String, AnimationClip> clips = parseClips(entry.resource);
            if (clips.isEmpty()) {
                continue;
            }

            // One key per resource, so all clips in a file share the same pack key.
            String packName = packKey(entry);
            for (Map.Entry<String, AnimationClip> clipEntry : clips.entrySet()) {
                if (clipEntry == null || clipEntry.getKey() == null || clipEntry.getValue() == null) {
                    continue;
                }

                // Names are trimmed here, so raw keys "idle" and " idle" fold into one name and
                // the first one parsed wins.
                String clipName = clipEntry.getKey().trim();
                if (clipName.isBlank()) {
                    continue;
                }

                LinkedHashMap<String, AnimationClip> packClips = result.computeIfAbsent(clipName, k -> new LinkedHashMap<>());
                // Within one pack the first resource in sort order wins, so a lower stack entry
                // from the same pack cannot replace it.
                packClips.putIfAbsent(packName, AnimationClip.copy(clipEntry.getValue()));
                sharedFallback.putIfAbsent(clipName, AnimationClip.copy(clipEntry.getValue()));
            }
        }

        // The highest-priority copy of each clip goes first under the default key, then the per-pack variants.
        for (Map.Entry<String, AnimationClip> entry : sharedFallback.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            LinkedHashMap<String, AnimationClip> packClips = result.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>());
            // A fresh map is needed because LinkedHashMap keeps insertion order, and DEFAULT_NAME
            // has to be inserted before the pack variants to come first.
            LinkedHashMap<String, AnimationClip> withFallback = new LinkedHashMap<>();
            withFallback.put(DEFAULT_NAME, AnimationClip.copy(entry.getValue()));
            for (Map.Entry<String, AnimationClip> packEntry : packClips.entrySet()) {
                if (packEntry == null || packEntry.getKey() == null || packEntry.getValue() == null) {
                    continue;
                }
                // putIfAbsent keeps the fallback copy when a pack's own key also normalizes to
                // DEFAULT_NAME, so that pack's variant is dropped.
                withFallback.putIfAbsent(packEntry.getKey(), AnimationClip.copy(packEntry.getValue()));
            }
            result.put(entry.getKey(), withFallback);
        }

        return result;
    }

    /**
     * Entries that pass isDefaultEntry map to SHARED_NAME whatever pack supplied them; all others
     * use the pack id from method_14480, normalized.
     */
    private static String packKey(AnimationResourceEntry entry) {
        if (isDefaultEntry(entry != null ? entry.id : null)) {
            return SHARED_NAME;
        }

        String packName = normalizePackName(entry != null && entry.resource != null ? entry.resource.method_14480() : null);
        return packName;
    }

    /**
     * Builds one entry per resource in each id's stack and sorts them so collectClipsByPack sees
     * the winners first. Ids come from findAnimationIds, and their position in that map becomes
     * discoveryOrder.
     */
    private static List<AnimationResourceEntry> listEntries(class_3300 resourceManager) {
        Map<class_2960, Boolean> ids = findAnimationIds(resourceManager);
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }

        Map<String, Integer> packPriorities = packPriorities();
        // Packs missing from the enabled list get ever lower priorities below all known packs.
        int fallbackPriority = packPriorities.values().stream().mapToInt(Integer::intValue).min().orElse(0) - 1;
        ArrayList<AnimationResourceEntry> entries = new ArrayList<>();
        int discoveryOrder = 0;

        for (class_2960 id : ids.keySet()) {
            List<class_3298> stacked = readResourceStack(resourceManager, id);
            // With no stack, the method falls back to the single resource from getResourceOrThrow,
            // and skips the id if that throws.
            if (stacked == null || stacked.isEmpty()) {
                try {
                    class_3298 resource = resourceManager.getResourceOrThrow(id);
                    // getOrDefault evaluates its argument first, so fallbackPriority drops on
                    // every lookup, known pack or not, and each later unknown resource ranks
                    // strictly below earlier ones.
                    int priority = packPriorities.getOrDefault(resource.method_14480(), fallbackPriority--);
                    entries.add(new AnimationResourceEntry(id, resource, priority, discoveryOrder, 0));
                } catch (Exception ignored) {
                }
                // The counter advances even when the fallback lookup failed, so later ids keep
                // distinct discovery positions.
                discoveryOrder++;
                continue;
            }

            int stackOrder = 0;
            // Walks the stack from the end, so the last element gets stackOrder 0 and sorts first
            // among entries with equal priority and discovery order.
            for (int i = stacked.size() - 1; i >= 0; i--) {
                class_3298 resource = stacked.get(i);
                if (resource == null) {
                    continue;
                }

                int priority = packPriorities.getOrDefault(resource.method_14480(), fallbackPriority--);
                entries.add(new AnimationResourceEntry(id, resource, priority, discoveryOrder, stackOrder++));
            }
            discoveryOrder++;
        }

        // Sorts by priority descending, then by discovery order, stack order and id text
        // ascending. Example: entries (priority 2, discovery 1) and (priority 5, discovery 0) sort
        // with the priority-5 entry first. Ties on all numbers fall back to the id string, so the
        // order does not depend on how the list was filled.
        entries.sort(
            Comparator
                .comparingInt((AnimationResourceEntry entry) -> entry.packPriority)
                .reversed()
                .thenComparingInt(entry -> entry.discoveryOrder)
                .thenComparingInt(entry -> entry.stackOrder)
                .thenComparing(entry -> entry.id.toString())
        );
        return entries;
    }

    /**
     * Scans two root/namespace/prefix combinations in a fixed order. The LinkedHashMap drops
     * duplicate ids and keeps first-found order, which listEntries uses for discovery order.
     */
    private static Map<class_2960, Boolean> findAnimationIds(class_3300 resourceManager) {
        LinkedHashMap<class_2960, Boolean> ids = new LinkedHashMap<>();
        if (resourceManager == null) {
            return ids;
        }

        addAnimationIds(resourceManager, StringDecoder.decode(51), StringDecoder.decode(37), StringDecoder.decode(2178), ids);
        addAnimationIds(resourceManager, StringDecoder.decode(2179), StringDecoder.decode(2180), StringDecoder.decode(2181), ids);
        return ids;
    }

    /**
     * Lists resources under root through method_14488, keeping ids whose namespace equals
     * namespace and whose path starts with prefix and ends with a fixed decoded suffix. The
     * Boolean values only mark membership.
     */
    private static void addAnimationIds(
        class_3300 resourceManager,
        String root,
        String namespace,
        String prefix,
        Map<class_2960, Boolean> ids
    ) {
        Map<class_2960, class_3298> found = resourceManager.method_14488(
            root,
            identifier -> identifier.method_12836().equals(namespace)
                && identifier.method_12832().startsWith(prefix)
                && identifier.method_12832().endsWith(StringDecoder.decode(2199))
        );
        for (class_2960 id : found.keySet()) {
            ids.putIfAbsent(id, Boolean.TRUE);
        }
    }

    /**
     * Returns a copy of the resource list from method_14489 for identifier, or null when the
     * arguments are null, the list is empty or the call throws; null tells listEntries to use its
     * single-resource fallback.
     */
    private static List<class_3298> readResourceStack(class_3300 resourceManager, class_2960 identifier) {
        if (resourceManager == null || identifier == null) {
            return null;
        }

        try {
            List<class_3298> stack = resourceManager.method_14489(identifier);
            return stack == null || stack.isEmpty() ? null : new ArrayList<>(stack);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Immutable sort record for one resource in one stack; equals and hashCode cover all five
     * fields.
     */
    static final class AnimationResourceEntry {
        final class_2960 id;
        final class_3298 resource;
        /**
         * Higher values sort first; unknown packs get values below every known one.
         */
        final int packPriority;
        final int discoveryOrder;
        /**
         * Position counted from the end of the id's resource stack, starting at 0.
         */
        final int stackOrder;

        AnimationResourceEntry(class_2960 id, class_3298 resource, int packPriority, int discoveryOrder, int stackOrder) {
            this.id = id;
            this.resource = resource;
            this.packPriority = packPriority;
            this.discoveryOrder = discoveryOrder;
            this.stackOrder = stackOrder;
        }

        @Override
        public String toString() {
            return "AnimationResourceEntry[id=" + id + ", resource=" + resource + ", packPriority=" + packPriority
                + ", discoveryOrder=" + discoveryOrder + ", stackOrder=" + stackOrder + "]";
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, resource, packPriority, discoveryOrder, stackOrder);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof AnimationResourceEntry other) {
                return Objects.equals(id, other.id)
                    && Objects.equals(resource, other.resource)
                    && packPriority == other.packPriority
                    && discoveryOrder == other.discoveryOrder
                    && stackOrder == other.stackOrder;
            }
            return false;
        }

        public class_2960 getId() {
            return id;
        }

        public class_3298 getResource() {
            return resource;
        }

        public int getPackPriority() {
            return packPriority;
        }

        public int getDiscoveryOrder() {
            return discoveryOrder;
        }

        public int getStackOrder() {
            return stackOrder;
        }
    }

    /**
     * Gives the first id in readPackOrder the score N (the list size) and each later id one less.
     * Example: [s, b, a] gives s 3, b 2, a 1. Blank ids are skipped without using up a score, and
     * a repeated id keeps its first, higher score.
     */
    private static Map<String, Integer> packPriorities() {
        HashMap<String, Integer> priorities = new HashMap<>();
        List<String> order = readPackOrder();
        int score = order.size();
        for (String packId : order) {
            if (packId == null || packId.isBlank()) {
                continue;
            }
            priorities.putIfAbsent(packId, score--);
        }
        return priorities;
    }

    /**
     * Reads the pack ids from method_29210 on the object from method_1520, drops blank ones and
     * reverses the list, so the last listed id gets the top score. Example: listed [a, b] and
     * selected s give [s, b, a]. An exception while listing keeps the ids gathered so far, and a
     * null client gives an empty list.
     */
    private static List<String> readPackOrder() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return List.of();
        }

        ArrayList<String> order = new ArrayList<>();
        try {
            class_3283 packManager = client.method_1520();
            if (packManager != null) {
                for (String id : packManager.method_29210()) {
                    if (id != null && !id.isBlank()) {
                        order.add(id);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        Collections.reverse(order);
        String selected = selectedPackName(client);
        if (selected != null && !selected.isBlank() && !order.contains(selected)) {
            // The selected pack is added at the front only if it is missing, so it outranks every
            // listed pack; if it is already listed, it keeps its listed position.
            order.add(0, selected);
        }
        return order;
    }

    /**
     * Looks up one fixed identifier through method_14486 and returns the pack id of the resource
     * that supplies it; returns null when the client or lookup is missing, the id is blank or the
     * call throws.
     */
    private static String selectedPackName(class_310 client) {
        if (client == null || client.method_1478() == null) {
            return null;
        }
        try {
            class_2960 identifier = class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2182));
            Optional<class_3298> resource = client.method_1478().method_14486(identifier);
            return resource
                .map(class_3298::method_14480)
                .filter(id -> id != null && !id.isBlank())
                .orElse(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Opens the resource stream, parses it with Gson and turns each object member of the top-level
     * animations object into a clip. Any exception, such as malformed JSON, a non-object root or a
     * bad bone or time key, returns only the clips finished before it, so later clips in the same
     * file are lost. The try-with-resources closes the reader on every path.
     */
    private static Map<String, AnimationClip> parseClips(class_3298 resource) {
        HashMap<String, AnimationClip> result = new HashMap<>();
        if (resource == null) {
            return result;
        }

        try (InputStreamReader reader = new InputStreamReader(resource.method_14482())) {
            JsonObject animationsObject = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(StringDecoder.decode(51));
            // getAsJsonObject returns null when the member is absent, so a file without it gives
            // an empty map.
            if (animationsObject == null) {
                return result;
            }

            for (Map.Entry<String, com.google.gson.JsonElement> entry : animationsObject.entrySet()) {
                // Non-object members are skipped, so a string or number under the animations
                // object does not abort the rest of the file.
                if (entry.getKey() == null || entry.getValue() == null || !entry.getValue().isJsonObject()) {
                    continue;
                }

                AnimationClip clip = parseClip(entry.getKey(), entry.getValue().getAsJsonObject());
                if (clip != null) {
                    result.put(entry.getKey(), clip);
                }
            }
        } catch (Exception ignored) {
            return result;
        }

        return result;
    }

    /**
     * True for ids in one fixed namespace whose path starts with the prefix that findAnimationIds
     * also scans for in that namespace; packKey sends these to SHARED_NAME.
     */
    private static boolean isDefaultEntry(class_2960 identifier) {
        return identifier != null
            && StringDecoder.decode(37).equals(identifier.method_12836())
            && identifier.method_12832() != null
            && identifier.method_12832().startsWith(StringDecoder.decode(2178));
    }

    /**
     * Merges the three channels into one TreeMap keyed by time, so rotation, position and scale
     * given at the same time share one Keyframe, and keyframes are added in ascending time order.
     * An array value is a single keyframe at time 0; an object value maps time strings to values.
     * Float.parseFloat throws on a bad time key, which ends parsing of the whole resource in
     * parseClips. Position and scale run after rotation, so their interpolation overrides
     * rotation's at a shared time.
     */
    private static BoneTrack buildAnimation(String boneName, JsonObject data, float animationLength, boolean holdOnLastFrame) {
        BoneTrack animation = new BoneTrack(boneName);
        TreeMap<Float, KeyframeData> keyframes = new TreeMap<>();

        if (data.has(StringDecoder.decode(43))) {
            com.google.gson.JsonElement rotationElement = data.get(StringDecoder.decode(43));
            if (rotationElement.isJsonArray()) {
                KeyframeData keyframeData = keyframeAt(keyframes, 0f);
                keyframeData.rotation = readSwappedVector(rotationElement);
                // The quaternion is built from the same swapped vector stored in rotation, so the
                // two stay consistent.
                keyframeData.rotationQuat = readRotation(rotationElement);
                Vector3f pivotRaw = readPlainVector(rotationElement);
                // Both pivots get separate copies of the same vector, so later changes to one
                // cannot reach the other.
                keyframeData.pivotA = pivotRaw == null ? null : new Vector3f(pivotRaw);
                keyframeData.pivotB = pivotRaw == null ? null : new Vector3f(pivotRaw);
            } else if (rotationElement.isJsonObject()) {
                for (Map.Entry<String, com.google.gson.JsonElement> entry : rotationElement.getAsJsonObject().entrySet()) {
                    KeyframeData keyframeData = keyframeAt(keyframes, Float.parseFloat(entry.getKey()));
                    com.google.gson.JsonElement entryValue = entry.getValue();
                    keyframeData.rotation = readSwappedVector(entryValue);
                    keyframeData.rotationQuat = readRotation(entryValue);
                    Vector3f pivotA = readOptionalVectorRaw(entryValue, StringDecoder.decode(2183));
                    Vector3f pivotB = readOptionalVectorRaw(entryValue, StringDecoder.decode(2184));
                    // A lone pivot fills both slots. Example: only the first key with [1, 2, 3]
                    // sets both pivots to (1, 2, 3). With neither key, both fall back to the
                    // vector unwrapValue picks from the entry.
                    if (pivotA != null || pivotB != null) {
                        keyframeData.pivotA = pivotA != null ? new Vector3f(pivotA) : (pivotB != null ? new Vector3f(pivotB) : null);
                        keyframeData.pivotB = pivotB != null ? new Vector3f(pivotB) : (pivotA != null ? new Vector3f(pivotA) : null);
                    } else {
                        Vector3f pivotRaw = readPlainVector(entryValue);
                        keyframeData.pivotA = pivotRaw == null ? null : new Vector3f(pivotRaw);
                        keyframeData.pivotB = pivotRaw == null ? null : new Vector3f(pivotRaw);
                    }
                    // Only object entries can carry interpolation; plain arrays leave the field
                    // null, so the default is used later.
                    String interpolation = readLowerString(entryValue);
                    if (interpolation != null) {
                        keyframeData.interpolation = interpolation;
                    }
                }
            }
        }

        if (data.has(StringDecoder.decode(44))) {
            com.google.gson.JsonElement positionElement = data.get(StringDecoder.decode(44));
            if (positionElement.isJsonArray()) {
                KeyframeData keyframeData = keyframeAt(keyframes, 0f);
                // position holds the axis-remapped vector and positionRaw only a Y-negated one;
                // both come from the same array.
                keyframeData.position = readFlippedVector(positionElement, boneName);
                keyframeData.positionRaw = readVector(positionElement);
            } else if (positionElement.isJsonObject()) {
                for (Map.Entry<String, com.google.gson.JsonElement> entry : positionElement.getAsJsonObject().entrySet()) {
                    KeyframeData keyframeData = keyframeAt(keyframes, Float.parseFloat(entry.getKey()));
                    keyframeData.position = readFlippedVector(entry.getValue(), boneName);
                    keyframeData.positionRaw = readVector(entry.getValue());
                    String interpolation = readLowerString(entry.getValue());
                    if (interpolation != null) {
                        keyframeData.interpolation = interpolation;
                    }
                }
            }
        }

        if (data.has(StringDecoder.decode(45))) {
            com.google.gson.JsonElement scaleElement = data.get(StringDecoder.decode(45));
            if (scaleElement.isJsonArray()) {
                KeyframeData keyframeData = keyframeAt(keyframes, 0f);
                // Unlike rotation and position, a malformed scale value gives (1, 1, 1), so a
                // missing scale does not collapse the bone.
                keyframeData.scale = readScaledVector(scaleElement, boneName);
            } else if (scaleElement.isJsonObject()) {
                for (Map.Entry<String, com.google.gson.JsonElement> entry : scaleElement.getAsJsonObject().entrySet()) {
                    KeyframeData keyframeData = keyframeAt(keyframes, Float.parseFloat(entry.getKey()));
                    keyframeData.scale = readScaledVector(entry.getValue(), boneName);
                    String interpolation = readLowerString(entry.getValue());
                    if (interpolation != null) {
                        keyframeData.interpolation = interpolation;
                    }
                }
            }
        }

        // Copy the last keyframe to the clip's end so its pose is held until the end.
        if (holdOnLastFrame && animationLength > 0.0f && !keyframes.isEmpty()) {
            // There can be no key at animationLength once lastKey is earlier, since lastKey is the
            // largest. Example: length 2.0 and last key 1.5 copies that keyframe to 2.0. A gap of
            // 0.0001 or less is left as is.
            Float lastKey = keyframes.lastKey();
            if (animationLength - lastKey > 0.0001f && !keyframes.containsKey(animationLength)) {
                // The same KeyframeData object is stored under both times; the per-field copies in
                // the loop below give each Keyframe its own vectors.
                KeyframeData moved = keyframes.get(lastKey);
                if (moved != null) {
                    keyframes.put(animationLength, moved);
                }
            }
        }

        for (Map.Entry<Float, KeyframeData> entry : keyframes.entrySet()) {
            KeyframeData keyframeData = entry.getValue();
            // Fields stay null for channels absent at this time, so a Keyframe can carry only some
            // channels.
            Vector3f position = keyframeData.position == null ? null : new Vector3f(keyframeData.position);
            Vector3f rotation = keyframeData.rotation == null ? null : new Vector3f(keyframeData.rotation);
            org.joml.Quaternionf rotationQuat = keyframeData.rotationQuat == null ? null : new org.joml.Quaternionf(keyframeData.rotationQuat);
            Vector3f scale = keyframeData.scale == null ? null : new Vector3f(keyframeData.scale);
            // Keyframes without an interpolation get a fixed decoded default name.
            String interpolation = keyframeData.interpolation != null ? keyframeData.interpolation : StringDecoder.decode(46);
            Vector3f positionRaw = keyframeData.positionRaw == null ? null : new Vector3f(keyframeData.positionRaw);
            Vector3f pivotA = keyframeData.pivotA == null ? null : new Vector3f(keyframeData.pivotA);
            Vector3f pivotB = keyframeData.pivotB == null ? null : new Vector3f(keyframeData.pivotB);
            // The last three Keyframe arguments are always null here.
            animation.addKeyframe(new Keyframe(
                entry.getKey(),
                position,
                rotation,
                rotationQuat,
                scale,
                interpolation,
                positionRaw,
                pivotA,
                pivotB,
                null,
                null,
                null
            ));
        }

        return animation;
    }

    /**
     * Float keys compare by value, so "0.5" and "0.50" both parse to 0.5f and land in the same
     * KeyframeData.
     */
    private static KeyframeData keyframeAt(Map<Float, KeyframeData> keyframes, float time) {
        return keyframes.computeIfAbsent(time, value -> new KeyframeData());
    }

    /**
     * Remaps axes to (x, -z, -y), or to (-x, -z, y) for bones whose lowercased name contains a
     * fixed decoded substring. Example: [1, 2, 3] gives (1, -3, -2), or (-1, -3, 2) for those
     * bones. A non-array gives zero; an array shorter than three throws, which parseClips catches.
     */
    private static Vector3f readFlippedVector(com.google.gson.JsonElement source, String boneName) {
        com.google.gson.JsonElement value = unwrapValue(source);
        if (value == null || !value.isJsonArray()) {
            return new Vector3f(0f);
        }
        float x = value.getAsJsonArray().get(0).getAsFloat();
        float y = value.getAsJsonArray().get(1).getAsFloat();
        float z = value.getAsJsonArray().get(2).getAsFloat();
        if (isFlipAxis(boneName)) {
            return new Vector3f(-x, -z, y);
        }
        return new Vector3f(x, -z, -y);
    }

    /**
     * Negates only Y: [1, 2, 3] gives (1, -2, 3); a non-array gives zero.
     */
    private static Vector3f readVector(com.google.gson.JsonElement source) {
        com.google.gson.JsonElement value = unwrapValue(source);
        if (value == null || !value.isJsonArray()) {
            return new Vector3f(0f);
        }
        float x = value.getAsJsonArray().get(0).getAsFloat();
        float y = value.getAsJsonArray().get(1).getAsFloat();
        float z = value.getAsJsonArray().get(2).getAsFloat();
        return new Vector3f(x, -y, z);
    }

    /**
     * Treats the swapped values as degrees and builds the quaternion with JOML rotationZYX(z, y,
     * x). Example: [0, 0, 90] swaps to (0, -90, 0), giving a -90 degree turn about Y.
     */
    private static Quaternionf readRotation(com.google.gson.JsonElement source) {
        Vector3f rotation = readSwappedVector(source);
        float rx = (float) Math.toRadians(rotation.x);
        float ry = (float) Math.toRadians(rotation.y);
        float rz = (float) Math.toRadians(rotation.z);
        return new Quaternionf().rotationZYX(rz, ry, rx);
    }

    /**
     * A non-object source is read directly; an object gives null when key is absent or JSON null,
     * otherwise the swapped vector of that member.
     */
    private static Vector3f readOptionalVector(com.google.gson.JsonElement source, String key) {
        if (source == null || source.isJsonNull()) {
            return null;
        }

        if (!source.isJsonObject()) {
            return readSwappedVector(source);
        }

        JsonObject object = source.getAsJsonObject();
        if (!object.has(key)) {
            return null;
        }

        com.google.gson.JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : readSwappedVector(value);
    }

    /**
     * Same rules as readOptionalVector but without axis remapping; buildAnimation uses it to read
     * pivots.
     */
    private static Vector3f readOptionalVectorRaw(com.google.gson.JsonElement source, String key) {
        if (source == null || source.isJsonNull()) {
            return null;
        }

        if (!source.isJsonObject()) {
            return readPlainVector(source);
        }

        JsonObject object = source.getAsJsonObject();
        if (!object.has(key)) {
            return null;
        }

        com.google.gson.JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : readPlainVector(value);
    }

    /**
     * Maps (x, y, z) to (x, -z, y): [1, 2, 3] gives (1, -3, 2); a non-array gives zero.
     */
    private static Vector3f readSwappedVector(com.google.gson.JsonElement source) {
        com.google.gson.JsonElement value = unwrapValue(source);
        if (value == null || !value.isJsonArray()) {
            return new Vector3f(0f);
        }
        float x = value.getAsJsonArray().get(0).getAsFloat();
        float y = value.getAsJsonArray().get(1).getAsFloat();
        float z = value.getAsJsonArray().get(2).getAsFloat();
        return new Vector3f(x, -z, y);
    }

    /**
     * Reads the three values unchanged after unwrapValue; a non-array gives zero.
     */
    private static Vector3f readPlainVector(com.google.gson.JsonElement source) {
        com.google.gson.JsonElement value = unwrapValue(source);
        if (value == null || !value.isJsonArray()) {
            return new Vector3f(0f);
        }
        float x = value.getAsJsonArray().get(0).getAsFloat();
        float y = value.getAsJsonArray().get(1).getAsFloat();
        float z = value.getAsJsonArray().get(2).getAsFloat();
        return new Vector3f(x, y, z);
    }

    /**
     * Bones whose lowercased name contains a fixed decoded substring get Y and Z swapped: [1, 2,
     * 3] gives (1, 3, 2).
     */
    private static Vector3f readScaledVector(com.google.gson.JsonElement source, String boneName) {
        com.google.gson.JsonElement value = unwrapValue(source);
        if (value == null || !value.isJsonArray()) {
            return new Vector3f(1f, 1f, 1f);
        }
        float x = value.getAsJsonArray().get(0).getAsFloat();
        float y = value.getAsJsonArray().get(1).getAsFloat();
        float z = value.getAsJsonArray().get(2).getAsFloat();
        if (isAltAxisEnabled(boneName)) {
            return new Vector3f(x, z, y);
        }
        return new Vector3f(x, y, z);
    }

    /**
     * Checks two decoded keys in order and returns the first one found, trimmed and lowercased; a
     * non-primitive value makes getAsString throw, which ends parsing in parseClips.
     */
    private static String readLowerString(com.google.gson.JsonElement source) {
        if (source == null || !source.isJsonObject()) {
            return null;
        }

        JsonObject object = source.getAsJsonObject();
        if (object.has(StringDecoder.decode(48))) {
            return object.get(StringDecoder.decode(48)).getAsString().trim().toLowerCase(java.util.Locale.ROOT);
        }
        if (object.has(StringDecoder.decode(2185))) {
            return object.get(StringDecoder.decode(2185)).getAsString().trim().toLowerCase(java.util.Locale.ROOT);
        }
        return null;
    }

    /**
     * Plain substring test on the lowercased bone name, so any bone containing the fragment
     * matches; null never matches.
     */
    private static boolean isAltAxisEnabled(String boneName) {
        if (boneName == null) {
            return false;
        }
        String normalized = boneName.toLowerCase(java.util.Locale.ROOT);
        return normalized.contains(StringDecoder.decode(599));
    }

    private static boolean isFlipAxis(String boneName) {
        if (boneName == null) {
            return false;
        }
        String normalized = boneName.toLowerCase(java.util.Locale.ROOT);
        return normalized.contains(StringDecoder.decode(2037));
    }

    /**
     * Arrays and primitives pass through unchanged. For an object, the value under the first of
     * three keys found is returned, checked in the order: second pivot key, a value key, first
     * pivot key. An object with none of them is returned as is, so the readers, finding no array,
     * use their default vector.
     */
    private static com.google.gson.JsonElement unwrapValue(com.google.gson.JsonElement source) {
        if (source == null || source.isJsonNull()) {
            return null;
        }

        if (!source.isJsonObject()) {
            return source;
        }

        JsonObject object = source.getAsJsonObject();
        if (object.has(StringDecoder.decode(2184))) {
            return object.get(StringDecoder.decode(2184));
        }
        if (object.has(StringDecoder.decode(47))) {
            return object.get(StringDecoder.decode(47));
        }
        if (object.has(StringDecoder.decode(2183))) {
            return object.get(StringDecoder.decode(2183));
        }
        return source;
    }

    /**
     * Four decoded members feed tags through applyTags, in a fixed order that only affects tag
     * insertion order; a fifth feeds time-keyed particle events.
     */
    static void applyClipEffects(AnimationClip clip, JsonObject animation) {
        if (clip == null || animation == null) {
            return;
        }

        if (animation.has(StringDecoder.decode(2186))) {
            applyTags(clip, animation.get(StringDecoder.decode(2186)));
        }
        if (animation.has(StringDecoder.decode(1659))) {
            applyTags(clip, animation.get(StringDecoder.decode(1659)));
        }
        if (animation.has(StringDecoder.decode(2187))) {
            applyTags(clip, animation.get(StringDecoder.decode(2187)));
        }
        if (animation.has(StringDecoder.decode(805))) {
            applyTags(clip, animation.get(StringDecoder.decode(805)));
        }
        if (animation.has(StringDecoder.decode(2188))) {
            applyTimedValues(clip, animation.get(StringDecoder.decode(2188)));
        }
    }

    /**
     * Each timeline key becomes a time through parseTime, so an unreadable key adds its events at
     * 0. getAsJsonObject throws if the timeline member is not an object; under parseClips that
     * ends the resource.
     */
    static void applyTimedEffects(AnimationClip clip, JsonObject animation) {
        if (clip == null || animation == null || !animation.has(StringDecoder.decode(2189))) {
            return;
        }

        JsonObject timeline = animation.getAsJsonObject(StringDecoder.decode(2189));
        for (Map.Entry<String, com.google.gson.JsonElement> entry : timeline.entrySet()) {
            float time = parseTime(entry.getKey());
            applyTimedTags(clip, time, entry.getValue());
        }
    }

    /**
     * Strings are split with String.split, which treats the decoded separator as a regular
     * expression; pieces are trimmed and lowercased and empty pieces are dropped. Arrays and
     * object values are walked recursively; object keys, numbers and booleans add nothing.
     */
    private static void applyTags(AnimationClip clip, com.google.gson.JsonElement element) {
        if (clip == null || element == null || element.isJsonNull()) {
            return;
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String raw = element.getAsString();
            if (raw == null || raw.isEmpty()) {
                return;
            }

            String[] parts = raw.split(StringDecoder.decode(158));
            for (String part : parts) {
                String tag = part.trim();
                if (!tag.isEmpty()) {
                    clip.addTag(tag.toLowerCase(Locale.ROOT));
                }
            }
            return;
        }

        if (element.isJsonArray()) {
            for (com.google.gson.JsonElement item : element.getAsJsonArray()) {
                applyTags(clip, item);
            }
            return;
        }

        if (element.isJsonObject()) {
            for (Map.Entry<String, com.google.gson.JsonElement> entry : element.getAsJsonObject().entrySet()) {
                applyTags(clip, entry.getValue());
            }
        }
    }

    /**
     * Same walk as applyTags, but each tag becomes an event at the given time; nested values all
     * share that time.
     */
    private static void applyTimedTags(AnimationClip clip, float time, com.google.gson.JsonElement element) {
        if (clip == null || element == null || element.isJsonNull()) {
            return;
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String raw = element.getAsString();
            if (raw == null || raw.isEmpty()) {
                return;
            }

            String[] parts = raw.split(StringDecoder.decode(158));
            for (String part : parts) {
                String tag = part.trim();
                if (!tag.isEmpty()) {
                    clip.addEvent(time, tag.toLowerCase(Locale.ROOT));
                }
            }
            return;
        }

        if (element.isJsonArray()) {
            for (com.google.gson.JsonElement item : element.getAsJsonArray()) {
                applyTimedTags(clip, time, item);
            }
            return;
        }

        if (element.isJsonObject()) {
            for (Map.Entry<String, com.google.gson.JsonElement> entry : element.getAsJsonObject().entrySet()) {
                applyTimedTags(clip, time, entry.getValue());
            }
        }
    }

    /**
     * Values may be objects carrying a single decoded member or plain strings; other value types
     * are ignored. Effect names are trimmed but, unlike tags, keep their case.
     */
    private static void applyTimedValues(AnimationClip clip, com.google.gson.JsonElement element) {
        if (clip == null || element == null || element.isJsonNull() || !element.isJsonObject()) {
            return;
        }

        for (Map.Entry<String, com.google.gson.JsonElement> entry : element.getAsJsonObject().entrySet()) {
            float time = parseTime(entry.getKey());
            com.google.gson.JsonElement value = entry.getValue();
            if (value != null && value.isJsonObject()) {
                JsonObject object = value.getAsJsonObject();
                if (object.has(StringDecoder.decode(1659))) {
                    String effect = object.get(StringDecoder.decode(1659)).getAsString();
                    if (effect != null && !effect.isBlank()) {
                        clip.addParticleEvent(time, effect.trim());
                    }
                }
                continue;
            }

            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                String effect = value.getAsString();
                if (effect != null && !effect.isBlank()) {
                    clip.addParticleEvent(time, effect.trim());
                }
            }
        }
    }

    /**
     * Returns 0 for null, empty or unparsable keys instead of throwing, unlike the
     * Float.parseFloat calls in buildAnimation.
     */
    private static float parseTime(String key) {
        if (key == null || key.isEmpty()) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(key);
        } catch (NumberFormatException ignored) {
            return 0.0f;
        }
    }

    /**
     * A boolean sets looping directly. One decoded string sets only hold-on-last-frame and two
     * others set only looping, so the parsed flags are never both true. Numbers, other strings and
     * a missing member leave both false.
     */
    private static LoopInfo parseLoopInfo(JsonObject animation) {
        boolean loop = false;
        boolean holdOnLastFrame = false;

        if (animation != null && animation.has(StringDecoder.decode(41))) {
            com.google.gson.JsonElement loopElement = animation.get(StringDecoder.decode(41));
            if (loopElement.isJsonPrimitive()) {
                if (loopElement.getAsJsonPrimitive().isBoolean()) {
                    loop = loopElement.getAsBoolean();
                } else if (loopElement.getAsJsonPrimitive().isString()) {
                    String value = loopElement.getAsString().toLowerCase(java.util.Locale.ROOT).trim();
                    if (StringDecoder.decode(2190).equals(value)) {
                        holdOnLastFrame = true;
                    } else if (StringDecoder.decode(41).equals(value) || StringDecoder.decode(130).equals(value)) {
                        loop = true;
                    }
                }
            }
        }

        return new LoopInfo(loop, holdOnLastFrame);
    }

    /**
     * A missing length gives 0, which also turns off the hold-frame extension in buildAnimation.
     * The additive flag follows presence of the length member and the override flag follows
     * presence of the loop member. A bone value that is not an object makes getAsJsonObject throw,
     * which parseClips catches.
     */
    private static AnimationClip parseClip(String animationName, JsonObject animation) {
        if (animationName == null || animation == null) {
            return null;
        }

        float length = animation.has(StringDecoder.decode(40)) ? animation.get(StringDecoder.decode(40)).getAsFloat() : 0.0f;
        LoopInfo loopInfo = parseLoopInfo(animation);
        AnimationClip clip = new AnimationClip(animationName, length, loopInfo.looping);
        clip.setHoldLastFrame(loopInfo.holdOnLastFrame);
        clip.setAdditive(animation.has(StringDecoder.decode(40)));
        clip.setOverridePose(animation.has(StringDecoder.decode(41)));

        if (animation.has(StringDecoder.decode(42))) {
            JsonObject bones = animation.getAsJsonObject(StringDecoder.decode(42));
            for (String boneName : bones.keySet()) {
                clip.addBoneTrack(buildAnimation(boneName, bones.getAsJsonObject(boneName), length, loopInfo.holdOnLastFrame));
            }
        }

        // Effects are applied after all bone tracks are added, and plain tags before timed ones.
        applyClipEffects(clip, animation);
        applyTimedEffects(clip, animation);
        return clip;
    }

    /**
     * Null or blank gives DEFAULT_NAME. Otherwise the value is trimmed and lowercased, and the
     * reserved check runs before the two default names, so a value matching both gets SHARED_NAME.
     * Values starting with a decoded prefix are kept as they are; all others get "pack:" in front,
     * so distinct pack ids stay distinct keys.
     */
    public static String normalizePackName(String packName) {
        if (packName == null || packName.isBlank()) {
            return DEFAULT_NAME;
        }

        String value = packName.trim().toLowerCase(Locale.ROOT);
        if (isReservedPack(value)) {
            return SHARED_NAME;
        }
        if (StringDecoder.decode(2191).equals(value) || StringDecoder.decode(2192).equals(value)) {
            return DEFAULT_NAME;
        }
        if (value.startsWith(StringDecoder.decode(2127))) {
            return value;
        }
        return "pack:" + value;
    }

    /**
     * Matches one exact namespace, one prefix, three suffixes and two exact names on the trimmed,
     * lowercased value; blank values are never reserved.
     */
    private static boolean isReservedPack(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return StringDecoder.decode(37).equals(normalized)
            || normalized.startsWith(StringDecoder.decode(2193))
            || normalized.endsWith(StringDecoder.decode(2194))
            || normalized.endsWith(StringDecoder.decode(2195))
            || normalized.endsWith(StringDecoder.decode(2196))
            || StringDecoder.decode(2197).equals(normalized)
            || StringDecoder.decode(2198).equals(normalized);
    }

    /**
     * Mutable per-time accumulator filled channel by channel in buildAnimation; a null field means
     * that channel has no value at that time.
     */
    static class KeyframeData {
        Vector3f position;
        Vector3f positionRaw;
        Vector3f rotation;
        Quaternionf rotationQuat;
        Vector3f scale;
        String interpolation;
        Vector3f pivotA;
        Vector3f pivotB;
    }

    /**
     * Immutable result of parseLoopInfo; both flags are read once in parseClip.
     */
    static final class LoopInfo {
        final boolean looping;
        final boolean holdOnLastFrame;

        LoopInfo(boolean looping, boolean holdOnLastFrame) {
            this.looping = looping;
            this.holdOnLastFrame = holdOnLastFrame;
        }

        @Override
        public String toString() {
            return "LoopInfo[loop=" + looping + ", holdOnLastFrame=" + holdOnLastFrame + "]";
        }

        @Override
        public int hashCode() {
            return Objects.hash(looping, holdOnLastFrame);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof LoopInfo other) {
                return looping == other.looping && holdOnLastFrame == other.holdOnLastFrame;
            }
            return false;
        }

        public boolean isLooping() {
            return looping;
        }

        public boolean isHoldOnLastFrame() {
            return holdOnLastFrame;
        }
    }
}
