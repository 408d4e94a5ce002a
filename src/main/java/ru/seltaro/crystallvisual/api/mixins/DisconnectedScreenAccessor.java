package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_419;
import net.minecraft.class_9812;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the private "info" field; the prefixed name avoids clashes.
 */
@Mixin(class_419.class)
public interface DisconnectedScreenAccessor { @Accessor("info") class_9812 crystallvisual$getInfo(); }
