// Stand-in for the host (Minecraft): shape factory.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());

    private class_259() {
    }

    public static class_265 method_1077() {
        return EMPTY;
    }
}
