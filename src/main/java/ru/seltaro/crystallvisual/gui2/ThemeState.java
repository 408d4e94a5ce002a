/*
 * Global, volatile record of the active client theme and the theme it is blending from. setTheme
 * is the full path: it records the old theme and a start time when the theme changes, applies the
 * theme's colors, passes it to InterfaceModule and saves the config. ThemeColors reads
 * previousTheme and getTransitionProgress to blend between the two.
 */
package ru.seltaro.crystallvisual.gui2;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

public final class ThemeState {

	/**
	 * Length of the color blend in milliseconds.
	 */
	private static final long transitionMillis = 340L;

	private static volatile ClientTheme currentTheme = ClientTheme.DEFAULT;
	private static volatile ClientTheme previousTheme = ClientTheme.DEFAULT;
	private static volatile long transitionStart = 0L;

	private static volatile boolean initialized = false;

	private ThemeState() {
	}

	public static ClientTheme getActiveTheme() {
		return currentTheme;
	}

	public static ClientTheme getPreviousTheme() {
		return previousTheme;
	}

	public static float getTransitionProgress() {
		// A start of 0 means no change has happened yet, so colors sit fully at the current theme.
		if (transitionStart <= 0L) {
			return 1F;
		}

		float progress = (System.currentTimeMillis() - transitionStart) / (float)transitionMillis;

		if (progress >= 1F) {
			return 1F;
		}

		// Cubic ease-out: at 170 ms, halfway, it gives 1 - 0.5^3 = 0.875, so the blend moves fast
		// and then settles.
		return (float)(1D - Math.pow(1D - Math.max(0F, progress), 3D));
	}

	public static ClientTheme getTheme() {
		return currentTheme;
	}

	public static void initialize() {
		// Applies colors once; setTheme and reapplyTheme also mark this done.
		if (initialized) {
			return;
		}

		applyThemeColors(currentTheme);
		initialized = true;
	}

	public static void setTheme(ClientTheme theme) {
		if (theme == null) {
			theme = ClientTheme.DEFAULT;
		}

		ClientTheme previous = currentTheme;

		// Setting the same theme starts no transition but still reapplies colors and saves.
		if (theme != previous) {
			previousTheme = previous;
			transitionStart = System.currentTimeMillis();
		}

		currentTheme = theme;
		applyThemeColors(theme);
		initialized = true;
		persistConfig();
	}

	public static void switchTheme(ClientTheme theme) {
		setTheme(theme);
	}

	public static void changeTheme(ClientTheme theme) {
		setTheme(theme);
	}

	public static void setThemeByName(String name) {
		ClientTheme theme = ClientTheme.fromName(name);

		// Only the field changes: no colors applied, no transition, no save; a null from fromName
		// leaves the theme as it was.
		if (theme != null) {
			currentTheme = theme;
		}
	}

	/**
	 * Re-applies the current theme colors without starting a theme transition.
	 */
	public static void reapplyTheme() {
		applyThemeColors(currentTheme);
		initialized = true;
	}

	private static void applyThemeColors(ClientTheme theme) {
		theme.apply();
		notifyModules(theme);
	}

	private static void notifyModules(ClientTheme theme) {
		CrystallVisual client = CrystallVisual.getInstance();

		if (client == null || client.getModuleManager() == null) {
			return;
		}

		InterfaceModule interfaceModule = client.getModuleManager().getModule(InterfaceModule.class);

		if (interfaceModule != null) {
			interfaceModule.applyTheme(theme);
		}

	}

	private static void persistConfig() {
		CrystallVisual client = CrystallVisual.getInstance();

		// Skipped while the config is loading, so a theme set during loading does not trigger a
		// save.
		if (client == null || client.getConfigManager() == null || client.isConfigLoading()) {
			return;
		}

		client.getConfigManager().save();
	}
}
