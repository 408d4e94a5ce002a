/*
 * Drives the Windows master volume from a single background worker. Each public entry point first
 * returns when failedFlag is set or the platform check fails. Otherwise it queues a task that runs
 * initCom until setup succeeds, then reads or writes the level. initCom walks from enumerator to
 * default endpoint to volume object, keeps only the volume pointer and releases the intermediate
 * objects. The last known level lives in cachedVolume, which setVolumeAsync fills before the write
 * and readVolume and writeVolume overwrite after a successful native call. Any setup error sets
 * failedFlag, after which new calls to the public methods return at once.
 */
package ru.seltaro.crystallvisual.volume;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

/**
 * Windows master volume through raw COM vtable calls, all run on one daemon executor thread.
 * COM is initialized lazily in multithreaded mode and never uninitialized.
 */
public final class ComVolumeController {

    /**
     * These strings are parsed into new Guid.GUID objects on every initCom call.
     */
    private static final String deviceEnumeratorClsid = StringDecoder.decode(4255);
    private static final String deviceEnumeratorIid = StringDecoder.decode(4256);
    private static final String endpointVolumeIid = StringDecoder.decode(4259);

    private static final int clsctxAll = 0x17;
    private static final int coInitApartmentFlag = 0;

    /**
     * Slot numbers into each object's vtable, counted from 0, which invokeComMethod turns into
     * byte offsets; slot 2 is Release, as used by releaseQuietly.
     */
    private static final int setVolumeVtableIndex = 7;
    private static final int getVolumeVtableIndex = 9;
    private static final int getDefaultEndpointVtableIndex = 4;
    private static final int activateVtableIndex = 3;

