/*
 * Edge-triggered on HandOffsetCalc's break flag, it persists the action on the main hand once when
 * breaking begins and stops the same action once when it ends. Ticks in between send nothing.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_310;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;

/**
 * Keeps the looping mining action on the main hand while a block is being broken.
 */
public class MiningState {
    private boolean mining;

    public void tick(class_310 client) {
        // A missing client or player counts as not breaking, so a running action is stopped when
        // the player goes away.
        boolean breaking = client != null && client.field_1724 != null && HandOffsetCalc.isBreaking();
        if (breaking && !mining) {
            HandAnimationController.persistAction(class_1268.field_5808, StringDecoder.decode(1999), Boolean.TRUE);
        } else if (!breaking && mining) {
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(1999));
        }
        mining = breaking;
    }
}
