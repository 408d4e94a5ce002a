/*
 * Lets callers run the sendSprintingPacket method of class_746 through the
 * sendSprintingPacket$drug invoker.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_746.class)
public interface IClientPlayerEntity {
    @Invoker("sendSprintingPacket")
    void sendSprintingPacket$drug();
}
