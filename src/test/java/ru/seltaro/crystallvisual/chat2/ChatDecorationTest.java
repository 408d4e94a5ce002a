/*
 * Calls ChatHighlighter and ChatDecorator as static helpers on plain class_2561 values and
 * strings. The joined Player's UUID and the name "Player" stand for the own player. Friend
 * matching depends on TextSettingsModule being enabled and reads the alias from its last
 * StringSetting. Teardown turns the module off and empties the friend list, because both are
 * shared with other tests.
 */
package ru.seltaro.crystallvisual.chat2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_2561;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.module.impl.TextSettingsModule;

/** Chat decoration (friend names and their alias) and highlighting (the badge on own messages). */
class ChatDecorationTest {
    private TestClient.Player player;
    private TextSettingsModule text;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        player = TestClient.joinWorld();
        text = CrystallVisual.getInstance().getModuleManager().getModule(TextSettingsModule.class);
    }

    @AfterEach
    void off() {
        text.setEnabled(false);
        CrystallVisual.getInstance().getFriendManager().clear();
    }

    @Test
    void ownMessagesGetTheBadgeAndStrangersAreLeftAlone() {
        class_2561 own = class_2561.method_43470("<Player> hello");
        // The badge is added because the UUID and name are those of the joined Player.
        class_2561 marked = ChatHighlighter.markMentionWithBadge(own, player.method_5667(), "Player");
        assertTrue(marked.getString().contains(ChatHighlighter.badgePrefix().trim()), marked.getString());
        assertTrue(marked.getString().contains("hello"));

        class_2561 other = class_2561.method_43470("<Steve> hello");
        // For anyone else the very same instance comes back, not a modified copy.
        assertSame(other, ChatHighlighter.markMentionWithBadge(other, UUID.randomUUID(), "Steve"));
    }

    @Test
    void friendNamesCountOnlyWhileTheTextModuleIsOnAndOnlyAsWholeNames() {
        CrystallVisual.getInstance().getFriendManager().add("Bob");
        comment().setValue("Pal");
        assertFalse(ChatDecorator.containsFriendName("Bob"), "module off");
        assertEquals("Bob joined", ChatDecorator.decorateString("Bob joined"));

        text.setEnabled(true);
        assertTrue(ChatDecorator.containsFriendName("\u00a7aBOB "));
        // The alias set in the last StringSetting counts as a friend name as well.
        assertTrue(ChatDecorator.containsFriendName("Pal"));
        // Bobby contains Bob but is not the whole name, so it does not match.
        assertFalse(ChatDecorator.containsFriendName("Bobby"));
    }

    @Test
    void formatCodesAreStrippedButALoneMarkerStays() {
        // §a and &l are removed as pairs, while the final & has no letter after it and stays.
        assertEquals("Hi there&", ChatDecorator.stripFormatCodes("\u00a7aHi &lthere&"));
        // &z is left as it is, so z is not treated as a code letter here.
        assertEquals("&zx", ChatDecorator.stripFormatCodes("&zx"));
    }

    private StringSetting comment() {
        // Keeps overwriting, so it returns the last StringSetting, or null if there is none.
        StringSetting last = null;
        for (Setting<?> setting : text.getSettings()) {
            if (setting instanceof StringSetting string) {
                last = string;
            }
        }
        return last;
    }
}
