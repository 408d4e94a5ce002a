/*
 * Opens the cosmetics screen straight from the module list and gives that screen two services: the
 * pet module it previews and a config save, both reached through the CrystallVisual singleton,
 * which may not be ready yet.
 */
package ru.seltaro.crystallvisual.modules.misc;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticsScreen;
import ru.seltaro.crystallvisual.cosmetic.render.PetModule;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Owner of the cosmetics screen. ConfigManager turns it on by default; while it is on, the
 * preview entity is drawn. A click on it in the module list opens CosmeticsScreen over the
 * current screen, and closing the screen saves the config through onUpdate.
 */
public class CosmeticsModule extends Module {
    public CosmeticsModule() {
        super("Cosmetics", ModuleCategory.COSMETICS);
    }

    @Override
    public boolean isInstant() {
        return true;
    }

    @Override
    public void onBindPressed() {
        // Without a client nothing opens, and a second CosmeticsScreen is never stacked on one
        // already showing.
        if (client == null || client.field_1755 instanceof CosmeticsScreen) {
            return;
        }
        // The screen open at that moment is passed to the new screen along with this module.
        client.method_1507(new CosmeticsScreen(this, client.field_1755));
    }

    /**
     * The pet settings module whose entity the preview shows; null before the modules exist.
     */
    public PetModule getCosmetics() {
        CrystallVisual instance = CrystallVisual.getInstance();
        // Both the singleton and its module manager are checked, so a call during start-up gives
        // null instead of throwing.
        if (instance == null || instance.getModuleManager() == null) {
            return null;
        }
        return instance.getModuleManager().getModule(PetModule.class);
    }

    /**
     * Stores what the screen changed.
     */
    public void onUpdate() {
        CrystallVisual instance = CrystallVisual.getInstance();
        // The save is skipped while a config is loading, so settings applied by a load do not
        // write the file back halfway through.
        if (instance != null && instance.getConfigManager() != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }
}
