/*
 * Static helpers, made so by Lombok's @UtilityClass, for rectangle hit tests, clamping,
 * interpolation, random numbers, rounding, matrix point transforms, a cached clock string and a
 * horizontal facing check against client.field_1724. Only getFormattedTime keeps state: cachedTime
 * and lastSecond are shared by all callers and refreshed together.
 */
package ru.seltaro.crystallvisual.chat2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.experimental.UtilityClass;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

import strings.StringDecoder;

@UtilityClass
public class MathUtil implements ClientAccess {

    private final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern(StringDecoder.decode(3831));
    private String cachedTime = StringDecoder.decode(3);
    private long lastSecond = -1;

    public boolean isInsideRect(float x, float y, float width, float height, float mouseX, float mouseY) {
        // Edges are excluded: a point exactly on x or x + width is outside.
        return mouseX > x && mouseX < x + width && mouseY > y && mouseY < y + height;
    }

    public float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    public float lerp(float start, float end, float progress) {
        return start + progress * (end - start);
    }

    public float randomFloat(float min, float max) {
        return (float) (Math.random() * (max - min) + min);
    }

    public int randomInt(int min, int max) {
        // For a non-negative min the result lies in [min, max); min 1 and max 3 yield 1 or 2.
        return (int) (Math.random() * (max - min) + min);
    }

    public float roundToTenth(float value) {
        // Example: 2.36 becomes 23.6, rounds to 24, giving 2.4.
        return (float) Math.round(value * 10) / 10;
    }

    public float snapToStep(float value, float step) {
        // Example: 0.37 with step 0.25 rounds 1.48 to 1, giving 0.25; the BigDecimal pass then
        // rounds the float to two decimals, HALF_UP.
        float snapped = Math.round(value / step) * step;
        return new BigDecimal(snapped).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public class_243 transformPoint(Matrix4f matrix, float x, float y, float z) {
        Vector3f vector3f = matrix.transformPosition(x, y, z, new Vector3f());
        return new class_243(vector3f.x(), vector3f.y(), vector3f.z());
    }

    public String getFormattedTime() {
        long currentTime = System.currentTimeMillis();
        long currentSecond = currentTime / 1000L;

        // The formatter only runs when the epoch second changes, so calls within one second return
        // the same string.
        if (currentSecond != lastSecond) {
            lastSecond = currentSecond;
            cachedTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(currentTime), ZoneId.systemDefault()).format(TIME_FORMATTER);
        }

        return cachedTime;
    }

    public boolean isLookingAt(class_243 position, int tolerance, float yawOffset) {
        double deltaX = position.method_10216() - client.field_1724.method_23317();
        double deltaZ = position.method_10215() - client.field_1724.method_23321();
        // Only the x and z deltas are used, so height never matters. A target straight along +z
        // gives 90 degrees, minus 90 leaves 0, so with yawOffset 0 it matches at any non-negative
        // tolerance.
        double targetAngle = Math.atan2(deltaZ, deltaX);
        float angleDiff = class_3532.method_15393((float) Math.toDegrees(targetAngle) - 90 - yawOffset);
        return Math.abs(angleDiff) <= tolerance;
    }

    public float moveTowards(float current, float target, float step) {
        // Snaps to target once within step, so it never overshoots: 0 toward 1 with step 0.3 goes
        // 0.3, 0.6, 0.9, then 1.
        return Math.abs(target - current) <= step ? target : current + (float) Math.signum(target - current) * step;
    }
}
