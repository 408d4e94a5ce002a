/*
 * Draws a cape as 16 stacked slabs, each 1/16 long, 0.625 wide and one pixel thick, bent to follow
 * a CapeSimulation. render first builds one pose matrix per segment by pushing the stack, applying
 * bendCape, copying the result into a static array and popping. A second pass then emits the
 * quads. Each slab's start edge uses the previous segment's matrix and its end edge uses its own,
 * so neighbouring slabs meet without gaps. The static matrices and normal vector are reused on
 * every call, so only one render may run at a time.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a cape as a bendable mesh made of stacked segments that follow the CapeSimulation model.
 */
public final class CapeRenderer {
   private static final int SEGMENT_COUNT = 16;
   private static final float HALF_WIDTH = 0.3125F;
   private static final float SEGMENT_LENGTH = 0.0625F;
   private static final float PIXEL_SIZE = 1.0F / 16.0F;
   private static final float HALF_PIXEL = 0.03125F;
   private static final float BACK_OFFSET = 0.125F;
   private static final float UV_NARROW_START = 1.0F / 64.0F;
   private static final float UV_NARROW_END = 11.0F / 64.0F;
   private static final float UV_WIDE_START = 12.0F / 64.0F;
   private static final float UV_WIDE_END = 22.0F / 64.0F;
   private static final float ZERO = 0.0F;
   private static final float UV_EDGE_NARROW = UV_NARROW_START;
   private static final float UV_EDGE_MID = UV_NARROW_END;
   private static final float UV_EDGE_SIDE = UV_WIDE_START;
   private static final float UV_EDGE_TOP = UV_NARROW_END;
   private static final float UV_EDGE_BOTTOM = 21.0F / 64.0F;
   private static final float BOTTOM_FACE_V = 0.03125F;
   private static final float TOP_FACE_V = 0.53125F;
   private static final float ZERO_OFFSET = 0.0F;
   private static final float TINY_OFFSET = 0.03125F;
   private static final float WAVE_AMPLITUDE = 3.0F;
   private static final long WAVE_PERIOD_MS = 1080L;
   /**
    * Both loops in render index this array up to CapeSimulation.SEGMENT_COUNT, so its length must
    * not be smaller than that count.
    */
   private static final Matrix4f[] segmentMatrices = new Matrix4f[16];
   /**
    * Scratch normal: setNormal writes it and the next four addVertex calls read it, so each face
    * must set its normal before its vertices.
    */
   private static final Vector3f tmpDirection = new Vector3f();

   static {
      for (int i = 0; i < SEGMENT_COUNT; i++) {
         segmentMatrices[i] = new Matrix4f();
      }
   }

   private CapeRenderer() {
   }

   public static void render(
      class_4587 poseStack,
      class_4597 bufferSource,
      int light,
      class_2960 texture,
      CapeSimulation capeSimulation,
      float partialTick,
      boolean crouching
   ) {
      // Wave phase from 0 to 1, repeating every 1080 ms; 540 ms into a period gives 0.5.
      float time = System.currentTimeMillis() % 1080L / 1080.0F;

      for (int i = 0; i < CapeSimulation.SEGMENT_COUNT; i++) {
         // Push, bend, copy and pop let every segment start from the caller's pose and leave the
         // stack unchanged afterwards.
         poseStack.method_22903();
         bendCape(poseStack, capeSimulation, partialTick, crouching, i, time);
         segmentMatrices[i].set(poseStack.method_23760().method_23761());
         poseStack.method_22909();
      }

      class_4588 buffer = bufferSource.getBuffer(class_1921.method_23572(texture));

      for (int i = 0; i < CapeSimulation.SEGMENT_COUNT; i++) {
         Matrix4f current = segmentMatrices[i];
         // Segment 0 has no predecessor, so its start edge uses its own matrix.
         Matrix4f previous = segmentMatrices[i == 0 ? 0 : i - 1];
         float zStart = i * SEGMENT_LENGTH;
         float zEnd = (i + 1) * SEGMENT_LENGTH;
         // V covers half the texture height starting at 1/32: segment 0 spans 0.03125..0.0625, and
         // segment 15 ends at 0.53125, the row the top cap uses.
         float vStart = TINY_OFFSET + 0.5F * i / CapeSimulation.SEGMENT_COUNT;
         float vEnd = TINY_OFFSET + 0.5F * (i + 1) / CapeSimulation.SEGMENT_COUNT;
         renderBackFace(buffer, light, current, previous, zStart, zEnd, vStart, vEnd);
         renderFrontFace(buffer, light, current, previous, zStart, zEnd, vStart, vEnd);
         renderLeftFace(buffer, light, current, previous, zStart, zEnd, vStart, vEnd);
         renderRightFace(buffer, light, current, previous, zStart, zEnd, vStart, vEnd);
         // Caps are emitted only at the ends: the bottom at the first segment's along-coordinate
         // 0, and the top at the last segment's zEnd of 1.0.
         if (i == 0) {
            renderBottomFace(buffer, light, current);
         }

         if (i == CapeSimulation.SEGMENT_COUNT - 1) {
            renderTopFace(buffer, light, current, zEnd);
         }
      }
   }

