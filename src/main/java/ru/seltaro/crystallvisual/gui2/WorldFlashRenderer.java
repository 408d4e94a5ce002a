package ru.seltaro.crystallvisual.gui2;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import lombok.Generated;

import net.minecraft.class_10142;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;

public final class WorldFlashRenderer implements ClientAccess {
    private static final WorldFlashRenderer INSTANCE = new WorldFlashRenderer();
    private static final long DURATION_MS = 520L;
    private static final float QUAD_SIZE = 2.6F;
    private class_6367 framebuffer;
    private int framebufferWidth;
    private int framebufferHeight;
    private boolean active;
    private long startTime;
    private class_243 position;
    private float yaw;
    private float pitch;

    private WorldFlashRenderer() {
    }

    public boolean isActive() {
        return this.active;
    }

    public void deactivate() {
        this.active = false;
    }

    public void capture(class_332 graphics, CrystallVisualScreen screen) {
        if (client == null || client.method_22683() == null) {
            return;
        }
        int screenWidth = client.method_22683().method_4489();
        int screenHeight = client.method_22683().method_4506();
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        if (framebuffer == null || framebufferWidth != screenWidth || framebufferHeight != screenHeight) {
            if (framebuffer != null) {
                framebuffer.method_1238();
            }
            framebuffer = new class_6367(screenWidth, screenHeight, false);
            framebufferWidth = screenWidth;
            framebufferHeight = screenHeight;
        }
        class_276 mainFramebuffer = client.method_1522();
        framebuffer.method_1236(0.0F, 0.0F, 0.0F, 0.0F);
        framebuffer.method_1230();
        framebuffer.method_1235(true);
        try {
            screen.render(graphics);
            graphics.method_51452();
        } finally {
            mainFramebuffer.method_1235(true);
        }
        class_4184 camera = client.field_1773.method_19418();
        class_243 cameraPos = camera.method_19326();
        double anchorDistance = 4.0 * ((double)client.method_22683().method_4506() / 1080.0);
        this.position = cameraPos.method_1019(class_243.method_1030(camera.method_19329(), camera.method_19330()).method_1021(anchorDistance));
        this.yaw = camera.method_19330();
        this.pitch = camera.method_19329();
        this.startTime = System.currentTimeMillis();
        this.active = true;
    }

    public void render(class_4587 matrices) {
        if (!this.active || this.framebuffer == null || client == null) {
            return;
        }
        if (client.field_1687 == null) {
            this.active = false;
            return;
        }
        float progress = Math.min(1.0F, (float)(System.currentTimeMillis() - this.startTime) / 520.0F);
        if (progress >= 1.0F) {
            this.active = false;
            return;
        }
        float fade = 1.0F - (float)Easing.FADE.apply(progress);
        float scale = 0.6F + 0.4F * fade;
        int alpha = Math.max(0, Math.min(255, Math.round(255.0F * fade)));
        if (alpha <= 2) {
            return;
        }
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        matrices.method_22903();
        matrices.method_22904(this.position.field_1352 - cameraPos.field_1352, this.position.field_1351 - cameraPos.field_1351, this.position.field_1350 - cameraPos.field_1350);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-this.yaw + 180.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(this.pitch));
        float size = 2.6F * scale;
        float height = size * ((float)this.framebufferHeight / (float)this.framebufferWidth);
        float halfX = size / 2.0F;
        float halfY = height / 2.0F;
        Matrix4f matrix = matrices.method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, this.framebuffer.method_30277());
        class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        buffer.method_22918(matrix, -halfX, -halfY, 0.0F).method_22913(0.0F, 1.0F).method_1336(255, 255, 255, alpha);
        buffer.method_22918(matrix, halfX, -halfY, 0.0F).method_22913(1.0F, 1.0F).method_1336(255, 255, 255, alpha);
        buffer.method_22918(matrix, halfX, halfY, 0.0F).method_22913(1.0F, 0.0F).method_1336(255, 255, 255, alpha);
        buffer.method_22918(matrix, -halfX, halfY, 0.0F).method_22913(0.0F, 0.0F).method_1336(255, 255, 255, alpha);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        matrices.method_22909();
    }

    @Generated
    public static WorldFlashRenderer getInstance() {
        return INSTANCE;
    }
}
