/*
 * Draws a full-screen account menu laid out in a virtual space 1080 units tall, and sends clicks
 * on its buttons to other screens, to a two-click quit, or to a playback toggle. Each frame the
 * render method recomputes the scale, eases a parallax offset toward the cursor and draws the
 * backdrop. It then draws either the transition preview or the slid-in content, and each button
 * writes its rectangle into a bounds array. The click handler converts the mouse into the same
 * scaled space and tests those arrays, so clicks only hit what the last frame drew. Drawing, hover
 * animation and music state are delegated to HudRenderer static helpers.
 */
package ru.seltaro.crystallvisual.gui.account;

import strings.StringDecoder;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_526;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.ServerListScreen;
import ru.seltaro.crystallvisual.gui.SettingsScreen2;
import ru.seltaro.crystallvisual.hud2.TransitionManager;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class AccountScreen extends class_437 implements ClientAccess {
    /**
     * Reference height of the virtual layout: all the hard-coded positions below assume a screen
     * 1080 units tall.
     */
    private static final float BASE_HEIGHT = 1080.0f;

    /**
     * Scale, width and height start at 1 so that a click or frame before the first successful
     * updateScale never divides by zero.
     */
    private float scale = 1.0f;
    private int scaledWidth = 1;
    private int scaledHeight = 1;
    public static Color MUTED_TEXT = new Color(155, 163, 175);
    private static final Color TITLE_COLOR = HudRenderer.TEXT_PRIMARY;
    private static final Color BUTTON_COLOR = HudRenderer.TEXT_SECONDARY;
    private static final Color HINT_COLOR = HudRenderer.TEXT_TERTIARY;
    private static final Color INACTIVE_COLOR = HudRenderer.TEXT_MUTED;
    private static final Color BORDER_COLOR = HudRenderer.TEXT_FAINT;
    private static final Color ACCENT_COLOR = HudRenderer.TEXT_DISABLED;
    private static final Color FOOTER_COLOR = HudRenderer.OUTLINE_DARK;
    private static final Color DANGER_COLOR = HudRenderer.SHADOW_COLOR;
    private static final Color WARNING_COLOR = HudRenderer.ACCENT_RED;
    
    private static final String BUTTON_LABEL_1 = StringDecoder.decode(591);
    private static final String BUTTON_LABEL_2 = StringDecoder.decode(830);
    private static final String BUTTON_LABEL_3 = StringDecoder.decode(832);
    private static final String BUTTON_LABEL_4 = StringDecoder.decode(831);

    /**
     * One hover animation per button, each advanced by animationValue every frame that the button
     * is drawn.
     */
    private final TimedAnimation primaryAnimation = createAnimation();
    private final TimedAnimation secondaryAnimation = createAnimation();
    private final TimedAnimation tertiaryAnimation = createAnimation();
    private final TimedAnimation toggleAnimation = createAnimation();
    private final TimedAnimation hoverAnimation = createAnimation();

    /**
     * Each array holds one button's rectangle in scaled coordinates, written by setBounds during
     * rendering and read by the click handler; backBounds is filled by drawPlayerWidget.
     */
    private final float[] primaryBounds = new float[4];
    private final float[] secondaryBounds = new float[4];
    private final float[] tertiaryBounds = new float[4];
    private final float[] toggleBounds = new float[4];
    private final float[] backBounds = new float[4];

    /**
     * Deadline for the quit confirmation, not the time of the last click; 0 means no confirmation
     * is pending, because current time is always greater.
     */
    private long lastToggleMillis = 0L;
    private float offsetX;
    private float offsetY;
    /**
     * 0 means the slide-in has not started; it is reset during transitions so the entrance plays
     * again afterwards.
     */
    private long openStartMillis = 0L;

    private static TimedAnimation createAnimation() {
        return HudRenderer.newAnimation();
    }

    public AccountScreen() {
        super(class_2561.method_43470(StringDecoder.decode(39)));
    }

    /**
     * Returns true only when the scale or the scaled size actually changed; it returns false
     * without touching state when there is no client or window.
     */
    private boolean updateScale() {
        if (client == null || client.method_22683() == null) {
            return false;
        }

        // Scale follows window height, clamped at 0.05 so the divisions below stay finite; for
        // example a height of 540 gives scale 0.5, and a width of 960 then becomes scaledWidth
        // 1920.
        float newScale = Math.max(0.05f, client.method_22683().method_4502() / BASE_HEIGHT);
        int newWidth = Math.max(1, Math.round(client.method_22683().method_4486() / newScale));
        int newHeight = Math.max(1, Math.round(client.method_22683().method_4502() / newScale));

        // The 0.0005 tolerance ignores float noise so an unchanged window reports no change.
        if (newWidth == scaledWidth && newHeight == scaledHeight && Math.abs(newScale - scale) < 0.0005f) {
            return false;
        }

        scale = newScale;
        scaledWidth = newWidth;
        scaledHeight = newHeight;
        return true;
    }

    /**
     * Renders the screen; the outer push and scale must be matched by exactly one pop on each
     * path, which is why the transition branch pops before returning.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        updateScale();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22905(scale, scale, 1.0f);

        // Mouse positions arrive in window units and are divided by scale so hover tests match the
        // bounds stored in layout units.
        int scaledMouseX = Math.round(mouseX / scale);
        int scaledMouseY = Math.round(mouseY / scale);

        // Maps the cursor to -1..1 relative to the centre: the centre gives 0 and the right or
        // bottom edge gives 1, clamped if the cursor is outside.
        float targetX = class_3532.method_15363((scaledMouseX - scaledWidth / 2f) / (scaledWidth / 2f), -1f, 1f);
        float targetY = class_3532.method_15363((scaledMouseY - scaledHeight / 2f) / (scaledHeight / 2f), -1f, 1f);
        // Each frame moves the parallax offset 8% of the remaining distance toward the target, so
        // it lags and settles smoothly rather than jumping.
        offsetX += (targetX - offsetX) * 0.08f;
        offsetY += (targetY - offsetY) * 0.08f;

        renderBackdrop(matrices);
        // Music setup is skipped while a transition runs, but the track-finished check runs in
        // both cases.
        boolean inTransition = TransitionManager.isActive();
        if (!inTransition) {
            HudRenderer.initMusic();
        }
        HudRenderer.checkTrackFinished();

        // During a transition the outer scale is popped first because renderPreview pushes its own
        // scale; clearing openStartMillis restarts the slide-in once the transition ends.
        if (inTransition) {
            openStartMillis = 0L;
            matrices.method_22909();
            renderPreview(context);
            return;
        }

        // The start time is taken on the first non-transition frame, not in the constructor.
        if (openStartMillis == 0L) {
            openStartMillis = System.currentTimeMillis();
        }
        // Cubic ease-out over 450 ms for the slide-in of the content
        float t = (float) Math.min(1.0, (System.currentTimeMillis() - openStartMillis) / 450.0);
        // Worked example: at 225 ms t is 0.5 and eased is 1 - 0.125 = 0.875, so the content sits
        // 0.125 * 22 = 2.75 units low and the fading overlay has alpha round(200 * 0.125) = 25.
        float eased = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
        matrices.method_22903();
        matrices.method_46416(0f, (1.0f - eased) * 22f, 0f);
        HudRenderer.drawHeader(matrices, scaledWidth);
        HudRenderer.drawClockAndDate(matrices, scaledWidth);
        renderContent(matrices, scaledMouseX, scaledMouseY, delta);
        renderHints(matrices);
        HudRenderer.drawPlayerWidget(matrices, scaledMouseX, scaledMouseY, hoverAnimation, backBounds);
        matrices.method_22909();

        // A dark overlay fades from alpha 200 to 0 over the same 450 ms and stops being drawn once
        // the ease is effectively complete.
        if (eased < 0.999f) {
            RenderUtil.drawRoundedRect(matrices, 0f, 0f, scaledWidth, scaledHeight, 0f, new Color(6, 9, 8, Math.round(200f * (1.0f - eased))));
        }
        // Closes the outer push made at the top of the method.
        matrices.method_22909();
    }

    private void renderBackdrop(class_4587 matrices) {
        HudRenderer.drawBackground(matrices, scaledWidth, scaledHeight, offsetX, offsetY);
        renderOverlay(matrices);
    }

    /**
     * Vertical gradient from a half-transparent dark tint to fully transparent over the whole
     * scaled screen.
     */
    private void renderOverlay(class_4587 matrices) {
        RenderUtil.drawGradientRect(matrices, 0f, 0f, scaledWidth, scaledHeight, new Color(6, 9, 8, 128), new Color(6, 9, 8, 0));
    }

    /**
     * Lays out the left column top-down from a running y value, so changing any spacing shifts
     * everything below it, buttons included.
     */
    private void renderContent(class_4587 matrices, int mouseX, int mouseY, float delta) {
        float panelX = 56f;
        float titleY = 300f;
        float panelWidth = 340f;
        
        // Falls back to a fixed string when no client or session is available.
        String playerName = client != null && client.method_1548() != null ? client.method_1548().method_1676() : StringDecoder.decode(271);

        Font2 titleFont = MsdfFonts.boldFont.withSize(10f);
        renderText(matrices, titleFont, StringDecoder.decode(3815), panelX, titleY, MUTED_TEXT, 3.0f);

        titleY += titleFont.getHeight() + 14f;

        Font2 usernameFont = MsdfFonts.monoFont.withSize(38f);
        float lineHeight = 43.7f;

        RenderUtil.drawText(matrices, usernameFont, StringDecoder.decode(3816), panelX, titleY, TITLE_COLOR);
        // The second line of the greeting is a fixed prefix followed by the player name.
        RenderUtil.drawText(matrices, usernameFont, "\u0432\u043d\u043e\u0432\u044c, " + playerName, panelX, titleY + lineHeight, TITLE_COLOR);

        Font2 subtitleFont = MsdfFonts.italicFont.withSize(14f);
        titleY += lineHeight * 2f + 8f;

        RenderUtil.drawText(matrices, subtitleFont, StringDecoder.decode(3817), panelX, titleY, ACCENT_COLOR);

        titleY += subtitleFont.getHeight() + 28f;

        float avatarSize = 38f;
        RenderUtil.drawRoundedGradientRect(matrices, panelX, titleY, avatarSize, avatarSize, avatarSize / 2f, new Color(42, 56, 48), new Color(16, 22, 19));

        Font2 avatarFont = MsdfFonts.defaultFont.withSize(12f);
        // The avatar shows the first character upper-cased with Locale.ROOT, or a fixed fallback
        // for an empty name, centred inside the 38-unit circle.
        String initials = playerName.isEmpty() ? StringDecoder.decode(128) : playerName.substring(0, 1).toUpperCase(Locale.ROOT);
        RenderUtil.drawText(matrices, avatarFont, initials, panelX + (avatarSize - avatarFont.getWidth(initials)) / 2f, titleY + (avatarSize - avatarFont.getHeight()) / 2f, MUTED_TEXT);

        float textOffset = panelX + avatarSize + 12f;
        Font2 statusFont = MsdfFonts.italicFont.withSize(10.5f);
        String accountName = accountName();

        RenderUtil.drawText(matrices, MsdfFonts.symbolFont.withSize(9f), StringDecoder.decode(830), textOffset, titleY + 1f, ACCENT_COLOR);
        renderText(matrices, statusFont, " \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u00b7 " + accountName, textOffset + 10f, titleY + 1f, ACCENT_COLOR, 0.84f);
        RenderUtil.drawText(matrices, MsdfFonts.defaultFont.withSize(13f), playerName, textOffset, titleY + 18f, TITLE_COLOR);

        titleY += avatarSize + 18f;

        float buttonY = titleY;
        float buttonHeight = 50f;
        float buttonGap = 9f;

        // Each button's hover state feeds its animation and the resulting value sets the button
        // alpha; bounds are recorded after drawing so the click handler sees this frame's layout.
        boolean hovered = isHovered(mouseX, mouseY, panelX, buttonY, panelWidth, buttonHeight);
        float alpha = animationValue(primaryAnimation, hovered);
        renderButton(matrices, panelX, buttonY, panelWidth, buttonHeight, true,
                BUTTON_LABEL_1, StringDecoder.decode(3722), DANGER_COLOR, alpha, false, false);
        setBounds(primaryBounds, panelX, buttonY, panelWidth, buttonHeight);

        buttonY += buttonHeight + buttonGap;
        hovered = isHovered(mouseX, mouseY, panelX, buttonY, panelWidth, buttonHeight);
        alpha = animationValue(secondaryAnimation, hovered);
        renderButton(matrices, panelX, buttonY, panelWidth, buttonHeight, false,
                BUTTON_LABEL_2, StringDecoder.decode(3818), BUTTON_COLOR, alpha, false, false);
        setBounds(secondaryBounds, panelX, buttonY, panelWidth, buttonHeight);

        buttonY += buttonHeight + buttonGap;
        // The third row is split so both buttons fill the 340-unit panel: 340 - 108 - 9 = 223 for
        // the left button, and the small button starts at 56 + 223 + 9 = 288 and ends at 396.
        float secondaryButtonWidth = panelWidth - 108f - buttonGap;
        hovered = isHovered(mouseX, mouseY, panelX, buttonY, secondaryButtonWidth, buttonHeight);
        alpha = animationValue(tertiaryAnimation, hovered);
        renderButton(matrices, panelX, buttonY, secondaryButtonWidth, buttonHeight, false,
                BUTTON_LABEL_3, StringDecoder.decode(3566), BUTTON_COLOR, alpha, false, false);
        setBounds(tertiaryBounds, panelX, buttonY, secondaryButtonWidth, buttonHeight);

        float smallButtonX = panelX + secondaryButtonWidth + buttonGap;
        float smallButtonWidth = 108f;
        // While a quit confirmation is pending, the small button shows a different tooltip and the
        // warning colour instead of the inactive colour.
        boolean warningState = System.currentTimeMillis() < lastToggleMillis;
        hovered = isHovered(mouseX, mouseY, smallButtonX, buttonY, smallButtonWidth, buttonHeight);
        alpha = animationValue(toggleAnimation, hovered);
        renderButton(matrices, smallButtonX, buttonY, smallButtonWidth, buttonHeight, false,
                BUTTON_LABEL_4, warningState ? StringDecoder.decode(3819) : StringDecoder.decode(3820),
                warningState ? WARNING_COLOR : INACTIVE_COLOR, alpha, true, true);
        setBounds(toggleBounds, smallButtonX, buttonY, smallButtonWidth, buttonHeight);
    }

    private void renderButton(class_4587 matrices, float x, float y, float width, float height, boolean primary, String label, String tooltip, Color color, float alpha, boolean smallFont, boolean dashedBorder) {
        HudRenderer.drawButton(matrices, x, y, width, height, primary, label, tooltip, color, alpha,
                smallFont, dashedBorder);
    }

    private void renderHints(class_4587 matrices) {
        float hintX = 56f;
        Font2 hintFont = MsdfFonts.italicFont.withSize(11f);
        String[] hints = new String[]{
            StringDecoder.decode(3821),
            StringDecoder.decode(3822)
        };
        float lineSpacing = hintFont.getHeight() * 1.5f;
        // Hints are stacked upward from the bottom: with two lines, the first starts two line
        // spacings and 44 units above the bottom, and the last starts one spacing and 44 units
        // above it.
        float hintY = scaledHeight - 44f - lineSpacing * hints.length;

        for (int i = 0; i < hints.length; i++) {
            RenderUtil.drawText(matrices, hintFont, hints[i], hintX, hintY + i * lineSpacing, FOOTER_COLOR);
        }
    }

    /**
     * Handles clicks; all clicks are swallowed during a transition, and only the left button is
     * tested against the buttons.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (TransitionManager.isActive()) return true;
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Converts window coordinates to layout units with the scale from the last updateScale so
        // they compare against the stored bounds.
        float x = (float) (mouseX / scale);
        float y = (float) (mouseY / scale);

        if (containsPoint(primaryBounds, x, y)) {
            // suppressNextStop is called before switching screens, for both the server list and
            // the settings screen, but not for the class_526 screen.
            HudRenderer.suppressNextStop();
            client.method_1507(new ServerListScreen(this));
            return true;
        }
        if (containsPoint(secondaryBounds, x, y)) {
            client.method_1507(new class_526(this));
            return true;
        }
        if (containsPoint(tertiaryBounds, x, y)) {
            HudRenderer.suppressNextStop();
            client.method_1507(new SettingsScreen2(this));
            return true;
        }
        // A first click only arms a 3-second window; a click before that deadline calls
        // method_1592 on the client, and a click after it re-arms the window.
        if (containsPoint(toggleBounds, x, y)) {
            // A second click within 3 seconds confirms and stops the game
            if (System.currentTimeMillis() < lastToggleMillis) {
                client.method_1592();
            } else {
                lastToggleMillis = System.currentTimeMillis() + 3000L;
            }
            return true;
        }
        // The area recorded by drawPlayerWidget toggles playback instead of opening a screen.
        if (containsPoint(backBounds, x, y)) {
            triggerAction();
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    private void renderText(class_4587 matrices, Font2 font, String text, float x, float y, Color color, float spacing) {
        HudRenderer.drawSpacedText(matrices, font, text, x, y, color, spacing);
    }

    private boolean isHovered(int mouseX, int mouseY, float x, float y, float width, float height) {
        return HudRenderer.isPointInRect(mouseX, mouseY, x, y, width, height);
    }

    private boolean containsPoint(float[] bounds, float x, float y) {
        return HudRenderer.isPointInArray(bounds, x, y);
    }

    private void setBounds(float[] bounds, float x, float y, float width, float height) {
        HudRenderer.setRect(bounds, x, y, width, height);
    }

    /**
     * Advances the given animation toward the hovered or unhovered state and returns its current
     * value, used as button alpha.
     */
    private float animationValue(TimedAnimation animation, boolean hovered) {
        return HudRenderer.updateAnimation(animation, hovered);
    }

    private Color blendColors(Color a, Color b, float t) {
        return HudRenderer.lerpColor(a, b, t);
    }

    private String accountName() {
        return HudRenderer.getAccountTypeText();
    }

    /**
     * Draws the transition at the same scale as the normal content, using its own push and pop.
     */
    private void renderPreview(class_332 context) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22905(scale, scale, 1.0f);
        TransitionManager.render(context, scaledWidth, scaledHeight);
        matrices.method_22909();
    }

    private void triggerAction() {
        HudRenderer.togglePlayback();
    }

    /**
     * Asks HudRenderer to handle a stop request before the base removal logic runs.
     */
    @Override
    public void method_25432() {
        HudRenderer.handleStopRequest();
        super.method_25432();
    }

    /**
     * Always returns false, so this override never reports true.
     */
    @Override
    public boolean method_25422() {
        return false;
    }

    /**
     * Left empty so no background is drawn beneath what the render method draws itself.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }
}
