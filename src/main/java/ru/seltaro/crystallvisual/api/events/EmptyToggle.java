/*
 * Adds nothing to Toggle; only the inherited active flag is carried.
 */
package ru.seltaro.crystallvisual.api.events;

public class EmptyToggle extends Toggle {
}
