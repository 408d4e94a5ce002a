/*
 * A single ClientAccess instance whose hooks do nothing: onScreenOpen and onTick have empty bodies
 * and isEnabled always returns false. The private constructor leaves the static instance, read
 * through the generated static getInstance, as the only way to get one.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;

public final class NoopClientAccess implements ClientAccess {

    @Getter
    private static final NoopClientAccess instance = new NoopClientAccess();

    private NoopClientAccess() {
    }

    public void onScreenOpen(CrystallVisualScreen linkGuiScreen) {

    }

    public void onTick() {

    }

    public boolean isEnabled() {
        return false;
    }

}
