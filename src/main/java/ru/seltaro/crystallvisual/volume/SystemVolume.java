/*
 * Serves a normalized 0 to 1 volume, trying sources in a fixed order. On Windows it tries
 * EndpointVolumeHelper, then FallbackVolumeHelper, then a Java Sound mixer control; on other
 * platforms only the mixer control is used. Reads within 60 ms of the last update reuse
 * cachedVolume, and setVolume updates the cache and timestamp before touching any device. A
 * failure in one source is swallowed and treated as a cue to try the next one. Once found, the
 * gain control is kept for all later reads and writes.
 */
package ru.seltaro.crystallvisual.volume;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;

import strings.StringDecoder;

/**
 * Reads and sets the system output volume as a value in [0, 1]. On Windows the COM helpers
 * are tried first; otherwise a Java Sound mixer control is used.
 */
public final class SystemVolume {

    private static volatile FloatControl masterGainControl;
    /**
     * Returned until the first successful read, and kept whenever every source fails.
     */
    private static volatile float cachedVolume = 0.72f;
    /**
     * Starts at 0, so the first getVolume always queries a source.
     */
    private static volatile long lastUpdateMillis;

    private SystemVolume() {
    }

    public static float getVolume() {
        final long now = System.currentTimeMillis();
        // Reads within 60 ms of the last update return the cached value.
        if (now - lastUpdateMillis < 60) {
            return cachedVolume;
        }
        // A negative value from either Windows helper means failure and moves on to the next
        // source. Only a non-negative value refreshes the timestamp.
        if (isWindowsOs()) {
            final float fromDevice = readFloatSafely(EndpointVolumeHelper::getMasterVolume);
            if (fromDevice >= 0f) {
                cachedVolume = fromDevice;
                lastUpdateMillis = now;
                return cachedVolume;
            }
            final float fromFallback = readFloatSafely(FallbackVolumeHelper::getMasterVolume);
            if (fromFallback >= 0f) {
                cachedVolume = fromFallback;
                lastUpdateMillis = now;
                return cachedVolume;
            }
        }
        // Reached on non-Windows platforms or when both Windows helpers fail. If no control is
        // found, the timestamp is left unchanged, so the next call queries again.
        try {
            final FloatControl gain = getGainControl();
            if (gain != null) {
                cachedVolume = readNormalizedVolume(gain);
                lastUpdateMillis = now;
            }
        } catch (final Throwable ignored) {
        }
        return cachedVolume;
    }

    public static void setVolume(final float volume) {
        // The cache and timestamp are set first, so a getVolume within 60 ms returns the requested
        // value whether or not a device accepted it; for example, 1.4 is stored as 1.0.
        cachedVolume = clamp01(volume);
        lastUpdateMillis = System.currentTimeMillis();

        if (isWindowsOs()) {
            // A false return or a thrown error from a helper falls through to the next source, and
            // a true return ends the method.
            if (runSafely(() -> EndpointVolumeHelper.setMasterVolume(cachedVolume))) {
                return;
            }
            if (runSafely(() -> FallbackVolumeHelper.setMasterVolume(cachedVolume))) {
                return;
            }
        }

        try {
            final FloatControl gain = getGainControl();
            if (gain == null) {
                return;
            }
            gain.setValue(toControlValue(gain, cachedVolume));
        } catch (final Throwable ignored) {
        }
    }

    /**
     * This is the same property test as ComVolumeController.isWindowsPlatform.
     */
    private static boolean isWindowsOs() {
        return System.getProperty(StringDecoder.decode(4), StringDecoder.decode(3))
                .toLowerCase()
                .contains(StringDecoder.decode(441));
    }

    @FunctionalInterface
    interface FloatSupplier {
        float get();
    }

    @FunctionalInterface
    interface BooleanSupplier2 {
        boolean get();
    }

    /**
     * Maps any throwable to -1, the same failure value the helpers return.
     */
    private static float readFloatSafely(final FloatSupplier supplier) {
        try {
            return supplier.get();
        } catch (final Throwable ignored) {
            return -1f;
        }
    }

    /**
     * Maps any throwable to false, so it counts as a failed attempt.
     */
    private static boolean runSafely(final BooleanSupplier2 supplier) {
        try {
            return supplier.get();
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Only a non-null control is cached; if none was found, every call searches the mixers again.
     */
    private static FloatControl getGainControl() {
        if (masterGainControl != null) {
            return masterGainControl;
        }
        synchronized (SystemVolume.class) {
            if (masterGainControl != null) {
                return masterGainControl;
            }
            masterGainControl = findGainControl();
            return masterGainControl;
        }
    }

    private static FloatControl findGainControl() {
        // Tries the default mixer first, then each installed mixer in the order AudioSystem lists
        // them.
        FloatControl gain = findControlOnMixer((Mixer.Info) null);
        if (gain != null) {
            return gain;
        }

        final Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (final Mixer.Info info : mixers) {
            gain = findControlOnMixer(info);
            if (gain != null) {
                return gain;
            }
        }
        return null;
    }

    private static FloatControl findControlOnMixer(final Mixer.Info info) {
        try {
            final Mixer mixer = info == null
                    ? AudioSystem.getMixer(null)
                    : AudioSystem.getMixer(info);
            if (mixer == null) {
                return null;
            }
            // MASTER_GAIN is preferred over VOLUME on the same mixer. A mixer that throws is
            // skipped.
            if (mixer.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                return (FloatControl) mixer.getControl(FloatControl.Type.MASTER_GAIN);
            }
            if (mixer.isControlSupported(FloatControl.Type.VOLUME)) {
                return (FloatControl) mixer.getControl(FloatControl.Type.VOLUME);
            }
        } catch (final Throwable ignored) {
        }
        return null;
    }

    private static float readNormalizedVolume(final FloatControl gain) {
        final float min = gain.getMinimum();
        final float max = gain.getMaximum();
        // A zero or inverted range would break the division, so the previous cached value is kept.
        if (max <= min) {
            return cachedVolume;
        }
        // The mapping is linear in control units: a range of -80 to 6 with a value of -37 gives
        // (-37 + 80) / 86 = 0.5.
        return clamp01((gain.getValue() - min) / (max - min));
    }

    private static float toControlValue(final FloatControl gain, final float volume) {
        final float min = gain.getMinimum();
        final float max = gain.getMaximum();
        // This reverses readNormalizedVolume: 0.5 on a range of -80 to 6 becomes -80 + 0.5 * 86 =
        // -37.
        return min + clamp01(volume) * (max - min);
    }

    private static float clamp01(final float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
