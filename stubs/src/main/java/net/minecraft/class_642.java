// Stand-in for the host (Minecraft): one saved server entry; holds name, address, what the last ping reported and its status.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    public class_2561 field_3757;
    public class_2561 field_3753;
    public class_2926.class_2927 field_41861;
    public long field_3758;
    public class_2561 field_3760;
    private final class_8678 type;
    private class_643 resourcePackPolicy = class_643.field_3768;
    private class_9083 status = class_9083.field_47881;
    /**
     * No setter exists here, so the icon is always null, and a saved copy has none; the game keeps
     * the icon from pings and saves it.
     */
    private byte[] favicon;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    public class_643 method_2990() {
        return resourcePackPolicy;
    }

    public void method_2995(class_643 policy) {
        this.resourcePackPolicy = policy;
    }

    public class_9083 method_55825() {
        return status;
    }

    public void method_55824(class_9083 status) {
        this.status = status;
    }

    public byte[] method_49306() {
        return favicon;
    }

    /** A fresh entry with the saved parts of this one (name, address, type, pack policy). */
    class_642 savedCopy() {
        class_642 copy = new class_642(field_3752, field_3761, type);
        copy.resourcePackPolicy = resourcePackPolicy;
        return copy;
    }

    /** Whether the server's resource pack is taken. */
    public enum class_643 {
        field_3764,
        field_3767,
        field_3768
    }

    /** Where the entry came from. */
    public enum class_8678 {
        field_45611
    }

    /** The state of the last ping. */
    public enum class_9083 {
        field_47881,
        field_47882,
        field_47883,
        field_47884
    }
}
