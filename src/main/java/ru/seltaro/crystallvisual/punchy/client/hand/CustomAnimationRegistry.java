/*
 * Mostly thin reads over PunchyTuningConfig. Entry lists and item animations pass straight
 * through. Hand profiles are parsed with Gson into ItemHandlerResult, marked handled, and mirrored
 * for the left hand. resolve tries lookupHandler (item id, then category) and falls back to
 * getDefault (the category profile read without a stack, then identity). Every read builds a new
 * result, and a profile that fails to parse counts as absent.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;

/**
 * Per-item data from the packs' tuning: the custom animation entries of a stack, its animation
 * data, and the hand profile that places the held item. A profile is looked up under the item id
 * first, then under the display category's name.
 */
public final class CustomAnimationRegistry {
    /**
     * Fills ItemHandlerResult fields by name from the profile keys. Gson uses the public
     * no-argument constructor, so keys absent from the JSON keep scale 1 and motion NONE.
     */
    private static final Gson GSON = new Gson();

    /**
     * How a held item moves on its own.
     */
    public enum Motion {
        /**
         * NONE makes CosmeticStyles.apply leave the item still.
         */
        NONE, SWAY
    }

    /**
     * Spring settings of an item's own motion.
     */
    public static final class Physics {
        /**
         * The fields are boxed so that null can mean use the default spring setting in
         * CosmeticStyles.
         */
        public Boolean enabled;
        public Float stiffness;
        public Float damping;
        public Float strength;

        /**
         * mirrored uses this so the two sides never share one mutable Physics object.
         */
        public Physics copy() {
            Physics copy = new Physics();
            copy.enabled = enabled;
            copy.stiffness = stiffness;
            copy.damping = damping;
            copy.strength = strength;
            return copy;
        }
    }

    /**
     * A hand profile: scale, offset and rotation (degrees) of the held item, the pivot it turns
     * about, its sway, its motion and physics, and whether a pack set it.
     */
    public static final class ItemHandlerResult {
        public float scale;
        public float x;
        public float y;
        public float z;
        public float rotX;
        public float rotY;
        public float rotZ;
        public float pivotX;
        public float pivotY;
        public float pivotZ;
        public float swayX;
        public float swayY;
        public float swayZ;
        public Motion motion;
        public Physics physics;
        /**
         * read always sets this to TRUE. The constructors leave it null, which marks the identity
         * profile built when no pack tunes the item.
         */
        public Boolean handled;

        public ItemHandlerResult() {
            // Identity profile: scale 1, zero offsets, rotations, pivot and sway, motion NONE,
            // with physics and handled null.
            this(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, Motion.NONE);
        }

        public ItemHandlerResult(float scale, float x, float y, float z, float rotX, float rotY, float rotZ,
                                 float pivotX, float pivotY, float pivotZ, Motion motion) {
            this.scale = scale;
            this.x = x;
            this.y = y;
            this.z = z;
            this.rotX = rotX;
            this.rotY = rotY;
            this.rotZ = rotZ;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.pivotZ = pivotZ;
            this.motion = motion;
        }

        ItemHandlerResult mirrored() {
            // x, rotY, rotZ and pivotX are negated, along with swayX below. For example, x 0.3,
            // rotY 45 and pivotX 0.1 become -0.3, -45 and -0.1. The original profile is left
            // unchanged.
            ItemHandlerResult copy = new ItemHandlerResult(scale, -x, y, z, rotX, -rotY, -rotZ, -pivotX, pivotY, pivotZ, motion);
            copy.swayX = -swayX;
            copy.swayY = swayY;
            copy.swayZ = swayZ;
            copy.physics = physics == null ? null : physics.copy();
            copy.handled = handled;
            return copy;
        }
    }

    private CustomAnimationRegistry() {
    }

    public static List<CustomAnimationEntry> getEntriesFor(class_1799 stack) {
        return PunchyTuningConfig.getEntries(stack);
    }

    public static List<CustomAnimationEntry> getEntries(class_1799 stack) {
        return getEntriesFor(stack);
    }

