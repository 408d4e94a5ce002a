/*
 * Draws an item as a cube model held in the player's hand, with its bones posed by
 * HandAnimationController. renderItemModelWithHand resolves the model through ModelPartFacade,
 * poses the baked bones and sets up the matrix stack. It then computes one pose matrix per bone
 * and passes those poses and the hand matrix to AnimationEventBus. Last, it emits one textured
 * quad per face of every cube. Bone matrices are memoized by name within a pass and chained to a
 * parent named in the model's alias map, and face sprites are looked up in one atlas by id.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_753;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.util.Identifiers;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.client.dispatch.ModelPartFacade;
import ru.seltaro.crystallvisual.punchy.client.transform2.PartTransforms;
import ru.seltaro.crystallvisual.punchy.client.model.BedrockModel;

public final class ItemModelRenderer {

    /**
     * Both ids are built from decoded strings. atlasId names the atlas that face sprites come
     * from, and layerTextureId builds the single render layer that every face is drawn with.
     */
    private static final class_2960 atlasId = Identifiers.makeId(StringDecoder.decode(2180), StringDecoder.decode(2315));
    private static final class_2960 layerTextureId = Identifiers.makeId(StringDecoder.decode(2180), StringDecoder.decode(2802));

    private static final float PIXEL_SCALE = 1.0F / 16.0F;
    private static final int MAX_LIGHT_LEVEL = 15;

    private ItemModelRenderer() {
    }

    public static boolean renderItemModel(class_1799 stack, class_746 player, class_1306 hand,
            class_4587 matrices, class_4597 vertexConsumers,
            int light, float tickDelta) {
        return renderItemModelWithHand(stack, player, hand, matrices, vertexConsumers, light, tickDelta, true);
    }

    public static boolean renderItemModelWithHand(class_1799 stack, class_746 player,
            class_1306 hand, class_4587 matrices, class_4597 vertexConsumers,
            int light, float tickDelta, boolean applyHandTransform) {
        // Every early return happens before the matrix push, so a false result leaves the stack
        // untouched.
        if (stack == null || stack.method_7960() || player == null || hand == null) {
            return false;
        }

        class_2960 modelId = ModelPartFacade.getInstance().resolveModelId(stack, player);
        if (modelId == null) {
            return false;
        }

        BedrockModel model = ModelPartFacade.getInstance().getModel(modelId);
        if (model == null || model.getCubes().isEmpty()) {
            return false;
        }

        BedrockModel.BakedModel bakedModel = model.getBakedModel(hand);
        // The pose is applied to the baked bones before any matrix is computed, so the bone
        // matrices below reflect this frame's animation at tickDelta.
        HandAnimationController.applyModelPose(hand, bakedModel.getBones(), tickDelta);

        matrices.method_22903();
        matrices.method_22905(PIXEL_SCALE, PIXEL_SCALE, PIXEL_SCALE);

        if (applyHandTransform) {
            applyHandTransform(model, hand, matrices);
        }

        // This shift comes after the scale and the display transform, so a model point at 8, 8, 8
        // lands on the origin they set up.
        matrices.method_46416(-8.0f, -8.0f, -8.0f);

        // Each pose is the current stack matrix times the bone matrix, so it carries the scale,
        // the display transform and the centring as well as the bone chain.
        Map<String, Matrix4f> poses = computeBonePoses(bakedModel, new HashMap<>(),
            matrices.method_23760().method_23761());

        // The hand matrix is captured before any quad is drawn. renderBakedQuads pushes and pops
        // around each cube, so the stack top is the same matrix again afterwards.
        AnimationEventBus.setHandPose(hand, matrices.method_23760().method_23761());

        AnimationEventBus.applyBonePoses(class_310.method_1551(), hand, poses,
            CustomAnimationRegistry.resolveAnimationId(stack));
        AnimationEventBus.publishBonePoses(class_310.method_1551(), hand, poses);
        AnimationEventBus.renderHandModel(class_310.method_1551(), hand,
            vertexConsumers, matrices, light);

        renderBakedQuads(model, bakedModel, matrices, vertexConsumers, light);

        matrices.method_22909();
        return true;
    }

    /**
     * The cache is filled by resolveBoneMatrix during this call, so a bone that serves as a parent
     * is computed only once. Bones whose matrix cannot be resolved are left out of the result. A
     * null bakedModel or rootPose gives an empty map.
     */
    private static Map<String, Matrix4f> computeBonePoses(BedrockModel.BakedModel bakedModel,
            Map<String, Matrix4f> cache, Matrix4f rootPose) {
        Map<String, Matrix4f> result = new HashMap<>();
        if (bakedModel == null || rootPose == null) {
            return result;
        }
        for (String boneName : bakedModel.getBones().keySet()) {
            Matrix4f boneMatrix = resolveBoneMatrix(boneName, bakedModel, cache);
            if (boneMatrix == null) {
                continue;
            }
            // rootPose is copied first, so the stack's live matrix is not changed.
            Matrix4f poseMatrix = new Matrix4f(rootPose).mul(boneMatrix);
            result.put(boneName, poseMatrix);
        }
        return result;
    }

    /**
     * This returns without drawing when the client is missing or the atlas lookup throws
     * NullPointerException. It uses its own cache, separate from the one behind the published
     * poses.
     */
    private static void renderBakedQuads(BedrockModel model, BedrockModel.BakedModel bakedModel,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        class_1059 atlas;
        try {
            atlas = client.method_1554().method_24153(atlasId);
        } catch (NullPointerException ignored) {
            return;
        }

        // This sprite is kept only for comparison: a face whose lookup returns it is skipped.
        class_1058 missingSprite = atlas.method_4608(class_1047.method_4539());
        Map<String, Matrix4f> cache = new HashMap<>();

        for (BedrockModel.Cube cube : model.getCubes()) {
            // Cubes are matched to bones by the cube's own name. A cube with no bone of that name
            // is not drawn.
            Matrix4f boneMatrix = resolveBoneMatrix(cube.getName(), bakedModel, cache);
            if (boneMatrix == null) {
                continue;
            }

            EnumMap<class_2350, BedrockModel.CubeFace> faces = cube.getFaces();
            if (faces == null || faces.isEmpty()) {
                continue;
            }

            matrices.method_22903();
            // Both matrices take the bone transform; the normal matrix gets the upper-left 3x3 of
            // boneMatrix.
            matrices.method_23760().method_23761().mul(boneMatrix);
            matrices.method_23760().method_23762().mul(new Matrix3f(boneMatrix));

            int cubeLight = adjustLight(light, cube.getInflate());

            for (Map.Entry<class_2350, BedrockModel.CubeFace> entry : faces.entrySet()) {
                BedrockModel.CubeFace face = entry.getValue();
                if (face == null) {
                    continue;
                }
                class_2960 textureId = resolveTextureId(model, face.getTextureName());
                class_1058 sprite = textureId != null ? atlas.method_4608(textureId) : missingSprite;
                // Faces without a resolvable texture are skipped.
                if (sprite == null || sprite == missingSprite) {
                    continue;
                }
                // Every face uses the same layer. The sprite only supplies the UV range inside the
                // atlas.
                class_4588 vertexConsumer = vertexConsumers.getBuffer(
                    class_1921.method_23580(layerTextureId));
                emitFaceQuad(matrices.method_23760(), vertexConsumer, entry.getKey(),
                    cube.getOrigin(), cube.getSize(), face, sprite, cubeLight,
                    model.getTextureWidth(), model.getTextureHeight());
            }

            matrices.method_22909();
        }
    }

    /**
     * An inflate above zero raises both packed light parts to at least min(inflate, 15). For
     * example, inflate 4 gives round(4 / 15 * 15) = 4, and inflate 20 gives 15. Parts 2 and 10
     * with inflate 4 become 4 and 10. Zero or negative inflate returns the input unchanged.
     */
    private static int adjustLight(int originalLight, int inflate) {
        if (inflate <= 0) {
            return originalLight;
        }
        int inflateBrightness = Math.round((Math.min(inflate, MAX_LIGHT_LEVEL) / (float) MAX_LIGHT_LEVEL)
                * MAX_LIGHT_LEVEL);
        int skyLight = class_765.method_24187(originalLight);
        int blockLight = class_765.method_24186(originalLight);
        int newSkyLight = Math.max(skyLight, inflateBrightness);
        int newBlockLight = Math.max(blockLight, inflateBrightness);
        return class_765.method_23687(newBlockLight, newSkyLight);
    }

    /**
     * This is a memoized recursion. A bone's matrix is its local transform from PartTransforms,
     * pre-multiplied by the parent's matrix when the alias map names a parent that resolves;
     * otherwise the bone keeps only its local transform. A bone is cached only after its parent
     * chain returns, so that chain must not loop back on itself.
     */
    private static Matrix4f resolveBoneMatrix(String boneName, BedrockModel.BakedModel bakedModel,
            Map<String, Matrix4f> cache) {
        if (boneName == null || bakedModel == null) {
            return null;
        }
        Matrix4f cached = cache.get(boneName);
        if (cached != null) {
            return cached;
        }
        class_630 part = bakedModel.getBones().get(boneName);
        if (part == null) {
            return null;
        }
        Matrix4f matrix = PartTransforms.computeTransform(part);
        String parentName = bakedModel.getAliases().get(boneName);
        if (parentName != null) {
            Matrix4f parentMatrix = resolveBoneMatrix(parentName, bakedModel, cache);
            if (parentMatrix != null) {
                matrix = new Matrix4f(parentMatrix).mul(matrix);
            }
        }
        cache.put(boneName, matrix);
        return matrix;
    }

    /**
     * The display transform is applied as a translation, then rotations by rx, ry and rz in that
     * order, then the scale. A model without a transform for this hand is left as is. The
     * translation lands in the already scaled space and is multiplied by PIXEL_SCALE again.
     */
    private static void applyHandTransform(BedrockModel model, class_1306 hand, class_4587 matrices) {
        BedrockModel.DisplayTransform transform = model.getDisplayTransform(hand);
        if (transform == null) {
            return;
        }
        Vector3f position = transform.getPosition();
        Vector3f rotation = transform.getRotation();
        Vector3f scale = transform.getScale();

        float tx = position.x * PIXEL_SCALE;
        float ty = position.y * PIXEL_SCALE;
        float tz = position.z * PIXEL_SCALE;

        float rx = rotation.x;
        float ry = rotation.y;
        float rz = rotation.z;

        // Mirror the transform for the left arm.
        if (hand == class_1306.field_6182) {
            // Example: position x 4 becomes 0.25 and then -0.25, and rotation y 30 becomes -30.
            // The x rotation and the scale are kept.
            tx = -tx;
            ry = -ry;
            rz = -rz;
        }

        matrices.method_46416(tx, ty, tz);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(rx));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(ry));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rz));
        matrices.method_22905(scale.x, scale.y, scale.z);
    }

    private static class_2960 getItemModelId(class_1799 stack) {
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return null;
        }
        return Identifiers.makeId(itemId.method_12836(), "item/" + itemId.method_12832());
    }

    /**
     * A null or blank name gives null, which the caller turns into the missing sprite and a
     * skipped face. While the name starts with the decoded prefix, it is looked up in the alias
     * map without its first character, and the result is followed again. The lookup stops at a
     * missing key or after six hops, so a looping chain ends with whatever name the sixth hop
     * gave. A name that does not parse as an id gets the model's name as its namespace.
     */
    private static class_2960 resolveTextureId(BedrockModel model, String textureName) {
        if (model == null || textureName == null || textureName.isBlank()) {
            return null;
        }
        String resolvedName = textureName;
        Map<String, String> aliases = model.getAliases();
        int depth = 0;
        // Follow texture variable references, at most six levels deep.
        while (resolvedName.startsWith(StringDecoder.decode(180)) && depth < 6) {
            String key = resolvedName.substring(1);
            String aliasTarget = aliases.get(key);
            if (aliasTarget == null) {
                break;
            }
            resolvedName = aliasTarget;
            depth++;
        }
        class_2960 parsed = class_2960.method_12829(resolvedName);
        if (parsed != null) {
            return parsed;
        }
        return Identifiers.makeId(model.getName(), resolvedName);
    }

    /**
     * The four corners are emitted in the order sides gives for this direction. Each gets its U
     * and V picked by the face rotation and mapped through the sprite, and the direction's unit
     * offset is used as the normal.
     */
    private static void emitFaceQuad(class_4587.class_4665 matrixEntry, class_4588 vertexConsumer,
            class_2350 direction, Vector3f origin, Vector3f size,
            BedrockModel.CubeFace face, class_1058 sprite, int light,
            int textureWidth, int textureHeight) {
        float u1 = face.getU1();
        float u2 = face.getU2();
        float v1 = face.getV1();
        float v2 = face.getV2();
        // UVs beyond 16 are given in texture pixels and get rescaled to the 0..16 range.
        float uvMax = Math.max(Math.max(Math.abs(u1), Math.abs(u2)),
                Math.max(Math.abs(v1), Math.abs(v2)));
        // Both axes are rescaled together when any UV exceeds 16. Example: with a 64-pixel-wide
        // texture, u1 32 and u2 48 become 8 and 12, then 0.5 and 0.75 after the divide by 16. A
        // texture size of zero keeps the scale at 1.
        float uvScaleX = uvMax > 16.0F && textureWidth > 0 ? 16.0F / (float) textureWidth : 1.0F;
        float uvScaleY = uvMax > 16.0F && textureHeight > 0 ? 16.0F / (float) textureHeight : 1.0F;
        class_753 sides = class_753.method_3163(direction);

        float normalX = direction.method_10148();
        float normalY = direction.method_10164();
        float normalZ = direction.method_10165();

        int cornerIndex = 0;
        while (cornerIndex < 4) {
            class_753.class_755 corner = sides.method_3162(cornerIndex);
            Vector3f point = selectCorner(corner, origin, size);
            float cornerU = pickU(cornerIndex, u1 * uvScaleX, u2 * uvScaleX, face.getRotation());
            float cornerV = pickV(cornerIndex, v1 * uvScaleY, v2 * uvScaleY, face.getRotation());
            float u = cornerU / 16.0F;
            float v = cornerV / 16.0F;
            addVertex(matrixEntry, vertexConsumer, point.x, point.y, point.z,
                sprite.method_4580(u), sprite.method_4570(v), light,
                normalX, normalY, normalZ);
            cornerIndex++;
        }
    }

    /**
     * Corner variants map to UVs as follows: 0 is u1, v1; 1 is u1, v2; 2 is u2, v2; and 3 is u2,
     * v1.
     */
    private static float pickU(int index, float u1, float u2, int rotation) {
        int variant = normalizeRotation(index, rotation);
        return (variant == 0 || variant == 1) ? u1 : u2;
    }

    private static float pickV(int index, float v1, float v2, int rotation) {
        int variant = normalizeRotation(index, rotation);
        return (variant == 0 || variant == 3) ? v1 : v2;
    }

    // Shifts the corner index by the face rotation in 90 degree steps.
    private static int normalizeRotation(int index, int rotation) {
        // Example: rotation 90 moves corner 0 to variant 1, and -90 wraps to 270 and moves it to
        // 3. Rotation 45 is less than one step, so nothing shifts.
        int normalized = rotation % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        return (index + normalized / 90 % 4) % 4;
    }

    /**
     * Colour is opaque white, so sprite texels are drawn untinted. The normal is transformed
     * through matrixEntry.
     */
    private static void addVertex(class_4587.class_4665 matrixEntry, class_4588 vertexConsumer,
            float x, float y, float z, float u, float v, int light,
            float nx, float ny, float nz) {
        vertexConsumer
            .method_22918(matrixEntry.method_23761(), x, y, z)
            .method_1336(255, 255, 255, 255)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(light)
            .method_60831(matrixEntry, nx, ny, nz);
    }

    /**
     * For each axis, the corner flag picks either the origin component or the size component. size
     * is used as a coordinate directly and is never added to origin.
     */
    private static Vector3f selectCorner(class_753.class_755 corner, Vector3f origin, Vector3f size) {
        float x = corner.field_3975 == class_753.class_754.field_3967 ? origin.x : size.x;
        float y = corner.field_3974 == class_753.class_754.field_3968 ? origin.y : size.y;
        float z = corner.field_3973 == class_753.class_754.field_3969 ? origin.z : size.z;
        return new Vector3f(x, y, z);
    }
}
