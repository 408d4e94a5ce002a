/*
 * Draws a HUD panel that lists the local player's active effects, with an icon, a cleaned name, a
 * level label and a remaining-time label on each row. onHudRender takes one of two paths. When
 * blur is on with the DEFAULT element style, drawing is handed to HudRenderer.renderEffects and
 * only the scaling and bounds are handled here. Otherwise it measures every row, sizes and
 * animates the panel, draws the background and header, and then draws each row. The time labels go
 * through per-effect TextTransition objects, which drawTimedText animates by sliding only the
 * changed characters. Fade, size, row count and the transition map are kept across frames, so
 * results depend on earlier calls.
 */
package ru.seltaro.crystallvisual.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1074;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1921;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.StringUtils;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.chat2.TextCleaner;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import unkw.visualtest.client.hud.HudRenderer;

public class PotionEffectsHud extends HudElement {
    /**
     * Scale factor for the panel; the code also writes the same value as a literal in the scale
     * and bounds math.
     */
    private static final float SCALE = 0.82365F;
    private final AnimatedFloat widthAnimation    = new AnimatedFloat(Easing.DEFAULT);
    private final AnimatedFloat heightAnimation   = new AnimatedFloat(Easing.DEFAULT);
    /**
     * Fade shared by both paths: it moves toward 1 while there is something to show and toward 0
     * otherwise, with 200 ms per change.
     */
    private final AnimatedFloat fadeAnimation2     = new AnimatedFloat(Easing.DEFAULT);
    /**
     * Set again when the fade reaches 0, so the next time the panel appears it jumps straight to
     * its size instead of growing from the old one.
     */
    private boolean firstFrame = true;
    /**
     * Row count returned by HudRenderer.renderEffects and used only on the delegated path. The
     * fade and pivot are computed before it is updated, so they use the count from the previous
     * frame.
     */
    private int          rowCount;
    /**
     * One TextTransition per effect key (see getPotionKey). Keys whose effect was not drawn this
     * frame are removed after the row loop.
     */
    private final Map<String, TextTransition> progressByKey = new LinkedHashMap<>();
    /**
     * Maps the raw name string to its TextCleaner result, so each distinct name is cleaned only
     * once.
     */
    private final Map<String, String> nameCache = new HashMap<>();
    private static final float ICON_SIZE2 = 12.0F;
    private static final float PADDING          = 2.0F;
    /**
     * Level labels looked up by level number. Entries 1 to 5 cover levels 1 to 5, and entry 0 is
     * the same string that formatAmplifier returns for levels of 0 or less.
     */
    private static final String[] ROMAN_NUMERALS  = {
            StringDecoder.decode(3),
            StringDecoder.decode(511),
            StringDecoder.decode(578),
            StringDecoder.decode(579),
            StringDecoder.decode(580),
            StringDecoder.decode(581)
    };

    public PotionEffectsHud() {
        super(StringDecoder.decode(575));
    }

    /**
     * An effect with no end gets a fixed label. Otherwise the tick count is split at 1200 per
     * minute and 20 per second. For example, 1250 ticks gives 1 minute and 50 leftover ticks,
     * which is 2 seconds, so the label is "1:02".
     */
    private static String formatDuration(class_1293 effect) {
        if (effect.method_48559())
            return StringDecoder.decode(576);
        int ticks = effect.method_5584();
        int minutes = ticks / 1200;
        int seconds = (ticks % 1200) / 20;
        return seconds < 10 ? minutes + ":0" + seconds : minutes + ":" + seconds;
    }

    /**
     * Takes the amplifier plus one. Level 1 maps to ROMAN_NUMERALS[1], levels up to 5 use the
     * table, and 6 or more are printed as plain digits.
     */
    private static String formatAmplifier(int level) {
        if (level <= 0)
            return StringDecoder.decode(3);
        return level < ROMAN_NUMERALS.length ? ROMAN_NUMERALS[level] : String.valueOf(level);
    }

    /**
     * Scales each RGB channel by 0.7 and keeps alpha; for example red (255,0,0) becomes (179,0,0),
     * since 178.5 rounds up.
     */
    private Color darken(Color color) {
        return new Color(
                Math.round(color.getRed() * 0.7F),
                Math.round(color.getGreen() * 0.7F),
                Math.round(color.getBlue() * 0.7F),
                color.getAlpha()
        );
    }

