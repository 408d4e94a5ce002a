package ru.seltaro.crystallvisual.chat;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import strings.StringDecoder;

/**
 * Утилита для отправки сообщений в игровой чат.
 */
public final class ChatMessages {
    /**
     * Static utility; not instantiable.
     */
    private ChatMessages() {
    }

    /**
     * Отправляет {@link class_2561} в чат HUD, если он доступен.
     *
     * @param message Сообщение для отправки.
     */
    public static void sendChatMessage(class_2561 message) {
        class_310 minecraft = class_310.method_1551();
        // Without field_1705 the message is dropped silently.
        if (minecraft.field_1705 != null) {
            minecraft.field_1705.method_1743().method_1812(message);
        }
    }

    /**
     * Создает стилизованный текстовый компонент с переданными форматированием.
     *
     * @param text    Текст для компонента.
     * @param formats Форматы Minecraft (цвета/стили).
     * @return Готовый {@link class_5250}.
     */
    public static class_5250 createStyledText(String text, class_124... formats) {
        return class_2561.method_43470(text).method_27695(formats);
    }

    public static void sendInfo(String text) {
        sendChatMessage(createStyledText(text, class_124.field_1076));
    }

    public static void sendWarning(String text) {
        sendChatMessage(createStyledText(text, class_124.field_1080));
    }

    public static void sendError(String text) {
        sendChatMessage(createStyledText(text, class_124.field_1061));
    }

    public static void reportBlockChange(long amount, long durationNanos) {
        // Floored at 1 ms so a zero or negative duration cannot divide by zero: 500 blocks in 0 ns
        // report 500000 per second; 1200 blocks over 2_000_000_000 ns report 600.
        double seconds = Math.max(durationNanos / 1_000_000_000.0, 0.001);
        // The cast truncates toward zero.
        long bps = (long) (amount / seconds);

        class_5250 root = createStyledText(amount + " blocks have been changed.", class_124.field_1076);
        class_5250 part = createStyledText(
                String.format(StringDecoder.decode(268), seconds, bps),
                class_124.field_1080
        );
        root.method_10852(part);
        sendChatMessage(root);
    }
}
