/*
 * Builds a list of item cooldowns, each with a representative stack, a cleaned display name, a
 * remaining fraction and tick counts. It first reads the cooldown map and current tick from the
 * player's class_1796 manager through reflection, trying several field names, and derives each
 * entry from its start and end fields. When that yields nothing, it falls back to asking the
 * manager about every stack in field_7547 and the method_6079 stack. Results are sorted longest
 * remaining first. Names come from stack or item text with styled segments filtered, private-use
 * glyphs removed and pattern-based cleanup applied.
 */
package ru.seltaro.crystallvisual.gui2;

import static strings.StringDecoder.decode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

public final class CooldownScanner {

    /**
     * Snapshot of one cooldown. progress is the remaining fraction in 0..1, and remainingTicks and
     * totalTicks share one tick scale, which is fixed at 20 in the fallback path.
     */
    public record CooldownCategory(class_1799 stack,
                                   String displayName,
                                   float progress,
                                   float remainingTicks,
                                   float totalTicks) {

        /**
         * Remaining ticks, floored at 0, are divided by 20 and rounded up to whole seconds, then
         * split into minutes and seconds for the decode(508) format; for example, 1250 ticks gives
         * 62.5, then 63, then 1 and 3.
         */
        public String formatRemaining() {
            int seconds = (int) Math.ceil(Math.max(0.0f, remainingTicks) / 20.0f);
            int minutes = seconds / 60;
            int remainder = seconds % 60;
            return String.format(decode(508), minutes, remainder);
        }

        /**
         * Rounded whole percent; for example, progress 0.85 gives 85.
         */
        public int getPercent() {
            return Math.round(progress * 100.0f);
        }
    }

    /**
     * Resolved once at class load. Each is null when none of its candidate names exist, and every
     * reader checks for null first.
     */
    private static final Field cooldownsField = findField(class_1796.class, decode(2856), decode(3931), decode(3932));
    private static final Field tickField = findField(class_1796.class, decode(3933), decode(3934));
    private static final Field startField;
    private static final Field endField;

    static {
        // The entry class is tried under two names. If neither loads, startField and endField stay
        // null, createEntry returns null for every entry, and scan falls through to scanPlayer.
        Class<?> entryClass = null;
        try {
            entryClass = Class.forName(decode(3935));
        } catch (ClassNotFoundException ex) {
            try {
                entryClass = Class.forName(decode(3936));
            } catch (ClassNotFoundException ignored) {
            }
        }

        Field start = null;
        Field end = null;
        if (entryClass != null) {
            start = findField(entryClass, decode(3937), decode(3938), decode(3939));
            end = findField(entryClass, decode(3940), decode(3941), decode(3942));
        }
        startField = start;
        endField = end;
    }

    /**
     * Compiled once. replacePattern matches are replaced in every name pass, and extractPattern
     * keeps only its second group when the whole cleaned name matches.
     */
    private static final Pattern extractPattern = Pattern.compile(decode(3943));
    private static final Pattern replacePattern = Pattern.compile(decode(3944));

    private CooldownScanner() {
    }

    /**
     * Returns an empty list without a client player. It uses the reflected map when it is readable
     * and non-empty, and otherwise, or when no entry survives filtering, the inventory scan.
     */
    public static List<CooldownCategory> scan(class_310 minecraft, float partialTicks) {
        if (minecraft == null || minecraft.field_1724 == null) {
            return Collections.emptyList();
        }

        class_1796 manager = minecraft.field_1724.method_7357();
        Map<?, ?> entries = getCooldownMap(manager);
        if (entries == null || entries.isEmpty()) {
            return scanPlayer(minecraft.field_1724, partialTicks);
        }

        // This is 0 when unreadable, so remaining ticks are then measured from tick 0.
        int tick = getCooldownTicks(manager);
        List<CooldownCategory> items = new ArrayList<>(entries.size());

        for (Map.Entry<?, ?> entry : entries.entrySet()) {
            Object key = entry.getKey();
            Object cooldown = entry.getValue();
            if (cooldown == null) {
                continue;
            }

            class_1792 item;
            // Map keys are accepted either as class_1792 or as class_2960, which is resolved
            // through class_7923.field_41178; an id that gives class_1802.field_8162 while
            // method_10250 reports it absent is skipped.
            if (key instanceof class_1792) {
                item = (class_1792) key;
            } else if (key instanceof class_2960) {
                class_2960 id = (class_2960) key;
                item = class_7923.field_41178.method_63535(id);
                if (item == class_1802.field_8162 && !class_7923.field_41178.method_10250(id)) {
                    continue;
                }
            } else {
                continue;
            }

            // This also drops class_1802.field_8162 reached from a registered id.
            if (item == null || item == class_1802.field_8162) {
                continue;
            }

            CooldownCategory category = createEntry(minecraft.field_1724, item, cooldown, tick, partialTicks);
            if (category != null) {
                items.add(category);
            }
        }

        if (items.isEmpty()) {
            return scanPlayer(minecraft.field_1724, partialTicks);
        }

        // Longest remaining first.
        items.sort(Comparator.comparingDouble(CooldownCategory::remainingTicks).reversed());
        return items;
    }

