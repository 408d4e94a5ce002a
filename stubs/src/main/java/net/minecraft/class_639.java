// Stand-in for the host (Minecraft): a server address (host and port, 25565 when none is given).
package net.minecraft;

public final class class_639 {
    private final String host;
    private final int port;

    private class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static class_639 method_2950(String address) {
        String text = address == null ? "" : address.trim();
        int colon = text.lastIndexOf(':');
        if (colon > 0 && text.indexOf(':') == colon) {
            try {
                return new class_639(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                // A bad port keeps the whole text as the host here; the game's parser yields its
                // invalid address instead.
                return new class_639(text, 25565);
            }
        }
        return new class_639(text, 25565);
    }

    public String method_2952() {
        return host;
    }

    public int method_2954() {
        return port;
    }
}
