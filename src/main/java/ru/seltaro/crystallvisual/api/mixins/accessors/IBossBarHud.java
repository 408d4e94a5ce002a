/*
 * Exposes the bossBars map of class_337, keyed by UUID, through a getter-only Mixin accessor.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_337.class)
public interface IBossBarHud {
	@Accessor(value = "bossBars")
	Map<UUID, class_345> getBossBars();
}
