/*
 * Exercises the config manager's files directly: named configs in the configs folder, name
 * cleaning and deletion, and the globals and macro files in the globals folder. saveGlobals and
 * saveMacros write under plain names while loading reads decoded names, so those tests copy the
 * written file across before loading. Setup calls leaveWorld so no player is present. Teardown
 * clears friends and macros and turns off the two modules the tests enable, because the manager
 * and the modules are shared.
 */
package ru.seltaro.crystallvisual.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleInfo;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;
import ru.seltaro.crystallvisual.modules.misc.DurabilityWarning;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;
import ru.seltaro.crystallvisual.util.ChargeState;

import strings.StringDecoder;

/** The config manager's files: configs, globals, macros. */
class ConfigManagerTest {
    private CrystallVisual mod;
    private ConfigManager configs;

    @BeforeEach
    void started() {
        TestClient.start();
        mod = CrystallVisual.getInstance();
        configs = mod.getConfigManager();
        // Whatever world an earlier test left is removed, so these tests run with no player.
        TestClient.leaveWorld();
    }

    @AfterEach
    void clear() {
        mod.getFriendManager().clear();
        mod.getMacroManager().clear();
        mod.getModuleManager().getModule(ToggleModule.class).setEnabled(false);
        mod.getModuleManager().getModule(DurabilityWarning.class).setEnabled(false);
    }

    @Test
    void aSavedConfigBringsBackModulesSettingsAndHudOrder() {
        Module toggle = mod.getModuleManager().getModule(ToggleModule.class);
        DurabilityWarning warning = mod.getModuleManager().getModule(DurabilityWarning.class);
        FloatRangeSetting threshold = firstFloat(warning);
        List<HudElement> hud = mod.getHudManager().getElements();
        toggle.setEnabled(true);
        threshold.setValue(33.0f);
        HudElement first = hud.get(0);
        // select moves the element to the end of the live list, so the saved order differs from
        // the starting one.
        mod.getHudManager().select(first); // moves it to the end
        // Copied because hud is the live list and changes on the next select.
        List<HudElement> order = List.copyOf(hud);
        configs.saveConfig("roundtrip");

        toggle.setEnabled(false);
        threshold.setValue(12.0f);
        // Reordering again means the equality below holds only if loadConfig brings back the saved
        // order.
        mod.getHudManager().select(hud.get(0));
        // loadConfig returns true on success, and the enabled flag, the 33 and the HUD order must
        // all come back.
        assertTrue(configs.loadConfig("roundtrip"));
        assertTrue(toggle.isEnabled());
        assertEquals(33.0f, threshold.getValue());
        assertEquals(order, hud);
    }

    @Test
    void aMissingConfigChangesNothingAndOneWithoutAModuleTurnsItOff() throws Exception {
        Module toggle = mod.getModuleManager().getModule(ToggleModule.class);
        toggle.setEnabled(true);
        String current = configs.getCurrentConfigName();
        // A missing file returns false and leaves the modules and the current name untouched.
        assertFalse(configs.loadConfig("does-not-exist"));
        assertTrue(toggle.isEnabled());
        assertEquals(current, configs.getCurrentConfigName());

        // The file has only the decoded top-level key holding an empty object, so it lists no
        // modules at all.
        Files.writeString(new File(mod.getConfigsDir(), "empty.crystall").toPath(), "{\"" + StringDecoder.decode(639) + "\": {}}");
        assertTrue(configs.loadConfig("empty"));
        // Loading turns off every module absent from the file, but CosmeticsModule must still be
        // enabled afterwards.
        assertFalse(toggle.isEnabled(), "a module missing from the config is turned off");
        assertTrue(mod.getModuleManager().getModule(CosmeticsModule.class).isEnabled(), "except the cosmetics module");
    }

