/*
 * Adds attack-swing queries on top of CosmeticItemRenderer through one shared instance. The swing
 * is read live from the action controller rather than stored.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.state.CosmeticItemRenderer;

/**
 * The shared arm motion state: CosmeticItemRenderer's physics, plus the attack swing as the
 * action controller plays it.
 */
public class ArmAnimator extends CosmeticItemRenderer {
    private static final ArmAnimator INSTANCE = new ArmAnimator();

    public static ArmAnimator getInstance() {
        return INSTANCE;
    }

    /**
     * True while an attack clip plays on the action controller.
     */
    public boolean isSwinging() {
        AnimationClip clip = ActionResolver.clipController.getClip();
        // Needs both a playing controller and a clip that matches the decoded attack name.
        return ActionResolver.clipController.isPlaying() && ActionResolver.clipMatches(clip, StringDecoder.decode(2067));
    }

    /**
     * How far the attack clip has played, 0 to 1; 0 when no attack plays.
     */
    public float getSwingProgress() {
        if (!isSwinging()) {
            return 0.0f;
        }
        AnimationClip clip = ActionResolver.clipController.getClip();
        float length = clip == null ? 0.0f : clip.getLength();
        // Example: time 5 on a clip of length 10 gives 0.5. Past the end the value caps at 1, and
        // a clip with no length reports 1.
        return length <= 0.0f ? 1.0f : Math.min(1.0f, ActionResolver.clipController.getTime() / length);
    }

    public float getAttackProgress() {
        return getSwingProgress();
    }

    /**
     * The idle sway shows once the arms have settled.
     */
    public boolean hasIdleSway() {
        // Needs the renderer's enabled flag and a stillness above 0.01.
        return enabled && getStillness() > 0.01f;
    }
}
