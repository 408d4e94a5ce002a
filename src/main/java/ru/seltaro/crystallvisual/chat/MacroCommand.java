/*
 * Registers a Brigadier chat command tree for named macros. Run with no arguments, it prints help.
 * Its literal branches add, remove, list and clear entries in the macro manager, which is reached
 * through CrystallVisual.getInstance(). The add branch takes a name, a key-bind word and a greedy
 * action string in that order, so the actions may contain spaces and must come last. Every branch
 * that changes the manager then calls saveConfig. Each outcome is reported through sendFeedback,
 * which echoes the command and uses a result-specific color, and every executes lambda returns 1
 * whatever the outcome.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_5250;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.setting.KeyBinds;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.model.ModuleInfo;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import static a.a.a.a.a.e.d;

public class MacroCommand extends Command {

    /**
     * Title key shared by the help listing, the list header and every sendFeedback call, so all
     * replies from this command carry the same heading.
     */
    private static final String helpTitle = d(312);

    /**
     * Four help entries shown when the command is run bare; d(315) and d(316) are reused below as
     * the echoed command text for the list and clear branches.
     */
    private static final List<String> helpLines = List.of(
            d(313),
            d(314),
            d(315),
            d(316)
    );

    public MacroCommand() {
        super(d(310));
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> literalArgumentBuilder) {
        literalArgumentBuilder
                .executes((context) -> {
                    TextComponents.sendListMessage(HelpCommand.getTitle(this.getName()), class_1074.method_4662(helpTitle), this.getAliases(), helpLines);
                    return 1;
                })
                .then(literal(d(219))
                        .then(requiredArgument(d(343), StringArgumentType.word())
                                .then(requiredArgument(d(218), StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Suggestions come from KeyBinds.suggestKeys, given
                                            // only the text typed so far for the key argument, so
                                            // the candidate list narrows as the user types.
                                            for (String key : KeyBinds.suggestKeys(builder.getRemaining())) {
                                                builder.suggest(key);
                                            }
                                            return builder.buildFuture();
                                        })
                                        .then(requiredArgument(d(301), StringArgumentType.greedyString())
                                                .executes((context) -> {
                                                    String macroName = context.getArgument(d(343), String.class);
                                                    String keyBindStr = context.getArgument(d(218), String.class);
                                                    // A key word that KeyBinds cannot parse yields null,
                                                    // which the check below treats as invalid input.
                                                    ChargeState key = KeyBinds.parseKeyBind(keyBindStr);
                                                    String actions = context.getArgument(d(301), String.class);
                                                    // The echo is rebuilt from the raw arguments, e.g.
                                                    // name "jump", key "g", actions "say hi" gives
                                                    // "macro add jump g say hi", so the feedback shows
                                                    // exactly what was typed.
                                                    String commandExample = "macro add " + macroName + " " + keyBindStr + " " + actions;

                                                    // Both a null key and one whose isResolved() is true
                                                    // are rejected before the manager is touched, so
                                                    // nothing is stored or saved.
                                                    if (key == null || key.isResolved()) {
                                                        sendFeedback(commandExample, class_1074.method_4662(d(229), keyBindStr), 16281969);
                                                        return 1;
                                                    }

                                                    // A name already present is refused rather than
                                                    // overwritten; the existing macro keeps its key and
                                                    // actions, and no save happens on that path.
                                                    if (!CrystallVisual.getInstance().getMacroManager().getModuleNames().contains(macroName)) {
                                                        ModuleInfo newMacro = new ModuleInfo(macroName, actions, key);
                                                        CrystallVisual.getInstance().getMacroManager().addModule(newMacro);
                                                        // saveConfig swallows and logs any failure, so the
                                                        // success message below is sent even if writing the
                                                        // config failed.
                                                        saveConfig();
                                                        sendFeedback(commandExample, class_1074.method_4662(d(349), macroName), 16317180);
                                                    } else {
                                                        sendFeedback(commandExample, class_1074.method_4662(d(350), macroName), 16096779);
                                                    }
                                                    return 1;
                                                })))))
                .then(literal(d(221))
                        .then(requiredArgument(d(343), StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Name suggestions keep only stored names that start with the
                                    // typed text; the startsWith match is case-sensitive.
                                    CrystallVisual.getInstance().getMacroManager().getModuleNames()
                                            .stream()
                                            .filter(n -> n.startsWith(builder.getRemaining()))
                                            .forEach(builder::suggest);
                                    return builder.buildFuture();
                                })
                                .executes((context) -> {
                                    String macroName = context.getArgument(d(343), String.class);
                                    String commandExample = "macro remove " + macroName;

                                    // With no stored macros the branch returns without any
                                    // feedback, unlike the unknown-name case below, which reports
                                    // an error.
                                    if (CrystallVisual.getInstance().getMacroManager().getModules().isEmpty() || CrystallVisual.getInstance().getMacroManager().getModuleNames().isEmpty()) {
                                        return 1;
                                    }
                                    if (!CrystallVisual.getInstance().getMacroManager().getModuleNames().contains(macroName)) {
                                        sendFeedback(commandExample, class_1074.method_4662(d(347), macroName), 16281969);
                                        return 1;
                                    }

                                    // The entry is looked up by name and then removed as an
                                    // object, so removal relies on findModule returning the stored
                                    // instance.
                                    ModuleInfo moduleInfo = CrystallVisual.getInstance().getMacroManager().findModule(macroName);
                                    CrystallVisual.getInstance().getMacroManager().removeModule(moduleInfo);
                                    saveConfig();
                                    sendFeedback(commandExample, class_1074.method_4662(d(348), macroName), 16317180);
                                    return 1;
                                })))
                .then(literal(d(222)).executes((context) -> {
                    String commandExample = d(315);
                    if (CrystallVisual.getInstance().getMacroManager().getModules().isEmpty()) {
                        sendFeedback(commandExample, class_1074.method_4662(d(346)), 9741240);
                        return 1;
                    }

                    // Sorting a new ArrayList leaves the manager's own order untouched; the
                    // comparison ignores case, so "beta", "Alpha", "alpha2" lists as Alpha,
                    // alpha2, beta.
                    List<ModuleInfo> macros = new ArrayList<>(CrystallVisual.getInstance().getMacroManager().getModules());
                    macros.sort(Comparator.comparing(macro -> macro.getName(), String::compareToIgnoreCase));
                    class_5250 chat = TextComponents.createCommandMessage(commandExample, class_1074.method_4662(helpTitle));
                    // The header line carries the macro count as plain text, e.g. "3" for three
                    // entries.
                    TextComponents.appendComponent(chat, TextComponents.createLabeledMessage(class_1074.method_4662(d(226)), String.valueOf(macros.size())));
                    for (ModuleInfo macro : macros) {
                        String keyName = formatKeyBind(macro.getKeyBind());
                        class_5250 line = TextComponents.createInfoMessage(macro.getName(), " [" + keyName + "] " + macro.getDescription());
                        // Each line gets a hint built from the current command prefix, e.g. prefix
                        // "." and macro "jump" give ".macro remove jump", so the hint follows any
                        // prefix change.
                        line.method_10852(TextComponents.createHelpMessage(CrystallVisual.getInstance().getCommandManager().getPrefix() + "macro remove " + macro.getName()));
                        TextComponents.appendComponent(chat, line);
                    }
                    ChatUtil.sendText(chat);
                    return 1;
                }))
                .then(literal(d(272)).executes((ctx) -> {
                    String commandExample = d(316);

                    // Clearing and saving happen only when something is stored; an empty manager
                    // gets the same empty message that the list branch sends.
                    if (!CrystallVisual.getInstance().getMacroManager().isEmpty()) {
                        CrystallVisual.getInstance().getMacroManager().clear();
                        saveConfig();
                        sendFeedback(commandExample, class_1074.method_4662(d(345)), 16317180);
                    } else {
                        sendFeedback(commandExample, class_1074.method_4662(d(346)), 9741240);
                    }
                    return 1;
                }));
    }

    /**
     * Wraps the config write so that no exception escapes into the Brigadier command; any
     * Exception is logged with the d(344) message and otherwise ignored.
     */
    private void saveConfig() {
        try {
            CrystallVisual.getInstance().getConfigManager().save();
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(d(344), e);
        }
    }



    /**
     * Turns a stored key bind into display text through KeyBinds, for the bracketed part of each
     * list line.
     */
    private String formatKeyBind(ChargeState keyBind) {
        return KeyBinds.toDisplayName(keyBind);
    }

    /**
     * Sends one detailed message made of the echoed command, this command's title, the action text
     * and the given color.
     */
    private void sendFeedback(String command, String action, int color) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(helpTitle), action, color);
    }
}
