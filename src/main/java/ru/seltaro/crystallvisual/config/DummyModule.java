/*
 * Inert ClientAccess implementation: isActive always returns false, update, onEnable and onDisable
 * have empty bodies, and getLabel returns the result of a.a.a.a.a.e.d(3).
 */
package ru.seltaro.crystallvisual.config;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

public class DummyModule implements ClientAccess {
    public boolean isActive() {
        return false;
    }
    public String getLabel() {
        return a.a.a.a.a.e.d(3);
    }

    public void update(boolean check, String mode) {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
