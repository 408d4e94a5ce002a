/*
 * Adds a chat command that shows or changes the command prefix held by the mod's command manager.
 * Run with no argument, it prints the current prefix under a title. With an argument, it checks
 * the new prefix and then hands it to setPrefix, after sending the success message. Every executes
 * lambda returns 1, including the rejection paths.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_5250;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import static a.a.a.a.a.e.d;

public class PrefixCommand extends Command {

    private static final String helpTitle = d(327);

    public PrefixCommand() {
        super(d(70));
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> literalArgumentBuilder) {
        literalArgumentBuilder
                .executes((ctx) -> {
                    // The bare form only reads the prefix; nothing is changed.
                    String currentPrefix = CrystallVisual.getInstance().getCommandManager().getPrefix();
                    class_5250 description = TextComponents.createCommandMessage(d(70), class_1074.method_4662(helpTitle));
                    TextComponents.appendComponent(description, TextComponents.createLabeledMessage(class_1074.method_4662(d(378)), currentPrefix));
                    ChatUtil.sendText(description);
                    return 1;
                })
                .then(requiredArgument(d(374), StringArgumentType.greedyString())
                        .executes((ctx) -> {
                            String newPrefix = ctx.getArgument(d(374), String.class);
                            String oldPrefix = CrystallVisual.getInstance().getCommandManager().getPrefix();

                            if (newPrefix.isEmpty()) {
                                sendFeedback(d(328), class_1074.method_4662(d(375)), 16281969);
                                return 1;
                            }

                            // At most five characters are accepted, e.g. "!!" passes and "abcdef"
                            // (six) is rejected without changing anything.
                            if (newPrefix.length() > 5) {
                                sendFeedback("prefix " + newPrefix, class_1074.method_4662(d(376)), 16281969);
                                return 1;
                            }

                            // The old prefix was read before setPrefix, so the message shows the
                            // change from old to new; it is sent before the prefix is applied.
                            sendFeedback("prefix " + newPrefix, class_1074.method_4662(d(377), oldPrefix, newPrefix), 16317180);

                            CrystallVisual.getInstance().getCommandManager().setPrefix(newPrefix);

                            return 1;
                        }));
    }

    /**
     * Sends one detailed message made of the echoed command, this command's title, the action text
     * and the given color.
     */
    private void sendFeedback(String command, String action, int color) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(helpTitle), action, color);
    }
}
