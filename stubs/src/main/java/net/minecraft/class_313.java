// Stand-in for the host (Minecraft): a monitor; holds its list of video modes.
package net.minecraft;

import java.util.List;

public class class_313 {
    private final List<class_319> modes;

    public class_313(List<class_319> modes) {
        // The modes come from the caller instead of being read from the monitor through GLFW.
        this.modes = List.copyOf(modes);
    }

    public int method_1621() {
        return modes.size();
    }

    public class_319 method_1620(int index) {
        return modes.get(index);
    }
}
