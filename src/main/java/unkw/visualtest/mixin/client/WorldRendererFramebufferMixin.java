/*
 * Hooks the start of getEntityFramebuffer so that, whenever EntityPreviewRenderer reports an
 * active target, callers get that target, and otherwise the method runs unchanged.
 */
package unkw.visualtest.mixin.client;

import net.minecraft.class_276;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import unkw.visualtest.client.hud.EntityPreviewRenderer;

/**
 * 当预览弹窗需要绘制实体时，把实体渲染目标从主世界帧缓冲重定向到预览自己的 RenderTarget。
 */
@Mixin(class_761.class)
public abstract class WorldRendererFramebufferMixin {

	/**
	 * cancellable is required because setReturnValue cancels the call, so the original body is
	 * skipped.
	 */
	@Inject(method = "getEntityFramebuffer", at = @At("HEAD"), cancellable = true)
	private void visualTestRedirectPreviewEntityFramebuffer(CallbackInfoReturnable<class_276> callbackInfoReturnable) {
		class_276 framebuffer = EntityPreviewRenderer.getActiveTarget();
		// A null target leaves the callback untouched, so the usual result stands.
		if (framebuffer != null) {
			callbackInfoReturnable.setReturnValue(framebuffer);
		}
	}
}
