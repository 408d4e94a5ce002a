/*
 * All state is static and shared by every caller. A start report resets it. A continue report
 * either counts another report on the same block or restarts on a different block. An abort or
 * cancel clears it. Other classes in the package read only whether a break is running and how many
 * continue reports it has seen.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/**
 * Tracks the block the player is breaking, as the mining hooks report it: where, on which face,
 * where the crosshair hit, and for how many reports it has gone on.
 */
public final class HandOffsetCalc {
    private static boolean breaking;
    private static class_2338 breakingPos;
    private static class_2350 breakingFace;
    private static class_243 hitLocation;
    private static int progressTicks;

    private HandOffsetCalc() {
    }

    public static void startBlockBreak(class_2338 pos, class_2350 face, class_243 hit) {
        // A start with a null position leaves breaking false, as after a cancel, but it still
        // stores the face and hit that were passed in.
        breaking = pos != null;
        breakingPos = pos;
        breakingFace = face;
        hitLocation = hit;
        progressTicks = 0;
    }

    /**
     * A report for another block starts over on that block.
     */
    public static void continueBlockBreak(class_2338 pos, class_2350 face, class_243 hit) {
        // Reports for block A, A, A leave progressTicks at 0, 1, 2. A following report for block B
        // restarts it at 0. A continue report while nothing is breaking also acts as a start.
        if (!breaking || pos == null || !pos.equals(breakingPos)) {
            startBlockBreak(pos, face, hit);
            return;
        }
        breakingFace = face;
        hitLocation = hit;
        progressTicks++;
    }

    /**
     * An abort only ends the break it names.
     */
    public static void abortBlockBreak(class_2338 pos, class_2350 face, class_243 hit) {
        // A null position ends whatever break is running. An abort naming a different block leaves
        // the current break untouched.
        if (pos == null || pos.equals(breakingPos)) {
            cancelBlockBreak();
        }
    }

    public static void cancelBlockBreak() {
        breaking = false;
        breakingPos = null;
        breakingFace = null;
        hitLocation = null;
        progressTicks = 0;
    }

    static boolean isBreaking() {
        return breaking;
    }

    static int getProgressTicks() {
        return progressTicks;
    }
}
