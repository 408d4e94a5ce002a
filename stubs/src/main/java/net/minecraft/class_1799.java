// Stand-in for the host (Minecraft): item stack; holds item, count, damage and components.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    public static final Codec<class_1799> field_24671 = new StackCodec();

    private final class_1792 item;
    private int count;
    private int damage;
    private final Map<class_9331<?>, Object> components = new HashMap<>();
    private class_9304 enchantments = new class_9304();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        // Always false here; the host checks whether the item is in the tag.
        return false;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public int method_7914() {
        // Fixed at 64 here; the host reads the stack's max stack size, so a tool gives 1.
        return 64;
    }

    public int method_7919() {
        return damage;
    }

    public void method_7974(int damage) {
        this.damage = damage;
    }

    public int method_7936() {
        return method_7909().maxDamage();
    }

    public boolean method_7963() {
        return !method_7960() && method_7936() > 0;
    }

    public class_2561 method_7964() {
        return item.method_63680();
    }

    public class_1839 method_7976() {
        // Always this animation here, whatever the item is.
        return class_1839.field_8952;
    }

    public int method_7935(class_1309 user) {
        // Always 0 here; the host asks the item.
        return 0;
    }

    public boolean method_7958() {
        // Never glints here, even when enchanted.
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public class_9304 method_58657() {
        return enchantments;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        // The copy shares this enchantments object with the original.
        copy.enchantments = enchantments;
        copy.components.putAll(components);
        return copy;
    }

    public static boolean method_7984(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() && b.method_7960()) {
            return true;
        }
        return method_7984(a, b) && a.damage == b.damage && Objects.equals(a.components, b.components);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    /** Reads and writes a stack as {"id": item id, "count": n} in JSON; other formats are refused. */
    private static final class StackCodec implements Codec<class_1799> {
        /**
         * Unlike the host codec, only JSON ops are accepted, and damage, components and
         * enchantments are not written or read.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (!isJson(ops)) {
                return DataResult.error(() -> "Unsupported data format: " + ops);
            }
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (id == null) {
                return DataResult.error(() -> "Unregistered item: " + stack.method_7909());
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", id.toString());
            json.addProperty("count", stack.method_7947());
            return DataResult.success((T) json);
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            if (!isJson(ops) || !(input instanceof JsonElement element) || !element.isJsonObject()) {
                return DataResult.error(() -> "Not an item stack: " + input);
            }
            JsonObject json = element.getAsJsonObject();
            class_2960 id = json.has("id") ? class_2960.method_12829(json.get("id").getAsString()) : null;
            if (id == null) {
                return DataResult.error(() -> "Missing or bad item id: " + json);
            }
            int count = json.has("count") ? json.get("count").getAsInt() : 1;
            return class_7923.field_41178.method_17966(id)
                    .map(item -> DataResult.success(new class_1799(item, count)))
                    .orElseGet(() -> DataResult.error(() -> "Unknown item: " + id));
        }

        private static boolean isJson(DynamicOps<?> ops) {
            DynamicOps<?> base = ops instanceof class_6903<?> registryOps ? registryOps.delegate() : ops;
            return base instanceof JsonOps;
        }
    }
}
