// Stand-in for the host (Minecraft): the saved server list; saving keeps the entries for the rest of the run, no file.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private static final List<class_642> SAVED = new ArrayList<>();

    private final class_310 client;
    private final List<class_642> servers = new ArrayList<>();
    private final List<class_642> hiddenServers = new ArrayList<>();

    public class_641(class_310 client) {
        this.client = client;
    }

    public void method_2981() {
        servers.clear();
        hiddenServers.clear();
        synchronized (SAVED) {
            for (class_642 saved : SAVED) {
                servers.add(saved.savedCopy());
            }
        }
    }

    /**
     * Hidden entries are neither saved nor loaded here; the game writes them to its file too.
     */
    public void method_2987() {
        synchronized (SAVED) {
            SAVED.clear();
            for (class_642 server : servers) {
                SAVED.add(server.savedCopy());
            }
        }
    }

    public class_642 method_2982(int index) {
        return servers.get(index);
    }

    public int method_2984() {
        return servers.size();
    }

    public void method_2988(class_642 server, boolean hidden) {
        (hidden ? hiddenServers : servers).add(server);
    }

    public void method_2983(class_642 server) {
        if (!servers.remove(server)) {
            hiddenServers.remove(server);
        }
    }
}
