// Stand-in for the Skija renderer (no natives here): a rendered image; it has no readable pixels.
package org.jetbrains.skija;

import java.nio.ByteBuffer;

public class Image {
    /** Null: nothing was drawn, so there are no pixels to read. */
    public ByteBuffer peekPixels() {
        return null;
    }

    public void close() {
    }
}
