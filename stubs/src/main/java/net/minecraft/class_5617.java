// Stand-in for the host (Minecraft): entity renderer factory and the context it is given.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    /**
     * Empty in this stub, unlike the game's context, which carries the renderers and models a
     * factory needs.
     */
    class class_5618 {
    }
}
