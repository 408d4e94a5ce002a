/*
 * Draws a full-screen access panel and drives the Compatibility login and link-code flow from its
 * per-frame render method. Each frame rescales into a virtual space 1080 units high and syncs
 * status from Compatibility. refreshStatus then advances link-code requests and polls, and the
 * tabs, status card and buttons are drawn, each storing its hit rectangle for method_25402 to test
 * clicks against. Callbacks from Compatibility.login, requestLink and pollLink write the shared
 * status fields. A nonzero successTime makes render replace this screen with AccountScreen 520 ms
 * later, and the requesting flag keeps link requests and polls from overlapping.
 */
package ru.seltaro.crystallvisual.login;

import strings.StringDecoder;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class LoginScreen extends class_437 implements ClientAccess {
    /**
     * Panel size in scaled units; every layout offset below is relative to the panel origin px, py
     * computed in render.
     */
    private static final float WIDTH = 580.0F;
    private static final float HEIGHT = 430.0F;

    private final TimedAnimation enterHover = HudRenderer.newAnimation();
    private final TimedAnimation exitHover = HudRenderer.newAnimation();
    /**
     * Each rectangle is stored as x, y, width, height by setRect during render and read back by
     * method_25402, so they hold zeros until the first frame is drawn.
     */
    private final float[] loginRect = new float[4];
    private final float[] exitRect = new float[4];
    private final float[][] tabRects = new float[3][4];

    // ── scaled-space dimensions ──────────────────────────────────────────────
    private float scale = 1.0F;
    /**
     * Start at 1 so the divisions in render stay nonzero if updateScale returns early before the
     * window is available.
     */
    private int scaledWidth = 1;
    private int scaledHeight = 1;

    /**
     * Lagged pointer position, normalized to -1..1 around the screen centre, handed to
     * drawBackground.
     */
    private float smoothMouseX;
    private float smoothMouseY;

    /**
     * True only while a Compatibility.login callback is pending; it disables hover, the login and
     * exit clicks, and repeated login starts.
     */
    private boolean busy;
    private String statusText = StringDecoder.decode(3);
    private String detailText = StringDecoder.decode(3);

    /**
     * A nonzero successTime marks a finished login and triggers the screen switch in render;
     * openedAt is set on the first frame and times both the slide-in and the 700 ms delay before
     * the first link request.
     */
    private long successTime;
    private long openedAt;

    // linking-state
    private String linkCode = StringDecoder.decode(3);
    /**
     * Compared against System.currentTimeMillis, so it is an epoch time in ms taken from the link
     * result.
     */
    private long linkExpiresAt;
    /**
     * Earliest time for the next automatic link request; it is pushed 15 s ahead after a failed
     * request and 30 s ahead after an expired or rejected code.
     */
    private long retryAt;
    /**
     * Time of the last poll start or finish; refreshStatus waits more than 3 s after it before
     * polling again, and 0 makes the next frame poll at once.
     */
    private long pollStartedAt;
    /**
     * Guards requestLinkCode and pollLinkStatus so only one of their calls is in flight at a time;
     * each callback resets it.
     */
    private boolean requesting;
    /**
     * Throttles the expiry check in refreshStatus to at most once every 2 s.
     */
    private long lastStatusCheck;
    public LoginScreen() {
        super(class_2561.method_43470(StringDecoder.decode(39)));
    }

    /**
     * Derives scale from the window's method_4502 value divided by 1080, with a floor of 0.05. For
     * example, 540 gives scale 0.5, and a method_4486 value of 960 then gives scaledWidth 1920, so
     * the layout always works in a space 1080 units high. If the client or window is null, the
     * previous values are kept.
     */
    private void updateScale() {
        if (this.client == null || this.client.method_22683() == null) {
            return;
        }
        this.scale = Math.max(0.05F, (float) this.client.method_22683().method_4502() / 1080.0F);
        this.scaledWidth = Math.max(1, Math.round((float) this.client.method_22683().method_4486() / this.scale));
        this.scaledHeight = Math.max(1, Math.round((float) this.client.method_22683().method_4502() / this.scale));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.updateScale();
        if (this.openedAt == 0L) {
            this.openedAt = System.currentTimeMillis();
        }

        // Status is pulled from Compatibility only when no login is pending, no success is
        // recorded and no link code is shown, so it never overwrites text set by an in-flight
        // flow.
        if (!this.busy && this.successTime == 0L && this.linkCode.isEmpty()) {
            this.syncStatus();
        }
        // Runs every frame before drawing, so link timers advance only while this screen is
        // rendered.
        this.refreshStatus();

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Pushed before scaling so the matching pop restores the caller's matrix; mouse
        // coordinates are divided by the same scale below.
        matrices.method_22905(this.scale, this.scale, 1.0F);

        // Mouse in scaled space
        int mx = Math.round((float) mouseX / this.scale);
        int my = Math.round((float) mouseY / this.scale);

        // Maps the pointer to -1..1 around the centre. For example, with scaledWidth 1920 and mx
        // 1440 the value is (1440 - 960) / 960 = 0.5.
        float targetX = class_3532.method_15363(
                ((float) mx - (float) this.scaledWidth / 2.0F) / ((float) this.scaledWidth / 2.0F),
                -1.0F, 1.0F);
        float targetY = class_3532.method_15363(
                ((float) my - (float) this.scaledHeight / 2.0F) / ((float) this.scaledHeight / 2.0F),
                -1.0F, 1.0F);
        // Moves 8% of the remaining distance each frame, so the background follows the pointer
        // smoothly and the step depends on frame rate.
        this.smoothMouseX += (targetX - this.smoothMouseX) * 0.08F;
        this.smoothMouseY += (targetY - this.smoothMouseY) * 0.08F;

        // Background
        HudRenderer.drawBackground(matrices, this.scaledWidth, this.scaledHeight, this.smoothMouseX, this.smoothMouseY);
        RenderUtil.drawGradientRect(matrices, 0.0F, 0.0F,
                this.scaledWidth, this.scaledHeight,
                new Color(6, 9, 8, 168), new Color(6, 9, 8, 96));
        RenderUtil.drawRoundedRect(matrices, 0.0F, 0.0F,
                this.scaledWidth, this.scaledHeight, 0.0F, new Color(4, 7, 6, 72));
        HudRenderer.drawHeader(matrices, this.scaledWidth);
        HudRenderer.drawFooterText(matrices, this.scaledWidth, this.scaledHeight, false);

        // Slide-in content animation
        float px = (float) this.scaledWidth / 2.0F - WIDTH / 2.0F;
        // Centres the panel and shifts it 24 units down, leaving room for the header drawn above.
        float py = (float) this.scaledHeight / 2.0F - HEIGHT / 2.0F + 24.0F;

        // Progress over the first 240 ms after opening, held between 0 and 1 by method_15363.
        float rawT = class_3532.method_15363(
                (float) (System.currentTimeMillis() - this.openedAt) / 240.0F,
                0.0F, 1.0F);
        // Ease-out curve. At rawT 0.5 eased is 0.75, so the vertical offset is (1 - 0.75) * 14 =
        // 3.5 units, shrinking to 0 as the animation ends.
        float eased = 1.0F - (1.0F - rawT) * (1.0F - rawT);
        // Second push, so the slide offset applies only to the panel contents; the two pops below
        // must match the pushes made here and after the scale setup.
        matrices.method_22903();
        matrices.method_46416(0.0F, (1.0F - eased) * 14.0F, 0.0F);

        PanelRenderer2.drawPanel(matrices, px, py, WIDTH, HEIGHT);
        this.renderTabs(matrices, px, py, mx, my);
        this.renderStatusCard(matrices, px, py, mx, my);
        this.renderButtons(matrices, px, py, mx, my);
        PanelRenderer2.drawCornerAccents(matrices, px, py, WIDTH, HEIGHT);

        matrices.method_22909();
        matrices.method_22909();

        // Resets successTime before switching so the transition runs once; suppressNextStop is
        // called just before the new AccountScreen is opened.
        if (this.successTime > 0L && System.currentTimeMillis() - this.successTime > 520L) {
            this.successTime = 0L;
            HudRenderer.suppressNextStop();
            this.client.method_1507(new AccountScreen());
        }
    }

    /**
     * Draws the title, subtitles and three account tabs right-aligned in the header. With tabs 34
     * wide and a gap of 6, tabStartX = px + 580 - 30 - 114 = px + 436. A tab is drawn active when
     * its account equals the session username.
     */
    private void renderTabs(class_4587 matrices, float px, float py, int mx, int my) {
        Font2 titleFont = MsdfFonts.monoFont.sized(22.0F);
        RenderUtil.drawText(matrices, titleFont,
                class_1074.method_4662(StringDecoder.decode(462), new Object[0]), px + 30.0F, py + 29.0F, HudRenderer.TEXT_PRIMARY);

        Font2 subtitleFont = MsdfFonts.italicFont.sized(12.0F);
        RenderUtil.drawText(matrices, subtitleFont,
                class_1074.method_4662(StringDecoder.decode(463), new Object[0]), px + 30.0F, py + 67.0F, HudRenderer.TEXT_DISABLED);
        RenderUtil.drawText(matrices, subtitleFont,
                class_1074.method_4662(StringDecoder.decode(464), new Object[0]), px + 30.0F, py + 85.0F, HudRenderer.TEXT_DISABLED);

        // separator
        RenderUtil.drawRoundedRect(matrices, px + 30.0F, py + 112.0F, 520.0F, 1.0F, 0.5F, HudRenderer.whiteWithAlpha(0.08F));

        // Parallel arrays indexed by tab; method_25402 rebuilds the same accounts array, so its
        // order must stay in step with this one.
        String[] labels = { StringDecoder.decode(465), StringDecoder.decode(466), StringDecoder.decode(467) };
        String[] accounts = { StringDecoder.decode(468), StringDecoder.decode(469), StringDecoder.decode(470) };
        String currentUser = this.currentUsername();
        Font2 tabFont = MsdfFonts.outlineFont.sized(9.5F);
        float tabWidth = 34.0F;
        float tabHeight = 24.0F;
        float tabGap = 6.0F;
        float tabStartX = px + WIDTH - 30.0F - (tabWidth * 3.0F + tabGap * 2.0F);
        float tabStartY = py + 26.0F;

        for (int i = 0; i < labels.length; ++i) {
            float tx = tabStartX + i * (tabWidth + tabGap);
            boolean active = accounts[i].equals(currentUser);
            boolean tabHovered = HudRenderer.isPointInRect(mx, my, tx, tabStartY, tabWidth, tabHeight);
            Color fill = active
                    ? HudRenderer.accentColorFromFraction(0.92F)
                    : HudRenderer.whiteWithAlpha(tabHovered ? 0.13F : 0.06F);

            RenderUtil.drawRoundedRect(matrices, tx, tabStartY, tabWidth, tabHeight, 7.0F, fill);
            RenderUtil.drawText(matrices, tabFont, labels[i],
                    tx + tabWidth / 2.0F - (float) tabFont.width(labels[i]) / 2.0F,
                    tabStartY + tabHeight / 2.0F - (float) tabFont.lineHeight() / 2.0F,
                    active ? HudRenderer.SHADOW_COLOR : HudRenderer.TEXT_DISABLED);
            this.setRect(this.tabRects[i], tx, tabStartY, tabWidth, tabHeight);
        }
    }

    /**
     * Draws the status card, account type line and either the link code with its instructions or
     * the detail text. The dot and status text share the colour from statusColor, and every line
     * is shortened by fitText; the card width minus 52 leaves room for the dot and padding.
     */
    private void renderStatusCard(class_4587 matrices, float px, float py, int mx, int my) {
        Font2 tagFont = MsdfFonts.italicFont.sized(12.0F);
        RenderUtil.drawText(matrices, tagFont,
                class_1074.method_4662(StringDecoder.decode(471), new Object[0]), px + 30.0F, py + 132.0F, HudRenderer.TEXT_SECONDARY);

        float cardX = px + 30.0F;
        float cardY = py + 150.0F;
        float cardW = WIDTH - 60.0F;
        float cardH = 64.0F;
        String status = this.currentStatusText();

        RenderUtil.drawRoundedRect(matrices, cardX, cardY, cardW, cardH, 10.0F, new Color(0, 0, 0, 80));
        RenderUtil.drawOutline(matrices, cardX, cardY, cardW, cardH, 10.0F, 1.0F, 1.4F, HudRenderer.whiteWithAlpha(0.13F));

        Color dotColor = this.statusColor(status);
        RenderUtil.drawRoundedRect(matrices, cardX + 18.0F, cardY + cardH / 2.0F - 5.0F, 10.0F, 10.0F, 5.0F, dotColor);

        Font2 nameFont = MsdfFonts.monoFont.sized(13.0F);
        RenderUtil.drawText(matrices, nameFont,
                this.fitText(nameFont, class_1074.method_4662(status, new Object[0]), cardW - 52.0F),
                cardX + 36.0F, cardY + 13.0F, dotColor);

        Font2 hintFont = MsdfFonts.italicFont.sized(10.5F);
        RenderUtil.drawText(matrices, hintFont,
                this.fitText(hintFont, class_1074.method_4662(StringDecoder.decode(472), new Object[0]), cardW - 52.0F),
                cardX + 36.0F, cardY + 38.0F, HudRenderer.OUTLINE_LIGHT);

        Font2 typeFont = MsdfFonts.outlineFont.sized(9.0F);
        RenderUtil.drawText(matrices, typeFont,
                this.fitText(typeFont, class_1074.method_4662(StringDecoder.decode(473), new Object[0]) + ": " + Compatibility.getAccountType(), WIDTH - 60.0F),
                px + 30.0F, py + 228.0F, HudRenderer.OUTLINE_LIGHT);

        // A shown link code takes the place of the detail text, so both never appear at once.
        if (!this.linkCode.isEmpty()) {
            Font2 codeFont = MsdfFonts.monoFont.sized(14.0F);
            RenderUtil.drawText(matrices, codeFont,
                    class_1074.method_4662(StringDecoder.decode(474), new Object[0]) + " " + this.linkCode,
                    px + 30.0F, py + 246.0F, HudRenderer.getAccentColor());

            Font2 stepFont = MsdfFonts.italicFont.sized(9.5F);
            RenderUtil.drawText(matrices, stepFont,
                    this.fitText(stepFont, class_1074.method_4662(StringDecoder.decode(475), new Object[0]), WIDTH - 60.0F),
                    px + 30.0F, py + 270.0F, HudRenderer.TEXT_DISABLED);
        } else if (!this.detailText.isBlank()) {
            Font2 detailFont = MsdfFonts.italicFont.sized(10.0F);
            RenderUtil.drawText(matrices, detailFont,
                    this.fitText(detailFont, this.detailText, WIDTH - 60.0F),
                    px + 30.0F, py + 250.0F, HudRenderer.TEXT_DISABLED);
        }
    }

    /**
     * Draws the exit button right-aligned and the login button left-aligned on one row, then the
     * centred footer hint. Hover is ignored while busy, and exitAnim lifts the exit button by that
     * many units.
     */
    private void renderButtons(class_4587 matrices, float px, float py, int mx, int my) {
        float btnH = 48.0F;
        float btnY = py + 300.0F;

        // — Exit button —
        float exitW = 150.0F;
        float exitX = px + WIDTH - 30.0F - exitW;
        boolean exitHovered = !this.busy && HudRenderer.isPointInRect(mx, my, exitX, btnY, exitW, btnH);
        float exitAnim = HudRenderer.updateAnimation(this.exitHover, exitHovered);
        HudRenderer.drawPanel(matrices, exitX, btnY - exitAnim, exitW, btnH, 9.0F, exitAnim, false);

        Font2 exitFont = MsdfFonts.boldFont.sized(11.0F);
        String exitLabel = class_1074.method_4662(StringDecoder.decode(476), new Object[0]);
        RenderUtil.drawText(matrices, exitFont, exitLabel,
                exitX + exitW / 2.0F - (float) exitFont.width(exitLabel) / 2.0F,
                btnY - exitAnim + btnH / 2.0F - (float) exitFont.lineHeight() / 2.0F,
                HudRenderer.TEXT_SECONDARY);
        // The stored hit rectangle uses the unlifted btnY, so the click area stays fixed while the
        // button animates.
        this.setRect(this.exitRect, exitX, btnY, exitW, btnH);

        // — Login button —
        float loginW = 220.0F;
        float loginX = px + 30.0F;
        boolean loginHovered = !this.busy && HudRenderer.isPointInRect(mx, my, loginX, btnY, loginW, btnH);
        float loginAnim = HudRenderer.updateAnimation(this.enterHover, loginHovered);

        Color accent = HudRenderer.getAccentColor();
        // Login alpha rises from 210 to 255 with hover progress and drops to 130 while busy. For
        // example, loginAnim 0.5 gives 210 + round(22.5) = 233.
        int alpha = this.busy ? 130 : Math.min(255, 210 + Math.round(45.0F * loginAnim));
        Color loginColor = new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), alpha);
        RenderUtil.drawRoundedRect(matrices, loginX, btnY, loginW, btnH, 9.0F, loginColor);

        if (loginHovered) {
            RenderUtil.drawRoundedRect(matrices, loginX + 8.0F, btnY + 1.0F, loginW - 16.0F, 1.0F, 0.5F,
                    HudRenderer.whiteWithAlpha(0.28F));
        }

        Font2 loginFont = MsdfFonts.defaultFont.sized(11.0F);
        String loginLabel = this.busy
                ? class_1074.method_4662(StringDecoder.decode(477), new Object[0])
                : class_1074.method_4662(StringDecoder.decode(478), new Object[0]);
        RenderUtil.drawText(matrices, loginFont, loginLabel,
                loginX + loginW / 2.0F - (float) loginFont.width(loginLabel) / 2.0F,
                btnY + btnH / 2.0F - (float) loginFont.lineHeight() / 2.0F,
                HudRenderer.SHADOW_COLOR);
        this.setRect(this.loginRect, loginX, btnY, loginW, btnH);

        // — Footer hint —
        Font2 hintFont = MsdfFonts.italicFont.sized(10.0F);
        String hintText = class_1074.method_4662(StringDecoder.decode(479), new Object[0]);
        RenderUtil.drawText(matrices, hintFont, hintText,
                px + WIDTH / 2.0F - (float) hintFont.width(hintText) / 2.0F,
                py + HEIGHT - 48.0F,
                HudRenderer.OUTLINE_LIGHT);
    }

    /**
     * Handles only button 0, using the same division by scale as render so hit tests match the
     * drawn rectangles. Tabs are tested first and still respond while busy. Every left click
     * returns true, including clicks outside all controls, so none pass to the superclass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        float scaledMouseX = (float) mouseX / this.scale;
        float scaledMouseY = (float) mouseY / this.scale;

        for (int i = 0; i < this.tabRects.length; ++i) {
            if (HudRenderer.isPointInArray(this.tabRects[i], scaledMouseX, scaledMouseY)) {
                String[] accounts = { StringDecoder.decode(468), StringDecoder.decode(469), StringDecoder.decode(470) };
                this.applyUsername(accounts[i]);
                return true;
            }
        }
        // Login and exit are tested only when not busy, so a pending login cannot be restarted and
        // the exit call cannot be made.
        if (!this.busy && HudRenderer.isPointInArray(this.loginRect, scaledMouseX, scaledMouseY)) {
            this.startLogin();
            return true;
        }
        if (!this.busy && HudRenderer.isPointInArray(this.exitRect, scaledMouseX, scaledMouseY)) {
            this.client.method_1592();
            return true;
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is consumed with no action; 257 and 335 start a login unless one is
        // pending; all other keys go to the superclass.
        if (keyCode == 256) {
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            if (!this.busy) {
                this.startLogin();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25422() {
        return false;
    }

    // ── logic ────────────────────────────────────────────────────────────────

    private void startLogin() {
        if (this.busy) return;
        if (!Compatibility.isLinked() && !Compatibility.isExpired()) {
            this.linkCode = StringDecoder.decode(3);
            this.retryAt = 0L;
            this.pollStartedAt = 0L;
            this.detailText = StringDecoder.decode(3);
            if (!Compatibility.isAvailable()) {
                this.statusText = StringDecoder.decode(408);
                return;
            }
            this.statusText = StringDecoder.decode(411);
            this.requestLinkCode();
            return;
        }
        this.busy = true;
        this.statusText = StringDecoder.decode(411);
        this.detailText = StringDecoder.decode(3);
        Compatibility.login(result -> {
            this.busy = false;
            if (result == null) {
                this.statusText = StringDecoder.decode(399);
                return;
            }
            this.detailText = result.getDetail();
            if (result.isSuccess()) {
                this.statusText = Compatibility.state() == Compatibility.State.ACTIVE
                        ? StringDecoder.decode(420) : StringDecoder.decode(481);
                // Setting successTime here makes render open AccountScreen 520 ms later.
                this.successTime = System.currentTimeMillis();
                return;
            }
            this.statusText = result.getMessage();
        });
    }

    /**
     * Per-frame link state machine, where order matters: a success or an unavailable service stops
     * all work, and a linked account drops any code. Every 2 s an expired account is sent through
     * startLogin. Without a code, a request is made once the screen has been open 700 ms and
     * retryAt has passed. An expired code shows entry 456 and waits 30 s. Otherwise a poll runs
     * more than 3 s after the last one.
     */
    private void refreshStatus() {
        long now = System.currentTimeMillis();
        if (this.successTime > 0L) return;
        if (!Compatibility.isAvailable()) return;
        if (Compatibility.isLinked()) {
            this.linkCode = StringDecoder.decode(3);
            return;
        }
        if (now - this.lastStatusCheck > 2_000L) {
            this.lastStatusCheck = now;
            if (Compatibility.isExpired()) {
                this.linkCode = StringDecoder.decode(3);
                this.startLogin();
                return;
            }
        }
        if (this.linkCode.isEmpty()) {
            if (!this.requesting && this.openedAt > 0L
                    && now - this.openedAt > 700L
                    && now >= this.retryAt) {
                this.requestLinkCode();
            }
            return;
        }
        if (now > this.linkExpiresAt) {
            this.linkCode = StringDecoder.decode(3);
            this.statusText = StringDecoder.decode(456);
            this.retryAt = now + 30_000L;
            return;
        }
        if (!this.requesting && now - this.pollStartedAt > 3_000L) {
            this.pollLinkStatus();
        }
    }

    /**
     * The callback stores the code and its expiry and resets pollStartedAt to 0 so polling starts
     * on the next frame; a null result shows entry 455 and postpones the next request by 15 s.
     */
    private void requestLinkCode() {
        if (this.requesting) return;
        this.requesting = true;
        this.retryAt = System.currentTimeMillis();
        this.statusText = StringDecoder.decode(480);
        Compatibility.requestLink(result -> {
            this.requesting = false;
            if (result == null) {
                this.retryAt = System.currentTimeMillis() + 15_000L;
                this.statusText = StringDecoder.decode(455);
                return;
            }
            this.linkCode = result.getCode();
            this.linkExpiresAt = result.getExpiresAt();
            this.pollStartedAt = 0L;
            this.statusText = StringDecoder.decode(480);
            this.detailText = StringDecoder.decode(3);
        });
    }

    /**
     * pollStartedAt is set both when the poll starts and when it returns, so the next poll comes 3
     * s after the response. A null or pending result changes nothing. A done result records
     * success. Any other result shows its message and blocks new requests for 30 s.
     */
    private void pollLinkStatus() {
        if (this.requesting) return;
        this.requesting = true;
        this.pollStartedAt = System.currentTimeMillis();
        Compatibility.pollLink(result -> {
            this.requesting = false;
            this.pollStartedAt = System.currentTimeMillis();
            if (result == null || result.isPending()) return;
            if (result.isDone()) {
                this.linkCode = StringDecoder.decode(3);
                this.detailText = StringDecoder.decode(3);
                this.statusText = StringDecoder.decode(481);
                this.successTime = System.currentTimeMillis();
                return;
            }
            this.linkCode = StringDecoder.decode(3);
            this.statusText = result.getMessage();
            this.retryAt = System.currentTimeMillis() + 30_000L;
        });
    }

    /**
     * Maps the Compatibility state to status text; SUCCESS records success, and ACTIVE records it
     * only if the account is linked. FAILED or EXPIRED shows the username, or entry 459 when the
     * username is empty. Other states leave the text unchanged.
     */
    private void syncStatus() {
        Compatibility.State state = Compatibility.state();
        if (state == Compatibility.State.SUCCESS) {
            this.statusText = StringDecoder.decode(481);
            this.successTime = System.currentTimeMillis();
            return;
        }
        if (state == Compatibility.State.LOGGING_IN) {
            this.statusText = StringDecoder.decode(411);
            return;
        }
        if (state == Compatibility.State.ACTIVE) {
            this.statusText = StringDecoder.decode(420);
            if (Compatibility.isLinked()) {
                this.successTime = System.currentTimeMillis();
            }
            return;
        }
        if (state == Compatibility.State.BLOCKED) {
            this.statusText = StringDecoder.decode(408);
            return;
        }
        if (state == Compatibility.State.FAILED || state == Compatibility.State.EXPIRED) {
            String username = Compatibility.getUsername();
            this.statusText = username.isEmpty()
                    ? StringDecoder.decode(459) : username;
        }
    }

    /**
     * Falls back to the username when no status text is set, and to entry 411 when the username is
     * empty too.
     */
    private String currentStatusText() {
        if (!this.statusText.isEmpty()) return this.statusText;
        String username = Compatibility.getUsername();
        return username.isEmpty() ? StringDecoder.decode(411) : username;
    }

    /**
     * Returns red when the status contains any of the four substrings tested first; that test
     * precedes the entry 483 check, so a status matching both is shown red.
     */
    private Color statusColor(String status) {
        if (status.contains(StringDecoder.decode(460))
                ||  status.contains(StringDecoder.decode(36))
                || status.contains(StringDecoder.decode(482))
                || status.contains(StringDecoder.decode(413))) {
            return HudRenderer.ACCENT_RED;
        }
        if (status.contains(StringDecoder.decode(483))) {
            return HudRenderer.TEXT_DISABLED;
        }
        return HudRenderer.getAccentColor();
    }

    /**
     * Returns text unchanged when it fits, with null replaced by entry 3. Otherwise it keeps the
     * longest prefix that still fits with the ellipsis appended. For example, with maxWidth 100,
     * 10-unit characters and a 30-unit ellipsis, 7 characters fit (exactly 100) and the 8th would
     * reach 110. If the ellipsis alone is too wide, only the ellipsis is returned.
     */
    private String fitText(Font2 font, String text, float maxWidth) {
        if (text == null || text.isEmpty() || font.width(text) <= maxWidth) return text == null ? StringDecoder.decode(3) : text;
        String ellipsis = StringDecoder.decode(484);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            if (font.width(sb.toString() + text.charAt(i) + ellipsis) > maxWidth) break;
            sb.append(text.charAt(i));
        }
        return sb + ellipsis;
    }

    /**
     * Any Throwable yields entry 470, the third account, so that tab is then drawn as active.
     */
    private String currentUsername() {
        try {
            return this.client.method_1526().method_4669();
        }
        catch (Throwable ignored) {
            return StringDecoder.decode(470);
        }
    }

    /**
     * Does nothing when the name already matches. Otherwise it writes the name to the session
     * through method_4667 and to field_1883, then calls method_1521 and method_1640. Throwables
     * are swallowed, so a failed switch leaves the screen unchanged.
     */
    private void applyUsername(String username) {
        try {
            if (username.equals(this.client.method_1526().method_4669())) return;
            this.client.method_1526().method_4667(username);
            this.client.field_1690.field_1883 = username;
            this.client.method_1521();
            this.client.field_1690.method_1640();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Fills the array in x, y, width, height order, the layout isPointInArray reads.
     */
    private void setRect(float[] rect, float x, float y, float w, float h) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
    }
}
