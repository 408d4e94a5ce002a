// Stand-in for the Skija renderer (no natives here): loading the native library does nothing.
package org.jetbrains.skija.impl;

public final class Library {
    private Library() {
    }

    public static void staticLoad() {
    }
}