    /**
     * Whether the panel should fade in: always while the HUD editor is open, otherwise only when
     * the player object exists and its effect collection is not empty.
     */
    private boolean subscribe2() {
        if (HudEditorScreen.isHudScreenOpen())
            return true;
        return this.client.field_1724 != null && !this.client.field_1724.method_6026().isEmpty();
    }

    @Override
    public void onHudRender(GuiRenderState hudRenderEvent) {
        // Nothing is drawn, and no fade or size animation advances, while outside a world or fully
        // hidden.
        if (isNotInWorld() || isFullyHidden()) {
            return;
        }
        // Delegated path: HudRenderer draws the rows, and this branch only scales them about a
        // pivot and records bounds.
        if (BlurUtil.isBlurEnabled() && BlurUtil.getStyle() == BlurUtil.ElementStyle.DEFAULT) {
            float scaledX = getScaledX();
            float scaledY = getScaledY();
            class_4587 matrices = hudRenderEvent.getContext().method_51448();
            float prevScale = pushScale(matrices, scaledX, scaledY);
            float fade = fadeAnimation2.update(rowCount > 0 ? 1.0F : 0.0F, 200L);
            float anchorSet = this.fadeAnimation.getValue() * this.getBaseScale() * 0.82365F * fade;
            // Clamped above zero so the matrix never gets a zero scale, even when a fade value is
            // 0.
            float scale = Math.max(0.0001F, anchorSet);
            // The pivot x is half the 123.5475 bounds width set below; the pivot y uses the row
            // count from the previous frame.
            float cx = scaledX + 61.77375F;
            float cy = scaledY + (float) Math.max(1, rowCount) * 0.82365F / 2.0F;
            matrices.method_22903();
            matrices.method_46416(cx, cy, 0.0F);
            matrices.method_22905(scale, scale, 1.0F);
            matrices.method_46416(-cx, -cy, 0.0F);
            // Renders inside the translate-scale-translate bracket so the rows grow from the
            // pivot. The returned row count is stored for the next frame.
            this.rowCount = HudRenderer.renderEffects(hudRenderEvent.getContext(), this.client, Math.round(scaledX), Math.round(scaledY));
            matrices.method_22909();
            popScale(matrices);
            if (this.rowCount > 0) {
                // Bounds are only updated when rows exist, so with no rows the element keeps its
                // last bounds.
                setBoundsScaled(scaledX, scaledY, 123.5475F, (float) this.rowCount * 0.82365F, prevScale);
            }
            super.onHudRender(hudRenderEvent);
            return;
        }

        boolean show         = this.subscribe2();
        float   fadeProgress = this.fadeAnimation2.update(show ? 1.0F : 0.0F, 200L);
        // Fully faded out: stop here and mark the next visible frame as the first, so the size
        // jumps instead of easing in.
        if (fadeProgress <= 0.0F) {
            this.firstFrame = true;
            return;
        } else {
            Collection<class_1293> effects;
            boolean inEditor = HudEditorScreen.isHudScreenOpen();
            // In the editor, three sample effects are shown when the player has none, so the panel
            // can still be placed. Outside the editor the player's own collection is read.
            if (inEditor) {
                if (this.client.field_1724 != null && !this.client.field_1724.method_6026().isEmpty()) {
                    effects = this.client.field_1724.method_6026();
                } else {
                    // Sample effects shown in the HUD editor when the player has none
                    ArrayList<class_1293> preview = new ArrayList<>();
                    preview.add(new class_1293(class_1294.field_5904, 1200, 1));
                    preview.add(new class_1293(class_1294.field_5910, 600, 0));
                    preview.add(new class_1293(class_1294.field_5918, 3600, 0));
                    effects = preview;
                }
            } else {
                effects = this.client.field_1724.method_6026();
            }

            float scaledX      = this.getScaledX();
            float scaledY      = this.getScaledY();
            float basePadding  = 6.0F;
            float textSize     = 7.0F;
            float rowHeight    = 13.0F;
            float titleHeight  = 7.5F;
            float panelWidth   = 80.0F;

            // Holds one row's strings and their measured widths, so each value is measured once
            // and reused when the row is drawn.
            final class PotionEntry {
                private final class_1293 effect;
                private final String name;
                private final String level;
                private final String duration;
                private final float nameWidth;
                private final float levelWidth;
                private final float timeWidth;

                PotionEntry(class_1293 effect, String name, String level, String duration,
                            float nameWidth, float levelWidth, float timeWidth) {
                    this.effect = effect;
                    this.name = name;
                    this.level = level;
                    this.duration = duration;
                    this.nameWidth = nameWidth;
                    this.levelWidth = levelWidth;
                    this.timeWidth = timeWidth;
                }

                public class_1293 effect() {
                    return effect;
                }

                public String name() {
                    return name;
                }

                public String level() {
                    return level;
                }

                public String duration() {
                    return duration;
                }

                public float nameWidth() {
                    return nameWidth;
                }

                public float levelWidth() {
                    return levelWidth;
                }

                public float timeWidth() {
                    return timeWidth;
                }

                @Override
                public final boolean equals(Object o) {
                    if (this == o) return true;
                    return o instanceof PotionEntry that &&
                            java.util.Objects.deepEquals(effect, that.effect) &&
                            java.util.Objects.deepEquals(name, that.name) &&
                            java.util.Objects.deepEquals(level, that.level) &&
                            java.util.Objects.deepEquals(duration, that.duration) &&
                            java.util.Objects.deepEquals(nameWidth, that.nameWidth) &&
                            java.util.Objects.deepEquals(levelWidth, that.levelWidth) &&
                            java.util.Objects.deepEquals(timeWidth, that.timeWidth);
                }

                @Override
                public final int hashCode() {
                    return java.util.Objects.hash(effect, name, level, duration, nameWidth, levelWidth, timeWidth);
                }

                @Override
                public final String toString() {
                    return "PotionEntry[" +
                            "effect=" + effect + ", " +
                            "name=" + name + ", " +
                            "level=" + level + ", " +
                            "duration=" + duration + ", " +
                            "nameWidth=" + nameWidth + ", " +
                            "levelWidth=" + levelWidth + ", " +
                            "timeWidth=" + timeWidth + "]";
                }
            }

            ArrayList<PotionEntry> entries = new ArrayList<>(effects.size());

            for (class_1293 effect : effects) {
                class_1291 effectType = effect.method_5579().comp_349();
                // The cache key is the raw string, and the cached value is the cleaned name that
                // gets measured and drawn.
                String name = this.nameCache.computeIfAbsent(effectType.method_5560().getString(), TextCleaner::clean);
                String level = formatAmplifier(effect.method_5578() + 1);
                String duration = formatDuration(effect);
                float nameWidth = MsdfFonts.bodyFont.measureWidth(name, textSize);
                float levelWidth = level.isEmpty() ? 0.0F : MsdfFonts.bodyFont.measureWidth(level, textSize);
                float durationWidth = MsdfFonts.bodyFont.measureWidth(duration, textSize);
                entries.add(new PotionEntry(effect, name, level, duration, nameWidth, levelWidth, durationWidth));
                // Row width is the 14-unit icon slot, the three text widths and four paddings. For
                // example, widths 40, 5 and 15 give 14+60+24=98, which widens the panel from 80 to
                // 98.
                float entryWidth = 14.0F + nameWidth + levelWidth + durationWidth + basePadding * 4.0F;
                if (entryWidth > panelWidth) {
                    panelWidth = entryWidth;
                }
            }

            String title = class_1074.method_4662(StringDecoder.decode(519));
            String iconGlyph = StringDecoder.decode(148);
            float iconSize = 8.0F;
            Font iconFont = MsdfFonts.iconFont;
            float iconWidth = iconFont.measureWidth(iconGlyph, iconSize);
            // The header width adds 4 units of slack after the title, plus the icon and two
            // paddings. The wider of the rows and the header is then given side padding, so 98
            // becomes 110.
            float headerIconWidth = MsdfFonts.labelFont.measureWidth(title, titleHeight) + 4.0F;
            float headerWidth = headerIconWidth + iconWidth + basePadding * 2.0F;
            float contentWidth = Math.max(panelWidth, headerWidth);
            panelWidth = contentWidth + basePadding * 2.0F;
            // Height is the 16-unit header, 13 per row and 5 at the bottom. Three effects give
            // 16+39+5=60, and an empty list while fading out gives 21.
            float customHeight = 16.0F + (float) effects.size() * rowHeight + (basePadding - 1.0F);
            float targetWidth = panelWidth;
            float targetHeight = customHeight;
            // A 1 ms duration makes the first frame after appearing snap to the target size.
            long animationDuration = this.firstFrame ? 1L : 200L;
            // cornerRadius and cornerSoftness hold the animated panel width and height; every
            // layout step below uses them that way.
            float cornerRadius = this.widthAnimation.update(targetWidth, animationDuration);
            float cornerSoftness = this.heightAnimation.update(targetHeight, animationDuration);
            this.firstFrame = false;
            // In the editor the animation is bypassed, so the drawn size and bounds always match
            // the content.
            if (inEditor) {
                cornerRadius = targetWidth;
                cornerSoftness = targetHeight;
            }

            // The fade is turned into a 0 to 255 alpha, so a fade of 0.5 gives round(127.5)=128.
            int textAlpha = Math.max(0, Math.min(255, Math.round(255.0F * fadeProgress)));
            float shadowAlpha = pushScale(hudRenderEvent.getContext().method_51448(), scaledX, scaledY);

            hudRenderEvent.getContext().method_51448().method_22903();
            float[] pos2 = getDefaultOffset();
            // The scale factor combines the inherited fade, this element's fade, the base scale
            // and SCALE. It is applied about the panel centre plus the default offset.
            float deg = fadeAnimation.getValue() * fadeProgress * getBaseScale() * 0.82365F;
            float pivotX = scaledX + cornerRadius / 2.0F + pos2[0];
            float pivotY = scaledY + cornerSoftness / 2.0F + pos2[1];
            hudRenderEvent.getContext().method_51448().method_46416(pivotX, pivotY, 0.0F);
            hudRenderEvent.getContext().method_51448().method_22905(deg, deg, 1.0F);
            hudRenderEvent.getContext().method_51448().method_46416(-pivotX, -pivotY, 0.0F);

            boolean blurEnabled = BlurUtil.isBlurEnabled();
            // Blur and shadow backgrounds are both drawn 2 units smaller than the animated size in
            // each direction.
            float panelRadius = BlurUtil.computeRadius(cornerRadius - 2.0F, cornerSoftness - 2.0F);
            Color accentColor = ColorUtil.getMainColor();
            if (blurEnabled) {
                BlurUtil.renderBlurPanel(hudRenderEvent.getContext().method_51448(), scaledX, scaledY, cornerRadius - 2.0F, cornerSoftness - 2.0F, panelRadius, fadeProgress);
            } else {
                Color background = ColorUtil.getShadowColor(255);
                RenderUtil.drawRoundedPanel(hudRenderEvent.getContext().method_51448(), scaledX, scaledY, cornerRadius - 2.0F, cornerSoftness - 2.0F, new CornerRadius(10.0F), new ColorFill(background), 2.5F, 22.0F, 11.0F, 175.0F, true, 0.0F, 0.19F);
            }

            float headerTextX = scaledX + basePadding;
            MsdfFonts.TextMetrics.apply(titleHeight);
            // Centres the icon glyph vertically in an 18-unit header band, using the icon font's
            // height at size 8.
            float iconPadding = 18.0F - iconFont.getHeight(iconSize);
            float headerTextY = scaledY + iconPadding / 2.0F;
            Color iconColor = blurEnabled ? BlurUtil.getBlurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);
            Color headerColor = blurEnabled ? BlurUtil.getBlurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);

