// Stand-in for the host (Minecraft): the play connection; no server is reached: keeps the player list and what the client sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> playerListEntries = new LinkedHashMap<>();
    private final List<class_2596<?>> sentPackets = new ArrayList<>();
    private final List<String> sentChat = new ArrayList<>();
    private final List<String> sentCommands = new ArrayList<>();
    private final class_5455 registryManager = new class_5455() {
    };
    private final class_642 serverInfo;
    private String brand;

    public class_634(class_642 serverInfo) {
        this.serverInfo = serverInfo;
    }

    public class_642 method_45734() {
        return serverInfo;
    }

    public String method_52790() {
        return brand;
    }

    public class_5455 method_29091() {
        return registryManager;
    }

    public Collection<class_640> method_2880() {
        return playerListEntries.values();
    }

    public Collection<class_640> method_45732() {
        return playerListEntries.values();
    }

    public class_640 method_2871(UUID id) {
        return playerListEntries.get(id);
    }

    public class_640 method_2874(String name) {
        for (class_640 entry : playerListEntries.values()) {
            if (entry.method_2966().getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The game writes the packet to the server connection; here it is only appended to a list that
     * nothing in this stub reads.
     */
    public void method_52787(class_2596<?> packet) {
        sentPackets.add(packet);
    }

    public void method_45729(String message) {
        sentChat.add(message);
    }

    public void method_45730(String command) {
        sentCommands.add(command);
    }
}
