// Stand-in for the host (Minecraft): item kind; holds its display name and, for items that wear, its max damage.
package net.minecraft;

public class class_1792 {
    private final class_2561 name;
    private int maxDamage;

    public class_1792() {
        this(class_2561.method_43473());
    }

    public class_1792(class_2561 name) {
        this(name, 0);
    }

    /** An item that wears, with the max damage that the host's item settings give it. */
    public class_1792(int maxDamage) {
        this(class_2561.method_43473(), maxDamage);
    }

    private class_1792(class_2561 name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
    }

    /** The item, of one of the host's item classes, with the max damage that its item settings give it. */
    static <T extends class_1792> T wearing(T item, int maxDamage) {
        ((class_1792) item).maxDamage = maxDamage;
        return item;
    }

    int maxDamage() {
        return maxDamage;
    }

    public class_2561 method_63680() {
        return name;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }
}
