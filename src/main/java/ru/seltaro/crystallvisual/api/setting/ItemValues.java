/*
 * Extracts a numeric amount from an item's visible text. fromItemStack joins the stack's name and
 * lore lines with formatting codes removed and lowercases the result. parseValue then scans that
 * text with PATTERN for number-and-unit matches, and parseNumberWithUnit turns each match into a
 * long scaled by unitMultiplier. A match only counts when one of several keywords lies close to
 * it, the largest counted value wins, and -1 means nothing usable was found.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.StringDecoder;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class ItemValues {
    /**
     * Compiled once. In each match, group 1 is read as the number and group 2 as the unit.
     */
    private static final Pattern PATTERN = Pattern.compile(StringDecoder.decode(216));

    private ItemValues() {
    }

    public static long fromItemStack(class_1799 stack) {
        // A null stack, or one for which method_7960 is true, gives -1 without any text being
        // read.
        if (stack == null || stack.method_7960()) return -1L;

        StringBuilder builder = new StringBuilder();
        builder.append(stripFormatting(stack.method_7964().getString())).append(' ');

        // The lore component may be absent, and then only the name is scanned.
        class_9290 lore = (class_9290) stack.method_57824(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.comp_2400()) {
                builder.append(stripFormatting(line.getString())).append(' ');
            }
        }

        // Lowercasing lets the keyword and unit checks compare against lowercase text only.
        return parseValue(builder.toString().toLowerCase());
    }

    private static long parseValue(String lowered) {
        if (lowered == null || lowered.isEmpty()) return -1L;

        Matcher matcher = PATTERN.matcher(lowered);
        long best = -1L;

        while (matcher.find()) {
            String numberPart = matcher.group(1);
            String unit = matcher.group(2);
            long value = parseNumberWithUnit(numberPart, unit);
            // Zero, negative and unparseable results are skipped, so they never become the best
            // value.
            if (value <= 0L) continue;

            // The keyword window spans 24 characters before the match and 6 after, cut to the
            // string bounds. A match at 30..35 in a 100-character string uses substring(6, 41).
            int contextStart = Math.max(0, matcher.start() - 24);
            int contextEnd = Math.min(lowered.length(), matcher.end() + 6);
            String context = lowered.substring(contextStart, contextEnd);

            // only numbers with one of the keywords nearby are counted
            boolean relevant = context.contains(StringDecoder.decode(197))
                    || context.contains(StringDecoder.decode(198))
                    || context.contains(StringDecoder.decode(199))
                    || context.contains(StringDecoder.decode(182))
                    || context.contains(StringDecoder.decode(200))
                    || context.contains(StringDecoder.decode(201))
                    || context.contains(StringDecoder.decode(202))
                    || context.contains(StringDecoder.decode(203))
                    || context.contains(StringDecoder.decode(204));

            if (!relevant) continue;
            // Keeps the largest relevant value seen so far.
            if (value > best) best = value;
        }

        return best;
    }

    private static long parseNumberWithUnit(String numberPart, String unit) {
        if (numberPart == null) return -1L;
        long multiplier = unitMultiplier(unit);
        String number = numberPart.trim().replace(StringDecoder.decode(205), StringDecoder.decode(3));

        // Only scaled numbers are parsed as decimals, so 1.5 with a multiplier of 1000 floors to
        // 1500. Unscaled numbers keep their digits only.
        if (multiplier > 1L) {
            String normalized = number.replace(StringDecoder.decode(167), StringDecoder.decode(165));
            // A single dot is parsed as written. With two or more dots, the text is rewritten once
            // more before parsing.
            int dotCount = 0;
            for (int i = 0; i < normalized.length(); i++) {
                if (normalized.charAt(i) == '.') dotCount++;
            }

            double raw;
            try {
                raw = dotCount <= 1
                        ? Double.parseDouble(normalized)
                        : Double.parseDouble(normalized.replace(StringDecoder.decode(165), StringDecoder.decode(3)));
            } catch (Exception exception) {
                // If Double parsing fails, the code falls back to the bare digits times the
                // multiplier, which drops any decimal point.
                return parseDigits(normalized) * multiplier;
            }

            return (long) Math.floor(raw * multiplier);
        }

        return parseDigits(number);
    }

    /**
     * Two unit strings map to a thousand, six to a million and two to a billion. Null or any other
     * unit gives 1, meaning unscaled.
     */
    private static long unitMultiplier(String unit) {
        if (unit == null) return 1L;
        if (unit.equals(StringDecoder.decode(206)) || unit.equals(StringDecoder.decode(207))) {
            return 1_000L;
        }
        if (unit.equals(StringDecoder.decode(208)) || unit.equals(StringDecoder.decode(209))
                || unit.equals(StringDecoder.decode(210)) || unit.equals(StringDecoder.decode(211))
                || unit.equals(StringDecoder.decode(212)) || unit.equals(StringDecoder.decode(213))) {
            return 1_000_000L;
        }
        if (unit.equals(StringDecoder.decode(214)) || unit.equals(StringDecoder.decode(215))) {
            return 1_000_000_000L;
        }
        return 1L;
    }

    /**
     * Skips every non-digit character, so digits split by spaces or punctuation join into one
     * number: "1 234" gives 1234. Text with no digits gives 0.
     */
    private static long parseDigits(String number) {
        long result = 0L;

        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch < '0' || ch > '9') continue;
            result = result * 10L + (ch - '0');
        }

        return result;
    }

    /**
     * A section sign drops itself and the character after it. A section sign at the very end just
     * ends the loop, because i moves past the last index.
     */
    private static String stripFormatting(String input) {
        if (input == null || input.isEmpty()) return StringDecoder.decode(3);

        StringBuilder builder = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // skip the section sign and the formatting code after it
            if (ch == '\u00a7') {
                i++;
                continue;
            }
            builder.append(ch);
        }

        return builder.toString();
    }
}
