// Stand-in for the host (Minecraft): server command source; keeps the feedback lines sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final List<class_2561> feedback = new ArrayList<>();

    /**
     * The broadcast flag is ignored here; Minecraft may also tell operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        feedback.add(message.get());
    }
}
