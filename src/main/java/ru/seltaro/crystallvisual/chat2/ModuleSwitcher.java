/*
 * When LaunchEnvironment reports detection, several modules are adjusted right away: interface
 * smoothing off, the legacy module reset and trail length clamped. Zoom and outline are then
 * switched off on the client thread. Toggle feedback is suppressed around each batch of changes,
 * and the earlier setting is put back afterwards. Nothing happens without detection or without a
 * client and module manager.
 */
package ru.seltaro.crystallvisual.chat2;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.module.ModuleManager;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.LegacyModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.OutlineModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.TrailModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.ZoomModule;

/**
 * Resets module states when the launch environment is detected.
 */
public final class ModuleSwitcher {

    private ModuleSwitcher() {
    }

    public static void resetModuleStates() {
        if (!LaunchEnvironment.isDetected()) {
            return;
        }

        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.getModuleManager() == null) {
            return;
        }

        ModuleManager modules = client.getModuleManager();
        // The earlier flag is saved so that the finally block restores it even if a module call
        // throws.
        boolean previousSuppressState = client.isSuppressToggleFeedback();
        client.setSuppressToggleFeedback(true);
        try {
            InterfaceModule interfaceModule = modules.getModule(InterfaceModule.class);
            if (interfaceModule != null) {
                interfaceModule.disableSmoothing();
            }

            LegacyModule legacyModule = modules.getModule(LegacyModule.class);
            if (legacyModule != null) {
                legacyModule.reset();
            }

            TrailModule trailModule = modules.getModule(TrailModule.class);
            if (trailModule != null) {
                trailModule.clampLength();
            }

            CrystallVisual.LOGGER.info(a.a.a.a.a.e.d(4092));
        } finally {
            client.setSuppressToggleFeedback(previousSuppressState);
        }

        // With no client to schedule on, the first batch still stays applied; only the zoom and
        // outline step is skipped.
        if (ClientAccess.client == null) {
            CrystallVisual.LOGGER.warn(a.a.a.a.a.e.d(4093));
            return;
        }

        // Runs later on the client thread, so it has to suppress and restore feedback itself
        // instead of relying on the block above.
        ClientAccess.client.execute(() -> logModuleStates(client, modules));
    }

    /**
     * Disables zoom and outline if they are enabled, then logs for each one of two strings, chosen
     * by whether it was actually switched off.
     */
    private static void logModuleStates(CrystallVisual client, ModuleManager modules) {
        boolean previousSuppress = client.isSuppressToggleFeedback();
        client.setSuppressToggleFeedback(true);
        boolean cameraReset = false;
        boolean hitOverlayReset = false;
        try {
            cameraReset = deactivateIfActive(modules.getModule(ZoomModule.class));
            hitOverlayReset = deactivateIfActive(modules.getModule(OutlineModule.class));

            CrystallVisual.LOGGER.info(
                a.a.a.a.a.e.d(4094),
                cameraReset ? a.a.a.a.a.e.d(137) : a.a.a.a.a.e.d(4095),
                hitOverlayReset ? a.a.a.a.a.e.d(137) : a.a.a.a.a.e.d(4095)
            );
        } finally {
            client.setSuppressToggleFeedback(previousSuppress);
        }
    }

    /**
     * Returns true only when this call disabled the module; a missing or already disabled module
     * gives false.
     */
    private static boolean deactivateIfActive(Module module) {
        if (module == null || !module.isEnabled()) {
            return false;
        }
        module.setEnabled(false);
        return true;
    }
}
