// Stand-in for the host (Minecraft): text colour; an RGB value.
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }

    public static class_5251 method_27718(class_124 formatting) {
        Integer color = formatting == null ? null : formatting.method_532();
        return color == null ? null : new class_5251(color);
    }

    public int method_27716() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        // Only the RGB value is compared, while Minecraft's text colour also compares the colour's
        // name.
        return o instanceof class_5251 other && other.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }
}
