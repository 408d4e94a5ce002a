// Stand-in for the host (Minecraft): render tick counter; holds the current tick delta.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