            RenderUtil.drawString(hudRenderEvent.getContext().method_51448(), MsdfFonts.labelFont.scaled(titleHeight), title, headerTextX, scaledY + basePadding - 1.0F, headerColor);

            // The icon is right-aligned, so its x depends on the animated width and slides as the
            // panel resizes.
            drawText(hudRenderEvent.getContext(), MsdfFonts.iconFont, iconSize, iconGlyph, scaledX + cornerRadius - basePadding - iconWidth, headerTextY, iconColor);
            float accentY = scaledY + 18.0F - 2.0F;
            // The accent line runs from the title start to the right padding and is skipped if the
            // panel is too narrow to leave a positive length. Its alpha is 110 scaled by the fade.
            float shadowMinWidth = scaledX + cornerRadius - basePadding - headerTextX;
            if (shadowMinWidth > 0.0F) {
                RenderUtil.drawHorizontalBar(hudRenderEvent.getContext().method_51448(),
                        headerTextX, accentY,
                        shadowMinWidth, 0.8F, 0.4F,
                        ColorUtil.withAlpha(accentColor, Math.round(110.0F * fadeProgress)));
            }

            float rowOffset = 18.0F;
            ColorUtil.getBrightColorWithAlpha(255);
            HashSet<String> seenKeys = new HashSet<>();

