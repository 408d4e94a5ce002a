// Stand-in for the host (Minecraft): multiplayer server list widget; holds its entries and the selection; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4267 {
    private final List<class_504> entries = new ArrayList<>();
    private class_504 selected;

    /** The selected entry, or null. */
    public class_504 method_25334() {
        return selected;
    }

    /** Rebuilds the entries from the server list, one per server; the selection is dropped. */
    public void method_20125(class_641 servers) {
        // Rebuilds only server entries in this stub, unlike Minecraft's list, which also rebuilds
        // its LAN scanning and LAN server entries.
        entries.clear();
        selected = null;
        for (int i = 0; i < servers.method_2984(); i++) {
            entries.add(new class_4270(servers.method_2982(i)));
        }
    }

    public abstract static class class_504 {
    }

    public static class class_4270 extends class_504 {
        private final class_642 server;

        public class_4270(class_642 server) {
            this.server = server;
        }
    }
}
