/*
 * Sends outgoing chat text and commands that begin with the client prefix to the client's own
 * dispatcher, and cancels the network send when they are handled. Chat messages go straight to
 * handleClientCommand. Both command paths first offer the text to an enabled CommandCooldown,
 * which can take it, and sendCommand reports the outcome through its boolean result.
 * handleClientCommand turns the message into a raw command through extractRawClientCommand,
 * normalizes it and executes it. On a syntax error, sendUsageMessage picks help for the command,
 * for a close match, or general help.
 */
package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_634;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat.Command;
import ru.seltaro.crystallvisual.chat.CommandManager;
import ru.seltaro.crystallvisual.chat.HelpCommand;
import ru.seltaro.crystallvisual.chat2.TextComponents;
import ru.seltaro.crystallvisual.modules.misc.CommandCooldown;

/**
 * Intercepts outgoing chat messages and commands that use the client command prefix
 * and executes them through the client-side {@link CommandManager} instead of sending them.
 */
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    @Inject(method = "sendChatMessage", at = @At("HEAD"), cancellable = true)
    public void sendChatMessage(@NotNull String message, CallbackInfo ci) {
        if (handleClientCommand(message, false)) {
            ci.cancel();
        }
    }

    @Inject(method = "sendChatCommand", at = @At("HEAD"), cancellable = true)
    public void sendChatCommand(@NotNull String command, CallbackInfo ci) {
        CommandCooldown commandCooldown = CrystallVisual.getInstance().getModuleManager().getModule(CommandCooldown.class);
        // When the cooldown module takes the command, the send is cancelled before any prefix
        // handling, so it is not run locally either.
        if (commandCooldown != null && commandCooldown.isEnabled() && commandCooldown.tryActivate(command)) {
            ci.cancel();
            return;
        }
        if (handleClientCommand(command, true)) {
            ci.cancel();
        }
    }

    @Inject(method = "sendCommand", at = @At("HEAD"), cancellable = true)
    public void sendCommand(@NotNull String command, CallbackInfoReturnable<Boolean> cir) {
        CommandCooldown commandCooldown = CrystallVisual.getInstance().getModuleManager().getModule(CommandCooldown.class);
        if (commandCooldown != null && commandCooldown.isEnabled() && commandCooldown.tryActivate(command)) {
            // The result is false when the cooldown takes the command and true when it ran
            // locally; otherwise vanilla produces the result.
            cir.setReturnValue(false);
            return;
        }
        if (handleClientCommand(command, true)) {
            cir.setReturnValue(true);
        }
    }

    private boolean handleClientCommand(String message, boolean commandPath) {
        CommandManager commandManager = CrystallVisual.getInstance().getCommandManager();
        String commandPrefix = commandManager.getPrefix();
        // The check uses the message as received, before any stripping; without a match nothing
        // else is tried and the message is sent.
        if (!message.startsWith(commandPrefix)) {
            return false;
        }

        if (CrystallVisual.getInstance().isPanic()) {
            return false;
        }

        String rawCommand = extractRawClientCommand(message, commandPrefix, commandPath);
        if (rawCommand == null) {
            return false;
        }
        // Leading whitespace after the prefix is dropped; an empty remainder is not handled, so
        // the original message goes out normally.
        rawCommand = rawCommand.stripLeading();
        if (rawCommand.isBlank()) {
            return false;
        }

        String processedCommand = commandManager.normalizeCommand(rawCommand);
        var dispatcher = commandManager.getDispatcher();
        class_2172 source = commandManager.getSource();

        // A CommandSyntaxException becomes a help message, but the message still counts as
        // handled, so it is never sent.
        try {
            dispatcher.execute(processedCommand, source);
        } catch (CommandSyntaxException exception) {
            sendUsageMessage(processedCommand, dispatcher, source, exception);
        }

        return true;
    }

    /**
     * Tries these rules in order and returns the first match: the chat-path rewrite of the
     * standalone message, stripping the full prefix, stripping the prefix minus its first
     * character (command path only, when the prefix starts with decoded string 13), and finally
     * accepting the text when its first token names a known command. Null means no rule matched.
     */
    private String extractRawClientCommand(String message, String commandPrefix, boolean commandPath) {
        if (message == null || commandPrefix == null) {
            return null;
        }

        String candidate = message;
        boolean removedCommandPathLeadingSlash = false;
        // On the command path, one leading character is dropped when the text starts with decoded
        // string 13, and this is recorded for the known-command check.
        if (commandPath && candidate.startsWith(StringDecoder.decode(13))) {
            candidate = candidate.substring(1);
            removedCommandPathLeadingSlash = true;
        }

        // This check uses the original message, not candidate.
        String commandPathRewrite = tryStandaloneDotPrefixCommand(message, commandPath);
        if (commandPathRewrite != null) {
            return commandPathRewrite;
        }

        String stripped = tryStripPrefix(candidate, commandPrefix);
        if (stripped != null) {
            return stripped;
        }

        if (commandPath && commandPrefix.startsWith(StringDecoder.decode(13))) {
            String slashVariant = commandPrefix.substring(1);
            // When the prefix is only that first character, nothing is left to strip, so the whole
            // candidate is the command.
            if (slashVariant.isEmpty()) {
                return candidate;
            }

            stripped = tryStripPrefix(candidate, slashVariant);
            if (stripped != null) {
                return stripped;
            }
        }

        String knownCommandSuffix = resolveKnownLocalCommandCandidate(candidate, commandPath, removedCommandPathLeadingSlash);
        if (knownCommandSuffix != null) {
            return knownCommandSuffix;
        }

        return null;
    }

    private String tryStripPrefix(String source, String prefix) {
        if (source == null || prefix == null) {
            return null;
        }
        // An empty prefix matches any source and returns it unchanged.
        if (prefix.isEmpty()) {
            return source;
        }
        if (!source.startsWith(prefix)) {
            return null;
        }

        return source.substring(prefix.length());
    }

    private String tryStandaloneDotPrefixCommand(String message, boolean commandPath) {
        // Only on the chat path: a message equal to decoded string 69, ignoring case and
        // surrounding whitespace, is rewritten to decoded string 70.
        if (commandPath || message == null) {
            return null;
        }

        String trimmed = message.stripLeading();
        if (!StringDecoder.decode(69).equalsIgnoreCase(trimmed.stripTrailing())) {
            return null;
        }

        return StringDecoder.decode(70);
    }

    private String resolveKnownLocalCommandCandidate(String source,
                                                      boolean commandPath,
                                                      boolean slashEscapedDotDefault) {
        if (source == null) {
            return null;
        }

        String trimmed = source.stripLeading();
        if (trimmed.isEmpty()) {
            return null;
        }

        // && binds tighter than ||. The lookup runs unless the text came by the command path (or
        // had its first character removed) and its first token equals decoded string 70 ignoring
        // case; in that case null is returned.
        if (!commandPath && !slashEscapedDotDefault || !StringDecoder.decode(70).equalsIgnoreCase(firstToken(trimmed))) {
            // When the first token is a registered command, the whole trimmed text is returned,
            // not just a suffix.
            return CrystallVisual.getInstance().getCommandManager().findCommand(firstToken(trimmed)) != null ? trimmed : null;
        }

        return null;
    }

    /**
     * Returns decoded string 3 for null or blank input; otherwise returns the trimmed text up to
     * its first space.
     */
    private String firstToken(String message) {
        if (message == null) {
            return StringDecoder.decode(3);
        }

        String trimmed = message.trim();
        if (trimmed.isEmpty()) {
            return StringDecoder.decode(3);
        }

        int firstSpace = trimmed.indexOf(' ');
        return firstSpace >= 0 ? trimmed.substring(0, firstSpace) : trimmed;
    }

    private void sendUsageMessage(String input, CommandDispatcher<class_2172> dispatcher, class_2172 source, CommandSyntaxException exception) {
        CommandManager commandManager = CrystallVisual.getInstance().getCommandManager();
        String[] parts = input.trim().split(StringDecoder.decode(71));
        String commandName = parts.length > 0 ? parts[0] : StringDecoder.decode(3);
        ArrayList<String> lines = new ArrayList<>();

        CommandNode<class_2172> node = dispatcher.getRoot().getChild(commandName);
        if (node != null) {
            Collection<String> usages = dispatcher.getSmartUsage(node, source).values();
            if (!usages.isEmpty()) {
                usages.forEach(usage -> lines.add(commandName + " " + usage));
            } else {
                String[] allUsages = dispatcher.getAllUsage(node, source, false);
                for (String usage : allUsages) {
                    lines.add(commandName + " " + usage);
                }
            }
        }

        if (lines.isEmpty()) {
            dispatcher.getSmartUsage(dispatcher.getRoot(), source).values().forEach(lines::add);
        }

        // A registered command name gets its detailed help together with the dispatcher's error
        // text.
        Command command = commandManager.findCommand(commandName);
        if (command != null) {
            TextComponents.sendDetailedListMessage(
                    HelpCommand.getTitle(command.getName()),
                    HelpCommand.getDescription(command.getName()),
                    command.getAliases(),
                    HelpCommand.getExamples(command.getName()),
                    exception.getRawMessage().getString(),
                    16281969
            );
            return;
        }

        // A blank name falls back to the general help list with no extra line.
        if (commandName.isBlank()) {
            HelpCommand.sendHelp(null, 16317180);
            return;
        }

        // Otherwise the closest matching command's help is shown, with a line formatted from
        // decoded string 72 that names both the typed command and the suggested one.
        Command closest = commandManager.findClosestCommand(commandName);
        if (closest != null) {
            TextComponents.sendDetailedListMessage(
                    HelpCommand.getTitle(closest.getName()),
                    HelpCommand.getDescription(closest.getName()),
                    closest.getAliases(),
                    HelpCommand.getExamples(closest.getName()),
                    class_1074.method_4662(StringDecoder.decode(72),
                            commandManager.getPrefix() + commandName,
                            commandManager.getPrefix() + closest.getName()),
                    16281969
            );
            return;
        }

        // With no close match, general help is sent with a line formatted from decoded string 73
        // that names the typed command.
        HelpCommand.sendHelp(class_1074.method_4662(StringDecoder.decode(73), commandManager.getPrefix() + commandName),
                16281969);
    }
}
