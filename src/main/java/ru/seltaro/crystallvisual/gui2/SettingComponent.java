/*
 * Base for the panel's row components. It holds the panel's shared animation and provides
 * drawText. drawText clips a string to a box and, when the text is wider than the box, shifts it
 * by a scroll offset from animateScroll, drawing a second copy 12 px behind the first so the text
 * wraps around.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

@Getter
@Setter
public abstract class SettingComponent extends Component {
    /**
     * This is null until ComponentPanel assigns it on each render.
     */
    protected TimedAnimation animation;

    public SettingComponent(String name) {
        super(name);
    }

    // Draws clipped text that scrolls (with a wrapped copy) when it is wider than maxWidth
    protected void drawText(class_332 context, String text, float fontSize, float x, float y, float maxWidth, float height, Color color, int mouseX, int mouseY, boolean hoverReadOnly) {
        // true selects footerFont and false selects captionFont.
        Font font = hoverReadOnly ? MsdfFonts.footerFont : MsdfFonts.captionFont;
        // The hover test uses the component's own x, y and width with the given height, not the
        // text box.
        boolean hovering = MathUtil.isInsideRect(this.x, this.y, this.width, height, mouseX, mouseY);
        float textWidth = font.getWidth(text, fontSize);
        float scrollOffset = this.animateScroll(textWidth, maxWidth, hovering);

        RenderUtil.startScissor(context, x, y, maxWidth, height);

        RenderUtil.drawString(
                context.method_51448(),
                font.withSize(fontSize),
                text,
                x - scrollOffset,
                y,
                color
        );

        // With textWidth 80, maxWidth 60 and offset 50, the first copy ends at x+30 and the second
        // starts at x+42, filling the clip.
        if (scrollOffset > 0.0F && textWidth > maxWidth) {
            RenderUtil.drawString(
                    context.method_51448(),
                    font.withSize(fontSize),
                    text,
                    x - scrollOffset + textWidth + 12.0F,
                    y,
                    color
            );
        }

        RenderUtil.endScissor(context);
    }
}
