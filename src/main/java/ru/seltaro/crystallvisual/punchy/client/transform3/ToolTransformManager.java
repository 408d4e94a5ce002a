/*
 * Stores held-item transform profiles for two sides, normal and mirrored, at three levels: a base
 * profile per side, a profile per ToolKind per side, and optional per-item entries keyed by
 * class_2960 id. Tool and entry profiles keep deltas from the base (scale and offsets as
 * differences, rotations absolute), and applyTool and applyEntry rebuild them from the current
 * base, so base edits carry over. getItemProfile resolves an item to its entry for that side, else
 * to its tool-kind profile. All state is static and set up by initialize; stored instances handed
 * out are edited in place.
 */
package ru.seltaro.crystallvisual.punchy.client.transform3;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import ru.seltaro.crystallvisual.punchy.client.transform3.tool.ToolKind;

/**
 * Centralized storage for tool kind based transform profiles.
 */
public final class ToolTransformManager {

    /**
     * Mutable seven-value transform; the instances held in the maps and entries are returned
     * directly by getToolProfile, getBaseProfile and getItemProfile, so callers' writes change
     * stored state.
     */
    public static final class ItemTransform {
        public float scale;
        public float offsetX;
        public float offsetY;
        public float offsetZ;
        public float rotationX;
        public float rotationY;
        public float rotationZ;

        public ItemTransform(float scale, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY, float rotationZ) {
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
        }

        /**
         * Example: offsetX 0.25, rotationY 30, rotationZ -10 becomes offsetX -0.25, rotationY -30,
         * rotationZ 10; scale, offsetY, offsetZ and rotationX are kept.
         */
        public ItemTransform mirrored() {
            return new ItemTransform(scale, -offsetX, offsetY, offsetZ, rotationX, -rotationY, -rotationZ);
        }

        /**
         * Overwrites this instance in place rather than replacing the reference, so every holder
         * of it sees the new values.
         */
        public void copyFrom(ItemTransform other) {
            scale = other.scale;
            offsetX = other.offsetX;
            offsetY = other.offsetY;
            offsetZ = other.offsetZ;
            rotationX = other.rotationX;
            rotationY = other.rotationY;
            rotationZ = other.rotationZ;
        }
    }

    /**
     * Per-side delta as filled by storeToolDelta, updateEntryOffset and setEntry: scale and
     * offsets are differences from the base, while rotations are stored as absolute values. A
     * fresh instance is all zeros.
     */
    static final class TransformOffset {
        float scale;
        float offsetX;
        float offsetY;
        float offsetZ;
        float rotationX;
        float rotationY;
        float rotationZ;

        void computeDelta(ItemTransform base, ItemTransform target) {
            scale = target.scale - base.scale;
            offsetX = target.offsetX - base.offsetX;
            offsetY = target.offsetY - base.offsetY;
            offsetZ = target.offsetZ - base.offsetZ;
            rotationX = target.rotationX - base.rotationX;
            rotationY = target.rotationY - base.rotationY;
            rotationZ = target.rotationZ - base.rotationZ;
        }
    }

    /**
     * Per-item override; either side's profile may be null, in which case getItemProfile falls
     * back to the tool-kind profile for that side. Offsets start at zero, so applying the entry
     * before any delta is recorded yields the base reference with zero rotations.
     */
    public static final class SpecificEntry {
        ToolKind toolKind;
        ItemTransform normalProfile;
        ItemTransform mirroredProfile;
        TransformOffset normalOffset = new TransformOffset();
        TransformOffset mirroredOffset = new TransformOffset();

        SpecificEntry(ToolKind toolKind) {
            this.toolKind = toolKind;
        }

        ItemTransform selectProfile(boolean mirrored) {
            return mirrored ? mirroredProfile : normalProfile;
        }

        void storeProfile(boolean mirrored, ItemTransform profile) {
            if (mirrored) {
                mirroredProfile = profile;
            } else {
                normalProfile = profile;
            }
        }

