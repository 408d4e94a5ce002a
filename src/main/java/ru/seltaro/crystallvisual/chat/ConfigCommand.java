/*
 * Builds the subcommand tree for configuration files: save, load, export to and import from the
 * system clipboard as Base64, remove, list, and open the config folder. Run with no arguments, it
 * prints a summary of its subcommands. Each branch with a name argument first passes the name
 * through the ConfigManager's normalizeConfigName. Saving and loading are handed to the
 * ConfigManager, while export, import and remove read, write or delete files directly. Files are
 * found through resolveConfigFile, which prefers the .crystall name over the .prime one, and name
 * suggestions come from listConfigFiles with the extension removed. Results go to chat through
 * sendFeedback, whose color differs between success and failure paths, and every handler returns
 * 1, even when the operation failed.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.lwjgl.glfw.GLFW;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;
import ru.seltaro.crystallvisual.config.ConfigManager;

/**
 * Команда управления конфигами: сохранение, загрузка, удаление,
 * экспорт и импорт через буфер обмена, список и открытие папки конфигов.
 */
public class ConfigCommand extends Command {
    /**
     * These two extensions are the only ones listConfigFiles accepts and stripExtension removes;
     * they are compared against lowercased file names.
     */
    private static final String primaryExtension = StringDecoder.decode(245);
    private static final String secondaryExtension = StringDecoder.decode(246);
    private static final String titleKey = StringDecoder.decode(243);
    /**
     * These are the labels shown in the summary message when the command is run without a
     * subcommand.
     */
    private static final List<String> subcommandNames = List.of(
            StringDecoder.decode(263),
            StringDecoder.decode(264),
            StringDecoder.decode(265),
            StringDecoder.decode(266),
            StringDecoder.decode(267),
            StringDecoder.decode(247),
            StringDecoder.decode(242));

    public ConfigCommand() {
        super(StringDecoder.decode(235), StringDecoder.decode(236));
    }

