/*
 * Draws replacement models for two kinds of held stack and returns whether it drew one. The
 * renderEnchantingTable path draws a block, then a cached per-hand book entity above it that bobs
 * and sways. It also pulls short-lived textured quads from nearby matching blocks toward an anchor
 * point near the book. The renderPiston path draws a piston base and, once open, a head that
 * slides out and shakes while the player drops. Per-hand state is kept in static EnumMaps, and
 * work that must happen once per game tick is gated by comparing world time with a stored tick, so
 * several frames within one tick repeat nothing.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2605;
import net.minecraft.class_2665;
import net.minecraft.class_2671;
import net.minecraft.class_2680;
import net.minecraft.class_2764;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_746;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_824;
import net.minecraft.class_827;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.state.AnimationState;
import ru.seltaro.crystallvisual.punchy.compat.EmfEtfCemCompat;
import ru.seltaro.crystallvisual.punchy.compat.entityculling.EntityCullingCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class HeldBlockRenderer2 {
	/**
	 * One book entity per hand, replaced by getOrCreateBookEntity whenever the player's block
	 * position changes.
	 */
	private static final EnumMap<class_1306, class_2605> bookEntities = new EnumMap<>(class_1306.class);
	private static final EnumMap<class_1306, PistonState> pistonStates = new EnumMap<>(class_1306.class);
	private static final EnumMap<class_1306, class_243> lastViewPositions = new EnumMap<>(class_1306.class);
	private static final EnumMap<class_1306, Long> lastViewTimes = new EnumMap<>(class_1306.class);
	/**
	 * Shared by both hands: filled by spawnFloatingBlock, aged and pruned by tickFloatingBlocks,
	 * drawn by renderFloatingBlocks.
	 */
	private static final List<FloatingBlock> floatingBlocks = new ArrayList<>();
	private static final class_2960 PARTICLE_TEXTURE = class_1059.field_17898;
	/**
	 * Not final, because getOrCreateBookEntity reassigns it each time it builds a book entity; the
	 * block drawn under the book reads it afterwards.
	 */
	private static class_2680 BOOK_STATE = class_2246.field_10485.method_9564();
	private static final float BOOK_SCALE = 0.52F;
	private static final float BOOK_Y_OFFSET = -0.15F;
	private static final float BOOK_Z_OFFSET = 0.05F;
	private static final float BOOK_ROTATION_DEGREES = 45.0F;
	private static final float BOOK_BOB_AMPLITUDE = 0.65F;
	private static final float BOOK_BOB_RISE = 0.1F;
	private static final float BOOK_BOB_FALL = 0.06F;
	private static final float HOVER_SCALE = 1.25F;
	private static final float HOVER_HEIGHT = 0.75F;
	private static final float BASE_X = 0.0F;
	private static final float BASE_Y = 0.0F;
	private static final float PISTON_SCALE = 0.62F;
	private static final float PISTON_Y_OFFSET = -0.12F;
	private static final float PISTON_Z_OFFSET = 0.08F;
	private static final float UNIT_SCALE = 1.0F;
	private static final float BOOK_SWAY = 0.6F;
	private static final float SWAY_DIVISOR = 6.0F;
	private static final float TILT_AMOUNT = 0.35F;
	private static final float SHAKE_AMOUNT = 0.08F;
	private static final float PARTICLE_SPREAD = 0.65F;
	private static final int FLIP_DELAY_TICKS = 20;
	private static final int PARTICLE_SPAWN_INTERVAL = 4;
	private static final EnumMap<class_1306, BookState> bookStates = new EnumMap<>(class_1306.class);

	/**
	 * -1 means no tick has run yet; tickFloatingBlocks ages entries only when the world time
	 * differs from this value.
	 */
	private static long lastUpdateTick = -1L;

	private HeldBlockRenderer2() {
	}

	/**
	 * Returns false for a null or empty stack, a null player, any other item, or a config toggle
	 * that turns the model off. Returns true only when a custom model was drawn. field_8657 is
	 * checked first; field_8249 and field_8105 both take the piston path.
	 */
	public static boolean renderHeldItem(class_1799 heldStack, class_746 player, class_1306 hand, class_4587 poseStack, class_4597 bufferSource, int light, float tickDelta) {
		if (heldStack != null && !heldStack.method_7960() && player != null) {
			if (heldStack.method_31574(class_1802.field_8657)) {
				return PunchyConfig.disableEnchantingTableModels() ? false
					: renderEnchantingTable(player, hand, poseStack, bufferSource, light, tickDelta);
			} else {
				return !heldStack.method_31574(class_1802.field_8249) && !heldStack.method_31574(class_1802.field_8105) ? false
					: PunchyConfig.disablePistonModels() ? false
						: renderPiston(player, hand, heldStack, poseStack, bufferSource, light);
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns false without drawing if the level, the book entity or its renderer is missing. The
	 * pose is changed only after those checks pass, so an early return leaves the pose stack
	 * untouched. Each method_22903 here is closed by a method_22909 before the true return.
	 */
	private static boolean renderEnchantingTable(class_746 player, class_1306 hand, class_4587 poseStack, class_4597 bufferSource, int light, float tickDelta) {
		class_310 client = class_310.method_1551();
		class_4184 camera = client.field_1773.method_19418();
		class_1937 level = player.method_37908();
		if (level == null) {
			return false;
		} else {
			class_2605 bookEntity = getOrCreateBookEntity(level, player.method_24515(), hand != null ? hand : class_1306.field_6183);
			if (bookEntity == null) {
				return false;
			} else {
				class_824 dispatcher = client.method_31975();
				// Refreshes the dispatcher with the current level and camera before it looks up
				// the renderer for the book entity.
				dispatcher.method_3549(level, camera, client.field_1765);
				class_827 renderer = dispatcher.method_3550(bookEntity);
				if (renderer == null) {
					return false;
				} else {
					poseStack.method_22903();
					// The base block is shifted, turned 45 degrees, scaled to 0.52 and recentred
					// by -0.5 on each axis so that the scaling happens about the block's middle.
					poseStack.method_46416(0.0F, BOOK_Y_OFFSET, BOOK_Z_OFFSET);
					poseStack.method_22907(class_7833.field_40714.rotationDegrees(BOOK_ROTATION_DEGREES));
					poseStack.method_22905(BOOK_SCALE, BOOK_SCALE, BOOK_SCALE);
					poseStack.method_46416(-0.5F, -0.5F, -0.5F);
					client.method_1541().method_3353(BOOK_STATE, poseStack, bufferSource, light, class_4608.field_21444);
					// Second nested level: the bob, hover scale and book rendering below must not
					// affect the base block drawn above.
					poseStack.method_22903();
					BookState bookState = (BookState)bookStates.computeIfAbsent(hand != null ? hand : class_1306.field_6183, key -> new BookState());
					boolean disableProxyPhysics = EmfEtfCemCompat.disableProxyPhysics(EmfEtfCemCompat.ProxyPhysicsTarget.ENCHANTING_TABLE);
					// With proxy physics off, the bob and every animated book field are zeroed
					// each frame, and the animation update and floating quads are skipped further
					// down.
					if (disableProxyPhysics) {
						bookState.bobOffset = 0.0F;
						resetBookState(bookEntity);
					}

					if (bookState.bobOffset != 0.0F) {
						poseStack.method_46416(0.0F, bookState.bobOffset, 0.0F);
					}

					// Scales by 1.25 about the point (0.5, 0.75, 0.5): translate to it, scale,
					// then translate back.
					poseStack.method_46416(0.5F, HOVER_HEIGHT, 0.5F);
					poseStack.method_22905(HOVER_SCALE, HOVER_SCALE, HOVER_SCALE);
					poseStack.method_46416(-0.5F, -HOVER_HEIGHT, -0.5F);
					// pivot is the point above the block in the current pose; offset is the same
					// point run through the per-arm offsets. When offset is not null it is the
					// anchor the floating quads converge on.
					Vector3f pivot = new Vector3f(0.0F, 0.75F, 0.0F);
					Vector3f offset = applyHeldOffset(new Vector3f(pivot), hand);
					if (AnimationState.enabled && offset != null) {
						poseStack.method_22903();
						poseStack.method_46416(offset.x, offset.y, offset.z);
						renderPlaceholderBlock(bufferSource, poseStack, light);
						poseStack.method_22909();
					}

					// The pivot is converted to a world position here, after bob and hover
					// scaling, so spawned quads record their target in world space.
					class_243 worldPos = transformToWorld(poseStack, camera, pivot);
					Vector3f anchor = offset != null ? offset : pivot;
					if (!disableProxyPhysics) {
						updateBookAnimation(player, bookState, bookEntity, level.method_8510(), worldPos);
						renderFloatingBlocks(bufferSource, camera, tickDelta, light, hand, poseStack, anchor);
					}

					// The book is drawn with block entity frustum culling turned off for the
					// duration of the call.
					EntityCullingCompat.withBlockEntityFrustumCullingDisabled(() -> {
						renderer.method_3569(bookEntity, tickDelta, poseStack, bufferSource, light, class_4608.field_21444);
						return null;
					});
					poseStack.method_22909();
					poseStack.method_22909();
					return true;
				}
			}
		}
	}

	/**
	 * Returns false if the client or level is null; otherwise it always draws the base and returns
	 * true. The head is added only while extension or shake exceeds 0.01.
	 */
	private static boolean renderPiston(class_746 player, class_1306 hand, class_1799 stack, class_4587 poseStack, class_4597 bufferSource, int light) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return false;
		} else {
			class_1937 level = player.method_37908();
			if (level == null) {
				return false;
			} else {
				PistonState pistonState = (PistonState)pistonStates.computeIfAbsent(hand != null ? hand : class_1306.field_6183, key -> new PistonState());
				boolean sticky = stack.method_31574(class_1802.field_8105);
				class_2338 below = player.method_24515().method_10074();
				// The block under the player's feet decides whether the piston opens, so standing
				// on any block accepted by isLevitationTarget drives the extension toward 0.95.
				boolean powered = isLevitationTarget(level.method_8320(below));
				if (EmfEtfCemCompat.disableProxyPhysics(EmfEtfCemCompat.ProxyPhysicsTarget.PISTON)) {
					pistonState.extension = 0.0F;
					pistonState.shake = 0.0F;
					pistonState.wasOpen = false;
				} else {
					pistonState.update(player, level, powered, player.method_24828(), player.field_6017, (float)player.method_18798().field_1351);
				}

				// With a threshold of 0.01, a piston still easing shut keeps showing its head
				// until both values fall to 0.01 or below.
				boolean extended = pistonState.extension > 0.01F || pistonState.shake > 0.01F;
				class_2680 baseState = (class_2680)((class_2680)((class_2680)(sticky ? class_2246.field_10615 : class_2246.field_10560)
					.method_9564()
					.method_11657(class_2665.field_12191, extended))
					.method_11657(class_2665.field_10927, class_2350.field_11036));
				class_2680 headState = (class_2680)((class_2680)class_2246.field_10379.method_9564().method_11657(class_2671.field_10927, class_2350.field_11036))
					.method_11657(class_2671.field_12224, sticky ? class_2764.field_12634 : class_2764.field_12637);
				poseStack.method_22903();
				poseStack.method_46416(0.0F, PISTON_Y_OFFSET, PISTON_Z_OFFSET);
				poseStack.method_22905(PISTON_SCALE, PISTON_SCALE, PISTON_SCALE);
				poseStack.method_46416(-0.5F, -0.5F, -0.5F);
				class_776 blockRenderer = client.method_1541();
				blockRenderer.method_3353(baseState, poseStack, bufferSource, light, class_4608.field_21444);
				if (extended) {
					poseStack.method_22903();
					// Head shift in unscaled block units, later scaled by 0.62. For example,
					// extension 0.95 with shake 0.1 gives 1.05.
					float headOffset = pistonState.extension * UNIT_SCALE + pistonState.shake;
					poseStack.method_46416(0.0F, headOffset, 0.0F);
					blockRenderer.method_3353(headState, poseStack, bufferSource, light, class_4608.field_21444);
					poseStack.method_22909();
				}

				poseStack.method_22909();
				return true;
			}
		}
	}

	/**
	 * Null gives false. Otherwise true if the state matches any of the 21 listed blocks or either
	 * of the two tags.
	 */
	private static boolean isLevitationTarget(class_2680 state) {
		return state == null ? false
			: state.method_27852(class_2246.field_10002)
				|| state.method_27852(class_2246.field_10523)
				|| state.method_27852(class_2246.field_10301)
				|| state.method_27852(class_2246.field_10091)
				|| state.method_27852(class_2246.field_10450)
				|| state.method_27852(class_2246.field_10377)
				|| state.method_27852(class_2246.field_10363)
				|| state.method_27852(class_2246.field_10282)
				|| state.method_27852(class_2246.field_10429)
				|| state.method_27852(class_2246.field_22422)
				|| state.method_27852(class_2246.field_10348)
				|| state.method_27852(class_2246.field_10179)
				|| state.method_27852(class_2246.field_10200)
				|| state.method_27852(class_2246.field_10228)
				|| state.method_27852(class_2246.field_10312)
				|| state.method_27852(class_2246.field_27171)
				|| state.method_27852(class_2246.field_10425)
				|| state.method_27852(class_2246.field_10025)
				|| state.method_27852(class_2246.field_10546)
				|| state.method_27852(class_2246.field_28108)
				|| state.method_27852(class_2246.field_43231)
				|| state.method_26164(class_3481.field_15493)
				|| state.method_26164(class_3481.field_24076);
	}

	/**
	 * Runs once per frame while the book is shown. The look-around search runs at most once per
	 * world tick, and so does the sway and spring step. Both are gated by the tick values stored
	 * in heldBookState.
	 */
	private static void updateBookAnimation(class_746 player, BookState heldBookState, class_2605 bookEntity, long time, class_243 target) {
		heldBookState.touch(time);
		heldBookState.updateBob(player.method_24828(), player.field_6017, (float)player.method_18798().field_1351);
		// Each current value is first copied into its paired field, so the values written below
		// count as the newer ones.
		bookEntity.field_11965 = bookEntity.field_11966;
		bookEntity.field_11963 = bookEntity.field_11964;
		bookEntity.field_11960 = bookEntity.field_11958;
		float bobTarget = heldBookState.isActive(time) ? 1.0F : 0.0F;
		// Moves field_11966 18% of the way toward 1 while the book is active, and toward 0
		// otherwise. Starting from 0, that gives 0.18 after one frame.
		bookEntity.field_11966 = class_3532.method_16439(0.18F, bookEntity.field_11966, bobTarget);
		bookEntity.field_11962 = 0.0F;
		bookEntity.field_11964 = 0.0F;
		bookEntity.field_11963 = 0.0F;
		boolean found = false;
		if (heldBookState.isActive(time) && heldBookState.lastCheckTick != time) {
			heldBookState.lastCheckTick = time;
			class_2338 origin = player.method_24515();

			// Scans a 5 by 5 ring around the player's block at heights 0 and 1. Each column is
			// tried with a 1 in 16 chance. A match needs field_10504 at the searched spot and an
			// empty block halfway between it and the player.
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					// Inner columns jump straight to the far edge of the ring
					if (dx > -2 && dx < 2 && dz == -1) {
						dz = 2;
					}

					if (player.method_59922().method_43048(16) == 0) {
						for (int y = 0; y <= 1; y++) {
							class_2338 searchPos = origin.method_10069(dx, y, dz);
							if (player.method_37908().method_8320(searchPos).method_27852(class_2246.field_10504)
								&& player.method_37908().method_22347(origin.method_10069(dx / 2, y, dz / 2))) {
								// Adds a random value to each coordinate, so the quad starts
								// somewhere inside the matched block.
								double x = searchPos.method_10263() + player.method_59922().method_43058();
								double yPos = searchPos.method_10264() + player.method_59922().method_43058();
								double z = searchPos.method_10260() + player.method_59922().method_43058();
								spawnFloatingBlock(target, new class_243(x, yPos, z));
								found = true;
							}
						}
					}
				}
			}
		}

		// Sway and the book's tick counter change once per tick. While found and active, sway
		// takes a random step in [-0.3, 0.3); otherwise it decays by 0.6 toward 0.
		if (heldBookState.lastToggleTick != time) {
			heldBookState.lastToggleTick = time;
			float next;
			if (found && heldBookState.isActive(time)) {
				bookEntity.field_11969 = next = bookEntity.field_11969 + (player.method_59922().method_43057() - 0.5F) * BOOK_SWAY;
			} else {
				bookEntity.field_11969 = next = bookEntity.field_11969 * 0.6F;
			}

			bookEntity.field_11969 = next;
			// Damped spring toward field_11969. For example, target 0.3, position 0 and velocity 0
			// give velocity 0.3 × 0.4 × 0.9 = 0.108, and the position becomes 0.108.
			float diff = bookEntity.field_11969 - bookEntity.field_11958;
			bookEntity.field_11967 += diff * 0.4F;
			bookEntity.field_11967 *= 0.9F;
			bookEntity.field_11958 += bookEntity.field_11967;
			bookEntity.field_11961++;
		}
	}

	/**
	 * Zeroes every animated field that getOrCreateBookEntity copies, so the book rests still while
	 * proxy physics is off. A null entity is ignored.
	 */
	private static void resetBookState(class_2605 bookEntity) {
		if (bookEntity != null) {
			bookEntity.field_11966 = 0.0F;
			bookEntity.field_11965 = 0.0F;
			bookEntity.field_11964 = 0.0F;
			bookEntity.field_11963 = 0.0F;
			bookEntity.field_11958 = 0.0F;
			bookEntity.field_11960 = 0.0F;
			bookEntity.field_11967 = 0.0F;
			bookEntity.field_11969 = 0.0F;
			bookEntity.field_11962 = 0.0F;
			bookEntity.field_11961 = 0;
		}
	}

	/**
	 * A null pos falls back to class_2338.field_10980 and a null hand to field_6183. When the
	 * position changes, a fresh entity is built and all ten animation fields are copied over, so
	 * the motion continues without a jump.
	 */
	private static class_2605 getOrCreateBookEntity(class_1937 level, class_2338 pos, class_1306 hand) {
		if (pos == null) {
			pos = class_2338.field_10980;
		}

		if (hand == null) {
			hand = class_1306.field_6183;
		}

		class_2605 bookEntity;
		if ((bookEntity = (class_2605)bookEntities.get(hand)) == null) {
			BOOK_STATE = class_2246.field_10485.method_9564();
			bookEntity = new class_2605(pos, BOOK_STATE);
			bookEntities.put(hand, bookEntity);
		} else if (!pos.equals(bookEntity.method_11016())) {
			BOOK_STATE = class_2246.field_10485.method_9564();
			class_2605 replacement = new class_2605(pos, BOOK_STATE);
			replacement.field_11961 = bookEntity.field_11961;
			replacement.field_11958 = bookEntity.field_11958;
			replacement.field_11960 = bookEntity.field_11960;
			replacement.field_11969 = bookEntity.field_11969;
			replacement.field_11967 = bookEntity.field_11967;
			replacement.field_11966 = bookEntity.field_11966;
			replacement.field_11965 = bookEntity.field_11965;
			replacement.field_11964 = bookEntity.field_11964;
			replacement.field_11963 = bookEntity.field_11963;
			replacement.field_11962 = bookEntity.field_11962;
			bookEntity = replacement;
			bookEntities.put(hand, replacement);
		}

		// Applied on every call, so a cached entity always picks up the level passed in.
		bookEntity.method_31662(level);
		return bookEntity;
	}

	/**
	 * Stores, per hand, the world point at the origin of the current pose together with the world
	 * time. Nothing is stored if that point is null or the player has no level.
	 */
	public static void recordViewPosition(class_746 player, class_1306 hand, class_4587 poseStack) {
		if (player != null && poseStack != null && player.method_37908() != null) {
			if (hand == null) {
				hand = class_1306.field_6183;
			}

			class_4184 camera = class_310.method_1551().field_1773.method_19418();
			class_243 relative = getCameraRelativePosition(poseStack, camera);
			if (relative != null) {
				lastViewPositions.put(hand, relative);
				lastViewTimes.put(hand, player.method_37908().method_8510());
			}
		}
	}

	/**
	 * Returns the last position stored for the hand (field_6183 when hand is null), or null if
	 * none has been recorded. The time argument does not change the result.
	 */
	private static class_243 getViewPosition(class_1306 hand, long time) {
		if (hand == null) {
			hand = class_1306.field_6183;
		}

		class_243 position = (class_243)lastViewPositions.get(hand);
		if (position == null) {
			return null;
		} else {
			Long lastTime = (Long)lastViewTimes.get(hand);
			return lastTime != null && lastTime == time ? position : position;
		}
	}

	/**
	 * Applies the pose matrix to the origin, rotates the result by the camera rotation and adds
	 * the camera position, giving a world point. It matches transformToWorld with a zero offset.
	 */
	private static class_243 getCameraRelativePosition(class_4587 poseStack, class_4184 camera) {
		if (poseStack != null && camera != null) {
			Matrix4f matrix = new Matrix4f(poseStack.method_23760().method_23761());
			Vector4f homogeneous = new Vector4f(0.0F, 0.0F, 0.0F, 1.0F);
			matrix.transform(homogeneous);
			Vector3f rotated = new Vector3f(homogeneous.x(), homogeneous.y(), homogeneous.z());
			rotated.rotate(camera.method_23767());
			return camera.method_19326().method_1031(rotated.x(), rotated.y(), rotated.z());
		} else {
			return null;
		}
	}

	private static class_243 transformToWorld(class_4587 poseStack, class_4184 camera, Vector3f offset) {
		if (poseStack != null && camera != null && offset != null) {
			Matrix4f matrix = new Matrix4f(poseStack.method_23760().method_23761());
			Vector4f homogeneous = new Vector4f(offset.x, offset.y, offset.z, 1.0F);
			matrix.transform(homogeneous);
			Vector3f rotated = new Vector3f(homogeneous.x(), homogeneous.y(), homogeneous.z());
			rotated.rotate(camera.method_23767());
			return camera.method_19326().method_1031(rotated.x(), rotated.y(), rotated.z());
		} else {
			return null;
		}
	}

	/**
	 * Picks the left or right arm offset by comparing hand with field_6182, and returns the vector
	 * unchanged when no offset exists. Under JOML's right-multiplied calls, the point is
	 * translated first, then rotated about Z, Y and X, and finally scaled.
	 */
	private static Vector3f applyHeldOffset(Vector3f vector, class_1306 hand) {
		if (vector == null) {
			return null;
		} else {
			boolean z = hand == class_1306.field_6182;
			ArmOffsets.ArmOffset offset = ArmOffsets.get(ArmOffsets.Target.ENCHANTING_TABLE, z);
			if (offset == null) {
				return vector;
			} else {
				Matrix4f matrix = new Matrix4f()
					.scale(offset.scale)
					.rotateX((float)Math.toRadians(offset.rotX))
					.rotateY((float)Math.toRadians(offset.rotY))
					.rotateZ((float)Math.toRadians(offset.rotZ))
					.translate(offset.x, offset.y, offset.z);
				Vector4f homogeneous = new Vector4f(vector.x, vector.y, vector.z, 1.0F);
				matrix.transform(homogeneous);
				return new Vector3f(homogeneous.x, homogeneous.y, homogeneous.z);
			}
		}
	}

	/**
	 * Draws field_10058 at 0.15 scale, centred on the current pose origin.
	 */
	private static void renderPlaceholderBlock(class_4597 bufferSource, class_4587 poseStack, int light) {
		class_310 client = class_310.method_1551();
		if (client != null) {
			poseStack.method_22903();
			poseStack.method_22905(0.15F, 0.15F, 0.15F);
			poseStack.method_46416(-0.5F, -0.5F, -0.5F);
			client.method_1541().method_3353(class_2246.field_10058.method_9564(), poseStack, bufferSource, light, class_4608.field_21444);
			poseStack.method_22909();
		}
	}

	/**
	 * Both points must be non-null. Lifetime is 30 plus a whole number from 0 to 9, so 30 to 39
	 * ticks.
	 */
	private static void spawnFloatingBlock(class_243 origin, class_243 position) {
		if (origin != null && position != null) {
			int lifetime = 30 + (int)(Math.random() * 10.0);
			floatingBlocks.add(new FloatingBlock(position, lifetime));
		}
	}

	/**
	 * Ages every quad by one per distinct world time, and removes a quad once its age reaches its
	 * lifetime, through the iterator so the list can shrink mid-loop.
	 */
	private static void tickFloatingBlocks(long time) {
		if (time != lastUpdateTick) {
			lastUpdateTick = time;
			Iterator<FloatingBlock> iterator = floatingBlocks.iterator();

			while (iterator.hasNext()) {
				FloatingBlock block = (FloatingBlock)iterator.next();
				block.age++;
				if (block.age >= block.lifetime) {
					iterator.remove();
				}
			}
		}
	}

	private static void renderFloatingBlocks(class_4597 bufferSource, class_4184 camera, float tickDelta, int light, class_1306 hand, class_4587 poseStack, Vector3f anchor) {
		if (camera != null && bufferSource != null) {
			// Without a world, now is -1 and ageing is skipped, but existing quads are still
			// drawn.
			long now = class_310.method_1551().field_1687 != null ? class_310.method_1551().field_1687.method_8510() : -1L;
			if (now >= 0L) {
				tickFloatingBlocks(now);
			}

			if (!floatingBlocks.isEmpty() && poseStack != null && anchor != null) {
				Matrix4f poseMatrix = new Matrix4f(poseStack.method_23760().method_23761());
				// Each quad's world position is made camera-relative, undone by the inverse camera
				// rotation, and then by the inverse pose matrix. That expresses it in the pose's
				// local space, the same space as anchor.
				Matrix4f inverse = new Matrix4f(poseMatrix).invert();
				// Applying the inverse of the pose's rotation keeps each quad lined up with the
				// view instead of with the held model's turn.
				Quaternionf poseRotation = poseMatrix.getNormalizedRotation(new Quaternionf()).invert();
				Quaternionf cameraInverse = new Quaternionf(camera.method_23767()).invert();
				class_243 cameraPos = camera.method_19326();

				for (FloatingBlock block : floatingBlocks) {
					// A quad whose texture cannot be resolved is skipped on this frame but keeps
					// ageing.
					class_1058 sprite = findSprite(block.texture);
					if (sprite != null) {
						// ease runs from 1 down to 0 over the lifetime, so the quad slides from
						// its spawn point to the anchor. The extra drop is 1.2 × t⁴; at t = 0.5
						// that is ease 0.5 and a drop of 0.075.
						float progress = block.age + tickDelta;
						float t = progress / block.lifetime;
						float ease = 1.0F - class_3532.method_15363(t, 0.0F, 1.0F);
						float inv = 1.0F - ease;
						float fall = inv * inv * inv * inv;
						class_243 relative = block.position.method_1020(cameraPos);
						Vector3f local = new Vector3f((float)relative.field_1352, (float)relative.field_1351, (float)relative.field_1350);
						local.rotate(cameraInverse);
						Vector4f homogeneous = new Vector4f(local.x, local.y, local.z, 1.0F);
						inverse.transform(homogeneous);
						Vector3f world = new Vector3f(homogeneous.x, homogeneous.y, homogeneous.z);
						Vector3f delta = new Vector3f(world).sub(anchor);
						float x = anchor.x + delta.x * ease;
						float y = anchor.y + delta.y * ease - fall * 1.2F;
						float z = anchor.z + delta.z * ease;
						poseStack.method_22903();
						poseStack.method_46416(x, y, z);
						poseStack.method_22907(poseRotation);
						renderQuad(bufferSource, poseStack, sprite, 0.04F, 15728880);
						poseStack.method_22909();
					}
				}
			}
		}
	}

	/**
	 * Emits four corners at ±size/2 in the pose's XY plane, each white and opaque with a normal of
	 * +Z. At size 0.04 the corners sit at ±0.02.
	 */
	private static void renderQuad(class_4597 bufferSource, class_4587 poseStack, class_1058 sprite, float size, int light) {
		float half = size * 0.5F;
		float minU = sprite.method_4594();
		float maxU = sprite.method_4577();
		float maxV = sprite.method_4593();
		float minV = sprite.method_4575();
		class_4588 buffer = bufferSource.getBuffer(class_1921.method_23580(class_1059.field_17898));
		class_4587.class_4665 entry = poseStack.method_23760();
		buffer.method_22918(entry.method_23761(), -half, -half, 0.0F)
			.method_1336(255, 255, 255, 255)
			.method_22913(minU, minV)
			.method_22922(class_4608.field_21444)
			.method_60803(light)
			.method_60831(entry, 0.0F, 0.0F, 1.0F);
		buffer.method_22918(entry.method_23761(), half, -half, 0.0F)
			.method_1336(255, 255, 255, 255)
			.method_22913(maxU, minV)
			.method_22922(class_4608.field_21444)
			.method_60803(light)
			.method_60831(entry, 0.0F, 0.0F, 1.0F);
		buffer.method_22918(entry.method_23761(), half, half, 0.0F)
			.method_1336(255, 255, 255, 255)
			.method_22913(maxU, maxV)
			.method_22922(class_4608.field_21444)
			.method_60803(light)
			.method_60831(entry, 0.0F, 0.0F, 1.0F);
		buffer.method_22918(entry.method_23761(), -half, half, 0.0F)
			.method_1336(255, 255, 255, 255)
			.method_22913(minU, maxV)
			.method_22922(class_4608.field_21444)
			.method_60803(light)
			.method_60831(entry, 0.0F, 0.0F, 1.0F);
	}

	/**
	 * Returns the requested sprite if it is neither null nor the atlas's missing sprite. Otherwise
	 * it tries one fixed fallback id, and returns null if that also resolves to the missing
	 * sprite.
	 */
	private static class_1058 findSprite(class_2960 id) {
		if (id == null) {
			return null;
		} else {
			class_310 client = class_310.method_1551();
			if (client == null) {
				return null;
			} else {
				Function<class_2960, class_1058> getter = client.method_1549(PARTICLE_TEXTURE);
				if (getter == null) {
					return null;
				} else {
					class_1058 missing = (class_1058)getter.apply(class_1047.method_4539());
					class_1058 requested = (class_1058)getter.apply(id);
					if (requested != null && requested != missing) {
						return requested;
					} else {
						class_1058 fallback = (class_1058)getter.apply(class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2808)));
						return fallback != null && fallback != missing ? fallback : null;
					}
				}
			}
		}
	}

	/**
	 * The path is "sga_" followed by one random lowercase letter: code 97 plus 0 to 25, so 'a'
	 * through 'z'.
	 */
	static class_2960 randomSpriteId() {
		char letter = (char)(97 + (int)(Math.random() * 26.0));
		return class_2960.method_60655(StringDecoder.decode(2180), "sga_" + letter);
	}

	/**
	 * Per-hand timing for the book: touch marks when holding restarted, isActive opens a 20-tick
	 * delay, and the two tick fields stop repeated work within one tick.
	 */
	static final class BookState {
		private long lastStartTick;
		private long lastTouchTick;
		long lastCheckTick;
		float bobOffset;
		private boolean wasHeld = true;
		/**
		 * Long.MIN_VALUE never equals a real world time, so the first sway step always runs.
		 */
		long lastToggleTick = Long.MIN_VALUE;

		/**
		 * A gap of more than 4 ticks since the last touch counts as a fresh hold and restarts the
		 * delay. For example, holding again at tick 100 after a pause makes the book active from
		 * tick 120.
		 */
		void touch(long time) {
			if (time - this.lastTouchTick > 4L) {
				this.lastStartTick = time;
			}

			this.lastTouchTick = time;
		}

		boolean isActive(long time) {
			return time - this.lastStartTick >= 20L;
		}

		/**
		 * On the ground the target is 0. In the air, a fall speed of 0.15 and a fall distance of 1
		 * give 0.65 × clamp(0.5 + 0.5 × 0.75) ≈ 0.569. The offset closes 10% of the gap per call
		 * while rising and 6% while falling back.
		 */
		void updateBob(boolean onGround, float fallDistance, float velocityY) {
			float target = 0.0F;
			if (!onGround) {
				float dropping = class_3532.method_15363(-velocityY, 0.0F, 0.3F) / 0.3F;
				float fallingFar = class_3532.method_15363(fallDistance / 2.0F, 0.0F, 1.0F);
				target = 0.65F * class_3532.method_15363(dropping + fallingFar * 0.75F, 0.0F, 1.0F);
			}

			this.bobOffset = class_3532.method_16439(target > this.bobOffset ? 0.1F : 0.06F, this.bobOffset, target);
			this.wasHeld = onGround;
		}
	}

	/**
	 * A drifting quad that keeps its world start point, a random texture id chosen at
	 * construction, and an age counted in ticks.
	 */
	static final class FloatingBlock {
		final class_243 position;
		final int lifetime;
		final class_2960 texture;
		int age;

		FloatingBlock(class_243 position, int lifetime) {
			this.position = position;
			this.lifetime = lifetime;
			this.texture = HeldBlockRenderer2.randomSpriteId();
		}
	}

	/**
	 * Piston animation driven by real elapsed time rather than ticks, so it eases at the same
	 * speed at any frame rate.
	 */
	static final class PistonState {
		boolean wasOpen;
		float extension;
		float shake;
		private long lastNanoTime = System.nanoTime();

		void update(class_746 player, class_1937 level, boolean open, boolean onGround, float fallDistance, float velocityY) {
			if (player != null && level != null) {
				long nanoTime = System.nanoTime();
				// Elapsed seconds since the last update. Zero or negative time skips the whole
				// update, and gaps longer than 0.1 s count as 0.1 s, so a stall cannot snap the
				// values.
				float dt = (nanoTime - this.lastNanoTime) / 1.0E9F;
				this.lastNanoTime = nanoTime;
				if (!(dt <= 0.0F)) {
					if (dt > 0.1F) {
						dt = 0.1F;
					}

					float ticks = dt * 20.0F;
					// Rates are expressed per tick. A full tick's worth of frames closes 75% of
					// the extension gap however it is split; at 60 fps, one frame of a third of a
					// tick closes about 37%.
					float extendRate = 1.0F - (float)Math.pow(0.25, ticks);
					float shakeRateA = 1.0F - (float)Math.pow(0.9200000166893005, ticks);
					float shakeRateB = 1.0F - (float)Math.pow(0.6499999761581421, ticks);
					float extendTarget = open ? 0.95F : 0.0F;
					this.extension = class_3532.method_16439(extendRate, this.extension, extendTarget);
					float shakeTarget = 0.0F;
					if (!onGround) {
						float dropping = class_3532.method_15363(-velocityY, 0.0F, 0.6F) / 0.6F;
						float fallingFar = class_3532.method_15363(fallDistance / 6.0F, 0.0F, 1.0F);
						// Falling at 0.3 per tick (0.5 of the 0.6 cap) from 3 blocks (0.5 of 6)
						// gives 0.65 × 0.5 × 1.15 ≈ 0.374.
						shakeTarget = 0.65F * Math.max(dropping, fallingFar) * 1.15F;
					}

					float shakeRate;
					shakeRate = shakeTarget > this.shake ? shakeRateA : shakeRateB;
					// After landing, a shake that is still decaying eases out 1.5 times faster,
					// capped at a full step.
					if (onGround && this.shake > 0.0F && shakeTarget == 0.0F) {
						shakeRate = Math.min(1.0F, shakeRate * 1.5F);
					}
					this.shake = class_3532.method_16439(shakeRate, this.shake, shakeTarget);
					// The sound plays only when the open state flips: field_15134 at pitch 0.7 on
					// opening and field_15228 at pitch 0.6 on closing, both at volume 0.3 at the
					// player's position.
					if (open != this.wasOpen) {
						this.wasOpen = open;
						float volume = 0.3F;
						float pitch = open ? 0.7F : 0.6F;
						level.method_8486(
							player.method_23317(),
							player.method_23318(),
							player.method_23321(),
							open ? class_3417.field_15134 : class_3417.field_15228,
							class_3419.field_15245,
							volume,
							pitch,
							false
						);
					}
				}
			}
		}
	}
}
