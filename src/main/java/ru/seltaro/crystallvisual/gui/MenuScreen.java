/*
 * Builds a panel screen whose items are taken from the visible buttons of a freshly initialised
 * class_433 screen, plus one extra item that opens a ClickGuiScreen, and draws them as a
 * two-column scrolling grid under a header and a wide top button, with a bottom button beneath.
 * Construction fills menuActions, keeps one special button aside as the bottom button's label and
 * action, then reorders two pairs of items. Each render pass recomputes the layout and rewrites
 * closeBounds3, backBounds, actionBounds, scrollBounds and maxScroll. The click and scroll
 * handlers only read those values, so they act on whatever the last frame drew.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4264;
import net.minecraft.class_433;
import net.minecraft.class_4587;
import net.minecraft.class_642;
import net.minecraft.class_7417;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util2.ServerUtils;

/** Меню паузы, собранное из кнопок ванильного меню игры. */
public final class MenuScreen extends BaseScreen {
    /**
     * Pixel sizes for the layout; the row pitch used in several places is 52, that is ITEM_HEIGHT
     * plus an 8 px gap.
     */
    private static final float PANEL_WIDTH = 440f, INSET = 22f, HEADER_HEIGHT = 56f, ITEM_HEIGHT = 44f, ROUNDING = 8f, GAP = 18f, MARGIN = 20f, SPACING = 6f, MAX_HEIGHT = 640f;
    private final List<MenuAction> menuActions = new ArrayList<>();
    /**
     * Default bottom-button text; finishTransition replaces it with the special button's text when
     * that text is non-empty.
     */
    private String label = StringDecoder.decode(3742);
    /**
     * Stays null if no special button is found; runSafely turns a null action into a no-op.
     */
    private Runnable secondaryAction;
    private final TimedAnimation closeHoverAnim2 = HudRenderer.newAnimation(), backHoverAnim = HudRenderer.newAnimation();
    /**
     * Each bounds array holds x, y, width and height written by setRect during rendering;
     * actionBounds entries carry a fifth slot with the item index.
     */
    private final float[] closeBounds3 = new float[4], backBounds = new float[4]; private final List<float[]> actionBounds = new ArrayList<>(); private final List<TimedAnimation> itemAnims = new ArrayList<>();
    /**
     * scrollTarget is where the wheel sends the list, smoothScroll is the offset actually drawn,
     * and maxScroll is the overflow recomputed each frame.
     */
    private float smoothScroll; private float scrollTarget; private float maxScroll; private final float[] scrollBounds = new float[4];

    public MenuScreen() {
        super(null, StringDecoder.decode(3741));
        // finishTransition must run first, because updateScale only reorders items that already
        // exist in menuActions.
        finishTransition();
        updateScale();
    }

    /** Меняет местами две пары пунктов, найденные по ключам. */
    private void updateScale() {
        swapActions(indexOfKey(StringDecoder.decode(3743)), indexOfKey(StringDecoder.decode(3744)));
        swapActions(indexOfKey(StringDecoder.decode(3745)), indexOfKey(StringDecoder.decode(3746)));
    }

    /** Находит позицию пункта меню по ключу перевода. */
    private int indexOfKey(String key) {
        // Returns the first item whose key contains the given text, or -1 when none does; items
        // with a null key are skipped.
        for (int i = 0; i < menuActions.size(); i++) {
            String actionKey = menuActions.get(i).key();
            if (actionKey != null && actionKey.contains(key)) return i;
        }
        return -1;
    }

    /** Меняет два пункта местами, если оба найдены. */
    private void swapActions(int first, int second) {
        // A missing item or a pair resolving to the same index leaves the list unchanged.
        if (first < 0 || second < 0 || first == second) return;
        Collections.swap(menuActions, first, second);
    }

