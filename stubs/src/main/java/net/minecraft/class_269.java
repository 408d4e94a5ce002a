// Stand-in for the host (Minecraft): scoreboard; holds objectives by slot, player teams and entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    /**
     * Nothing in this stub fills these maps, so every lookup gives null or an empty collection.
     */
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> playerTeams = new HashMap<>();
    private final Map<class_266, List<class_9011>> entries = new HashMap<>();

    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    public class_268 method_1164(String playerName) {
        return playerTeams.get(playerName);
    }

    public class_9013 method_55430(class_1657 holder, class_266 objective) {
        String name = holder.method_5820();
        for (class_9011 entry : entries.getOrDefault(objective, List.of())) {
            if (entry.comp_2127().equals(name)) {
                int value = entry.comp_2128();
                return () -> value;
            }
        }
        return null;
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        return new ArrayList<>(entries.getOrDefault(objective, List.of()));
    }
}
