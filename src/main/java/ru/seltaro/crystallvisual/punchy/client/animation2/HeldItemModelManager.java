/*
 * Keeps the loaded ItemPart list and decides, for a given stack, whether a custom part model is
 * drawn for a held item. A single shared instance is reached through getInstance. reloadResources
 * rebuilds the part list from a resource manager, initialize runs the resolver, animation and pose
 * registry updates in a fixed order, and renderItem looks up a matching part and hands it to
 * ItemPartRenderer. Per-hand Matrix4f transforms live in a static map apart from the instance and
 * are always stored and returned as copies. reloadResources, initialize, hasCustomModel and
 * renderItem do no work, or return false, while PunchyConfig.disableResourcePackModelParts() is
 * true.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.joml.Matrix4f;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class HeldItemModelManager {
   private static final HeldItemModelManager INSTANCE = new HeldItemModelManager();
   /**
    * Static, so every caller in the process shares it. EnumMap rejects null keys, which is why
    * each accessor below checks hand first. It holds at most one matrix per hand value.
    */
   private static final EnumMap<class_1306, Matrix4f> transforms = new EnumMap<>(class_1306.class);
   /**
    * Filled only by reloadResources. List order matters because findPart keeps the first matching
    * non-conditional part.
    */
   private final List<ItemPart> parts = new ArrayList<>();
   private final ArmPoseRegistry armPoses = new ArmPoseRegistry();
   private final AttachmentRegistry attachments = new AttachmentRegistry();

   private HeldItemModelManager() {
   }

   public static HeldItemModelManager getInstance() {
      return INSTANCE;
   }

   /**
    * Passing a null transform clears that hand instead of storing null.
    */
   public static void setTransform(class_1306 hand, Matrix4f transform) {
      if (hand == null) {
         return;
      }
      if (transform == null) {
         transforms.remove(hand);
         return;
      }
      // The matrix is copied, so later changes the caller makes to its own matrix do not affect
      // the stored one.
      transforms.put(hand, new Matrix4f(transform));
   }

   public static Matrix4f getTransform(class_1306 hand) {
      if (hand == null) {
         return null;
      }
      Matrix4f transform = transforms.get(hand);
      // A copy is returned so callers can mutate it freely. The result is null when no transform
      // is set for the hand.
      return transform == null ? null : new Matrix4f(transform);
   }

   public static void clearTransform(class_1306 hand) {
      if (hand == null) {
         return;
      }
      transforms.remove(hand);
   }

   public void reloadResources(class_3300 manager) {
      if (PunchyConfig.disableResourcePackModelParts()) {
         return;
      }

      // The list is cleared first so parts from an earlier resource set do not linger. When the
      // config flag is set, the early return above leaves the old list untouched.
      parts.clear();
      parts.addAll(ItemPart.loadAll(manager));
      // Each part reloads from the same manager only after the whole list has been built.
      for (ItemPart part : parts) {
         part.reload(manager);
      }
   }

   public void initialize(class_310 client) {
      if (PunchyConfig.disableResourcePackModelParts()) {
         return;
      }

      ActionResolver.update(client);
      HandAnimationController.updateAnimations(client);
      armPoses.initialize(client);
      attachments.initialize(client);
   }

   ArmPoseRegistry.ArmPose getArmPose(class_1306 arm, float partialTick) {
      return armPoses.get(arm, partialTick);
   }

   AttachmentRegistry.AttachmentPose getAttachmentPose(class_1306 hand, float partialTick) {
      return attachments.get(hand, partialTick);
   }

   /**
    * True when findPart gives a part whose hasModel is true. Failing that, it is true when any
    * override parsed from the stack's animation JSON reports hidesVanilla.
    */
   public boolean hasCustomModel(class_1799 stack) {
      if (PunchyConfig.disableResourcePackModelParts()) {
         return false;
      }

      if (stack == null || stack.method_7960()) {
         return false;
      }
      ItemPart part = findPart(stack);
      if (part != null && part.hasModel()) {
         return true;
      }

      JsonElement animElement = CustomAnimationRegistry.getAnimationJson(stack);
      if (animElement == null) {
         return false;
      }
      Map<String, ItemPart.Override> overrides = ItemPart.parseOverrides(animElement);
      // Null overrides are skipped. An empty override map falls through to false.
      for (ItemPart.Override override : overrides.values()) {
         if (override != null && override.hidesVanilla()) {
            return true;
         }
      }

      return false;
   }

   public boolean renderItem(
      class_1799 stack,
      class_746 player,
      class_1306 arm,
      class_4587 poseStack,
      class_4597 bufferSource,
      int packedLight,
      float partialTick,
      boolean allowAnimation
   ) {
      if (PunchyConfig.disableResourcePackModelParts()) {
         return false;
      }

      if (stack == null || stack.method_7960() || player == null || arm == null) {
         return false;
      }
      // hidesVanillaModel is true when conditional parts match the stack's ids but none of them
      // matches the stack itself. That case ends here with false.
      if (this.hidesVanillaModel(stack)) {
         return false;
      }

      ItemPart part = findPart(stack);
      if (part == null) {
         return false;
      }
      return ItemPartRenderer.render(part, stack, player, arm, poseStack, bufferSource, packedLight, partialTick, allowAnimation);
   }

   // A conditional part that matches wins; if conditional parts exist but none matches, nothing is used.
   ItemPart findPart(class_1799 stack) {
      if (stack == null || stack.method_7960()) {
         return null;
      }

      // Remembers only the first non-conditional match in list order; later non-conditional
      // matches are ignored.
      ItemPart fallback = null;
      boolean sawConditional = false;
      for (ItemPart candidate : this.parts) {
         if (candidate == null || !matchesItemIds(stack, candidate.getItemIds())) {
            continue;
         }
         if (candidate.isConditional()) {
            sawConditional = true;
            if (candidate.matches(stack)) {
               return candidate;
            }
            continue;
         }
         if (fallback != null) {
            continue;
         }
         fallback = candidate;
      }

      // Example: parts [A plain, B conditional] both match the item id and B.matches fails.
      // sawConditional is true, so the result is null even though A exists.
      if (sawConditional) {
         return null;
      }

      return fallback;
   }

   /**
    * Compares against the string form of the class_2960 id that class_7923.field_41178 gives for
    * the stack's item. A null or empty itemIds list never matches, and the first entry that
    * matches returns true.
    */
   static boolean matchesItemIds(class_1799 stack, List<String> itemIds) {
      if (stack == null || stack.method_7960()) {
         return false;
      }
      if (itemIds == null || itemIds.isEmpty()) {
         return false;
      }

      class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
      if (id == null) {
         return false;
      }
      String stackId = id.toString();

      for (String raw : itemIds) {
         // Null and blank entries are skipped, and surrounding whitespace is trimmed before
         // parsing.
         if (raw == null || raw.isBlank()) {
            continue;
         }
         String spec = raw.trim();
         // Entries with the tag prefix are matched as item tags, the rest as item ids.
         if (spec.startsWith(StringDecoder.decode(180))) {
            // substring(1) drops the entry's first character. A tag id that method_12829 cannot
            // parse skips the entry rather than failing the whole check.
            class_2960 tagId = class_2960.method_12829(spec.substring(1));
            if (tagId == null) {
               continue;
            }
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
            if (stack.method_31573(tag)) {
               return true;
            }
            continue;
         }

         // Plain entries that do not parse are skipped. The rest are compared through toString of
         // the parsed id against stackId.
         class_2960 explicit = class_2960.method_12829(spec);
         if (explicit == null) {
            continue;
         }
         if (stackId.equals(explicit.toString())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Looks only at conditional parts whose ids match the stack. It returns false at the first one
    * whose matches succeeds, true if some were seen and none matched, and false if none were seen.
    * Example: a single conditional part for the item that does not match gives true.
    */
   boolean hidesVanillaModel(class_1799 stack) {
      if (stack == null || stack.method_7960()) {
         return false;
      }

      boolean sawConditional = false;
      for (ItemPart part : this.parts) {
         if (part == null || !matchesItemIds(stack, part.getItemIds())) {
            continue;
         }
         if (!part.isConditional()) {
            continue;
         }
         sawConditional = true;
         if (part.matches(stack)) {
            return false;
         }
      }

      return sawConditional;
   }
}