    /** Собирает видимые кнопки ванильного меню паузы в пункты меню. */
    private void finishTransition() {
        // Any throwable while harvesting is swallowed, so items added before the failure are kept.
        try {
            class_433 screen = new class_433(true);
            // The temporary screen is initialised at the current window's scaled size so its
            // buttons exist and have their visibility set.
            screen.method_25423(client, client.method_22683().method_4486(), client.method_22683().method_4502());
            for (class_364 element : ((List<class_364>) screen.method_25396())) {
                // Only elements that are both class_339 and class_4264 and have field_22764 set
                // become items; the pattern variables keep the button for its text and flags and
                // the pressable for its press call.
                if (!(element instanceof class_339 button) || !(element instanceof class_4264 pressable) || !button.field_22764) continue;
                String key = getTranslationKey(button.method_25369()), text = button.method_25369().getString().trim();
                if (StringDecoder.decode(3747).equals(key)) continue;
                // A button matching either of these keys is not listed; it supplies the bottom
                // button's label and action instead, and if several match, the last one wins.
                if (StringDecoder.decode(3748).equals(key) || StringDecoder.decode(3749).equals(key)) { if (!text.isEmpty()) label = text; secondaryAction = () -> pressable.method_25306(); continue; }
                if (text.isEmpty()) text = StringDecoder.decode(3750);
                // field_22763 becomes the active flag; an inactive item is drawn dimmer, never
                // hovers and gets no click bounds.
                menuActions.add(new MenuAction(text, key, () -> pressable.method_25306(), button.field_22763));
            }
        } catch (Throwable ex) { /* ошибки сборки ванильного меню пропускаются */ }
        // Appended outside the try, so this item is present even when harvesting fails; its key is
        // the same value updateScale searches for, so it can take part in the swap.
        menuActions.add(new MenuAction(StringDecoder.decode(3751), StringDecoder.decode(3745), () -> client.method_1507(new ClickGuiScreen(this)), true));
        while (itemAnims.size() < menuActions.size()) itemAnims.add(HudRenderer.newAnimation());
    }

    /** Достает ключ перевода из translatable текста. */
    private static String getTranslationKey(class_2561 text) { class_7417 content; return text != null && (content = text.method_10851()) instanceof class_2588 translatable ? translatable.method_11022() : StringDecoder.decode(3); }

    @Override protected String getTitle() { return StringDecoder.decode(3752); }
    /**
     * Two items per row, rounded up: 5 items give 3 rows.
     */
    private int rowCount() { return (menuActions.size() + 1) / 2; }
    /**
     * Rows are 44 px tall with 8 px between them: 4 rows give 4*44 + 3*8 = 200; no items give 0.
     */
    private float contentHeight() { int rows = rowCount(); return rows == 0 ? 0f : rows * ITEM_HEIGHT + (rows - 1) * 8f; }
    /**
     * With 7 items the height is 126 + 200 + 12 + 1 + 8 + 44 + 20 = 411; it is capped at 640, and
     * only then does the list need to scroll.
     */
    private float panelHeight() { return Math.min(126f + contentHeight() + 12f + 1f + 8f + ITEM_HEIGHT + MARGIN, MAX_HEIGHT); }

    @Override protected void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        // The panel is centred horizontally, and its top sits 53% of its height above the screen's
        // middle, so it rides slightly high.
        float width = PANEL_WIDTH, height = panelHeight(), x = centerOffset(width), y = screenHeight / 2f - height * 0.53f;
        PanelRenderer2.drawPanel(matrices, x, y, width, height);
        renderHeader(matrices, x, y, width);
        RenderUtil.fillRoundedRect(matrices, x, y + HEADER_HEIGHT - 1f, width, 1f, 0f, HudRenderer.whiteWithAlpha(0.07f));
        float contentY = y + HEADER_HEIGHT + GAP; renderCloseButton(matrices, x + INSET, contentY, width - INSET * 2f, mouseX, mouseY);
        // listY - y is 56 + 18 + 52 = 126, so listHeight is height - 211; below the cap this
        // equals contentHeight exactly (411 - 211 = 200), leaving maxScroll at zero.
        float listY = contentY + 52f, listHeight = height - (listY - y) - 85f;
        renderList(context, matrices, x, listY, width, listHeight, mouseX, mouseY);
        float dividerY = listY + listHeight + 6f; RenderUtil.fillRoundedRect(matrices, x + INSET, dividerY, width - INSET * 2f, 1f, 0f, HudRenderer.whiteWithAlpha(0.07f));
        // The bottom button ends 26 px above the panel's bottom edge: height - 85 + 6 + 9 + 44.
        float backY = dividerY + 9f; renderBackButton(matrices, x + INSET, backY, width - INSET * 2f, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(matrices, x, y, width, height);
    }

