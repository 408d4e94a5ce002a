/*
 * Keeps an ordered list of command and interval pairs and, on every client tick while the player
 * is in a world, counts each one down and sends its text as a command when it runs out. Entries
 * change only through add, edit and remove, which strip the slash and trim the text; turning the
 * module on restarts every countdown. Each entry keeps its own countdown, so entries with
 * different intervals fire independently.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.setting.ButtonSetting;
import ru.seltaro.crystallvisual.gui.DelayEditScreen;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Sends each listed command again every time its interval passes, while the module is on. The
 * list is edited in DelayEditScreen, which the module's button opens; commands are kept without
 * the leading slash.
 */
public class MessageSchedulerModule extends Module {
    /**
     * Seconds become ticks at this rate, so a 30-second interval counts down 600 ticks.
     */
    private static final int TICKS_PER_SECOND = 20;

    @Getter
    private final List<ScheduledMessage> messages = new ArrayList<>();
    /**
     * The lambda reads client when the button is pressed, not when the field is set.
     */
    private final ButtonSetting edit = new ButtonSetting("Messages", "Edit the scheduled commands",
            () -> client.method_1507(new DelayEditScreen(this, client.field_1755)));

    public MessageSchedulerModule() {
        super("MessageScheduler", ModuleCategory.MISC);
    }

    public void addMessage(String text, int intervalSeconds) {
        // Intervals below 1 second are raised to 1 inside ScheduledMessage.
        messages.add(new ScheduledMessage(stripSlash(text), intervalSeconds));
    }

    public void editMessage(int index, String text, int intervalSeconds) {
        // Out-of-range indices are ignored; the replacement entry starts with a fresh countdown.
        if (index < 0 || index >= messages.size()) {
            return;
        }
        messages.set(index, new ScheduledMessage(stripSlash(text), intervalSeconds));
    }

    public void removeMessage(int index) {
        // Out-of-range indices are ignored, so removing from an empty list does nothing.
        if (index >= 0 && index < messages.size()) {
            messages.remove(index);
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // Every command waits one full interval after the module is turned on.
        messages.forEach(ScheduledMessage::restart);
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) {
            return;
        }
        for (ScheduledMessage message : messages) {
            // An entry with empty text still counts down and restarts but is never sent.
            if (message.tick() && !message.getText().isEmpty()) {
                mc.field_1724.field_3944.method_45730(message.getText());
            }
        }
    }

    private static String stripSlash(String text) {
        // Null becomes empty; "  /home  " gives "home" and "/ spawn" gives "spawn". Only one
        // leading slash is removed, so "//x" gives "/x".
        String trimmed = text == null ? "" : text.trim();
        return trimmed.startsWith("/") ? trimmed.substring(1).trim() : trimmed;
    }

    /**
     * One command and its interval in seconds; counts down in ticks.
     */
    public static class ScheduledMessage {
        @Getter
        private final String text;
        @Getter
        private final int interval;
        private int ticksLeft;

        public ScheduledMessage(String text, int interval) {
            this.text = text;
            // Zero and negative intervals become 1, so a countdown is never shorter than 20 ticks.
            this.interval = Math.max(1, interval);
            restart();
        }

        private void restart() {
            ticksLeft = interval * TICKS_PER_SECOND;
        }

        /**
         * True once per interval: when the countdown runs out, which also starts it again.
         */
        private boolean tick() {
            // Pre-decrement: a 20-tick countdown returns true on its 20th call, and a countdown
            // already at 0 or below fires on the next call.
            if (--ticksLeft > 0) {
                return false;
            }
            restart();
            return true;
        }
    }
}
