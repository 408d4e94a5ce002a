/*
 * Popup window that lists a module's settings as Component widgets. The constructor builds one
 * widget per recognised setting type, plus a two-button row for InterfaceModule, and that list
 * never changes afterwards. Render and each input handler that reaches the widgets first rebuild
 * visibleElements from each widget's visible supplier, so visibility can change between events.
 * render scales the panel about its centre by the open animation and draws a title row with a
 * close icon and an enable switch. It then stacks the visible widgets in a clipped, scrollable
 * body and draws overlays last, without the scale. toLocal maps pointer positions back through
 * that scale before hit tests, and close starts the reverse animation.
 */
package ru.seltaro.crystallvisual.gui.icon;

import static strings.StringDecoder.decode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.ButtonSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui.settings.color.BindElement;
import ru.seltaro.crystallvisual.gui.settings.color.ButtonElement;
import ru.seltaro.crystallvisual.gui.settings.color.ColorPickerComponent;
import ru.seltaro.crystallvisual.gui.settings.color.DualButtonElement;
import ru.seltaro.crystallvisual.gui.settings.color.MultiSelectComponent;
import ru.seltaro.crystallvisual.gui.settings.color.NumberComponent;
import ru.seltaro.crystallvisual.gui.settings.color.SliderComponent;
import ru.seltaro.crystallvisual.gui.settings.color.TextSettingElement;
import ru.seltaro.crystallvisual.gui.settings.color.ToggleElement;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class SettingsWindow implements ClientAccess {
    /**
     * Easing time for the drawn scroll position to catch up with scrollOffset.
     */
    private static final long scrollDuration = 260L;

    private float x, y, width, height;
    private final Module module;
    private final List<Component> elements = new ArrayList<>();
    /**
     * Subset of elements whose visible supplier currently returns true, kept in the same order and
     * rebuilt by updateVisibleElements before use.
     */
    private final List<Component> visibleElements = new ArrayList<>();

    /**
     * Pointer position minus the window origin at the moment a title-row drag starts.
     */
    private float dragOffsetX, dragOffsetY;
    private boolean dragging;

    /**
     * Target scroll distance, clamped to 0..maxScroll; render eases the drawn position toward it.
     */
    private float scrollOffset;
    private final AnimatedFloat scrollAnimation = new AnimatedFloat(Easing.SMOOTH);

    /**
     * Used as the height of the scrollable body below the title row, whose own height is height
     * (20 by default).
     */
    private static final float headerHeight = 150.0f;
    public static final float defaultWidth = 120.0f;
    public static final float defaultHeight = 20.0f;

    /**
     * Runs forward from the reset in the constructor, so the window grows in over 130 ms; close
     * reverses it.
     */
    private final TimedAnimation openAnimation = new TimedAnimation(130, 1.0, true, Easing.POPUP);
    /**
     * Drives the enable switch and follows module.isEnabled each frame.
     */
    private final TimedAnimation scrollBarAnimation = new TimedAnimation(180, 1.0, true, Easing.SWITCH);
    private boolean closed = false;

    public SettingsWindow(Module module, float x, float y) {
        this.module = module;
        this.x = x;
        this.y = y;
        this.width = defaultWidth;
        this.height = defaultHeight;

        // Settings that match none of these types get no widget; element order follows
        // getSettings.
        for (Setting setting : module.getSettings()) {
            if (setting instanceof BooleanSetting bool) elements.add(new ToggleElement(bool));
            else if (setting instanceof FloatRangeSetting fl)
                elements.add(new SliderComponent(fl));
            else if (setting instanceof EnumSetting en)
                elements.add(new NumberComponent(en));
            else if (setting instanceof StringSetting str)
                elements.add(new TextSettingElement(str));
            else if (setting instanceof BooleanSettingGroup group)
                elements.add(new MultiSelectComponent(group));
            else if (setting instanceof KeyBindSetting bind)
                elements.add(new BindElement(bind));
            else if (setting instanceof ColorSetting colorSetting)
                elements.add(new ColorPickerComponent(colorSetting));
            else if (setting instanceof ButtonSetting button)
                elements.add(new ButtonElement(button));
        }
        // InterfaceModule also gets a row of two buttons wired to applyScale and resetScale.
        if (module instanceof InterfaceModule interfaceModule)
            elements.add(new DualButtonElement(decode(3782), interfaceModule::applyScale,
                    decode(3783), interfaceModule::resetScale));

        openAnimation.reset();
    }

    public void render(class_332 context, int mouseX, int mouseY, float tickDelta) {
        updateVisibleElements();
        openAnimation.setForward(openAnimation.isForward());
        scrollBarAnimation.setForward(module.isEnabled());

        // Dragging uses raw pointer coordinates, matching the offsets that mouseClicked stores
        // from raw coordinates.
        if (dragging) {
            x = mouseX - dragOffsetX;
            y = mouseY - dragOffsetY;
        }

        var matrix = context.method_51448();
        matrix.method_22903();
        float openProgress = openAnimation.getValue();
        // Translate to the panel centre, scale, then translate back, so the panel grows from its
        // middle: at openProgress 0.5 the 120 by 170 panel is drawn 60 by 85 around the same
        // centre.
        matrix.method_46416(x + width / 2f, y + (height + headerHeight) / 2f, 0f);
        matrix.method_22905(openProgress, openProgress, 1f);
        matrix.method_46416(-(x + width / 2f), -(y + (height + headerHeight) / 2f), 0f);
        // Title and switch alpha follow the open progress; for example, 0.5 gives 127.
        int alpha = (int) (255 * openProgress);

        Color shadowColor = ColorUtil.getShadowColor(255);
        RenderUtil.drawPanel(context.method_51448(), x, y, width, height + headerHeight, new CornerRadius(14f), new ColorFill(shadowColor), 2.5f, 22, 11, 175, true, 0.0f, 0.19f);
        Color textColor = ColorUtil.getBrightColorWithAlpha(alpha);
        RenderUtil.drawText(context.method_51448(), MsdfFonts.labelFont.withSize(9), module.getTranslatedName(), x + 6f, y + 5f, textColor);
        RenderUtil.drawText(context.method_51448(), MsdfFonts.iconFont.withSize(10), decode(596), x + width - 15f, y + 5f, textColor);

        // Переключатель включения модуля
        float tw = 16f, th = 8f;
        // The 16 by 8 track sits 38 units in from the right edge, before the 18-unit close zone.
        float tx = x + width - 38f;
        float ty = y + (height - th) / 2f;

        ColorUtil.getAnimatedColor();
        Color toggleBg = new Color(200, 206, 220, (int)(120 * (alpha / 255f)));
        int anim = (int)(alpha * scrollBarAnimation.getLinearValue());
        Color toggleOn = ColorUtil.getColorWithAlpha(anim);

        RenderUtil.drawRoundedRect(context.method_51448(), tx, ty, tw, th, 2.5f, toggleBg);
        RenderUtil.drawRoundedRect(context.method_51448(), tx, ty, tw * (float)scrollBarAnimation.getValue(), th, 2.5f, toggleOn);

        float dot = 7f;
        float dotY = ty + (th - dot) / 2f;
        // The 7-unit dot is inset 0.5 from the track and slides 9 units, from tx + 0.5 when off to
        // tx + 9.5 when on.
        float dotMinX = tx + (th - dot) / 2f;
        Color dotCol = new Color(245, 247, 255, alpha);
        float dotX = dotMinX + ((tw - dot) * (float)scrollBarAnimation.getValue());

        RenderUtil.drawRoundedRect(context.method_51448(), dotX, dotY, dot, dot, 2.5f, dotCol);

        RenderUtil.enableScissor(context, x, y + height, width, headerHeight);
        // Content of 230 gives maxScroll 80; content shorter than the 150-unit body gives 0, which
        // disables scrolling.
        float maxScroll = Math.max(0, getContentHeight() - headerHeight);
        scrollOffset = class_3532.method_15363(scrollOffset, 0, maxScroll);
        // The eased value is clamped again because it can still lie past a range that just shrank,
        // for example after a widget was hidden.
        float animatedScroll = class_3532.method_15363(
                scrollAnimation.update(scrollOffset, scrollDuration), 0, maxScroll);

        // Layout starts at the body top shifted up by the scroll. Each widget gets a 2-unit margin
        // and its preferred height, and elementY advances by height plus spacing.
        float elementY = y + height - animatedScroll;
        float visibleTop = y + height;
        float visibleBottom = visibleTop + headerHeight;

        for (Component e : visibleElements) {
            e.setX(x + 2f);
            e.setY(elementY);
            e.setWidth(width - 4f);

            float elementHeight = e.getPreferredHeight();
            e.setHeight(elementHeight);
            float spacing = (float) e.getSpacing().get();
            float totalHeight = elementHeight + spacing;

            // Only widgets that touch the body are drawn, but every widget is still positioned, so
            // off-screen widgets keep correct bounds for clicks.
            if (isOverlapping(elementY, totalHeight, visibleTop, visibleBottom)) {
                e.render(context, mouseX, mouseY, tickDelta);
            }

            elementY += totalHeight;
        }

        RenderUtil.disableScissor(context);
        // Overlays are drawn after the matrix is popped and the scissor disabled, so they appear
        // at full scale and are not clipped to the body.
        context.method_51448().method_22909();

        RenderUtil.flush(context);

        for (Component e : visibleElements) {
            if (e.isOverlay()) e.renderOverlay(context, mouseX, mouseY, tickDelta);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (closed) return false;
        float[] localPos = toLocal(mouseX, mouseY);
        float localMouseX = localPos[0];
        float localMouseY = localPos[1];

        // Visible widgets under the pointer that are overlays or lie inside the body, and any
        // active colour picker, get the click first; if any of them took it, the title row is not
        // checked.
        if (dispatchClick(localMouseX, localMouseY, button)) {
            return true;
        }

        // Clicks outside the panel return false, while every click inside returns true even when
        // nothing acts on it.
        if (!MathUtil.isInsideRect(x, y, width, height + headerHeight, localMouseX, localMouseY)) {
            return false;
        }
        // The right 18 units of the title row close the window, the 20 before them toggle the
        // module, and the rest starts a drag; all three need button 0.
        if (MathUtil.isInsideRect(x + width - 18, y, 18f, height, localMouseX, localMouseY)
                && button == 0) {
            close();
        } else if (MathUtil.isInsideRect(x + width - 38f, y, 20f, height, localMouseX, localMouseY)
                && button == 0) {
            module.toggle();
        } else if (MathUtil.isInsideRect(x, y, width - 38f, height, localMouseX, localMouseY)
                && button == 0) {
            dragging = true;
            dragOffsetX = (float)mouseX - x;
            dragOffsetY = (float)mouseY - y;
        } else if (MathUtil.isInsideRect(x, y + height, width, headerHeight, localMouseX, localMouseY)) {
            for (Component component : visibleElements) {
                component.mouseClicked(localMouseX, localMouseY, button);
            }
        }
        return true;
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        // The drag ends on left release even after close, so a closing window cannot stay stuck to
        // the pointer.
        if (button == 0) dragging = false;
        if (closed) return;
        float[] localPos = toLocal(mouseX, mouseY);
        updateVisibleElements();
        for (Component component : visibleElements) {
            component.mouseReleased(localPos[0], localPos[1], button);
        }
    }

    public void mouseDragged(double mouseX, double mouseY, double offsetX, double offsetY) {
        if (closed) return;
        float[] localPos = toLocal(mouseX, mouseY);
        updateVisibleElements();
        for (Component component : visibleElements) {
            // The first widget that consumes the drag stops both propagation and body scrolling.
            if (component.mouseDragged(localPos[0], localPos[1], offsetX, offsetY)) return;
        }
        if (MathUtil.isInsideRect(x, y + height, width, headerHeight, localPos[0], localPos[1])) {
            // Scrolls ten units per unit of vertical motion, inverted: dragging down by 3 lowers
            // scrollOffset by 30.
            scrollOffset -= (float)(offsetY * 10);
            scrollOffset = class_3532.method_15363(scrollOffset, 0,
                    Math.max(0, getContentHeight() - headerHeight));
        }
    }

    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (closed) return;
        updateVisibleElements();
        for (Component component : visibleElements) {
            component.keyPressed(keyCode, scanCode, modifiers);
        }
    }

    public void charTyped(char codePoint, int modifiers) {
        if (closed) return;
        updateVisibleElements();
        for (Component component : visibleElements) {
            component.charTyped(codePoint, modifiers);
        }
    }

    /**
     * Idempotent: the widgets are reset once and the open animation turns around.
     */
    private void close() {
        if (!closed) {
            reset();
            closed = true;
            openAnimation.setForward(false);
        }
    }

    public void reset() {
        for (Component element : elements) {
            element.reset();
        }
    }

    public boolean isClosed() {
        // Stays false while the close animation plays and turns true only once progress falls to
        // 0.01 or below.
        return closed && openAnimation.getValue() <= 0.01;
    }

    public Module getModule() {
        return module;
    }

    public boolean hasOpenElement() {
        updateVisibleElements();
        for (Component element : visibleElements) {
            if (element.isExpanded()) return true;
        }
        return false;
    }

    public static float getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Every matching widget gets the click, not just the first; handled reports whether any did.
     */
    private boolean dispatchClick(double mouseX, double mouseY, int button) {
        boolean handled = false;
        updateVisibleElements();
        for (Component component : visibleElements) {
            boolean blocked = component.isMouseOver(mouseX, mouseY) && (component.isOverlay()
                    || MathUtil.isInsideRect(x, y + height, width, headerHeight, (float) mouseX, (float) mouseY));
            if (!blocked && component instanceof ColorPickerComponent picker && picker.isActive()) {
                blocked = true;
            }
            if (blocked) {
                component.mouseClicked(mouseX, mouseY, button);
                handled = true;
            }
        }
        return handled;
    }

    private void updateVisibleElements() {
        visibleElements.clear();
        for (Component component : elements) {
            if (!((boolean) component.getVisible().get())) continue;
            visibleElements.add(component);
        }
    }

    /**
     * Sums preferred height plus spacing over visibleElements as last rebuilt, so callers rebuild
     * it first.
     */
    private float getContentHeight() {
        float height = 0f;
        for (Component e : visibleElements) {
            height += e.getPreferredHeight();
            height += (float) e.getSpacing().get();
        }
        return height;
    }

    private boolean isOverlapping(float elementY, float elementHeight, float top, float bottom) {
        // Bounds are inclusive, so a widget whose edge just touches the body is still drawn.
        return elementY + elementHeight >= top && elementY <= bottom;
    }

    /**
     * Inverts render's scale about the same centre: with progress 0.5 and centre x 100, screen x
     * 110 maps to 120.
     */
    private float[] toLocal(double mouseX, double mouseY) {
        float progress = openAnimation.getValue();
        float centerX = x + width / 2f;
        float centerY = y + (height + headerHeight) / 2f;
        return new float[]{
                (float)(centerX + (mouseX - centerX) / progress),
                (float)(centerY + (mouseY - centerY) / progress)
        };
    }
}
