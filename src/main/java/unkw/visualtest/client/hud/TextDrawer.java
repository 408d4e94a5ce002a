/*
 * Widgets draw their shapes between begin and flush, and flush then draws the queued text on top.
 * Lines are drawn in the order they were queued. Widths are measured with the same font the text
 * is drawn with, so layout and drawing agree.
 */
package unkw.visualtest.client.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * Text for the HUD widgets: begin starts a batch, draw queues a line, and flush draws the queued
 * lines over whatever the widget drew in between. Text uses the mod's MSDF body font.
 */
final class TextDrawer {
    private record Line(String text, float x, float y, float size, int color) {
    }

    private static final List<Line> lines = new ArrayList<>();

    private TextDrawer() {
    }

    private static Font font() {
        return MsdfFonts.bodyFont;
    }

    static void begin() {
        // Drops lines left over from a batch whose flush never ran.
        lines.clear();
    }

    static void draw(String text, float x, float y, float size, int color) {
        lines.add(new Line(text, x, y, size, color));
    }

    static float width(String text, float size) {
        return font().width(text, size);
    }

    static void flush(class_332 graphics) {
        for (Line line : lines) {
            // Passing true to the Color constructor keeps the top byte as alpha, so 0x80FFFFFF
            // draws half-transparent white.
            RenderUtil.drawText(graphics.method_51448(), font().withSize(line.size()), line.text(), line.x(), line.y(), new Color(line.color(), true));
        }
        // Cleared after drawing so the next frame doesn't draw these lines again.
        lines.clear();
    }
}
