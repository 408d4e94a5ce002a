/*
 * Holds the mod id, decoded once when the class loads, and a mutable static cache field that any
 * code may read or overwrite.
 */
package ru.seltaro.crystallvisual.punchy;

import strings.StringDecoder;

public final class ModConstants {

    public static final String modId = StringDecoder.decode(37);

    public static String cachedValue = null;

    private ModConstants() {
    }
}
