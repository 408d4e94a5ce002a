// Stand-in for the host (Minecraft): visitor of styled code points.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
