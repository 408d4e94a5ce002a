/*
 * Registers a chat command whose bare form shows a help card and whose four literal branches add,
 * remove, list and clear the names held by the friend manager from CrystallVisual.getInstance().
 * Add and remove each take one word argument and check contains(name) before changing anything.
 * List and clear take no argument and only read or empty the manager. Add, remove, clear and the
 * empty listing all report through sendFeedback, so they share the heading resolved from titleKey,
 * and every executor returns 1 whatever the outcome.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_640;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import strings.StringDecoder;

public class FriendCommand extends Command {

    /**
     * Passed to the superclass together with helpCommand. helpArgument names the single word
     * argument that both add and remove read back under that same name.
     */
    private static final String commands = StringDecoder.decode(269);
    private static final String helpCommand = StringDecoder.decode(270);
    private static final String helpArgument = StringDecoder.decode(271);

    /**
     * Resolved both as the heading of each feedback card and as the description on the
     * bare-command card. HelpCommand registers the same index 273 as the description key under
     * index 269, so both cards show one text.
     */
    private static final String titleKey = StringDecoder.decode(273);

    /**
     * These indices match the example list HelpCommand stores under index 269, so a change here
     * must also be made there. Indices 277 and 274 are also the command labels used by the list
     * and clear branches.
     */
    private static final List<String> examples = List.of(
            StringDecoder.decode(282),
            StringDecoder.decode(283),
            StringDecoder.decode(277),
            StringDecoder.decode(274)
    );

    /**
     * Создаёт команду friend.
     */
    public FriendCommand() {
        super(commands, helpCommand);
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        builder.executes(context -> {
            // The title comes from HelpCommand.getTitle(getName()), so it falls back to the raw
            // name if HelpCommand has no entry for it.
            TextComponents.sendListMessage(HelpCommand.getTitle(getName()), class_1074.method_4662(titleKey), getAliases(), examples);
            return 1;
        });

        // StringArgumentType.word() stops at the first space, so this branch cannot add a name
        // that contains a space.
        builder.then(literal(StringDecoder.decode(219))
                .then(requiredArgument(helpArgument, StringArgumentType.word())
                        .suggests((context, suggestionsBuilder) -> {
                            // Offers each name from the class_640 entries that starts with the
                            // typed text, compared without regard to case. Typing "st" offers both
                            // "Steve" and "STAN".
                            Collection<class_640> players = mc.method_1562().method_2880();
                            for (class_640 player : players) {
                                String playerName = player.method_2966().getName();
                                if (!playerName.toLowerCase().startsWith(suggestionsBuilder.getRemaining().toLowerCase())) continue;
                                suggestionsBuilder.suggest(playerName);
                            }
                            return suggestionsBuilder.buildFuture();
                        })
                        .executes(context -> {
                            String name = context.getArgument(helpArgument, String.class);
                            // When contains(name) is true, only the 0xF59E0B notice is sent and add(name)
                            // is not called. Repeating the command therefore leaves the state
                            // unchanged.
                            if (CrystallVisual.getInstance().getFriendManager().contains(name)) {
                                sendFeedback("friend add " + name, class_1074.method_4662(StringDecoder.decode(281), name), 16096779);
                            } else {
                                CrystallVisual.getInstance().getFriendManager().add(name);
                                sendFeedback("friend add " + name, class_1074.method_4662(StringDecoder.decode(280), name), 16317180);
                            }
                            return 1;
                        }))
        );

        builder.then(literal(StringDecoder.decode(221))
                .then(requiredArgument(helpArgument, StringArgumentType.word())
                        .suggests((context, suggestionsBuilder) -> {
                            // Unlike the add branch, this prefix test is case-sensitive, and
                            // compareTo puts capitals first. For "bob", "Alice" and "alex" the
                            // suggestions come out as "Alice", "alex", "bob".
                            CrystallVisual.getInstance().getFriendManager().getEntries().stream()
                                    .sorted(String::compareTo)
                                    .filter(friend -> friend.startsWith(suggestionsBuilder.getRemaining()))
                                    .forEach(suggestionsBuilder::suggest);
                            return suggestionsBuilder.buildFuture();
                        })
                        .executes(context -> {
                            String name = context.getArgument(helpArgument, String.class);
                            // remove(name) runs only when contains(name) is true; otherwise the 0xF87171
                            // notice is sent instead.
                            if (!CrystallVisual.getInstance().getFriendManager().contains(name)) {
                                sendFeedback("friend remove " + name, class_1074.method_4662(StringDecoder.decode(279), name), 16281969);
                            } else {
                                CrystallVisual.getInstance().getFriendManager().remove(name);
                                sendFeedback("friend remove " + name, class_1074.method_4662(StringDecoder.decode(278), name), 16317180);
                            }
                            return 1;
                        }))
        );

        builder.then(literal(StringDecoder.decode(222))
                .executes(context -> {
                    // Sorting a private copy leaves the collection returned by getEntries() untouched, and
                    // it also works when that collection cannot be modified.
                    List<String> friendsList = new java.util.ArrayList<>(CrystallVisual.getInstance().getFriendManager().getEntries());
                    if (friendsList.isEmpty()) {
                        // Returns before any header is built, so an empty list sends only this
                        // card, labelled with the list branch's own label.
                        sendFeedback(StringDecoder.decode(277), class_1074.method_4662(StringDecoder.decode(276)), 9741240);
                        return 1;
                    }

                    // Because case is ignored here, "alex" lands before "Bob", unlike the
                    // case-sensitive order of the remove suggestions.
                    friendsList.sort(java.lang.String::compareToIgnoreCase);

                    // Read once per call. Each row's help text is this prefix plus "friend remove
                    // " plus the name, so prefix "." and friend "Bob" give ".friend remove Bob".
                    String prefix = CrystallVisual.getInstance().getCommandManager().getPrefix();

                    net.minecraft.class_5250 message = TextComponents.createCommandMessage(StringDecoder.decode(277), class_1074.method_4662(titleKey));
                    // The count line is appended before the rows, and it reports the size of the
                    // sorted copy, which equals the number of rows that follow.
                    TextComponents.appendComponent(message, TextComponents.createLabeledMessage(class_1074.method_4662(StringDecoder.decode(226)), String.valueOf(friendsList.size())));

                    for (String friend : friendsList) {
                        net.minecraft.class_5250 friendMessage = TextComponents.createInfoMessage(friend, StringDecoder.decode(3));
                        friendMessage.method_10852(TextComponents.createHelpMessage(prefix + "friend remove " + friend));
                        TextComponents.appendComponent(message, friendMessage);
                    }

                    // All rows travel in one combined component, so the whole listing reaches chat
                    // through a single sendText call.
                    ru.seltaro.crystallvisual.chat.ChatUtil.sendText(message);
                    return 1;
                }));

        builder.then(literal(StringDecoder.decode(272))
                .executes(context -> {
                    // This uses the same message key (276) as the empty-list branch. clear() is called
                    // only when isEmpty() is false.
                    if (CrystallVisual.getInstance().getFriendManager().isEmpty()) {
                        sendFeedback(StringDecoder.decode(274), class_1074.method_4662(StringDecoder.decode(276)), 9741240);
                    } else {
                        CrystallVisual.getInstance().getFriendManager().clear();
                        sendFeedback(StringDecoder.decode(274), class_1074.method_4662(StringDecoder.decode(275)), 16317180);
                    }
                    return 1;
                })
        );
    }

    /**
     * Shared by add, remove, clear and the empty listing. command labels the card, description is
     * the resolved body text, and color is an RGB int such as 0xF8FAFC on success.
     */
    private void sendFeedback(String command, String description, int color) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(titleKey), description, color);
    }
}
