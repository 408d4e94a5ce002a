/*
 * Holds a fixed set of theme colours, each parsed once at class load from a decoded hex string via
 * Color.decode. ALIAS_QUATERNARY decodes the same entry as QUATERNARY, so the two are equal
 * colours. If Color.decode cannot parse a string, it throws NumberFormatException during class
 * initialization, and the first use of Palette fails.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import strings.StringDecoder;

public final class Palette {
    public static final Color PRIMARY = fromHex(StringDecoder.decode(3464));
    public static final Color SECONDARY = fromHex(StringDecoder.decode(3465));
    public static final Color TERTIARY = fromHex(StringDecoder.decode(3466));
    public static final Color QUATERNARY = fromHex(StringDecoder.decode(3467));
    public static final Color QUINARY = fromHex(StringDecoder.decode(3468));
    public static final Color ALIAS_QUATERNARY = fromHex(StringDecoder.decode(3467));
    public static final Color SENARY = fromHex(StringDecoder.decode(3469));
    public static final Color SEPTENARY = fromHex(StringDecoder.decode(3470));
    public static final Color OCTONARY = fromHex(StringDecoder.decode(3471));
    public static final Color NONARY = fromHex(StringDecoder.decode(3472));
    public static final Color DENARY = fromHex(StringDecoder.decode(3473));

    private Palette() {}

    public static Color fromHex(String hex) {
        return Color.decode(hex);
    }
}
