/*
 * Answers client-side questions about the current connection: whether a field_3761 contains given
 * text, whether a queue is shown, a player's ping, names by game mode, and a health value that can
 * come from a scoreboard. Queue state is read from boss bars. getBossBarTexts gathers their texts,
 * matchesQueuePattern picks the queue bar, and getQueueText and getQueueSeconds derive their
 * results from that bar's text.
 */
package ru.seltaro.crystallvisual.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IBossBarHud;
import ru.seltaro.crystallvisual.modules.misc.PlaceholderModule;

import strings.StringDecoder;

@UtilityClass
public class ServerUtils implements ClientAccess {

    /**
     * Compiled once. MINUTES_SECONDS_PATTERN must supply two capture groups and SECONDS_PATTERN
     * one, because getQueueSeconds reads exactly those groups.
     */
    private static final Pattern BOSS_BAR_PATTERN = Pattern.compile(StringDecoder.decode(3840));
    private static final Pattern MINUTES_SECONDS_PATTERN = Pattern.compile(StringDecoder.decode(3841));
    private static final Pattern SECONDS_PATTERN = Pattern.compile(StringDecoder.decode(3842));

    /**
     * Only field_3761 is lowercased, so a host argument containing uppercase letters can never
     * match.
     */
    public static boolean isOnServer(String host) {
        return mc.method_1562() != null && mc.method_1562().method_45734() != null
                && mc.method_1562().method_45734().field_3761.toLowerCase().contains(host);
    }

    /**
     * Five substring tests on the lowercased field_3761 come first. Then the same decode(810) text
     * is looked for in the lowercased method_52790 value, and finally in the first boss bar's
     * lowercased text. The first hit returns true.
     */
    public static boolean isInQueue() {
        if (mc.method_1562() != null && mc.method_1562().method_45734() != null) {
            String serverAddress = mc.method_1562().method_45734().field_3761.toLowerCase();

            final String serverBrand = mc.method_1562().method_52790();
            if (serverAddress.contains(StringDecoder.decode(810)))
                return true;
            if (serverAddress.contains(StringDecoder.decode(3835)))
                return true;
            if (serverAddress.contains(StringDecoder.decode(3836)))
                return true;
            if (serverAddress.contains(StringDecoder.decode(3837)))
                return true;
            if (serverAddress.contains(StringDecoder.decode(3838)))
                return true;
            if (serverBrand != null && serverBrand.toLowerCase().contains(StringDecoder.decode(810)))
                return true;
            else
                return getFirstBossBarText().toLowerCase().contains(StringDecoder.decode(810));
        } else {
            return false;
        }
    }

    /**
     * Looks the entry up by method_5667 first and falls back to the profile name. Returns 0 when
     * the player is null, the connection is absent or no entry is found.
     */
    public static int getPlayerPing(net.minecraft.class_1657 player) {
        if (player == null || mc.method_1562() == null) return 0;
        net.minecraft.class_640 entry = mc.method_1562().method_2871(player.method_5667());
        if (entry == null)
            entry = mc.method_1562().method_2874(player.method_7334().getName());
        return entry != null ? entry.method_2959() : 0;
    }

    public static boolean isQueued() {
        return hasQueueBossBar();
    }

    /**
     * isQueued delegates here. Each call rebuilds the text list from the current boss bars.
     */
    public static boolean hasQueueBossBar() {
        for (String barText : getBossBarTexts())
            if (matchesQueuePattern(barText))
                return true;
        return false;
    }

    /**
     * Returns the first matching text in map iteration order, or the decode(3) value when none
     * match.
     */
    public static String getQueueBossBarText() {
        for (String barText : getBossBarTexts())
            if (matchesQueuePattern(barText))
                return barText;
        return StringDecoder.decode(3);
    }

    /**
     * A blank bar text short-circuits to decode(3). Otherwise every match of the decode(3839)
     * pattern is replaced with decode(3).
     */
    public static String getQueueText() {
        String rawText = getQueueBossBarText();
        return rawText.isBlank() ? StringDecoder.decode(3) : rawText.replaceAll(StringDecoder.decode(3839), StringDecoder.decode(3));
    }

