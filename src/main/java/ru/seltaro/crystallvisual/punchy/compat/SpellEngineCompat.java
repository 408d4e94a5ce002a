/*
 * Forces a first-person mode field in an optional library's static config to a named enum constant
 * and later restores it, using reflection so the library need not be present. initialize probes
 * for the client class once and sets available. applyFirstPersonAnimations does nothing until that
 * probe has found the class; it then saves the current mode on the first enable and writes it back
 * on disable.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import java.lang.reflect.Field;

public final class SpellEngineCompat {
   private static final String CLIENT_CLASS = StringDecoder.decode(3357);
   private static final String CONFIG_FIELD = StringDecoder.decode(235);
   private static final String FIRST_PERSON_FIELD = StringDecoder.decode(3286);
   private static boolean available = false;
   private static boolean initialized = false;
   private static Object previousFirstPersonMode;

   private SpellEngineCompat() {
   }

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         available = isClassPresent(StringDecoder.decode(3357));
      }
   }

   public static boolean isAvailable() {
      return available;
   }

   public static void applyFirstPersonAnimations(boolean enabled) {
      if (available) {
         try {
            Class clientClass = Class.forName(StringDecoder.decode(3357));
            Object config = clientClass.getField(StringDecoder.decode(235)).get(null);
            if (config == null) {
               return;
            }

            Field firstPersonModeField = config.getClass().getField(StringDecoder.decode(3286));
            if (enabled) {
               // Captured only while no value is saved, so repeated enables keep the original mode
               // rather than the forced one.
               if (previousFirstPersonMode == null) {
                  previousFirstPersonMode = firstPersonModeField.get(config);
               }

               // Matched ignoring case through findEnumValue. If nothing matches, the mode is left
               // unchanged, but the original is still saved.
               Object vanillaMode = findEnumValue(firstPersonModeField.getType(), StringDecoder.decode(3289));
               if (vanillaMode != null) {
                  firstPersonModeField.set(config, vanillaMode);
               }
            } else if (previousFirstPersonMode != null) {
               firstPersonModeField.set(config, previousFirstPersonMode);
               // Clearing lets a later enable save the then-current value again.
               previousFirstPersonMode = null;
            }
         } catch (Exception ex) {
         }
      }
   }

   private static boolean isClassPresent(String className) {
      try {
         Class.forName(className);
         return true;
      } catch (ClassNotFoundException ex) {
         return false;
      }
   }

   /**
    * Case-insensitive toString match over the enum constants. A null or empty name, a non-enum
    * type or no match gives null.
    */
   private static Object findEnumValue(Class<?> enumClass, String name) {
      if (enumClass != null && name != null && !name.isEmpty()) {
         if (!enumClass.isEnum()) {
            return null;
         } else {
            Object[] constants = enumClass.getEnumConstants();
            if (constants == null) {
               return null;
            } else {
               for (Object constant : constants) {
                  if (constant != null && name.equalsIgnoreCase(constant.toString())) {
                     return constant;
                  }
               }

               return null;
            }
         }
      } else {
         return null;
      }
   }
}
