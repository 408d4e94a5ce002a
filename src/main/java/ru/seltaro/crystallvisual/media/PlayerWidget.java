/*
 * Draws a media-player card and turns mouse input into media and volume commands: artwork, title
 * and artist sit on the left, three transport buttons in the middle, a volume icon and slider on
 * the right, and elapsed and total time over a progress bar along the bottom. setBounds must run
 * before render and the mouse handlers, because every layout position is rebuilt from x, y, width
 * and height on each call. update starts the shared tracker and loads the cached system volume,
 * and tick keeps volume and play state current between frames. The mouse handlers and render share
 * the dragging flag, the volume fields and the TimedAnimation instances, so hover and press states
 * carry across frames.
 */
package ru.seltaro.crystallvisual.media;

import java.awt.Color;

import net.minecraft.class_1043;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.hud.MusicHud;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.volume.ComVolumeController;

public class PlayerWidget {

    /**
     * Side of the square artwork, and also the box height that getControlsY centres within the
     * track area.
     */
    private static final float ART_SIZE = 40f;
    /**
     * Bottom strip kept for the time labels and progress bar; with the default height of 76 the
     * track area is 52.
     */
    private static final float ROW_HEIGHT = 24f;
    private static final float TITLE_FONT_SIZE  = 10.2f;
    private static final float ARTIST_FONT_SIZE = 8.4f;
    private static final float ICON_SIZE  = 13.8f;
    private static final float TIME_FONT_SIZE  = 9.2f;
    private static final float BAR_WIDTH  = 52f;
    private static final float BAR_HEIGHT = 3f;
    private static final float BUTTON_SIZE = 26.4f;
    /**
     * Offset in icon-size units that renderButtonIcon uses to turn a glyph centre into the y
     * passed to drawText.
     */
    private static final float TEXT_BASELINE_OFFSET = 1.0898438f;

    /**
     * The single shared tracker from PlayerHolder, so this widget reads and controls the same
     * session as any other user of it.
     */
    private final MediaSessionTracker service = PlayerHolder.getService();