            for (PotionEntry entry : entries) {
                class_1293 effect = entry.effect();
                float rowY = scaledY + rowOffset;
                // Text is centred in the 13-unit row and raised 2 units. The 12-unit icon sits
                // (13-12)/2-1 = -0.5 units from the row top.
                float iconOffsetY = scaledY + rowOffset + (rowHeight - textSize) / 2.0F - 2.0F;
                this.drawPotionIcon(hudRenderEvent.getContext(), effect,
                        scaledX + basePadding,
                        rowY + (rowHeight - 12.0F) / 2.0F - 1.0F, ICON_SIZE2, textAlpha);
                float textClusterX = scaledX + basePadding + 12.0F + 2.0F;
                String level = entry.level();
                String duration = entry.duration();
                // The x where the time label starts: right edge minus padding, the time width and
                // a 2-unit gap. The name and level have to fit to the left of it.
                float maxTextWidth = scaledX + cornerRadius - basePadding - entry.timeWidth() - 2.0F;
                float textUsableWidth = level.isEmpty() ? 0.0F : entry.levelWidth() + 2.0F;
                // The name's width budget leaves a 4-unit gap and, when a level label exists, its
                // width plus 2. trimText cuts the name to fit that budget.
                float nameLimit = maxTextWidth - textClusterX - 4.0F - textUsableWidth;
                String name = trimText(MsdfFonts.bodyFont, entry.name(), textSize, nameLimit);
                Color textPrimary = blurEnabled ? BlurUtil.getBlurColor(textAlpha) : ColorUtil.getBrightColorWithAlpha(textAlpha);
                drawText(hudRenderEvent.getContext(), MsdfFonts.bodyFont, 7.0F, name, textClusterX, iconOffsetY, textPrimary);
                if (!level.isEmpty()) {
                    // The level is placed after the trimmed name's measured width, not the full
                    // name, so it stays attached to the visible text.
                    float levelX = textClusterX + MsdfFonts.bodyFont.measureWidth(name, textSize) + 2.0F;
                    Color levelColor = ColorUtil.createClampedColor(ColorUtil.getAnimatedColor().getRed(), ColorUtil.getAnimatedColor().getGreen(), ColorUtil.getAnimatedColor().getBlue(), textAlpha);
                    drawText(hudRenderEvent.getContext(), MsdfFonts.bodyFont, 7.0F, level, levelX, iconOffsetY, levelColor);
                }

                boolean blurActive = BlurUtil.isDimmed();
                // Colour rule: an effect with no end is cyan, under 200 ticks (10 s) red, under
                // 600 ticks (30 s) orange, and anything else light gray. When dimmed, the first
                // three are darkened by 0.7 and the last uses the blur accent colour.
                Color durationColor = entry.effect().method_48559() ? (blurActive ? this.darken(Color.CYAN) : Color.CYAN)
                        : entry.effect().method_5584() < 200 ? (blurActive ? this.darken(Color.RED) : Color.RED)
                        : entry.effect().method_5584() < 600 ? (blurActive ? this.darken(Color.ORANGE) : Color.ORANGE)
                        : (blurActive ? BlurUtil.getAccentColor(textAlpha) : Color.LIGHT_GRAY);

                String durationKey = this.getPotionKey(entry.effect());
                // The transition is created with the current label, so a new row starts without
                // animating. Later setValue calls start a 220 ms roll whenever the label changes.
                TextTransition duration2 = this.progressByKey.computeIfAbsent(durationKey, (key) -> new TextTransition(220L, Easing.DEFAULT, duration));
                duration2.setValue(duration);
                seenKeys.add(durationKey);
                this.drawTimedText(hudRenderEvent.getContext(), duration2, maxTextWidth, iconOffsetY, ColorUtil.createClampedColor(durationColor.getRed(), durationColor.getGreen(), durationColor.getBlue(), textAlpha), rowHeight * 0.6F, MsdfFonts.bodyFont, textSize);
                rowOffset += rowHeight;
            }

