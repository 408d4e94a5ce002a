// Stand-in for the host (Minecraft): scoreboard entry: score holder name, value and optional display name.
package net.minecraft;

/**
 * There is no number format component here, unlike the real entry.
 */
public record class_9011(String comp_2127, int comp_2128, class_2561 display) {
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }

    public class_2561 method_55387() {
        return display != null ? display : new class_5250(new class_8828(comp_2127));
    }
}
