/*
 * Draws a compact media panel and handles its mouse input. The panel shows artwork, title and
 * artist, previous, play/pause and next buttons, a volume slider with a mute icon, and a
 * track-position row with elapsed and total times. Every drawing and hit-test coordinate comes
 * from the x, y and width set by setBounds, so setBounds has to run before render or the mouse
 * methods. Playback data comes from the MediaSessionTracker returned by PlayerHolder. The slider
 * value is read from and written to ComVolumeController asynchronously. tick and the mouse
 * handlers share the dragging flag and the seek timestamp, and these decide when the cached volume
 * may overwrite the slider.
 */
package ru.seltaro.crystallvisual.gui.icon.draw;

import java.awt.Color;

import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.hud.MusicHud;
import ru.seltaro.crystallvisual.media.MediaSessionTracker;
import ru.seltaro.crystallvisual.media.PlayerHolder;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.volume.ComVolumeController;

public final class MusicWidget {
    private static final Color LIGHT_COLOR = new Color(238, 242, 239);
    private static final Color MID_COLOR = new Color(195, 204, 199);
    private static final Color DIM_COLOR = new Color(139, 150, 143);
    private static final Color DARK_COLOR = new Color(93, 104, 98);
    private static final float ARTWORK_SIZE = 40f;
    /**
     * The tracker is fetched once, when the widget is constructed. It feeds artwork, title,
     * artist, play state, position and duration to render, and it receives the transport commands
     * from mouseClicked.
     */
    private final MediaSessionTracker musicService = PlayerHolder.getService();
    /**
     * Each entry holds the hover animation for one button, indexed like getButtonCenters:
     * previous, middle, next. render sets their direction on every frame.
     */
    private final TimedAnimation[] buttonAnimations = new TimedAnimation[]{
            new TimedAnimation(140L, 1.0, false, Easing.SMOOTH),
            new TimedAnimation(140L, 1.0, false, Easing.SMOOTH),
            new TimedAnimation(140L, 1.0, false, Easing.SMOOTH)
    };
    private float x;
    private float y;
    private float width;
    /**
     * Despite its name, this field is the volume level in 0..1, not the track position. It starts
     * at 0.72 and keeps that value until ComVolumeController reports a cached volume.
     */
    private float progress = 0.72f;
    /**
     * The knob and filled part of the volume bar are drawn from this value. animateProgress eases
     * it toward progress.
     */
    private float animatedProgress = 0.72f;
    /**
     * This flag is false only before the first render. animateProgress snaps on that first call
     * and returns true from then on.
     */
    private boolean animating;
    private boolean dragging;
    private long lastTickTime;
    private long lastSeekTime;
    /**
     * toggleMute restores this level when unmuting. It falls back to 0.5 when no level above 0.01
     * has been saved.
     */
    private float lastNonZeroProgress = 0.5f;

    /**
     * This method starts the media tracker and begins the volume controller's init and refresh. It
     * copies the cached volume only if one is already available, because the async refresh may not
     * have finished yet.
     */
    public void update() {
        this.musicService.start();
        ComVolumeController.initAsync();
        ComVolumeController.refreshAsync();
        Float cached = ComVolumeController.getCachedVolume();
        if (cached != null) {
            this.progress = cached.floatValue();
        }

    }

    public void stopDragging() {
        this.dragging = false;
    }

