// Stand-in for the Skija renderer (no natives here): native call counting does nothing.
package org.jetbrains.skija.impl;

public final class Stats {
    private Stats() {
    }

    public static void onNativeCall() {
    }
}
