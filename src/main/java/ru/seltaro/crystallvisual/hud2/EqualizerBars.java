/*
 * Draws a four-bar animated equalizer inside a panel and animates the bar levels over time. update
 * advances per-bar phases and eases the shared levels array toward a sine-derived target, or
 * toward a low rest level when not playing. render reads those levels to size each bar, so update
 * is expected to run before render each frame. computeBarSpan reports the width the bars take, so
 * callers can reserve that space.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class EqualizerBars {
    private final float[] phases = {0.1f, 1.05f, 2.1f, 2.95f};
    private final float[] levels = {0.25f, 0.25f, 0.25f, 0.25f};
    private long lastUpdate;

    /**
     * At scale 1 each bar is 2.85 wide and each gap 0.95, so the span is 4*2.85 + 3*0.95 = 14.25.
     */
    public float computeBarSpan(float scale) {
        float barWidth = 3.0f * scale * 0.95f;
        float gap = 1.0f * scale * 0.95f;
        return (barWidth * 4) + (gap * 3);
    }

    public void render(
            GuiRenderState renderState,
            Color baseColor,
            float startX,
            float panelTop,
            float paddingY,
            float panelHeight,
            float panelWidth,
            float panelStartX,
            float renderAlpha,
            float reveal,
            float scale,
            float intensity,
            float visualOffset,
            float coverCenterY,
            boolean active
    ) {
        // Skips drawing while the panel is nearly transparent or not yet revealed.
        if (renderAlpha <= 0.02f || reveal <= 0.01f) {
            return;
        }
        float right = panelStartX + panelWidth - paddingY;
        float barWidth = 3.0f * scale * 0.95f;
        float gap = 1.0f * scale * 0.95f;
        float span = computeBarSpan(scale);
        float startPos = startX + reveal + 2.8f;
        float maxStart = right - visualOffset - span;
        // When active, the bars pin to the right edge; otherwise they follow startX but never run
        // past that edge.
        if (active) {
            startPos = maxStart;
        } else if (startPos > maxStart) {
            startPos = maxStart;
        }
        float maxHeight = (panelHeight - (paddingY * 2.0f)) * 0.55f * intensity * 0.95f;
        // Despite its name, this value caps each bar's height through Math.min below, and it is
        // never under 2.
        float minHeight = Math.max(2.0f, (panelHeight - (paddingY * 1.0f)) * 0.65f * intensity * 0.95f);
        float centerY = panelTop + MsdfFonts.TextMetrics.lineHeight(8.0f) * 0.55f;
        if (active) {
            centerY = MathUtil.lerp(centerY, coverCenterY, 0.35f);
        }
        for (int index = 0; index < 4; index++) {
            float payload = 0.38f + levels[index] * 1.05f;
            // Middle bars are taller: indices 1 and 2 get a factor of 0.91, and the outer bars get
            // 0.73.
            float center = 1.0f - Math.abs(index - 1.5f) * 0.18f;
            float height = Math.max(2.0f, Math.min(minHeight, maxHeight * payload * center));
            float x = startPos + index * (barWidth + gap);
            float y = centerY - height / 2.0f;
            RenderUtil.drawRoundedRect(renderState.getContext().method_51448(), x, y, barWidth, height, barWidth * 0.4f,
                    new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), (int)(200.0f * renderAlpha)));
        }
    }

    public void update(boolean playing) {
        long now = System.currentTimeMillis();
        // The first call only records the time, so dt is never measured from zero.
        if (lastUpdate == 0L) {
            lastUpdate = now;
            return;
        }
        float dt = Math.max(1.0f, now - lastUpdate);
        lastUpdate = now;
        if (!playing) {
            for (int index = 0; index < levels.length; index++) {
                levels[index] = MathUtil.lerp(levels[index], 0.22f, 0.16f);
            }
            return;
        }
        float speed = 0.012f;
        float smoothing = 0.16f;
        for (int index = 0; index < phases.length; index++) {
            // Each bar's phase advances a little faster than the one before it, up to 1.45x for
            // the last, so the bars drift apart.
            phases[index] += speed * dt * (1.0f + index * 0.15f);
            double sine = Math.sin(phases[index]);
            double harmonic = Math.sin(phases[index] * 1.35 + 0.9f);
            double noise = Math.sin(phases[index] * 0.72 + 1.4f);
            // The three sines sum to a value in -2..2, so adding 2 and dividing by 4 maps it to
            // 0..1 before the clamp. The power then pulls middle values down; for example, 0.5
            // becomes about 0.39.
            float level = MathUtil.clamp((float)((sine + harmonic * 0.6 + noise * 0.4 + 2.0) / 4.0), 0.12f, 1.0f);
            level = (float)Math.pow(level, 1.35f);
            // The easing factor is a fixed 0.16 per call and is not scaled by dt, so how fast the
            // bars smooth depends on how often update runs.
            levels[index] = MathUtil.lerp(levels[index], level, smoothing);
        }
    }
}
