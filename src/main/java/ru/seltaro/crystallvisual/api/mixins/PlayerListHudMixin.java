/*
 * Makes the player list (class_355) slide in from above on an eased timer, draws a rounded panel
 * with a shadow behind it, and rewrites its row, header, footer and name text through
 * ChatDecorator and ChatHighlighter. During each render, the HEAD hooks push a translated matrix
 * and reset the capture box. The fill redirect then grows that box. The RETURN hook pops the
 * matrix and stores the box, so the next frame sizes its panel and slide distance from it. All
 * state is static and shared, and row results are cached by plain text for up to two seconds.
 */
package ru.seltaro.crystallvisual.api.mixins;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_4587;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.chat2.ChatDecorator;
import ru.seltaro.crystallvisual.chat2.ChatHighlighter;
import ru.seltaro.crystallvisual.guard.ThrottledProfiler;
import ru.seltaro.crystallvisual.render.RenderContext;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

    /**
     * Opens a ThrottledProfiler section that crystallvisual$finishTabProfile closes at RETURN,
     * dispatches the render event, and on the first call logs the online player count once.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void dv$renderBeforePlayerList(class_332 d, int w, class_269 sb, class_266 obj, CallbackInfo ci) {
        ThrottledProfiler.begin();
        RenderContext.dispatchRender(CrystallVisual.getInstance().getEventHandler());
        if (!lvRenderLogged) {
            lvRenderLogged = true;
            // Stays -1 when the client or its network handler is absent or the lookup throws, so
            // the log line still prints.
            int n = -1;
            try {
                class_310 mc = class_310.method_1551();
                if (mc != null && mc.method_1562() != null) {
                    n = mc.method_1562().method_45732().size();
                }
            } catch (Throwable ignored) {
            }
            CrystallVisual.LOGGER.info(StringDecoder.decode(79), n);
        }
    }

    /**
     * Bounds from the last frame that captured any fill; they set the panel rectangle and the
     * slide distance.
     */
    @Unique private static float lvTabMinX, lvTabMinY, lvTabMaxX, lvTabMaxY;
    @Unique private static boolean lvTabHasBounds;
    /**
     * Box being built during the current render; lvCapHas is reset at each HEAD so a frame never
     * merges with older fills.
     */
    @Unique private static float lvCapMinX, lvCapMinY, lvCapMaxX, lvCapMaxY;
    @Unique private static boolean lvCapHas;
    /**
     * Time of the previous render, used to tell a fresh opening from continuous drawing.
     */
    @Unique private static long lvTabLastMs;
    @Unique private static final TimedAnimation lvTabOpen =
            new TimedAnimation(280L, 1.0D, false, Easing.EASE_OUT);

    @Inject(method = "render", at = @At("HEAD"))
    private void lvCustomTabBackground(class_332 drawContext, int w, class_269 sb,
                                       class_266 obj, CallbackInfo ci) {
        long now = System.currentTimeMillis();
        // A gap over 200 ms means the list was not drawn in between, so the animation snaps back
        // and each opening replays the slide; at 60 fps the gap is about 16 ms and nothing resets.
        if (now - lvTabLastMs > 200L) {
            lvTabOpen.setForwardImmediate(false);
        }
        lvTabLastMs = now;
        lvTabOpen.setForward(true);
        // Clamped to 0..1 so both the offset and the alpha below stay in range.
        float progress = Math.max(0.0F, Math.min(1.0F, lvTabOpen.getValue()));

        lvCapHas = false;

        class_4587 matrices = drawContext.method_51448();
        // The push happens before the shadow check so the slide applies either way; the flag lets
        // lvCommitTabBounds pop only when a push occurred.
        matrices.method_22903();
        lvTabMatrixPushed = true;
        // Slides by the last bottom edge plus 8, or 90 before any bounds exist; with lvTabMaxY 120
        // and progress 0.5 the list is shifted up by 64.
        float amount = lvTabHasBounds ? lvTabMaxY + 8.0F : 90.0F;
        matrices.method_46416(0.0F, -amount * (1.0F - progress), 0.0F);

        if (!InterfaceModule.isShadowEnabled()) {
            return;
        }

        // On the first frame no bounds exist yet, so the panel first appears on the following
        // frame.
        if (lvTabHasBounds) {
            float pad = 2.0F;
            float x1 = lvTabMinX - pad;
            float y1 = lvTabMinY - pad;
            float x2 = lvTabMaxX + pad;
            float y2 = lvTabMaxY + pad;
            float radius = 6.0F;
            Color panel = InterfaceModule.getPanelColor();
            // Panel alpha fades with progress: a panel alpha of 200 at progress 0.5 gives 100, and
            // the shadow uses 60% of that, 60.
            int a = Math.max(0, Math.min(255, Math.round(panel.getAlpha() * progress)));
            RenderUtil.drawShadow(
                    drawContext.method_51448(), x1, y1, x2 - x1, y2 - y1,
                    radius, 12.0F,
                    new Color(panel.getRed(), panel.getGreen(), panel.getBlue(),
                            Math.round(a * 0.60F)));
            RenderUtil.drawRoundedRect(
                    drawContext.method_51448(), x1, y1, x2 - x1, y2 - y1,
                    radius, new Color(panel.getRed(), panel.getGreen(), panel.getBlue(), a));
        }
    }

    /**
     * Every DrawContext.fill in render comes here (require = 0 tolerates none). The normalized
     * rectangle is merged into the capture box, and the original fill is drawn only with shadows
     * off, so the rounded panel replaces those backgrounds.
     */
    @Redirect(method = "render",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/gui/DrawContext;fill(IIIII)V"),
              require = 0)
    private void lvCaptureTabFill(class_332 d, int cx1, int cy1, int cx2, int cy2, int color) {
        // fill accepts corners in either order, so they are sorted before merging.
        int x1 = Math.min(cx1, cx2);
        int y1 = Math.min(cy1, cy2);
        int x2 = Math.max(cx1, cx2);
        int y2 = Math.max(cy1, cy2);
        if (!lvCapHas) {
            lvCapMinX = x1; lvCapMinY = y1; lvCapMaxX = x2; lvCapMaxY = y2;
            lvCapHas = true;
        } else {
            lvCapMinX = Math.min(lvCapMinX, x1); lvCapMinY = Math.min(lvCapMinY, y1);
            lvCapMaxX = Math.max(lvCapMaxX, x2); lvCapMaxY = Math.max(lvCapMaxY, y2);
        }
        if (!InterfaceModule.isShadowEnabled()) {
            d.method_25294(cx1, cy1, cx2, cy2, color);
        }
    }

    @Unique private static boolean lvTabMatrixPushed;

    /**
     * Pops the matrix pushed at HEAD, then publishes the captured box only if a fill was seen, so
     * a frame without fills keeps the previous bounds.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void lvCommitTabBounds(class_332 d, int w, class_269 sb, class_266 obj, CallbackInfo ci) {
        if (lvTabMatrixPushed) {
            d.method_51448().method_22909();
            lvTabMatrixPushed = false;
        }
        if (!lvCapHas) return;
        lvTabMinX = lvCapMinX; lvTabMinY = lvCapMinY;
        lvTabMaxX = lvCapMaxX; lvTabMaxY = lvCapMaxY;
        lvTabHasBounds = true;
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void crystallvisual$finishTabProfile(class_332 d, int w, class_269 sb, class_266 obj, CallbackInfo ci) {
        ThrottledProfiler.end();
    }

    /**
     * Decorates the returned name with the entry's profile name and adds a mention badge keyed by
     * its UUID; both values are null when the entry or profile is null, and any throwable leaves
     * the original name.
     */
    @Inject(method = "getPlayerName", at = @At("RETURN"), cancellable = true)
    private void crystallvisual$sanitizeTabName(
            class_640 entry,
            CallbackInfoReturnable<class_2561> cir
    ) {
        try {
            if (!lvRowsPathLogged) { lvRowsPathLogged = true;
                CrystallVisual.LOGGER.info(StringDecoder.decode(80)); }
            String nick = entry != null && entry.method_2966() != null
                    ? entry.method_2966().getName() : null;
            java.util.UUID uuid = entry != null && entry.method_2966() != null
                    ? entry.method_2966().getId() : null;
            class_2561 base = ChatDecorator.decorateWithName(cir.getReturnValue(), nick);
            cir.setReturnValue(ChatHighlighter.markMentionWithBadge(base, uuid, nick));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Count of logged draw samples; lvSampleDraw stops at 6.
     */
    @Unique private static int lvDrawSampleCount;

    @Unique
    private static void lvSampleDraw(String src, String s) {
        // Null or blank text does not use up a sample; newlines are flattened and the logged text
        // is cut to 90 characters.
        if (lvDrawSampleCount >= 6 || s == null) return;
        String c = s.replace('\n', ' ').trim();
        if (c.isEmpty()) return;
        lvDrawSampleCount++;
        CrystallVisual.LOGGER.info(StringDecoder.decode(81), src,
                c.substring(0, Math.min(90, c.length())));
    }

    /**
     * The raw header goes to observeTab before it is changed. The result is logged at most once
     * every 5 s, and if sanitizing throws, the ChatDecorator.decorateComponent result is returned instead.
     */
    @ModifyVariable(method = "setHeader", at = @At("HEAD"), argsOnly = true)
    private class_2561 crystallvisual$sanitizeTabHeader(class_2561 header) {
        ChatDecorator.scanComponent(header);
        try {
            class_2561 out = ChatHighlighter.highlightMatching(header);
            long now = System.currentTimeMillis();
            if (now - lvTabBadgeLogMs > 5000L) {
                lvTabBadgeLogMs = now;
                CrystallVisual.LOGGER.info(StringDecoder.decode(82),
                        ChatHighlighter.debugDump(header, out));
            }
            return out;
        } catch (Throwable t) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(83), t);
            return ChatDecorator.decorateComponent(header);
        }
    }

    /**
     * Same flow as the header hook, without the periodic debug log.
     */
    @ModifyVariable(method = "setFooter", at = @At("HEAD"), argsOnly = true)
    private class_2561 crystallvisual$sanitizeTabFooter(class_2561 footer) {
        ChatDecorator.scanComponent(footer);
        try {
            return ChatHighlighter.highlightMatching(footer);
        } catch (Throwable t) {
            return ChatDecorator.decorateComponent(footer);
        }
    }

    @Unique private static long lvTabBadgeLogMs;

    @Unique private static boolean lvRowsPathLogged;
    @Unique private static boolean lvRenderLogged;

    /**
     * Replaces the Text argument (index 1) of drawTextWithShadow calls in render; it logs a sample
     * while fewer than 6 have been logged, and any throwable draws the original text.
     */
    @ModifyArg(method = "render",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/Text;III)I"),
               index = 1)
    private class_2561 crystallvisual$sanitizeTabText(class_2561 text) {
        try {
            if (lvDrawSampleCount < 6 && text != null) {
                lvSampleDraw(StringDecoder.decode(84), text.getString());
            }
            return lvProcessRowText(text);
        } catch (Throwable t) {
            return text;
        }
    }

    /**
     * Keyed by plain row text and cleared all at once every 2 s; once it holds 256 entries, new
     * rows go uncached until the next clear.
     */
    @Unique private static final Map<String, class_2561> lvRowCache = new ConcurrentHashMap<>();
    @Unique private static long lvRowCacheClearMs;

    @Unique
    private static class_2561 lvProcessRowText(class_2561 text) {
        if (text == null) return null;
        String plain = text.getString();
        // Blank rows are returned as they are and never cached.
        if (plain == null || plain.isBlank()) return text;
        long now = System.currentTimeMillis();
        if (now - lvRowCacheClearMs > 2000L) {
            lvRowCache.clear();
            lvRowCacheClearMs = now;
        }
        class_2561 cached = lvRowCache.get(plain);
        if (cached != null) return cached;

        // Pick the longest online player name contained in the row text.
        class_640 best = null;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_1562() != null) {
            int bestLen = 0;
            for (var e : mc.method_1562().method_45732()) {
                if (e == null || e.method_2966() == null) continue;
                String n = e.method_2966().getName();
                // Names under 3 characters are skipped, and a longer match replaces a shorter one,
                // so a row containing both "abc" and "abcde" is tied to "abcde".
                if (n == null || n.length() < 3) continue;
                if (n.length() > bestLen && plain.contains(n)) { best = e; bestLen = n.length(); }
            }
        }
        class_2561 out;
        // A matched player gets name decoration plus a badge for that UUID; an unmatched row falls
        // back to generic highlighting.
        if (best != null) {
            String nick = best.method_2966().getName();
            out = ChatHighlighter.markMentionWithBadge(
                    ChatDecorator.decorateWithName(text, nick),
                    best.method_2966().getId(),
                    nick);
        } else {
            out = ChatHighlighter.highlightMatching(text);
        }
        if (out == null) out = text;

        lvDumpRowStyles(text, out);

        if (lvRowCache.size() < 256) lvRowCache.put(plain, out);
        return out;
    }

    /**
     * Caps the style dumps at 4; a dump happens only when processing returned a different object.
     */
    @Unique private static int lvStyleDumpCount;

    @Unique
    private static void lvDumpRowStyles(class_2561 original, class_2561 result) {
        if (lvStyleDumpCount >= 4 || result == original) return;
        lvStyleDumpCount++;
        final StringBuilder b = new StringBuilder();
        // Single-element arrays let the lambda update state despite needing effectively final
        // captures.
        final class_5251[] prev = {null};
        final boolean[] first = {true};
        // Writes a bracketed marker each time the value from method_10973 changes, including at
        // the first character, then appends the code point; returning false ends the walk near 220
        // characters.
        result.method_30937().accept((idx, s, cp) -> {
            class_5251 cur = s == null ? null : s.method_10973();
            if (first[0] || !java.util.Objects.equals(cur, prev[0])) {
                b.append('[').append(cur == null ? StringDecoder.decode(87) : cur.toString()).append(']');
                prev[0] = cur; first[0] = false;
            }
            b.appendCodePoint(cp);
            return b.length() < 220;
        });
        CrystallVisual.LOGGER.info(StringDecoder.decode(85), b);
    }

    /**
     * Ordered-text counterpart of crystallvisual$sanitizeTabText: it samples plain text,
     * highlights through highlightOrdered and falls back to the original text on any throwable.
     */
    @ModifyArg(method = "render",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/DrawContext;drawTextWithShadow(Lnet/minecraft/client/font/TextRenderer;Lnet/minecraft/text/OrderedText;III)I"),
               index = 1,
               require = 0)
    private class_5481 crystallvisual$sanitizeTabOrderedText(class_5481 text) {
        try {
            if (lvDrawSampleCount < 6 && text != null) {
                lvSampleDraw(StringDecoder.decode(86), lvPlainOf(text));
            }
            return ChatHighlighter.highlightOrdered(text);
        } catch (Throwable t) {
            return text;
        }
    }

    /**
     * Collects plain text for sampling only, stopping once about 120 characters are gathered.
     */
    @Unique
    private static String lvPlainOf(class_5481 t) {
        StringBuilder b = new StringBuilder();
        t.accept((idx, s, cp) -> {
            b.appendCodePoint(cp);
            return b.length() < 120;
        });
        return b.toString();
    }
}
