/*
 * Names the two body parts a cosmetic model can be attached to.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * The body part a cosmetic model follows.
 */
public enum CosmeticModelAnchor {
    HEAD,
    BODY
}
