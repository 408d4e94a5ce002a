package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_332;
import net.minecraft.class_434;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.hud2.OverlayPanel;

/**
 * The vanilla screen still draws whenever OverlayPanel.isApplicable rejects it. Only applicable
 * screens are cancelled and replaced by the panel.
 */
@Mixin(class_434.class)
public abstract class DownloadingTerrainScreenMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void renderSkin(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_437 parent = (class_437)(Object)this;
        if (!OverlayPanel.isApplicable(parent)) return;
        ci.cancel();
        OverlayPanel.drawPanel(context, mouseX, mouseY, OverlayPanel.getScreenTitle(parent), OverlayPanel.getTitle(), OverlayPanel.getSubtitle(), false);
    }
}
