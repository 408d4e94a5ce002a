// Stand-in for the host (Minecraft): the creative inventory screen; draws nothing.
package net.minecraft;

public class class_481 extends class_465<class_1703> {
    public class_481() {
        super(new class_1703() {
        }, class_2561.method_43473());
    }
}
