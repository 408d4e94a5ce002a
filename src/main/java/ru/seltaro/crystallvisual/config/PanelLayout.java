/*
 * Places ModuleWindow panels into two columns through static state. relayout reserves the vertical
 * ranges covered by up to two obstacle rectangles and by panels being dragged, then gives each
 * other open panel, newest first, the topmost free offset in its preferred column, else the other
 * column, else the column with the smallest offset. addPanel and relayoutOverflow close the oldest
 * panels until the layout fits. Vertical extents are checked against rightLimit() and start at
 * minimumX(), as the code reads.
 */
package ru.seltaro.crystallvisual.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import ru.seltaro.crystallvisual.gui2.ModuleWindow;
import ru.seltaro.crystallvisual.model.Module;

public final class PanelLayout {
    private PanelLayout() {
    }

    @Getter
    private static final List<ModuleWindow> panels = new ArrayList<>();

    private static final float PANEL_PADDING = 10.0F;
    private static final float EDGE_INSET = 48.0F;
    private static final float PANEL_GAP = 8.0F;
    /**
     * 228 plus three paddings gives 258.
     */
    private static final float PANEL_WIDTH = 228.0F + PANEL_PADDING * 3.0F;

    public static void clearPanels() {
        panels.forEach(ModuleWindow::resetComponents);
        panels.clear();
    }

    public static void updateAll() {
        panels.forEach(ModuleWindow::resetComponents);
    }

    private static float[] obstacleA;
    private static float[] obstacleB;

    public static void setObstacles(float[] a, float[] b) {
        obstacleA = a;
        obstacleB = b;
    }

    private static float leftBound = 0.0F;
    private static float rightBound = 720.0F;
    private static float topBound = 0.0F;
    private static float bottomBound = 1280.0F;

    public static void setHorizontalBounds(float left, float right) {
        leftBound = left;
        rightBound = right;
    }

    public static void setVerticalBounds(float top, float bottom) {
        topBound = top;
        bottomBound = bottom;
    }

    /**
     * Keeps y between bottomBound minus 48 and a top limit that lets a panel of height ph rise
     * until 48 of it remains; defaults with ph 200 give -152 to 1232. An empty range falls back to
     * topBound plus 10, capped at the upper end.
     */
    public static float clampHorizontal(float y, float ph) {
        float maxY = bottomBound - EDGE_INSET;
        float minY = topBound - (ph - EDGE_INSET);
        if (maxY < minY) return Math.min(topBound + PANEL_PADDING, maxY);
        return Math.max(minY, Math.min(y, maxY));
    }

    /**
     * Range is leftBound plus 10 to rightBound minus 48, collapsing to the lower end when
     * inverted.
     */
    public static float clampVertical(float x, float pw) {
        float maxX = rightBound - EDGE_INSET;
        float minX = leftBound + PANEL_PADDING;
        if (maxX < minX) maxX = minX;
        return Math.max(minX, Math.min(x, maxX));
    }

    public static float availableSpace(float chromeWidth) {
        // Never below 24; defaults with a chrome width of 100 give 720 - 0 - 100 - 20 = 600.
        return Math.max(8.0F * 3.0F, rightBound - leftBound - chromeWidth - PANEL_PADDING * 2.0F);
    }

    public static void fitFirstPanel() {
        for (ModuleWindow panel : panels) {
            if (panel.isClosed()) continue;
            panel.close();
            return;
        }
    }

    public static void relayoutOverflow() {
        if (panels.isEmpty()) return;
        // At most 8 rounds; each relayouts and closes the oldest open, undragged panel whose
        // bottom passes rightLimit() by more than 60, stopping once none does.
        for (int attempt = 0; attempt++ < 8; ) {
            relayout();
            ModuleWindow offscreen = null;
            for (ModuleWindow panel : panels) {
                if (panel.isClosed() || panel.isDragStarted()) continue;
                if (panel.getTargetY() + panel.getTotalHeight() > rightLimit() + 60.0F
                        && (offscreen == null || panel.getInstanceId() < offscreen.getInstanceId())) offscreen = panel;
            }
            if (offscreen == null) break;
            offscreen.close();
        }
    }

    private static float minimumX() {
        return Math.max(leftBound + PANEL_PADDING, 130.0F);
    }

    private static float rightLimit() {
        return rightBound - PANEL_PADDING;
    }

    // x positions of the two layout columns
    private static float[] getCenterSlot() {
        float w = PANEL_WIDTH;
        // Columns start at 831 and 1105: half the width either side of 960, with 16 between them
        // since 831 + 258 = 1089.
        return new float[]{960.0F - w / 2.0F, 960.0F + w / 2.0F + 16.0F};
    }