    public void setBounds(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    /**
     * The height is fixed and does not depend on width. It covers the 40 px artwork plus the time
     * row, which starts 8 px below the artwork.
     */
    public float getHeight() {
        return 62.0f;
    }

    public void tick() {
        // The tracker is polled here only while the MusicHud is disabled or missing.
        if (!this.isHudEnabled()) {
            this.musicService.poll();
        }
        long t = System.currentTimeMillis();

        // The volume refresh is throttled to once per 250 ms. It is skipped while dragging and for
        // 600 ms after a seek, so a stale cached volume cannot jump the slider away from a value
        // the user just set.
        if (!this.dragging && t - this.lastTickTime > 250L && t - this.lastSeekTime > 600L) {
            ComVolumeController.refreshAsync();
            Float vol = ComVolumeController.getCachedVolume();
            if (vol != null) {
                this.progress = vol.floatValue();
            }

            this.lastTickTime = t;
        }

    }

    public void render(net.minecraft.class_332 ctx, float mouseX, float mouseY, Color accentColor, float alpha, boolean isDarkTheme) {
        net.minecraft.class_4587 matrices = ctx.method_51448();
        float centerY = this.getCenterY();

        // The light role becomes a near-black in the dark theme. The title uses panelFill, white
        // in the light theme, so the text always contrasts with the theme.
        Color lightColor = isDarkTheme ? new Color(26, 31, 38) : LIGHT_COLOR;
        Color midColor = isDarkTheme ? new Color(68, 75, 86) : MID_COLOR;
        Color dimColor = isDarkTheme ? new Color(122, 130, 142) : DIM_COLOR;
        Color panelFill = isDarkTheme ? new Color(18, 22, 28) : Color.WHITE;
        int edgeRgb = isDarkTheme ? 30 : 255;

        float artworkY = this.y;

        net.minecraft.class_1043 texture = null;
        if (this.musicService.hasMedia()) {
            texture = this.musicService.getArtworkTexture();
        }

        // When no media is present, or the tracker returns no texture, an accent-tinted
        // placeholder with alpha 90 is drawn in place of the artwork.
        if (texture != null) {
            RenderUtil.drawTexturedRoundedRect(matrices, this.x, artworkY, ARTWORK_SIZE, ARTWORK_SIZE, 8.0f, texture, withAlpha(Color.WHITE, alpha));
        } else {
            RenderUtil.drawRoundedRect(matrices, this.x, artworkY, ARTWORK_SIZE, ARTWORK_SIZE, 8.0f,
                    withAlpha(new Color(accentColor.getRed(), accentColor.getGreen(), accentColor.getBlue(), 90), alpha));
        }
        RenderUtil.drawRoundedOutline(matrices, this.x, artworkY, ARTWORK_SIZE, ARTWORK_SIZE, 8.0f, 0.8f,
                new ColorFill(withAlpha(new Color(edgeRgb, edgeRgb, edgeRgb, 26), alpha)));

        // The text starts 13 px right of the artwork and is limited to 22% of the widget width.
        // With a width of 300, titles longer than 66 px get truncated.
        float textX = this.x + ARTWORK_SIZE + 13.0f;
        Font2 titleFont = MsdfFonts.defaultFont.ofSize(12.0f);
        Font2 artistFont = MsdfFonts.outlineFont.ofSize(10.5f);
        String title = this.musicService.hasMedia() ? valueOrFallback(this.musicService.getTitle(), a.a.a.a.a.e.d(506)) : a.a.a.a.a.e.d(3800);
        String artist = this.musicService.hasMedia() ? valueOrFallback(this.musicService.getArtist(), a.a.a.a.a.e.d(3)) : a.a.a.a.a.e.d(3801);

        float maxTextWidth = this.width * 0.22f;
        float titleHeight = titleFont.getHeight();
        boolean hasArtist = artist != null && !artist.isBlank();
        float artistHeight = artistFont.getHeight();
        // The title and optional artist block is centred on centerY, with a 3 px gap between them.
        // Without an artist line, only the title height is centred.
        float totalTextHeight = titleHeight + (hasArtist ? 3.0f + artistHeight : 0.0f);
        float textY = centerY - totalTextHeight / 2.0f;

        RenderUtil.drawText(matrices, titleFont, truncate(titleFont, title, maxTextWidth), textX, textY,
                withAlpha(panelFill, alpha));
        if (hasArtist) {
            RenderUtil.drawText(matrices, artistFont, truncate(artistFont, artist, maxTextWidth), textX, textY + titleHeight + 3.0f,
                    withAlpha(dimColor, alpha));
        }

        float[] buttonCentersX = this.getButtonCenters();
        boolean isPlaying = this.musicService.isPlaying();
        String[] buttons = new String[]{a.a.a.a.a.e.d(830), isPlaying ? a.a.a.a.a.e.d(831) : a.a.a.a.a.e.d(591), a.a.a.a.a.e.d(832)};
        float[] buttonSizes = new float[]{16.0f, 21.0f, 16.0f};

        for (int i = 0; i < 3; ++i) {
            // A button counts as hovered within 13 px of its centre. The same radius is used for
            // clicks in mouseClicked.
            boolean hovered = distance(mouseX, mouseY, buttonCentersX[i], centerY) < 13.0f;
            this.buttonAnimations[i].setForward(hovered);
            float animVal = class_3532.method_15363(this.buttonAnimations[i].getValue(), 0.0f, 1.0f);
            Color iconColor;
            // The middle play/pause button fades toward the accent colour on hover. The side
            // buttons fade from the mid colour to the light colour.
            if (i == 1) {
                iconColor = lerpColor(lightColor, accentColor, animVal);
            } else {
                iconColor = lerpColor(midColor, lightColor, animVal);
            }

            this.drawButtonIcon(matrices, buttons[i], buttonCentersX[i], centerY,
                    withAlpha(iconColor, alpha), buttonSizes[i]);
        }

        float barLeft = this.getProgressX();
        float barY = centerY - 1.5f;
        float volIconX = this.getControlsX();

        this.animating = this.animateProgress();

        float volSize = 14.0f;
        // Volumes below 0.01 switch the icon to ringTexture. This matches the muted state that
        // toggleMute creates by seeking to 0.
        boolean zero = this.progress < 0.01f;
        TextureRenderer.drawTexture(matrices, zero ? TextureRenderer.ringTexture : TextureRenderer.softTexture, volIconX, centerY, volSize, withAlpha(midColor, alpha));

        RenderUtil.drawRoundedRect(matrices, barLeft, barY, 80.0f, 3.0f, 1.5f, withAlpha(new Color(edgeRgb, edgeRgb, edgeRgb, 41), alpha));
        // The fill and knob follow animatedProgress, not progress, so a click or mute glides over
        // a few frames. At 0.5, the knob sits 40 px into the 80 px bar.
        RenderUtil.drawRoundedRect(matrices, barLeft, barY, 80.0f * this.animatedProgress, 3.0f, 1.5f, withAlpha(accentColor, alpha));
        RenderUtil.drawCircle(matrices, barLeft + 80.0f * this.animatedProgress, barY + 1.5f, 4.5f, 56,
                withAlpha(lightColor, alpha));
        float progressY = this.y + ARTWORK_SIZE + 8.0f;

        // The duration is floored at 1 ms so the division below never divides by zero. The ratio
        // is capped at 1 if the position runs past the reported duration.
        long totalMs = Math.max(1L, this.musicService.hasMedia() ? this.musicService.getDurationMs() : 1L);
        long currentMs = this.musicService.hasMedia() ? this.musicService.getPositionMs() : 0L;
        float rawProgress = Math.min(1.0f, (float) currentMs / (float) totalMs);
        // Without media, the bar shows 0 and smooth is not called. Its timestamp then goes stale,
        // but the dt cap inside smooth limits the catch-up when media returns.
        float smoothedProgress = this.musicService.hasMedia() ? this.smooth(rawProgress, isPlaying, totalMs) : 0.0f;

        String currentTime = formatTime(currentMs);
        String totalTime = formatTime(totalMs);

        Font2 timeFont = MsdfFonts.outlineFont.ofSize(10.5f);
        float currentTimeWidth = timeFont.getWidth(currentTime);
        float totalTimeWidth = timeFont.getWidth(totalTime);
        float timeTextY = progressY;

        Color timeColor = withAlpha(midColor, alpha);
        int timeLeftX = Math.round(this.x);
        int timeRightX = Math.round(this.x + this.width - totalTimeWidth);

        // Each label is drawn twice with a half-pixel offset to look bolder
        RenderUtil.drawText(matrices, timeFont, currentTime, timeLeftX, Math.round(timeTextY), timeColor);
        RenderUtil.drawText(matrices, timeFont, currentTime, timeLeftX + 0.5f, Math.round(timeTextY), timeColor);
        RenderUtil.drawText(matrices, timeFont, totalTime, timeRightX, Math.round(timeTextY), timeColor);
        RenderUtil.drawText(matrices, timeFont, totalTime, timeRightX + 0.5f, Math.round(timeTextY), timeColor);

        // The track bar fills the space between the two time labels, with 10 px gaps on each side.
        // It is centred vertically on the time text.
        float filledBarX = this.x + currentTimeWidth + 10.0f;
        float filledBarWidth = this.width - currentTimeWidth - totalTimeWidth - 20.0f;
        float desiredCenterY = timeTextY + timeFont.getHeight() / 2.0f;
        float filledBarY = desiredCenterY - 1.0f;
        RenderUtil.drawRoundedRect(matrices, filledBarX, filledBarY, filledBarWidth, 2.0f, 1.0f, withAlpha(new Color(edgeRgb, edgeRgb, edgeRgb, 41), alpha));

        // The fill and knob are skipped near 0, so a fresh track does not show a lone knob at the
        // left edge.
        if (smoothedProgress > 0.001f) {
            RenderUtil.drawRoundedRect(matrices, filledBarX, filledBarY, filledBarWidth * smoothedProgress, 2.0f, 1.0f, withAlpha(lightColor, alpha));
            RenderUtil.drawCircle(matrices, filledBarX + filledBarWidth * smoothedProgress, filledBarY + 1.0f, 4.5f, 56,
                    withAlpha(lightColor, alpha));
        }

    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button, button 0, is handled. Other buttons return false so the caller can
        // route them elsewhere.
        if (button != 0) {
            return false;
        }
        float centerY = this.getCenterY();
        // The mute icon and the volume bar are checked before the media check. Volume control
        // therefore works even when nothing is playing.
        if (distance((float) mouseX, (float) mouseY, this.getControlsX(), centerY) < 9.0f) {
            this.toggleMute();

            return true;
        }
        float barLeft = this.getProgressX();
        // The hit box extends 6 px past both ends of the 80 px bar and 8 px above and below its
        // centre. For example, a click at barLeft + 20 seeks to 0.25.
        if (mouseX >= barLeft - 6.0f && mouseX <= barLeft + 86.0f
                && Math.abs(mouseY - (centerY - 1.5f) - 1.5) < 8.0) {
            this.dragging = true;
            this.seek(((float) mouseX - barLeft) / 80.0f);

            return true;
        }
        if (!this.musicService.hasMedia()) {
            return false;
        }
        float[] buttonsX = this.getButtonCenters();

        // Only the first button within 13 px of the click is acted on. The index order maps to
        // previous, play/pause and next.
        for (int i = 0; i < 3; ++i) {
            if (!(distance((float) mouseX, (float) mouseY, buttonsX[i], centerY) < 13.0f)) {
                continue;
            }

            if (i == 0) {
                this.musicService.previousTrack();
            } else if (i == 1) {
                this.musicService.togglePlayPause();
            } else {
                this.musicService.nextTrack();
            }

            return true;
        }

        return false;
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.dragging = false;
        }

    }

