/*
 * Picks one of two named clips from a cosmetic model's animation library and applies it to the
 * bone transform set at the given time. A null set, model or library, an empty library, or a
 * library holding neither clip all make the call do nothing. Otherwise the clamped blend value
 * decides which clip is preferred, and the other clip is used when the preferred one is absent.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.AnimationClip;
import ru.seltaro.crystallvisual.animation.AnimationLibrary;

/**
 * Applies one of two animation clips of a cosmetic model to a bone set, chosen by the blend value.
 */
public final class CapeBoneApplier {
    private CapeBoneApplier() {
    }

    public static void applyToModel(BoneTransformSet boneTransformSet, CosmeticModel cosmeticModel, float time, float blend) {
        if (boneTransformSet != null) {
            if (cosmeticModel != null) {
                AnimationLibrary library = cosmeticModel.getAnimationLibrary();
                if (library != null) {
                    if (!library.isEmpty()) {
                        AnimationClip clipA = library.getClip(StringDecoder.decode(53));
                        AnimationClip clipB = library.getClip(StringDecoder.decode(52));
                        if (clipA == null) {
                            if (clipB == null) {
                                return;
                            }
                        }

                        // Blend is clamped to 0..1 before the test, so 1.7 acts as 1.0 and prefers
                        // clipB, -0.3 acts as 0 and prefers clipA, and exactly 0.5 already counts
                        // as the upper half.
                        blend = Math.max(0.0F, Math.min(1.0F, blend));
                        boolean preferModern = blend >= 0.5F;
                        AnimationClip selected;
                        if (preferModern) {
                            selected = clipB != null ? clipB : clipA;
                        } else {
                            selected = clipA != null ? clipA : clipB;
                        }

                        if (selected != null) {
                            selected.apply(boneTransformSet, time);
                        }

                    }
                }
            }
        }
    }
}
