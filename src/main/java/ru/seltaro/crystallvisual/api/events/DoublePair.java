/*
 * A Toggle with two doubles set only by the constructor; reset activates the inherited flag and
 * leaves both values unchanged.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

public class DoublePair extends Toggle {

    @Getter
    private double first;

    @Getter
    private double second;

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public void reset() {
        activate();
    }

}
