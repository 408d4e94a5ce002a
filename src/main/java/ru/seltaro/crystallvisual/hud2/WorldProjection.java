/*
 * Projects world positions to GUI screen coordinates. It uses view, projection and model matrices
 * held in public AtomicReferences, which start as identity matrices and must be set by other code
 * for results to mean anything. worldToScreen must run on the render thread. It works with
 * coordinates relative to the camera, reuses scratch objects kept per thread and reads the GL
 * viewport again only when the framebuffer size changes. calculateScale turns distance and field
 * of view into a size factor.
 */
package ru.seltaro.crystallvisual.hud2;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicReference;

import lombok.experimental.UtilityClass;

import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IGameRenderer;

@UtilityClass
public class WorldProjection implements ClientAccess {
    public final AtomicReference<Matrix4f> viewMatrix = new AtomicReference<>(new Matrix4f());
    public final AtomicReference<Matrix4f> projectionMatrix = new AtomicReference<>(new Matrix4f());
    public final AtomicReference<Matrix4f> modelMatrix = new AtomicReference<>(new Matrix4f());
    /**
     * Scratch vectors and matrices are reused across calls, so one projection allocates only the
     * returned vector.
     */
    private final ThreadLocal<ProjectionCache> threadCache =
            ThreadLocal.withInitial(ProjectionCache::new);

    public class_243 worldToScreen(class_243 worldPos) {
        RenderSystem.assertOnRenderThread();

        class_4184 camera = client.method_1561().field_4686;
        final ProjectionCache cache = threadCache.get();
        final int currentWidth = client.method_22683().method_4489();
        final int currentHeight = client.method_22683().method_4506();

        // re-read the viewport only when the framebuffer size changes
        if (cache.cachedWidth != currentWidth || cache.cachedHeight != currentHeight) {
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, cache.viewport);
            cache.cachedWidth = currentWidth;
            cache.cachedHeight = currentHeight;
        }

        // Subtracts the camera position in double before casting to float, which keeps precision
        // at large world coordinates.
        final double dx = worldPos.field_1352 - camera.method_19326().field_1352;
        final double dy = worldPos.field_1351 - camera.method_19326().field_1351;
        final double dz = worldPos.field_1350 - camera.method_19326().field_1350;

        final Matrix4f view = viewMatrix.get();
        final Matrix4f projection = projectionMatrix.get();
        final Matrix4f model = modelMatrix.get();

        // After this multiply, clipPos holds the view-transformed point and not clip coordinates.
        cache.clipPos.set((float) dx, (float) dy, (float) dz, 1.0f).mul(view);

        // JOML project applies projection times model, divides by w and maps the result into the
        // cached viewport, writing window x, y and depth.
        cache.matrixCopy.set(projection).mul(model)
                .project(cache.clipPos.x(), cache.clipPos.y(), cache.clipPos.z(), cache.viewport, cache.screenPos);

        final double scale = client.method_22683().method_4495();
        final double screenX = cache.screenPos.x / scale;
        // GL window y grows upward, so it is flipped against the framebuffer height and then
        // divided by the GUI scale. y = 1000 with height 1080 and scale 2 gives 40.
        final double screenY = (currentHeight - cache.screenPos.y) / scale;

        // z is returned as the window depth from project, without scaling.
        return new class_243(screenX, screenY, cache.screenPos.z);
    }

    public double calculateScale(class_243 targetCenter, double factor) {
        final double distance = client.field_1773.method_19418().method_19326().method_1022(targetCenter);
        final double fov = ((IGameRenderer) client.field_1773)
                .getFov$drug(client.field_1773.method_19418(), client.method_61966().method_60637(true), true);
        // Example: at distance 50 with factor 30 and fov 70 the result is 1000 / 50 = 20. At
        // distance 200 it is floored to 10, and fov 90 divides by about 1.29. Distance 0 gives
        // infinity.
        return Math.max(10.0, 1000.0 / distance) * (factor / 30.0) / (fov == 70.0 ? 1.0 : fov / 70.0);
    }

    /**
     * Per-thread scratch state. The -1 sizes never match a real framebuffer, so the first call
     * always reads the viewport.
     */
    static final class ProjectionCache {
        final int[] viewport = new int[4];
        final Vector3f screenPos = new Vector3f();
        final Vector4f clipPos = new Vector4f();
        final Matrix4f matrixCopy = new Matrix4f();
        int cachedWidth = -1;
        int cachedHeight = -1;

        private ProjectionCache() {
        }
    }
}
