/*
 * Keeps a list of Size points read as world positions, getWidth as x and getHeight as z, and on
 * each GuiRenderState event it receives, after subscribing itself in the constructor, draws a
 * distance label and a rotated arrow for every point. addMarker empties the list first, so markers
 * added through it replace one another.
 */
package ru.seltaro.crystallvisual.config;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_3532;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.hud2.Size;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class MarkerManager implements ClientAccess {
    @Getter
    private final List<Size> markers = new ArrayList<>();

    public MarkerManager() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }

    public void addMarker(Size mutablePoint) {
        clearMarkers();
        markers.add(mutablePoint);
    }

    public void removeMarker(Size mutablePoint) {
        markers.remove(mutablePoint);
    }

    public void clearMarkers() {
        if (!markers.isEmpty()) {
            markers.clear();
        }
    }

    public boolean isEmpty() {
        return markers.isEmpty();
    }

    /**
     * Matches by exact equality of both coordinates; returns null when none matches.
     */
    public Size findMarker(int x, int z) {
        for (Size m : markers) {
            if (m.getWidth() == x && m.getHeight() == z) {
                return m;
            }
        }
        return null;
    }

    public Size getFirstMarker() {
        return markers.isEmpty() ? null : markers.getFirst();
    }

    @EventHandler
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (Module.isNotInWorld()) return;

        // Drawing is centred horizontally and starts a quarter of the way down plus 35; each
        // further marker's label is placed 30 lower.
        final float screenX = mc.method_22683().method_4486() / 2f;
        final float ySpace = mc.method_22683().method_4502() / 4f + 35;
        final float arrowSize = 16;

        float yOffset = 0f;
        for (Size marker : markers) {
            hudRenderEvent.getContext().method_51448().method_22903();

            double x = marker.getWidth() - mc.field_1724.method_23317();
            double z = marker.getHeight() - mc.field_1724.method_23321();
            // Horizontal distance only, rounded to a tenth: a marker 3 away along x and 4 along z
            // is shown as 5.0m.
            float distance = MathUtil.roundToTenth(class_3532.method_15355((float) (x * x + z * z)));
            // Bearing from atan2 of the x and z offsets, negated and then reduced by method_19330
            // of the camera, so the arrow turns with the view; a marker straight along +z
            // contributes 0 and leaves just the negated camera value.
            float rotationY = (float) -(Math.atan2(x, z) * 57.29577951308232)
                    - mc.field_1773.method_19418().method_19330();

            // The label is drawn before the rotation is applied, so it stays upright.
            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.forSize(7.0F),
                    distance + "m",
                    screenX - MsdfFonts.TextMetrics.getWidth(distance + "m", 7.0F) / 2f,
                    ySpace + yOffset + 6, Color.WHITE);

            // rotate the arrow around its centre so it points towards the marker
            hudRenderEvent.getContext().method_51448().method_46416(screenX, ySpace + yOffset, 0f);
            hudRenderEvent.getContext().method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotationY));
            hudRenderEvent.getContext().method_51448().method_46416(-screenX, -(ySpace - yOffset), 0f);

            RenderUtil.drawTexture(hudRenderEvent.getContext().method_51448(), screenX - arrowSize / 2f, ySpace - arrowSize / 2f - yOffset,
                    arrowSize, arrowSize, 5f, CrystallVisual.id(a.a.a.a.a.e.d(683)), Color.WHITE);

            // Popping the matrix pushed at the top of the loop keeps each marker's rotation from
            // affecting the next one.
            hudRenderEvent.getContext().method_51448().method_22909();
            yOffset += 30f;
        }
    }
}
