// Stand-in for the host (Minecraft): model part data; holds cuboids, transform and named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final class_5606 builder;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) {
        this.builder = builder;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        // Adding a name again drops the old child's children here; Minecraft carries them over to
        // the new child.
        children.put(name, child);
        return child;
    }

    public class_5606 builder() {
        return builder;
    }

    public class_5603 transform() {
        return transform;
    }

    public Map<String, class_5610> children() {
        return children;
    }
}
