/*
 * Plain holder pairing a module name and description with its key binding; Lombok generates the
 * all-args constructor and getters.
 */
package ru.seltaro.crystallvisual.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

import ru.seltaro.crystallvisual.util.ChargeState;

@AllArgsConstructor
@Getter
public class ModuleInfo {
    private String name;
    private String description;
    private ChargeState keyBind;
}
