/*
 * Keeps a static list of class_642 entries and answers lookups against it. getServers returns a
 * new list each call, so edits to a result do not reach SERVERS, although the entries themselves
 * are shared.
 */
package ru.seltaro.crystallvisual.util2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_642;

public class ServerRegistry {
    private static final List<class_642> SERVERS = new ArrayList<>();
    
    public static List<class_642> getServers() {
        return new ArrayList<>(SERVERS);
    }
    
    /**
     * Matches only when both field_3761 and field_3752 are equal. hasServer delegates here and
     * gives the same answer.
     */
    public static boolean containsServer(class_642 serverInfo) {
        if (serverInfo == null) return false;
        
        return SERVERS.stream().anyMatch(s -> 
            s.field_3761.equals(serverInfo.field_3761) && 
            s.field_3752.equals(serverInfo.field_3752));
    }
    
    public static boolean containsServerName(String name) {
        if (name == null) return false;
        
        for (class_642 server : SERVERS) {
            if (name.equals(server.field_3761)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first entry whose field_3761 equals name. It returns null when nothing matches
     * and when name is null.
     */
    public static class_642 findServerByName(String name) {
        if (name == null) return null;
        
        for (class_642 server : SERVERS) {
            if (name.equals(server.field_3761)) {
                return server;
            }
        }
        return null;
    }
    
    public static boolean hasServer(class_642 server) {
        return containsServer(server);
    }
    
    public static int getServerCount() {
        return SERVERS.size();
    }
}
