/*
 * Reads and sets the master volume level through JNA's Unknown-based COM wrappers, and serializes
 * calls on the volume object through the class lock. getEndpointVolume builds the volume object
 * once, going through COM init, the enumerator, the default device and Activate. It releases the
 * enumerator and device right after use and caches the volume object in a volatile field.
 * getMasterVolume and setMasterVolume report failure as -1 or false, and a failed native get or
 * set drops the cached object so the next call builds a new one. A failed creation caches nothing,
 * so later calls retry it.
 */
package ru.seltaro.crystallvisual.volume;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.Unknown;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.PointerByReference;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

/**
 * Master volume access through COM objects wrapped in {@link Unknown}; the volume object
 * is created once and dropped again after a failed call.
 */
final class EndpointVolumeHelper {
    /**
     * Parsed once, when the class is loaded.
     */
    private static final Guid.CLSID ENDPOINT_CLSID = new Guid.CLSID(StringDecoder.decode(4278));
    private static final Guid.IID DEVICE_ENUMERATOR_IID = new Guid.IID(StringDecoder.decode(4279));
    private static final Guid.IID ENDPOINT_VOLUME_IID = new Guid.IID(StringDecoder.decode(4280));

    /**
     * Passed as the two integer arguments of enumerator slot 4 in createEndpointVolume.
     */
    private static final int eRender = 0;
    private static final int eConsole = 1;
    private static final int clsctxAll = 0x17;

    /**
     * Null before creation and after a failed call. It is volatile so the unlocked fast path in
     * getEndpointVolume sees a fully published reference.
     */
    private static volatile AudioEndpointVolume cachedEndpointVolume;

    private EndpointVolumeHelper() {
    }

    /**
     * Calling this creates the volume object as a side effect and keeps it cached on success.
     */
    static boolean isAvailable() {
        return getEndpointVolume() != null;
    }

    /**
     * Returns -1 as a failure value, which callers test with >= 0. A failed read also releases the
     * cached object so the next call recreates it.
     */
    static synchronized float getMasterVolume() {
        final AudioEndpointVolume endpointVolume = getEndpointVolume();
        if (endpointVolume == null) {
            return -1.0f;
        }
        final FloatByReference volume = new FloatByReference();
        if (isFailure(endpointVolume.getMasterVolumeLevel(volume))) {
            releaseEndpointVolume();
            return -1.0f;
        }
        return clamp01(volume.getValue());
    }

