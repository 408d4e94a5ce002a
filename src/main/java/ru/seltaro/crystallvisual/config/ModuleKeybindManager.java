/*
 * Keeps a registry of ModuleInfo entries bound to keys and subscribes itself to the shared event
 * bus on construction so that it receives IntTriple events. addModule and removeModule change an
 * entry list and a parallel name list together. On a qualifying key event, each matching entry's
 * description is passed to client.field_1724.field_3944.
 */
package ru.seltaro.crystallvisual.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleInfo;

public class ModuleKeybindManager implements ClientAccess {
    /**
     * Lombok getters hand out the live lists, so callers can change them without going through
     * addModule or removeModule.
     */
    @Getter
    private final List<ModuleInfo> modules = new ArrayList<>();
    @Getter
    private final List<String> moduleNames = new ArrayList<>();

    public ModuleKeybindManager() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }

    public void addModule(final ModuleInfo moduleDescriptor) {
        modules.add(moduleDescriptor);
        moduleNames.add(moduleDescriptor.getName());
    }

    /**
     * List.remove drops only the first equal entry and the first equal name, so if a name was
     * added twice one copy stays.
     */
    public void removeModule(final ModuleInfo moduleDescriptor) {
        modules.remove(moduleDescriptor);
        moduleNames.remove(moduleDescriptor.getName());
    }

    public void clear() {
        if (!modules.isEmpty()) {
            modules.clear();
        }
        if (!moduleNames.isEmpty()) {
            moduleNames.clear();
        }
    }

    /**
     * True when either list is empty, not only when both are.
     */
    public boolean isEmpty() {
        return modules.isEmpty() || moduleNames.isEmpty();
    }

    /**
     * Linear case-insensitive search that returns the first match, or null when no name matches.
     */
    public ModuleInfo findModule(final String string) {
        for (ModuleInfo module : modules) {
            if (!module.getName().equalsIgnoreCase(string)) {
                continue;
            }
            return module;
        }
        return null;
    }
    @EventHandler
    public void onKeyInput(final IntTriple keyInputEvent) {
        if (Module.isNotInWorld() || client.field_1755 != null || CrystallVisual.getInstance().isPanic() || modules.isEmpty()) {
            return;
        }
        // Only events whose second value is 1 fire binds, and the loop does not stop at a match,
        // so every module bound to the same key sends.
        if (keyInputEvent.getSecond() == 1) {
            for (final ModuleInfo module : modules) {
                if (!module.getKeyBind().matchesValue(keyInputEvent.getFirst())) {
                    continue;
                }
                // Descriptions that start with the e.d(13) string go to method_45730 with that
                // string replaced by e.d(3). All other descriptions go unchanged to method_45729.
                if (module.getDescription().startsWith(a.a.a.a.a.e.d(13))) {
                    client.field_1724.field_3944.method_45730(module.getDescription().replace(a.a.a.a.a.e.d(13), a.a.a.a.a.e.d(3)));
                } else {
                    client.field_1724.field_3944.method_45729(module.getDescription());
                }
            }
        }
    }

}
