/*
 * Draws one module as an animated card and turns clicks, key presses and wheel scrolls into
 * toggling the module, opening its settings panel or assigning its bind. Each render reads the
 * module's toggled state and the mouse position, points the TimedAnimations at them, and draws
 * shadow, glow, border, accent bar, icon, bind chip, title, wrapped description, switch and star
 * inside a transform that scales the card around its centre. The static active field is shared by
 * every card: mouseClicked sets it to start binding, and the next click on that card, key press or
 * scroll consumes and clears it. render stores the bind chip bounds that mouseClicked later
 * hit-tests, so the chip is only clickable after a frame has been drawn.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.config.PanelLayout;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.hud2.Palette;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.util.ChargeState;

/**
 * Lombok adds a getter for every instance field, so the animations and the bind chip bounds can be
 * read from outside; getHeight is written by hand because there is no height field.
 */
@Getter
public class ModuleWidget {
    private static final float ICON_SIZE = 34.0f;
    private static final float BAR_HEIGHT = 8.0f;
    private static final float ICON_WIDTH = 12.0f;
    private static final float TEXT_SIZE = 13.0f;

    private final Module module;
    @Setter
    private float posX;
    @Setter
    private float posY;
    @Setter
    private float width;
    @Setter
    private float scale = 1.0f;

    // Widget currently waiting for a key to bind, if any
    private static ModuleWidget active;
    /**
     * Written by render on every frame and hit-tested by mouseClicked, so they hold the last drawn
     * chip position, or zeros before the first render.
     */
    private float bindX;
    private float bindY;
    private float bindWidth;
    private float bindHeight;

    /**
     * The wrapped description is rebuilt only when the text or the available width differs from
     * lastTitle and cachedWidth; the -1 width never matches a real width.
     */
    private List<String> wrappedLines;
    private String lastTitle;
    private float cachedWidth = -1f;

    /**
     * Resolved once on the first render and then kept, so later changes to the translation are not
     * picked up.
     */
    private String displayName;
    private String lowerTitle;
    private String lowerSubtitle;
    private String bindText;
    private float bindTextWidth;
    /**
     * The bind label is rebuilt only when the key code, resolved flag or binding state differs
     * from these values; MIN_VALUE cannot equal -1 or a real key code.
     */
    private int lastKeyCode = Integer.MIN_VALUE;
    private boolean lastEnabled;
    private boolean lastBinding;

    /**
     * Starts out holding the same string that render shows for a key with no bind.
     */
    private final TextTransition textScroll = new TextTransition(220L, Easing.TRANSITION, a.a.a.a.a.e.d(149));

    private final TimedAnimation hoverAnimation = new TimedAnimation(320L, 1.0, false, Easing.HOVER);
    private final TimedAnimation pressAnimation = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation enableAnimation = new TimedAnimation(300L, 1.0, false, Easing.TRANSITION);
    private final TimedAnimation fadeAnimation = new TimedAnimation(520L, 1.0, false, Easing.TRANSITION);
    private final TimedAnimation openAnimation = new TimedAnimation(280L, 1.0, true, Easing.TRANSITION);
    /**
     * Its duration is replaced in resetAnimations depending on the card's position in the list.
     */
    private final TimedAnimation scaleAnimation = new TimedAnimation(840L, 1.0, true, Easing.HOVER);

    public ModuleWidget(Module module) {
        this.module = module;
    }

    /**
     * Lowercased with Locale.ROOT so the result does not depend on the user's default locale, and
     * computed only once.
     */
    public String lowerCaseTitle() {
        if (this.lowerTitle == null) {
            this.lowerTitle = this.module.getName().toLowerCase(Locale.ROOT);
        }
        return this.lowerTitle;
    }

    public String lowerCaseSubtitle() {
        if (this.lowerSubtitle == null) {
            this.lowerSubtitle = this.module.getTranslatedName().toLowerCase(Locale.ROOT);
        }
        return this.lowerSubtitle;
    }

