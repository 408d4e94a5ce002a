/*
 * Sends packets through the client. Packets sent via send are recorded in a concurrent set so that
 * other code can check for them or remove them with cancel. resend sends a packet without
 * recording it.
 */
package ru.seltaro.crystallvisual.network;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import net.minecraft.class_2596;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import strings.StringDecoder;

public final class PacketSender implements ClientAccess {
    // Packets sent through send() are remembered until cancel() removes them.
    @Getter
    private static final Set<class_2596<?>> pendingPackets = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static void send(class_2596<?> packet) {
        pendingPackets.add(packet);
        client.method_1562().method_52787(packet);
    }

    public static void resend(class_2596<?> packet) {
        client.method_1562().method_52787(packet);
    }

    public static boolean cancel(class_2596<?> packet) {
        // Returns true only if the packet was still recorded.
        return pendingPackets.remove(packet);
    }

    private PacketSender() {
        // Throwing here also blocks reflective instantiation of this static-only class.
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }
}
