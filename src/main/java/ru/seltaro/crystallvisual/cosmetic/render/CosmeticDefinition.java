/*
 * Holds one cosmetic as an immutable value: its id, slot, translation key, optional texture,
 * preview texture and model, where it attaches, and its effect. The static factories fix the slot
 * and anchor for each kind of cosmetic. They reuse one resolved texture identifier for both
 * texture and preview. equals and hashCode cover all eight fields, so two definitions built from
 * the same arguments are interchangeable as keys or set members.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Objects;

import net.minecraft.class_2960;

import strings.StringDecoder;
import org.jetbrains.annotations.Nullable;
import ru.seltaro.crystallvisual.CrystallVisual;

public final class CosmeticDefinition {
    private final String id;
    private final CosmeticSlot slot;
    private final String nameKey;
    @Nullable
    private final class_2960 texture;
    @Nullable
    private final class_2960 previewTexture;
    @Nullable
    private final class_2960 modelAsset;
    private final CosmeticModelAnchor anchor;
    private final EffectType effectType;

    public CosmeticDefinition(String id,
                              CosmeticSlot slot,
                              String nameKey,
                              @Nullable class_2960 texture,
                              @Nullable class_2960 previewTexture,
                              @Nullable class_2960 modelAsset,
                              CosmeticModelAnchor anchor,
                              EffectType effectType) {
        this.id = id;
        this.slot = slot;
        this.nameKey = nameKey;
        this.texture = texture;
        this.previewTexture = previewTexture;
        this.modelAsset = modelAsset;
        this.anchor = anchor;
        this.effectType = effectType;
    }

    public static CosmeticDefinition defaultOf(CosmeticSlot slot) {
        // The default carries no texture, preview or model, sits at HEAD with no effect, and uses
        // the same decoded id that isDefault checks for.
        return new CosmeticDefinition(StringDecoder.decode(1449), slot, StringDecoder.decode(1518), null, null, null, CosmeticModelAnchor.HEAD, EffectType.NONE);
    }

    public static CosmeticDefinition basic(String id, String nameKey, String texturePath) {
        class_2960 texture = CrystallVisual.id(texturePath);
        // Capes always get the CAPE slot, the BODY anchor and no model, and the one identifier
        // object fills both texture fields.
        return new CosmeticDefinition(id, CosmeticSlot.CAPE, nameKey, texture, texture, null, CosmeticModelAnchor.BODY, EffectType.NONE);
    }

    public static CosmeticDefinition withEffect(String id, String nameKey, String texturePath, EffectType effectType) {
        class_2960 texture = CrystallVisual.id(texturePath);
        // Effects go in the EFFECT slot at BODY. Passing EffectType.NONE yields an effect-slot
        // entry for which hasEffect is false.
        return new CosmeticDefinition(id, CosmeticSlot.EFFECT, nameKey, texture, texture, null, CosmeticModelAnchor.BODY, effectType);
    }

    public static CosmeticDefinition modelled(String id, CosmeticSlot slot, String nameKey, String texturePath, String modelPath, CosmeticModelAnchor anchor) {
        class_2960 texture = CrystallVisual.id(texturePath);
        class_2960 model = CrystallVisual.id(modelPath);
        // Among the factories only this one sets modelAsset, so only its results report
        // hasModelAsset as true.
        return new CosmeticDefinition(id, slot, nameKey, texture, texture, model, anchor, EffectType.NONE);
    }

    public boolean isDefault() {
        // Compares against the same decoded id that defaultOf uses, exactly, with no trimming or
        // case folding.
        return StringDecoder.decode(1449).equals(this.id);
    }

    public boolean hasModelAsset() {
        return this.modelAsset != null;
    }

    public boolean hasEffect() {
        // A null effect counts as none, so a definition built with null through the constructor
        // reports no effect.
        return this.effectType != null && this.effectType != EffectType.NONE;
    }

    /**
     * Offsets and scale ignore the fields: every definition reports offset 0 on each axis and
     * scale 1.
     */
    public float getOffsetX() {
        return 0.0F;
    }

    public float getOffsetY() {
        return 0.0F;
    }

    public float getOffsetZ() {
        return 0.0F;
    }

    public float getScale() {
        return 1.0F;
    }

    @Override
    public final String toString() {
        return "CosmeticDefinition[id=" + this.id + ", slot=" + this.slot + ", nameKey=" + this.nameKey + ", texture=" + this.texture + ", previewTexture=" + this.previewTexture + ", modelAsset=" + this.modelAsset + ", anchor=" + this.anchor + ", effectType=" + this.effectType + "]";
    }

    @Override
    public final int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps the two consistent for
        // use as map keys.
        return Objects.hash(new Object[]{this.id, this.slot, this.nameKey, this.texture, this.previewTexture, this.modelAsset, this.anchor, this.effectType});
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof CosmeticDefinition)) {
            return false;
        } else {
            CosmeticDefinition other = (CosmeticDefinition)o;
            // On these non-array fields deepEquals acts as a null-tolerant equals, so two null
            // textures match.
            return Objects.deepEquals(this.id, other.id) && Objects.deepEquals(this.slot, other.slot) && Objects.deepEquals(this.nameKey, other.nameKey) && Objects.deepEquals(this.texture, other.texture) && Objects.deepEquals(this.previewTexture, other.previewTexture) && Objects.deepEquals(this.modelAsset, other.modelAsset) && Objects.deepEquals(this.anchor, other.anchor) && Objects.deepEquals(this.effectType, other.effectType);
        }
    }

    public String getId() {
        return this.id;
    }

    public CosmeticSlot getSlot() {
        return this.slot;
    }

    public String getNameKey() {
        return this.nameKey;
    }

    @Nullable
    public class_2960 getTexture() {
        return this.texture;
    }

    @Nullable
    public class_2960 getPreviewTexture() {
        return this.previewTexture;
    }

    @Nullable
    public class_2960 getModelAsset() {
        return this.modelAsset;
    }

    public CosmeticModelAnchor getAnchor() {
        return this.anchor;
    }

    public EffectType getEffectType() {
        return this.effectType;
    }
}
