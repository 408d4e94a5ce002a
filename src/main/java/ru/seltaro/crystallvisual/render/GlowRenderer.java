/*
 * Draws one screen-aligned rectangle through a single shader built once when the class loads, with
 * white vertices, so all colouring comes from uniforms. renderGlow sets blend and depth state and
 * binds the shader. It then fills a wrap-around clock, the two dimensions read from
 * method_22683(), the tint and the alpha through setters that skip unknown names. Finally it emits
 * four vertices and submits them in one draw.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;
import strings.StringDecoder;

public final class GlowRenderer {
   /**
    * The vertex format constant matches the one passed to method_60827 in renderGlow, and the two
    * must stay in step.
    */
   private static final class_10156 glowShader = new class_10156(
      ResourceUtil.toCoreId(StringDecoder.decode(4320)), class_290.field_1575, class_10149.field_53930
   );

   private GlowRenderer() {
   }

   public static void renderGlow(class_4587 matrices, float x, float y, float width, float height, Color baseColor, float alpha) {
      // A zero or negative width, height or alpha draws nothing and leaves render state untouched.
      if (!(width <= 0.0F) && !(height <= 0.0F) && !(alpha <= 0.0F)) {
         RenderSystem.enableBlend();
         RenderSystem.defaultBlendFunc();
         // Culling is off, so the winding of the corners does not matter; depth testing and depth
         // writes are off, so the glow is never depth-rejected and hides nothing drawn later.
         RenderSystem.disableCull();
         RenderSystem.disableDepthTest();
         RenderSystem.depthMask(false);
         class_5944 shader = RenderSystem.setShader(glowShader);
         class_310 mc = class_310.method_1551();
         // Both dimensions are floored at 1, so a zero reading reaches the shader as 1.
         int screenWidth = Math.max(1, mc.method_22683().method_4489());
         int screenHeight = Math.max(1, mc.method_22683().method_4506());
         // The clock wraps every 12 seconds into [0, 12): 123456789 ms leaves a remainder of 789,
         // giving 0.789.
         float time = (float)(System.currentTimeMillis() % 12000L) / 1000.0F;
         // Alpha is already known to be positive here, so only the upper bound matters: 1.5
         // becomes 1.0.
         float clampedAlpha = Math.max(0.0F, Math.min(1.0F, alpha));
         // The colour's own alpha is ignored; channels map from 0..255 to 0..1, so 204 becomes
         // 0.8.
         float r = (float)baseColor.getRed() / 255.0F;
         float g = (float)baseColor.getGreen() / 255.0F;
         float b = (float)baseColor.getBlue() / 255.0F;
         setFloatUniform(shader, StringDecoder.decode(4315), time);
         setVec2Uniform(shader, StringDecoder.decode(4316), (float)screenWidth, (float)screenHeight);
         setVec4Uniform(shader, StringDecoder.decode(4317), r, g, b, clampedAlpha);
         setFloatUniform(shader, StringDecoder.decode(2653), clampedAlpha);
         class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
         class_4587.class_4665 pose = matrices.method_23760();
         // Corners run (x, y+h), (x+w, y+h), (x+w, y), (x, y) with texture pairs (0,1), (1,1),
         // (1,0), (0,0), so (0,0) lands at (x, y).
         buffer.method_56824(pose, x, y + height, 0.0F).method_22913(0.0F, 1.0F).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x + width, y + height, 0.0F).method_22913(1.0F, 1.0F).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x + width, y, 0.0F).method_22913(1.0F, 0.0F).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         buffer.method_56824(pose, x, y, 0.0F).method_22913(0.0F, 0.0F).method_22915(1.0F, 1.0F, 1.0F, clampedAlpha);
         class_286.method_43433(buffer.method_60800());
         // Only depth state is restored; blend stays enabled and culling stays disabled on return.
         RenderSystem.depthMask(true);
         RenderSystem.enableDepthTest();
      }
   }

   private static void setFloatUniform(class_5944 shader, String name, float value) {
      // When the lookup yields null the value is skipped without error, so a name the shader lacks
      // simply has no effect.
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
