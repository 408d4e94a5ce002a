/*
 * Converts between text key names and ChargeState key bindings, and suggests names while the user
 * types. parseKeyBind first normalizes the input through the NAME_TO_KEY table filled by register.
 * It then tries special names, mouse-button forms and finally GLFW_KEY_ constants found by
 * reflection. toDisplayName goes the other way, falling back in turn to a GLFW field scan with
 * KEY_TO_NAME and then to the game's key lookup. The full name list used for suggestions is built
 * once and cached.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import strings.StringDecoder;

import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.util.ChargeState;

public final class KeyBinds {
    /**
     * Maps an exact, case-sensitive display name to its key token. A display name registered again
     * overwrites its earlier entry.
     */
    private static final Map<String, String> NAME_TO_KEY = new LinkedHashMap<>();
    /**
     * Reverse map that keeps the first display name registered for each key, because register uses
     * putIfAbsent.
     */
    private static final Map<String, String> KEY_TO_NAME = new LinkedHashMap<>();
    /**
     * Sorted name list filled lazily for suggestKeys. It is volatile so a list built on one thread
     * is seen complete by others.
     */
    private static volatile List<String> cachedNames;

    private KeyBinds() {
    }

    static {
        // Registration order matters for KEY_TO_NAME: a key that appears in two pairs is displayed
        // under the name registered first.
        register(StringDecoder.decode(156), StringDecoder.decode(157));
        register(StringDecoder.decode(158), StringDecoder.decode(159));
        register(StringDecoder.decode(160), StringDecoder.decode(161));
        register(StringDecoder.decode(162), StringDecoder.decode(163));
        register(StringDecoder.decode(13), StringDecoder.decode(164));
        register(StringDecoder.decode(165), StringDecoder.decode(166));
        register(StringDecoder.decode(167), StringDecoder.decode(168));
        register(StringDecoder.decode(169), StringDecoder.decode(170));
        register(StringDecoder.decode(171), StringDecoder.decode(172));
        register(StringDecoder.decode(173), StringDecoder.decode(174));
        register(StringDecoder.decode(175), StringDecoder.decode(176));
        register(StringDecoder.decode(177), StringDecoder.decode(131));
        register(StringDecoder.decode(178), StringDecoder.decode(179));
        register(StringDecoder.decode(180), StringDecoder.decode(181));
        register(StringDecoder.decode(182), StringDecoder.decode(183));
        register(StringDecoder.decode(184), StringDecoder.decode(185));
        register(StringDecoder.decode(186), StringDecoder.decode(187));
        register(StringDecoder.decode(188), StringDecoder.decode(189));
        register(StringDecoder.decode(190), StringDecoder.decode(191));
        register(StringDecoder.decode(192), StringDecoder.decode(193));
        register(StringDecoder.decode(194), StringDecoder.decode(135));
        register(StringDecoder.decode(195), StringDecoder.decode(172));
        register(StringDecoder.decode(196), StringDecoder.decode(174));
    }

    /**
     * Returns null for null, blank or unrecognized input. Otherwise the ChargeState flag is true
     * for mouse buttons and the 1000 and 1001 codes, and false for keyboard keys and the -1 code.
     */
    public static ChargeState parseKeyBind(String input) {
        if (input == null) return null;

        // Normalizing first means registered display names are translated before any check. Other
        // text is uppercased with spaces turned into underscores, so "page up" becomes PAGE_UP.
        String name = normalize(input);
        if (name.isEmpty()) return null;

        if (StringDecoder.decode(139).equals(name)) {
            return new ChargeState(-1, false);
        }

        if (StringDecoder.decode(140).equals(name) || StringDecoder.decode(141).equals(name) || StringDecoder.decode(142).equals(name)) {
            return new ChargeState(1000, true);
        }

        if (StringDecoder.decode(143).equals(name) || StringDecoder.decode(144).equals(name) || StringDecoder.decode(145).equals(name)) {
            return new ChargeState(1001, true);
        }

        // The prefixes are tested in order, and the first hit strips 5, 2 or 1 leading characters.
        // The rest must parse as an integer.
        String mouseDigits = null;
        if (name.startsWith(StringDecoder.decode(146))) mouseDigits = name.substring(5);
        else if (name.startsWith(StringDecoder.decode(147))) mouseDigits = name.substring(2);
        else if (name.startsWith(StringDecoder.decode(148))) mouseDigits = name.substring(1);

        if (mouseDigits != null) {
            try {
                int button = Integer.parseInt(mouseDigits);
                // Button numbers count from 1 in text and from 0 in ChargeState, so a suffix of 3
                // stores 2. Zero, negative and non-numeric suffixes fall through to the GLFW
                // lookup.
                if (button >= 1) {
                    return new ChargeState(button - 1, true);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        try {
            // The normalized name is appended to GLFW_KEY_, so PAGE_UP resolves to the static
            // constant GLFW_KEY_PAGE_UP. Any reflection failure, including an unknown name, yields
            // null.
            Field f = GLFW.class.getField("GLFW_KEY_" + name);
            int keyCode = f.getInt(null);
            return new ChargeState(keyCode, false);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String toDisplayName(ChargeState keyBind) {
        if (keyBind == null || keyBind.isPending()) {
            return StringDecoder.decode(149);
        }

        // Flagged bindings show 1000 and 1001 under their special names. Any other code shows as M
        // plus one, so a stored 2 displays as M3.
        if (keyBind.isResolved()) {
            if (keyBind.getValue() == 1000) return StringDecoder.decode(150);
            if (keyBind.getValue() == 1001) return StringDecoder.decode(151);
            return "M" + (keyBind.getValue() + 1);
        }

        // Keyboard codes go first through the GLFW field scan and the KEY_TO_NAME table. Only when
        // no field matches is the game's key lookup asked, and if that throws, the raw number is
        // shown.
        String glfwKeyName = findKeyName(keyBind.getValue());
        if (glfwKeyName != null) {
            return fromDisplayName(glfwKeyName);
        }

        try {
            var key = class_3675.class_307.field_1668.method_1447(keyBind.getValue());
            return key.method_27445().getString();
        } catch (Exception ignored) {
            return String.valueOf(keyBind.getValue());
        }
    }

    /**
     * Filters getAllKeyNames by prefix and keeps that list's sorted order. The typed text is
     * trimmed and uppercased with Locale.ROOT, so matching ignores case.
     */
    public static List<String> suggestKeys(String typed) {
        String prefix = (typed == null ? StringDecoder.decode(3) : typed.trim()).toUpperCase(Locale.ROOT);
        List<String> result = new ArrayList<>();

        for (String key : getAllKeyNames()) {
            if (key.startsWith(prefix)) result.add(key);
        }
        return result;
    }

    /**
     * Returns the cached list when one exists. Otherwise it builds the list from the GLFW field
     * names that carry a fixed prefix, minus three ignored names, plus MOUSE1 to MOUSE8, M1 to M8
     * and five special names.
     */
    private static List<String> getAllKeyNames() {
        List<String> names = cachedNames;
        if (names != null) return names;

        names = new ArrayList<>();

        Field[] fields = GLFW.class.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (fieldName.startsWith(StringDecoder.decode(152))) {
                String keyName = fieldName.substring(StringDecoder.decode(152).length());
                if (isIgnoredKey(keyName)) continue;
                names.add(keyName.toUpperCase(Locale.ROOT));
            }
        }

        for (int i = 1; i <= 8; i++) {
            names.add("MOUSE" + i);
            names.add("M" + i);
        }

        names.add(StringDecoder.decode(140));
        names.add(StringDecoder.decode(143));
        names.add(StringDecoder.decode(141));
        names.add(StringDecoder.decode(144));
        names.add(StringDecoder.decode(139));

        // Names that come from more than one source are kept once, and the result is sorted.
        // Stream.toList gives an unmodifiable list, so callers must copy it before changing it.
        cachedNames = names.stream().distinct().sorted().toList();
        return cachedNames;
    }

    private static void register(String display, String key) {
        NAME_TO_KEY.put(display, key);
        KEY_TO_NAME.putIfAbsent(key, display);
    }

    /**
     * Public entry to the same normalization that parseKeyBind uses, so callers can store names in
     * the same form.
     */
    public static String normalizeName(String name) { return normalize(name); }

    /**
     * The table lookup uses the trimmed text exactly as typed, so it is case-sensitive. Only text
     * with no table entry is uppercased.
     */
    private static String normalize(String input) {
        String trimmed = input == null ? StringDecoder.decode(3) : input.trim();
        String mapped = NAME_TO_KEY.get(trimmed);
        if (mapped != null) return mapped;
        return trimmed.toUpperCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Turns a GLFW key token into display text: the registered display name when there is one,
     * otherwise the token uppercased. Blank input returns a fixed special name.
     */
    private static String fromDisplayName(String key) {
        if (key == null || key.isBlank()) return StringDecoder.decode(139);
        String display = KEY_TO_NAME.get(key.toUpperCase(Locale.ROOT));
        if (display != null) return display;
        return key.toUpperCase(Locale.ROOT);
    }

    /**
     * Three key names are left out of suggestions, compared ignoring case.
     */
    private static boolean isIgnoredKey(String keyName) {
        return keyName.equalsIgnoreCase(StringDecoder.decode(153)) ||
                keyName.equalsIgnoreCase(StringDecoder.decode(154)) ||
                keyName.equalsIgnoreCase(StringDecoder.decode(155));
    }

    /**
     * Returns the suffix of the first prefixed GLFW field whose int value equals the code, in the
     * order getDeclaredFields reports them. Returns null when no field matches.
     */
    private static String findKeyName(int keyCode) {
        Field[] fields = GLFW.class.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!fieldName.startsWith(StringDecoder.decode(152))) continue;

            try {
                int value = field.getInt(null);
                if (value == keyCode) {
                    return fieldName.substring(StringDecoder.decode(152).length());
                }
            } catch (IllegalAccessException ignored) {
            }
        }

        return null;
    }
}
