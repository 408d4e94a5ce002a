/*
 * Checks ToggleElement and BindElement placed at x 10, y 20, 120 wide and 16 high. Only a left
 * click on the switch near the right edge flips a BooleanSetting, and the scaled layout moves that
 * switch. The bind box must be clicked before it records a key or a mouse button. Each test starts
 * the client outside a world with RenderScale off, so coordinates are unscaled unless a test turns
 * scaling on.
 */
package ru.seltaro.crystallvisual.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui.settings.color.BindElement;
import ru.seltaro.crystallvisual.gui.settings.color.ToggleElement;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.util.ChargeState;

/**
 * The click GUI's setting widgets, as a module's settings window creates them: a click changes the
 * setting.
 */
class ClickGuiTest {
    @BeforeEach
    void started() {
        TestClient.start();
        TestClient.leaveWorld();
        RenderScale.disable();
    }

    /**
     * Gives each widget the same bounds, from which the click points below are derived.
     */
    private static void place(Component widget) {
        widget.setX(10.0f);
        widget.setY(20.0f);
        widget.setWidth(120.0f);
        widget.setHeight(16.0f);
    }

    @Test
    void aLeftClickOnTheSwitchFlipsTheSettingAndOtherClicksDoNot() {
        BooleanSetting setting = new BooleanSetting("probe", false);
        ToggleElement toggle = new ToggleElement(setting);
        place(toggle);
        // x = 10 + 120 - 12 = 118 and y = 24 fall on the switch, but button 1 must not flip it.
        toggle.mouseClicked(10.0f + 120.0f - 12.0f, 24.0f, 1);
        assertFalse(setting.getValue(), "a right click");
        // A left click at x 15 lands on the label side and must not flip the switch.
        toggle.mouseClicked(15.0f, 24.0f, 0);
        assertFalse(setting.getValue(), "a click on the label");
        toggle.mouseClicked(10.0f + 120.0f - 12.0f, 24.0f, 0);
        assertTrue(setting.getValue());
    }

    @Test
    void theScaledLayoutMovesTheSwitch() {
        BooleanSetting setting = new BooleanSetting("probe", false);
        ToggleElement toggle = new ToggleElement(setting);
        place(toggle);
        // With scaling on, the switch sits at x = 10 + 120 - 30 = 100 and y = 30. The finally
        // block turns scaling off so later tests start unscaled.
        RenderScale.enable();
        try {
            toggle.mouseClicked(10.0f + 120.0f - 30.0f, 30.0f, 0);
            assertTrue(setting.getValue());
        } finally {
            RenderScale.disable();
        }
    }

    @Test
    void theBindBoxListensAfterAClickAndTakesTheNextKeyOrButton() {
        // A ChargeState of -1 starts pending, with no bind.
        KeyBindSetting setting = new KeyBindSetting("probe", new ChargeState(-1, false));
        BindElement bind = new BindElement(setting);
        place(bind);
        // The bind box's x: 10 + 120 - 24 = 106.
        float boxX = 10.0f + 120.0f - 24.0f;
        // A key press before the box is clicked is ignored and leaves the bind pending.
        bind.keyPressed(GLFW.GLFW_KEY_K, 0, 0);
        assertTrue(setting.getValue().isPending(), "not listening yet");

        // After a click on the box, the next key press binds K. isResolved stays false for a
        // keyboard bind.
        bind.mouseClicked(boxX, 28.0f, 0);
        bind.keyPressed(GLFW.GLFW_KEY_K, 0, 0);
        assertEquals(GLFW.GLFW_KEY_K, setting.getValue().getValue());
        assertFalse(setting.getValue().isResolved());

        // A click on the box, then a right click anywhere (here at x 15), binds mouse button 1 and
        // marks it resolved.
        bind.mouseClicked(boxX, 28.0f, 0);
        bind.mouseClicked(15.0f, 28.0f, 1);
        assertTrue(setting.getValue().isResolved(), "a mouse button binds as a mouse bind");
        assertEquals(1, setting.getValue().getValue());

        // Escape while listening returns the bind to pending.
        bind.mouseClicked(boxX, 28.0f, 0);
        bind.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertTrue(setting.getValue().isPending(), "Escape clears the bind");
    }
}
