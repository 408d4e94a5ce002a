/*
 * Draws the top bar of the cosmetics screen from the current layout metrics: a round badge, a
 * localized uppercase title, a localized subtitle tinted by the render scale, and a round close
 * button at the right. It returns the close button's rectangle so the caller can hit-test clicks
 * against exactly where it was drawn.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.cosmetic.render.LayoutFactory.LayoutMetrics;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.Rect2;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Renders the header bar: title, subtitle, and close button.
 */
public final class CosmeticHeaderRenderer {

    public Rect2 renderHeader(class_4587 matrices, LayoutMetrics transform, float mouseX, float mouseY) {
        // Badge
        float badgeSize = 30.0f;
        float badgeX = transform.paddingLeft;
        // Centres the 30px badge in the header below a 14px top band; with headerHeight 64 this
        // gives 14 + (64 - 14 - 30) / 2 = 24.
        float badgeY = 14.0f + (transform.headerHeight - 14.0f - badgeSize) * 0.5f;
        CosmeticPanelRenderer.drawCircleBadge(matrices, badgeX, badgeY, badgeSize);

        // Title
        float titleX = badgeX + badgeSize + 12f;
        float titleY = 16.0f;
        float scale = RenderScale.getScale();
        // Uppercasing with Locale.ROOT keeps the title independent of the system's default locale.
        PreviewTextRenderer.drawTitle(matrices, titleX, titleY, class_1074.method_4662(StringDecoder.decode(1629), new Object[0]).toUpperCase(Locale.ROOT), scale);

        // Subtitle
        DrawFacade.drawText(matrices, MsdfFonts.bodyFont, class_1074.method_4662(StringDecoder.decode(1630), new Object[0]), titleX, 34.0f, UiTheme.withAlpha(UiColors.SUCCESS, scale * 0.72f), 11.0f);

        // Close button
        float closeSize = transform.toolbarHeight;
        // The close button is right-aligned, inset by paddingLeft.
        float closeX = transform.screenWidth() - transform.paddingLeft - closeSize;
        // The close button is square, sized to toolbarHeight, and centred in the full header
        // height pushed down by 12px.
        float closeY = 12.0f + (transform.headerHeight - closeSize) * 0.5f;

        // Hover is tested against the same rectangle that is returned, so drawing and click
        // handling agree.
        boolean closeHover = transform.contains(closeX, closeY, closeSize, closeSize, mouseX, mouseY);
        CosmeticPanelRenderer.drawCircleToggle(matrices, closeX, closeY, closeSize, closeHover);

        return new Rect2(closeX, closeY, closeSize, closeSize);
    }
}
