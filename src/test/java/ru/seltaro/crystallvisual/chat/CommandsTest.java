/*
 * Runs each chat command along the same path as typed chat. The command's registered name is found
 * by its class and upper-cased, passed through normalizeCommand, and executed on the manager's
 * dispatcher with the manager's source. Results are read back from the managers and from the
 * Player's recorded chat. Every test also feeds one bad input and expects either a
 * CommandSyntaxException or a chat message while the state stays unchanged. Subcommand words and
 * expected messages come from StringDecoder and class_1074.method_4662 rather than literals.
 * Because the client and its managers are shared across the JVM, teardown clears friends, macros,
 * GPS markers and waypoints and restores the prefix.
 */
package ru.seltaro.crystallvisual.chat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;
import ru.seltaro.crystallvisual.util.ChargeState;

import strings.StringDecoder;

/**
 * The chat commands, run as the chat hands them on: normalised by the command manager, then
 * parsed and run by the Brigadier dispatcher with the manager's source. One bad input each.
 */
class CommandsTest {
    /**
     * Decoded once when the class loads. These subcommand words are passed as plain arguments
     * after the command name.
     */
    private static final String ADD = StringDecoder.decode(219);
    private static final String REMOVE = StringDecoder.decode(221);
    private static final String SAVE = StringDecoder.decode(237);
    private static final String LOAD = StringDecoder.decode(238);
    private static final String EXPORT = StringDecoder.decode(239);
    private static final String IMPORT = StringDecoder.decode(240);

