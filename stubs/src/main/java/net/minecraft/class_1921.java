// Stand-in for the host (Minecraft): render layer; a named layer, optionally bound to a texture; draws nothing.
package net.minecraft;

public class class_1921 {
    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public static class_1921 method_23572(class_2960 texture) {
        return new class_1921("layer_23572", texture);
    }

    public static class_1921 method_23576(class_2960 texture) {
        return new class_1921("layer_23576", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("layer_23578", texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("layer_23580", texture);
    }

    public static class_1921 method_62277(class_2960 texture) {
        return new class_1921("layer_62277", texture);
    }

    /**
     * Each call here builds a new layer, unlike Minecraft, whose no-argument layer getters return
     * one shared instance, so identity comparisons never match.
     */
    public static class_1921 method_23594() {
        return new class_1921("layer_23594", null);
    }

    public static class_1921 method_49047() {
        return new class_1921("layer_49047", null);
    }

    public static class_1921 method_51787() {
        return new class_1921("layer_51787", null);
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + (texture != null ? ":" + texture : "") + "]";
    }
}
