/*
 * Hit-tests the mouse against a rectangle and switches the window's cursor between the standard
 * hand and arrow shapes through GLFW.
 */
package ru.seltaro.crystallvisual.util;

import lombok.experimental.UtilityClass;

import org.lwjgl.glfw.GLFW;

@UtilityClass

public class CursorUtil {
    public boolean isPointInside(int mouseX, int mouseY, float x, float y, float width, float height) {
        // Edges count as inside: with x = 10 and width 20, both 10 and 30 hit.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    public void showHandCursor() {
        long window = GLFW.glfwGetCurrentContext();
        // A zero handle means no GLFW context is current on this thread, so the cursor is left as
        // it is.
        if (window != 0) {
            GLFW.glfwSetCursor(window, GLFW.glfwCreateStandardCursor(GLFW.GLFW_HAND_CURSOR));
        }
    }

    public void showArrowCursor() {
        long window = GLFW.glfwGetCurrentContext();
        if (window != 0) {
            GLFW.glfwSetCursor(window, GLFW.glfwCreateStandardCursor(GLFW.GLFW_ARROW_CURSOR));
        }
    }
}
