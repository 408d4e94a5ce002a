/*
 * Tests the HUD editor's dragging on an anonymous HudElement placed at 40,40 with a size of 60 by
 * 20. The cursor is moved by feeding raw positions to the mouse handler. A press or release is
 * sent as an IntPair event. Each frame() call renders the element, and that render is where a drag
 * follows the cursor. The HudManager's dragged element and the open screen are shared state, so
 * both are cleared after each test.
 */
package ru.seltaro.crystallvisual.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.module.hud.HudElement;

/** The HUD editor's dragging and snapping, on an element that draws nothing. */
class HudTest {
    private class_310 client;
    private HudManager hud;
    private HudElement element;

    @BeforeEach
    void editorOpenInWorld() {
        client = TestClient.start();
        hud = CrystallVisual.getInstance().getHudManager();
        TestClient.joinWorld();
        client.method_1507(new class_408("")); // the chat screen counts as the HUD editor
        element = new HudElement("probe") {
        };
        element.setBounds(40.0f, 40.0f, 60.0f, 20.0f);
    }

    @AfterEach
    void close() {
        hud.setDraggedElement(null);
        client.method_1507(null);
    }

    private void frame() {
        element.onHudRender(new GuiRenderState(new class_332(client, null), client.method_61966()));
    }

    /** Moves the cursor to a point in scaled GUI units. */
    private void pointAt(float x, float y) {
        // The ratio of method_4480 to method_4486 turns GUI units into the raw position the mouse
        // handler takes. For example, with a ratio of 2, the point 43,43 becomes 86,86.
        double scale = (double) client.method_22683().method_4480() / client.method_22683().method_4486();
        client.field_1729.method_1600(0L, x * scale, y * scale);
    }

    @Test
    void draggingMovesTheElementAndSnapsItsCentreToTheScreenCentre() {
        float centre = client.method_22683().method_4486() / 2.0f;
        pointAt(43.0f, 43.0f);
        // IntPair(0, 1) is used as a press of button 0 and IntPair(0, 0) as its release. The press
        // at 43,43 lands 3 units inside the element's corner.
        element.onMouseEvent(new IntPair(0, 1));
        frame();
        assertSame(element, hud.getDraggedElement());

        // The element was grabbed 3 units in from its left edge. Cursor x at centre − 25 therefore
        // puts the left edge at centre − 28 and the element's centre (left + 30) at centre + 2,
        // which is close enough to snap exactly onto the screen centre. A cursor y of 73 minus the
        // 3-unit grab puts the top at 70, with no snap.
        pointAt(centre - 30.0f + 2.0f + 3.0f, 73.0f); // centre 2 units right of the screen's
        frame();
        assertEquals(centre, element.getScaledX() + 30.0f, 0.01f);
        assertEquals(70.0f, element.getScaledY(), 0.01f);

        element.onMouseEvent(new IntPair(0, 0));
        assertNull(hud.getDraggedElement());
        pointAt(5.0f, 5.0f);
        frame();
        // After the release a further frame with the cursor moved to 5,5 must not move the
        // element.
        assertEquals(70.0f, element.getScaledY(), 0.01f, "released: the element stays");
    }

    @Test
    void anElementDroppedOnTheHotbarIsPushedAboveIt() {
        float height = client.method_22683().method_4502();
        pointAt(43.0f, 43.0f);
        element.onMouseEvent(new IntPair(0, 1));
        frame();
        pointAt(client.method_22683().method_4486() / 2.0f - 60.0f, height - 10.0f);
        frame();
        // The test treats the hotbar as 22 units high. The element's top must land at height − 22
        // − 2 − 20, so its 20-unit body sits 2 units above the hotbar. For example, a height of
        // 240 gives a top of 196.
        assertEquals(height - 22.0f - 2.0f - 20.0f, element.getScaledY(), 0.01f);
        element.onMouseEvent(new IntPair(0, 0));
    }

    @Test
    void noDragStartsOutsideTheEditor() {
        // With no screen open, the press must not start a drag. The element therefore keeps x = 40
        // even after a frame with the cursor at 200,100.
        client.method_1507(null);
        pointAt(43.0f, 43.0f);
        element.onMouseEvent(new IntPair(0, 1));
        pointAt(200.0f, 100.0f);
        frame();
        assertEquals(40.0f, element.getScaledX(), 0.01f);
        assertNull(hud.getDraggedElement());
    }
}
