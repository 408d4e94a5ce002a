/*
 * Builds a timestamped copy of a chat line on request. The constructor stores itself in a static
 * field, so static callers can read the toggle and the colour setting without holding a reference;
 * the most recently built instance wins.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Puts the local time in front of each incoming chat line. ChatHudMixin reads it through the
 * statics: while it is on, chat history survives a clear, and its colour setting also turns on the
 * mixin's (xN) counter for repeated lines.
 */
public class ChatTimestampModule extends Module {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Written by the constructor and null until then, so both static checks report false before
     * the module exists.
     */
    private static ChatTimestampModule instance;

    private final BooleanSetting color = new BooleanSetting("Color", true);

    public ChatTimestampModule() {
        super("ChatTimestamp", ModuleCategory.MISC);
        instance = this;
    }

    public static boolean isTimestampEnabled() {
        // The field is read into a local once, so the null check and the toggle call see the same
        // object.
        ChatTimestampModule inst = instance;
        return inst != null && inst.isToggled();
    }

    public static boolean isColorEnabled() {
        ChatTimestampModule inst = instance;
        // Colour needs the module on as well as the setting, which starts out true.
        return inst != null && inst.isToggled() && inst.color.getValue();
    }

    /**
     * "[12:34:56] " followed by the text; the text itself is returned when the module is off or
     * there is none.
     */
    public static class_2561 prependTimestamp(class_2561 text) {
        if (text == null || !isTimestampEnabled()) {
            return text;
        }
        // The time is read when the line is handled, so a line arriving at 09:05:03 gets the
        // prefix "[09:05:03] ".
        class_5250 stamp = class_2561.method_43470("[" + LocalTime.now().format(FORMAT) + "] ");
        if (isColorEnabled()) {
            stamp = stamp.method_27692(class_124.field_1080);
        }
        // A fresh empty text receives the stamp and then the original line as appended parts, so
        // the stamp always comes first.
        return class_2561.method_43473().method_10852(stamp).method_10852(text);
    }
}
