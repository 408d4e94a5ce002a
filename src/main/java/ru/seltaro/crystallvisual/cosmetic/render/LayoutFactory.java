package ru.seltaro.crystallvisual.cosmetic.render;

import lombok.Generated;

import ru.seltaro.crystallvisual.util.ScaleUtil;

import strings.StringDecoder;

/**
 * Расчёт логической раскладки экрана и его масштаба.
 */
public final class LayoutFactory {

    // Логические размеры основного экрана (источник scale)
    public static final float SCREEN_WIDTH = 1120f;
    public static final float SCREEN_HEIGHT = 700f;

    public static final float SIDE_PANEL_WIDTH = 560f;
    public static final float SIDE_PANEL_HEIGHT = 350f;

    private static final float PADDING = 16f;

    @Generated
    private LayoutFactory() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }

    public static LayoutMetrics create(int width, int height) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        float scale = ScaleUtil.computeClampedScaleWithRadius(w, h, SCREEN_WIDTH, SCREEN_HEIGHT, PADDING);
        return new LayoutMetrics(w, h, scale);
    }

    public static final class LayoutMetrics {
        public final int width; public final int height; public final float scale;

        public final float headerHeight;
        public final float previewSize;
        public final float paddingLeft;
        public final float previewWidth;

        public final float contentTop;
        public final float contentHeight;
        public final float listX;
        public final float listWidth;

        public final float detailX;
        public final float detailWidth;

        // Отступы
        public final float gap;
        public final float smallGap;
        public final float iconPadding;
        public final float rowPadding;

        // Высоты / габариты элементов
        public final float listHeight;
        public final float slotSize;
        public final float labelHeight;
        public final float tinyGap;
        public final float buttonHeight;
        public final float buttonWidth;
        public final float checkboxSize;
        public final float sliderWidth;
        public final float sliderGap;
        public final float thumbnailSize;
        public final float thumbnailGap;
        public final float toolbarHeight;
        public final float toolbarButtonSize;

        public LayoutMetrics(int width, int height, float scale) {
            this.width = width; this.height = height; this.scale = scale;
            this.headerHeight = 34f;
            this.previewSize = 76f;
            this.previewWidth = 255f;
            this.listWidth = 357f;
            this.detailWidth = 408f;
            this.gap = 16f;
            this.smallGap = 8f;
            this.iconPadding = 12f;
            this.rowPadding = 10f;

            this.paddingLeft = headerHeight;
            this.contentTop = previewSize;
            this.contentHeight = SCREEN_HEIGHT - previewSize - 28f;
            this.listHeight = contentHeight - smallGap;
            this.listX = paddingLeft + previewWidth + gap;
            this.detailX = listX + listWidth + gap;

            this.slotSize = 64f;
            this.labelHeight = 14f;
            this.tinyGap = 6f;
            this.buttonHeight = 18f;
            this.buttonWidth = 38f;
            this.checkboxSize = 14f;
            this.sliderWidth = 178f;
            this.sliderGap = 8f;
            this.thumbnailSize = 52f;
            this.thumbnailGap = 8f;
            this.toolbarHeight = 30f;
            this.toolbarButtonSize = 24f;
        }

        public float previewBottom() { return contentTop + smallGap; }
        public float screenWidth() { return SCREEN_WIDTH; }
        public float screenHeight() { return SCREEN_HEIGHT; }
        public float safeScale() { return Math.max(0.01f, scale); }
        public float scaleX(float value) { return value; }
        public float scaleY(float value) { return value; }
        public boolean contains(float rx, float ry, float rw, float rh, float mx, float my) {
            return mx >= rx && mx <= rx + rw && my >= ry && my <= ry + rh;
        }
    }
}
