/*
 * Draws an overlay around a container screen: a square cube button to the left of the window that
 * opens InventorySetupScreen, and a panel to the right listing the active setup's entries with
 * their counts, plus a bottom button that starts a swap. render and handleClick each rebuild the
 * same Layout through buildLayout from the same corner and width arguments, so a click lands where
 * the panel was drawn only when both get matching values. All changing state lives in
 * InventorySetupManager (enabled flag, active setup, entries, swap status). Clicking a row sends
 * an "ah search" command with that item's cleaned name.
 */
package ru.seltaro.crystallvisual.auction;

import strings.StringDecoder;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_490;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.config.InventorySetupManager;
import ru.seltaro.crystallvisual.gui.InventorySetupScreen;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * The static methods use `client` without declaring or importing it, so it comes from
 * ClientAccess; the private constructor keeps the class from being instantiated.
 */
public final class AuctionPanelRenderer implements ClientAccess {

    private static final Font FONT = MsdfFonts.labelFont;
    private static final float TITLE_SIZE = 8.0f;
    private static final float BODY_SIZE = 7.0f;

    private static final int PANEL_WIDTH = 132;
    private static final int ROW_HEIGHT = 18;
    /**
     * The title takes exactly one row slot, so firstRowY is the panel top plus one row height.
     */
    private static final int HEADER_HEIGHT = ROW_HEIGHT;
    private static final int BUTTON_HEIGHT = 16;
    private static final int PAD = 6;
    private static final int ICON_SIZE = 22;
    private static final int GAP = 4;
    private static final int INNER_PAD = 6;

    /**
     * This is only an upper cap; buildLayout can allow fewer rows on a short screen.
     */
    private static final int MAX_ROWS = 8;

    private static final Color BG_COLOR = new Color(18, 18, 20, 228);
    private static final Color HOVER_COLOR = new Color(38, 38, 44, 235);
    private static final Color ERROR_COLOR = new Color(255, 85, 85);
    private static final Color TEXT_COLOR = new Color(226, 226, 232);
    private static final Color PRICE_COLOR = new Color(255, 130, 130);
    private static final Color ROW_HOVER_COLOR = new Color(255, 255, 255, 24);
    private static final Color BUTTON_COLOR = new Color(255, 255, 255, 22);
    private static final Color BUTTON_HOVER_COLOR = new Color(255, 255, 255, 46);
    private static final Color BUTTON_ACTIVE_COLOR = new Color(255, 255, 255, 12);
    private static final Color ICON_COLOR = new Color(235, 235, 240);
    private static final Color MUTED_COLOR = new Color(150, 150, 160);

    private AuctionPanelRenderer() {
    }

    /**
     * X кнопки «куб» слева от окна, с отступом {@link #GAP}.
     */
    private static int contentX(int backButtonX) {
        // With the window's left corner at 100, the cube starts at 100 - 22 - 4 = 74.
        return backButtonX - ICON_SIZE - GAP;
    }

    private static boolean isBackButton(class_490 screen, int cornerX, int backgroundWidth) {
        // The cube only counts as present when it fits on screen and the corner is the
        // horizontally centred position; with width 400 and background 176 that corner must be
        // exactly 112, so a shifted window gets no cube.
        return contentX(cornerX) >= 0 && cornerX == (screen.field_22789 - backgroundWidth) / 2;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The right and bottom edges are excluded, so the point at rowY + 18 belongs to the next
        // row only and never matches two rows.
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }

