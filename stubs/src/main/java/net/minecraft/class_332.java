// Stand-in for the host (Minecraft): GUI draw context; holds the matrix stack and the scaled window size, draws nothing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;
import java.util.function.Function;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /**
     * Flushes nothing, unlike Minecraft, which draws the buffered vertices here.
     */
    public void method_51452() {
    }

    public void method_64039(Consumer<class_4597> drawer) {
        drawer.accept(vertexConsumers);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // Stores the rectangle as given, while Minecraft intersects it with the enclosing scissor
        // before applying it.
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    public void method_44380() {
        // Popping an empty stack throws NoSuchElementException here, whereas Minecraft throws
        // IllegalStateException on scissor stack underflow.
        scissors.pop();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_51739(class_1921 layer, int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return x + textRenderer.method_1727(text) + 1;
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return x + textRenderer.method_30880(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return x + textRenderer.method_27525(text) + (shadow ? 1 : 0);
    }

    public void method_25290(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
    }

    public void method_25302(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_25293(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
                             int color) {
    }

    public void method_52709(Function<class_2960, class_1921> layers, class_1058 sprite, int x, int y, int width, int height) {
    }

    public void method_52710(Function<class_2960, class_1921> layers, class_1058 sprite, int x, int y, int width, int height,
                             int color) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    public void method_51423(class_1309 entity, class_1799 stack, int x, int y, int seed) {
    }

    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
    }

    public void method_51432(class_327 textRenderer, class_1799 stack, int x, int y, String countOverride) {
    }
}
