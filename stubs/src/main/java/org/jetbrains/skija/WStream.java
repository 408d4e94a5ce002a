// Stand-in for the Skija renderer (no natives here): a writable output stream.
package org.jetbrains.skija;

import org.jetbrains.skija.impl.Native;

public abstract class WStream extends Native {
    protected WStream(long ptr) {
        super(ptr);
    }
}
