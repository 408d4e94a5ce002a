/*
 * Hooks the start of render in class_761. It first resets the model-view stack depth. Then, unless
 * the overlay screen is open, it posts a camera-state event and copies this frame's view,
 * projection and model-view matrices into WorldProjection.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.hud2.WorldProjection;
import ru.seltaro.crystallvisual.render.OverlayState;

@Mixin(class_761.class)
public abstract class WorldRendererMixin {
    @Inject(method = "render", at = @At("HEAD"))
    public void render(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer, Matrix4f positionMatrix, Matrix4f projectionMatrix, CallbackInfo ci) {

        // Unwind the model-view stack until it underflows, then restore the saved top matrix
        Matrix4fStack matrices = RenderSystem.getModelViewStack();
        // The copy must be taken first, because popping discards the top matrix that the restore
        // needs.
        Matrix4f cached = new Matrix4f(matrices);
        try {
            // The loop pops until popMatrix throws on underflow, so it only ever leaves through
            // the catch.
            while (true) {
                matrices.popMatrix();
            }
        } catch (Exception e) {
            // Writes the saved top matrix back into the bottom entry, so the stack ends at depth
            // zero but keeps the same current matrix.
            matrices.set(cached);
        }

        // While the overlay screen is open, no event fires and WorldProjection keeps the matrices
        // from the previous call.
        if(OverlayState.isVisualScreenOpen()) return;

        RenderStates.CameraState state = new RenderStates.CameraState(camera,positionMatrix,tickCounter);

        // The event is posted before the copies below, so any handler that reads WorldProjection
        // sees the previous call's matrices.
        CrystallVisual.getInstance().getEventHandler().post(state);
        WorldProjection.viewMatrix.get().set(positionMatrix);
        WorldProjection.projectionMatrix.get().set(RenderSystem.getProjectionMatrix());
        WorldProjection.modelMatrix.get().set(RenderSystem.getModelViewMatrix());

    }

}
