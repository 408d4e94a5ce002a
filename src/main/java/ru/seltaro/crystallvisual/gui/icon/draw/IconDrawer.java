/*
 * Draws line-art icons chosen by name. Each icon is a set of strokes on a 24-unit local grid,
 * which x and y map onto a size-by-size square centred on (cx, cy). drawIcon lower-cases the name,
 * turns it into an index through a hash switch confirmed by equals, and calls one draw method,
 * returning false when no name matches. The draw methods are built from seg, poly, arcStroke,
 * circle and dot, which convert local coordinates and pass them to RenderUtil. Stroke width
 * depends on the size and on the static strokeScale, so setStrokeScale changes the line width of
 * every stroked icon drawn after it.
 */
package ru.seltaro.crystallvisual.gui.icon.draw;

import strings.StringDecoder;

import java.awt.Color;
import java.util.Locale;

import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "DuplicatedCode"})
public final class IconDrawer {

    // Shared by all callers for the whole run; strokeWidth divides the minimum line width by it.
    private static float strokeScale = 1F;

    private IconDrawer() {
    }

    public static void setStrokeScale(float scale) {
        // Values of 0.01 or below, including zero and negatives, reset the scale to 1, which keeps
        // the division in strokeWidth from blowing up or going negative.
        IconDrawer.strokeScale = scale > 0.01F ? scale : 1F;
    }

    private static float strokeWidth(float size) {
        // Width grows with size, but never falls below 1.15 / strokeScale. With scale 1, size 24
        // gives max(1.15, 1.8) = 1.8 and size 12 gives max(1.15, 0.9) = 1.15. With scale 0.5 the
        // floor becomes 2.3.
        return Math.max(1.15F / strokeScale, size * 0.075F);
    }

    // Icons are laid out on a 24x24 grid centred on (cx, cy) and scaled to size.
    private static float x(float cx, float size, float local) {
        // Worked example: with cx = 100 and size = 24, local 0 maps to 88, local 12 maps to 100
        // and local 24 maps to 112. With size 48, local 6 maps to 100 - 24 + 12 = 88.
        return cx - size / 2F + (float) local / 24F * size;
    }

    private static float y(float cy, float size, float local) {
        return cy - size / 2F + (float) local / 24F * size;
    }

    private static void seg(net.minecraft.class_4587 matrices, float cx, float cy, float size, float x1, float y1, float x2, float y2, Color color) {
        // Each call allocates a new ColorFill from the colour.
        RenderUtil.drawLine(matrices, x(cx, size, x1), y(cy, size, y1), x(cx, size, x2), y(cy, size, y2), strokeWidth(size), new ColorFill(color));
    }

    private static void poly(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color, float... values) {
        // Reads values as consecutive (x, y) points and joins each point to the next, so 8 values
        // give 3 segments. Fewer than 4 values draw nothing, and an odd trailing value is ignored.
        // A closed outline must repeat its first point at the end.
        for (int i = 0; i + 3 < values.length; i += 2) {
            seg(matrices, cx, cy, size, values[i], values[i + 1], values[i + 2], values[i + 3], color);
        }
    }

    private static void dot(net.minecraft.class_4587 matrices, float cx, float cy, float size, float localX, float localY, float localR, Color color) {
        // The radius is scaled like the coordinates, but without the offset.
        RenderUtil.drawDot(matrices, x(cx, size, localX), y(cy, size, localY), (float) localR / 24F * size, color);
    }

    private static void circle(net.minecraft.class_4587 matrices, float cx, float cy, float size, float localX, float localY, float localR, Color color) {
        RenderUtil.drawRing(matrices, x(cx, size, localX), y(cy, size, localY), (float) localR / 24F * size, strokeWidth(size), color);
    }

