// Stand-in for the host (Minecraft): resource pack; opens its root-level files.
package net.minecraft;

import java.io.InputStream;

public interface class_3262 extends AutoCloseable {
    /** A file at the pack's root (such as its icon), or null when the pack has none. */
    class_7367<InputStream> method_14410(String... path);

    @Override
    void close();
}
