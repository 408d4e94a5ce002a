/*
 * Draws a full-screen overlay: a two-band dark gradient, a large logo texture, two corner
 * brackets, a centered title row with a caption, a progress bar with a level name and a
 * percentage, and two footer lines. renderOverlay clamps visibility and closeProgress, and while
 * closing it slides everything upward, pushing and popping the matrix stack around the drawing.
 * Layout is computed in unscaled pixel space (cw, ch), with sizes taken from a 1920×1080 reference
 * times s, and converted to GUI units by dividing by the GUI scale. Text comes from TextLayout as
 * pre-rendered textures that may be null and that reload discards.
 */
package ru.seltaro.crystallvisual.hud2;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9848;

import strings.StringDecoder;

public final class ScreenRenderer {
    private static final int TOP_COLOR = 0x0A0E0C;
    private static final int MID_COLOR = 0x060908;
    private static final int BOTTOM_COLOR = 0x050706;
    private static final int SHADOW_COLOR = 0x7EDFB4;
    private static final int TITLE_COLOR = 0xEEF2EF;
    private static final int ACCENT_COLOR = 0x5D6862;
    private static final int LABEL_COLOR = 0x78837D;
    private static final int HIGHLIGHT_COLOR = 0xC3CCC7;
    private static final int PANEL_COLOR = 0x4C5651;
    private static final int HINT_COLOR = 0x3F4A44;

    private static final String TITLE_TEXT = StringDecoder.decode(39);
    private static final String SUBTITLE_TEXT = StringDecoder.decode(3481);

    private ScreenRenderer() {
    }

    public static void renderOverlay(class_332 ctx, float tick, float visibility, float closeProgress) {
        class_310 mc = class_310.method_1551();
        // Without the client or its window nothing can be sized, so the overlay is skipped.
        if (mc == null || mc.method_22683() == null) {
            return;
        }
        float a = class_3532.method_15363(visibility, 0.0f, 1.0f);
        int fade = Math.round(a * 255.0f);
        // An alpha of 1 or less is invisible. Visibility 0.004 rounds to 1, so the overlay is
        // skipped.
        if (fade <= 1) {
            return;
        }
        int w = ctx.method_51421();
        int h = ctx.method_51443();
        if (w <= 0 || h <= 0) {
            return;
        }
        float p = class_3532.method_15363(closeProgress, 0.0f, 1.0f);
        // Fully closed means slid completely off screen, so nothing is drawn.
        if (p >= 1.0f) {
            return;
        }
        boolean slid = p > 0.0f;
        if (slid) {
            // smoothstep easing of the slide-up offset
            float eased = p * p * (3.0f - 2.0f * p);
            // Only pushed when sliding; the finally block pops under the same condition, so the
            // stack stays balanced.
            ctx.method_51448().method_22903();
            // Moves the content up by the eased fraction of the screen height. p = 0.25 eases to
            // 0.15625, which lifts it about 16% of h.
            ctx.method_51448().method_46416(0.0f, -eased * h, 0.0f);
        }
        // The finally block guarantees the pop even if some drawing step throws.
        try {
            renderContent(ctx, w, h, mc, tick, a, fade);
        } finally {
            if (slid) {
                ctx.method_51448().method_22909();
            }
        }
    }

    private static void renderContent(class_332 ctx, int w, int h, class_310 mc, float tick, float alpha, int fade) {
        // tick, clamped to 0 to 1, is the bar's fill fraction and picks the level name.
        float align = class_3532.method_15363(tick, 0.0f, 1.0f);
        // A tint built from alpha, passed to every textured draw so the logo and text fade with
        // the overlay.
        int base = class_9848.method_61317(alpha);

        double gui = mc.method_22683().method_4495();
        // A non-positive scale would break the divisions in toPixels and drawSprite, so it is
        // treated as 1.
        if (gui <= 0.0) {
            gui = 1.0;
        }
        // Integer scale for the text rasterizer, at least 1. A scale of 2.5 rounds to 3.
        int scale = Math.max(1, (int) Math.round(gui));

        float cw = (float) (w * gui);
        float ch = (float) (h * gui);
        // Fits the 1920×1080 reference inside the screen. At 2560×1440, s is 1.333; at 1920×1200
        // the width limits it to 1.0.
        float s = Math.min(cw / 1920.0f, ch / 1080.0f);
        // A zero-sized layout would give nothing visible.
        if (s <= 0.0f) {
            return;
        }

        // The background and logo go first so the corners and text draw over them.
        drawBackground(ctx, w, h, fade);
        drawLogo(ctx, w, h, base);
        drawCorners(ctx, w, h, s, gui, fade);
        drawTitleRow(ctx, cw, ch, s, gui, scale, base);
        drawSlider(ctx, cw, ch, s, gui, scale, base, alpha, align);
        drawSubtitle(ctx, cw, ch, s, gui, scale, base);
    }