    // Restarts the appear animation, staggered by the widget's index
    public void resetAnimations(int index) {
        // Each card's appear animation runs 84 ms longer than the one before: index 0 takes 780 ms
        // and index 5 takes 780 + 420 = 1200 ms, so the cards settle one after another.
        this.scaleAnimation.setDuration(780L + (long) index * 84L);
        this.scaleAnimation.reset();
        // Enabled modules play their accent animations forward, while disabled ones jump straight
        // to the off state, so reopening the GUI does not replay a fade-out.
        if (this.module.isToggled()) {
            this.hoverAnimation.playForward();
            this.enableAnimation.playForward();
            this.fadeAnimation.playForward();
        } else {
            this.hoverAnimation.setForwardImmediate(false);
            this.enableAnimation.setForwardImmediate(false);
            this.fadeAnimation.setForwardImmediate(false);
        }
    }

    // Eased when moving forward (snapping to 1 near the end), linear when moving back
    private static float computeProgress(TimedAnimation animation) {
        if (animation.isForward() && animation.isCompleted()) {
            return 1.0f;
        }
        float linear = animation.getLinearValue();
        if (animation.isForward()) {
            float eased = smoothstep(linear);
            // The last 1.5 percent is rounded up to full so the card stops changing; for example,
            // linear 0.25 eases to 0.15625, 0.5 stays 0.5 and 0.99 becomes 1.0.
            return linear >= 0.985f ? 1.0f : eased;
        }
        return linear;
    }

    private static float smoothstep(float t) {
        // Clamped first, so inputs outside 0..1 map to the ends of the curve: 0 gives 0, 0.5 gives
        // 0.5 and 1 gives 1.
        t = Math.max(0.0f, Math.min(1.0f, t));
        return t * t * (3.0f - 2.0f * t);
    }

    public float getHeight() {
        // Fixed card height; every vertical offset in render is a fixed number measured against
        // this 86.
        return 86.0f;
    }

    public void setTargetOpen(boolean open) {
        // Only flips the direction and lets the animation run, whereas setOpen snaps closed at
        // once when open is false.
        this.openAnimation.setForward(open);
    }

    public void setOpen(boolean open) {
        if (open) {
            this.openAnimation.playForward();
        } else {
            this.openAnimation.setForwardImmediate(false);
        }
    }

    public float getOpenProgress() {
        return this.openAnimation.getValue();
    }

    public boolean isOpen() {
        // Below 0.015 the card counts as closed even while the tail of the closing animation is
        // still running.
        return this.getOpenProgress() > 0.015f;
    }

    public float getEasedOpenProgress() {
        float t = getOpenProgress();
        // Same curve as smoothstep but without clamping, so it relies on the open value staying
        // between 0 and 1.
        return t * t * (3.0f - 2.0f * t);
    }

    public void render(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, float tickDelta) {
        // Passes the result of method_51448 on to the overload that takes the matrix object.
        render(guiGraphics.method_51448(), mouseX, mouseY, tickDelta);
    }

