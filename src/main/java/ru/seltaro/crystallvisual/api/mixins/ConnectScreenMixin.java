package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.hud2.OverlayPanel;

@Mixin(class_412.class)
public abstract class ConnectScreenMixin extends class_437 {
    @Shadow private class_2561 field_2413;
    @Shadow @Final class_437 field_2412;
    @Shadow volatile class_2535 field_2411;
    @Shadow volatile boolean field_2409;
    @Unique private static String serverName;
    @Unique private static String serverAddress;

    protected ConnectScreenMixin(class_2561 title) { super(title); }

    /**
     * Runs at the start of every connect call, before the screen draws. The target goes into
     * static fields because render and click handling read it from the screen instance, so the
     * most recent connect wins. The address is "host:port" from the parsed address, else the
     * stored entry's field_3761, else a fixed decoded string.
     */
    @Inject(method = "connect(Lnet/minecraft/client/gui/screen/Screen;Lnet/minecraft/client/MinecraftClient;Lnet/minecraft/client/network/ServerAddress;Lnet/minecraft/client/network/ServerInfo;ZLnet/minecraft/client/network/CookieStorage;)V", at = @At("HEAD"))
    private static void captureTarget(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookieStorage, CallbackInfo ci) {
        serverName = info != null ? info.field_3752 : null;
        serverAddress = address != null ? address.method_2952() + ":" + address.method_2954() : info != null ? info.field_3761 : StringDecoder.decode(3);
        OverlayPanel.show(serverName, serverAddress);
    }

    /**
     * Cancelled at HEAD, so the vanilla connect screen never draws. The panel shows the status
     * text (field_2413) and the captured name and address instead.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void renderOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ci.cancel();
        OverlayPanel.renderPanel(context, mouseX, mouseY, this.field_2413, serverName, serverAddress);
    }

    /**
     * Only the left button is checked. The click is scaled into panel units before hit-testing,
     * e.g. a mouse x of 300 at guiScale 2 tests x = 150. It always returns true and never calls
     * super, so no click falls through.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            float x = (float)(mouseX / OverlayPanel.guiScale);
            float y = (float)(mouseY / OverlayPanel.guiScale);
            if (HudRenderer.isPointInArray(OverlayPanel.overlayColor, x, y)) cancel();
        }
        return true;
    }

    /**
     * Any key other than escape returns false without reaching the superclass handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 = escape
        if (keyCode == 256) { cancel(); return true; }
        return false;
    }

    /**
     * The volatile flag is set before the connection is closed so the connecting thread can see
     * the abort. If no connection exists yet, only the flag and the screen switch apply. It always
     * returns to field_2412.
     */
    @Unique
    private void cancel() {
        this.field_2409 = true;
        if (this.field_2411 != null) this.field_2411.method_10747(class_412.field_44970);
        this.field_22787.method_1507(this.field_2412);
    }
}