    /**
     * This handler only moves the slider after mouseClicked has started a drag on the volume bar.
     * mouseReleased or stopDragging ends the drag.
     */
    public void mouseDragged(double mouseX, double mouseY) {
        if (this.dragging) {
            this.seek(((float) mouseX - this.getProgressX()) / 80.0f);
        }

    }

    private float getCenterY() {
        return this.y + 20.0f;
    }

    /**
     * The three buttons sit on the horizontal centre of the widget, 33 px apart.
     */
    private float[] getButtonCenters() {
        float center = this.x + this.width / 2.0f;
        return new float[]{center - 33.0f, center, center + 33.0f};
    }

    /**
     * The 80 px volume bar is right-aligned to the widget's edge.
     */
    private float getProgressX() {
        return this.x + this.width - 80.0f;
    }

    private float getControlsX() {
        // The mute icon centre is 16 px left of the volume bar.
        return this.getProgressX() - 9.0f - 7.0f;
    }

    /**
     * The stored value is sent to the controller without waiting for a result. Recording
     * lastSeekTime makes tick hold off refreshes for the next 600 ms.
     */
    private void seek(float value) {
        this.progress = class_3532.method_15363(value, 0.0f, 1.0f);
        ComVolumeController.setVolumeAsync(this.progress);

        this.lastSeekTime = System.currentTimeMillis();
    }

