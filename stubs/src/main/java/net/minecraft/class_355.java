// Stand-in for the host (Minecraft): player list HUD; keeps its header and footer, draws nothing.
package net.minecraft;

public class class_355 {
    private final class_310 client;
    private class_2561 header;
    private class_2561 footer;

    public class_355(class_310 client) {
        this.client = client;
    }
}
