// Stand-in for the Skija renderer (no natives here): a drawing target; draws nothing.
package org.jetbrains.skija;

import org.jetbrains.skija.impl.Native;

public class Canvas extends Native {
    public Canvas(long ptr, boolean managed, Object owner) {
        super(ptr);
    }

    public Canvas clear(int color) {
        return this;
    }
}