    /**
     * Регистрирует подкоманды конфигов; без аргументов выводит справку.
     */
    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        builder.executes(context -> {
            TextComponents.sendListMessage(
                    HelpCommand.getTitle(getName()),
                    class_1074.method_4662(StringDecoder.decode(243), new Object[0]),
                    getAliases(),
                    subcommandNames);
            return 1;
        })
                // Сохранить конфиг
                .then(literal(StringDecoder.decode(237))
                .then(requiredArgument(StringDecoder.decode(235), StringArgumentType.word())
                .suggests((context, suggestionBuilder) -> {
                    // The folder is checked to exist and to be a directory before it is listed,
                    // and a null listing is also guarded against; in either case no suggestions
                    // are offered and the empty future is still returned.
                    File[] configFiles;
                    if (CrystallVisual.getInstance().getConfigsDir().exists()
                            && CrystallVisual.getInstance().getConfigsDir().isDirectory()
                            && (configFiles = listConfigFiles()) != null) {
                        Arrays.stream(configFiles)
                                .map(File::getName)
                                .map(ConfigCommand::stripExtension)
                                .forEach(suggestionBuilder::suggest);
                    }
                    return suggestionBuilder.buildFuture();
                })
                .executes(context -> {
                    String configName = CrystallVisual.getInstance().getConfigManager()
                            .normalizeConfigName(context.getArgument(StringDecoder.decode(235), String.class));
                    try {
                        // Errors from saving are caught, logged with the config name, and reported
                        // in the failure color instead of propagating to Brigadier.
                        CrystallVisual.getInstance().getConfigManager().saveConfig(configName);
                        sendFeedback("config save " + configName,
                                class_1074.method_4662(StringDecoder.decode(261), new Object[] { configName }),
                                9741240);
                    } catch (Exception e) {
                        CrystallVisual.LOGGER.error(StringDecoder.decode(262), configName, e);
                        sendFeedback("config save " + configName,
                                class_1074.method_4662(StringDecoder.decode(253), new Object[] { configName }),
                                16281969);
                    }
                    return 1;
                })))
                // Загрузить конфиг
                .then(literal(StringDecoder.decode(238))
                .then(requiredArgument(StringDecoder.decode(235), StringArgumentType.word())
                .suggests((context, suggestionBuilder) -> {
                    File[] configFiles;
                    if (CrystallVisual.getInstance().getConfigsDir().exists()
                            && CrystallVisual.getInstance().getConfigsDir().isDirectory()
                            && (configFiles = listConfigFiles()) != null) {
                        Arrays.stream(configFiles)
                                .map(File::getName)
                                .map(ConfigCommand::stripExtension)
                                .forEach(suggestionBuilder::suggest);
                    }
                    return suggestionBuilder.buildFuture();
                })
                .executes(context -> {
                    String configName = CrystallVisual.getInstance().getConfigManager()
                            .normalizeConfigName(context.getArgument(StringDecoder.decode(235), String.class));
                    try {
                        // A false return and a thrown exception both report the same failure
                        // message; only the exception is also logged.
                        boolean loaded = CrystallVisual.getInstance().getConfigManager().loadConfig(configName);
                        if (loaded) {
                            sendFeedback("config load " + configName,
                                    class_1074.method_4662(StringDecoder.decode(259), new Object[] { configName }),
                                    9741240);
                        } else {
                            sendFeedback("config load " + configName,
                                    class_1074.method_4662(StringDecoder.decode(254), new Object[] { configName }),
                                    16281969);
                        }
                    } catch (Exception e) {
                        CrystallVisual.LOGGER.error(StringDecoder.decode(260), configName, e);
                        sendFeedback("config load " + configName,
                                class_1074.method_4662(StringDecoder.decode(254), new Object[] { configName }),
                                16281969);
                    }
                    return 1;
                })))
                // Выгрузка конфига
                .then(literal(StringDecoder.decode(239))
                .then(requiredArgument(StringDecoder.decode(235), StringArgumentType.word())
                .suggests((context, suggestionBuilder) -> {
                    File[] configFiles;
                    if (CrystallVisual.getInstance().getConfigsDir().exists()
                            && CrystallVisual.getInstance().getConfigsDir().isDirectory()
                            && (configFiles = listConfigFiles()) != null) {
                        Arrays.stream(configFiles)
                                .map(File::getName)
                                .map(ConfigCommand::stripExtension)
                                .forEach(suggestionBuilder::suggest);
                    }
                    return suggestionBuilder.buildFuture();
                })
                .executes(context -> {
                    String configName = CrystallVisual.getInstance().getConfigManager()
                            .normalizeConfigName(context.getArgument(StringDecoder.decode(235), String.class));
                    // Checks for existence because resolveConfigFile returns the .prime path even
                    // when neither file exists.
                    File configFile = resolveConfigFile(configName);
                    if (!configFile.exists()) {
                        sendFeedback("config export " + configName,
                                "Конфиг не найден: " + configName,
                                16281969);
                        return 1;
                    }
                    
                    try {
                        // The whole file is read and Base64-encoded, so the clipboard receives
                        // text that import can decode back to the same bytes.
                        byte[] fileData = Files.readAllBytes(configFile.toPath());
                        String encoded = Base64.getEncoder().encodeToString(fileData);
                        // The clipboard is set through GLFW using the game window handle, so the
                        // client window must already exist when this runs.
                        GLFW.glfwSetClipboardString(class_310.method_1551().method_22683().method_4490(), encoded);
                        sendFeedback("config export " + configName,
                                "Конфиг '" + configName + "' скопирован в буфер обмена!",
                                9741240);
                    } catch (Exception e) {
                        sendFeedback("config export " + configName,
                                "Ошибка при экспорте конфига: " + e.getMessage(),
                                16281969);
                    }
                    return 1;
                })))
                // Импорт конфига
                .then(literal(StringDecoder.decode(240))
                .then(requiredArgument(StringDecoder.decode(235), StringArgumentType.word())
                .executes(context -> {
                    String configName = CrystallVisual.getInstance().getConfigManager()
                            .normalizeConfigName(context.getArgument(StringDecoder.decode(235), String.class));
                    try {
                        String clipboard = GLFW.glfwGetClipboardString(class_310.method_1551().method_22683().method_4490());
                        // An empty or whitespace-only clipboard stops the import before any file
                        // is written.
                        if (clipboard == null || clipboard.isBlank()) {
                            sendFeedback("config import " + configName,
                                    StringDecoder.decode(257),
                                    16281969);
                            return 1;
                        }
                        
                        byte[] decoded;
                        try {
                            // Clipboard text that is not valid Base64 is written as its raw UTF-8
                            // bytes instead, so plain pasted config text is also accepted.
                            decoded = Base64.getDecoder().decode(clipboard.trim());
                        } catch (IllegalArgumentException e) {
                            decoded = clipboard.getBytes(StandardCharsets.UTF_8);
                        }
                        
                        // Import always writes a .crystall file and silently overwrites one with
                        // the same name; an existing .prime file is left untouched.
                        File configFile = new File(CrystallVisual.getInstance().getConfigsDir(), configName + ".crystall");
                        Files.write(configFile.toPath(), decoded);
                        
                        // The file is loaded right after it is written; if loading fails, the
                        // written file is not removed.
                        boolean loaded = CrystallVisual.getInstance().getConfigManager().loadConfig(configName);
                        if (loaded) {
                            sendFeedback("config import " + configName,
                                    "Конфиг '" + configName + "' успешно импортирован и загружен!",
                                    9741240);
                        } else {
                            sendFeedback("config import " + configName,
                                    StringDecoder.decode(258),
                                    16281969);
                        }
                    } catch (Exception e) {
                        sendFeedback("config import " + configName,
                                "Ошибка при импорте: " + e.getMessage(),
                                16281969);
                    }
                    return 1;
                })))
                // Удаление конфига
                .then(literal(StringDecoder.decode(221))
                .then(requiredArgument(StringDecoder.decode(235), StringArgumentType.word())
                .suggests((context, suggestionBuilder) -> {
                    File[] configFiles;
                    if (CrystallVisual.getInstance().getConfigsDir().exists()
                            && CrystallVisual.getInstance().getConfigsDir().isDirectory()
                            && (configFiles = listConfigFiles()) != null) {
                        Arrays.stream(configFiles)
                                .map(File::getName)
                                .map(ConfigCommand::stripExtension)
                                .forEach(suggestionBuilder::suggest);
                    }
                    return suggestionBuilder.buildFuture();
                })
                .executes(context -> {
                    ConfigManager configManager = CrystallVisual.getInstance().getConfigManager();
                    String configName = configManager.normalizeConfigName(context.getArgument(StringDecoder.decode(235), String.class));

                    // This one name cannot be removed, checked ignoring case, and the branch
                    // returns before any file is touched.
                    if (StringDecoder.decode(249).equalsIgnoreCase(configName)) {
                        sendFeedback("config remove " + configName,
                                class_1074.method_4662(StringDecoder.decode(251), new Object[0]),
                                16096779);
                        return 1;
                    }

                    // If the config being removed is the one currently in use, the current
                    // settings are saved under the protected name first. If that save fails, the
                    // removal is cancelled, so the file is not deleted.
                    String current = configManager.normalizeConfigName(configManager.getCurrentConfigName());
                    if (configName.equalsIgnoreCase(current)) {
                        try {
                            configManager.saveConfig(StringDecoder.decode(249));
                        } catch (Exception e) {
                            CrystallVisual.LOGGER.error(StringDecoder.decode(252), configName, e);
                            sendFeedback("config remove " + configName,
                                    class_1074.method_4662(StringDecoder.decode(253), new Object[] { configName }),
                                    16281969);
                            return 1;
                        }
                    }

                    // Only the file found by resolveConfigFile is deleted; if both a .crystall and
                    // a .prime file exist, the .prime one stays.
                    File configFile = resolveConfigFile(configName);
                    if (!configFile.exists()) {
                        sendFeedback("config remove " + configName,
                                class_1074.method_4662(StringDecoder.decode(254), new Object[] { configName }),
                                16281969);
                        return 1;
                    }

                    try {
                        java.nio.file.Files.deleteIfExists(configFile.toPath());
                        sendFeedback("config remove " + configName,
                                class_1074.method_4662(StringDecoder.decode(255), new Object[] { configName }),
                                16317180);
                    } catch (IOException e) {
                        CrystallVisual.LOGGER.error(StringDecoder.decode(256), configName, e);
                        sendFeedback("config remove " + configName,
                                class_1074.method_4662(StringDecoder.decode(253), new Object[] { configName }),
                                16281969);
                    }
                    return 1;
                })))
                // Открыть конфиги (папку)
                .then(literal(StringDecoder.decode(241)).executes(context -> {
            openConfigsDir();
            return 1;
        }))
                // Отобразить конфиги (список)
                .then(literal(StringDecoder.decode(222)).executes(context -> {
            // listConfigFiles returns null when the folder is missing or cannot be read, and that
            // case gives the same "empty" message as a folder with no matching files.
            File[] configFiles = listConfigFiles();
            String prefix = CrystallVisual.getInstance().getCommandManager().getPrefix();

            if (configFiles == null || configFiles.length == 0) {
                sendFeedback(StringDecoder.decode(247),
                        class_1074.method_4662(StringDecoder.decode(248), new Object[0]),
                        9741240);
                return 1;
            }

            // Sorted ignoring case so the list order does not depend on the order the file system
            // returns.
            Arrays.sort(configFiles, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

            class_5250 message = TextComponents.createCommandMessage(
                    StringDecoder.decode(247),
                    class_1074.method_4662(StringDecoder.decode(243), new Object[0]));
            TextComponents.appendComponent(message, TextComponents.createLabeledMessage(
                    class_1074.method_4662(StringDecoder.decode(226), new Object[0]),
                    String.valueOf(configFiles.length)));

            for (File configFile : configFiles) {
                String configName = stripExtension(configFile.getName());
                class_5250 configComponent = TextComponents.createInfoMessage(configName, StringDecoder.decode(3));
                // Every config except the protected one gets a suggested remove command built with
                // the current chat prefix; the protected one gets a styled label instead.
                if (!StringDecoder.decode(249).equalsIgnoreCase(configName)) {
                    configComponent.method_10852(TextComponents.createHelpMessage(prefix + "config remove " + configName));
                } else {
                    configComponent.method_10852(TextComponents.createStyledMessage(
                            class_1074.method_4662(StringDecoder.decode(250), new Object[0]),
                            9741240,
                            null,
                            null,
                            class_1074.method_4662(StringDecoder.decode(251), new Object[0])));
                }
                TextComponents.appendComponent(message, configComponent);
            }

            ChatUtil.sendText(message);
            return 1;
        }));
    }

