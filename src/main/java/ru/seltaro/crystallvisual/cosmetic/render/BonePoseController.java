/*
 * Draws the local player as a preview while briefly forcing its orientation fields to a fixed
 * angle. render captures the player's current values into a BonePose, publishes the held loadout
 * and focus slot through PreviewContext, applies the facing pose and draws; a finally block then
 * restores the captured values and clears the context. reset, setFocusSlot and setLoadout only
 * change what the next render publishes.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Draws the local player as a cosmetic preview. The player's pose is captured
 * before drawing, forced to a fixed facing angle and restored afterwards.
 */
public final class BonePoseController {
	private static final float FACING_ANGLE = 195f;

	/**
	 * Defaults used until something is set; reset returns to exactly these.
	 */
	private CosmeticSlot focusSlot = CosmeticSlot.CAPE;
	private CosmeticLoadout loadout = new CosmeticLoadout();

	public void reset() {
		focusSlot = CosmeticSlot.CAPE;
		loadout = new CosmeticLoadout();
	}

	public void setFocusSlot(CosmeticSlot slot) {
		// A null slot is ignored and the previous focus slot stays.
		if (slot != null) {
			this.focusSlot = slot;
		}
	}

	public void setLoadout(CosmeticLoadout loadout) {
		// Null becomes a fresh CosmeticLoadout, so render never publishes a null loadout.
		this.loadout = loadout == null ? new CosmeticLoadout() : loadout;
	}

	public void render(class_332 ctx, int x, int y, int w, int h, float alpha) {
		render(ctx, x, y, w, h, alpha, true);
	}

	public void render(class_332 ctx, int x, int y, int w, int h, float alpha, boolean showEntityLabel) {
		// Near-transparent (alpha up to 0.01) or empty areas draw nothing and leave the player
		// untouched.
		if (alpha <= 0.01f || w <= 0 || h <= 0) {
			return;
		}
		class_310 client = class_310.method_1551();
	 	if (client.field_1724 == null) {
	 		return;
	 	}
		class_746 player = client.field_1724;
		// Captured before any field changes, so restore puts back the player's own values.
		BonePose snapshot = BonePose.capture(player);
		// The published state has walking false, zero animation time and blend, a 1/60 delta and
		// the label-suppression flag set to true.
		PreviewContext.set(new PreviewContext.PreviewState(
				loadout, focusSlot, false, 0f, 0f, 1f / 60f, true));
		try {
			applyFacingPose(player);
			PlayerPreviewRenderer.drawPlayerPreview(ctx, x, y, w, h, player, focusSlot);
		} finally {
			snapshot.restore(player);
			PreviewContext.clear();
		}
	}

	public void renderDefinition(class_332 ctx, int x, int y, int size, CosmeticDefinition definition, CosmeticSlot slot, float alpha) {
		// Default definitions, near-zero alpha and non-positive sizes draw nothing.
		if (definition == null || definition.isDefault() || alpha <= 0.01f || size <= 0) {
			return;
		}
		CosmeticRenderer.renderDefinition(ctx, x, y, size, definition, slot, CosmeticRenderer.scaleAlpha(-1, alpha));
	}

	private static void applyFacingPose(class_1309 entity) {
		entity.method_36456(FACING_ANGLE);
		entity.method_36457(0f);
		// The fields BonePose records as prevYaw and prevPrevPitch get the same values as the
		// current yaw and pitch.
		entity.field_5982 = FACING_ANGLE;
		entity.field_6004 = 0f;
		entity.method_5728(false);
		entity.method_5660(false);
		// Body and head fields exist only on class_1657 and the limb value only on class_742;
		// capture and restore use the same two checks.
		if (entity instanceof class_1657 player) {
			player.field_6283 = FACING_ANGLE;
			player.field_6220 = FACING_ANGLE;
			player.field_6241 = FACING_ANGLE;
			player.field_6259 = FACING_ANGLE;
		}
		if (entity instanceof class_742 clientPlayer) {
			clientPlayer.field_42108.method_48567(0f);
		}
	}

	record BonePose(float yaw, float pitch, float prevYaw, float prevPrevPitch,
					float bodyYaw, float prevBodyYaw,
					float headYaw, float prevHeadYaw,
					boolean sprinting, boolean sneaking, float limbSpeed) {

		static BonePose capture(class_1309 entity) {
			// For entities that are not class_1657 these stay 0, and restore does not write them
			// back.
			float bodyYaw = 0f;
			float prevBodyYaw = 0f;
			float headYaw = 0f;
			float prevHeadYaw = 0f;
			if (entity instanceof class_1657 player) {
				bodyYaw = player.field_6283;
				prevBodyYaw = player.field_6220;
				headYaw = player.field_6241;
				prevHeadYaw = player.field_6259;
			}
			float limbSpeed = 0f;
			if (entity instanceof class_742 clientPlayer) {
				limbSpeed = clientPlayer.field_42108.method_48566();
			}
			return new BonePose(
					entity.method_36454(),
					entity.method_36455(),
					entity.field_5982,
					entity.field_6004,
					bodyYaw,
					prevBodyYaw,
					headYaw,
					prevHeadYaw,
					entity.method_5624(),
					entity.method_5715(),
					limbSpeed
			);
		}

		/**
		 * Writes back every field applyFacingPose changes, in the same type-checked groups.
		 */
		void restore(class_1309 entity) {
			entity.method_36456(yaw);
			entity.method_36457(pitch);
			entity.field_5982 = prevYaw;
			entity.field_6004 = prevPrevPitch;
			entity.method_5728(sprinting);
			entity.method_5660(sneaking);
			if (entity instanceof class_1657 player) {
				player.field_6283 = bodyYaw;
				player.field_6220 = prevBodyYaw;
				player.field_6241 = headYaw;
				player.field_6259 = prevHeadYaw;
			}
			if (entity instanceof class_742 clientPlayer) {
				clientPlayer.field_42108.method_48567(limbSpeed);
			}
		}
	}
}
