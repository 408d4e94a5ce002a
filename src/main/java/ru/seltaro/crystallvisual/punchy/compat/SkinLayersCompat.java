/*
 * Injects another mod's 3D sleeve meshes into two parts of the player model, field_3484 for the
 * left side and field_3486 for the right, using only reflection. isAvailable caches whether the
 * mod is loaded. ensureReflection resolves every class, method and field in one attempt and
 * remembers whether it succeeded. applyFirstPersonSleeves clears both parts' injected meshes
 * first. Then, if the player carries the mod's settings type, it sets up its layers and injects a
 * mesh and texture for each requested side.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import strings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

public final class SkinLayersCompat {
   private static final String MOD_ID = StringDecoder.decode(3339);
   private static boolean checkedAvailability;
   private static boolean available;
   /**
    * With reflectionFailed this forms a three-state latch. Neither flag set means not yet tried,
    * reflectionReady means every handle resolved, and reflectionFailed means a failure that is
    * never retried.
    */
   private static boolean reflectionReady;
   private static boolean reflectionFailed;
   /**
    * The handles below are written only by ensureReflection and may be dereferenced only after it
    * returns true.
    */
   private static Class<?> playerSettingsClass;
   private static Class<?> modelPartInjectorClass;
   private static Method setup3dLayersMethod;
   private static Method setInjectedMeshMethod;
   private static Method getLeftArmMeshMethod;
   private static Method getRightArmMeshMethod;
   private static Field configField;
   private static Field enableLeftSleeveField;
   private static Field enableRightSleeveField;
   private static Field fpLeftArmField;
   private static Field fpLeftArmSlimField;
   private static Field fpRightArmField;
   private static Field fpRightArmSlimField;

   private SkinLayersCompat() {
   }

   public static boolean isAvailable() {
      if (!checkedAvailability) {
         checkedAvailability = true;
         available = PlatformServices.modInfo != null && PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3339));
      }

      return available;
   }

   public static void applyFirstPersonSleeves(class_742 player, class_591 playerModel, boolean slim, boolean showLeftSleeve, boolean showRightSleeve) {
      if (playerModel != null) {
         // Clearing comes before any check, so when a later step returns early, neither part keeps
         // a mesh injected by an earlier call.
         clearInjectedMesh(playerModel.field_3484);
         clearInjectedMesh(playerModel.field_3486);
         if (isAvailable() && player != null) {
            if (ensureReflection()) {
               // Players whose runtime class is not the mod's settings type are skipped, and stay
               // cleared.
               if (playerSettingsClass.isInstance(player)) {
                  try {
                     // Static call with the player in both leading positions. Only a Boolean true
                     // result continues, so null or false leaves both parts cleared.
                     Object result = setup3dLayersMethod.invoke(null, player, player, slim);
                     if (!(result instanceof Boolean) || !(Boolean)result) {
                        return;
                     }

                     // Each side needs both the caller's flag and the mod's own config switch.
                     if (showLeftSleeve && isSleeveEnabled(true)) {
                        Object leftMesh = getLeftArmMeshMethod.invoke(player);
                        // The texture is read from a static field, choosing the slim or regular
                        // variant by the slim argument.
                        Object leftTexture = (slim ? fpLeftArmSlimField : fpLeftArmField).get(null);
                        setInjectedMeshMethod.invoke(playerModel.field_3484, leftMesh, leftTexture);
                     }

                     if (showRightSleeve && isSleeveEnabled(false)) {
                        Object rightMesh = getRightArmMeshMethod.invoke(player);
                        Object rightTexture = (slim ? fpRightArmSlimField : fpRightArmField).get(null);
                        setInjectedMeshMethod.invoke(playerModel.field_3486, rightMesh, rightTexture);
                     }
                  } catch (Throwable ex) {
                  }
               }
            }
         }
      }
   }

   /**
    * Passes null for both mesh and texture. Parts that are not instances of the injector type are
    * left untouched.
    */
   private static void clearInjectedMesh(class_630 part) {
      if (part != null && isAvailable() && ensureReflection()) {
         if (modelPartInjectorClass.isInstance(part)) {
            try {
               setInjectedMeshMethod.invoke(part, null, null);
            } catch (Throwable ex) {
            }
         }
      }
   }

   private static boolean ensureReflection() {
      if (reflectionReady) {
         return true;
      } else if (reflectionFailed) {
         return false;
      } else {
         try {
            playerSettingsClass = Class.forName(StringDecoder.decode(3340));
            modelPartInjectorClass = Class.forName(StringDecoder.decode(3341));
            Class<?> layerSetupClass = Class.forName(StringDecoder.decode(3342));
            Class<?> configHolderClass = Class.forName(StringDecoder.decode(3343));
            Class<?> armTexturesClass = Class.forName(StringDecoder.decode(3344));
            setup3dLayersMethod = findSetup3dLayers(layerSetupClass);
            if (setup3dLayersMethod == null) {
               // Thrown so that a missing method takes the same failure path as a missing class or
               // field.
               throw new NoSuchMethodException(StringDecoder.decode(3345));
            } else {
               setInjectedMeshMethod = modelPartInjectorClass.getMethod(StringDecoder.decode(3346), Class.forName(StringDecoder.decode(3347)), armTexturesClass);
               getLeftArmMeshMethod = playerSettingsClass.getMethod(StringDecoder.decode(3348));
               getRightArmMeshMethod = playerSettingsClass.getMethod(StringDecoder.decode(3349));
               configField = configHolderClass.getField(StringDecoder.decode(235));
               Class<?> configClass = configField.getType();
               enableLeftSleeveField = configClass.getField(StringDecoder.decode(3350));
               enableRightSleeveField = configClass.getField(StringDecoder.decode(3351));
               fpLeftArmField = armTexturesClass.getField(StringDecoder.decode(3352));
               fpLeftArmSlimField = armTexturesClass.getField(StringDecoder.decode(3353));
               fpRightArmField = armTexturesClass.getField(StringDecoder.decode(3354));
               fpRightArmSlimField = armTexturesClass.getField(StringDecoder.decode(3355));
               reflectionReady = true;
               return true;
            }
         } catch (Throwable ex) {
            reflectionFailed = true;
            return false;
         }
      }
   }

   /**
    * A match needs the decoded name, exactly three parameters, a second parameter whose class name
    * equals the one loaded into playerSettingsClass, and a boolean or Boolean third parameter. The
    * first parameter's type is not checked.
    */
   private static Method findSetup3dLayers(Class<?> mappersClass) {
      for (Method method : mappersClass.getMethods()) {
         if (StringDecoder.decode(3356).equals(method.getName())) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 3 && params[1].getName().equals(StringDecoder.decode(3340)) && (params[2] == boolean.class || params[2] == Boolean.class)) {
               return method;
            }
         }
      }

      return null;
   }

   /**
    * A null config object counts as enabled. The declared IllegalAccessException is caught by the
    * caller's Throwable handler.
    */
   private static boolean isSleeveEnabled(boolean leftSleeve) throws IllegalAccessException {
      Object config = configField.get(null);
      if (config == null) {
         return true;
      } else {
         return leftSleeve ? enableLeftSleeveField.getBoolean(config) : enableRightSleeveField.getBoolean(config);
      }
   }
}
