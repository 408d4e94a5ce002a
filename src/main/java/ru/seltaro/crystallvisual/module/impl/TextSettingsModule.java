package ru.seltaro.crystallvisual.module.impl;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class TextSettingsModule extends Module {
    private final BooleanSetting showNames = new BooleanSetting(StringDecoder.decode(882), true);
    private final StringSetting prefix = new StringSetting(StringDecoder.decode(883), StringDecoder.decode(3), StringDecoder.decode(884), StringDecoder.decode(3), 20, null);
    /**
     * The anonymous subclass applies the filter to every value set through setValue on the suffix
     * only; prefix, tag and comment keep the codes.
     */
    private final StringSetting suffix = new StringSetting(StringDecoder.decode(885), StringDecoder.decode(3), StringDecoder.decode(886), StringDecoder.decode(3), 20, null) {
        @Override
        public void setValue(String value) {
            super.setValue(stripObfuscatedFormatting(value));
        }
    };
    private final StringSetting tag = new StringSetting(StringDecoder.decode(887), StringDecoder.decode(3), StringDecoder.decode(888), StringDecoder.decode(3), 16, null);
    private final StringSetting comment = new StringSetting(StringDecoder.decode(889), StringDecoder.decode(3), StringDecoder.decode(890), StringDecoder.decode(3), 256, null);

    public TextSettingsModule() {
        super(StringDecoder.decode(881), ModuleCategory.VISUAL);
        // The settings appear in the list in the order they are added here.
        getSettings().add(showNames);
        getSettings().add(prefix);
        getSettings().add(suffix);
        getSettings().add(tag);
        getSettings().add(comment);
    }

    public boolean isShowNames() {
        return showNames.getValue();
    }

    public String getPrefix() {
        // The string getters read getValue2 rather than getValue.
        return prefix.getValue2();
    }

    public String getSuffix() {
        return suffix.getValue2();
    }

    public String getTag() {
        return tag.getValue2();
    }

    public String getComment() {
        return comment.getValue2();
    }

    // Drops the "&k" / "\u00A7k" obfuscated-text formatting codes.
    static String stripObfuscatedFormatting(String value) {
        // Null and empty input both return the same fixed string.
        if (value == null || value.isEmpty()) {
            return StringDecoder.decode(3);
        }

        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A marker followed by k in either case drops both characters, while a marker at the
            // end or before any other character is kept. For example, "a&kb" becomes "ab" and
            // "§Kx" becomes "x". "&&k" becomes "&" because only the second marker is followed by
            // k.
            if ((c == '&' || c == '\u00A7')
                    && i + 1 < value.length()
                    && Character.toLowerCase(value.charAt(i + 1)) == 'k') {
                // Advancing i here and again in the loop header skips the marker and the letter
                // together.
                i++;
                continue;
            }

            out.append(c);
        }

        return out.toString();
    }
}
