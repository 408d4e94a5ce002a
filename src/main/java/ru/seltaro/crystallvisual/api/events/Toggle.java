/*
 * Base for the event holder classes: an active flag, false on construction, changed only by
 * activate and deactivate.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

public class Toggle {

    @Getter
    private boolean active;

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

}
