// Stand-in for the host (Minecraft): chat HUD; keeps the received lines (newest first), draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 field_2062;
    private final List<class_303> field_2061 = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    public void method_1812(class_2561 message) {
        field_2061.add(0, new class_303(0, message));
        while (field_2061.size() > 100) {
            field_2061.remove(field_2061.size() - 1);
        }
        method_44813();
    }

    protected void method_44813() {
        field_2064.clear();
        for (class_303 line : field_2061) {
            // Each message becomes one visible line in this stub, unlike Minecraft's chat HUD,
            // which wraps a message to the chat width.
            field_2064.add(new class_303.class_7590(line.comp_892(), line.comp_893()));
        }
    }
}
