/*
 * Tests the interface module's click GUIs without a mouse. The modern panel's search is fed typed
 * characters, and its private card list is then read by reflection. Every GuiStyle is opened by
 * enabling the module and closed with Escape. The module only reports off, and the screen only
 * clears, after a frame is drawn once the fade has had time to end. The style setting is shared
 * client state, so it is put back to MODERN in finally, even when an assertion fails.
 */
package ru.seltaro.crystallvisual.gui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.combat.hitfeedback.TrailModule;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

/** The click GUIs the interface module opens: the modern one's search filters its cards, closing either turns the module off, and the key opens it again. */
class ModernGuiTest {

    @Test
    @SuppressWarnings("unchecked")
    void typingInTheSearchLeavesOnlyTheMatchingCardsOpen() throws ReflectiveOperationException {
        TestClient.start();
        ModuleListPanel panel = new ModuleListPanel(new ThemeSettings());
        Module trail = CrystallVisual.getInstance().getModuleManager().getModule(TrailModule.class);
        // The field is cleared and focused first so that the typed module name is the whole query
        // and the characters are taken by the field.
        panel.getSearchField().setText("");
        panel.getSearchField().setFocused(true);
        for (char letter : trail.getName().toCharArray()) {
            panel.handleCharTyped(letter, 0);
        }
        // A single animation update follows the typing. Every card is then checked: isForward must
        // be true for the trail module's card and false for each other card, with the module name
        // as the failure message.
        panel.updateAnimations();
        var cards = ModuleListPanel.class.getDeclaredField("moduleCards");
        cards.setAccessible(true);
        for (ModuleWidget card : (List<ModuleWidget>) cards.get(panel)) {
            assertEquals(card.getModule() == trail, card.getOpenAnimation().isForward(), card.getModule().getName());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theInterfaceModuleIsOffOnceItsGuiHasFadedOutOnEscapeAndItsKeyOpensItAgain() throws InterruptedException {
        TestClient.joinWorld();
        class_310 client = class_310.method_1551();
        InterfaceModule ui = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);
        EnumSetting<GuiStyle> style = null;
        // The style setting is found by the type of its value rather than by its position. If
        // several settings hold a GuiStyle, the last one found is used.
        for (Setting<?> setting : ui.getSettings()) {
            if (setting.getValue() instanceof GuiStyle) {
                style = (EnumSetting<GuiStyle>) setting;
            }
        }
        try {
            for (GuiStyle look : GuiStyle.values()) {
                style.setValue(look);
                ui.setEnabled(true);
                // The screen is captured right after enabling so the same instance can be compared
                // when the module's key toggle reopens it.
                class_437 screen = client.field_1755;
                assertTrue(ui.isEnabled(), look.name());
                screen.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                if (look == GuiStyle.MODERN) {
                    // A press during the fade-out turns the module off (the classic GUI opens again).
                    ui.toggle();
                    assertFalse(ui.isEnabled());
                }
                // The 300 ms wait lets the fade run out. The null-context frame then completes the
                // close, after which no screen may be open and the module must be off.
                Thread.sleep(300);
                screen.method_25394(null, 0, 0, 0.0f);
                assertNull(client.field_1755, look.name());
                assertFalse(ui.isEnabled(), look.name());
                ui.toggle();
                assertSame(screen, client.field_1755, look.name());
                assertTrue(ui.isEnabled(), look.name());
                // The screen is cleared directly so each style starts its iteration with nothing
                // open.
                client.method_1507(null);
            }
        } finally {
            style.setValue(GuiStyle.MODERN);
        }
    }
}
