// Stand-in for the host (Minecraft): registry of values by id.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    class_2960 method_10221(T value);

    Optional<T> method_17966(class_2960 id);

    T method_63535(class_2960 id);

    boolean method_10250(class_2960 id);

    Optional<class_6880.class_6883<T>> method_10223(class_2960 id);

    class_6880.class_6883<T> method_46747(class_5321<T> key);
}
