// The Discord integration, created at start. Nothing calls a member of it, and the Discord client
// it would talk to can't be had here, so it holds no connection and shows nothing.
package ru.seltaro.crystallvisual.client.integration.discord;

/**
 * Declares no fields or methods, so an instance carries no state and performs nothing.
 */
public class DiscordManager {
}