    /**
     * Раскладка панели: заголовок, до {@link #MAX_ROWS} строк и кнопка внизу.
     * Возвращает null, если сетап выключен или панель не помещается справа от окна.
     */
    private static Layout buildLayout(class_490 screen, int cornerX, int cornerY, int backgroundWidth) {
        // With a null result, render draws only the cube and handleClick ignores the panel area.
        if (!InventorySetupManager.isEnabled() || InventorySetupManager.getActiveSetup() == null) {
            return null;
        }
        List<InventorySetupManager.SetupEntry> entries = InventorySetupManager.getSetupEntries();

        int x = cornerX + backgroundWidth + PAD;
        // Справа от окна могут выводиться эффекты игрока — панель сдвигается за них.
        if (client.field_1724 != null && !client.field_1724.method_6026().isEmpty()
                && screen.method_64507()) {
            // With at least 120 px free right of the window the panel moves 124 px further right,
            // otherwise 36 px.
            x += screen.field_22789 - (cornerX + backgroundWidth + 2) >= 120 ? 124 : 36;
        }
        // Example: a screen width of 640 and x = 520 gives 520 + 132 = 652 > 640, so no panel is
        // shown.
        if (x + PANEL_WIDTH > screen.field_22789) {
            return null;
        }

        int y = cornerY;

        // Высота считается от реального окна, а не от MAX_ROWS: низкий GUI не
        // должен вылезать панелью за экран.
        int availableRows = Math.max(1, Math.min(MAX_ROWS,
                (screen.field_22790 - y - HEADER_HEIGHT - INNER_PAD * 2 - BUTTON_HEIGHT - 10) / ROW_HEIGHT));
        // rows is 0 when the setup has no entries; hidden holds the entries that did not fit.
        int rows = Math.min(entries.size(), availableRows);
        int hidden = entries.size() - rows;

        // Example: 3 rows with none hidden give 18 + 54 + 12 + 16 = 100; any hidden entries add 10
        // px for the overflow line.
        int contentHeight = HEADER_HEIGHT + rows * ROW_HEIGHT
                + (hidden > 0 ? 10 : 0)
                + INNER_PAD * 2 + BUTTON_HEIGHT;
        return new Layout(x, y, contentHeight, rows, hidden);
    }

