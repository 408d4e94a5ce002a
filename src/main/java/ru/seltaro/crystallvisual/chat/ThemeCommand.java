/*
 * Builds a chat command tree for managing theme files. With no argument it prints usage lines; its
 * sub-literals save, load or delete a named theme, open the themes folder, or list the stored
 * themes. Each branch that takes a name passes the word through the config manager's
 * normalizeThemeName before calling saveTheme, loadTheme or deleteTheme. Each outcome is reported
 * through sendFeedback, which pairs an echo of the command with the shared title and an accent
 * value. The load and delete branches complete names from listThemeFiles trimmed by
 * stripExtension, and the list branch renders one chat line per file with the same two helpers.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import strings.StringDecoder;

public class ThemeCommand extends Command {
    private static final String EXTENSION = StringDecoder.decode(379);
    private static final String TITLE_KEY = StringDecoder.decode(331);
    /**
     * Shown by the bare command through sendListMessage, together with this command's aliases.
     * List.of makes the list immutable.
     */
    private static final List<String> USAGE_LINES = List.of(StringDecoder.decode(332), StringDecoder.decode(333), StringDecoder.decode(334), StringDecoder.decode(335), StringDecoder.decode(336));

    public ThemeCommand() {
        super(StringDecoder.decode(329));
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        builder
                .executes(ctx -> {
                    TextComponents.sendListMessage(HelpCommand.getTitle(this.getName()), class_1074.method_4662(StringDecoder.decode(331), new Object[0]), this.getAliases(), USAGE_LINES);
                    return 1;
                })
                .then(this.literal(StringDecoder.decode(237))
                        .then(this.requiredArgument(StringDecoder.decode(329), StringArgumentType.word())
                                .executes(ctx -> {
                                    // StringArgumentType.word() stops at the first space.
                                    // Normalizing here means save, load and delete all act on the
                                    // same form of a name the user may have typed differently.
                                    String name = CrystallVisual.getInstance().getConfigManager().normalizeThemeName((String)ctx.getArgument(StringDecoder.decode(329), String.class));
                                    try {
                                        CrystallVisual.getInstance().getConfigManager().saveTheme(name);
                                        this.sendFeedback("theme save " + name, class_1074.method_4662(StringDecoder.decode(387), new Object[]{name}), 9741240);
                                    }
                                    catch (Exception exception) {
                                        CrystallVisual.LOGGER.error(StringDecoder.decode(388), (Object)name, (Object)exception);
                                        this.sendFeedback("theme save " + name, class_1074.method_4662(StringDecoder.decode(389), new Object[]{name}), 16281969);
                                    }
                                    return 1;
                                })
                        )
                )
                .then(this.literal(StringDecoder.decode(238))
                        .then(this.requiredArgument(StringDecoder.decode(329), StringArgumentType.word())
                                .suggests((ctx, suggestions) -> {
                                    // listThemeFiles may return null. In that case no names are
                                    // suggested, and buildFuture completes with an empty
                                    // suggestion set.
                                    File[] files = ThemeCommand.listThemeFiles();
                                    if (files != null) {
                                        // Files are offered without their extension, which matches
                                        // the bare names the executes lambda and the config
                                        // manager work with.
                                        Arrays.stream(files).map(File::getName).map(ThemeCommand::stripExtension).forEach(suggestions::suggest);
                                    }
                                    return suggestions.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = CrystallVisual.getInstance().getConfigManager().normalizeThemeName((String)ctx.getArgument(StringDecoder.decode(329), String.class));
                                    try {
                                        // loadTheme reports success as a boolean. A false result
                                        // and a thrown exception produce the same message key, but
                                        // only the exception is logged.
                                        boolean loaded = CrystallVisual.getInstance().getConfigManager().loadTheme(name);
                                        this.sendFeedback("theme load " + name, class_1074.method_4662(loaded ? StringDecoder.decode(385) : StringDecoder.decode(382), new Object[]{name}), loaded ? 9741240 : 16281969);
                                    }
                                    catch (Exception exception) {
                                        CrystallVisual.LOGGER.error(StringDecoder.decode(386), (Object)name, (Object)exception);
                                        this.sendFeedback("theme load " + name, class_1074.method_4662(StringDecoder.decode(382), new Object[]{name}), 16281969);
                                    }
                                    return 1;
                                })
                        )
                )
                .then(this.literal(StringDecoder.decode(221))
                        .then(this.requiredArgument(StringDecoder.decode(329), StringArgumentType.word())
                                .suggests((ctx, suggestions) -> {
                                    File[] files = ThemeCommand.listThemeFiles();
                                    if (files != null) {
                                        Arrays.stream(files).map(File::getName).map(ThemeCommand::stripExtension).forEach(suggestions::suggest);
                                    }
                                    return suggestions.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = CrystallVisual.getInstance().getConfigManager().normalizeThemeName((String)ctx.getArgument(StringDecoder.decode(329), String.class));
                                    try {
                                        // A false result from deleteTheme reuses the key of a
                                        // failed load, while an exception uses its own key. A
                                        // successful delete uses an accent different from the one
                                        // the other success messages use.
                                        boolean deleted = CrystallVisual.getInstance().getConfigManager().deleteTheme(name);
                                        this.sendFeedback("theme remove " + name, class_1074.method_4662(deleted ? StringDecoder.decode(381) : StringDecoder.decode(382), new Object[]{name}), deleted ? 16317180 : 16281969);
                                    }
                                    catch (Exception exception) {
                                        CrystallVisual.LOGGER.error(StringDecoder.decode(383), (Object)name, (Object)exception);
                                        this.sendFeedback("theme remove " + name, class_1074.method_4662(StringDecoder.decode(384), new Object[]{name}), 16281969);
                                    }
                                    return 1;
                                })
                        )
                )
                .then(this.literal(StringDecoder.decode(241))
                        .executes(ctx -> {
                            // Returns 1 after the folder is opened and its path is posted, even
                            // though no outcome of the open is checked here.
                            this.openThemesFolder();
                            return 1;
                        })
                )
                .then(this.literal(StringDecoder.decode(222))
                        .executes(ctx -> {
                            // A null array and an empty array both skip the listing and fall
                            // through to the single "nothing found" feedback below.
                            File[] files = ThemeCommand.listThemeFiles();
                            if (files != null && files.length != 0) {
                                // Sorting is by full file name, ignoring case, so "alpha", "Beta"
                                // and "gamma" appear in that order rather than with capitals
                                // first.
                                Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                                // The prefix is prepended to each remove hint so the suggested
                                // text is a complete command the user can run.
                                String commandPrefix = CrystallVisual.getInstance().getCommandManager().getPrefix();
                                class_5250 root = TextComponents.createCommandMessage(StringDecoder.decode(335), class_1074.method_4662(StringDecoder.decode(331), new Object[0]));
                                // The count line shows files.length, taken before any extension is
                                // stripped.
                                TextComponents.appendComponent(root, TextComponents.createLabeledMessage(class_1074.method_4662(StringDecoder.decode(226), new Object[0]), String.valueOf(files.length)));
                                for (File file : files) {
                                    String name = ThemeCommand.stripExtension(file.getName());
                                    // Each line starts from the stripped name. The remove hint
                                    // built next uses that same name, which is the form the remove
                                    // branch normalizes and passes to deleteTheme.
                                    class_5250 line = TextComponents.createInfoMessage(name, StringDecoder.decode(3));
                                    line.method_10852(TextComponents.createHelpMessage(commandPrefix + "theme remove " + name));
                                    TextComponents.appendComponent(root, line);
                                }
                                ChatUtil.sendText(root);
                                return 1;
                            }
                            this.sendFeedback(StringDecoder.decode(335), class_1074.method_4662(StringDecoder.decode(380), new Object[0]), 9741240);
                            return 1;
                        })
                );
    }

    /**
     * Ensures the themes directory exists, hands it to class_156.method_668().method_672, then
     * posts a chat message that shows the folder's absolute path.
     */
    private void openThemesFolder() {
        File folder = CrystallVisual.getInstance().getThemesDir();
        if (!folder.exists()) {
            // mkdirs also creates any missing parent directories, so a nested themes path can be
            // created in one call.
            folder.mkdirs();
        }
        class_156.method_668().method_672(folder);
        // The path text is coloured through TextComponents.resolveColor(8246268). It carries a
        // click event of type field_11746 whose value is the absolute path, and a hover event that
        // shows the same path again.
        class_5250 folderText = class_2561.method_43470((String)folder.getAbsolutePath()).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717((int)TextComponents.resolveColor((int)8246268))).method_10958(new class_2558(class_2558.class_2559.field_11746, folder.getAbsolutePath())).method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470((String)folder.getAbsolutePath()))));
        class_5250 message = TextComponents.createCommandMessage(StringDecoder.decode(336), class_1074.method_4662(StringDecoder.decode(331), new Object[0]));
        // The labelled line starts with a decoded placeholder value; the clickable path is
        // appended to it on the next line.
        class_5250 pathLine = TextComponents.createLabeledMessage(class_1074.method_4662(StringDecoder.decode(244), new Object[0]), StringDecoder.decode(3));
        pathLine.method_10852(folderText);
        TextComponents.appendComponent(message, pathLine);
        ChatUtil.sendText(message);
    }

    /**
     * Every theme reply shares one title, fetched through class_1074.method_4662 with no format
     * arguments. The command parameter is only the echo text, and accent lets callers tell success
     * from failure.
     */
    private void sendFeedback(String command, String text, int accent) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(StringDecoder.decode(331), new Object[0]), text, accent);
    }

    /**
     * This is the single source of theme files for both suggestions and the list branch. It may
     * return null, and every caller checks for that.
     */
    private static File[] listThemeFiles() {
        return CrystallVisual.getInstance().getConfigManager().getThemeFiles();
    }

    /**
     * Only the file name is lowercased before the suffix test. On a match, exactly the suffix's
     * length is cut from the end, so a 10-character name ending in a 5-character suffix keeps its
     * first 5 characters. Names without the suffix are returned unchanged.
     */
    private static String stripExtension(String name) {
        if (name.toLowerCase().endsWith(StringDecoder.decode(379))) {
            return name.substring(0, name.length() - StringDecoder.decode(379).length());
        }
        return name;
    }
}
