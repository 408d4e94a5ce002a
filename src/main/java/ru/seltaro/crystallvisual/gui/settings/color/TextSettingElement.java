/*
 * Provides a single-line text field bound to a `StringSetting`. It draws a label, a rounded box,
 * the text clipped and scrolled to keep its end visible, an optional select-all highlight, and a
 * caret while focused. `text` is a working copy. Each edit passes through `commit`, which writes
 * it to the setting and reads the stored value back, so the field always shows what the setting
 * kept. Editing happens only at the end of the text: typing and pasting append, and backspace
 * drops the last character.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

import strings.StringDecoder;

public class TextSettingElement extends Component {
	private static final float PADDING = 5f;
	private static final float MARGIN = 2f;
	private static final float TEXT_INSET = 4f;
	private static final float FONT_SIZE = 7.5f;
	private static final float BOX_HEIGHT = 14f;
	private static final float RADIUS = 2.5f;

	private final StringSetting setting;
	/**
	 * Runs forward while focused. Its value fades the caret in, and its inverted value fades the
	 * placeholder out.
	 */
	private final TimedAnimation animation = new TimedAnimation(180L, 1.0, false, Easing.SMOOTH);

	private boolean focused;
	private boolean selectingAll;
	private float scrollOffset = 0f;
	private String text = StringDecoder.decode(3);

	public TextSettingElement(StringSetting setting) {
		super(setting.getName());
		this.setting = setting;
		this.visible = setting::isVisible;
	}

	@Override
	public void render(class_332 context, int mouseX, int mouseY, float delta) {
		this.height = defaultHeight();

		float labelX = x + PADDING;
		float labelY = y + MARGIN;
		float boxX = x + PADDING;
		float boxY = y + MARGIN + FONT_SIZE + TEXT_INSET;
		// The width is clamped to at least 1 so a narrow or unset component width can't give a
		// zero or negative box.
		float boxW = Math.max(1f, width - PADDING * 2);
		float textX = boxX + TEXT_INSET;
		float textY = boxY + 3.1f;
		float maxTextWidth = Math.max(1f, boxW - TEXT_INSET * 2);

		animation.setForward(focused);
		// While unfocused, the setting's value replaces `text`, so changes made elsewhere show up.
		// While focused, `text` is pushed to the setting and read back every frame.
		if (!focused) {
			text = setting.getStringValue() == null ? StringDecoder.decode(3) : setting.getStringValue();
		} else {
			setting.setValue(text);
			text = setting.getStringValue() == null ? StringDecoder.decode(3) : setting.getStringValue();
		}

		String name = class_1074.method_4662(setting.getName(), new Object[0]);
		String desc = setting.getDescription();
		// The hint uses the description when it has one, and falls back to the setting's name.
		String placeholder = desc != null && !desc.isEmpty() ? class_1074.method_4662(desc, new Object[0]) : name;
		String value = text == null ? StringDecoder.decode(3) : text;

		boolean empty = value.isEmpty();
		boolean showPlaceholder = empty && !focused;
		String drawText = showPlaceholder ? placeholder : value;
		// This width belongs to the value, not the placeholder, and is 0 when the value is empty.
		// It drives scrolling, the highlight and the caret position.
		float drawWidth = empty ? 0f : MsdfFonts.TextMetrics.getWidth(value, FONT_SIZE);
		MsdfFonts.TextMetrics.getWidth(drawText, FONT_SIZE);

		// Scroll so the end of overflowing text stays visible
		if (empty || drawWidth <= maxTextWidth) {
			scrollOffset = 0f;
		} else {
			// With drawWidth = 120, maxTextWidth = 100 and offset 0, the offset becomes 20. The
			// text is then drawn from textX - 20, so its last 100 px show.
			if (drawWidth - scrollOffset > maxTextWidth) {
				scrollOffset = drawWidth - maxTextWidth;
			}
			// This keeps the offset from passing the text's own width.
			if (drawWidth - scrollOffset < 0f) {
				scrollOffset = drawWidth;
			}
		}

		drawLabel(context, labelX, labelY);
		drawField(context, boxX, boxY, boxW);

		// The clip is 1 px inside the box on each side, so scrolled text never paints over the
		// outline.
		RenderUtil.pushScissor(context, boxX + 1f, boxY, boxW - 2f, BOX_HEIGHT);

		if (selectingAll && !empty) {
			RenderUtil.drawRoundedRect(
				context.method_51448(),
				textX,
				textY,
				Math.max(1f, drawWidth),
				Math.max(1f, MsdfFonts.TextMetrics.getHeight(FONT_SIZE)),
				0f,
				new Color(0, 0, 255, 150)
			);
		}

		Color textColor = ColorUtil.getBrightColorWithAlpha(255);
		if (showPlaceholder) {
			RenderUtil.drawText(
				context.method_51448(),
				MsdfFonts.TextMetrics.atSize(FONT_SIZE),
				placeholder,
				textX,
				textY,
				ColorUtil.getBrightColorWithAlpha((int) (200f * animation.getInvertedValue()))
			);
		} else if (!empty) {
			RenderUtil.drawScrollingText(
				context.method_51448(),
				MsdfFonts.TextMetrics.atSize(FONT_SIZE),
				value,
				textX - scrollOffset,
				textY,
				textColor
			);
		}

		// The caret sits right after the text end, at textX - scrollOffset + drawWidth, which
		// stays inside the clip because of the scroll rule above.
		if (focused) {
			Color caret = ColorUtil.pulseColor(textColor, 15L);
			caret = ColorUtil.withAlpha(caret, (int) (caret.getAlpha() * animation.getValue()));
			RenderUtil.drawText(
				context.method_51448(),
				MsdfFonts.TextMetrics.atSize(FONT_SIZE),
				StringDecoder.decode(2356),
				textX - scrollOffset + drawWidth,
				textY - 0.25f,
				caret
			);
		}

		RenderUtil.popScissor(context);
	}

	@Override
	public void mouseClicked(double mouseX, double mouseY, int button) {
		// Only button 0 focuses or unfocuses the field.
		if (button != 0) {
			return;
		}

		float boxX = x + PADDING;
		float boxY = y + MARGIN + FONT_SIZE + TEXT_INSET;
		boolean hovered = MathUtil.isInsideRect(boxX, boxY, Math.max(1f, width - PADDING * 2), BOX_HEIGHT, (float) mouseX, (float) mouseY);
		// Clicking outside while focused commits before focus is lost. Any click also clears
		// select-all.
		if (focused && !hovered) {
			commit();
		}
		focused = hovered;
		selectingAll = false;
	}

	@Override
	public void mouseReleased(double mouseX, double mouseY, int button) {
	}

	@Override
	public void keyPressed(int keyCode, int scanCode, int modifiers) {
		switch (keyCode) {
			// GLFW key codes: 256 is Escape and 257 is Enter. Both commit and leave the field.
			case 256:
			case 257:
				if (!focused) {
					return;
				}
				commit();
				focused = false;
				selectingAll = false;
				return;
			// Key 259 is Backspace. With select-all active it clears the text first. Otherwise,
			// when focused, it drops the last character.
			case 259:
				if (selectingAll) {
					text = StringDecoder.decode(3);
					selectingAll = false;
					if (focused) {
						commit();
					}
				}
				if (focused && text != null && !text.isEmpty()) {
					text = text.substring(0, text.length() - 1);
					commit();
				}
				return;
			// Key 261 is Delete, which clears the whole text while focused.
			case 261:
				if (focused) {
					text = StringDecoder.decode(3);
					selectingAll = false;
					commit();
				}
				return;
			case 65:
				// Keys 65, 67 and 86 are A, C and V. Each acts only when
				// `class_437.method_25441()` holds and the field is focused.
				if (class_437.method_25441() && focused && text != null && !text.isEmpty()) {
					selectingAll = true;
				}
				return;
			case 67:
				if (class_437.method_25441() && focused && selectingAll && text != null && !text.isEmpty()) {
					// Copying needs select-all and always copies the entire text, since there is
					// no partial selection.
					GLFW.glfwSetClipboardString(client.method_22683().method_4490(), text);
					selectingAll = false;
				}
				return;
			case 86:
				if (class_437.method_25441() && focused && GLFW.glfwGetClipboardString(client.method_22683().method_4490()) != null) {
					selectingAll = false;
					// A paste is appended to the end of the text.
					text = (text == null ? StringDecoder.decode(3) : text) + GLFW.glfwGetClipboardString(client.method_22683().method_4490());
					commit();
				}
				return;
			default:
		}
	}

	@Override
	public void keyReleased(int keyCode, int scanCode, int modifiers) {
	}

	@Override
	public void charTyped(char chr, int modifiers) {
		if (!focused) {
			return;
		}
		if (selectingAll) {
			// Typing while everything is selected replaces the text rather than appending to it.
			text = StringDecoder.decode(3);
		}
		// Once the text reaches `getMaxLength`, typed characters are ignored. With a limit of 16
		// and 16 characters already present, nothing is added.
		if (text != null && text.length() >= setting.getMaxLength()) {
			return;
		}
		text = (text == null ? StringDecoder.decode(3) : text) + chr;
		selectingAll = false;
		commit();
	}

	@Override
	public void reset() {
		// Any pending text is written to the setting before local state is cleared.
		commit();
		focused = false;
		selectingAll = false;
		scrollOffset = 0f;
		text = StringDecoder.decode(3);
	}

	@Override
	public float getPreferredHeight() {
		return defaultHeight();
	}

	private void commit() {
		setting.setValue(text == null ? StringDecoder.decode(3) : text);
		// Reading back lets the setting's own handling of the value decide what the field shows
		// next.
		text = setting.getStringValue() == null ? StringDecoder.decode(3) : setting.getStringValue();
	}

	private float defaultHeight() {
		// 2 + 7.5 + 4 + 14 + 4 = 31.5 px. `render` assigns this each frame and
		// `getPreferredHeight` reports it.
		return MARGIN + FONT_SIZE + TEXT_INSET + BOX_HEIGHT + 4f;
	}

	private void drawLabel(class_332 context, float x, float y) {
		Color color = new Color(230, 230, 230, 235);
		RenderUtil.drawText(
			context.method_51448(),
			MsdfFonts.TextMetrics.atSize(FONT_SIZE),
			class_1074.method_4662(setting.getName(), new Object[0]),
			x,
			y,
			color
		);
	}

	private void drawField(class_332 context, float x, float y, float width) {
		Color fill = new Color(23, 23, 23, 100);
		// The outline alpha rises from 130 to 200 while the field is focused.
		Color outline = ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), focused ? 200 : 130);
		RenderUtil.drawRoundedRect(context.method_51448(), x, y, width, BOX_HEIGHT, RADIUS, fill);
		// The outline colour is drawn second, over the dark fill, using the same rectangle and
		// radius.
		RenderUtil.drawRoundedRect(context.method_51448(), x, y, width, BOX_HEIGHT, RADIUS, outline);
	}
}