    private CrystallVisual mod;
    private CommandManager commands;
    private TestClient.Player player;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        mod = CrystallVisual.getInstance();
        commands = mod.getCommandManager();
        // joinWorld builds a new Player each time, so player.lines starts empty in every test.
        player = TestClient.joinWorld();
    }

    @AfterEach
    void clearState() {
        mod.getFriendManager().clear();
        mod.getMacroManager().clear();
        mod.getGpsManager().clearMarkers();
        mod.getWaypointManager().clearItems();
        // Restores the prefix to its decoded value, undoing any change made by the prefix test.
        commands.setPrefix(StringDecoder.decode(165));
    }

    /**
     * Compares exact classes rather than using instanceof, so a subclass of a command is not
     * matched. An unregistered class fails the test at once.
     */
    private String name(Class<? extends Command> type) {
        for (Command command : commands.getCommands()) {
            if (command.getClass() == type) {
                return command.getName();
            }
        }
        throw new AssertionError(type.getName() + " is not registered");
    }

    private int run(Class<? extends Command> type, String... args) throws CommandSyntaxException {
        // The name is upper-cased before normalizeCommand, so every run also checks that command
        // names match regardless of case. Arguments are joined with single spaces.
        String line = name(type).toUpperCase(Locale.ROOT) + (args.length == 0 ? "" : " " + String.join(" ", args));
        // execute returns the command's int result. It throws CommandSyntaxException when the
        // dispatcher cannot parse the line, which the assertThrows cases rely on.
        return commands.getDispatcher().execute(commands.normalizeCommand(line), commands.getSource());
    }

    private String chat() {
        return TestClient.chat(player);
    }

    @Test
    void helpListsEveryCommandAndRefusesAnUnknownOne() throws Exception {
        run(HelpCommand.class);
        for (Command command : commands.getCommands()) {
            // Each name must appear right after the current prefix, so the help text follows a
            // prefix change.
            assertTrue(chat().contains(commands.getPrefix() + command.getName()), command.getName());
        }
        player.lines.clear();
        run(HelpCommand.class, "nosuch");
        // The expected text is built with the same translation key and argument as the command's
        // reply, so the check holds in any language.
        assertTrue(chat().contains(class_1074.method_4662(StringDecoder.decode(73), "nosuch")), chat());
    }

    @Test
    void friendAddsOnceRemovesAndNeedsAName() throws Exception {
        run(FriendCommand.class, ADD, "Bob");
        // Adding the same name a second time must not create a second entry.
        run(FriendCommand.class, ADD, "Bob");
        assertEquals(1, mod.getFriendManager().getEntries().size());
        // Removing a name that is not listed must leave the list unchanged.
        run(FriendCommand.class, REMOVE, "Nobody");
        assertTrue(mod.getFriendManager().contains("Bob"));
        run(FriendCommand.class, REMOVE, "Bob");
        assertTrue(mod.getFriendManager().isEmpty());
        // Without the name argument the line fails to parse, so the dispatcher throws before any
        // command code runs.
        assertThrows(CommandSyntaxException.class, () -> run(FriendCommand.class, ADD));
    }

    @Test
    void bindSetsAKeyThatTogglesTheModuleAndRefusesAnUnknownKey() throws Exception {
        Module module = mod.getModuleManager().getModule(ToggleModule.class);
        try {
            // Starting disabled lets a single key event prove that the bind toggles the module.
            module.setEnabled(false);
            run(BindCommand.class, ADD, module.getName(), "k");
            assertEquals(GLFW.GLFW_KEY_K, module.getKeyBind().getValue());
            // The posted IntTriple carries GLFW_KEY_K, 1 and 0; after it the module must be
            // enabled.
            mod.getEventHandler().post(new IntTriple(GLFW.GLFW_KEY_K, 1, 0));
            assertTrue(module.isEnabled(), "the bound key toggles the module");

            // An unknown key name leaves the earlier bind of K in place.
            run(BindCommand.class, ADD, module.getName(), "NOTAKEY");
            assertEquals(GLFW.GLFW_KEY_K, module.getKeyBind().getValue());
            run(BindCommand.class, REMOVE, module.getName());
            assertTrue(module.getKeyBind().isPending());
        } finally {
            // The module instance is shared with other tests, so its bind and enabled state are
            // reset here even when an assertion fails.
            module.setKeyBind(new ChargeState(-1, false));
            module.setEnabled(false);
        }
    }

    @Test
    void configSavesAndLoadsAndRefusesAMissingOne() throws Exception {
        BooleanSetting setting = firstBoolean(mod.getModuleManager().getModule(ToggleModule.class));
        boolean saved = setting.getValue();
        // Saving writes the given name plus the .crystall suffix into the configs folder.
        run(ConfigCommand.class, SAVE, "cmdtest");
        assertTrue(new File(mod.getConfigsDir(), "cmdtest.crystall").isFile());
        // Flipping the setting after the save lets the load below prove that it brings back the
        // saved value.
        setting.setValue(!saved);
        run(ConfigCommand.class, LOAD, "cmdtest");
        assertEquals(saved, setting.getValue());
        assertEquals("cmdtest", mod.getConfigManager().getCurrentConfigName());

        player.lines.clear();
        run(ConfigCommand.class, LOAD, "missing");
        // Loading a missing config keeps the current name and reports the missing name in chat.
        assertEquals("cmdtest", mod.getConfigManager().getCurrentConfigName());
        assertTrue(chat().contains(class_1074.method_4662(StringDecoder.decode(254), "missing")), chat());
        player.lines.clear();
        // Exporting a missing config only has to name it in chat; the exact wording is not
        // checked.
        run(ConfigCommand.class, EXPORT, "missing");
        assertTrue(chat().contains("missing"), chat());
    }

    @Test
    void configExportCopiesToTheClipboardAndImportLoadsItBackButNotFromAnEmptyClipboard() throws Exception {
        // GLFW clipboard calls need the window handle, taken here from the client.
        long window = class_310.method_1551().method_22683().method_4490();
        BooleanSetting setting = firstBoolean(mod.getModuleManager().getModule(ToggleModule.class));
        boolean saved = setting.getValue();
        run(ConfigCommand.class, SAVE, "shared");
        // With an empty clipboard, import must answer with the decoded message and write no file.
        GLFW.glfwSetClipboardString(window, "");
        run(ConfigCommand.class, IMPORT, "pasted");
        assertTrue(chat().contains(StringDecoder.decode(257)), chat());
        assertFalse(new File(mod.getConfigsDir(), "pasted.crystall").exists());

        run(ConfigCommand.class, EXPORT, "shared");
        // Export places the config file on the clipboard as Base64, so decoding the clipboard must
        // give exactly the file's bytes.
        assertArrayEquals(Files.readAllBytes(new File(mod.getConfigsDir(), "shared.crystall").toPath()),
                Base64.getDecoder().decode(GLFW.glfwGetClipboardString(window)));
        setting.setValue(!saved);
        // Import reads the clipboard, writes pasted.crystall and loads it, which brings the
        // flipped setting back to its saved value.
        run(ConfigCommand.class, IMPORT, "pasted");
        assertEquals(saved, setting.getValue());
        assertTrue(new File(mod.getConfigsDir(), "pasted.crystall").isFile());
    }

    @Test
    void themeSavesAndLoadsTheInterfaceSettingsAndRefusesAMissingOne() throws Exception {
        BooleanSetting setting = firstBoolean(mod.getModuleManager().getModule(InterfaceModule.class));
        boolean saved = setting.getValue();
        run(ThemeCommand.class, SAVE, "cmdtheme");
        // findThemeFile gives null when no theme has that name, which the removal check below
        // relies on.
        assertNotNull(mod.getConfigManager().findThemeFile("cmdtheme"));
        setting.setValue(!saved);
        run(ThemeCommand.class, LOAD, "cmdtheme");
        assertEquals(saved, setting.getValue());
        run(ThemeCommand.class, REMOVE, "cmdtheme");
        assertNull(mod.getConfigManager().findThemeFile("cmdtheme"));

        player.lines.clear();
        run(ThemeCommand.class, LOAD, "missing");
        assertTrue(chat().contains(class_1074.method_4662(StringDecoder.decode(382), "missing")), chat());
    }

    @Test
    void macroAddedByCommandSendsItsTextOnItsKeyAndRejectsAnUnknownKey() throws Exception {
        run(MacroCommand.class, ADD, "greet", "j", "hello", "there");
        // The macro added as greet is found under GREET.
        assertNotNull(mod.getMacroManager().findModule("GREET"));
        mod.getEventHandler().post(new IntTriple(GLFW.GLFW_KEY_J, 1, 0));
        // The words after the key are joined with single spaces into one chat line, which goes out
        // through the recording Connection.
        assertEquals(List.of("hello there"), player.connection.chat);

        run(MacroCommand.class, ADD, "broken", "NOTAKEY", "x");
        // With an unknown key the macro is not added at all.
        assertNull(mod.getMacroManager().findModule("broken"));
        run(MacroCommand.class, REMOVE, "greet");
        assertTrue(mod.getMacroManager().isEmpty());
    }

    @Test
    void gpsKeepsOneMarkerAndNeedsBothCoordinates() throws Exception {
        run(GpsCommand.class, ADD, "10", "-20");
        // The second add replaces the first marker instead of adding one, so only 5, 6 remains and
        // getWidth holds the 5.
        run(GpsCommand.class, ADD, "5", "6");
        assertEquals(1, mod.getGpsManager().getMarkers().size());
        assertEquals(5, mod.getGpsManager().getFirstMarker().getWidth());
        // Removal matches on coordinates, so naming the replaced point 10, -20 leaves the current
        // marker alone.
        run(GpsCommand.class, REMOVE, "10", "-20");
        assertFalse(mod.getGpsManager().isEmpty(), "removing another point must keep the marker");
        run(GpsCommand.class, REMOVE, "5", "6");
        assertTrue(mod.getGpsManager().isEmpty());
        // A single coordinate fails to parse.
        assertThrows(CommandSyntaxException.class, () -> run(GpsCommand.class, ADD, "10"));
    }

    @Test
    void waypointAddsOncePerNameAndNeedsNumbers() throws Exception {
        run(WaypointCommand.class, ADD, "home", "1", "64", "-3");
        // HOME counts as a duplicate of home, so the second add is dropped and the first
        // coordinates stay; findItem("Home") then returns the waypoint with z -3.
        run(WaypointCommand.class, ADD, "HOME", "9", "9", "9");
        assertEquals(1, mod.getWaypointManager().getItems().size());
        assertEquals(-3.0, mod.getWaypointManager().findItem("Home").getOffsetZ());
        // A non-numeric coordinate fails to parse.
        assertThrows(CommandSyntaxException.class, () -> run(WaypointCommand.class, ADD, "cave", "x", "1", "2"));
        run(WaypointCommand.class, REMOVE, "home");
        assertTrue(mod.getWaypointManager().isEmpty());
        player.lines.clear();
        // The decoded line is run directly, with no argument. A result of 1 plus a chat line shows
        // it is handled rather than rejected.
        assertEquals(1, commands.getDispatcher().execute(commands.normalizeCommand(StringDecoder.decode(390)), commands.getSource()),
                "the alias alone runs as the name does");
        assertFalse(player.lines.isEmpty());
    }

    @Test
    void prefixChangesAndRefusesOneLongerThanFive() throws Exception {
        run(PrefixCommand.class, "!");
        assertEquals("!", commands.getPrefix());
        // "toolong" has seven characters, more than the limit of five, so it is refused and "!"
        // stays.
        run(PrefixCommand.class, "toolong");
        assertEquals("!", commands.getPrefix());
    }

    @Test
    void syncAsksToJoinAServerFirstAndNeedsANameToRename() throws Exception {
        // With no server joined, this subcommand must reply with the translated message instead of
        // acting.
        run(UserSyncCommand.class, StringDecoder.decode(358));
        assertTrue(chat().contains(class_1074.method_4662(StringDecoder.decode(351))), chat());
        // The rename subcommand without its name argument fails to parse.
        assertThrows(CommandSyntaxException.class, () -> run(UserSyncCommand.class, StringDecoder.decode(359)));
    }

    @Test
    void aliasesAndCaseLeadToTheSameCommandAndATypoFindsTheClosest() {
        Command waypoint = commands.findCommand(name(WaypointCommand.class));
        for (String alias : waypoint.getAliases()) {
            // Every alias, in upper case, must lead to the very same command instance.
            assertSame(waypoint, commands.findCommand(alias.toUpperCase()));
        }
        // normalizeCommand lower-cases the command name and keeps the leading spaces and the
        // arguments as they were.
        assertEquals("  " + name(FriendCommand.class) + " add x",
                commands.normalizeCommand("  " + name(FriendCommand.class).toUpperCase() + " add x"));
        // A name with one extra letter still finds the closest command, while "ab" gives null.
        assertSame(waypoint, commands.findClosestCommand(name(WaypointCommand.class) + "x"));
        assertNull(commands.findClosestCommand("ab"));
    }

    /**
     * Returns the first BooleanSetting in getSettings order; callers flip it and compare it but
     * never depend on which setting it is.
     */
    private static BooleanSetting firstBoolean(Module module) {
        for (Setting<?> setting : module.getSettings()) {
            if (setting instanceof BooleanSetting bool) {
                return bool;
            }
        }
        throw new AssertionError(module.getName() + " has no on/off setting");
    }
}
