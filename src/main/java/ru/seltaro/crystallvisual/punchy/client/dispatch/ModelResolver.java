/*
 * Maps a held stack and player to a model id through ModelRegistry, loads that model's definition
 * through ItemModelLoader, and derives an integer part value from the model's cubes.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.punchy.client.model.BedrockModel;
import ru.seltaro.crystallvisual.punchy.client.model.ItemModelLoader;
import ru.seltaro.crystallvisual.punchy.client.model.ModelRegistry;

final class ModelResolver {
    void reset() {}

    class_2960 resolveModelId(class_1799 stack, class_1657 player) {
        if (stack == null || stack.method_7960() || player == null) {
            return null;
        }
        return ModelRegistry.resolveItemModel(stack, player);
    }

    BedrockModel getModel(class_2960 id) {
        return ItemModelLoader.getDefinition(id);
    }

    /**
     * Largest inflate among mirrored cubes, or 0 for missing input, an unresolved id, an unloaded
     * model or no mirrored cube; because max starts at 0, negative inflates are floored at 0.
     * Example: mirrored cubes inflating 2 and 3 plus an unmirrored cube inflating 5 give 3.
     */
    int resolvePartValue(class_1657 player, class_1799 stack) {
        if (player == null || stack == null || stack.method_7960()) {
            return 0;
        }

        class_2960 modelId = resolveModelId(stack, player);
        if (modelId == null) {
            return 0;
        }

        BedrockModel model = getModel(modelId);
        if (model == null) {
            return 0;
        }

        int max = 0;
        for (BedrockModel.Cube cube : model.getCubes()) {
            if (!cube.isMirror()) {
                continue;
            }
            max = Math.max(max, cube.getInflate());
        }
        return max;
    }
}
