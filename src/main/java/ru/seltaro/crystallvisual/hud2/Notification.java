/*
 * A toast that sits centered horizontally. On every render it moves part of the way toward the
 * targetY the caller passes, draws a blurred backdrop with an icon glyph and its text, and once
 * its timer passes duration it runs its fade animation backward. The caller calls render each
 * frame, supplying the stacked position, and drops the toast once isFinished reports true.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import lombok.Getter;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.Stopwatch;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.gui2.NotificationIcon;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

@Getter
public class Notification implements ClientAccess {
    private final NotificationIcon icon;
    private final String text;
    private final long duration;
    private float posY;
    private final TimedAnimation animation = new TimedAnimation(300L, 1d, true, Easing.B_CUBIC);
    private final Stopwatch timer = new Stopwatch();

    public Notification(NotificationIcon icon, String text, long duration) {
        this.icon = icon;
        this.text = text;
        this.duration = duration;
        // The starting position comes from the window's method_4502 value, so the first few
        // renders glide from there toward targetY.
        this.posY = client.method_22683().method_4502();
        timer.restart();
    }

    public void render(GuiRenderState guiRenderState, float targetY) {
        // Eases by one eighth of the remaining distance per frame, so the speed depends on the
        // frame rate and the toast never lands exactly on targetY.
        posY = lerp(posY, targetY);
        float textWidth = MsdfFonts.bodyFont.getWidth(text, 9.0f);
        float iconWidth = MsdfFonts.iconFont.getWidth(icon.icon(), 8.0f);
        // The icon is drawn 1 unit in and the text 4 units after the icon, so the extra 7 leaves a
        // small trailing margin; the whole width is then centered on the window.
        float width = textWidth + iconWidth + 7;
        float centerX = client.method_22683().method_4486() / 2f - width / 2f;

        // This runs on every frame after expiry; setting the direction again only keeps the
        // animation heading toward 0.
        if (timer.hasElapsed(duration)) {
            animation.setForward(false);
        }

        float progress = animation.getValue();
        // The shadow alpha follows the animation value, floored at 0, so the backdrop fades in and
        // out together with the text.
        Color shadowColor = ColorUtil.getShadowColor(Math.max(0, Math.round(255.0f * progress)));
        float x = centerX - 2.5f;
        float y = posY - 2.5f;
        float innerWidth = width + 5;
        float radius = 20;

        boolean outline = true;
        float blurStrength = 11f;
        float blurStrength2 = 175f;
        float cutStrength = 0f;
        float alpha = 0.19f;

        RenderUtil.drawBlurRect(guiRenderState.getContext().method_51448(), x, y, innerWidth, 15, new CornerRadius(radius), new ColorFill(shadowColor), 2.5f, 22.0f, blurStrength, blurStrength2, outline, cutStrength, alpha);

        RenderUtil.drawText(guiRenderState.getContext().method_51448(), MsdfFonts.bodyFont.withSize(9.0f), text, centerX + iconWidth + 4, posY - 0.5f, new Color(255, 255, 255, (int) (255f * progress)));
        RenderUtil.drawText(guiRenderState.getContext().method_51448(), MsdfFonts.iconFont.withSize(8.0f), icon.icon(), centerX + 1, posY + 1, new Color(255, 255, 255, (int) (255f * progress)));
    }

    /**
     * Example: from 100 toward 20 the first call gives 100 + (20 - 100) / 8 = 90, and the next
     * gives 81.25.
     */
    public float lerp(float posY, float targetY) {
        return posY + (targetY - posY) / 8f;
    }


    /**
     * Both conditions must hold, so an expired toast stays in the list until its fade has dropped
     * below 0.01 and is never cut off mid-fade.
     */
    public boolean isFinished() {
        return timer.hasElapsed(duration) && animation.getValue() < 0.01f;
    }
}