   private static void bendCape(
      class_4587 poseStack,
      CapeSimulation capeSimulation,
      float partialTick,
      boolean crouching,
      int segment,
      float time
   ) {
      // Each segment's pose starts two pixels (0.125) along z from the caller's pose.
      poseStack.method_46416(ZERO, ZERO, PIXEL_SIZE * 2.0F);
      // This is the node's horizontal offset from the top node. Positive values are clamped to 0,
      // so only offsets to one side bend the cape.
      float zOffset = capeSimulation.getInterpolatedX(segment, partialTick) - capeSimulation.getInterpolatedX(0, partialTick);
      if (zOffset > ZERO) {
         zOffset = ZERO;
      }

      // In the rest shape node i sits exactly i below node 0, which gives 0 - i - (-i) = 0. A node
      // hanging short of that distance makes this non-zero.
      float yOffset = capeSimulation.getInterpolatedY(0, partialTick) - segment - capeSimulation.getInterpolatedY(segment, partialTick);
      float bendAngle;
      // The angle of (yOffset, zOffset) is negated and floored at 0. A non-zero result is replaced
      // by π minus itself, and zero means the segment is not bent.
      if ((bendAngle = Math.max(-((float)class_3532.method_15349(yOffset, zOffset)), ZERO)) != ZERO) {
         bendAngle = ((float) Math.PI) - bendAngle;
      }

      // twice the bend angle, in degrees
      float bendDegrees = bendAngle * 114.59155F;
      // The base pitch is 6 degrees (3*2). Crouching adds 25 degrees and a 0.15 lift.
      float baseAngle = ZERO_OFFSET + WAVE_AMPLITUDE * 2.0F;
      if (crouching) {
         baseAngle += 25.0F;
         poseStack.method_46416(ZERO, 0.15F, ZERO);
      }

      Matrix4f pose = poseStack.method_23760().method_23761();
      float pitch;
      // The pitch is the base angle plus this segment's wave, followed by a half turn about Y.
      pose.rotateX((float)Math.toRadians(pitch = baseAngle + sineWave(segment, time)));
      pose.rotateY(((float) Math.PI));
      // The simulated offset is divided by 16, so each segment moves by a sixteenth of its node's
      // displacement.
      poseStack.method_46416(0.0F, yOffset / CapeSimulation.SEGMENT_COUNT, zOffset / CapeSimulation.SEGMENT_COUNT);
      // The bend turns the slab about its own edge: move there, rotate by bendDegrees, move back.
      // Changing the order of these three steps would turn the slab about the origin instead.
      poseStack.method_46416(0.0F, HALF_PIXEL + segment * SEGMENT_LENGTH, -HALF_PIXEL);  // Position
      pose.rotateX((float)Math.toRadians(ZERO - bendDegrees));  // Rotation
      poseStack.method_46416(0.0F, ZERO - HALF_PIXEL - segment * SEGMENT_LENGTH, HALF_PIXEL);  // Inverse offset
   }

   private static float sineWave(int segment, float time) {
      // The phase grows with the segment index and falls with time, so the wave travels along the
      // cape with an amplitude of ±3 degrees. Segment 3 at time 0 gives sin(0.25·2π)·3 = 3.
      return class_3532.method_15374(((segment + 1) / ((float) CapeSimulation.SEGMENT_COUNT) - time) * (2.0F * (float) Math.PI)) * WAVE_AMPLITUDE;
   }

   private static void renderBackFace(
      class_4588 buffer,
      int light,
      Matrix4f current,
      Matrix4f previous,
      float startAlong,
      float endAlong,
      float startV,
      float endV
   ) {
      // The back face lies one pixel behind at z=-1/16 and samples U from 1/64 to 11/64.
      setNormal(current, ZERO, ZERO, ZERO - 1.0F);
      addVertex(buffer, light, previous, HALF_WIDTH, startAlong, ZERO - PIXEL_SIZE, UV_EDGE_TOP, startV);
      addVertex(buffer, light, previous, ZERO - HALF_WIDTH, startAlong, ZERO - PIXEL_SIZE, UV_EDGE_NARROW, startV);
      addVertex(buffer, light, current, ZERO - HALF_WIDTH, endAlong, ZERO - PIXEL_SIZE, UV_EDGE_NARROW, endV);
      addVertex(buffer, light, current, HALF_WIDTH, endAlong, ZERO - PIXEL_SIZE, UV_EDGE_TOP, endV);
   }

