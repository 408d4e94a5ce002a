// Stand-in for the host (Minecraft): render state front-end; keeps the values set, and sets the depth state (test,
// function, write mask) in the window's OpenGL context as the host does, so GL reports it; issues no other GL calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.class_10156;
import net.minecraft.class_10366;
import net.minecraft.class_289;
import net.minecraft.class_2960;
import net.minecraft.class_5944;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextureIds = new int[12];
    private static final class_2960[] shaderTextures = new class_2960[12];
    private static final Map<class_10156, class_5944> shaders = new HashMap<>();
    private static final Queue<Runnable> recordedCalls = new ArrayDeque<>();
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static class_10366 projectionType;
    private static class_10156 shader;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static int depthFunc = 513;
    private static final int[] blendFunc = {1, 0, 1, 0};
    private static final boolean[] colorMask = {true, true, true, true};
    private static final int[] viewport = new int[4];

    private RenderSystem() {
    }

    /**
     * Never throws in this stub. Minecraft's throws when it is called off the render thread.
     */
    public static void assertOnRenderThread() {
    }

    /**
     * Calls are only stored here and never run. Minecraft runs its recorded calls later on the
     * render thread.
     */
    public static void recordRenderCall(Runnable call) {
        recordedCalls.add(call);
    }

    public static class_289 renderThreadTesselator() {
        return class_289.method_1348();
    }

    public static class_5944 setShader(class_10156 key) {
        shader = key;
        return shaders.computeIfAbsent(key, k -> new class_5944());
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /**
     * Neither overload checks the unit here, so a unit outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException. Minecraft's ignores such a unit.
     */
    public static void setShaderTexture(int unit, int texture) {
        shaderTextureIds[unit] = texture;
        shaderTextures[unit] = null;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures[unit] = texture;
        shaderTextureIds[unit] = 0;
    }

    public static void activeTexture(int unit) {
        GlStateManager._activeTexture(unit);
    }

    public static void bindTexture(int texture) {
        GlStateManager._bindTexture(texture);
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void blendFunc(GlStateManager.class_4535 source, GlStateManager.class_4534 destination) {
        blendFunc(source.value, destination.value);
    }

    public static void blendFunc(int source, int destination) {
        blendFunc[0] = source;
        blendFunc[1] = destination;
        blendFunc[2] = source;
        blendFunc[3] = destination;
    }

    public static void defaultBlendFunc() {
        blendFunc[0] = GlStateManager.class_4535.SRC_ALPHA.value;
        blendFunc[1] = GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA.value;
        blendFunc[2] = GlStateManager.class_4534.ONE.value;
        blendFunc[3] = GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA.value;
    }

    public static void enableDepthTest() {
        depthTest = true;
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        depthTest = false;
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
        GL11.glDepthMask(mask);
    }

    public static void depthFunc(int function) {
        depthFunc = function;
        GL11.glDepthFunc(function);
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewStack;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static class_10366 getProjectionType() {
        return projectionType;
    }

    public static void setProjectionMatrix(Matrix4f matrix, class_10366 type) {
        projectionMatrix.set(matrix);
        projectionType = type;
    }
}