    /**
     * Creates the folder if it is missing so that it can be opened, then sends a chat line that
     * shows the absolute path, with a hover text and a click action carrying that path.
     */
    private void openConfigsDir() {
        File configsDir = CrystallVisual.getInstance().getConfigsDir();
        if (!configsDir.exists()) {
            configsDir.mkdirs();
        }

        class_156.method_668().method_672(configsDir);

        class_5250 pathComp = class_2561.method_43470(configsDir.getAbsolutePath())
                .method_10862(class_2583.field_24360
                        .method_27703(class_5251.method_27717(TextComponents.resolveColor(8246268)))
                        .method_10958(new class_2558(class_2558.class_2559.field_11746, configsDir.getAbsolutePath()))
                        .method_10949(new class_2568(
                                class_2568.class_5247.field_24342,
                                class_2561.method_43470(configsDir.getAbsolutePath()))));

        class_5250 component = TextComponents.createCommandMessage(
                StringDecoder.decode(242),
                class_1074.method_4662(StringDecoder.decode(243), new Object[0]));
        class_5250 folder = TextComponents.createLabeledMessage(
                class_1074.method_4662(StringDecoder.decode(244), new Object[0]),
                StringDecoder.decode(3));
        folder.method_10852(pathComp);
        TextComponents.appendComponent(component, folder);

        ChatUtil.sendText(component);
    }

