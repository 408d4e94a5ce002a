/*
 * Keeps a registry of named clips loaded from resources and drives one shared PoseHandler from it.
 * On each tick, unless a pinned clip is still playing, it mirrors whatever clip ActionResolver's
 * clip controller is playing, and restarts the handler only when that clip changes. It then
 * advances the handler one fixed step. A pin plays a named clip from time zero and stops syncing
 * until the handler stops or moves to another clip, which clears the pin. Lookups find nothing
 * until reload has filled the registry.
 */
package ru.seltaro.crystallvisual.punchy.client.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.loader.AnimationLoader2;

public class AnimationManager {
    public static final PoseHandler player = new PoseHandler();
    private static final Map<String, AnimationClip> animations = new HashMap<>();
    /**
     * Name of the clip syncToGame last gave to the player; null forces the next active clip to
     * restart playback.
     */
    private static String lastAppliedName = null;
    private static String pinnedName = null;

    
    /**
     * The registry is cleared first so clips absent from the new resources don't linger, and the
     * player is stopped so it doesn't keep a clip from the old set.
     */
    public static void reload(class_3300 resourceManager) {
        animations.clear();
        player.stop();
        animations.putAll(AnimationLoader2.loadAnimations(resourceManager));
    }

    
    public static AnimationClip getAnimation(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        return animations.get(name.trim());
    }

    public static void tick(class_310 client) {
        if (client == null) {
            return;
        }
        if (!isPinned()) {
            syncToGame(client);
        }
        // Advances by a fixed 0.05 per call, whatever the real frame time.
        player.tick(0.05f, ActionResolver.poseState);
        // Once the pinned clip has finished or been replaced, the pin is dropped so the next tick
        // syncs with the controller again.
        if (pinnedName != null && !isPinned()) {
            pinnedName = null;
        }
    }

    private static void syncToGame(class_310 client) {
        if (client == null) {
            return;
        }
        // The controller's clip only supplies a name; the instance actually played is the
        // registry's clip found under that name.
        AnimationClip current = ActionResolver.clipController.getCurrentClip();
        boolean active = ActionResolver.clipController.isPlaying() && current != null;
        if (!active) {
            if (player.isPlaying()) {
                player.stop();
            }
            lastAppliedName = null;
            return;
        }

        String name = current.getName();
        AnimationClip clip = getAnimation(name);
        if (clip == null) {
            if (player.isPlaying()) {
                player.stop();
            }
            lastAppliedName = null;
            return;
        }

        // Restart is skipped only for the same name, the same registry instance and a player still
        // running; after a reload the instances differ, so playback restarts.
        boolean sameClip = lastAppliedName != null
                && lastAppliedName.equals(name)
                && player.getCurrentClip() == clip
                && player.isPlaying();
        if (sameClip) {
            return;
        }

        class_1306 hand = ActionResolver.clipController.getMainArm();
        player.setMainArm(hand);
        player.setLooping(ActionResolver.clipController.isLooping());

        // Starts at the controller's local time, so the player joins mid-clip instead of from
        // zero.
        float localTime = ActionResolver.getLocalTime(current);
        // The fourth play argument receives the clip's hold-last-frame flag; looping was already
        // set from the controller above.
        boolean looping = clip.isHoldLastFrame();
        player.play(clip, localTime, true, looping);

        lastAppliedName = name;
    }

    public static void pin(String name) {
        AnimationClip clip = getAnimation(name);
        if (clip == null) {
            return;
        }
        pinnedName = clip.getName();
        player.setMainArm((class_1306) null);
        player.setLooping(clip.isLooping());
        player.play(clip, 0.0f, true, clip.isHoldLastFrame());
    }

    /**
     * A pin counts only while the player is still playing a clip whose name equals the pinned
     * name.
     */
    private static boolean isPinned() {
        if (pinnedName == null) {
            return false;
        }
        AnimationClip current = player.getCurrentClip();
        return player.isPlaying() && current != null && pinnedName.equals(current.getName());
    }
}
