// Stand-in for the host (Minecraft): resource pack profile; holds id, title, description and how to open the pack.
package net.minecraft;

import java.util.function.Supplier;

public class class_3288 {
    private final String id;
    private final class_2561 title;
    private final class_2561 description;
    private final boolean required;
    private final Supplier<class_3262> opener;

    public class_3288(String id, class_2561 title, class_2561 description, boolean required, Supplier<class_3262> opener) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.required = required;
        this.opener = opener;
    }

    public String method_14463() {
        return id;
    }

    public class_2561 method_14457() {
        return title;
    }

    public class_2561 method_14459() {
        return description;
    }

    /** Whether the pack is always on and cannot be disabled. */
    public boolean method_14464() {
        return required;
    }

    public class_3262 method_14458() {
        return opener.get();
    }
}