    /**
     * One worker thread runs every COM call in submission order, so a queued initCom always
     * finishes before a later queued read or write starts. As a daemon thread it does not keep the
     * JVM alive.
     */
    private static final ExecutorService asyncExecutor =
            Executors.newSingleThreadExecutor(runnable -> {
                final Thread thread = new Thread(runnable, StringDecoder.decode(4265));
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Written by initCom and read by writeVolume and readVolume, and all three run only inside
     * tasks on asyncExecutor.
     */
    private static Pointer endpointVolumePointer;
    /**
     * Set by initCom once endpointVolumePointer holds the volume object. Queued tasks skip initCom
     * when it is set, and readVolume and writeVolume return early while it is not.
     */
    private static volatile boolean volumeDisabledFlag;
    /**
     * Set by reportFailure, by a throwable in initCom, or by initAsync on a non-Windows platform.
     * It is never cleared, so isDisabled stays true once it turns true.
     */
    private static volatile boolean failedFlag;

    /**
     * Null until a volume is set or read successfully; getCachedVolume returns it without going
     * through the worker.
     */
    private static final AtomicReference<Float> cachedVolume = new AtomicReference<>(null);

    private ComVolumeController() {
    }

    /**
     * Queues setup without waiting for it. The flags are checked again inside the task because an
     * earlier queued task may have finished setup or failed before this one runs.
     */
    public static void initAsync() {
        if (volumeDisabledFlag || failedFlag || !isWindowsPlatform()) {
            if (!isWindowsPlatform()) {
                failedFlag = true;
            }
            return;
        }
        asyncExecutor.submit(() -> {
            if (!volumeDisabledFlag && !failedFlag) {
                initCom();
            }
        });
    }

    public static Float getCachedVolume() {
        return cachedVolume.get();
    }

    public static boolean isDisabled() {
        return failedFlag;
    }

    /**
     * The clamped value goes into cachedVolume before the task runs, so getCachedVolume shows the
     * request at once; for example, 1.25 is stored and written as 1.0. If setup never succeeds,
     * writeVolume returns without a native call and the cache keeps the requested value.
     */
    public static void setVolumeAsync(final float volume) {
        if (failedFlag || !isWindowsPlatform()) {
            return;
        }
        final float clamped = clampVolume(volume);
        cachedVolume.set(clamped);
        asyncExecutor.submit(() -> {
            if (!volumeDisabledFlag) {
                initCom();
            }
            writeVolume(clamped);
        });
    }

    /**
     * Queues setup if needed, then a fresh read whose result shows up only in cachedVolume.
     */
    public static void refreshAsync() {
        if (failedFlag || !isWindowsPlatform()) {
            return;
        }
        asyncExecutor.submit(() -> {
            if (!volumeDisabledFlag) {
                initCom();
            }
            readVolume();
        });
    }

    /**
     * Each failure branch releases exactly the objects obtained so far before reporting. On
     * success the device and enumerator are released and only the volume object is kept.
     */
    private static void initCom() {
        try {
            Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, coInitApartmentFlag);
            final Guid.GUID clsid = new Guid.GUID(deviceEnumeratorClsid);
            final Guid.GUID iid = new Guid.GUID(deviceEnumeratorIid);
            final PointerByReference enumeratorRef = new PointerByReference();
            final WinNT.HRESULT create = Ole32.INSTANCE.CoCreateInstance(clsid, Pointer.NULL, clsctxAll, iid, enumeratorRef);
            if (isFailure(create) || enumeratorRef.getValue() == null) {
                reportFailure(StringDecoder.decode(4257), create == null ? 0 : create.intValue());
                return;
            }
            final Pointer enumerator = enumeratorRef.getValue();

            final PointerByReference endpointRef = new PointerByReference();
            // Passes 0 and 0 as the two integer arguments ahead of the out-pointer. A negative
            // HRESULT or a null out-value counts as failure below.
            final int getEndpointHr = invokeComMethod(enumerator, getDefaultEndpointVtableIndex, 0, 0, endpointRef);
            if (getEndpointHr < 0 || endpointRef.getValue() == null) {
                releaseQuietly(enumerator);
                reportFailure(StringDecoder.decode(4258), getEndpointHr);
                return;
            }
            final Pointer device = endpointRef.getValue();

            final Guid.GUID volumeIid = new Guid.GUID(endpointVolumeIid);
            // write() copies the GUID fields into native memory, so getPointer() can be handed to
            // Activate by address.
            volumeIid.write();

            final PointerByReference volumeRef = new PointerByReference();
            final int activateHr = invokeComMethod(device, activateVtableIndex,
                    volumeIid.getPointer(), clsctxAll, Pointer.NULL, volumeRef);
            if (activateHr < 0 || volumeRef.getValue() == null) {
                releaseQuietly(device);
                releaseQuietly(enumerator);
                reportFailure(StringDecoder.decode(4260), activateHr);
                return;
            }
            endpointVolumePointer = volumeRef.getValue();

            releaseQuietly(device);
            releaseQuietly(enumerator);

            // Setting the flag before readVolume lets that read pass its guard and fill
            // cachedVolume with the device's current level.
            volumeDisabledFlag = true;
            readVolume();
        } catch (final Throwable throwable) {
            failedFlag = true;
            CrystallVisual.LOGGER.debug(StringDecoder.decode(4261), throwable);
        }
    }

    /**
     * Runs only after setup. cachedVolume is set again only when the HRESULT is non-negative, so a
     * failed write leaves the value stored earlier by setVolumeAsync.
     */
    private static void writeVolume(final float volume) {
        if (!volumeDisabledFlag || endpointVolumePointer == null) {
            return;
        }
        try {
            final int hr = invokeComMethod(endpointVolumePointer, setVolumeVtableIndex,
                    clampVolume(volume), Pointer.NULL);
            if (hr >= 0) {
                cachedVolume.set(clampVolume(volume));
            }
        } catch (final Throwable throwable) {
            CrystallVisual.LOGGER.debug(StringDecoder.decode(4262), throwable);
        }
    }

    private static void readVolume() {
        if (!volumeDisabledFlag || endpointVolumePointer == null) {
            return;
        }
        try {
            // Four bytes receive the single float the getter writes. The value is clamped before
            // caching, so a reading of 1.02 would be stored as 1.0.
            final Memory out = new Memory(4);
            final int hr = invokeComMethod(endpointVolumePointer, getVolumeVtableIndex, out);
            if (hr >= 0) {
                cachedVolume.set(clampVolume(out.getFloat(0)));
            }
        } catch (final Throwable throwable) {
            CrystallVisual.LOGGER.debug(StringDecoder.decode(4263), throwable);
        }
    }

    /** Calls the method in the given vtable slot, passing the COM object itself as the first argument. */
    private static int invokeComMethod(final Pointer comPointer, final int methodIndex, final Object... arguments) {
        // The object's first word points at its vtable, and the wanted function pointer sits
        // methodIndex pointer-widths into it; for example, slot 7 on a 64-bit JVM is at byte
        // offset 56.
        final Function function = Function.getFunction(
                comPointer.getPointer(0).getPointer((long) methodIndex * Native.POINTER_SIZE));
        // The object pointer is prepended as the implicit this argument, so callers pass only the
        // method's own parameters.
        final Object[] callArguments = new Object[arguments.length + 1];
        callArguments[0] = comPointer;
        System.arraycopy(arguments, 0, callArguments, 1, arguments.length);
        return function.invokeInt(callArguments);
    }

    /** Vtable slot 2 of every COM object is Release. */
    private static void releaseQuietly(final Pointer comPointer) {
        if (comPointer == null) {
            return;
        }
        try {
            // Any error from Release is swallowed, so cleanup on a failure path cannot replace the
            // failure being reported.
            invokeComMethod(comPointer, 2);
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Marks the controller failed and logs the reason with the code in hex; for example, a code of
     * -1 is logged as ffffffff.
     */
    private static void reportFailure(final String reason, final int code) {
        failedFlag = true;
        CrystallVisual.LOGGER.debug(StringDecoder.decode(4264), reason, Integer.toHexString(code));
    }

    /**
     * HRESULTs signal failure with a negative value, and a null result is treated the same way.
     */
    private static boolean isFailure(final WinNT.HRESULT hresult) {
        return hresult == null || hresult.intValue() < 0;
    }

    private static float clampVolume(final float volume) {
        if (volume < 0f) {
            return 0f;
        }
        if (volume > 1f) {
            return 1f;
        }
        return volume;
    }

    /**
     * Lowercases a system property, falling back to a default when it is unset, and tests it for a
     * substring. initAsync, setVolumeAsync and refreshAsync all consult this check.
     */
    private static boolean isWindowsPlatform() {
        return System.getProperty(StringDecoder.decode(4), StringDecoder.decode(3))
                .toLowerCase()
                .contains(StringDecoder.decode(441));
    }
}
