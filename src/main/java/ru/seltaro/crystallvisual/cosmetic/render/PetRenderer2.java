/*
 * Draws cosmetic pets beside other nearby players on every matrix render event; the constructor
 * subscribes to those events. onRender filters players, draws each player's halo through the pet
 * module's renderer, and keeps one PetInstance per player UUID in a concurrent map. An instance is
 * rebuilt when the player's subscription differs or when its entity belongs to a different world.
 * renderPet moves the instance's locally built entity toward a target, either following on the
 * ground or orbiting, sets its angle and pose fields, and draws it with its entity renderer.
 * Instances for players not drawn in a frame are removed at the end of onRender.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_10017;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1420;
import net.minecraft.class_1452;
import net.minecraft.class_1453;
import net.minecraft.class_1454;
import net.minecraft.class_1621;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4019;
import net.minecraft.class_4050;
import net.minecraft.class_4184;
import net.minecraft.class_4466;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7102;
import net.minecraft.class_7298;
import net.minecraft.class_897;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.config.SyncManager;
import strings.StringDecoder;

public final class PetRenderer2 implements ClientAccess {
    /**
     * Compared directly with player.method_5858, so the limit is stored squared: 64 * 64 = 4096.
     */
    private static final double MAX_DISTANCE_SQUARED = 64.0 * 64.0;
    /**
     * Pets whose name is in this set follow behind the owner at ground level in renderPet; all
     * other names orbit the owner.
     */
    private static final Set<String> GROUNDED_TYPES = Set.of(StringDecoder.decode(1597), StringDecoder.decode(1599),
        StringDecoder.decode(1601), StringDecoder.decode(1605));
    /**
     * Used in place of the entity's own texture, but only for the pet named by entry 1589.
     */
    private static final class_2960 TEXTURE_ID = CrystallVisual.id(StringDecoder.decode(1984));
    /**
     * Keyed by owner UUID; onRender is the only code that adds, replaces or prunes entries.
     */
    private final Map<UUID, PetInstance> petInstances = new ConcurrentHashMap<>();

    public PetRenderer2() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }

    @EventHandler
    public void onRender(RenderStates.MatrixState event) {
        if (Module.isNotInWorld()) return;
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.isPanic()) return;
        CosmeticManager service = client.getCosmeticsService();
        SyncManager syncManager = client.getUserSyncManager();
        if (service == null || syncManager == null) return;
        // Clearing here means the next enabled frame builds every pet from scratch, with fresh
        // positions and orbit angles.
        if (!service.isEnabled() || !service.isRestricted()) {
            petInstances.clear();
            return;
        }

        // Holds the UUIDs drawn this frame. Players who go out of range, become hidden, lose their
        // subscription or have an unknown pet name are never added, so their instances are pruned
        // after the loop.
        Set<UUID> seen = new HashSet<>();
        class_4587 matrices = event.getMatrices();
        class_4184 camera = MinecraftClient.field_1773.method_19418();
        class_243 cameraPos = camera.method_19326();
        float tickDelta = event.getDeltaTracker().method_60637(true);
        long timeMillis = System.currentTimeMillis();
        PetModule petModule = client.getModuleManager() == null ? null : client.getModuleManager().get(PetModule.class);
        CrystalRenderer haloRenderer = petModule == null ? null : petModule.getWorldRenderer();

        // The push comes before the translation by the negative camera position, so pets can be
        // placed in world coordinates. The finally block pops even if drawing throws, which keeps
        // the matrix stack balanced.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        try {
            for (class_1657 player : MinecraftClient.field_1687.method_18456()) {
                // Skips the local player and any player for whom method_5767 returns true.
                if (player == null || player == MinecraftClient.field_1724 || player.method_5767()) continue;
                if (player.method_5858(MinecraftClient.field_1724) > MAX_DISTANCE_SQUARED) continue;
                if (player.method_7334() == null) continue;
                UUID id = player.method_7334().getId();
                String nick = player.method_7334().getName();
                if (!service.isVisibleTo(id, nick)) continue;

                // The halo is drawn before the pet checks, so a player with a halo but no pet
                // subscription still gets the halo.
                SyncManager.Halo halo = syncManager.getHalo(id, nick);
                if (halo != null && haloRenderer != null) {
                    haloRenderer.renderPlayer(matrices, camera, player, tickDelta, halo);
                }

                SyncManager.Cosmetic subscription = syncManager.getStyle(id, nick);
                if (subscription == null || id == null) continue;

                PetInstance instance = petInstances.get(id);
                // Rebuilds when there is no instance, when any field compared by matches differs,
                // or when the entity's method_37908 is no longer MinecraftClient.field_1687.
                if (instance == null || !instance.matches(subscription) || instance.entity.method_37908() != MinecraftClient.field_1687) {
                    class_1309 entity = createPetEntity(subscription.name);
                    // createPetEntity returns null for unknown names and failed construction. In
                    // that case the player is skipped and not added to seen.
                    if (entity == null) continue;
                    instance = new PetInstance(subscription, entity);
                    petInstances.put(id, instance);
                }
                seen.add(id);
                renderPet(event, matrices, instance, player, tickDelta, timeMillis);
            }
        } finally {
            matrices.method_22909();
        }

        Iterator<Map.Entry<UUID, PetInstance>> iterator = petInstances.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!seen.contains(iterator.next().getKey())) iterator.remove();
        }
    }

    private void renderPet(
        RenderStates.MatrixState event,
        class_4587 matrices,
        PetInstance instance,
        class_1657 player,
        float tickDelta,
        long timeMillis
    ) {
        SyncManager.Cosmetic subscription = instance.subscription;
        // A new instance uses 0.016 s for its first step. After that, the elapsed wall-clock
        // seconds go through class_3532.method_15363 with bounds 0 and 0.06, which keeps a long
        // pause from producing one huge step.
        float dt = instance.lastUpdate == 0L
            ? 0.016F
            : class_3532.method_15363((timeMillis - instance.lastUpdate) / 1000.0F, 0.0F, 0.06F);
        instance.lastUpdate = timeMillis;
        // The orbit angle is in radians and grows with time: speed 1.0 at dt 0.016 adds 0.016 *
        // 1.6 = 0.0256 rad.
        instance.orbitAngle += dt * (1.6F * subscription.speed);

        // On each axis, tickDelta combines the player's stored coordinate field with its current
        // coordinate, giving the owner position for this frame.
        double ownerX = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
        double ownerY = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
        double ownerZ = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
        boolean grounded = GROUNDED_TYPES.contains(subscription.name);

        class_243 target;
        if (grounded) {
            // Follow behind and beside the owner, snapping to nearby ground
            double bodyYaw = Math.toRadians(class_3532.method_17821(tickDelta, player.field_6220, player.field_6283));
            class_243 behind = new class_243(-Math.sin(bodyYaw), 0.0, Math.cos(bodyYaw));
            // shoulder is behind turned a quarter turn in the horizontal plane ((x, z) becomes (z,
            // -x)). The anchor is therefore offset 0.85 along one direction and 0.55 along the
            // other.
            class_243 shoulder = new class_243(behind.field_1350, 0.0, -behind.field_1352);
            class_243 anchor = new class_243(ownerX, ownerY, ownerZ)
                .method_1019(behind.method_1021(-0.85))
                .method_1019(shoulder.method_1021(-0.55));
            double groundY = GroundFinder.findGround(MinecraftClient.field_1687, anchor.field_1352, anchor.field_1350, ownerY);
            // Found ground is used only when it lies within 1.5 of the owner's Y. For example,
            // with the owner at 64.0 and ground at 62.0 the gap is 2.0, so the pet stays at 64.0.
            // A NaN result also keeps the owner's Y.
            double petY = !Double.isNaN(groundY) && Math.abs(groundY - ownerY) <= 1.5 ? groundY : ownerY;
            target = new class_243(anchor.field_1352, petY, anchor.field_1350);
        } else {
            // Orbit around the owner with a slight vertical bob
            double bob = Math.sin(((double)timeMillis / 1000.0) * 2.1 + (double)instance.orbitAngle) * 0.05;
            double petY = ownerY + subscription.offsetY + bob;
            // A circle of radius sizeFactor around the owner, at the current orbit angle.
            target = new class_243(
                ownerX + Math.cos((double)instance.orbitAngle) * (double)subscription.sizeFactor,
                petY,
                ownerZ + Math.sin((double)instance.orbitAngle) * (double)subscription.sizeFactor
            );
        }

        // Jump straight to the target when far away, otherwise ease towards it
        class_243 previousPosition = instance.position;
        if (instance.position == null) {
            instance.position = target;
        } else if (instance.position.method_1025(target) > 256.0) {
            instance.position = target;
        } else {
            float response = grounded ? 0.16F : 0.12F;
            // This exponential easing depends on elapsed time rather than frame count. With dt
            // 0.016 and response 0.12, factor = 1 - exp(-0.133) ≈ 0.125, so the pet covers about
            // an eighth of the remaining gap this frame. Ground pets use the slower 0.16 response.
            float factor = 1.0F - (float)Math.exp(-dt / response);
            instance.position = instance.position.method_1019(target.method_1020(instance.position).method_1021(factor));
        }

        class_243 position = instance.position;
        float yaw;
        if (grounded) {
            class_243 delta = previousPosition == null ? class_243.field_1353 : position.method_1020(previousPosition);
            // dt is floored at 1e-4 so the speed division can never divide by zero.
            double horizontalSpeed = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350) / Math.max(dt, 1.0E-4F);
            // The yaw changes only while the pet moves faster than 0.35 per second. When it slows
            // or stops it keeps its last yaw instead of snapping to a direction computed from a
            // tiny movement. The 57.2957... factor converts radians to degrees.
            if (horizontalSpeed > 0.35 && delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350 > 1.0E-8) {
                instance.yaw = (float)(class_3532.method_15349(delta.field_1350, delta.field_1352) * 57.29577951308232) - 90.0F;
            }
            yaw = instance.yaw;
        } else {
            // forward is the direction of motion along the orbit circle. At angle 0 it is (0, 0,
            // 1), which gives yaw 0.
            class_243 forward = new class_243(-Math.sin((double)instance.orbitAngle), 0.0, Math.cos((double)instance.orbitAngle));
            yaw = (float)Math.toDegrees(Math.atan2(-forward.field_1352, forward.field_1350));
        }

        // The current coordinates and angles are copied into field_6014, field_6036, field_5969,
        // field_5982 and field_6004 before the new values are written. That order matters, because
        // those fields would otherwise already hold this frame's values. Every yaw field then gets
        // the same yaw.
        class_1309 entity = instance.entity;
        entity.field_6014 = entity.method_23317();
        entity.field_6036 = entity.method_23318();
        entity.field_5969 = entity.method_23321();
        entity.method_23327(position.field_1352, position.field_1351, position.field_1350);
        entity.field_5982 = entity.method_36454();
        entity.method_36456(yaw);
        entity.field_6283 = yaw;
        entity.field_6241 = yaw;
        entity.field_6220 = yaw;
        entity.field_6259 = yaw;
        entity.field_6004 = entity.method_36455();
        entity.method_36457(0.0F);
        entity.method_24830(grounded);
        entity.method_18380(class_4050.field_18076);
        entity.field_6012 = player.field_6012;
        if (entity instanceof class_1453 parrot) {
            // The wing speed is 1.15 for the pet named by entry 1589 and 5.25 for every other
            // class_1453 pet.
            animateWings(parrot, (double)timeMillis / 1000.0, StringDecoder.decode(1589).equals(subscription.name) ? 1.15F : 5.25F);
        }

        class_897<?, ?> renderer = MinecraftClient.method_1561().method_3953(entity);
        if (renderer == null) return;

        class_4597.class_4598 immediate = MinecraftClient.method_22940().method_23000();
        // Only the pet named by entry 1589 draws through TexturedBufferSource with TEXTURE_ID.
        // That pet is also scaled by 1.28 on top of the subscription's alpha value, which serves
        // as the scale factor here.
        class_4597 consumers = StringDecoder.decode(1589).equals(subscription.name)
            ? new PetRenderer.TexturedBufferSource(immediate, TEXTURE_ID)
            : immediate;
        float scale = subscription.alpha * (StringDecoder.decode(1589).equals(subscription.name) ? 1.28F : 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        matrices.method_22903();
        matrices.method_22904(position.field_1352, position.field_1351, position.field_1350);
        matrices.method_22905(scale, scale, scale);
        try {
            renderEntity(renderer, entity, tickDelta, matrices, consumers);
        } finally {
            matrices.method_22909();
        }
        // Called once per pet after the matrix pop, before the shader color is reset and blending
        // is turned off.
        immediate.method_22993();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * The renderer's type parameters are unknown, so it is cast to class_1309 and class_10017
     * types. Any failure, including a wrong cast, is caught and swallowed, and that pet is simply
     * not drawn while the loop continues.
     */
    @SuppressWarnings("unchecked")
    private void renderEntity(
        class_897<?, ?> renderer,
        class_1309 entity,
        float tickDelta,
        class_4587 matrices,
        class_4597 consumers
    ) {
        try {
            class_10017 state = ((class_897<class_1309, class_10017>)renderer).method_62425(entity, tickDelta);
            if (state == null) return;
            ((class_897<class_1309, class_10017>)renderer).method_3936(state, matrices, consumers, 0xF000F0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps each known pet name to one entity class constructed in the current world; class_1453
     * covers two names. An unknown name, no world, or a constructor exception returns null. The
     * flag setters that follow run only on a built entity, and the last three are guarded
     * separately so a failing one does not discard the entity.
     */
    private class_1309 createPetEntity(String name) {
        if (MinecraftClient.field_1687 == null || name == null) return null;
        class_1309 entity = null;
        try {
            if (StringDecoder.decode(1585).equals(name)) {
                entity = new class_1420(class_1299.field_6108, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1587).equals(name) || StringDecoder.decode(1589).equals(name)) {
                entity = new class_1453(class_1299.field_6104, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1591).equals(name)) {
                entity = new class_7298(class_1299.field_38384, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1593).equals(name)) {
                entity = new class_4466(class_1299.field_20346, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1595).equals(name)) {
                entity = new class_1634(class_1299.field_6059, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1597).equals(name)) {
                entity = new class_4019(class_1299.field_17943, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1599).equals(name)) {
                entity = new class_1452(class_1299.field_6093, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1601).equals(name)) {
                entity = new class_7102(class_1299.field_37419, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1603).equals(name)) {
                entity = new class_1454(class_1299.field_6062, MinecraftClient.field_1687);
            } else if (StringDecoder.decode(1605).equals(name)) {
                entity = new class_1621(class_1299.field_6069, MinecraftClient.field_1687);
            }
        } catch (Throwable ignored) {
            return null;
        }
        if (entity == null) return null;
        entity.method_5875(true);
        entity.method_5803(true);
        entity.method_5648(false);
        entity.method_18380(class_4050.field_18076);
        try {
            entity.method_5880(false);
            entity.method_5665(null);
        } catch (Throwable ignored) {}
        try { entity.method_5684(true); } catch (Throwable ignored) {}
        return entity;
    }

    private static void animateWings(class_1453 parrot, double seconds, float speed) {
        // flutter swings between 0 and 1, so field_6819 ranges from 0.1 to 0.34. field_6818 grows
        // steadily at speed * 3.6 per second. Each field's old value is copied to its partner
        // first.
        float flutter = (float)(Math.sin(seconds * (double)speed * 6.2) * 0.5 + 0.5);
        parrot.field_6827 = parrot.field_6819;
        parrot.field_6819 = 0.1F + flutter * 0.24F;
        parrot.field_6829 = parrot.field_6818;
        parrot.field_6818 = (float)(seconds * (double)speed * 3.6);
    }

    /**
     * Per-player state. The subscription and entity are fixed for the instance's lifetime, while
     * orbitAngle, yaw, lastUpdate and position change on every renderPet call. A lastUpdate of 0
     * and a null position mark an instance that has not been drawn yet.
     */
    static final class PetInstance {
        final SyncManager.Cosmetic subscription;
        final class_1309 entity;
        float orbitAngle;
        float yaw;
        long lastUpdate;
        class_243 position;

        PetInstance(SyncManager.Cosmetic subscription, class_1309 entity) {
            this.subscription = subscription;
            this.entity = entity;
        }

        /**
         * subscription.name is non-null here, because createPetEntity returns null for a null name
         * and no instance is built without an entity. Floats are compared with ==, so only an
         * exact change in size, offset, speed or alpha triggers a rebuild.
         */
        boolean matches(SyncManager.Cosmetic other) {
            return other != null && subscription.name.equals(other.name) && subscription.sizeFactor == other.sizeFactor
                && subscription.offsetY == other.offsetY && subscription.speed == other.speed
                && subscription.alpha == other.alpha;
        }
    }
}
