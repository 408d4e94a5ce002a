/*
 * Tests the single current notification that a module toggle produces, using ToggleModule in a
 * joined world. NotificationManager is a shared singleton, so it is cleared and the module is
 * switched off both before and after every test. The suppress flag on CrystallVisual is also reset
 * afterwards so that later tests get toggle feedback again.
 */
package ru.seltaro.crystallvisual.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;

/** The notification a module toggle shows. */
class NotificationsTest {
    private final NotificationManager notifications = NotificationManager.getInstance();
    private Module module;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        TestClient.joinWorld();
        module = CrystallVisual.getInstance().getModuleManager().getModule(ToggleModule.class);
        module.setEnabled(false);
        notifications.clear();
    }

    @AfterEach
    void off() {
        CrystallVisual.getInstance().setSuppressToggleFeedback(false);
        module.setEnabled(false);
        notifications.clear();
    }

    @Test
    void togglingAModuleShowsItsNameAndState() {
        module.toggle();
        // The notice text must be the module's translated name, not its plain name.
        assertEquals(module.getTranslatedName(), notifications.getCurrent().getText());
        assertTrue(notifications.getCurrent().isToggled());
        module.toggle();
        // The second toggle must replace the current notice with the off state straight away,
        // rather than queue behind the on notice.
        assertFalse(notifications.getCurrent().isToggled(), "the off notice replaces the on notice at once");
    }

    @Test
    void noNoticeWhileSuppressedOrOutsideAWorld() {
        CrystallVisual.getInstance().setSuppressToggleFeedback(true);
        module.toggle();
        CrystallVisual.getInstance().setSuppressToggleFeedback(false);
        // Neither toggle may leave a notice: the first runs while feedback is suppressed, and the
        // second runs outside a world.
        TestClient.leaveWorld();
        module.toggle();
        assertNull(notifications.getCurrent());
    }
}
