/*
 * Gives each class_10045 instance a stored light value through the LightAccess getter and setter.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10045;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.seltaro.crystallvisual.punchy.client.hand.LightAccess;

/**
 * Adds light storage to minecart render state.
 */
@Mixin(class_10045.class)
public class MinecartRenderStateMixin implements LightAccess {

    /**
     * Holds -1 until punchy$setLight is first called.
     */
    @Unique
    private int punchy$light = -1;

    @Override
    public void punchy$setLight(int light) {
        this.punchy$light = light;
    }

    @Override
    public int punchy$getLight() {
        return punchy$light;
    }
}
