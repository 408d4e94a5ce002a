/*
 * Drives first-person swing clips on each client tick from two sources: holding the use key while
 * using an animatable item, and a pending hand queued in AttackState. When AnimationState is
 * enabled, tick first checks that either source applies. updateSwing then picks a stage from 1 to
 * 3, resolves a clip for it and starts that clip on ActionResolver.controller only when the clip,
 * stage or hand changes. updateAim kicks ArmAnimator sway once each time aiming starts. A pending
 * hand is consumed only when it matches getSwingHand, and it plays a tagged clip chosen in
 * rotation or a fallback clip.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_239;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public class PunchAnimator2 {
   private static final long COMBO_WINDOW = 30L;
   /**
    * Item tag built from two decoded strings; it is the last test in isAnimatable.
    */
   private static final class_6862<class_1792> animatedItemTag = class_6862.method_40092(
           class_7924.field_41197, class_2960.method_60655(
                   StringDecoder.decode(2180), StringDecoder.decode(2839)
           )
   );
   /**
    * Set at the end of updateSwing to whether a use swing was running this tick; updateAim tracks
    * aim only while this is true.
    */
   private boolean active;
   /**
    * activeHand, activeStage and activeClip record what applyClip last started, so calling it
    * again with the same values does not restart playback; reset clears all three.
    */
   private class_1268 activeHand;
   private int activeStage;
   private AnimationClip activeClip;
   /**
    * Cleared whenever the use key is up; while it is set and the key is held, updateSwing stops
    * any running clip and starts none.
    */
   private boolean blocked;
   /**
    * The previous tick's aim result, so sway is kicked only on the change from not aiming to
    * aiming.
    */
   private boolean aimingAtTarget;
   /**
    * -1 means no clip has been picked yet, which makes the first pickRotationIndex call start at
    * index 0.
    */
   private long lastSelectTime = -1L;
   private int rotationIndex;
   private int lastCount;

   public void tick(class_310 client) {
      if (client != null && client.field_1724 != null) {
         // The two gates below apply only while AnimationState is enabled; when it is disabled,
         // every tick with a player runs the full update.
         if (AnimationState.isEnabled()) {
            if (!this.shouldAnimate(client)) {
               return;
            }

            if (!AnimationState.isAllowed(client)) {
               return;
            }
         }

         // updateSwing must run before updateAim, because updateAim reads the active flag that
         // updateSwing has just set.
         this.updateSwing(client);
         this.updateAim(client);

         // The hand is only peeked here, so it stays queued while its hand is busy or does not
         // match getSwingHand, and is retried on later ticks.
         class_1268 pendingHand = AttackState.peekPendingHand();
         if (pendingHand != null && !ActionResolver.isHandBusy(client, pendingHand)) {
            class_1268 swingHand = this.getSwingHand(client);
            if (swingHand != null && swingHand == pendingHand) {
               AttackState.takePendingHand();
               // The hand has already been taken, so if no clip resolves, this attack plays
               // nothing and is not retried.
               AnimationClip clip = this.resolveDefaultClip(client, swingHand);
               if (clip != null) {
                  this.playClip(client, swingHand, clip);
               }
            }
         }
      }
   }

   /**
    * True when a use swing is possible (key held, item in use, stack animatable) or when the
    * pending attack hand equals getSwingHand.
    */
   private boolean shouldAnimate(class_310 client) {
      if (client != null && client.field_1724 != null) {
         boolean useKeyDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
         boolean usingItem = client.field_1724.method_6115();
         class_1799 stack = client.field_1724.method_6030();
         boolean useSwing = usingItem && useKeyDown && isAnimatable(stack);
         class_1268 pendingHand = AttackState.peekPendingHand();
         class_1268 swingHand = this.getSwingHand(client);
         boolean attackSwing = pendingHand != null && swingHand != null && swingHand == pendingHand;
         return useSwing || attackSwing;
      } else {
         return false;
      }
   }

   private void updateSwing(class_310 client) {
      if (client != null && client.field_1724 != null) {
         boolean useKeyDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
         boolean usingItem = client.field_1724.method_6115();
         class_1799 stack = client.field_1724.method_6030();
         // Releasing the use key is the only way blocked is cleared.
         if (!useKeyDown) {
            this.blocked = false;
         }

         boolean animating = usingItem && useKeyDown && isAnimatable(stack);
         class_1268 busyHand;
         // When the using hand is busy, any running clip is stopped and cleared, and the method
         // returns with active left false.
         if (animating && ActionResolver.isHandBusy(client, busyHand = client.field_1724.method_6058())) {
            if (this.active) {
               AnimationReset.reset();
               this.reset();
               this.active = false;
            }

            return;
         }

         if (this.blocked && useKeyDown) {
            if (this.active) {
               AnimationReset.reset();
               this.reset();
               this.active = false;
            }
         } else {
            if (animating) {
               // The reset here runs on every animating tick, before applyClip, which restarts the
               // controller only when clip, stage or hand changed.
               AnimationReset.reset();
               class_1268 currentHand = client.field_1724.method_6058();
               // Example: if method_7935 gives 25 and method_6014 gives 4, damage is 5 and
               // remaining is 20, which gives stage 3; remaining 12 gives stage 2 and remaining 9
               // gives stage 1.
               PunchAnimator2.ClipPlan plan = this.planStage(client, stack);
               if (plan.forced && plan.distance > plan.limit) {
                  this.blocked = true;
                  this.reset();
                  this.active = false;
                  return;
               }

               int stage = plan.stage;
               if (stage == 0) {
                  this.reset();
               } else {
                  this.applyClip(client, stack, currentHand, stage);
               }
            } else if (this.active) {
               AnimationReset.reset();
               this.reset();
            }

            this.active = animating;
         }
      }
   }

   /**
    * Aiming means the hit result type is field_1331, or it is field_1332 with the hit point less
    * than 3.0 from the position given by method_33571.
    */
   private void updateAim(class_310 client) {
      if (this.active && client.field_1765 != null) {
         boolean aiming = false;
         if (client.field_1765.method_17783() == class_239.class_240.field_1331) {
            aiming = true;
         } else if (client.field_1765.method_17783() == class_239.class_240.field_1332) {
            double distance = client.field_1765.method_17784().method_1022(client.field_1724.method_33571());
            if (distance < 3.0) {
               aiming = true;
            }
         }

         if (aiming && !this.aimingAtTarget) {
            // If the hand from method_6058 is field_5810, the arm is the opposite of method_6068's
            // value; otherwise it is method_6068's value itself.
            class_1306 arm = client.field_1724.method_6058() == class_1268.field_5810
                    ? (client.field_1724.method_6068() == class_1306.field_6182
                        ? class_1306.field_6183
                        : class_1306.field_6182)
                    : client.field_1724.method_6068();
            ArmAnimator.getInstance().kickSway(arm);
         }

         this.aimingAtTarget = aiming;
      } else {
         // Clearing this while inactive lets the next activation kick sway again if a target is
         // already in view.
         this.aimingAtTarget = false;
      }
   }

   private void applyClip(class_310 client, class_1799 stack, class_1268 hand, int planStage) {
      AnimationClip clip = this.resolveClip(client, stack, hand, planStage);
      if (clip != null) {
         // Because of this comparison, calling applyClip every tick restarts playback only when
         // clip, stage or hand differs from the last start.
         if (this.activeClip != clip || this.activeStage != planStage || this.activeHand != hand) {
            ActionResolver.prepareHand(client, hand);
            // A suppressed clip plays with a null arm; otherwise the arm comes from
            // ActionResolver.resolveArm.
            if (ActionResolver.isClipSuppressed(client, clip, 0.0F)) {
               ActionResolver.controller.setArm((class_1306)null);
            } else {
               class_1306 arm = ActionResolver.resolveArm(client, hand);
               ActionResolver.controller.setArm(arm);
            }

            ActionResolver.controller.setRunning(false);
            // The speed is the reciprocal of speedScale, which is floored at 0.01: a speedScale of
            // 2 gives 0.5, and 0 or a negative value gives 100.
            float speed = 1.0F / Math.max(0.01F, ActionResolver.speedScale);
            boolean additive = AnimationLookup.isAdditiveEnabled();
            ActionResolver.controller.play(clip, speed, additive, clip.isHoldLastFrame());
            this.activeClip = clip;
            this.activeStage = planStage;
            this.activeHand = hand;
         }
      }
   }

   /**
    * Forgetting the active clip means the next applyClip starts playback even if it gets the same
    * clip, stage and hand.
    */
   private void reset() {
      ActionResolver.controller.setRunning(false);
      ActionResolver.controller.stop();
      ActionResolver.clearActiveClip();
      this.activeClip = null;
      this.activeStage = 0;
      this.activeHand = null;
   }

   /**
    * A per-item custom clip comes first; otherwise stages 1 and 2 use ActionResolver's stage
    * clips, stage 3 is looked up by name, and any other stage gives null.
    */
   private AnimationClip resolveClip(class_310 client, class_1799 stack, class_1268 hand, int stage) {
      AnimationClip custom = this.findCustomClip(client, stack, hand, stage);
      if (custom != null) {
         return custom;
      } else if (stage == 1) {
         return ActionResolver.stage1Clip;
      } else if (stage == 2) {
         return ActionResolver.stage2Clip;
      } else {
         return stage == 3 ? ActionResolver.resolveClipByName(StringDecoder.decode(2087), client, hand) : null;
      }
   }

   /**
    * Only the first entry that passes isSwingType decides the result; a null or blank path for the
    * stage returns null without checking later entries.
    */
   private AnimationClip findCustomClip(class_310 client, class_1799 stack, class_1268 hand, int stage) {
      label77:
      {
         if (stack != null && !stack.method_7960()) {
            List<PunchyTuningConfig.CustomAnimationEntry> entries = CustomAnimationRegistry.getEntries(stack);
            if (entries != null && !entries.isEmpty()) {
               Iterator iterator = entries.iterator();

               while(true) {
                  while(true) {
                     if (!iterator.hasNext()) {
                        break label77;
                     }

                     PunchyTuningConfig.CustomAnimationEntry entry = (PunchyTuningConfig.CustomAnimationEntry)iterator.next();
                     if (isSwingType(entry)) {
                        String customPath;
                        switch (stage) {
                           case 1:
                              customPath = entry.stage_1;
                              break;
                           case 2:
                              customPath = entry.stage_2;
                              break;
                           case 3:
                              customPath = entry.stage_3;
                              break;
                           default:
                              customPath = null;
                        }

                        if (customPath != null && !customPath.isBlank()) {
                           // A cached clip is reused; otherwise the clip is loaded from the path.
                           AnimationClip cached = ActionResolver.findCachedClip(customPath);
                           if (cached != null) {
                              return cached;
                           }

                           return ActionResolver.loadClip(customPath, client, hand);
                        }

                        return null;
                     }
                  }
               }
            } else {
               return null;
            }
         } else {
            return null;
         }
      }

      return null;
   }

   /**
    * With no player, it returns stage 1 with an Integer.MAX_VALUE limit and a distance of 0.
    */
   private PunchAnimator2.ClipPlan planStage(class_310 client, class_1799 stack) {
      if (client != null && client.field_1724 != null) {
         int durability = stack.method_7935(client.field_1724);
         int damage = client.field_1724.method_6014() + 1;
         // Clamped at zero, so a damage larger than method_7935's value gives remaining 0 and
         // stage 1.
         int remaining = Math.max(0, durability - damage);
         int one = 10;
         int two = 20;
         int three = 30;
         if (remaining < one) {
            return new PunchAnimator2.ClipPlan(1, remaining, three, false);
         } else {
            return remaining < two ? new PunchAnimator2.ClipPlan(2, remaining, three, false) : new PunchAnimator2.ClipPlan(3, remaining, three, false);
         }
      } else {
         return new PunchAnimator2.ClipPlan(1, 0, Integer.MAX_VALUE, false);
      }
   }

   /**
    * The order is: a tagged clip from the entry looked up for the stack in this hand, then
    * ActionResolver.fallbackClip, then a clip looked up by name.
    */
   private AnimationClip resolveDefaultClip(class_310 client, class_1268 hand) {
      if (client != null && client.field_1724 != null) {
         class_1799 stack = client.field_1724.method_5998(hand);
         PunchyTuningConfig.CustomAnimationEntry
                 entry = AnimationLookup.lookupEntry(stack, StringDecoder.decode(2067));
         AnimationClip tagged = this.resolveTaggedClip(stack, hand, client, entry);
         if (tagged != null) {
            return tagged;
         }

         AnimationClip fallback = ActionResolver.fallbackClip;
         if (fallback != null) {
            return fallback;
         } else {
            AnimationClip idle = ActionResolver.resolveClipByName(StringDecoder.decode(2106), client, hand);
            return idle;
         }
      } else {
         return null;
      }
   }

   private AnimationClip resolveTaggedClip(
           class_1799 stack, class_1268 hand, class_310 client, PunchyTuningConfig.CustomAnimationEntry entry
   ) {
      if (stack != null && !stack.method_7960()) {
         // The stage names act as clip paths; one is picked in rotation by world time and loaded
         // for this hand.
         List<String> customPaths = AnimationLookup.getStageNames(entry);
         if (customPaths.isEmpty()) {
            return null;
         } else {
            long time = this.getWorldTime(client);
            int index = this.pickRotationIndex(time, customPaths.size());
            return ActionResolver.loadClip(customPaths.get(index), client, hand);
         }
      } else {
         return null;
      }
   }

   // Cycles through the clips; starts over when calls are more than 30 ticks apart or the count changes.
   private int pickRotationIndex(long time, int count) {
      if (count <= 1) {
         return 0;
      } else {
         // Example with count 3 and calls at times 100, 110 and 120: they return 0, 1 and 2, and a
         // call at 130 wraps to 0. A call at 200 is more than 30 after the last one, so it starts
         // over at 0.
         if (this.lastSelectTime < 0L || time - this.lastSelectTime > 30L || count != this.lastCount) {
            this.rotationIndex = 0;
         }

         // Keeps the index in range even if the stored value is out of bounds.
         if (this.rotationIndex < 0 || this.rotationIndex >= count) {
            this.rotationIndex = 0;
         }

         int index = this.rotationIndex;
         this.rotationIndex = (this.rotationIndex + 1) % count;
         this.lastSelectTime = time;
         this.lastCount = count;
         return index;
      }
   }

   /**
    * Unlike applyClip, this always restarts the controller, skips prepareHand and the suppression
    * check, uses getClipDuration as the speed and calls the three-argument play.
    */
   private void playClip(class_310 client, class_1268 hand, AnimationClip clip) {
      class_1306 arm = ActionResolver.resolveArm(client, hand);
      ActionResolver.controller.setArm(arm);
      ActionResolver.controller.setRunning(false);
      float speed = ActionResolver.getClipDuration(clip);
      boolean additive = AnimationLookup.isAdditiveEnabled();
      ActionResolver.controller.play(clip, speed, additive);
   }

   /**
    * The stack from method_6047 is checked first and maps to field_5808, then the stack from
    * method_6079 maps to field_5810; if neither is animatable, the result is null.
    */
   private class_1268 getSwingHand(class_310 client) {
      return this.isHoldingAnimatable(client.field_1724.method_6047())
              ? class_1268.field_5808
              : (this.isHoldingAnimatable(client.field_1724.method_6079()) ? class_1268.field_5810 : null);
   }

   /**
    * The tests run in order: a class_1835 item gives false, a swing-type custom entry gives true,
    * any other custom entry gives false, and otherwise the stack is animatable if method_7976 is
    * field_8951 or it carries animatedItemTag.
    */
   public static boolean isAnimatable(class_1799 stack) {
      if (stack != null && !stack.method_7960()) {
         return stack.method_7909() instanceof class_1835
                 ? false
                 : (hasCustomAnimation(stack)
                 ? true
                 : (CustomAnimationRegistry.getCustomEntry(stack) != null
                 ? false
                 : (stack.method_7976() == class_1839.field_8951 ? true : stack.method_31573(animatedItemTag))));
      } else {
         return false;
      }
   }

   /**
    * True as soon as any registered entry passes isSwingType; false when there are no entries or
    * none match.
    */
   private static boolean hasCustomAnimation(class_1799 stack) {
      List<PunchyTuningConfig.CustomAnimationEntry> entries = CustomAnimationRegistry.getEntries(stack);
      if (entries != null && !entries.isEmpty()) {
         Iterator iterator = entries.iterator();

         PunchyTuningConfig.CustomAnimationEntry entry;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            entry = (PunchyTuningConfig.CustomAnimationEntry)iterator.next();
         } while(!isSwingType(entry));

         return true;
      } else {
         return false;
      }
   }

   private static boolean isSwingType(PunchyTuningConfig.CustomAnimationEntry entry) {
      // The type is trimmed and lowercased with Locale.ROOT, three substrings are replaced, and
      // the result must equal one decoded constant exactly; a null or blank type gives false.
      if (entry != null && entry.type != null && !entry.type.isBlank()) {
         String type = entry.type.trim().toLowerCase(Locale.ROOT)
                 .replace(StringDecoder.decode(195), StringDecoder.decode(3))
                 .replace(StringDecoder.decode(171), StringDecoder.decode(3))
                 .replace(StringDecoder.decode(205), StringDecoder.decode(3));
         return StringDecoder.decode(2992).equals(type);
      } else {
         return false;
      }
   }

   private long getWorldTime(class_310 client) {
      // With no world the time is 0, which pickRotationIndex treats like any other time.
      return client.field_1687 == null ? 0L : client.field_1687.method_8510();
   }

   private boolean isHoldingAnimatable(class_1799 stack) {
      return isAnimatable(stack);
   }

   /**
    * Result of planStage: the chosen stage plus the distance, limit and forced values that
    * updateSwing checks before applying the stage.
    */
   static class ClipPlan {
      final int stage;
      final int distance;
      final int limit;
      final boolean forced;

      ClipPlan(int stage, int distance, int limit, boolean forced) {
         this.stage = stage;
         this.distance = distance;
         this.limit = limit;
         this.forced = forced;
      }
   }
}