   private static void renderFrontFace(
      class_4588 buffer,
      int light,
      Matrix4f current,
      Matrix4f previous,
      float startAlong,
      float endAlong,
      float startV,
      float endV
   ) {
      setNormal(current, ZERO, ZERO, 1.0F);
      // The front face at z=0 samples the 10-pixel U column from 12/64 to 22/64, with its vertex
      // order reversed from the back face.
      addVertex(buffer, light, current, HALF_WIDTH, endAlong, ZERO, UV_WIDE_END, endV);
      addVertex(buffer, light, current, ZERO - HALF_WIDTH, endAlong, ZERO, UV_WIDE_START, endV);
      addVertex(buffer, light, previous, ZERO - HALF_WIDTH, startAlong, ZERO, UV_WIDE_START, startV);
      addVertex(buffer, light, previous, HALF_WIDTH, startAlong, ZERO, UV_WIDE_END, startV);
   }

   private static void renderLeftFace(
      class_4588 buffer,
      int light,
      Matrix4f current,
      Matrix4f previous,
      float startAlong,
      float endAlong,
      float startV,
      float endV
   ) {
      // The side faces span the thickness between z=0 and z=-1/16 and sample one-pixel-wide U
      // strips (0..1/64 here, 11/64..12/64 on the right).
      setNormal(current, ZERO - 1.0F, ZERO, ZERO);
      addVertex(buffer, light, current, ZERO - HALF_WIDTH, endAlong, ZERO, UV_NARROW_START, endV);
      addVertex(buffer, light, current, ZERO - HALF_WIDTH, endAlong, ZERO - PIXEL_SIZE, ZERO, endV);
      addVertex(buffer, light, previous, ZERO - HALF_WIDTH, startAlong, ZERO - PIXEL_SIZE, ZERO, startV);
      addVertex(buffer, light, previous, ZERO - HALF_WIDTH, startAlong, ZERO, UV_NARROW_START, startV);
   }

   private static void renderRightFace(
      class_4588 buffer,
      int light,
      Matrix4f current,
      Matrix4f previous,
      float startAlong,
      float endAlong,
      float startV,
      float endV
   ) {
      setNormal(current, 1.0F, ZERO, ZERO);
      addVertex(buffer, light, current, HALF_WIDTH, endAlong, ZERO - PIXEL_SIZE, UV_NARROW_END, endV);
      addVertex(buffer, light, current, HALF_WIDTH, endAlong, ZERO, UV_WIDE_START, endV);
      addVertex(buffer, light, previous, HALF_WIDTH, startAlong, ZERO, UV_WIDE_START, startV);
      addVertex(buffer, light, previous, HALF_WIDTH, startAlong, ZERO - PIXEL_SIZE, UV_NARROW_END, startV);
   }

   private static void renderBottomFace(class_4588 buffer, int light, Matrix4f matrix) {
      setNormal(matrix, ZERO, ZERO - 1.0F, ZERO);
      // The bottom cap uses a single V of 1/32, so one texel row is stretched across it.
      addVertex(buffer, light, matrix, HALF_WIDTH, ZERO, ZERO, UV_NARROW_END, TINY_OFFSET);
      addVertex(buffer, light, matrix, ZERO - HALF_WIDTH, ZERO, ZERO, UV_NARROW_START, TINY_OFFSET);
      addVertex(buffer, light, matrix, ZERO - HALF_WIDTH, ZERO, ZERO - PIXEL_SIZE, UV_NARROW_START, TINY_OFFSET);
      addVertex(buffer, light, matrix, HALF_WIDTH, ZERO, ZERO - PIXEL_SIZE, UV_NARROW_END, TINY_OFFSET);
   }

   private static void renderTopFace(class_4588 buffer, int light, Matrix4f matrix, float topY) {
      setNormal(matrix, ZERO, 1.0F, ZERO);
      addVertex(buffer, light, matrix, HALF_WIDTH, topY, ZERO - PIXEL_SIZE, UV_NARROW_END, TOP_FACE_V);
      addVertex(buffer, light, matrix, ZERO - HALF_WIDTH, topY, ZERO - PIXEL_SIZE, UV_NARROW_START, TOP_FACE_V);
      addVertex(buffer, light, matrix, ZERO - HALF_WIDTH, topY, ZERO, UV_NARROW_START, TOP_FACE_V);
      addVertex(buffer, light, matrix, HALF_WIDTH, topY, ZERO, UV_NARROW_END, TOP_FACE_V);
   }

   private static void setNormal(Matrix4f matrix, float nx, float ny, float nz) {
      // The matrix transforms the direction without translation, and normalising keeps it unit
      // length if the matrix scales.
      tmpDirection.set(nx, ny, nz);
      matrix.transformDirection(tmpDirection);
      tmpDirection.normalize();
   }

   private static void addVertex(class_4588 buffer, int light, Matrix4f matrix, float x, float y, float z, float u, float v) {
      // Every vertex is full white and carries the given light, a fixed overlay and the normal
      // last stored by setNormal.
      buffer.method_22918(matrix, x, y, z).method_22915(1.0F, 1.0F, 1.0F, 1.0F)
              .method_22913(u, v)
              .method_22922(class_4608.field_21444)
              .method_60803(light)
              .method_22914(tmpDirection.x, tmpDirection.y, tmpDirection.z);  // Normal
   }

}
