// Stand-in for the host (Minecraft): text visiting helpers; mixin target only.
package net.minecraft;

public final class class_5223 {
    private class_5223() {
    }
}
