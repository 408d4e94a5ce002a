/*
 * Reads and writes the itemUseCooldown int of class_310, and writes its session field.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_310;
import net.minecraft.class_320;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface IMinecraftClient {
    @Accessor("itemUseCooldown")
    void setItemUseCooldown(int cooldown);

    @Accessor("itemUseCooldown")
    int getItemUseCooldown();

    @Mutable
    @Accessor("session")
    void crystallvisual$setSession(class_320 session);
}
