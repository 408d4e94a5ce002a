// Stand-in for the host (Minecraft): network connection; never open here, remembers why it was closed.
package net.minecraft;

public class class_2535 {
    private class_2561 disconnectReason;

    /**
     * Only records the reason; Minecraft also closes the channel.
     */
    public void method_10747(class_2561 reason) {
        this.disconnectReason = reason;
    }
}
