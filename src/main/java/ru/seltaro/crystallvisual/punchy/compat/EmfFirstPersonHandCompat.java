/*
 * Temporarily sets a public static boolean on another mod's context class and can point that
 * context at the current player. enter resolves the reflective handles once through getField,
 * saves the flag, sets the player context, sets the flag to true and returns a Scope. Closing that
 * Scope writes the saved value back and calls the context's reset method. Callers should hold the
 * Scope in try-with-resources so the flag is restored even when their work throws. When the mod is
 * absent or lookup fails, enter returns the shared NOOP scope instead.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

public final class EmfFirstPersonHandCompat {
   private static final String EMF_MOD_ID = StringDecoder.decode(3312);
   private static final String EMF_SHORT_MOD_ID = StringDecoder.decode(3313);
   private static final String ETF_MOD_ID = StringDecoder.decode(3314);
   private static final String ETF_SHORT_MOD_ID = StringDecoder.decode(3315);
   private static final String CONTEXT_CLASS = StringDecoder.decode(3321);
   private static final String EMF_STATE_CLASS = StringDecoder.decode(3324);
   private static final String ETF_ENTITY_CLASS = StringDecoder.decode(3326);
   private static final String ETF_STATE_CLASS = StringDecoder.decode(3327);
   /**
    * Set on the first getField call, so resolution is tried once. Later calls return whatever was
    * cached, including null.
    */
   private static boolean checked;
   private static Field firstPersonHandField;
   private static Method setCurrentEntityIterationMethod;
   private static Method resetMethod;
   /**
    * Resolved only when one of the second pair of mod ids is loaded. Without it, setPlayerContext
    * does nothing.
    */
   private static Method etfForEntityMethod;

   private EmfFirstPersonHandCompat() {
   }

   public static EmfFirstPersonHandCompat.Scope enter(Object player) {
      Field field = getField();
      if (field == null) {
         return EmfFirstPersonHandCompat.Scope.NOOP;
      } else {
         try {
            // The previous value is read before anything changes so that the Scope restores
            // exactly that value, which keeps nested scopes correct. For example, an outer enter
            // saves false and an inner enter saves true, so the inner close puts back true.
            boolean previous = field.getBoolean(null);
            setPlayerContext(player);
            field.setBoolean(null, true);
            return new EmfFirstPersonHandCompat.Scope(field, previous);
         } catch (Throwable ex) {
            return EmfFirstPersonHandCompat.Scope.NOOP;
         }
      }
   }

   private static Field getField() {
      if (checked) {
         return firstPersonHandField;
      } else {
         checked = true;
         // Either of two mod ids enables the lookup. Without PlatformServices.modInfo or either
         // id, null is returned, and because checked is already set, it is never retried.
         if (PlatformServices.modInfo != null && (PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3312)) || PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3313)))) {
            try {
               Class<?> context = Class.forName(StringDecoder.decode(3321));
               Field field = context.getField(StringDecoder.decode(3322));
               // A field of any other type is ignored and firstPersonHandField stays null, so
               // enter returns NOOP even if the methods below resolve.
               if (field.getType() == boolean.class) {
                  firstPersonHandField = field;
               }

               resetMethod = context.getMethod(StringDecoder.decode(3323));
               Class<?> state = Class.forName(StringDecoder.decode(3324));
               setCurrentEntityIterationMethod = context.getMethod(StringDecoder.decode(3325), state);
               if (PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3314)) || PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3315))) {
                  Class<?> entityClass = Class.forName(StringDecoder.decode(3326));
                  Class<?> etfState = Class.forName(StringDecoder.decode(3327));
                  etfForEntityMethod = etfState.getMethod(StringDecoder.decode(3328), entityClass);
               }
            } catch (Throwable ex) {
               // Any failure clears all four handles, so a partly resolved set is never used.
               firstPersonHandField = null;
               setCurrentEntityIterationMethod = null;
               resetMethod = null;
               etfForEntityMethod = null;
            }

            return firstPersonHandField;
         } else {
            return null;
         }
      }
   }

   private static void setPlayerContext(Object player) {
      // Needs both handles. The player is turned into a state object by the static lookup, and
      // that state, if non-null, is passed to setCurrentEntityIterationMethod.
      if (player != null && setCurrentEntityIterationMethod != null && etfForEntityMethod != null) {
         try {
            Object state = etfForEntityMethod.invoke(null, player);
            if (state != null) {
               setCurrentEntityIterationMethod.invoke(null, state);
            }
         } catch (Throwable ex) {
         }
      }
   }

   /**
    * Package-private so Scope.close can call it. It does nothing when the reset method was never
    * resolved.
    */
   static void resetContext() {
      if (resetMethod != null) {
         try {
            resetMethod.invoke(null);
         } catch (Throwable ex) {
         }
      }
   }

   public static final class Scope implements AutoCloseable {
      /**
       * Shared instance returned whenever the flag is unavailable. Its null field makes close a
       * no-op, and resetContext is skipped too.
       */
      static final EmfFirstPersonHandCompat.Scope NOOP = new EmfFirstPersonHandCompat.Scope(null, false);
      private final Field field;
      private final boolean previous;

      Scope(Field field, boolean previous) {
         this.field = field;
         this.previous = previous;
      }

      @Override
      public void close() {
         if (this.field != null) {
            try {
               this.field.setBoolean(null, this.previous);
            } catch (Throwable ex) {
            }

            // Reset runs after the flag is restored, even when restoring it threw.
            EmfFirstPersonHandCompat.resetContext();
         }
      }
   }
}
