/*
 * Singleton that owns one CrystallVisualScreen, created with the instance and reused for every
 * open, and opens or closes it through client. "Open" means current and not closing, while
 * isCurrentScreen also counts a screen still playing its close.
 */
package ru.seltaro.crystallvisual.gui2;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.NoopClientAccess;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

public final class ThemeScreenModule implements ClientAccess {

	private static final ThemeScreenModule INSTANCE = new ThemeScreenModule();

	private final CrystallVisualScreen screen;

	private ThemeScreenModule() {
		screen = new CrystallVisualScreen();
	}

	public void onInit() {
	}

	public void openScreen() {
		if (!InterfaceModule.isInGame() || client == null) {
			return;
		}

		// The tick and reset run even when the screen is already current, so a repeat open
		// restarts it without pushing it again.
		NoopClientAccess.getInstance().onTick();
		screen.reset();

		if (client.field_1755 == screen) {
			return;
		}

		client.method_1507(screen);
	}

	public void closeScreen() {
		// Close is requested only while this screen is current and not already closing, so it runs
		// once per close.
		if (client == null || client.field_1755 != screen || screen.isClosing()) {
			return;
		}

		screen.close();
	}

	public boolean isScreenOpen() {
		return client != null && client.field_1755 == screen && !screen.isClosing();
	}

	public boolean isCurrentScreen() {
		return client != null && client.field_1755 == screen;
	}

	public boolean isAnimating() {
		return screen.isClosing();
	}

	public CrystallVisualScreen getScreen() {
		return screen;
	}

	public static ThemeScreenModule getInstance() {
		return INSTANCE;
	}
}
