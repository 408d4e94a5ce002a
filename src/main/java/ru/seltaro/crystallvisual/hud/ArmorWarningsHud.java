/*
 * Keeps one static list of short warning texts and draws them as stacked rows, each fading in and
 * out on its own timer. addWarning can add to the list from anywhere. Each frame, onHudRender
 * checks every entry with updateWarning, removes entries that have fully faded, sizes a panel from
 * the widest text and draws one row per remaining entry. While the HUD editor is open and the list
 * is empty, a persistent sample entry is added; it stays for FADE_TIME after the editor closes.
 * Under the compact blur style the element draws HudRenderer.renderTargetInfo instead and does not
 * touch the warning list.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import unkw.visualtest.client.hud.HudRenderer;

public class ArmorWarningsHud extends HudElement {
    /**
     * How long a non-persistent warning stays visible after it is created, in milliseconds; its
     * fade-out starts once this has passed.
     */
    private static final long DISPLAY_TIME = 3500L;
    /**
     * How long the persistent editor sample stays visible after the editor closes, counted from
     * fadeStartTime.
     */
    private static final long FADE_TIME = 1000L;
    /**
     * Static, so every instance and the static addWarning share one list; addWarning keeps it at
     * four entries or fewer, oldest first.
     */
    private static final List<ArmorWarning> warnings = new ArrayList<>();

    public ArmorWarningsHud() {
        super(a.a.a.a.a.e.d(573));
    }

    public static void addWarning(String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        // Adding a text that is already listed removes the old entry first, so the warning moves
        // to the end and its timer restarts instead of showing twice.
        warnings.removeIf(warning -> warning.text.equals(text));
        warnings.add(new ArmorWarning(text));
        // The cap is four rows; when a fifth arrives, the oldest entry at index 0 is dropped.
        if (warnings.size() > 4) {
            warnings.remove(0);
        }
    }

    @Override
    public void onHudRender(GuiRenderState event) {
        if (isHidden() || isBlocked()) {
            return;
        }
        // Compact blur style: draws the target-info panel at the element position, scaled about
        // its top-left by the fade and the scale factor. The element only takes a 112x27 area when
        // that call reports it drew something.
        if (BlurUtil.isBlurActive() && BlurUtil.getStyle() == BlurUtil.ElementStyle.COMPACT) {
            float scaledX = getScaledX();
            float scaledY = getScaledY();
            class_4587 matrices = event.getContext().method_51448();
            float scale = pushScale(matrices, scaledX, scaledY);
            float totalScale = fadeAnimation.getValue() * getScaleFactor();
            matrices.method_22903();
            matrices.method_46416(scaledX, scaledY, 0.0f);
            matrices.method_22905(totalScale, totalScale, 1.0f);
            matrices.method_46416(-scaledX, -scaledY, 0.0f);
            boolean rendered = HudRenderer.renderTargetInfo(event.getContext(), client, Math.round(scaledX), Math.round(scaledY));
            matrices.method_22909();
            popScale(matrices);
            if (rendered) {
                setBoundsScaled(scaledX, scaledY, 112.0f, 27.0f, scale);
            }
            super.onHudRender(event);
            return;
        }
        boolean editorOpen = HudEditorScreen.isHudScreenOpen();
        // Gives the editor a persistent sample row to position; it is only added when no real
        // warnings exist.
        if (editorOpen && warnings.isEmpty()) {
            warnings.add(new ArmorWarning(a.a.a.a.a.e.d(574), true));
        }
        long now = System.currentTimeMillis();
        Iterator<ArmorWarning> iterator = warnings.iterator();
        while (iterator.hasNext()) {
            ArmorWarning warning = iterator.next();
            // Every frame the transition is driven toward visible or hidden. An entry is removed
            // only once it is hidden and its alpha is 0.01 or less, so each fade finishes before
            // removal.
            boolean visible = updateWarning(warning, editorOpen, now);
            warning.fadeTransition.setForward(visible);
            if (!visible && warning.fadeTransition.getValue() <= 0.01f) {
                iterator.remove();
            }
        }
        if (warnings.isEmpty()) {
            return;
        }
        float baseX = getScaledX();
        float baseY = getScaledY();
        float padding = 7.0f;
        float rowHeight = 19.0f;
        float rowGap = 5.0f;
        float textSize = 8.4f;
        float titleSize = 10.0f;
        String prefixText = a.a.a.a.a.e.d(177);
        float titleWidth = MsdfFonts.titleFont.width(prefixText, titleSize);
        float maxText = 0.0f;
        for (ArmorWarning warning : warnings) {
            maxText = Math.max(maxText, MsdfFonts.bodyFont.width(warning.text, textSize));
        }
        float screenWidth = client.method_22683().method_4486();
        // Width fits the title, a 6px gap, the widest text and padding on both sides, clamped to
        // 150..380; e.g. title 40 and text 120 give 40+120+6+14 = 180.
        float rawWidth = Math.max(150.0f, Math.min(380.0f, maxText + titleWidth + 6.0f + padding * 2.0f));
        // Keeps the panel at least 4px from both screen edges; the Math.max stops the upper bound
        // from falling below 4 on narrow screens.
        baseX = class_3532.method_15363(baseX, 4.0f, Math.max(4.0f, screenWidth - rawWidth - 4.0f));
        // Rows plus the gaps between them: three warnings give 3*19 + 2*5 = 67.
        float rawHeight = (float) warnings.size() * rowHeight + (float) Math.max(0, warnings.size() - 1) * rowGap;
        float scale = pushScale(event.getContext().method_51448(), baseX, baseY);
        event.getContext().method_51448().method_22903();
        float[] offset = getDefaultOffset();
        float totalScale = fadeAnimation.getValue() * getScaleFactor();
        // Scales about the panel centre, shifted by the default offset, so the fade animation
        // shrinks the panel toward its middle.
        float cx = baseX + rawWidth / 2.0f + offset[0];
        float cy = baseY + rawHeight / 2.0f + offset[1];
        event.getContext().method_51448().method_46416(cx, cy, 0.0f);
        event.getContext().method_51448().method_22905(totalScale, totalScale, 1.0f);
        event.getContext().method_51448().method_46416(-cx, -cy, 0.0f);
        float rowY = baseY;
        for (ArmorWarning warning : warnings) {
            float alpha = Math.max(0.0f, Math.min(1.0f, warning.fadeTransition.getValue()));
            // Skipping here also skips the rowY advance at the end of the loop, so later rows move
            // up into this slot.
            if (alpha <= 0.01f) {
                continue;
            }
            int alphaByte = Math.round(255.0f * alpha);
            if (BlurUtil.isBlurActive()) {
                BlurUtil.drawBlur(event.getContext().method_51448(), baseX, rowY, rawWidth, rowHeight, BlurUtil.blurRadius(rawWidth, rowHeight), alpha);
            } else {
                Color shadow = ColorUtil.getShadowColor(alphaByte);
                RenderUtil.drawPanel(event.getContext().method_51448(), baseX, rowY, rawWidth, rowHeight, new CornerRadius(9.0f), new ColorFill(shadow), 2.5f, 22.0f, 11.0f, 175.0f, true, 0.0f, 0.19f);
            }
            float textX = baseX + padding;
            float titleHeight = MsdfFonts.titleFont.height(titleSize);
            // The prefix is drawn in red and centred vertically in the 19px row.
            RenderUtil.drawText(event.getContext().method_51448(), MsdfFonts.titleFont.scaled(titleSize), prefixText, textX, rowY + (rowHeight - titleHeight) / 2.0f, new Color(255, 86, 86, alphaByte));
            float iconX = textX + titleWidth + 6.0f;
            float textHeight = MsdfFonts.bodyFont.height(textSize);
            boolean darkBlurMode = BlurUtil.isBlurActive() && BlurUtil.isDarkMode();
            Color textColor = darkBlurMode ? new Color(0, 0, 0, alphaByte) : new Color(255, 255, 255, alphaByte);
            // Space left for the text after the prefix, the gap and the right padding; longer
            // texts are cut to fit it.
            float maxLineWidth = rawWidth - (iconX - baseX) - padding;
            String line = ellipsize(warning.text, maxLineWidth, textSize);
            RenderUtil.drawText(event.getContext().method_51448(), MsdfFonts.bodyFont.scaled(textSize), line, iconX, rowY + (rowHeight - textHeight) / 2.0f, textColor);
            rowY += rowHeight + rowGap;
        }
        event.getContext().method_51448().method_22909();
        popScale(event.getContext().method_51448());
        setBoundsScaled(baseX, baseY, rawWidth, rawHeight, scale);
        super.onHudRender(event);
    }

    /**
     * Drops one character at a time from the end until the text plus the ellipsis fits maxWidth;
     * if no characters fit, only the ellipsis is returned. Each step measures the string again, so
     * the cost grows with text length.
     */
    private String ellipsize(String text, float maxWidth, float textSize) {
        if (MsdfFonts.bodyFont.width(text, textSize) <= maxWidth) {
            return text;
        }
        String ellipsis = a.a.a.a.a.e.d(484);
        String result = text;
        while (!result.isEmpty() && MsdfFonts.bodyFont.width(result + ellipsis, textSize) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ellipsis;
    }

    /**
     * Decides whether a warning should show at time now. In the editor every entry shows, and
     * persistent entries have their fade clock reset to -1, so the FADE_TIME countdown restarts on
     * the first frame after the editor closes. Regular warnings depend only on age: one created at
     * t is visible until t+3500.
     */
    private boolean updateWarning(ArmorWarning warning, boolean editorOpen, long now) {
        if (editorOpen) {
            if (warning.persistent) {
                warning.fadeStartTime = -1L;
            }
            return true;
        }
        // Persistent warnings stay visible for a short time after the editor is closed
        if (warning.persistent) {
            if (warning.fadeStartTime < 0L) {
                warning.fadeStartTime = now;
            }
            return now - warning.fadeStartTime < FADE_TIME;
        }
        return now - warning.createdTime < DISPLAY_TIME;
    }

    static final class ArmorWarning {
        final String text;
        final boolean persistent;
        final long createdTime;
        /**
         * -1 means the countdown has not started; updateWarning sets it on the first frame without
         * the editor.
         */
        long fadeStartTime;
        final TimedAnimation fadeTransition;

        ArmorWarning(String text) {
            this(text, false);
        }

        ArmorWarning(String text, boolean persistent) {
            this.createdTime = System.currentTimeMillis();
            this.fadeStartTime = -1L;
            // A 220 ms eased transition whose value is read as the row alpha when drawing.
            this.fadeTransition = new TimedAnimation(220L, 1.0, true, Easing.SMOOTH);
            this.text = text;
            this.persistent = persistent;
        }
    }
}
