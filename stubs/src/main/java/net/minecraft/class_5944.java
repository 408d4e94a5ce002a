// Stand-in for the host (Minecraft): shader program; holds its uniforms by name, compiles and draws nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5944 {
    private final Map<String, class_284> uniforms = new HashMap<>();

    public class_284 method_34582(String name) {
        // Any name yields a uniform here, made on first request; the game gives null for a name
        // the program does not have.
        return uniforms.computeIfAbsent(name, class_284::new);
    }
}
