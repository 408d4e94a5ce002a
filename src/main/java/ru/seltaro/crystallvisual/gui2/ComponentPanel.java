/*
 * Builds one row component per supported setting, stacks the visible rows vertically, and draws
 * them over a blurred or styled background. Its custom components, if any, come first. The whole
 * panel is scaled about its center by a reveal animation times the interface scale, and clipped to
 * the scaled box. Mouse positions are mapped back through the inverse of that scale before they
 * reach the components, so hit tests line up with what is drawn. close() only reverses the
 * animation, and the owner should keep rendering until isAnimationDone() reports true.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;

@Getter
@Setter
public class ComponentPanel {
    /**
     * Used as the background's corner radius.
     */
    private static final float PADDING = 12.0F;

    private float x, y;
    private float width, height;
    private final List<Setting<?>> settings;
    private final List<SettingComponent> components = new ArrayList<>();
    /**
     * One animation is shared by every component: render hands it to each row, rows fade their
     * text with it, and MultiSelectComponent sizes its option list from it.
     */
    private final TimedAnimation animation = new TimedAnimation(300, 1.0, true, Easing.REVEAL);

    public ComponentPanel(float x, float y, float width, float height, List<Setting<?>> settings) {
        // A null list means there are no custom components.
        this(x, y, width, height, settings, null);
    }

    public ComponentPanel(float x, float y, float width, float height, List<Setting<?>> settings, List<SettingComponent> customComponents) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.settings = settings;

        if (customComponents != null) {
            // Custom components are added before the generated ones, so they render above them.
            this.components.addAll(customComponents);
        }

        // Setting order is kept. A setting that is not a boolean, enum or boolean group gets no
        // component and is not shown.
        for (Setting<?> setting : settings) {
            if (setting instanceof BooleanSetting bs) {
                this.components.add(new BooleanComponent(setting.getName(), bs));
            } else if (setting instanceof EnumSetting<?> es) {
                this.components.add(new EnumComponent(setting.getName(), es));
            } else if (setting instanceof BooleanSettingGroup msg) {
                this.components.add(new MultiSelectComponent(setting.getName(), msg));
            }
        }

        // The panel starts with its reveal running forward, and reset is called after the
        // direction is set.
        this.animation.setForward(true);
        this.animation.reset();
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        // The background and clip use the summed row height, not the height field; the height
        // field is handed to each row as its own row height.
        float contentHeight = this.getContentHeight();
        // The scale is floored at 0.01, so toLocalCoords never divides by zero.
        float scale = this.getAnimationScale();
        float centerX = this.getX() + this.getWidth() / 2.0F;
        float centerY = this.getY() + contentHeight / 2.0F;
        // These give the top-left of the scaled box. For example, with x 0, width 100 and scale
        // 0.5, centerX is 50 and shaderX is 50 - 25 = 25.
        float shaderX = centerX - this.getWidth() * scale / 2.0F;
        float shaderY = centerY - contentHeight * scale / 2.0F;
        // Mapped once per frame and rounded, because component render takes int coordinates.
        float[] localMouse = this.toLocalCoords(mouseX, mouseY);
        int localMouseX = Math.round(localMouse[0]);
        int localMouseY = Math.round(localMouse[1]);

        // The clip is given in already-scaled coordinates, since it is set up before the scale
        // below.
        RenderUtil.startScissor(context, shaderX, shaderY, this.getWidth() * scale, contentHeight * scale);

        // Scale the panel around its center
        context.method_51448().method_22903();
        // Moving the center to the origin, scaling, then moving back keeps the center fixed. With
        // scale 0.5 and centerX 100, a point at 140 lands at 120.
        context.method_51448().method_46416(centerX, centerY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51448().method_46416(-centerX, -centerY, 0.0F);

        if (BlurUtil.isEnabled()) {
            BlurUtil.drawBlur(
                    context.method_51448(),
                    this.getX(),
                    this.getY(),
                    this.getWidth(),
                    contentHeight,
                    BlurUtil.forSize(this.getWidth(), contentHeight),
                    1.0F
            );
        } else {
            Color background = ColorUtil.getOpaqueBackgroundColor();
            RenderUtil.drawStyledRect(
                    context.method_51448(),
                    this.getX(),
                    this.getY(),
                    this.getWidth(),
                    contentHeight,
                    new CornerRadius(PADDING),
                    new ColorFill(background),
                    2.5F,
                    22.0F,
                    11.0F,
                    175.0F,
                    true,
                    0.0F,
                    0.19F
            );
        }

        // Rows stack downward from the panel's top edge.
        float offsetY = this.y;

        for (SettingComponent component : this.components) {
            if (!component.getVisible().get()) {
                continue;
            }

            // Position, size and animation are reassigned on every frame, so moving or resizing
            // the panel takes effect at once.
            component.setX(this.x);
            component.setY(offsetY);
            component.setWidth(this.width);
            component.setHeight(this.height);
            component.setAnimation(this.animation);

            component.render(context, localMouseX, localMouseY, 0.0F);

            // This step must match getContentHeight. For example, three rows of height 16 with
            // zero spacing give 3 × 20.5 = 61.5, so the background fits the rows exactly.
            offsetY += component.getHeight() + component.getSpacing().get() + 4.5F;
        }

        // This closes the transform opened above, before the clip ends.
        context.method_51448().method_22909();

        RenderUtil.endScissor(context);
    }

    /**
     * The panel stays on screen and keeps rendering while the animation runs back down.
     */
    public void close() {
        this.animation.setForward(false);
    }

    public boolean isAnimationDone() {
        // Done only when the animation has finished backward and its value is near zero.
        return this.animation.isFinished(false) && this.animation.getValue() <= 0.01F;
    }

    /**
     * Testing local coordinates against the unscaled box is the same as testing the screen point
     * against the scaled box.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        float[] localMouse = this.toLocalCoords(mouseX, mouseY);
        return localMouse[0] >= this.x
                && localMouse[0] <= this.x + this.width
                && localMouse[1] >= this.y
                && localMouse[1] <= this.y + this.getContentHeight();
    }

    public void mouseClicked(double mouseX, double mouseY, int button) {
        float[] localMouse = this.toLocalCoords(mouseX, mouseY);

        // Every visible component receives the click and does its own hit test.
        for (SettingComponent component : this.components) {
            // Hidden rows get no clicks, but mouseReleased below reaches every component.
            if (!component.getVisible().get()) {
                continue;
            }

            component.mouseClicked(localMouse[0], localMouse[1], button);
        }
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        float[] localMouse = this.toLocalCoords(mouseX, mouseY);

        for (SettingComponent component : this.components) {
            component.mouseReleased(localMouse[0], localMouse[1], button);
        }
    }

    public float getContentHeight() {
        float total = 0.0F;

        for (SettingComponent component : this.components) {
            if (!component.getVisible().get()) {
                continue;
            }

            // Each visible row adds its height, its extra spacing and a fixed 4.5 px gap.
            total += component.getHeight() + component.getSpacing().get() + 4.5F;
        }

        return total;
    }

    private float getAnimationScale() {
        // The reveal value is multiplied by InterfaceModule's smooth scale. The 0.01 floor keeps a
        // closed panel from collapsing to zero.
        return Math.max(0.01F, this.animation.getValue() * InterfaceModule.getSmoothScale());
    }

    // Maps screen coordinates into the panel's unscaled space
    private float[] toLocalCoords(double mouseX, double mouseY) {
        float centerX = this.x + this.width / 2.0F;
        float centerY = this.y + this.getContentHeight() / 2.0F;
        float scale = this.getAnimationScale();

        // This inverts render's scale: local = center + (screen - center) / scale. With centerX
        // 100 and scale 0.5, a mouse at 120 maps to 100 + 20 / 0.5 = 140. The center is recomputed
        // each call because the content height changes with row visibility.
        return new float[]{
                (float) (centerX + (mouseX - centerX) / scale),
                (float) (centerY + (mouseY - centerY) / scale)
        };
    }
}
