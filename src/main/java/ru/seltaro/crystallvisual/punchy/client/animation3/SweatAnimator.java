/*
 * Computes a sweat effect as a stage that cycles from 1 to 4, a progress value within the stage
 * and an intensity from 0 to 1, all held in static fields and read through static getters. While
 * enabled, tick raises intensity over 40 ticks while isInHotBiome is true, then counts it back
 * down over 40 ticks after that stops before clearing everything. startOverride forces the effect
 * on whatever the biome, either cycling stages or holding stage 1, until stopOverride. Because the
 * fields are static, every instance shares one state.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class SweatAnimator {
   private static final class_6862<class_1959> sweatBiomeTag = class_6862.method_40092(
           class_7924.field_41236, class_2960.method_60655(
                   StringDecoder.decode(2180), StringDecoder.decode(2994)
           )
   );
   private static final int STAGE_COUNT = 4;
   private static final int TICKS_PER_STAGE = 5;
   private static final int RAMP_TICKS = 40;
   /**
    * 0 means the effect is idle; values 1 to 4 are used while it runs.
    */
   private static int stage = 0;
   private static float progress = 0.0F;
   private static float intensity = 0.0F;
   /**
    * Whether the effect has started since the last reset; only a started effect counts down.
    */
   private static boolean wetActive = false;
   private static boolean rampDown = false;
   private static boolean overrideActive = false;
   private static boolean overrideLoops = false;
   private static int rampTicks = 0;
   private static int cooldownTicks = 0;
   private static int tickCounter;

   public void tick(class_310 client) {
      if (client != null && client.field_1724 != null) {
         if (!PunchyConfig.enableSweat()) {
            reset();
         } else {
            // Sampled on every enabled tick, so getIntensity returns 0 as soon as the player is in
            // water.
            inWater = client.field_1724.method_5777(class_3486.field_15517);
            boolean hot;
            if (!overrideActive) {
               hot = isInHotBiome(client);
               if (!hot) {
                  if (wetActive) {
                     if (!rampDown) {
                        rampDown = true;
                        // The countdown starts at 40 and is decremented on the same tick, giving
                        // intensity 0.975. After 40 ticks it reaches 0, and the following tick
                        // resets everything.
                        cooldownTicks = 40;
                     }

                     if (cooldownTicks > 0) {
                        --cooldownTicks;
                        intensity = class_3532.method_15363((float)cooldownTicks / 40.0F, 0.0F, 1.0F);
                     } else {
                        reset();
                     }
                  }
               } else {
                  if (rampDown) {
                     rampDown = false;
                     // Coming back during the countdown resumes from the current intensity: an
                     // intensity of 0.5 gives rampTicks 20, so 20 more ticks reach full.
                     rampTicks = class_3532.method_15340((int)(intensity * 40.0F), 0, 40);
                  }

                  if (!wetActive) {
                     wetActive = true;
                     rampTicks = 0;
                  }

                  if (rampTicks < 40) {
                     ++rampTicks;
                     intensity = class_3532.method_15363((float)rampTicks / 40.0F, 0.0F, 1.0F);
                     stage = 1;
                     progress = 0.0F;
                  } else {
                     intensity = 1.0F;
                     ++tickCounter;
                     // Example: tickCounter 7 gives stage 7/5%4+1 = 2 and progress 2/5 = 0.4;
                     // tickCounter 20 wraps back to stage 1.
                     stage = tickCounter / 5 % 4 + 1;
                     progress = (float)(tickCounter % 5) / 5.0F;
                  }
               }
            } else if (rampTicks < 40) {
               ++rampTicks;
               intensity = class_3532.method_15363((float)rampTicks / 40.0F, 0.0F, 1.0F);
               stage = 1;
               progress = 0.0F;
            } else {
               intensity = 1.0F;
               if (overrideLoops) {
                  ++tickCounter;
                  stage = tickCounter / 5 % 4 + 1;
                  progress = (float)(tickCounter % 5) / 5.0F;
               } else {
                  stage = 1;
                  progress = 0.0F;
               }
            }
         }
      }
   }

   public static int getStage() {
      return stage;
   }

   public static float getProgress() {
      return progress;
   }

   public static float getIntensity() {
      return inWater ? 0.0F : intensity;
   }

   public static void startOverride(boolean loops) {
      // Calling again while an override is active only changes the looping flag and does not
      // restart the ramp.
      if (overrideActive) {
         overrideLoops = loops;
      } else {
         overrideActive = true;
         overrideLoops = loops;
         wetActive = true;
         rampDown = false;
         rampTicks = 0;
         cooldownTicks = 0;
         intensity = 0.0F;
         tickCounter = 0;
         stage = 1;
         progress = 0.0F;
      }
   }

   public static void startLooping() {
      startOverride(true);
   }

   /**
    * Ends the override through reset, so intensity drops to 0 at once with no countdown.
    */
   public static void stopOverride() {
      if (overrideActive) {
         overrideActive = false;
         overrideLoops = false;
         reset();
      }
   }

   private static void reset() {
      tickCounter = 0;
      stage = 0;
      progress = 0.0F;
      intensity = 0.0F;
      wetActive = false;
      rampTicks = 0;
      rampDown = false;
      cooldownTicks = 0;
      overrideActive = false;
      overrideLoops = false;
      inWater = false;
   }

   private static boolean isInHotBiome(class_310 client) {
      class_1937 world = client.field_1724.method_37908();
      if (world == null) {
         return false;
      } else {
         // The biome's tag is checked first, then its string form is lowercased and searched for a
         // decoded substring.
         class_6880 biome = world.method_23753(client.field_1724.method_24515());
         if (biome.method_40220(sweatBiomeTag)) {
            return true;
         } else {
            String id = String.valueOf(biome).toLowerCase(Locale.ROOT);
            return id.contains(StringDecoder.decode(2993));
         }
      }
   }

   private static boolean inWater = false;

}
