/*
 * Shows a panel that lists enabled modules with a bound key, each row showing the name on the left
 * and the key on the right. onHudRender rebuilds the entries through buildEntries every 200 ms or
 * when the HUD editor opens or closes. It then eases width, height and alpha toward targets
 * computed from those entries, keeps the panel on screen and draws the header and rows. With blur
 * active, each key sits inside an outlined accent pill and a separator line is drawn under the
 * header; otherwise a shadowed panel holds plain key text. In the editor, two placeholder rows
 * appear when no module qualifies.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1074;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.ModuleManager;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class KeyBindsHud extends HudElement {
    /**
     * These three animations ease toward the target width, target height and visibility; each
     * frame calls update on them with a 200 ms duration.
     */
    private final AnimatedFloat widthAnimation = new AnimatedFloat(Easing.DEFAULT);
    private final AnimatedFloat heightAnimation = new AnimatedFloat(Easing.DEFAULT);
    private final AnimatedFloat alphaAnimation = new AnimatedFloat(Easing.DEFAULT);
    /**
     * Cached rows; null until the first render, then replaced by onHudRender whenever a rebuild is
     * due.
     */
    private List<KeyBindEntry> entries;
    /**
     * Wall-clock time after which the cached rows are rebuilt.
     */
    private long nextRefreshTime;
    /**
     * The editor state the cache was built for; a mismatch forces an immediate rebuild, so
     * placeholders appear or disappear at once.
     */
    private boolean lastArmorMode;

    public KeyBindsHud() {
        super(a.a.a.a.a.e.d(553));
    }

    /**
     * Collects one row for each enabled module whose key bind is set and not pending, skipping
     * InterfaceModule instances; every row added here is marked toggled. If the module manager is
     * null no modules are added, and showPlaceholder then adds two sample rows to the empty
     * result.
     */
    private List<KeyBindEntry> buildEntries(boolean showPlaceholder) {
        List<KeyBindEntry> result = new ArrayList<>();
        ModuleManager moduleManager = CrystallVisual.getInstance().getModuleManager();
        if (moduleManager != null) {
            for (Module module : moduleManager.getModuleList()) {
                ChargeState keyBind = module.getKeyBind();
                if (module instanceof InterfaceModule || keyBind == null || keyBind.isPending() || !module.isEnabled()) {
                    continue;
                }
                result.add(new KeyBindEntry(module.getTranslatedName(), keyBind.toString(), true));
            }
        }
        if (showPlaceholder && result.isEmpty()) {
            result.add(new KeyBindEntry(a.a.a.a.a.e.d(554), a.a.a.a.a.e.d(555), true));
            result.add(new KeyBindEntry(a.a.a.a.a.e.d(556), a.a.a.a.a.e.d(557), true));
        }
        return result;
    }

    /**
     * In the editor the panel shows even with no rows; otherwise it shows only when at least one
     * row exists.
     */
    private boolean shouldShow(List<KeyBindEntry> list) {
        if (HudEditorScreen.isHudScreenOpen()) {
            return true;
        }
        return !list.isEmpty();
    }

    @Override
    public void onHudRender(GuiRenderState event) {
        if (isHidden() || isBlocked()) {
            return;
        }
        boolean editorOpen = HudEditorScreen.isHudScreenOpen();
        long now = System.currentTimeMillis();
        // The entry list is rebuilt at most every 200 ms or when the editor state changes
        if (entries == null || editorOpen != lastArmorMode || now >= nextRefreshTime) {
            entries = buildEntries(editorOpen);
            lastArmorMode = editorOpen;
            nextRefreshTime = now + 200L;
        }
        List<KeyBindEntry> local = entries;
        boolean visible = shouldShow(local);
        float packetTargetAlpha = visible ? 1.0f : 0.0f;
        // Alpha eases toward 1 or 0; once it reaches 0 the method returns before drawing anything
        // and without updating the bounds.
        float rawAlpha = alphaAnimation.update(packetTargetAlpha, 200L);
        if (rawAlpha <= 0.0f) {
            return;
        }
        float originX = getScaledX();
        float originY = getScaledY();
        float padding = 6.0f;
        float titleSize = 7.5f;
        float detailSize = 6.5f;
        float textSize = 7.0f;
        float rowHeight = 13.0f;
        float pillPadding = 4.0f;
        // Width starts at 80 and grows to fit the widest row: name, key with 4px pill padding on
        // each side, and three paddings. E.g. a name of 40 and a key of 12 give 40+20+18 = 78, so
        // the width stays 80.
        float targetWidth = 80.0f;
        for (KeyBindEntry detail : local) {
            float detailWidth = MsdfFonts.bodyFont.width(detail.getName(), textSize);
            float keyTextWidth = MsdfFonts.bodyFont.width(detail.getKey(), detailSize);
            float pillWidth = keyTextWidth + pillPadding * 2.0f;
            float contentWidth = detailWidth + pillWidth + padding * 3.0f;
            if (contentWidth > targetWidth) {
                targetWidth = contentWidth;
            }
        }
        String title = class_1074.method_4662(a.a.a.a.a.e.d(520), new Object[0]);
        String toggle = a.a.a.a.a.e.d(558);
        float toggleSize = 8.0f;
        float toggleWidth = MsdfFonts.iconFont.width(toggle, toggleSize);
        float titleWidth = MsdfFonts.labelFont.width(title, titleSize);
        // The header (title, 4px gap, toggle icon and two paddings) can also set the width; two
        // more paddings are then added to whichever value is larger.
        targetWidth = Math.max(targetWidth, titleWidth + 4.0f + toggleWidth + padding * 2.0f);
        targetWidth += padding * 2.0f;
        float baseHeight = 16.0f;
        float extraSlack = padding - 1.0f;
        // 16px header, 13px per row and 5px slack: two rows give 16+26+5 = 47.
        float targetHeight = baseHeight + rowHeight * (float) local.size() + extraSlack;
        float animatedWidth = widthAnimation.update(targetWidth, 200L);
        float animatedHeight = heightAnimation.update(targetHeight, 200L);
        // In the editor the size jumps straight to its targets, so the drawn panel and its bounds
        // follow them without easing.
        if (editorOpen) {
            animatedWidth = targetWidth;
            animatedHeight = targetHeight;
        }
        float scale = getScaleFactor();
        // The clamp keeps the scaled panel fully on screen; Math.max prevents a negative limit
        // when the panel is wider or taller than the screen.
        float maxX = Math.max(0.0f, (float) client.method_22683().method_4486() - animatedWidth * scale);
        float maxY = Math.max(0.0f, (float) client.method_22683().method_4502() - animatedHeight * scale);
        float baseX = Math.max(0.0f, Math.min(originX, maxX));
        float baseY = Math.max(0.0f, Math.min(originY, maxY));
        int textAlpha = Math.max(0, Math.min(255, Math.round(255.0f * rawAlpha)));
        pushScale(event.getContext().method_51448(), baseX, baseY);
        event.getContext().method_51448().method_22903();
        float[] offset = getDefaultOffset();
        // rawAlpha is part of the scale, so while fading the panel also shrinks toward its centre.
        float scaleTotal = fadeAnimation.getValue() * rawAlpha * getScaleFactor();
        float cx = baseX + animatedWidth / 2.0f + offset[0];
        float cy = baseY + animatedHeight / 2.0f + offset[1];
        event.getContext().method_51448().method_46416(cx, cy, 0.0f);
        event.getContext().method_51448().method_22905(scaleTotal, scaleTotal, 1.0f);
        event.getContext().method_51448().method_46416(-cx, -cy, 0.0f);
        boolean blurEnabled = BlurUtil.isBlurActive();
        // The panel is drawn 2px narrower and shorter than the animated size, while the bounds set
        // at the end use the full size.
        float panelRadius = BlurUtil.blurRadius(animatedWidth - 2.0f, animatedHeight - 2.0f);
        Color accentColor = ColorUtil.getMainColor();
        Color panelColor = null;
        if (blurEnabled) {
            BlurUtil.drawBlur(event.getContext().method_51448(), baseX, baseY, animatedWidth - 2.0f, animatedHeight - 2.0f, panelRadius, rawAlpha);
        } else {
            panelColor = ColorUtil.getShadowColor(255);
            RenderUtil.drawPanel(event.getContext().method_51448(), baseX, baseY, animatedWidth - 2.0f, animatedHeight - 2.0f, new CornerRadius(10.0f), new ColorFill(panelColor), 2.5f, 22.0f, 11.0f, 175.0f, true, 0.0f, 0.19f);
        }
        float headerX = baseX + padding;
        float ptitleX = baseX + padding;
        // headerY is measured from baseY and centres the toggle icon vertically in the 18px header
        // band.
        float headerY = (baseHeight + 2.0f - MsdfFonts.iconFont.height(toggleSize)) / 2.0f;
        Color dtitleColor = blurEnabled ? BlurUtil.blurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);
        Color ptitleColor = blurEnabled ? BlurUtil.blurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);
        try {
            RenderUtil.drawText(event.getContext().method_51448(), MsdfFonts.labelFont.scaled(titleSize), title, ptitleX, baseY + padding - 1.0f, ptitleColor);
        } catch (Exception e) {
        }
        drawText(event.getContext(), MsdfFonts.iconFont, toggleSize, toggle, baseX + animatedWidth - padding - toggleWidth, baseY + headerY, dtitleColor);
        // The separator sits 16px below baseY, just under the header band.
        float separatorY = baseY + (baseHeight + 2.0f) - 2.0f;
        if (blurEnabled) {
            float separatorWidth = baseX + animatedWidth - padding - headerX;
            RenderUtil.drawRect(event.getContext().method_51448(), headerX, separatorY, separatorWidth, 0.8f, 0.4f, ColorUtil.withAlpha(accentColor, Math.round(110.0f * rawAlpha)));
        }
        // Rows start below the 18px header band; rowTop is measured from baseY.
        float rowTop = baseHeight + 2.0f;
        Color nameColor = blurEnabled ? BlurUtil.blurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);
        // In the plain style, key text uses the bright colour mixed with the opaque background at
        // a 0.35 ratio, then takes the fade alpha.
        Color keyTextColor = ColorUtil.mixColors(ColorUtil.getBrightColorWithAlpha(255), ColorUtil.getOpaqueBackgroundColor(), 0.35f);
        keyTextColor = ColorUtil.withAlpha(keyTextColor, textAlpha);
        for (KeyBindEntry detail : local) {
            // Text is centred in the 13px row and then moved up 2px; 7px text gives an offset of 3
            // - 2 = 1.
            float textY = baseY + rowTop + (rowHeight - textSize) / 2.0f - 2.0f;
            String bindString = detail.getKey();
            float keyWidth = MsdfFonts.bodyFont.width(bindString, detailSize);
            if (blurEnabled) {
                float pillHeight = rowHeight - 3.0f;
                float pillContentWidth = keyWidth + pillPadding * 2.0f;
                // A pill is never narrower than it is tall, so short keys get a near-square pill;
                // its right edge sits padding plus 1px inside the animated width.
                float pillWidth = Math.max(pillHeight, pillContentWidth);
                float pillX = baseX + animatedWidth - padding - pillWidth - 1.0f;
                float pillY = baseY + rowTop + (rowHeight - pillHeight) / 2.0f;
                float actualPillRadius = BlurUtil.blurRadius(pillWidth, pillHeight);
                // The radius is capped at half the pill height, so the ends are at most fully
                // round.
                float pillRadius = Math.min(actualPillRadius, pillHeight / 2.0f);
                // The name is trimmed so it ends 4px before the pill.
                float availableNameWidth = pillX - headerX - 4.0f;
                String displayName = trimText(MsdfFonts.bodyFont, detail.getName(), textSize, availableNameWidth);
                drawText(event.getContext(), MsdfFonts.bodyFont, textSize, displayName, headerX, textY, nameColor);
                RenderUtil.drawRect(event.getContext().method_51448(), pillX, pillY, pillWidth, pillHeight, pillRadius, ColorUtil.withAlpha(accentColor, Math.round(38.0f * rawAlpha)));
                RenderUtil.drawRectOutline(event.getContext().method_51448(), pillX, pillY, pillWidth, pillHeight, pillRadius, 0.8f, new ColorFill(ColorUtil.withAlpha(accentColor, Math.round(90.0f * rawAlpha))));
                float pillTextX = pillX + (pillWidth - keyWidth) / 2.0f;
                float pillTextY = pillY + (pillHeight - MsdfFonts.bodyFont.height(detailSize)) / 2.0f;
                try {
                    RenderUtil.drawText(event.getContext().method_51448(), MsdfFonts.bodyFont.scaled(detailSize), bindString, pillTextX, pillTextY, ColorUtil.withAlpha(accentColor, textAlpha));
                } catch (Exception e) {
                }
            } else {
                // In the plain style the key is right-aligned 2px further in than the padding, and
                // the name is trimmed to end 4px before it.
                float keyTextX = baseX + animatedWidth - padding - keyWidth - 2.0f;
                float availableNameWidth = keyTextX - headerX - 4.0f;
                String displayName = trimText(MsdfFonts.bodyFont, detail.getName(), textSize, availableNameWidth);
                drawText(event.getContext(), MsdfFonts.bodyFont, textSize, displayName, headerX, textY, nameColor);
                try {
                    RenderUtil.drawText(event.getContext().method_51448(), MsdfFonts.bodyFont.scaled(detailSize), bindString, keyTextX, textY, keyTextColor);
                } catch (Exception e) {
                }
            }
            rowTop += rowHeight;
        }
        event.getContext().method_51448().method_22909();
        popScale(event.getContext().method_51448());
        // The bounds report the clamped position and the animated size.
        setBoundsScaled(baseX, baseY, animatedWidth, animatedHeight, scale);
        super.onHudRender(event);
    }

    /**
     * An immutable row value with equals, hashCode and toString covering all three fields.
     */
    static final class KeyBindEntry {
        private final String name;
        private final String key;
        private final boolean toggled;

        KeyBindEntry(String name, String key, boolean toggled) {
            this.name = name;
            this.key = key;
            this.toggled = toggled;
        }

        @Override
        public final String toString() {
            return "KeyBindEntry[name=" + this.name + ", key=" + this.key + ", toggled=" + this.toggled + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.name, this.key, this.toggled);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof KeyBindEntry) {
                KeyBindEntry that = (KeyBindEntry) object;
                return Objects.deepEquals(this.name, that.name) && Objects.deepEquals(this.key, that.key) && Objects.deepEquals(this.toggled, that.toggled);
            }
            return false;
        }

        public String getName() {
            return this.name;
        }

        public String getKey() {
            return this.key;
        }

        public boolean getToggled() {
            return this.toggled;
        }
    }
}
