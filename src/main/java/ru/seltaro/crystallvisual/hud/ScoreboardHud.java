/*
 * Draws the world's scoreboard as a rounded HUD panel. onHudRender rebuilds a cached
 * ScoreboardLayout at most every 50 ms and draws from that cache on the frames in between.
 * buildLayout picks the objective with findObjective, then sorts and limits its entries. It uses
 * hasMixedScores to decide whether the score column is shown and trimTitle to shorten text to a
 * width cap. measureLayoutWidth turns the layout into a panel width. ScoreboardLayout and
 * ScoreLine are immutable value holders passed between these steps. Background alpha and corner
 * radius are read from and written to InterfaceModule's shared settings rather than stored here.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class ScoreboardHud
extends HudElement {
    private static final int LINE_HEIGHT = 11;
    private static final float MIN_WIDTH = 132.0f;
    private static final float TEXT_INSET = 7.0f;
    private static final float INNER_GAP = 2.5f;
    private static final float SEPARATOR_WIDTH = 10.0f;
    private static final int GAP_WIDTH = 10;
    private ScoreboardLayout layout;
    private float layoutWidth;
    /**
     * Holds the time in milliseconds after which the cached layout must be rebuilt.
     */
    private long nextRebuildTime;

    public float getBackgroundAlpha() {
        return InterfaceModule.getBackgroundColor().getAlpha();
    }

    /**
     * Rounds the value and clamps it to 0–255 before storing it. For example, 300 becomes 255 and
     * 127.6 becomes 128.
     */
    public void setBackgroundAlpha(float v) {
        InterfaceModule.setBackgroundAlpha(Math.round(Math.max(0.0f, Math.min(255.0f, v))));
    }

    public float getCornerRadius() {
        return InterfaceModule.getBlurRadius();
    }

    public void setCornerRadius(float v) {
        InterfaceModule.setBlurRadius(v);
    }

    private final ColorSetting titleElement = new ColorSetting(StringDecoder.decode(583), new Color(0, 0, 0, 0));

    public ScoreboardHud() {
        super(StringDecoder.decode(582));
        this.getSettings().add(this.titleElement);
    }

    /**
     * Returns the configured accent colour only when its alpha exceeds 8. The default is fully
     * transparent, so an unconfigured element falls back to ColorUtil.getMainColor().
     */
    private Color saveConfig() {
        Color c = (Color)this.titleElement.getValue();
        if (c != null && (c.getAlpha() > 8)) {
            return c;
        }
        return ColorUtil.getMainColor();
    }

    @Override
    public void onHudRender(GuiRenderState event) {
        if (this.isNotInWorld() || this.isFullyHidden()) return;
        if (!InterfaceModule.isBlurEnabled()) return;
        if (this.isCosmeticsOverlayActive()) return;

            long now = System.currentTimeMillis();
            if (this.layout == null || now >= this.nextRebuildTime) {
                // The cap is 45% of the screen width divided by the element's scale. Once the
                // content is scaled back up, it covers at most 45% of the screen.
                float widthCap = (float)this.client.method_22683().method_4486() * 0.45f / this.getScaleFactor();
                this.layout = this.buildLayout(widthCap);
                // Clamp the measured content width to the 45%-of-screen cap.
                this.layoutWidth = Math.min(this.measureLayoutWidth(this.layout, this.layout.isShowScores()), widthCap);
                this.nextRebuildTime = now + 50L;
            }

            ScoreboardLayout cachedLayout = this.layout;
            if (cachedLayout.getEntries().isEmpty())
                return;

            boolean showScores = cachedLayout.isShowScores();

            // Width is content-driven (capped to 45% of the screen above),
            // height grows with the number of rows (title + entries), both
            // scaled by the HUD element's own scale.
            int unscaledX = Math.round(this.getScaledX());
            int unscaledY = Math.round(this.getScaledY());
            float scale = this.getScaleFactor();
            int unscaledWidth = Math.round(Math.max(132.0f, this.layoutWidth));
            // Each row takes 11 px, and the title adds one more row, plus 14 px above and 5 px
            // below. For example, 5 entries give 14 + 66 + 5 = 85.
            int unscaledHeight = Math.round(14.0f + (float)(LINE_HEIGHT * (cachedLayout.getEntries().size() + 1)) + 5.0f);
            int scaledWidth = Math.round((float)unscaledWidth * scale);
            int scaledHeight = Math.round((float)unscaledHeight * scale);
            // This push and the one for the content scale are matched by the two pops after the
            // rows.
            event.getContext().method_51448().method_22903();
            float[] panelOffset = getDefaultOffset();
            // Cap the x so the panel is never pushed past the right screen edge.
            int scaledX = Math.min(Math.round((float)unscaledX + panelOffset[0]),
                    Math.max(0, this.client.method_22683().method_4486() - scaledWidth));
            int scaledY = Math.round((float)unscaledY + panelOffset[1]);

            Color accentColor = this.saveConfig();
            Color baseColor = InterfaceModule.getBackgroundColor();

            // The radius is limited to half the shorter side so the corners cannot overlap. A 40
            // px tall panel allows at most 20.
            float panelRadius = Math.min(InterfaceModule.getBlurRadius() * scale, Math.max(0.0f, Math.min(scaledWidth, scaledHeight)) * 0.5f);

            // Layered panel: a translucent haze while the background is not
            // nearly opaque, then the base fill.
            if (baseColor.getAlpha() < 240)
                RenderUtil.drawBlur(event.getContext().method_51448(), scaledX, scaledY, scaledWidth, scaledHeight, panelRadius, 10.0f, ColorUtil.withAlpha(baseColor, Math.round((float)baseColor.getAlpha() * 0.55f)));
            RenderUtil.drawRoundedRect(event.getContext().method_51448(), scaledX, scaledY, scaledWidth, scaledHeight, panelRadius, baseColor);

            // Scale the content (accent bar, text, separators) around the
            // panel's top-left corner.
            event.getContext().method_51448().method_22903();
            event.getContext().method_51448().method_46416(scaledX, scaledY, 0.0f);
            event.getContext().method_51448().method_22905(scale, scale, 1.0f);
            event.getContext().method_51448().method_46416(-scaledX, -scaledY, 0.0f);

            // Inset the accent bar vertically so it stays clear of the rounded
            // corners: r - sqrt(r^2 - (r-3)^2) + 1.5, worked out in pre-scale
            // space since the enclosing matrix scales the result.
            float barInset = 2.5f;
            float r = scale > 0.0f ? panelRadius / scale : panelRadius;
            // With r = 12, this gives 12 − √63 + 1.5 ≈ 5.56. With r = 8, the result is about 3.26,
            // which the 4 px floor raises to 4.
            float d = Math.max(4.0f, (r - (float)Math.sqrt(Math.max(0.0f, 6.0f * r - 9.0f))) + 1.5f);
            RenderUtil.drawRoundedRect(event.getContext().method_51448(), (float)scaledX + 3.0f, (float)scaledY + d, 2.5f, (float)unscaledHeight - d * 2.0f, 1.25f, ColorUtil.withAlpha(accentColor, 235));

            // Text sits flush-left: rows start at the text inset; the title is
            // centered between the insets.
            float textLeft = (float)scaledX + barInset + TEXT_INSET;
            float textRight = (float)scaledX + (float)unscaledWidth - TEXT_INSET;
            // The gap left over after the title's width is split evenly, centring the title
            // between the two text insets.
            int titleX = Math.round(textLeft + (textRight - textLeft - this.client.field_1772.method_30880(cachedLayout.getTitle())) / 2.0f);
            int titleY = scaledY + Math.round(TEXT_INSET);
            event.getContext().method_51430(this.client.field_1772, cachedLayout.getTitle(), titleX, titleY, -1, false);

            // Separate the title from the rows with an accent-tinted rule.
            int ruleY = titleY + LINE_HEIGHT;
            RenderUtil.drawRoundedRect(event.getContext().method_51448(), textLeft, (float)ruleY, textRight - textLeft, 0.8f, 0.4f, ColorUtil.withAlpha(accentColor, 130));

            int baseY = ruleY + 4;
            // Keeps the accent's RGB and forces full opacity, so a translucent accent still gives
            // readable scores.
            int scoreRgb = 0xFF000000 | (accentColor.getRGB() & 0xFFFFFF);
            for (ScoreLine entry : cachedLayout.getEntries()) {
                event.getContext().method_51430(this.client.field_1772, entry.getName(), Math.round(textLeft), baseY, -1513240, false);
                if (showScores && entry.getScore() != null) {
                    int scoreWidth = this.client.field_1772.method_27525(entry.getScore());
                    // Scores are right-aligned by subtracting their width from textRight.
                    event.getContext().method_51439(this.client.field_1772, entry.getScore(), Math.round(textRight - (float)scoreWidth), baseY, scoreRgb, false);
                }
                baseY += LINE_HEIGHT;
            }

            event.getContext().method_51448().method_22909();
            event.getContext().method_51448().method_22909();

            // The hit box uses the unscaled position with the scaled size. This call must follow
            // the drawing so the base class sees the current bounds.
            this.setBounds(unscaledX, unscaledY, scaledWidth, scaledHeight);
            super.onHudRender(event);
    }

    /**
     * Returns an empty layout when there is no world or objective, which makes onHudRender draw
     * nothing.
     */
    private ScoreboardLayout buildLayout(float widthCap) {
        if (this.client.field_1687 == null) {
            return new ScoreboardLayout(class_5481.field_26385, List.of(), false);
        }
        class_269 scoreboard = this.client.field_1687.method_8428();
        class_266 objective = this.findObjective(scoreboard);
        if (objective == null) {
            return new ScoreboardLayout(class_5481.field_26385, List.of(), false);
        }
        // Drops entries for which method_55385 is true. The rest are ordered by the value shown as
        // the score, highest first, with ties broken case-insensitively by comp_2127, and at most
        // 15 are kept.
        List<class_9011> entries = scoreboard.method_1184(objective).stream().filter(entry -> !entry.method_55385()).sorted(Comparator.comparingInt(class_9011::comp_2128).reversed().thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER)).limit(15L).toList();
        boolean showScores = ScoreboardHud.hasMixedScores(entries);
        // Cap content to the widthCap (45% of screen) minus the bar, the side
        // paddings and the separator (9.5 + 7 + 10).
        float contentLimit = Math.max(40.0f, widthCap - 26.5f);
        ArrayList<ScoreLine> lines = new ArrayList<ScoreLine>(entries.size());
        for (class_9011 entry : entries) {
            class_5250 scoreText = class_2561.method_43470(String.valueOf(entry.comp_2128()));
            // Each name loses the room its own score needs. For example, a contentLimit of 173.5
            // and a 12 px score leave 151.5, which rounds to 152.
            float nameLimit = contentLimit - (showScores ? (float)(GAP_WIDTH + this.client.field_1772.method_27525(scoreText)) : 0.0f);
            class_5250 teamName = class_268.method_1142(scoreboard.method_1164(entry.comp_2127()), entry.method_55387());
            lines.add(new ScoreLine(this.trimTitle(teamName, Math.round(nameLimit)), scoreText));
        }
        return new ScoreboardLayout(this.trimTitle(objective.method_1114(), Math.round(contentLimit)), lines, showScores);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth minus the ellipsis
     * width, never below 0, and the ellipsis is appended. The result is converted to ordered text
     * through class_2477.
     */
    private class_5481 trimTitle(class_2561 text, int maxWidth) {
        if (this.client.field_1772.method_27525(text) <= maxWidth) {
            return text.method_30937();
        }
        String ellipsis = StringDecoder.decode(484);
        class_5348 trimmed = this.client.field_1772.method_1714(text, Math.max(0, maxWidth - this.client.field_1772.method_1727(ellipsis)));
        return class_2477.method_10517().method_30934(class_5348.method_29433(new class_5348[]{trimmed, class_5348.method_29430(ellipsis)}));
    }

    // Scores are shown unless they are all equal or a plain countdown.
    private static boolean hasMixedScores(List<class_9011> entries) {
        if (entries.isEmpty()) {
            return false;
        }
        if (entries.size() == 1) {
            // A single entry shows its score only when that score is non-zero.
            return entries.get(0).comp_2128() != 0;
        }
        boolean consecutiveScores = true;
        boolean identicalScores = true;
        for (int index = 1; index < entries.size(); ++index) {
            int previous = entries.get(index - 1).comp_2128();
            int current = entries.get(index).comp_2128();
            if (current != previous - 1) {
                consecutiveScores = false;
            }
            if (current != previous) {
                identicalScores = false;
            }
        }
        // Only an order that is neither strictly stepping down by one nor all equal counts as
        // mixed. For example, 15, 14, 13 and 5, 5, 5 both hide scores, while 10, 7, 7 shows them.
        return !consecutiveScores && !identicalScores;
    }

    private class_266 findObjective(class_269 scoreboard) {
        class_268 team;
        class_8646 slot;
        class_266 objective;
        // Prefers the objective in the slot derived from the player's team via method_1202. If any
        // link in that chain is null, it falls back to the class_8646.field_45157 slot.
        if (this.client.field_1724 != null && (team = scoreboard.method_1164(this.client.field_1724.method_5820())) != null && (slot = class_8646.method_52622(team.method_1202())) != null && (objective = scoreboard.method_1189(slot)) != null) {
            return objective;
        }
        return scoreboard.method_1189(class_8646.field_45157);
    }

    private float measureLayoutWidth(ScoreboardLayout layout, boolean showScores) {
        int lineWidth;
        // Starts from the title width so a long title can widen the panel. For example, a title of
        // 80 and a row of 90 + 10 + 12 give 112, then 138.5 after the margins.
        int width = this.client.field_1772.method_30880(layout.getTitle());
        for (ScoreLine entry : layout.getEntries()) {
            lineWidth = this.client.field_1772.method_30880(entry.getName());
            if (showScores && entry.getScore() != null) {
                lineWidth += GAP_WIDTH + this.client.field_1772.method_27525(entry.getScore());
            }
            width = Math.max(width, lineWidth);
        }
        // bar(9.5) + widest text + text inset + trailing padding.
        float contentWidth = 9.5f + (float)width + TEXT_INSET + 10.0f;
        return contentWidth;
    }

    /**
     * Returns true only when the CosmeticToggles module exists, is enabled and has fourthToggle
     * set. While that holds, onHudRender skips the panel.
     */
    private boolean isCosmeticsOverlayActive() {
        CrystallVisual core = CrystallVisual.getInstance();
        if (core != null && core.getModuleManager() != null) {
            CosmeticToggles toggles = core.getModuleManager().getModule(CosmeticToggles.class);
            return toggles != null && toggles.isEnabled() && toggles.fourthToggle.getValue().booleanValue();
        }
        return false;
    }

    /**
     * Holds one snapshot: the trimmed title, up to 15 rows, and whether the score column is shown.
     * Equality compares all three fields.
     */
    static final class ScoreboardLayout {
        private final class_5481 title;
        private final List<ScoreLine> entries;
        private final boolean showScores;

        ScoreboardLayout(class_5481 title, List<ScoreLine> entries, boolean showScores) {
            this.title = title;
            this.entries = entries;
            this.showScores = showScores;
        }

        @Override
        public final String toString() {
            return "ScoreboardLayout[title=" + this.title + ", entries=" + this.entries + ", showScores=" + this.showScores + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(title, entries, showScores);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ScoreboardLayout) {
                ScoreboardLayout scoreboardLayout = (ScoreboardLayout)object;
                return Objects.deepEquals(title, scoreboardLayout.title) && Objects.deepEquals(entries, scoreboardLayout.entries) && Objects.deepEquals(showScores, scoreboardLayout.showScores);
            }
            return false;
        }


        public class_5481 getTitle() {
            return this.title;
        }

        public List<ScoreLine> getEntries() {
            return this.entries;
        }

        public boolean isShowScores() {
            return this.showScores;
        }
    }

    /**
     * Holds one row: a name already trimmed to fit, and the score as separate text so it can be
     * measured and right-aligned on its own.
     */
    static final class ScoreLine {
        private final class_5481 name;
        private final class_2561 score;

        ScoreLine(class_5481 name, class_2561 score) {
            this.name = name;
            this.score = score;
        }

        @Override
        public final String toString() {
            return "ScoreLine[name=" + this.name + ", score=" + this.score + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(name, score);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ScoreLine) {
                ScoreLine scoreLine = (ScoreLine)object;
                return Objects.deepEquals(name, scoreLine.name) && Objects.deepEquals(score, scoreLine.score);
            }
            return false;
        }


        public class_5481 getName() {
            return this.name;
        }

        public class_2561 getScore() {
            return this.score;
        }
    }
}
