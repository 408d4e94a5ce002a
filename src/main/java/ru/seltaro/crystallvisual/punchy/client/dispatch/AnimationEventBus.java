/*
 * All state is static, in EnumMaps keyed by arm side. The render path fills the maps and the clear
 * events empty them. Matrices and bone maps are always stored as fresh copies, so callers may keep
 * reusing their own objects. A null side is ignored everywhere, and a null pose or id removes the
 * entry instead of storing null. The render hooks draw nothing.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;

/**
 * Collects, per hand, what the animation side produces each tick and each frame: the hand
 * controllers' pose handlers are advanced here once per tick, and the hand, item and bone poses
 * of the last frame are kept with the profile and animation they were drawn with. A hand's state
 * is dropped when its clip, item or side goes away.
 */
public final class AnimationEventBus {
    /**
     * One tick is 0.05 seconds before scaling. At an animationSpeed of 2, each tick advances the
     * handler by 0.1 seconds.
     */
    private static final float TICK_SECONDS = 0.05f;

    /**
     * setHandPose and recordHandPose both write this map, so whichever runs last in a frame wins.
     */
    private static final EnumMap<class_1306, Matrix4f> handPoses = new EnumMap<>(class_1306.class);
    private static final EnumMap<class_1306, Matrix4f> itemPoses = new EnumMap<>(class_1306.class);
    /**
     * Each side's bone map is replaced whole on every publish, never merged with the previous one.
     */
    private static final EnumMap<class_1306, Map<String, Matrix4f>> bonePoses = new EnumMap<>(class_1306.class);
    /**
     * profileIds is written by update and animationIds by applyBonePoses, independently of the
     * pose maps.
     */
    private static final EnumMap<class_1306, String> profileIds = new EnumMap<>(class_1306.class);
    private static final EnumMap<class_1306, String> animationIds = new EnumMap<>(class_1306.class);

    private AnimationEventBus() {
    }

    /**
     * Starts from nothing after a resource reload, since every pose may belong to a model that is
     * gone.
     */
    public static void register() {
        handPoses.clear();
        itemPoses.clear();
        bonePoses.clear();
        profileIds.clear();
        animationIds.clear();
    }

    /**
     * Advances the hand's pose handler by one tick at the global animation speed.
     */
    public static void onPoseUpdated(class_310 client, class_1306 side, PoseHandler handler) {
        // Advancing happens only here, once per call, so calling it twice in a tick runs the
        // handler twice as fast.
        if (handler == null || side == null) {
            return;
        }
        handler.tick(TICK_SECONDS * ActionResolver.animationSpeed, ActionResolver.poseState);
    }

    public static void onClipCleared(class_1306 side) {
        clear(side);
    }

    public static void onHandCleared(class_1306 side) {
        clear(side);
    }

    /**
     * Unlike the full clear, this keeps the hand pose, item pose and profile id. Only the bone
     * poses and animation id go, so the last placement survives a stopped animation.
     */
    public static void onHandStopped(class_1306 side) {
        if (side != null) {
            bonePoses.remove(side);
            animationIds.remove(side);
        }
    }

    public static void onSideChanged(class_1306 side) {
        clear(side);
    }

    /**
     * Shared by the clip, hand and side events. All five maps are emptied for the side.
     */
    private static void clear(class_1306 side) {
        if (side == null) {
            return;
        }
        handPoses.remove(side);
        itemPoses.remove(side);
        bonePoses.remove(side);
        profileIds.remove(side);
        animationIds.remove(side);
    }

    public static void setHandPose(class_1306 hand, Matrix4f pose) {
        put(handPoses, hand, pose);
    }

    public static void recordHandPose(class_1306 hand, Matrix4f pose) {
        put(handPoses, hand, pose);
    }

    public static void recordItemPose(class_1306 hand, Matrix4f pose) {
        put(itemPoses, hand, pose);
    }

    /**
     * Storing new Matrix4f(pose) keeps later changes the caller makes to its matrix out of the
     * stored pose.
     */
    private static void put(EnumMap<class_1306, Matrix4f> map, class_1306 hand, Matrix4f pose) {
        if (hand == null) {
            return;
        }
        if (pose == null) {
            map.remove(hand);
        } else {
            map.put(hand, new Matrix4f(pose));
        }
    }

    /**
     * Keeps copies of the bone poses of the hand's item model.
     */
    public static void publishBonePoses(class_310 client, class_1306 hand, Map<String, Matrix4f> poses) {
        if (hand == null) {
            return;
        }
        // Even a null poses map produces an empty map, so publishing null records no bones for the
        // hand rather than removing the entry.
        Map<String, Matrix4f> copy = new HashMap<>();
        if (poses != null) {
            poses.forEach((bone, pose) -> {
                // A null bone name or null matrix is skipped, so a partial map still keeps its
                // valid bones.
                if (bone != null && pose != null) {
                    copy.put(bone, new Matrix4f(pose));
                }
            });
        }
        bonePoses.put(hand, copy);
    }

    /**
     * Records the item animation the bone poses were computed with.
     */
    public static void applyBonePoses(class_310 client, class_1306 hand, Map<String, Matrix4f> poses, String animationId) {
        if (hand == null) {
            return;
        }
        // A null id removes the recorded id, so a later read sees none rather than a stale one.
        if (animationId == null) {
            animationIds.remove(hand);
        } else {
            animationIds.put(hand, animationId);
        }
    }

    /**
     * Records the item pose and the profile a held item was drawn with.
     */
    public static void update(class_310 client, class_1306 hand, Matrix4f itemPose, String profileId) {
        // recordItemPose already ignores a null hand. The profile branch checks the hand again
        // because the EnumMap would reject a null key.
        recordItemPose(hand, itemPose);
        if (hand != null) {
            if (profileId == null) {
                profileIds.remove(hand);
            } else {
                profileIds.put(hand, profileId);
            }
        }
    }

    /**
     * The bus has nothing of its own to draw in the hand.
     */
    public static void render(class_310 client, class_1306 hand, class_4597 vertexConsumers, class_4587 matrices, int light) {
    }

    public static void renderHandModel(class_310 client, class_1306 hand, class_4597 vertexConsumers, class_4587 matrices, int light) {
    }

    /**
     * The bus has no world particles of its own to draw.
     */
    public static void renderParticles(class_310 client, class_4597.class_4598 vertexConsumers, class_4587 matrices) {
    }
}
