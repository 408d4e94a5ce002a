// Stand-in for the host (Minecraft): block state; holds its block and property values.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    public class_2680(class_2248 block) {
        this(block, Collections.emptyMap());
    }

    private class_2680(class_2248 block, Map<class_2769<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    /** A copy of this state with the property set to the value. */
    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        // Accepts any property, where the game throws IllegalArgumentException for a property the
        // block does not have.
        Map<class_2769<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, Collections.unmodifiableMap(changed));
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** Whether the block is air. */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** The stand-in knows no tag contents, so no state is in a tag. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return false;
    }

    /** The fluid in the block; the stand-in world holds none. */
    public class_3610 method_26227() {
        return new class_3610();
    }

    /** Light the block gives off; the stand-in blocks give none. */
    public int method_26213() {
        return 0;
    }

    /** Whether the block is an opaque full cube; the stand-in blocks have no shape. */
    public boolean method_26216() {
        return false;
    }

    /** Whether the block is solid; the stand-in blocks have no shape. */
    public boolean method_51366() {
        return false;
    }

    /** Whether the block fills its whole cube at the position; the stand-in blocks have no shape. */
    public boolean method_26234(class_1922 world, class_2338 pos) {
        return false;
    }

    /** Collision shape at the position; the stand-in blocks have no shape. */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return class_259.method_1077();
    }

    /** Outline shape at the position; the stand-in blocks have no shape. */
    public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    @Override
    public boolean equals(Object o) {
        // Compares block and property values; the game shares one instance per state and compares
        // by identity, while here each method_11657 call builds a new object.
        return this == o || (o instanceof class_2680 other && block == other.block && values.equals(other.values));
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }
}
