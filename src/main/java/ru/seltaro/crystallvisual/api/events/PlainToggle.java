/*
 * Like EmptyToggle, adds no members; only the inherited active flag is available.
 */
package ru.seltaro.crystallvisual.api.events;

public class PlainToggle extends Toggle {
}
