/*
 * Adds a chat command for an account-sync service: one branch shows the account name, one renames
 * it, one shows room and friend information, and one logs out. Every subcommand first passes
 * checkLoggedIn and then checks that the mod instance and its SyncManager exist. The account-name,
 * rename and logout requests report through a success callback and an error callback, which print
 * chat messages from error codes mapped to text keys. Each executes lambda returns 1 whatever the
 * outcome.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.config.SyncManager;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import static a.a.a.a.a.e.d;

public class UserSyncCommand extends Command {

    private static final String helpTitle = d(339);
    /**
     * Four help entries printed when the command is run bare, alongside the title and the
     * command's aliases.
     */
    private static final List<String> helpLines = List.of(
            d(340),
            d(341),
            d(373),
            d(342)
    );

    public UserSyncCommand() {
        super(d(337));
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> literalArgumentBuilder) {
        literalArgumentBuilder
                .executes(context -> {
                    TextComponents.sendListMessage(HelpCommand.getTitle(getName()), class_1074.method_4662(helpTitle), getAliases(), helpLines);
                    return 1;
                })
                .then(literal(d(358))
                        .executes(context -> {
                            // checkLoggedIn sends its own message on failure, so this branch
                            // returns without a second message.
                            if (!checkLoggedIn()) return 1;
                            CrystallVisual mod = CrystallVisual.getInstance();
                            if (mod == null || mod.getUserSyncManager() == null) {
                                ChatUtil.sendMessage(class_1074.method_4662(d(357)));
                                return 1;
                            }
                            // The reply arrives through the callbacks: a name is printed as a
                            // styled line via formatUserLine, and an error is mapped through
                            // translateStatus.
                            mod.getUserSyncManager().requestAccountName(
                                    name -> ChatUtil.sendText(formatUserLine(d(371), name)),
                                    error -> ChatUtil.sendMessage(class_1074.method_4662(translateStatus(error), new Object[0]))
                            );
                            return 1;
                        }))
                .then(literal(d(359))
                        .then(requiredArgument(d(360), StringArgumentType.word())
                                .executes(context -> {
                                    if (!checkLoggedIn()) return 1;
                                    String newName = StringArgumentType.getString(context, d(360));
                                    CrystallVisual mod = CrystallVisual.getInstance();
                                    if (mod == null || mod.getUserSyncManager() == null) {
                                        ChatUtil.sendMessage(class_1074.method_4662(d(357)));
                                        return 1;
                                    }
                                    // Rename errors use their own mapping, not translateStatus:
                                    // d(353) is not matched here, d(368) maps to the same key as
                                    // the missing-manager message, and any other code falls back
                                    // to d(369).
                                    mod.getUserSyncManager().requestRename(newName,
                                            name -> ChatUtil.sendMessage(class_1074.method_4662(d(370), name)),
                                            error -> {
                                                String key;
                                                // A null error is replaced with d(3) before the
                                                // equals calls, so the comparison chain never runs
                                                // on null.
                                                if (error == null) error = d(3);
                                                if (error.equals(d(352))) {
                                                    key = d(355);
                                                } else if (error.equals(d(354))) {
                                                    key = d(356);
                                                } else if (error.equals(d(368))) {
                                                    key = d(357);
                                                } else {
                                                    key = d(369);
                                                }
                                                ChatUtil.sendMessage(class_1074.method_4662(key));
                                            });
                                    return 1;
                                }))
                )
                .then(literal(d(361))
                        .executes(context -> {
                            if (!checkLoggedIn()) return 1;
                            CrystallVisual mod = CrystallVisual.getInstance();
                            if (mod == null || mod.getUserSyncManager() == null) {
                                ChatUtil.sendMessage(class_1074.method_4662(d(357)));
                                return 1;
                            }
                            SyncManager userSync = mod.getUserSyncManager();
                            // Without an active session the branch stops before reading the room
                            // code or the friend list.
                            if (!userSync.isSessionActive()) {
                                ChatUtil.sendMessage(class_1074.method_4662(d(364)));
                                return 1;
                            }
                            List<String> users = userSync.getFriendNames();
                            ChatUtil.sendText(formatUserLine(d(366), userSync.getRoomCode()));
                            // The message gets the friend count and the names joined with d(20);
                            // with no friends, the count is 0 and the joined text is empty.
                            ChatUtil.sendMessage(class_1074.method_4662(d(367), users.size(), String.join(d(20), users)));
                            return 1;
                        })
                )
                .then(literal(d(362))
                        .executes(context -> {
                            if (!checkLoggedIn()) return 1;
                            CrystallVisual mod = CrystallVisual.getInstance();
                            if (mod == null || mod.getUserSyncManager() == null) {
                                ChatUtil.sendMessage(class_1074.method_4662(d(357)));
                                return 1;
                            }
                            // A logout error equal to d(363) is shown with the same key as the
                            // inactive-session message in the info branch; other codes go through
                            // translateStatus.
                            mod.getUserSyncManager().requestLogout(
                                    unused -> ChatUtil.sendMessage(class_1074.method_4662(d(365))),
                                    error -> ChatUtil.sendMessage(class_1074.method_4662(d(363).equals(error) ? d(364) : translateStatus(error)))
                            );
                            return 1;
                        })
                );
    }

    /**
     * Passes only when mc and mc.method_1558() are both non-null; otherwise it sends the d(351)
     * message itself and returns false.
     */
    private boolean checkLoggedIn() {
        if (mc != null && mc.method_1558() != null) {
            return true;
        }
        ChatUtil.sendMessage(class_1074.method_4662(d(351)));
        return false;
    }

    // Maps an error code to a translation key.
    private static String translateStatus(String status) {
        // A null status is treated as d(3) before matching; d(353) and d(354) share one key, and
        // every unmatched code returns the same key as the missing-manager message.
        if (status == null) status = d(3);
        if (status.equals(d(352))) {
            return d(355);
        }
        if (status.equals(d(353)) || status.equals(d(354))) {
            return d(356);
        }
        return d(357);
    }

    /**
     * Builds a line from the prefix key with the name as its argument: the name part gets its own
     * chained style with a fixed color, and the outer component is styled with a different color.
     */
    private static class_5250 formatUserLine(String prefix, String name) {
        class_5250 comp = class_2561.method_43470(name)
                .method_27694(s -> s.method_27703(class_5251.method_27717(0xFFFFFF))
                        .method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_21462, name))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(class_1074.method_4662(d(372))))));
        return class_2561.method_43469(prefix, comp)
                .method_27694(cs -> cs.method_27703(class_5251.method_27717(0xC8C8C8)));
    }
}
