/*
 * Draws a textured rectangle through one shader built once when the class loads. The shader
 * receives size, a corner radius, softness, four edge values, a wrap-around clock and a cooldown
 * as uniforms. drawTexturedRect passes the default edges to drawTexturedRectWithEdges, which fixes
 * softness at 1 and uses the whole texture. drawTexture and drawTextureRegion take softness and a
 * texture sub-range instead, with default edges and cooldown 0. Every path ends in draw, which
 * sets state, binds the texture, fills uniforms, emits four vertices and submits one draw.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;
import strings.StringDecoder;

public final class TexturedQuadRenderer {
   private static final class_10156 texturedShader = new class_10156(
      ResourceUtil.toCoreId(StringDecoder.decode(4331)), class_290.field_1575, class_10149.field_53930
   );
   /**
    * These are the default edge values, sent as one vec4 in the order inner, outer, soft, cutoff;
    * as fractions they are 1/64, 1/32, 11/64 and 17/32.
    */
   private static final float defaultEdgeInner = 0.015625F;
   private static final float defaultEdgeOuter = 0.03125F;
   private static final float defaultEdgeSoft = 0.171875F;
   private static final float defaultEdgeCutoff = 0.53125F;

   private TexturedQuadRenderer() {
   }

   public static void drawTexturedRect(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 identifier, float alpha, float cooldownProgress) {
      // These literals repeat the four default constants, so changing a constant alone does not
      // change this path.
      drawTexturedRectWithEdges(
         matrices,
         x,
         y,
         width,
         height,
         radius,
         identifier,
         alpha,
         cooldownProgress,
         0.015625F,
         0.03125F,
         0.171875F,
         0.53125F
      );
   }

   /**
    * The texture with its edge softness given, and no cooldown sweep.
    */
   public static void drawTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 identifier, float alpha, float softness) {
      // The full 0..1 range makes the whole texture fill the rectangle.
      drawTextureRegion(matrices, x, y, width, height, radius, identifier, alpha, softness, 0.0F, 0.0F, 1.0F, 1.0F);
   }

   /**
    * The part of the texture from (u0, v0) to (u1, v1), in 0..1 texture coordinates.
    */
   public static void drawTextureRegion(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 identifier,
                                        float alpha, float softness, float u0, float v0, float u1, float v1) {
      // Cooldown is fixed at 0 on this path.
      draw(matrices, x, y, width, height, radius, identifier, alpha, 0.0F, defaultEdgeInner, defaultEdgeOuter, defaultEdgeSoft, defaultEdgeCutoff,
         softness, u0, v0, u1, v1);
   }

   public static void drawTexturedRectWithEdges(
      class_4587 matrices,
      float x,
      float y,
      float width,
      float height,
      float radius,
      class_2960 identifier,
      float alpha,
      float cooldownProgress,
      float edgeInner,
      float edgeOuter,
      float edgeSoft,
      float edgeCutoff
   ) {
      // Softness is fixed at 1.0 and the full texture range is used.
      draw(matrices, x, y, width, height, radius, identifier, alpha, cooldownProgress, edgeInner, edgeOuter, edgeSoft, edgeCutoff,
         1.0F, 0.0F, 0.0F, 1.0F, 1.0F);
   }

   private static void draw(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 identifier,
                            float alpha, float cooldownProgress, float edgeInner, float edgeOuter, float edgeSoft, float edgeCutoff,
                            float softness, float u0, float v0, float u1, float v1) {
      // Nothing is drawn and no state changes when width, height or alpha is zero or negative, or
      // identifier is null.
      if (!(width <= 0.0F) && !(height <= 0.0F) && !(alpha <= 0.0F) && identifier != null) {
         RenderSystem.enableBlend();
         RenderSystem.defaultBlendFunc();
         // Culling is off, so the winding of the four corners below does not matter.
         RenderSystem.disableCull();
         RenderSystem.disableDepthTest();
         class_5944 shader = RenderSystem.setShader(texturedShader);
         // The texture is bound to slot 0 after the shader is chosen.
         RenderSystem.setShaderTexture(0, identifier);
         // The size is the raw width and height arguments, not scaled by matrices.
         setVec2Uniform(shader, StringDecoder.decode(90), width, height);
         // One radius fills all four components, so every corner gets the same value; radius,
         // softness and the edge values are passed unclamped.
         setVec4Uniform(shader, StringDecoder.decode(91), radius, radius, radius, radius);
         setFloatUniform(shader, StringDecoder.decode(92), softness);
         setVec4Uniform(shader, StringDecoder.decode(4328), edgeInner, edgeOuter, edgeSoft, edgeCutoff);
         // The clock wraps every 100 seconds: 123456789 ms leaves 56789, giving 56.789.
         setFloatUniform(shader, StringDecoder.decode(4329), (float)(System.currentTimeMillis() % 100000L) / 1000.0F);
         // Cooldown is clamped to [0, 1], so 1.4 sends 1.0 and -0.2 sends 0.0.
         setFloatUniform(shader, StringDecoder.decode(4330), Math.max(0.0F, Math.min(1.0F, cooldownProgress)));
         // Alpha only feeds the vertex colour, capped at 1, and is never sent as a uniform.
         float clampedAlpha = Math.max(0.0F, Math.min(1.0F, alpha));
         class_4587.class_4665 pose = matrices.method_23760();
         class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
         // UV (u0,v0) sits at (x, y) and (u1,v1) at (x + width, y + height); with the full range
         // the texture covers the rectangle exactly once.
         buffer.method_56824(pose, x, y, 0.0F).method_22913(u0, v0).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x, y + height, 0.0F).method_22913(u0, v1).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x + width, y + height, 0.0F).method_22913(u1, v1).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x + width, y, 0.0F).method_22913(u1, v0).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         class_286.method_43433(buffer.method_60800());
         // Culling and depth testing are re-enabled on return; blend stays on and the depth mask
         // is never touched.
         RenderSystem.enableCull();
         RenderSystem.enableDepthTest();
      }
   }

   private static void setFloatUniform(class_5944 shader, String name, float value) {
      // A null lookup result skips the value silently.
      class_284 uniform = shader.method_34582(name);
      if (uniform != null) {
         uniform.method_1251(value);
      }
   }

   private static void setVec2Uniform(class_5944 shader, String name, float x, float y) {
      class_284 uniform = shader.method_34582(name);
      if (uniform != null) {
         uniform.method_1255(x, y);
      }
   }

   private static void setVec4Uniform(class_5944 shader, String name, float x, float y, float z, float w) {
      class_284 uniform = shader.method_34582(name);
      if (uniform != null) {
         uniform.method_35657(x, y, z, w);
      }
   }
}