    /** Заголовок: название слева, справа имя мира или сервера и пинг. */
    private void renderHeader(class_4587 matrices, float x, float y, float width) {
        float centerY = y + 28f;
        Font2 titleFont = MsdfFonts.headingFont.withSize(17f);
        RenderUtil.drawText(matrices, titleFont, StringDecoder.decode(3741), x + INSET, centerY - titleFont.getHeight() / 2f, HudRenderer.TEXT_PRIMARY);
        boolean singleplayer = client.method_1542();
        String name = getPlayerName(singleplayer);
        Font2 nameFont = MsdfFonts.defaultFont.withSize(9.5f);
        Font2 pingFont = MsdfFonts.secondaryFont.withSize(10f);
        // Singleplayer shows no ping; otherwise the ping comes from ServerUtils with a millisecond
        // suffix.
        String ping = singleplayer ? StringDecoder.decode(3) : ServerUtils.getPlayerPing(client.field_1724) + " мс";
        // The ping is right-aligned to the inner edge, and the name is then placed 8 px to its
        // left.
        float right = x + width - INSET - (ping.isEmpty() ? 0f : pingFont.getWidth(ping));
        if (!ping.isEmpty()) {
            RenderUtil.drawText(matrices, pingFont, ping, right, centerY - pingFont.getHeight() / 2f, HudRenderer.TEXT_MUTED);
            right -= 8f;
        }
        // The name may use the space from its right edge back to 12 px past the title, minus 14 px
        // for the status dot in multiplayer; a negative space is clamped to zero, which hits
        // trimToWidth's early return.
        String shownName = trimToWidth(nameFont, name, Math.max(0f, right - (singleplayer ? 0f : 14f) - (x + INSET + titleFont.getWidth(StringDecoder.decode(3741)) + 12f)));
        float nameX = right - nameFont.getWidth(shownName);
        RenderUtil.drawText(matrices, nameFont, shownName, nameX, centerY - nameFont.getHeight() / 2f, HudRenderer.TEXT_DIM);
        if (!singleplayer) {
            // The dot's circle has radius 3 centred at dotX + 3, so it ends 5 px left of the name.
            float dotX = nameX - 8f - 3f;
            HudRenderer.drawGlow(matrices, dotX - 2f, centerY - 5f, 10f, 10f, 5f, HudRenderer.accentColorFromFraction(0.5f), 0f, 3, 1.3f);
            RenderUtil.drawCircle(matrices, dotX + 3f, centerY, 3f, HudRenderer.getAccentColor());
        }
    }

    /** Обрезает текст по ширине с многоточием в конце. */
    private static String trimToWidth(Font2 font, String text, float maxWidth) {
        // Null or empty text and a non-positive width both return the same fallback without
        // measuring.
        if (text == null || text.isEmpty()) return StringDecoder.decode(3);
        if (maxWidth <= 0f) return StringDecoder.decode(3);
        if (font.getWidth(text) <= maxWidth) return text;
        float ellipsisWidth = font.getWidth(StringDecoder.decode(1716));
        int end = text.length();
        while (end > 0 && font.getWidth(text.substring(0, end)) + ellipsisWidth > maxWidth) end--;
        return text.substring(0, end) + "…";
    }

    /** Чистит имя по шаблону; если ничего не осталось, возвращает исходное. */
    private static String cleanName(String text) {
        String clean = (text == null ? StringDecoder.decode(3) : text.trim()).replaceAll(StringDecoder.decode(3518), StringDecoder.decode(3)).trim();
        // When the pattern strips everything, the untouched argument is returned instead of an
        // empty name.
        return clean.isEmpty() ? text : clean;
    }

