package ru.seltaro.crystallvisual.render;

/**
 * Subscribed to the event bus once at start-up. The code posts no event meant for it, so it
 * handles none.
 */
public class EventSubscriber {
}