    /**
     * Muting saves the current level and then sets 0. For example, 0.72 becomes 0 and the next
     * toggle restores 0.72. Any level at or below 0.001 counts as muted.
     */
    private void toggleMute() {
        if (this.progress > 0.001f) {
            this.lastNonZeroProgress = this.progress;
            this.seek(0.0f);
        } else {
            this.seek(this.lastNonZeroProgress > 0.01f ? this.lastNonZeroProgress : 0.5f);
        }

    }


    private long progressLastTime;
    /**
     * This is exponential smoothing with rate 15 per second, and dt is capped at 0.1 s so long
     * pauses do not overshoot. At 60 fps, dt is about 0.016, and each frame covers about 21% of
     * the remaining gap. The value snaps once it is within 0.001.
     */
    private boolean animateProgress() {
        long now = System.currentTimeMillis();

        if (!this.animating) {
            this.animatedProgress = this.progress;
            this.progressLastTime = now;
            return true;
        } else {
            float dt = Math.min(1.0f / 10.0f, Math.max(0.0f, (float) (now - this.progressLastTime) / 1000.0f));
            this.progressLastTime = now;
            float alpha = 1.0f - (float) Math.exp((double) (-15.0f * dt));
            this.animatedProgress += (this.progress - this.animatedProgress) * alpha;
            if (Math.abs(this.progress - this.animatedProgress) < 0.001f) {
                this.animatedProgress = this.progress;
            }

            return true;
        }
    }

