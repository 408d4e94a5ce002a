/*
 * Tracks, per hand in static fields, whether a use is in progress, when and in which slot it was
 * released, and a first-seen fallback slot. beginHand marks a hand active and pending and clears
 * its start data; the first releaseHand after that records the given time and slot and clears
 * pending; resetHand wipes everything for that hand. Any hand other than field_5810, null
 * included, is treated as the main hand. The suppressed flag is stored separately, and no other
 * method here reads it.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1268;

public final class HandUseTracker {
    private static boolean mainHandActive;
    private static boolean offHandActive;
    private static boolean suppressed;
    private static boolean mainHandPending;
    private static boolean offHandPending;
    /**
     * -1 means no recorded start; slots use the same sentinel.
     */
    private static long mainStartTime = -1L;
    private static long offStartTime = -1L;
    private static int mainSlot = -1;
    private static int offSlot = -1;
    private static int mainFallbackSlot = -1;
    private static int offFallbackSlot = -1;

    private HandUseTracker() {
    }

    public static void beginBothHands() {
        beginHand(class_1268.field_5808);
        beginHand(class_1268.field_5810);
    }

    /**
     * Start time and slot are cleared here, not set; they are filled in only on release.
     */
    public static void beginHand(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            offHandActive = true;
            offHandPending = true;
            offStartTime = -1L;
            offSlot = -1;
        } else {
            mainHandActive = true;
            mainHandPending = true;
            mainStartTime = -1L;
            mainSlot = -1;
        }
    }

    public static void releaseBothHands(long time, int slot) {
        releaseHand(class_1268.field_5808, time, slot);
        releaseHand(class_1268.field_5810, time, slot);
    }

    /**
     * Active is cleared on every release, but time and slot are written only on the first release
     * after a beginHand, so a repeated release keeps the first values.
     */
    public static void releaseHand(class_1268 hand, long time, int slot) {
        if (hand == class_1268.field_5810) {
            offHandActive = false;
            if (offHandPending) {
                offStartTime = time;
                offSlot = slot;
                offHandPending = false;
            }
        } else {
            mainHandActive = false;
            if (mainHandPending) {
                mainStartTime = time;
                mainSlot = slot;
                mainHandPending = false;
            }
        }
    }

    public static void resetBothHands() {
        resetHand(class_1268.field_5808);
        resetHand(class_1268.field_5810);
    }

    /**
     * Unlike clearStart, this also clears the active and pending flags and the fallback slot.
     */
    public static void resetHand(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            offHandActive = false;
            offHandPending = false;
            offStartTime = -1L;
            offSlot = -1;
            offFallbackSlot = -1;
        } else {
            mainHandActive = false;
            mainHandPending = false;
            mainStartTime = -1L;
            mainSlot = -1;
            mainFallbackSlot = -1;
        }
    }

    public static boolean isAnyHandActive() {
        return mainHandActive || offHandActive;
    }

    public static boolean isHandActive(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offHandActive;
        }
        return mainHandActive;
    }

    public static void setSuppressed(boolean value) {
        suppressed = value;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * The main hand wins when it has a start: main -1 and off 500 give 500, main 300 and off 500
     * give 300, and -1 comes back when neither has one.
     */
    public static long getLatestStartTime() {
        return mainStartTime >= 0L ? mainStartTime : offStartTime;
    }

    public static long getStartTime(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offStartTime;
        }
        return mainStartTime;
    }

    /**
     * Applies the same main-first rule as getLatestStartTime to slots.
     */
    public static int getLatestSlot() {
        return mainSlot >= 0 ? mainSlot : offSlot;
    }

    public static int getSlot(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offSlot;
        }
        return mainSlot;
    }

    public static void clearStarts() {
        clearStart(class_1268.field_5808);
        clearStart(class_1268.field_5810);
    }

    /**
     * Leaves active and pending untouched, so a pending hand can still record on its next release.
     */
    public static void clearStart(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            offStartTime = -1L;
            offSlot = -1;
        } else {
            mainStartTime = -1L;
            mainSlot = -1;
        }
    }

    /**
     * Offers the slot to both hands; each keeps it only if it has no fallback yet.
     */
    public static void setFallbackSlot(int slot) {
        setHandFallbackSlot(class_1268.field_5808, slot);
        setHandFallbackSlot(class_1268.field_5810, slot);
    }

    // Only the first non-negative slot is remembered until cleared
    public static void setHandFallbackSlot(class_1268 hand, int slot) {
        if (slot < 0) {
            return;
        }
        if (hand == class_1268.field_5810) {
            if (offFallbackSlot < 0) {
                offFallbackSlot = slot;
            }
        } else if (mainFallbackSlot < 0) {
            mainFallbackSlot = slot;
        }
    }

    /**
     * Main hand first, returning -1 when neither hand has a fallback.
     */
    public static int getFallbackSlot() {
        return mainFallbackSlot >= 0 ? mainFallbackSlot : offFallbackSlot;
    }

    public static int getHandFallbackSlot(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offFallbackSlot;
        }
        return mainFallbackSlot;
    }

    public static void clearFallbackSlots() {
        clearFallbackSlot(class_1268.field_5808);
        clearFallbackSlot(class_1268.field_5810);
    }

    public static void clearFallbackSlot(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            offFallbackSlot = -1;
        } else {
            mainFallbackSlot = -1;
        }
    }
}