        TransformOffset selectOffset(boolean mirrored) {
            return mirrored ? mirroredOffset : normalOffset;
        }

        public ToolKind getToolKind() {
            return toolKind;
        }

        public ItemTransform getNormalProfile() {
            return normalProfile;
        }

        public ItemTransform getMirroredProfile() {
            return mirroredProfile;
        }
    }

    /**
     * Built by createSnapshot from copies of the entry profiles, so it does not follow later edits
     * to the live entries.
     */
    public static final class ProfileSnapshot {
        private final ToolKind toolKind;
        private final ItemTransform normalProfile;
        private final ItemTransform mirroredProfile;

        public ProfileSnapshot(ToolKind toolKind, ItemTransform normalProfile, ItemTransform mirroredProfile) {
            this.toolKind = toolKind;
            this.normalProfile = normalProfile;
            this.mirroredProfile = mirroredProfile;
        }

        public ToolKind getToolKind() {
            return toolKind;
        }

        public ItemTransform getNormalProfile() {
            return normalProfile;
        }

        public ItemTransform getMirroredProfile() {
            return mirroredProfile;
        }
    }

    private ToolTransformManager() {
    }

    /**
     * Global base for each side; initialize replaces these with new objects, and everywhere else
     * they are changed only in place through copyFrom.
     */
    private static ItemTransform baseProfile;
    private static ItemTransform mirroredProfile;

