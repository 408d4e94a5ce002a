/*
 * The constant names are also the strings packs write in their categories map, read back through
 * valueOf, so renaming a constant breaks existing pack files.
 */
package ru.seltaro.crystallvisual.punchy.client.transform3.display;

/**
 * Display category of a held item, as ItemClassifier.resolveToolCategory picks it. The constants
 * keep the short names the classifier and MixThePacksScreen use: a_4 is the empty stack, e_2, b,
 * c, f and d the sword, axe, pickaxe, shovel and hoe tags, h the plain block item and L anything
 * left over.
 */
public enum ItemDisplayCategory {
    a_4, b, c, d, e_2, f, g, h, i, j, k, l, m, n, o, p, r, s, t, u, v, w, x, y, z,
    A, B, C, D, E, G, H, I, J, K, L
}
