/*
 * Resolves configured key names to GLFW key codes, giving GLFW_KEY_UNKNOWN (-1) for null, blank or
 * unmatched names. toKeyCode normalizes a name, checks the cache, and otherwise runs
 * lookupKeyCode. lookupKeyCode checks single letters and digits, then function and keypad keys,
 * then a fixed table of named keys. matchesKey builds on toKeyCode and never matches a negative
 * code.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import strings.StringDecoder;
import org.lwjgl.glfw.GLFW;

final class KeyCodes {
    /**
     * Keyed by normalized name. Unmatched names are cached as -1 as well, so each distinct name is
     * looked up once, and the map is never cleared.
     */
    private static final Map<String, Integer> keyCache = new HashMap<>();

    private KeyCodes() {
    }

    static int toKeyCode(String keyName) {
        if (keyName == null || keyName.isBlank()) {
            return GLFW.GLFW_KEY_UNKNOWN;
        }
        // Names that differ only in case, surrounding whitespace, a leading prefix or the replaced
        // substrings share one cache entry.
        String key = normalizeKeyName(keyName);
        // A name that normalizes to empty resolves to -1 and is not cached.
        if (key.isEmpty()) {
            return GLFW.GLFW_KEY_UNKNOWN;
        }
        Integer cached = keyCache.get(key);
        if (cached != null) {
            return cached;
        }
        int resolved = lookupKeyCode(key);
        keyCache.put(key, resolved);
        return resolved;
    }

    static boolean matchesKey(String keyName, int keyCode) {
        // Rejecting negative codes stops unknown names, which resolve to -1, from matching a -1
        // code.
        if (keyCode < 0) {
            return false;
        }
        return toKeyCode(keyName) == keyCode;
    }

    private static String normalizeKeyName(String keyName) {
        // Locale.ROOT keeps upper-casing independent of the default locale. At most one of the two
        // prefixes is stripped, with the first checked winning, and then three substrings are
        // replaced with another decoded string.
        String key = keyName.trim().toUpperCase(Locale.ROOT);
        String primaryPrefix = StringDecoder.decode(2995);
        String secondaryPrefix = StringDecoder.decode(2996);
        if (key.startsWith(primaryPrefix)) {
            key = key.substring(primaryPrefix.length());
        } else if (key.startsWith(secondaryPrefix)) {
            key = key.substring(secondaryPrefix.length());
        }
        return key.replace(StringDecoder.decode(205), StringDecoder.decode(3))
                .replace(StringDecoder.decode(171), StringDecoder.decode(3))
                .replace(StringDecoder.decode(195), StringDecoder.decode(3));
    }

    private static int lookupKeyCode(String normalizedKey) {
        // Letters and digits rely on GLFW's contiguous ranges, so 'C' gives GLFW_KEY_A + 2 = 67
        // and '7' gives GLFW_KEY_0 + 7 = 55.
        if (normalizedKey.length() == 1) {
            char c = normalizedKey.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return GLFW.GLFW_KEY_A + (c - 'A');
            }
            if (c >= '0' && c <= '9') {
                return GLFW.GLFW_KEY_0 + (c - '0');
            }
        }

        // Function keys F1-F25
        String functionKeyPrefix = StringDecoder.decode(555);
        // The number is read from everything after the first character, not after the whole
        // prefix. Values 1 to 25 map onto the contiguous range from GLFW_KEY_F1, so 12 gives 290 +
        // 11 = 301, while other or non-numeric text falls through to the later checks.
        if (normalizedKey.startsWith(functionKeyPrefix)) {
            String numberPart = normalizedKey.substring(1);
            try {
                int functionNumber = Integer.parseInt(numberPart);
                if (functionNumber >= 1 && functionNumber <= 25) {
                    return GLFW.GLFW_KEY_F1 + (functionNumber - 1);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        // Keypad keys
        String keypadPrefix = StringDecoder.decode(2997);
        String keypadAltPrefix = StringDecoder.decode(2998);
        // This branch runs before the general table, and some names it tests appear there too, so
        // with a keypad prefix the name compared with decode(3004) gives KP_ENTER rather than
        // ENTER. Both prefixes are removed wherever they occur, not just at the start.
        if (normalizedKey.startsWith(keypadPrefix) || normalizedKey.startsWith(keypadAltPrefix)) {
            String keypadKey = normalizedKey.replace(keypadPrefix, StringDecoder.decode(3)).replace(keypadAltPrefix, StringDecoder.decode(3));
            if (keypadKey.length() == 1) {
                char c = keypadKey.charAt(0);
                if (c >= '0' && c <= '9') {
                    // Keypad digits count up from GLFW_KEY_KP_0 (320), so 5 gives 325.
                    return GLFW.GLFW_KEY_KP_0 + (c - '0');
                }
            }
            if (StringDecoder.decode(2999).equals(keypadKey)) return GLFW.GLFW_KEY_KP_ADD;
            if (StringDecoder.decode(172).equals(keypadKey)) return GLFW.GLFW_KEY_KP_SUBTRACT;
            if (StringDecoder.decode(3000).equals(keypadKey)) return GLFW.GLFW_KEY_KP_MULTIPLY;
            if (StringDecoder.decode(3001).equals(keypadKey)) return GLFW.GLFW_KEY_KP_DIVIDE;
            if (StringDecoder.decode(3002).equals(keypadKey) || StringDecoder.decode(3003).equals(keypadKey)) return GLFW.GLFW_KEY_KP_DECIMAL;
            if (StringDecoder.decode(3004).equals(keypadKey)) return GLFW.GLFW_KEY_KP_ENTER;
        }

        // A keypad-prefixed name that matched nothing above is compared below in its full
        // normalized form. Each test compares the whole name, and the first matching line wins.
        if (StringDecoder.decode(3005).equals(normalizedKey) || StringDecoder.decode(3006).equals(normalizedKey)) return GLFW.GLFW_KEY_ESCAPE;
        if (StringDecoder.decode(3007).equals(normalizedKey)) return GLFW.GLFW_KEY_TAB;
        if (StringDecoder.decode(3004).equals(normalizedKey) || StringDecoder.decode(3008).equals(normalizedKey)) return GLFW.GLFW_KEY_ENTER;
        if (StringDecoder.decode(3009).equals(normalizedKey)) return GLFW.GLFW_KEY_SPACE;
        if (StringDecoder.decode(3010).equals(normalizedKey)) return GLFW.GLFW_KEY_BACKSPACE;
        if (StringDecoder.decode(3011).equals(normalizedKey) || StringDecoder.decode(3012).equals(normalizedKey)) return GLFW.GLFW_KEY_INSERT;
        if (StringDecoder.decode(3013).equals(normalizedKey) || StringDecoder.decode(3014).equals(normalizedKey)) return GLFW.GLFW_KEY_DELETE;
        if (StringDecoder.decode(3015).equals(normalizedKey)) return GLFW.GLFW_KEY_HOME;
        if (StringDecoder.decode(2922).equals(normalizedKey)) return GLFW.GLFW_KEY_END;
        if (StringDecoder.decode(3016).equals(normalizedKey) || StringDecoder.decode(3017).equals(normalizedKey)) return GLFW.GLFW_KEY_PAGE_UP;
        if (StringDecoder.decode(3018).equals(normalizedKey) || StringDecoder.decode(3019).equals(normalizedKey)) return GLFW.GLFW_KEY_PAGE_DOWN;
        if (StringDecoder.decode(3020).equals(normalizedKey)) return GLFW.GLFW_KEY_UP;
        if (StringDecoder.decode(3021).equals(normalizedKey)) return GLFW.GLFW_KEY_DOWN;
        if (StringDecoder.decode(3022).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT;
        if (StringDecoder.decode(3023).equals(normalizedKey)) return GLFW.GLFW_KEY_RIGHT;
        if (StringDecoder.decode(3024).equals(normalizedKey) || StringDecoder.decode(3025).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT_SHIFT;
        if (StringDecoder.decode(3026).equals(normalizedKey) || StringDecoder.decode(3027).equals(normalizedKey)) return GLFW.GLFW_KEY_RIGHT_SHIFT;
        if (StringDecoder.decode(3028).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT_SHIFT;
        if (StringDecoder.decode(3029).equals(normalizedKey) || StringDecoder.decode(3030).equals(normalizedKey)
                || StringDecoder.decode(3031).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT_CONTROL;
        if (StringDecoder.decode(3032).equals(normalizedKey) || StringDecoder.decode(3033).equals(normalizedKey)) return GLFW.GLFW_KEY_RIGHT_CONTROL;
        if (StringDecoder.decode(3034).equals(normalizedKey) || StringDecoder.decode(3035).equals(normalizedKey)
                || StringDecoder.decode(3036).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT_ALT;
        if (StringDecoder.decode(3037).equals(normalizedKey) || StringDecoder.decode(3038).equals(normalizedKey)) return GLFW.GLFW_KEY_RIGHT_ALT;
        if (StringDecoder.decode(3039).equals(normalizedKey)) return GLFW.GLFW_KEY_CAPS_LOCK;
        if (StringDecoder.decode(3040).equals(normalizedKey)) return GLFW.GLFW_KEY_SCROLL_LOCK;
        if (StringDecoder.decode(3041).equals(normalizedKey)) return GLFW.GLFW_KEY_NUM_LOCK;
        if (StringDecoder.decode(3042).equals(normalizedKey) || StringDecoder.decode(3043).equals(normalizedKey)
                || StringDecoder.decode(3044).equals(normalizedKey)) return GLFW.GLFW_KEY_PRINT_SCREEN;
        if (StringDecoder.decode(3045).equals(normalizedKey)) return GLFW.GLFW_KEY_PAUSE;
        if (StringDecoder.decode(157).equals(normalizedKey) || StringDecoder.decode(3046).equals(normalizedKey)) return GLFW.GLFW_KEY_APOSTROPHE;
        if (StringDecoder.decode(168).equals(normalizedKey)) return GLFW.GLFW_KEY_COMMA;
        // These overlap the keypad set: decode(3003) gives PERIOD here but KP_DECIMAL after a
        // keypad prefix, and decode(2999) and decode(172) give EQUAL and MINUS here but KP_ADD and
        // KP_SUBTRACT there.
        if (StringDecoder.decode(166).equals(normalizedKey) || StringDecoder.decode(3003).equals(normalizedKey)) return GLFW.GLFW_KEY_PERIOD;
        if (StringDecoder.decode(164).equals(normalizedKey)) return GLFW.GLFW_KEY_SLASH;
        if (StringDecoder.decode(159).equals(normalizedKey)) return GLFW.GLFW_KEY_SEMICOLON;
        if (StringDecoder.decode(174).equals(normalizedKey) || StringDecoder.decode(2999).equals(normalizedKey)) return GLFW.GLFW_KEY_EQUAL;
        if (StringDecoder.decode(172).equals(normalizedKey) || StringDecoder.decode(3047).equals(normalizedKey)) return GLFW.GLFW_KEY_MINUS;
        if (StringDecoder.decode(3048).equals(normalizedKey) || StringDecoder.decode(3049).equals(normalizedKey)) return GLFW.GLFW_KEY_LEFT_BRACKET;
        if (StringDecoder.decode(3050).equals(normalizedKey) || StringDecoder.decode(3051).equals(normalizedKey)) return GLFW.GLFW_KEY_RIGHT_BRACKET;
        if (StringDecoder.decode(170).equals(normalizedKey)) return GLFW.GLFW_KEY_BACKSLASH;
        if (StringDecoder.decode(3052).equals(normalizedKey) || StringDecoder.decode(3053).equals(normalizedKey)) return GLFW.GLFW_KEY_GRAVE_ACCENT;
        return GLFW.GLFW_KEY_UNKNOWN;
    }
}
