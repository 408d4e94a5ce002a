/*
 * Tests the global theme state. Switching to a theme must push its primary colour into ColorUtil
 * and into at least one of the interface module's colour settings. Setting an unknown name or null
 * must fall back to a theme rather than leave none active. Every colour is first forced to red, so
 * the later equality checks can only pass if the switch actually repainted them.
 */
package ru.seltaro.crystallvisual.gui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;

/** Theme switching: the theme's colours reach the drawing colours and the interface module. */
class ThemeTest {
    private InterfaceModule ui;

    @BeforeEach
    void started() {
        TestClient.start();
        ui = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);
    }

    @Test
    void switchingAThemePaintsItsColoursEverywhere() {
        ClientTheme theme = ClientTheme.DEFAULT;
        // Unless DEFAULT's primary colour is itself red, these red values make the checks below
        // fail whenever switchTheme leaves the colours alone.
        ColorUtil.setMainColor(Color.RED);
        for (Setting<?> setting : ui.getSettings()) {
            if (setting instanceof ColorSetting color) {
                color.setColor(Color.RED);
            }
        }
        ThemeState.switchTheme(theme);
        assertSame(theme, ThemeState.getActiveTheme());
        assertEquals(theme.getPrimaryColor(), ColorUtil.getMainColor());
        // Only one matching colour setting is required, not all of them.
        boolean painted = false;
        for (Setting<?> setting : ui.getSettings()) {
            if (setting instanceof ColorSetting color && color.getValue().equals(theme.getPrimaryColor())) {
                painted = true;
            }
        }
        assertTrue(painted, "the interface module keeps its red colours");
    }

    @Test
    void anUnknownThemeNameKeepsTheCurrentTheme() {
        ThemeState.setTheme(ClientTheme.DEFAULT);
        ThemeState.setThemeByName("no-such-theme");
        assertSame(ClientTheme.DEFAULT, ThemeState.getActiveTheme());
        // Null is expected to select DEFAULT, not to keep whatever was active before.
        ThemeState.setTheme(null);
        assertSame(ClientTheme.DEFAULT, ThemeState.getActiveTheme(), "null means the default theme");
    }
}
