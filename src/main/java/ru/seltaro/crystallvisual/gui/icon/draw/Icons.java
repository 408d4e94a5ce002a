/*
 * Draws named UI icons as single glyphs from the accent MSDF font, each centred on a given point.
 * Every public icon method picks a fixed codepoint and a size factor applied to `r`, then goes
 * through `drawGlyph` and `drawText`. `drawText` measures the glyph at the requested pixel size,
 * offsets it so its box is centred on (cx, cy), and hands the result to `RenderUtil.drawText`. The
 * class holds no state, so icons can be drawn in any order from any render pass that has a matrix
 * stack.
 */
package ru.seltaro.crystallvisual.gui.icon.draw;

import java.awt.Color;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.fonts.Font2;

public final class Icons {

	/**
	 * The private constructor keeps this static-only holder from being instantiated.
	 */
	private Icons() {
	}

	// Does nothing
	public static void setScale(float scale) {
	}

	/**
	 * Centres `icon` on (cx, cy) at `fontSizePx`. Width and height are measured on the passed
	 * `Font`, and drawing uses the sized `Font2` from `atSize`. `drawGlyph` is the only caller
	 * here and always passes `MsdfFonts.accentFont`, so the vertical offset below applies to every
	 * icon in this class.
	 */
	private static void drawText(class_4587 matrices, Font font2, String icon, float cx, float cy, float fontSizePx, Color color) {
		Font2 font = font2.atSize(fontSizePx);
		// The accent font is shifted up slightly to center its glyphs
		float iconOffsetY = (font2 == MsdfFonts.accentFont) ? fontSizePx * 0.0625f : 0f;
		// Half the measured width is subtracted to centre horizontally. With cx = 50 and a glyph
		// 12 px wide, left = 44.
		float left = cx - font2.getWidth(icon, fontSizePx) / 2f;
		// Half the line height is subtracted, and so is the accent offset. With cy = 40, height 16
		// and size 16, this gives 40 - 8 - 1 = 31.
		float baseline = cy - font2.getHeight(fontSizePx) / 2f - iconOffsetY;
		RenderUtil.drawText(matrices, font, icon, left, baseline, color);
	}

	/**
	 * Wraps one `char` in a one-character string so that glyphs in the private-use range can go
	 * through the ordinary text path.
	 */
	private static void drawGlyph(class_4587 matrices, char codepoint, float cx, float cy, float fontSize, Color color) {
		drawText(matrices, MsdfFonts.accentFont, String.valueOf(codepoint), cx, cy, fontSize, color);
	}

	/**
	 * `r` is used directly as the font size in pixels, so callers pass the icon's full size, not a
	 * radius in the geometric sense.
	 */
	public static void search(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF002, cx, cy, r, color);
	}

	public static void sliders(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF1DE, cx, cy, r, color);
	}

	public static void ellipsis(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF141, cx, cy, r, color);
	}

	public static void close(class_4587 matrices, float cx, float cy, float r, Color color) {
		// This icon and `check` are drawn at 0.92 of `r`. With r = 10 the font size is 9.2 and the
		// accent offset is 0.575.
		drawGlyph(matrices, (char) 0xF00D, cx, cy, r * 0.92f, color);
	}

	public static void check(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF00C, cx, cy, r * 0.92f, color);
	}

	public static void chevronDown(class_4587 matrices, float cx, float cy, float r, Color color) {
		// The three chevrons share the 0.85 factor, which keeps them matched in size when used
		// together.
		drawGlyph(matrices, (char) 0xF078, cx, cy, r * 0.85f, color);
	}

	public static void chevronUp(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF077, cx, cy, r * 0.85f, color);
	}

	public static void chevronLeft(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF053, cx, cy, r * 0.85f, color);
	}

	public static void users(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF0C0, cx, cy, r, color);
	}

	public static void mapMarker(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF3C5, cx, cy, r, color);
	}

	public static void arrowLeft(class_4587 matrices, float cx, float cy, float r, Color color) {
		// The arrows, `plus` and `play` use 0.9 of `r`, while `trash`, `link`, `sync`, `list` and
		// `signOut` use 0.95. Each remaining icon uses `r` unchanged.
		drawGlyph(matrices, (char) 0xF060, cx, cy, r * 0.9f, color);
	}

	public static void arrowRight(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF061, cx, cy, r * 0.9f, color);
	}

	public static void plus(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF067, cx, cy, r * 0.9f, color);
	}

	public static void cog(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF013, cx, cy, r, color);
	}

	public static void trash(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF2ED, cx, cy, r * 0.95f, color);
	}

	public static void link(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF0C1, cx, cy, r * 0.95f, color);
	}

	public static void sync(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF021, cx, cy, r * 0.95f, color);
	}

	public static void list(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF03A, cx, cy, r * 0.95f, color);
	}

	public static void wifi(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF1EB, cx, cy, r, color);
	}

	public static void tint(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF043, cx, cy, r, color);
	}

	public static void user(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF007, cx, cy, r, color);
	}

	public static void music(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF001, cx, cy, r, color);
	}

	public static void desktop(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF108, cx, cy, r, color);
	}

	public static void keyboard(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF11C, cx, cy, r, color);
	}

	public static void globe(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF0AC, cx, cy, r, color);
	}

	public static void comment(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF075, cx, cy, r, color);
	}

	public static void home(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF5FD, cx, cy, r, color);
	}

	public static void hand(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF29A, cx, cy, r, color);
	}

	public static void database(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF1C0, cx, cy, r, color);
	}

	public static void info(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF05A, cx, cy, r, color);
	}

	public static void play(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF04B, cx, cy, r * 0.9f, color);
	}

	public static void flag(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF024, cx, cy, r, color);
	}

	public static void chart(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF080, cx, cy, r, color);
	}

	public static void trophy(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF091, cx, cy, r, color);
	}

	public static void cube(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF1B2, cx, cy, r, color);
	}

	public static void signOut(class_4587 matrices, float cx, float cy, float r, Color color) {
		drawGlyph(matrices, (char) 0xF08B, cx, cy, r * 0.95f, color);
	}
}
