/*
 * Provides the shared screen frame: each call to method_25394 rebuilds a logical coordinate space
 * about 1080 units high, paints either a dimmed in-world overlay or the HudRenderer menu backdrop,
 * then wraps the subclass's renderContent in a fade-in and zoom or slide envelope. The input
 * overrides divide raw mouse coordinates by scale before calling the panel hooks, so subclasses
 * work only in logical units. Navigation goes through startTransition, which records a target
 * screen and a start time. A later render call runs finishTransition once the 150 ms fade-out is
 * complete, and only then is the screen switched. While closeTime is nonzero, clicks and key
 * presses are swallowed.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Base for the mod's menu screens. It owns the window-scaled coordinate space,
 * the fade-in and transition animations, the {@link HudRenderer} background,
 * and mouse/key event dispatch — subclasses implement {@link #renderContent}
 * and the panel-level event hooks ({@link #onPanelClick}, {@link #onKeyPressed}, ...).
 */
public abstract class BaseScreen extends class_437 implements ClientAccess {

    private static final float DEFAULT_HEIGHT = 150f;

    // ---------------------------------------------------------------------
    // Window-scaled coordinate space
    // ---------------------------------------------------------------------

    /** Parent screen to navigate back to. */
    protected final class_437 parentScreen;

    /** Reference-resolution scale; the logical screen size is window size / scale. */
    protected float scale = 1.0f;
    /** Logical (scaled) screen width, ≥ 1. */
    protected int screenWidth = 1;
    /** Logical (scaled) screen height, ≥ 1. */
    protected int screenHeight = 1;

    // ---------------------------------------------------------------------
    // Animation state
    // ---------------------------------------------------------------------

    private float smoothX;
    /**
     * These two fields and smoothX hold the eased parallax offsets, each in -1..1. They persist
     * between calls so the backdrop drifts toward the cursor instead of jumping to it.
     */
    private float smoothY;
    /** Wall-clock millis when the screen opened (first render). */
    protected long openTime;

    /** Wall-clock millis when the transition started (0 = none). */
    private long closeTime;
    /** Destination screen once the transition finishes. */
    private class_437 nextScreen;
    /** Whether the transition targets {@link #parentScreen}. */
    private boolean closeToParent;

    /**
     * HudRenderer.drawPlayerWidget writes the close control's rectangle into closeBounds and
     * advances this animation. method_25402 then hit-tests that rectangle.
     */
    private final TimedAnimation closeHoverAnim = HudRenderer.newAnimation();
    private final float[] closeBounds = new float[4];

    /**
     * The parent is kept for closeScreen. When the parent is null, finishTransition either calls
     * method_1507(null) in a world or opens AccountScreen.
     */
    protected BaseScreen(class_437 parent, String title) {
        super(class_2561.method_43470(title));
        this.parentScreen = parent;
    }

    // ---------------------------------------------------------------------
    // class_437 rendering — scaled coordinate space
    // ---------------------------------------------------------------------

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // openTime stays zero until the first call and is zeroed again in method_25432, so
        // reopening the same instance replays the fade-in.
        if (openTime == 0L) {
            openTime = System.currentTimeMillis();
        }
        // Scale is refreshed before any drawing so that screenWidth and screenHeight match the
        // current window size.
        updateScale();
        boolean hasWorld = hasWorld();
        if (hasWorld) {
            method_57734();
        }
        if (!hasWorld) {
            HudRenderer.checkTrackFinished();
        }
        class_4587 matrices = context.method_51448();
        // Paired with the pop at the end of the method. Every later draw, including the title bar,
        // happens in logical units.
        matrices.method_22903();
        matrices.method_22905(scale, scale, 1f);

        // Example: a 2560x1440 window gives a scale of 1.333, so a cursor at x=1280 maps to a
        // logical x of 960.
        int scaledMouseX = Math.round(mouseX / scale);
        int scaledMouseY = Math.round(mouseY / scale);
        Icons.setScale(scale);

        if (hasWorld) {
            // In-game: dim the world behind the menu.
            RenderUtil.fillRoundRect(matrices, 0, 0, screenWidth, screenHeight, 0f,
                    new Color(4, 7, 6, 97));
            HudRenderer.drawBackgroundTexture(matrices, screenWidth, screenHeight);
        } else {
            // Normalises the cursor so the left edge is -1, the centre 0 and the right edge 1. The
            // clamp covers a cursor outside the window.
            float nx = class_3532.method_15363(
                    (scaledMouseX - screenWidth / 2f) / (screenWidth / 2f), -1f, 1f);
            float ny = class_3532.method_15363(
                    (scaledMouseY - screenHeight / 2f) / (screenHeight / 2f), -1f, 1f);
            // Moves 8% of the remaining distance on each call, so how fast the parallax settles
            // depends on how often this method is called.
            smoothX += (nx - smoothX) * 0.08f;
            smoothY += (ny - smoothY) * 0.08f;
            HudRenderer.drawScreenBackground(matrices, screenWidth, screenHeight, smoothX, smoothY);
            HudRenderer.drawPlayerWidget(matrices, scaledMouseX, scaledMouseY, closeHoverAnim, closeBounds);
            HudRenderer.drawHeader(matrices, screenWidth);
            HudRenderer.drawClockAndDate(matrices, screenWidth);
            HudRenderer.drawFooterText(matrices, screenWidth, screenHeight, false);
        }

