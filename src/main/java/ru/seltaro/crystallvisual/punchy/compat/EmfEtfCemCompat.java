/*
 * Tracks which held-proxy models the loaded packs replace, so callers can turn off this mod's own
 * motion for those models. onResourceReload clears the set and, when either of two mod ids is
 * loaded, probes for one .jem file per target. disableProxyPhysics answers from that set until the
 * next reload, and resolveChestTarget maps a block onto the target it uses.
 */
package ru.seltaro.crystallvisual.punchy.compat;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_4739;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

/**
 * With the entity-model mod loaded, a resource pack may replace the models of the chest, the
 * enchanting table book or the piston with its own (CEM files). The held proxies then keep those
 * models still, because this mod's lid, page and head motion would fight the pack's animation.
 * Which models a pack replaces is checked on every resource reload.
 */
public final class EmfEtfCemCompat {
   public enum ProxyPhysicsTarget {
      CHEST("chest"),
      ENCHANTING_TABLE("book"),
      PISTON("piston");

      /**
       * This is the file base name that is probed, not the enum name; ENCHANTING_TABLE looks for
       * book.jem.
       */
      private final String modelName;

      ProxyPhysicsTarget(String modelName) {
         this.modelName = modelName;
      }
   }

   private static final String CEM_NAMESPACE = "minecraft";
   private static final String CEM_FOLDER = "optifine/cem/";
   private static final String CEM_EXTENSION = ".jem";
   /**
    * Mutable shared state: only onResourceReload writes it and disableProxyPhysics reads it, so it
    * reports nothing replaced before the first reload.
    */
   private static final Set<ProxyPhysicsTarget> replaced = EnumSet.noneOf(ProxyPhysicsTarget.class);

   private EmfEtfCemCompat() {
   }

   private static boolean isAvailable() {
      return PlatformServices.modInfo != null
            && (PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3312)) || PlatformServices.modInfo.isModLoaded(StringDecoder.decode(3313)));
   }

   /**
    * Records which targets the loaded packs replace. Without the mod nothing is replaced.
    */
   public static void onResourceReload(class_3300 manager) {
      // The set is cleared before any early return, so a reload with no manager or without the mod
      // leaves nothing marked replaced.
      replaced.clear();
      if (manager == null || !isAvailable()) {
         return;
      }
      for (ProxyPhysicsTarget target : ProxyPhysicsTarget.values()) {
         // For example, PISTON resolves to minecraft:optifine/cem/piston.jem.
         class_2960 id = class_2960.method_60655(CEM_NAMESPACE, CEM_FOLDER + target.modelName.toLowerCase(Locale.ROOT) + CEM_EXTENSION);
         try {
            // Only the presence of the file is checked. A lookup that throws counts as not
            // replaced, and the loop moves on to the next target.
            if (manager.method_14486(id).isPresent()) {
               replaced.add(target);
            }
         } catch (RuntimeException ignored) {
         }
      }
   }

   public static boolean disableProxyPhysics(ProxyPhysicsTarget target) {
      // A null target gives false.
      return target != null && replaced.contains(target);
   }

   /**
    * Chest-like blocks use the chest model; other blocks have no proxy model.
    */
   public static ProxyPhysicsTarget resolveChestTarget(class_2248 block) {
      return block instanceof class_4739 ? ProxyPhysicsTarget.CHEST : null;
   }
}