            // Drops transitions for effects not drawn this frame, so a returning effect starts
            // fresh and the map does not grow.
            this.progressByKey.keySet().removeIf(key -> !seenKeys.contains(key));
            hudRenderEvent.getContext().method_51448().method_22909();
            popScale(hudRenderEvent.getContext().method_51448());
            // Bounds use the animated size and the value returned by pushScale, so the editor hit
            // area follows the resize.
            setBoundsScaled(scaledX, scaledY, cornerRadius, cornerSoftness, shadowAlpha);
            super.onHudRender(hudRenderEvent);
        }
    }

    /**
     * The key joins the type id and the raw amplifier, so two effects of the same type and
     * amplifier share one transition.
     */
    private String getPotionKey(class_1293 effect) {
        class_1291 type = (effect.method_5579().comp_349());
        String typeName = type != null ? type.method_5567() : StringDecoder.decode(577);
        return typeName + ":" + effect.method_5578();
    }

    // Rolls the changed middle part of the text from the previous value to the current one
    private void drawTimedText(
            class_332 context,
            TextTransition animation,
            float baseX,
            float baseY,
            Color color,
            float scale,
            Font font,
            float textHeight
    ) {
        // When no roll is running, the current label is drawn as a single string.
        boolean isRunning = animation.isRunning();
        float progress = animation.getProgress();
        if (!isRunning) {
            drawText(context, MsdfFonts.bodyFont, 7.0F, animation.getCurrent(), baseX, baseY, color);
            return;
        }
        float eased = Math.max(0.0F, Math.min(1.0F, progress));
        int fullAlpha = color.getAlpha();
        // Cross-fade: the old middle loses alpha as the new one gains it. At progress 0.25 and
        // alpha 200, the old part gets 150 and the new part 50.
        int oldAlpha = Math.round((float) fullAlpha * (1.0F - eased));
        int newAlpha = Math.round((float) fullAlpha * eased);
        Color oldColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), oldAlpha);
        Color newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), newAlpha);
        // The old middle moves up by up to scale units while the new one rises from scale units
        // below into place; scale is 0.6 of the row height, which is 7.8.
        float oldY = baseY - scale * eased;
        float newY = baseY + scale * (1.0F - eased);
        String oldVal = animation.getPrevious();
        String newVal = animation.getCurrent();
        // Only the characters between the shared start and end move. For example, going from
        // "1:09" to "1:08" shares "1:0", so only the last digit rolls.
        int prefix = StringUtils.commonPrefixLength(oldVal, newVal);
        int suffix = StringUtils.commonSuffixLength(oldVal, newVal, prefix);
        String prefixText = StringUtils.substring(newVal, 0, prefix);
        String oldMid = StringUtils.substring(oldVal, prefix, oldVal.length() - suffix);
        String newMid = StringUtils.substring(newVal, prefix, newVal.length() - suffix);
        String suffixText = StringUtils.substring(newVal, newVal.length() - suffix, newVal.length());
        float prefixWidth = font.measureWidth(prefixText, textHeight);
        float newMidWidth = font.measureWidth(newMid, textHeight);
        float oldMidWidth = font.measureWidth(oldMid, textHeight);
        float newMidX = baseX + prefixWidth;
        // Centres the old middle over the space of the new one, so a width change such as 9 to 10
        // stays visually aligned.
        float oldMidX = newMidX + (newMidWidth - oldMidWidth) / 2.0F;
        // Widths come from the font argument, but all four pieces are drawn with bodyFont at size
        // 7.
        drawText(context, MsdfFonts.bodyFont, 7.0F, prefixText, baseX, baseY, color);
        drawText(context, MsdfFonts.bodyFont, 7.0F, suffixText, newMidX + newMidWidth, baseY, color);
        drawText(context, MsdfFonts.bodyFont, 7.0F, oldMid, oldMidX, oldY, oldColor);
        drawText(context, MsdfFonts.bodyFont, 7.0F, newMid, newMidX, newY, newColor);
    }

    private void drawPotionIcon(class_332 drawContext, class_1293 effect, float x, float y, float size, int alpha) {
        if (effect == null || this.client == null) {
            return;
        }
        // Any exception while looking up or drawing the sprite is swallowed, so a failing icon
        // leaves only the text for that row.
        try {
            class_1058 sprite = this.client.method_18505().method_18663(effect.method_5579());
            if (sprite == null) {
                return;
            }
            // Puts the clamped alpha in the top byte and sets all 24 colour bits, giving white
            // tinted only by transparency.
            int tint = (Math.max(0, Math.min(255, alpha)) << 24) | 16777215;
            int drawSize = Math.max(1, Math.round(size));
            // Depth testing is off only for this draw and is turned back on right after it.
            RenderSystem.disableDepthTest();
            drawContext.method_52710(class_1921::method_62277, sprite, Math.round(x), Math.round(y), drawSize, drawSize, tint);
            RenderSystem.enableDepthTest();
        } catch (Exception ignored) {
        }
    }
}
