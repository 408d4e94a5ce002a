package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_5250;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.setting.KeyBinds;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.chat2.TextComponents;

/**
 * Command that manages module key bindings: adding, removing and listing them.
 * <p>
 * Module names and key names are offered as tab-completion suggestions.
 */
public class BindCommand extends Command {

    private static final String LABEL = StringDecoder.decode(223);
    /**
     * Lines shown when the command runs with no arguments.
     */
    private static final List<String> HELP_ENTRIES = List.of(StringDecoder.decode(231), StringDecoder.decode(232), StringDecoder.decode(224));

    /**
     * Creates the bind command.
     */
    public BindCommand() {
        super(StringDecoder.decode(218));
    }

    /**
     * Configure the {@link LiteralArgumentBuilder} instance by adding its subcommands, arguments, and associated logic.
     *
     * @param builder the command builder
     */
    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        // Every branch returns 1, failures included; errors reach the player only through chat
        // feedback.
        builder
                .executes(ctx -> {
                    TextComponents.sendListMessage(HelpCommand.getTitle(getName()), class_1074.method_4662(LABEL, new Object[0]), getAliases(), HELP_ENTRIES);
                    return 1;
                })

                .then(literal(StringDecoder.decode(219))
                        .then(requiredArgument(StringDecoder.decode(220), StringArgumentType.word())
                                .suggests((ctx, builder1) -> {
                                    // Every module name is offered, with no filtering here.
                                    for (final Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
                                        builder1.suggest(module.getName());
                                    }
                                    return builder1.buildFuture();
                                })
                                .then(requiredArgument(StringDecoder.decode(218), StringArgumentType.word())
                                        .suggests((ctx, builder1) -> {
                                            // Key suggestions are narrowed by the text typed so
                                            // far.
                                            for (final String key : KeyBinds.suggestKeys(builder1.getRemaining())) {
                                                builder1.suggest(key);
                                            }
                                            return builder1.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            final String moduleName = ctx.getArgument(StringDecoder.decode(220), String.class);
                                            final String keyName = ctx.getArgument(StringDecoder.decode(218), String.class);
                                            // Built from the raw arguments, so it echoes the
                                            // user's spelling. The success text uses the module's
                                            // own name.
                                            final String commandPart = "bind add " + moduleName + " " + keyName;
                                            final Module module = this.findModule(moduleName);
                                            if (module == null) {
                                                // Errors are highlighted with 0xF87171, and results
                                                // with 0x94A3B8.
                                                sendFeedback(commandPart, class_1074.method_4662(StringDecoder.decode(227), moduleName), 0xF87171);
                                                return 1;
                                            }
                                            // A key name that cannot be parsed leaves the module's
                                            // existing binding unchanged.
                                            final ChargeState bind = KeyBinds.parseKeyBind(keyName);
                                            if (bind == null) {
                                                sendFeedback(commandPart, class_1074.method_4662(StringDecoder.decode(229), keyName), 0xF87171);
                                                return 1;
                                            }

                                            // Replaces any existing binding.
                                            module.setKeyBind(bind);
                                            sendFeedback(commandPart, class_1074.method_4662(StringDecoder.decode(230), module.getName(), describeBind(bind)), 0x94A3B8);

                                            return 1;
                                        })
                                )
                        )
                )
                .then(literal(StringDecoder.decode(221))
                        .then(requiredArgument(StringDecoder.decode(220), StringArgumentType.word())
                                .suggests((ctx, builder1) -> {
                                    for (final Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
                                        builder1.suggest(module.getName());
                                    }
                                    return builder1.buildFuture();
                                })
                                .executes(ctx -> {
                                    final String moduleName = ctx.getArgument(StringDecoder.decode(220), String.class);
                                    final String commandPart = "bind remove " + moduleName;
                                    final Module module = this.findModule(moduleName);
                                    if (module == null) {
                                        sendFeedback(commandPart, class_1074.method_4662(StringDecoder.decode(227), moduleName), 0xF87171);
                                        return 1;
                                    }

                                    // Unbinding stores a ChargeState of -1 and false rather than
                                    // null.
                                    module.setKeyBind(new ChargeState(-1, false));

                                    sendFeedback(commandPart, class_1074.method_4662(StringDecoder.decode(228), module.getName()), 0x94A3B8);
                                    return 1;
                                })
                        )
                )
                .then(literal(StringDecoder.decode(222))
                        .executes(ctx -> {
                            final List<Module> bound = new ArrayList<>();
                            for (final Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
                                // Modules with a null or pending binding are left out of the list.
                                if (module.getKeyBind() == null || module.getKeyBind().isPending()) continue;
                                bound.add(module);
                            }
                            if (bound.isEmpty()) {
                                sendFeedback(StringDecoder.decode(224), class_1074.method_4662(StringDecoder.decode(225)), 0x94A3B8);
                                return 1;
                            }
                            // Sorted case-insensitively so the order does not depend on the module
                            // manager.
                            bound.sort((first, second) -> first.getName().compareToIgnoreCase(second.getName()));
                            class_5250 message = TextComponents.createCommandMessage(StringDecoder.decode(224), class_1074.method_4662(LABEL));
                            // A count line comes first, then one line per module with its key in
                            // brackets.
                            TextComponents.appendComponent(message, TextComponents.createLabeledMessage(class_1074.method_4662(StringDecoder.decode(226)), String.valueOf(bound.size())));
                            for (final Module module : bound) {
                                final String keyName = this.describeBind(module.getKeyBind());
                                TextComponents.appendComponent(message, TextComponents.createInfoMessage(module.getName(), " [" + keyName + "]"));
                            }
                            ChatUtil.sendText(message);
                            return 1;
                        }));
    }

    /**
     * Try to find a {@link Module} by name using the module manager.
     * <p>
     * Match is case-insensitive and exact by name.
     *
     * @param name the module name to find (may be {@code null})
     * @return the matching {@link Module} or {@code null} if not found or {@code name} is {@code null}
     */
    private Module findModule(final String name) {
        if (name == null) {
            return null;
        }
        for (final Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
            // If two modules differ only in case, the first in the manager's order wins.
            if (module.getName().equalsIgnoreCase(name)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Create a short human friendly description for a key {@link ChargeState}.
     *
     * @param keyBind the key binding state
     * @return a string describing the key
     */
    private String describeBind(final ChargeState keyBind) {
        return KeyBinds.toDisplayName(keyBind);
    }

    /**
     * Send a formatted feedback message to the player using {@link TextComponents#sendDetailedMessage(String, String, String, int)}.
     * <p>
     * The provided {@code commandPart} is included in the detailed message for context.
     *
     * @param commandPart    the original command string (used for display/context)
     * @param description    detailed description of the operation
     * @param highlightColor color used to highlight important details
     */
    private void sendFeedback(final String commandPart, final String description, final int highlightColor) {
        TextComponents.sendDetailedMessage(commandPart, class_1074.method_4662(LABEL), description, highlightColor);
    }
}
