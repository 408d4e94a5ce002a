// Stand-in for the Skija renderer (no natives here): an object that would wrap a native pointer.
package org.jetbrains.skija.impl;

public abstract class Native {
    public long _ptr;

    protected Native(long ptr) {
        this._ptr = ptr;
    }

    public static long getPtr(Native instance) {
        return instance == null ? 0 : instance._ptr;
    }
}