    private String getPlayerName(boolean singleplayer) {
        try {
            // In singleplayer with a non-null method_1576 result, the name comes from its
            // method_27728 data; otherwise a non-blank field_3752 is cleaned, else field_3761 is
            // used, and a null entry or any throwable yields the fallback.
            if (singleplayer && client.method_1576() != null) return client.method_1576().method_27728().method_150();
            class_642 data = client.method_1558();
            return data != null && data.field_3752 != null && !data.field_3752.isBlank() ? cleanName(data.field_3752) : data != null ? data.field_3761 : StringDecoder.decode(3519);
        } catch (Throwable ignored) { return StringDecoder.decode(3519); }
    }

    private void renderCloseButton(class_4587 matrices, float x, float y, float width, int mouseX, int mouseY) {
        // Hover is tested at the resting position, so lifting the button does not move its hit
        // area.
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, x, y, width, ITEM_HEIGHT);
        float a = HudRenderer.updateAnimation(closeHoverAnim2, hovered);
        // The button is raised by the hover animation value, and a wider accent strip drawn just
        // below it acts as its shadow.
        float lift = y - a; Color accent = HudRenderer.getAccentColor();
        RenderUtil.fillRoundedRect(matrices, x + 4f, lift + ITEM_HEIGHT - 6f, width - 8f, 12f, ROUNDING, HudRenderer.accentColorFromFraction(0.24f + 0.14f * a));
        // Each accent channel is scaled by 1 + 0.07*a and capped at 255, brightening the button on
        // hover.
        int red = Math.min(255, Math.round(accent.getRed() * (1f + 0.07f * a))), green = Math.min(255, Math.round(accent.getGreen() * (1f + 0.07f * a))), blue = Math.min(255, Math.round(accent.getBlue() * (1f + 0.07f * a)));
        RenderUtil.fillRoundedRect(matrices, x, lift, width, ITEM_HEIGHT, ROUNDING, new Color(red, green, blue));
        RenderUtil.fillRoundedRect(matrices, x + 8f, lift + 1f, width - 16f, 1f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
        Font2 font = MsdfFonts.defaultFont.withSize(11f); String text = StringDecoder.decode(3753);
        float icon = 14f, total = icon + 9f + font.getWidth(text), startX = x + (width - total) / 2f;
        Icons.play(matrices, startX + icon / 2f, lift + ITEM_HEIGHT / 2f, icon, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, font, text, startX + icon + 9f, lift + ITEM_HEIGHT / 2f - font.getHeight() / 2f, HudRenderer.SHADOW_COLOR);
        // Click bounds are stored at the unlifted position, matching the hover test.
        HudRenderer.setRect(closeBounds3, x, y, width, ITEM_HEIGHT);
    }

