/*
 * Holds every client chat command in one Brigadier dispatcher and answers lookups over them by
 * name or alias. The constructor registers a fixed set once; each command adds its own tree to the
 * shared dispatcher and is also kept in a list that every lookup walks in registration order, so
 * the first match wins. findCommand and resolveAlias do exact, case-insensitive matches,
 * normalizeCommand rewrites only the first word of typed input, and findClosestCommand offers a
 * fuzzy "did you mean" match built on editDistanceWithPrefix and a two-row Levenshtein distance.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_2172;
import net.minecraft.class_637;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

/**
 * Централизованная точка регистрации всех клиентских чат-команд.
 */
@Getter
public class CommandManager implements ClientAccess {
    private final CommandDispatcher<class_2172> dispatcher = new CommandDispatcher<>();
    private final class_2172 source = new class_637(null, client);
    /**
     * Registration order matters: on a name or alias that equals another ignoring case, and on
     * equal distance in findClosestCommand, the command registered earlier is returned.
     */
    private final List<Command> commands = new ArrayList<>();
    @Setter
    private String prefix = StringDecoder.decode(165);

    public CommandManager() {
        registerCommands(
                new HelpCommand(),
                new FriendCommand(),
                new BindCommand(),
                new ConfigCommand(),
                new ThemeCommand(),
                new MacroCommand(),
                new GpsCommand(),
                new WaypointCommand(),
                new PrefixCommand(),
                new UserSyncCommand());
    }

    private void registerCommands(Command... globalCommands) {
        for (Command command : globalCommands) {
            // The command attaches its nodes to the dispatcher before it is listed, so every
            // listed command can also be parsed.
            command.register(this.dispatcher);
            this.commands.add(command);
        }
    }

    /**
     * A command's own name is checked before its aliases, and null aliases are skipped; null or
     * blank input, or no match, gives null.
     */
    public Command findCommand(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }

        for (Command command : this.commands) {
            if (command.getName().equalsIgnoreCase(name)) {
                return command;
            }
            for (String alias : command.getAliases()) {
                if (alias != null && alias.equalsIgnoreCase(name)) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * Returns the spelling stored on the command, not the typed one: a matched name gives the
     * command's name, but a matched alias gives that alias as declared, not the command's name.
     * Unknown, null or blank input comes back unchanged.
     */
    public String resolveAlias(String name) {
        if (name == null || name.isBlank()) {
            return name;
        }
        for (Command command : this.commands) {
            if (command.getName().equalsIgnoreCase(name)) {
                return command.getName();
            }
            for (String alias : command.getAliases()) {
                if (alias != null && alias.equalsIgnoreCase(name)) {
                    return alias;
                }
            }
        }
        return name;
    }

    /**
     * Only the first whitespace-delimited word is resolved; leading whitespace and everything
     * after the word are kept. For example, with a command named "help", the input "  HELP x"
     * becomes "  help x".
     */
    public String normalizeCommand(String input) {
        if (input == null || input.isBlank()) {
            return input;
        }

        int start = 0;
        while (start < input.length() && Character.isWhitespace(input.charAt(start))) {
            start++;
        }
        if (start >= input.length()) {
            return input;
        }

        int end = start;
        while (end < input.length() && !Character.isWhitespace(input.charAt(end))) {
            end++;
        }

        String first = input.substring(start, end);
        String resolved = resolveAlias(first);
        if (resolved == null || resolved.isBlank()) {
            return input;
        }

        return input.substring(0, start) + resolved + input.substring(end);
    }

    /**
     * Ищет ближайшую по расстоянию редактирования команду.
     * Для ввода короче трёх символов возвращает null.
     */
    public Command findClosestCommand(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        // The input is trimmed and lowercased here, so editDistanceWithPrefix only has to
        // lowercase the candidate.
        String normalized = input.trim().toLowerCase(Locale.ROOT);
        if (normalized.length() < 3) {
            return null;
        }

        Command best = null;
        int bestDistance = Integer.MAX_VALUE;

        for (Command command : commands) {
            int distance = editDistanceWithPrefix(normalized, command.getName());
            // The comparison is strict, so on a tie the earlier candidate is kept, and names that
            // score Integer.MAX_VALUE are never chosen.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = command;
            }

            for (String alias : command.getAliases()) {
                if (alias == null || alias.isBlank()) {
                    continue;
                }

                int aliasDistance = editDistanceWithPrefix(normalized, alias);
                if (aliasDistance < bestDistance) {
                    bestDistance = aliasDistance;
                    best = command;
                }
            }
        }

        if (best == null) {
            return null;
        }

        // A distance of 0 or 1 is always accepted, and 2 only for input of four or more
        // characters. For example, "hel" against "help" scores 1 and matches, while "abc" at
        // distance 2 is rejected.
        if (bestDistance <= 1) {
            return best;
        }
        if (bestDistance == 2 && normalized.length() >= 4) {
            return best;
        }
        return null;
    }

    /**
     * If one string is a prefix of the other, the score is just the length difference, so "conf"
     * against "config" scores 2 and is accepted because the input has four characters. Otherwise
     * the full Levenshtein distance is used.
     */
    private int editDistanceWithPrefix(String input, String name) {
        if (name == null || name.isBlank()) {
            return Integer.MAX_VALUE;
        }

        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals(input)) {
            return 0;
        }

        if (lower.startsWith(input) || input.startsWith(lower)) {
            return Math.abs(lower.length() - input.length());
        }

        return levenshteinDistance(input, lower);
    }

    /**
     * Keeps only two rows of the table. After each outer pass the arrays are swapped, so previous
     * always holds the latest row and its last cell is the final distance; an empty first string
     * returns the length of the second.
     */
    private int levenshteinDistance(String first, String second) {
        int[] previous = new int[second.length() + 1];
        int[] current = new int[second.length() + 1];

        for (int i = 0; i <= second.length(); i++) {
            previous[i] = i;
        }

        for (int i = 1; i <= first.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int cost = first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(
                        Math.min(current[j - 1] + 1, previous[j] + 1),
                        previous[j - 1] + cost);
            }
            int[] temp = previous;
            previous = current;
            current = temp;
        }

        return previous[second.length()];
    }
}
