// Stand-in for the Discord integration: the Discord client it would talk to is a host that is not
// here, so this holds no connection and shows nothing.
package ru.seltaro.crystallvisual.client.integration.discord;

public class DiscordManager {
}