    /**
     * Hover animations indexed 0, 1 and 2, matching the previous, play/pause and next slots that
     * mouseClicked dispatches on.
     */
    private final TimedAnimation[] buttonAnims = {
            new TimedAnimation(240L, 1.0, false, Easing.DEFAULT),
            new TimedAnimation(240L, 1.0, false, Easing.DEFAULT),
            new TimedAnimation(240L, 1.0, false, Easing.DEFAULT)
    };
    private final TimedAnimation barHoverAnim = new TimedAnimation(220L, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation volumeHoverAnim = new TimedAnimation(220L, 1.0, false, Easing.DEFAULT);
    /**
     * Runs forward while media plays; render uses its value to pick the centre icon and to shrink
     * that icon during the switch.
     */
    private final TimedAnimation playPauseAnim = new TimedAnimation(260L, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation iconHoverAnim = new TimedAnimation(220L, 1.0, false, Easing.DEFAULT);

    /**
     * Set only by setBounds; every position drawn or hit-tested is derived from these on each
     * call.
     */
    private float x, y, width;
    private float height = 76f;

    /**
     * Target volume; it is overwritten from ComVolumeController's cache whenever that cache is
     * non-null.
     */
    private float volume = 0.72f;
    private boolean dragging;
    /**
     * tick only refreshes more than 250 ms after its last refresh, and more than 600 ms after a
     * local change, so a stale cached value cannot undo a click or drag.
     */
    private long lastUpdateTime;
    private long lastVolumeChangeTime;

    /**
     * Value the slider actually draws, eased toward volume by getAnimatedVolume.
     */
    private float displayedVolume = 0.72f;
    private boolean volumeInitialized;
    private long volumeTime;
    /**
     * Level that toggleMute restores on unmute; the 0.5 default is used if nothing above 0.01 was
     * saved.
     */
    private float savedVolume = 0.5f;

    /**
     * Smoothed bar position from smoothProgress; render zeroes it and clears progressInitialized
     * whenever no media is present.
     */
    private float displayedProgress;
    private boolean progressInitialized;
    private long progressTime;

    /**
     * Cache key and result for fitTitle, so truncation is only recomputed when the text or the
     * width changes.
     */
    private String lastTitle;
    private float lastTitleScale;
    private String cachedTitle;

    private String lastArtist;
    private float lastArtistScale;
    private String cachedArtist;

    /**
     * Starting at -1 means the first formatElapsed call always formats, since no real whole-second
     * value is negative.
     */
    private long lastElapsedSecond = -1L;
    private String cachedElapsedText = StringDecoder.decode(502);

    private long lastDurationSecond = -1L;
    private String cachedDurationText = StringDecoder.decode(502);

    /**
     * Called when the widget is opened; setForwardImmediate snaps the volume icon to its state
     * with no transition.
     */
    public void update() {
        service.start();
        ComVolumeController.initAsync();
        ComVolumeController.refreshAsync();

        final Float cached = ComVolumeController.getCachedVolume();
        if (cached != null) volume = cached;
        volumeHoverAnim.setForwardImmediate(volume >= 0.01f);

        // Play/pause animates toward the playing icon but snaps straight back when nothing is
        // playing.
        if (service.isPlaying()) playPauseAnim.playForward();
        else playPauseAnim.setForwardImmediate(false);
    }

    /**
     * Clears dragging so render stops moving the volume to follow the mouse.
     */
    public void release() {
        dragging = false;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Per-tick upkeep; it polls the tracker here only when isHudEnabled is false.
     */
    public void tick() {
        if (!isHudEnabled()) service.poll();

        final long now = System.currentTimeMillis();
        // Skipped while dragging so the refreshed cache does not fight the mouse.
        if (!dragging && now - lastUpdateTime > 250
                && now - lastVolumeChangeTime > 600) {
            ComVolumeController.refreshAsync();
            final Float cached = ComVolumeController.getCachedVolume();
            if (cached != null) volume = cached;
            lastUpdateTime = now;
        }
        playPauseAnim.setForward(service.isPlaying());
    }

    /**
     * Top of the artwork box, centred vertically in h and pushed down 2; with y = 0 and h = 52
     * this gives (52 - 40) / 2 + 2 = 8.
     */
    private float getControlsY(final float h) {
        return y + (h - ART_SIZE) / 2f + 2f;
    }

    /**
     * Button centres sit 29 apart around the card's horizontal middle, with the row centre at
     * controls top + 20 + 5; for x = 0, width = 300 and h = 52 the centres are 121, 150 and 179 at
     * y 33.
     */
    private TrackInfo computeTrackInfo(final float trackHeight) {
        final float contentCenterX = x + width / 2f;
        final float controlCenterY = getControlsY(trackHeight) + ART_SIZE / 2f + 5f;
        return new TrackInfo(
                new float[]{
                        contentCenterX - 29f,
                        contentCenterX,
                        contentCenterX + 29f
                },
                controlCenterY
        );
    }

    /**
     * Layout here must match mouseClicked, which recomputes the same positions for hit-testing.
     */
    public void render(final class_332 graphics, final int mouseX, final int mouseY) {
        PanelRenderer.drawCard(graphics.method_51448(), x, y, width, height);

        final float trackHeight = height - ROW_HEIGHT;
        final float px = x + 14f;
        final float py = getControlsY(trackHeight);
        final float cy = py + ART_SIZE / 2f;

        final TrackInfo track = computeTrackInfo(trackHeight);

        // With no media: placeholder text, no buttons (renderControlButtons returns early on
        // false), a progress reset so the next track snaps into place, and a header at 0.55
        // opacity.
        if (!service.hasMedia()) {
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.BoldFont.getFont(TIME_FONT_SIZE),
                    StringDecoder.decode(829), px + ART_SIZE + 10f, cy - 4f,
                    ThemeColors.withAlpha(110));
            renderControlButtons(graphics, track, mouseX, mouseY, false);
            progressInitialized = false;
            displayedProgress = 0f;
            renderHeader(graphics, 0f, StringDecoder.decode(502), StringDecoder.decode(502), 0.55f);
            renderVolumeSlider(graphics, mouseX, mouseY, cy);
            return;
        }

        final class_1043 art = service.getArtworkTexture();
        // Artwork opacity follows RenderScale.getScale, clamped to 0..255.
        if (art != null) {
            final int alpha = Math.max(0, Math.min(255,
                    Math.round(255f * RenderScale.getScale())));
            RenderUtil.drawRoundedImage(graphics.method_51448(), px, py, ART_SIZE, ART_SIZE,
                    7f, art, new Color(255, 255, 255, alpha));
        } else {
            RenderUtil.drawRoundedRect(graphics.method_51448(), px, py, ART_SIZE, ART_SIZE,
                    7f, new Color(ThemeColors.getPrimaryColor().getRed(),
                            ThemeColors.getPrimaryColor().getGreen(),
                            ThemeColors.getPrimaryColor().getBlue(), 120));
        }

        String title = service.getTitle();
        // A null or blank title falls back to a fixed placeholder.
        if (title == null || title.isBlank()) title = StringDecoder.decode(768);
        final String artistName = service.getArtist();

        final float tx = Math.round(px + ART_SIZE + 10f);
        // Title and artist are truncated to 22% of the card width.
        final float contentWidth = width * 0.22f;

        final float titleSize = MsdfFonts.TextMetrics.getHeight(TITLE_FONT_SIZE);
        final float artistSize = MsdfFonts.BoldFont.getHeight(ARTIST_FONT_SIZE);
        final boolean hasArtist = artistName != null && !artistName.isBlank();
        // The text block's height includes the artist line plus a 2 px gap only when an artist
        // exists, so a lone title centres on cy.
        final float totalTextH = titleSize + (hasArtist ? 2f + artistSize : 0f);
        final float titleY = Math.round(cy - totalTextH / 2f);

        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.TextMetrics.getFont(TITLE_FONT_SIZE),
                fitTitle(title, contentWidth), tx, titleY,
                ThemeColors.withAlpha(255));
        if (hasArtist) {
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.BoldFont.getFont(ARTIST_FONT_SIZE),
                    fitArtist(artistName, contentWidth), tx, titleY + titleSize + 2f,
                    ThemeColors.withAlpha(145));
        }

        // Duration is at least 1 so the division cannot be by zero, and the target is capped at 1
        // when position runs past duration.
        final long duration = Math.max(1L, service.getDurationMs());
        final long position = service.getPositionMs();
        final float target = Math.min(1f, (float) position / duration);

        renderHeader(graphics, smoothProgress(target, service.isPlaying(), duration),
                formatElapsed(position), formatDuration(duration), 1f);
        renderControlButtons(graphics, track, mouseX, mouseY, true);
        renderVolumeSlider(graphics, mouseX, mouseY, cy);
    }

