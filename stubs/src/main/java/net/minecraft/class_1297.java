// Stand-in for the host (Minecraft): entity; holds position, previous position, rotation, velocity, pose and flags.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public boolean field_5960;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public float field_5982;
    public float field_6004;
    public int field_6012;
    public float field_6017;

    private final class_1299<?> type;
    private final class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private float width = 0.6F;
    private float height = 1.8F;
    private boolean onGround;
    private boolean removed;
    private class_4050 pose = class_4050.field_18076;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invisible;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean sneaking;
    private boolean sprinting;
    private class_1297 vehicle;
    private int air = 300;
    private int frozenTicks;
    private boolean onFire;
    private final class_5819 random = class_5819.method_43047();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1937 method_37908() {
        return world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta,
                field_5969 + (z - field_5969) * tickDelta);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always the fixed 0.6 by 1.8 box whatever the pose, unlike Minecraft, which takes the
     * dimensions from the entity type and pose.
     */
    public class_4048 method_18377(class_4050 pose) {
        return new class_4048(width, height);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public double method_5707(class_243 pos) {
        return method_19538().method_1025(pos);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_43078() {
        return 0.0F;
    }

    public class_243 method_5631(float pitch, float yaw) {
        return class_243.method_1030(pitch, yaw);
    }

    public class_243 method_5828(float tickDelta) {
        return method_5631(pitch, yaw);
    }

    public class_5819 method_59922() {
        return random;
    }

    public float method_17681() {
        return width;
    }

    public float method_17682() {
        return height;
    }

    public float method_5751() {
        return height * 0.85F;
    }

    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public class_4050 method_18376() {
        return pose;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Returns the sneaking flag here, where Minecraft checks for the crouching pose.
     */
    public boolean method_18276() {
        return sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Without a custom name this gives empty text, unlike Minecraft, which falls back to the
     * entity type's name.
     */
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43473();
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5740() {
        return noGravity;
    }

    public boolean method_5809() {
        return onFire;
    }

    public int method_32312() {
        return frozenTicks;
    }

    public int method_32315() {
        return 140;
    }

    public boolean method_31550() {
        return frozenTicks >= method_32315();
    }

    /**
     * These fluid checks are always false here; Minecraft updates fluid contact while the entity
     * ticks.
     */
    public boolean method_5799() {
        return false;
    }

    public boolean method_5869() {
        return false;
    }

    public boolean method_5681() {
        return false;
    }

    public boolean method_5771() {
        return false;
    }

    public boolean method_5777(class_6862<?> fluidTag) {
        return false;
    }

    public int method_5669() {
        return air;
    }

    public int method_5748() {
        return 300;
    }

    public float method_18381(class_4050 pose) {
        return method_18377(pose).comp_2186() * 0.85F;
    }

    public double method_23320() {
        return method_23318() + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(method_23317(), method_23320(), method_23321());
    }

    public class_243 method_5836(float tickDelta) {
        class_243 pos = method_30950(tickDelta);
        return new class_243(pos.field_1352, pos.field_1351 + method_5751(), pos.field_1350);
    }

    /**
     * Returns the current pitch, as the next method returns the current yaw, ignoring tickDelta;
     * Minecraft interpolates from the previous rotation.
     */
    public float method_5695(float tickDelta) {
        return method_36455();
    }

    public float method_5705(float tickDelta) {
        return method_36454();
    }

    public double method_5649(double x, double y, double z) {
        double dx = method_23317() - x;
        double dy = method_23318() - y;
        double dz = method_23321() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5707(other.method_19538());
    }

    public boolean method_5765() {
        return method_5854() != null;
    }

    public String method_5820() {
        return uuid.toString();
    }

    /** Casts along the look direction through the world. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 look = method_5828(tickDelta);
        class_243 end = start.method_1031(look.field_1352 * maxDistance, look.field_1351 * maxDistance, look.field_1350 * maxDistance);
        // includeFluids is ignored here; Minecraft chooses the ray's fluid handling from it.
        return method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
    }

    /**
     * Only records the previous position and rotation and adds one to field_6012; Minecraft's tick
     * also runs the base entity updates such as fire, air and fluids.
     */
    public void method_5773() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }
}
