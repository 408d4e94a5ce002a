/*
 * Sends the point the player is looking at to the user sync service when a configured key or mouse
 * button fires. Key and mouse events pass the same gates before the binding is matched: in a
 * world, no screen open, not in panic mode, and a second value of 1. sharePosition then checks the
 * sync manager's setup and session and casts a ray from the player's eye position. It sends the
 * hit location only when the hit result has the compared type.
 */
package ru.seltaro.crystallvisual.module.impl;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.config.SyncManager;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;

public class PositionShareModule extends Module {
    /**
     * Ray length: endPos is eyePos plus lookVec multiplied by 2048.
     */
    private static final double RANGE = 2048.0D;
    private final KeyBindSetting positionBind = new KeyBindSetting(StringDecoder.decode(879), new ChargeState(-1, false));
    /**
     * Value in seconds: default 60, bounds 30 to 120, step 1; getDelayMillis turns 60 into 60000.
     */
    private final FloatRangeSetting delay = new FloatRangeSetting(StringDecoder.decode(880), 60.0F, 30.0F, 120.0F, 1.0F);

    public PositionShareModule() {
        super(StringDecoder.decode(878), ModuleCategory.VISUAL);
    }

    public long getDelayMillis() {
        // The float is multiplied before the cast, so 45.5 gives 45500 and the fraction is kept to
        // the millisecond.
        return (long) (delay.getValue() * 1000.0F);
    }

    @EventHandler
    public void onKeyInput(IntTriple event) {
        if (isNotInWorld() || client.field_1755 != null || CrystallVisual.getInstance().isPanic()) {
            return;
        }
        int action = event.getSecond();
        // Only events whose second value is 1 go on; every other action value is ignored.
        if (action != 1) {
            return;
        }
        // Keyboard events are matched with matchesValue and mouse events below with
        // matchesResolvedValue, both against the same binding.
        if (positionBind.getValue().matchesValue(event.getFirst())) {
            sharePosition();
        }
    }

    @EventHandler
    public void onMouseInput(IntPair event) {
        if (isNotInWorld() || client.field_1755 != null || CrystallVisual.getInstance().isPanic()) {
            return;
        }
        int action = event.getSecond();
        if (action != 1) {
            return;
        }
        if (positionBind.getValue().matchesResolvedValue(event.getFirst())) {
            sharePosition();
        }
    }

    private void sharePosition() {
        CrystallVisual client = CrystallVisual.getInstance();
        SyncManager syncManager = client == null ? null : client.getUserSyncManager();
        // A missing manager, a disabled one or a blank base URL all give the same chat message; an
        // inactive session gets its own message below.
        if (syncManager == null
                || !syncManager.isEnabled()
                || syncManager.getBaseUrl().isBlank()) {
            ChatUtil.sendMessage(class_1074.method_4662(StringDecoder.decode(357)));
            return;
        }
        if (!syncManager.isSessionActive()) {
            ChatUtil.sendMessage(class_1074.method_4662(StringDecoder.decode(364)));
            return;
        }

        class_243 position = getTargetedPosition();
        if (position == null) {
            // With no hit, nothing is sent and no message is shown.
            return;
        }

        syncManager.sendPosition(position);
    }

    private class_243 getTargetedPosition() {
        // Same test as isNotInWorld; it guards the field accesses below.
        if (client.field_1724 == null || client.field_1687 == null) {
            return null;
        }

        class_243 eyePos = client.field_1724.method_33571();
        class_243 lookVec = client.field_1724.method_5828(1.0F);
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(RANGE));

        class_3959 context = new class_3959(
                eyePos,
                endPos,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                client.field_1724
        );

        // The raycast uses the context built above with the player as the entity. A null result or
        // any type other than the compared one yields null; otherwise the hit location is
        // returned.
        class_3965 hitResult = client.field_1687.method_17742(context);
        if (hitResult == null || hitResult.method_17783() != class_239.class_240.field_1332) {
            return null;
        }
        return hitResult.method_17784();
    }
}