    public void render(net.minecraft.class_4587 matrices, int mouseX, int mouseY, float tickDelta) {
        float alpha = this.openAnimation.getValue() * this.scale;
        // Nearly invisible cards return before any animation direction is set, so their hover and
        // enable state does not change on that frame.
        if (alpha < 0.02f) return;

        boolean hovered = MathUtil.isInsideRect(this.posX, this.posY, this.width, getHeight(), mouseX, mouseY);
        boolean enabled = this.module.isToggled();

        // Directions are set from the module on every frame, so toggles made outside this card
        // still animate; pressAnimation follows the mouse, not button presses.
        this.hoverAnimation.setForward(enabled);
        this.enableAnimation.setForward(enabled);
        this.pressAnimation.setForward(hovered);
        this.fadeAnimation.setForward(enabled);

        float hover = this.hoverAnimation.getValue();
        float press = this.pressAnimation.getValue();
        float enableProg = this.enableAnimation.getValue();
        float fade = computeProgress(this.fadeAnimation);
        // Counts as done once the fade is within 0.8 percent of full, but only while the module is
        // enabled.
        boolean fadeDone = enabled && (this.fadeAnimation.isCompleted() || fade >= 0.992f);

        float accentLevel = Math.max(enableProg, fade);
        // Hovering alone adds at most 0.42 to the box mix: a disabled card under the mouse with
        // press at 1 gets pressMix 0.42.
        float pressMix = Math.max(accentLevel, press * 0.42f);

        float s = this.scaleAnimation.getValue();
        float prevScale = RenderScale.getScale();
        // The global scale is multiplied by the clamped alpha and appear progress and is restored
        // to prevScale at the end, so every path after this line has to reach that restore.
        RenderScale.setScale(prevScale * Math.max(0.0f, Math.min(1.0f, alpha * s)));

        matrices.method_22903();
        float cx = this.posX + this.width / 2.0f;
        float cy = this.posY + this.getHeight() / 2.0f;
        // The card grows from 94 percent at s = 0 to full size at s = 1; the translate, scale and
        // translate-back steps make it scale around its centre (cx, cy) rather than its corner.
        float scaleFactor = 0.94f + 0.06f * s;
        matrices.method_46416(cx, cy, 0.0f);
        matrices.method_22905(scaleFactor, scaleFactor, 1.0f);
        matrices.method_46416(-cx, -cy, 0.0f);

        // Rises 3 px at full hover, and starts 16 px lower at s = 0, sliding up as the appear
        // animation finishes.
        matrices.method_46416(0.0f, -3.0f * press + (1.0f - s) * 16.0f, 0.0f);

        PanelRenderer.drawShadow(matrices, this.posX, this.posY, this.width, this.getHeight(), 10.0f, press);
        PanelRenderer.drawToggleBox(matrices, this.posX, this.posY, this.width, this.getHeight(), 10.0f, enabled, pressMix);

        Color primary = ThemeColors.getPrimaryColor();
        // The glow covers only the left 55 percent of the card and peaks at alpha 0.11 * 0.9 when
        // fully enabled; hovering alone reaches 0.22 of that strength.
        float glowStrength = Math.max(computeProgress(this.fadeAnimation) * 0.9f,
            this.pressAnimation.getValue() * 0.22f);
        if (glowStrength > 0.02f) {
            float glowWidth = this.width * 0.55f;
            DrawFacade.drawRoundedGradientMid(
                matrices,
                this.posX, this.posY, glowWidth, this.getHeight(),
                10.0f,
                ColorUtils.withAlpha(primary, 0.11f * glowStrength),
                ColorUtils.withAlpha(primary, 0.0f)
            );
        }
        // Full enable gives border alpha 0.38 * 0.5 = 0.19, and full hover gives 0.38.
        float borderAlpha = Math.max(computeProgress(this.fadeAnimation) * 0.5f, this.pressAnimation.getValue());
        if (borderAlpha > 0.02f) {
            DrawFacade.drawSolidRect(
                matrices,
                this.posX, this.posY, this.width, this.getHeight(),
                10.0f, 1.0f, ColorUtils.withAlpha(primary, 0.38f * borderAlpha)
            );
        }

        float barWidth = 3.0f;
        // The bar spans 60 percent of the height, 51.6 px, centred with 17.2 px above and below,
        // and 5 px in from the left edge.
        float barHeight = this.getHeight() * 0.6f;
        float barY = this.posY + (this.getHeight() - barHeight) / 2.0f;
        PanelRenderer.drawProgressBar(matrices, this.posX + 5.0f, barY, barWidth, barHeight, accentLevel, fadeDone);

        Color lineColor = ThemeColors.getPrimaryColor();
        float iconX = this.posX + 12.0f;
        // The 34 px icon circle is centred vertically and then raised 5 px: (86 - 34) / 2 - 5
        // places it 21 px below the top.
        float iconY = this.posY + (this.getHeight() - 34.0f) / 2.0f - 5.0f;
        float circleMix = Math.max(accentLevel, press * 0.4f);
        PanelRenderer.drawCircleButton(matrices, iconX, iconY, 34.0f, 8.0f, enabled, circleMix);

        Color circleColor = ColorUtils.blend(ColorUtils.withAlpha(Palette.QUATERNARY, 0.35f), lineColor, circleMix);
        net.minecraft.class_2960 iconTexture = TextureRenderer.categoryTexture(this.module.getCategory());
        if (iconTexture != null) {
            float texSize = 16.0f;
            // The texture is drawn at the circle's centre, 17 px being half of 34; without a
            // texture, the category's icon text is drawn in the same circle.
            TextureRenderer.drawTexture(matrices, iconTexture, iconX + 17.0f, iconY + 17.0f, texSize, circleColor);
        } else {
            PanelRenderer.drawCenteredText(matrices, iconX, iconY, 34.0f, this.module.getCategory().getIconText(), circleColor, 13.0f);
        }

        // Instant modules get no bind chip, and its size is zeroed in the else branch.
        if (!this.module.isInstant()) {
            ChargeState bind = this.module.getKeyBind();
            boolean binding = active == this;

            float bindTextSize = 6.6f;
            float dotSize = 12.0f;

            // -1 stands for no bind here and is the same value keyPressed writes to clear one.
            int bindKey = bind == null ? -1 : bind.getValue();
            boolean bindEnabled = bind != null && bind.isResolved();

            // Rebuild the label only when the bind state changed
            if (this.bindText == null || this.lastKeyCode != bindKey || this.lastEnabled != bindEnabled || this.lastBinding != binding) {
                // While binding, the prompt string is shown; a set key shows its name with
                // underscores and dashes turned into spaces; otherwise the placeholder string is
                // shown.
                this.bindText = binding ? a.a.a.a.a.e.d(484)
                    : (bind != null && bindKey != -1 ? bind.toString().replace('_', ' ').replace('-', ' ') : a.a.a.a.a.e.d(149));

                // Chip width is 8 px padding, 12 px dot, 4 px gap, the text width and 8 px
                // padding: a label 20 px wide gives a 52 px chip.
                this.bindTextWidth = 8.0f + dotSize + 4.0f + MsdfFonts.bodyFont.getWidth(this.bindText, bindTextSize) + 8.0f;
                this.lastKeyCode = bindKey;
                this.lastEnabled = bindEnabled;
                this.lastBinding = binding;
            }

            String displayBind = this.bindText;

            this.bindHeight = 14.0f;
            this.bindX = iconX;
            // The chip sits 5 px below the icon circle, from posY + 60 to posY + 74.
            this.bindY = iconY + 34.0f + 5.0f;
            this.bindWidth = this.bindTextWidth;

            // Checks the key value rather than the resolved flag, so an unresolved key still
            // counts as present.
            boolean bindPresent = bind != null && bind.getValue() != -1;
            float bgMix = bindPresent ? 0.5f : 0.26f;
            // The chip background is full while binding; otherwise it is at least 0.5 with a key
            // or 0.26 without, raised to 0.85 times the accent or hover level when that is higher.
            PanelRenderer.drawSoftRect(matrices, this.bindX, this.bindY, this.bindWidth, this.bindHeight, 5.0f,
                binding ? 1.0f : Math.max(bgMix, Math.max(accentLevel, press) * 0.85f));

            // The dot is dimmed to alpha 150 only when there is no key and no binding is in
            // progress.
            Color dotColor = (!bindPresent && !binding)
                ? new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 150)
                : lineColor;
            TextureRenderer.drawTexture(matrices, TextureRenderer.dotTexture, this.bindX + 8.0f + dotSize / 2.0f,
                this.bindY + this.bindHeight / 2.0f, dotSize, dotColor);

            this.textScroll.setValue(displayBind);
            this.drawScrollingText(matrices, this.bindX + 8.0f + dotSize + 4.0f, this.bindY + this.bindHeight / 2.0f,
                bindTextSize, ThemeColors.withAlpha(bindPresent || binding ? 235 : 160));
        } else {
            this.bindWidth = 0.0f;
            this.bindHeight = 0.0f;
        }

