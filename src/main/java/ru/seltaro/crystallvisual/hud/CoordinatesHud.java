/*
 * Draws a one-line panel: a title, the player's floored block coordinates, a dot separator, and
 * horizontal speed with two decimals. It fades in while a player and world exist or the HUD editor
 * is open. onHudRender measures the widths, eases width and visibility, and draws inside
 * pushScale/popScale. It also stores the on-screen rectangle of the coordinates text in
 * boundsX..boundsHeight, along with copyText and hoverActive. handleMiddleClick reads those fields
 * from the last rendered frame, so a click hits and copies what was last drawn.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.hud2.Notification;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.chat2.PlayerSpeed;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.Fonts;

public class CoordinatesHud extends HudElement {

    /**
     * Eased toward 1 while subscribe2 holds, over 200 ms. It scales both alpha and draw size.
     */
    private final AnimatedFloat fadeAnim = new AnimatedFloat(Easing.DEFAULT);
    private final AnimatedFloat widthAnim = new AnimatedFloat(Easing.DEFAULT);

    /**
     * True only when the last frame produced a non-degenerate coordinates rectangle. It is cleared
     * once fully faded out.
     */
    private boolean hoverActive = false;
    /**
     * Screen-space rectangle of the coordinates text from the last frame, used for the
     * middle-click hit test.
     */
    private float boundsX = 0;
    private float boundsY = 0;
    private float boundsWidth = 0;
    private float boundsHeight = 0;
    /**
     * Single-spaced coordinates to copy. It stays null until the first render.
     */
    private String copyText = null;
    /**
     * Time of the last copy, used for the 250 ms repeat guard.
     */
    private long lastCopyTime = 0L;

    public CoordinatesHud() {
        super(StringDecoder.decode(497));
    }

    // Показываем если открыт редактор или игрок в мире
    private boolean subscribe2() {
        if (HudEditorScreen.isHudScreenOpen()) return true;
        return mc.field_1724 != null && mc.field_1687 != null;
    }

    @Override
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (isHidden()) return;
        if (shouldSkipRender()) return;

        boolean shouldShow = subscribe2();

        float fade = fadeAnim.update(shouldShow ? 1.0f : 0.0f, 200);
        // When fully faded, hovering is switched off so clicks cannot match stale bounds.
        if (fade <= 0.0f) {
            hoverActive = false;
            return;
        }

        float x = this.getScaledX();
        float y = this.getScaledY();

        float padding = 5f;
        float fontSize = 7.5f;
        float labelSize = 9f;
        float panelHeight = 17f;

        String name = StringDecoder.decode(498);
        float nameWidth = MsdfFonts.iconFont.getWidth(name, labelSize);

        // Координаты
        int x1 = 0;
        int y1 = 0;
        int z1 = 0;
        double speedBlocks = 0.0;

        if (mc.field_1724 != null) {
            // Floored rather than truncated: −0.3 gives −1, where a plain int cast would give 0.
            x1 = (int) Math.floor(mc.field_1724.method_23317());
            y1 = (int) Math.floor(mc.field_1724.method_23318());
            z1 = (int) Math.floor(mc.field_1724.method_23321());
            speedBlocks = PlayerSpeed.getHorizontalSpeed(mc.field_1724);
        } else if (HudEditorScreen.isHudScreenOpen()) {
            x1 = 1234;
            y1 = 64;
            z1 = -567;
            speedBlocks = 4.4;
        }
        // The drawn text has a leading space and double gaps. The clipboard version uses single
        // spaces.
        String coordsText = " " + x1 + "  " + y1 + "  " + z1;
        String cords = x1 + " " + y1 + " " + z1;

        // Speed is kept in hundredths of its absolute value. 4.4 gives 440, an integer part of 4
        // and a fraction of 40. 4.999 rounds to 500, giving 5 and 0. A fraction below 10, as in
        // 4.05, gets the decode(135) prefix, and negative input gets the decode(171) sign prefix.
        int encodedSpeed = (int) Math.round(Math.abs(speedBlocks) * 100.0);
        int fractionPart = encodedSpeed % 100;
        String fraction = (fractionPart < 10 ? StringDecoder.decode(135) : StringDecoder.decode(3)) + fractionPart;
        String speedText = (speedBlocks < 0.0 ? StringDecoder.decode(171) : StringDecoder.decode(3)) + (encodedSpeed / 100) + "." + fraction;

        // Подпись после скорости, шрифт на единицу меньше
        String speedLabel = StringDecoder.decode(499);
        // The label font is one size smaller: 6.5.
        float speedLabelFontSize = fontSize - 1f;

        float coordsWidth = MsdfFonts.footerFont.getWidth(coordsText, fontSize);
        float speedWidth = MsdfFonts.footerFont.getWidth(speedText, fontSize);
        float speedLabelWidth = MsdfFonts.labelFont.getWidth(speedLabel, speedLabelFontSize);

        float speedLabelGap = 1.5f;
        float speedBlockW = speedWidth + speedLabelGap + speedLabelWidth;
        float dotW = 4f;
        float dotMargin = 2f;
        // The dot area is 4 + 2 × 2 = 8 wide.
        float dotAreaWidth = dotW + dotMargin * 2;

        float titleGap = 4f;
        // Width is title + 4 + coords + 8 + speed block + 10, plus 4 more.
        float contentWidth = nameWidth + titleGap + (coordsWidth + dotAreaWidth + speedBlockW) + padding * 2;
        float width = contentWidth + 4.0f;

        float cornerRadius = 20.0F;
        float animatedWidth = widthAnim.update(width, 200);
        // In the editor the width jumps straight to its target.
        if (HudEditorScreen.isHudScreenOpen()) animatedWidth = width;

        float height = panelHeight;

        int alphaInt = Math.max(0, Math.min(255, Math.round((float) 255 * fade)));
        float bt = this.pushScale(hudRenderEvent.getContext().method_51448(), x, y);
        hudRenderEvent.getContext().method_51448().method_22903();

        float[] offset = getDefaultOffset();
        // Draw scale is base fade × fade × element scale, pivoting on the panel centre shifted by
        // getDefaultOffset.
        float baseScale = fadeAnimation.getValue() * fade * this.getBaseScale();
        float cx = x + animatedWidth / 2.0f + offset[0];
        float cy = y + height / 2.0f + offset[1];
        hudRenderEvent.getContext().method_51448().method_46416(cx, cy, 0.0f);
        hudRenderEvent.getContext().method_51448().method_22905(baseScale, baseScale, 1.0f);
        hudRenderEvent.getContext().method_51448().method_46416(-cx, -cy, 0.0f);

        boolean useBlur = BlurUtil.isEnabled();

        if (useBlur) {
            BlurUtil.drawPanel(hudRenderEvent.getContext().method_51448(), x, y, animatedWidth, height, BlurUtil.createShape(animatedWidth, height), fade);
        } else {
            Color shadowColor = ColorUtil.getShadowColor(255);
            RenderUtil.drawShadow(
                    hudRenderEvent.getContext().method_51448(),
                    x, y, animatedWidth, height,
                    new CornerRadius(cornerRadius),
                    new ColorFill(shadowColor),
                    2.5F, 22, 11.0F, 175.0F, true, 0.0F, 0.19F
            );
        }

        float nameH = MsdfFonts.iconFont.getHeight(labelSize);
        float coordsH = MsdfFonts.footerFont.getHeight(fontSize);

        float midY = y + height / 2.0f;
        float nameY = midY - nameH / 2.0f;           // центр заголовка по центру панели
        float coordsY = midY - coordsH / 2.0f;       // центр текста по центру панели

        Color baseColor = ColorUtil.getAnimatedColor();
        Color smoothColor = new Color(baseColor.getRed(), baseColor.getGreen(),
                baseColor.getBlue(), alphaInt);

        // Заголовок
        float nameX = x + padding;
        RenderUtil.drawString(hudRenderEvent.getContext().method_51448(),
                MsdfFonts.iconFont.atSize(labelSize), name, nameX, nameY, smoothColor);

        float coordsX = nameX + nameWidth + titleGap;

        Color textColor = useBlur ? BlurUtil.getTextColor(alphaInt) :
                ColorUtil.getBrightColorWithAlpha(alphaInt);

        boolean darkTheme = BlurUtil.isDarkTheme();
        // Label and dot alpha follow the fade, up to 200 and 150.
        Color speedLabelColor = darkTheme
                ? new Color(90, 98, 112, Math.round(200 * fade))
                : new Color(190, 198, 212, Math.round(200 * fade));
        Color dotColor = darkTheme
                ? new Color(110, 120, 134, Math.round(150 * fade))
                : new Color(180, 190, 204, Math.round(150 * fade));

        // Координаты (xx yy zz)
        drawText(hudRenderEvent.getContext(), MsdfFonts.footerFont,
                fontSize, coordsText, coordsX, coordsY, textColor);

        // The coordinates origin is mapped through the same centre scaling as the drawing. With cx
        // 100, coordsX 60 and baseScale 0.5 the result is 80. The position is then blended with x
        // and y by bt, and the size is scaled by baseScale and bt.
        float renderCoordsX = cx + (coordsX - cx) * baseScale;
        float renderCoordsY = cy + (coordsY - cy) * baseScale;
        boundsX = lerp(x, renderCoordsX, bt);
        boundsY = interpolate(y, renderCoordsY, bt);
        boundsWidth = coordsWidth * baseScale * bt;
        boundsHeight = coordsH * baseScale * bt;

        copyText = cords;
        // Hovering is enabled only when the scale and both sizes exceed 0.001.
        hoverActive = baseScale > 0.001F && boundsWidth > 0.001F && boundsHeight > 0.001F;

        // Точка-разделитель между координатами и скоростью
        float dotAreaX = coordsX + coordsWidth;
        // A 4-unit dot with radius 2, placed 2 units after the coordinates and centred on their
        // line height.
        float dotRadius = 2f;
        float dotDiameter = dotRadius * 2f;
        RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(),
                dotAreaX + dotMargin, coordsY + (coordsH - dotDiameter) / 2f,
                dotDiameter, dotDiameter, dotRadius, dotColor);

        // Скорость — по центру панели по вертикали
        float speedX = dotAreaX + dotAreaWidth;
        drawText(hudRenderEvent.getContext(), MsdfFonts.footerFont,
                fontSize, speedText, speedX, coordsY, textColor);

        float speedLabelX = speedX + speedWidth + speedLabelGap;
        // The label is drawn 0.7 units lower than the speed text.
        float speedLabelY = coordsY + 0.7f;
        RenderUtil.drawString(hudRenderEvent.getContext().method_51448(),
                MsdfFonts.labelFont.atSize(speedLabelFontSize), speedLabel, speedLabelX, speedLabelY, speedLabelColor);

        hudRenderEvent.getContext().method_51448().method_22909();
        popScale(hudRenderEvent.getContext().method_51448());

        // These are the whole-panel bounds, separate from the coordinates rectangle above.
        setBoundsScaled(x, y, animatedWidth, height, bt);
        super.onHudRender(hudRenderEvent);
    }

    // Копирование координат в буфер обмена по клику
    @Override
    protected boolean handleMiddleClick(int mouseX, int mouseY) {
        // Returns false when hovering is off or the mouse is outside the coordinates rectangle.
        // Otherwise it returns true, even when nothing is copied.
        if (!hoverActive)
            return false;
        if (!MathUtil.isInsideRect(boundsX, boundsY, boundsWidth, boundsHeight, mouseX, mouseY))
            return false;
        if (copyText == null || copyText.isBlank())
            return true;

        long currentTime = System.currentTimeMillis();
        // Repeat guard: clicks at 0 and 200 ms copy once, and a click at 300 ms copies again.
        if (currentTime - lastCopyTime < 250L) return true;
        lastCopyTime = currentTime;

        mc.field_1774.method_1455(copyText);
        // The notification is created with a 1000 ms duration.
        CrystallVisual.getInstance().getNotifyManager().add(new Notification(
                Fonts.MAIN_FONT, StringDecoder.decode(500), 1000L));
        return true;
    }
}
