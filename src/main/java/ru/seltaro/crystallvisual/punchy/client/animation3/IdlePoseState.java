/*
 * Ticked once per client tick, it counts consecutive still ticks. Once the count reaches the
 * delay, it starts the idle clip whenever the track is idle. Any activity zeroes the count and
 * stops the track, but only when the clip on it is the idle clip.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * Plays the idle clip on the track after the player has stood still with nothing playing for a
 * while, and stops it on the first activity.
 */
public class IdlePoseState {
    /**
     * Measured in consecutive still ticks; one non-still tick restarts the count from zero.
     */
    private static final int IDLE_DELAY_TICKS = 100;
    private int stillTicks;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null || ActionResolver.IDLE_CLIP == null) {
            stillTicks = 0;
            return;
        }
        // The clip is compared by identity, so a different clip on the track is never stopped by
        // this class.
        boolean idlePlaying = ActionResolver.AnimationTrack.getClip() == ActionResolver.IDLE_CLIP && ActionResolver.AnimationTrack.isActive();
        // The 0.001 tolerance treats tiny leftover values in the two movement fields as no
        // movement. Using an item or a playing clip controller also counts as activity.
        boolean still = client.field_1724.method_24828()
                && Math.abs(client.field_1724.field_6250) < 0.001f
                && Math.abs(client.field_1724.field_6212) < 0.001f
                && !client.field_1724.method_6115()
                && !ActionResolver.clipController.isPlaying();
        if (!still) {
            stillTicks = 0;
            if (idlePlaying) {
                ActionResolver.AnimationTrack.stop();
            }
            return;
        }
        stillTicks++;
        // stillTicks keeps growing past 100, so the clip is started on any later still tick where
        // the track is not playing, not only on the 100th tick.
        if (stillTicks >= IDLE_DELAY_TICKS && !ActionResolver.AnimationTrack.isPlaying()) {
            ActionResolver.AnimationTrack.setPrimaryHand(null);
            ActionResolver.AnimationTrack.playClip(ActionResolver.IDLE_CLIP, ActionResolver.getClipSpeed(ActionResolver.IDLE_CLIP), true, false);
        }
    }
}
