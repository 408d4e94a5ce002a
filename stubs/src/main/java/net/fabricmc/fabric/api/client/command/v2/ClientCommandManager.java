// Stand-in for Fabric API: builders for client commands and the dispatcher they were registered into.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The dispatcher that the registration callback last filled, or null before it fired. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /**
     * Makes a new dispatcher, fires {@link ClientCommandRegistrationCallback#EVENT} on it and makes it
     * the active one (the launcher calls this once the client entrypoints ran).
     */
    public static CommandDispatcher<FabricClientCommandSource> registerCommands() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // The registry access is always null here, whereas Fabric API passes the game's command
        // registry access to every listener.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        activeDispatcher = dispatcher;
        return dispatcher;
    }
}
