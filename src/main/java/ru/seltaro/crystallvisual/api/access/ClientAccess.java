/*
 * Hands implementers one shared client object under four constant names.
 */
package ru.seltaro.crystallvisual.api.access;

import net.minecraft.class_310;

public interface ClientAccess {

    /**
     * Interface fields are implicitly static final, so class_310.method_1551() is called once,
     * when the interface is initialized.
     */
    class_310 client = class_310.method_1551();
    class_310 mc = client;
    class_310 MinecraftClient = client;
    class_310 GameClient = client;

}
