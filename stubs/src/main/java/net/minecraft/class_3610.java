// Stand-in for the host (Minecraft): fluid state; the stand-in world holds no fluids, so every state is empty.
package net.minecraft;

public class class_3610 {
    public boolean method_15769() {
        return true;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return false;
    }
}
