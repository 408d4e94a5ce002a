/*
 * Record holding one icon string, whose hash is computed from that single component.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.Objects;

/**
 * @param icon Иконка уведомления
 */
public record NotificationIcon(String icon) {

    @Override
    public int hashCode() {
        return Objects.hash(icon);
    }
}
