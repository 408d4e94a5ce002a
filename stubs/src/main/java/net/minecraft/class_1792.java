// Stand-in for the host (Minecraft): item kind; holds its display name.
package net.minecraft;

public class class_1792 {
    private final class_2561 name;

    public class_1792() {
        this(class_2561.method_43473());
    }

    public class_1792(class_2561 name) {
        this.name = name;
    }

    public class_2561 method_63680() {
        return name;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }
}
