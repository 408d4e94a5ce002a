/*
 * Runs four compiled patterns in a fixed order, each replacing its matches in the output of the
 * one before, and then trims the result. Order matters, because later patterns only see text that
 * earlier ones left. Null or empty input returns d(3) without matching.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.regex.Pattern;

/**
 * Replaces the matches of four precompiled patterns and trims the result.
 */
public final class TextCleaner {

    /**
     * Compiled once when the class loads; a pattern that fails to compile would make class
     * initialization fail.
     */
    private static final Pattern firstPattern = Pattern.compile(a.a.a.a.a.e.d(4140));

    private static final Pattern secondPattern = Pattern.compile(a.a.a.a.a.e.d(4141));

    private static final Pattern thirdPattern = Pattern.compile(a.a.a.a.a.e.d(4142));

    private static final Pattern fourthPattern = Pattern.compile(a.a.a.a.a.e.d(4143));

    private TextCleaner() {
    }

    public static String clean(String text) {
        if (text == null || text.isEmpty()) {
            return a.a.a.a.a.e.d(3);
        }
        String result = firstPattern.matcher(text).replaceAll(a.a.a.a.a.e.d(3));
        result = secondPattern.matcher(result).replaceAll(a.a.a.a.a.e.d(3));
        result = thirdPattern.matcher(result).replaceAll(a.a.a.a.a.e.d(3));
        result = fourthPattern.matcher(result).replaceAll(a.a.a.a.a.e.d(3));
        return result.trim();
    }
}
