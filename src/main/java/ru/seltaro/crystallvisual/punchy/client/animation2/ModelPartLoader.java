/*
 * Builds ModelPartData from a JSON geometry resource. load reads the first object of the top-level
 * geometry array and makes two passes over its bones. The first pass records each pivot. The
 * second turns each bone's cubes into vanilla cube builder calls or into Cube records with
 * per-face UVs, then attaches the bone under its parent with a pivot offset relative to that
 * parent. The mesh is baked with the file's texture size (64 by 64 when absent), and every
 * descendant part is collected by name through the ModelPartAccessor mixin. load returns null for
 * a null manager or resource, a missing geometry entry or bones array, or any exception thrown
 * while reading or parsing.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ModelPartAccessor;

final class ModelPartLoader {
   private ModelPartLoader() {
   }

   static ModelPartData load(class_3300 resourceManager, class_2960 resource) {
      if (resourceManager == null || resource == null) {
         return null;
      }

      try {
         // Throws when the resource is absent; the catch at the end turns that into null.
         class_3298 ref = resourceManager.getResourceOrThrow(resource);
         JsonArray geometry;
         // try-with-resources closes the stream. A root that is not a JSON object throws, and the
         // method then returns null.
         try (InputStreamReader reader = new InputStreamReader(ref.method_14482())) {
            geometry = JsonParser.parseReader(reader)
               .getAsJsonObject()
               .getAsJsonArray(StringDecoder.decode(1644));
         }
         // Only the first geometry entry is used; any others are ignored.
         if (geometry != null && !geometry.isEmpty() && geometry.get(0).isJsonObject()) {
            JsonObject section = geometry.get(0).getAsJsonObject();
            JsonArray bones = section.getAsJsonArray(StringDecoder.decode(42));
            if (bones == null) {
               return null;
            }

            // Texture size is read from a nested description object when one is present, otherwise
            // from the section itself.
            JsonObject description = section.has(StringDecoder.decode(1645))
                  && section.get(StringDecoder.decode(1645)).isJsonObject()
               ? section.getAsJsonObject(StringDecoder.decode(1645))
               : section;
            // A value that is not numeric throws, and the whole load yields null.
            int textureWidth = description.has(StringDecoder.decode(1646))
               ? description.get(StringDecoder.decode(1646)).getAsInt()
               : 64;
            int textureHeight = description.has(StringDecoder.decode(1647))
               ? description.get(StringDecoder.decode(1647)).getAsInt()
               : 64;
            class_5609 meshDefinition = new class_5609();
            class_5610 root = meshDefinition.method_32111();
            Map<String, class_5610> parts = new HashMap<>();
            Map<String, float[]> pivots = new HashMap<>();
            Map<String, String> textureNames = new HashMap<>();
            Map<String, List<ModelPartData.Cube>> cubeLists = new HashMap<>();

            // First pass: collect every bone's pivot so children can be placed relative to their parent.
            for (JsonElement element : bones) {
               if (element == null || !element.isJsonObject()) {
                  continue;
               }

               JsonObject bone = element.getAsJsonObject();
               // Bones without a name, or with a blank one, are skipped in both passes. A later
               // bone with the same name replaces the earlier pivot.
               String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
               if (name == null || name.isBlank()) {
                  continue;
               }

               JsonArray pivot = bone.getAsJsonArray(StringDecoder.decode(1434));
               // A missing or short pivot array gives zeros, through readFloat.
               pivots.put(name, new float[]{readFloat(pivot, 0), readFloat(pivot, 1), readFloat(pivot, 2)});
            }

            for (JsonElement element : bones) {
               if (element == null || !element.isJsonObject()) {
                  continue;
               }

               JsonObject bone = element.getAsJsonObject();
               String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
               if (name == null || name.isBlank()) {
                  continue;
               }

               String parentName = bone.has(StringDecoder.decode(1437)) ? bone.get(StringDecoder.decode(1437)).getAsString() : null;
               if (parentName != null && !parentName.isBlank()) {
                  // Only bones with a non-blank parent get an entry, and the value stored is the
                  // parent's name.
                  textureNames.put(name, parentName);
               }

               JsonArray pivotArray = bone.getAsJsonArray(StringDecoder.decode(1434));
               float pivotX = readFloat(pivotArray, 0);
               float pivotY = readFloat(pivotArray, 1);
               float pivotZ = readFloat(pivotArray, 2);
               JsonArray rotationArray = bone.getAsJsonArray(StringDecoder.decode(43));
               // X and Y angles are negated and Z is kept, both here and for cubes below. They
               // stay in degrees until the toRadians calls.
               float rotX = -readFloat(rotationArray, 0);
               float rotY = -readFloat(rotationArray, 1);
               float rotZ = readFloat(rotationArray, 2);

               class_5606 cubes = class_5606.method_32108();
               JsonArray partCubes = bone.getAsJsonArray(StringDecoder.decode(1438));
               if (partCubes != null) {
                  for (JsonElement cubeElement : partCubes) {
                     if (cubeElement == null || !cubeElement.isJsonObject()) {
                        continue;
                     }

                     JsonObject cube = cubeElement.getAsJsonObject();
                     JsonArray originArray = cube.getAsJsonArray(StringDecoder.decode(1440));
                     JsonArray sizeArray = cube.getAsJsonArray(StringDecoder.decode(1439));
                     if (originArray == null || sizeArray == null) {
                        continue;
                     }

                     float ox = readFloat(originArray, 0);
                     float oy = readFloat(originArray, 1);
                     float oz = readFloat(originArray, 2);
                     float sx = readFloat(sizeArray, 0);
                     float sy = readFloat(sizeArray, 1);
                     float sz = readFloat(sizeArray, 2);
                     // Negative inflation is clamped to zero.
                     float inflate = cube.has(StringDecoder.decode(1435))
                        ? Math.max(0.0F, cube.get(StringDecoder.decode(1435)).getAsFloat())
                        : 0.0F;
                     boolean mirror = cube.has(StringDecoder.decode(1436)) && cube.get(StringDecoder.decode(1436)).getAsBoolean();
                     JsonArray uvArray = cube.getAsJsonArray(StringDecoder.decode(1434));
                     // When uvArray has at least three entries, its values become the cube's
                     // rotation origin; otherwise the cube origin ox, oy and oz is used.
                     float uvOx = uvArray != null && uvArray.size() >= 3 ? readFloat(uvArray, 0) : ox;
                     float uvOy = uvArray != null && uvArray.size() >= 3 ? readFloat(uvArray, 1) : oy;
                     float uvOz = uvArray != null && uvArray.size() >= 3 ? readFloat(uvArray, 2) : oz;
                     JsonArray cubeRotArray = cube.getAsJsonArray(StringDecoder.decode(43));
                     // Cube rotation needs three entries; with fewer, or none, all three angles
                     // are zero.
                     float cubeRotX = cubeRotArray != null && cubeRotArray.size() >= 3 ? -readFloat(cubeRotArray, 0) : 0.0F;
                     float cubeRotY = cubeRotArray != null && cubeRotArray.size() >= 3 ? -readFloat(cubeRotArray, 1) : 0.0F;
                     float cubeRotZ = cubeRotArray != null && cubeRotArray.size() >= 3 ? readFloat(cubeRotArray, 2) : 0.0F;

                     // Inflation grows the cube equally in every direction.
                     if (inflate > 0.0F) {
                        // Example: origin 0, size 4 and inflate 0.5 give origin -0.5 and size 5 on
                        // that axis.
                        ox -= inflate;
                        oy -= inflate;
                        oz -= inflate;
                        sx += inflate * 2.0F;
                        sy += inflate * 2.0F;
                        sz += inflate * 2.0F;
                     }
                     // Positions become relative to the bone pivot.
                     float localMinX = ox - pivotX;
                     float localMinY = oy - pivotY;
                     float localMinZ = oz - pivotZ;
                     // Because X is mirrored, the low X corner comes from the far edge. With
                     // localMinX 2 and sx 4, minX = -(2 + 4) = -6 and maxX = -2.
                     float minX = toMinecraftX(localMinX + sx);
                     float minY = toMinecraftY(localMinY);
                     float minZ = toMinecraftZ(localMinZ);
                     float maxX = minX + sx;
                     float maxY = minY + sy;
                     float maxZ = minZ + sz;
                     // The rotation origin is made relative to the pivot and converted the same
                     // way, without any size adjustment.
                     float localOriginX = uvOx - pivotX;
                     float localOriginY = uvOy - pivotY;
                     float localOriginZ = uvOz - pivotZ;
                     float originX = toMinecraftX(localOriginX);
                     float originY = toMinecraftY(localOriginY);
                     float originZ = toMinecraftZ(localOriginZ);
                     JsonElement facesElement = cube.get(StringDecoder.decode(1441));
                     if (facesElement != null && facesElement.isJsonObject()) {
                        // Per-face UVs cannot be expressed by the vanilla cube builder, so they are kept for custom rendering.
                        Map<class_2350, ModelPartData.FaceUv> faceMap = parseFaceUvs(facesElement.getAsJsonObject());
                        // If no face parses, the cube is dropped entirely: it is neither recorded
                        // nor added to the vanilla builder.
                        if (!faceMap.isEmpty()) {
                           cubeLists.computeIfAbsent(name, ignored -> new ArrayList<>())
                              .add(
                                 new ModelPartData.Cube(
                                    minX,
                                    minY,
                                    minZ,
                                    maxX,
                                    maxY,
                                    maxZ,
                                    faceMap,
                                    mirror,
                                    originX,
                                    originY,
                                    originZ,
                                    (float)Math.toRadians(cubeRotX),
                                    (float)Math.toRadians(cubeRotY),
                                    (float)Math.toRadians(cubeRotZ)
                                 )
                              );
                        }
                     } else if (facesElement != null && facesElement.isJsonArray()) {
                        JsonArray uvArray2 = facesElement.getAsJsonArray();
                        // The first two numbers are passed to method_32101 and the box to
                        // method_32097. A shorter array, or any other kind of element, adds no
                        // cube.
                        if (uvArray2.size() >= 2) {
                           cubes.method_32101(uvArray2.get(0).getAsInt(), uvArray2.get(1).getAsInt()).method_32097(minX, minY, minZ, sx, sy, sz);
                        }
                     }
                  }
               }

               // The parent builder is looked up only among bones already added in this pass. A
               // parent that appears later in the file, or is unknown, falls back to the root.
               class_5610 builder = parentName == null ? root : parts.get(parentName);
               if (builder == null) {
                  builder = root;
               }

               float offsetX = pivotX;
               float offsetY = pivotY;
               float offsetZ = pivotZ;
               // Parent pivots come from the first pass, so they are known whatever the order of
               // the bones. Example: pivot (0,24,0) under a parent at (0,20,0) gives offset
               // (0,4,0), and X is then negated.
               float[] parentPivot = parentName == null ? null : pivots.get(parentName);
               if (parentPivot != null) {
                  offsetX -= parentPivot[0];
                  offsetY -= parentPivot[1];
                  offsetZ -= parentPivot[2];
               }

               class_5603 transform = class_5603.method_32091(
                  toMinecraftX(offsetX),
                  toMinecraftY(offsetY),
                  toMinecraftZ(offsetZ),
                  (float)Math.toRadians(rotX),
                  (float)Math.toRadians(rotY),
                  (float)Math.toRadians(rotZ)
               );
               class_5610 part = builder.method_32117(name, cubes, transform);
               parts.put(name, part);
            }

            // The mesh is baked with the texture size read above. The resulting tree is flattened
            // into allParts so each bone can be found by name.
            class_5607 layerDefinition = class_5607.method_32110(meshDefinition, textureWidth, textureHeight);
            class_630 modelRoot = layerDefinition.method_32109();
            Map<String, class_630> allParts = new HashMap<>();
            collectChildren(modelRoot, allParts);
            return new ModelPartData(modelRoot, allParts, textureWidth, textureHeight, textureNames, cubeLists);
         } else {
            return null;
         }
      } catch (Exception ignored) {
         return null;
      }
   }

   /**
    * A missing array or an out-of-range index gives 0. A non-numeric element throws, which ends
    * load with null.
    */
   private static float readFloat(JsonArray array, int index) {
      return array != null && index >= 0 && index < array.size() ? array.get(index).getAsFloat() : 0.0F;
   }

   // The X axis is mirrored between the geometry file and model part space.
   private static float toMinecraftX(float x) {
      return -x;
   }

   /**
    * Y and Z pass through unchanged; only X is flipped.
    */
   private static float toMinecraftY(float y) {
      return y;
   }

   private static float toMinecraftZ(float z) {
      return z;
   }

   /**
    * Depth-first walk that adds every descendant by name. When a name repeats at different depths,
    * the one visited last wins.
    */
   private static void collectChildren(class_630 part, Map<String, class_630> out) {
      if (part == null) {
         return;
      }
      Map<String, class_630> children = ((ModelPartAccessor)part).punchy$getChildren();
      if (children == null) {
         return;
      }
      for (Map.Entry<String, class_630> entry : children.entrySet()) {
         if (entry.getKey() == null || entry.getValue() == null) {
            continue;
         }
         out.put(entry.getKey(), entry.getValue());
         collectChildren(entry.getValue(), out);
      }
   }

   /**
    * An entry is kept only if its key is accepted by parseDirection and its object holds uvArray
    * and sizeArray, each with at least two numbers. Rotation comes from the first of two keys that
    * is present, otherwise it is 0. Later duplicate directions overwrite earlier ones.
    */
   private static Map<class_2350, ModelPartData.FaceUv> parseFaceUvs(JsonObject faces) {
      Map<class_2350, ModelPartData.FaceUv> out = new HashMap<>();
      if (faces == null) {
         return out;
      }

      for (Map.Entry<String, JsonElement> entry : faces.entrySet()) {
         class_2350 direction = parseDirection(entry.getKey());
         if (direction == null || !entry.getValue().isJsonObject()) {
            continue;
         }

         JsonObject faceObject = entry.getValue().getAsJsonObject();
         if (!faceObject.has(StringDecoder.decode(1441)) || !faceObject.has(StringDecoder.decode(1448))) {
            continue;
         }

         JsonArray uvArray = faceObject.getAsJsonArray(StringDecoder.decode(1441));
         JsonArray sizeArray = faceObject.getAsJsonArray(StringDecoder.decode(1448));
         if (uvArray == null || sizeArray == null || uvArray.size() < 2 || sizeArray.size() < 2) {
            continue;
         }

         float u0 = uvArray.get(0).getAsFloat();
         float v0 = uvArray.get(1).getAsFloat();
         float width = sizeArray.get(0).getAsFloat();
         float height = sizeArray.get(1).getAsFloat();
         int rotation = 0;
         if (faceObject.has(StringDecoder.decode(2392))) {
            rotation = faceObject.get(StringDecoder.decode(2392)).getAsInt();
         } else if (faceObject.has(StringDecoder.decode(43))) {
            rotation = faceObject.get(StringDecoder.decode(43)).getAsInt();
         }
         out.put(direction, new ModelPartData.FaceUv(u0, v0, width, height, rotation));
      }

      return out;
   }

   private static class_2350 parseDirection(String name) {
      if (name == null) {
         return null;
      }
      // Matching is case-insensitive. Any name outside the six recognized ones gives null, so that
      // face is skipped.
      String key = name.toLowerCase();
      if (key.equals(StringDecoder.decode(1442))) {
         return class_2350.field_11039;
      } else if (key.equals(StringDecoder.decode(1443))) {
         return class_2350.field_11034;
      } else if (key.equals(StringDecoder.decode(1444))) {
         return class_2350.field_11043;
      } else if (key.equals(StringDecoder.decode(1445))) {
         return class_2350.field_11035;
      } else if (key.equals(StringDecoder.decode(1446))) {
         return class_2350.field_11036;
      } else if (key.equals(StringDecoder.decode(1447))) {
         return class_2350.field_11033;
      }
      return null;
   }
}
