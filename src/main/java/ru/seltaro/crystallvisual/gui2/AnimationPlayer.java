/*
 * Loads a Skottie animation from the client's resources once, then draws any chosen frame of it
 * centered on screen. tryLoad must succeed before render draws anything. render rasterizes the
 * frame into an off-screen Skija surface, copies the pixels into a GPU texture through OpenGL, and
 * draws that texture with RenderUtil. The surface and texture are built together and rebuilt only
 * when the wanted pixel size changes or either is missing. close releases all three resources,
 * after which tryLoad may load again.
 */
package ru.seltaro.crystallvisual.gui2;

import com.mojang.blaze3d.platform.GlStateManager;

import java.awt.Color;
import java.io.InputStream;
import java.nio.ByteBuffer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.jetbrains.skija.Canvas;
import org.jetbrains.skija.Data;
import org.jetbrains.skija.Image;
import org.jetbrains.skija.Rect;
import org.jetbrains.skija.Surface;
import org.jetbrains.skija.skottie.Animation;
import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.render.RenderUtil;

import strings.StringDecoder;

public final class AnimationPlayer implements AutoCloseable {
    /**
     * Resource read by tryLoad; textureId is the name ensureSurface registers the texture under
     * with the texture manager.
     */
    private static final class_2960 animationId = CrystallVisual.id(StringDecoder.decode(3957));
    private static final class_2960 textureId = CrystallVisual.id(StringDecoder.decode(3958));
    private static final float MAX_WIDTH_RATIO = 0.62F;
    private static final float CENTER_RATIO = 0.5F;
    private static final float MAX_SCALE = 2.0F;
    private Animation animation;
    private Surface surface;
    private class_1043 texture;
    /**
     * Pixel size the current surface and texture were built at; uploadImage relies on these
     * matching the snapshot.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Sticky: once set, tryLoad stops retrying and keeps returning false.
     */
    private boolean loadFailed;

    /**
     * Returns whether an animation is available, trying the load at most once until it fails; a
     * null client or any Throwable marks the failure permanently.
     */
    public boolean tryLoad(class_310 mc) {
        if (this.animation == null && !this.loadFailed) {
            if (mc == null) {
                this.loadFailed = true;
                return false;
            } else {
                try (InputStream stream = mc.method_1478().open(animationId)) {
                    Data data = Data.makeFromBytes(stream.readAllBytes());
                    this.animation = Animation.makeFromData(data);
                    // The animation is built from the bytes first, so the Data wrapper can be
                    // released right after.
                    data.close();
                    if (this.animation == null) {
                        this.loadFailed = true;
                        return false;
                    } else {
                        return true;
                    }
                } catch (Throwable e) {
                    CrystallVisual.LOGGER.warn(StringDecoder.decode(3956), e.getMessage());
                    this.loadFailed = true;
                    return false;
                }
            }
        } else {
            // Already loaded or already failed: report the cached result without touching
            // resources.
            return this.animation != null;
        }
    }

    /**
     * Zero when nothing is loaded, so callers can use it without calling tryLoad first.
     */
    public float getDuration() {
        return this.animation != null ? this.animation.getDuration() : 0.0F;
    }

