/*
 * Keeps a wall-clock mute window, built from server queue status and chat text, and uses it to
 * gate a fixed set of commands. Each tick and each tryActivate call refresh mutedUntil from the
 * queue boss-bar timer. Incoming class_7439 packets and handleMessage feed in text: a keyword
 * clears all state, and a queue match extends the window. During the window, tryActivate answers
 * true once for a trigger command and sends a chat warning, then false for a repeat within five
 * seconds.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.List;
import java.util.Locale;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_7439;

import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util2.ServerUtils;

import strings.StringDecoder;

public class CommandCooldown extends Module {
    private static final List<String> keywords = List.of(StringDecoder.decode(1074), StringDecoder.decode(1075),
            StringDecoder.decode(1076), StringDecoder.decode(1077), StringDecoder.decode(1078));
    private static final long SHORT_DELAY_MS = 2500;
    private static final long LONG_DELAY_MS = 8000;

    /**
     * Epoch milliseconds before which isCoolingDown holds; 0 means no window is open.
     */
    private long mutedUntil = 0;
    /**
     * Epoch milliseconds at which the repeat window opened by tryActivate ends; -1 when none is
     * open.
     */
    private long cooldownEnd = -1;

    public CommandCooldown() {
        super(StringDecoder.decode(1066), ModuleCategory.MISC);
    }

    @Override
    public void onDisable() {
        reset();
        super.onDisable();
    }

    @EventHandler
    private void onTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) {
            reset();
            return;
        }
        updateFromStatus();
    }

    @EventHandler
    private void onReceive(PacketState.QueuedPacket receive) {
        if (receive.getPacket() instanceof class_7439 packet) {
            handleText(packet.comp_763().getString());
        }
    }

    public void handleMessage(String message) {
        handleText(message);
    }

    public boolean tryActivate(String raw) {
        updateFromStatus();
        // Null input, time outside the mute window, or a command that isTriggerCommand rejects all
        // return false, so only gated commands reach the five-second logic below.
        if (!isCoolingDown() || raw == null) return false;

        String command = normalize(raw);
        if (!isTriggerCommand(command)) return false;

        long now = System.currentTimeMillis();
        // Repeating the command within five seconds of the warning lets it through
        if (cooldownEnd > now) {
            cooldownEnd = -1;
            return false;
        }

        cooldownEnd = now + 5_000;
        ChatUtil.sendMessage(StringDecoder.decode(1067));
        return true;
    }

    private void updateFromStatus() {
        if (isNotInWorld()) return;

        if (ServerUtils.hasQueueBossBar()) {
            long now = System.currentTimeMillis();
            int secs = ServerUtils.getQueueSeconds();
            // Zero clears the window. A positive count sets it from scratch: 10 seconds gives now
            // + 12500 ms. A negative count only extends it to at least now + 2500 ms. Without a
            // boss bar, mutedUntil is left as it was.
            mutedUntil = secs == 0 ? 0L : secs > 0 ? now + secs * 1000L + SHORT_DELAY_MS : Math.max(mutedUntil, now + SHORT_DELAY_MS);
        }
    }

    private void handleText(String raw) {
        if (raw == null || raw.isBlank()) return;
        // Keywords are searched for in the text lowercased with Locale.ROOT, and any hit drops
        // both timestamps.
        if (containsAny(raw.toLowerCase(Locale.ROOT), keywords)) {
            reset();
            return;
        }
        if (ServerUtils.matchesQueuePattern(raw)) {
            long now = System.currentTimeMillis();
            // Math.max keeps a longer window that is already set, so a queue line only lengthens
            // it, to at least 8000 ms ahead.
            mutedUntil = Math.max(mutedUntil, now + LONG_DELAY_MS);
        }
    }

    private boolean isCoolingDown() {
        return System.currentTimeMillis() < mutedUntil;
    }

    private boolean containsAny(String raw, List<String> keywords) {
        for (String kw : keywords) if (raw.contains(kw)) return true;
        return false;
    }

    private boolean isTriggerCommand(String cmd) {
        return cmd.equals(StringDecoder.decode(1068)) || cmd.startsWith(StringDecoder.decode(1069)) ||
                cmd.equals(StringDecoder.decode(1070)) || cmd.startsWith(StringDecoder.decode(1071)) ||
                cmd.equals(StringDecoder.decode(1072)) || cmd.startsWith(StringDecoder.decode(1073));
    }

    private String normalize(String raw) {
        String c = raw.trim();
        // substring(1) drops a single character once the prefix check passes, and the rest is
        // trimmed again before lowercasing.
        if (c.startsWith(StringDecoder.decode(13))) c = c.substring(1).trim();
        return c.toLowerCase(Locale.ROOT);
    }

    private void reset() {
        mutedUntil = 0;
        cooldownEnd = -1;
    }
}
