/*
 * Draws a box as six faces through one of nine shaders chosen by an OverlayShape, built once when
 * the class loads. renderOverlay sets blend and depth state, picks the shader with getShader and
 * fills size, screen dimensions, tint and alpha through setters that skip unknown names.
 * drawBoxFaces then emits four white vertices per face via addQuad, and the batch is submitted in
 * one draw. isOverlayShape accepts the nine shapes getShader lists by name.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_238;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5944;
import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;
import ru.seltaro.crystallvisual.combat.hitfeedback.OverlayShape;
import strings.StringDecoder;

final class ShapeOverlayRenderer {
   /**
    * This shader serves ROUNDED and any shape getShader does not name.
    */
   private static final class_10156 defaultShader = createShader(StringDecoder.decode(4319));
   private static final class_10156 topShader = createShader(StringDecoder.decode(4320));
   private static final class_10156 bottomShader = createShader(StringDecoder.decode(4321));
   private static final class_10156 leftShader = createShader(StringDecoder.decode(4322));
   private static final class_10156 rightShader = createShader(StringDecoder.decode(4323));
   private static final class_10156 topLeftShader = createShader(StringDecoder.decode(4324));
   private static final class_10156 topRightShader = createShader(StringDecoder.decode(4325));
   private static final class_10156 bottomLeftShader = createShader(StringDecoder.decode(4326));
   private static final class_10156 bottomRightShader = createShader(StringDecoder.decode(4327));

   private ShapeOverlayRenderer() {
   }

   /**
    * A null shape returns false, and every shape listed here has its own case in getShader.
    */
   static boolean isOverlayShape(OverlayShape shape) {
      return shape == OverlayShape.ROUNDED
         || shape == OverlayShape.TOP
         || shape == OverlayShape.BOTTOM
         || shape == OverlayShape.LEFT
         || shape == OverlayShape.RIGHT
         || shape == OverlayShape.TOP_LEFT
         || shape == OverlayShape.TOP_RIGHT
         || shape == OverlayShape.BOTTOM_LEFT
         || shape == OverlayShape.BOTTOM_RIGHT;
   }

   static void renderOverlay(class_4587 matrices, class_238 box, int argb, float intensity, OverlayShape shape, Color baseColor) {
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      RenderSystem.disableCull();
      // Unlike the glow, depth testing stays on so nearer geometry hides the box, while depth
      // writes are off so its translucent faces hide neither one another nor later draws.
      RenderSystem.enableDepthTest();
      RenderSystem.depthMask(false);
      class_5944 shader = RenderSystem.setShader(getShader(shape));
      // Intensity is scaled by four, so 0.5 gives 2.0; it goes into the same uniform name
      // GlowRenderer fills with its clock.
      float size = intensity * 4.0F;
      // argb / 255 is clamped to [0.52, 1]: 128 gives about 0.502 and is raised to 0.52, 255 gives
      // 1.0, and anything above 255 stays at 1.0.
      float alpha = Math.max(0.52F, Math.min(1.0F, (float)argb / 255.0F));
      class_310 mc = class_310.method_1551();
      // Both dimensions are floored at 1 before they become the vec2 uniform.
      int screenWidth = Math.max(1, mc.method_22683().method_4489());
      int screenHeight = Math.max(1, mc.method_22683().method_4506());
      // Only the colour's RGB is used, with 51 mapping to 0.2; its alpha channel is ignored.
      float targetR = (float)baseColor.getRed() / 255.0F;
      float targetG = (float)baseColor.getGreen() / 255.0F;
      float targetB = (float)baseColor.getBlue() / 255.0F;
      setFloatUniform(shader, StringDecoder.decode(4315), size);
      setVec2Uniform(shader, StringDecoder.decode(4316), (float)screenWidth, (float)screenHeight);
      setVec4Uniform(shader, StringDecoder.decode(4317), targetR, targetG, targetB, alpha);
      setFloatUniform(shader, StringDecoder.decode(2653), alpha);
      // This uniform receives 1.0 on every call.
      setFloatUniform(shader, StringDecoder.decode(4318), 1.0F);
      class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
      // The vertex alpha in drawBoxFaces is argb / 255 without the [0.52, 1] clamp applied to the
      // uniforms.
      drawBoxFaces(buffer, matrices.method_23760(), box, argb);
      class_286.method_43433(buffer.method_60800());
      // Depth writes come back on; blend stays enabled, culling disabled and depth testing enabled
      // on return.
      RenderSystem.depthMask(true);
   }

   private static class_10156 createShader(String path) {
      return new class_10156(ResourceUtil.toCoreId(path), class_290.field_1575, class_10149.field_53930);
   }

   /**
    * shape must be non-null, because switching on a null enum throws NullPointerException.
    */
   private static class_10156 getShader(OverlayShape shape) {
      switch (shape) {
         case ROUNDED:
            return defaultShader;
         case TOP:
            return topShader;
         case BOTTOM:
            return bottomShader;
         case LEFT:
            return leftShader;
         case RIGHT:
            return rightShader;
         case TOP_LEFT:
            return topLeftShader;
         case TOP_RIGHT:
            return topRightShader;
         case BOTTOM_LEFT:
            return bottomLeftShader;
         case BOTTOM_RIGHT:
            return bottomRightShader;
         // Any constant without a case falls back to the ROUNDED shader.
         default:
            return defaultShader;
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

   // Emits the six faces of the box as quads.
   private static void drawBoxFaces(class_287 builder, class_4587.class_4665 entry, class_238 box, int argb) {
      // The vertex colour is white, leaving the tint to the uniforms set in renderOverlay.
      float r = 1.0F;
      float g = 1.0F;
      float b = 1.0F;
      float a = (float)argb / 255.0F;
      // Each call holds one box field fixed as one coordinate: field_1321 then field_1324 as z,
      // field_1323 then field_1320 as x, and field_1325 then field_1322 as y, so each field gives
      // exactly one face.
      addQuad(builder, entry, box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1321, box.field_1323, box.field_1325, box.field_1321, r, g, b, a);
      addQuad(builder, entry, box.field_1320, box.field_1322, box.field_1324, box.field_1323, box.field_1322, box.field_1324, box.field_1323, box.field_1325, box.field_1324, box.field_1320, box.field_1325, box.field_1324, r, g, b, a);
      addQuad(builder, entry, box.field_1323, box.field_1322, box.field_1324, box.field_1323, box.field_1322, box.field_1321, box.field_1323, box.field_1325, box.field_1321, box.field_1323, box.field_1325, box.field_1324, r, g, b, a);
      addQuad(builder, entry, box.field_1320, box.field_1322, box.field_1321, box.field_1320, box.field_1322, box.field_1324, box.field_1320, box.field_1325, box.field_1324, box.field_1320, box.field_1325, box.field_1321, r, g, b, a);
      addQuad(builder, entry, box.field_1323, box.field_1325, box.field_1321, box.field_1320, box.field_1325, box.field_1321, box.field_1320, box.field_1325, box.field_1324, box.field_1323, box.field_1325, box.field_1324, r, g, b, a);
      addQuad(builder, entry, box.field_1323, box.field_1322, box.field_1324, box.field_1320, box.field_1322, box.field_1324, box.field_1320, box.field_1322, box.field_1321, box.field_1323, box.field_1322, box.field_1321, r, g, b, a);
   }

   /**
    * Corners get texture pairs (0,0), (1,0), (1,1), (0,1) in that order, so each face spans the
    * full 0..1 range; the double coordinates are narrowed to float.
    */
   private static void addQuad(class_287 builder, class_4587.class_4665 entry, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, double x4, double y4, double z4, float r, float g, float b, float a) {
      builder.method_56824(entry, (float)x1, (float)y1, (float)z1).method_22913(0.0F, 0.0F).method_22915(r, g, b, a);
      builder.method_56824(entry, (float)x2, (float)y2, (float)z2).method_22913(1.0F, 0.0F).method_22915(r, g, b, a);
      builder.method_56824(entry, (float)x3, (float)y3, (float)z3).method_22913(1.0F, 1.0F).method_22915(r, g, b, a);
      builder.method_56824(entry, (float)x4, (float)y4, (float)z4).method_22913(0.0F, 1.0F).method_22915(r, g, b, a);
   }
}
