// Stand-in for the host (Minecraft): the built-in registries; each maps ids to values and falls back to its default.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 =
            new Defaulted<>(class_7924.field_41254, class_2960.method_60656("air"), class_2246.field_10124);
    public static final class_2378<class_1792> field_41178 =
            new Defaulted<>(class_7924.field_41197, class_2960.method_60656("air"), class_1802.field_8162);
    public static final class_2378<class_1299<?>> field_41177 =
            new Defaulted<>(class_5321.ofRegistry(class_2960.method_60656("entity_type")), class_2960.method_60656("pig"), class_1299.field_6093);

    private class_7923() {
    }

    /** A registry with a default entry that unknown ids resolve to. */
    public static final class Defaulted<T> implements class_2378<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final T defaultValue;
        private final Map<class_2960, T> byId = new HashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();

        Defaulted(class_5321<? extends class_2378<T>> key, class_2960 defaultId, T defaultValue) {
            this.key = key;
            this.defaultId = defaultId;
            this.defaultValue = defaultValue;
            register(defaultId, defaultValue);
        }

        public T register(class_2960 id, T value) {
            // A second value under the same id replaces the first here, and the old value still
            // maps back to that id; the game refuses duplicate keys.
            byId.put(id, value);
            ids.put(value, id);
            return value;
        }

        @Override
        public class_2960 method_10221(T value) {
            return ids.getOrDefault(value, defaultId);
        }

        @Override
        public Optional<T> method_17966(class_2960 id) {
            return Optional.ofNullable(byId.get(id));
        }

        @Override
        public T method_63535(class_2960 id) {
            return byId.getOrDefault(id, defaultValue);
        }

        @Override
        public boolean method_10250(class_2960 id) {
            return byId.containsKey(id);
        }

        @Override
        public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) {
            T value = byId.get(id);
            // Each call wraps a fresh reference with no tags, so tags added to one are absent from
            // the next; the game returns its one stored reference.
            return value == null ? Optional.empty()
                    : Optional.of(new class_6880.class_6883<>(class_5321.method_29179(key, id), value));
        }

        @Override
        public class_6880.class_6883<T> method_46747(class_5321<T> entryKey) {
            return method_10223(entryKey.method_29177())
                    .orElseThrow(() -> new IllegalStateException("Missing key in registry: " + entryKey));
        }
    }
}
