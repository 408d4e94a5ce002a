package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_742;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.StringUtils;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.hud2.EqualizerBars;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.media.LyricsFetcher;
import ru.seltaro.crystallvisual.media.MediaSessionTracker;
import ru.seltaro.crystallvisual.media.PlayerHolder;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderContext;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.util2.ServerUtils;

/**
 * HUD-виджет с информацией о текущем треке: обложка, название, исполнитель,
 * прогресс воспроизведения, кнопки управления и текст песни.
 * В свёрнутом виде показывает ник игрока, очередь на сервере или уведомления.
 */
public class MusicHud extends HudElement {
    private static final class_2960 PREV_ICON = CrystallVisual.id(a.a.a.a.a.e.d(512));
    private static final class_2960 PLAY_ICON = CrystallVisual.id(a.a.a.a.a.e.d(513));
    private static final class_2960 PAUSE_ICON = CrystallVisual.id(a.a.a.a.a.e.d(514));
    private static final class_2960 NEXT_ICON = CrystallVisual.id(a.a.a.a.a.e.d(515));
    private static final float BUTTON_SIZE2 = 17.0f;
    private static final float PADDING = 7.0f;
    private static final float BAR_HEIGHT = 4.5f;
    private static final float SPACING = 3.5f;
    private static final float FONT_SIZE = 6.0f;
    private static final float TEXT_SCALE = 0.72f;
    private static final float INSET = 4.0f;
    private static final float GAP = 2.0f;
    private final TimedAnimation itemAnim = new TimedAnimation(900L, 1.0, false, Easing.STANDARD);
    private final TimedAnimation ambientAnim = new TimedAnimation(900L, 1.0, false, Easing.STANDARD);
    private final TimedAnimation notificationAnim = new TimedAnimation(300L, 1.0, false, Easing.STANDARD);
    private HudNotification lastNotification;
    private final TimedAnimation pulseAnim = new TimedAnimation(520L, 1.0, false, Easing.SMOOTH);
    private final TimedAnimation panelAnim = new TimedAnimation(320L, 1.0, false, Easing.EXPAND);
    private final TimedAnimation accentAnim = new TimedAnimation(420L, 1.0, false, Easing.EXPAND);
    private final TimedAnimation subtitleAnim = new TimedAnimation(800L, 1.0, false, Easing.STANDARD);
    private final TimedAnimation detailAnim = new TimedAnimation(280L, 1.0, false, Easing.EXPAND);
    private final TextTransition elapsedText = new TextTransition(200L, Easing.TEXT, a.a.a.a.a.e.d(502));
    private final TextTransition totalText = new TextTransition(200L, Easing.TEXT, a.a.a.a.a.e.d(502));
    private final TextTransition titleText = new TextTransition(380L, Easing.SMOOTH, a.a.a.a.a.e.d(3));
    private final TextTransition artistText = new TextTransition(380L, Easing.SMOOTH, a.a.a.a.a.e.d(3));
    private final TextTransition line1Text = new TextTransition(220L, Easing.TEXT, a.a.a.a.a.e.d(3));
    private final TextTransition line2Text = new TextTransition(220L, Easing.TEXT, a.a.a.a.a.e.d(3));
    private final TextTransition line3Text = new TextTransition(220L, Easing.TEXT, a.a.a.a.a.e.d(3));
    private final TextTransition notificationText = new TextTransition(220L, Easing.TEXT, a.a.a.a.a.e.d(3));
    private final TimedAnimation notificationFade = new TimedAnimation(300L, 1.0, false, Easing.STANDARD);
    private final Color COLOR_ON = new Color(0, 255, 0);
    private final Color COLOR_OFF = new Color(255, 0, 0);
    private Color fromColor = COLOR_ON;
    private Color toColor = COLOR_ON;
    private String lastText = a.a.a.a.a.e.d(3);
    private boolean lastType = false;
    private boolean hasLast = false;
    private boolean ascending = true;
    private float pulse = 0.5f;
    private long lastColorTime = 0L;
    private Color colorA = new Color(0, 0, 0);
    private Color colorB = new Color(0, 0, 0);
    private boolean active;
    private float buttonsX;
    private float buttonsY;
    private float buttonsHeight;
    private boolean hasButtons;
    private boolean hasTracks;
    private float prevX;
    private float prevY;
    private float prevWidth;
    private float prevHeight;
    private float playX;
    private float playY;
    private float playWidth;
    private float playHeight;
    private float nextX;
    private float nextY;
    private float nextWidth;
    private float nextHeight;
    private String prevText = a.a.a.a.a.e.d(3);
    private String playText = a.a.a.a.a.e.d(3);
    private String nextText = a.a.a.a.a.e.d(3);
    private String prevAction = a.a.a.a.a.e.d(3);
    private String playAction = a.a.a.a.a.e.d(3);
    private String nextAction = a.a.a.a.a.e.d(3);
    private long lastClickTime;
    private int lastClickButton;
    private float barWidth;
    private float titleOffset;
    private float artistOffset;
    private long lastFrameNanos;
    private float frameDelta;
    private float hudScale = 1.0f;
    private final TimedAnimation coverHover = new TimedAnimation(220L, 1.0, false, Easing.STANDARD);
    private final MediaSessionTracker musicSource = PlayerHolder.getService();
    private final LyricsFetcher playlist = new LyricsFetcher();
    private final EqualizerBars waveform = new EqualizerBars();
    private final Map<String, List<String>> wrapCache = new HashMap<>();

    public boolean onClick(int mouseX, int mouseY, int button) {
        if (isHudHidden()) return false;
        if (!MathUtil.isInsideRect(getScaledX(), getScaledY(), getWidth(), getHeight(), mouseX, mouseY)) return false;
        return switch (button) {
            case 0 -> this.handleLeftClick(mouseX, mouseY);
            case 1 -> this.handleRightClick(mouseX, mouseY);
            case 2 -> this.handleMiddleClick(mouseX, mouseY);
            default -> false;
        };
    }

    public MusicHud() {
        super(a.a.a.a.a.e.d(501));
    }

    private boolean isAccountScreenOpen() {
        return this.client != null && this.client.field_1755 instanceof AccountScreen;
    }

    private float updateFrameDelta() {
        long now = System.nanoTime();
        if (this.lastFrameNanos == 0L) {
            this.lastFrameNanos = now;
            this.frameDelta = 1.0f / 60.0f;
            return this.frameDelta;
        }
        float delta = (now - this.lastFrameNanos) / 1_000_000_000.0f;
        this.lastFrameNanos = now;
        this.frameDelta = class_3532.method_15363((float) delta, 0.0f, 0.1f);
        return this.frameDelta;
    }

    private float easeFactor(float speed, float deltaSeconds) {
        float s = Math.max(0.0f, speed);
        float dt = class_3532.method_15363((float) deltaSeconds, 0.0f, 1.0f);
        if (s == 0.0f || dt == 0.0f) {
            return 0.0f;
        }
        return 1.0f - (float) Math.exp(-s * dt);
    }

    @Override
    public void onEnable() {
        this.startTracking();
        this.barWidth = 0.0f;
        this.fadeAnimation.setForwardImmediate(true);
        super.onEnable();
    }

    @Override
    public void onDisable() {
        this.barWidth = 0.0f;
        this.fadeAnimation.setForwardImmediate(false);
        NotificationManager.getInstance().clear();
        this.stopTracking();
        this.active = false;
        this.playlist.reset();
        this.detailAnim.setForwardImmediate(false);
        this.line2Text.setValue(a.a.a.a.a.e.d(3));
        this.line3Text.setValue(a.a.a.a.a.e.d(3));
        super.onDisable();
    }

    private void startTracking() {
        this.playlist.start();
        this.musicSource.start();
    }

    private void stopTracking() {
        this.playlist.stop();
        this.musicSource.shutdown();
    }

    @EventHandler
    public void onClientTick(EmptyToggle event) {
        if (CrystallVisual.getInstance().isPanic()) return;
        if (Module.isNotInWorld() && !this.isAccountScreenOpen()) return;
        if (!isEnabled()) return;
        NotificationManager.getInstance().tick();
        this.updateTrackState();
    }

    @Override
    @EventHandler
    public void onMouseEvent(IntPair eventMouse) {
        if (!CrystallVisual.getInstance().isPanic() &&
                eventMouse.getSecond() == 1 && eventMouse.getFirst() == 0 &&
                this.client.field_1755 != null &&
                !(this.client.field_1755 instanceof class_408) &&
                !this.isAccountScreenOpen() &&
                !shouldHide() &&
                this.active &&
                this.hasButtons &&
                this.isHoveringButtons(getMouseX(), getMouseY())) {
            eventMouse.refresh();
            return;
        }

        super.onMouseEvent(eventMouse);
    }

