/*
 * Holds a cape direction as yaw and pitch components and re-snaps it from head-relative to
 * body-relative. After updateAngle, each component is -1, 0 or 1, giving eight directions 45
 * degrees apart.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_3532;

public class CapeRotation extends Toggle {

    @Getter
    @Setter
    private float yaw, pitch;

    public CapeRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    // Snaps the stored direction to the one of the eight around bodyYaw whose angle is closest to it under headYaw.
    public void updateAngle(float bodyYaw, float headYaw) {
        final float posYaw = getYaw();
        final float posPitch = getPitch();
        final double angle = class_3532.method_15338(Math.toDegrees(computeAngle(headYaw, posYaw, posPitch)));

        // The angle above is computed first, but a zero direction is left as is.
        if (posYaw == 0 && posPitch == 0) {
            return;
        }

        float
                minDiffX = 0,
                minDiffY = 0,
                minDiff = Float.MAX_VALUE;

        for (float x = -1; x <= 1; x++) {
            for (float y = -1; y <= 1; y++) {
                // The zero pair has no direction, so only eight candidates are tried; strict
                // less-than keeps the first one found on a tie.
                if (y == 0 && x == 0) continue;

                final double calcAngle = class_3532.method_15338(Math.toDegrees(computeAngle(bodyYaw, x, y)));
                final double diff = Math.abs(class_3532.method_15338(angle - calcAngle));

                if (diff < minDiff) {
                    minDiff = (float) diff;
                    minDiffX = x;
                    minDiffY = y;
                }
            }
        }

        setYaw(minDiffX);
        setPitch(minDiffY);
    }

    /**
     * Only the signs of x and y matter; offsets are 0 for (1,0), +45 for (1,-1), +90 for (0,-1),
     * +135 for (-1,-1), +180 for (-1,0), +225 for (-1,1), -90 for (0,1) and -45 for (1,1).
     * Example: headYaw 90, bodyYaw 0, stored (1,0) gives 90, matched by (0,-1).
     */
    private double computeAngle(float angle, double x, double y) {
        if (x < 0) {
            angle = angle + 180;
        }

        float k = 1;
        if (x < 0) {
            k = -0.5f;
        } else if (x > 0) {
            k = 0.5f;
        }

        if (y > 0) {
            angle = angle - (90 * k);
        }
        if (y < 0) {
            angle = angle + (90 * k);
        }

        return Math.toRadians(angle);
    }

}