    /**
     * Every feedback message uses the same localized subtitle, so callers supply only the title
     * line, the text and the color.
     */
    private void sendFeedback(String commandTitle, String description, int color) {
        TextComponents.sendDetailedMessage(
                commandTitle,
                class_1074.method_4662(StringDecoder.decode(243), new Object[0]),
                description,
                color);
    }

    /**
     * Extensions are matched on the lowercased name, so a differently cased extension is still
     * listed. Like File.listFiles, this returns null if the folder does not exist or cannot be
     * read.
     */
    private static File[] listConfigFiles() {
        return CrystallVisual.getInstance().getConfigsDir().listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(primaryExtension) || lower.endsWith(secondaryExtension);
        });
    }

    /**
     * The extension is matched ignoring case, but the cut is made on the original name, so the
     * base name keeps its case; a name with neither extension is returned whole.
     */
    private static String stripExtension(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(primaryExtension)) {
            return name.substring(0, name.length() - primaryExtension.length());
        }
        if (lower.endsWith(secondaryExtension)) {
            return name.substring(0, name.length() - secondaryExtension.length());
        }
        return name;
    }

    /**
     * Returns the .prime path whether or not it exists, so callers must check exists() themselves.
     */
    private static File resolveConfigFile(String configName) {
        File dir = CrystallVisual.getInstance().getConfigsDir();
        File preferred = new File(dir, configName + ".crystall");
        if (preferred.exists()) {
            return preferred;
        }
        return new File(dir, configName + ".prime");
    }
}
