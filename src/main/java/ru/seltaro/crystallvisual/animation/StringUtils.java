package ru.seltaro.crystallvisual.animation;

import strings.StringDecoder;

/**
 * Small shared string helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Length of the common prefix of two strings. */
    public static int commonPrefixLength(String a, String b) {
        // Null arguments are not handled.
        int max = Math.min(a.length(), b.length());
        int i = 0;
        while (i < max && a.charAt(i) == b.charAt(i)) i++;
        return i;
    }

    /** Length of the common suffix of two strings, not crossing {@code prefix}. */
    public static int commonSuffixLength(String a, String b, int prefix) {
        int aLength = a.length();
        int bLength = b.length();
        // prefix must not exceed either length. It keeps the suffix from overlapping the prefix.
        // Example: "abc" and "abxc" with prefix 2 allow at most 1, and the result is 1.
        int max = Math.min(aLength - prefix, bLength - prefix);
        int i = 0;
        while (i < max && a.charAt(aLength - 1 - i) == b.charAt(bLength - 1 - i)) i++;
        return i;
    }

    /**
     * Clamped substring. Safe on null, on a start after the end, and on out-of-range indexes.
     */
    public static String substring(String text, int start, int end) {
        if (text == null) return StringDecoder.decode(3);
        int clampedStart = Math.max(0, Math.min(start, text.length()));
        // An end before the start yields an empty string, not an exception.
        int clampedEnd = Math.max(clampedStart, Math.min(end, text.length()));
        return text.substring(clampedStart, clampedEnd);
    }
}
