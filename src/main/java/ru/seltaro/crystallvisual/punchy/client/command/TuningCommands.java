/*
 * Builds the same command tree as FabricTuningCommands but registers it on a dispatcher handed in
 * by the caller, using class_2168 as the command source type and class_2170 helpers to create
 * literal and argument nodes. The toggle branch updates AnimationState and then persists
 * enableTuning and enableMod through PunchyConfig, while the offset, rotation and scale branches
 * only assign AnimationState fields. Feedback goes through method_9226 with a message-building
 * lambda and false, and every branch returns 1. The class cannot be instantiated; its one static
 * method is called whenever a dispatcher is ready.
 */
package ru.seltaro.crystallvisual.punchy.client.command;

import strings.StringDecoder;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class TuningCommands {
    /**
     * The private constructor stops the class from being instantiated, as it only holds a static
     * method.
     */
    private TuningCommands() {}

    /**
     * Each call adds the root literal to the given dispatcher, so the caller decides when, and on
     * which dispatcher, the tree appears.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247(StringDecoder.decode(37))
            .then(class_2170.method_9247(StringDecoder.decode(2416))
                .executes(ctx -> {
                    // newState is the flag after the toggle; the config snapshot is read after it
                    // changes.
                    boolean newState = ru.seltaro.crystallvisual.punchy.client.state.AnimationState.toggleEnabled();
                    PunchyConfig.Data data = PunchyConfig.snapshot();
                    // Enabling sets both switches true and saves; disabling clears enableTuning
                    // and saves only if it was previously true.
                    if (newState) {
                        data.enableTuning = true;
                        data.enableMod = true;
                        PunchyConfig.applyAndSave(data);
                    } else if (data.enableTuning) {
                        data.enableTuning = false;
                        PunchyConfig.applyAndSave(data);
                    }
                    // The message is built inside a lambda and picks one of two decoded strings
                    // according to newState.
                    ctx.getSource().method_9226(() -> class_2561.method_43469(StringDecoder.decode(2423), (newState ? class_2561.method_43471(StringDecoder.decode(2424)) : class_2561.method_43471(StringDecoder.decode(2425)))), false);
                    return 1;
                })
            )
            .then(class_2170.method_9247(StringDecoder.decode(2417))
                .then(class_2170.method_9244(StringDecoder.decode(748), FloatArgumentType.floatArg())
                    .then(class_2170.method_9244(StringDecoder.decode(749), FloatArgumentType.floatArg())
                        .then(class_2170.method_9244(StringDecoder.decode(750), FloatArgumentType.floatArg())
                            .executes(ctx -> {
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(748));
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetY = FloatArgumentType.getFloat(ctx, StringDecoder.decode(749));
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetZ = FloatArgumentType.getFloat(ctx, StringDecoder.decode(750));
                                // The lambda reads the offset fields when it is evaluated, after
                                // all three assignments above have finished.
                                ctx.getSource().method_9226(() -> class_2561.method_43469(StringDecoder.decode(2422), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetX, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetY, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.offsetZ), false);
                                return 1;
                            })
                        )
                    )
                )
            )
            .then(class_2170.method_9247(StringDecoder.decode(2418))
                .then(class_2170.method_9244(StringDecoder.decode(748), FloatArgumentType.floatArg())
                    .then(class_2170.method_9244(StringDecoder.decode(749), FloatArgumentType.floatArg())
                        .then(class_2170.method_9244(StringDecoder.decode(750), FloatArgumentType.floatArg())
                            .executes(ctx -> {
                                // Argument names are shared with the offset branch, so renaming
                                // one decoded name means changing every getFloat call that uses
                                // it.
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(748));
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationY = FloatArgumentType.getFloat(ctx, StringDecoder.decode(749));
                                ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationZ = FloatArgumentType.getFloat(ctx, StringDecoder.decode(750));
                                ctx.getSource().method_9226(() -> class_2561.method_43469(StringDecoder.decode(2421), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationX, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationY, ru.seltaro.crystallvisual.punchy.client.state.AnimationState.rotationZ), false);
                                return 1;
                            })
                        )
                    )
                )
            )
            .then(class_2170.method_9247(StringDecoder.decode(45))
                .then(class_2170.method_9244(StringDecoder.decode(2419), FloatArgumentType.floatArg())
                    .executes(ctx -> {
                        // Only scaleX receives the parsed value; the feedback echoes that single
                        // field.
                        ru.seltaro.crystallvisual.punchy.client.state.AnimationState.scaleX = FloatArgumentType.getFloat(ctx, StringDecoder.decode(2419));
                        ctx.getSource().method_9226(() -> class_2561.method_43469(StringDecoder.decode(2420), ru.seltaro.crystallvisual.punchy.client.state.AnimationState.scaleX), false);
                        return 1;
                    })
                )
            )
        );
   }
}
