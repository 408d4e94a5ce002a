// Stand-in for the host (Minecraft): well-known links that screens can open.
package net.minecraft;

import java.net.URI;

public final class class_8216 {
    public static final URI field_43119 = URI.create("https://www.minecraft.net/");
    public static final URI field_43120 = URI.create("https://help.minecraft.net/");

    private class_8216() {
    }
}
