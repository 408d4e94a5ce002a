/*
 * Joins the calling thread to COM in the multithreaded model on Windows and leaves it again. enter
 * returns true only when CoInitializeEx succeeded, and only then is an exit call owed.
 */
package ru.seltaro.crystallvisual.volume;

import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.COMUtils;
import com.sun.jna.platform.win32.Ole32;

/**
 * COM set-up of a worker thread that talks to the media session. Only Windows has COM; elsewhere
 * enter does nothing and reports false.
 */
public final class ThreadState {
    private static final int COINIT_MULTITHREADED = 0;

    private ThreadState() {
    }

    /** True when this thread joined COM and must call exit when done. */
    public static boolean enter() {
        if (!Platform.isWindows()) return false;
        // SUCCEEDED counts any non-negative HRESULT, so a thread that has already joined COM also
        // gets true, and each successful enter needs its own exit.
        return COMUtils.SUCCEEDED(Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, COINIT_MULTITHREADED));
    }

    public static void exit() {
        Ole32.INSTANCE.CoUninitialize();
    }
}