        Color titleColor = ColorUtils.blend(ThemeColors.withAlpha(140), ThemeColors.withAlpha(255), Math.max(accentLevel, press * 0.55f));
        Color subtitleColor = ColorUtils.blend(ThemeColors.withAlpha(75), ThemeColors.withAlpha(170), Math.max(accentLevel, press * 0.45f));

        float titleX = this.posX + 54.0f;
        float titleY = this.posY + 23.0f;
        DrawFacade.drawText(matrices, MsdfFonts.footerFont, this.module.getTranslatedName(), titleX, titleY, titleColor, 9.4f);

        float subtitleX = this.posX + 54.0f;
        // Falls back to the plain name when the description key has no translation
        if (this.displayName == null) {
            String description = net.minecraft.class_1074.method_4662(
                this.module.getDescriptionKey(), new Object[0]);
            this.displayName = description.equals(this.module.getDescriptionKey()) ? this.module.getName() : description;
        }
        String currentTitle = this.displayName;
        float subtitleSize = 7.9f;
        // Leaves 54 px on the left for the icon and 50 px on the right, where the switch starts 46
        // px from the edge.
        float subtitleMaxWidth = this.width - 104.0f;
        if (this.wrappedLines == null || !currentTitle.equals(this.lastTitle) || this.cachedWidth != subtitleMaxWidth) {
            this.wrappedLines = wrapText(currentTitle, subtitleMaxWidth, subtitleSize, 2);
            this.lastTitle = currentTitle;
            this.cachedWidth = subtitleMaxWidth;
        }
        List<String> lines = this.wrappedLines;
        float lineSpacing = MsdfFonts.bodyFont.getHeight(subtitleSize) + 2.5f;
        // A single line sits at +41, and two lines start higher at +36 so the block stays near the
        // same place.
        float startY = lines.size() <= 1 ? this.posY + 41.0f : this.posY + 36.0f;
        for (int i = 0; i < lines.size(); i++) {
            DrawFacade.drawText(matrices, MsdfFonts.bodyFont, lines.get(i), subtitleX, startY + (float) i * lineSpacing, subtitleColor, subtitleSize);
        }