    private static void arcStroke(net.minecraft.class_4587 matrices, float cx, float cy, float size, float localX, float localY, float localR, float start, float end, Color color) {
        // Uses roughly one chord per 14 degrees, with at least 4. A 60 to 320 span gives
        // round(18.57) = 19 chords, and a 55 to 125 span gives 5. Angles are in degrees and may
        // pass 360, because cos and sin wrap. If start equals end, the chords have zero length.
        int segments = Math.max(4, Math.round(Math.abs(end - start) / 14F));
        float prevX = 0F;
        float prevY = 0F;

        for (int i = 0; i <= segments; i++) {
            float angle = start + (end - start) * ((float) i / (float) segments);
            double radians = Math.toRadians(angle);
            float px = localX + (float) Math.cos(radians) * localR;
            float py = localY + (float) Math.sin(radians) * localR;
            // Point 0 only seeds prev, so the initial zeros are never drawn.
            if (i > 0) seg(matrices, cx, cy, size, prevX, prevY, px, py, color);
            prevX = px;
            prevY = py;
        }
    }

    public static boolean drawIcon(net.minecraft.class_4587 matrices, String name, float cx, float cy, float size, Color color) {
        if (name == null) return false;

        // Locale.ROOT keeps the case mapping the same whatever the default locale is.
        String key = name.toLowerCase(Locale.ROOT);
        // Icon names are looked up by hash first, then compared against the decoded name.
        int index = -1;
        switch (key.hashCode()) {
            case -1537620213:
                if (key.equals(StringDecoder.decode(3812))) index = 11;
                break;
            case -1259433699:
                if (key.equals(StringDecoder.decode(3805))) index = 3;
                break;
            case -895679974:
                if (key.equals(StringDecoder.decode(3802))) index = 0;
                break;
            case -363042231:
                if (key.equals(StringDecoder.decode(2656))) index = 9;
                break;
            case -221921451:
                if (key.equals(StringDecoder.decode(3813))) index = 12;
                break;
            case -82719103:
                if (key.equals(StringDecoder.decode(3814))) index = 13;
                break;
            case -73155483:
                if (key.equals(StringDecoder.decode(3803))) index = 1;
                break;
            case 3744723:
                if (key.equals(StringDecoder.decode(3810))) index = 8;
                break;
            case 161623117:
                if (key.equals(StringDecoder.decode(3808))) index = 6;
                break;
            case 533814585:
                if (key.equals(StringDecoder.decode(3806))) index = 4;
                break;
            case 1397962786:
                if (key.equals(StringDecoder.decode(3811))) index = 10;
                break;
            case 1524644503:
                if (key.equals(StringDecoder.decode(3807))) index = 5;
                break;
            case 1661274596:
                if (key.equals(StringDecoder.decode(3804))) index = 2;
                break;
            case 1816472981:
                if (key.equals(StringDecoder.decode(3809))) index = 7;
                break;
            default:
                break;
        }

        // An index of -1 comes from a null-free name with no match, or from a hash hit whose
        // equals check failed. It falls to default and returns false without drawing.
        switch (index) {
            case 0 -> drawPowerIcon(matrices, cx, cy, size, color);
            case 1 -> drawCheckIcon(matrices, cx, cy, size, color);
            case 2 -> drawFlaskIcon(matrices, cx, cy, size, color);
            case 3 -> drawCrossIcon(matrices, cx, cy, size, color);
            case 4 -> drawBoltIcon(matrices, cx, cy, size, color);
            case 5 -> drawPowerOnIcon(matrices, cx, cy, size, color);
            case 6 -> drawArrowIcon(matrices, cx, cy, size, color);
            case 7 -> drawBellIcon(matrices, cx, cy, size, color);
            case 8 -> drawEllipseDotIcon(matrices, cx, cy, size, color);
            case 9 -> drawSunIcon(matrices, cx, cy, size, color);
            case 10 -> drawCrosshairIcon(matrices, cx, cy, size, color);
            case 11 -> drawPowerOffIcon(matrices, cx, cy, size, color);
            case 12 -> drawClockIcon(matrices, cx, cy, size, color);
            case 13 -> drawSignalIcon(matrices, cx, cy, size, color);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static void drawPowerIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // Three horizontal lines start at x = 2, and each ends beside a small arc.
        seg(matrices, cx, cy, size, 2F, 8F, 10F, 8F, color);
        arcStroke(matrices, cx, cy, size, 10F, 6.2F, 1.9F, 60F, 320F, color);

        seg(matrices, cx, cy, size, 2F, 16F, 13F, 16F, color);
        arcStroke(matrices, cx, cy, size, 13F, 17.8F, 1.9F, -60F, 210F, color);

        seg(matrices, cx, cy, size, 2F, 12F, 18F, 12F, color);
        arcStroke(matrices, cx, cy, size, 18F, 9.9F, 2.1F, 40F, 300F, color);
    }

    private static void drawCheckIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The first polyline has three segments. The second forms a corner at (23, 6).
        poly(matrices, cx, cy, size, color, 23F, 6F, 13.5F, 15.5F, 8.5F, 10.5F, 1F, 18F);
        poly(matrices, cx, cy, size, color, 17F, 6F, 23F, 6F, 23F, 12F);
    }

