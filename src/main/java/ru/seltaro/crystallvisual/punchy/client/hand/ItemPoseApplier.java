/*
 * Maps poses from a separately loaded JSON part model onto a class_591's parts as explicit
 * transforms, only when target is the client's field_1724. applyPose makes sure the loaded parts
 * exist and lets AnimationManager.player pose them. Then, for six main parts and six child parts,
 * it works out how each animated part differs from its stored transform and multiplies that
 * difference onto the target part's own transform. A part counts as animated only when some part
 * in its chain carries an explicit transform; otherwise, and on every early exit, the target's
 * explicit transform is set to null. Loaded parts, parents and stored transforms come from
 * JsonModelLoader's shared static maps.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.punchy.client.animation.AnimationManager;
import ru.seltaro.crystallvisual.punchy.client.model.JsonModelLoader;
import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;
import ru.seltaro.crystallvisual.punchy.compat.FirstPersonModelCompat;

import strings.StringDecoder;

public final class ItemPoseApplier {
    private static final String fallbackPath = StringDecoder.decode(2793);

    private ItemPoseApplier() {
    }

    /**
     * Every exit before the part loops clears all twelve parts this method writes, so no part
     * keeps a transform from an earlier call. This happens when method_31034 reports true, when
     * target is not field_1724, or when no parts are loaded.
     */
    public static void applyPose(class_742 target, class_591 model, float partialTick) {
        if (target == null || model == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) {
            return;
        }
        if (mc.field_1690.method_31044().method_31034()) {
            if (FirstPersonModelCompat.shouldApplyThirdPersonAnimations(mc)) {
                clearAll(model);
            } else {
                clearAll(model);
            }
            return;
        }
        if (mc.field_1724 != target) {
            clearAll(model);
            return;
        }
        // ensureLoaded loads only while the part map is empty; if the load leaves it empty, the
        // check below clears the parts and returns.
        ensureLoaded();
        Map<String, class_630> parts = JsonModelLoader.parts;
        if (parts.isEmpty()) {
            clearAll(model);
            return;
        }
        // This call comes before any part is read, so the transforms resolved below see whatever
        // it leaves on the loaded parts.
        AnimationManager.player.applyPose(parts, partialTick, true);

        class_630 headPart = parts.get(StringDecoder.decode(1650));
        class_630 bodyPart = parts.get(StringDecoder.decode(1649));
        class_630 leftArmPart = parts.get(StringDecoder.decode(2815));
        class_630 rightArmPart = parts.get(StringDecoder.decode(2814));
        class_630 leftLegPart = parts.get(StringDecoder.decode(2842));
        class_630 rightLegPart = parts.get(StringDecoder.decode(2843));

        // Each main part is handled on its own, so a loaded part that is missing or unanimated
        // clears only its own target.
        applyPart(StringDecoder.decode(1650), model.field_3398, headPart, parts);
        applyPart(StringDecoder.decode(1649), model.field_3391, bodyPart, parts);
        applyPart(StringDecoder.decode(2815), model.field_27433, leftArmPart, parts);
        applyPart(StringDecoder.decode(2814), model.field_3401, rightArmPart, parts);
        applyPart(StringDecoder.decode(2842), model.field_3397, leftLegPart, parts);
        applyPart(StringDecoder.decode(2843), model.field_3392, rightLegPart, parts);

        // Each child is measured relative to its named parent in the loaded model, so its target
        // receives only the child's motion inside that parent.
        applyChildPart(StringDecoder.decode(1657), StringDecoder.decode(1650), model.field_3394, parts);
        applyChildPart(StringDecoder.decode(2844), StringDecoder.decode(1649), model.field_3483, parts);
        applyChildPart(StringDecoder.decode(2845), StringDecoder.decode(2815), model.field_3484, parts);
        applyChildPart(StringDecoder.decode(2846), StringDecoder.decode(2814), model.field_3486, parts);
        applyChildPart(StringDecoder.decode(2847), StringDecoder.decode(2842), model.field_3482, parts);
        applyChildPart(StringDecoder.decode(2848), StringDecoder.decode(2843), model.field_3479, parts);
    }

    /**
     * A load that leaves the shared map empty is retried on every call.
     */
    private static void ensureLoaded() {
        if (JsonModelLoader.parts.isEmpty()) {
            JsonModelLoader.loadModel(class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2793)));
        }
    }

    /**
     * The delta is the stored matrix inverted times the animated world matrix, which is the
     * animation in the stored transform's own frame. The result is the target's base transform
     * times that delta. For example, a stored translation (0, 24, 0) animated to translation (0,
     * 24, 0) then rotateX(0.5) gives a delta of rotateX(0.5), applied after the target's own base
     * transform.
     */
    private static void applyPart(String name, class_630 target, class_630 animPart, Map<String, class_630> parts) {
        if (target == null) {
            return;
        }
        boolean[] animated = new boolean[1];
        Matrix4f animResolved = resolveTransform(name, parts, new HashSet<>(), animated);
        Matrix4f pivot = JsonModelLoader.transforms.get(name);
        if (animResolved == null || pivot == null || !animated[0]) {
            clearExplicitTransform(target);
            return;
        }

        // The stored matrix is copied first because JOML's invert() works in place and would
        // otherwise overwrite the shared entry in JsonModelLoader.transforms.
        Matrix4f animDelta = new Matrix4f(pivot).invert().mul(animResolved);
        Matrix4f baseTransform = baseTransform(target);
        Matrix4f finalTransform = baseTransform.mul(animDelta);

        // Targets that do not implement PoseTransformAccess are left untouched.
        if (target instanceof PoseTransformAccess access) {
            access.punchy$setExplicitTransform(finalTransform);
        }
    }

    /**
     * Uses the child's transform relative to its parent instead of a world delta; an unanimated
     * pair or any missing matrix clears the target.
     */
    private static void applyChildPart(String childName, String parentName, class_630 target, Map<String, class_630> parts) {
        if (target == null) {
            return;
        }
        boolean[] animated = new boolean[1];
        Matrix4f delta = relativeTransform(childName, parentName, parts, animated);
        if (delta == null || !animated[0]) {
            clearExplicitTransform(target);
            return;
        }
        Matrix4f baseTransform = baseTransform(target);
        Matrix4f finalTransform = baseTransform.mul(delta);
        if (target instanceof PoseTransformAccess access) {
            access.punchy$setExplicitTransform(finalTransform);
        }
    }

    /**
     * Returns a copy so callers can mul or invert it without changing the stored transform. Parts
     * without PoseTransformAccess, or without a transform, give null.
     */
    private static Matrix4f getExplicitTransform(class_630 part) {
        if (part == null) {
            return null;
        }
        if (part instanceof PoseTransformAccess access) {
            Matrix4f explicit = access.punchy$getExplicitTransform();
            if (explicit != null) {
                return new Matrix4f(explicit);
            }
        }
        return null;
    }

    // Walks up the parent chain; sets animated[0] when any part in the chain has an explicit transform.
    private static Matrix4f resolveTransform(String name, Map<String, class_630> parts, Set<String> visited, boolean[] animated) {
        // visited ends a cycle in JsonModelLoader.parents: a name already on the chain returns
        // null, which the caller treats as having no parent.
        if (name == null || parts == null || visited.contains(name)) {
            return null;
        }
        visited.add(name);
        class_630 part = parts.get(name);
        if (part == null) {
            return null;
        }
        Matrix4f local = transformOf(part, animated);
        String parentName = JsonModelLoader.parents.get(name);
        if (parentName == null) {
            return local;
        }
        Matrix4f parent = resolveTransform(parentName, parts, visited, animated);
        // Composes parent times local, so the root's matrix ends up leftmost. A parent name with
        // no loaded part ends the chain there, and only the part's own transform is returned.
        return parent == null ? local : parent.mul(local, new Matrix4f());
    }

    // Animated child-in-parent transform relative to the rest pose's child-in-parent transform.
    private static Matrix4f relativeTransform(String childName, String parentName, Map<String, class_630> parts, boolean[] animated) {
        if (childName == null || parentName == null || parts == null) {
            return null;
        }
        // Each chain gets its own flag and visited set, so a part shared by both chains is
        // resolved in each. The combined flag is written before the null check, so it can be true
        // while null is returned.
        boolean[] childAnim = new boolean[]{false};
        boolean[] parentAnim = new boolean[]{false};
        Matrix4f childWorld = resolveTransform(childName, parts, new HashSet<>(), childAnim);
        Matrix4f parentWorld = resolveTransform(parentName, parts, new HashSet<>(), parentAnim);
        Matrix4f childPivot = JsonModelLoader.transforms.get(childName);
        Matrix4f parentPivot = JsonModelLoader.transforms.get(parentName);
        boolean animatedAny = childAnim[0] || parentAnim[0];
        if (animated != null) {
            animated[0] = animatedAny;
        }
        if (childWorld == null || parentWorld == null || childPivot == null || parentPivot == null) {
            return null;
        }
        // Both the animated and the stored child-in-parent matrices are formed as parent inverse
        // times child. The result is stored inverse times animated, which is the identity when the
        // child has not moved inside its parent, even if the parent has.
        Matrix4f animChildLocal = new Matrix4f(parentWorld).invert().mul(childWorld);
        Matrix4f pivotChildLocal = new Matrix4f(parentPivot).invert().mul(childPivot);
        return new Matrix4f(pivotChildLocal).invert().mul(animChildLocal);
    }

    /**
     * An explicit transform marks the chain as animated and is used as is. Otherwise the matrix is
     * translate, then Z, Y and X rotation, then scale; in JOML that acts on a point as scale
     * first, then X, Y and Z rotation, then translation.
     */
    private static Matrix4f transformOf(class_630 part, boolean[] animated) {
        Matrix4f explicit = getExplicitTransform(part);
        if (explicit != null) {
            if (animated != null) {
                animated[0] = true;
            }
            return new Matrix4f(explicit);
        }
        return new Matrix4f()
                .translate(part.field_3657, part.field_3656, part.field_3655)
                .rotateZ(part.field_3674)
                .rotateY(part.field_3675)
                .rotateX(part.field_3654)
                .scale(part.field_37938, part.field_37939, part.field_37940);
    }

    /**
     * Same build as transformOf but without the explicit-transform check. A transform this class
     * set on the target in an earlier call is therefore not folded into the next result, so deltas
     * do not accumulate.
     */
    private static Matrix4f baseTransform(class_630 part) {
        return new Matrix4f()
                .translate(part.field_3657, part.field_3656, part.field_3655)
                .rotateZ(part.field_3674)
                .rotateY(part.field_3675)
                .rotateX(part.field_3654)
                .scale(part.field_37938, part.field_37939, part.field_37940);
    }

    private static void clearExplicitTransform(class_630 part) {
        if (part == null) {
            return;
        }
        if (part instanceof PoseTransformAccess access) {
            access.punchy$setExplicitTransform(null);
        }
    }

    /**
     * Resets exactly the twelve parts applyPose can write: six main parts and six children.
     */
    private static void clearAll(class_591 model) {
        if (model == null) {
            return;
        }
        clearExplicitTransform(model.field_3398);
        clearExplicitTransform(model.field_3391);
        clearExplicitTransform(model.field_27433);
        clearExplicitTransform(model.field_3401);
        clearExplicitTransform(model.field_3397);
        clearExplicitTransform(model.field_3392);
        clearExplicitTransform(model.field_3394);
        clearExplicitTransform(model.field_3483);
        clearExplicitTransform(model.field_3484);
        clearExplicitTransform(model.field_3486);
        clearExplicitTransform(model.field_3482);
        clearExplicitTransform(model.field_3479);
    }
}