    public static void render(class_332 context, class_490 screen, int backButtonX, int backButtonY, int backgroundWidth,
            int mouseX, int mouseY) {
        // With no player nothing is drawn, not even the cube.
        if (client.field_1724 == null) {
            return;
        }
        class_4587 poseStack = context.method_51448();

        // Кнопка «куб» слева от окна.
        if (isBackButton(screen, backButtonX, backgroundWidth)) {
            int x = contentX(backButtonX);
            RenderUtil.drawRoundedRect(poseStack, x, backButtonY, ICON_SIZE, ICON_SIZE, 5,
                    isInside(mouseX, mouseY, x, backButtonY, ICON_SIZE, ICON_SIZE) ? HOVER_COLOR : BG_COLOR);
            Icons.cube(poseStack, x + ICON_SIZE / 2.0f, backButtonY + ICON_SIZE / 2.0f, 12, ICON_COLOR);
        }

        // The cube is drawn before this check, so it stays visible even when the panel does not
        // fit.
        Layout layout = buildLayout(screen, backButtonX, backButtonY, backgroundWidth);
        if (layout == null) {
            return;
        }

        RenderUtil.drawRoundedRect(poseStack, layout.getX(), layout.getY(), PANEL_WIDTH, layout.getHeight(), 5, BG_COLOR);

        // This case means the setup has no entries at all. It picks the first title with the
        // accent colour instead of the second title in ERROR_COLOR.
        boolean emptySetup = layout.getRows() == 0 && layout.getHidden() == 0;
        String title = emptySetup ? StringDecoder.decode(602) : StringDecoder.decode(603);
        RenderUtil.drawText(poseStack, FONT.scale(TITLE_SIZE), title,
                layout.getX() + PAD, layout.getY() + (HEADER_HEIGHT - FONT.height(TITLE_SIZE)) / 2,
                emptySetup ? HudRenderer.getAccentColor() : ERROR_COLOR);

        List<InventorySetupManager.SetupEntry> entries = InventorySetupManager.getSetupEntries();
        // This offset centres body text vertically inside each 18 px row.
        float rowTextY = (ROW_HEIGHT - FONT.height(BODY_SIZE)) / 2f;
        for (int row = 0; row < layout.getRows(); row++) {
            // The index stays in range because rows was capped by the size of this same getter's
            // list in buildLayout.
            InventorySetupManager.SetupEntry entry = entries.get(row);
            int rowY = layout.firstRowY() + row * ROW_HEIGHT;
            // The hover box is inset 2 px on both sides so it stays within the panel's rounded
            // corners.
            if (isInside(mouseX, mouseY, layout.getX() + 2, rowY, PANEL_WIDTH - 4, ROW_HEIGHT)) {
                RenderUtil.drawRoundedRect(poseStack, layout.getX() + 2, rowY, PANEL_WIDTH - 4, ROW_HEIGHT, 3, ROW_HOVER_COLOR);
            }
            // The 16 px icon sits 1 px down, which centres it in the 18 px row.
            drawItem(context, entry.getSample(), layout.getX() + PAD, rowY + 1);

            String count = "\u00d7" + entry.getCount();
            float countWidth = FONT.width(count, BODY_SIZE);
            float nameX = layout.getX() + PAD + 16 + 4;
            // The name gets the space between the icon and the count. Example: x 500 and count
            // width 10 give nameX 526 and a limit of 500 + 132 - 6 - 10 - 4 - 526 = 86 px.
            float nameMax = layout.getX() + PANEL_WIDTH - PAD - countWidth - 4 - nameX;
            String name = ellipsize(itemName(entry.getSample()), BODY_SIZE, nameMax);
            RenderUtil.drawText(poseStack, FONT.scale(BODY_SIZE), name, nameX,
                    rowY + rowTextY, TEXT_COLOR);
            // The count is right-aligned PAD pixels from the panel's right edge.
            RenderUtil.drawText(poseStack, FONT.scale(BODY_SIZE), count,
                    layout.getX() + PANEL_WIDTH - PAD - countWidth, rowY + rowTextY, PRICE_COLOR);
        }
        if (layout.getHidden() > 0) {
            // The overflow line goes just below the last drawn row, in the extra 10 px that
            // buildLayout reserved.
            RenderUtil.drawText(poseStack, FONT.scale(BODY_SIZE), "\u0438 \u0435\u0449\u0451 " + layout.getHidden(),
                    layout.getX() + PAD, layout.firstRowY() + layout.getRows() * ROW_HEIGHT + 1, MUTED_COLOR);
        }

        // Кнопка внизу панели.
        int buttonY = layout.buttonY();
        boolean running = InventorySetupManager.isSwapping();
        // While a swap is running, "done" is forced false and hover is suppressed, so the button
        // shows the plain colour and the running text.
        boolean done = !running && InventorySetupManager.hasCompleted();
        boolean buttonHover = !running && isInside(mouseX, mouseY, layout.getX() + PAD, buttonY,
                PANEL_WIDTH - PAD * 2, BUTTON_HEIGHT);
        RenderUtil.drawRoundedRect(poseStack, layout.getX() + PAD, buttonY, PANEL_WIDTH - PAD * 2, BUTTON_HEIGHT, 4,
                done ? BUTTON_ACTIVE_COLOR : (buttonHover ? BUTTON_HOVER_COLOR : BUTTON_COLOR));
        // The label is chosen in order of priority: running first, then completed, then idle.
        String buttonText = running ? StringDecoder.decode(604) : (done ? StringDecoder.decode(605) : StringDecoder.decode(606));
        RenderUtil.drawText(poseStack, FONT.scale(BODY_SIZE), buttonText,
                layout.getX() + (PANEL_WIDTH - FONT.width(buttonText, BODY_SIZE)) / 2.0f,
                buttonY + (BUTTON_HEIGHT - FONT.height(BODY_SIZE)) / 2, done ? HudRenderer.getAccentColor() : TEXT_COLOR);
    }

    /** Рисует стак с полупрозрачной белой подложкой поверх. */
    private static void drawItem(class_332 context, class_1799 item, int x, int y) {
        // Null or empty stacks draw nothing, leaving the icon area blank.
        if (item == null || item.method_7960()) {
            return;
        }
        context.method_51427(item, x, y);
        // This fills the 16x16 icon area with white at alpha 0x30, over the item drawn just
        // before.
        context.method_51739(class_1921.method_51787(), x, y, x + 16, y + 16, 0x30FFFFFF);
    }

