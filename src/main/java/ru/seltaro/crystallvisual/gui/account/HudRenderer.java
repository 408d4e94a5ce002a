/*
 * Draws the account screen's shared visuals: backgrounds, a vignette, glows, panels, buttons, a
 * clock with date, a header, and a music panel with play and pause. It also holds a small static
 * state machine for one looping menu track. Draw methods take the current mouse position and a
 * TimedAnimation per control, turn hover into a 0–1 value through updateAnimation, and write each
 * control's clickable bounds into a caller-owned float[4] through setRect. Callers then hit-test
 * those bounds with isPointInArray. All state is static and unsynchronised, so every method is
 * expected to run on the render thread.
 */
package ru.seltaro.crystallvisual.gui.account;

import strings.StringDecoder;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class HudRenderer {
   public static final float REFERENCE_HEIGHT = 1080.0F;
   public static final String labelPrimary = StringDecoder.decode(3833);
   public static final String labelSecondary = StringDecoder.decode(3834);
   public static final Color TEXT_PRIMARY = new Color(238, 242, 239);
   public static final Color TEXT_SECONDARY = new Color(223, 229, 225);
   public static final Color TEXT_TERTIARY = new Color(195, 204, 199);
   public static final Color TEXT_MUTED = new Color(168, 177, 172);
   public static final Color TEXT_FAINT = new Color(139, 150, 143);
   public static final Color TEXT_DISABLED = new Color(120, 131, 125);
   public static final Color OUTLINE_LIGHT = new Color(93, 104, 98);
   public static final Color OUTLINE_DARK = new Color(76, 86, 81);
   public static final Color SHADOW_COLOR = new Color(11, 18, 14);
   public static final Color ACCENT_RED = new Color(224, 140, 140);
   /** Names the dialogs use for the tones above. */
   public static final Color TEXT_BODY = TEXT_SECONDARY;
   public static final Color TEXT_DIM = TEXT_MUTED;
   public static final Color OUTLINE_LIGHT_TEXT = OUTLINE_LIGHT;
   public static final class_2960 BACKGROUND_TEXTURE = CrystallVisual.id(StringDecoder.decode(3830));
   public static final float BACKGROUND_WIDTH = 1270.0F;
   public static final float BACKGROUND_HEIGHT = 999.0F;
   private static final class_2960 PLAY_ICON = CrystallVisual.id(StringDecoder.decode(513));
   private static final class_2960 PAUSE_ICON = CrystallVisual.id(StringDecoder.decode(514));
   private static final String MUSIC_TITLE_LABEL = StringDecoder.decode(3828);
   private static final String MUSIC_STATUS_LABEL = StringDecoder.decode(3826);
   /**
    * Track length in milliseconds, 131300 ms or 2:11; the music methods repeat the same literal,
    * so changing the length means changing every occurrence.
    */
   private static final long TRACK_LENGTH_MS = 131300L;
   private static final float DEFAULT_VOLUME = 0.4F;
   /**
    * The sound instance that is playing, kept so stopMusic can stop exactly this one; it is null
    * when idle or after checkTrackFinished times it out.
    */
   private static class_1113 musicSound = null;
   /**
    * Latches after the first initMusic call so reopening screens does not restart the track.
    */
   private static boolean musicInitialized = false;
   /**
    * Playback state: idle when musicActive and musicPaused are both false, playing when active and
    * not paused, paused when musicPaused is true; pauseMusic leaves musicActive true.
    */
   private static boolean musicActive = false;
   private static boolean musicPaused = false;
   /**
    * Wall-clock start of the track, moved forward on resume so that now minus start always equals
    * the time actually played.
    */
   private static long musicStartTime = 0L;
   private static long musicPauseTime = 0L;
   private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern(StringDecoder.decode(3831));
   public static final String LABEL_Q = StringDecoder.decode(591);
   public static final String LABEL_R = StringDecoder.decode(830);
   public static final String LABEL_S = StringDecoder.decode(832);
   public static final String LABEL_T = StringDecoder.decode(831);
   public static final String LABEL_U = StringDecoder.decode(3829);
   public static final String LABEL_V = StringDecoder.decode(555);
   public static final String LABEL_W = StringDecoder.decode(872);
   /**
    * Built once on first use by getBackgroundTexture and reused for every later frame.
    */
   private static class_1043 backgroundTextureCache;
   private static final Locale DATE_LOCALE = Locale.forLanguageTag(StringDecoder.decode(3832));
   /**
    * Starts at -1 so the first drawClockAndDate call always fills the four cached text fields
    * below.
    */
   private static long lastClockSecond = -1L;
   private static String clockHours = StringDecoder.decode(3);
   private static String clockMinutes = StringDecoder.decode(3);
   private static String dayOfWeekText = StringDecoder.decode(3);
   private static String dateText = StringDecoder.decode(3);
   /**
    * One-shot flag read by handleStopRequest; it skips one stop request and then clears itself.
    */
   private static boolean suppressStop = false;

   private HudRenderer() {
   }

   public static Color getAccentColor() {
      return AccountScreen.MUTED_TEXT;
   }

   /**
    * The alpha is clamped to 0–255, so out-of-range input such as 300 becomes 255 instead of
    * making the Color constructor throw.
    */
   public static Color accentColorWithAlpha(int alpha) {
      Color base = getAccentColor();
      return new Color(base.getRed(), base.getGreen(), base.getBlue(), class_3532.method_15340(alpha, 0, 255));
   }

   public static Color accentColorFromFraction(float alphaFraction) {
      return accentColorWithAlpha(Math.round(alphaFraction * 255.0F));
   }

   public static Color whiteWithAlpha(float alphaFraction) {
      return new Color(255, 255, 255, class_3532.method_15340(Math.round(alphaFraction * 255.0F), 0, 255));
   }

   /**
    * Stacks `steps` rounded rects from the outermost (i = steps) inward, so the brightest inner
    * layer is drawn last. For alpha 200 and 4 steps, the outer layer gets 200 * 0.25 / 4 * 2.2 =
    * 27.5, rounded to 28, and the inner layer gets 200 / 4 * 2.2 = 110. Layers that round to 0 are
    * skipped.
    */
   public static void drawGlow(class_4587 matrices, float x, float y, float width, float height, float radius, Color color, float lift, int steps, float spread) {
      for(int i = steps; i >= 1; --i) {
         float expand = (float)i * spread;
         float fadeCurve = 1.0F - (float)(i - 1) / (float)steps;
         int alpha = Math.round((float)color.getAlpha() * fadeCurve / (float)steps * 2.2F);
         if (alpha > 0) {
            RenderUtil.drawRoundedRect(matrices, x - expand, y + lift - expand, width + 2.0F * expand, height + 2.0F * expand, radius + expand, new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.min(255, alpha)));
         }
      }

   }

   /**
    * One factory keeps every hover animation on the same timing and easing.
    */
   public static TimedAnimation newAnimation() {
      return new TimedAnimation(130L, 1.0D, false, Easing.SMOOTH);
   }

   /**
    * Covers the screen with the 1270x999 wallpaper, scaled to fill and then enlarged by 7% so
    * there is overflow to pan in. At 1920x1080 the scale is max(1.512, 1.081) * 1.07 = 1.618,
    * giving a 2054x1616 image offset by (-67, -268). The pan limit is min(67, 42) = 42
    * horizontally and min(268, 26) = 26 vertically. Because the shift never exceeds half the
    * overflow, a mouse fraction in -1..1 never exposes an image edge.
    */
   public static void drawBackground(class_4587 matrices, int screenWidth, int screenHeight, float mouseFractionX, float mouseFractionY) {
      float scale = Math.max((float)screenWidth / 1270.0F, (float)screenHeight / 999.0F) * 1.07F;
      float imgW = 1270.0F * scale;
      float imgH = 999.0F * scale;
      float baseX = (float)(screenWidth - imgW) / 2.0F;
      float baseY = (float)(screenHeight - imgH) / 2.0F;
      float maxShiftX = Math.min((imgW - (float)screenWidth) / 2.0F, 42.0F);
      float maxShiftY = Math.min((imgH - (float)screenHeight) / 2.0F, 26.0F);
      float px = -mouseFractionX * maxShiftX;
      float py = -mouseFractionY * maxShiftY;
      RenderUtil.drawTexture(matrices, baseX + px, baseY + py, imgW, imgH, 0.0F, BACKGROUND_TEXTURE, new Color(255, 255, 255, 255));
   }

   /**
    * With a client world present, the live scene is blurred and darkened instead of drawing the
    * wallpaper; in both cases the vignette is layered on top.
    */
   public static void drawScreenBackground(class_4587 matrices, int screenWidth, int screenHeight, float mouseFractionX, float mouseFractionY) {
      class_310 client = class_310.method_1551();
      if (client != null && client.field_1687 != null) {
         RenderUtil.drawBlurredRect(matrices, 0.0F, 0.0F, (float)screenWidth, (float)screenHeight, 0.0F, 14.0F, new Color(4, 7, 6, 48));
      } else {
         drawBackground(matrices, screenWidth, screenHeight, mouseFractionX, mouseFractionY);
      }

      drawBackgroundTexture(matrices, screenWidth, screenHeight);
   }

   public static void drawBackgroundTexture(class_4587 matrices, int screenWidth, int screenHeight) {
      class_1043 backgroundTexture = getBackgroundTexture();
      if (backgroundTexture != null) {
         RenderUtil.drawDynamicTexture(matrices, 0.0F, 0.0F, (float)screenWidth, (float)screenHeight, 0.0F, backgroundTexture, new Color(255, 255, 255, 255));
      }
   }

   // Lazily builds a vignette texture whose alpha grows towards the edges.
   private static class_1043 getBackgroundTexture() {
      // The texture is built only once; later calls return the cached instance without rebuilding
      // the pixels.
      if (backgroundTextureCache != null) {
         return backgroundTextureCache;
      } else {
         int size = 192;
         float cx = 0.5F;
         // The ellipse centre sits slightly above the middle (0.44 of the height), so the
         // darkening is stronger towards the bottom.
         float cy = 0.44F;
         float radiusX = 0.52F;
         float radiusY = 0.46F;
         class_1011 image = new class_1011(class_1011.class_1012.field_4997, size, size, false);

         for(int y = 0; y < size; ++y) {
            for(int x = 0; x < size; ++x) {
               float u = ((float)x + 0.5F) / (float)size;
               float v = ((float)y + 0.5F) / (float)size;
               float dx = (u - cx) / radiusX;
               float dy = (v - cy) / radiusY;
               float dist = (float)Math.sqrt(dx * dx + dy * dy);
               // Alpha follows the normalised elliptical distance. The centre pixel gives 0.3 *
               // 255 = 76.5, rounded to 77. Anything on or outside the ellipse is clamped to
               // distance 1 and gives 0.74 * 255 = 188.7, rounded to 189.
               float glow = 0.3F + 0.44F * class_3532.method_15363(dist, 0.0F, 1.0F);
               int alpha = class_3532.method_15340(Math.round(glow * 255.0F), 0, 255);
               // dark base colour with the computed alpha in the top byte
               image.method_61941(x, y, alpha << 24 | 0x040706);
            }
         }

         // The 192x192 image is stretched over the whole screen by drawBackgroundTexture; the two
         // calls after construction prepare it before it is first drawn.
         backgroundTextureCache = new class_1043(image);
         backgroundTextureCache.method_4527(true, false);
         backgroundTextureCache.method_4524();
         return backgroundTextureCache;
      }
   }

   public static void drawPlayerWidget(class_4587 matrices, int mouseX, int mouseY, TimedAnimation animation, float[] rect) {
      Font2 font = MsdfFonts.defaultFont.atSize(10.0F);
      String name = StringDecoder.decode(3725);
      float height = 38.0F;
      float arrowSize = 17.0F;
      // Width is padding 12, arrow 17, gap 9, name text width, and trailing padding 15.
      float width = 12.0F + (float)arrowSize + 9.0F + font.getWidth(name) + 15.0F;
      float x = 56.0F;
      float baseY = 44.0F;
      boolean hovered = isPointInRect((float)mouseX, (float)mouseY, x, baseY, width, height);
      float hover = updateAnimation(animation, hovered);
      // Only the drawn position lifts by the hover amount. The hit rectangle below is stored at
      // baseY, so the lift never moves the widget out from under the cursor.
      float y = baseY - hover;
      drawPanel(matrices, x, y, width, height, 8.0F, hover, false);
      Icons.arrowLeft(matrices, x + 12.0F + arrowSize / 2.0F, y + height / 2.0F, arrowSize, TEXT_FAINT);
      RenderUtil.drawText(matrices, font, name, x + 12.0F + arrowSize + 9.0F, y + height / 2.0F - font.getHeight() / 2.0F, TEXT_SECONDARY);
      setRect(rect, x, baseY, width, height);
   }

   public static void drawFooterText(class_4587 matrices, int screenWidth, int screenHeight, boolean centered) {
      Font2 font = MsdfFonts.outlineFont.atSize(9.5F);
      String text = StringDecoder.decode(39);
      float baseY = 44.0F;
      float y = (float)screenHeight - baseY - font.getHeight();
      // Uncentred footer text shares the 56-pixel left margin of the player widget.
      float x = centered ? ((float)screenWidth - font.getWidth(text)) / 2.0F : 56.0F;
      RenderUtil.drawText(matrices, font, text, x, y, OUTLINE_DARK);
   }

   public static void drawHeader(class_4587 matrices, int screenWidth) {
      Font2 font = MsdfFonts.monoFont.atSize(23.0F);
      float letterSpacing = -0.805F;
      String title = StringDecoder.decode(39);
      String suffix = StringDecoder.decode(165);
      // The title uses negative letter spacing, so it is measured with measureSpacedText. The
      // accent-coloured suffix then starts exactly at the title's measured end, and the pair is
      // centred as one unit.
      float titleWidth = measureSpacedText(font, title, letterSpacing);
      float suffixWidth = font.getWidth(suffix);
      float totalWidth = titleWidth + suffixWidth;
      float centerX = (float)screenWidth / 2.0F;
      float textX = centerX - totalWidth / 2.0F;
      float baseY = 44.0F;
      drawSpacedText(matrices, font, title, textX, baseY, TEXT_PRIMARY, letterSpacing);
      RenderUtil.drawText(matrices, font, suffix, textX + titleWidth, baseY, getAccentColor());
   }

   public static void drawClockAndDate(class_4587 matrices, int screenWidth) {
      long nowMs = System.currentTimeMillis();
      long currentSecond = nowMs / 1000L;
      // Formatting and locale lookups run at most once per wall-clock second; every other frame
      // reuses the cached strings.
      if (currentSecond != lastClockSecond) {
         lastClockSecond = currentSecond;
         String time = LocalTime.now().format(CLOCK_FORMAT);
         // Relies on the formatted time having two-digit hours at index 0–1 and minutes at 3–4; a
         // shorter pattern would throw StringIndexOutOfBoundsException here.
         clockHours = time.substring(0, 2);
         clockMinutes = time.substring(3, 5);
         LocalDate today = LocalDate.now();
         dayOfWeekText = capitalize(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, DATE_LOCALE), DATE_LOCALE) + ", ";
         dateText = today.getDayOfMonth() + " " + today.getMonth().getDisplayName(TextStyle.FULL, DATE_LOCALE);
      }

      Font2 bigFont = MsdfFonts.outlineFont.atSize(44.0F);
      float gap = 6.6000004F;
      float dotSize = 4.4F;
      // Clock width is hours, gap, colon dot, gap and minutes. The block is right-aligned so its
      // end lands on the 56-pixel right margin.
      float timeWidth = bigFont.getWidth(clockHours) + gap + dotSize + gap + bigFont.getWidth(clockMinutes);
      float rightMargin = 56.0F;
      float rightEdge = (float)screenWidth - rightMargin;
      float xStart = rightEdge - timeWidth;
      float baseY = 38.0F;
      drawSplitText(matrices, bigFont, clockHours, clockMinutes, xStart, baseY, TEXT_PRIMARY, 44.0F, gap, dotSize);
      Font2 smallFont = MsdfFonts.italicFont.atSize(12.5F);
      float spacing = 0.75F;
      float dayWidth = measureSpacedText(smallFont, dayOfWeekText, spacing);
      float dateWidth = measureSpacedText(smallFont, dateText, spacing);
      float dateY = 88.0F;
      // The weekday is placed immediately left of the date, so both right-align together on the
      // same edge as the clock.
      drawSpacedText(matrices, smallFont, dayOfWeekText, rightEdge - dayWidth - dateWidth, dateY, TEXT_DISABLED, spacing);
      drawSpacedText(matrices, smallFont, dateText, rightEdge - dateWidth, dateY, TEXT_TERTIARY, spacing);
   }

   /**
    * Replaces the colon glyph with two drawn dots, at 52% and 74% of fontSize below baseY. Each
    * dot is a square of side dotRadius with corner radius half of that, which makes it round.
    * part2 starts after the dot plus a second spacing.
    */
   public static void drawSplitText(class_4587 matrices, Font2 font, String part1, String part2, float x, float baseY, Color color, float fontSize, float spacing, float dotRadius) {
      RenderUtil.drawText(matrices, font, part1, x, baseY, color);
      float dotX = x + font.getWidth(part1) + spacing;
      RenderUtil.drawRoundedRect(matrices, dotX, baseY + fontSize * 0.52F, dotRadius, dotRadius, dotRadius / 2.0F, color);
      RenderUtil.drawRoundedRect(matrices, dotX, baseY + fontSize * 0.74F, dotRadius, dotRadius, dotRadius / 2.0F, color);
      RenderUtil.drawText(matrices, font, part2, dotX + dotRadius + spacing, baseY, color);
   }

   public static void drawButton(class_4587 matrices, float x, float baseY, float width, float height, boolean accent, String icon, String label, Color textColor, float hoverAmount, boolean centered, boolean dangerHover) {
      float y = baseY - hoverAmount;
      float radius = 8.0F;
      if (accent) {
         Color accentColor = getAccentColor();
         // The glow strip under an accent button rises from alpha 60 at rest to 100 at full hover.
         int glowAlpha = Math.round(60.0F + 40.0F * hoverAmount);
         RenderUtil.drawRoundedRect(matrices, x + 4.0F, y + height - 6.0F, width - 8.0F, 12.0F, radius, new Color(accentColor.getRed(), accentColor.getGreen(), accentColor.getBlue(), glowAlpha));
         // Hover brightens each channel by up to 7% and caps it at 255. For example, red 200 at
         // full hover becomes round(214) = 214.
         float boost = 1.0F + 0.07F * hoverAmount;
         int r = Math.min(255, Math.round((float)accentColor.getRed() * boost));
         int g = Math.min(255, Math.round((float)accentColor.getGreen() * boost));
         int b = Math.min(255, Math.round((float)accentColor.getBlue() * boost));
         RenderUtil.drawRoundedRect(matrices, x, y, width, height, radius, new Color(r, g, b));
         RenderUtil.drawRoundedRect(matrices, x + radius, y + 1.0F, width - radius * 2.0F, 1.0F, 0.5F, new Color(255, 255, 255, 90));
      } else {
         drawPanel(matrices, x, y, width, height, radius, hoverAmount, dangerHover);
      }

      Font2 iconFont = MsdfFonts.symbolFont.atSize(15.0F);
      Font2 labelFont = (accent ? MsdfFonts.defaultFont : MsdfFonts.boldFont).atSize(12.5F);
      float iconWidth = iconFont.getWidth(icon);
      float labelWidth = labelFont.getWidth(label);
      float gap = 9.0F;
      float centerY = y + height / 2.0F;
      // Centred layout places icon, a 9-pixel gap and the label as one group. Left layout pins the
      // icon at 16 pixels with a 12-pixel gap and dims it to SHADOW_COLOR or TEXT_FAINT.
      if (centered) {
         float startX = x + (width - (iconWidth + gap + labelWidth)) / 2.0F;
         RenderUtil.drawText(matrices, iconFont, icon, startX, centerY - iconFont.getHeight() / 2.0F, textColor);
         RenderUtil.drawText(matrices, labelFont, label, startX + iconWidth + gap, centerY - labelFont.getHeight() / 2.0F, textColor);
      } else {
         float startX = x + 16.0F;
         RenderUtil.drawText(matrices, iconFont, icon, startX, centerY - iconFont.getHeight() / 2.0F, accent ? SHADOW_COLOR : TEXT_FAINT);
         RenderUtil.drawText(matrices, labelFont, label, startX + iconWidth + 12.0F, centerY - labelFont.getHeight() / 2.0F, textColor);
      }

   }

   /**
    * `alpha` is the hover amount. It blends the border from faint white (alpha 23) towards
    * brighter white (61), or towards red at alpha 140 when hoverRed is set. At 0.5 the white
    * border alpha is round(23 + 38 * 0.5) = 42.
    */
   public static void drawPanel(class_4587 matrices, float x, float y, float width, float height, float radius, float alpha, boolean hoverRed) {
      RenderUtil.drawGradientRoundedRect(matrices, x, y, width, height, radius, new Color(24, 30, 27, 217), new Color(15, 19, 17, 217));
      RenderUtil.drawRoundedRect(matrices, x + radius, y + 1.0F, width - radius * 2.0F, 1.0F, 0.5F, new Color(255, 255, 255, 13));
      Color lightBorder = new Color(255, 255, 255, 23);
      Color alphaBorder = hoverRed ? lerpColor(lightBorder, new Color(224, 110, 110, 140), alpha) : lerpColor(lightBorder, new Color(255, 255, 255, 61), alpha);
      RenderUtil.drawRoundedOutline(matrices, x, y, width, height, radius, 1.0F, 1.4F, alphaBorder);
   }

   /**
    * A paused track still counts as active, so screens keep the music controls in their paused
    * state.
    */
   public static boolean isMusicActive() {
      return musicActive || musicPaused;
   }

   public static void initMusic() {
      if (!musicInitialized) {
         musicInitialized = true;
         playMusic();
      }

   }

   /**
    * Must be polled, for example once per frame. Once the played time reaches the track length,
    * the state returns to idle and the sound reference is dropped without a stop call. A paused
    * track never times out here.
    */
   public static void checkTrackFinished() {
      if (musicActive && !musicPaused) {
         long now = System.currentTimeMillis();
         if (now - musicStartTime >= 131300L) {
            musicActive = false;
            musicSound = null;
         }
      }

   }

   public static void drawMusicPanel(class_4587 matrices, int screenWidth, int screenHeight, int mouseX, int mouseY, TimedAnimation animation, float[] rect) {
      float panelW = 320.0F;
      float panelX = (float)screenWidth / 2.0F - panelW / 2.0F;
      float bottomMargin = 44.0F;
      float baseY = (float)screenHeight - bottomMargin;
      float buttonSize = 34.0F;
      float gap = 12.0F;
      Font2 infoFont = MsdfFonts.outlineFont.atSize(10.5F);
      float infoH = infoFont.getHeight();
      float timeY = baseY - infoH;
      float sliderY = timeY - gap - buttonSize;
      Font2 subtitle = MsdfFonts.italicFont.atSize(10.5F);
      float subtitleY = sliderY - 9.0F - subtitle.getHeight();
      String sub = StringDecoder.decode(3823);
      float subW = measureSpacedText(subtitle, sub, 0.84F);
      drawSpacedText(matrices, subtitle, sub, panelX + (panelW - subW) / 2.0F, subtitleY, TEXT_DISABLED, 0.84F);
      // Only the round play/pause button is hit-tested and reported through rect; the title and
      // progress bar take no input.
      boolean hovered = isPointInRect((float)mouseX, (float)mouseY, panelX, sliderY, buttonSize, buttonSize);
      float hover = updateAnimation(animation, hovered);
      RenderUtil.drawGradientRoundedRect(matrices, panelX, sliderY, buttonSize, buttonSize, buttonSize / 2.0F, new Color(55, 48, 42), new Color(18, 16, 14));
      // Shows pause while playing and play when paused or idle, matching what togglePlayback will
      // do on click.
      class_2960 icon = musicActive && !musicPaused ? PAUSE_ICON : PLAY_ICON;
      float iconSz = 9.0F;
      RenderUtil.drawTexture(matrices, panelX + (buttonSize - iconSz) / 2.0F, sliderY + (buttonSize - iconSz) / 2.0F, iconSz, iconSz, 0.0F, icon, lerpColor(TEXT_FAINT, TEXT_PRIMARY, hover));
      setRect(rect, panelX, sliderY, buttonSize, buttonSize);
      Font2 nameFont = MsdfFonts.defaultFont.atSize(13.0F);
      Font2 nameBoldFont = MsdfFonts.boldFont.atSize(11.0F);
      float textX = panelX + buttonSize + 12.0F;
      float nameY = sliderY + (buttonSize - nameFont.getHeight()) / 2.0F;
      RenderUtil.drawText(matrices, nameFont, StringDecoder.decode(3824), textX, nameY, Color.WHITE);
      float nameW = nameFont.getWidth(StringDecoder.decode(3824));
      RenderUtil.drawText(matrices, nameBoldFont, StringDecoder.decode(3825), textX + nameW, nameY + 2.0F, TEXT_DISABLED);
      float middleW = nameBoldFont.getWidth(StringDecoder.decode(3825));
      RenderUtil.drawText(matrices, nameFont, StringDecoder.decode(3826), textX + nameW + middleW, nameY, Color.WHITE);
      long nowMs = System.currentTimeMillis();
      float progress = 0.0F;
      // Progress comes from live time while playing and is frozen at musicPauseTime while paused;
      // when idle it stays 0.
      if (musicActive && !musicPaused) {
         progress = class_3532.method_15363((float)(nowMs - musicStartTime) / 131300.0F, 0.0F, 1.0F);
      } else if (musicPaused) {
         progress = class_3532.method_15363((float)(musicPauseTime - musicStartTime) / 131300.0F, 0.0F, 1.0F);
      }

      // Elapsed and remaining always sum to the track length. At progress 0.5, elapsed is 65650
      // ms, shown as 1:05, and remaining is shown as -1:05.
      long elapsedMs = Math.round(progress * 131300.0);
      String elapsed = formatTime(elapsedMs);
      String remaining = "-" + formatTime(131300L - elapsedMs);
      float elapsedW = infoFont.getWidth(elapsed);
      float remainingW = infoFont.getWidth(remaining);
      RenderUtil.drawText(matrices, infoFont, elapsed, panelX, timeY, TEXT_FAINT);
      RenderUtil.drawText(matrices, infoFont, remaining, panelX + panelW - remainingW, timeY, TEXT_FAINT);
      // The bar fills the space between the two time labels with 10 pixels of padding on each
      // side.
      float barX = panelX + elapsedW + 10.0F;
      float barW = panelW - elapsedW - remainingW - 20.0F;
      float barY = timeY + infoFont.getHeight() / 2.0F - 1.0F;
      RenderUtil.drawRoundedRect(matrices, barX, barY, barW, 2.0F, 1.0F, new Color(255, 255, 255, 41));
      // The fill is skipped for tiny progress so no zero-width sliver is drawn.
      if (progress > 0.001F) {
         RenderUtil.drawRoundedRect(matrices, barX, barY, barW * progress, 2.0F, 1.0F, TEXT_PRIMARY);
      }

   }

   /**
    * Lets a caller keep the music playing through one upcoming handleStopRequest, such as a screen
    * switch that would otherwise stop it.
    */
   public static void suppressNextStop() {
      suppressStop = true;
   }

   public static void handleStopRequest() {
      if (suppressStop) {
         suppressStop = false;
      } else {
         stopMusic();
      }

   }

   /**
    * Cycles the states: playing becomes paused, paused resumes, and idle (including a track that
    * timed out) starts again from the beginning.
    */
   public static void togglePlayback() {
      if (musicActive && !musicPaused) {
         pauseMusic();
      } else if (musicPaused) {
         resumeMusic();
      } else {
         playMusic();
      }

   }

   /**
    * Any previous sound is stopped first, so at most one instance is tracked. With no client,
    * nothing changes and the state stays as it was.
    */
   public static void playMusic() {
      class_310 client = class_310.method_1551();
      if (client != null) {
         stopMusic();
         musicSound = class_1109.method_4757(class_3414.method_47908(CrystallVisual.id(StringDecoder.decode(3827))), 1.0F, 0.4F);
         client.method_1483().method_4873(musicSound);
         musicActive = true;
         musicPaused = false;
         musicStartTime = System.currentTimeMillis();
      }
   }

   public static void pauseMusic() {
      class_310 client = class_310.method_1551();
      // Pausing is ignored unless the track is actually playing, so musicPauseTime cannot be
      // overwritten by a second pause.
      if (client != null && musicActive && !musicPaused) {
         client.method_1483().method_4879();
         musicPaused = true;
         musicPauseTime = System.currentTimeMillis();
      }
   }

   public static void resumeMusic() {
      class_310 client = class_310.method_1551();
      if (client != null && musicPaused) {
         client.method_1483().method_4880();
         // shift the start so the paused span is not counted as played time
         musicStartTime += System.currentTimeMillis() - musicPauseTime;
         musicPaused = false;
      }
   }

   public static void stopMusic() {
      class_310 client = class_310.method_1551();
      if (client != null) {
         // When paused, the same call resumeMusic uses runs before the sound is stopped.
         if (musicPaused) {
            client.method_1483().method_4880();
         }

         if (musicSound != null) {
            client.method_1483().method_4870(musicSound);
         }
      }

      // The state is reset even without a client, so the flags always end idle.
      musicSound = null;
      musicActive = false;
      musicPaused = false;
   }

   /**
    * Draws one character at a time, advancing by the glyph width plus `spacing`; negative spacing
    * tightens the text.
    */
   public static void drawSpacedText(class_4587 matrices, Font2 font, String text, float x, float y, Color color, float spacing) {
      float cursorX = x;

      for(int i = 0; i < text.length(); ++i) {
         String ch = String.valueOf(text.charAt(i));
         RenderUtil.drawText(matrices, font, ch, cursorX, y, color);
         cursorX += font.getWidth(ch) + spacing;
      }

   }

   public static float measureSpacedText(Font2 font, String text, float spacing) {
      float width = 0.0F;

      for(int i = 0; i < text.length(); ++i) {
         width += font.getWidth(String.valueOf(text.charAt(i))) + spacing;
      }

      // Subtracts the trailing spacing added after the last character. Widths 5 and 6 with spacing
      // 0.75 give 11.75. An empty string yields 0 through the max instead of -spacing.
      return Math.max(0.0F, width - spacing);
   }

   /**
    * Bounds are inclusive on all four edges.
    */
   public static boolean isPointInRect(float mx, float my, float x, float y, float w, float h) {
      return mx >= x && mx <= x + w && my >= y && my <= y + h;
   }

   /**
    * Reads the [x, y, width, height] layout written by setRect; the array needs at least four
    * elements.
    */
   public static boolean isPointInArray(float[] rect, float mx, float my) {
      return mx >= rect[0] && mx <= rect[0] + rect[2] && my >= rect[1] && my <= rect[1] + rect[3];
   }

   public static void setRect(float[] rect, float x, float y, float w, float h) {
      rect[0] = x;
      rect[1] = y;
      rect[2] = w;
      rect[3] = h;
   }

   /**
    * Sets the animation direction every frame from the current hover state and returns the
    * animation value clamped to 0–1.
    */
   public static float updateAnimation(TimedAnimation animation, boolean hovered) {
      animation.setForward(hovered);
      return class_3532.method_15363(animation.getValue(), 0.0F, 1.0F);
   }

   public static Color lerpColor(Color a, Color b, float t) {
      // t is clamped first, so values outside 0–1 return a or b and never an invalid channel.
      float clamped = class_3532.method_15363(t, 0.0F, 1.0F);
      return new Color(Math.round((float)a.getRed() + (float)(b.getRed() - a.getRed()) * clamped), Math.round((float)a.getGreen() + (float)(b.getGreen() - a.getGreen()) * clamped), Math.round((float)a.getBlue() + (float)(b.getBlue() - a.getBlue()) * clamped), Math.round((float)a.getAlpha() + (float)(b.getAlpha() - a.getAlpha()) * clamped));
   }

   public static String capitalize(String value, Locale locale) {
      // Null and empty strings are returned unchanged; otherwise only the first character is
      // uppercased, using the given locale's rules.
      return value != null && !value.isEmpty() ? value.substring(0, 1).toUpperCase(locale) + value.substring(1) : value;
   }

   public static String getPlayerName() {
      class_310 client = class_310.method_1551();
      // Falls back to a fixed decoded string when there is no client or no session.
      return client != null && client.method_1548() != null ? client.method_1548().method_1676() : StringDecoder.decode(271);
   }

   public static String getAccountTypeText() {
      class_310 client = class_310.method_1551();
      if (client != null && client.method_1548() != null) {
         class_320.class_321 accountType = client.method_1548().method_35718();
         // Two specific account types map to one label; every other type, and the no-session case
         // below, maps to the other label.
         return accountType != class_320.class_321.field_34962 && accountType != class_320.class_321.field_1988 ? StringDecoder.decode(3540) : StringDecoder.decode(3539);
      } else {
         return StringDecoder.decode(3540);
      }
   }

   public static String formatTime(long millis) {
      // Negative input is clamped to 0 before integer division. For example, 131300 becomes 131
      // seconds, which is 2 minutes and 11 seconds.
      long totalSeconds = Math.max(0L, millis) / 1000L;
      long minutes = totalSeconds / 60L;
      long seconds = totalSeconds % 60L;
      // A decoded prefix is inserted before seconds below ten, and a different decoded string is
      // inserted otherwise.
      return minutes + ":" + (seconds < 10L ? StringDecoder.decode(135) : StringDecoder.decode(3)) + seconds;
   }
}
