/*
 * Keeps its own class_641, created on the first event. The first time the screen in field_1755 is
 * a class_500, it adds every ServerRegistry entry that is missing from that list. All handling
 * runs on EmptyToggle events, received through the subscription made in the constructor.
 */
package ru.seltaro.crystallvisual.util2;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;

public class ServerListSync {
    private class_641 serverList;
    private boolean synced = false;

    public ServerListSync() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }
    
    @EventHandler
    public void onClientTick(EmptyToggle event) {
        class_310 mc = class_310.method_1551();
        
        // The list is created and method_2981 is called once, before any sync can read it.
        if (serverList == null) {
            serverList = new class_641(mc);
            serverList.method_2981();
        }
        
        if (mc.field_1755 instanceof class_500 && !synced) {
            syncServerList();
            // synced is never cleared, so the sync runs at most once per instance.
            synced = true;
        }
    }
    
    /**
     * Entries are matched by field_3761, and missing ones are added as fresh class_642 copies.
     * method_2987 then runs even when nothing was added.
     */
    private void syncServerList() {
        for (class_642 server : ServerRegistry.getServers()) {
            boolean exists = false;
            for (int i = 0; i < serverList.method_2984(); i++) {
                if (serverList.method_2982(i).field_3761.equals(server.field_3761)) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists) {
                serverList.method_2988(new class_642(server.field_3752, server.field_3761, class_642.class_8678.field_45611), false);
            }
        }
        
        serverList.method_2987();
    }
}
