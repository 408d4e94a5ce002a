/*
 * Draws a slowly turning 3D view of a living entity into a rectangle on screen. renderPreview
 * creates one 160 by 160 offscreen framebuffer on first use and registers it as a texture. It
 * renders the entity into that framebuffer with a fixed orthographic projection, then stretches
 * the texture into the requested area. Drawing goes through a chain of helpers for the generic,
 * living, player, biped and horse render states. Each helper saves the fields it changes, sets a
 * neutral standing pose, and restores the fields afterwards. Every projection, model-view, depth
 * and camera setting that is changed is restored in a finally block, and the rendering flag stops
 * overlapping calls.
 */
package unkw.visualtest.client.hud;

import strings.StringDecoder;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10017;
import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_10069;
import net.minecraft.class_10366;
import net.minecraft.class_1044;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_6367;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9851;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class EntityPreviewRenderer {
    /**
     * renderPreview draws this id, so it must match the id initFramebuffer registers the
     * PreviewTexture under.
     */
    private static final class_2960 textureId =
            class_2960.method_60655(StringDecoder.decode(4452), StringDecoder.decode(4453));
    /**
     * Side of the square offscreen target in pixels. The ortho projection, the blit's source
     * region and the fit scale in renderEntityPreview (160 / 50 = 3.2) all derive from it, so
     * changing it changes all three together.
     */
    private static final int TEXTURE_SIZE = 160;

    /**
     * Null until the first preview, then kept and reused by every later call.
     */
    private static class_6367 framebuffer;
    /**
     * True for the whole of renderPreview, so a call made while a preview is in progress returns
     * at once. The call cannot rebind the framebuffer or overwrite the shared scratch objects.
     */
    private static boolean rendering;
    /**
     * Non-null only between binding the offscreen framebuffer and the start of the restore steps.
     * getActiveTarget lets other code check whether a preview pass is running.
     */
    private static class_276 activeTarget;

    private EntityPreviewRenderer() {
    }

    public static class_276 getActiveTarget() {
        return activeTarget;
    }

    public static void renderPreview(final class_332 drawContext,
                                     final class_310 client,
                                     final class_1309 entity,
                                     final int x,
                                     final int y,
                                     final int width,
                                     final int height) {
        // Nothing is drawn for a null entity, an entity for which method_31481 is true, or an area
        // under 4 pixels on either side. For example, a width of 3 returns at once.
        if (rendering || entity == null || entity.method_31481() || width < 4 || height < 4) {
            return;
        }

        drawContext.method_51452();
        rendering = true;

        // The finally clears rendering even if setup or entity drawing throws, so one failure does
        // not block every later preview.
        try {
            initFramebuffer(client);
            // initFramebuffer must run first, because renderEntityToFramebuffer dereferences the
            // framebuffer field without a null check.
            renderEntityToFramebuffer(client, entity);
            // The framebuffer texture is stored upside down, hence the negative region height
            drawContext.method_25302(class_1921::method_62277, textureId,
                    x,
                    y,
                    0.0f,
                    TEXTURE_SIZE,
                    width,
                    height,
                    TEXTURE_SIZE,
                    -TEXTURE_SIZE,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE);
            // The blit above maps the full 160 by 160 square onto width by height. An 80 by 80
            // area shows it at half size, and a non-square area stretches it.
            drawContext.method_51452();
        } finally {
            rendering = false;
        }
    }

    /**
     * Runs its body only once; after that, framebuffer is non-null and the method returns at once.
     */
    private static void initFramebuffer(final class_310 client) {
        if (framebuffer != null) {
            return;
        }

        framebuffer = new class_6367(TEXTURE_SIZE, TEXTURE_SIZE, true);
        framebuffer.method_1236(0.0f, 0.0f, 0.0f, 0.0f);
        // GL_LINEAR is passed so the texture is sampled smoothly when the blit scales it.
        framebuffer.method_58226(GL11.GL_LINEAR);
        // PreviewTexture answers with the framebuffer's own id, so drawing textureId samples the
        // rendered image directly, with no copy step.
        client.method_1531().method_4616(textureId, new PreviewTexture(framebuffer));
    }

    /**
     * Saves the current framebuffer, projection and its type, model-view stack, depth test and
     * depth write mask. It then switches everything to the offscreen target and draws. The nested
     * finally puts every saved value back, so the caller continues with the state it had.
     */
    private static void renderEntityToFramebuffer(final class_310 client,
                                                  final class_1309 entity) {
        final class_276 previousFramebuffer = client.method_1522();
        // Matrix4f.set copies the values into the shared scratch matrix, so the backup stays valid
        // after the projection is replaced. Because the scratch matrix is shared, this method must
        // not run twice at once.
        final Matrix4f backupProjection = tmpMatrix4f.set(RenderSystem.getProjectionMatrix());
        final class_10366 backupProjectionType = RenderSystem.getProjectionType();
        final Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Depth state is read from GL so that the finally can call the matching enable or disable.
        // Forcing depth on afterwards would leave it changed for the caller.
        final boolean depthWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        final boolean depthWriteEnabled = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        // These two locals record how far setup got, so the finally undoes only the steps that
        // ran. If pushMatrix is never reached, popMatrix is skipped and the stack stays balanced.
        class_332 drawContext = null;
        boolean pushedModelViewMatrix = false;
        try {
            // All four channels are enabled for writing, so the offscreen image keeps its alpha as
            // well as its colour.
            RenderSystem.colorMask(true, true, true, true);
            framebuffer.method_1230();
            framebuffer.method_1235(true);
            // Set only after the offscreen framebuffer is bound, and cleared before the previous
            // target is rebound.
            activeTarget = framebuffer;
            // orthoProjection spans x 0 to 160, y 160 to 0 and depth 1000 to 21000. With the
            // model-view translation of -11000 on z, the preview's z of 50 ends up 10950 from the
            // eye. That leaves roughly 10000 units of depth on each side of the model.
            RenderSystem.setProjectionMatrix(orthoProjection, class_10366.field_54954);
            modelViewStack.pushMatrix();
            pushedModelViewMatrix = true;
            modelViewStack.translation(0.0f, 0.0f, -11000.0f);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);

            // A separate draw context is created for the offscreen pass, so its matrices start
            // fresh and the context passed to renderPreview is left untouched.
            drawContext = new class_332(client, client.method_22940().method_23000());
            // Drawn at 0,0 across the full 160 square, so renderEntityPreview works with scale =
            // 3.2.
            renderEntityPreview(drawContext, client, entity, 0, 0, TEXTURE_SIZE, TEXTURE_SIZE);
        } finally {
            // Nested try: even if method_51452 throws, the inner finally still restores the
            // target, matrices, projection and depth state.
            try {
                if (drawContext != null) {
                    drawContext.method_51452();
                }
            } finally {
                activeTarget = null;
                if (pushedModelViewMatrix) {
                    modelViewStack.popMatrix();
                }
                framebuffer.method_1240();
                // Rebinds whatever target was bound on entry, which is not necessarily the main
                // one.
                previousFramebuffer.method_1235(true);
                RenderSystem.setProjectionMatrix(backupProjection, backupProjectionType);
                if (depthWasEnabled) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                RenderSystem.depthMask(depthWriteEnabled);
                class_308.method_24211();
            }
        }
    }

    /**
     * Fits the entity into the box. Take a 0.6 wide, 1.8 tall entity in a 160 box: scale = 3.2.
     * The three candidates are 24 * 3.2 = 76.8, 36 * 3.2 / 1.8 = 64, and 30 * 3.2 / max(0.6, 1.08)
     * = 88.9. So entityScale = 64 and the model is drawn 115.2 pixels tall. The dimensions use the
     * same pose constant that renderLivingState forces, so the fitted size matches the drawn pose.
     */
    private static void renderEntityPreview(final class_332 drawContext,
                                            final class_310 client,
                                            final class_1309 entity,
                                            final int x,
                                            final int y,
                                            final int width,
                                            final int height) {
        final class_4048 dimensions = entity.method_18377(class_4050.field_18076);
        // Both sizes are floored at 0.2, so a zero-sized entity causes no division by zero. For
        // example, a height of 0 gives 36 * 3.2 / 0.2 = 576, which the 24 * scale cap then cuts to
        // 76.8.
        final float entityHeight = Math.max(0.2f, dimensions.comp_2186());
        final float entityWidth = Math.max(0.2f, dimensions.comp_2185());
        final float scale = Math.min(width, height) / 50.0f;
        float entityScale = Math.min(24.0f * scale, Math.min(36.0f * scale / entityHeight, 30.0f * scale / Math.max(entityWidth, entityHeight * 0.6f)));
        // Keeps the scale at least 0.1 for very large entities. A height of 2000 in a 160 box
        // gives 115.2 / 2000 = 0.058, which is raised to 0.1.
        entityScale = Math.max(0.1f, entityScale);

        final float offsetX = x + width / 2.0f;
        // Half the scaled height is subtracted here. The later translation by offset, made after
        // the scale, adds entityHeight * entityScale / 2 back. So the rotation pivot lands exactly
        // at y = 41 * scale, which is 131.2 in a 160 box.
        final float offsetY = y + 41.0f * scale - (entityHeight * entityScale) / 2.0f;

        // flipRotation uses the same pitch value. The yaw on the next line is pi/2 plus the
        // completed fraction of a 30000 ms cycle times 2 pi. For example, 7500 ms into a cycle
        // gives pi/2 + pi/2 = pi.
        final float pitch = -0.41887903f;
        // One full turn every 30 seconds
        final float yaw = 1.5707964f + class_156.method_658() % 30000L / 30000.0f * 6.2831855f;
        // JOML multiplies on the right, so vertices get the yaw spin first, then the pitch tilt,
        // then a half turn about Z. The half turn makes the model upright in the y-down
        // projection.
        final Quaternionf rotation = tmpQuatRotation.identity().rotateZ(3.1415927f).rotateX(pitch).rotateY(yaw);
        final Vector3f offset = tmpVector3f.set(0.0f, entityHeight / 2.0f, 0.0f);

        final class_4587 matrices = drawContext.method_51448();
        final class_898 dispatcher = client.method_1561();
        // Copied into the scratch quaternion because the value is replaced with flipRotation below
        // and must be put back in the finally.
        final Quaternionf savedCameraRotation = tmpQuatHead.set(dispatcher.method_24197());

        matrices.method_22903();
        try {
            matrices.method_46416(offsetX, offsetY, 50.0f);
            matrices.method_22905(entityScale, entityScale, -entityScale);
            // Applied after the scale, so offset.y of entityHeight / 2 moves by entityHeight *
            // entityScale / 2 pixels. With the 1.8 tall example that is 57.6.
            matrices.method_46416(offset.x, offset.y, offset.z);
            matrices.method_22907(rotation);
            drawContext.method_51452();
            class_308.method_34742();

            dispatcher.method_24196(flipRotation);
            // The renderer looked up for this entity is passed with the entity itself. Its generic
            // bounds let renderEntityModel build the matching render state and draw with it.
            drawContext.method_64039(vertexConsumers -> renderEntityModel(dispatcher.method_3953(entity), entity, matrices, vertexConsumers));
            drawContext.method_51452();
        } finally {
            // Each restore here pairs with a step taken before the try: the camera rotation, the
            // matrix push, and the class_308 call.
            dispatcher.method_24196(savedCameraRotation);
            matrices.method_22909();
            class_308.method_24211();
        }
    }

    // Render states are temporarily reset to a neutral pose and restored afterwards
    private static <E extends class_1297, S extends class_10017> void renderEntityModel(final class_897<? super E, S> renderer,
                                                                                        final E entity,
                                                                                        final class_4587 matrices,
                                                                                        final class_4597 vertexConsumers) {
        // The state is built with a partial tick of 1.0. Every field changed below is saved first
        // and restored in the finally, so the state object is returned with its original values
        // whatever happens while drawing.
        final S renderState = renderer.method_62425(entity, 1.0f);
        final boolean savedSilent = renderState.field_53333;
        final boolean savedInvisible = renderState.field_53335;
        final boolean savedNameLabelVisible = renderState.field_53334;
        final float savedShadowRadius = renderState.field_53328;
        final class_2561 savedDisplayName = renderState.field_53337;
        final class_243 savedNameTagAttachment = renderState.field_53338;
        final class_10017.class_10018 savedLeashData = renderState.field_53324;

        // Seven generic fields are neutralised: silent and invisible off, no name label, no
        // shadow, no display name, no name tag attachment and no leash data.
        renderState.field_53333 = false;
        renderState.field_53335 = false;
        renderState.field_53334 = false;
        renderState.field_53328 = 0.0f;
        renderState.field_53337 = null;
        renderState.field_53338 = null;
        renderState.field_53324 = null;
        // An extra push, so any transform a renderer leaves on the stack is dropped by the pop in
        // the finally.
        matrices.method_22903();
        try {
            // Living states also get their pose reset. Any other state is drawn as it is, with the
            // 15728880 light value.
            if (renderState instanceof final class_10042 livingRenderState) {
                renderLivingState(renderer,
                        renderState,
                        matrices,
                        vertexConsumers,
                        livingRenderState);
            } else {
                // 15728880: full block and sky light
                renderer.method_3936(renderState, matrices, vertexConsumers, 15728880);
            }
        } finally {
            matrices.method_22909();
            renderState.field_53333 = savedSilent;
            renderState.field_53335 = savedInvisible;
            renderState.field_53334 = savedNameLabelVisible;
            renderState.field_53328 = savedShadowRadius;
            renderState.field_53337 = savedDisplayName;
            renderState.field_53338 = savedNameTagAttachment;
            renderState.field_53324 = savedLeashData;
        }
    }

    private static <E extends class_1297, S extends class_10017> void renderLivingState(final class_897<? super E, S> renderer,
                                                                                        final S renderState,
                                                                                        final class_4587 matrices,
                                                                                        final class_4597 vertexConsumers,
                                                                                        final class_10042 livingRenderState) {
        // Fifteen living-state fields are saved, set to a still, standing, unhurt pose for the
        // draw, and restored in the finally even if drawing throws.
        final boolean savedInSneakingPose = livingRenderState.field_53460;
        final boolean savedBaby = livingRenderState.field_53462;
        final boolean savedAutoSpinAttack = livingRenderState.field_53461;
        final boolean savedBodyUpsideDown = livingRenderState.field_53456;
        final float savedHandSwingProgress = livingRenderState.field_53449;
        final float savedHeadYaw = livingRenderState.field_53446;
        final float savedRelativeHeadYaw = livingRenderState.field_53447;
        final float savedPitch = livingRenderState.field_53448;
        final float savedFlyingSpeed = livingRenderState.field_53450;
        final float savedLimbSwingAmplitude = livingRenderState.field_53451;
        final float savedLimbFrequency = livingRenderState.field_53452;
        final boolean savedUsingRiptide = livingRenderState.field_53459;
        final boolean savedGliding = livingRenderState.field_53455;
        final class_2350 savedHurtDirection = livingRenderState.field_53463;
        final class_4050 savedPose = livingRenderState.field_53465;

        livingRenderState.field_53460 = false;
        livingRenderState.field_53462 = false;
        livingRenderState.field_53461 = false;
        livingRenderState.field_53456 = false;
        livingRenderState.field_53449 = 0.0f;
        livingRenderState.field_53446 = 180.0f;
        livingRenderState.field_53447 = 0.0f;
        livingRenderState.field_53448 = 0.0f;
        livingRenderState.field_53450 = 0.0f;
        livingRenderState.field_53451 = 0.0f;
        livingRenderState.field_53452 = 0.0f;
        livingRenderState.field_53459 = false;
        livingRenderState.field_53455 = false;
        livingRenderState.field_53463 = null;
        // The same pose constant that renderEntityPreview used for the dimensions, so the drawn
        // model matches the fitted size.
        livingRenderState.field_53465 = class_4050.field_18076;
        try {
            // Player states must be tested before biped states. renderPlayerState passes the same
            // object on to renderBipedState as a class_10034, so a player state also matches the
            // biped test.
            if (livingRenderState instanceof final class_10055 playerRenderState) {
                renderPlayerState(renderer, renderState, matrices, vertexConsumers, playerRenderState);
            } else if (livingRenderState instanceof final class_10034 bipedRenderState) {
                renderBipedState(renderer, renderState, matrices, vertexConsumers, bipedRenderState);
            } else if ((Object) livingRenderState instanceof final class_10069 horseRenderState) {
                renderHorseState(renderer, renderState, matrices, vertexConsumers, horseRenderState);
            } else {
                renderer.method_3936(renderState, matrices, vertexConsumers, 15728880);
            }
        } finally {
            livingRenderState.field_53460 = savedInSneakingPose;
            livingRenderState.field_53462 = savedBaby;
            livingRenderState.field_53461 = savedAutoSpinAttack;
            livingRenderState.field_53456 = savedBodyUpsideDown;
            livingRenderState.field_53449 = savedHandSwingProgress;
            livingRenderState.field_53446 = savedHeadYaw;
            livingRenderState.field_53447 = savedRelativeHeadYaw;
            livingRenderState.field_53448 = savedPitch;
            livingRenderState.field_53450 = savedFlyingSpeed;
            livingRenderState.field_53451 = savedLimbSwingAmplitude;
            livingRenderState.field_53452 = savedLimbFrequency;
            livingRenderState.field_53459 = savedUsingRiptide;
            livingRenderState.field_53455 = savedGliding;
            livingRenderState.field_53463 = savedHurtDirection;
            livingRenderState.field_53465 = savedPose;
        }
    }

    private static <E extends class_1297, S extends class_10017> void renderPlayerState(final class_897<? super E, S> renderer,
                                                                                        final S renderState,
                                                                                        final class_4587 matrices,
                                                                                        final class_4597 vertexConsumers,
                                                                                        final class_10055 playerRenderState) {
        // Nine player fields are zeroed, covering cape motion, counts, glide, swim and swing. The
        // biped reset then runs on top, so a player passes through four layers of resets, and the
        // restores unwind innermost first.
        final float savedCapeFlap = playerRenderState.field_53536;
        final float savedCapeLean = playerRenderState.field_53537;
        final float savedCapeTilt = playerRenderState.field_53538;
        final int savedStingerCount = playerRenderState.field_53541;
        final float savedGlideTime = playerRenderState.field_53534;
        final boolean savedApplyFlightRotation = playerRenderState.field_53535;
        final float savedSwimProgress = playerRenderState.field_53521;
        final boolean savedSwinging = playerRenderState.field_53522;
        final int savedArrowCount = playerRenderState.field_53539;

        playerRenderState.field_53536 = 0.0f;
        playerRenderState.field_53537 = 0.0f;
        playerRenderState.field_53538 = 0.0f;
        playerRenderState.field_53541 = 0;
        playerRenderState.field_53534 = 0.0f;
        playerRenderState.field_53535 = false;
        playerRenderState.field_53521 = 0.0f;
        playerRenderState.field_53522 = false;
        playerRenderState.field_53539 = 0;
        // The biped fields are restored inside renderBipedState before these player fields, so
        // each layer restores only its own fields.
        try {
            renderBipedState(renderer, renderState, matrices, vertexConsumers, playerRenderState);
        } finally {
            playerRenderState.field_53536 = savedCapeFlap;
            playerRenderState.field_53537 = savedCapeLean;
            playerRenderState.field_53538 = savedCapeTilt;
            playerRenderState.field_53541 = savedStingerCount;
            playerRenderState.field_53534 = savedGlideTime;
            playerRenderState.field_53535 = savedApplyFlightRotation;
            playerRenderState.field_53521 = savedSwimProgress;
            playerRenderState.field_53522 = savedSwinging;
            playerRenderState.field_53539 = savedArrowCount;
        }
    }

    private static <E extends class_1297, S extends class_10017> void renderBipedState(final class_897<? super E, S> renderer,
                                                                                       final S renderState,
                                                                                       final class_4587 matrices,
                                                                                       final class_4597 vertexConsumers,
                                                                                       final class_10034 bipedRenderState) {
        // Fifteen biped fields are saved here and restored in the finally, on top of the
        // living-state fields already reset by the caller.
        final float savedSwimAmount = bipedRenderState.field_53403;
        final float savedAttackTime = bipedRenderState.field_53404;
        final float savedSpeedMultiplier = bipedRenderState.field_53405;
        final float savedChargeDuration = bipedRenderState.field_53406;
        final int savedItemUseTicks = bipedRenderState.field_53407;
        final boolean savedCrouching = bipedRenderState.field_53410;
        final boolean savedFlying = bipedRenderState.field_53411;
        final boolean savedSwimming = bipedRenderState.field_53412;
        final boolean savedRiding = bipedRenderState.field_53413;
        final boolean savedUsingItem = bipedRenderState.field_53414;
        final float savedWingPitch = bipedRenderState.field_53415;
        final float savedWingYaw = bipedRenderState.field_53416;
        final float savedWingRoll = bipedRenderState.field_53417;
        final class_572.class_573 savedLeftArmPose = bipedRenderState.field_55304;
        final class_572.class_573 savedRightArmPose = bipedRenderState.field_55306;

        bipedRenderState.field_53403 = 0.0f;
        bipedRenderState.field_53404 = 0.0f;
        // The speed multiplier goes to 1.0 rather than 0, unlike the other numeric fields reset
        // here.
        bipedRenderState.field_53405 = 1.0f;
        bipedRenderState.field_53406 = 0.0f;
        bipedRenderState.field_53407 = 0;
        bipedRenderState.field_53410 = false;
        bipedRenderState.field_53411 = false;
        bipedRenderState.field_53412 = false;
        bipedRenderState.field_53413 = false;
        bipedRenderState.field_53414 = false;
        bipedRenderState.field_53415 = 0.2617994f;
        bipedRenderState.field_53416 = 0.0f;
        bipedRenderState.field_53417 = -0.2617994f;
        // Each arm's pose depends only on the result of method_65606 for that side: true gives
        // field_3409 and false gives field_3410. Whatever pose the state held before is discarded
        // until the finally.
        bipedRenderState.field_55304 = bipedRenderState.field_55305.method_65606() ? class_572.class_573.field_3409
                : class_572.class_573.field_3410;
        bipedRenderState.field_55306 = bipedRenderState.field_55307.method_65606() ? class_572.class_573.field_3409
                : class_572.class_573.field_3410;
        try {
            renderer.method_3936(renderState, matrices, vertexConsumers, 15728880);
        } finally {
            bipedRenderState.field_53403 = savedSwimAmount;
            bipedRenderState.field_53404 = savedAttackTime;
            bipedRenderState.field_53405 = savedSpeedMultiplier;
            bipedRenderState.field_53406 = savedChargeDuration;
            bipedRenderState.field_53407 = savedItemUseTicks;
            bipedRenderState.field_53410 = savedCrouching;
            bipedRenderState.field_53411 = savedFlying;
            bipedRenderState.field_53412 = savedSwimming;
            bipedRenderState.field_53413 = savedRiding;
            bipedRenderState.field_53414 = savedUsingItem;
            bipedRenderState.field_53415 = savedWingPitch;
            bipedRenderState.field_53416 = savedWingYaw;
            bipedRenderState.field_53417 = savedWingRoll;
            bipedRenderState.field_55304 = savedLeftArmPose;
            bipedRenderState.field_55306 = savedRightArmPose;
        }
    }

    private static <E extends class_1297, S extends class_10017> void renderHorseState(final class_897<? super E, S> renderer,
                                                                                       final S renderState,
                                                                                       final class_4587 matrices,
                                                                                       final class_4597 vertexConsumers,
                                                                                       final class_10069 horseRenderState) {
        // Three horse progress values are zeroed for the draw and restored afterwards. This path
        // calls no further helper.
        final float savedGrassEatingProgress = horseRenderState.field_53582;
        final float savedAngryProgress = horseRenderState.field_53583;
        final float savedEatingProgress = horseRenderState.field_53584;

        horseRenderState.field_53582 = 0.0f;
        horseRenderState.field_53583 = 0.0f;
        horseRenderState.field_53584 = 0.0f;
        try {
            renderer.method_3936(renderState, matrices, vertexConsumers, 15728880);
        } finally {
            horseRenderState.field_53582 = savedGrassEatingProgress;
            horseRenderState.field_53583 = savedAngryProgress;
            horseRenderState.field_53584 = savedEatingProgress;
        }
    }

    /**
     * Although declared after the methods, this field is set during class initialisation, before
     * any method can run. y runs from 0 at the top to 160 at the bottom, matching the preview's
     * y-down layout.
     */
    private static final Matrix4f orthoProjection = new Matrix4f().setOrtho(
            0.0f,
            TEXTURE_SIZE,
            TEXTURE_SIZE,
            0.0f,
            1000.0f,
            21000.0f
    );
    /**
     * Scratch objects shared by every call to avoid allocating each frame. Calls must therefore
     * never overlap, which renderPreview's rendering flag enforces.
     */
    private static final Matrix4f tmpMatrix4f = new Matrix4f();
    private static final Quaternionf tmpQuatRotation = new Quaternionf();
    private static final Quaternionf tmpQuatHead = new Quaternionf();
    private static final Vector3f tmpVector3f = new Vector3f();
    /**
     * The conjugate reverses the same pitch tilt used in renderEntityPreview, followed by a half
     * turn about Y. It is set as the dispatcher's rotation only while the model draws.
     */
    private static final Quaternionf flipRotation = new Quaternionf()
            .rotateX(-0.41887903f)
            .conjugate()
            .rotateY((float) Math.PI);

    /**
     * The id is read from the framebuffer on every call instead of being stored. The other
     * overrides do nothing, so calls to them, close included, leave the framebuffer alone.
     */
    static final class PreviewTexture extends class_1044 {
        private final class_6367 framebuffer;

        PreviewTexture(final class_6367 framebuffer) {
            this.framebuffer = framebuffer;
        }

        @Override
        public int method_4624() {
            return framebuffer.method_30277();
        }

        @Override
        public void method_65923(final class_9851 source, final boolean enabled) {
        }

        @Override
        public void method_4527(final boolean bilinear, final boolean mipmap) {
        }

        public void method_4528() {
        }

        public void close() {
        }
    }
}
