/*
 * Returns the playerListEntries map of class_634, keyed by UUID. The crystallvisual$ prefix keeps
 * the added method's name distinct from the target's own members.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_634;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_634.class)
public interface IClientPlayNetworkHandler {
    @Accessor("playerListEntries")
    Map<UUID, class_640> crystallvisual$getPlayerListEntries();
}
