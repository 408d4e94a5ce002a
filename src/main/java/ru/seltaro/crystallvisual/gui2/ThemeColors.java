/*
 * Supplies the three GUI theme colors and an alpha variant, per thread. Without an override each
 * getter returns the ColorUtil color; after setOverride on the same thread it blends from
 * ThemeState's previous theme toward the override theme by ThemeState's transition progress, until
 * clearOverride removes it.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import ru.seltaro.crystallvisual.render.ColorUtil;

public final class ThemeColors {

	private static final ThreadLocal<ClientTheme> themeOverride = new ThreadLocal<>();

	private ThemeColors() {
	}

	public static void setOverride(ClientTheme theme) {
		// A null theme still installs an override, using ClientTheme.DEFAULT, so only
		// clearOverride restores the ColorUtil colors.
		themeOverride.set(theme == null ? ClientTheme.DEFAULT : theme);
	}

	public static void clearOverride() {
		themeOverride.remove();
	}

	public static Color getPrimaryColor() {
		ClientTheme theme = themeOverride.get();

		if (theme == null) {
			return ColorUtil.getMainColor();
		}

		return interpolate(ThemeState.getPreviousTheme().getPrimaryColor(), theme.getPrimaryColor());
	}

	public static Color getSecondaryColor() {
		ClientTheme theme = themeOverride.get();

		if (theme == null) {
			return ColorUtil.getBrightColor();
		}

		return interpolate(ThemeState.getPreviousTheme().getSecondaryColor(), theme.getSecondaryColor());
	}

	public static Color withAlpha(int alpha) {
		Color secondary = getSecondaryColor();

		// Alpha is clamped to 0..255; 300 becomes 255.
		return new Color(secondary.getRed(), secondary.getGreen(), secondary.getBlue(), Math.max(0, Math.min(255, alpha)));
	}

	public static Color getTertiaryColor() {
		ClientTheme theme = themeOverride.get();

		if (theme == null) {
			return ColorUtil.getBackgroundColor();
		}

		return interpolate(ThemeState.getPreviousTheme().getTertiaryColor(), theme.getTertiaryColor());
	}

	private static Color interpolate(Color from, Color to) {
		float progress = ThemeState.getTransitionProgress();

		// A null previous color or a finished transition returns the target unchanged.
		if (from == null || progress >= 1F) {
			return to;
		}

		int red = Math.round(from.getRed() + (to.getRed() - from.getRed()) * progress);
		int green = Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * progress);
		int blue = Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * progress);

		// Example: red 0 toward 200 at progress 0.5 gives 100. The result is opaque whatever
		// either input's alpha.
		return new Color(red, green, blue);
	}
}
