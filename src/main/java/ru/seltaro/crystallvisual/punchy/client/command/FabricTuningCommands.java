/*
 * Registers a client-side command tree through Fabric's client command callback: a root literal
 * with four subcommands that edit the static fields of AnimationState. The toggle branch flips the
 * enabled flag and keeps PunchyConfig's tuning and mod switches in step, persisting them through
 * applyAndSave. The offset, rotation and scale branches write straight into AnimationState and do
 * not save anything to the config. Each branch sends the resulting values back through the command
 * source and returns 1. Every call to register adds another listener to the registration event.
 */
package ru.seltaro.crystallvisual.punchy.client.command;

import strings.StringDecoder;

import com.mojang.brigadier.arguments.FloatArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2561;

import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public class FabricTuningCommands {

    /**
     * Only subscribes to the event; the tree is built later, each time Fabric fires the callback
     * with a dispatcher.
     */
    public static void register() {
        // registryAccess is not used; only the dispatcher matters here.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal(StringDecoder.decode(37))
                .then(ClientCommandManager.literal(StringDecoder.decode(2416))
                    .executes(ctx -> {
                        // The toggle runs before the snapshot is taken, and its return value is
                        // the new enabled state that drives the config update below.
                        boolean current = ru.seltaro.crystallvisual.punchy.client.state.AnimationState.toggleEnabled();
                        PunchyConfig.Data data = PunchyConfig.snapshot();
                        // Turning on forces both enableTuning and enableMod to true, so enabling
                        // tuning also switches the mod on.
                        if (current) {
                            data.enableTuning = true;
                            data.enableMod = true;
                            PunchyConfig.applyAndSave(data);
                        } else if (data.enableTuning) {
                            data.enableTuning = false;
                            PunchyConfig.applyAndSave(data);
                        }
                        // One of two decoded strings is chosen by the new state and inserted as
                        // the argument of the feedback message.
                        ctx.getSource().sendFeedback(class_2561.method_43469(StringDecoder.decode(2423), (current ? class_2561.method_43471(StringDecoder.decode(2424)) : class_2561.method_43471(StringDecoder.decode(2425)))));
                        // Brigadier treats the returned int as the success count; 1 marks one
                        // successful run.
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal(StringDecoder.decode(2417))
                    .then(ClientCommandManager.argument(StringDecoder.decode(748), FloatArgumentType.floatArg())
                        .then(ClientCommandManager.argument(StringDecoder.decode(749), FloatArgumentType.floatArg())
                            .then(ClientCommandManager.argument(StringDecoder.decode(750), FloatArgumentType.floatArg())
                                .executes(ctx -> {
                                    // The names passed to getFloat must match the argument node
                                    // names above exactly, or the lookup fails when the command
                                    // runs.
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(748));
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetY = FloatArgumentType.getFloat(ctx, StringDecoder.decode(749));
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetZ = FloatArgumentType.getFloat(ctx, StringDecoder.decode(750));
                                    // Feedback reads the fields back after all three are assigned,
                                    // so it echoes the values now stored.
                                    ctx.getSource().sendFeedback(class_2561.method_43469(StringDecoder.decode(2422), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetX, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetY, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetZ));
                                    return 1;
                                })
                            )
                        )
                    )
                )
                .then(ClientCommandManager.literal(StringDecoder.decode(2418))
                    .then(ClientCommandManager.argument(StringDecoder.decode(748), FloatArgumentType.floatArg())
                        .then(ClientCommandManager.argument(StringDecoder.decode(749), FloatArgumentType.floatArg())
                            .then(ClientCommandManager.argument(StringDecoder.decode(750), FloatArgumentType.floatArg())
                                .executes(ctx -> {
                                    // Same three argument names as the offset branch, read in the
                                    // same X, Y, Z order, but written into the rotation fields.
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(748));
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationY = FloatArgumentType.getFloat(ctx, StringDecoder.decode(749));
                                    ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationZ = FloatArgumentType.getFloat(ctx, StringDecoder.decode(750));
                                    ctx.getSource().sendFeedback(class_2561.method_43469(StringDecoder.decode(2421), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationX, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationY, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationZ));
                                    return 1;
                                })
                            )
                        )
                    )
                )
                .then(ClientCommandManager.literal(StringDecoder.decode(45))
                    .then(ClientCommandManager.argument(StringDecoder.decode(2419), FloatArgumentType.floatArg())
                        .executes(ctx -> {
                            // The single scale argument is written to scaleX alone; no other scale
                            // field is touched here.
                            ru.seltaro.crystallvisual.punchy.client.state.AnimationState.scaleX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(2419));
                            ctx.getSource().sendFeedback(class_2561.method_43469(StringDecoder.decode(2420), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.scaleX));
                            return 1;
                        })
                    )
                )
            );
        });
    }
}
