/*
 * Copies a flag from another mod's core singleton into renderingPlayer once per tick, and the
 * three query methods read that copy without reflection. The first tick call resolves the class
 * and its two fields and caches them. tick has to run before the queries, because renderingPlayer
 * starts false and is reset on every tick.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import java.lang.reflect.Field;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

/**
 * The first-person model mod draws the player's own body in first person. While it does, the
 * player is posed with third-person animations and this mod's hands stay hidden. Its state is
 * read once per tick, by reflection, from the mod's core class.
 */
public final class FirstPersonModelCompat {
   private static final String MOD_ID = "firstperson";
   private static final String CORE_CLASS = "dev.tr7zw.firstperson.FirstPersonModelCore";
   /**
    * This never resets, so a lookup that failed or found no mod is not retried for the rest of the
    * session.
    */
   private static boolean checked;
   /**
    * Public static field of the core class, read with a null receiver to get the singleton.
    */
   private static Field instanceField;
   /**
    * Looked up as a declared field, hence the setAccessible call. Being non-null is what lookup
    * reports as success.
    */
   private static Field renderingField;
   private static boolean renderingPlayer;

   private FirstPersonModelCompat() {
   }

   /**
    * Looked up once; a failed lookup leaves the compat off for the session.
    */
   private static boolean lookup() {
      if (!checked) {
         checked = true;
         if (PlatformServices.modInfo != null && PlatformServices.modInfo.isModLoaded(MOD_ID)) {
            try {
               Class<?> core = Class.forName(CORE_CLASS);
               instanceField = core.getField("instance");
               renderingField = core.getDeclaredField("isRenderingPlayer");
               renderingField.setAccessible(true);
            } catch (Throwable ignored) {
               // The catch is for Throwable, so linkage errors from Class.forName are caught as
               // well. Both fields are nulled, so a lookup that stopped halfway still reads as
               // off.
               instanceField = null;
               renderingField = null;
            }
         }
      }
      return renderingField != null;
   }

   /**
    * Reads whether the mod draws the player this tick; any failure counts as not drawing.
    */
   public static void tick(class_310 client) {
      // The flag is reset before the early return, so a missing client or player clears a true
      // left from the last tick.
      renderingPlayer = false;
      if (client == null || client.field_1724 == null || !lookup()) {
         return;
      }
      try {
         Object core = instanceField.get(null);
         // The type check keeps getBoolean away from a field that is not a primitive boolean. A
         // null singleton counts as not drawing.
         renderingPlayer = core != null && renderingField.getType() == boolean.class && renderingField.getBoolean(core);
      } catch (Throwable ignored) {
         renderingPlayer = false;
      }
   }

   public static boolean isRenderingPlayer() {
      return renderingPlayer;
   }

   /**
    * Third-person animations apply while the mod draws the player in first person.
    */
   public static boolean shouldApplyThirdPersonAnimations(class_310 client) {
      // Both the copied flag and a true method_31044().method_31034() on the options are required.
      // A null client or null options gives false.
      return renderingPlayer && client != null && client.field_1690 != null && client.field_1690.method_31044().method_31034();
   }

   public static boolean shouldHideHands() {
      return renderingPlayer;
   }
}
