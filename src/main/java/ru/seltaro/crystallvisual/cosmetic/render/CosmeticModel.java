/*
 * Immutable holder for one parsed cosmetic model: placement offsets, rotations, scales, texture
 * size, part tree, bone slots and animation library, all fixed at construction and read through
 * getters. The constructor normalises its input so that readers such as the GUI renderer never get
 * a null list or library, or a texture size below 1.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.List;

import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.animation.AnimationLibrary;

/**
 * Описание загруженной модели CrystallVisual Model
 * Включает геометрию, якорь привязки и AnimationLibrary.
 */
public final class CosmeticModel {

    /**
     * May be null, as in the parser's fallback model; the GUI renderer draws nothing for a model
     * without it.
     */
    private final class_2960 location;
    private final CosmeticModelAnchor anchor;
    /**
     * Offsets are stored in the units written in the JSON; the GUI renderer multiplies them by
     * 0.0625 before using them.
     */
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float scale;
    private final float rotationX;
    private final float rotationY;
    private final float rotationZ;
    /**
     * Defaults to 0.5 in the parser; the renderer applies it before the base scale.
     */
    private final float baseY;
    private final float baseScale;
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Holds root parts only, with children attached to their parents, so walking this list alone
     * does not reach nested parts.
     */
    private final List<ModelPart> parts;
    /**
     * Built from the first geometry entry; when empty, the GUI renderer skips the model entirely.
     */
    private final List<CosmeticNode> slots;
    private final AnimationLibrary animationLibrary;

    public CosmeticModel(class_2960 location,
                         CosmeticModelAnchor anchor,
                         float offsetX,
                         float offsetY,
                         float offsetZ,
                         float scale,
                         float rotationX,
                         float rotationY,
                         float rotationZ,
                         float baseY,
                         float baseScale,
                         int textureWidth,
                         int textureHeight,
                         List<ModelPart> parts,
                         List<CosmeticNode> slots,
                         AnimationLibrary animationLibrary) {
        this.location = location;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.scale = scale;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.baseY = baseY;
        this.baseScale = baseScale;
        // Sizes are clamped to at least 1, so 0 or -64 read from JSON is stored as 1.
        this.textureWidth = Math.max(1, textureWidth);
        this.textureHeight = Math.max(1, textureHeight);
        // Null becomes an empty list; otherwise List.copyOf takes an unmodifiable copy, so later
        // changes to the caller's list are not seen, and a null element throws
        // NullPointerException here.
        this.parts = parts == null ? List.of() : List.copyOf(parts);
        this.slots = slots == null ? List.of() : List.copyOf(slots);
        // A null library is swapped for the empty one, which is what lets hasAnimations call
        // isEmpty without a null check.
        this.animationLibrary = animationLibrary == null ? AnimationLibrary.empty() : animationLibrary;
    }

    public class_2960 getLocation() {
        return location;
    }

    public CosmeticModelAnchor getAnchor() {
        return anchor;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float getScale() {
        return scale;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getBaseY() {
        return baseY;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public List<ModelPart> getParts() {
        return parts;
    }

    public List<CosmeticNode> getSlots() {
        return slots;
    }

    public AnimationLibrary getAnimationLibrary() {
        return animationLibrary;
    }

    public boolean hasNoSlots() {
        return slots.isEmpty();
    }

    public boolean hasAnimations() {
        return !animationLibrary.isEmpty();
    }
}
