/*
 * Returns the servers field of class_641 itself, a list of class_642 entries, so any edits to the
 * returned list reach that field.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import java.util.List;

import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_641.class)
public interface IServerList {
    @Accessor("servers")
    List<class_642> crystallvisual$getServers();
}
