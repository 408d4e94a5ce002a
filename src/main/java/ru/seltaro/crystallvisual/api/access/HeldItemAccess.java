/*
 * Declares get and set for main-hand and off-hand equip progress, plus setters that replace the
 * stack held in each hand.
 */
package ru.seltaro.crystallvisual.api.access;

import net.minecraft.class_1799;

public interface HeldItemAccess {

    float getEquippedProgressMainHand();

    void setEquippedProgressMainHand(float equippedProgressMainHand);

    float getEquippedProgressOffHand();

    void setEquippedProgressOffHand(float equippedProgressOffHand);

    void setItemStackMainHand(class_1799 stack);

    void setItemStackOffHand(class_1799 stack);

}
