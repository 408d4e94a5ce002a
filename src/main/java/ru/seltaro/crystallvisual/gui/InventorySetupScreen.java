/*
 * Draws a two-column panel for the inventory setups held by InventorySetupManager and sends mouse
 * and key input back to it. Each frame, renderContent lays out the header, the left list column
 * and the right preview grid. While drawing, these record hit rectangles into searchBounds,
 * createBounds, toggleBounds, confirmBounds and clickableRows, and onPanelClick later tests them,
 * so a click acts on the layout of the last drawn frame. Selection, the typed name, scroll state,
 * the armed delete and the intro popup are fields shared by the render and input methods; per-row
 * hover animations are keyed by preset identity and dropped when a preset is deleted.
 */
package ru.seltaro.crystallvisual.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.auction.ItemPreset;
import ru.seltaro.crystallvisual.config.InventorySetupManager;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * Окно сетапов инвентаря: слева список сетапов с полем ввода и кнопкой создания,
 * справа сетка превью выбранного сетапа, в шапке переключатель и всплывающая подсказка при открытии.
 */
public final class InventorySetupScreen extends BaseScreen {

    /** Ширина панели (px). */
    private static final float PANEL_WIDTH = 1060F;
    /** Максимальная высота панели. */
    private static final float PANEL_MAX_HEIGHT = 600F;

    private static final float PADDING = 20F;
    private static final float HEADER_HEIGHT = 64F;
    /**
     * Fixed width of the right preview column; the left column gets what is left, e.g. 1060 - 20 -
     * 452 - 20 - 20 - 20 = 528 px.
     */
    private static final float SIDE_PANEL_WIDTH = 452F;

    private static final float MARGIN = 20F;
    private static final float ROW_HEIGHT = 54F;
    private static final float ROW_GAP = 8F;
    private static final float ICON_GAP = 14F;
    /**
     * Size of the icon tile in each list row; the row's square delete button is SLOT_SIZE - 2 = 32
     * px.
     */
    private static final float SLOT_SIZE = 34F;

    /**
     * Used for every preview slot, not only armor: renderSlot draws each tile at this size.
     */
    private static final float ARMOR_SLOT_SIZE = 42F;
    private static final float CORNER_GAP = 4F;

    /** Ширина сетки инвентаря: 9 ячеек по ARMOR_SLOT_SIZE + 8 зазоров по CORNER_GAP. */
    private static final float HOTBAR_WIDTH = 410F;

    /** slot id брони в инвентаре игрока: head/chest/legs/feet. */
    private static final int[] ARMOR_SLOT_INDICES = {39, 38, 37, 36};

    /**
     * Preset shown in the right grid, compared by reference; it can differ from the manager's
     * active setup, because a plain row click changes only this field.
     */
    private ItemPreset selectedModel;

    /**
     * The same decoded constant is restored after each submission in finishTransition; onCharTyped
     * caps the text at 24 chars.
     */
    private String searchText = StringDecoder.decode(3);
    /**
     * Recomputed on each left click that gets past the popup and toggle checks, and gates both
     * onKeyPressed and onCharTyped.
     */
    private boolean searchFocused;
    /** Сглаженная позиция каретки поля ввода. */
    private float cursorX;

    /**
     * scrollOffset is the offset actually drawn, while scrollTarget is where the wheel moves; the
     * list eases the first toward the second each frame.
     */
    private float scrollOffset;
    private float scrollTarget;
    /** Время предыдущего кадра для плавного скролла. */
    private long lastFrameTime;
    /** Время последнего создания/удаления сетапа (для каскадной анимации строк). */
    private long lastSelectTime;

    /**
     * Preset whose delete is armed; it is cleared on row selection, on submission and after a
     * completed delete.
     */
    private ItemPreset pendingDeleteModel;
    /** Дедлайн подтверждения удаления (второй клик в течение 2.5 секунды). */
    private long deleteDeadline;

    private final TimedAnimation searchHover = HudRenderer.newAnimation();
    private final TimedAnimation createHover = HudRenderer.newAnimation();
    private final TimedAnimation toggleHover = HudRenderer.newAnimation();
    /**
     * Despite its name, this animates the hover of the intro popup's close button.
     */
    private final TimedAnimation deleteHover = HudRenderer.newAnimation();

    /**
     * Identity maps key the animations by preset reference, independent of any equals or hashCode
     * on ItemPreset.
     */
    private final Map<ItemPreset, TimedAnimation> rowHoverAnimations = new IdentityHashMap<>();
    private final Map<ItemPreset, TimedAnimation> editHoverAnimations = new IdentityHashMap<>();
    private final Map<ItemPreset, TimedAnimation> deleteHoverAnimations = new IdentityHashMap<>();

    /**
     * Each array holds [x, y, w, h], filled by HudRenderer.setRect during rendering and read by
     * onPanelClick; all four stay zero until their element is first drawn.
     */
    private final float[] searchBounds = new float[4];
    private final float[] createBounds = new float[4];
    private final float[] toggleBounds = new float[4];
    private final float[] confirmBounds = new float[4];

    /** Кликабельные зоны: [x, y, w, h], модель, действие. */
    private final List<Object[]> clickableRows = new ArrayList<>();

    /**
     * Показывается ли всплывающая подсказка. Включается при открытии, если автопополнение было выключено
     * (тогда оно включается). Кнопка закрытия скрывает подсказку.
     */
    private boolean introRunning;

    /**
     * Selects the manager's active setup, or falls back to the first setup, leaving null only when
     * there are none.
     */
    public InventorySetupScreen(class_437 parent) {
        super(parent, StringDecoder.decode(3612));
        this.selectedModel = InventorySetupManager.getActiveSetup();
        List<ItemPreset> setups = InventorySetupManager.getSetups();
        if (selectedModel == null && !setups.isEmpty()) {
            selectedModel = setups.get(0);
        }
        // The intro popup appears only if auto-restock was off, and the same branch switches it
        // on, so after construction auto-restock is always enabled.
        this.introRunning = !InventorySetupManager.isAutoRestock();
        if (introRunning) {
            InventorySetupManager.setAutoRestock(true);
        }
    }

    @Override
    protected String getTitle() {
        return StringDecoder.decode(3534);
    }

