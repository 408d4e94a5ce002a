/*
 * Builds a short run of styled chat lines, each pairing a name from the player list with a random
 * phrase, and releases them one at a time on a tick countdown. schedule() fills messageQueue and
 * sets ticksUntilNext from the first message. tick(), called once per tick, counts down and sends
 * the head of the queue through ChatMessages.sendChatMessage. schedule() calls reset() itself, so
 * a new schedule replaces any run still pending. The random generator, the queue and the countdown
 * are the only state kept between calls.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_640;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.mixins.accessors.IClientPlayNetworkHandler;
import ru.seltaro.crystallvisual.chat.ChatMessages;

public final class PhraseSender {
    /**
     * Plain 24-bit RGB values passed to colorStyle for the pieces of each line.
     */
    private static final int COLOR_RED = 0xFF471A;
    private static final int COLOR_GRAY = 0x8C8C8C;
    private static final int COLOR_ORANGE = 0xFF6600;
    private static final int COLOR_AQUA = 0x5CFFE5;
    private static final int COLOR_LIGHT_YELLOW = 0xFFFFE6;
    private static final int COLOR_SILVER = 0xD8D8D8;
    private static final int COLOR_WHITE = 0xFFFFFF;

    private static final String LABEL_A = StringDecoder.decode(971);
    private static final String LABEL_B = StringDecoder.decode(973);
    private static final String[] PHRASES = {
            StringDecoder.decode(976), StringDecoder.decode(977), StringDecoder.decode(978),
            StringDecoder.decode(979), StringDecoder.decode(980), StringDecoder.decode(981),
            StringDecoder.decode(982), StringDecoder.decode(983), StringDecoder.decode(984),
            StringDecoder.decode(985), StringDecoder.decode(986), StringDecoder.decode(987),
            StringDecoder.decode(988), StringDecoder.decode(989), StringDecoder.decode(990)
    };

    /**
     * Delays are in ticks. The first message waits 100 to 140 inclusive and each later one 12 to
     * 36 inclusive; the +1 in schedule makes the upper bound reachable.
     */
    private static final int FIRST_DELAY_BASE = 100;
    private static final int FIRST_DELAY_MAX = 140;
    private static final int NEXT_DELAY_BASE = 12;
    private static final int NEXT_DELAY_MAX = 36;

    private final Random random = new Random();
    private final Deque<Message> messageQueue = new ArrayDeque<>();
    /**
     * Ticks left before the head of messageQueue is sent; schedule and tick set it to 0 whenever
     * the queue is empty.
     */
    private int ticksUntilNext;

    public void reset() {
        this.messageQueue.clear();
        this.ticksUntilNext = 0;
    }

    public void schedule() {
        List<String> nicknames = getOnlinePlayerNames();
        // With no other players nothing is queued, and an earlier run keeps going, because reset
        // only happens after this check.
        if (nicknames.isEmpty()) {
            return;
        }

        reset();

        // Yields 3 or 4 messages.
        int messages = 3 + this.random.nextInt(2);
        List<String> phraseBag = new ArrayList<>(List.of(PHRASES));
        Collections.shuffle(phraseBag, this.random);
        Collections.shuffle(nicknames, this.random);

        // The first Message carries the long delay and each later one its own short gap, counted
        // from when the previous message was sent. For example, delays 120, 20 and 30 send at
        // ticks 120, 140 and 170.
        int delay = FIRST_DELAY_BASE + this.random.nextInt(FIRST_DELAY_MAX - FIRST_DELAY_BASE + 1);
        for (int i = 0; i < messages; i++) {
            // Modulo indexing reuses names when there are fewer players than messages: with 4
            // messages and 2 names the order is n0, n1, n0, n1. Fifteen phrases always outnumber 4
            // messages, so phrases never repeat in a run.
            String nick = nicknames.get(i % nicknames.size());
            String phrase = phraseBag.get(i % phraseBag.size());
            this.messageQueue.add(new Message(nick, phrase, delay));
            delay = NEXT_DELAY_BASE + this.random.nextInt(NEXT_DELAY_MAX - NEXT_DELAY_BASE + 1);
        }

        this.ticksUntilNext = (this.messageQueue.peek() == null) ? 0 : this.messageQueue.peek().delay();
    }

    public void tick() {
        if (this.messageQueue.isEmpty()) {
            return;
        }

        // The counter is decremented before the test, so a value of 120 sends on the 120th call,
        // and a value of 1 sends on this same call.
        this.ticksUntilNext--;
        if (this.ticksUntilNext > 0) {
            return;
        }

        Message msg = this.messageQueue.poll();
        if (msg != null) {
            ChatMessages.sendChatMessage(buildMessage(msg.nick(), msg.phrase()));
        }

        // After a send, the countdown reloads from the new head's own delay.
        var next = this.messageQueue.peek();
        this.ticksUntilNext = (next == null) ? 0 : next.delay();
    }

    private static List<String> getOnlinePlayerNames() {
        class_310 mc = class_310.method_1551();
        List<String> names = new ArrayList<>();

        // An empty list here makes schedule do nothing.
        if (mc.method_1562() == null || mc.field_1724 == null) {
            return names;
        }

        // Skips null entries, entries whose method_2966 is null, blank names and the local
        // player's own name.
        for (class_640 entry : ((IClientPlayNetworkHandler) mc.method_1562()).crystallvisual$getPlayerListEntries().values()) {
            if (entry == null || entry.method_2966() == null) {
                continue;
            }

            String name = entry.method_2966().getName();
            if (name == null || name.isBlank() || name.equals(mc.field_1724.method_7334().getName())) {
                continue;
            }

            names.add(name);
        }

        return names;
    }

    /**
     * Built from literal pieces, each with its own colour. The nick is white, and the phrase is
     * silver with method_10978(true) added to its style.
     */
    private static class_5250 buildMessage(String nick, String phrase) {
        class_5250 message = class_2561.method_43470(StringDecoder.decode(969)).method_10862(colorStyle(COLOR_RED));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(970)).method_10862(colorStyle(COLOR_GRAY)));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(971)).method_10862(colorStyle(COLOR_ORANGE)));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(972)).method_10862(colorStyle(COLOR_GRAY)));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(160)).method_10862(colorStyle(COLOR_WHITE)));
        message.method_10852(class_2561.method_43470(LABEL_B).method_10862(colorStyle(COLOR_AQUA)));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(974)).method_10862(colorStyle(COLOR_WHITE)));
        message.method_10852(class_2561.method_43470(nick).method_10862(colorStyle(COLOR_WHITE)));
        message.method_10852(class_2561.method_43470(StringDecoder.decode(975)).method_10862(colorStyle(COLOR_LIGHT_YELLOW)));
        message.method_10852(class_2561.method_43470(phrase).method_10862(colorStyle(COLOR_SILVER).method_10978(true)));
        return message;
    }

    private static class_2583 colorStyle(int rgb) {
        // Starts from the empty style field_24360 and sets only the colour.
        return class_2583.field_24360.method_27703(class_5251.method_27717(rgb));
    }

    record Message(String nick, String phrase, int delay) {
    }
}
