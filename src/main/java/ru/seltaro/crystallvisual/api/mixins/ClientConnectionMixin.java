/*
 * Both hooks only post an event: neither cancels nor replaces the packet, so sending and handling
 * carry on unchanged after the handlers have seen it.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_2535;
import net.minecraft.class_2596;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.PacketState;

/**
 * Posts every packet the connection sends as PacketState.IncomingPacket and every packet it
 * receives as PacketState.QueuedPacket, the types the packet handlers take.
 */
@Mixin(class_2535.class)
public abstract class ClientConnectionMixin {
    /**
     * HEAD runs the post before send does any of its own work, for every packet the client sends.
     */
    @Inject(method = "send(Lnet/minecraft/network/packet/Packet;)V", at = @At("HEAD"))
    private void crystallvisual$postSentPacket(class_2596<?> packet, CallbackInfo ci) {
        CrystallVisual.getInstance().getEventHandler().post(new PacketState.IncomingPacket(packet));
    }

    /**
     * ModifyVariable is used only to see the argument. Returning it unchanged lets handling go on
     * with the very same packet object.
     */
    @ModifyVariable(method = "handlePacket", at = @At("HEAD"), argsOnly = true)
    private static class_2596<?> crystallvisual$postReceivedPacket(class_2596<?> packet) {
        CrystallVisual.getInstance().getEventHandler().post(new PacketState.QueuedPacket(packet));
        return packet;
    }
}
