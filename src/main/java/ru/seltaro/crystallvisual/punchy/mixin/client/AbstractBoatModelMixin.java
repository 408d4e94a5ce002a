/*
 * Mixes into class_10261 and, after setAngles, reshapes the boat model when the state is a
 * ChestBoatAccess flagged in hand and the config allows it. It adds a fall-based tilt to the two
 * shadowed parts. It hides a chest part and copies that part's pose into the state. It drives a
 * lid part with a time-smoothed sway value that the state keeps between frames. Chest and lid
 * parts are found by reflection and name matching over the part tree, and the lid is cached per
 * model instance.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10004;
import net.minecraft.class_10261;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.hand.ChestBoatAccess;
import ru.seltaro.crystallvisual.punchy.client.hand.SwayMath;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ModelPartAccessor;

@Mixin(class_10261.class)
public class AbstractBoatModelMixin {
    @Unique
    private static final Map<Object, class_630> LID_CACHE = new IdentityHashMap<>();
    @Unique
    private static final String[] LID_NAMES = new String[]{StringDecoder.decode(3457), StringDecoder.decode(3453), StringDecoder.decode(3458), StringDecoder.decode(3459), StringDecoder.decode(1812), StringDecoder.decode(3460)};
    @Shadow
    private class_630 field_54480;
    @Shadow
    private class_630 field_54481;

    @Inject(method = {"setAngles(Lnet/minecraft/client/render/entity/state/BoatEntityRenderState;)V"}, at = {@At("TAIL")})
    private void punchy$applyPaddlePhysics(class_10004 state, CallbackInfo ci) {
        ChestBoatAccess access;
        if (PunchyConfig.disableBoatFirstPersonAnimations() || !(state instanceof ChestBoatAccess) || !(access = (ChestBoatAccess) state).punchy$isInHand()) {
            return;
        }
        double vy = access.punchy$getVy();
        // Tilt the paddles only while falling
        float extra = vy < -0.01 ? (float) (-vy) * 1.275f : 0.0f;
        // Clamped to ±1.275, so vy = -2 gives 1.275; extra is never negative, so only the upper
        // bound can apply.
        float target = class_3532.method_15363(0.0f + extra, -1.275f, 1.275f);
        // Added to whatever setAngles already set on these parts, not assigned.
        this.field_54480.field_3654 += target;
        this.field_54481.field_3654 += target;
        class_630 bottom = AbstractBoatModelMixin.findChestRoot(this);
        if (bottom != null) {
            // The chest part is hidden and its six pose floats go into the state; the valid flag
            // tells readers of the state whether that pose was filled this frame.
            AbstractBoatModelMixin.setPartVisible(bottom, false);
            access.punchy$setChestPose(bottom.field_3657, bottom.field_3656, bottom.field_3655, bottom.field_3654, bottom.field_3675, bottom.field_3674);
            access.punchy$setChestPoseValid(true);
        } else {
            access.punchy$setChestPoseValid(false);
        }
        class_630 lid = AbstractBoatModelMixin.resolveLidPart(this);
        if (lid != null) {
            // The target comes from SwayMath for the client's field_1724 player; lerpSway moves
            // the stored value toward it, using the nanosecond time of the last update kept in the
            // state.
            float target2 = SwayMath.computeSway(class_310.method_1551().field_1724);
            float current = access.punchy$getLidOpen();
            long now = System.nanoTime();
            float value = SwayMath.lerpSway(current, target2, access.punchy$getLidLastUpdateNanos(), now);
            access.punchy$setLidOpen(value);
            access.punchy$setLidLastUpdateNanos(now);
            access.punchy$setLidApplied(true);
            // 1.5707964 is π/2, so value 1 gives -π/2 and 0.5 gives about -0.785; this is assigned
            // rather than added, so it does not build up across frames.
            float angle = -value * 1.5707964f;
            lid.field_3654 = angle;
        }
    }

    @Unique
    private static class_630 resolveLidPart(Object model) {
        if (model == null) {
            return null;
        }
        // The static cache is keyed by model identity and stores only hits, so a model without a
        // lid is searched again on each call.
        class_630 cached = LID_CACHE.get(model);
        if (cached != null) {
            return cached;
        }
        class_630 direct = AbstractBoatModelMixin.findLidField(model);
        if (direct != null) {
            LID_CACHE.put(model, direct);
            return direct;
        }
        class_630 root = AbstractBoatModelMixin.findRootPart(model);
        if (root == null) {
            return null;
        }
        class_630 hit = null;
        // Names are tried in array order, and the first one found wins.
        for (String name : LID_NAMES) {
            if ((hit = AbstractBoatModelMixin.findChildRecursive(root, name)) != null) break;
        }
        if (hit != null) {
            LID_CACHE.put(model, hit);
        }
        return hit;
    }

    @Unique
    private static class_630 findLidField(Object model) {
        Class<?> type = model.getClass();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                String lower;
                // Keeps fields typed as class_630 whose lowercased name contains the string of
                // LID_NAMES[1] or LID_NAMES[4].
                if (!class_630.class.isAssignableFrom(field.getType()) || !((lower = field.getName().toLowerCase(Locale.ROOT)).contains(StringDecoder.decode(3453)) || lower.contains(StringDecoder.decode(1812)))) continue;
                try {
                    field.setAccessible(true);
                    class_630 value = (class_630) field.get(model);
                    if (value == null) continue;
                    // A field matching LID_NAMES[1] is taken as the lid itself; a field matching
                    // only LID_NAMES[4] is searched inside for each lid name in turn.
                    if (lower.contains(StringDecoder.decode(3453))) {
                        return value;
                    }
                    for (String name : LID_NAMES) {
                        class_630 nested = AbstractBoatModelMixin.findChildRecursive(value, name);
                        if (nested == null) continue;
                        return nested;
                    }
                } catch (IllegalAccessException iae) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    @Unique
    private static class_630 findChestRoot(Object model) {
        class_630 root = AbstractBoatModelMixin.findRootPart(model);
        if (root == null) {
            return null;
        }
        Map<String, class_630> children = AbstractBoatModelMixin.getChildren(root);
        for (Map.Entry<String, class_630> entry : children.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            // First pass: a direct child whose lowercased key contains LID_NAMES[4]'s string but
            // not LID_NAMES[1]'s. Second pass: the first child holding any descendant that matches
            // LID_NAMES[1].
            if (!key.contains(StringDecoder.decode(1812)) || key.contains(StringDecoder.decode(3453))) continue;
            return entry.getValue();
        }
        for (class_630 child : children.values()) {
            if (AbstractBoatModelMixin.findChildRecursive(child, StringDecoder.decode(3453)) == null) continue;
            return child;
        }
        return null;
    }

    @Unique
    private static void setPartVisible(class_630 part, boolean visible) {
        if (part == null) {
            return;
        }
        try {
            // Writes one named boolean field as given; if its lookup or write throws, a second
            // field is written with the inverse value.
            Field primaryField = class_630.class.getDeclaredField(StringDecoder.decode(3454));
            primaryField.setAccessible(true);
            primaryField.setBoolean(part, visible);
        } catch (Throwable first) {
            // Fall back to the inverted flag
            try {
                Field fallbackField = class_630.class.getDeclaredField(StringDecoder.decode(3455));
                fallbackField.setAccessible(true);
                fallbackField.setBoolean(part, !visible);
            } catch (Throwable ignored) {
            }
        }
    }

    @Unique
    private static class_630 findRootPart(Object model) {
        Class<?> type = model.getClass();
        while (type != null && type != Object.class) {
            class_630 hit;
            Method rootMethod;
            try {
                // At each class level, a declared no-argument method with this name is preferred
                // when it returns class_630.
                rootMethod = type.getDeclaredMethod(StringDecoder.decode(3456));
                if (class_630.class.isAssignableFrom(rootMethod.getReturnType())) {
                    rootMethod.setAccessible(true);
                    return (class_630) rootMethod.invoke(model);
                }
            } catch (Throwable ignored) {
            }
            // Otherwise take the first model part field
            for (Field field : type.getDeclaredFields()) {
                if (!class_630.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    hit = (class_630) field.get(model);
                    // Returns the first class_630 field's value even when it is null, which ends
                    // the walk.
                    return hit;
                } catch (IllegalAccessException iae) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    @Unique
    private static class_630 findChildRecursive(class_630 part, String name) {
        if (part == null || name == null) {
            return null;
        }
        Map<String, class_630> children = AbstractBoatModelMixin.getChildren(part);
        // Matching runs in three steps: an exact key, then a case-insensitive substring among
        // direct children, then a depth-first search in map order. For example, name "Lid" matches
        // key "lid_top" at the second step.
        class_630 direct = children.get(name);
        if (direct != null) {
            return direct;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, class_630> entry : children.entrySet()) {
            if (!entry.getKey().toLowerCase(Locale.ROOT).contains(lower)) continue;
            return entry.getValue();
        }
        for (class_630 child : children.values()) {
            // The lowercased name is passed down, so exact matches deeper in the tree are compared
            // against it.
            class_630 nested = AbstractBoatModelMixin.findChildRecursive(child, lower);
            if (nested == null) continue;
            return nested;
        }
        return null;
    }

    @Unique
    private static Map<String, class_630> getChildren(class_630 part) {
        // The cast requires each class_630 to implement ModelPartAccessor, which exposes its child
        // map.
        return ((ModelPartAccessor) part).punchy$getChildren();
    }
}