    /**
     * Draws nothing until tryLoad has succeeded; progress is clamped to 0..1 before seeking.
     */
    public void render(class_332 context, int screenWidth, int screenHeight, float progress) {
        if (this.animation != null && context != null) {
            // Clamping to at least 1 keeps the width ratio below from dividing by zero.
            float intrinsicWidth = Math.max(1.0F, this.animation.getWidth());
            float intrinsicHeight = Math.max(1.0F, this.animation.getHeight());
            // Width is capped by 62% of the screen and by twice the native size, and height keeps
            // the aspect ratio. Example: screen 400 wide, animation 300x200 gives min(248, 600) =
            // 248 wide and 165.33 high, so drawX = 200 - 124 = 76.
            float targetWidth = Math.min(screenWidth * 0.62F, intrinsicWidth * 2.0F);
            float targetHeight = intrinsicHeight * (targetWidth / intrinsicWidth);
            float centerX = (float)screenWidth * 0.5F;
            float centerY = (float)screenHeight * 0.5F;
            float drawX = centerX - targetWidth / 2.0F;
            float drawY = centerY - targetHeight / 2.0F;
            // The surface is rasterized at twice the drawn size (496x331 in that example) so the
            // texture stays sharp when drawn at 248x165.33.
            int surfaceTargetWidth = Math.max(1, Math.round(targetWidth * 2.0F));
            int surfaceTargetHeight = Math.max(1, Math.round(targetHeight * 2.0F));
            this.ensureSurface(surfaceTargetWidth, surfaceTargetHeight);
            if (this.surface != null && this.texture != null) {
                float clampedProgress = Math.max(0.0F, Math.min(1.0F, progress));
                Canvas canvas = this.surface.getCanvas();
                // Clears to transparent so nothing from the previous frame shows through.
                canvas.clear(0);
                this.animation.seek(clampedProgress);
                this.animation.render(canvas, new Rect(0.0F, 0.0F, (float)surfaceTargetWidth, (float)surfaceTargetHeight));
                Image snapshot = this.surface.makeImageSnapshot();
                this.uploadImage(snapshot);
                snapshot.close();
                RenderUtil.drawTexture(context.method_51448(), drawX, drawY, targetWidth, targetHeight, 0.0F, this.texture, Color.WHITE);
            }
        }
    }

    @Override
    public void close() {
        // Fields are nulled as they are freed, so a second close does nothing.
        if (this.texture != null) {
            this.texture.close();
            this.texture = null;
        }

        if (this.surface != null) {
            this.surface.close();
            this.surface = null;
        }

        if (this.animation != null) {
            this.animation.close();
            this.animation = null;
        }
    }

    /**
     * Rebuilds when the size differs or either resource is missing, so a texture and surface of
     * the same size always exist together.
     */
    private void ensureSurface(int targetWidth, int targetHeight) {
        if (targetWidth != this.surfaceWidth || targetHeight != this.surfaceHeight || this.surface == null || this.texture == null) {
            // The old pair is freed before the new one replaces it.
            this.releaseSurface();
            this.surfaceWidth = targetWidth;
            this.surfaceHeight = targetHeight;
            this.surface = Surface.makeRasterN32Premul(targetWidth, targetHeight);
            class_1011 image = new class_1011(class_1011.class_1012.field_4997, targetWidth, targetHeight, false);
            this.texture = new class_1043(image);
            this.texture.method_4527(true, false);
            class_310 client = class_310.method_1551();
            class_1060 manager = client != null ? client.method_1531() : null;
            // With no client or texture manager the texture is still created but not registered
            // under textureId.
            if (manager != null) {
                manager.method_4616(textureId, this.texture);
            }

        }
    }

    private void uploadImage(Image image) {
        if (image != null && this.texture != null) {
            ByteBuffer pixels = image.peekPixels();
            // peekPixels yields null when the pixels are not directly readable; that frame is then
            // left un-uploaded.
            if (pixels == null) {
                return;
            }

            // Rewinds to position 0 so the upload reads from the first pixel.
            pixels.rewind();
            GlStateManager._bindTexture(this.texture.method_4624());
            GlStateManager._pixelStore(3314, 0);
            GlStateManager._pixelStore(3316, 0);
            GlStateManager._pixelStore(3315, 0);
            GlStateManager._pixelStore(3317, 4);
            // Overwrites the whole texture from offset 0,0 with surfaceWidth x surfaceHeight
            // pixels taken from the buffer.
            GL11.glTexSubImage2D(3553, 0, 0, 0, this.surfaceWidth, this.surfaceHeight, 32993, 5121, pixels);
        }
    }

    /**
     * Frees only the texture and surface and keeps the loaded animation, unlike close.
     */
    private void releaseSurface() {
        if (this.texture != null) {
            this.texture.close();
            this.texture = null;
        }

        if (this.surface != null) {
            this.surface.close();
            this.surface = null;
        }
    }
}