    /**
     * Drops the cached text textures so later frames rasterize them again.
     */
    public static void reload() {
        TextLayout.clearCache();
    }

    private static void drawBackground(class_332 ctx, int w, int h, int alpha) {
        // The middle color ends the upper band and starts the lower one, so the split at 55% of
        // the height has no visible seam.
        int split = Math.round(h * 0.55f);
        ctx.method_25296(0, 0, w, split, withAlpha(alpha, TOP_COLOR), withAlpha(alpha, MID_COLOR));
        ctx.method_25296(0, split, w, h, withAlpha(alpha, MID_COLOR), withAlpha(alpha, BOTTOM_COLOR));
    }

    private static void drawLogo(class_332 ctx, int w, int h, int base) {
        // When no logo texture is available the logo is simply left out.
        TextLayout.Result logo = TextLayout.renderLogo(SHADOW_COLOR, 0.06f);
        if (logo == null) {
            return;
        }
        // The logo is stretched to 92% by 76% of the screen, centered horizontally and centered
        // vertically at 42% of the height.
        int texW = Math.round(w * 0.92f);
        int texH = Math.round(h * 0.76f);
        int lx = (w - texW) / 2;
        int ly = Math.round(h * 0.42f) - texH / 2;
        ctx.method_25293(class_1921::method_62277, logo.texture(), lx, ly, 0.0f, 0.0f,
                texW, texH, logo.width(), logo.height(), logo.width(), logo.height(), base);
    }

    private static void drawCorners(class_332 ctx, int w, int h, float s, double gui, int alpha) {
        // len is the inset from the screen corner, arm is the bracket length (at least 2) and th
        // is the thickness (at least 1). Only the top-left and bottom-right brackets are drawn, at
        // 35% of the overlay alpha.
        int len = toPixels(24.0f * s, gui);
        int arm = Math.max(2, toPixels(18.0f * s, gui));
        int th = Math.max(1, toPixels(s, gui));
        int color = withAlpha(Math.round(alpha * 0.35f), SHADOW_COLOR);
        ctx.method_25294(len, len, len + arm, len + th, color);
        ctx.method_25294(len, len, len + th, len + arm, color);
        ctx.method_25294(w - len - arm, h - len - th, w - len, h - len, color);
        ctx.method_25294(w - len - th, h - len - arm, w - len, h - len, color);
    }

    private static void drawTitleRow(class_332 ctx, float cw, float ch, float s, double gui, int scale, int base) {
        int mainSize = Math.max(8, Math.round(72.0f * s));
        int hintSize = Math.max(5, Math.round(12.0f * s));
        TextLayout.Result main = TextLayout.renderText(TextLayout.Font.TITLE, StringDecoder.decode(39), mainSize,
                TITLE_COLOR, -0.04f, scale);
        TextLayout.Result suffix = TextLayout.renderText(TextLayout.Font.TITLE, StringDecoder.decode(165), mainSize,
                SHADOW_COLOR, 0.0f, scale);
        TextLayout.Result hint = TextLayout.renderText(TextLayout.Font.CAPTION, StringDecoder.decode(3480), hintSize,
                ACCENT_COLOR, 0.42f, scale);
        // Without the main title the whole row is skipped, even when the suffix or hint exist.
        if (main == null) {
            return;
        }

        // Visible glyph height: the sprite height minus the padding on both sides.
        float mainH = main.height() - main.padding() * 2.0f;
        float hintH = hint == null ? 0.0f : hint.height() - hint.padding() * 2.0f;
        float gap = hint == null ? 0.0f : 10.0f * s;
        // Centers the title, gap and hint as one block on 44% of the height. The gap is dropped
        // when there is no hint.
        float startY = ch * 0.44f - (mainH + gap + hintH) / 2.0f;
        // Centers the title and suffix as one run, with the suffix starting where the title
        // advance ends.
        float startX = cw / 2.0f - (main.advance() + (suffix == null ? 0.0f : suffix.advance())) / 2.0f;

        // drawSprite takes a baseline and subtracts the ascent, so this places the sprite top at
        // startY minus padding and the visible glyphs at startY.
        float mainY = startY + (main.ascent() - main.padding());
        drawSprite(ctx, main, startX, mainY, gui, base);
        if (suffix != null) {
            drawSprite(ctx, suffix, startX + main.advance(), mainY, gui, base);
        }
        if (hint != null) {
            float hintY = startY + mainH + gap + (hint.ascent() - hint.padding());
            drawSprite(ctx, hint, cw / 2.0f - hint.advance() / 2.0f, hintY, gui, base);
        }
    }