    static synchronized boolean setMasterVolume(final float volume) {
        final AudioEndpointVolume endpointVolume = getEndpointVolume();
        if (endpointVolume == null) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4273));
            return false;
        }
        // The same clamped target is both written and used for the read-back comparison.
        final float target = clamp01(volume);
        final WinNT.HRESULT setResult = endpointVolume.setMasterVolumeLevel(target, null);
        if (isFailure(setResult)) {
            CrystallVisual.LOGGER.warn(
                    StringDecoder.decode(4274),
                    setResult == null ? StringDecoder.decode(2038) : Integer.toHexString(setResult.intValue())
            );
            releaseEndpointVolume();
            return false;
        }
        // Read the value back; a mismatch counts as a failed set.
        final FloatByReference readBack = new FloatByReference();
        // Only a successful read-back can fail the set; if the getter itself fails, true is still
        // returned. With a target of 0.50, a read-back of 0.53 differs by 0.03, which exceeds
        // 0.02, so false is returned, while 0.51 passes. The cached object is kept on a mismatch.
        if (!isFailure(endpointVolume.getMasterVolumeLevel(readBack))
                && Math.abs(readBack.getValue() - target) > 0.02f) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4275), target, readBack.getValue());
            return false;
        }
        return true;
    }

    /**
     * Double-checked lazy creation: the unsynchronized read serves the common case, and the second
     * check under the class lock stops two threads from creating two objects. A null result from
     * createEndpointVolume leaves the field null, so the next call tries again.
     */
    private static AudioEndpointVolume getEndpointVolume() {
        AudioEndpointVolume endpointVolume = cachedEndpointVolume;
        if (endpointVolume != null) {
            return endpointVolume;
        }
        synchronized (EndpointVolumeHelper.class) {
            if (cachedEndpointVolume != null) {
                return cachedEndpointVolume;
            }
            cachedEndpointVolume = createEndpointVolume();
            return cachedEndpointVolume;
        }
    }

    private static AudioEndpointVolume createEndpointVolume() {
        // Runs on whichever thread first needs the object, and its result is not examined.
        Ole32.INSTANCE.CoInitializeEx(null, 0);

        final PointerByReference enumeratorRef = new PointerByReference();
        // A failure here returns null without logging, unlike the two later steps.
        if (isFailure(Ole32.INSTANCE.CoCreateInstance(
                ENDPOINT_CLSID,
                null,
                clsctxAll,
                DEVICE_ENUMERATOR_IID,
                enumeratorRef))) {
            return null;
        }

        final DeviceEnumerator enumerator = new DeviceEnumerator(enumeratorRef.getValue());
        final PointerByReference deviceRef = new PointerByReference();
        final WinNT.HRESULT result = enumerator.getDefaultAudioEndpoint(eRender, eConsole, deviceRef);
        // Released straight after the call, whatever the result, since only the device pointer is
        // needed from here on.
        enumerator.Release();

        if (isFailure(result)) {
            CrystallVisual.LOGGER.warn(
                    StringDecoder.decode(4276),
                    result == null ? StringDecoder.decode(2038) : Integer.toHexString(result.intValue())
            );
            return null;
        }

        final MMDevice device = new MMDevice(deviceRef.getValue());
        final PointerByReference volumeRef = new PointerByReference();
        final WinNT.HRESULT activateResult = device.activate(ENDPOINT_VOLUME_IID, clsctxAll, null, volumeRef);
        // Released before activateResult is checked, so both branches leave at most the volume
        // object alive.
        device.Release();

        if (isFailure(activateResult)) {
            CrystallVisual.LOGGER.warn(
                    StringDecoder.decode(4277),
                    activateResult == null ? StringDecoder.decode(2038) : Integer.toHexString(activateResult.intValue())
            );
            return null;
        }

        return new AudioEndpointVolume(volumeRef.getValue());
    }

    /**
     * Clears the field before calling Release, all under the lock, so no other thread can pick up
     * the object being released.
     */
    private static void releaseEndpointVolume() {
        synchronized (EndpointVolumeHelper.class) {
            final AudioEndpointVolume endpointVolume = cachedEndpointVolume;
            cachedEndpointVolume = null;
            if (endpointVolume != null) {
                endpointVolume.Release();
            }
        }
    }

    private static boolean isFailure(final WinNT.HRESULT hresult) {
        return hresult == null || hresult.intValue() < 0;
    }

    private static float clamp01(final float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Thin wrapper over the volume object: _invokeNativeObject calls the given vtable slot with
     * the object pointer as the implicit first argument. Slot 7 sets the level and slot 9 gets it,
     * the same slots ComVolumeController uses.
     */
    static final class AudioEndpointVolume extends Unknown {
        AudioEndpointVolume(final Pointer pointer) {
            super(pointer);
        }

        WinNT.HRESULT setMasterVolumeLevel(final float volume, final Guid.GUID eventContext) {
            return (WinNT.HRESULT) _invokeNativeObject(7, new Object[]{volume, eventContext}, WinNT.HRESULT.class);
        }

        WinNT.HRESULT getMasterVolumeLevel(final FloatByReference volume) {
            return (WinNT.HRESULT) _invokeNativeObject(9, new Object[]{volume}, WinNT.HRESULT.class);
        }
    }

    /**
     * Exposes only slot 4, which fills device with the default endpoint for the given flow and
     * role.
     */
    static final class DeviceEnumerator extends Unknown {
        DeviceEnumerator(final Pointer pointer) {
            super(pointer);
        }

        WinNT.HRESULT getDefaultAudioEndpoint(final int dataFlow, final int role, final PointerByReference device) {
            return (WinNT.HRESULT) _invokeNativeObject(4, new Object[]{dataFlow, role, device}, WinNT.HRESULT.class);
        }
    }

    /**
     * Exposes only slot 3, which fills volume with the interface named by iid.
     */
    static final class MMDevice extends Unknown {
        MMDevice(final Pointer pointer) {
            super(pointer);
        }

        WinNT.HRESULT activate(final Guid.IID iid, final int clsctx, final Pointer params, final PointerByReference volume) {
            return (WinNT.HRESULT) _invokeNativeObject(3, new Object[]{iid, clsctx, params, volume}, WinNT.HRESULT.class);
        }
    }
}
