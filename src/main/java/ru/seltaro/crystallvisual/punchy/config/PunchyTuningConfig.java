/*
 * Loads every resource pack's tuning JSON into a per-pack map and answers per-stack lookups by
 * walking the packs in an order that puts the pack chosen for the stack's mix slot first.
 * loadAndApply fills the map, then calls reloadActiveProfileFast, which resets
 * ToolTransformManager, layers the saved profile delta on top and reloads clips.
 * saveCurrentProfileDeltaToFile writes that same delta format back. The mix-slot methods derive
 * slots from each entry's item list and pair them with the pack selections PunchyConfig stores.
 */
package ru.seltaro.crystallvisual.punchy.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.loader.AnimationLoader;
import ru.seltaro.crystallvisual.punchy.client.transform3.ToolTransformManager;
import ru.seltaro.crystallvisual.punchy.client.transform3.tool.ToolKind;
import ru.seltaro.crystallvisual.punchy.client.tuning.TuningProfileManager;

/**
 * Tuning that resource packs ship: custom animation entries, BetterCombat attack lists, hand
 * profiles, per-item animation data and item part definitions, read with Gson from each pack's
 * tuning file. Every pack is kept apart under its pack key, so the mix screen can choose per slot
 * which pack's entries and clips apply. On top of the pack tuning sits the active tuning profile,
 * a JSON file of transform deltas in the game's config folder.
 */
public final class PunchyTuningConfig {
    /**
     * Pretty printing only shapes the saved profile files; reading is unaffected.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** The tuning file every pack may ship under the mod's namespace. */
    private static final String TUNING_FILE = "tuning.json";

    /** Pack key to that pack's tuning, highest-priority pack first. */
    private static final LinkedHashMap<String, TuningFile> packs = new LinkedHashMap<>();

    private PunchyTuningConfig() {
    }

    // ================================================================ JSON types

    /**
     * One custom animation entry. Field names are the JSON keys.
     */
    public static final class CustomAnimationEntry {
        /**
         * Any key the JSON leaves out stays null, so every reader has to treat null as unset. The
         * boxed Boolean and Float types keep "absent" distinct from false or zero.
         */
        public String type;
        public List<String> items;
        public String animation;
        public String name;
        public String alias;
        public String clip;
        public String key;
        public String keep_looping;
        public String throw_animation;
        public String pull_animation;
        public String stage_1;
        public String stage_2;
        public String stage_3;
        public Boolean in_water;
        public Boolean inside_water;
        public BlockDetection block_detection;
        public WeatherDetection weather_detection;
        public TimeDetection time_detection;
        public BiomeDetection biome_detection;
        public Boolean skip_blend_in;
        public Boolean skip_blend_out;
        public Boolean blend_from_current_origin;
        public Boolean disable_swim_animation;
        public Boolean disable_dry_out_animation;
        public Boolean isJavaBlock;
        public Float loop_speed_max;
        public Float loop_speed_ramp;
        public Float min_blocks;
        public Float interfaceDelay;
        public CustomFlags custom_flags;
    }

    /**
     * Per-entry switches for the procedural arm motion. Forces are percentages.
     */
    public static final class CustomFlags {
        public Boolean syncProceduralArmAnimations;
        public Integer walkAndSprintForce;
        public Integer remainingProceduralAnimationsForce;
    }

    /**
     * Attack clips to use with BetterCombat for matching items.
     */
    public static final class BetterCombatEntry {
        /**
         * Items are matched the same way as for CustomAnimationEntry, so an empty or missing items
         * list applies to every stack.
         */
        public String type;
        public List<String> items;
        public String attack_1;
        public String attack_2;
        public String attack_3;
    }

    public static final class BlockDetection {
        public String block;
        public List<String> blocks;
        public Integer radius;
        public Integer offsetX;
        public Integer offsetY;
        public Integer offsetZ;
    }

    public static final class BiomeDetection {
        public String biome;
        public List<String> biomes;
        public Integer radius;
        public Integer offsetX;
        public Integer offsetY;
        public Integer offsetZ;
    }