    private static void drawSlider(class_332 ctx, float cw, float ch, float s, double gui, int scale, int base, float alpha, float align) {
        int nameSize = Math.max(5, Math.round(12.5f * s));
        int pctSize = Math.max(5, Math.round(11.5f * s));
        TextLayout.Result name = TextLayout.renderText(TextLayout.Font.VALUE, levelName(align), nameSize, LABEL_COLOR, 0.0f, scale);
        // Percentage of the fill, rounded. An align of 0.426 shows "43%".
        TextLayout.Result pct = TextLayout.renderText(TextLayout.Font.LABEL, Math.round(align * 100.0f) + "%", pctSize, HIGHLIGHT_COLOR, 0.0f, scale);

        float trackW = 460.0f * s;
        float barLeft = cw / 2.0f - trackW / 2.0f;

        // The level-name row sits 200 reference units above the bottom. The track is stacked
        // upward from it.
        float labelY = ch - 200.0f * s;
        float nameY = labelY;
        float trackY = labelY;
        if (name != null) {
            // Lowers the baseline so the name's visible bottom, above its bottom padding, lands
            // exactly on labelY.
            nameY = labelY - (name.height() - name.padding() - name.ascent());
            float nameH = name.ascent() - name.padding();
            // Top of the name's visible glyphs. The track goes above this point.
            trackY = nameY - nameH;
        }
        float trackH = Math.max(1.0f, 3.0f * s);
        // Leaves a 12-unit gap above the name and a track at least 1 unit tall.
        trackY = trackY - 12.0f * s - trackH;

        int x0 = toPixels(barLeft, gui);
        int x1 = toPixels(barLeft + trackW, gui);
        int y0 = toPixels(trackY, gui);
        // The track is at least one GUI pixel tall however small s gets.
        int y1 = y0 + Math.max(1, (int) Math.round(trackH / gui));
        // The empty track is white at 8% of the overlay alpha.
        int track = withAlpha(Math.round(alpha * 255.0f * 0.08f), 0xFFFFFF);
        drawBeveledRect(ctx, x0, y0, x1, y1, track);

        int fillX = toPixels(barLeft + trackW * align, gui);
        // The fill is skipped when it would end at or before the track start, as at 0%.
        if (fillX > x0) {
            int glow = Math.max(1, toPixels(12.0f * s, gui));
            int sym = Math.round(alpha * 255.0f * 0.42f);
            // Soft glow bands fade out above and below the filled part. They are skipped once
            // their alpha is 2 or less.
            if (sym > 2) {
                ctx.method_25296(x0, y0 - glow, fillX, y0, withAlpha(0, SHADOW_COLOR), withAlpha(sym, SHADOW_COLOR));
                ctx.method_25296(x0, y1, fillX, y1 + glow, withAlpha(sym, SHADOW_COLOR), withAlpha(0, SHADOW_COLOR));
            }
            int fill = withAlpha(Math.round(alpha * 255.0f), SHADOW_COLOR);
            drawBeveledRect(ctx, x0, y0, fillX, y1, fill);
        }

        if (name != null) {
            drawSprite(ctx, name, barLeft, nameY, gui, base);
        }
        if (pct != null) {
            // Right-aligned to the track end, on the same baseline as the name.
            drawSprite(ctx, pct, barLeft + trackW - pct.advance(), nameY, gui, base);
        }
    }

