// Stand-in for the host (Minecraft): textured model data: model data plus texture size; builds model parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5607 {
    private final class_5609 data;
    private final int textureWidth;
    private final int textureHeight;

    private class_5607(class_5609 data, int textureWidth, int textureHeight) {
        this.data = data;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {
        return new class_5607(data, textureWidth, textureHeight);
    }

    public class_630 method_32109() {
        return build(data.method_32111());
    }

    private static class_630 build(class_5610 part) {
        List<class_630.class_628> cuboids = new ArrayList<>();
        // Each cuboid becomes an empty entry and the texture size goes unused, unlike the game,
        // which builds textured geometry from both.
        for (int i = 0; i < part.builder().cuboids().size(); i++) {
            cuboids.add(new class_630.class_628());
        }
        Map<String, class_630> children = new LinkedHashMap<>();
        part.children().forEach((name, child) -> children.put(name, build(child)));
        class_630 result = new class_630(cuboids, children);
        result.method_41924(part.transform());
        return result;
    }
}
