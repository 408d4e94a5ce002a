/*
 * Trims a string, substituting a decoded constant when the value is null.
 */
package ru.seltaro.crystallvisual.hud2;

import strings.StringDecoder;

public final class StringUtil {
    private StringUtil() {}

    public static String trimOrEmpty(String value) {
        return value == null ? StringDecoder.decode(3) : value.trim();
    }
}