        // ----- state transition envelope -----
        long now = System.currentTimeMillis();
        // fadeIn ramps from 0 to 1 over 180 ms in a world and 240 ms otherwise. For example, 120
        // ms after opening the menu it is 0.5.
        float fadeIn = (float) class_3532.method_15363((now - openTime) / (hasWorld ? 180f : 240f), 0f, 1f);
        float fadeOut = closeTime == 0L ? 0f
                : (float) class_3532.method_15363((now - closeTime) / 150f, 0f, 1f);
        // Before a transition, alpha follows the fade-in. After startTransition, it falls from 1
        // to 0 over 150 ms.
        float alpha = closeTime == 0L ? fadeIn : 1f - fadeOut;

        matrices.method_22903();
        if (hasWorld) {
            // Gentle ease-out zoom 0.98 -> 1.0 as the screen appears.
            float zoom = 0.98f + 0.02f * (1f - (1f - alpha) * (1f - alpha));
            // Translate, scale, translate back, so the zoom pivots on the screen centre instead of
            // the top-left corner.
            matrices.method_46416(screenWidth / 2f, screenHeight / 2f, 0f);
            matrices.method_22905(zoom, zoom, 1f);
            matrices.method_46416(-screenWidth / 2f, -screenHeight / 2f, 0f);
        } else {
            // Ease-out cubic slide up into place without a world.
            float slide = (1f - (1f - (1f - alpha) * (1f - alpha) * (1f - alpha))) * 18f;
            matrices.method_46416(0f, slide, 0f);
        }
        renderContent(context, matrices, scaledMouseX, scaledMouseY);
        // Pops only the zoom or slide, so the title bar drawn below is not affected by the
        // envelope.
        matrices.method_22909();

