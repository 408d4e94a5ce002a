/*
 * A Toggle with two mutable floats, passed to the constructor as first, second.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class FloatPair extends Toggle {
    @Getter
    @Setter
    private float first, second;

}
