/*
 * Connects to an optional library that is loaded only by name through reflection, so this class
 * still runs when that library is absent. initialize runs once: it probes for the events class,
 * pushes vanilla-style display settings into the library's config, then registers two
 * dynamic-proxy listeners. Their callbacks feed attack start and hit into AttackState and cancel
 * the library's own first-person animation. The other public helpers check the shared available
 * flag first, so they do nothing until initialize has succeeded. Reflective failures are
 * swallowed, and either clear available or turn the call into a no-op.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation3.AttackState;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class BetterCombatCompat {
   private static final String EVENTS_CLASS = StringDecoder.decode(3271);
   private static final String ATTACK_START_LISTENER = StringDecoder.decode(3273);
   private static final String ATTACK_HIT_LISTENER = StringDecoder.decode(3275);
   private static final String CLIENT_MOD_CLASS = StringDecoder.decode(3285);
   private static final String PLAYER_ANIM_ACCESS = StringDecoder.decode(3278);
   private static final String WEAPON_REGISTRY_CLASS = StringDecoder.decode(3276);
   /**
    * Set only by initialize. It is false until then, and it goes back to false when listener
    * registration fails, which switches off every helper gated on it.
    */
   private static boolean available = false;
   /**
    * Makes initialize one-shot. It is set before any probing, so a failed attempt is never
    * retried.
    */
   private static boolean initialized = false;
   /**
    * Config values captured the first time applyVanillaItemDisplay(true) runs, and written back by
    * applyVanillaItemDisplay(false); null means nothing is saved. The mode is held as Object
    * because its enum type is known only at runtime.
    */
   private static Object previousFirstPersonMode;
   private static Boolean previousShowArms;
   private static Boolean previousShowOtherHand;
   /**
    * Static lookup used by isWeaponStack. It is resolved lazily and cached after the first
    * successful resolution.
    */
   private static Method weaponAttributesMethod;

   private BetterCombatCompat() {
   }

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         available = isClassPresent(StringDecoder.decode(3271));
         if (available) {
            // applyVanillaItemDisplay checks available itself, so this call has to come after
            // available is set. It runs even if listener registration below fails later.
            applyVanillaItemDisplay(PunchyConfig.isBetterCombatCompatEnabled());

            try {
               Class eventsClass = Class.forName(StringDecoder.decode(3271));
               // The events holder is read from a public static field, hence get(null).
               Object eventsInstance = eventsClass.getField(StringDecoder.decode(3272)).get(null);
               Class attackStartListenerClass = Class.forName(StringDecoder.decode(3273));
               // The register method is chosen by parameter type, not by name; see
               // findRegisterMethod.
               Method registerAttackStart = findRegisterMethod(eventsInstance, attackStartListenerClass);
               if (registerAttackStart == null) {
                  available = false;
                  return;
               }

               // Listeners are dynamic proxies that forward the callback's first two arguments.
               Object attackStartListener = Proxy.newProxyInstance(attackStartListenerClass.getClassLoader(), new Class[]{attackStartListenerClass}, (proxy, calledMethod, args) -> {
                  // Only the callback whose name matches the decoded string is forwarded. Any
                  // other method called on the proxy returns null and has no other effect.
                  if (StringDecoder.decode(3297).equals(calledMethod.getName()) && args != null && args.length >= 2) {
                     handleAttackStart(args[0], args[1]);
                  }

                  return null;
               });
               registerAttackStart.invoke(eventsInstance, attackStartListener);
               // The hit registry is a second static field on the same events class. A failed
               // start registration returns before this one is attempted.
               Object hitRegistry = eventsClass.getField(StringDecoder.decode(3274)).get(null);
               Class attackHitListenerClass = Class.forName(StringDecoder.decode(3275));
               Method registerAttackHit = findRegisterMethod(hitRegistry, attackHitListenerClass);
               if (registerAttackHit == null) {
                  available = false;
                  return;
               }

               Object attackHitListener = Proxy.newProxyInstance(attackHitListenerClass.getClassLoader(), new Class[]{attackHitListenerClass}, (proxy, calledMethod, args) -> {
                  if (StringDecoder.decode(3297).equals(calledMethod.getName()) && args != null && args.length >= 2) {
                     handleAttackHit(args[0], args[1]);
                  }

                  return null;
               });
               registerAttackHit.invoke(hitRegistry, attackHitListener);
            } catch (Exception ex) {
               // Any reflective failure, such as an unloadable listener class or an invoke error,
               // leaves available false.
               available = false;
            }
         }
      }
   }

   public static boolean isAvailable() {
      return available;
   }

   /**
    * A stack counts as a weapon when the static lookup returns non-null attributes for it. A null
    * stack, stack.method_7960() being true, an unavailable integration or any reflective error all
    * give false.
    */
   public static boolean isWeaponStack(class_1799 stack) {
      if (available && stack != null && !stack.method_7960()) {
         try {
            // Resolved once and then reused. If resolution throws, the field stays null and the
            // next call tries again.
            if (weaponAttributesMethod == null) {
               weaponAttributesMethod = Class.forName(StringDecoder.decode(3276)).getMethod(StringDecoder.decode(3277), class_1799.class);
            }

            Object attributes = weaponAttributesMethod.invoke(null, stack);
            return attributes != null;
         } catch (Exception ex) {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Stops the library's attack animation only when all of these hold: the compat option is on,
    * FirstPersonModelCompat is not rendering the player, third-person animations are not requested
    * for the client, and neither of the player's hands is blacklisted.
    */
   public static void forceStopAttackAnimation(class_746 player) {
      if (available && player != null) {
         if (PunchyConfig.isBetterCombatCompatEnabled() && !FirstPersonModelCompat.isRenderingPlayer()) {
            class_310 client = class_310.method_1551();
            if (!FirstPersonModelCompat.shouldApplyThirdPersonAnimations(client) && !isPlayerBlacklisted(player)) {
               stopBetterCombatAnimation(player);
            }
         }
      }
   }

   /**
    * Uses the same gating as forceStopAttackAnimation. It then looks up five animation layers on
    * the player by identifier, stops the first outright, and clears the animation of the other
    * four, passing the player's handedness.
    */
   public static void suppressItemPoses(class_746 player) {
      if (available && player != null) {
         if (PunchyConfig.isBetterCombatCompatEnabled() && !FirstPersonModelCompat.isRenderingPlayer()) {
            class_310 client = class_310.method_1551();
            if (!FirstPersonModelCompat.shouldApplyThirdPersonAnimations(client) && !isPlayerBlacklisted(player)) {
               try {
                  Class animAccessClass = Class.forName(StringDecoder.decode(3278));
                  // The lookup is the first public method with the decoded name and two
                  // parameters. It is invoked statically with the player and an identifier.
                  Method getByIdentifier = findMethod(animAccessClass, StringDecoder.decode(3279), 2);
                  if (getByIdentifier == null) {
                     return;
                  }

                  // All five identifiers share one namespace string and differ only in path. If
                  // createIdentifier cannot match the lookup's identifier type, it yields null,
                  // and that null is passed on as the key.
                  Object mainLayer = getByIdentifier.invoke(null, player, createIdentifier(StringDecoder.decode(3280), StringDecoder.decode(2067), getByIdentifier));
                  stopLayerAnimation(mainLayer);
                  Object poseLayer = getByIdentifier.invoke(null, player, createIdentifier(StringDecoder.decode(3280), StringDecoder.decode(3281), getByIdentifier));
                  Object poseLayerOff = getByIdentifier.invoke(null, player, createIdentifier(StringDecoder.decode(3280), StringDecoder.decode(3282), getByIdentifier));
                  Object dualLayer = getByIdentifier.invoke(null, player, createIdentifier(StringDecoder.decode(3280), StringDecoder.decode(3283), getByIdentifier));
                  Object dualLayerOff = getByIdentifier.invoke(null, player, createIdentifier(StringDecoder.decode(3280), StringDecoder.decode(3284), getByIdentifier));
                  // Handedness flag passed to each pose layer's setter. It is true when
                  // method_6068() equals class_1306.field_6182.
                  boolean lefty = player.method_6068() == class_1306.field_6182;
                  clearPoseLayer(poseLayer, lefty);
                  clearPoseLayer(poseLayerOff, lefty);
                  clearPoseLayer(dualLayer, lefty);
                  clearPoseLayer(dualLayerOff, lefty);
               } catch (Exception ex) {
               }
            }
         }
      }
   }

   /**
    * Toggles three fields on a config object held in a public static field. Enabling saves the
    * current values once and overwrites them; disabling writes the saved values back.
    */
   public static void applyVanillaItemDisplay(boolean enabled) {
      if (available) {
         try {
            Class clientModClass = Class.forName(StringDecoder.decode(3285));
            Object config = clientModClass.getField(StringDecoder.decode(235)).get(null);
            if (config == null) {
               return;
            }

            Field firstPersonModeField = config.getClass().getField(StringDecoder.decode(3286));
            Field showArmsField = config.getClass().getField(StringDecoder.decode(3287));
            Field showOtherHandField = config.getClass().getField(StringDecoder.decode(3288));
            if (enabled) {
               // Each previous value is captured only while its slot is null. Calling enable twice
               // therefore keeps the values from before the first call, not the ones already
               // overwritten.
               if (previousFirstPersonMode == null) {
                  previousFirstPersonMode = firstPersonModeField.get(config);
               }

               if (previousShowArms == null) {
                  Object value = showArmsField.get(config);
                  // A non-Boolean value is not saved, so the slot stays null and that field is not
                  // restored later.
                  previousShowArms = value instanceof Boolean ? (Boolean)value : null;
               }

               if (previousShowOtherHand == null) {
                  Object value = showOtherHandField.get(config);
                  previousShowOtherHand = value instanceof Boolean ? (Boolean)value : null;
               }

               // The mode constant is matched by name, ignoring case. If no constant matches, the
               // mode is left as it is, while the two flags are still set.
               Object vanillaMode = findEnumValue(firstPersonModeField.getType(), StringDecoder.decode(3289));
               if (vanillaMode != null) {
                  firstPersonModeField.set(config, vanillaMode);
               }

               showArmsField.set(config, false);
               showOtherHandField.set(config, true);
            } else if (previousFirstPersonMode != null) {
               firstPersonModeField.set(config, previousFirstPersonMode);
               // Clearing the saved values lets a later enable capture fresh ones.
               previousFirstPersonMode = null;
               if (previousShowArms != null) {
                  showArmsField.set(config, previousShowArms);
               }

               if (previousShowOtherHand != null) {
                  showOtherHandField.set(config, previousShowOtherHand);
               }

               previousShowArms = null;
               previousShowOtherHand = null;
            }
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Proxy callback for attack start; both arguments are ignored. It refreshes AttackState
    * readiness and, under the same renderer checks as forceStopAttackAnimation, cancels the
    * library's animation.
    */
   private static void handleAttackStart(Object attackHand, Object bcContext) {
      class_310 client = class_310.method_1551();
      if (client != null && client.field_1724 != null && PunchyConfig.isBetterCombatCompatEnabled()) {
         if (!isPlayerBlacklisted(client.field_1724)) {
            // Runs only while client.field_1690.method_31044().method_31034() holds; otherwise the
            // event is left entirely to the library.
            if (client.field_1690.method_31044().method_31034()) {
               AttackState.updateReady(client);
               if (!FirstPersonModelCompat.isRenderingPlayer() && !FirstPersonModelCompat.shouldApplyThirdPersonAnimations(client)) {
                  stopBetterCombatAnimation(client.field_1724);
               }
            }
         }
      }
   }

   /**
    * Proxy callback for a hit. It reads which hand swung from the context object and starts
    * AttackState's swing with class_1268.field_5810 for the off hand, or class_1268.field_5808
    * otherwise.
    */
   private static void handleAttackHit(Object attackHand, Object bcContext) {
      class_310 client = class_310.method_1551();
      if (client != null && client.field_1724 != null && PunchyConfig.isBetterCombatCompatEnabled()) {
         if (!isPlayerBlacklisted(client.field_1724)) {
            if (client.field_1690.method_31044().method_31034()) {
               boolean isOffHand = readIsOffHand(bcContext);
               AttackState.beginSwingWithHand(isOffHand ? class_1268.field_5810 : class_1268.field_5808);
               if (!FirstPersonModelCompat.isRenderingPlayer() && !FirstPersonModelCompat.shouldApplyThirdPersonAnimations(client)) {
                  stopBetterCombatAnimation(client.field_1724);
               }
            }
         }
      }
   }

   /**
    * A player counts as blacklisted if either hand is blacklisted; a null player never counts.
    */
   private static boolean isPlayerBlacklisted(class_1657 player) {
      return player == null ? false : PunchyConfig.isHandBlacklisted(player, class_1268.field_5808) || PunchyConfig.isHandBlacklisted(player, class_1268.field_5810);
   }

   /**
    * Calls a no-argument method on the context by name. Only a Boolean true means off hand, so a
    * null context, a missing method, a non-Boolean result or an exception all mean main hand.
    */
   private static boolean readIsOffHand(Object bcContext) {
      if (bcContext == null) {
         return false;
      }

      try {
         Object result = bcContext.getClass().getMethod(StringDecoder.decode(3290)).invoke(bcContext);
         return result instanceof Boolean && (Boolean)result;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Invokes a public method taking a float, looked up on the player's runtime class, with 0. Any
    * reflective failure, such as the method not existing on that class, is ignored.
    */
   private static void stopBetterCombatAnimation(class_746 player) {
      try {
         player.getClass().getMethod(StringDecoder.decode(3291), Float.TYPE).invoke(player, 0.0F);
      } catch (Exception ex) {
      }
   }

   /**
    * Picks the first public single-parameter method whose parameter type is assignable to or from
    * the listener interface, ignoring the method's name. getMethods has no defined order, so the
    * choice among several matches is not fixed. A null registry or listener gives null.
    */
   private static Method findRegisterMethod(Object registry, Class<?> listenerClass) {
      if (registry != null && listenerClass != null) {
         for (Method m : registry.getClass().getMethods()) {
            if (m.getParameterCount() == 1) {
               Class<?> paramType = m.getParameterTypes()[0];
               if (paramType.isAssignableFrom(listenerClass) || listenerClass.isAssignableFrom(paramType)) {
                  return m;
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Class.forName also initialises the class when it is found. Only ClassNotFoundException maps
    * to false, so linkage errors propagate to the caller.
    */
   private static boolean isClassPresent(String className) {
      try {
         Class.forName(className);
         return true;
      } catch (ClassNotFoundException ex) {
         return false;
      }
   }

   /**
    * Builds the key for the layer lookup in whatever identifier type the lookup's second parameter
    * declares. One known class name is built with class_2960.method_60655, another through its
    * static two-String factory found by name. Any other type, or a failure, gives null.
    */
   private static Object createIdentifier(String namespace, String path, Method byIdentifier) {
      if (byIdentifier == null) {
         return null;
      }

      Class<?> idType = byIdentifier.getParameterTypes()[1];

      try {
         if (StringDecoder.decode(3292).equals(idType.getName())) {
            return class_2960.method_60655(namespace, path);
         }
      } catch (Exception ex) {
      }

      try {
         if (StringDecoder.decode(3293).equals(idType.getName())) {
            Method ofIdentifier = idType.getMethod(StringDecoder.decode(3294), String.class, String.class);
            return ofIdentifier.invoke(null, namespace, path);
         }
      } catch (Exception ex) {
      }

      return null;
   }

   /**
    * Clears the layer by calling its first public two-argument method of the decoded name with a
    * null animation and the handedness flag. A null layer or a missing method does nothing.
    */
   private static void clearPoseLayer(Object layer, boolean lefty) {
      if (layer != null) {
         try {
            Method setAnimationMethod = findMethod(layer.getClass(), StringDecoder.decode(3295), 2);
            if (setAnimationMethod != null) {
               setAnimationMethod.invoke(layer, null, lefty);
            }
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Calls the layer's public no-argument method of the decoded name; failures are ignored.
    */
   private static void stopLayerAnimation(Object layer) {
      if (layer != null) {
         try {
            Method stopMethod = findMethod(layer.getClass(), StringDecoder.decode(3296), 0);
            if (stopMethod != null) {
               stopMethod.invoke(layer);
            }
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Returns the first public method, inherited ones included, with the given name and exact
    * parameter count. Overloads that differ only in parameter types are not told apart.
    */
   private static Method findMethod(Class<?> clazz, String name, int paramCount) {
      if (clazz != null && name != null) {
         for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == paramCount) {
               return method;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Matches on toString ignoring case, not on name(), so an enum that overrides toString is
    * matched on that text. A null or empty name, or a non-enum type, yields null.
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
