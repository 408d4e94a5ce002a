/*
 * Reports whether a mod is loaded and whether a player's pose counts as crawling. isAvailable asks
 * the platform once and caches the answer, caching false if PlatformServices.modInfo is still null
 * on that first call.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import net.minecraft.class_1657;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

public final class CrawlCompat {
   private static final String MOD_ID = StringDecoder.decode(2811);
   private static boolean checked;
   private static boolean available;

   private CrawlCompat() {
   }

   public static boolean isAvailable() {
      if (!checked) {
         checked = true;
         available = PlatformServices.modInfo != null && PlatformServices.modInfo.isModLoaded(StringDecoder.decode(2811));
      }

      return available;
   }

   public static boolean isCrawling(class_1657 player) {
      if (player == null) {
         return false;
      }

      String poseName = player.method_18376().name();
      if (StringDecoder.decode(3298).equals(poseName)) {
         return true;
      }

      // The second pose name counts only when both player.method_5799() and player.method_5869()
      // are false; the first counts unconditionally.
      if (!StringDecoder.decode(3299).equals(poseName)) {
         return false;
      }

      return !player.method_5799() && !player.method_5869();
   }
}