    @Test
    void namesAreSanitisedAndTheActiveOrDefaultConfigIsNotDeleted() {
        // Spaces, slashes and punctuation are dropped while letters and digits are kept, so " My
        // Cfg/1! " becomes MyCfg1.
        assertEquals("MyCfg1", configs.normalizeConfigName(" My Cfg/1! "));
        // When nothing is left after cleaning, the current config's name is returned.
        assertEquals(configs.getCurrentConfigName(), configs.normalizeConfigName("//"));
        configs.saveConfig("keepme");
        // saveConfig made keepme current, and deletion matches without case, so KEEPME is refused.
        assertFalse(configs.deleteConfig("KEEPME"), "the active config");
        assertFalse(configs.deleteConfig(StringDecoder.decode(249)), "the default config");
        // Saving other makes it current, which lets keepme be deleted along with its file.
        configs.saveConfig("other");
        assertTrue(configs.deleteConfig("keepme"));
        assertFalse(new File(mod.getConfigsDir(), "keepme.crystall").exists());
    }

    @Test
    void globalsKeepTheFriendsAndLoadingMergesThem() throws Exception {
        mod.getFriendManager().add("Bob");
        configs.saveGlobals();
        Path written = mod.getGlobalsDir().toPath().resolve("globals.crystall");
        JsonObject json = JsonParser.parseString(Files.readString(written)).getAsJsonObject();
        // The friends are stored as an array under a decoded key, with Bob as its first entry.
        assertEquals("Bob", json.getAsJsonArray(StringDecoder.decode(270)).get(0).getAsString());

        // The loader reads the file under its own (hidden) name; hand it the written one.
        Files.copy(written, mod.getGlobalsDir().toPath().resolve(StringDecoder.decode(662) + ".crystall"),
                StandardCopyOption.REPLACE_EXISTING);
        mod.getFriendManager().clear();
        mod.getFriendManager().add("Zed");
        configs.loadGlobals();
        // Loading merges rather than replaces: Zed, added after the save, stays first and Bob from
        // the file is appended.
        assertEquals(List.of("Zed", "Bob"), mod.getFriendManager().getEntries());
    }

    @Test
    void macrosAreWrittenAndReadBackWithTheirBind() throws Exception {
        mod.getMacroManager().addModule(new ModuleInfo("home", "/home", new ChargeState(GLFW.GLFW_KEY_H, false)));
        configs.saveMacros();
        Path written = mod.getGlobalsDir().toPath().resolve("macro.crystall");
        Files.copy(written, mod.getGlobalsDir().toPath().resolve(StringDecoder.decode(310) + ".crystall"),
                StandardCopyOption.REPLACE_EXISTING);
        mod.getMacroManager().clear();
        // Unlike friends, loading macros replaces the list, so this stale entry must be gone
        // afterwards.
        mod.getMacroManager().addModule(new ModuleInfo("stale", "x", new ChargeState(1, false)));
        configs.loadMacros();
        assertEquals(List.of("home"), mod.getMacroManager().getModuleNames());
        ModuleInfo macro = mod.getMacroManager().findModule("home");
        // getDescription holds the macro's text and getKeyBind holds its key.
        assertEquals("/home", macro.getDescription());
        assertEquals(GLFW.GLFW_KEY_H, macro.getKeyBind().getValue());
    }

    @Test
    void aBrokenMacroFileEmptiesTheList() throws Exception {
        // Unparseable content is written under the name the loader reads.
        Files.writeString(mod.getGlobalsDir().toPath().resolve(StringDecoder.decode(310) + ".crystall"), "{ not json");
        mod.getMacroManager().addModule(new ModuleInfo("old", "x", new ChargeState(1, false)));
        configs.loadMacros();
        // A parse failure leaves the macro list empty rather than keeping its old contents.
        assertTrue(mod.getMacroManager().isEmpty());
    }

    /**
     * Returns the first FloatRangeSetting in getSettings order.
     */
    private static FloatRangeSetting firstFloat(Module module) {
        for (Setting<?> setting : module.getSettings()) {
            if (setting instanceof FloatRangeSetting number) {
                return number;
            }
        }
        throw new AssertionError(module.getName() + " has no number setting");
    }
}