    /**
     * Returns -1 when no queue bar exists or neither pattern yields a number. For example, groups
     * 2 and 05 give 2 * 60 + 5 = 125 seconds.
     */
    public static int getQueueSeconds() {
        String rawText = getQueueBossBarText();
        if (rawText.isBlank())
            return -1;

        Matcher matchingText = MINUTES_SECONDS_PATTERN.matcher(rawText);
        if (matchingText.find())
            try {
                // A group too long for an int throws NumberFormatException, which is swallowed so
                // the seconds-only pattern still gets a try.
                return Integer.parseInt(matchingText.group(1)) * 60 + Integer.parseInt(matchingText.group(2));
            } catch (NumberFormatException ignored) {
            }

        // Unlike the first pattern, this one runs on the lowercased text.
        matchingText = SECONDS_PATTERN.matcher(rawText.toLowerCase());
        if (matchingText.find())
            try {
                return Integer.parseInt(matchingText.group(1));
            } catch (NumberFormatException ignored) {
            }
        return -1;
    }

    public static boolean matchesQueuePattern(String text) {
        return text != null && !text.isBlank() && BOSS_BAR_PATTERN.matcher(text).find();
    }

    @SuppressWarnings("ConstantConditions")
    public static List<String> getBossBarTexts() {
        List<String> texts = new ArrayList<>();
        // Map values that are not class_345 are skipped. The list keeps the map's iteration order.
        for (Object objBossBar : ((IBossBarHud) mc.field_1705.method_1740()).getBossBars().values())
            if (objBossBar instanceof net.minecraft.class_345 bb)
                texts.add(bb.method_5414().getString());
        return texts;
    }

    @SuppressWarnings("ConstantConditions")
    public static String getFirstBossBarText() {
        // Reads the same map but stops at the first class_345, so its result depends on iteration
        // order and does not check matchesQueuePattern.
        for (Object objBossBar : ((IBossBarHud) mc.field_1705.method_1740()).getBossBars().values())
            if (objBossBar instanceof net.minecraft.class_345 bb)
                return bb.method_5414().getString();
        return StringDecoder.decode(3);
    }

    /**
     * Collects the method_2966 names of entries whose method_2958 equals class_1934.field_9219.
     */
    public static List<String> getPlayerNamesByMode() {
        List<String> names = new ArrayList<>();

        for (net.minecraft.class_640 playerListEntry : mc.method_1562().method_2880()) {
            // A null entry discards everything collected so far and returns an empty list.
            if (playerListEntry == null) {
                return Collections.emptyList();
            }
            if (playerListEntry.method_2958() == net.minecraft.class_1934.field_9219) {
                names.add(playerListEntry.method_2966().getName());
            }
        }

        return names;
    }

    /**
     * Uses a scoreboard value only when PlaceholderModule is enabled, the entity is a class_1657,
     * it has an objective at field_45158, and that score's text parses as a float. Every other
     * path returns method_6032, plus method_6067 when absorption is true.
     */
    public static float getEffectiveHealth(net.minecraft.class_1309 livingEntity, boolean absorption) {
        if (!CrystallVisual.getInstance().getModuleManager().getModule(PlaceholderModule.class).isEnabled()) {
            return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
        }
        if (livingEntity instanceof net.minecraft.class_1657 entityPlayer) {
            if (entityPlayer.method_7327().method_1189(net.minecraft.class_8646.field_45158) == null) {
                return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
            }

            net.minecraft.class_266 scoreboardObjective = entityPlayer.method_7327().method_1189(net.minecraft.class_8646.field_45158);
            if (scoreboardObjective == null) {
                return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
            }

            // The score is formatted through the objective's method_55380 result, and matches of
            // the decode(3839) pattern are then stripped, leaving only the remaining characters
            // for the float parse.
            @SuppressWarnings("DataFlowIssue") String scoreString = net.minecraft.class_9013.method_55398(entityPlayer.method_7327().method_55430(entityPlayer, scoreboardObjective), 
                    scoreboardObjective.method_55380(net.minecraft.class_9025.field_47566)).getString().replaceAll(StringDecoder.decode(3839), StringDecoder.decode(3));

            if (scoreString.isEmpty()) {
                return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
            } else {
                try {
                    // The absorption flag is ignored on this path. A cleaned text of 14.5 returns
                    // 14.5f whatever absorption is.
                    return Float.parseFloat(scoreString);
                } catch (NumberFormatException ignored) {
                    return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
                }
            }
        }
        return livingEntity.method_6032() + (absorption ? livingEntity.method_6067() : 0);
    }
}
