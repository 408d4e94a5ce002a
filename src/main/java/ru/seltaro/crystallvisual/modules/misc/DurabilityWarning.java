/*
 * Warns through ArmorWarningsHud when an enabled armour slot or a matching hand item falls to a
 * durability percentage at or below the threshold setting. Enabling and disabling the module also
 * switch the HUD element's own setting on and off. On every 20th in-world tick, onTick runs
 * checkSlot for the four armour slots and then checkHands, and both lead into warnIfLow. The three
 * five-element arrays share one index: 0 to 3 are the armour slots, 4 is the hand check, and
 * updateItemState clears an index whenever a different item shows up there.
 */
package ru.seltaro.crystallvisual.modules.misc;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.hud.ArmorWarningsHud;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

import strings.StringDecoder;

public class DurabilityWarning extends Module {
   /**
    * Percentage at or below which a warning fires; the default is 50, the range 1 to 70 in steps
    * of 1.
    */
   private final FloatRangeSetting durabilityThreshold = new FloatRangeSetting(StringDecoder.decode(1041), 50.0F, 1.0F, 70.0F, 1.0F);
   /**
    * Seconds between repeated warnings for one slot while onlyOnce is off.
    */
   private final FloatRangeSetting warnDelay = new FloatRangeSetting(StringDecoder.decode(1042), 15.0F, 1.0F, 120.0F, 1.0F);
   private final BooleanSetting onlyOnce = new BooleanSetting(StringDecoder.decode(1043), Boolean.valueOf(false));
   private final BooleanSetting warnHelmet = new BooleanSetting(StringDecoder.decode(1044), Boolean.valueOf(true));
   private final BooleanSetting warnChestplate = new BooleanSetting(StringDecoder.decode(1045), Boolean.valueOf(true));
   private final BooleanSetting warnLeggings = new BooleanSetting(StringDecoder.decode(1046), Boolean.valueOf(true));
   private final BooleanSetting warnBoots = new BooleanSetting(StringDecoder.decode(1047), Boolean.valueOf(true));
   private final BooleanSetting warnOffhand = new BooleanSetting(StringDecoder.decode(1048), Boolean.valueOf(true));
   private final long[] lastWarnTimes = new long[5];
   private final String[] lastItemKeys = new String[5];
   private final boolean[] warned = new boolean[5];
   private int tickCounter;

   public DurabilityWarning() {
      super(StringDecoder.decode(1040), ModuleCategory.MISC);
   }

   @Override
   public void onEnable() {
      super.onEnable();
      this.setHudVisible(true);
   }

   @Override
   public void onDisable() {
      super.onDisable();
      this.setHudVisible(false);
   }

   private void setHudVisible(boolean visible) {
      HudManager hudManager = CrystallVisual.getInstance().getHudManager();
      if (hudManager == null) {
         return;
      }

      ArmorWarningsHud armorWarnings = hudManager.getElement(ArmorWarningsHud.class);
      if (armorWarnings == null) {
         return;
      }

      BooleanSetting setting = hudManager.getSettingFor(armorWarnings);
      // Returning when the setting already holds the wanted value avoids pushing the same state to
      // the element again.
      if (setting == null || setting.getValue() == visible) {
         return;
      }

      setting.setValue(Boolean.valueOf(visible));
      hudManager.setElementEnabled(setting, visible, 0.0F, 0.0F);
   }

   @EventHandler
   private void onTick(EmptyToggle clientTickEvent) {
      // Because of short-circuiting, the counter advances only while in a world, so the checks run
      // on every 20th in-world tick.
      if (this.isNotInWorld() || ++this.tickCounter % 20 != 0) {
         return;
      }

      this.checkSlot(3, this.warnHelmet.getValue().booleanValue(), StringDecoder.decode(1049));
      this.checkSlot(2, this.warnChestplate.getValue().booleanValue(), StringDecoder.decode(1050));
      this.checkSlot(1, this.warnLeggings.getValue().booleanValue(), StringDecoder.decode(1051));
      this.checkSlot(0, this.warnBoots.getValue().booleanValue(), StringDecoder.decode(1052));
      this.checkHands();
   }

   private void checkSlot(int slot, boolean enabled, String name) {
      if (!enabled) {
         return;
      }

      class_1799 stack = MinecraftClient.field_1724.method_31548().field_7548.get(slot);
      // Slot 2 is skipped entirely while it holds class_1802.field_8833.
      if (slot == 2 && stack.method_31574(class_1802.field_8833)) {
         return;
      }

      this.warnIfLow(stack, slot, name);
   }

   private void checkHands() {
      if (!this.warnOffhand.getValue().booleanValue()) {
         return;
      }

      class_1799 mainHand = MinecraftClient.field_1724.method_6047();
      class_1799 offHand = MinecraftClient.field_1724.method_6079();
      // The main hand wins: if it holds class_1802.field_8255, the off hand is not checked. Both
      // hands share index 4 in the state arrays.
      if (mainHand.method_31574(class_1802.field_8255)) {
         this.warnIfLow(mainHand, 4, StringDecoder.decode(1053));
      } else if (offHand.method_31574(class_1802.field_8255)) {
         this.warnIfLow(offHand, 4, StringDecoder.decode(1053));
      }
   }

   private void warnIfLow(class_1799 stack, int slot, String name) {
      if (stack.method_7960() || !stack.method_7963()) {
         return;
      }

      // This runs before the damage checks, so a newly seen item starts with cleared timers even
      // when it is at full durability.
      this.updateItemState(stack, slot);
      int maxDamage = stack.method_7936();
      if (maxDamage <= 0) {
         return;
      }

      int currentDamage = stack.method_7919();
      // Remaining durability as a rounded percentage. For example, maxDamage 363 and currentDamage
      // 200 give 16300 / 363 ≈ 44.9, rounded to 45, which warns under the default threshold of 50.
      int durability = Math.round((float)(maxDamage - currentDamage) * 100.0F / (float)maxDamage);
      if ((float)durability > this.durabilityThreshold.getValue()) {
         return;
      }

      if (this.onlyOnce.getValue() && this.warned[slot]) {
         return;
      }

      long now = System.currentTimeMillis();
      // The delay is rounded to whole seconds with a floor of 1, so 15.0 gives 15000 ms. A
      // lastWarnTimes entry of zero lets the first warning through at once.
      long cooldown = Math.max(1L, Math.round(this.warnDelay.getValue())) * 1000L;
      if (!this.onlyOnce.getValue() && now - this.lastWarnTimes[slot] < cooldown) {
         return;
      }

      this.lastWarnTimes[slot] = now;
      this.warned[slot] = true;
      ArmorWarningsHud.addWarning("Предмет скоро сломается: " + name + " (" + durability + "%)");
   }

   private void updateItemState(class_1799 stack, int slot) {
      // Damage is not part of the key, so the same item wearing down keeps its timer and warned
      // flag. Only a change of item, max damage or name resets them.
      String key = stack.method_7909() + "|" + stack.method_7936() + "|" + stack.method_7964().getString();
      if (key.equals(this.lastItemKeys[slot])) {
         return;
      }

      this.lastItemKeys[slot] = key;
      this.lastWarnTimes[slot] = 0L;
      this.warned[slot] = false;
   }
}
