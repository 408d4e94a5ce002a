/*
 * Single entry point for resource-pack model parts, routing reloads, client start, model lookup,
 * held-item rendering and part values to package-private helpers. Each operation except
 * getInstance checks PunchyConfig first and, when model parts are disabled, does nothing or
 * returns null, false or 0.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.model.BedrockModel;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class ModelPartFacade {

    /**
     * Created eagerly at class load; the helpers it holds are created once and reused for every
     * call.
     */
    private static final ModelPartFacade INSTANCE = new ModelPartFacade();

    private final PartRenderer partRenderer = new PartRenderer();
    private final ModelResolver modelResolver = new ModelResolver();
    private final ClientStartupHook clientHook = new ClientStartupHook();
    private final HeldItemRenderDelegate heldItemDelegate = new HeldItemRenderDelegate();

    private ModelPartFacade() {}

    public static ModelPartFacade getInstance() {
        return INSTANCE;
    }

    public void reloadModels(class_3300 resourceManager) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return;
        }
        partRenderer.reload(resourceManager);
        modelResolver.reset();
    }

    public void onClientStart(class_310 client) {
        if (PunchyConfig.disableResourcePackModelParts()) {
            return;
        }
        clientHook.onClientStart(client);
    }

    public class_2960 resolveModelId(class_1799 stack, class_1657 player) {
        // Null when disabled, the same result the resolver gives for an empty stack or a missing
        // player.
        return PunchyConfig.disableResourcePackModelParts() ? null : modelResolver.resolveModelId(stack, player);
    }

    public BedrockModel getModel(class_2960 id) {
        return PunchyConfig.disableResourcePackModelParts() ? null : modelResolver.getModel(id);
    }

    public boolean render(class_1799 stack, class_746 player, class_1306 hand, class_4587 matrices,
                          class_4597 vertexConsumers, int light, float tickDelta, boolean firstPerson) {
        // Returns false without rendering when disabled; otherwise the delegate's result is passed
        // through.
        return PunchyConfig.disableResourcePackModelParts()
            ? false
            : heldItemDelegate.renderHeld(stack, player, hand, matrices, vertexConsumers, light, tickDelta, firstPerson);
    }

    public int resolvePartValue(class_1657 player, class_1799 stack) {
        // Zero when disabled, matching the resolver's value for an empty stack or an unknown
        // model.
        return PunchyConfig.disableResourcePackModelParts() ? 0 : modelResolver.resolvePartValue(player, stack);
    }
}
