/*
 * Maps a screen that is about to open onto one of the mod's replacement screens, checking its
 * class in a fixed order where the first match wins. It returns null for a null input or for a
 * class it does not handle. The parent of every replacement is the currently open screen, but only
 * when that is a BaseScreen other than the input. In one case the input screen is also initialised
 * so its visible buttons can be turned into extra options after the built-in ones.
 */
package ru.seltaro.crystallvisual.hud2;

import static strings.StringDecoder.decode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_404;
import net.minecraft.class_4189;
import net.minecraft.class_426;
import net.minecraft.class_4264;
import net.minecraft.class_4288;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_440;
import net.minecraft.class_443;
import net.minecraft.class_446;
import net.minecraft.class_458;
import net.minecraft.class_6599;
import net.minecraft.class_6777;
import net.minecraft.class_7417;
import net.minecraft.class_8219;

import ru.seltaro.crystallvisual.gui.BaseScreen;
import ru.seltaro.crystallvisual.gui.KeybindScreen;
import ru.seltaro.crystallvisual.gui.LanguageScreen;
import ru.seltaro.crystallvisual.gui.ServerSettingsScreen;
import ru.seltaro.crystallvisual.gui.SettingsScreen;
import ru.seltaro.crystallvisual.gui.SettingsScreen2;
import ru.seltaro.crystallvisual.gui2.OptionsBuilder;
import ru.seltaro.crystallvisual.chat2.ConfigOption;

public final class ScreenWrapper {

    private ScreenWrapper() {
    }

    /**
     * The instanceof checks run in order, so a class matching two branches takes the earlier one.
     */
    public static class_437 wrapScreen(class_437 original) {
        if (original == null) {
            return null;
        }

        // The parent is looked up once and shared by every branch, including those that build
        // their own screen types.
        class_437 parent = findCurrentScreen(original);
        if (original instanceof class_429) {
            return new SettingsScreen2(parent);
        }
        if (original instanceof class_446) {
            // Only this branch merges buttons from the input screen into its options.
            return makeWrapper(parent, decode(3520), collectButtons(original, OptionsBuilder.buildVideoOptions()));
        }
        if (original instanceof class_443) {
            return makeWrapper(parent, decode(3521), OptionsBuilder.buildSoundOptions());
        }
        if (original instanceof class_440) {
            return makeWrapper(parent, decode(3522), OptionsBuilder.buildToggleOptions());
        }
        if (original instanceof class_404) {
            return makeWrapper(parent, decode(3523), OptionsBuilder.buildGraphicsOptions());
        }
        if (original instanceof class_4189) {
            return makeWrapper(parent, decode(3524), OptionsBuilder.buildAdvancedOptions());
        }
        // Two screen classes share the same input option list.
        if (original instanceof class_4288 || original instanceof class_458) {
            return makeWrapper(parent, decode(3525), OptionsBuilder.buildInputOptions());
        }
        if (original instanceof class_6777) {
            return makeWrapper(parent, decode(3526), OptionsBuilder.buildExtraOptions());
        }
        if (original instanceof class_6599) {
            return new KeybindScreen(parent);
        }
        if (original instanceof class_426) {
            return new LanguageScreen(parent);
        }
        if (original instanceof class_8219) {
            return new ServerSettingsScreen(parent);
        }
        return null;
    }

    private static SettingsScreen makeWrapper(class_437 parent, String title, List<ConfigOption> options) {
        return new SettingsScreen(parent, title, options);
    }

    /**
     * Works on a copy of the fallback list and appends the harvested buttons after it. If the
     * client or window is missing, only the copy is returned. Any Throwable returns whatever was
     * collected so far, so a failure partway through gives a partial list rather than an error.
     */
    private static List<ConfigOption> collectButtons(class_437 original, List<ConfigOption> fallback) {
        ArrayList<ConfigOption> extras = new ArrayList<ConfigOption>(fallback);
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_22683() == null) {
                return extras;
            }
            // Initialise the original screen so that its buttons exist and can be collected
            original.method_25423(client, client.method_22683().method_4486(), client.method_22683().method_4502());
            for (class_364 child : original.method_25396()) {
                // A child is kept only if it is both a class_339 and a class_4264 and its
                // field_22764 flag is true.
                if (!(child instanceof class_339)) {
                    continue;
                }
                class_339 button = (class_339) child;
                if (!(child instanceof class_4264)) {
                    continue;
                }
                class_4264 widget = (class_4264) child;
                if (!button.field_22764) {
                    continue;
                }
                String key = ScreenWrapper.getTranslationKey(button.method_25369());
                // Buttons with any of three translation keys are left out.
                if (decode(2492).equals(key) || decode(3527).equals(key) || decode(3528).equals(key)) {
                    continue;
                }
                String name = button.method_25369().getString().trim();
                if (name.isEmpty()) {
                    continue;
                }
                // Each option is named by the button's trimmed label, gets the decode(3) supplier,
                // and when triggered calls method_25306 on the widget of the initialised input
                // screen.
                extras.add(ConfigOption.of(name, () -> decode(3), widget::method_25306));
            }
        } catch (Throwable throwable) {
            return extras;
        }
        return extras;
    }

    private static String getTranslationKey(class_2561 text) {
        class_7417 content;
        // The key is returned only for text whose content is a class_2588. Null text or any other
        // content gives decode(3), which none of the skip keys above is expected to equal.
        return text != null && (content = text.method_10851()) instanceof class_2588 ? ((class_2588) content).method_11022() : decode(3);
    }

    private static class_437 findCurrentScreen(class_437 original) {
        class_310 client = class_310.method_1551();
        class_437 current = client == null ? null : client.field_1755;
        // The parent is null when no client exists, when the open screen is not a BaseScreen, or
        // when it is the very screen being wrapped.
        return current instanceof BaseScreen && current != original ? current : null;
    }
}
