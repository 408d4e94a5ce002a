/*
 * Simulates a cape as a 2D chain of 16 nodes, where X is a horizontal offset and Y is height.
 * initialize lays the nodes in a vertical line and runs ten updates. Each update moves node 0 from
 * the player's motion and height, then applyConstraints lowers the other nodes, limits sharp
 * joints and pulls neighbours back to unit distance. Both current and previous positions are kept
 * so the interpolation getters can blend them by partial tick. update does nothing before
 * initialize.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1657;
import net.minecraft.class_3532;

/**
 * Rope-style simulation of cape segments, solved with iterative distance constraints.
 */
public final class CapeSimulation {
   public static final int SEGMENT_COUNT = 16;
   private static final float MAX_BEND_DEGREES = 25.0F;
   private static final int ITERATIONS = 30;
   private static final float SEGMENT_SPACING = 5.0F;
   private static final float PULL_STRENGTH = 6.0F;
   private static final float DAMPING = 0.05F;
   private static final float SEGMENT_LENGTH = 1.0F;
   private static final float RAD_TO_DEG = 57.2958F;

   private final float[] posX = new float[SEGMENT_COUNT];
   private final float[] posY = new float[SEGMENT_COUNT];
   private final float[] prevPosX = new float[SEGMENT_COUNT];
   private final float[] prevPosY = new float[SEGMENT_COUNT];
   private boolean initialized;

   public boolean isInitialized() {
      return this.initialized;
   }

   public void initialize(class_1657 player) {
      if (this.initialized) {
         return;
      }

      for (int i = 0; i < SEGMENT_COUNT; i++) {
         this.posX[i] = 0f;
         // Rest shape: node i sits exactly i units below node 0, the spacing the final constraint
         // pass restores.
         this.posY[i] = -i;
         this.prevPosX[i] = 0f;
         this.prevPosY[i] = -i;
      }

      this.initialized = true;

      // Ten updates settle the chain before its first use instead of leaving it as the straight
      // line.
      for (int i = 0; i < 10; i++) {
         this.update(player);
      }
   }

   public float getInterpolatedX(int segment, float partialTick) {
      // Blends the previous and current value: a partial tick of 0 gives the previous tick and 1
      // gives the current one.
      return class_3532.method_16439(partialTick, this.prevPosX[segment], this.posX[segment]);
   }

   public float getInterpolatedY(int segment, float partialTick) {
      return class_3532.method_16439(partialTick, this.prevPosY[segment], this.posY[segment]);
   }

   public void update(class_1657 player) {
      if (!this.initialized) {
         return;
      }

      // Only node 0's previous position is saved here; applyConstraints saves the others before
      // moving them.
      this.prevPosX[0] = this.posX[0];
      this.prevPosY[0] = this.posY[0];
      // Movement between two stored coordinates and the current X/Z is projected onto the yaw
      // direction, with degrees converted to radians.
      double dx = player.field_7500 - player.method_23317();
      double dz = player.field_7499 - player.method_23321();
      float yaw = player.method_43078();
      double sinYaw = class_3532.method_15374(yaw * 0.017453292F);
      double negCosYaw = -class_3532.method_15362(yaw * 0.017453292F);
      // Node 0's old height minus the new target height, clamped to 0..1. Falling adds up to 1
      // unit of sideways offset and rising adds none.
      double pull = class_3532.method_15350(this.posY[0] - player.method_23318() * PULL_STRENGTH, 0.0, 1.0);
      this.posX[0] += (float)(dx * sinYaw + dz * negCosYaw + pull);
      // The height target is player Y times 6, lowered by 4 when method_18276 is true.
      this.posY[0] = (float)(player.method_23318() * PULL_STRENGTH + (player.method_18276() ? -4.0F : 0.0F));
      this.applyConstraints();
   }

