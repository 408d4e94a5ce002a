// Stand-in for the host (Minecraft): view frustum; nothing is culled.
package net.minecraft;

public class class_4604 {
    /**
     * Any non-null box counts as visible here, unlike the game's test.
     */
    public boolean method_23093(class_238 box) {
        return box != null;
    }
}
