/*
 * Mixed into class_1792 and, through @Implements with the punchy$ prefix, gives items the two
 * IrisItemLightProviderCompat methods. getLightEmission takes the larger of
 * blockItem.method_7711().method_9564().method_26213() for class_1747 items (0 for others) and the
 * scaled ModelPartFacade.resolvePartValue result. getLightColor returns a fixed white.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;

import ru.seltaro.crystallvisual.punchy.client.dispatch.ModelPartFacade;
import ru.seltaro.crystallvisual.punchy.compat.iris.IrisItemLightProviderCompat;

/**
 * Эмиссия света предмета для Iris: максимум из vanilla block-light и эмиссии модели (не больше 15).
 */
@Mixin(class_1792.class)
@Implements({
	@Interface(iface = IrisItemLightProviderCompat.class, prefix = "punchy$")
})
public class ItemIrisLightMixin {

	// Caps only the model value; the vanilla value is not clamped here.
	private static final int MAX_MODEL_EMISSION = 15;
	// The same instance is returned on every call.
	private static final Vector3f DEFAULT_COLOR = new Vector3f(1.0f, 1.0f, 1.0f);

	public int punchy$getLightEmission(class_1657 player, class_1799 stack) {
		int vanilla = getVanillaEmission(stack);
		int model = scaleEmission(getModelWorldEmission(player, stack));
		return Math.max(vanilla, model);
	}

	public Vector3f punchy$getLightColor(class_1657 player, class_1799 stack) {
		return DEFAULT_COLOR;
	}

	private static int getVanillaEmission(class_1799 stack) {
		if (stack == null) {
			return 0;
		}
		int blockEmission = 0;
		if (stack.method_7909() instanceof class_1747 blockItem) {
			blockEmission = blockItem.method_7711().method_9564().method_26213();
		}
		return blockEmission;
	}

	private static int getModelWorldEmission(class_1657 player, class_1799 stack) {
		if (player == null || stack == null) {
			return 0;
		}
		return ModelPartFacade.getInstance().resolvePartValue(player, stack);
	}

	// intensity is 1.0, so the result equals the clamped value: 20 gives 15, 7 gives 7, and zero
	// or negative gives 0.
	private static int scaleEmission(int modelEmission) {
		if (modelEmission <= 0) {
			return 0;
		}
		int clamped = Math.min(modelEmission, MAX_MODEL_EMISSION);
		float intensity = 1.0f;
		return Math.round(clamped * intensity);
	}
}