   private void applyConstraints() {
      // Each non-root node saves its position as previous, then drops 1.25 units.
      float spacing = 1.25F;

      for (int i = 1; i < SEGMENT_COUNT; i++) {
         float oldX = this.posX[i];
         float oldY = this.posY[i];
         this.posY[i] = oldY - spacing;
         this.prevPosX[i] = oldX;
         this.prevPosY[i] = oldY;
      }

      for (int i = 1; i < SEGMENT_COUNT; i++) {
         // No node may sit on the positive-X side of node 0; any that does is moved to 0.1 behind
         // it.
         if (this.posX[i] - this.posX[0] > 0.0F) {
            this.posX[i] = this.posX[0] - 0.1F;
         }
      }

      // Working from the bottom up, joints within 5° of straight (175..185) are left alone. A
      // sharper joint is reset to a 4° bend in the same direction by moving node i+1.
      for (int i = SEGMENT_COUNT - 2; i >= 1; i--) {
         double angle = angleBetween(this.posX[i], this.posY[i], this.posX[i - 1], this.posY[i - 1], this.posX[i + 1], this.posY[i + 1]) * RAD_TO_DEG;
         if (angle > 360.0) {
            angle -= 360.0;
         }

         if (angle < -360.0) {
            angle += 360.0;
         }

         double absAngle;
         if ((absAngle = Math.abs(angle)) < 175.0) {
            this.rotateSegment(i, angle, 176.0);
         } else if (absAngle > 185.0) {
            this.rotateSegment(i, angle, 184.0);
         }
      }

      // Each pair is pushed to half of length 1 on each side of its midpoint, which sets it
      // exactly 1 apart. Node 0 never moves and serves as the anchor over the 30 bottom-up passes.
      float correction = SEGMENT_LENGTH * 0.5F;

      for (int i = 0; i < ITERATIONS; i++) {
         for (int node = SEGMENT_COUNT - 2; node >= 0; node--) {
            int a = node;
            int b = node + 1;
            float midX = (this.posX[a] + this.posX[b]) / 2.0F;
            float midY = (this.posY[a] + this.posY[b]) / 2.0F;
            float dx = this.posX[a] - this.posX[b];
            float dy = this.posY[a] - this.posY[b];
            float distance = class_3532.method_15355(dx * dx + dy * dy);
            float nx;
            float ny;
            // Coincident nodes get a zero direction, so both collapse onto the midpoint and no
            // division by zero occurs.
            if (distance < 1.0E-4F) {
               nx = 0.0F;
               ny = 0.0F;
            } else {
               nx = dx / distance;
               ny = dy / distance;
            }

            if (a != 0) {
               this.posX[a] = midX + nx * correction;
               this.posY[a] = midY + ny * correction;
            }

            this.posX[b] = midX - nx * correction;
            this.posY[b] = midY - ny * correction;
         }
      }

      // A final top-down pass places each node exactly 1 unit from its parent along their current
      // direction, so the chain has its exact length whatever the iterations left.
      for (int i = 0; i < SEGMENT_COUNT - 1; i++) {
         int a = i;
         int b = i + 1;
         float dx = this.posX[a] - this.posX[b];
         float dy = this.posY[a] - this.posY[b];
         float distance = class_3532.method_15355(dx * dx + dy * dy);
         float nxx;
         float nyx;
         if (distance < 1.0E-4F) {
            nxx = 0.0F;
            nyx = 0.0F;
         } else {
            nxx = dx / distance;
            nyx = dy / distance;
         }

         this.posX[b] = this.posX[a] - nxx * SEGMENT_LENGTH;
         this.posY[b] = this.posY[a] - nyx * SEGMENT_LENGTH;
      }
   }

   private static double angleBetween(float pivotX, float pivotY, float prevX, float prevY, float nextX, float nextY) {
      // The signed difference of the two directions from the pivot, in radians within (-2π, 2π); a
      // straight joint gives ±π.
      return Math.atan2(nextY - pivotY, nextX - pivotX) - Math.atan2(prevY - pivotY, prevX - pivotX);
   }

   private void rotateSegment(int segment, double angle, double maxDegrees) {
      // The next node is placed by rotating the pivot-to-previous vector by maxDegrees about the
      // pivot; 176° leaves the joint 4° short of straight.
      double radians = maxDegrees / RAD_TO_DEG;
      if (angle < 0.0) {
         radians = -radians;
      }

      float dx = this.posX[segment - 1] - this.posX[segment];
      float dy = this.posY[segment - 1] - this.posY[segment];
      double cos = Math.cos(radians);
      double sin = Math.sin(radians);
      this.posX[segment + 1] = (float)(dx * cos - dy * sin + this.posX[segment]);
      this.posY[segment + 1] = (float)(dx * sin + dy * cos + this.posY[segment]);
   }

}
