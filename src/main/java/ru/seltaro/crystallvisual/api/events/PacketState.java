/*
 * Wraps a packet of any type in a Toggle, fixed at construction. The three nested subclasses add
 * no members and differ only by type, so handlers can tell outgoing, incoming and queued packets
 * apart by class while reading the packet through the same getter.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;

import net.minecraft.class_2596;

public class PacketState extends Toggle {

    @Getter
    private final class_2596<?> packet;

    public PacketState(class_2596<?> packet) {
        this.packet = packet;
    }

    public static class OutgoingPacket extends PacketState {
        public OutgoingPacket(class_2596<?> packet) {
            super(packet);
        }
    }

    public static class IncomingPacket extends PacketState {
        public IncomingPacket(class_2596<?> packet) {
            super(packet);
        }
    }

    public static class QueuedPacket extends PacketState {
        public QueuedPacket(class_2596<?> packet) {
            super(packet);
        }
    }

}
