/*
 * Reorders a class_641 so that the ServerRegistry entries come first in registry order, followed
 * by the remaining original entries in their old order. Entries are matched by field_3761.
 * isIndexInSortedRange tells callers which indices fall in that leading block.
 */
package ru.seltaro.crystallvisual.util2;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_641;
import net.minecraft.class_642;

public class ServerListSorter {
    public static void sortServerList(class_641 serverList) {
        if (serverList == null) return;
        
        int registeredCount = ServerRegistry.getServerCount();
        if (registeredCount == 0) return;
        
        // Only the overlapping prefix is compared. With registry [A, B] and list [A], nothing
        // differs and the list is left as is.
        boolean needsSorting = false;
        for (int i = 0; i < Math.min(registeredCount, serverList.method_2984()); i++) {
            class_642 server = serverList.method_2982(i);
            class_642 registered = ServerRegistry.getServers().get(i);
            if (!server.field_3761.equals(registered.field_3761)) {
                needsSorting = true;
                break;
            }
        }
        
        if (!needsSorting) return;
        
        List<class_642> originalList = new ArrayList<>();
        for (int i = 0; i < serverList.method_2984(); i++) {
            originalList.add(serverList.method_2982(i));
        }
        
        List<class_642> newList = new ArrayList<>();
        
        // Registered entries are added as new class_642 objects built from field_3752 and
        // field_3761 with field_45611, not as the registry instances. With registry [A, B] and
        // list [C, A], the result is [A', B', C].
        for (int i = 0; i < registeredCount; i++) {
            class_642 registered = ServerRegistry.getServers().get(i);
            newList.add(new class_642(registered.field_3752, registered.field_3761, class_642.class_8678.field_45611));
        }
        
        // Originals whose field_3761 appears in the registry are dropped, because their copies
        // were already placed above.
        for (class_642 original : originalList) {
            boolean isRegistered = false;
            for (class_642 registered : ServerRegistry.getServers()) {
                if (original.field_3761.equals(registered.field_3761)) {
                    isRegistered = true;
                    break;
                }
            }
            
            if (!isRegistered) {
                newList.add(original);
            }
        }
        
        // Removes from the front until the list is empty, then re-adds every entry in the new
        // order, passing false to method_2988.
        while (serverList.method_2984() > 0) {
            serverList.method_2983(serverList.method_2982(0));
        }

        for (class_642 server : newList) {
            serverList.method_2988(server, false);
        }
    }
    
    /**
     * True only for indices below both the registry size and the current list size.
     */
    public static boolean isIndexInSortedRange(class_641 serverList, int index) {
        return index >= 0 && index < Math.min(ServerRegistry.getServerCount(), serverList.method_2984());
    }
}
