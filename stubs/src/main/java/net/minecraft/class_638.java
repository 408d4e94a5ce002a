// Stand-in for the host (Minecraft): the client's world; keeps its entities and scoreboard, and no blocks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();
    private final class_269 scoreboard = new class_269();

    public void method_53875(class_1297 entity) {
        // Entities with the same id pile up here and lookups find the first one; Minecraft's
        // client world removes the old entity first.
        entities.add(entity);
    }

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) {
            if (entity.method_5628() == id) {
                return entity;
            }
        }
        return null;
    }

    public class_269 method_8428() {
        return scoreboard;
    }
}
