/*
 * A Toggle with a mutable horizontal and vertical float; the generated constructor takes them in
 * that order.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class AnglePair extends Toggle {

    @Getter
    @Setter
    private float horizontal;

    @Getter
    @Setter
    private float vertical;

}
