// Stand-in for the host (Minecraft): progress of a resource reload; the stand-in's reloads are done at once.
package net.minecraft;

public interface class_4011 {
    /** Progress from 0 to 1. */
    float method_18229();

    boolean method_18787();

    /** Rethrows the reload's failure, if it failed. */
    void method_18849();
}