    private static void drawSubtitle(class_332 ctx, float cw, float ch, float s, double gui, int scale, int base) {
        int upperSize = Math.max(5, Math.round(9.5f * s));
        int lowerSize = Math.max(5, Math.round(10.5f * s));
        TextLayout.Result upper = TextLayout.renderText(TextLayout.Font.LABEL, StringDecoder.decode(39), upperSize, PANEL_COLOR, 0.0f, scale);
        TextLayout.Result lower = TextLayout.renderText(TextLayout.Font.VALUE, StringDecoder.decode(3481), lowerSize, HINT_COLOR, 0.0f, scale);

        float bottom = ch - 44.0f * s;
        if (lower != null) {
            float lh = lower.height() - lower.padding() * 2.0f;
            float ly = bottom - lh;
            drawSprite(ctx, lower, cw / 2.0f - lower.advance() / 2.0f, ly + (lower.ascent() - lower.padding()), gui, base);
            bottom = ly - 6.0f * s;
        }
        if (upper != null) {
            float uh = upper.height() - upper.padding() * 2.0f;
            float uy = bottom - uh;
            drawSprite(ctx, upper, cw / 2.0f - upper.advance() / 2.0f, uy + (upper.ascent() - upper.padding()), gui, base);
        }
    }

    private static void drawSprite(class_332 ctx, TextLayout.Result logoState, float x, float y, double gui, int base) {
        // The sprite origin is found from the baseline position by removing the padding and the
        // ascent. Both the origin and the size are divided by gui, so a 300-pixel-wide texture at
        // scale 2 covers 150 GUI units, and at least 1.
        int ix = toPixels(x - logoState.padding(), gui);
        int iy = toPixels(y - logoState.ascent(), gui);
        int w = Math.max(1, (int) Math.round(logoState.width() / gui));
        int h = Math.max(1, (int) Math.round(logoState.height() / gui));
        ctx.method_25293(class_1921::method_62277, logoState.texture(), ix, iy, 0.0f, 0.0f,
                w, h, logoState.width(), logoState.height(), logoState.width(), logoState.height(), base);
    }

    private static int toPixels(float value, double gui) {
        // Converts a pixel-space value to GUI units by dividing and rounding. 48 at scale 2 gives
        // 24.
        return (int) Math.round(value / gui);
    }

    private static void drawBeveledRect(class_332 ctx, int x0, int y0, int x1, int y1, int color) {
        // With 2 pixels or fewer in either direction there is no room for a bevel, so the rect is
        // filled plainly.
        if (x1 - x0 <= 2 || y1 - y0 <= 2) {
            ctx.method_25294(x0, y0, x1, y1, color);
            return;
        }
        // corner pixels are drawn with reduced alpha
        int top = color & 0xFFFFFF | (Math.round(((color >>> 24) & 0xFF) * 0.45f) << 24);
        // The center strip, two side strips and four corner pixels never overlap, so no pixel is
        // blended twice.
        ctx.method_25294(x0 + 1, y0, x1 - 1, y1, color);
        ctx.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, color);
        ctx.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, color);
        ctx.method_25294(x0, y0, x0 + 1, y0 + 1, top);
        ctx.method_25294(x0, y1 - 1, x0 + 1, y1, top);
        ctx.method_25294(x1 - 1, y0, x1, y0 + 1, top);
        ctx.method_25294(x1 - 1, y1 - 1, x1, y1, top);
    }

    private static int withAlpha(int opacity, int rgb) {
        // Clamps opacity to 0 to 255 and places it in the top byte, above the 24-bit RGB.
        return class_3532.method_15340(opacity, 0, 255) << 24 | rgb & 0xFFFFFF;
    }

    private static String levelName(float align) {
        // Four bands by fill fraction: below 0.33, below 0.66, below 0.999, and the rest. For
        // example, 0.5 falls in the second band and 1.0 in the last.
        if (align < 0.33f) {
            return StringDecoder.decode(3482);
        }
        if (align < 0.66f) {
            return StringDecoder.decode(3483);
        }
        if (align < 0.999f) {
            return StringDecoder.decode(3484);
        }
        return StringDecoder.decode(3485);
    }
}
