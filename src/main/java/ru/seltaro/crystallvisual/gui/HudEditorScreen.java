/*
 * Draws a bottom toggle bar listing HUD elements, with a fading title and hint above it, and flips
 * an element's enabled state when its segment is left-clicked. Each call of method_25394 rebuilds
 * the visible, ordered element list and sizes the segments, shrinking them to fit the screen
 * width. It then draws them and records each segment's rectangle in elementBounds, in step with
 * elements, so method_25402 can map a click back to its element by index. A shared fade animation
 * runs forward while open and backward after startClosing, and the first draw that sees progress
 * at or below 0.02 runs finishClosing. The bar's padded bounds are kept in static fields so
 * isMouseOverPanel can be asked about them while this screen is shown.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.module.impl.GuiOpenModule;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class HudEditorScreen extends class_437 {
    private final TimedAnimation fadeAnimation;
    /**
     * Parallel to elements: entry i here is the rectangle {x, y, width, height} of element i. Both
     * lists are cleared and refilled on every draw, so clicks always use the last drawn layout. If
     * the draw returned early, both lists are empty and clicks pass through to super.
     */
    private final List<float[]> elementBounds = new ArrayList<>();
    private final List<HudElement> elements = new ArrayList<>();
    /**
     * Keyed by element name and created lazily on first draw, so these animations survive across
     * frames and reopenings of the bar. Elements that share a name share one animation.
     */
    private final Map<String, TimedAnimation> hoverAnimations = new HashMap<>();
    /**
     * Sort key for the bar: elements are placed in this list's order, and names not in it go after
     * all listed ones.
     */
    private static final List<String> elementOrder = List.of(
            StringDecoder.decode(584), StringDecoder.decode(575), StringDecoder.decode(497),
            StringDecoder.decode(494), StringDecoder.decode(553), StringDecoder.decode(489),
            StringDecoder.decode(551), StringDecoder.decode(582), StringDecoder.decode(573),
            StringDecoder.decode(589), StringDecoder.decode(501), StringDecoder.decode(565)
    );
    /**
     * Set by startClosing; the actual close waits until the fade has run out.
     */
    private boolean closing;
    /**
     * Guards finishClosing so the module toggle and screen change happen at most once.
     */
    private boolean closed;
    // Bounds of the toggle bar from the last frame, padded by 4 on each side
    private static float panelX, panelY, panelWidth, panelHeight;

    public HudEditorScreen() {
        super(class_2561.method_43470(StringDecoder.decode(3600)));
        this.fadeAnimation = new TimedAnimation(220L, 1.0, true, Easing.EASE_OUT);
    }

    @Override
    protected void method_25426() {
        fadeAnimation.reset();
    }

    /**
     * Reads the client's current screen on each call, so it reflects whatever is open right now.
     */
    public static boolean isHudScreenOpen() {
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof class_408 || screen instanceof HudEditorScreen;
    }

    /**
     * The static bounds outlive the screen, so the current-screen check keeps stale bounds from
     * matching after it closes. Edges count as inside.
     */
    public static boolean isMouseOverPanel(double mouseX, double mouseY) {
        if (!(class_310.method_1551().field_1755 instanceof HudEditorScreen)) return false;
        return mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight;
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Clamping keeps every alpha derived from it within 0..255, e.g. 51 * 1.0 gives 51 for the
     * background.
     */
    private float getFadeProgress() {
        return Math.max(0.0f, Math.min(1.0f, this.fadeAnimation.getValue()));
    }

    /**
     * Two names get fixed labels. Otherwise the element's setting name is looked up as a
     * translation key, and a result equal to the key counts as no translation. With no setting or
     * no translation, the raw element name is returned.
     */
    private String resolveDisplayName(HudManager hudManager, HudElement hudElement) {
        String name = hudElement.getName();
        if (name.equals(StringDecoder.decode(582))) {
            return StringDecoder.decode(3601);
        }
        if (name.equals(StringDecoder.decode(589))) {
            return StringDecoder.decode(3602);
        }
        BooleanSetting setting = hudManager.getSettingFor(hudElement);
        if (setting != null) {
            String key = ((Setting) setting).getName();
            String translated = class_1074.method_4662(key, new Object[0]);
            if (!key.equals(translated)) {
                return translated;
            }
        }
        return hudElement.getName();
    }

    /**
     * Fixed labels for the twelve ordered names; one of them maps to its own string. Any other
     * name falls back to resolveDisplayName. Layout calls this up to twice per element and drawing
     * once more, so labels must stay stable within a frame.
     */
    private String getDisplayName(HudManager hudManager, HudElement hudElement) {
        String name = hudElement.getName();
        if (name.equals(StringDecoder.decode(584))) return StringDecoder.decode(3603);
        if (name.equals(StringDecoder.decode(575))) return StringDecoder.decode(3604);
        if (name.equals(StringDecoder.decode(497))) return StringDecoder.decode(3605);
        if (name.equals(StringDecoder.decode(494))) return StringDecoder.decode(3606);
        if (name.equals(StringDecoder.decode(553))) return StringDecoder.decode(3567);
        if (name.equals(StringDecoder.decode(489))) return StringDecoder.decode(3607);
        if (name.equals(StringDecoder.decode(551))) return StringDecoder.decode(3608);
        if (name.equals(StringDecoder.decode(582))) return StringDecoder.decode(3601);
        if (name.equals(StringDecoder.decode(573))) return StringDecoder.decode(3609);
        if (name.equals(StringDecoder.decode(589))) return StringDecoder.decode(3602);
        if (name.equals(StringDecoder.decode(565))) return StringDecoder.decode(565);
        return this.resolveDisplayName(hudManager, hudElement);
    }

    /**
     * Linear per-channel mix that drops alpha, so callers re-add it. For example, idle
     * (140,146,158) to green (76,217,124) at 0.5 gives (108,182,141), since 146 + 71 * 0.5 = 181.5
     * rounds to 182.
     */
    private static Color blendColor(Color from, Color to, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int red = Math.round(from.getRed() + (to.getRed() - from.getRed()) * clamped);
        int green = Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * clamped);
        int blue = Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * clamped);
        return new Color(red, green, blue);
    }

    /**
     * One name is hidden while BlurUtil blur is on. Another is shown only when InterfaceModule
     * reports blur enabled; the two checks come from different sources.
     */
    private boolean isElementVisible(HudElement hudElement) {
        String name = hudElement.getName();
        if (BlurUtil.isEnabled() && name.equals(StringDecoder.decode(501))) {
            return false;
        } else {
            return !name.equals(StringDecoder.decode(582)) || InterfaceModule.isBlurEnabled();
        }
    }

    /**
     * Black dim whose alpha (up to 51) sits in the top byte of the ARGB int; at fade 0.5, 25.5
     * rounds to 26.
     */
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float deltaTicks) {
        int alpha = Math.round(51.0f * this.getFadeProgress());
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, alpha << 24);
    }

    /**
     * Only raises the flag; the next draw reverses the fade and closes once it has faded out.
     */
    public void startClosing() {
        this.closing = true;
    }

    private void finishClosing() {
        if (this.closed) return;
        this.closed = true;
        // Toggle feedback is suppressed while the module is turned off, and the finally block
        // restores it even if setEnabled throws.
        var guiModule = CrystallVisual.getInstance().getModuleManager().getModule(GuiOpenModule.class);
        if (guiModule != null && guiModule.isToggled()) {
            CrystallVisual.getInstance().setSuppressToggleFeedback(true);
            try {
                guiModule.setEnabled(false);
            } finally {
                CrystallVisual.getInstance().setSuppressToggleFeedback(false);
            }
        }
        class_310 client = class_310.method_1551();
        // Clears the screen only if this editor is still current, so a screen opened meanwhile is
        // not replaced.
        if (client.field_1755 == this) {
            client.method_1507(null);
        }
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float deltaTicks) {
        // The direction is set on every draw, so calling startClosing at any point reverses the
        // fade from its current value.
        this.fadeAnimation.setForward(!this.closing);
        // Closing at 0.02 rather than exactly 0 avoids waiting on the easing tail.
        if (closing && this.getFadeProgress() <= 0.02f) {
            this.finishClosing();
            return;
        }

        super.method_25394(graphics, mouseX, mouseY, deltaTicks);
        float fade = this.getFadeProgress();
        boolean blurEnabled = BlurUtil.isEnabled();

        String expandedTitle = StringDecoder.decode(3610);
        float titleTextScale = 8.0f;
        // Adds 11 of padding on each side, matching the text offset of titlePanelX + 11.
        float titleWidth = MsdfFonts.TextMetrics.measureWidth(expandedTitle, titleTextScale) + 22.0f;
        float titleHeight = 18.0f;
        float titlePanelX = (float) (this.field_22789 - titleWidth) / 2.0f;
        // Slides in from 0 at fade 0 to 8 at full fade.
        float titlePanelY = 8.0f - (1.0f - fade) * 8.0f;
        if (blurEnabled) {
            BlurUtil.drawBlurPanel(graphics.method_51448(), titlePanelX, titlePanelY, titleWidth, titleHeight, BlurUtil.computeRadius(titleWidth, titleHeight), fade);
        }
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.TextMetrics.fontScale(titleTextScale), expandedTitle, titlePanelX + 11.0f, titlePanelY + (titleHeight - MsdfFonts.TextMetrics.textHeight(titleTextScale)) / 2.0f,
                blurEnabled ? BlurUtil.getTintColor(Math.round(255.0f * fade)) : new Color(255, 255, 255, Math.round(255.0f * fade)));

        // Cleared before the early returns below, so an empty or missing manager leaves no stale
        // click targets.
        this.elementBounds.clear();
        this.elements.clear();

        HudManager hudManager = CrystallVisual.getInstance().getHudManager();
        if (hudManager == null) {
            return;
        }

        List<HudElement> visibleElements = new ArrayList<>();
        for (HudElement hudElement : hudManager.getElements()) {
            if (this.isElementVisible(hudElement)) {
                visibleElements.add(hudElement);
            }
        }
        if (visibleElements.isEmpty()) {
            return;
        }

        // List.sort is stable, so elements with equal order indices, including all unlisted names,
        // keep the manager's order.
        visibleElements.sort((lhs, rhs) -> Integer.compare(HudEditorScreen.getOrderIndex(lhs), HudEditorScreen.getOrderIndex(rhs)));
        int count = visibleElements.size();

        float segmentHeight = 17.0f;
        float dotSize = 4.5f;
        float dotGap = 4.5f;
        float itemPadX = 8.0f;

        float textScale = 6.8f;
        float[] textWidths = new float[count];
        float totalWidth = 0.0f;
        // Each segment's width is dot + gap + text + two paddings, i.e. text width + 25 at base
        // sizes.
        for (int i = 0; i < count; i++) {
            textWidths[i] = MsdfFonts.BoldFont.measureWidth(this.getDisplayName(hudManager, visibleElements.get(i)), textScale);
            totalWidth += dotSize + dotGap + textWidths[i] + itemPadX * 2.0f;
        }
        float maxPanelW = this.field_22789 - 60.0f;
        // Everything shrinks by one factor and the text is measured again at the new scale. For
        // example, with a 760 screen the limit is 700, so a total of 875 gives 0.8: textScale
        // 5.44, padding 6.4, dot and gap 3.6.
        if (totalWidth > maxPanelW) {
            float scale = maxPanelW / totalWidth;
            textScale *= scale;
            itemPadX *= scale;
            dotGap *= scale;
            dotSize *= scale;
            totalWidth = 0.0f;
            for (int i = 0; i < count; i++) {
                textWidths[i] = MsdfFonts.BoldFont.measureWidth(this.getDisplayName(hudManager, visibleElements.get(i)), textScale);
                totalWidth += dotSize + dotGap + textWidths[i] + itemPadX * 2.0f;
            }
        }

        float panelX = (this.field_22789 - totalWidth) / 2.0f;
        // Bottom edge sits 50 above the screen bottom, and the bar drops by up to 8 while faded.
        float panelY = this.field_22790 - 50.0f - segmentHeight + (1.0f - fade) * 8.0f;
        float arc = BlurUtil.computeRadius(totalWidth, segmentHeight);

        String hintText = StringDecoder.decode(3611);
        float hintScale = 7.0f;
        float hintWidth = MsdfFonts.TextMetrics.measureWidth(hintText, hintScale);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.TextMetrics.fontScale(hintScale), hintText, (float) (this.field_22789 - hintWidth) / 2.0f, panelY - hintScale - 6.0f,
                blurEnabled ? BlurUtil.getTintColor(Math.round(190.0f * fade)) : new Color(210, 214, 222, Math.round(190.0f * fade)));

        // Three soft shadow layers drawn widest first, offset 1.5 down. At full fade i = 3 spreads
        // 6 with alpha 6, and i = 1 spreads 2 with alpha 18.
        for (int i = 3; i >= 1; i--) {
            float spread = i * 2.0f;
            RenderUtil.drawRoundedRect(graphics.method_51448(), panelX - spread, panelY - spread + 1.5f, totalWidth + spread * 2.0f, segmentHeight + spread * 2.0f, arc + spread,
                    new Color(0, 0, 0, Math.round(18.0f * fade / i)));
        }

        Color accent = ColorUtil.getMainColor();
        if (blurEnabled) {
            BlurUtil.drawBlurPanel(graphics.method_51448(), panelX, panelY, totalWidth, segmentHeight, arc, fade);
        } else {
            RenderUtil.drawRoundedRect(graphics.method_51448(), panelX, panelY, totalWidth, segmentHeight, arc, ColorUtil.getShadowColor(Math.round(175.0f * fade)));
        }
        RenderUtil.drawRoundedRectOutline(graphics.method_51448(), panelX, panelY, totalWidth, segmentHeight, arc, 1.0f, new ColorFill(new Color(255, 255, 255, Math.round(45.0f * fade))));

        Color idleTextColor = new Color(140, 146, 158);
        Color activeGreen = new Color(76, 217, 124);

        float cursorX = panelX;
        for (int i = 0; i < count; i++) {
            HudElement hudElement = visibleElements.get(i);
            boolean active = hudManager.isElementEnabled(hudElement);
            float segmentWidth = dotSize + dotGap + textWidths[i] + itemPadX * 2.0f;
            boolean inside = MathUtil.isInsideRect(cursorX, panelY, segmentWidth, segmentHeight, mouseX, mouseY);
            // The starting state captures whether the element was enabled at creation, so an
            // element already on appears lit rather than animating in.
            TimedAnimation hoverAnimation = this.hoverAnimations.computeIfAbsent(hudElement.getName(), key -> new TimedAnimation(320L, 1.0, active, Easing.EASE_OUT));
            // Progress follows the enabled state; the pointer only adds glow below.
            hoverAnimation.setForward(active);
            float hoverProgress = Math.max(0.0f, Math.min(1.0f, hoverAnimation.getValue()));

            // Thin divider at each segment's left edge except the first, spanning the middle 48%
            // of the height.
            if (i > 0) {
                RenderUtil.drawRoundedRect(graphics.method_51448(), cursorX, panelY + segmentHeight * 0.26f, 1.0f, segmentHeight * 0.48f, 0.5f, new Color(255, 255, 255, Math.round(24.0f * fade)));
            }
            // The pointer alone gives 0.55 glow, so hovering a disabled segment at full fade gives
            // an accent alpha of round(42 * 0.55) = 23.
            float glowOpacity = Math.max(hoverProgress, inside ? 0.55f : 0.0f);
            if (glowOpacity > 0.01f) {
                float insetH = segmentHeight - 5.0f;
                RenderUtil.drawRoundedRect(graphics.method_51448(), cursorX + 2.5f, panelY + 2.5f, segmentWidth - 5.0f, insetH, insetH / 2.0f,
                        ColorUtil.withAlpha(accent, Math.round(42.0f * glowOpacity * fade)));
            }
            // Centers the dot, gap and text group; the left offset works out to itemPadX.
            float bulletX = cursorX + (segmentWidth - (dotSize + dotGap + textWidths[i])) / 2.0f;
            float dotCX = bulletX + dotSize / 2.0f;
            float dotCY = panelY + segmentHeight / 2.0f;
            if (hoverProgress > 0.01f) {
                // Three halo rings around the dot, sized dot + 7.8, 5.2 and 2.6, with alpha
                // 34/layer scaled by progress and fade.
                for (int layer = 3; layer >= 1; layer--) {
                    float ls = dotSize + layer * 2.6f;
                    RenderUtil.drawRoundedRect(graphics.method_51448(), dotCX - ls / 2.0f, dotCY - ls / 2.0f, ls, ls, ls / 2.0f,
                            new Color(activeGreen.getRed(), activeGreen.getGreen(), activeGreen.getBlue(), Math.round(34.0f * hoverProgress / layer * fade)));
                }
            }
            Color dotColor = HudEditorScreen.blendColor(idleTextColor, activeGreen, hoverProgress);
            RenderUtil.drawRoundedRect(graphics.method_51448(), dotCX - dotSize / 2.0f, dotCY - dotSize / 2.0f, dotSize, dotSize, dotSize / 2.0f, new Color(dotColor.getRed(), dotColor.getGreen(), dotColor.getBlue(), Math.round(238.0f * fade)));
            // Ranges from 160 when off to 248 when fully on, at full fade.
            int textAlpha = Math.round((160.0f + 88.0f * hoverProgress) * fade);
            Color textColor = blurEnabled ? BlurUtil.getTintColor(textAlpha) : new Color(255, 255, 255, textAlpha);
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.BoldFont.fontScale(textScale), this.getDisplayName(hudManager, hudElement), bulletX + dotSize + dotGap, panelY + (segmentHeight - MsdfFonts.BoldFont.textHeight(textScale)) / 2.0f, textColor);

            // Recorded in draw order, so index i here and in elements always refer to the same
            // segment.
            this.elementBounds.add(new float[]{cursorX, panelY, segmentWidth, segmentHeight});
            this.elements.add(hudElement);
            cursorX += segmentWidth;
        }
        // Stored with 4 of padding on every side for isMouseOverPanel.
        HudEditorScreen.panelX = panelX - 4.0f;
        HudEditorScreen.panelY = panelY - 4.0f;
        HudEditorScreen.panelWidth = totalWidth + 8.0f;
        HudEditorScreen.panelHeight = segmentHeight + 8.0f;
    }

    private static int getOrderIndex(HudElement hudElement) {
        int index = elementOrder.indexOf(hudElement.getName());
        // Unlisted names map to the list size and so sort after every listed name.
        return index < 0 ? elementOrder.size() : index;
    }

    /**
     * Only button 0 toggles, and the first segment containing the point wins. The new state is the
     * inverse of isElementEnabled; an element with a setting is updated through the setting and
     * setElementEnabled with the click position, otherwise directly. The click is consumed even
     * when the manager is null.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (int i = 0; i < this.elementBounds.size(); i++) {
                float[] bounds = this.elementBounds.get(i);
                if (MathUtil.isInsideRect(bounds[0], bounds[1], bounds[2], bounds[3], (float) mouseX, (float) mouseY)) {
                    HudManager hudManager = CrystallVisual.getInstance().getHudManager();
                    HudElement hudElement = this.elements.get(i);
                    if (hudManager != null) {
                        BooleanSetting setting = hudManager.getSettingFor(hudElement);
                        boolean newState = !hudManager.isElementEnabled(hudElement);
                        if (setting != null) {
                            setting.setValue(newState);
                            hudManager.setElementEnabled(setting, newState, (float) mouseX, (float) mouseY);
                        } else {
                            hudElement.setEnabled(newState);
                        }
                    }
                    return true;
                }
            }
        }
        // Other buttons, and clicks outside every segment, go to the default handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Starts the fade-out instead of closing at once; finishClosing does the rest.
     */
    public void method_25419() {
        this.startClosing();
    }
}
