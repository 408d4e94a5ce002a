/*
 * Holds the selected category and a pending flag through Lombok accessors; the current theme is
 * not stored here but read from and written to ThemeState.
 */
package ru.seltaro.crystallvisual.gui2;

import lombok.Getter;
import lombok.Setter;

import ru.seltaro.crystallvisual.model.ModuleCategory;

@Getter
@Setter
public final class ThemeSettings {

	private ModuleCategory theme = ModuleCategory.DEFAULT;

	private boolean pending = false;

	public ClientTheme getCurrentTheme() {
		return ThemeState.getActiveTheme();
	}

	public void setCurrentTheme(ClientTheme theme) {
		ThemeState.setTheme(theme);
	}

	public void syncFromTab(ModuleTab tab) {
		theme = tab.getCategory();
	}
}