    public static final class TimeDetection {
        public Integer min;
        public Integer max;
        public List<Integer> range;
    }

    public static final class WeatherDetection {
        public Boolean clear;
        public Boolean raining;
        public Boolean thundering;
    }

    /**
     * An item part: a model, its texture and clips for the listed items, with its own entries.
     * The custom name condition makes it conditional.
     */
    public static final class ItemPartDefinition {
        public String id;
        public List<String> items;
        public String model;
        public String texture;
        public String animations;
        public List<CustomAnimationEntry> entries;
        public String custom_name;
        public JsonElement overrides;
    }

    /**
     * The whole tuning file of one pack.
     */
    public static final class TuningFile {
        /**
         * A field is null when the pack's file omits its key, and every reader below checks for
         * that before iterating.
         */
        public List<CustomAnimationEntry> animations;
        public List<BetterCombatEntry> better_combat;
        public Map<String, JsonObject> profiles;
        public Map<String, String> categories;
        public Map<String, JsonElement> item_animations;
        public List<ItemPartDefinition> item_parts;
    }

    /**
     * Transform deltas a tuning profile stores.
     */
    static final class ProfileDelta {
        /**
         * The field names are the JSON keys of the saved profile. Any part left out stays null and
         * is skipped by applyDelta, so that part keeps what initialize set.
         */
        ToolTransformManager.ItemTransform base;
        ToolTransformManager.ItemTransform baseMirrored;
        Map<String, ToolTransformManager.ItemTransform> tools;
        Map<String, ToolTransformManager.ItemTransform> toolsMirrored;
        Map<String, EntryDelta> items;
    }

    static final class EntryDelta {
        /**
         * Holds a ToolKind constant name. A null or unknown name makes applyDelta skip the whole
         * item.
         */
        String kind;
        ToolTransformManager.ItemTransform normal;
        ToolTransformManager.ItemTransform mirrored;
    }

    // ================================================================ loading

    /**
     * Reads every pack's tuning file, then applies the active tuning profile on top.
     */
    public static void loadAndApply(class_3300 manager) {
        // The map is cleared before reading, so a pack removed since the last reload drops out.
        // With a null manager the map stays empty, but the profile is still applied.
        packs.clear();
        if (manager != null) {
            class_2960 id = class_2960.method_60655(StringDecoder.decode(37), TUNING_FILE);
            List<class_3298> stack;
            try {
                // method_14489 yields every pack's copy of this id rather than only the top one. A
                // failure here is treated as no packs at all.
                stack = manager.method_14489(id);
            } catch (Exception e) {
                stack = List.of();
            }
            // The resource stack runs from the lowest to the highest pack; the map keeps the
            // highest first.
            List<class_3298> ordered = new ArrayList<>(stack == null ? List.of() : stack);
            Collections.reverse(ordered);
            for (class_3298 resource : ordered) {
                TuningFile file = read(resource);
                if (file != null) {
                    // putIfAbsent keeps the first file, which is the highest-priority one, when
                    // two resources normalize to the same pack name.
                    packs.putIfAbsent(AnimationLoader.normalizePackName(resource.method_14480()), file);
                }
            }
        }
        // This runs even when no pack ships a tuning file, so the transforms are rebuilt on every
        // reload.
        reloadActiveProfileFast(manager);
    }