        // Checked after the content has drawn its fully faded frame. finishTransition clears
        // closeTime before switching screens.
        if (closeTime != 0L && fadeOut >= 1f) {
            finishTransition();
        }
        if (hasWorld) {
            drawTitleBar(matrices);
        }
        matrices.method_22909();
        // Restores the icon scale so that icon drawing outside this screen is not scaled.
        Icons.setScale(1f);
    }

    // ---------------------------------------------------------------------
    // Title bar
    // ---------------------------------------------------------------------

    /** Text shown in the in-game title bar; subclasses may override it. */
    protected String getTitle() {
        return StringDecoder.decode(3780);
    }

    /**
     * The chip's width (hue) is the header text width plus 12, which leaves 6 on each side. Total
     * width is 10 padding + chip + 8 gap + title width + 12 padding. The bar is centred and sits
     * 40 units above the bottom edge.
     */
    private void drawTitleBar(class_4587 matrices) {
        Font2 headerFont = MsdfFonts.outlineFont.withSize(8.5f);
        Font2 titleFont = MsdfFonts.italicFont.withSize(11f);

        String title = getTitle();
        float hue = headerFont.getWidth(StringDecoder.decode(3005)) + 12f;
        float height = 26f;
        float width = 10 + hue + 8f + titleFont.getWidth(title) + 12f;
        float x = screenWidth / 2f - width / 2f;
        float y = screenHeight - 40f - height;

        RenderUtil.fillRoundRect(matrices, x, y, width, height, 8f, new Color(5, 8, 7, 140));
        RenderUtil.drawRoundRectOutline(matrices, x, y, width, height, 8f, 1f, 1.2f,
                HudRenderer.whiteWithAlpha(0.07f));

        float hx = x + 10f;
        float chh = 15f;
        float cy = y + (height - chh) / 2f;
        RenderUtil.drawRoundRectOutline(matrices, hx, cy, hue, chh, 4f, 1f, 1.2f,
                HudRenderer.whiteWithAlpha(0.14f));
        RenderUtil.drawText(matrices, headerFont, StringDecoder.decode(3005), hx + 6f,
                cy + chh / 2f - headerFont.getHeight() / 2f, HudRenderer.getAccentColor());
        RenderUtil.drawText(matrices, titleFont, title, hx + hue + 8f,
                y + height / 2f - titleFont.getHeight() / 2f, HudRenderer.TEXT_TERTIARY);
    }

    // ---------------------------------------------------------------------
    // Subclass hook — must be implemented by each screen
    // ---------------------------------------------------------------------

    /** Painting hook; {@code mouseX/Y} are already in logical (scaled) coords. */
    protected abstract void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY);

    // ---------------------------------------------------------------------
    // Event dispatch
    // ---------------------------------------------------------------------

    protected float centerOffset(float panelWidth) {
        // Example: a screenWidth of 1920 and a panel of 840 give a left edge of 540.
        return screenWidth / 2f - panelWidth / 2f;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Returning true without calling super blocks all clicks until the transition has
        // finished.
        if (isTransitioning()) return true;

        // Only the panel hooks get scaled float coordinates. super still receives the raw values.
        float mx = (float) (mouseX / scale);
        float my = (float) (mouseY / scale);

        // The panel hook runs first, so a panel element that overlaps the close control takes the
        // click.
        if (onPanelClick(mx, my, button)) return true;

        // Only the left button (0) triggers close.
        if (button == 0 && HudRenderer.isPointInArray(closeBounds, mx, my)) {
            closeScreen();
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /** Override to handle clicks on panel elements (coordinates are scaled). */
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The release is always forwarded to super as well, whatever the hook did.
        onPanelRelease((float) (mouseX / scale), (float) (mouseY / scale), button);
        return super.method_25406(mouseX, mouseY, button);
    }

    /** Override to handle mouse release (e.g. stop slider drag). */
    protected void onPanelRelease(float mouseX, float mouseY, int button) {
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Passes only the vertical amount to the hook. The horizontal amount reaches super only
        // when the hook returns false.
        if (onPanelScroll((float) (mouseX / scale), (float) (mouseY / scale), vertical)) return true;
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /** Override to handle panel-level scroll events. */
    protected boolean onPanelScroll(float mouseX, float mouseY, double amount) {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys are swallowed during a transition. Typed characters, handled below, are not
        // blocked.
        if (isTransitioning()) return true;
        if (onKeyPressed(keyCode, scanCode, modifiers)) return true;
        // 256 is GLFW's escape key code. Because it is checked after onKeyPressed, a subclass that
        // returns true for it keeps the screen open.
        if (keyCode == 256) { closeScreen(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** Override to handle panel-level key presses (e.g. search text entry). */
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (onCharTyped(character, modifiers)) return true;
        return super.method_25400(character, modifiers);
    }

    /** Override to handle character input. */
    protected boolean onCharTyped(char character, int modifiers) {
        return false;
    }

    /** Default ESC behaviour: save the options and step back to the parent menu. */
    protected void closeScreen() {
        // The actual switch happens later, in finishTransition, after the fade-out.
        client.field_1690.method_1640();
        startTransition(parentScreen, true);
    }

    /** Navigate to a child screen with the standard fade transition. */
    protected void openScreen(class_437 screen) {
        startTransition(screen, false);
    }

    // ---------------------------------------------------------------------
    // Close / transition
    // ---------------------------------------------------------------------

    private void startTransition(class_437 screen, boolean toParent) {
        // Further calls during a running transition are ignored, so the first requested target
        // wins.
        if (closeTime != 0L) return;
        nextScreen = screen;
        closeToParent = toParent;
        closeTime = System.currentTimeMillis();
    }

    private void finishTransition() {
        // The target is copied and the fields are cleared before method_1507, so the instance is
        // no longer transitioning if it is shown again.
        class_437 dest = nextScreen;
        boolean parent = closeToParent;
        closeTime = 0L;
        nextScreen = null;
        // Order of choice: an explicit target first, then method_1507(null) when heading to a null
        // parent in a world, otherwise AccountScreen. suppressNextStop is called before
        // method_1507 only on the branches that open another screen.
        if (dest != null) {
            HudRenderer.suppressNextStop();
            client.method_1507(dest);
        } else if (parent && hasWorld()) {
            client.method_1507(null);
        } else {
            HudRenderer.suppressNextStop();
            client.method_1507(new AccountScreen());
        }
    }

    /** Whether a transition animation is playing. */
    protected boolean isTransitioning() {
        return closeTime != 0L;
    }

    /**
     * Uses the same fade transition, with this screen as the keybind screen's parent.
     */
    public void openMenu() {
        openScreen(new KeybindScreen(this));
    }

    // ---------------------------------------------------------------------
    // Cleanup
    // ---------------------------------------------------------------------

    @Override
    public void method_25432() {
        // The zeroed openTime makes the next first call restart both the fade-in and
        // SettingsScreen2's staggered card entrance.
        openTime = 0L;
        HudRenderer.handleStopRequest();
        super.method_25432();
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /** Whether a world is currently loaded (in-game vs. menu backdrop). */
    protected boolean hasWorld() {
        // Both client and client.field_1687 must be non-null. A missing client counts as no world.
        return client != null && client.field_1687 != null;
    }

    private void updateScale() {
        // Without a client or window, the previous scale and sizes are kept. On a fresh instance
        // those are 1, 1 and 1.
        if (client == null || client.method_22683() == null) return;

        final float baseHeight = 1080f;
        // Logical height is always about 1080. Example: a 1280x720 window gives a scale of 0.667
        // and a logical size of 1920x1080. The 0.05 floor keeps the later divisions bounded.
        scale = Math.max(0.05f, client.method_22683().method_4502() / baseHeight);
        screenWidth = Math.max(1, Math.round(client.method_22683().method_4486() / scale));
        screenHeight = Math.max(1, Math.round(client.method_22683().method_4502() / scale));
    }
}
