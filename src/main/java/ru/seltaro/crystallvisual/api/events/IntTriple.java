/*
 * Holds three ints set by the constructor in first, second, third order; with no setters, they
 * stay fixed after construction.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

public class IntTriple extends Toggle {

    @Getter
    private int first;

    @Getter
    private int second;

    @Getter
    private int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

}
