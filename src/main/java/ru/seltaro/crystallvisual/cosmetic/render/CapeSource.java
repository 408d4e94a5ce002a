/*
 * The result of CosmeticRegistry.getSource, chosen by whether a texture exists for the key.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * Where a custom cape's image comes from: a loaded texture, or none yet.
 */
public enum CapeSource {
    TEXTURE,
    MISSING
}
