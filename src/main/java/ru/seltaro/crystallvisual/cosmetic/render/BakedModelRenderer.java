/*
 * Draws a cosmetic model's bone tree into one vertex buffer, obtained from the model's texture
 * location. render walks the top-level slots. renderBone wraps each bone in a matrix-stack scope,
 * applies the optional animation offset, pivot rotation and scale, then draws the bone's cubes and
 * recurses into its children, so a child inherits every transform of its ancestors. renderCube
 * adds the cube's own pivot rotation and emits each stored vertex with the packed colour, light
 * and an adjusted normal. Offsets are given in model pixels and converted through PIXEL_SIZE.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class BakedModelRenderer {
	/**
	 * translate multiplies every offset by this, so a value of 16 moves 1.0 in matrix space.
	 */
	private static final float PIXEL_SIZE = 1.0F / 16.0F;
	/**
	 * Scratch objects shared by every call and overwritten for each vertex, normal and cube
	 * rotation; a value read from them only holds until the next write.
	 */
	private static final Vector4f tmpPosition = new Vector4f();
	private static final Vector3f tmpNormal = new Vector3f();
	private static final Quaternionf tmpRotation = new Quaternionf();

	private BakedModelRenderer() {
	}

	public static void render(CosmeticModel model, class_4587 matrices,
			class_4597 vertexConsumers, int light, int color,
			BoneTransformSet animation) {
		// A model without slots or without a texture location draws nothing and requests no
		// buffer.
		if (model == null || model.hasNoSlots() || model.getLocation() == null) {
			return;
		}
		class_4588 vc = vertexConsumers.getBuffer(class_1921
				.method_23578(model.getLocation()));
		for (CosmeticNode bone : model.getSlots()) {
			renderBone(bone, matrices, vc, light, color, animation);
		}
	}

	private static void renderBone(CosmeticNode bakedModelBone,
			class_4587 matrices, class_4588 vertexConsumer, int light,
			int color, BoneTransformSet animation) {
		// Opens a stack scope that the method_22909 call at the end of this method closes, so this
		// bone's transforms reach its cubes and children but not its siblings.
		matrices.method_22903();
		// Values read through getRotationX/Y/Z are applied as an offset, with the same stack call
		// translate uses, scaled by PIXEL_SIZE and with X negated; hasRotation gates this per bone
		// name.
		if (animation != null && animation.hasRotation(bakedModelBone.name)) {
			matrices.method_46416(
					-animation.getRotationX(bakedModelBone.name) * PIXEL_SIZE,
					animation.getRotationY(bakedModelBone.name) * PIXEL_SIZE,
					animation.getRotationZ(bakedModelBone.name) * PIXEL_SIZE);
		}
		// startAngle, endAngle and innerRadius serve as the pivot: the stack moves there, rotates
		// and scales, then moves back by the negated values, so rotation and scale act about that
		// point.
		translate(matrices, bakedModelBone.startAngle, bakedModelBone.endAngle,
				bakedModelBone.innerRadius);
		// outerRadius, thickness and spin give the base angles passed to rotate; the animation's
		// getTranslation values go through Math.toRadians first, so a base of 0 plus 90 gives
		// about 1.5708.
		float rotX = bakedModelBone.outerRadius;
		float rotY = bakedModelBone.thickness;
		float rotZ = bakedModelBone.spin;
		if (animation != null) {
			rotX += (float) Math.toRadians(
					animation.getTranslationX(bakedModelBone.name));
			rotY += (float) Math.toRadians(
					animation.getTranslationY(bakedModelBone.name));
			rotZ += (float) Math.toRadians(
					animation.getTranslationZ(bakedModelBone.name));
		}
		rotate(matrices, rotX, rotY, rotZ);
		// Scale comes after rotation and before the shift back, so it also acts about the pivot.
		if (animation != null && animation.hasScale(bakedModelBone.name)) {
			matrices.method_22905(
					animation.getScaleX(bakedModelBone.name),
					animation.getScaleY(bakedModelBone.name),
					animation.getScaleZ(bakedModelBone.name));
		}
		translate(matrices, -bakedModelBone.startAngle, -bakedModelBone.endAngle,
				-bakedModelBone.innerRadius);

		// Each cube gets its own scope because renderCube adds a pivot rotation that must not
		// carry over to the next cube or to the children.
		for (BakedModelCube cube : bakedModelBone.slots) {
			matrices.method_22903();
			renderCube(cube, matrices, vertexConsumer, light, color);
			matrices.method_22909();
		}

		for (CosmeticNode child : bakedModelBone.children) {
			renderBone(child, matrices, vertexConsumer, light, color, animation);
		}

		matrices.method_22909();
	}

	private static void renderCube(BakedModelCube bakedModelCube,
			class_4587 matrices, class_4588 vertexConsumer, int light,
			int color) {
		// Same pivot pattern as bones: move to pivotX/Y/Z, rotate, move back; the rotation is
		// skipped when all three angles are zero.
		translate(matrices,
				bakedModelCube.pivotX,
				bakedModelCube.pivotY,
				bakedModelCube.pivotZ);
		if (bakedModelCube.rotationZ != 0.0F
				|| bakedModelCube.rotationY != 0.0F
				|| bakedModelCube.rotationX != 0.0F) {
			matrices.method_22907(
					tmpRotation.rotationZYX(bakedModelCube.rotationZ,
							bakedModelCube.rotationY,
							bakedModelCube.rotationX));
		}
		translate(matrices,
				-bakedModelCube.pivotX,
				-bakedModelCube.pivotY,
				-bakedModelCube.pivotZ);

		// The entry is read after the cube rotation, so both the position matrix and the normal
		// matrix include it.
		class_4587.class_4665 entry = matrices.method_23760();
		Matrix4f matrix4f = entry.method_23761();
		Matrix3f matrix3f = entry.method_23762();
		// Unpacks color as ARGB, e.g. 0x80FF0000 gives alpha 128, red 255, green 0, blue 0.
		int alpha = (color >> 24) & 0xFF;
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;

		for (VertexGroup vertexGroup : bakedModelCube.vertexGroups) {
			Vector3f vector3f = tmpNormal.set(
					vertexGroup.normalX,
					vertexGroup.normalY,
					vertexGroup.normalZ);
			vector3f.mul(matrix3f);
			// When flagY or flagZ is zero, a negative x component is flipped positive; the next
			// two checks do the same for y and z with the other flag pairs, and with all flags
			// nonzero the transformed normal is kept as is.
			if ((bakedModelCube.flagY == 0.0F || bakedModelCube.flagZ == 0.0F)
					&& vector3f.x() < 0.0F) {
				vector3f.mul(-1.0F, 1.0F, 1.0F);
			}
			if ((bakedModelCube.flagZ == 0.0F || bakedModelCube.flagX == 0.0F)
					&& vector3f.y() < 0.0F) {
				vector3f.mul(1.0F, -1.0F, 1.0F);
			}
			if ((bakedModelCube.flagX == 0.0F || bakedModelCube.flagY == 0.0F)
					&& vector3f.z() < 0.0F) {
				vector3f.mul(1.0F, 1.0F, -1.0F);
			}
			// Every vertex in the group shares the adjusted normal; only positions go through the
			// 4x4 matrix, with w set to 1.
			for (Vertex vertex : vertexGroup.vertices) {
				Vector4f vector4f = tmpPosition.set(
						vertex.x,
						vertex.y,
						vertex.z,
						1.0F);
				vector4f.mul(matrix4f);
				// Attributes are chained in this order: position, colour, uv, the class_4608
				// constant, light, normal.
				vertexConsumer.method_22912(vector4f.x(), vector4f.y(), vector4f.z())
						.method_1336(red, green, blue, alpha)
						.method_22913(vertex.u, vertex.v)
						.method_22922(class_4608.field_21444)
						.method_60803(light)
						.method_22914(
								vector3f.x(),
								vector3f.y(),
								vector3f.z());
			}
		}
	}

	private static void translate(class_4587 matrices, float x, float y, float z) {
		matrices.method_46416(x * PIXEL_SIZE, y * PIXEL_SIZE, z * PIXEL_SIZE);
	}

	/**
	 * Rotations apply about Z, then Y, then X, and any angle of exactly zero is skipped.
	 */
	private static void rotate(class_4587 matrices, float x, float y, float z) {
		if (z != 0.0F) {
			matrices.method_22907(class_7833.field_40718.rotation(z));
		}
		if (y != 0.0F) {
			matrices.method_22907(class_7833.field_40716.rotation(y));
		}
		if (x != 0.0F) {
			matrices.method_22907(class_7833.field_40714.rotation(x));
		}
	}

}
