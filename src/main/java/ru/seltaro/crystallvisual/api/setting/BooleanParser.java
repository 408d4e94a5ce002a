/*
 * Turns free-form text into a boolean. The input is trimmed and lowercased, then checked against
 * four accepted true tokens and four false tokens, and the caller's fallback is returned for
 * anything else.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.Locale;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.hud2.StringUtil;

public final class BooleanParser {
    private BooleanParser() {
    }

    public static boolean parseBoolean(String raw, boolean fallback) {
        String value = StringUtil.trimOrEmpty(raw).toLowerCase(Locale.ROOT);
        if (StringDecoder.decode(130).equals(value) || StringDecoder.decode(131).equals(value) || StringDecoder.decode(132).equals(value) || StringDecoder.decode(133).equals(value)) {
            return true;
        }
        if (StringDecoder.decode(134).equals(value) || StringDecoder.decode(135).equals(value) || StringDecoder.decode(136).equals(value) || StringDecoder.decode(137).equals(value)) {
            return false;
        }
        return fallback;
    }
}
