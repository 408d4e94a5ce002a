/*
 * Tracks player state from tick events and from packets carried by PacketState.IncomingPacket
 * events, and keeps the results for other code to read through getters. onClientTick adds up fall
 * distance. onPacketSend copies position, rotation, ground and flight flags, the selected slot and
 * the sneak and sprint flags from matching packets. onPacketReceive turns status-35 entity packets
 * about a class_1657 into PlayerHolder events. All three handlers return early when
 * Module.isNotInWorld is true.
 */
package ru.seltaro.crystallvisual.config;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1657;
import net.minecraft.class_2596;
import net.minecraft.class_2663;
import net.minecraft.class_2828;
import net.minecraft.class_2848;
import net.minecraft.class_2868;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.api.events.PlayerHolder;
import ru.seltaro.crystallvisual.model.Module;

public class PlayerStateTracker implements ClientAccess{
    /**
     * Every field starts at the Java default (0 or false) and keeps the last value seen until a
     * later event overwrites it.
     */
    @Getter
    private int selectedSlot;
    @Getter
    private float yaw, pitch;
    @Getter
    private float fallDistance;
    @Getter
    private double lastX, lastY, lastZ;
    @Getter
    private boolean onGround;
    @Getter
    private boolean sneaking;
    @Getter
    private boolean sprinting;
    @Getter
    private boolean fallFlying;
    public PlayerStateTracker() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }

    @EventHandler
    public void onClientTick(EmptyToggle clientTickEvent){
        if (Module.isNotInWorld()) {
            return;
        }
        // delta is field_6036 minus method_23318, and only positive values are added. For example,
        // 70.0 − 69.25 adds 0.75 on that tick, and the total is reset to 0 on any tick where
        // method_24828 returns true.
        double delta = client.field_1724.field_6036 - client.field_1724.method_23318();
        if (client.field_1724.method_24828()) {
            fallDistance = 0f;
        } else {
            if (delta > 0) {
                fallDistance += delta;
            }
        }
    }

    @EventHandler
    public void onPacketSend(PacketState.IncomingPacket send) {
        if (Module.isNotInWorld()) {
            return;
        }

        // Position and rotation are overwritten only when method_36171 or method_36172 is true,
        // and each accessor receives the player's current value as its argument. onGround and
        // fallFlying are refreshed from every such packet.
        if (send.getPacket() instanceof class_2828 movePacket) {
            if (movePacket.method_36171()) {
                lastX = movePacket.method_12269(client.field_1724.method_23317());
                lastY = movePacket.method_12268(client.field_1724.method_23318());
                lastZ = movePacket.method_12274(client.field_1724.method_23321());
            }
            if (movePacket.method_36172()) {
                yaw = movePacket.method_12271(client.field_1724.method_36454());
                pitch = movePacket.method_12270(client.field_1724.method_36455());
            }
            onGround = movePacket.method_12273();
            fallFlying = movePacket.method_61225();
        }
        class_2596 packet;
        // selectedSlot changes only when a class_2868 packet is seen, so it reads 0 until the
        // first one arrives.
        if ((packet = send.getPacket()) instanceof class_2868) {
            selectedSlot = ((class_2868) packet).method_12442();
        }
        class_2596 commandCandidate;
        if (!((commandCandidate = send.getPacket()) instanceof class_2848)) {
            return;
        }
        final class_2848 command = (class_2848)commandCandidate;
        // Only these four action constants change the flags; any other action leaves sneaking and
        // sprinting as they were.
        switch (command.method_12365()) {
            case field_12979: {
                sneaking = true;
                break;
            }
            case field_12984: {
                sneaking = false;
                break;
            }
            case field_12981: {
                sprinting = true;
                break;
            }
            case field_12985: {
                sprinting = false;
                break;
            }
            default: {
                break;
            }
        }
    }
    @EventHandler
    public void onPacketReceive(PacketState.QueuedPacket receive) {
        if (Module.isNotInWorld()) {
            return;
        }
        final class_2596 packet = receive.getPacket();
        class_2663 entityStatus;

        // Only class_2663 packets whose method_11470 value is 35 get past this check.
        if (!(packet instanceof class_2663) || (entityStatus = (class_2663)packet).method_11470() != 35) {
            return;
        }

        // The entity is looked up through client.field_1687, and non-class_1657 results are
        // dropped before PlayerHolder is posted on the same bus.
        if (!(entityStatus.method_11469(client.field_1687) instanceof class_1657 player)) {
            return;
        }
        CrystallVisual.getInstance().getEventHandler().post(new PlayerHolder(player));
    }
}
