// Stand-in for the host (Minecraft): one selectable language (region and display name).
package net.minecraft;

public record class_1077(String region, String name, boolean rightToLeft) {
    public class_2561 method_48303() {
        return class_2561.method_43470(name + " (" + region + ")");
    }
}
