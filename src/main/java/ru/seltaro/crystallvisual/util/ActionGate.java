/*
 * Decides whether a key press toggles InterfaceModule. The press must match that module's key
 * bind, come with no screen or one of the two GUI screens open, and not clash with binding or
 * editing in the GUIs. Accepted presses toggle at most once per 120 ms, and the last toggle time
 * is kept in one static field shared by all callers.
 */
package ru.seltaro.crystallvisual.util;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.config.PanelLayout;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui2.ModuleWidget;
import ru.seltaro.crystallvisual.gui2.ModuleWindow;
import ru.seltaro.crystallvisual.gui2.ThemeScreenModule;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

public final class ActionGate {
    public static final int DEFAULT_KEY = 344;
    private static final int DEFAULT_SCAN_CODE = 54;
    /**
     * 120 ms in nanoseconds, compared against System.nanoTime differences.
     */
    private static final long COOLDOWN_NANOS = 120_000_000L;
    private static long lastTriggerNanos = 0L;

    private ActionGate() {}

    /**
     * Returns true when the press was handled, either toggled or swallowed by the cooldown.
     * Returns false for non-press actions (GLFW press is 1), negative keys, no app, panic mode, no
     * module, a non-matching key or a blocking GUI state.
     */
    public static boolean tryTrigger(int key, int scanCode, int action) {
        if (action != 1 || key < 0) return false;
        CrystallVisual app = CrystallVisual.getInstance();
        if (app == null || app.isPanic() || app.getModuleManager() == null) return false;
        InterfaceModule interfaceModule = app.getModuleManager().getModule(InterfaceModule.class);
        if (interfaceModule == null) return false;
        if (!hasEntryAt(interfaceModule, key, scanCode)) return false;
        if (!isGuiScreenOpen()) return false;
        if (shouldBlock(app)) return false;

        // Presses within the cooldown are consumed without toggling again.
        long now = System.nanoTime();
        if (now - lastTriggerNanos < COOLDOWN_NANOS) return true;
        lastTriggerNanos = now;
        interfaceModule.toggle();
        return true;
    }

    public static boolean isActiveAt(InterfaceModule interfaceModule, int key) {
        return hasEntryAt(interfaceModule, key, -1);
    }

    /**
     * Only the key code is compared, through the bind's matchesValue; scanCode is not consulted,
     * so isActiveAt can pass -1.
     */
    public static boolean hasEntryAt(InterfaceModule interfaceModule, int key, int scanCode) {
        var keyBind = interfaceModule.getKeyBind();
        if (keyBind == null) return false;
        return keyBind.matchesValue(key);
    }

    /**
     * Blocks while a module widget is capturing a bind, the theme screen is visible, any panel has
     * an active component, or the click GUI is open and interactive.
     */
    private static boolean shouldBlock(CrystallVisual app) {
        if (ModuleWidget.isAnyBinding()) return true;

        CrystallVisualScreen legacyScreen = ThemeScreenModule.getInstance().getScreen();
        if (legacyScreen != null && legacyScreen.isVisible()) return true;

        for (ModuleWindow panel : PanelLayout.getPanels()) {
            if (panel.hasActiveComponent()) return true;
        }

        ClickGuiScreen clickGui = app.getClickGui();
        return clickGui != null && clickGui.isOpen() && clickGui.isInteractive();
    }

    /**
     * Also true when no screen is open at all. False when not in game, or when the app or its
     * click GUI is missing.
     */
    public static boolean isGuiScreenOpen() {
        if (!InterfaceModule.isInGame()) return false;
        CrystallVisual app = CrystallVisual.getInstance();
        if (app == null) return false;
        ClickGuiScreen clickGui = app.getClickGui();
        ThemeScreenModule screenModule = ThemeScreenModule.getInstance();
        if (clickGui == null) return false;
        class_310 mc = class_310.method_1551();
        return mc.field_1755 == null || mc.field_1755 == clickGui || mc.field_1755 == screenModule.getScreen();
    }
}
