/*
 * Single-line text input that draws its text centred in a rounded box and fades in a
 * theme-coloured outline while focused. A cursor blinks after the last character, and all editing
 * happens at the end of the text. Left clicks set or clear focus, and keyPressed and charTyped act
 * only while focused. allSelected marks the whole text as selected, so the next typed character,
 * delete or paste replaces it instead of appending. Clipboard access goes through GLFW, and each
 * accepted character plays a sound.
 */
package ru.seltaro.crystallvisual.gui.component;

import static strings.StringDecoder.decode;

import java.awt.Color;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class TextField implements ClientAccess {
    @Setter
    private float x, y, width, height;
    @Getter
    private String text = decode(3);
    private boolean focused = false;
    /**
     * While true, render highlights the text and hides the cursor; any click, setFocused call or
     * setText turns it off.
     */
    private boolean allSelected = false;
    /**
     * Start of the cursor blink cycle; 0 means unset, and render fills it in lazily.
     */
    private long focusTime = 0L;
    private final TimedAnimation focusAnimation = new TimedAnimation(160L, 1.0, false, Easing.SMOOTH);

    public TextField(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        RenderUtil.drawRoundedRect(
                context.method_51448(),
                x, y, width, height,
                Math.min(14f, height / 2f),
                new Color(255, 255, 255, 18)
        );

        // Driven from focused every frame, so the outline eases in over 160 ms on focus and back
        // out when focus is lost.
        focusAnimation.setForward(focused);
        float glow = focusAnimation.getValue();

        if (glow > 0.01f) {
            Color themeColor = ColorUtil.getMainColor();
            RenderUtil.drawRoundedOutline(
                    context.method_51448(),
                    x,
                    y,
                    width,
                    height,
                    14f,
                    1.2f,
                    new ColorFill(new Color(
                            themeColor.getRed(),
                            themeColor.getGreen(),
                            themeColor.getBlue(),
                            Math.max(0, Math.min(255, Math.round(180f * glow)))
                    ))
            );
        }

        String display = text.isEmpty() ? class_1074.method_4662(decode(3784)) : text;
        Color brightText = ColorUtil.getBrightColorWithAlpha(255);
        Color placeholderColor = new Color(150, 150, 160);
        // The placeholder colour moves from grey toward the bright text colour, reaching at most
        // halfway at full glow.
        Color displayColor = text.isEmpty()
                ? mixColor(placeholderColor, brightText, glow * 0.5F)
                : brightText;

        float textX;

        // Текст всегда по центру
        float textWidth = MsdfFonts.bodyFont.getWidth(display, 8);
        // Text wider than the box puts textX left of x; the scissor below hides whatever spills
        // past the 5-unit insets.
        textX = x + (width - textWidth) / 2f;
        float textY = y + height / 2f - MsdfFonts.bodyFont.getHeight(8) / 2f;

        RenderUtil.enableScissor(context, x + 5, y, width - 10, height);

        if (allSelected && !text.isEmpty()) {
            RenderUtil.drawRoundedRect(context.method_51448(), textX, textY, textWidth, MsdfFonts.bodyFont.getHeight(8), 0, new Color(0, 120, 215, 150));
        }

        if (!display.trim().isEmpty())
            RenderUtil.drawText(context.method_51448(), MsdfFonts.bodyFont.withSize(8), display, textX, textY, displayColor);

        if (focused && !allSelected) {
            if (focusTime == 0) {
                focusTime = System.currentTimeMillis();
            }
            // курсор всегда после текста
            float drawCursorX = text.isEmpty() ? textX : textX + MsdfFonts.bodyFont.getWidth(text, 8);
            // Blink alpha follows a sine with a 1000 ms period: 0 ms elapsed gives 127, 250 ms
            // gives 255 and 750 ms gives 0.
            int alpha = (int) (255 * (float) (0.5 + 0.5 * Math.sin(((System.currentTimeMillis() - focusTime) % 1000) / 1000.0 * Math.PI * 2)));
            RenderUtil.drawText(context.method_51448(), MsdfFonts.bodyFont.withSize(8), decode(2356), drawCursorX, textY, ColorUtil.getBrightColorWithAlpha(alpha));
        } else if (!focused) {
            // Clearing the value here makes the next focus restart the blink at mid brightness.
            focusTime = 0L;
        }

        RenderUtil.disableScissor(context);
    }

    /**
     * Linear blend of every channel including alpha, with progress clamped to 0..1 so the channels
     * stay in the range Color accepts.
     */
    private static Color mixColor(Color from, Color to, float progress) {
        float clamped = Math.max(0F, Math.min(1F, progress));
        int r = Math.round(from.getRed() + (to.getRed() - from.getRed()) * clamped);
        int g = Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * clamped);
        int b = Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * clamped);
        int a = Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * clamped);
        return new Color(r, g, b, a);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The hit box extends 4 units past every edge; a left click anywhere else removes
            // focus, while other buttons leave focus unchanged.
            boolean inside = MathUtil.isInsideRect(this.x - 4, this.y - 4,
                    this.width + 8, this.height + 8, (float) mouseX, (float) mouseY);
            focused = inside;
            allSelected = false;
            if (inside) {
                focusTime = System.currentTimeMillis();
            }
            return inside;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returns false for keys it does not use, so the caller can route them elsewhere.
        if (!focused) return false;

        switch (keyCode) {
            // Key 256 drops focus and selection and resets non-empty text, and it always consumes
            // the key.
            case 256 -> {
                focused = false;
                allSelected = false;
                if (!text.isEmpty()) text = decode(3);
                focusTime = 0L;
                return true;
            }
            // Keys 259 and 261 both remove the last character, because the cursor is always at the
            // end; with everything selected they wipe the text.
            case 259, 261 -> {
                if (allSelected) {
                    text = decode(3);
                    allSelected = false;
                } else if (!text.isEmpty()) {
                    text = text.substring(0, text.length() - 1);
                }
                if (text.isEmpty()) {
                    focusTime = System.currentTimeMillis();
                }
                return true;
            }

            // Arrow cases do not fall through: when the modifier or selection test fails, the
            // switch ends and the method returns false.
            case 65 -> {
                if (class_437.method_25441() && !text.isEmpty()) {
                    allSelected = true;
                    return true;
                }
            }
            case 67 -> {
                if (class_437.method_25441() && allSelected && !text.isEmpty()) {
                    GLFW.glfwSetClipboardString(client.method_22683().method_4490(), text);
                    return true;
                }
            }
            case 88 -> {
                if (class_437.method_25441() && allSelected && !text.isEmpty()) {
                    GLFW.glfwSetClipboardString(client.method_22683().method_4490(), text);
                    text = decode(3);
                    allSelected = false;
                    return true;
                }
            }
            case 86 -> {
                if (class_437.method_25441()) {
                    String clipboard = GLFW.glfwGetClipboardString(client.method_22683().method_4490());
                    // A null clipboard changes nothing, but the key is still reported as handled.
                    if (clipboard != null) {
                        if (allSelected) {
                            text = clipboard;
                            allSelected = false;
                        } else {
                            text += clipboard;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }


    public boolean charTyped(char codePoint, int modifiers) {
        if (!focused) return false;
        // Control characters are refused here; deletion and key 256 are handled in keyPressed.
        if (Character.isISOControl(codePoint)) return false;

        if (allSelected) {
            text = String.valueOf(codePoint);
            allSelected = false;
        } else {
            text += codePoint;
        }
        playTypeSound();
        return true;
    }

    private void playTypeSound() {
        // Any Throwable from the sound path is swallowed, so typing never fails because of audio.
        try {
            if (client.method_1483() == null) return;
            // Pitch is drawn uniformly from 1.7 up to 2.05 for each character.
            float pitch = 1.7F + (float) (Math.random() * 0.35);
            client.method_1483().method_4873(
                    class_1109.method_4757(
                            class_3417.field_15015.comp_349(),
                            pitch,
                            0.25f
                    )
            );
        } catch (Throwable ignored) {}
    }

    /**
     * Counts whitespace-only text as empty, while render shows the placeholder only for text of
     * zero length.
     */
    public boolean isEmpty2() {
        return text.trim().isEmpty();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        allSelected = false;

        if (focused) {
            focusTime = System.currentTimeMillis();
        }
    }

    public boolean isFocused() {
        return focused;
    }

    public void clear() {
        text = decode(3);
        focused = false;
        allSelected = false;
        focusTime = 0L;
    }

    public void reset() {
        text = decode(3);
        focused = false;
        allSelected = false;
        focusTime = 0L;
    }

    /**
     * null is stored as decode(3); focus and blink timing are left as they are.
     */
    public void setText(String text) {
        this.text = text == null ? decode(3) : text;
        allSelected = false;
    }

}
