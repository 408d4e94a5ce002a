/*
 * Three flags form a small state machine. looking is set on press, and anchored once
 * captureRotation has stored the facing. restorePending is set when an anchored look ends, and
 * restoreRotation uses it up once. Because the anchor is taken at the next mouse update rather
 * than on the key event, a release before any update leaves nothing to restore.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import net.minecraft.class_1657;

import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;

/**
 * While the module is on and its look key is held, the player looks around freely; when the key
 * is let go the view snaps back to where the player faced when it was pressed. The keyboard and
 * mouse mixins report the key, and the mouse mixin brackets each mouse update with
 * captureRotation and restoreRotation, where the facing is taken and given back.
 */
public class FreelookModule extends Module {
    private final KeyBindSetting lookKey = new KeyBindSetting("Look key", new ChargeState(-1, false));

    private boolean looking;
    private boolean anchored;
    private boolean restorePending;
    private float anchorYaw;
    private float anchorPitch;

    public FreelookModule() {
        super("Freelook", ModuleCategory.RENDER);
    }

    /**
     * Turning the module off mid-look ends the look like a release, so the facing is still
     * restored at the next update.
     */
    @Override
    public void onDisable() {
        stopLooking();
        super.onDisable();
    }

    public void handleKey(int key, int action) {
        if (isEnabled() && lookKey.getValue().matchesValue(key)) {
            onLookKey(action);
        }
    }

    public void handleMouseButton(int button, int action) {
        // Mouse buttons are compared with matchesResolvedValue, keyboard keys with matchesValue.
        if (isEnabled() && lookKey.getValue().matchesResolvedValue(button)) {
            onLookKey(action);
        }
    }

    /**
     * The look key is kept from the game while freelook owns it, so it triggers nothing else.
     */
    public boolean shouldCancelKey(int key, int scancode) {
        // Only keyboard keys are cancelled here; the scancode is not read.
        return isEnabled() && lookKey.getValue().matchesValue(key);
    }

    /**
     * Takes the facing once, at the first mouse update after the key went down.
     */
    public void captureRotation(class_1657 player) {
        // Skipped on later updates, so the anchor keeps the facing from the time of the press.
        if (looking && !anchored) {
            anchorYaw = player.method_36454();
            anchorPitch = player.method_36455();
            anchored = true;
        }
    }

    /**
     * Gives the facing back at the first mouse update after the key was let go. The previous
     * rotation is set too, so the frame does not interpolate across the snap.
     */
    public void restoreRotation(class_1657 player) {
        if (!restorePending) {
            return;
        }
        // Cleared before the snap so it happens only once.
        restorePending = false;
        player.method_36456(anchorYaw);
        player.method_36457(anchorPitch);
        player.field_5982 = anchorYaw;
        player.field_6004 = anchorPitch;
    }

    // GLFW actions: 1 press, 0 release, 2 repeat (ignored).
    private void onLookKey(int action) {
        // A second press while already looking does nothing, so a held key never re-anchors.
        if (action == 1 && !looking) {
            looking = true;
            anchored = false;
            restorePending = false;
        } else if (action == 0) {
            // A release ends the look even when looking is already false; stopLooking then only
            // clears the flags.
            stopLooking();
        }
    }

    private void stopLooking() {
        // A look that was never anchored has no facing to return to, so no restore is queued.
        if (looking && anchored) {
            restorePending = true;
        }
        looking = false;
        anchored = false;
    }
}
