/*
 * The constant names are also the keys stored in saved tuning profiles, parsed back through
 * valueOf, so renaming one drops the saved entries for it.
 */
package ru.seltaro.crystallvisual.punchy.client.transform3.tool;

/**
 * Tool kind that picks a transform profile in ToolTransformManager. ItemClassifier first maps a
 * display category onto the kind of the same name, so the shared constants keep the category's
 * names; a_4 is the empty hand.
 */
public enum ToolKind {
    a_4, b, c, d, e_2, f, g, h, o, p, r, u, v, w
}
