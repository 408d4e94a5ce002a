/*
 * Prints a chat line when the local player picks up an item whose name contains one of
 * RARE_KEYWORDS. onTick keeps pickupEntries, a short-lived cache of copied stacks from nearby item
 * entities keyed by entity id, so a stack is still known after its entity is gone. onReceive
 * reacts to class_2775 packets that name the local player as collector and drops repeats within
 * PICKUP_DEDUP_MS. It then takes the stack from the world or from the cache, cleans its name and
 * calls announce when a keyword matches. onEnable clears both maps so nothing carries over between
 * sessions.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2775;
import net.minecraft.class_5251;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class PickupAnnouncer extends Module {
    private static final String[] RARE_KEYWORDS = {
            StringDecoder.decode(1016), StringDecoder.decode(1017), StringDecoder.decode(1018),
            StringDecoder.decode(1019), StringDecoder.decode(1020), StringDecoder.decode(1021), StringDecoder.decode(1022)
    };

    /**
     * The same entity id counts once within 750 ms, and cached stacks expire 3000 ms after their
     * last refresh.
     */
    private static final long PICKUP_DEDUP_MS = 750L;
    private static final long ENTRY_TTL_MS = 3 * 1000L;

    /**
     * Only onReceive uses recentPickupTimes. pickupEntries is written by onTick and read by
     * onReceive.
     */
    private final Map<Integer, Long> recentPickupTimes = new HashMap<>();
    private final Map<Integer, PickupEntry> pickupEntries = new ConcurrentHashMap<>();

    public PickupAnnouncer() {
        super(StringDecoder.decode(1011), ModuleCategory.MISC);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        this.recentPickupTimes.clear();
        this.pickupEntries.clear();
    }

    @EventHandler
    private void onTick(EmptyToggle _event) {
        if (isNotInWorld()) return;

        long now = System.currentTimeMillis();
        // Expiry runs before the refresh, so an entity still in range is re-added with the current
        // time, and any entity seen in the last 3 s stays available to onReceive.
        pickupEntries.entrySet().removeIf(e -> now - e.getValue().at() > ENTRY_TTL_MS);

        for (var e : mc.field_1687.method_18112()) {

            if (e instanceof class_1542 item) {

                // только предметы в радиусе 8 блоков
                if (!(item.method_5858(mc.field_1724) > 64)) {

                    class_1799 stack = item.method_6983();

                    // если стак не изменился, сохраняем прежнюю копию и обновляем время
                    PickupEntry prev = pickupEntries.get(item.method_5628());

                    if (prev == null || !class_1799.method_7973(prev.stack(), stack)) {
                        pickupEntries.put(
                                item.method_5628(),
                                new PickupEntry(stack.method_7972(), now)
                        );
                    } else {
                        pickupEntries.put(
                                item.method_5628(),
                                new PickupEntry(prev.stack(), now)
                        );
                    }

                }
            }

        }

    }

    @EventHandler
    private void onReceive(PacketState.QueuedPacket receive) {
        if (isNotInWorld()) return;
        if (receive.getPacket() instanceof class_2775 takePacket) {
            // Pickups by any other collector are ignored.
            if (takePacket.method_11912() != mc.field_1724.method_5628()) return;

            long now = System.currentTimeMillis();
            // Pruning runs before the check. An id taken at 0 ms is blocked at 700 ms but accepted
            // again at 800 ms, because 800 > 750.
            recentPickupTimes.entrySet().removeIf(entry -> now - entry.getValue() > PICKUP_DEDUP_MS);

            int entityId = takePacket.method_11915();
            if (recentPickupTimes.containsKey(entityId)) {
                return;
            }
            // The id is recorded before the stack lookup, so a pickup that ends up not announced
            // still blocks repeats for 750 ms.
            recentPickupTimes.put(entityId, now);

            class_1799 stack = null;
            if (mc.field_1687.method_8469(entityId) instanceof class_1542 item) {
                stack = item.method_6983();
            }
            // The live entity's stack is used first. The cache is only consulted when the entity
            // is gone or its stack is empty, and if that entry has already expired nothing is
            // announced.
            if (stack == null || stack.method_7960()) {
                PickupEntry entry = pickupEntries.get(entityId);
                stack = entry == null ? null : entry.stack();
            }

            if (stack == null || stack.method_7960()) {
                return;
            }

            // The cleaned name is lowercased with Locale.ROOT while the keywords are compared as
            // stored, so a keyword containing uppercase letters can never match.
            String cleaned = cleanName(stack.method_7964().getString());
            if (!containsKeyword(cleaned)) {
                return;
            }

            announce(stack, cleaned);
        }
    }

    private boolean containsKeyword(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : RARE_KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private String cleanName(String name) {
        // A null name becomes the same value that the replacements below substitute.
        if (name == null) return StringDecoder.decode(3);

        return name
                .replaceAll(StringDecoder.decode(1012), StringDecoder.decode(3))
                .trim()
                .replaceAll(StringDecoder.decode(1013), StringDecoder.decode(3))
                .replaceAll(StringDecoder.decode(1014), StringDecoder.decode(3))
                .trim();
    }

    private void announce(class_1799 item, String cleaned) {
        class_2561 text = item.method_7964();
        // The item name's own style is kept unless it is null or method_10967() is true, in which
        // case colour class_124.field_1065 is used.
        class_2583 style = text.method_10866() == null || text.method_10866().method_10967()
                ? class_2583.field_24360.method_27703(class_5251.method_27718(class_124.field_1065))
                : text.method_10866();
        // The prefix is coloured with class_124.field_1068, and the cleaned name follows it in the
        // chosen style.
        ChatUtil.sendText(class_2561.method_43470(StringDecoder.decode(1015)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27718(class_124.field_1068))).method_10852(class_2561.method_43470(cleaned).method_10862(style)));
    }

    record PickupEntry(class_1799 stack, long at) {
    }
}
