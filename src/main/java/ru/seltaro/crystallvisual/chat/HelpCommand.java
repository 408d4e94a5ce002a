/*
 * Keeps a static table of help entries keyed by command name, filled once in the static block. It
 * answers title, description and example lookups for any caller, including the bare-command cards
 * of other commands. sendHelp lists every command from the command manager, sorted by name without
 * regard to case, with one styled line each. The argument form resolves a typed name or alias
 * through the command manager and shows a single card. A lookup for a non-null name that is not in
 * the table falls back to the name itself, so an unregistered command still gets a card.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_2172;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import strings.StringDecoder;

public class HelpCommand extends Command {

    /**
     * Keyed by each command's getName(), and lookups are exact and case-sensitive. Nothing
     * iterates this map, so its insertion order has no visible effect. Titles, description keys
     * and examples must stay in step with each command's own constants, or the two cards will
     * differ.
     */
    private static final Map<String, HelpEntry> helpEntries = new LinkedHashMap<>();
    /**
     * Used both as this command's own name in the constructor and, through index 299, as its key
     * in helpEntries.
     */
    private static final String helpCommand = StringDecoder.decode(299);
    /**
     * Names the word argument whose value is passed to sendCommandHelp.
     */
    private static final String helpArgument = StringDecoder.decode(301);

    static {
        // The keys reuse the indices other commands pass as names, such as 269 in FriendCommand
        // and 284 in GpsCommand. Their description keys 273 and 292 are those classes' titleKey
        // values. A lookup hits only while getName() returns that same string.
        helpEntries.put(StringDecoder.decode(299), new HelpEntry(
                StringDecoder.decode(304),
                StringDecoder.decode(305),
                List.of(StringDecoder.decode(299), StringDecoder.decode(306))
        ));
        helpEntries.put(StringDecoder.decode(269), new HelpEntry(
                StringDecoder.decode(307),
                StringDecoder.decode(273),
                List.of(
                        StringDecoder.decode(282),
                        StringDecoder.decode(283),
                        StringDecoder.decode(277),
                        StringDecoder.decode(274)
                )
        ));
        helpEntries.put(StringDecoder.decode(218), new HelpEntry(
                StringDecoder.decode(308),
                StringDecoder.decode(223),
                List.of(
                        StringDecoder.decode(231),
                        StringDecoder.decode(232),
                        StringDecoder.decode(224)
                )
        ));
        helpEntries.put(StringDecoder.decode(235), new HelpEntry(
                StringDecoder.decode(309),
                StringDecoder.decode(243),
                List.of(
                        StringDecoder.decode(263),
                        StringDecoder.decode(264),
                        StringDecoder.decode(267),
                        StringDecoder.decode(247),
                        StringDecoder.decode(242)
                )
        ));
        helpEntries.put(StringDecoder.decode(310), new HelpEntry(
                StringDecoder.decode(311),
                StringDecoder.decode(312),
                List.of(
                        StringDecoder.decode(313),
                        StringDecoder.decode(314),
                        StringDecoder.decode(315),
                        StringDecoder.decode(316)
                )
        ));
        helpEntries.put(StringDecoder.decode(284), new HelpEntry(
                StringDecoder.decode(317),
                StringDecoder.decode(292),
                List.of(
                        StringDecoder.decode(297),
                        StringDecoder.decode(288),
                        StringDecoder.decode(298),
                        StringDecoder.decode(293)
                )
        ));
        helpEntries.put(StringDecoder.decode(318), new HelpEntry(
                StringDecoder.decode(319),
                StringDecoder.decode(320),
                List.of(
                        StringDecoder.decode(321),
                        StringDecoder.decode(322),
                        StringDecoder.decode(323),
                        StringDecoder.decode(324),
                        StringDecoder.decode(325)
                )
        ));
        helpEntries.put(StringDecoder.decode(70), new HelpEntry(
                StringDecoder.decode(326),
                StringDecoder.decode(327),
                List.of(
                        StringDecoder.decode(70),
                        StringDecoder.decode(328)
                )
        ));
        helpEntries.put(StringDecoder.decode(329), new HelpEntry(
                StringDecoder.decode(330),
                StringDecoder.decode(331),
                List.of(
                        StringDecoder.decode(332),
                        StringDecoder.decode(333),
                        StringDecoder.decode(334),
                        StringDecoder.decode(335),
                        StringDecoder.decode(336)
                )
        ));
        helpEntries.put(StringDecoder.decode(337), new HelpEntry(
                StringDecoder.decode(338),
                StringDecoder.decode(339),
                List.of(
                        StringDecoder.decode(340),
                        StringDecoder.decode(341),
                        StringDecoder.decode(342)
                )
        ));
    }

    /**
     * Создаёт команду help.
     */
    public HelpCommand() {
        super(helpCommand);
    }

    /**
     * A null name misses the map and yields decode(3). An unregistered name is returned unchanged,
     * so "foo" gives "foo". A hit resolves the stored description key through
     * class_1074.method_4662.
     */
    public static String getDescription(String commandName) {
        HelpEntry entry = helpEntries.get(commandName);
        if (entry == null) {
            return commandName == null ? StringDecoder.decode(3) : commandName;
        }
        return class_1074.method_4662(entry.getDescriptionKey());
    }

    /**
     * Same fallback as getDescription, but a hit returns the stored title directly, without
     * resolving it as a key.
     */
    public static String getTitle(String commandName) {
        HelpEntry entry = helpEntries.get(commandName);
        if (entry == null) {
            return commandName == null ? StringDecoder.decode(3) : commandName;
        }
        return entry.getTitle();
    }

    /**
     * Unlike the other two lookups, a null or blank miss gives an empty list, and a non-blank miss
     * gives a one-element list holding the name. Stored lists come from List.of and are returned
     * directly, so callers cannot modify them.
     */
    public static List<String> getExamples(String commandName) {
        HelpEntry entry = helpEntries.get(commandName);
        if (entry == null) {
            return commandName == null || commandName.isBlank() ? List.of() : List.of(commandName);
        }
        return entry.getExamples();
    }

    public static void sendHelp(String selectedCommand, int color) {
        CrystallVisual instance = CrystallVisual.getInstance();
        // Without an instance or a command manager the method returns before building anything, so
        // nothing is sent.
        if (instance == null || instance.getCommandManager() == null) return;

        String prefix = instance.getCommandManager().getPrefix();
        // Copied before sorting so the collection from getCommands() is not reordered. The sort ignores
        // case, so "gps" comes before "Help".
        List<Command> modules = new ArrayList<>(instance.getCommandManager().getCommands());
        modules.sort((left, right) -> left.getName().compareToIgnoreCase(right.getName()));

        // The root component is styled 0x94A3B8, and every later part is appended to it as a
        // child.
        net.minecraft.class_5250 message = net.minecraft.class_2561.method_43470(StringDecoder.decode(3))
                .method_10862(net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(9741240))));

        // color applies only to this optional selected-command line, which is followed by
        // separator 129 before the usage hint.
        if (selectedCommand != null && !selectedCommand.isBlank()) {
            message.method_10852(coloredMessage(selectedCommand, color, false));
            message.method_10852(net.minecraft.class_2561.method_43470(StringDecoder.decode(129)));
        }

        // Key 300 is formatted with the help command text built from the current prefix.
        message.method_10852(coloredMessage(class_1074.method_4662(StringDecoder.decode(300), prefix + "help <\u043a\u043e\u043c\u0430\u043d\u0434\u0430>"), 9741240, false));
        // Separator 129 is appended before each command line, so it sits between entries and never
        // trails the last one.
        for (Command command : modules) {
            message.method_10852(net.minecraft.class_2561.method_43470(StringDecoder.decode(129)));
            message.method_10852(formatCommandLine(prefix, command));
        }

        ru.seltaro.crystallvisual.chat.ChatUtil.sendText(message);
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        builder.executes(context -> {
            // With a null selectedCommand the optional first line is skipped, leaving only the
            // usage hint and the command list.
            sendHelp(null, 16317180);
            return 1;
        });

        builder.then(requiredArgument(helpArgument, StringArgumentType.word())
                .suggests((context, suggestionsBuilder) -> {
                    // Suggests every name and each non-null, non-blank alias without testing
                    // getRemaining(), unlike the prefix filtering in FriendCommand's suggestions.
                    for (Command command : CrystallVisual.getInstance().getCommandManager().getCommands()) {
                        suggestionsBuilder.suggest(command.getName());
                        for (String alias : command.getAliases()) {
                            if (alias != null && !alias.isBlank()) {
                                suggestionsBuilder.suggest(alias);
                            }
                        }
                    }
                    return suggestionsBuilder.buildFuture();
                })
                .executes(context -> {
                    sendCommandHelp(context.getArgument(helpArgument, String.class));
                    return 1;
                }));
    }

    /**
     * An unknown name gets the 0xF87171 error showing the name as typed. A found command is shown
     * by its getName(), so typing an alias brings up the canonical card.
     */
    private void sendCommandHelp(String name) {
        Command command = findCommand(name);
        if (command == null) {
            net.minecraft.class_5250 message = net.minecraft.class_2561.method_43470(class_1074.method_4662(StringDecoder.decode(73), name));
            // Styled 0xF87171 and sent through ChatUtil.sendText directly rather than through a
            // TextComponents card helper.
            message.method_10862(net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(16281969))));
            ru.seltaro.crystallvisual.chat.ChatUtil.sendText(message);
            return;
        }

        TextComponents.sendListMessage(getTitle(command.getName()), getDescription(command.getName()), command.getAliases(), getExamples(command.getName()));
    }

    private Command findCommand(String name) {
        // Null or blank input returns null, which sendCommandHelp turns into the error message.
        if (name == null || name.isBlank()) return null;
        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null || instance.getCommandManager() == null) return null;
        // Trimming and lowercasing with Locale.ROOT turn " GPS " into "gps" in the same way under
        // any user locale.
        return instance.getCommandManager().findCommand(name.trim().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Builds one listing line from appended parts: marker 302 in 0x94A3B8, the prefixed name in
     * 0x7DD3FC, the aliases in parentheses in 0xF59E0B when the joined text is non-empty, and the
     * description after two spaces in 0xF8FAFC.
     */
    private static net.minecraft.class_5250 formatCommandLine(String prefix, Command command) {
        String fullName = prefix + command.getName();
        String aliases = joinExamples(command.getAliases(), prefix);
        String description = getDescription(command.getName());

        net.minecraft.class_5250 component = net.minecraft.class_2561.method_43470(StringDecoder.decode(3));
        component.method_10852(net.minecraft.class_2561.method_43470(StringDecoder.decode(302))
                .method_10862(net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(9741240)))));

        // The name's style also carries a class_2558 built from TextComponents.formatCommand of
        // the prefix, "help " and the command name, plus a class_2568 whose text comes from key
        // 303.
        net.minecraft.class_5250 command2 = net.minecraft.class_2561.method_43470(fullName)
                .method_10862(net.minecraft.class_2583.field_24360
                        .method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(8246268)))
                        .method_10958(new net.minecraft.class_2558(net.minecraft.class_2558.class_2559.field_11750, TextComponents.formatCommand(prefix + "help " + command.getName())))
                        .method_10949(new net.minecraft.class_2568(net.minecraft.class_2568.class_5247.field_24342,
                                net.minecraft.class_2561.method_43470(class_1074.method_4662(StringDecoder.decode(303))))));
        component.method_10852(command2);

        if (!aliases.isEmpty()) {
            component.method_10852(net.minecraft.class_2561.method_43470(" (" + aliases + ")")
                    .method_10862(net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(16096779)))));
        }

        component.method_10852(net.minecraft.class_2561.method_43470("  " + description)
                .method_10862(net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(TextComponents.resolveColor(16317180)))));
        return component;
    }

    /**
     * Called here only for aliases. Null or empty input gives decode(3). Otherwise blank entries
     * are dropped, each remaining entry is prefixed, duplicates are removed after prefixing, and
     * the rest are joined with ", ". With prefix "." and aliases {"f", "", "f", "fr"} the result
     * is ".f, .fr". If every entry was blank, the result is decode(3) again.
     */
    private static String joinExamples(String[] examples, String prefix) {
        if (examples == null || examples.length == 0) {
            return StringDecoder.decode(3);
        }

        return java.util.Arrays.stream(examples)
                .filter(example -> example != null && !example.isBlank())
                .map(example -> prefix + example)
                .distinct()
                .reduce((left, right) -> left + ", " + right)
                .orElse(StringDecoder.decode(3));
    }

    /**
     * Passes bold through unchanged, and every call in this class passes false.
     */
    private static net.minecraft.class_5250 coloredMessage(String text, int color, boolean bold) {
        return TextComponents.createColoredText(text, color, bold);
    }

    /**
     * Holds one registry row in final fields. The title is shown as stored, while descriptionKey
     * is resolved again on each getDescription call.
     */
    static final class HelpEntry {
        private final String title;
        private final String descriptionKey;
        private final List<String> examples;

        HelpEntry(String title, String descriptionKey, List<String> examples) {
            this.title = title;
            this.descriptionKey = descriptionKey;
            // The list is stored without copying, and every list passed in from the static block
            // comes from List.of and is unmodifiable.
            this.examples = examples;
        }

        public String getTitle() {
            return title;
        }

        public String getDescriptionKey() {
            return descriptionKey;
        }

        public List<String> getExamples() {
            return examples;
        }

        @Override
        public String toString() {
            return "HelpEntry[" +
                    "title=" + title + ", " +
                    "descriptionKey=" + descriptionKey + ", " +
                    "examples=" + examples + ']';
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal entries share a hash
            // code.
            return java.util.Objects.hash(title, descriptionKey, examples);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof HelpEntry)) return false;
            HelpEntry that = (HelpEntry) obj;
            // Because no field is an array, deepEquals here behaves like Objects.equals. Two
            // entries with the same title, key and examples in the same order are equal.
            return java.util.Objects.deepEquals(title, that.title)
                    && java.util.Objects.deepEquals(descriptionKey, that.descriptionKey)
                    && java.util.Objects.deepEquals(examples, that.examples);
        }
    }
}
