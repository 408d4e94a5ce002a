/*
 * Lets key and mouse bindings change the selected hotbar slot to particular items, and draws a
 * 16-block circle around the player while class_1802.field_8450 is in either hand. Key and mouse
 * events run the same four bindings on press. pearlKey and fireChargeKey call swapFromInventory,
 * which matches by item alone. swapKey and pearlSwapKey call swapToHotbar, which also matches the
 * colour-stripped display name. Every handler does nothing outside a world. While
 * ServerUtils.isInQueue is true, the module sends a chat notice, plays registerSound and switches
 * itself off instead of acting.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.awt.Color;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;

import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.auction.InventoryUtil;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.RenderUtil2;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.util2.ServerUtils;

import strings.StringDecoder;

public class ItemSwapper extends Module {
   private static final String firstItemName = StringDecoder.decode(1085);
   private static final String secondItemName = StringDecoder.decode(1084);
   private final KeyBindSetting pearlKey = new KeyBindSetting(StringDecoder.decode(1080), new ChargeState(-1, false));
   private final KeyBindSetting fireChargeKey = new KeyBindSetting(StringDecoder.decode(1081), new ChargeState(-1, false));
   private final KeyBindSetting swapKey = new KeyBindSetting(StringDecoder.decode(1082), new ChargeState(-1, false));
   private final KeyBindSetting pearlSwapKey = new KeyBindSetting(StringDecoder.decode(1083), new ChargeState(-1, false));

   public ItemSwapper() {
      super(StringDecoder.decode(1079), ModuleCategory.MISC);
   }

   @Override
   public void onEnable() {
      // Outside a world the flag is cleared without calling super.onEnable. The queue case does
      // the same after its notice and sound, so the module does not stay on in either state.
      if (this.isNotInWorld()) {
         this.enabled = false;
         return;
      } else if (ServerUtils.isInQueue()) {
         ChatUtil.sendMessage(class_124.field_1061 + "RwHelper не работает на Funtime сервере!");
         this.registerSound();
         this.enabled = false;
      } else {
         super.onEnable();
      }
   }

   @EventHandler
   public void onRender(RenderStates.MatrixState matrixStackStage) {
      // Drawing happens only when neither the out-of-world nor the queue branch applies; both of
      // those branches are empty.
      if (this.isNotInWorld()) {
      } else if (ServerUtils.isInQueue()) {
      } else {
         class_1799 mainHand = MinecraftClient.field_1724.method_6047();
         class_1799 offHand = MinecraftClient.field_1724.method_6079();
         if (mainHand.method_7909() == class_1802.field_8450 || offHand.method_7909() == class_1802.field_8450) {
            class_243 playerPos = MinecraftClient.field_1724.method_19538();

            double range = 16;
            boolean playersInRange = false;

            for(class_1657 player : MinecraftClient.field_1687.method_18456()) {
               // method_5858 is compared with range squared. Another player 15 blocks away gives
               // 225 against 256 and turns the circle green, and the loop stops at the first such
               // player.
               if (player != MinecraftClient.field_1724 && !((double)player.method_5858(MinecraftClient.field_1724) > range * range)) {
                  playersInRange = true;
                  break;
               }
            }

            Color color = playersInRange ? new Color(0, 255, 0, 255) : new Color(255, 0, 0, 255);
            RenderUtil2.drawCircle(matrixStackStage.getMatrices(), playerPos, range, color);
         }
      }
   }

   @EventHandler
   public void onKey(IntTriple keyInputEvent) {
      // A non-null MinecraftClient.field_1755 suppresses every binding.
      if (this.isNotInWorld()) {
      } else if (MinecraftClient.field_1755 != null) {
      } else if (ServerUtils.isInQueue()) {
         ChatUtil.sendMessage(class_124.field_1061 + "RwHelper не работает на Funtime сервере!");
         this.registerSound();
         this.toggle();
      } else {
         // Only an action value of 1 is handled. Each binding is tested on its own, so a key bound
         // to two actions fires both, in the order below.
         if (keyInputEvent.getSecond() == 1) {
            if (this.pearlKey.getValue().matchesValue(keyInputEvent.getFirst())) {
               this.swapFromInventory(class_1802.field_8450, StringDecoder.decode(1080));
            }

            if (this.fireChargeKey.getValue().matchesValue(keyInputEvent.getFirst())) {
               this.swapFromInventory(class_1802.field_8498, StringDecoder.decode(1081));
            }

            if (this.swapKey.getValue().matchesValue(keyInputEvent.getFirst())) {
               this.swapCustomItem();
            }

            if (this.pearlSwapKey.getValue().matchesValue(keyInputEvent.getFirst())) {
               this.swapToHotbar(class_1802.field_8450, StringDecoder.decode(1084), StringDecoder.decode(1083));
            }
         }

      }
   }

   @EventHandler
   public void onMouse(IntPair eventMouse) {
      if (this.isNotInWorld()) {
      } else if (MinecraftClient.field_1755 != null) {
      } else if (ServerUtils.isInQueue()) {
         ChatUtil.sendMessage(class_124.field_1061 + "RwHelper не работает на Funtime сервере!");
         this.registerSound();
         this.toggle();
      } else {
         // Same flow as onKey, except that buttons are compared with matchesResolvedValue.
         if (eventMouse.getSecond() == 1) {
            if (this.pearlKey.getValue().matchesResolvedValue(eventMouse.getFirst())) {
               this.swapFromInventory(class_1802.field_8450, StringDecoder.decode(1080));
            }

            if (this.fireChargeKey.getValue().matchesResolvedValue(eventMouse.getFirst())) {
               this.swapFromInventory(class_1802.field_8498, StringDecoder.decode(1081));
            }

            if (this.swapKey.getValue().matchesResolvedValue(eventMouse.getFirst())) {
               this.swapCustomItem();
            }

            if (this.pearlSwapKey.getValue().matchesResolvedValue(eventMouse.getFirst())) {
               this.swapToHotbar(class_1802.field_8450, StringDecoder.decode(1084), StringDecoder.decode(1083));
            }
         }

      }
   }

   private void swapCustomItem() {
      // Looks for class_1802.field_8207 whose stripped name equals StringDecoder.decode(1085).
      this.swapToHotbar(class_1802.field_8207, StringDecoder.decode(1085), StringDecoder.decode(1082));
   }

   /**
    * There are three outcomes, each with a chat message: no match, the match already selected, or
    * field_7545 set to the found slot.
    */
   private void swapToHotbar(class_1792 item, String name, String nameTranslate) {
      int slot = this.findHotbarSlot(item, name);
      String displayName = class_1074.method_4662(nameTranslate);
      if (slot == -1) {
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1061 + displayName + class_124.field_1068 + " не найден!");
      } else if (MinecraftClient.field_1724.method_31548().field_7545 == slot) {
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1054 + displayName + class_124.field_1068 + " уже свапнут!");
      } else {
         MinecraftClient.field_1724.method_31548().field_7545 = slot;
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1060 + displayName + class_124.field_1068 + " свапнут!");
      }
   }

   /**
    * Scans hotbar indices 0 to 8 and returns the first stack that is the item and whose name, with
    * colour codes removed, equals name exactly; returns -1 when none matches.
    */
   private int findHotbarSlot(class_1792 item, String name) {
      for(int i = 0; i < 9; ++i) {
         class_1799 stack = MinecraftClient.field_1724.method_31548().method_5438(i);
         if (stack.method_31574(item) && name.equals(this.stripColors(stack.method_7964().getString()))) {
            return i;
         }
      }

      return -1;
   }

   // Removes '§' and '&' colour and format codes
   private String stripColors(String text) {
      // A null name yields the StringDecoder.decode(3) value instead of throwing.
      if (text == null) {
         return StringDecoder.decode(3);
      } else {
         StringBuilder builder = new StringBuilder(text.length());
         boolean skipNext = false;

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (skipNext) {
               skipNext = false;
            } else if ((c == 167 || c == '&') && i + 1 < text.length()) {
               char code = Character.toUpperCase(text.charAt(i + 1));
               if ((code < '0' || code > '9') && (code < 'A' || code > 'F') && (code < 'K' || code > 'O') && code != 'R') {
                  builder.append(c);
               } else {
                  skipNext = true;
               }
            } else {
               builder.append(c);
            }
         }

         return builder.toString();
      }
   }

   private void swapFromInventory(class_1792 item, String nameTranslate) {
      // Unlike swapToHotbar, the slot comes from InventoryUtil.findHotbarSlot by item alone, with
      // no name check; the messages and the slot change are the same.
      int slot = InventoryUtil.findHotbarSlot(item);
      String displayName = class_1074.method_4662(nameTranslate);
      if (slot == -1) {
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1061 + displayName + class_124.field_1068 + " не найден!");
      } else if (MinecraftClient.field_1724.method_31548().field_7545 == slot) {
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1054 + displayName + class_124.field_1068 + " уже свапнут!");
      } else {
         MinecraftClient.field_1724.method_31548().field_7545 = slot;
         ChatUtil.sendMessage(class_124.field_1068 + "Предмет " + class_124.field_1060 + displayName + class_124.field_1068 + " свапнут!");
      }
   }
}
