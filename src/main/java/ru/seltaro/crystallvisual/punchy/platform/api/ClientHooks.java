/*
 * Platform hooks for registering key bindings, per-tick client callbacks and resource reload
 * listeners keyed by an identifier.
 */
package ru.seltaro.crystallvisual.punchy.platform.api;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3300;

public interface ClientHooks {

    void registerKeyBinding(class_304 binding);

    void registerClientTick(Consumer<class_310> callback);

    /**
     * The callback receives the resource manager on each reload.
     */
    void registerResourceReloadListener(class_2960 fabricId, Consumer<class_3300> onReload);
}