    /** Высота панели: высота экрана минус отступ, в пределах 420–600. */
    private float updateScale() {
        // Clamps the panel height to 420..600: a 700 px screen gives 600, 620 gives 520, and 400
        // is raised to 420.
        return Math.min(PANEL_MAX_HEIGHT, Math.max(420F, screenHeight - 100F));
    }

    @Override
    protected void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        float panelWidth = PANEL_WIDTH;
        float panelHeight = updateScale();
        float panelX = centerOffset(panelWidth);
        // чуть выше центра экрана
        float panelY = screenHeight / 2F - panelHeight * 0.54F;

        // фон панели
        PanelRenderer2.drawPanel(matrices, panelX, panelY, panelWidth, panelHeight);
        renderHeader(matrices, panelX, panelY, panelWidth, mouseX, mouseY);
        // разделитель под шапкой
        RenderUtil.drawRoundedRect(matrices, panelX, panelY + HEADER_HEIGHT - 1F, panelWidth, 1F, 0F, HudRenderer.whiteWithAlpha(0.07F));

        // колонки
        float bodyY = panelY + HEADER_HEIGHT;
        // With the 1060 px panel, rightX sits 588 px from panelX and leftWidth comes to 588 - 60 =
        // 528.
        float bodyHeight = panelHeight - HEADER_HEIGHT;
        float rightX = panelX + panelWidth - PADDING - SIDE_PANEL_WIDTH;
        float leftWidth = rightX - PADDING - PADDING - (panelX + PADDING);
        // вертикальный разделитель между списком и сеткой
        RenderUtil.drawRoundedRect(matrices, rightX - PADDING, bodyY, 1F, bodyHeight, 0F, HudRenderer.whiteWithAlpha(0.07F));

        // The left column starts one PADDING inside the panel; the vertical divider sits one
        // PADDING left of rightX.
        renderLeftPanel(context, matrices, panelX + PADDING, bodyY, leftWidth, bodyHeight, mouseX, mouseY);
        renderItemGrid(context, matrices, rightX, bodyY, SIDE_PANEL_WIDTH, bodyHeight, mouseX, mouseY);

