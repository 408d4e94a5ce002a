/*
 * Mixes into class_10262 and, at the end of updateRenderState, writes per-frame boat data into a
 * ChestBoatAccess state for AbstractBoatModelMixin's setAngles hook to read. Static helpers look
 * for a lid part starting from a renderer object. They scan its fields for entity models or model
 * parts, search those part trees by the names in LID_NAMES, and cache the first hit per renderer
 * instance. Name matching uses the same rules as AbstractBoatModelMixin.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10004;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_10262;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.hand.ChestBoatAccess;
import ru.seltaro.crystallvisual.punchy.client.hand.ThreadLocalFlag;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ModelPartAccessor;

@Mixin(class_10262.class)
public abstract class AbstractBoatRendererMixin {
    @Unique
    private static final Map<Object, class_630> RENDERER_LID_CACHE = new IdentityHashMap<>();
    @Unique
    private static final String[] LID_NAMES = new String[]{StringDecoder.decode(3457), StringDecoder.decode(3453), StringDecoder.decode(3458), StringDecoder.decode(3459), StringDecoder.decode(1812), StringDecoder.decode(3460)};

    @Shadow
    protected abstract class_583<?> method_64517();

    @Inject(method = {"updateRenderState(Lnet/minecraft/entity/vehicle/AbstractBoatEntity;Lnet/minecraft/client/render/entity/state/BoatEntityRenderState;F)V"}, at = {@At("TAIL")})
    private void punchy$storeBoatState(class_10255 boat, class_10004 state, float tickDelta, CallbackInfo ci) {
        if (!(state instanceof ChestBoatAccess)) {
            return;
        }
        ChestBoatAccess access = (ChestBoatAccess) state;
        // True only while ThreadLocalFlag is enabled on the current thread during this update.
        access.punchy$setInHand(ThreadLocalFlag.isEnabled());
        // Stores the field_1351 component of method_18798; the model hook tilts only when this
        // value is below -0.01.
        access.punchy$setVy(boat.method_18798().field_1351);
        access.punchy$setChestBoat(boat instanceof class_10256);
        // Reset on every update and set back to true by the model hook once it drives a lid, so an
        // old true value never carries over.
        access.punchy$setLidApplied(false);
    }

    @Unique
    private static class_630 resolveRendererLid(Object model) {
        if (model == null) {
            return null;
        }
        // Static cache keyed by renderer identity; misses are not stored, so a failed search runs
        // again.
        class_630 cached = RENDERER_LID_CACHE.get(model);
        if (cached != null) {
            return cached;
        }
        Class<?> type = model.getClass();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                Object value;
                String lower;
                class_630 part;
                class_630 hit;
                // Applied to every declared field, static ones included; for a static field, get
                // ignores the receiver.
                field.setAccessible(true);
                try {
                    value = field.get(model);
                } catch (IllegalAccessException e) {
                    continue;
                }
                lower = field.getName().toLowerCase(Locale.ROOT);
                // An entity model without a lid sends the scan on to the next field instead of
                // ending it.
                if (value instanceof class_583) {
                    class_583<?> entityModel = (class_583<?>) value;
                    hit = AbstractBoatRendererMixin.findLidInModel(entityModel);
                    if (hit == null) continue;
                    RENDERER_LID_CACHE.put(model, hit);
                    return hit;
                }
                // A plain part field is checked together with its lowercased name, so the field
                // name alone can mark the part as the lid.
                if (!(value instanceof class_630) || (hit = AbstractBoatRendererMixin.findLidInPart(part = (class_630) value, lower)) == null) continue;
                RENDERER_LID_CACHE.put(model, hit);
                return hit;
            }
            type = type.getSuperclass();
        }
        return null;
    }

    @Unique
    private static class_630 findLidInModel(class_583<?> model) {
        if (model == null) {
            return null;
        }
        class_630 root = AbstractBoatRendererMixin.findRootPart(model);
        if (root == null) {
            return null;
        }
        // LID_NAMES order sets the priority: the first name with any match decides.
        for (String name : LID_NAMES) {
            class_630 hit = AbstractBoatRendererMixin.findChildRecursive(root, name);
            if (hit == null) continue;
            return hit;
        }
        return null;
    }

    @Unique
    private static class_630 findLidInPart(class_630 part, String fieldName) {
        if (part == null) {
            return null;
        }
        // A field name containing LID_NAMES[1]'s string makes the part itself the lid, and its
        // children are not searched.
        if (fieldName != null && fieldName.toLowerCase(Locale.ROOT).contains(StringDecoder.decode(3453))) {
            return part;
        }
        for (String name : LID_NAMES) {
            class_630 hit = AbstractBoatRendererMixin.findChildRecursive(part, name);
            if (hit == null) continue;
            return hit;
        }
        return null;
    }

    @Unique
    private static class_630 findRootPart(class_583<?> model) {
        Class<?> type = model.getClass();
        while (type != null && type != Object.class) {
            class_630 value;
            Method rootMethod;
            try {
                // Same order as AbstractBoatModelMixin.findRootPart: a declared no-argument method
                // returning class_630 first, then the first class_630 field, returned even if
                // null.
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
                    value = (class_630) field.get(model);
                    return value;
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
        Map<String, class_630> children = AbstractBoatRendererMixin.getChildren(part);
        // Exact key first, then a case-insensitive substring among direct children, then
        // depth-first into children using the lowercased name.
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
            class_630 nested = AbstractBoatRendererMixin.findChildRecursive(child, lower);
            if (nested == null) continue;
            return nested;
        }
        return null;
    }

    @Unique
    private static Map<String, class_630> getChildren(class_630 part) {
        return ((ModelPartAccessor) part).punchy$getChildren();
    }
}