    /**
     * Draws nothing unless a track is loaded, so hover animations only advance while buttons are
     * visible.
     */
    private void renderControlButtons(final class_332 graphics, final TrackInfo track,
                                      final int mouseX, final int mouseY,
                                      final boolean trackLoaded) {
        if (!trackLoaded) return;

        final float playPause = playPauseAnim.getValue();
        // Slot 1 swaps its icon once playPauseAnim crosses 0.5.
        final String[] iconNames = {
                StringDecoder.decode(830),
                playPause >= 0.5f ? StringDecoder.decode(831) : StringDecoder.decode(591),
                StringDecoder.decode(832)
        };

        for (int i = 0; i < 3; i++) {
            final float buttonX = track.btnCenterX[i] - BUTTON_SIZE / 2f;
            final float buttonY = track.btnCenterY - BUTTON_SIZE / 2f;
            final boolean hovered = MathUtil.isInsideRect(buttonX, buttonY, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY);
            buttonAnims[i].setForward(hovered);
            final float hoverAnim = buttonAnims[i].getValue();

            if (hoverAnim > 0.04f) {
                PanelRenderer.drawSoftRect(graphics.method_51448(), buttonX, buttonY, BUTTON_SIZE, BUTTON_SIZE, 6f, hoverAnim);
            }

            // Icon alpha rises from 210 at rest to 255 at full hover.
            final int alpha = (int) (210 + 45 * hoverAnim);

            float scaleFactor = 1f;
            // Play/pause shrinks mid-transition: pv 0 or 1 gives 1, and pv 0.5 gives 0.75 + 0.25 *
            // 0 = 0.75.
            if (i == 1) {
                float pv = playPause;
                scaleFactor = 0.75f + 0.25f * Math.abs(2f * pv - 1f);
            }

            renderButtonIcon(graphics, iconNames[i], track.btnCenterX[i], track.btnCenterY,
                    ThemeColors.withAlpha(alpha), scaleFactor);
        }
    }

