/*
 * Draws small vector icons for cosmetic previews, each centred on (x, y) and scaled by size, built
 * from RenderUtil rounded rectangles, circles and rings plus one DrawFacade rectangle. Icons that
 * need a tilt push the matrix stack, translate to the centre, rotate and pop when done, so no
 * transform leaks to the caller. Lombok's UtilityClass makes the members static, which
 * CosmeticRenderer's static call to drawArrow relies on. The two color getters hand back UiTheme
 * constants.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import net.minecraft.class_4587;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.render.RenderUtil;

@UtilityClass
public class CosmeticShapes {

    public void drawStripes(class_4587 matrices, float x, float y, float size, Color color) {
        // Three pill bars with corner radius half their height; at size 40 each is 16.8 by 4.4,
        // the first starting at y - 7.2 and each next one 5.06 lower.
        float width = size * 0.42F;
        float height = size * 0.11F;

        for (int index = 0; index < 3; index++) {
            RenderUtil.drawRoundedRect(matrices, x - width / 2.0F, y - size * 0.18F + index * height * 1.15F, width, height, height / 2.0F, color);
        }
    }

    public void drawBadge(class_4587 matrices, float x, float y, float size, Color color) {
        // A pill 54% by 32% of size, corner radius half its height, with a circle of radius 10% on
        // its centre.
        float width = size * 0.54F;
        float height = size * 0.32F;
        DrawFacade.drawSolidRect(matrices, x - width / 2.0F, y - height / 2.0F, width, height, height / 2.0F, 1.4F, color);
        RenderUtil.drawCircle(matrices, x, y, size * 0.10F, color);
    }

    public void drawDots(class_4587 matrices, float x, float y, float size, Color color) {
        // step is 11% of size; a large circle sits just below centre with four small ones arched
        // above it, mirrored at 0.35 and 1.05 steps either side.
        float step = size * 0.11F;
        RenderUtil.drawCircle(matrices, x, y + step * 0.35F, size * 0.17F, color);
        RenderUtil.drawCircle(matrices, x - step * 1.05F, y - step * 0.55F, size * 0.10F, color);
        RenderUtil.drawCircle(matrices, x - step * 0.35F, y - step * 0.95F, size * 0.10F, color);
        RenderUtil.drawCircle(matrices, x + step * 0.35F, y - step * 0.95F, size * 0.10F, color);
        RenderUtil.drawCircle(matrices, x + step * 1.05F, y - step * 0.55F, size * 0.10F, color);
    }

    public void drawPlus(class_4587 matrices, float x, float y, float size, Color color) {
        // Two bars 22% thick and 68% long cross at the centre; the circle's 11% radius equals half
        // their thickness.
        float thickness = size * 0.22F;
        RenderUtil.drawRoundedRect(matrices, x - thickness / 2.0F, y - size * 0.34F, thickness, size * 0.68F, thickness / 2.0F, color);
        RenderUtil.drawRoundedRect(matrices, x - size * 0.34F, y - thickness / 2.0F, size * 0.68F, thickness, thickness / 2.0F, color);
        RenderUtil.drawCircle(matrices, x, y, size * 0.11F, color);
    }

    public void drawRotatedPlus(class_4587 matrices, float x, float y, float size, Color color) {
        // Drawn around the origin after translating to (x, y) and rotating 45 degrees, which turns
        // the plus into an X.
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(45.0F));
        float thickness = size * 0.2F;
        RenderUtil.drawRoundedRect(matrices, -thickness / 2.0F, -size * 0.36F, thickness, size * 0.72F, thickness / 2.0F, color);
        RenderUtil.drawRoundedRect(matrices, -size * 0.36F, -thickness / 2.0F, size * 0.72F, thickness, thickness / 2.0F, color);
        RenderUtil.drawCircle(matrices, 0.0F, 0.0F, size * 0.10F, color);
        matrices.method_22909();
    }

    public void drawTicks(class_4587 matrices, float x, float y, float size, Color color) {
        // The thickness floor matters for small icons: size 10 gives 1.2, which is raised to 1.4.
        float thickness = Math.max(1.4F, size * 0.12F);
        RenderUtil.drawRoundedRect(matrices, x - thickness * 0.5F, y - size * 0.22F, thickness, size * 0.44F, thickness * 0.5F, color);
        RenderUtil.drawRoundedRect(matrices, x - size * 0.22F, y - thickness * 0.5F, size * 0.44F, thickness, thickness * 0.5F, color);
    }

    public void drawFeather(class_4587 matrices, float x, float y, float size, Color color) {
        // Only the stem is rotated -35 degrees; the pop comes before drawPlus, so the small plus,
        // 38% of size at (+14%, -22%), stays upright.
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-35.0F));
        float featherWidth = Math.max(1.6F, size * 0.11F);
        RenderUtil.drawRoundedRect(matrices, -size * 0.06F, -size * 0.28F, featherWidth, size * 0.52F, featherWidth * 0.5F, color);
        matrices.method_22909();
        drawPlus(matrices, x + size * 0.14F, y - size * 0.22F, size * 0.38F, color);
    }

    public void drawSparkles(class_4587 matrices, float x, float y, float size, Color color) {
        // dot serves both as the circle radius and as the corner radius of the three rectangles.
        float dot = size * 0.07F;
        RenderUtil.drawCircle(matrices, x - size * 0.12F, y - size * 0.18F, dot, color);
        RenderUtil.drawRoundedRect(matrices, x - size * 0.06F, y - size * 0.06F, size * 0.22F, size * 0.30F, dot, color);
        RenderUtil.drawRoundedRect(matrices, x - size * 0.18F, y + size * 0.10F, size * 0.12F, size * 0.22F, dot, color);
        RenderUtil.drawRoundedRect(matrices, x + size * 0.02F, y + size * 0.06F, size * 0.12F, size * 0.26F, dot, color);
    }

    public void drawShield(class_4587 matrices, float x, float y, float size, Color color) {
        float width = size * 0.68F;
        float height = size * 0.78F;
        float shieldX = x - width * 0.5F;
        // The body starts 42% of its height above the centre; the inner panel at 35% alpha is 58%
        // as wide and covers 8% to 90% of the height.
        float shieldY = y - height * 0.42F;
        RenderUtil.drawRoundedRect(matrices, shieldX, shieldY, width, height, size * 0.08F, color);
        Color inner = UiTheme.withAlpha(color, 0.35F);
        float innerWidth = width * 0.58F;
        RenderUtil.drawRoundedRect(matrices, x - innerWidth * 0.5F, shieldY + height * 0.08F, innerWidth, height * 0.82F, size * 0.06F, inner);
    }

    public void drawHilt(class_4587 matrices, float x, float y, float size, Color color) {
        float guardWidth = size * 0.62F;
        float guardHeight = size * 0.12F;
        float bladeWidth = size * 0.40F;
        float bladeHeight = size * 0.35F;
        // The guard bar sits below the centre, the blade block above it runs from y - 22% to y +
        // 13%, and a 50% alpha strip crosses the blade's lower part.
        RenderUtil.drawRoundedRect(matrices, x - guardWidth * 0.5F, y + size * 0.12F, guardWidth, guardHeight, guardHeight * 0.5F, color);
        RenderUtil.drawRoundedRect(matrices, x - bladeWidth * 0.5F, y - size * 0.22F, bladeWidth, bladeHeight, size * 0.07F, color);
        RenderUtil.drawRoundedRect(matrices, x - bladeWidth * 0.5F, y + size * 0.04F, bladeWidth, size * 0.07F, size * 0.035F, UiTheme.withAlpha(color, 0.50F));
    }

    public void drawLeaf(class_4587 matrices, float x, float y, float size, Color color) {
        float leafWidth = size * 0.34F;
        float leafHeight = size * 0.78F;
        // Two overlapping rounded shapes, the second narrower, shifted right and at 55% alpha.
        RenderUtil.drawRoundedRect(matrices, x - leafWidth * 0.15F, y - leafHeight * 0.42F, leafWidth, leafHeight, leafWidth * 0.45F, color);
        RenderUtil.drawRoundedRect(matrices, x + leafWidth * 0.05F, y - leafHeight * 0.36F, leafWidth * 0.82F, leafHeight * 0.88F, leafWidth * 0.4F, UiTheme.withAlpha(color, 0.55F));
    }

    public void drawCrossedBlades(class_4587 matrices, float x, float y, float size, Color color) {
        float thickness = Math.max(1.6F, size * 0.10F);
        // Each blade gets its own push and pop so the second rotation starts from the unrotated
        // frame; stacked, the -45 would cancel the 45 and leave the second blade upright.
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(45.0F));
        RenderUtil.drawRoundedRect(matrices, -thickness * 0.5F, -size * 0.27F, thickness, size * 0.54F, thickness * 0.5F, color);
        matrices.method_22909();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-45.0F));
        RenderUtil.drawRoundedRect(matrices, -thickness * 0.5F, -size * 0.27F, thickness, size * 0.54F, thickness * 0.5F, color);
        matrices.method_22909();
    }

    public void drawArrow(class_4587 matrices, float x, float y, float size, Color color) {
        float shaft = size * 0.24F;
        // The ring radius is 24% of size, and the bar rotated -45 degrees reaches 95% of that
        // radius on each side.
        RenderUtil.drawRing(matrices, x, y, shaft, Math.max(1.2F, size * 0.05F), color);
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-45.0F));
        RenderUtil.drawRoundedRect(matrices, -shaft * 0.95F, -size * 0.03F, shaft * 1.9F, size * 0.06F, size * 0.03F, color);
        matrices.method_22909();
    }

    public void drawHook(class_4587 matrices, float x, float y, float size, Color color) {
        float armLength = size * 0.32F;
        float barWidth = Math.max(2.0F, size * 0.18F);
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        // The second rotation comes without a pop, so it stacks on the first: the short arm tilts
        // -4 degrees and the long bar 44 degrees; bar width never drops below 2.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-4.0F));
        RenderUtil.drawRoundedRect(matrices, -armLength, -size * 0.05F, size * 0.22F, barWidth, barWidth * 0.5F, color);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(48.0F));
        RenderUtil.drawRoundedRect(matrices, -barWidth * 0.5F, -size * 0.36F, barWidth, size * 0.40F, barWidth * 0.5F, color);
        matrices.method_22909();
    }

    public Color getPrimaryColor() {
        return UiTheme.ACCENT_DARK;
    }

    public Color getSecondaryColor() {
        return UiTheme.TEXT_PRIMARY;
    }
}