    /**
     * The first entry that names the stack's item itself, or null.
     */
    public static CustomAnimationEntry getCustomEntry(class_1799 stack) {
        for (CustomAnimationEntry entry : getEntriesFor(stack)) {
            // The first entry with a non-empty items list is returned. The list's contents are not
            // compared with the stack here.
            if (entry.items != null && !entry.items.isEmpty()) {
                return entry;
            }
        }
        return null;
    }

    public static boolean isRegistered(class_1799 stack, String type) {
        if (type == null) {
            return false;
        }
        // Both sides are trimmed and lower-cased, so " Sword " matches "sword". A null type never
        // matches.
        String wanted = type.trim().toLowerCase(Locale.ROOT);
        for (CustomAnimationEntry entry : getEntriesFor(stack)) {
            if (entry.type != null && entry.type.trim().toLowerCase(Locale.ROOT).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    public static JsonElement getAnimationJson(class_1799 stack) {
        // The same lookup serves resolveAnimationId: the entry's value is the animation data and
        // its key is the animation id.
        Map.Entry<String, JsonElement> animation = PunchyTuningConfig.getItemAnimation(stack);
        return animation == null ? null : animation.getValue();
    }

    public static String resolveAnimationId(class_1799 stack) {
        Map.Entry<String, JsonElement> animation = PunchyTuningConfig.getItemAnimation(stack);
        return animation == null ? null : animation.getKey();
    }

    private static String itemKey(class_1799 stack) {
        // A null stack, or one for which method_7960 is true, has no key.
        if (stack == null || stack.method_7960()) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : id.toString();
    }

    private static ItemHandlerResult read(JsonObject json) {
        if (json == null) {
            return null;
        }
        try {
            ItemHandlerResult result = GSON.fromJson(json, ItemHandlerResult.class);
            if (result != null) {
                // An absent motion, an explicit null, or an enum name Gson does not recognise all
                // end up null here and become NONE.
                if (result.motion == null) {
                    result.motion = Motion.NONE;
                }
                // handled is forced to TRUE, so a pack writing false for it still yields TRUE.
                result.handled = Boolean.TRUE;
            }
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static ItemHandlerResult side(ItemHandlerResult result, boolean leftHand) {
        // The left hand gets a mirrored copy, while the right hand gets the parsed object itself.
        return result == null ? null : leftHand ? result.mirrored() : result;
    }

    /**
     * The id of the profile the stack uses: its item id when a pack tunes the item, else the
     * category's name.
     */
    public static String getProfileId(class_1799 stack) {
        String item = itemKey(stack);
        // The item profile is only tested for existence, not parsed, so an item profile that fails
        // to parse still makes the item id the profile id.
        if (item != null && PunchyTuningConfig.getProfile(stack, item) != null) {
            return item;
        }
        return ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L).name();
    }

    /**
     * The category's profile, or the identity profile when no pack tunes the category.
     */
    public static ItemHandlerResult getDefault(ItemDisplayCategory category, boolean leftHand) {
        // The category profile is fetched without a stack, unlike lookupHandler. A null category
        // or a failed parse yields the identity profile.
        ItemHandlerResult tuned = category == null ? null : read(PunchyTuningConfig.getProfile(null, category.name()));
        return side(tuned != null ? tuned : new ItemHandlerResult(), leftHand);
    }

    /**
     * A profile a pack set for this item or category, or null.
     */
    public static ItemHandlerResult lookupHandler(class_1799 stack, ItemDisplayCategory category, boolean leftHand) {
        // The item's own profile wins over the category's. The category lookup here passes the
        // stack along.
        ItemHandlerResult tuned = read(PunchyTuningConfig.getProfile(stack, itemKey(stack)));
        if (tuned == null && category != null) {
            tuned = read(PunchyTuningConfig.getProfile(stack, category.name()));
        }
        return side(tuned, leftHand);
    }

    public static ItemHandlerResult resolve(class_1799 stack, ItemDisplayCategory category, boolean leftHand) {
        ItemHandlerResult tuned = lookupHandler(stack, category, leftHand);
        // resolve never returns null. With neither an item nor a category profile, it returns the
        // identity profile with handled null.
        return tuned != null ? tuned : getDefault(category, leftHand);
    }
}
