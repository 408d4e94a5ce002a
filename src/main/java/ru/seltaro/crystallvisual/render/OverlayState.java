/*
 * Keeps an overlay flag, an instant flag and a strength in [0, 1] in volatile statics, set
 * together by activate and reset by deactivate. It also reports whether a ClickGuiScreen is
 * currently shown.
 */
package ru.seltaro.crystallvisual.render;

import net.minecraft.class_310;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;

public final class OverlayState {
   private static volatile boolean active;
   private static volatile boolean instant;
   private static volatile float strength = 1.0F;

   private OverlayState() {
   }

   public static boolean isActive() {
      return active;
   }

   public static boolean isInstant() {
      return instant;
   }

   public static float getStrength() {
      return strength;
   }

   public static boolean isVisualScreenOpen() {
      class_310 mc = class_310.method_1551();
      // This is true only when method_1551 returns non-null and its field_1755 holds a
      // ClickGuiScreen.
      return mc != null && mc.field_1755 instanceof ClickGuiScreen;
   }

   public static void activate(float intensity, boolean immediate) {
      active = true;
      instant = immediate;
      // Strength is clamped to [0, 1]: 1.7 stores 1.0 and -0.3 stores 0.0.
      strength = Math.max(0.0F, Math.min(1.0F, intensity));
   }

   public static void activate(float intensity) {
      activate(intensity, false);
   }

   public static void activateDefault() {
      activate(1.0F, false);
   }

   public static void deactivate() {
      active = false;
      instant = false;
      // This restores the initial values, so while inactive the state reports strength 1.0 and
      // instant false.
      strength = 1.0F;
   }
}
