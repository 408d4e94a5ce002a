/*
 * Never waits on COM. A read returns whatever value is already cached while starting a refresh, so
 * a change becomes visible only on a later read. A write only starts the change and reports true,
 * unless the controller is disabled.
 */
package ru.seltaro.crystallvisual.volume;

/**
 * The second volume source of SystemVolume: ComVolumeController's cached COM reading. A read
 * also asks for a fresh one; -1 means no reading yet.
 */
final class FallbackVolumeHelper {
    private FallbackVolumeHelper() {
    }

    static float getMasterVolume() {
        ComVolumeController.initAsync();
        ComVolumeController.refreshAsync();
        Float cached = ComVolumeController.getCachedVolume();
        // A null cache, which means no reading has arrived yet, becomes −1.
        return cached == null ? -1.0f : cached;
    }

    static boolean setMasterVolume(float volume) {
        // Returns false before starting the controller when it is disabled.
        if (ComVolumeController.isDisabled()) return false;
        ComVolumeController.initAsync();
        ComVolumeController.setVolumeAsync(volume);
        return true;
    }
}
