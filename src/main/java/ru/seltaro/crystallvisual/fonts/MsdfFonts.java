/*
 * Builds a fixed set of MSDF font handles once, when the class loads, and keeps them in public
 * static fields. Each handle wraps an MsdfFont whose name and atlas come from the same decoded
 * key, so each font's atlas is looked up under that font's own name. A second group of fields
 * holds the same objects under other names. A static block at the end makes monoFont's underlying
 * font the current one. The first access to any member of the class runs all of these builds and
 * the setCurrent call.
 */
package ru.seltaro.crystallvisual.fonts;

import lombok.experimental.UtilityClass;

import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;

import strings.StringDecoder;

/**
 * Lombok's UtilityClass makes the class final and adds a private constructor that throws, so no
 * instance can exist and every field is reached through the class itself.
 */
@UtilityClass
public class MsdfFonts {

    /**
     * Name and atlas are two separate decode calls with the same key. If any decode or build
     * throws during static initialisation, class loading fails, and every later access to
     * MsdfFonts fails with it.
     */
    public static Font defaultFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(3491))
            .atlas(StringDecoder.decode(3491))
            .build());

    public static Font boldFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4438))
            .atlas(StringDecoder.decode(4438))
            .build());

    public static Font italicFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(3487))
            .atlas(StringDecoder.decode(3487))
            .build());

    public static Font monoFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(3489))
            .atlas(StringDecoder.decode(3489))
            .build());

    public static Font outlineFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(3493))
            .atlas(StringDecoder.decode(3493))
            .build());

    public static Font titleFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4439))
            .atlas(StringDecoder.decode(4439))
            .build());

    public static Font bodyFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4440))
            .atlas(StringDecoder.decode(4440))
            .build());

    public static Font captionFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4441))
            .atlas(StringDecoder.decode(4441))
            .build());

    public static Font labelFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4442))
            .atlas(StringDecoder.decode(4442))
            .build());

    public static Font footerFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(2166))
            .atlas(StringDecoder.decode(2166))
            .build());

    public static Font valueFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4443))
            .atlas(StringDecoder.decode(4443))
            .build());

    public static Font iconFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4444))
            .atlas(StringDecoder.decode(4444))
            .build());

    public static Font symbolFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4445))
            .atlas(StringDecoder.decode(4445))
            .build());

    public static Font headerFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4446))
            .atlas(StringDecoder.decode(4446))
            .build());

    public static Font tooltipFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4447))
            .atlas(StringDecoder.decode(4447))
            .build());

    public static Font subtitleFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4448))
            .atlas(StringDecoder.decode(4448))
            .build());

    public static Font accentFont = new Font(MsdfFont.builder()
            .name(StringDecoder.decode(4449))
            .atlas(StringDecoder.decode(4449))
            .build());

    /**
     * The same fonts under the names the HUD, screens and setting widgets use.
     */
    public static Font TextMetrics = defaultFont;
    /**
     * Each alias copies the reference held when the class is initialised. None of these fields are
     * final, so assigning a new Font to captionFont or any other source field later does not
     * change the alias, and the reverse holds too.
     */
    public static Font CompactTextMetrics = captionFont;
    public static Font FontMedium = bodyFont;
    public static Font BoldFont = boldFont;
    public static Font IconFont = iconFont;
    public static Font IconFont2 = symbolFont;
    public static Font headingFont = headerFont;
    public static Font secondaryFont = subtitleFont;

    static {
        // Static initialisers run in textual order, so monoFont is already built here. Moving this
        // block above the fields would read a null monoFont. The current font is monoFont, not
        // defaultFont.
        MsdfFont.setCurrent(monoFont.getFont());
    }
}