    /**
     * Обрабатывает клик; true, если клик пришёлся на кнопку «куб» или на панель.
     */
    public static boolean handleClick(class_490 screen, int backButtonX, int backButtonY, int backgroundWidth,
            double mouseX, double mouseY, int button) {
        // Other mouse buttons, or a missing player, return false so the click passes on to other
        // handlers.
        if (button != 0 || client.field_1724 == null) {
            return false;
        }

        // The cube's hit test uses the same isBackButton and contentX checks as render, so a
        // hidden cube cannot be clicked.
        if (isBackButton(screen, backButtonX, backgroundWidth)
                && isInside(mouseX, mouseY, contentX(backButtonX), backButtonY, ICON_SIZE, ICON_SIZE)) {
            client.method_1507(new InventorySetupScreen(client.field_1755));
            return true;
        }

        Layout layout = buildLayout(screen, backButtonX, backButtonY, backgroundWidth);
        // Any click inside the panel returns true below, even on the header or on empty space, so
        // the screen under the panel never receives it.
        if (layout == null || !isInside(mouseX, mouseY, layout.getX(), layout.getY(), PANEL_WIDTH, layout.getHeight())) {
            return false;
        }

        if (isInside(mouseX, mouseY, layout.getX() + PAD, layout.buttonY(), PANEL_WIDTH - PAD * 2, BUTTON_HEIGHT)) {
            // startSwap is called without checking isSwapping here; only the drawn button state
            // reflects a running swap.
            InventorySetupManager.startSwap();
            return true;
        }

        // Клик по строке ищет предмет на аукционе.
        int rowIndex = (int) ((mouseY - layout.firstRowY()) / ROW_HEIGHT);
        List<InventorySetupManager.SetupEntry> entries = InventorySetupManager.getSetupEntries();
        if (mouseY >= layout.firstRowY() && rowIndex >= 0 && rowIndex < layout.getRows() && rowIndex < entries.size()) {
            // The name is cleaned with the decoded pattern and replacement, then trimmed; an empty
            // result sends no command.
            String name = itemName(entries.get(rowIndex).getSample())
                    .replaceAll(StringDecoder.decode(607), StringDecoder.decode(3)).trim();
            if (!name.isEmpty() && client.field_1724.field_3944 != null) {
                client.field_1724.field_3944.method_45730("ah search " + name);
            }
        }
        // This returns true even when no row was hit, because the click was still inside the
        // panel.
        return true;
    }

    private static String itemName(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return StringDecoder.decode(3);
        }
        // The name comes from the stack's item, not from any custom stack name, with formatting
        // codes stripped and whitespace trimmed.
        return RenderUtil.stripFormatting(stack.method_7909().method_63680().getString()).trim();
    }

    private static String ellipsize(String text, float fontSize, float maxWidth) {
        // Text that already fits, or empty text, is returned unchanged without "..".
        if (text.isEmpty() || FONT.width(text, fontSize) <= maxWidth) {
            return text;
        }
        // Characters are dropped from the end one at a time until text plus ".." fits. A single
        // character is always kept, so with a tiny or negative maxWidth the result can still be
        // wider than allowed.
        while (text.length() > 1 && FONT.width(text + "..", fontSize) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "..";
    }

    /** Геометрия панели — считается один раз на рендер и на каждый клик. */
    static final class Layout {
        private final int x;
        private final int y;
        private final int height;
        /**
         * rows counts only the drawn rows; hidden counts the entries left out.
         */
        private final int rows;
        private final int hidden;

        Layout(int x, int y, int height, int rows, int hidden) {
            this.x = x;
            this.y = y;
            this.height = height;
            this.rows = rows;
            this.hidden = hidden;
        }

        int firstRowY() {
            return y + HEADER_HEIGHT;
        }

        int buttonY() {
            // Example: y 40 and height 100 put the button top at 40 + 100 - 6 - 16 = 118.
            return y + height - INNER_PAD - BUTTON_HEIGHT;
        }

        @Override
        public final String toString() {
            return "RowState[x=" + x + ", y=" + y + ", h=" + height + ", rows=" + rows + ", hidden=" + hidden + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(x, y, height, rows, hidden);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof Layout other) {
                // Equality compares all five fields, which matches the fields hashed in hashCode.
                return x == other.x && y == other.y && height == other.height
                        && rows == other.rows && hidden == other.hidden;
            }
            return false;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getHeight() {
            return height;
        }

        public int getRows() {
            return rows;
        }

        public int getHidden() {
            return hidden;
        }
    }
}
