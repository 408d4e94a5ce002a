// Stand-in for the host (Minecraft): text: content, style and siblings; the factories build mutable texts.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import java.util.List;

public interface class_2561 extends class_5348 {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27661();

    class_5481 method_30937();

    static class_5250 method_43473() {
        return new class_5250(new class_8828(""));
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_8828(text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, null, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, null, args));
    }

    static class_5250 method_48322(String key, String fallback, Object... args) {
        return new class_5250(new class_2588(key, fallback, args));
    }

    static class_5250 method_43466(String name, String objective) {
        return new class_5250(new class_2578(Either.right(name), objective));
    }
}