        // Corner accents are drawn after both columns so they stay on top of their content.
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, panelWidth, panelHeight);

        // The popup is drawn last so it overlays both columns.
        if (introRunning) {
            renderConfirmPopup(matrices, panelX, panelY, panelWidth, panelHeight, mouseX, mouseY);
        }
    }

    /** Шапка: заголовок, счётчик сетапов и переключатель. */
    private void renderHeader(class_4587 matrices, float panelX, float panelY, float panelWidth, int mouseX, int mouseY) {
        float headerMid = panelY + HEADER_HEIGHT / 2F;

        Font2 titleFont = MsdfFonts.monoFont.withSize(17F);
        String title = StringDecoder.decode(3612);
        RenderUtil.drawText(matrices, titleFont, title, panelX + PADDING, headerMid - titleFont.getHeight() / 2F, HudRenderer.TEXT_PRIMARY);

        // счётчик сетапов
        Font2 countFont = MsdfFonts.outlineFont.withSize(10F);
        String countText = String.valueOf(InventorySetupManager.getSetups().size());
        // Adds 8 px on each side of the count, matching the text x of pillX + 8.
        float pillWidth = countFont.getWidth(countText) + 16F;
        float pillHeight = 20F;
        float pillX = panelX + PADDING + titleFont.getWidth(title) + 10F;
        float pillY = headerMid - pillHeight / 2F;
        RenderUtil.drawRoundedRect(matrices, pillX, pillY, pillWidth, pillHeight, pillHeight / 2F, HudRenderer.accentColorFromFraction(0.12F));
        RenderUtil.drawText(matrices, countFont, countText, pillX + 8F, pillY + pillHeight / 2F - countFont.getHeight() / 2F, HudRenderer.getAccentColor());

        // переключатель у правого края шапки
        renderToggleButton(matrices, panelX + panelWidth - PADDING, headerMid, mouseX, mouseY);
    }

    /**
     * Переключатель: капсула с точкой-индикатором и подписью, правый край выровнен по rightX.
     */
    private void renderToggleButton(class_4587 matrices, float rightX, float centerY, int mouseX, int mouseY) {
        boolean enabled = InventorySetupManager.isEnabled();
        String label = enabled ? StringDecoder.decode(3613) : StringDecoder.decode(3614);
        Font2 labelFont = MsdfFonts.italicFont.withSize(12F);

        float buttonHeight = 30F;
        // The 31 px prefix covers the knob offset of 15 px, its 7 px diameter and a 9 px gap,
        // matching the label x at buttonX + 31; 16 px is the right padding.
        float buttonWidth = 31F + labelFont.getWidth(label) + 16F;
        float buttonX = rightX - buttonWidth;
        float buttonY = centerY - buttonHeight / 2F;

        // The capsule fill is accent-tinted when enabled and faint white when disabled, each
        // brightened by the hover progress.
        float hover = HudRenderer.updateAnimation(toggleHover, HudRenderer.isPointInRect(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight));
        RenderUtil.drawRoundedRect(matrices, buttonX, buttonY, buttonWidth, buttonHeight, buttonHeight / 2F,
                enabled ? HudRenderer.accentColorFromFraction(0.10F + 0.04F * hover) : HudRenderer.whiteWithAlpha(0.04F + 0.03F * hover));
        RenderUtil.drawRoundedOutline(matrices, buttonX, buttonY, buttonWidth, buttonHeight, buttonHeight / 2F, 1F, 1.4F,
                enabled ? HudRenderer.accentColorFromFraction(0.35F) : HudRenderer.whiteWithAlpha(0.08F + 0.10F * hover));

        // кружок слева внутри капсулы
        float knobX = buttonX + 15F;
        float knobY = centerY;
        if (enabled) {
            HudRenderer.drawGlow(matrices, knobX - 3.5F, knobY - 3.5F, 7F, 7F, 3.5F, HudRenderer.accentColorFromFraction(0.30F), 0F, 4, 1.7F);
            RenderUtil.drawCircle(matrices, knobX, knobY, 3.5F, HudRenderer.getAccentColor());
        } else {
            RenderUtil.drawCircle(matrices, knobX, knobY, 3.5F, HudRenderer.OUTLINE_LIGHT);
        }

        RenderUtil.drawText(matrices, labelFont, label, buttonX + 15F + 7F + 9F, centerY - labelFont.getHeight() / 2F,
                enabled ? HudRenderer.TEXT_TERTIARY : HudRenderer.TEXT_DISABLED);

        // onPanelClick flips InventorySetupManager.isEnabled when a click lands in these bounds.
        HudRenderer.setRect(toggleBounds, buttonX, buttonY, buttonWidth, buttonHeight);
    }

    /** Левая колонка: поле ввода, кнопка создания, подзаголовок, список и футер с подсказкой. */
    private void renderLeftPanel(class_332 context, class_4587 matrices, float panelX, float bodyY, float leftWidth, float bodyHeight,
                                 int mouseX, int mouseY) {
        float controlY = bodyY + 18F;
        float controlHeight = 44F;
        // Measured with accented = true, matching the primary = true passed to renderButton below,
        // so the width is computed with the same font that draws the label.
        float buttonWidth = measureTextButton(StringDecoder.decode(3551), true);
        // The name field takes the rest of the column minus a 10 px gap before the button.
        float searchWidth = leftWidth - 10F - buttonWidth;
        // When there is no world, the create button is drawn dimmed and never shows hover;
        // finishTransition checks hasWorld again, so the click does nothing.
        boolean createAvailable = hasWorld();

        // поле поиска
        PanelRenderer2.drawOutline(matrices, panelX, controlY, searchWidth, controlHeight,
                HudRenderer.updateAnimation(searchHover,
                        HudRenderer.isPointInRect(mouseX, mouseY, panelX, controlY, searchWidth, controlHeight) || searchFocused),
                false);
        Font2 searchFont = MsdfFonts.italicFont.withSize(12.5F);
        float contentX = panelX + 16F;
        float contentCenterY = controlY + controlHeight / 2F;
        // The placeholder shows only when the text is empty and unfocused; a focused empty field
        // shows just the cursor at its start.
        if (searchText.isEmpty() && !searchFocused) {
            RenderUtil.drawText(matrices, searchFont, StringDecoder.decode(3615), contentX, contentCenterY - searchFont.getHeight() / 2F,
                    HudRenderer.OUTLINE_LIGHT);
        } else {
            RenderUtil.drawText(matrices, searchFont, searchText, contentX, contentCenterY - searchFont.getHeight() / 2F,
                    HudRenderer.TEXT_SECONDARY);
            if (searchFocused) {
                // The cursor targets 1 px past the end of the text; renderCursor eases toward it.
                renderCursor(matrices, contentX + searchFont.getWidth(searchText) + 1F, contentCenterY);
            }
        }
        HudRenderer.setRect(searchBounds, panelX, controlY, searchWidth, controlHeight);

        // кнопка создания — активна только при hasWorld()
        float addX = panelX + searchWidth + 10F;
        float addProgress = HudRenderer.updateAnimation(createHover,
                createAvailable && HudRenderer.isPointInRect(mouseX, mouseY, addX, controlY, buttonWidth, controlHeight));
        // The icon argument is the same decoded constant renderButton compares against to choose
        // the plus icon.
        renderButton(matrices, addX, controlY, buttonWidth, controlHeight, true, StringDecoder.decode(3546), StringDecoder.decode(3551),
                addProgress, createAvailable);
        HudRenderer.setRect(createBounds, addX, controlY, buttonWidth, controlHeight);

        // подзаголовок секции с разрядкой букв
        Font2 sectionFont = MsdfFonts.italicFont.withSize(10.5F);
        float sectionY = controlY + controlHeight + 20F;
        HudRenderer.drawSpacedText(matrices, sectionFont, StringDecoder.decode(3616), panelX, sectionY, HudRenderer.OUTLINE_DARK, 1.4F);

        // футер с подсказкой
        float footHeight = 18F;
        // The footer is anchored to the column bottom: 22 px margin plus its own 18 px height.
        float footY = bodyY + bodyHeight - 22F - footHeight;
        Icons.info(matrices, panelX + 6F, footY + footHeight / 2F, 12F, HudRenderer.OUTLINE_LIGHT);
        Font2 footFont = MsdfFonts.italicFont.withSize(11F);
        RenderUtil.drawText(matrices, footFont, StringDecoder.decode(3617), panelX + 18F, footY + footHeight / 2F - footFont.getHeight() / 2F,
                HudRenderer.TEXT_DISABLED);

        // список между подзаголовком и футером
        float listY = sectionY + sectionFont.getHeight() + 12F;
        // The list fills the space between the section heading and the footer, keeping a 12 px gap
        // above the footer.
        renderModelList(context, matrices, panelX, listY, leftWidth, footY - 12F - listY, mouseX, mouseY);
    }

    /** Список сетапов с каскадной анимацией, скроллом и кнопками для каждой строки. */
    private void renderModelList(class_332 context, class_4587 matrices, float listX, float listY, float listWidth, float listHeight,
                                 int mouseX, int mouseY) {
        // Rebuilt every frame, so hit zones cover only rows drawn this frame; with no setups it
        // stays empty and no row can be clicked.
        clickableRows.clear();
        List<ItemPreset> setups = InventorySetupManager.getSetups();

        // 28 px is the 14 px top inset used by rowY plus the same at the bottom. For example, 5
        // setups give 28 + 270 + 32 = 330; with a 250 px list, maxScroll is 80.
        float contentHeight = 28F + setups.size() * ROW_HEIGHT + Math.max(0, setups.size() - 1) * ROW_GAP;
        float maxScroll = Math.max(0F, contentHeight - listHeight);
        long now = System.currentTimeMillis();
        // The first frame assumes about 60 fps, and later steps are capped at 50 ms so a stalled
        // frame cannot jump the scroll.
        float deltaTime = lastFrameTime == 0L ? 0.016F : Math.min(0.05F, (now - lastFrameTime) / 1000F);
        lastFrameTime = now;
        // The target is clamped every frame because onPanelScroll accumulates without bounds and
        // deletions can shrink maxScroll.
        scrollTarget = class_3532.method_15363(scrollTarget, 0F, maxScroll);
        // плавный скролл
        float scrollSmooth = 1.0F - (float) Math.exp(-13F * deltaTime);
        scrollOffset += (scrollTarget - scrollOffset) * scrollSmooth;
        // Snaps the last 0.4 px so the offset settles exactly instead of approaching forever.
        if (Math.abs(scrollTarget - scrollOffset) < 0.4F) {
            scrollOffset = scrollTarget;
        }

        // Returns before the scissor is enabled, so no disableScissor call is needed on this path.
        if (setups.isEmpty()) {
            Font2 emptyFont = MsdfFonts.italicFont.withSize(13F);
            String emptyText = StringDecoder.decode(3618);
            RenderUtil.drawText(matrices, emptyFont, emptyText, listX + listWidth / 2F - emptyFont.getWidth(emptyText) / 2F,
                    listY + listHeight / 2F - emptyFont.getHeight() / 2F, HudRenderer.TEXT_DISABLED);
            return;
        }

        RenderUtil.enableScissor(context, listX, listY, listWidth, listHeight);
        // каскадное появление строк после открытия или изменения списка
        long animStart = Math.max(openTime, lastSelectTime);
        for (int i = 0; i < setups.size(); i++) {
            ItemPreset model = setups.get(i);
            float stride = ROW_HEIGHT + ROW_GAP;
            float rowY = listY + 14F + i * stride - scrollOffset;
            // Row i starts 16*i ms late and takes 220 ms. For row 3 at 158 ms, appear = (158 - 48)
            // / 220 = 0.5, ease = 0.75, and the row sits 0.25 * 12 = 3 px below its place.
            float appear = class_3532.method_15363((now - animStart - (long) i * 16L) / 220F, 0F, 1F);
            float easeAppear = 1F - (1F - appear) * (1F - appear);
            float animatedY = rowY + (1F - easeAppear) * 12F;
            // Rows that are fully outside the list are skipped; partly visible rows are drawn and
            // clipped by the scissor.
            if (animatedY + ROW_HEIGHT < listY || animatedY > listY + listHeight) {
                continue; // вне видимой области
            }
            // Leaves 8 px on the right for the scrollbar drawn at listX + listWidth - 6.
            float rowWidth = listWidth - CORNER_GAP * 2F;
            renderModelRow(matrices, model, listX, animatedY, rowWidth, mouseX, mouseY);

            // зоны кнопки действия и кнопки удаления
            float actionSize = SLOT_SIZE - 2F;
            float actionY = animatedY + (ROW_HEIGHT - actionSize) / 2F;
            float deleteX = listX + rowWidth - 12F - actionSize;
            float editWidth = measureModelLabel(model);
            float editX = deleteX - 8F - editWidth;
            // Button zones are added before the row's own zone, and onPanelClick acts on the first
            // match, so the buttons take precedence over row selection.
            addClickable(editX, actionY, editWidth, actionSize, listY, listHeight, model, StringDecoder.decode(238));
            addClickable(deleteX, actionY, actionSize, actionSize, listY, listHeight, model, StringDecoder.decode(3619));

            // обрезаем зону строки по видимой области списка
            float hitTop = Math.max(animatedY, listY);
            float hitBottom = Math.min(animatedY + ROW_HEIGHT, listY + listHeight);
            // The row zone is clipped to the visible list, and a sliver under 1 px is not
            // registered.
            if (hitBottom - hitTop >= 1F) {
                clickableRows.add(new Object[]{new float[]{listX, hitTop, rowWidth, hitBottom - hitTop}, model, StringDecoder.decode(3620)});
            }
        }
        RenderUtil.disableScissor(context);

        // полоса прокрутки
        if (maxScroll > 0.5F) {
            float trackHeight = listHeight - 8F;
            // The thumb is proportional with a 24 px minimum. With list 250 and content 330: track
            // 242, thumb ≈ 183.3, and at offset 40 of 80 it starts ≈ 29.3 px below listY + 4.
            float thumbHeight = Math.max(24F, trackHeight * (listHeight / contentHeight));
            float thumbY = listY + 4F + (trackHeight - thumbHeight) * (scrollOffset / maxScroll);
            RenderUtil.drawRoundedRect(matrices, listX + listWidth - 6F, thumbY, 3F, thumbHeight, 1.5F, HudRenderer.accentColorFromFraction(0.50F));
        }
    }

    /** Добавляет кликабельную зону, обрезанную по видимой области списка. */
    private void addClickable(float x, float y, float w, float h, float listY, float listHeight, ItemPreset model, String action) {
        // Clips the vertical span only; x and width pass through unchanged.
        float top = Math.max(y, listY);
        float bottom = Math.min(y + h, listY + listHeight);
        if (bottom - top >= 1F) {
            clickableRows.add(new Object[]{new float[]{x, top, w, bottom - top}, model, action});
        }
    }

    /** Одна строка списка: плитка с иконкой, имя, количество предметов, кнопки действия и удаления. */
    private void renderModelRow(class_4587 matrices, ItemPreset model, float x, float y, float w, int mouseX, int mouseY) {
        boolean selected = model == selectedModel;
        // Animations are created lazily for each preset the first time its row is drawn.
        float hoverProgress = HudRenderer.updateAnimation(rowHoverAnimations.computeIfAbsent(model, m -> HudRenderer.newAnimation()),
                HudRenderer.isPointInRect(mouseX, mouseY, x, y, w, ROW_HEIGHT));

        if (selected) {
            RenderUtil.drawRoundedRect(matrices, x, y, w, ROW_HEIGHT, 10F, HudRenderer.accentColorFromFraction(0.05F));
        } else {
            RenderUtil.drawGradientRoundedRect(matrices, x, y, w, ROW_HEIGHT, 10F, new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        }
        RenderUtil.drawRoundedOutline(matrices, x, y, w, ROW_HEIGHT, 10F, 1F, 1.4F,
                selected ? HudRenderer.accentColorFromFraction(0.55F)
                        : HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08F), HudRenderer.whiteWithAlpha(0.22F), hoverProgress));
        if (selected) {
            // полоска-индикатор выбранной строки
            RenderUtil.drawRoundedRect(matrices, x + CORNER_GAP / 2F, y + 8F, 2F, ROW_HEIGHT - 16F, 1F, HudRenderer.getAccentColor());
        }

        // плитка с иконкой-кубом
        float tileSize = SLOT_SIZE;
        float tileX = x + ICON_GAP;
        float tileY = y + (ROW_HEIGHT - tileSize) / 2F;
        RenderUtil.drawRoundedRect(matrices, tileX, tileY, tileSize, tileSize, 8F,
                selected ? HudRenderer.accentColorFromFraction(0.10F) : HudRenderer.whiteWithAlpha(0.04F));
        RenderUtil.drawRoundedOutline(matrices, tileX, tileY, tileSize, tileSize, 8F, 1F, 1.4F,
                selected ? HudRenderer.accentColorFromFraction(0.45F) : HudRenderer.whiteWithAlpha(0.08F));
        Icons.cube(matrices, tileX + tileSize / 2F, tileY + tileSize / 2F, 15F, selected ? HudRenderer.getAccentColor() : HudRenderer.TEXT_FAINT);

        // имя и количество предметов
        float textX = tileX + tileSize + ICON_GAP;
        float baselineY = y + ROW_HEIGHT / 2F;
        Font2 nameFont = MsdfFonts.defaultFont.withSize(11.5F);
        RenderUtil.drawText(matrices, nameFont, model.name, textX, baselineY - nameFont.getHeight() - 2F, HudRenderer.TEXT_PRIMARY);
        Font2 slotFont = MsdfFonts.italicFont.withSize(12F);
        // model.index is printed as the item count, both here and in the grid header.
        RenderUtil.drawText(matrices, slotFont, model.index + " предметов", textX, baselineY + 3F, HudRenderer.TEXT_DISABLED);

        // кнопка удаления с иконкой-корзиной
        float actionSize = SLOT_SIZE - 2F;
        float actionY = y + (ROW_HEIGHT - actionSize) / 2F;
        float deleteX = x + w - 12F - actionSize;
        // The armed state is judged against the clock each frame, so the red highlight ends by
        // itself after 2.5 s without any field being reset.
        boolean deleteArmed = model == pendingDeleteModel && System.currentTimeMillis() < deleteDeadline;
        float deleteProgress = HudRenderer.updateAnimation(deleteHoverAnimations.computeIfAbsent(model, m -> HudRenderer.newAnimation()),
                HudRenderer.isPointInRect(mouseX, mouseY, deleteX, actionY, actionSize, actionSize) || deleteArmed);
        PanelRenderer2.drawOutline(matrices, deleteX, actionY, actionSize, actionSize, deleteProgress, true);
        Icons.trash(matrices, deleteX + actionSize / 2F, actionY + actionSize / 2F, 14F,
                deleteArmed ? HudRenderer.ACCENT_RED : HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.ACCENT_RED, deleteProgress));

        // кнопка действия
        boolean active = isActive(model);
        float editWidth = measureModelLabel(model);
        float editX = deleteX - 8F - editWidth;
        float editProgress = HudRenderer.updateAnimation(editHoverAnimations.computeIfAbsent(model, m -> HudRenderer.newAnimation()),
                HudRenderer.isPointInRect(mouseX, mouseY, editX, actionY, editWidth, actionSize));
        renderButton(matrices, editX, actionY, editWidth, actionSize, active, active ? StringDecoder.decode(3547) : StringDecoder.decode(3543),
                getActiveLabel(model), editProgress, true);
    }

    /**
     * Сетка превью сетапа: заголовок, имя выбранного сетапа и счётчик предметов, ниже — броня и вторая рука,
     * три основных ряда и хотбар, как у инвентаря игрока.
     */
    private void renderItemGrid(class_332 context, class_4587 matrices, float panelX, float bodyY, float panelWidth, float bodyHeight,
                                int mouseX, int mouseY) {
        ItemPreset model = selectedModel;
        // Centers the header line at bodyY + 28, the middle of a 24 px band starting 16 px down.
        float centerY = bodyY + 16F + 24F / 2F;

        Icons.search(matrices, panelX + 8F, centerY, 14F, HudRenderer.TEXT_FAINT);
        Font2 headerFont = MsdfFonts.monoFont.withSize(13F);
        RenderUtil.drawText(matrices, headerFont, StringDecoder.decode(3623), panelX + 20F, centerY - headerFont.getHeight() / 2F,
                HudRenderer.TEXT_SECONDARY);

        float pillX = panelX + 20F + headerFont.getWidth(StringDecoder.decode(3623)) + 10F;
        if (model != null) {
            Font2 namePillFont = MsdfFonts.italicFont.withSize(11F);
            float namePillWidth = namePillFont.getWidth(model.name) + 16F;
            float namePillHeight = 19F;
            float namePillY = centerY - namePillHeight / 2F;
            RenderUtil.drawRoundedRect(matrices, pillX, namePillY, namePillWidth, namePillHeight, namePillHeight / 2F, HudRenderer.accentColorFromFraction(0.12F));
            RenderUtil.drawText(matrices, namePillFont, model.name, pillX + 8F, namePillY + namePillHeight / 2F - namePillFont.getHeight() / 2F,
                    HudRenderer.getAccentColor());
        }

        Font2 countFont = MsdfFonts.monoFont.withSize(9F);
        // Shows 0 when nothing is selected.
        String countText = (model == null ? 0 : model.index) + " предм.";
        RenderUtil.drawText(matrices, countFont, countText, panelX + panelWidth - countFont.getWidth(countText), centerY - countFont.getHeight() / 2F,
                HudRenderer.TEXT_DISABLED);

        // Centers the 410 px grid in the column, e.g. (452 - 410) / 2 = 21 px inset.
        float gridX = panelX + (panelWidth - HOTBAR_WIDTH) / 2F;
        float armorY = bodyY + 56F;

        // ряд брони + вторая рука
        for (int i = 0; i < 4; i++) {
            renderSlot(context, matrices, gridX + i * (ARMOR_SLOT_SIZE + CORNER_GAP), armorY, getStack(model, ARMOR_SLOT_INDICES[i]));
        }
        renderSlot(context, matrices, gridX + HOTBAR_WIDTH - ARMOR_SLOT_SIZE, armorY, getStack(model, 40));

        // основной инвентарь 3x9
        float gridStartY = armorY + ARMOR_SLOT_SIZE + 16F;
        float cell = ARMOR_SLOT_SIZE + CORNER_GAP;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices run 9..35: row 0, col 0 is 9 and row 2, col 8 is 35.
                renderSlot(context, matrices, gridX + col * cell, gridStartY + row * cell, getStack(model, 9 + row * 9 + col));
            }
        }

        // хотбар
        float hotbarY = gridStartY + 126F + 8F;
        RenderUtil.drawRoundedRect(matrices, gridX, hotbarY + 14F, HOTBAR_WIDTH, 1F, 0F, HudRenderer.whiteWithAlpha(0.07F));
        float hotbarSlotY = hotbarY + 28F;
        for (int col = 0; col < 9; col++) {
            // Hotbar slots use indices 0..8.
            renderSlot(context, matrices, gridX + col * cell, hotbarSlotY, getStack(model, col));
        }
    }

    /** Является ли сетап активным в менеджере. */
    private static boolean isActive(ItemPreset model) {
        // Reference comparison, so only the very instance the manager holds counts as active.
        return model == InventorySetupManager.getActiveSetup();
    }

    private static String getActiveLabel(ItemPreset model) {
        return isActive(model) ? StringDecoder.decode(3621) : StringDecoder.decode(3622);
    }

    private float measureModelLabel(ItemPreset model) {
        return measureTextButton(getActiveLabel(model), isActive(model));
    }

    /**
     * Returns the empty stack constant for a null preset, an index outside the array or a null
     * entry, so renderSlot never receives null and shorter item arrays simply show empty slots.
     */
    private class_1799 getStack(ItemPreset model, int index) {
        if (model == null || index < 0 || index >= model.items.length) {
            return class_1799.field_8037;
        }
        class_1799 stack = model.items[index];
        return stack == null ? class_1799.field_8037 : stack;
    }

    /** Плитка слота и предмет в ней, если слот не пуст. */
    private void renderSlot(class_332 context, class_4587 matrices, float x, float y, class_1799 stack) {
        // Empty slots get fainter fill and outline, and no item is drawn.
        boolean empty = stack.method_7960();
        RenderUtil.drawRoundedRect(matrices, x, y, ARMOR_SLOT_SIZE, ARMOR_SLOT_SIZE, 6F, HudRenderer.whiteWithAlpha(empty ? 0.03F : 0.05F));
        RenderUtil.drawRoundedOutline(matrices, x, y, ARMOR_SLOT_SIZE, ARMOR_SLOT_SIZE, 6F, 1F, 1.4F,
                HudRenderer.whiteWithAlpha(empty ? 0.07F : 0.11F));
        if (empty) {
            return;
        }

        // 16-пиксельный предмет растягиваем на всю плитку 42px.
        float itemScale = 2.625F;
        class_4587 itemMatrices = matrices;
        // Push and pop bracket the translate and scales so they do not leak into later drawing on
        // the shared matrix stack.
        itemMatrices.method_22903();
        itemMatrices.method_46416(x, y, 0F);
        itemMatrices.method_22905(1F, 1F, scale);
        itemMatrices.method_22905(itemScale, itemScale, itemScale);
        // Depth testing is switched on only around the item draw and switched off again before
        // returning.
        RenderSystem.enableDepthTest();
        // The player-aware draw call is used when client.field_1724 is non-null; otherwise the
        // stack is drawn without it.
        if (client.field_1724 != null) {
            context.method_51423(client.field_1724, stack, 0, 0, 0);
        } else {
            context.method_51427(stack, 0, 0);
        }
        // оверлей предмета (количество, прочность)
        context.method_51431(client.field_1772, stack, 0, 0);
        RenderSystem.disableDepthTest();
        itemMatrices.method_22909();
    }

    /**
     * Всплывающая подсказка: выезжает снизу с кубическим сглаживанием, через 10 секунд после открытия
     * уезжает обратно и скрывается.
     */
    private void renderConfirmPopup(class_4587 matrices, float panelX, float panelY, float panelWidth, float panelHeight, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        // Cubic ease-out over 260 ms: at 130 ms, enter = 0.5 and entering = 1 - 0.125 = 0.875, so
        // the popup is 1 px below its rest position.
        float enter = class_3532.method_15363((now - openTime) / 260F, 0F, 1F);
        float entering = 1F - (1F - enter) * (1F - enter) * (1F - enter);
        // The exit phase begins 10 s after opening and lasts 220 ms.
        float exit = class_3532.method_15363((now - openTime - 10000L) / 220F, 0F, 1F);
        // Once the exit finishes, the flag is cleared so the popup stops drawing; onPanelClick
        // also checks the flag, so the stale confirmBounds no longer react.
        if (exit >= 1F) {
            introRunning = false;
            return;
        }
        // Fade-in and fade-out multiply; yOffset slides the popup down 8 px at both ends.
        float alpha = entering * (1F - exit);
        float yOffset = (1F - entering) * 8F + exit * 8F;

        float popupWidth = 620F;
        float popupHeight = 76F;
        float popupX = panelX + panelWidth / 2F - popupWidth / 2F;
        float popupY = panelY + panelHeight - 92F - popupHeight + yOffset;

        RenderUtil.drawRoundedRect(matrices, popupX, popupY, popupWidth, popupHeight, 12F, withAlpha(new Color(17, 23, 20), 0.96F * alpha));
        RenderUtil.drawRoundedOutline(matrices, popupX, popupY, popupWidth, popupHeight, 12F, 1F, 1.4F, HudRenderer.whiteWithAlpha(0.10F * alpha));

        // плашка с иконкой-кубом
        float iconSize = 36F;
        float iconX = popupX + 18F;
        float iconY = popupY + (popupHeight - iconSize) / 2F;
        RenderUtil.drawRoundedRect(matrices, iconX, iconY, iconSize, iconSize, 9F, HudRenderer.accentColorFromFraction(0.12F * alpha));
        Icons.cube(matrices, iconX + iconSize / 2F, iconY + iconSize / 2F, 16F, HudRenderer.accentColorFromFraction(alpha));

        Font2 titleFont = MsdfFonts.monoFont.withSize(13F);
        Font2 lineFont = MsdfFonts.italicFont.withSize(11.5F);
        float textX = iconX + iconSize + 14F;
        float closeSize = 26F;
        float closeX = popupX + popupWidth - 14F - closeSize;
        // Both text lines are trimmed to end 10 px before the close button.
        float textMaxWidth = closeX - 10F - textX;
        RenderUtil.drawText(matrices, titleFont, trimToWidth(titleFont, StringDecoder.decode(3612), textMaxWidth), textX,
                popupY + 20F, withAlpha(HudRenderer.TEXT_PRIMARY, alpha));
        RenderUtil.drawText(matrices, lineFont, trimToWidth(lineFont, StringDecoder.decode(3624), textMaxWidth), textX,
                popupY + 40F, withAlpha(HudRenderer.TEXT_DISABLED, alpha));

        // кнопка закрытия
        float closeY = popupY + (popupHeight - closeSize) / 2F;
        // Reuses deleteHover, whose only user is this close button.
        float hover = HudRenderer.updateAnimation(deleteHover, HudRenderer.isPointInRect(mouseX, mouseY, closeX, closeY, closeSize, closeSize));
        RenderUtil.drawRoundedRect(matrices, closeX, closeY, closeSize, closeSize, 7F, HudRenderer.whiteWithAlpha((0.04F + 0.05F * hover) * alpha));
        Icons.close(matrices, closeX + closeSize / 2F, closeY + closeSize / 2F, 12F,
                withAlpha(HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, hover), alpha));
        // Refreshed only while the popup is drawn.
        HudRenderer.setRect(confirmBounds, closeX, closeY, closeSize, closeSize);
    }

    /**
     * Scales the color's existing alpha rather than replacing it, e.g. 179 * 0.5 = 89.5, rounded
     * to 90 and clamped to 0..255.
     */
    private static Color withAlpha(Color color, float alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(),
                class_3532.method_15340(Math.round(color.getAlpha() * alpha), 0, 255));
    }

    /** Мигающая каретка поля ввода, плавно следующая за концом текста. */
    private void renderCursor(class_4587 matrices, float targetX, float centerY) {
        // cursorX starts at 0, so on the first draw the cursor snaps to the target instead of
        // sliding in from the left.
        if (cursorX <= 0F) {
            cursorX = targetX;
        }
        // Moves 40% of the remaining distance each frame, so the speed depends on frame rate.
        cursorX += (targetX - cursorX) * 0.4F;
        // Alpha oscillates between 0.35 and 1.0 with a period of 2π × 260 ms ≈ 1.63 s.
        float blink = 0.35F + 0.65F * (0.5F + 0.5F * (float) Math.sin(System.currentTimeMillis() / 260.0));
        java.awt.Color cursorColor = new java.awt.Color(HudRenderer.TEXT_SECONDARY.getRed(),
                HudRenderer.TEXT_SECONDARY.getGreen(), HudRenderer.TEXT_SECONDARY.getBlue(),
                Math.round(255F * blink));
        RenderUtil.drawRoundedRect(matrices, cursorX, centerY - 6F, 1F, 12F, 0.5F, cursorColor);
    }

    /** Ширина кнопки: отступы и иконка плюс ширина подписи. */
    private float measureTextButton(String label, boolean accented) {
        // The font choice mirrors renderButton: the default font when primary, bold otherwise. 42
        // px is the text start (18 + 15 icon + 9) and 18 px is the right padding.
        Font font = accented ? MsdfFonts.defaultFont : MsdfFonts.boldFont;
        return 42F + font.withSize(11F).getWidth(label) + 18F;
    }

    /** Кнопка с иконкой и подписью: акцентная заливка или панель; при наведении приподнимается. */
    private void renderButton(class_4587 matrices, float x, float y, float w, float h, boolean primary, String icon, String label,
                              float hoverProgress, boolean enabled) {
        // Disabled non-primary text and icon drop to 40% alpha; the primary fill uses alpha 130
        // instead.
        float dim = enabled ? 1F : 0.4F;
        Color textColor = primary ? HudRenderer.SHADOW_COLOR
                : new Color(HudRenderer.TEXT_SECONDARY.getRed(), HudRenderer.TEXT_SECONDARY.getGreen(), HudRenderer.TEXT_SECONDARY.getBlue(),
                Math.round(255F * dim));
        // Hover lifts the button by up to 1 px.
        float liftY = y - hoverProgress;

        if (primary) {
            Color accent = HudRenderer.getAccentColor();
            RenderUtil.drawRoundedRect(matrices, x + 4F, liftY + h - 6F, w - 8F, 12F, 8F,
                    HudRenderer.accentColorFromFraction((enabled ? 0.24F : 0.10F) + 0.14F * hoverProgress));
            // Brightens each accent channel by up to 7%, clamped at 255.
            int r = Math.min(255, Math.round(accent.getRed() * (1F + 0.07F * hoverProgress)));
            int g = Math.min(255, Math.round(accent.getGreen() * (1F + 0.07F * hoverProgress)));
            int b = Math.min(255, Math.round(accent.getBlue() * (1F + 0.07F * hoverProgress)));
            RenderUtil.drawRoundedRect(matrices, x, liftY, w, h, 8F, new Color(r, g, b, enabled ? 255 : 130));
            RenderUtil.drawRoundedRect(matrices, x + 8F, liftY + 1F, w - 16F, 1F, 0.5F, HudRenderer.whiteWithAlpha(0.35F));
        } else {
            HudRenderer.drawPanel(matrices, x, liftY, w, h, 8F, hoverProgress, false);
        }

        Color iconColor = primary ? HudRenderer.SHADOW_COLOR
                : new Color(HudRenderer.TEXT_FAINT.getRed(), HudRenderer.TEXT_FAINT.getGreen(), HudRenderer.TEXT_FAINT.getBlue(),
                Math.round(255F * dim));
        float iconSize = 15F;
        float iconX = x + 18F + iconSize / 2F;
        float iconY = liftY + h / 2F;
        // Icons are matched by equality with the decoded constants; anything else gets the right
        // arrow.
        if (StringDecoder.decode(3546).equals(icon)) {
            Icons.plus(matrices, iconX, iconY, iconSize, iconColor);
        } else if (StringDecoder.decode(3547).equals(icon)) {
            Icons.check(matrices, iconX, iconY, iconSize, iconColor);
        } else {
            Icons.arrowRight(matrices, iconX, iconY, iconSize, iconColor);
        }

        Font2 font = (primary ? MsdfFonts.defaultFont : MsdfFonts.boldFont).withSize(11F);
        RenderUtil.drawText(matrices, font, label, x + 18F + iconSize + 9F, liftY + h / 2F - font.getHeight() / 2F, textColor);
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // Only the primary button (0) is handled; other buttons fall through to the base screen.
        if (button != 0) {
            return false;
        }

        // закрытие подсказки
        if (introRunning && HudRenderer.isPointInArray(confirmBounds, mouseX, mouseY)) {
            introRunning = false;
            playClickSound();
            return true;
        }
        // переключатель
        if (HudRenderer.isPointInArray(toggleBounds, mouseX, mouseY)) {
            InventorySetupManager.setEnabled(!InventorySetupManager.isEnabled());
            playClickSound();
            return true;
        }
        // фокус на поле ввода
        searchFocused = HudRenderer.isPointInArray(searchBounds, mouseX, mouseY);
        if (searchFocused) {
            return true;
        }
        // кнопка создания
        if (HudRenderer.isPointInArray(createBounds, mouseX, mouseY)) {
            finishTransition();
            return true;
        }
        // строки списка и их кнопки
        for (Object[] entry : clickableRows) {
            float[] bounds = (float[]) entry[0];
            if (!HudRenderer.isPointInRect(mouseX, mouseY, bounds[0], bounds[1], bounds[2], bounds[3])) {
                continue;
            }
            ItemPreset model = (ItemPreset) entry[1];
            String action = (String) entry[2];
            // Actions are compared with the same decoded constants used when the zones were
            // registered in renderModelList.
            if (StringDecoder.decode(3619).equals(action)) {
                toggleDelete(model);
            } else if (StringDecoder.decode(238).equals(action)) {
                selectedModel = model;
                pendingDeleteModel = null;
                InventorySetupManager.setActiveSetup(model);
                playClickSound();
            } else {
                selectedModel = model;
                pendingDeleteModel = null;
                playClickSound();
            }
            return true;
        }
        return false;
    }

    /**
     * Передаёт введённое имя (или имя по умолчанию «invN», если поле пустое) менеджеру и выбирает
     * полученный сетап, затем очищает поле ввода.
     */
    private void finishTransition() {
        // The Enter key path reaches here too, so this repeats the create button's disabled state.
        if (!hasWorld()) {
            return;
        }
        // Surrounding whitespace is dropped, and a blank name falls back to a generated default.
        String name = searchText.trim();
        if (name.isEmpty()) {
            name = nextDefaultName();
        }
        // Selection changes only when the manager finds a setup with this name; the field is reset
        // either way.
        ItemPreset existing = InventorySetupManager.findSetup(name);
        if (existing != null) {
            selectedModel = existing;
        }
        searchText = StringDecoder.decode(3);
        searchFocused = false;
        pendingDeleteModel = null;
        // Restarts the row cascade in renderModelList.
        lastSelectTime = System.currentTimeMillis();
        playClickSound();
    }

    /** Подбираем имя по умолчанию, которого ещё нет («inv1», «inv2», …), начиная с кол-ва сетапов + 1. */
    private String nextDefaultName() {
        List<ItemPreset> setups = InventorySetupManager.getSetups();
        // Starts at size + 1 and counts up past taken names: with setups inv1 and inv3, size 2
        // tries inv3, finds it taken, and returns inv4.
        int index = setups.size() + 1;
        while (true) {
            String candidate = "inv" + index;
            boolean taken = false;
            for (ItemPreset model : setups) {
                if (candidate.equals(model.name)) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return candidate;
            }
            index++;
        }
    }

    /** Двухшаговое удаление: первый клик взводит удаление, второй в течение 2.5 секунды — удаляет. */
    private void toggleDelete(ItemPreset model) {
        // A second click on the same preset before the deadline deletes it; a click on another
        // preset re-arms for that one and restarts the 2.5 s window.
        if (model == pendingDeleteModel && System.currentTimeMillis() < deleteDeadline) {
            InventorySetupManager.deleteSetup(model);
            pendingDeleteModel = null;
            // Removing the animations keeps the identity maps from holding deleted presets.
            rowHoverAnimations.remove(model);
            editHoverAnimations.remove(model);
            deleteHoverAnimations.remove(model);
            if (selectedModel == model) {
                List<ItemPreset> setups = InventorySetupManager.getSetups();
                // Falls back to the first remaining setup, or null when none remain.
                selectedModel = setups.isEmpty() ? null : setups.get(0);
            }
            lastSelectTime = System.currentTimeMillis();
        } else {
            pendingDeleteModel = model;
            deleteDeadline = System.currentTimeMillis() + 2500L;
        }
        playClickSound();
    }

    @Override
    protected boolean onPanelScroll(float mouseX, float mouseY, double amount) {
        // One notch (amount 1) moves 62 * 0.9 = 55.8 px, and positive amounts scroll up;
        // renderModelList clamps the target on the next frame.
        scrollTarget -= (float) amount * (ROW_HEIGHT + ROW_GAP) * 0.9F;
        return true;
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Unfocused key presses are left for the base screen to handle.
        if (!searchFocused) {
            return false;
        }
        // GLFW key codes: 259 Backspace, 257 Enter, 335 keypad Enter.
        if (keyCode == 259) { // Backspace
            if (!searchText.isEmpty()) {
                searchText = searchText.substring(0, searchText.length() - 1);
            }
            return true;
        }
        if (keyCode == 257 || keyCode == 335) { // Enter / Numpad Enter
            finishTransition();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onCharTyped(char chr, int keyCode) {
        // Characters below space, which covers control characters, are rejected, and input stops
        // at 24 chars.
        if (searchFocused && chr >= ' ' && searchText.length() < 24) {
            searchText += chr;
            return true;
        }
        return false;
    }

    /** Обрезка строки под ширину с многоточием. */
    private static String trimToWidth(Font2 font, String text, float maxWidth) {
        // Text is returned unchanged when it fits or when there is no positive width to fit into.
        if (maxWidth <= 0F || font.getWidth(text) <= maxWidth) {
            return text;
        }
        int low = 0;
        int high = text.length();
        // Binary search for the longest prefix that fits with the ellipsis; rounding mid up keeps
        // low < high progressing. If no prefix fits, low stays 0 and only the ellipsis remains.
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (font.getWidth(text.substring(0, mid) + "\u2026") <= maxWidth) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return text.substring(0, low) + "\u2026";
    }

    private void playClickSound() {
        try {
            if (client == null || client.method_1483() == null) {
                return;
            }
            // Randomizes the pitch in 1.7..2.05 and plays at volume 0.25; any Throwable is
            // swallowed so sound playback cannot interrupt click handling.
            float pitch = 1.7F + (float) (Math.random() * 0.35D);
            client.method_1483().method_4873(class_1109.method_4757(
                    class_3417.field_15015.comp_349(), pitch, 0.25F));
        } catch (Throwable ignored) {
        }
    }
}