    private void renderButtonIcon(final class_332 graphics, final String icon,
                                  final float cx, final float cy, final Color color, final float scale) {
        final float size = ICON_SIZE * scale;

        // Glyph bounds per icon, used to center the icon on its button.
        final float iconMinX;
        final float iconMaxX;
        final float iconMinY;
        final float iconMaxY;
        // The previous and next icons share one set of bounds, the two play/pause icons share a
        // narrower horizontal set, and any other string uses the last set.
        if (icon.equals(StringDecoder.decode(830)) || icon.equals(StringDecoder.decode(832))) {
            iconMinX = -0.078125f;
            iconMaxX = 1.078125f;
            iconMinY = -0.078125f;
            iconMaxY = 1.078125f;
        } else if (icon.equals(StringDecoder.decode(591)) || icon.equals(StringDecoder.decode(831))) {
            iconMinX = 0.046875f;
            iconMaxX = 0.953125f;
            iconMinY = -0.078125f;
            iconMaxY = 1.078125f;
        } else {
            iconMinX = -0.07714844f;
            iconMaxX = 1.0791016f;
            iconMinY = 0.023925781f;
            iconMaxY = 0.9770508f;
        }

        // Glyph centre in icon units; for the first set it is (-0.078125 + 1.078125) / 2 = 0.5.
        final float iconCenterX = (iconMinX + iconMaxX) * 0.5f;
        final float iconCenterY = (iconMinY + iconMaxY) * 0.5f;

        // Shifts the draw origin so the glyph centre lands on cx; with the first set and size
        // 13.8, drawX = cx - 0.578125 * 13.8 ≈ cx - 7.98.
        float drawX = cx - (iconCenterX - iconMinX) * size;
        float drawY = cy - (TEXT_BASELINE_OFFSET - iconCenterY) * size;

        // The icon shown while playPauseAnim is below 0.5 gets an extra nudge right of 12% of its
        // size.
        if (StringDecoder.decode(591).equals(icon)) {
            drawX += size * 0.12f;
        }

        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.IconFont.getFont(size), icon, drawX, drawY, color);
    }

    /**
     * Icon sits 92 from the card's right edge with the bar 14 to its right; barY works out to cy -
     * 0.6.
     */
    private void renderVolumeSlider(final class_332 graphics, final int mouseX, final int mouseY,
                                    final float cy) {
        final float sx = x + width - 92f;
        final float barX = sx + 14f;
        final float barY = cy - 4.6f - 1f + 5f;

        final boolean barHovered = MathUtil.isInsideRect(barX - 6f, barY - 8f, BAR_WIDTH + 12f, 16f,
                mouseX, mouseY);
        // The bar stays highlighted while dragging even if the pointer leaves it.
        barHoverAnim.setForward(barHovered || dragging);

        // During a drag, render also sets the volume from the pointer each frame, so the slider
        // follows even between drag events.
        if (dragging) setVolume((mouseX - barX) / BAR_WIDTH);
        volumeHoverAnim.setForward(volume >= 0.01f);
        final float vh = volumeHoverAnim.getValue();

        final float iconY = barY + 1.5f;
        final float iconSize = 12f;
        final float iconCx = sx + iconSize / 2f;
        final float iconCy = iconY;
        final boolean iconHov = MathUtil.isInsideRect(iconCx - iconSize / 2f - 2f, iconCy - iconSize / 2f - 2f,
                iconSize + 4f, iconSize + 4f, mouseX, mouseY);
        iconHoverAnim.setForward(iconHov);
        final Color iconColor = ThemeColors.withAlpha(Math.round(215f + 30f * iconHoverAnim.getValue()));

        // Cross-fades two icon textures: the ring fades out as vh rises and the filled one fades
        // in, each skipped when nearly invisible.
        final float ringAlpha = 1f - vh;
        if (vh < 0.996f) {
            TextureRenderer.drawTexture(graphics.method_51448(), TextureRenderer.ringTexture, iconCx, iconCy,
                    iconSize, withAlpha(iconColor, ringAlpha));
        }
        final float fillAlpha = vh;
        if (fillAlpha > 0.004f) {
            TextureRenderer.drawTexture(graphics.method_51448(), TextureRenderer.softTexture, iconCx, iconCy,
                    iconSize, withAlpha(iconColor, fillAlpha));
        }

        PanelRenderer.drawSlider(graphics.method_51448(), barX, barY, BAR_WIDTH, BAR_HEIGHT, getAnimatedVolume(), barHoverAnim.getValue());
    }

    /**
     * Elapsed time is left-aligned and duration right-aligned 13 above a progress bar that sits 9
     * above the card's bottom.
     */
    private void renderHeader(final class_332 graphics, final float progress, final String elapsedText,
                              final String durationText, final float alpha) {
        final float px = x + 14f;
        final float pw = width - 28f;
        final float progressY = y + height - 9f;
        final float timeY = progressY - 13f;

        // Text alpha scales from 170; the no-media alpha of 0.55 gives 94.
        final int textAlpha = Math.round(170f * alpha);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.TextMetrics.getFont(ARTIST_FONT_SIZE), elapsedText, px,
                timeY, ThemeColors.withAlpha(textAlpha));
        final float durationWidth = MsdfFonts.TextMetrics.getWidth(durationText, ARTIST_FONT_SIZE);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.TextMetrics.getFont(ARTIST_FONT_SIZE), durationText,
                px + pw - durationWidth, timeY, ThemeColors.withAlpha(textAlpha));
        PanelRenderer.drawSmallBadge(graphics.method_51448(), x + 12f, y + height - 24f, width - 24f);
        PanelRenderer.drawSlider(graphics.method_51448(), px, progressY, pw, 3.1f, progress, 0f);
    }

    /**
     * Pushes the value to ComVolumeController asynchronously and stamps the time so tick holds off
     * its refresh for 600 ms.
     */
    private void setVolume(final float value) {
        volume = class_3532.method_15363(value, 0f, 1f);
        ComVolumeController.setVolumeAsync(volume);
        lastVolumeChangeTime = System.currentTimeMillis();
    }

    /**
     * Muting saves the current level; for example, muting at 0.72 then unmuting restores 0.72,
     * while a saved level of 0.01 or less restores 0.5.
     */
    private void toggleMute() {
        if (volume > 0.001f) {
            savedVolume = volume;
            setVolume(0f);
        } else {
            setVolume(savedVolume > 0.01f ? savedVolume : 0.5f);
        }
    }

    /**
     * The first call snaps to volume; later calls ease exponentially with dt capped at 0.1 s, and
     * at speed 13 with dt 0.016 each step covers 1 - e^-0.208 ≈ 19% of the gap.
     */
    private float getAnimatedVolume() {
        final long now = System.currentTimeMillis();
        if (!volumeInitialized) {
            displayedVolume = volume;
            volumeInitialized = true;
            volumeTime = now;
            return displayedVolume;
        }
        final float dt = Math.min(0.1f, Math.max(0f, (now - volumeTime) / 1000f));
        volumeTime = now;
        final float speed = dragging ? 32f : 13f;
        displayedVolume += (volume - displayedVolume) * (1f - (float) Math.exp(-speed * dt));
        // Snaps the last 0.001 so the eased value actually reaches its target.
        if (Math.abs(volume - displayedVolume) < 0.001f) displayedVolume = volume;
        return displayedVolume;
    }

    /**
     * Returns false only outside the card; any other click is consumed, and the mute icon, volume
     * bar and transport buttons are checked in that order.
     */
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (!MathUtil.isInsideRect(x, y, width, height, (float) mouseX, (float) mouseY)) return false;
        if (button != 0) return true;

        final float trackHeight = height - ROW_HEIGHT;
        final float py = getControlsY(trackHeight);
        final float controlY = py + ART_SIZE / 2f;
        final TrackInfo track = computeTrackInfo(trackHeight);

        final float sx = x + width - 92f;
        final float cx = sx + 14f;

        // Rebuilds render's volume-icon y from the same offsets.
        final float iconY = controlY - 4.6f - 1f + 5f + 1.5f;
        if (MathUtil.isInsideRect(sx - 2f, iconY - 8f, 16f, 16f, (float) mouseX, (float) mouseY)) {
            toggleMute();
            return true;
        }
        // A press on the bar starts a drag and jumps straight to the pressed position.
        if (MathUtil.isInsideRect(cx - 6f, controlY - 1f - 8f, BAR_WIDTH + 12f, 16f, (float) mouseX, (float) mouseY)) {
            dragging = true;
            setVolume(((float) mouseX - cx) / BAR_WIDTH);
            return true;
        }
        // With no media the buttons are not drawn, so they are not clickable either.
        if (!service.hasMedia()) return true;

        for (int i = 0; i < 3; i++) {
            if (!MathUtil.isInsideRect(track.btnCenterX[i] - BUTTON_SIZE / 2f,
                    track.btnCenterY - BUTTON_SIZE / 2f, BUTTON_SIZE, BUTTON_SIZE, (float) mouseX, (float) mouseY)) continue;
            if (i == 0) service.previousTrack();
            else if (i == 1) service.togglePlayPause();
            else service.nextTrack();
            return true;
        }
        return true;
    }

    /**
     * Only the left button ends a drag, mirroring mouseClicked, which only starts one on button 0.
     */
    public void mouseReleased(final double mouseX, final double mouseY, final int button) {
        if (button == 0) dragging = false;
    }

    public void mouseDragged(final double mouseX, final double mouseY) {
        if (!dragging) return;
        // Left edge of the volume bar, the same as barX in renderVolumeSlider.
        final float sx = x + width - 92f + 14f;
        setVolume(((float) mouseX - sx) / BAR_WIDTH);
    }

    /**
     * Any missing link in the chain from mod instance to HUD manager to MusicHud counts as not
     * enabled.
     */
    private boolean isHudEnabled() {
        final CrystallVisual mod = CrystallVisual.getInstance();
        if (mod == null || mod.getHudManager() == null) return false;
        final MusicHud hud = mod.getHudManager().getHud(MusicHud.class);
        return hud != null && hud.isEnabled();
    }

    /**
     * The first call snaps; a gap above 0.04 (a seek or new track) also snaps, and otherwise the
     * bar advances by real elapsed time while playing, then eases toward target at rate 0.8 and is
     * clamped to 0..1. For example, a 200000 ms track and dt 0.016 advance 0.00008.
     */
    private float smoothProgress(final float target, final boolean playing, final long duration) {
        final long now = System.currentTimeMillis();
        if (!progressInitialized) {
            displayedProgress = target;
            progressInitialized = true;
            progressTime = now;
            return displayedProgress;
        }
        final float dt = Math.min(0.25f, Math.max(0f, (now - progressTime) / 1000f));
        progressTime = now;
        if (Math.abs(target - displayedProgress) > 0.04f) {
            displayedProgress = target;
            return displayedProgress;
        }
        if (playing && duration > 0L) {
            displayedProgress += dt * 1000f / duration;
        }
        displayedProgress += (target - displayedProgress) * (1f - (float) Math.exp(-0.8f * dt));
        displayedProgress = Math.max(0f, Math.min(1f, displayedProgress));
        return displayedProgress;
    }

    /**
     * Scales the colour's existing alpha rather than replacing it, then clamps to 0..255.
     */
    private static Color withAlpha(final Color color, final float alpha) {
        final int a = Math.max(0, Math.min(255, Math.round(color.getAlpha() * alpha)));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
    }

    /**
     * Whole minutes are never folded into hours, and the separator depends on whether seconds are
     * below 10; for example 125000 ms gives minutes 2 and seconds 5.
     */
    private static String formatTime(final long ms) {
        final long total = ms / 1000L;
        final long minutes = total / 60L;
        final long seconds = total % 60L;
        return minutes + ":" + (seconds < 10L ? StringDecoder.decode(135) : StringDecoder.decode(3)) + seconds;
    }

    /**
     * On the first call lastTitle is null, so equals fails and the text is always truncated once.
     */
    private String fitTitle(final String text, final float maxWidth) {
        if (maxWidth == lastTitleScale && text.equals(lastTitle)) return cachedTitle;
        lastTitle = text;
        lastTitleScale = maxWidth;
        cachedTitle = truncateTextMedium(text, maxWidth, TITLE_FONT_SIZE);
        return cachedTitle;
    }

    private String fitArtist(final String text, final float maxWidth) {
        if (maxWidth == lastArtistScale && text.equals(lastArtist)) return cachedArtist;
        lastArtist = text;
        lastArtistScale = maxWidth;
        cachedArtist = truncateText(text, maxWidth, ARTIST_FONT_SIZE);
        return cachedArtist;
    }

    /**
     * Reformats only when the whole second changes, so repeated frames within one second reuse the
     * same string.
     */
    private String formatElapsed(final long ms) {
        final long sec = ms / 1000L;
        if (sec != lastElapsedSecond) {
            lastElapsedSecond = sec;
            cachedElapsedText = formatTime(ms);
        }
        return cachedElapsedText;
    }

    private String formatDuration(final long ms) {
        final long sec = ms / 1000L;
        if (sec != lastDurationSecond) {
            lastDurationSecond = sec;
            cachedDurationText = formatTime(ms);
        }
        return cachedDurationText;
    }

    /**
     * Drops one character at a time until text plus the ellipsis fits, stopping at three
     * characters, so very narrow widths can still overflow.
     */
    private static String truncateText(String text, final float maxWidth, final float fontSize) {
        if (MsdfFonts.BoldFont.getWidth(text, fontSize) <= maxWidth) return text;
        while (text.length() > 3 && MsdfFonts.BoldFont.getWidth(text + "...", fontSize) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    /**
     * Same loop as truncateText, but measured with the TextMetrics font used for titles.
     */
    private static String truncateTextMedium(String text, final float maxWidth, final float fontSize) {
        if (MsdfFonts.TextMetrics.getWidth(text, fontSize) <= maxWidth) return text;
        while (text.length() > 3 && MsdfFonts.TextMetrics.getWidth(text + "...", fontSize) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    /**
     * Holds the three button centre x values and their shared centre y, built by computeTrackInfo
     * for both drawing and hit-testing.
     */
    record TrackInfo(float[] btnCenterX, float btnCenterY) {}
}