    @Override
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (BlurUtil.isActive()) {
            renderIdle();
            return;
        }
        boolean accountScreenOpen = this.isAccountScreenOpen();
        RenderContext.RenderState renderState = RenderContext.current();
        if (renderState != null && renderState.isPending()) {
            renderIdle();
            return;
        }
        if (shouldHide() && !accountScreenOpen || !accountScreenOpen && this.isHudHidden()) {
            renderIdle();
            return;
        }
        float deltaTime = updateFrameDelta();
        HudNotification currentNotification = NotificationManager.getInstance().getCurrent();
        if (currentNotification != null) {
            this.lastNotification = currentNotification;
        }
        boolean hasPlayer = this.client.field_1724 != null;
        boolean isQueued = hasPlayer && ServerUtils.isQueued();
        boolean hasTrack = this.hasTrack();
        boolean isPlaying = this.isPlaying();
        boolean notificationActive = currentNotification != null;
        this.notificationAnim.setForward(notificationActive);
        float notificationAlpha = this.notificationAnim.getValue();
        HudNotification notificationToShow = currentNotification != null ? currentNotification : this.lastNotification;
        boolean renderNotification = notificationToShow != null && notificationAlpha > 0.01f;
        if (notificationToShow != null && renderNotification) {
            this.updateNotification(notificationToShow);
        }
        boolean isQueue = !notificationActive && isQueued;
        boolean isNotification = renderNotification;
        boolean hasTrackData = hasTrack && !isQueue && !isNotification;
        this.itemAnim.setForward(hasPlayer && ServerUtils.getPlayerPing(this.client.field_1724) < 150);
        this.ambientAnim.setForward(isQueued);
        boolean extendedTrackMode = this.active && hasTrackData;
        this.panelAnim.setForward(extendedTrackMode);
        this.accentAnim.setForward(extendedTrackMode);
        boolean showSubtitle = isPlaying && hasTrack && !isQueue;
        this.subtitleAnim.setForward(showSubtitle);
        this.hasButtons = false;
        this.detailAnim.setForward(extendedTrackMode && this.playlist.isEnabled());
        float transition = this.panelAnim.getValue();
        float accentMix = this.accentAnim.getValue();
        float cardRadius = 2.3f;
        float cardSize = 19.0f;
        float baseRadius = cardRadius;
        float baseHeight = cardSize;
        float textLeftPadding = getSlideOffset(baseRadius, renderNotification, isQueue);
        float topOffset = 0.0f;
        String textContent;
        if (isNotification) {
            textContent = this.notificationText.getCurrent();
        } else if (isQueue) {
            textContent = class_1074.method_4662(a.a.a.a.a.e.d(503), new Object[0]);
        } else if (hasTrackData) {
            baseRadius = MathUtil.lerp(cardRadius, 3.5f, transition);
            float baseSize = MathUtil.lerp(cardSize, 76.0f, transition);
            float lyricsExtra = this.detailAnim.getValue() * 36.0f * transition;
            baseHeight = baseSize + lyricsExtra;
            textLeftPadding = getSlideOffset(baseRadius, false, false);
            topOffset = 6.0f * transition;
            textContent = this.getTrackTitle();
            this.titleOffset = baseSize;
            this.artistOffset = lyricsExtra;
        } else {
            textContent = hasPlayer ? this.getPlayerName() : a.a.a.a.a.e.d(39);
        }
        float baseTextWidth = 0.0f;
        float targetWidth;
        if (hasTrackData) {
            float minWidth = this.computeWidth(baseHeight, baseRadius, 0.0f);
            float maxWidth = Math.max(175.0f, this.computeWidth(baseHeight, baseRadius, 1.0f));
            float effMax = Math.max(175.0f, 175.0f);
            minWidth = Math.min(minWidth, effMax);
            maxWidth = Math.min(maxWidth, effMax);
            targetWidth = MathUtil.lerp(minWidth, maxWidth, transition);
        } else {
            baseTextWidth = isNotification ? this.getNotificationWidth() : MsdfFonts.TextMetrics.getWidth(textContent, 8.0f);
            targetWidth = baseHeight + baseTextWidth + baseRadius + textLeftPadding;
        }
        float sizeLerp = hasTrack ? 0.12f : 0.08f;
        if (this.barWidth <= 0.01f) {
            this.barWidth = Math.max(1.0f, targetWidth * 0.6f);
        }
        float widthFactor = this.easeFactor(hasTrack ? 10.0f : 7.5f, deltaTime);
        widthFactor = class_3532.method_15363(Math.max(sizeLerp, widthFactor), 0.0f, 1.0f);
        this.barWidth = MathUtil.lerp(this.barWidth, targetWidth, widthFactor);
        float textWidth = this.barWidth;
        if (!hasTrackData) {
            baseTextWidth = Math.min(baseTextWidth, Math.max(0.0f, textWidth - baseHeight - baseRadius - textLeftPadding));
        }
        float barLeft = this.client.method_22683().method_4486() / 2.0f - textWidth / 2.0f;
        float barTop = 1.0f + topOffset;
        float timeWidth = baseRadius * 2.1f;
        int baseAlpha = 255;
        Color timeColor = this.withAlpha(baseAlpha);
        Color bgColor = accountScreenOpen ? Color.WHITE : this.pulseColor(barLeft, barTop, textWidth, baseHeight, timeWidth, textContent);
        float cornerRadius = 20.0f;
        float[] transformAnim = getDefaultOffset();
        float openProgress = accountScreenOpen ? 1.0f : this.fadeAnimation.getValue();
        float cardScale = this.getBaseScale();
        float combinedScale = class_3532.method_15363(openProgress * cardScale, 0.0f, 1.0f);
        if (combinedScale <= 0.001f) {
            renderIdle();
            return;
        }
        float transitionScaleFactor = this.getScaleFactor();
        this.hudScale = transitionScaleFactor;
        float pivotX = barLeft + textWidth / 2.0f + transformAnim[0];
        float pivotY = barTop + baseHeight / 2.0f + transformAnim[1];
        hudRenderEvent.getContext().method_51448().method_22903();
        hudRenderEvent.getContext().method_51448().method_46416(pivotX, pivotY, 0.0f);
        hudRenderEvent.getContext().method_51448().method_22905(transitionScaleFactor * combinedScale, transitionScaleFactor * combinedScale, 1.0f);
        hudRenderEvent.getContext().method_51448().method_46416(-pivotX, -pivotY, 0.0f);
        barLeft += transformAnim[0];
        barTop += transformAnim[1];
        Color shadowColor = ColorUtil.getShadowColor(baseAlpha);
        if (accountScreenOpen) {
            boolean hovered = MathUtil.isInsideRect(barLeft, barTop, textWidth, baseHeight, getMouseX(), getMouseY());
            this.coverHover.setForward(hovered);
            float hoverT = class_3532.method_15363(this.coverHover.getValue(), 0.0f, 1.0f);
            float hoverPulse = class_3532.method_15363((float) Math.sin((Math.PI / 2.0) * hoverT), 0.0f, 1.0f);
            float rounding = class_3532.method_15363(Math.min(textWidth, baseHeight) * 0.12f, 6.0f, 16.0f);
            float blurBoost = 0.02f + 0.018f * hoverPulse;

            RenderUtil.drawLiquidGlass(hudRenderEvent.getContext().method_51448(),
                    barLeft, barTop, textWidth, baseHeight,
                    cornerRadius,
                    shadowColor,
                    liquidGlassNewBuilder -> {
                        float liquidGlassMargin = 2;
                        liquidGlassNewBuilder.paddingX(liquidGlassMargin);
                        liquidGlassNewBuilder.paddingY(liquidGlassMargin);
                        liquidGlassNewBuilder.blurRadius(11.0F);
                        liquidGlassNewBuilder.refraction(0.5F);
                        liquidGlassNewBuilder.alpha(175.0F);
                        liquidGlassNewBuilder.shadow(true);
                        liquidGlassNewBuilder.tint(0.0F);
                        liquidGlassNewBuilder.highlight(blurBoost);
                        liquidGlassNewBuilder.edgeWidth(rounding);
                    }
            );
        } else {
            RenderUtil.drawGlass(hudRenderEvent.getContext().method_51448(), barLeft, barTop, textWidth, baseHeight,
                    new CornerRadius(cornerRadius), new ColorFill(shadowColor),
                    2.5F, 22, 11, 175,
                    true, 0, 0.19f);
        }
        if (isNotification) {
            this.drawNotificationRow(hudRenderEvent, barLeft, barTop, baseHeight, baseRadius, baseTextWidth, notificationToShow, notificationAlpha);
        } else if (isQueue) {
            this.drawStatusRow(hudRenderEvent, barLeft, barTop, baseHeight, baseRadius, baseTextWidth, true, 1.0f);
        } else if (hasTrackData) {
            float subAlpha = this.subtitleAnim.getValue();
            this.drawTrackText(hudRenderEvent, barLeft, barTop, textWidth, baseHeight, this.titleOffset, this.artistOffset, baseRadius, transition, accentMix, timeColor, isPlaying, subAlpha);
        } else {
            this.drawStatusRow(hudRenderEvent, barLeft, barTop, baseHeight, baseRadius, baseTextWidth, false, 1.0f);
        }
        if (!extendedTrackMode) {
            this.drawTimeLabel(hudRenderEvent, barLeft, barTop, textWidth, baseHeight, baseRadius, timeWidth, bgColor);
        }
        float newTopLeftX = pivotX - (textWidth * transitionScaleFactor) / 2.0f;
        float newTopLeftY = pivotY - (baseHeight * transitionScaleFactor) / 2.0f;
        this.lerpPositions(pivotX, pivotY, transitionScaleFactor);
        this.setBounds(newTopLeftX, newTopLeftY, textWidth * transitionScaleFactor, baseHeight * transitionScaleFactor);
        hudRenderEvent.getContext().method_51448().method_22909();
        if (!notificationActive && notificationAlpha <= 0.01f) {
            this.lastNotification = null;
            this.resetNotification();
        }
        super.onHudRender(hudRenderEvent);
    }

    @Override
    protected boolean handleRightClick(int mouseX, int mouseY) {
        return false;
    }

    @Override
    protected boolean handleLeftClick(int mouseX, int mouseY) {
        if (!this.hasTrack()) {
            return false;
        }
        if (this.active) {
            if (this.isHoveringButtons(mouseX, mouseY)) {
                return true;
            }
        }
        if (this.handleButtonClick(mouseX, mouseY)) {
            return true;
        }
        this.active = !this.active;
        return true;
    }

    private float computeWidth(float baseHeight, float baseRadius, float clamped) {
        float t = class_3532.method_15363(clamped, 0.0f, 1.0f);
        float compactTitleSize = Math.max(6.0f, baseHeight - baseRadius * 2.0f - 25.0f * t);
        float compactTitleWidth = compactTitleSize * 0.72f;
        compactTitleWidth = (MathUtil.lerp(compactTitleWidth, compactTitleWidth + Math.min(4.0f, compactTitleSize * 0.35f), t) * MathUtil.lerp(1.0f, 0.72f, t)) + 4.0f * t;
        float ts = MathUtil.lerp(0.8f, 1.0f, t);
        float trackTitleWidth = MsdfFonts.TextMetrics.getWidth(this.getTrackTitle(), 8.0f);
        String artistSub = this.getArtist();
        boolean showArtist = t > 0.05f && !artistSub.isEmpty();
        float textW = Math.max(trackTitleWidth, showArtist ? MsdfFonts.FontMedium.getWidth(artistSub, 7.0f) : 0.0f);
        textW = MathUtil.lerp(textW + 4.0f, textW, t);
        if (this.subtitleAnim.getValue() > 0.05f) {
            textW += this.waveform.computeBarSpan(ts) + 1.0f * ts + 2.8f;
        }
        float qW = Math.max(65.0f + baseRadius * 2.0f, 63.0f);
        float spotW = Math.max(35.0f, MathUtil.lerp(35.0f, qW, t));
        float compactWidth = baseRadius + compactTitleWidth + baseRadius + -1.0f + textW + (t > 0.05f ? baseRadius : 0.0f);
        float fullWidth = Math.max(spotW, compactWidth);
        if (t > 0.05f) {
            fullWidth = Math.max(fullWidth, this.getTitleWidth() + baseRadius * 2.0f);
        }
        return fullWidth + (t > 0.05f ? 8.0f : 0.0f);
    }

    private void drawTrackText(GuiRenderState hudRenderEvent, float barLeft, float barTop, float width, float height,
                               float baseHeight, float lyricsHeight, float baseRadius, float transition, float accentMix,
                               Color textColor, boolean isPlaying, float subtitleAlpha) {
        if (!this.musicSource.hasMedia()) {
            return;
        }
        this.hasTracks = false;
        this.prevText = a.a.a.a.a.e.d(3);
        this.playText = a.a.a.a.a.e.d(3);
        this.nextText = a.a.a.a.a.e.d(3);
        this.prevAction = a.a.a.a.a.e.d(3);
        this.playAction = a.a.a.a.a.e.d(3);
        this.nextAction = a.a.a.a.a.e.d(3);
        float t = class_3532.method_15363(transition, 0.0f, 1.0f);
        float compactTitleSize = Math.max(6.0f, baseHeight - baseRadius * 2.0f - 25.0f * t);
        float compactTitleWidth = compactTitleSize * 0.72f;
        float heroSize = (MathUtil.lerp(compactTitleWidth, compactTitleWidth + Math.min(4.0f, compactTitleSize * 0.35f), accentMix) * MathUtil.lerp(1.0f, 0.72f, t)) + 4.0f * t;
        float heroRadius = Math.max(2.5f, heroSize * 0.22f);
        String titleStr = this.getTrackTitle();
        String artistStr = this.getArtist();

        this.titleText.setValue(titleStr);
        this.artistText.setValue(artistStr);
        String displayTitle = this.titleText.getCurrent();
        String displayArtist = this.artistText.getCurrent();

        boolean showArtist = t > 0.05f && !displayArtist.isEmpty();
        float titleHeight = MsdfFonts.TextMetrics.getHeight(8.0f);
        float artistHeight = MsdfFonts.FontMedium.getHeight(7.0f);
        float lineGap = 2.0f;

        float trackFontSize = 8.0f;
        float statFontSize = 7.0f;
        float trackTitleWidth = MsdfFonts.TextMetrics.getWidth(displayTitle, trackFontSize);
        float coverX = barLeft + baseRadius + GAP * t;
        float coverY = barTop + baseRadius + (compactTitleSize - heroSize) / 2.0f;
        float cy = coverY + heroSize / 2.0f;
        class_1043 albumArt = this.musicSource.getArtworkTexture();
        if (albumArt != null) {
            RenderUtil.drawTexture(hudRenderEvent.getContext().method_51448(), coverX, coverY, heroSize, heroSize,
                    heroRadius, albumArt, Color.WHITE);
        } else {
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), coverX, coverY, heroSize, heroSize,
                    heroRadius,
                    ColorUtil.getColorWithAlpha((int) (140.0f * Math.max(transition, 0.35f))));
        }
        float textX = coverX + heroSize + baseRadius + (-1.0f);

        int alpha = (int) (255.0f * t);
        Color trackColor = new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), alpha);
        float scale = MathUtil.lerp(0.8f, 1.0f, t);
        float gap = MathUtil.lerp(1.5f, 0.65f, t);
        float titleX = textX;
        float artistX = textX;

        boolean wide = t > 0.05f;
        float availTextWidth = width - (textX - barLeft) - (wide ? baseRadius : 0.0f) - (wide ? 4.0f : 1.0f) - -1.0f;

        float waveSpan = subtitleAlpha > 0.02f ? waveform.computeBarSpan(scale) + 1.0f * scale + 2.8f : 0.0f;

        float renderScale = scale;
        boolean showWave = false;
        if (subtitleAlpha > 0.02f) {
            if (wide) {
                showWave = (availTextWidth - waveSpan) >= 32.0f;
            } else {
                float avail = availTextWidth;
                if (trackTitleWidth + waveSpan + 2.8f <= avail) {
                    showWave = true;
                } else {
                    float remaining = Math.max(0.0f, avail - 6.0f);
                    if (remaining > 2.0f) {
                        float ratio = remaining / Math.max(1.0f, waveSpan);
                        renderScale = scale * Math.max(0.8f, Math.min(1.0f, ratio));
                        waveSpan = waveform.computeBarSpan(renderScale) + 1.0f * renderScale + 2.8f;
                        if (waveSpan > remaining) waveSpan = remaining;
                        showWave = waveSpan > 2.0f;
                    }
                }
            }
        }

        float waveSpace = showWave ? waveSpan : 0.0f;
        float waveAlpha = showWave ? subtitleAlpha : 0.0f;

        float branchTextMax = Math.max(0.0f, availTextWidth - waveSpace);
        float compactTextMax = Math.min(branchTextMax, Math.max(trackTitleWidth, 0.0f) + 4.0f);
        float artistWidth = showArtist ? MsdfFonts.FontMedium.getWidth(displayArtist, statFontSize) : 0.0f;

        float titleDrawWidth = trackTitleWidth;
        if (!wide) {
            float textAvail = Math.max(0.0f, branchTextMax);
            float slack = 1.25f;
            if (trackTitleWidth <= (textAvail + slack)) {
                titleDrawWidth = trackTitleWidth;
            } else {
                String cut = clipText(displayTitle, textAvail, trackFontSize, MsdfFonts.TextMetrics);
                titleDrawWidth = MsdfFonts.TextMetrics.getWidth(cut, trackFontSize);
            }
        }

        float maxBranchTextWidth = wide ? Math.min(branchTextMax, Math.max(trackTitleWidth, artistWidth)) : Math.min(branchTextMax, titleDrawWidth);
        float textMax = wide ? branchTextMax : compactTextMax;

        float textOffsetGroup = 0.0f;
        float contentHeight = titleHeight + (showArtist ? (artistHeight + lineGap) : 0.0f);
        float textStartY = barTop + baseRadius + (compactTitleSize - contentHeight) / 2.0f;
        waveform.update(isPlaying);

        String trackTitleFit = clipText(displayTitle, textMax, trackFontSize, MsdfFonts.TextMetrics);
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.atSize(trackFontSize), trackTitleFit, titleX - textOffsetGroup, textStartY, textColor);

        if (showArtist) {
            String artoutFit = clipText(displayArtist, textMax, statFontSize, MsdfFonts.FontMedium);
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.FontMedium.atSize(statFontSize), artoutFit, artistX, textStartY + titleHeight + lineGap, trackColor);
        }
        float effWaveAlpha = waveAlpha * (wide ? 0.75f : 1.0f);
        float waveGap = wide ? 4.1f : 4.0f;
        waveform.render(hudRenderEvent, textColor, titleX, textStartY, baseRadius, baseHeight,
                width, barLeft, effWaveAlpha, maxBranchTextWidth, renderScale, gap, waveGap, cy, wide);

        float controlsTopY = barTop + height - baseRadius - 0.0f;
        if (t > 0.02f) {
            float buttonSize = BUTTON_SIZE2;
            float buttonGap = 4.0f;
            float buttonY = controlsTopY - buttonSize - 1.0f;
            float groupLength = buttonSize * 3.0f + PADDING * 2.0f + buttonGap * 2.0f;
            float startX = barLeft + (width - groupLength) / 2.0f + buttonGap;
            float prevX = startX;
            float playX = prevX + buttonSize + PADDING;
            float nextX = playX + buttonSize + PADDING;
            class_2960 playIcon = this.musicSource.isPlaying() ? PAUSE_ICON : PLAY_ICON;

            Color iconColor = new Color(trackColor.getRGB(), true);
            renderIcon(hudRenderEvent.getContext(), PREV_ICON, prevX, buttonY, buttonSize, iconColor, true);
            renderIcon(hudRenderEvent.getContext(), playIcon, playX, buttonY, buttonSize, iconColor, true);
            renderIcon(hudRenderEvent.getContext(), NEXT_ICON, nextX, buttonY, buttonSize, iconColor, true);

            this.hasButtons = true;
            this.buttonsX = prevX;
            this.buttonsY = buttonY;
            this.buttonsHeight = groupLength;
        } else {
            this.hasButtons = false;
        }

        if (t > 0.05f) {
            float barX = barLeft + baseRadius;
            float controls = controlsTopY - BUTTON_SIZE2 - SPACING - BAR_HEIGHT - GAP;
            float barY = controls - 1.0f;
            long duration = this.getDurationMs();
            long position = this.getPositionMs();
            String elapsed = this.formatTime(position);
            String total = this.formatTime(duration);
            this.elapsedText.setValue(elapsed);
            this.totalText.setValue(total);
            float timeFont = FONT_SIZE;
            float curSecondsWidth = MsdfFonts.FontMedium.getWidth(elapsed, timeFont);
            float totalSecondsWidth = MsdfFonts.FontMedium.getWidth(total, timeFont);
            float componentGap = 1.8f;
            float centerWidth = class_3532.method_15363(Math.max(0.0f, width - baseRadius * 2.0f - curSecondsWidth - totalSecondsWidth - componentGap * 4.0f), 110.0f, 640.0f);
            float totalRowWidth = curSecondsWidth + totalSecondsWidth + componentGap * 4.0f + centerWidth;

            float totalStart = barLeft + (width - totalRowWidth) / 2.0f;
            float minControlX = barLeft + baseRadius;
            float maxControlX = barLeft + width - baseRadius;
            float totalEnd = totalStart + totalRowWidth;
            if (totalStart < minControlX) {
                float shift = minControlX - totalStart;
                totalStart += shift;
                totalEnd += shift;
            }
            if (totalEnd > maxControlX) {
                float shift = totalEnd - maxControlX;
                totalStart -= shift;
                totalEnd -= shift;
            }

            float barLeftExpanded = totalStart + curSecondsWidth + componentGap * 2.0f;
            float progress = duration > 0L ? MathUtil.clamp((float) position / duration, 0.0f, 1.0f) : 0.0f;
            Color trackFill = new Color(255, 255, 255, (int) (70.0f * t));
            Color filledFill = new Color(255, 255, 255, (int) (200.0f * t));
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), barLeftExpanded, barY, centerWidth, BAR_HEIGHT, Math.min(1.6f, BAR_HEIGHT / 2.0f), trackFill);
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), barLeftExpanded, barY, centerWidth * progress, BAR_HEIGHT, Math.min(1.6f, BAR_HEIGHT / 2.0f), filledFill);
            float textY = barY + (BAR_HEIGHT - MsdfFonts.FontMedium.getHeight(timeFont)) / 2.0f;
            float slide = MsdfFonts.FontMedium.getHeight(timeFont) * 0.55f;
            this.drawTimedText(hudRenderEvent.getContext(), this.elapsedText, barLeftExpanded - componentGap - curSecondsWidth, textY, trackColor, slide, timeFont);
            this.drawTimedText(hudRenderEvent.getContext(), this.totalText, barLeftExpanded + centerWidth + componentGap, textY, trackColor, slide, timeFont);
        }
        float lyricsAlpha = this.detailAnim.getValue() * t;

        if (lyricsAlpha > 0.02f) {
            float detailPanelHeight = 36.0f * lyricsAlpha;
            float detailY = barTop + baseHeight - baseRadius - detailPanelHeight;
            float detailPadding = 6.0f;
            float lineWidth = Math.max(0.0f, width - baseRadius * 2.0f - detailPadding * 2.0f);
            float lineFont = 8.0f;
            long lyricsPosition = this.getPositionMs();
            LyricsFetcher.LyricsLine prev = null;
            LyricsFetcher.LyricsLine cur = null;
            LyricsFetcher.LyricsLine next = null;
            LyricsFetcher.LyricsLine after = null;
            if (this.playlist.isLoading()) {
                cur = new LyricsFetcher.LyricsLine(0L, a.a.a.a.a.e.d(504));
            } else if (this.playlist.isLoaded() && !this.playlist.getLines().isEmpty()) {
                int cursor = this.playlist.findLineIndex(lyricsPosition);
                List<LyricsFetcher.LyricsLine> localLines = this.playlist.getLines();
                synchronized (localLines) {
                    if (cursor >= 0 && cursor < localLines.size()) {
                        cur = localLines.get(cursor);
                    }
                    if (cursor - 1 >= 0 && cursor - 1 < localLines.size()) {
                        prev = localLines.get(cursor - 1);
                    }
                    if (cursor + 1 < localLines.size()) {
                        next = localLines.get(cursor + 1);
                    }
                    if (cursor + 2 < localLines.size()) {
                        after = localLines.get(cursor + 2);
                    }
                    if (cur == null && !localLines.isEmpty()) {
                        cur = localLines.get(0);
                        if (localLines.size() > 1) {
                            next = localLines.get(1);
                        }
                        if (localLines.size() > 2) {
                            after = localLines.get(2);
                        }
                    }
                }
            } else {
                cur = new LyricsFetcher.LyricsLine(0L, a.a.a.a.a.e.d(505));
            }

            String raw0 = prev != null ? this.fitText(prev.getText(), lineWidth, lineFont) : a.a.a.a.a.e.d(3);
            String raw1 = cur != null ? cur.getText() : a.a.a.a.a.e.d(3);
            String raw2 = next != null ? next.getText() : a.a.a.a.a.e.d(3);
            String raw3 = after != null ? after.getText() : a.a.a.a.a.e.d(3);
            List<String> wrapped = this.splitLines(raw1, lineWidth, lineFont, 2);
            String target1 = !wrapped.isEmpty() ? wrapped.get(0) : a.a.a.a.a.e.d(3);
            String target2 = wrapped.size() > 1 ? wrapped.get(1) : a.a.a.a.a.e.d(3);
            boolean wrappedExtra = !target2.isEmpty();
            String shown2 = raw2.isBlank() ? a.a.a.a.a.e.d(3) : this.fitText(raw2, lineWidth, lineFont);
            String shown0;
            String shown1;
            // Без предыдущей строки текущая строка поднимается наверх, а ниже показывается продолжение
            boolean shiftDown = raw0.isEmpty();
            if (shiftDown) {
                if (wrappedExtra) {
                    shown0 = target2;
                    shown1 = !shown2.isEmpty() ? shown2 : (!raw3.isBlank() ? this.fitText(raw3, lineWidth, lineFont) : a.a.a.a.a.e.d(3));
                } else {
                    List<String> fill = this.splitLines(raw2, lineWidth, lineFont, 2);
                    if (fill.size() > 1) {
                        shown0 = fill.get(0);
                        shown1 = fill.get(1);
                    } else {
                        shown0 = !fill.isEmpty() ? fill.get(0) : shown2;
                        shown1 = !raw3.isBlank() ? this.fitText(raw3, lineWidth, lineFont) : a.a.a.a.a.e.d(3);
                    }
                }
            } else {
                shown0 = raw0;
                shown1 = wrappedExtra ? target2 : shown2;
            }
            this.line1Text.setValue(shown0);
            this.line2Text.setValue(target1);
            this.line3Text.setValue(shown1);
            this.hasTracks = true;
            String curDetail = target1;
            this.prevAction = shiftDown
                    ? (wrappedExtra ? (cur != null ? cur.getText() : raw1) : (next != null ? next.getText() : shown0))
                    : (prev != null ? prev.getText() : raw0);
            this.playAction = cur != null ? cur.getText() : raw1;
            this.nextAction = shiftDown
                    ? (next != null ? next.getText() : shown1)
                    : (wrappedExtra ? this.playAction : (next != null ? next.getText() : shown1));
            this.prevText = shown0;
            this.playText = curDetail;
            this.nextText = shown1;
            int lineAlpha = class_3532.method_15340(Math.round(trackColor.getAlpha() * lyricsAlpha), 0, 255);
            Color lineColor = this.withAlpha(lineAlpha);
            Color bgDetail = ColorUtil.withAlpha(ColorUtil.getOpaqueBackgroundColor(), lineAlpha);
            Color prevColor = ColorUtil.mixColors(lineColor, bgDetail, 0.2f);
            Color nextColor = ColorUtil.mixColors(lineColor, bgDetail, 0.35f);
            Color curColor = wrappedExtra ? lineColor : prevColor;
            float detailLineHeight = MsdfFonts.FontMedium.getHeight(lineFont);
            float lyricsGap = 3.0f;
            float panelTop = barTop + baseHeight - baseRadius - (detailLineHeight * 3.0f + lyricsGap * 2.0f) - 0.0f - BUTTON_SIZE2 - SPACING - BAR_HEIGHT - GAP;
            float navOffset = 33.0f;
            float slideOff = detailLineHeight * 0.55f;
            float step = detailLineHeight + lyricsGap;
            float yPrev = panelTop + navOffset;
            float yCur = yPrev + step;
            float yNext = yCur + step;
            boolean hasPrev = !line1Text.getCurrent().isEmpty();
            boolean hasNext = !line3Text.getCurrent().isEmpty();

            if (shiftDown) {
                float w1 = MsdfFonts.FontMedium.getWidth(line2Text.getCurrent(), lineFont);
                float x1 = barLeft + (width - w1) / 2.0f;
                this.playX = x1;
                this.playY = yPrev;
                this.playWidth = w1;
                this.playHeight = detailLineHeight;
                this.drawTimedText(hudRenderEvent.getContext(), this.line2Text, x1, yPrev, lineColor, slideOff, lineFont);

                if (hasPrev) {
                    float w0 = MsdfFonts.FontMedium.getWidth(line1Text.getCurrent(), lineFont);
                    float x0 = barLeft + (width - w0) / 2.0f;
                    this.prevX = x0;
                    this.prevY = yCur;
                    this.prevWidth = w0;
                    this.prevHeight = detailLineHeight;
                    Color c1 = wrappedExtra ? lineColor : prevColor;
                    this.drawTimedText(hudRenderEvent.getContext(), this.line1Text, x0, yCur, c1, slideOff, lineFont);
                }
                if (hasNext) {
                    float w2 = MsdfFonts.FontMedium.getWidth(line3Text.getCurrent(), lineFont);
                    float x2 = barLeft + (width - w2) / 2.0f;
                    this.nextX = x2;
                    this.nextY = yNext;
                    this.nextWidth = w2;
                    this.nextHeight = detailLineHeight;
                    this.drawTimedText(hudRenderEvent.getContext(), this.line3Text, x2, yNext, prevColor, slideOff, lineFont);
                }
            } else {
                boolean hasPrevInfo = !raw0.isEmpty();
                boolean hasNextInfo = !shown2.isEmpty();

                int mode = !hasPrevInfo ? 1 : (!hasNextInfo && !wrappedExtra) ? 3 : 2;

                float anchorY = switch (mode) {
                    case 1 -> yPrev;
                    case 3 -> yNext;
                    default -> yCur;
                };

                float upperLineY = anchorY - step;
                float lowerLineY = anchorY + step;

                if (mode == 1 && !wrappedExtra && hasNextInfo) {
                    lowerLineY = anchorY + step * 2.0f;
                }
                if (mode == 3 && !wrappedExtra && hasPrevInfo) {
                    upperLineY = anchorY - step * 2.0f;
                }

                if (hasPrevInfo) {
                    float w1 = MsdfFonts.FontMedium.getWidth(line1Text.getCurrent(), lineFont);
                    float x1 = barLeft + (width - w1) / 2.0f;
                    this.prevX = x1;
                    this.prevY = upperLineY;
                    this.prevWidth = w1;
                    this.prevHeight = detailLineHeight;
                    this.drawTimedText(hudRenderEvent.getContext(), this.line1Text, x1, upperLineY, nextColor, slideOff, lineFont);
                }

                float w2 = MsdfFonts.FontMedium.getWidth(line2Text.getCurrent(), lineFont);
                float x2 = barLeft + (width - w2) / 2.0f;
                this.playX = x2;
                this.playY = anchorY;
                this.playWidth = w2;
                this.playHeight = detailLineHeight;
                this.drawTimedText(hudRenderEvent.getContext(), this.line2Text, x2, anchorY, lineColor, slideOff, lineFont);

                if (hasNext) {
                    float w3 = MsdfFonts.FontMedium.getWidth(line3Text.getCurrent(), lineFont);
                    float x3 = barLeft + (width - w3) / 2.0f;
                    this.nextX = x3;
                    this.nextY = lowerLineY;
                    this.nextWidth = w3;
                    this.nextHeight = detailLineHeight;
                    this.drawTimedText(hudRenderEvent.getContext(), this.line3Text, x3, lowerLineY, curColor, slideOff, lineFont);
                }
            }
        }
    }

    // Двойной клик по строке текста песни копирует её в буфер обмена
    private boolean handleButtonClick(int mouseX, int mouseY) {
        if (!this.active) {
            return false;
        }
        if (!this.playlist.isEnabled()) {
            return false;
        }
        if (!this.hasTracks) {
            return false;
        }
        int buttonIndex = this.getHoveredButton(mouseX, mouseY);
        if (buttonIndex == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean isDoubleClick = buttonIndex == this.lastClickButton && now - this.lastClickTime <= 280L;
        this.lastClickTime = now;
        this.lastClickButton = buttonIndex;
        if (!isDoubleClick) {
            return true;
        }
        String message = switch (buttonIndex) {
            case 1 -> this.prevAction;
            case 2 -> this.playAction;
            case 3 -> this.nextAction;
            default -> a.a.a.a.a.e.d(3);
        };
        if (message == null || message.isBlank()) {
            return true;
        }
        this.client.field_1774.method_1455(message);
        return true;
    }

    private int getHoveredButton(int mouseX, int mouseY) {
        if (!this.hasTracks) {
            return 0;
        }
        if (!this.prevText.isBlank() && MathUtil.isInsideRect(this.prevX, this.prevY, this.prevWidth, this.prevHeight, mouseX, mouseY)) {
            return 1;
        }
        if (!this.playText.isBlank() && MathUtil.isInsideRect(this.playX, this.playY, this.playWidth, this.playHeight, mouseX, mouseY)) {
            return 2;
        }
        if (!this.nextText.isBlank() && MathUtil.isInsideRect(this.nextX, this.nextY, this.nextWidth, this.nextHeight, mouseX, mouseY)) {
            return 3;
        }
        return 0;
    }

    private boolean hasTrack() {
        return this.musicSource.hasMedia();
    }

    private boolean isPlaying() {
        return this.musicSource.isPlaying();
    }

    private String getTrackTitle() {
        String title = this.musicSource.getTitle();
        if (this.isUnknownTitle(title)) {
            return this.getFallbackName();
        }
        return title;
    }

    private String getArtist() {
        return this.musicSource.getArtist();
    }

    private boolean isUnknownTitle(String value) {
        return value == null || value.isBlank() || a.a.a.a.a.e.d(506).equalsIgnoreCase(value.trim());
    }

    private String getFallbackName() {
        String replacement = ChatDecorator.stripFormatCodes(ChatDecorator.getReplacementName());
        if (replacement != null && !replacement.isBlank()) {
            return replacement;
        }
        if (this.client.field_1724 != null && this.client.field_1724.method_7334() != null) {
            return this.client.field_1724.method_7334().getName();
        }
        return a.a.a.a.a.e.d(507);
    }

    private long getDurationMs() {
        return this.musicSource.getDurationMs();
    }

    private long getPositionMs() {
        return this.musicSource.getPositionMs();
    }

    private void updateTrackState() {
        MediaSessionTracker.MediaSessionInfo snapshot = this.musicSource.poll();
        if (snapshot.isCleared()) {
            this.active = false;
            this.elapsedText.setValue(a.a.a.a.a.e.d(502));
            this.totalText.setValue(a.a.a.a.a.e.d(502));
            this.playlist.reset();
            this.detailAnim.setForwardImmediate(false);
            this.line1Text.setValue(a.a.a.a.a.e.d(3));
            this.line2Text.setValue(a.a.a.a.a.e.d(3));
            this.line3Text.setValue(a.a.a.a.a.e.d(3));
        }
        if (snapshot.isMediaChanged()) {
            this.active = false;
            this.playlist.reset();
            this.detailAnim.setForwardImmediate(false);
            this.line1Text.setValue(a.a.a.a.a.e.d(3));
            this.line2Text.setValue(a.a.a.a.a.e.d(3));
            this.line3Text.setValue(a.a.a.a.a.e.d(3));
            this.playlist.requestLyrics(this.musicSource.getTitle(), this.musicSource.getArtist(), this.musicSource.getDurationMs());
        }
    }

    private float getSlideOffset(float baseRadius, boolean expanded, boolean queue) {
        return expanded || queue ? baseRadius * 3.3f : baseRadius * 1.35f;
    }

    private boolean isHoveringButtons(int mouseX, int mouseY) {
        if (!this.hasButtons) {
            return false;
        }
        float buttonY = this.buttonsY;
        float buttonHeight2 = BUTTON_SIZE2 * this.hudScale;
        float buttonSize = BUTTON_SIZE2 * this.hudScale;
        float gap = PADDING * this.hudScale;
        float prevXg = this.buttonsX;
        float playXg = this.buttonsX + buttonSize + gap;
        float nextXg = this.buttonsX + (buttonSize + gap) * 2.0f;
        try {
            if (MathUtil.isInsideRect(prevXg, buttonY, buttonSize, buttonHeight2, mouseX, mouseY)) {
                return this.musicSource.previousTrack();
            }
            if (MathUtil.isInsideRect(playXg, buttonY, buttonSize, buttonHeight2, mouseX, mouseY)) {
                return this.musicSource.togglePlayPause();
            }
            if (MathUtil.isInsideRect(nextXg, buttonY, buttonSize, buttonHeight2, mouseX, mouseY)) {
                return this.musicSource.nextTrack();
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    private void renderIdle() {
        if (this.client == null || this.client.method_22683() == null) {
            return;
        }
        float height = 19.0f;
        float width = Math.max(this.barWidth, 72.0f);
        float scale = this.getScaleFactor();
        width *= scale;
        height *= scale;
        this.setBounds(this.client.method_22683().method_4486() / 2.0f - width / 2.0f, 1.0f, width, height);
    }

    /**
     * A coordinate scaled about a centre: the centre stays, everything else moves {@code scale}
     * times as far from it.
     */
    private static float scaleAroundX(float centerX, float x, float scale) {
        return centerX + (x - centerX) * scale;
    }

    private static float scaleAroundY(float centerY, float y, float scale) {
        return centerY + (y - centerY) * scale;
    }

    // Пересчитывает сохранённые области кликов с учётом масштаба вокруг центра виджета
    private void lerpPositions(float centerX, float centerY, float scaleValue) {
        if (this.hasButtons) {
            this.buttonsX = scaleAroundX(centerX, this.buttonsX, scaleValue);
            this.buttonsY = scaleAroundY(centerY, this.buttonsY, scaleValue);
            this.buttonsHeight *= scaleValue;
        }
        if (!this.hasTracks) {
            return;
        }
        this.prevX = scaleAroundX(centerX, this.prevX, scaleValue);
        this.prevY = scaleAroundY(centerY, this.prevY, scaleValue);
        this.prevWidth *= scaleValue;
        this.prevHeight *= scaleValue;
        this.playX = scaleAroundX(centerX, this.playX, scaleValue);
        this.playY = scaleAroundY(centerY, this.playY, scaleValue);
        this.playWidth *= scaleValue;
        this.playHeight *= scaleValue;
        this.nextX = scaleAroundX(centerX, this.nextX, scaleValue);
        this.nextY = scaleAroundY(centerY, this.nextY, scaleValue);
        this.nextWidth *= scaleValue;
        this.nextHeight *= scaleValue;
    }

    private String formatTime(long ms) {
        long totalSeconds = Math.max(0L, ms / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(a.a.a.a.a.e.d(508), minutes, seconds);
    }

    private void drawNotificationRow(GuiRenderState hudRenderEvent, float barLeft, float barTop, float baseHeight, float baseRadius, float textWidth,
                                     HudNotification notification, float alpha) {
        if (notification == null || alpha <= 0.01f) {
            return;
        }
        int alphaValue = class_3532.method_15340(Math.round(255.0f * alpha), 0, 255);
        float t = class_3532.method_15363(this.notificationFade.getValue(), 0.0f, 1.0f);
        float pulse = (float) Math.sin(Math.PI * t);
        float base = baseHeight - baseRadius * 2.0f;
        float dizzy = base * (1.0f + pulse * 0.18f);
        float dizzyRadius = dizzy / 2.0f;
        float centerX = barLeft + baseRadius + base / 2.0f;
        float centerY = barTop + baseHeight / 2.0f;
        float dotX = centerX - dizzy / 2.0f;
        float dotY = centerY - dizzy / 2.0f;
        Color mixed = ColorUtil.mixColors(this.fromColor, this.toColor, t);
        Color dotColor = new Color(mixed.getRed(), mixed.getGreen(), mixed.getBlue(), alphaValue);
        RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), dotX, dotY, dizzy, dizzy, dizzyRadius, dotColor);
        Color textColor = this.withAlpha(alphaValue);
        float subDot = MsdfFonts.TextMetrics.getHeight(8.0f) * 0.55f;
        float subDotY = barTop + (baseHeight - MsdfFonts.TextMetrics.getHeight(8.0f)) / 2.0f;
        String displayText = this.notificationText.getCurrent();
        String clipped = this.clipText(displayText, textWidth, 8.0f, MsdfFonts.TextMetrics);
        if (!clipped.equals(displayText)) {
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.atSize(8.0f), clipped, barLeft + baseHeight, subDotY, textColor);
            return;
        }
        this.drawTimedText(hudRenderEvent.getContext(), this.notificationText, barLeft + baseHeight, subDotY, textColor, subDot, 8.0f, MsdfFonts.TextMetrics);
    }

    private void updateNotification(HudNotification notification) {
        String text = notification.getText();
        boolean toggled = notification.isToggled();
        Color targetColor = notification.getColor() != null
                ? notification.getColor()
                : (toggled ? this.COLOR_ON : this.COLOR_OFF);
        boolean textChanged = !Objects.equals(this.lastText, text);
        boolean typeChanged = !this.hasLast || this.lastType != toggled;
        boolean colorChanged = !this.hasLast || !Objects.equals(this.toColor, targetColor);
        this.notificationText.setValue(text);
        if (textChanged || typeChanged || colorChanged) {
            float t = class_3532.method_15363(this.notificationFade.getValue(), 0.0f, 1.0f);
            Color mixed = ColorUtil.mixColors(this.fromColor, this.toColor, t);
            this.fromColor = mixed;
            this.toColor = targetColor;
            this.notificationFade.setForwardImmediate(false);
            this.notificationFade.setForward(true);
        }
        this.lastText = text;
        this.lastType = toggled;
        this.hasLast = true;
    }

    private void resetNotification() {
        this.hasLast = false;
        this.lastText = a.a.a.a.a.e.d(3);
        this.lastType = false;
        this.fromColor = this.COLOR_ON;
        this.toColor = this.COLOR_ON;
        this.notificationFade.setForwardImmediate(false);
    }

    private float getNotificationWidth() {
        String current = this.notificationText.getCurrent();
        float currentWidth = MsdfFonts.TextMetrics.getWidth(current, 8.0f);
        if (!this.notificationText.isRunning()) {
            return currentWidth;
        }
        String previous = this.notificationText.getPrevious();
        float previousWidth = MsdfFonts.TextMetrics.getWidth(previous, 8.0f);
        return Math.max(currentWidth, previousWidth);
    }

    private void drawStatusRow(GuiRenderState hudRenderEvent, float barLeft, float barTop, float baseHeight, float baseRadius, float textWidth, boolean queue, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        float iconSize = baseHeight - baseRadius * 2.0f;
        float iconY = barTop + (baseHeight - iconSize) / 2.0f;
        Color textColor = this.withAlpha((int) (255.0f * alpha));
        Color ambientColor = this.withAlpha((int) (255.0f * this.ambientAnim.getValue() * alpha));
        if (!queue) {
            int iconAlpha = (int) (255.0f * alpha);
            if (this.client.field_1724 instanceof class_742) {
                RenderUtil.drawTextureRegion(hudRenderEvent.getContext().method_51448(), barLeft + baseRadius, iconY, iconSize, iconSize,
                        iconSize / 2.5f, 0.125f, 0.125f, 0.125f, 0.125f, this.client.field_1724.method_52814().comp_1626(), new Color(255, 255, 255, iconAlpha));
            } else {
                int mask = (int) class_3532.method_15363(90.0f + 80.0f * alpha, 0.0f, 255.0f);
                Color iconColor = ColorUtil.getColorWithAlpha(mask);
                RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), barLeft + baseRadius, iconY, iconSize, iconSize, iconSize / 2.0f, iconColor);
            }

            String name = this.client.field_1724 != null ? this.getPlayerName() : a.a.a.a.a.e.d(39);
            String compactName = this.truncateText(name, textWidth, 8.0f, MsdfFonts.TextMetrics);
            float textX = barLeft + baseHeight;
            float textY = barTop + (baseHeight - MsdfFonts.TextMetrics.getHeight(8.0f)) / 2.0f;
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.atSize(8.0f), compactName, textX, textY, textColor);
        } else {
            int alphaValue = (int) (255.0f * this.ambientAnim.getValue() * alpha);
            String queueText = ServerUtils.getQueueText().isEmpty() ? a.a.a.a.a.e.d(509) : ServerUtils.getQueueText();
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), barLeft + baseRadius, iconY, iconSize, iconSize, iconSize / 2.0f, new Color(255, 0, 0, alphaValue));

            float queueTextX = barLeft + baseRadius + iconSize / 2.0f - MsdfFonts.FontMedium.getWidth(queueText, 7.0f) / 2.0f;
            float queueTextY = barTop + (baseHeight - MsdfFonts.FontMedium.getHeight(7.0f)) / 2.0f;
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.FontMedium.atSize(7.0f), queueText, queueTextX, queueTextY, ambientColor);

            String queueTextLabel = this.truncateText(class_1074.method_4662(a.a.a.a.a.e.d(503), new Object[0]), textWidth, 8.0f, MsdfFonts.TextMetrics);
            float queueLabelX = barLeft + baseHeight;
            float queueLabelY = barTop + (baseHeight - MsdfFonts.TextMetrics.getHeight(8.0f)) / 2.0f;
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.atSize(8.0f), queueTextLabel, queueLabelX, queueLabelY, textColor);
        }
    }

    private void drawTimeLabel(GuiRenderState hudRenderEvent, float barLeft, float barTop, float width, float height, float baseRadius, float timeWidth, Color color) {
        String timeString = MathUtil.getFormattedTime();
        float timeTextWidth = MsdfFonts.TextMetrics.getWidth(timeString, 8.0f);
        int baseBrightness = color.getRed();
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.atSize(8.0f), timeString,
                barLeft - timeWidth - timeTextWidth, barTop + (height - MsdfFonts.TextMetrics.getHeight(8.0f)) / 2.0f, color);

        float iconSize = 8.0f;
        float iconY = barTop + (height - MsdfFonts.IconFont2.getHeight(iconSize)) / 2.0f;
        float iconX = barLeft + width + timeWidth;
        Color itemColorNormal = new Color(baseBrightness, baseBrightness, baseBrightness, (int) (255.0f * this.itemAnim.getValue()));
        Color itemColorInverted = new Color(baseBrightness, baseBrightness, baseBrightness, (int) (255.0f * this.itemAnim.getInvertedValue()));

        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.IconFont2.atSize(iconSize), a.a.a.a.a.e.d(510), iconX, iconY, itemColorNormal);
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.IconFont2.atSize(iconSize), a.a.a.a.a.e.d(511), iconX, iconY, itemColorInverted);
    }

    private Color pulseColor(float barLeft, float barTop, float width, float height, float timeWidth, String string) {
        float timeWidth0 = MsdfFonts.TextMetrics.getWidth(MathUtil.getFormattedTime(), 8.0f);
        float brightX = barLeft + width + timeWidth + 6.0f + MsdfFonts.IconFont2.getWidth(a.a.a.a.a.e.d(511), 8.0f) / 2.0f;
        float brightY = barTop + height / 2.0f - 6.0f;
        float darkX = barLeft - timeWidth - timeWidth0 / 2.0f - 6.0f;
        float darkY = barTop + height / 2.0f - 6.0f;
        float screenW = this.client.method_22683().method_4486();
        float screenH = this.client.method_22683().method_4502();
        brightX = MathUtil.clamp(brightX, 0.0f, screenW);
        brightY = MathUtil.clamp(brightY, 0.0f, screenH);
        darkX = MathUtil.clamp(darkX, 0.0f, screenW);
        darkY = MathUtil.clamp(darkY, 0.0f, screenH);
        long now = System.currentTimeMillis();
        boolean refresh = now - this.lastColorTime > 250L;
        if (refresh) {
            this.colorA = ColorUtil.sampleColorAt(brightX, brightY);
            this.colorB = ColorUtil.sampleColorAt(darkX, darkY);
            this.lastColorTime = now;
        }
        float currentLum = class_3532.method_15363((this.luminance(this.colorA) + this.luminance(this.colorB)) * 0.5f, 0.0f, 1.0f);
        this.pulse = class_3532.method_16439(this.easeFactor(7.5f, this.frameDelta), this.pulse, currentLum);
        if (this.ascending) {
            if (this.pulse > 0.58f) {
                this.ascending = false;
            }
        } else if (this.pulse < 0.42000002f) {
            this.ascending = true;
        }
        this.pulseAnim.setForward(this.ascending);
        float easedPulse = this.pulseAnim.getValue();
        if (easedPulse > 0.99f) {
            easedPulse = 1.0f;
        } else if (easedPulse < 0.01f) {
            easedPulse = 0.0f;
        }
        int pulseValue = class_3532.method_15340(Math.round(255.0f * easedPulse), 0, 255);
        return new Color(pulseValue, pulseValue, pulseValue);
    }

    private Color withAlpha(int alpha) {
        int clamped = class_3532.method_15340(alpha, 0, 255);

        if (this.isAccountScreenOpen()) {
            return new Color(255, 255, 255, clamped);
        }

        return ColorUtil.getBrightColorWithAlpha(clamped);
    }

    private float luminance(Color color) {
        return (0.299f * color.getRed() + 0.587f * color.getGreen() + 0.114f * color.getBlue()) / 255.0f;
    }

    private float getScrollOffset(float textWidth, float maxTextWidth) {
        if (textWidth <= maxTextWidth) {
            return 0.0f;
        }
        long now = System.currentTimeMillis();
        float scrollAmount = Math.max(0.0f, textWidth - maxTextWidth);
        long pauseDurationMs = 500L;
        long durationMs = 5000L;
        long animTime = durationMs - pauseDurationMs * 2L;
        long effectiveDurationMs = animTime / 2L;
        effectiveDurationMs = Math.max((long) 1L, (long) effectiveDurationMs);
        long totalCycleMs = pauseDurationMs + effectiveDurationMs + pauseDurationMs + effectiveDurationMs;
        long phaseTime = now % totalCycleMs;
        if (phaseTime < pauseDurationMs) {
            return 0.0f;
        }
        phaseTime -= pauseDurationMs;
        if (phaseTime < effectiveDurationMs) {
            float progress = (float) phaseTime / (float) effectiveDurationMs;
            return scrollAmount * progress;
        }
        phaseTime -= effectiveDurationMs;
        if (phaseTime < pauseDurationMs) {
            return scrollAmount;
        }
        phaseTime -= pauseDurationMs;
        if (phaseTime < effectiveDurationMs) {
            float progress = (float) phaseTime / (float) effectiveDurationMs;
            return scrollAmount * (1.0f - progress);
        }
        return 0.0f;
    }

    private float getTitleWidth() {
        float gap = 6.0f;
        String timeA = this.elapsedText.getCurrent();
        String timeB = this.totalText.getCurrent();
        return MsdfFonts.FontMedium.getWidth(timeA, gap) + MsdfFonts.FontMedium.getWidth(timeB, gap) + 90.0f + 7.2f;
    }

    private void startPlayback() {
        if (this.playlist.isFailed()) {
            return;
        }
        this.playlist.toggle(this.musicSource.getTitle(), this.musicSource.getArtist(), this.musicSource.getDurationMs());
    }

    private void renderIcon(class_332 context, class_2960 icon, float centerX, float centerY, float size, Color color, boolean smooth) {
        if (context == null || icon == null || size <= 0.0f) {
            return;
        }
        float target = Math.max(1.0f, Math.round(size));
        float x = Math.round(centerX);
        float y = Math.round(centerY);
        class_1044 texture = this.client.method_1531().method_4619(icon);
        if (texture != null) {
            texture.method_4527(smooth, false);
        }
        float radius = class_3532.method_15363(target * 0.22f, 1.6f, 4.2f);
        RenderUtil.drawTexture(context.method_51448(), x, y, target, target, radius, texture, color);
    }

    private void drawTimedText(class_332 context, TextTransition timedProgress, float x, float y, Color color, float offset, float fontSize) {
        this.drawTimedText(context, timedProgress, x, y, color, offset, fontSize, MsdfFonts.FontMedium);
    }

    private void drawTimedText(class_332 context, TextTransition timedProgress, float x, float y, Color color, float offset, float fontSize, Font font) {
        if (timedProgress == null) {
            return;
        }
        boolean running = timedProgress.isRunning();
        float progress = timedProgress.getProgress();
        String current = timedProgress.getCurrent();
        if (!running) {
            RenderUtil.drawText(context.method_51448(), font.atSize(fontSize), current, x, y, color);
            return;
        }
        float safeProgress = Math.max(0.0f, Math.min(1.0f, progress));
        int baseAlpha = color.getAlpha();
        int oldAlpha = Math.round((float) baseAlpha * (1.0f - safeProgress));
        int newAlpha = Math.round((float) baseAlpha * safeProgress);
        Color oldColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), oldAlpha);
        Color newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), newAlpha);
        float oldY = y - offset * safeProgress;
        float newY = y + offset * (1.0f - safeProgress);
        String oldText = timedProgress.getPrevious();
        String newText = timedProgress.getCurrent();
        int prefix = StringUtils.commonPrefixLength(oldText, newText);
        int suffix = StringUtils.commonSuffixLength(oldText, newText, prefix);
        String commonPrefix = StringUtils.substring(newText, 0, prefix);
        String oldChanged = StringUtils.substring(oldText, prefix, oldText.length() - suffix);
        String newChanged = StringUtils.substring(newText, prefix, newText.length() - suffix);
        String commonSuffix = StringUtils.substring(newText, newText.length() - suffix, newText.length());
        float prefixWidth = font.getWidth(commonPrefix, fontSize);
        float newWidth = font.getWidth(newChanged, fontSize);
        float oldWidth = font.getWidth(oldChanged, fontSize);
        float oldX = x + prefixWidth + (newWidth - oldWidth) / 2.0f;
        float newX = x + prefixWidth;
        RenderUtil.drawText(context.method_51448(), font.atSize(fontSize), commonPrefix, x, y, color);
        RenderUtil.drawText(context.method_51448(), font.atSize(fontSize), commonSuffix, x + prefixWidth + newWidth, y, color);
        RenderUtil.drawText(context.method_51448(), font.atSize(fontSize), oldChanged, oldX, oldY, oldColor);
        RenderUtil.drawText(context.method_51448(), font.atSize(fontSize), newChanged, newX, newY, newColor);
    }

    private String truncateText(String text, float maxWidth, float fontSize, Font font) {
        if (text == null) {
            return a.a.a.a.a.e.d(3);
        }
        if (font.getWidth(text, fontSize) <= maxWidth) {
            return text;
        }
        String suffix = a.a.a.a.a.e.d(484);
        float suffixWidth = font.getWidth(suffix, fontSize);
        if (suffixWidth >= maxWidth) {
            return a.a.a.a.a.e.d(3);
        }
        StringBuilder builder = new StringBuilder();
        float width = 0.0f;
        for (int i = 0; i < text.length(); ++i) {
            char currentChar = text.charAt(i);
            float charWidth = font.getWidth(String.valueOf(currentChar), fontSize);
            if (width + charWidth + suffixWidth > maxWidth) break;
            builder.append(currentChar);
            width += charWidth;
        }
        builder.append(suffix);
        return builder.toString();
    }

    private String fitText(String text, float maxWidth, float fontSize) {
        String truncated = this.truncateText(text, maxWidth, fontSize, MsdfFonts.FontMedium);
        if (truncated.isEmpty() && text != null && !text.isEmpty()) {
            return this.clipText(text, maxWidth, fontSize, MsdfFonts.FontMedium);
        }
        return truncated;
    }

    private List<String> splitLines(String text, float maxWidth, float fontSize, int maxLines) {
        if (text == null) {
            return List.of(a.a.a.a.a.e.d(3));
        }
        if (maxWidth <= 0.0f) {
            return List.of(a.a.a.a.a.e.d(3));
        }
        String key = text + "\u0000" + maxWidth + "\u0000" + fontSize + "\u0000" + maxLines;
        List<String> cached = this.wrapCache.get(key);
        if (cached != null) {
            return cached;
        }
        List<String> lines = this.wrapLines(text, maxWidth, fontSize, maxLines);
        if (this.wrapCache.size() > 64) {
            this.wrapCache.clear();
        }
        this.wrapCache.put(key, lines);
        return lines;
    }

    private List<String> wrapLines(String text, float maxWidth, float fontSize, int maxLines) {
        int totalLines = Math.max(1, maxLines);
        List<String> result = new ArrayList<>();
        String safe = text.trim();
        if (safe.isEmpty()) {
            return List.of(a.a.a.a.a.e.d(3));
        }
        StringBuilder line = new StringBuilder();
        float lineWidth = 0.0f;
        float spaceWidth = MsdfFonts.FontMedium.getWidth(a.a.a.a.a.e.d(205), fontSize);
        String[] words = safe.split(a.a.a.a.a.e.d(71));
        for (int i = 0; i < words.length; ++i) {
            String word = words[i];
            float wordWidth = MsdfFonts.FontMedium.getWidth(word, fontSize);
            float candidateWidth = line.length() == 0 ? wordWidth : lineWidth + spaceWidth + wordWidth;
            if (candidateWidth <= maxWidth) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                lineWidth = candidateWidth;
                continue;
            }
            if (line.length() > 0) {
                result.add(line.toString());
                if (result.size() >= totalLines) {
                    result.set(result.size() - 1, this.fitText(result.get(result.size() - 1), maxWidth, fontSize));
                    return result;
                }
                line.setLength(0);
                lineWidth = 0.0f;
            }
            if (wordWidth <= maxWidth) {
                line.append(word);
                lineWidth = wordWidth;
                continue;
            }
            int charIndex = 0;
            while (charIndex < word.length()) {
                StringBuilder chunk = new StringBuilder();
                float chunkWidth = 0.0f;
                while (charIndex < word.length()) {
                    char ch = word.charAt(charIndex);
                    float chWidth = MsdfFonts.FontMedium.getWidth(String.valueOf(ch), fontSize);
                    if (chunkWidth + chWidth > maxWidth) break;
                    chunk.append(ch);
                    chunkWidth += chWidth;
                    ++charIndex;
                }
                if (chunk.length() == 0 && charIndex < word.length()) {
                    chunk.append(word.charAt(charIndex));
                    ++charIndex;
                }
                result.add(chunk.toString());
                if (result.size() < totalLines) continue;
                result.set(result.size() - 1, this.fitText(result.get(result.size() - 1), maxWidth, fontSize));
                return result;
            }
        }
        String finalLine = line.toString().trim();
        if (!finalLine.isEmpty() && result.size() < totalLines) {
            result.add(finalLine);
        }
        if (result.isEmpty()) {
            result.add(a.a.a.a.a.e.d(3));
        }
        return result;
    }

    private String clipText(String text, float maxWidth, float fontSize, Font font) {
        if (text == null) {
            return a.a.a.a.a.e.d(3);
        }
        if (font.getWidth(text, fontSize) <= maxWidth) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        float width = 0.0f;
        for (int i = 0; i < text.length(); ++i) {
            char currentChar = text.charAt(i);
            float charWidth = font.getWidth(String.valueOf(currentChar), fontSize);
            if (width + charWidth > maxWidth) break;
            builder.append(currentChar);
            width += charWidth;
        }
        return builder.toString();
    }

    private String getPlayerName() {
        if (this.client.field_1724 == null) {
            return a.a.a.a.a.e.d(39);
        }
        return ChatDecorator.resolveDisplayName(this.client.field_1724.method_7334().getName());
    }

}
