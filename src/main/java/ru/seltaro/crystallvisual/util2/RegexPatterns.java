/*
 * Holds compiled regular expressions and one default text, all built once at class load from
 * StringDecoder.decode results keyed by number. A second set of names points at the same Pattern
 * objects. Nothing is compiled lazily, so a decoded string that is not valid regex throws
 * PatternSyntaxException during class initialization and makes the whole class unusable.
 */
package ru.seltaro.crystallvisual.util2;

import java.util.regex.Pattern;

import strings.StringDecoder;

public final class RegexPatterns {
    /**
     * DEFAULT_TEXT is the only plain string here and is never compiled into a Pattern.
     */
    public static final String DEFAULT_TEXT = StringDecoder.decode(3857);
    public static final Pattern PATTERN_B = Pattern.compile(StringDecoder.decode(3843));
    public static final Pattern PATTERN_C = Pattern.compile(StringDecoder.decode(3844));
    public static final Pattern PATTERN_D = Pattern.compile(StringDecoder.decode(3845));
    public static final Pattern PATTERN_E = Pattern.compile(StringDecoder.decode(3846));
    public static final Pattern PATTERN_F = Pattern.compile(StringDecoder.decode(3847));
    public static final Pattern PATTERN_G = Pattern.compile(StringDecoder.decode(3848));
    public static final Pattern PATTERN_H = Pattern.compile(StringDecoder.decode(3849));
    public static final Pattern PATTERN_I = Pattern.compile(StringDecoder.decode(3850));
    public static final Pattern PATTERN_J = Pattern.compile(StringDecoder.decode(3851));
    /**
     * Only this one is wrapped in Pattern.quote, so characters such as dots or brackets in the
     * decoded text match themselves instead of acting as regex syntax.
     */
    public static final Pattern PATTERN_K = Pattern.compile(Pattern.quote(StringDecoder.decode(3852)));
    public static final Pattern PATTERN_L = Pattern.compile(StringDecoder.decode(3853));
    public static final Pattern PATTERN_M = Pattern.compile(StringDecoder.decode(3854));
    public static final Pattern PATTERN_N = Pattern.compile(StringDecoder.decode(3855));
    public static final Pattern PATTERN_O = Pattern.compile(StringDecoder.decode(3856));

    // The names ChatDecorator reads. The quoted pattern is the literal name placeholder; the
    // others follow in the order ChatDecorator first uses them (the hidden strings are not read).
    public static final Pattern NAME_PLACEHOLDER = PATTERN_K;
    /**
     * The aliases share instances with the lettered fields, so both names give identical matchers.
     * PATTERN_M, PATTERN_N and PATTERN_O have no alias.
     */
    public static final Pattern DECORATION_OFF = PATTERN_B;
    public static final Pattern DECORATION_ON = PATTERN_C;
    public static final Pattern HEADER_MARKER = PATTERN_D;
    public static final Pattern PREFIX_NAME = PATTERN_E;
    public static final Pattern COUNT = PATTERN_F;
    public static final Pattern BRACKETED_MODE = PATTERN_G;
    public static final Pattern COMPACT_MODE = PATTERN_H;
    public static final Pattern MASK_PREFIX = PATTERN_I;
    public static final Pattern DONATE_TOKEN = PATTERN_J;
    public static final Pattern NOISE_TOKEN = PATTERN_L;
    
    private RegexPatterns() {
    }
}