    /**
     * Fallback path. It asks the manager directly for each slot stack and then the method_6079
     * stack, adding at most one entry per item.
     */
    private static List<CooldownCategory> scanPlayer(class_1657 player, float partialTicks) {
        if (player == null) {
            return Collections.emptyList();
        }

        List<CooldownCategory> items = new ArrayList<>();
        Set<class_1792> seen = new LinkedHashSet<>();
        class_1796 manager = player.method_7357();

        for (class_1799 stack : player.method_31548().field_7547) {
            addStack(items, player, stack, manager, partialTicks, seen);
        }

        addStack(items, player, player.method_6079(), manager, partialTicks, seen);

        items.sort(Comparator.comparingDouble(CooldownCategory::remainingTicks).reversed());
        return items;
    }

    private static void addStack(List<CooldownCategory> list,
                                 class_1657 player,
                                 class_1799 stack,
                                 class_1796 manager,
                                 float partialTicks,
                                 Set<class_1792> seen) {
        if (stack.method_7960()) {
            return;
        }

        float progress = manager.method_7905(stack, partialTicks);
        if (progress <= 0.0f) {
            return;
        }

        class_1792 item = stack.method_7909();
        // seen keeps one entry per item, and the first stack in scan order wins, so a slot stack
        // beats the method_6079 stack of the same item.
        if (!seen.add(item)) {
            return;
        }

        // Only a fraction is known here, so ticks are put on a fixed 20-tick scale; progress 0.5
        // gives 10 of 20, which formatRemaining shows as 0 minutes 1 second.
        float ticks = progress * 20.0f;
        String title = describe(stack, item);
        list.add(new CooldownCategory(
            stack.method_7972(),
            title,
            progress,
            ticks,
            20.0f));
    }

