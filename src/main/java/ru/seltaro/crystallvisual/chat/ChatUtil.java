package ru.seltaro.crystallvisual.chat;

import java.awt.Color;

import strings.StringDecoder;

import lombok.experimental.UtilityClass;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.render.ColorUtil;

/**
 * Utility class for sending formatted messages to the game chat.
 * <p>
 * Provides methods to send plain text and formatted Minecraft text components
 * with a custom prefix banner. Does nothing when the client player is not present.
 */
@UtilityClass
public final class ChatUtil implements ClientAccess {

    private static final String PREFIX = StringDecoder.decode(233);

    /**
     * Sends a simple gray message to the chat with the configured prefix.
     * <p>
     * If the provided message is {@code null} the method does nothing.
     *
     * @param message plain text message to send (may be {@code null})
     */
    public static void sendMessage(final String message) {
        if (message == null) return;
        // Runs later on the client thread. The player is checked there rather than at call time,
        // so with no player the message is silently dropped.
        client.execute(() -> {
            if (client.field_1724 == null) return;
            final class_5250 text = createBanner();
            // The body is non-bold gray (200, 200, 200), appended after the banner.
            text.method_10852(class_2561.method_43470(message).method_10862(class_2583.field_24360.method_10982(false).method_27703(class_5251.method_27717(new Color(200, 200, 200).getRGB()))));
            client.field_1724.method_7353(text, false);
        });
    }

    /**
     * Sends a copy of a pre-built text component to the chat with the configured prefix.
     * <p>
     * If the provided text is {@code null} the method does nothing.
     *
     * @param text the text to send (may be {@code null})
     */
    public static void sendText(final class_5250 text) {
        if (text == null) return;
        client.execute(() -> {
            if (client.field_1724 == null) return;
            final class_5250 mutableText = createBanner();
            // A copy is appended, so the caller's component is not attached as a sibling of the
            // banner.
            mutableText.method_10852(text.method_27661());
            client.field_1724.method_7353(mutableText, false);
        });
    }

    /**
     * Checks whether the provided text component starts with the chat prefix.
     * <p>
     * This is a simple string prefix check and does not parse styles.
     *
     * @param text the chat component to check (may be {@code null})
     * @return {@code true} if the component is non-null and its string starts with the prefix, {@code false} otherwise
     */
    public static boolean isPrefixed(final class_2561 text) {
        // Compares the plain rendered string, ignoring styles.
        return text != null && text.getString().startsWith(StringDecoder.decode(233));
    }

    /**
     * Creates the prefix banner used by this utility.
     * <p>
     * The middle part is written character by character in bold, each character colored by its position,
     * followed by a gray separator.
     *
     * @return a text component representing the banner prefix
     */
    private static class_5250 createBanner() {
        class_5250 text = class_2561.method_43470(StringDecoder.decode(3));
        final String banner = StringDecoder.decode(39);
        // Each char is colored at i / length, a value in [0, 1). A 10-char banner samples 0.0 to
        // 0.9 and never reaches 1.0.
        for (int i = 0; i < banner.length(); i++) {
            text.method_10852(class_2561.method_43470(banner.charAt(i) + "").method_10862(class_2583.field_24360.method_10982(true).method_27703(class_5251.method_27717(ColorUtil.blendedColorAt((float) i / banner.length()).getRGB()))));
        }
        // The separator switches bold off again and uses the same gray as the message body.
        text.method_10852(class_2561.method_43470(StringDecoder.decode(234)).method_10862(class_2583.field_24360.method_10982(false).method_27703(class_5251.method_27717(new Color(200, 200, 200).getRGB()))));
        return text;
    }

}
