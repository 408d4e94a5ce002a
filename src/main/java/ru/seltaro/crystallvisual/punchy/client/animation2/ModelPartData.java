/*
 * Holds a model built by ModelPartLoader: a root class_630, a flat name-to-part map of its parts,
 * the texture size, a textureNames string map, and per-bone lists of Cube records that carry
 * per-face UVs. The constructor copies the three maps into new HashMaps, or uses an empty Map.of()
 * for null. The getters return unmodifiable views, so readers cannot change the stored maps. The
 * copies are shallow, so the lists inside cubeLists stay shared with whoever built them. After
 * construction, only the texture size can change, through setTextureSize, and resetPose calls
 * method_41923 on the root and every child.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_630;

final class ModelPartData {
   private final class_630 root;
   private final Map<String, class_630> children;
   /**
    * Not final, because setTextureSize may replace it after construction.
    */
   private int textureWidth;
   private int textureHeight;
   private final Map<String, String> textureNames;
   private final Map<String, List<ModelPartData.Cube>> cubeLists;

   ModelPartData(class_630 root, Map<String, class_630> children, int textureWidth, int textureHeight, Map<String, String> textureNames, Map<String, List<ModelPartData.Cube>> cubeLists) {
      this.root = root;
      this.children = children == null ? Map.of() : new HashMap<>(children);
      this.textureWidth = textureWidth;
      this.textureHeight = textureHeight;
      this.textureNames = textureNames == null ? Map.of() : new HashMap<>(textureNames);
      this.cubeLists = cubeLists == null ? Map.of() : new HashMap<>(cubeLists);
   }

   class_630 getRoot() {
      return this.root;
   }

   Map<String, class_630> getChildren() {
      return Collections.unmodifiableMap(this.children);
   }

   int getTextureWidth() {
      return this.textureWidth;
   }

   int getTextureHeight() {
      return this.textureHeight;
   }

   /**
    * Non-positive values keep the current size. For example, setTextureSize(0, 32) changes only
    * the height.
    */
   void setTextureSize(int width, int height) {
      if (width > 0) {
         this.textureWidth = width;
      }
      if (height > 0) {
         this.textureHeight = height;
      }
   }

   Map<String, String> getTextureNames() {
      return Collections.unmodifiableMap(this.textureNames);
   }

   Map<String, List<ModelPartData.Cube>> getCubeLists() {
      return Collections.unmodifiableMap(this.cubeLists);
   }

   /**
    * When built by ModelPartLoader, children holds every descendant, not only direct ones, so this
    * resets the whole tree. Null entries are skipped.
    */
   void resetPose() {
      if (this.root != null) {
         this.root.method_41923();
      }
      for (class_630 part : this.children.values()) {
         if (part == null) {
            continue;
         }
         part.method_41923();
      }
   }

   /**
    * One box in model-part space: min and max corners, per-face UVs, a mirror flag, the point it
    * rotates around (origin), and the rotation angles, which ModelPartLoader supplies in radians.
    */
   static final class Cube {
      final float minX;
      final float minY;
      final float minZ;
      final float maxX;
      final float maxY;
      final float maxZ;
      final Map<class_2350, ModelPartData.FaceUv> faces;
      final boolean mirror;
      final float originX;
      final float originY;
      final float originZ;
      final float rotationX;
      final float rotationY;
      final float rotationZ;
      final boolean hasRotation;

      Cube(
         float minX,
         float minY,
         float minZ,
         float maxX,
         float maxY,
         float maxZ,
         Map<class_2350, ModelPartData.FaceUv> faces,
         boolean mirror,
         float originX,
         float originY,
         float originZ,
         float rotationX,
         float rotationY,
         float rotationZ
      ) {
         this.minX = minX;
         this.minY = minY;
         this.minZ = minZ;
         this.maxX = maxX;
         this.maxY = maxY;
         this.maxZ = maxZ;
         // The given faces map is stored as is, not copied.
         this.faces = faces == null ? Map.of() : faces;
         this.mirror = mirror;
         this.originX = originX;
         this.originY = originY;
         this.originZ = originZ;
         this.rotationX = rotationX;
         this.rotationY = rotationY;
         this.rotationZ = rotationZ;
         // Worked out once so a renderer can test a single flag. Negative zero compares equal to
         // 0.0F, so it counts as no rotation.
         this.hasRotation = rotationX != 0.0F || rotationY != 0.0F || rotationZ != 0.0F;
      }
   }

   /**
    * ModelPartLoader fills left and top with the UV start, and right and bottom with the face
    * width and height rather than the far corner.
    */
   static final class FaceUv {
      final float left;
      final float top;
      final float right;
      final float bottom;
      final int rotation;

      FaceUv(float left, float top, float right, float bottom, int rotation) {
         this.left = left;
         this.top = top;
         this.right = right;
         this.bottom = bottom;
         this.rotation = rotation;
      }
   }
}