    /**
     * Null when the field is missing, unreadable or not a Map; scan treats that like an empty map.
     */
    private static Map<?, ?> getCooldownMap(class_1796 manager) {
        if (cooldownsField == null) {
            return null;
        }
        try {
            Object value = cooldownsField.get(manager);
            return value instanceof Map<?, ?> map ? map : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    private static int getCooldownTicks(class_1796 manager) {
        if (tickField == null) {
            return 0;
        }
        try {
            return tickField.getInt(manager);
        } catch (IllegalAccessException ignored) {
            return 0;
        }
    }

    private static CooldownCategory createEntry(class_1657 player,
                                                class_1792 item,
                                                Object cooldown,
                                                int tick,
                                                float partialTicks) {
        // duration is at least 1, so the division never hits zero. Remaining runs from end back to
        // tick plus partialTicks, floored at 0, and its ratio to duration is bounded to 0..1 by
        // class_3532.method_15363; a finished cooldown yields null. Example: start 100, end 300,
        // tick 250, partial 0.5 gives duration 200, remaining 49.5 and progress 0.2475.
        if (startField == null || endField == null) {
            return null;
        }
        try {
            int start = startField.getInt(cooldown);
            int end = endField.getInt(cooldown);
            float duration = Math.max(1.0f, end - start);
            float remainingTicks = Math.max(0.0f, (float) end - (tick + partialTicks));
            float progress = class_3532.method_15363(remainingTicks / duration, 0.0f, 1.0f);
            if (progress <= 0.0f) {
                return null;
            }

            class_1799 representative = findStack(player, item);
            String title = describe(representative, item);
            return new CooldownCategory(
                representative,
                title,
                progress,
                remainingTicks,
                duration);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Tries the method_6047 stack, then the method_6079 stack, then the first matching slot, each
     * tested with method_31574. With no player or no match, it falls back to item.method_7854().
     */
    private static class_1799 findStack(class_1657 player, class_1792 item) {
        if (player == null) {
            return item.method_7854();
        }
        class_1799 main = player.method_6047();
        if (main.method_31574(item)) {
            return main.method_7972();
        }
        class_1799 off = player.method_6079();
        if (off.method_31574(item)) {
            return off.method_7972();
        }
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(item)) {
                return stack.method_7972();
            }
        }
        return item.method_7854();
    }

    /**
     * Three fixed entries built without a player. makeEntry sets remaining to duration times
     * progress, so 320 × 0.85 gives 272 ticks.
     */
    public static List<CooldownCategory> sampleEntries() {
        List<CooldownCategory> entries = new ArrayList<>();
        entries.add(makeEntry(class_1802.field_8634, 320, 0.85f));
        entries.add(makeEntry(class_1802.field_8233, 400, 0.55f));
        entries.add(makeEntry(class_1802.field_8463, 80, 0.25f));
        return entries;
    }

    private static CooldownCategory makeEntry(class_1792 item, int duration, float progress) {
        float pct = class_3532.method_15363(progress, 0.0f, 1.0f);
        float remaining = duration * pct;
        class_1799 stack = new class_1799(item);
        String title = describe(stack, item);
        return new CooldownCategory(stack, title, pct, remaining, duration);
    }

    /**
     * Text comes from a non-empty stack's method_7964, else from the item's method_63680, else
     * decode(3). It is then sanitized and stripped of enclosing marks.
     */
    private static String describe(class_1799 stack, class_1792 item) {
        String candidate = decode(3);
        if (stack != null && !stack.method_7960()) {
            candidate = textOf(stack.method_7964());
        } else if (item != null) {
            candidate = textOf(item.method_63680());
        }
        return stripEnclosing(sanitize(candidate));
    }

    private static String sanitize(String input) {
        // Null or empty input yields decode(3).
        if (input == null || input.isEmpty()) {
            return decode(3);
        }
        StringBuilder builder = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // skip private-use-area glyphs
            if (c < 57344 || c > 63743) {
                builder.append(c);
            }
        }
        // replacePattern matches become decode(205) and the result is trimmed. If the whole string
        // then matches extractPattern, its trimmed second group becomes the name.
        String cleaned = replacePattern.matcher(builder.toString()).replaceAll(decode(205)).trim();
        Matcher matcher = extractPattern.matcher(cleaned);
        if (matcher.matches()) {
            cleaned = matcher.group(2).trim();
        }
        return cleaned;
    }

    private static String textOf(class_2561 text) {
        if (text == null) {
            return decode(3);
        }
        StringBuilder builder = new StringBuilder();
        text.method_27658((style, string) -> {
            // Segments whose style id from method_27708 is neither null nor class_2583.field_24359
            // are left out of the name.
            class_2960 id = style.method_27708();
            if (id == null || class_2583.field_24359.equals(id)) {
                builder.append(string);
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return replacePattern.matcher(builder.toString()).replaceAll(decode(205)).trim();
    }

    private static String stripEnclosing(String value) {
        if (value == null) {
            return decode(3);
        }
        String trimmed = value.trim();
        // A matching outer decode(160)/decode(162) pair is removed once; otherwise every
        // occurrence of either is replaced with decode(3).
        if (trimmed.length() >= 2 && trimmed.startsWith(decode(160)) && trimmed.endsWith(decode(162))) {
            return trimmed.substring(1, trimmed.length() - 1).trim();
        }
        return trimmed.replace(decode(160), decode(3)).replace(decode(162), decode(3));
    }

    /**
     * Tries each non-empty name in order among owner's declared fields only, so inherited fields
     * are never found. It makes the first hit accessible and returns it, or null if none exist.
     */
    private static Field findField(Class<?> owner, String... names) {
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
