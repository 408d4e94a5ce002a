package ru.seltaro.crystallvisual.util2;

import java.util.regex.Pattern;

import strings.StringDecoder;

/**
 * Constant holder. Every pattern is compiled when the class is first loaded, so one bad pattern
 * string fails initialization of the whole class.
 */
public final class RegexPatterns {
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
     * Unlike the others, the string is quoted, so it matches literally and metacharacters in it
     * have no regex meaning.
     */
    public static final Pattern PATTERN_K = Pattern.compile(Pattern.quote(StringDecoder.decode(3852)));
    public static final Pattern PATTERN_L = Pattern.compile(StringDecoder.decode(3853));
    public static final Pattern PATTERN_M = Pattern.compile(StringDecoder.decode(3854));
    public static final Pattern PATTERN_N = Pattern.compile(StringDecoder.decode(3855));
    public static final Pattern PATTERN_O = Pattern.compile(StringDecoder.decode(3856));
    
    /**
     * Private constructor blocks instantiation.
     */
    private RegexPatterns() {
    }
}