    private boolean smoothInitialized;
    private long smoothLastTime;
    private float smoothedValue;
    // Advances the displayed track position between updates and eases it toward the reported one
    private float smooth(float target, boolean playing, long totalMs) {
        long now = System.currentTimeMillis();

        if (!this.smoothInitialized) {
            this.smoothedValue = target;
            this.smoothInitialized = true;
            this.smoothLastTime = now;
            return target;
        }

        // dt is capped at 0.25 s. Differences above 0.04 of the track, such as a seek or a track
        // change, snap immediately instead of easing.
        float dt = Math.min(0.25f, Math.max(0.0f, (float) (now - this.smoothLastTime) / 1000.0f));
        this.smoothLastTime = now;
        if (Math.abs(target - this.smoothedValue) > 0.04f) {
            this.smoothedValue = target;
            return target;
        }

        // While playing, the value advances by real elapsed time as a fraction of the track. For a
        // 180000 ms track at dt 0.016, that step is about 0.000089. The slow 0.8 per second pull
        // then corrects drift toward the reported position.
        if (playing && totalMs > 0L) {
            this.smoothedValue += dt * 1000.0f / (float) totalMs;
        }
        this.smoothedValue += (target - this.smoothedValue) * (1.0f - (float) Math.exp((double) (-0.8f * dt)));

        this.smoothedValue = class_3532.method_15363(this.smoothedValue, 0.0f, 1.0f);

        return this.smoothedValue;
    }


