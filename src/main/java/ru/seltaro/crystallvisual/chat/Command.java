package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import lombok.Getter;

import net.minecraft.class_2172;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

/**
 * Base command abstraction with simple aliases support.
 */
public abstract class Command implements ClientAccess {
    @Getter
    private final String name;
    @Getter
    private final String[] aliases;

    public Command(final String name) {
        this(name, new String[0]);
    }

    public Command(final String name, final String... aliases) {
        this.name = name;
        // A null varargs array becomes empty, so register can loop without a check.
        this.aliases = aliases == null ? new String[0] : aliases;
    }

    /**
     * Configure the {@link LiteralArgumentBuilder} instance by adding its subcommands, arguments, and associated logic.
     *
     * @param builder the command builder
     */
    public abstract void configure(final LiteralArgumentBuilder<class_2172> builder);

    public void register(final CommandDispatcher<class_2172> commandDispatcher) {
        // configure runs before registration so the main node already has its children when the
        // aliases redirect to it.
        final LiteralArgumentBuilder<class_2172> builder = LiteralArgumentBuilder.literal(this.name);
        this.configure(builder);
        final LiteralCommandNode<class_2172> main = commandDispatcher.register(builder);

        for (final String alias : this.aliases) {
            // Null, blank, or name-duplicating aliases are skipped. Aliases are trimmed before
            // comparison; the name is not.
            if (alias == null) continue;
            final String trimmedAlias = alias.trim();
            if (trimmedAlias.isEmpty() || trimmedAlias.equals(this.name)) continue;
            // Each alias redirects to the main node, so it shares all subcommands without copying
            // them.
            commandDispatcher.register(LiteralArgumentBuilder.<class_2172>literal(trimmedAlias).executes(main.getCommand()).redirect(main));
        }
    }

    protected <T> RequiredArgumentBuilder<class_2172, T> requiredArgument(final String name, final ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    protected LiteralArgumentBuilder<class_2172> literal(final String node) {
        return LiteralArgumentBuilder.literal(node);
    }
}