        float starSize = 15.0f;
        float starX = this.posX + this.width - 46.0f + 18.0f;
        float starY = this.posY + this.getHeight() / 2.0f - 5.0f;

        // The switch's position follows the hover animation, which render points at the enabled
        // state, not at the mouse.
        if (!this.module.isInstantBind()) {
            float toggleX = this.posX + this.width - 46.0f;
            float toggleY = this.posY + this.getHeight() / 2.0f - 5.0f;
            PanelRenderer.drawSwitch(matrices, toggleX, toggleY - 9.0f, 36.0f, 18.0f, hover);
        }

        if (!this.module.getSettings().isEmpty()) {
            // Star alpha runs from 110 to 200 as accent or hover rises; it is drawn only for
            // modules with settings.
            int starAlpha = (int) (110.0f + 90.0f * Math.max(accentLevel, press));
            TextureRenderer.drawTexture(matrices, TextureRenderer.starTexture, starX, starY + 20.0f, starSize, ThemeColors.withAlpha(starAlpha));
        }

        // Matches the method_22903 call before the transforms; the global scale is put back right
        // after.
        matrices.method_22909();
        RenderScale.setScale(prevScale);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks on a card that is less than 35 percent open or scaled are passed on unhandled.
        if (this.openAnimation.getValue() < 0.35f || this.scale < 0.35f) {
            return false;
        }

        if (!MathUtil.isInsideRect(this.posX, this.posY, this.width, this.getHeight(), (float) mouseX, (float) mouseY)) {
            return false;
        }

        if (this.module.isInstant()) {
            // Any other mouse button is still reported as handled, with no action.
            if (button == 0) this.module.onBindPressed();
            else if (button == 1 && !this.module.getSettings().isEmpty())
                PanelLayout.addPanel(this.module, (float) mouseX, (float) mouseY);
            return true;
        }

        // While waiting for a bind, the clicked mouse button becomes the bind
        if (active == this) {
            // Mouse buttons are stored as resolved, whereas keyPressed stores keyboard keys as
            // unresolved.
            this.module.getKeyBind().setValue(button);
            this.module.getKeyBind().setResolved(true);
            active = null;
            return true;
        }

        boolean inBind = MathUtil.isInsideRect(this.bindX, this.bindY, this.bindWidth, this.bindHeight, (float) mouseX, (float) mouseY);
        // A middle click anywhere on the card, or a left click on the chip bounds from the last
        // render, makes this card the one waiting for a bind.
        if (button == 2 || (button == 0 && inBind)) {
            active = this;
            return true;
        }

        // Clicking any other card cancels a pending bind before that card toggles; clicks outside
        // every card return earlier and leave it pending.
        if (active != null) active = null;

