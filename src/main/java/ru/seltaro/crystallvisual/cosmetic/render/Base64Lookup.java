/*
 * Keeps a fixed map from keys to Base64 text, where both come from StringDecoder.decode. On each
 * request it turns the text for the given key into raw bytes with the JDK Base64 decoder.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Base64;
import java.util.Map;

import strings.StringDecoder;

public final class Base64Lookup {

    /**
     * Map.of rejects duplicate or null keys when the class loads, so every decoded key here must
     * be distinct and non-null.
     */
    private static final Map<String, String> encodedValues = Map.of(
            StringDecoder.decode(1680), StringDecoder.decode(1936),
            StringDecoder.decode(1677), StringDecoder.decode(1937),
            StringDecoder.decode(1681), StringDecoder.decode(1938),
            StringDecoder.decode(1682), StringDecoder.decode(1939),
            StringDecoder.decode(1679), StringDecoder.decode(1940),
            StringDecoder.decode(1678), StringDecoder.decode(1941)
    );

    private Base64Lookup() {}

    /**
     * A key with no entry gives null. Otherwise the stored text is decoded again on every call, so
     * each caller gets its own new array.
     */
    static byte[] decodeValue(String key) {
        String encoded = encodedValues.get(key);
        return encoded == null ? null : Base64.getDecoder().decode(encoded);
    }
}
