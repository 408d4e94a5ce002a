// Stand-in for the host (Minecraft): a resource of a pack; opens its bytes.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final String packName;
    private final class_7367<InputStream> opener;

    public class_3298(String packName, class_7367<InputStream> opener) {
        this.packName = packName;
        this.opener = opener;
    }

    /** Name of the pack the resource comes from. */
    public String method_14480() {
        return packName;
    }

    public InputStream method_14482() throws IOException {
        return opener.get();
    }
}