    private void renderList(class_332 context, class_4587 matrices, float x, float y, float width, float height, int mouseX, int mouseY) {
        // smoothScroll closes 35% of the remaining gap each frame (target 52 from 0 gives 18.2,
        // then about 30.0) and snaps once the gap is under 0.4; the target is first clamped into
        // the current range.
        actionBounds.clear(); float contentX = x + INSET, contentWidth = width - INSET * 2f, itemWidth = (contentWidth - 8f) / 2f; maxScroll = Math.max(0f, contentHeight() - height); scrollTarget = class_3532.method_15363(scrollTarget, 0f, maxScroll); smoothScroll += (scrollTarget - smoothScroll) * 0.35f; if (Math.abs(scrollTarget - smoothScroll) < 0.4f) smoothScroll = scrollTarget; HudRenderer.setRect(scrollBounds, contentX, y, contentWidth, height);
        // The scissor is only set when the content overflows by more than half a pixel.
        boolean clipped = maxScroll > 0.5f; if (clipped) RenderUtil.beginScissor(context, contentX, y - 1f, contentWidth + 2f, height + 2f);
        for (int index = 0; index < menuActions.size(); index++) {
            // An odd last item spans the full width: with 5 items, index 4 sits alone on row 2.
            // Rows lying wholly outside the list area are skipped and get no bounds.
            MenuAction action = menuActions.get(index); int column = index % 2, row = index / 2; boolean span = index == menuActions.size() - 1 && menuActions.size() % 2 == 1; float width2 = span ? contentWidth : itemWidth, startX = span ? contentX : contentX + column * (itemWidth + 8f), innerY = y + row * 52f - smoothScroll; if (innerY + ITEM_HEIGHT < y || innerY > y + height) continue;
            // The hover rectangle is cut to the visible part of the list, so a half-hidden row
            // only reacts where it is drawn.
            boolean hovered = action.active() && HudRenderer.isPointInRect(mouseX, mouseY, startX, Math.max(innerY, y), width2, Math.min(innerY + ITEM_HEIGHT, y + height) - Math.max(innerY, y)); float anim = HudRenderer.updateAnimation(itemAnims.get(index), hovered);
            RenderUtil.fillRoundedRect(matrices, startX, innerY, width2, ITEM_HEIGHT, ROUNDING, HudRenderer.whiteWithAlpha(action.active() ? 0.04f : 0.02f));
            RenderUtil.drawRoundedOutline(matrices, startX, innerY, width2, ITEM_HEIGHT, ROUNDING, 1f, 1.2f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.24f), anim));
            renderActionIcon(matrices, action, startX + 15f + 7.5f, innerY + ITEM_HEIGHT / 2f, 15f, action.active() ? HudRenderer.TEXT_FAINT : HudRenderer.OUTLINE_DARK); Font2 itemFont = MsdfFonts.defaultFont.withSize(10f); float textX = startX + 15f + 15f + 10f; renderActionLabel(matrices, itemFont, action, textX, innerY + ITEM_HEIGHT / 2f - itemFont.getHeight() / 2f, width2 - (textX - startX) - 12f);
            // The index is stored as a float and cast back on click; only active items with at
            // least 1 px visible become clickable.
            float clipTop = Math.max(innerY, y), clipBottom = Math.min(innerY + ITEM_HEIGHT, y + height); if (clipBottom - clipTop >= 1f && action.active()) actionBounds.add(new float[] {startX, clipTop, width2, clipBottom - clipTop, index});
        }
        // For height 200 and content 300: track 194, thumb max(20, 129.3), travel 64.7, and the
        // thumb moves over travel in proportion to smoothScroll / maxScroll.
        if (clipped) RenderUtil.endScissor(context); if (maxScroll > 0.5f) { float track = height - 6f, thumb = Math.max(20f, track * (height / contentHeight())), travel = track - thumb; RenderUtil.fillRoundedRect(matrices, x + width - 8f, y + 3f + travel * (smoothScroll / maxScroll), 3f, thumb, 1.5f, HudRenderer.accentColorFromFraction(0.5f)); }
    }

    /** Рисует подпись пункта; у подходящих подписей первые пять символов выделяются акцентом. */
    private void renderActionLabel(class_4587 matrices, Font2 font, MenuAction action, float x, float y, float maxWidth) {
        // trimWithEllipsis finds the longest prefix by binary search, rounding mid up so the loop
        // ends. Unlike trimToWidth, it returns the full text when the width is not positive.
        // Lower-casing uses Locale.ROOT so the matches do not depend on the default locale.
        String value = trimWithEllipsis(font, action.label(), maxWidth), lower = value.toLowerCase(Locale.ROOT);
        if (lower.indexOf(StringDecoder.decode(2597)) == 0 && lower.contains(StringDecoder.decode(3754))) {
            // The first five characters are drawn in the accent colour and the rest continues at
            // their measured width.
            String head = value.substring(0, 5), tail = value.substring(5);
            RenderUtil.drawText(matrices, font, head, x, y, HudRenderer.getAccentColor());
            RenderUtil.drawText(matrices, font, tail, x + font.getWidth(head), y, HudRenderer.TEXT_SECONDARY);
        } else {
            RenderUtil.drawText(matrices, font, value, x, y, HudRenderer.TEXT_SECONDARY);
        }
    }

    private void renderActionIcon(class_4587 matrices, MenuAction action, float x, float y, float size, Color color) {
        String key = action.key() == null ? StringDecoder.decode(3) : action.key(), label = action.label().toLowerCase(Locale.ROOT);
        // The first matching test wins, and key tests mostly come before label tests; reordering
        // the branches changes which icon an item gets. Both final branches draw the cube.
        if (key.contains(StringDecoder.decode(3744))) Icons.trophy(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3746))) Icons.chart(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3743))) Icons.sliders(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3755)) || key.contains(StringDecoder.decode(3756))) Icons.comment(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3757))) Icons.info(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3758)) || label.contains(StringDecoder.decode(3759))) Icons.flag(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3760))) Icons.globe(matrices, x, y, size, color); else if (label.contains(StringDecoder.decode(2597))) Icons.globe(matrices, x, y, size, color); else if (key.contains(StringDecoder.decode(3745))) Icons.user(matrices, x, y, size, color); else if (label.contains(StringDecoder.decode(3761)) || label.contains(StringDecoder.decode(3762))) Icons.cube(matrices, x, y, size, color); else Icons.cube(matrices, x, y, size, color);
    }

    private void renderBackButton(class_4587 matrices, float x, float y, float width, int mouseX, int mouseY) {
        // Draws a hover-animated panel with the sign-out icon and the harvested label centred as
        // one group, then stores its bounds in backBounds.
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, x, y, width, ITEM_HEIGHT); HudRenderer.drawPanel(matrices, x, y, width, ITEM_HEIGHT, ROUNDING, HudRenderer.updateAnimation(backHoverAnim, hovered), true); Font2 font = MsdfFonts.defaultFont.withSize(11f); float icon = 14f, total = icon + 9f + font.getWidth(label), startX = x + (width - total) / 2f; Icons.signOut(matrices, startX + icon / 2f, y + ITEM_HEIGHT / 2f, icon, HudRenderer.TEXT_FAINT); RenderUtil.drawText(matrices, font, label, startX + icon + 9f, y + ITEM_HEIGHT / 2f - font.getHeight() / 2f, HudRenderer.TEXT_SECONDARY); HudRenderer.setRect(backBounds, x, y, width, ITEM_HEIGHT);
    }

    /** Двоичным поиском подбирает самый длинный префикс, который с многоточием влезает в ширину. */
    private static String trimWithEllipsis(Font2 font, String text, float maxWidth) { if (maxWidth <= 0f || font.getWidth(text) <= maxWidth) return text; int low = 0, high = text.length(); while (low < high) { int mid = (low + high + 1) >>> 1; if (font.getWidth(text.substring(0, mid) + "…") <= maxWidth) low = mid; else high = mid - 1; } return text.substring(0, low) + "…"; }
    /**
     * Only button 0 is handled. The top button is checked first and passes null to method_1507,
     * then the bottom button, then the items; true means the click was consumed.
     */
    @Override protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        if (button != 0) return false; if (HudRenderer.isPointInArray(closeBounds3, mouseX, mouseY)) { client.method_1507(null); return true; } if (HudRenderer.isPointInArray(backBounds, mouseX, mouseY)) { runSafely(secondaryAction); return true; } for (float[] bounds : actionBounds) if (HudRenderer.isPointInRect(mouseX, mouseY, bounds[0], bounds[1], bounds[2], bounds[3])) { runSafely(menuActions.get((int) bounds[4]).action()); return true; } return false;
    }

    /**
     * A null action does nothing, and a throwing action is logged rather than rethrown, so one
     * failing item cannot escape the click handler.
     */
    private void runSafely(Runnable action) { if (action != null) try { action.run(); } catch (Throwable ex) { CrystallVisual.LOGGER.error(StringDecoder.decode(3763), ex); } }

    /**
     * One wheel unit moves 52 px, one row, and a positive amount scrolls up. It returns false when
     * there is nothing to scroll or the cursor is outside the list.
     */
    @Override protected boolean onPanelScroll(float mouseX, float mouseY, double amount) { if (maxScroll <= 0.5f || !HudRenderer.isPointInArray(scrollBounds, mouseX, mouseY)) return false; scrollTarget = class_3532.method_15363(scrollTarget - (float) amount * 52f, 0f, maxScroll); return true; }

    /** Пункт меню: подпись, ключ перевода, действие и доступность. */
    record MenuAction(String label, String key, Runnable action, boolean active) {}
}