        // Left click toggles, right click opens the settings panel at the cursor when there are
        // settings, and other buttons are consumed with no action.
        if (button == 0) this.module.toggle();
        else if (button == 1 && !this.module.getSettings().isEmpty())
            PanelLayout.addPanel(this.module, (float) mouseX, (float) mouseY);
        return true;
    }

    public static boolean isAnyBinding() {
        return active != null;
    }

    public static void clearBinding() {
        active = null;
    }

    public static boolean keyPressed(int keyCode) {
        if (active == null) {
            return false;
        }
        Module module = active.module;
        // Escape and Delete clear the bind
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_DELETE) {
            // -1 is the no-bind value that render checks when it picks the label and the chip
            // look.
            module.getKeyBind().setValue(-1);
            module.getKeyBind().setResolved(false);
        } else {
            module.getKeyBind().setValue(keyCode);
            module.getKeyBind().setResolved(false);
        }
        active = null;
        return true;
    }

    public static boolean mouseScrolled(double verticalAmount) {
        if (active == null || verticalAmount == 0.0D) {
            return false;
        }
        // 1000 and 1001 stand for wheel up and wheel down
        int wheelKey = verticalAmount > 0.0D ? 1000 : 1001;
        active.module.getKeyBind().setValue(wheelKey);
        active.module.getKeyBind().setResolved(true);
        active = null;
        return true;
    }

    // Slides the previous text up and out while the new text slides in from below
    private void drawScrollingText(net.minecraft.class_4587 matrices, float x, float centerY, float size, Color color) {
        float lineHeight = MsdfFonts.bodyFont.getHeight(size);
        // Shifting by half the line height centres the text on centerY.
        float baseline = centerY - lineHeight / 2.0f;
        if (!this.textScroll.isRunning()) {
            RenderUtil.drawText(matrices, MsdfFonts.bodyFont.withSize(size), this.textScroll.getCurrent(), x, baseline, color);
            return;
        }

        // At progress 0.5, both strings are drawn at half alpha, the old one 0.55 line heights
        // above the baseline and the new one 0.55 below.
        float progress = Math.max(0.0f, Math.min(1.0f, this.textScroll.getProgress()));
        float shift = lineHeight * 1.1f;
        Color fadeOut = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round((float) color.getAlpha() * (1.0f - progress)));
        Color fadeIn = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round((float) color.getAlpha() * progress));

        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.withSize(size), this.textScroll.getPrevious(), x, baseline - shift * progress, fadeOut);
        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.withSize(size), this.textScroll.getCurrent(), x, baseline + shift * (1.0f - progress), fadeIn);
    }

    private static String trimToWidth(String text, float maxWidth, float size) {
        if (MsdfFonts.bodyFont.getWidth(text, size) <= maxWidth) {
            return text;
        }
        String trimmed = text;
        // Drops one character at a time until the text plus "..." fits, but stops at three
        // characters, so very narrow widths can still overflow.
        while (trimmed.length() > 3 && MsdfFonts.bodyFont.getWidth(trimmed + "...", size) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    // Word-wraps the text into at most maxLines lines; the last line is cut with an ellipsis
    private static List<String> wrapText(String text, float maxWidth, float size, int maxLines) {
        List<String> lines = new ArrayList<>();
        int index = 0;
        while (index < text.length() && lines.size() < maxLines) {
            int end = index;
            int lastSpace = -1;
            // Widens the candidate line one character at a time and remembers the last space, so
            // an overflow breaks at that space or else just before the overflowing character.
            while (end < text.length()) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                // The end > index test means a lone first character is never treated as
                // overflowing.
                if (MsdfFonts.bodyFont.getWidth(text.substring(index, end + 1), size) > maxWidth && end > index) {
                    end = lastSpace > index ? lastSpace : Math.max(index, end - 1);
                    break;
                }
                end++;
            }
            // The rest of the text fits, so it becomes the final line without an ellipsis.
            if (end >= text.length()) {
                lines.add(text.substring(index).trim());
                break;
            }
            // On the last allowed line, all of the remaining text is cut with an ellipsis instead
            // of wrapped: with maxLines 2, the second line holds everything left after the first.
            if (lines.size() == maxLines - 1) {
                lines.add(trimToWidth(text.substring(index), maxWidth, size));
                break;
            }
            lines.add(text.substring(index, end).trim());
            index = end;
            // Skips spaces so the next line does not start with them.
            while (index < text.length() && text.charAt(index) == ' ') {
                index++;
            }
        }
        // Empty text still yields one line, holding the fallback string.
        if (lines.isEmpty()) {
            lines.add(a.a.a.a.a.e.d(3));
        }
        return lines;
    }
}