    private static TuningFile read(class_3298 resource) {
        try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            // Any read or parse error makes read return null, and the caller then leaves that pack
            // out instead of failing the whole reload.
            return GSON.fromJson(JsonParser.parseReader(reader), TuningFile.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds the transforms from scratch and applies the active profile file, without reading
     * the packs again. The clips are re-resolved against the current selections.
     */
    public static void reloadActiveProfileFast(class_3300 manager) {
        // initialize runs first, so the deltas of a previously active profile do not pile up under
        // the new one.
        ToolTransformManager.initialize();
        Path active = TuningProfileManager.getActiveProfileFilePath();
        if (active != null) {
            applyDelta(active);
        }
        ActionResolver.reloadClips();
    }

    private static void applyDelta(Path file) {
        ProfileDelta delta;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson fills the package-private fields directly from the JSON keys. A missing or
            // malformed file returns early and leaves only the state initialize set.
            delta = GSON.fromJson(reader, ProfileDelta.class);
        } catch (Exception e) {
            return;
        }
        if (delta == null) {
            return;
        }
        // Each part is applied only when present, so a profile that stores only items keeps the
        // base profiles from initialize.
        if (delta.base != null) {
            ToolTransformManager.setBaseProfile(false, delta.base);
        }
        if (delta.baseMirrored != null) {
            ToolTransformManager.setBaseProfile(true, delta.baseMirrored);
        }
        applyTools(delta.tools, false);
        applyTools(delta.toolsMirrored, true);
        if (delta.items != null) {
            for (Map.Entry<String, EntryDelta> entry : delta.items.entrySet()) {
                class_2960 id = class_2960.method_12829(entry.getKey());
                // A null value yields a null kind, which also guards the getValue() dereferences
                // on the following lines. normal and mirrored are passed through even when null.
                ToolKind kind = kindOf(entry.getValue() == null ? null : entry.getValue().kind);
                if (id != null && kind != null) {
                    ToolTransformManager.setEntry(id, kind, entry.getValue().normal, entry.getValue().mirrored);
                }
            }
        }
    }

    private static void applyTools(Map<String, ToolTransformManager.ItemTransform> tools, boolean mirrored) {
        if (tools == null) {
            return;
        }
        for (Map.Entry<String, ToolTransformManager.ItemTransform> entry : tools.entrySet()) {
            ToolKind kind = kindOf(entry.getKey());
            if (kind != null && entry.getValue() != null) {
                // Each stored tool is disabled and then given its profile. Saving writes only the
                // tools whose isEnabled is false, so after a reload such a tool is disabled again
                // and the round trip matches.
                ToolTransformManager.disable(kind, mirrored);
                ToolTransformManager.setToolProfile(kind, mirrored, entry.getValue());
            }
        }
    }

    private static ToolKind kindOf(String name) {
        if (name == null) {
            return null;
        }
        try {
            // The name must match a ToolKind constant exactly, case included; anything else gives
            // null and the caller skips it.
            return ToolKind.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Writes the current transforms as a profile: both base profiles, the tools that no longer
     * follow the base, and every per-item entry.
     */
    public static boolean saveCurrentProfileDeltaToFile(Path target) {
        if (target == null) {
            return false;
        }
        ProfileDelta delta = new ProfileDelta();
        // Both base profiles are always written. Tools are written per side only when isEnabled
        // reports false for that side.
        delta.base = ToolTransformManager.getEffectiveBaseProfile(false);
        delta.baseMirrored = ToolTransformManager.getEffectiveBaseProfile(true);
        delta.tools = new LinkedHashMap<>();
        delta.toolsMirrored = new LinkedHashMap<>();
        for (ToolKind kind : ToolKind.values()) {
            if (!ToolTransformManager.isEnabled(kind, false)) {
                delta.tools.put(kind.name(), ToolTransformManager.getEffectiveProfile(kind, false));
            }
            if (!ToolTransformManager.isEnabled(kind, true)) {
                delta.toolsMirrored.put(kind.name(), ToolTransformManager.getEffectiveProfile(kind, true));
            }
        }
        delta.items = new LinkedHashMap<>();
        for (Map.Entry<class_2960, ToolTransformManager.ProfileSnapshot> entry : ToolTransformManager.createSnapshot().entrySet()) {
            EntryDelta item = new EntryDelta();
            // A snapshot with no tool kind is written with a null kind, and applyDelta skips that
            // item when the file is loaded back.
            item.kind = entry.getValue().getToolKind() == null ? null : entry.getValue().getToolKind().name();
            item.normal = entry.getValue().getNormalProfile();
            item.mirrored = entry.getValue().getMirroredProfile();
            // Keyed by the id's toString, which applyDelta parses back with method_12829.
            delta.items.put(entry.getKey().toString(), item);
        }
        try {
            if (target.getParent() != null) {
                // Missing parent folders are created first. Any IO failure while creating them or
                // writing the file returns false.
                Files.createDirectories(target.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                GSON.toJson(delta, writer);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ================================================================ entries

    /**
     * Packs in the order that counts for a stack: its preferred pack first, then the rest in
     * resource-pack order.
     */
    private static List<TuningFile> packsFor(class_1799 stack) {
        List<TuningFile> out = new ArrayList<>();
        // The stack's preferred pack moves to the front and the rest keep map order. With packs
        // [A, B, C] and B preferred, the order is [B, A, C]. A null preference, or one naming a
        // pack that is not loaded, leaves the plain order.
        String preferred = getMixPreferredOptionForStack(stack);
        if (preferred != null && packs.containsKey(preferred)) {
            out.add(packs.get(preferred));
        }
        for (Map.Entry<String, TuningFile> entry : packs.entrySet()) {
            if (!entry.getKey().equals(preferred)) {
                out.add(entry.getValue());
            }
        }
        return out;
    }

    /**
     * Entries that apply to the stack: those listing it and those without items.
     */
    public static List<CustomAnimationEntry> getEntries(class_1799 stack) {
        List<CustomAnimationEntry> out = new ArrayList<>();
        if (stack == null || stack.method_7960()) {
            return out;
        }
        for (TuningFile file : packsFor(stack)) {
            if (file.animations == null) {
                continue;
            }
            for (CustomAnimationEntry entry : file.animations) {
                // Entries with no items apply to every stack. Matches are gathered from all packs,
                // not only the first, so callers see the preferred pack's entries first.
                if (entry != null && (entry.items == null || entry.items.isEmpty() || matchesItem(stack, entry.items))) {
                    out.add(entry);
                }
            }
        }
        return out;
    }

    public static List<BetterCombatEntry> getBetterCombatEntries(class_1799 stack) {
        List<BetterCombatEntry> out = new ArrayList<>();
        if (stack == null || stack.method_7960()) {
            return out;
        }
        for (TuningFile file : packsFor(stack)) {
            if (file.better_combat == null) {
                continue;
            }
            for (BetterCombatEntry entry : file.better_combat) {
                if (entry != null && (entry.items == null || entry.items.isEmpty() || matchesItem(stack, entry.items))) {
                    out.add(entry);
                }
            }
        }
        return out;
    }

    /**
     * The first pack's profile under key, or null.
     */
    public static JsonObject getProfile(class_1799 stack, String key) {
        if (key == null) {
            return null;
        }
        for (TuningFile file : packsFor(stack)) {
            // The first pack in packsFor order that has the key wins, and later packs are not
            // merged in. A null or empty stack still works here and orders the packs by the common
            // slot's choice.
            if (file.profiles != null && file.profiles.get(key) != null) {
                return file.profiles.get(key);
            }
        }
        return null;
    }

    /**
     * The item's animation data and the key it is stored under, or null.
     */
    public static Map.Entry<String, JsonElement> getItemAnimation(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        for (TuningFile file : packsFor(stack)) {
            if (file.item_animations == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> entry : file.item_animations.entrySet()) {
                // Each key is matched as a single spec, so a tag key covers every item in that
                // tag. Within a pack, the map's iteration order decides which matching key wins.
                if (entry.getValue() != null && matchesItem(stack, List.of(entry.getKey()))) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * The display category a pack assigns to the stack's item, or null.
     */
    public static String getCategoryName(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        for (TuningFile file : packsFor(stack)) {
            if (file.categories == null) {
                continue;
            }
            for (Map.Entry<String, String> entry : file.categories.entrySet()) {
                if (entry.getValue() != null && matchesItem(stack, List.of(entry.getKey()))) {
                    // Returns the raw string; StatusEffectMacros later turns it into a constant.
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static List<ItemPartDefinition> getItemParts() {
        List<ItemPartDefinition> out = new ArrayList<>();
        // Parts come from every pack in map order, with no preferred-pack reordering and no item
        // filtering.
        for (TuningFile file : packs.values()) {
            if (file.item_parts != null) {
                for (ItemPartDefinition part : file.item_parts) {
                    if (part != null) {
                        out.add(part);
                    }
                }
            }
        }
        return out;
    }

    public static boolean isSwimingDisabledForStack(class_1799 stack) {
        // True when any applying entry from any pack sets the flag; an explicit false in another
        // entry does not cancel it.
        for (CustomAnimationEntry entry : getEntries(stack)) {
            if (Boolean.TRUE.equals(entry.disable_swim_animation)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDryOutDisabledForStack(class_1799 stack) {
        for (CustomAnimationEntry entry : getEntries(stack)) {
            if (Boolean.TRUE.equals(entry.disable_dry_out_animation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry is an item id or, with the tag prefix, an item tag.
     */
    public static boolean matchesItem(class_1799 stack, List<String> specs) {
        if (stack == null || stack.method_7960() || specs == null) {
            return false;
        }
        // Each non-tag spec is parsed and printed back before the comparison, so it matches only
        // when it parses to exactly the item's id string.
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        String itemString = itemId == null ? null : itemId.toString();
        for (String raw : specs) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            String spec = raw.trim();
            // A spec with the tag prefix is read as a tag id made from everything after its first
            // character.
            if (spec.startsWith(StringDecoder.decode(180))) {
                class_2960 tagId = class_2960.method_12829(spec.substring(1));
                if (tagId != null && stack.method_31573(class_6862.<class_1792>method_40092(class_7924.field_41197, tagId))) {
                    return true;
                }
                // A tag spec never falls through to the id comparison, even when its tag id does
                // not parse.
                continue;
            }
            class_2960 id = class_2960.method_12829(spec);
            if (id != null && id.toString().equals(itemString)) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ mix slots

    private static String commonSlot() {
        return StringDecoder.decode(3093);
    }

    private static String itemSlot(String itemId) {
        // A slot id is this prefix followed by the item id, and getMixPackSlotLabel strips the
        // same prefix for display.
        return StringDecoder.decode(3094) + itemId;
    }

    /**
     * The slots an entry belongs to: one per listed item id, or the common slot.
     */
    private static List<String> slotsOf(List<String> items) {
        List<String> out = new ArrayList<>();
        if (items != null) {
            for (String raw : items) {
                // Tag specs produce no slot, so an entry that lists only tags, or no parseable
                // ids, lands in the common slot.
                if (raw == null || raw.isBlank() || raw.trim().startsWith(StringDecoder.decode(180))) {
                    continue;
                }
                class_2960 id = class_2960.method_12829(raw.trim());
                if (id != null) {
                    out.add(itemSlot(id.toString()));
                }
            }
        }
        // This guarantees every entry belongs to at least one slot.
        if (out.isEmpty()) {
            out.add(commonSlot());
        }
        return out;
    }

    private static String slotFor(class_1799 stack) {
        if (stack != null && !stack.method_7960()) {
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (id != null) {
                String slot = itemSlot(id.toString());
                // An item gets its own slot only when some pack's entry lists its id; otherwise it
                // shares the common slot's choice. The full slot list is rebuilt from all packs on
                // every call.
                if (getMixPackSlotIds().contains(slot)) {
                    return slot;
                }
            }
        }
        return commonSlot();
    }

    /**
     * Every slot some pack fills, in resource-pack order.
     */
    public static List<String> getMixPackSlotIds() {
        // The LinkedHashSet drops duplicates and keeps first-seen order, pack by pack and entry by
        // entry.
        LinkedHashSet<String> slots = new LinkedHashSet<>();
        for (TuningFile file : packs.values()) {
            if (file.animations == null) {
                continue;
            }
            for (CustomAnimationEntry entry : file.animations) {
                if (entry != null) {
                    slots.addAll(slotsOf(entry.items));
                }
            }
        }
        return new ArrayList<>(slots);
    }

    /**
     * An item slot shows the item id; other slots show as they are.
     */
    public static String getMixPackSlotLabel(String slotId) {
        if (slotId != null && slotId.startsWith(StringDecoder.decode(3094))) {
            // For example, the prefix followed by minecraft:stick is shown as minecraft:stick.
            return slotId.substring(StringDecoder.decode(3094).length());
        }
        return slotId;
    }

    /**
     * Packs with entries for the slot, in resource-pack order.
     */
    public static List<String> getMixPackSlotOptionIds(String slotId) {
        return optionIds(slotId, null);
    }

    public static List<String> getMixPackSlotEntryTypeOptionIds(String slotId, String type) {
        if (type == null || type.isBlank()) {
            return List.of();
        }
        // The type is trimmed and lower-cased here and also on each entry, so "Attack " and
        // "attack" select the same packs.
        return optionIds(slotId, type.trim().toLowerCase(Locale.ROOT));
    }

    private static List<String> optionIds(String slotId, String type) {
        List<String> out = new ArrayList<>();
        if (slotId == null) {
            return out;
        }
        for (Map.Entry<String, TuningFile> pack : packs.entrySet()) {
            if (pack.getValue().animations == null) {
                continue;
            }
            for (CustomAnimationEntry entry : pack.getValue().animations) {
                if (entry == null || !slotsOf(entry.items).contains(slotId)) {
                    continue;
                }
                // Without a type filter, every entry in the slot qualifies. With one, an entry
                // qualifies only when its normalized type is equal to the filter.
                if (type != null && (entry.type == null || !type.equals(entry.type.trim().toLowerCase(Locale.ROOT)))) {
                    continue;
                }
                out.add(pack.getKey());
                // The loop stops at the first qualifying entry, so each pack key is listed at most
                // once.
                break;
            }
        }
        return out;
    }

    public static List<String> getMixPackSlotEntryTypes(String slotId) {
        LinkedHashSet<String> types = new LinkedHashSet<>();
        for (TuningFile file : packs.values()) {
            if (file.animations == null) {
                continue;
            }
            for (CustomAnimationEntry entry : file.animations) {
                // Only entries belonging to the given slot contribute, and types are lower-cased,
                // so case variants collapse into one.
                if (entry != null && entry.type != null && !entry.type.isBlank() && slotsOf(entry.items).contains(slotId)) {
                    types.add(entry.type.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return new ArrayList<>(types);
    }

    /**
     * The pack chosen for the stack's slot, else the first pack that fills it, else null (the
     * shared default).
     */
    public static String getMixPreferredOptionForStack(class_1799 stack) {
        String slot = slotFor(stack);
        // A stored selection wins even when it names a pack that is no longer loaded; packsFor
        // then falls back to the plain pack order.
        String chosen = PunchyConfig.getAnimationPackSelection(slot);
        if (chosen != null && !chosen.isBlank()) {
            // Choosing DEFAULT_NAME maps to null, which means no pack is moved to the front.
            return AnimationLoader.DEFAULT_NAME.equals(chosen) ? null : chosen;
        }
        List<String> options = getMixPackSlotOptionIds(slot);
        // Without a stored selection, the first pack in map order that fills the slot is
        // preferred. With packs [A, B] where only B has entries for the slot, the result is B.
        return options.isEmpty() ? null : options.get(0);
    }

    /**
     * A choice made for the entry's type wins over the slot's choice.
     */
    public static String getMixPreferredOptionForEntry(class_1799 stack, CustomAnimationEntry entry) {
        if (entry != null && entry.type != null && !entry.type.isBlank()) {
            // The type choice is looked up by the stack's slot and the entry's type exactly as
            // written, without trimming.
            String chosen = PunchyConfig.getAnimationPackTypeSelection(slotFor(stack), entry.type);
            if (chosen != null && !chosen.isBlank()) {
                return AnimationLoader.DEFAULT_NAME.equals(chosen) ? null : chosen;
            }
        }
        // Falls back to the slot's choice when the entry has no type or no choice is stored for
        // its type.
        return getMixPreferredOptionForStack(stack);
    }
}
