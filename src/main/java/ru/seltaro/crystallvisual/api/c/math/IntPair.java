/*
 * Holds two ints, exposed through Lombok getters and an all-arguments constructor, and calls the
 * inherited activate when refresh runs.
 */
package ru.seltaro.crystallvisual.api.c.math;

import lombok.AllArgsConstructor;
import lombok.Getter;

import ru.seltaro.crystallvisual.api.events.Toggle;

@Getter
@AllArgsConstructor
public class IntPair extends Toggle {
    private int first, second;

    public void refresh() {
        this.activate();
    }
}
