/*
 * Builds colored chat components for command help, labelled values and lists, and sends them
 * through ChatUtil.sendText. Every color passes through resolveColor, which swaps ACCENT_COLOR and
 * VALUE_COLOR for the current dim color from ColorUtil and leaves others as given. Command names
 * get the prefix from getCommandPrefix, read from the command manager at call time. Builders
 * compose: createDetailedMessage extends createCommandMessage, createLabeledMessage extends
 * createInfoMessage, and list messages add one clickable entry per command name.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

import net.minecraft.class_1074;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;

@UtilityClass
public class TextComponents {

	/**
	 * Colors are 24-bit RGB. ERROR_COLOR equals WARNING_COLOR and LABEL_COLOR equals TEXT_COLOR,
	 * and because remapColor matches by value, any int equal to ACCENT_COLOR or VALUE_COLOR is
	 * remapped too.
	 */
	public static final int ACCENT_COLOR = 0x7DD3FC;
	public static final int TEXT_COLOR = 0xF8FAFC;
	public static final int MUTED_COLOR = 0x94A3B8;
	public static final int ERROR_COLOR = 0xF59E0B;
	public static final int VALUE_COLOR = 0xA78BFA;
	public static final int LABEL_COLOR = 0xF8FAFC;
	public static final int WARNING_COLOR = 0xF59E0B;
	public static final int NOTE_COLOR = 0xF87171;

	public static class_5250 createCommandMessage(String command, String description) {
		// The root text carries the muted style; the prefixed command follows in bold accent.
		class_5250 message = class_2561.method_43470(StringDecoder.decode(3)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR))));
		message.method_10852(class_2561.method_43470(getCommandPrefix() + command).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(ACCENT_COLOR))).method_10982(true)));

		// The StringDecoder.decode(129) separator and the description are added only for a
		// non-blank description.
		if (description != null && !description.isBlank()) {
			message.method_10852(class_2561.method_43470(StringDecoder.decode(129)));
			message.method_10852(class_2561.method_43470(description).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR)))));
		}

		return message;
	}

	public static class_5250 createInfoMessage(String title, String value) {
		class_5250 message = class_2561.method_43470(StringDecoder.decode(3));
		message.method_10852(class_2561.method_43470(StringDecoder.decode(302)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR)))));
		// A null title is replaced by StringDecoder.decode(3) rather than failing; the value is
		// appended only when non-blank.
		message.method_10852(class_2561.method_43470(title == null ? StringDecoder.decode(3) : title).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(ACCENT_COLOR)))));

		if (value != null && !value.isBlank()) {
			message.method_10852(class_2561.method_43470(value).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(LABEL_COLOR)))));
		}

		return message;
	}

	public static class_5250 createLabeledMessage(String title, String value) {
		// The real value is not handed to createInfoMessage; the StringDecoder.decode(2430) text
		// and the value, replaced when null, are appended here in muted and label colors.
		class_5250 message = createInfoMessage(title, StringDecoder.decode(3));

		message.method_10852(class_2561.method_43470(StringDecoder.decode(2430)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR)))));
		message.method_10852(class_2561.method_43470(value == null ? StringDecoder.decode(3) : value).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(LABEL_COLOR)))));

		return message;
	}

	public static class_5250 createDetailedMessage(String command, String description, String detail, int detailColor) {
		class_5250 message = createCommandMessage(command, description);

		if (detail != null && !detail.isBlank()) {
			// appendComponent puts the decode(129) separator before the detail.
			appendComponent(message, createColoredText(detail, detailColor, false));
		}

		return message;
	}

	public static void sendDetailedMessage(String command, String description, String detail, int detailColor) {
		ChatUtil.sendText(createDetailedMessage(command, description, detail, detailColor));
	}

	public static void sendListMessage(String title, String summary, String[] headerNames, List<String> commandNames) {
		ChatUtil.sendText(createListMessage(title, summary, headerNames, commandNames));
	}

	public static class_5250 createListMessage(String title, String summary, String[] headerNames, List<String> commandNames) {
		// Plain lists are detailed lists with a null detail, so the LABEL_COLOR passed here never
		// shows.
		return createDetailedListMessage(title, summary, headerNames, commandNames, null, LABEL_COLOR);
	}

	public static void sendDetailedListMessage(String title, String summary, String[] headerNames, List<String> commandNames, String detail, int detailColor) {
		ChatUtil.sendText(createDetailedListMessage(title, summary, headerNames, commandNames, detail, detailColor));
	}

	public static class_5250 createDetailedListMessage(String title, String summary, String[] headerNames, List<String> commandNames, String detail, int detailColor) {
		class_5250 message = class_2561.method_43470(StringDecoder.decode(3)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR))));
		message.method_10852(createColoredText(title, ACCENT_COLOR, true));

		if (detail != null && !detail.isBlank()) {
			message.method_10852(class_2561.method_43470(StringDecoder.decode(129)));
			message.method_10852(createColoredText(detail, detailColor, false));
		}

		// Null or blank names are skipped; each other name gets a separator, the decode(302)
		// marker and a VALUE_COLOR entry whose click event holds the prefixed name plus a trailing
		// space and whose hover shows localized text from class_1074.method_4662.
		if (commandNames != null && !commandNames.isEmpty()) {
			for (String commandName : commandNames) {
				if (commandName == null || commandName.isBlank()) {
					continue;
				}

				String formatted = getCommandPrefix() + commandName;

				message.method_10852(class_2561.method_43470(StringDecoder.decode(129)));
				message.method_10852(class_2561.method_43470(StringDecoder.decode(302)).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(MUTED_COLOR)))));

				message.method_10852(class_2561.method_43470(formatted)
						.method_10862(class_2583.field_24360
								.method_27703(class_5251.method_27717(resolveColor(VALUE_COLOR)))
								.method_10958(new class_2558(class_2558.class_2559.field_11745, formatted + " "))
								.method_10949(new class_2568(
										class_2568.class_5247.field_24342,
										class_2561.method_43470(class_1074.method_4662(StringDecoder.decode(303), new Object[0]))
								))));
			}
		}

		return message;
	}

	public static class_5250 createStyledMessage(String text, int color, class_2558.class_2559 clickAction, String clickValue, String hoverText) {
		class_2583 style = class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(color)));

		if (clickAction != null && clickValue != null && !clickValue.isBlank()) {
			style = style.method_10958(new class_2558(clickAction, clickValue));
		}

		if (hoverText != null && !hoverText.isBlank()) {
			style = style.method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(hoverText)));
		}

		// The text is wrapped as " [text]"; a click is set only with both an action and a
		// non-blank value, a hover only with non-blank text.
		return class_2561.method_43470(" [" + text + "]").method_10862(style);
	}

	public static class_5250 createHelpMessage(String command) {
		String formattedCommand = formatCommand(command);
		// The click value is the slash-formatted command, while the hover shows the command as
		// passed.
		return createStyledMessage(StringDecoder.decode(911), NOTE_COLOR, class_2558.class_2559.field_11750, formattedCommand, command);
	}

	public static String formatCommand(String command) {
		String formatted = command == null ? StringDecoder.decode(3) : command.trim();

		// Trimmed text gets a leading "/" unless it is empty or already starts with the
		// StringDecoder.decode(13) text.
		if (!formatted.isEmpty() && !formatted.startsWith(StringDecoder.decode(13))) {
			formatted = "/" + formatted;
		}

		return formatted;
	}

	public static void appendComponent(class_5250 message, class_5250 component) {
		// A null message or component makes this a no-op, so callers can pass optional parts.
		if (message == null || component == null) {
			return;
		}

		message.method_10852(class_2561.method_43470(StringDecoder.decode(129)));
		message.method_10852(component);
	}

	public static void sendInfo(String message) {
		// sendInfo and sendNotice render the same, in LABEL_COLOR; sendError uses WARNING_COLOR.
		ChatUtil.sendText(createPlainText(message, LABEL_COLOR));
	}

	public static void sendNotice(String message) {
		ChatUtil.sendText(createPlainText(message, LABEL_COLOR));
	}

	public static void sendError(String message) {
		ChatUtil.sendText(createPlainText(message, WARNING_COLOR));
	}

	public static void sendNote(String message) {
		ChatUtil.sendText(createPlainText(message, NOTE_COLOR));
	}

	public static class_5250 createColoredText(String text, int color, boolean bold) {
		return class_2561.method_43470(text == null ? StringDecoder.decode(3) : text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(color))).method_10982(bold));
	}

	private static class_5250 createPlainText(String text, int color) {
		return class_2561.method_43470(text == null ? StringDecoder.decode(3) : text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(resolveColor(color))));
	}

	public static int resolveColor(int color) {
		return remapColor(color);
	}

	private static String joinCommandNames(String[] commandNames) {
		if (commandNames == null || commandNames.length == 0) {
			return StringDecoder.decode(3);
		}

		return Arrays.stream(commandNames)
				.filter(name -> name != null && !name.isBlank())
				.map(name -> getCommandPrefix() + name)
				.distinct()
				.reduce((left, right) -> left + ", " + right)
				.orElse(StringDecoder.decode(3));
	}

	private static int remapColor(int color) {
		return switch (color) {
			// The mask drops the alpha byte so the result matches the 24-bit constants.
			case ACCENT_COLOR, VALUE_COLOR -> ColorUtil.getDimColor().getRGB() & 0xFFFFFF;
			default -> color;
		};
	}

	private static String getCommandPrefix() {
		CrystallVisual client = CrystallVisual.getInstance();
		// Falls back to StringDecoder.decode(165) while the client instance or its command manager
		// is missing.
		if (client != null && client.getCommandManager() != null) {
			return client.getCommandManager().getPrefix();
		}

		return StringDecoder.decode(165);
	}
}