    private static void drawFlaskIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The first point is repeated so the triangle closes. The two short segments hang below
        // its base at x = 8 and x = 16.
        poly(matrices, cx, cy, size, color, 12F, 4F, 22F, 18F, 2F, 18F, 12F, 4F);
        seg(matrices, cx, cy, size, 8F, 18F, 8F, 20F, color);
        seg(matrices, cx, cy, size, 16F, 18F, 16F, 20F, color);
    }

    private static void drawCrossIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        seg(matrices, cx, cy, size, 2F, 12F, 22F, 12F, color);
        seg(matrices, cx, cy, size, 12F, 2F, 12F, 22F, color);

        // Each three-point polyline has its middle point on one end of the two full lines, so it
        // forms a chevron at that end.
        poly(matrices, cx, cy, size, color, 5F, 9F, 2F, 12F, 5F, 15F);
        poly(matrices, cx, cy, size, color, 9F, 5F, 12F, 2F, 15F, 5F);
        poly(matrices, cx, cy, size, color, 15F, 19F, 12F, 22F, 9F, 19F);
        poly(matrices, cx, cy, size, color, 19F, 9F, 22F, 12F, 19F, 15F);
    }

    private static void drawBoltIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The arc spans 265 degrees in 19 chords. It starts at about (6.84, 16.66), next to the
        // first point of the polyline that follows.
        arcStroke(matrices, cx, cy, size, 12.5F, 11F, 8F, 135F, 400F, color);
        poly(matrices, cx, cy, size, color, 6.3F, 16.6F, 3F, 21F, 8.4F, 18.6F);
    }

    private static void drawPowerOnIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The arcs are centred 8 units above and below the middle. The 235 to 305 arc runs from
        // about (6.7, 12.5) to (17.3, 12.5). Apart from slightly larger radii in drawPowerOffIcon,
        // this layout matches that method; the diagonal across the whole grid is the only
        // addition.
        arcStroke(matrices, cx, cy, size, 12F, 20F, 9.2F, 235F, 305F, color);
        arcStroke(matrices, cx, cy, size, 12F, 4F, 9.2F, 55F, 125F, color);
        circle(matrices, cx, cy, size, 12F, 12F, 2.7F, color);

        seg(matrices, cx, cy, size, 2F, 2F, 22F, 22F, color);
    }

    private static void drawArrowIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        seg(matrices, cx, cy, size, 5F, 9F, 5F, 15F, color);
        seg(matrices, cx, cy, size, 19F, 9F, 19F, 15F, color);

        // The arc ends land on (5, 9), (19, 9), (5, 15) and (19, 15), which join the two vertical
        // lines into one closed outline.
        arcStroke(matrices, cx, cy, size, 12F, 9F, 7F, 180F, 360F, color);
        arcStroke(matrices, cx, cy, size, 12F, 15F, 7F, 0F, 180F, color);
        seg(matrices, cx, cy, size, 12F, 5.5F, 12F, 9.5F, color);
    }

    private static void drawPlusIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The four ticks reach from the grid edge to within 6 units of the centre and overlap the
        // ring of radius 10.
        circle(matrices, cx, cy, size, 12F, 12F, 10F, color);
        seg(matrices, cx, cy, size, 22F, 12F, 18F, 12F, color);
        seg(matrices, cx, cy, size, 6F, 12F, 2F, 12F, color);
        seg(matrices, cx, cy, size, 12F, 6F, 12F, 2F, color);
        seg(matrices, cx, cy, size, 12F, 22F, 12F, 18F, color);
    }

    private static void drawBellIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 9F, 7F, 4F, color);
        arcStroke(matrices, cx, cy, size, 9F, 21F, 8F, 200F, 340F, color);
        arcStroke(matrices, cx, cy, size, 16.5F, 7F, 3.6F, 300F, 480F, color);
        arcStroke(matrices, cx, cy, size, 18.5F, 21F, 6F, 210F, 330F, color);
    }

    private static void drawDotIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 12F, 12F, 9F, color);
        // The dot is filled and has no stroke width; its radius is 2.2 local units.
        dot(matrices, cx, cy, size, 12F, 12F, 2.2F, color);
    }

    private static void drawEllipseDotIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 10.5F, 10.5F, 6.5F, color);
        // The line starts about 6.65 units from the ring centre, just outside its radius of 6.5.
        seg(matrices, cx, cy, size, 15.2F, 15.2F, 21F, 21F, color);
    }

    private static void drawSunIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 12F, 12F, 4.2F, color);

        for (int i = 0; i < 8; i++) {
            // Eight rays, 45 degrees apart, run from radius 7.2 to 9.6, which leaves a gap outside
            // the ring of radius 4.2.
            double radians = Math.toRadians(i * 45);
            float inner = 7.2F;
            float outer = 9.6F;
            float x1 = 12F + (float) Math.cos(radians) * inner;
            float y1 = 12F + (float) Math.sin(radians) * inner;
            float x2 = 12F + (float) Math.cos(radians) * outer;
            float y2 = 12F + (float) Math.sin(radians) * outer;
            seg(matrices, cx, cy, size, x1, y1, x2, y2, color);
        }
    }

    private static void drawCrosshairIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 12F, 12F, 7F, color);
        // Each tick ends 7 units from the centre, on the ring, so it touches the ring from
        // outside.
        seg(matrices, cx, cy, size, 12F, 2.5F, 12F, 7F, color);
        seg(matrices, cx, cy, size, 12F, 17F, 12F, 21.5F, color);
        seg(matrices, cx, cy, size, 2.5F, 12F, 7F, 12F, color);
        seg(matrices, cx, cy, size, 17F, 12F, 21.5F, 12F, color);
    }

    private static void drawPowerOffIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        arcStroke(matrices, cx, cy, size, 12F, 19.5F, 9.5F, 235F, 305F, color);
        arcStroke(matrices, cx, cy, size, 12F, 4.5F, 9.5F, 55F, 125F, color);
        circle(matrices, cx, cy, size, 12F, 12F, 2.7F, color);
    }

    private static void drawClockIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        circle(matrices, cx, cy, size, 12F, 12F, 9F, color);
        // Two hands from the centre: one 5 units straight toward y = 7, the other toward (15.5,
        // 13.5).
        seg(matrices, cx, cy, size, 12F, 12F, 12F, 7F, color);
        seg(matrices, cx, cy, size, 12F, 12F, 15.5F, 13.5F, color);
    }

    private static void drawSignalIcon(net.minecraft.class_4587 matrices, float cx, float cy, float size, Color color) {
        // The first arc is a 180-degree half circle drawn with 13 chords. The second spans 130
        // degrees with 9 chords.
        arcStroke(matrices, cx, cy, size, 9F, 12F, 4F, 90F, 270F, color);
        arcStroke(matrices, cx, cy, size, 14F, 10.5F, 5.2F, 250F, 380F, color);
        seg(matrices, cx, cy, size, 9F, 8F, 15.5F, 6.7F, color);
        seg(matrices, cx, cy, size, 5F, 16F, 18.5F, 16F, color);
    }
}