    public static void addPanel(Module module, float y, float x) {
        for (ModuleWindow panel : panels) {
            if (panel.getModule() == module && !panel.isClosed()) return;
        }

        float centerX = getCenterSlot()[0];
        float minX = minimumX();

        ModuleWindow newPanel = new ModuleWindow(module, centerX, minX);
        panels.add(newPanel);
        relayout();

        // close the oldest panels until everything fits
        int guard = 0;
        // At most 16 closures; the new panel and dragged ones are never chosen, and the loop stops
        // when nothing is left to close even if the layout still overflows.
        while (guard++ < 16 && !fitsAll()) {
            ModuleWindow oldest = null;
            for (ModuleWindow panel : panels) {
                if (panel == newPanel || panel.isClosed() || panel.isDragStarted()) continue;
                if (oldest == null || panel.getInstanceId() < oldest.getInstanceId()) oldest = panel;
            }
            if (oldest == null) break;
            oldest.close();
            relayout();
        }
        newPanel.snapToTarget();
    }

    private static boolean fitsAll() {
        for (ModuleWindow panel : panels) {
            if (panel.isClosed() || panel.isDragStarted()) continue;
            // Unlike relayoutOverflow, no 60 margin is allowed here.
            if (panel.getTargetY() + panel.getTotalHeight() > rightLimit()) return false;
        }
        return true;
    }

    public static void relayout() {
        float[] slots = getCenterSlot();
        float slotWidth = PANEL_WIDTH;

        // occupied vertical ranges per column: obstacles first, then dragged panels
        List<float[]>[] occupied = new List[slots.length];
        for (int s = 0; s < slots.length; s++) {
            occupied[s] = new ArrayList<>();
            for (float[] obstacle : new float[][]{obstacleA, obstacleB}) {
                if (obstacle == null) continue;
                // Obstacles are read as x, y, width, height: a column whose span overlaps the
                // obstacle's x range reserves its y range.
                if (slots[s] < obstacle[0] + obstacle[2] && slots[s] + slotWidth > obstacle[0])
                    occupied[s].add(new float[]{obstacle[1], obstacle[1] + obstacle[3]});
            }
        }

        for (ModuleWindow panel : panels) {
            if (panel.isClosed() || !panel.isDragStarted()) continue;
            for (int s = 0; s < slots.length; s++) {
                // A dragged panel reserves its current y range in every column its x overlaps.
                if (slots[s] < panel.getX() + slotWidth && slots[s] + slotWidth > panel.getX())
                    occupied[s].add(new float[]{panel.getY(), panel.getY() + panel.getTotalHeight()});
            }
        }

        // newest panels are placed first
        ArrayList<ModuleWindow> sorted = new ArrayList<>(panels);
        sorted.sort((a, b) -> Long.compare(b.getInstanceId(), a.getInstanceId()));
        for (ModuleWindow panel : sorted) {
            if (panel.isClosed()) continue;
            if (panel.isDragStarted()) continue;

            float ph = panel.getTotalHeight();
            int bestSlot = -1;
            float bestY = minimumX();
            int spillSlot = 0;
            float spillY = Float.MAX_VALUE;
            // Example: height 300 with column 0 holding 130 to 600 gives offset 608 there, and 908
            // exceeds the default limit 710, so an empty column 1 takes it at 130.
            for (int s : orderSlots(panel.getOrder(), slots.length)) {
                float y = findFreeOffset(occupied[s], ph);
                if (y + ph <= rightLimit()) {
                    bestSlot = s;
                    bestY = y;
                    occupied[s].add(new float[]{bestY, bestY + ph});
                    break;
                }
                if (y < spillY) {
                    spillY = y;
                    spillSlot = s;
                }
            }
            // When no column fits, the panel overflows in the column with the smallest offset, and
            // that range is still reserved for later panels.
            if (bestSlot < 0) {
                bestSlot = spillSlot;
                bestY = spillY;
                occupied[spillSlot].add(new float[]{bestY, bestY + ph});
            }
            // Recording the chosen column makes it the preferred one on the next relayout.
            panel.setOrder(bestSlot);
            panel.setTargetPosition(slots[bestSlot], bestY);
        }
    }

    private static int[] orderSlots(int preferred, int count) {
        // Clamps the preference into range and lists the other columns after it in ascending
        // order; preferred 5 with two columns gives 1, 0.
        int p = Math.max(0, Math.min(count - 1, preferred));
        int[] order = new int[count];
        order[0] = p;
        int index = 1;
        for (int s = 0; s < count; s++) {
            if (s != p) order[index++] = s;
        }
        return order;
    }

    // first offset from the top where a panel of the given height fits between occupied ranges
    private static float findFreeOffset(List<float[]> occupied, float ph) {
        // Sorts the caller's list in place by start, then moves the candidate below each range it
        // collides with plus an 8 gap. Example: ranges 130-300 and 400-500 with height 80 give
        // 308, since 308 + 80 fits before 400.
        occupied.sort((x, y) -> Float.compare(x[0], y[0]));
        float y = minimumX();
        for (float[] occupation : occupied) {
            if (y + ph <= occupation[0]) break;
            if (occupation[1] + PANEL_GAP > y) y = occupation[1] + PANEL_GAP;
        }
        return y;
    }
}