    private void drawButtonIcon(net.minecraft.class_4587 matrices, String icon, float centerX, float centerY, Color color, float size) {
        Font2 font = MsdfFonts.valueFont.ofSize(size);
        // Glyph bounds relative to the font size, used to center each icon
        float renderedMinX;
        float renderedMaxX;
        float renderedMinY;
        float renderedMaxY;
        // Each icon string has its own bounds, in units of the font size. drawX is centerX minus
        // the distance from the left bound to the midpoint. For size 16 and the first set of
        // bounds, that is 9.25 px left of centerX.
        if (a.a.a.a.a.e.d(830).equals(icon) || a.a.a.a.a.e.d(832).equals(icon)) {
            renderedMinX = -0.078125f;
            renderedMaxX = 1.078125f;
            renderedMinY = -0.078125f;
            renderedMaxY = 1.078125f;
        } else if (a.a.a.a.a.e.d(591).equals(icon) || a.a.a.a.a.e.d(831).equals(icon)) {
            renderedMinX = 0.046875f;
            renderedMaxX = 0.953125f;
            renderedMinY = -0.078125f;
            renderedMaxY = 1.078125f;
        } else {
            renderedMinX = -0.07714844f;
            renderedMaxX = 1.0791016f;
            renderedMinY = 0.023925781f;
            renderedMaxY = 0.9770508f;
        }

        float renderedCenterX = (renderedMinX + renderedMaxX) * 0.5f;
        float renderedCenterY = (renderedMinY + renderedMaxY) * 0.5f;
        float drawX = centerX - (renderedCenterX - renderedMinX) * size;
        // The vertical offset uses ICON_BASELINE_OFFSET. For example, with a midpoint of 0.5 and
        // size 16, drawY is about 9.44 px above centerY.
        float drawY = centerY - (ICON_BASELINE_OFFSET - renderedCenterY) * size;
        // Only the icon shown while not playing is nudged right, by 12% of its size, which is
        // about 2.5 px at size 21.
        if (a.a.a.a.a.e.d(591).equals(icon)) {
            drawX += size * 0.12f;
        }

        RenderUtil.drawText(matrices, font, icon, drawX, drawY, color);
    }

    private static final float ICON_BASELINE_OFFSET = 1.08984375f;
    /**
     * This returns false when the client instance or its HUD manager is unavailable. tick then
     * keeps polling the tracker itself.
     */
    private boolean isHudEnabled() {
        CrystallVisual client = CrystallVisual.getInstance();
        if (client != null && client.getHudManager() != null) {
            MusicHud hud = client.getHudManager().getHud(MusicHud.class);

            return hud != null && hud.isEnabled();
        } else {
            return false;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        return (float) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /**
     * The colour's own alpha is multiplied by the factor, rounded, and kept within 0..255. For
     * example, alpha 90 at a factor of 0.5 gives 45.
     */
    private static Color withAlpha(Color color, float multiplier) {
        int a = Math.max(0, Math.min(255, Math.round((float) color.getAlpha() * multiplier)));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
    }

    /**
     * All four channels, alpha included, are interpolated and rounded separately.
     */
    private static Color lerpColor(Color from, Color to, float progress) {
        progress = class_3532.method_15363(progress, 0.0f, 1.0f);
        int r = Math.round((float) from.getRed() + (float) (to.getRed() - from.getRed()) * progress);
        int g = Math.round((float) from.getGreen() + (float) (to.getGreen() - from.getGreen()) * progress);
        int b = Math.round((float) from.getBlue() + (float) (to.getBlue() - from.getBlue()) * progress);
        int a = Math.round((float) from.getAlpha() + (float) (to.getAlpha() - from.getAlpha()) * progress);
        return new Color(r, g, b, a);
    }

    private static String valueOrFallback(String value, String fallback) {
        return value != null && !value.isBlank() ? value : fallback;
    }

    /**
     * Characters are removed one at a time, and the text is re-measured with "..." on each pass,
     * until it fits or one character is left. That single character plus "..." may still be wider
     * than maxWidth.
     */
    private static String truncate(Font2 font, String text, float maxWidth) {
        if (text == null) {
            return a.a.a.a.a.e.d(3);
        } else if (font.getWidth(text) <= maxWidth) {
            return text;
        } else {
            while (text.length() > 1 && font.getWidth(text + "...") > maxWidth) {
                text = text.substring(0, text.length() - 1);
            }

            return text + "...";
        }
    }

    /**
     * Negative inputs count as 0. For example, 65000 ms gives 1 minute and 5 seconds, and the
     * string placed between the colon and the seconds depends on whether the seconds are below 10.
     */
    private static String formatTime(long milliseconds) {
        long totalSeconds = Math.max(0L, milliseconds) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        return minutes + ":" + (seconds < 10L ? a.a.a.a.a.e.d(135) : a.a.a.a.a.e.d(3)) + seconds;
    }
}
