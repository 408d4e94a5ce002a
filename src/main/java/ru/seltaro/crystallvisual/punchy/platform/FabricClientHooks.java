/*
 * Fabric implementation of ClientHooks that passes key bindings, tick callbacks and reload
 * listeners straight to Fabric API registries. Nothing is stored here, so calling a method twice
 * registers twice.
 */
package ru.seltaro.crystallvisual.punchy.platform;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.punchy.platform.api.ClientHooks;

public class FabricClientHooks implements ClientHooks {

    @Override
    public void registerKeyBinding(class_304 binding) {
        KeyBindingHelper.registerKeyBinding(binding);
    }

    @Override
    public void registerClientTick(Consumer<class_310> callback) {
        // The callback runs at the end of each client tick, after the game's own tick work for
        // that tick.
        ClientTickEvents.END_CLIENT_TICK.register(callback::accept);
    }

    @Override
    public void registerResourceReloadListener(class_2960 id, Consumer<class_3300> onReload) {
        // Registers on the resource type field_14188 a synchronous listener whose reload method
        // passes the manager to the callback. Its Fabric id is the one supplied here.
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override public class_2960 getFabricId() { return id; }
                    @Override public void method_14491(class_3300 manager) { onReload.accept(manager); }
                });
    }
}
