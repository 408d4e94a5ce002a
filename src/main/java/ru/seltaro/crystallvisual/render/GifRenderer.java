/*
 * Draws the current frame of a GifTexture as a textured quad over the given rectangle, fades the
 * whole image by one alpha value, and then asks the texture to step its animation. Frames
 * therefore advance only while something keeps drawing the texture, paced by the texture's own
 * per-frame delays. Blend, cull, shader color and texture state are changed for the draw and reset
 * afterwards.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10142;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

public final class GifRenderer implements ClientAccess {

    private GifRenderer() {
    }

    public static void draw(class_4587 matrices, GifTexture gif, float x, float y, float width, float height, float alpha) {
        // Returns before touching render state when nothing would show: alpha at or below 0.01, a
        // non-positive size, or a texture still loading.
        if (gif == null || !gif.isLoaded() || alpha <= 0.01f || matrices == null || width <= 0f || height <= 0f) {
            return;
        }

        class_2960 frame = gif.getFrame();
        if (frame == null || client == null) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, client.method_1531().method_4619(frame).method_4624());
        RenderSystem.setShader(class_10142.field_53879);
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        Matrix4f matrix = matrices.method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // UV (0,0) lands on (x, y) and (1,1) on (x+width, y+height), stretching the frame over the
        // whole rectangle.
        buffer.method_22918(matrix, x, y + height, 0f).method_22913(0f, 1f);
        buffer.method_22918(matrix, x + width, y + height, 0f).method_22913(1f, 1f);
        buffer.method_22918(matrix, x + width, y, 0f).method_22913(1f, 0f);
        buffer.method_22918(matrix, x, y, 0f).method_22913(0f, 0f);
        class_286.method_43433(buffer.method_60800());

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        // Stepping after the draw means the frame just drawn was shown at least once before its
        // delay can move the animation on.
        gif.advance();
    }
}
