// Stand-in for the host (Minecraft): supplier of an input that may fail with an IO error.
package net.minecraft;

import java.io.IOException;

@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