    /**
     * Restores default state: new base objects (the mirrored one via mirrored()), a copy of them
     * for every ToolKind, zero deltas, every kind enabled and no item entries. Instances handed
     * out before this call are no longer the stored ones.
     */
    public static void initialize() {
        baseProfile = new ItemTransform(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        mirroredProfile = baseProfile.mirrored();

        normalToolProfiles.clear();
        mirroredToolProfiles.clear();
        normalToolOffsets.clear();
        mirroredToolOffsets.clear();
        normalToolEnabled.clear();
        mirroredToolEnabled.clear();
        for (ToolKind kind: ToolKind.values()) {
            normalToolProfiles.put(kind, copyProfile(baseProfile));
            mirroredToolProfiles.put(kind, copyProfile(mirroredProfile));
            normalToolOffsets.put(kind, new TransformOffset());
            mirroredToolOffsets.put(kind, new TransformOffset());
            normalToolEnabled.put(kind, true);
            mirroredToolEnabled.put(kind, true);
        }
        entries.clear();
    }

    /**
     * A null kind, or a kind missing from the map, counts as enabled. In applyTool, enabled makes
     * the tool profile an exact copy of the base, and disabled rebuilds it from the stored delta.
     */
    public static boolean isEnabled(ToolKind kind, boolean mirrored) {
        if (kind == null) {
            return true;
        }
        return (mirrored ? mirroredToolEnabled : normalToolEnabled).getOrDefault(kind, true);
    }

    /**
     * Only flips the flag; the tool profile keeps its current values until applyTool next runs for
     * it, through enable, setBaseProfile or refresh.
     */
    public static void disable(ToolKind kind, boolean mirrored) {
        if (kind == null) {
            return;
        }
        (mirrored ? mirroredToolEnabled : normalToolEnabled).put(kind, false);
    }

    public static void enable(ToolKind kind, boolean mirrored) {
        if (kind == null) {
            return;
        }
        (mirrored ? mirroredToolEnabled : normalToolEnabled).put(kind, true);
        // Applying at once overwrites the tool profile with a copy of the base; the stored delta
        // stays in the offsets map and is used again after disable followed by a refresh.
        applyTool(kind, mirrored);
    }

    /**
     * Returns the live map value; a null kind yields the live base profile for that side instead.
     */
    public static ItemTransform getToolProfile(ToolKind kind, boolean mirrored) {
        if (kind == null) {
            return getBaseProfile(mirrored);
        }
        return (mirrored ? mirroredToolProfiles : normalToolProfiles).get(kind);
    }

    public static ItemTransform getBaseProfile(boolean mirrored) {
        return mirrored ? mirroredProfile : baseProfile;
    }

    /**
     * Writes into the existing tool profile and records its delta without re-applying. While the
     * kind is enabled, the next setBaseProfile or refresh for that side replaces these values with
     * the base. A null kind edits the base itself.
     */
    public static void setToolProfile(ToolKind kind, boolean mirrored, ItemTransform profile) {
        if (profile == null) {
            return;
        }
        if (kind == null) {
            setBaseProfile(mirrored, profile);
            return;
        }
        ItemTransform target = getToolProfile(kind, mirrored);
        if (target != null) {
            target.copyFrom(profile);
            storeToolDelta(kind, mirrored);
        }
    }

    /**
     * Touches only the given side and re-derives that side's tool profiles. Item entries pick up
     * the new base later, whenever applyEntry runs for them.
     */
    public static void setBaseProfile(boolean mirrored, ItemTransform profile) {
        if (profile == null) {
            return;
        }
        getBaseProfile(mirrored).copyFrom(profile);
        applyAllTools(mirrored);
    }

    public static void refresh(boolean mirrored) {
        applyAllTools(mirrored);
    }

    /**
     * Detached copy; editing it leaves the stored profile unchanged.
     */
    public static ItemTransform getEffectiveProfile(ToolKind kind, boolean mirrored) {
        return copyProfile(getToolProfile(kind, mirrored));
    }

    public static ItemTransform getEffectiveBaseProfile(boolean mirrored) {
        return getEffectiveProfile(null, mirrored);
    }

    private static ItemTransform copyProfile(ItemTransform source) {
        return new ItemTransform(source.scale, source.offsetX, source.offsetY, source.offsetZ, source.rotationX, source.rotationY, source.rotationZ);
    }

    private static final EnumMap<ToolKind, ItemTransform> normalToolProfiles = new EnumMap<>(ToolKind.class);
    private static final EnumMap<ToolKind, ItemTransform> mirroredToolProfiles = new EnumMap<>(ToolKind.class);
    private static final EnumMap<ToolKind, TransformOffset> normalToolOffsets = new EnumMap<>(ToolKind.class);
    private static final EnumMap<ToolKind, TransformOffset> mirroredToolOffsets = new EnumMap<>(ToolKind.class);
    private static final Map<class_2960, SpecificEntry> entries = new HashMap<>();
    private static final EnumMap<ToolKind, Boolean> normalToolEnabled = new EnumMap<>(ToolKind.class);
    private static final EnumMap<ToolKind, Boolean> mirroredToolEnabled = new EnumMap<>(ToolKind.class);

    static {
        // Must stay below the map declarations: static initializers run in text order, so calling
        // initialize earlier would see null maps and throw a NullPointerException.
        initialize();
    }

    /**
     * Stores the tool profile relative to the base profile: scale and offsets as differences,
     * rotations as absolute values.
     */
    public static void storeToolDelta(ToolKind kind, boolean mirrored) {
        // Expects a non-null kind; setToolProfile handles the null case before calling this.
        ItemTransform base = getBaseProfile(mirrored);
        ItemTransform tool = getToolProfile(kind, mirrored);
        TransformOffset target = getToolOffset(kind, mirrored);
        // Example: base scale 1.0, offsetX 0.2 and tool scale 1.5, offsetX 0.5 store deltas 0.5
        // and 0.3. If the base later becomes scale 0.8, offsetX 0.0, a disabled tool is rebuilt as
        // 1.3 and 0.3.
        target.scale = tool.scale - base.scale;
        target.offsetX = tool.offsetX - base.offsetX;
        target.offsetY = tool.offsetY - base.offsetY;
        target.offsetZ = tool.offsetZ - base.offsetZ;
        target.rotationX = tool.rotationX;
        target.rotationY = tool.rotationY;
        target.rotationZ = tool.rotationZ;
    }

    private static TransformOffset getToolOffset(ToolKind kind, boolean mirrored) {
        return (mirrored ? mirroredToolOffsets : normalToolOffsets).get(kind);
    }

    private static void applyAllTools(boolean mirrored) {
        for (ToolKind tool: ToolKind.values()) {
            applyTool(tool, mirrored);
        }
    }

    /**
     * Rebuilds one tool profile from the current base. When enabled it copies the base fully,
     * rotations included. When disabled it adds the stored scale and offset differences to the
     * base and takes rotations from the delta, so base rotation changes do not reach disabled
     * tools.
     */
    private static void applyTool(ToolKind kind, boolean mirrored) {
        ItemTransform target = getToolProfile(kind, mirrored);
        ItemTransform base = getBaseProfile(mirrored);
        if (target == null || base == null) {
            return;
        }
        if (isEnabled(kind, mirrored)) {
            target.copyFrom(base);
        } else {
            TransformOffset delta = getToolOffset(kind, mirrored);
            if (delta == null) {
                return;
            }
            target.scale = base.scale + delta.scale;
            target.offsetX = base.offsetX + delta.offsetX;
            target.offsetY = base.offsetY + delta.offsetY;
            target.offsetZ = base.offsetZ + delta.offsetZ;
            target.rotationX = delta.rotationX;
            target.rotationY = delta.rotationY;
            target.rotationZ = delta.rotationZ;
        }
    }

    private static void applyAllEntries(boolean mirrored) {
        entries.values().forEach(entry -> applyEntry(entry, mirrored));
    }

    private static void applyEntriesFor(ToolKind toolKind, boolean mirrored) {
        entries.values().forEach(entry -> {
            if (entry != null && entry.toolKind == toolKind) {
                applyEntry(entry, mirrored);
            }
        });
    }

    /**
     * Reference point for item entries: base scale and offsets with rotations forced to zero,
     * matching the way entries store rotations as absolute values. Falls back to identity if the
     * base is unset.
     */
    private static ItemTransform createBaseReference(boolean mirrored) {
        ItemTransform base = getBaseProfile(mirrored);
        if (base == null) {
            return new ItemTransform(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        }
        return new ItemTransform(base.scale, base.offsetX, base.offsetY, base.offsetZ, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Recomputes one side of an entry from the current base and its stored delta. Any direct edit
     * to that profile not yet recorded with updateEntryOffset is discarded. A null profile for the
     * side leaves the entry untouched.
     */
    private static void applyEntry(SpecificEntry entry, boolean mirrored) {
        if (entry == null) {
            return;
        }
        ItemTransform target = entry.selectProfile(mirrored);
        if (target == null) {
            return;
        }
        ItemTransform reference = createBaseReference(mirrored);
        if (reference == null) {
            return;
        }
        TransformOffset delta = entry.selectOffset(mirrored);
        target.scale = reference.scale + delta.scale;
        target.offsetX = reference.offsetX + delta.offsetX;
        target.offsetY = reference.offsetY + delta.offsetY;
        target.offsetZ = reference.offsetZ + delta.offsetZ;
        target.rotationX = delta.rotationX;
        target.rotationY = delta.rotationY;
        target.rotationZ = delta.rotationZ;
    }

    /**
     * Call after editing an entry profile in place. It records the edit as a delta from the
     * current base reference, so later base changes shift the edit instead of reverting it.
     */
    public static void updateEntryOffset(class_2960 id, boolean mirrored) {
        if (id == null) {
            return;
        }
        SpecificEntry entry = entries.get(id);
        if (entry == null) {
            return;
        }
        ItemTransform target = entry.selectProfile(mirrored);
        if (target == null) {
            return;
        }
        ItemTransform reference = createBaseReference(mirrored);
        if (reference == null) {
            return;
        }
        TransformOffset delta = entry.selectOffset(mirrored);
        // Example: reference scale 1.0, offsetY 0.1 and profile scale 1.2, offsetY 0.3, rotationX
        // 15 store a delta of scale 0.2, offsetY 0.2 and rotationX 15.
        delta.scale = target.scale - reference.scale;
        delta.offsetX = target.offsetX - reference.offsetX;
        delta.offsetY = target.offsetY - reference.offsetY;
        delta.offsetZ = target.offsetZ - reference.offsetZ;
        delta.rotationX = target.rotationX;
        delta.rotationY = target.rotationY;
        delta.rotationZ = target.rotationZ;
        // Re-applying reproduces the profile just measured, up to float rounding, so profile and
        // delta agree.
        applyEntry(entry, mirrored);
        removeIfEmpty(id);
    }

    /**
     * Null for a null stack or one for which method_7960 returns true; otherwise the stack's
     * method_7909 result is looked up in class_7923.field_41178.
     */
    private static class_2960 getItemId(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        return class_7923.field_41178.method_10221(stack.method_7909());
    }

    /**
     * Prefers the item's entry for this side and rebases it onto the current base before returning
     * it. Otherwise it returns the fallback kind's tool profile, or the base profile when fallback
     * is null. Either way the result is the stored instance.
     */
    public static ItemTransform getItemProfile(class_1799 stack, ToolKind fallback, boolean mirrored) {
        class_2960 id = getItemId(stack);
        if (id != null) {
            SpecificEntry entry = entries.get(id);
            if (entry != null) {
                ItemTransform profile = entry.selectProfile(mirrored);
                if (profile != null) {
                    applyEntry(entry, mirrored);
                    return profile;
                }
            }
        }
        return getToolProfile(fallback, mirrored);
    }

    /**
     * Only reports whether an entry exists for this side; unlike getItemProfile, it does not
     * rebase the entry.
     */
    public static boolean hasItemProfile(class_1799 stack, boolean mirrored) {
        class_2960 id = getItemId(stack);
        if (id == null) {
            return false;
        }
        SpecificEntry entry = entries.get(id);
        return entry != null && entry.selectProfile(mirrored) != null;
    }

    /**
     * Replaces both sides of an item's entry with copies of the given profiles. Null for both
     * removes the entry, null for one clears just that side, and a null id or tool kind does
     * nothing.
     */
    public static void setEntry(class_2960 id, ToolKind toolKind, ItemTransform normalProfile, ItemTransform mirroredValue) {
        if (id == null || toolKind == null) {
            return;
        }
        if (normalProfile == null && mirroredValue == null) {
            entries.remove(id);
            return;
        }
        SpecificEntry entry = entries.computeIfAbsent(id, key -> new SpecificEntry(toolKind));
        // An existing entry takes the new kind, whereas getOrCreateEntryProfile keeps a kind that
        // is already set.
        entry.toolKind = toolKind;
        entry.normalProfile = normalProfile != null ? copyProfile(normalProfile) : null;
        entry.mirroredProfile = mirroredValue != null ? copyProfile(mirroredValue) : null;
        // Each supplied side has its delta measured against that side's base reference. A cleared
        // side keeps its old delta, which is not read while its profile is null.
        if (entry.normalProfile != null) {
            ItemTransform reference = createBaseReference(false);
            if (reference != null) {
                entry.normalOffset.scale = entry.normalProfile.scale - reference.scale;
                entry.normalOffset.offsetX = entry.normalProfile.offsetX - reference.offsetX;
                entry.normalOffset.offsetY = entry.normalProfile.offsetY - reference.offsetY;
                entry.normalOffset.offsetZ = entry.normalProfile.offsetZ - reference.offsetZ;
                entry.normalOffset.rotationX = entry.normalProfile.rotationX;
                entry.normalOffset.rotationY = entry.normalProfile.rotationY;
                entry.normalOffset.rotationZ = entry.normalProfile.rotationZ;
            }
            applyEntry(entry, false);
        }
        if (entry.mirroredProfile != null) {
            ItemTransform reference = createBaseReference(true);
            if (reference != null) {
                entry.mirroredOffset.scale = entry.mirroredProfile.scale - reference.scale;
                entry.mirroredOffset.offsetX = entry.mirroredProfile.offsetX - reference.offsetX;
                entry.mirroredOffset.offsetY = entry.mirroredProfile.offsetY - reference.offsetY;
                entry.mirroredOffset.offsetZ = entry.mirroredProfile.offsetZ - reference.offsetZ;
                entry.mirroredOffset.rotationX = entry.mirroredProfile.rotationX;
                entry.mirroredOffset.rotationY = entry.mirroredProfile.rotationY;
                entry.mirroredOffset.rotationZ = entry.mirroredProfile.rotationZ;
            }
            applyEntry(entry, true);
        }
        removeIfEmpty(id);
    }

    /**
     * Returns the live entry profile for editing, creating the entry and the side if needed. A new
     * side is seeded from the tool kind's effective profile, or from the base reference with zero
     * rotations when toolKind is null, and its delta is recorded at once. An existing side is
     * rebased onto the current base.
     */
    public static ItemTransform getOrCreateEntryProfile(class_2960 id, ToolKind toolKind, boolean mirrored) {
        if (id == null) {
            return null;
        }
        SpecificEntry entry = entries.computeIfAbsent(id, key -> new SpecificEntry(toolKind));
        // Fills in the kind only when the entry has none; a kind already set is kept even if a
        // different toolKind is passed.
        if (entry.toolKind == null) {
            entry.toolKind = toolKind;
        }
        ItemTransform profile = entry.selectProfile(mirrored);
        if (profile == null) {
            ItemTransform source = toolKind != null ? getEffectiveProfile(toolKind, mirrored) : createBaseReference(mirrored);
            if (source == null) {
                source = createBaseReference(mirrored);
            }
            profile = copyProfile(source);
            entry.storeProfile(mirrored, profile);
            // Records the seeded values as a delta right away, so the new side follows later base
            // changes like any other entry.
            updateEntryOffset(id, mirrored);
        } else {
            applyEntry(entry, mirrored);
        }
        return profile;
    }

    /**
     * Rebases both sides of every entry onto the current bases before copying, so the snapshot
     * matches what getItemProfile would return now and is unaffected by later edits.
     */
    public static Map<class_2960, ProfileSnapshot> createSnapshot() {
        Map<class_2960, ProfileSnapshot> snapshot = new HashMap<>();
        entries.forEach((id, entry) -> {
            applyEntry(entry, false);
            applyEntry(entry, true);
            snapshot.put(id, new ProfileSnapshot(
                    entry.toolKind,
                    entry.normalProfile != null ? copyProfile(entry.normalProfile) : null,
                    entry.mirroredProfile != null ? copyProfile(entry.mirroredProfile) : null));
        });
        return snapshot;
    }

    /**
     * Affects only item entries; base and tool-kind profiles stay as they are, as with
     * clearEntries.
     */
    public static void removeEntry(class_2960 id) {
        if (id != null) {
            entries.remove(id);
        }
    }

    public static void clearEntries() {
        entries.clear();
    }

    /**
     * Drops an entry only when neither side has a profile.
     */
    private static void removeIfEmpty(class_2960 id) {
        SpecificEntry entry = entries.get(id);
        if (entry == null) {
            return;
        }
        if (entry.normalProfile == null && entry.mirroredProfile == null) {
            entries.remove(id);
        }
    }

    private static boolean profilesEqual(ItemTransform a, ItemTransform b) {
        if (a == null || b == null) {
            return false;
        }
        return floatsEqual(a.scale, b.scale)
                && floatsEqual(a.offsetX, b.offsetX)
                && floatsEqual(a.offsetY, b.offsetY)
                && floatsEqual(a.offsetZ, b.offsetZ)
                && floatsEqual(a.rotationX, b.rotationX)
                && floatsEqual(a.rotationY, b.rotationY)
                && floatsEqual(a.rotationZ, b.rotationZ);
    }

    private static boolean floatsEqual(float a, float b) {
        return Math.abs(a - b) <= 1.0e-6f;
    }
}
