// Stand-in for the host (Minecraft): shader defines: named values and flags.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public record class_10149(Map<String, String> values, Set<String> flags) {
    public static final class_10149 field_53930 = new class_10149(Map.of(), Set.of());
}
