// Stand-in for the host (Minecraft): sound manager; keeps the sounds that are playing and a paused flag, outputs nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private boolean paused;

    public void method_4873(class_1113 sound) {
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    public void method_4879() {
        paused = true;
    }

    public void method_4880() {
        paused = false;
    }
}
