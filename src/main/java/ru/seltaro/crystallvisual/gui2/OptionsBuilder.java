/*
 * Turns the client's option holders into lists of ConfigOption entries, one public builder per
 * group. Each builder reads the class_315 object from class_310.method_1551().field_1690 at call
 * time and returns a fresh list. The entries in that list hold lambdas over that object, so values
 * are read and written live whenever an entry is queried or changed. Most entries go through four
 * private factories that map a class_7172 onto a toggle, a 0–1 slider or a cycling list. The
 * switch-based label methods at the end name the enum constants.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.class_1041;
import net.minecraft.class_1306;
import net.minecraft.class_1659;
import net.minecraft.class_1664;
import net.minecraft.class_310;
import net.minecraft.class_313;
import net.minecraft.class_315;
import net.minecraft.class_319;
import net.minecraft.class_3419;
import net.minecraft.class_4061;
import net.minecraft.class_4063;
import net.minecraft.class_4065;
import net.minecraft.class_5365;
import net.minecraft.class_6597;
import net.minecraft.class_7172;

import ru.seltaro.crystallvisual.chat2.ConfigOption;
import ru.seltaro.crystallvisual.gui.BaseScreen;
import ru.seltaro.crystallvisual.gui.KeybindScreen;

public final class OptionsBuilder {
    /**
     * Only static builders live here, so the constructor is private and the class cannot be
     * instantiated.
     */
    private OptionsBuilder() {
    }

    /**
     * Starts with the entries from buildMonitorOptions, then adds the rest in display order; each
     * slider passes its own range and a label function that receives the stored value, not the
     * slider fraction.
     */
    public static List<ConfigOption> buildVideoOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        o.addAll(buildMonitorOptions());
        o.add(createArrayOption(a.a.a.a.a.e.d(3520), s.method_42534(), class_5365.values(), OptionsBuilder::cloudRenderLabel));
        // With range 2 to 32, a slider fraction of 0.5 stores Math.round(2 + 0.5 * 30) = 17 and
        // shows "17 чанков".
        o.add(createIntOption(a.a.a.a.a.e.d(3969), s.method_42503(), 2, 32, v -> v + " чанков"));
        o.add(createIntOption(a.a.a.a.a.e.d(3970), s.method_42510(), 5, 32, v -> v + " чанков"));
        o.add(createArrayOption(a.a.a.a.a.e.d(3971), s.method_41798(), class_6597.values(), OptionsBuilder::particleLevelLabel));
        // The top of the 10–260 range shows a separate label instead of "260 к/с"; any lower
        // value, such as 120, shows as "120 к/с".
        o.add(createIntOption(a.a.a.a.a.e.d(3972), s.method_42524(), 10, 260, v -> v >= 260 ? a.a.a.a.a.e.d(4074) : v + " к/с"));
        o.add(createToggleOption(a.a.a.a.a.e.d(3973), s.method_41792()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3974), s.method_42433()));
        // Zero gets its own label; 1 to 4 show as plain digits.
        o.add(createIntOption(a.a.a.a.a.e.d(3661), s.method_42474(), 0, 4, v -> v == 0 ? a.a.a.a.a.e.d(4073) : String.valueOf(v)));
        o.add(createArrayOption(a.a.a.a.a.e.d(3975), s.method_42565(), class_4061.values(), OptionsBuilder::shadowQualityLabel));
        // Both ends of the 0–1 range get special labels (at or below 0.01, at or above 0.99); in
        // between, 0.456 rounds to "46%".
        o.add(createDoubleOption(a.a.a.a.a.e.d(3976), s.method_42473(), 0D, 1D, v -> v <= 0.01 ? a.a.a.a.a.e.d(4071) : v >= 0.99 ? a.a.a.a.a.e.d(4072) : (Math.round(v * 100) + "%")));
        o.add(createArrayOption(a.a.a.a.a.e.d(3977), s.method_42528(), class_4063.values(), OptionsBuilder::ambientOcclusionLabel));
        o.add(createToggleOption(a.a.a.a.a.e.d(3978), s.method_42447()));
        // Built with createEnumOption, so the choices come from the enum of the current value
        // rather than a fixed array; the label compares the constant's name() against two strings
        // in turn, and any other name falls through to the third label.
        o.add(createEnumOption(a.a.a.a.a.e.d(3979), s.method_42475(), mode -> {
            String name = mode.name();
            if (name.equals(a.a.a.a.a.e.d(1613))) {
                return a.a.a.a.a.e.d(3646);
            }
            if (name.equals(a.a.a.a.a.e.d(4068))) {
                return a.a.a.a.a.e.d(4069);
            }
            return a.a.a.a.a.e.d(4070);
        }));
        o.add(createToggleOption(a.a.a.a.a.e.d(3980), s.method_42435()));
        // Range 0.5 to 5 is shown as a percentage of the stored value, so the slider ends read 50%
        // and 500%.
        o.add(createDoubleOption(a.a.a.a.a.e.d(3981), s.method_42517(), 0.5D, 5D, v -> Math.round(v * 100) + "%"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(3982), s.method_48580(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(3983), s.method_48581(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        // Same class_7172 as the advanced list's method_57702 entry, but here zero is shown as a
        // plain 0.
        o.add(createIntOption(a.a.a.a.a.e.d(3984), s.method_57702(), 0, 10, String::valueOf));
        o.add(createToggleOption(a.a.a.a.a.e.d(3985), s.method_42448()));
        return o;
    }

    /**
     * One toggle per class_1664 constant followed by a cycle over class_1306; skinPartLabel must
     * cover every constant, or building this list throws.
     */
    public static List<ConfigOption> buildToggleOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        for (class_1664 p : class_1664.values()) {
            // The setter rereads the current state when clicked instead of capturing it, so
            // repeated clicks alternate, and method_1643 runs after every flip.
            o.add(ConfigOption.toggle(skinPartLabel(p), () -> s.method_32594(p), () -> {
                s.method_1635(p, !s.method_32594(p));
                s.method_1643();
            }));
        }

        // Only class_1306.field_6182 gets the first label; every other constant shows the second.
        o.add(createArrayOption(a.a.a.a.a.e.d(3986), s.method_42552(), class_1306.values(), mode -> mode == class_1306.field_6182 ? a.a.a.a.a.e.d(4066) : a.a.a.a.a.e.d(4067)));
        return o;
    }

    /**
     * One 0–1 slider per class_3419 constant, then two toggles and a read-only info line.
     */
    public static List<ConfigOption> buildSoundOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        for (class_3419 c : class_3419.values()) {
            // Values at or below 0.005 show a special label rather than "0%"; 0.5 shows as "50%".
            o.add(createDoubleOption(soundCategoryLabel(c), s.method_45578(c), 0D, 1D, v -> v <= 0.005 ? a.a.a.a.a.e.d(4035) : (Math.round(v * 100) + "%")));
        }

        o.add(createToggleOption(a.a.a.a.a.e.d(3987), s.method_42444()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3988), s.method_42443()));
        // The info text is computed each time it is queried, so it follows changes to
        // method_42477; a null or empty value shows a fallback string.
        o.add(ConfigOption.info(a.a.a.a.a.e.d(3989), () -> {
            String d = s.method_42477().method_41753();
            return (d == null || d.isEmpty()) ? a.a.a.a.a.e.d(4065) : d;
        }));
        return o;
    }

    public static List<ConfigOption> buildInputOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        // The action depends on the screen open at click time: a BaseScreen handles it through
        // openMenu, while any other screen is replaced by a new KeybindScreen constructed with
        // that screen.
        o.add(ConfigOption.button(a.a.a.a.a.e.d(3990), () -> a.a.a.a.a.e.d(4064), () -> {
            class_310 c = class_310.method_1551();
            if (c.field_1755 instanceof BaseScreen g) {
                g.openMenu();
            } else {
                c.method_1507(new KeybindScreen(c.field_1755));
            }
        }));

        // Stored as 0–1 but shown doubled, so 0.5 reads "100%" and 1.0 reads "200%".
        o.add(createDoubleOption(a.a.a.a.a.e.d(3991), s.method_42495(), 0D, 1D, v -> Math.round(v * 200) + "%"));
        o.add(createToggleOption(a.a.a.a.a.e.d(3992), s.method_42438()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3993), s.method_42423()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3994), s.method_42449()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3995), s.method_42450()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3996), s.method_41807()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3997), s.method_42439()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3998), s.method_42446()));
        o.add(createToggleOption(a.a.a.a.a.e.d(3999), s.method_47395()));
        // Range 0.01 to 10, formatted with Locale.ROOT so the decimal separator does not depend on
        // the user's locale.
        o.add(createDoubleOption(a.a.a.a.a.e.d(4000), s.method_41806(), 0.01D, 10D, v -> String.format(Locale.ROOT, a.a.a.a.a.e.d(3712), v)));
        return o;
    }

    /**
     * Mixes toggles, 0–1 sliders whose labels rescale the stored fraction onto another scale, and
     * a preset cycle that also appears in buildAdvancedOptions.
     */
    public static List<ConfigOption> buildGraphicsOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        o.add(createArrayOption(a.a.a.a.a.e.d(3523), s.method_42539(), class_1659.values(), OptionsBuilder::inputModeLabel));
        o.add(createToggleOption(a.a.a.a.a.e.d(4001), s.method_42427()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4002), s.method_42429()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4003), s.method_42431()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4004), s.method_42425()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4005), s.method_42451()));

        // The label maps 0–1 onto 10–100%: 0 reads "10%", 0.5 reads "55%", 1 reads "100%".
        o.add(createDoubleOption(a.a.a.a.a.e.d(4006), s.method_42542(), 0D, 1D, v -> Math.round(10 + v * 90) + "%"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4007), s.method_42550(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4008), s.method_42554(), 0D, 1D, v -> v <= 0.01 ? a.a.a.a.a.e.d(4035) : (Math.round(v * 100) + "%")));
        // The label maps 0–1 onto 40–320 px, so 0.5 reads "180 px".
        o.add(createDoubleOption(a.a.a.a.a.e.d(4009), s.method_42556(), 0D, 1D, v -> Math.round(40 + v * 280) + " px"));
        // The label maps 0–1 onto 20–180 px, so 0.5 reads "100 px"; the next line uses the same
        // scale.
        o.add(createDoubleOption(a.a.a.a.a.e.d(4010), s.method_41803(), 0D, 1D, v -> Math.round(20 + v * 160) + " px"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4011), s.method_41801(), 0D, 1D, v -> Math.round(20 + v * 160) + " px"));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4012), s.method_42546(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        // Range 0 to 6; values at or below 0.01 get a special label, and others are formatted with
        // Locale.ROOT.
        o.add(createDoubleOption(a.a.a.a.a.e.d(4013), s.method_42561(), 0D, 6D, v -> v <= 0.01 ? a.a.a.a.a.e.d(4032) : String.format(Locale.ROOT, a.a.a.a.a.e.d(4063), v)));

        o.add(createArrayOption(a.a.a.a.a.e.d(4014), s.method_42476(), class_4065.values(), OptionsBuilder::graphicsPresetLabel));
        return o;
    }

    /**
     * Several entries repeat ones from other lists (the preset, the method_42443 toggle, the
     * method_42550 slider); both copies wrap the same class_7172 from the shared options object,
     * so a change in one list shows in the other.
     */
    public static List<ConfigOption> buildAdvancedOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();

        o.add(createArrayOption(a.a.a.a.a.e.d(4014), s.method_42476(), class_4065.values(), OptionsBuilder::graphicsPresetLabel));
        o.add(createToggleOption(a.a.a.a.a.e.d(3988), s.method_42443()));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4007), s.method_42550(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        // Inverted toggle: it reads as on when the stored boolean is false, and clicking stores
        // the negation of the current value.
        o.add(ConfigOption.toggle(a.a.a.a.a.e.d(4015), () -> !s.method_42445().method_41753(), () -> s.method_42445().method_41748(!s.method_42445().method_41753())));
        // This slider and the next two use a tighter 0.001 cutoff for the special low label, so
        // 0.004 falls through and shows "0%".
        o.add(createDoubleOption(a.a.a.a.a.e.d(4016), s.method_48974(), 0D, 1D, v -> v <= 0.001 ? a.a.a.a.a.e.d(4035) : (Math.round(v * 100) + "%")));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4017), s.method_42453(), 0D, 1D, v -> v <= 0.001 ? a.a.a.a.a.e.d(4035) : (Math.round(v * 100) + "%")));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4018), s.method_42454(), 0D, 1D, v -> v <= 0.001 ? a.a.a.a.a.e.d(4035) : (Math.round(v * 100) + "%")));
        o.add(createToggleOption(a.a.a.a.a.e.d(4019), s.method_41772()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4020), s.method_54581()));
        // Range 0.5 to 10, shown with an "x" prefix before the Locale.ROOT-formatted value.
        o.add(createDoubleOption(a.a.a.a.a.e.d(4021), s.method_48191(), 0.5D, 10D, v -> "x" + String.format(Locale.ROOT, a.a.a.a.a.e.d(585), v)));
        // Unlike the video list, zero here shows the special low label instead of "0".
        o.add(createIntOption(a.a.a.a.a.e.d(4022), s.method_57702(), 0, 10, v -> v == 0 ? a.a.a.a.a.e.d(4035) : String.valueOf(v)));
        o.add(createDoubleOption(a.a.a.a.a.e.d(4023), s.method_45581(), 0D, 1D, v -> Math.round(v * 100) + "%"));
        o.add(createToggleOption(a.a.a.a.a.e.d(4024), s.method_49600()));
        return o;
    }

    public static List<ConfigOption> buildExtraOptions() {
        final class_315 s = class_310.method_1551().field_1690;
        List<ConfigOption> o = new ArrayList<>();
        o.add(createToggleOption(a.a.a.a.a.e.d(4025), s.method_42440()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4026), s.method_42441()));
        o.add(createToggleOption(a.a.a.a.a.e.d(4027), s.method_47609()));
        return o;
    }

    /**
     * Returns a single entry: without a monitor from method_20831 it is a read-only line with the
     * two window numbers; otherwise it is a cycle whose choices are a leading fallback entry
     * followed by the monitor's modes in index order.
     */
    public static List<ConfigOption> buildMonitorOptions() {
        final class_310 c = class_310.method_1551();
        final class_1041 window = c.method_22683();
        final class_313 monitor = window.method_20831();

        // Falls back to an info line, since no mode list can be built without a monitor.
        if (monitor == null) {
            return List.of(ConfigOption.info(a.a.a.a.a.e.d(4028), () -> window.method_4480() + " x " + window.method_4507()));
        }

        // Built lazily and rebuilt on every query, so it reflects the monitor's current mode
        // count; with 3 modes it yields 4 entries.
        Supplier<List<String>> o = () -> {
            List<String> v = new ArrayList<>();
            v.add(a.a.a.a.a.e.d(4062));
            for (int i = 0; i < monitor.method_1621(); i++) {
                v.add(resolutionLabel(monitor.method_1620(i)));
            }
            return v;
        };

        // When method_4511 is empty, the current label uses the same fallback string as entry 0,
        // so an unset mode lines up with the first choice.
        return List.of(ConfigOption.cycle(a.a.a.a.a.e.d(4028), () -> window.method_4511().map(OptionsBuilder::resolutionLabel).orElse(a.a.a.a.a.e.d(4062)), o, i -> {
            // Index equal to the count is valid because entry 0 shifts every mode by one; with 3
            // modes, indices 0 to 3 are accepted and anything else is ignored.
            if (i < 0 || i > monitor.method_1621()) {
                return;
            }

            // index 0 is the entry without a fixed video mode
            Optional<class_319> m = i == 0 ? Optional.empty() : Optional.of(monitor.method_1620(i - 1));
            // The chosen mode goes to the window first; then its method_1670 string, or a fallback
            // when empty, is written to field_1828 of the options object, and method_4475 runs
            // last.
            window.method_4505(m);
            c.field_1690.field_1828 = m.map(class_319::method_1670).orElse(a.a.a.a.a.e.d(3));
            window.method_4475();
        }));
    }

    /**
     * Reads with method_41753 and writes the negation with method_41748, rereading the value at
     * click time.
     */
    private static ConfigOption createToggleOption(String name, class_7172<Boolean> option) {
        return ConfigOption.toggle(name, option::method_41753, () -> option.method_41748(!option.method_41753()));
    }

    /**
     * The slider position is (value − min) / (max − min) computed in double, and a new position p
     * stores Math.round(min + p·(max − min)); for 0 to 10, p = 0.34 stores 3 and the position then
     * reads back 0.3.
     */
    private static ConfigOption createIntOption(String name, class_7172<Integer> option, int min, int max, IntFunction<String> o) {
        return ConfigOption.slider(name, () -> o.apply(option.method_41753()), () -> (double) (option.method_41753() - min) / (max - min), value -> option.method_41748((int) Math.round(min + value * (max - min))));
    }

    /**
     * Same mapping without rounding: for 0.5 to 5, p = 0.5 stores 2.75 and the position reads back
     * 0.5.
     */
    private static ConfigOption createDoubleOption(String name, class_7172<Double> option, double min, double max, DoubleFunction<String> o) {
        return ConfigOption.slider(name, () -> o.apply(option.method_41753()), () -> (option.method_41753() - min) / (max - min), value -> option.method_41748(min + value * (max - min)));
    }

    /**
     * The choices are the labels of the values in array order, so a selected index i stores
     * values[i]; indices outside the array are ignored.
     */
    private static <T> ConfigOption createArrayOption(String name, class_7172<T> option, T[] values, Function<T, String> o) {
        return ConfigOption.cycle(name, () -> o.apply(option.method_41753()), () -> { List<String> l = new ArrayList<>(); for (T v : values) l.add(o.apply(v)); return l; }, index -> { if (index >= 0 && index < values.length) option.method_41748(values[index]); });
    }

    /**
     * Resolves the constants from the current value's declaring enum on each query and on each
     * selection, rather than from an array passed in.
     */
    private static <T extends Enum<T>> ConfigOption createEnumOption(String name, class_7172<T> option, Function<T, String> labeler) {
        return ConfigOption.cycle(name, () -> labeler.apply(option.method_41753()), () -> { List<String> l = new ArrayList<>(); for (T v : option.method_41753().getDeclaringClass().getEnumConstants()) l.add(labeler.apply(v)); return l; }, index -> { T[] values = option.method_41753().getDeclaringClass().getEnumConstants(); if (index >= 0 && index < values.length) option.method_41748(values[index]); });
    }

    /**
     * Every switch-based label method from here on ends in a default that throws
     * IllegalStateException, so an unmatched constant fails instead of getting a blank label.
     */
    private static String cloudRenderLabel(class_5365 mode) {
        return switch (mode) {
            case field_25427 -> a.a.a.a.a.e.d(4029);
            case field_25428 -> a.a.a.a.a.e.d(4030);
            case field_25429 -> a.a.a.a.a.e.d(4031);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    private static String particleLevelLabel(class_6597 level) {
        return switch (level) {
            case field_34788 -> a.a.a.a.a.e.d(4032);
            case field_34789 -> a.a.a.a.a.e.d(4033);
            case field_34790 -> a.a.a.a.a.e.d(4034);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    private static String shadowQualityLabel(class_4061 quality) {
        return switch (quality) {
            case field_18151 -> a.a.a.a.a.e.d(4035);
            case field_18152 -> a.a.a.a.a.e.d(4036);
            case field_18153 -> a.a.a.a.a.e.d(4037);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    private static String ambientOcclusionLabel(class_4063 occlusion) {
        return switch (occlusion) {
            case field_18162 -> a.a.a.a.a.e.d(4035);
            case field_18163 -> a.a.a.a.a.e.d(4038);
            case field_18164 -> a.a.a.a.a.e.d(4039);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    /**
     * Called for every class_1664 constant by buildToggleOptions, so each constant must match a
     * case here.
     */
    private static String skinPartLabel(class_1664 p) {
        return switch (p) {
            case field_7559 -> a.a.a.a.a.e.d(4040);
            case field_7564 -> a.a.a.a.a.e.d(4041);
            case field_7568 -> a.a.a.a.a.e.d(4042);
            case field_7570 -> a.a.a.a.a.e.d(4043);
            case field_7566 -> a.a.a.a.a.e.d(4044);
            case field_7565 -> a.a.a.a.a.e.d(4045);
            case field_7563 -> a.a.a.a.a.e.d(4046);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    /**
     * Called for every class_3419 constant by buildSoundOptions, so an unlisted constant makes
     * that builder throw.
     */
    private static String soundCategoryLabel(class_3419 c) {
        return switch (c) {
            case field_15250 -> a.a.a.a.a.e.d(4047);
            case field_15253 -> a.a.a.a.a.e.d(4048);
            case field_15247 -> a.a.a.a.a.e.d(4049);
            case field_15252 -> a.a.a.a.a.e.d(4050);
            case field_15245 -> a.a.a.a.a.e.d(4051);
            case field_15251 -> a.a.a.a.a.e.d(4052);
            case field_15254 -> a.a.a.a.a.e.d(4053);
            case field_15248 -> a.a.a.a.a.e.d(4054);
            case field_15256 -> a.a.a.a.a.e.d(4055);
            case field_15246 -> a.a.a.a.a.e.d(4056);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    private static String inputModeLabel(class_1659 mode) {
        return switch (mode) {
            case field_7538 -> a.a.a.a.a.e.d(4057);
            case field_7539 -> a.a.a.a.a.e.d(4058);
            case field_7536 -> a.a.a.a.a.e.d(4059);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    /**
     * Shared by the preset cycles in buildGraphicsOptions and buildAdvancedOptions.
     */
    private static String graphicsPresetLabel(class_4065 preset) {
        return switch (preset) {
            case field_18176 -> a.a.a.a.a.e.d(4035);
            case field_18177 -> a.a.a.a.a.e.d(4060);
            case field_18178 -> a.a.a.a.a.e.d(3523);
            case field_18179 -> a.a.a.a.a.e.d(4061);
            default -> throw new IllegalStateException(a.a.a.a.a.e.d(1029));
        };
    }

    /**
     * Formats three numbers from the mode; if method_1668, method_1669 and method_1671 return
     * 1920, 1080 and 60, the result is "1920 x 1080 (60 Гц)".
     */
    private static String resolutionLabel(class_319 mode) {
        return mode.method_1668() + " x " + mode.method_1669() + " (" + mode.method_1671() + " Гц)";
    }
}
