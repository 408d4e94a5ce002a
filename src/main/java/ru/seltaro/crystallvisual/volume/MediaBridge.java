/*
 * Maps the library's playback reading onto MediaSnapshot and forwards button presses to it. Every
 * call resolves its session, so a null handle falls back to the current session. Each snapshot
 * carries the handle it was read from, so the caller can pass it back on the next query or action.
 */
package ru.seltaro.crystallvisual.volume;

import lib.bundled.media.MediaSessionHandle;

import ru.seltaro.crystallvisual.system.volume.control.MediaAction;

/**
 * Bridge to the operating system's media session through the bundled media library. Without a
 * session (always, where the library finds none) a query gives null and an action goes nowhere.
 */
public final class MediaBridge {
    private MediaBridge() {
    }

    /**
     * What is playing, as seen by the session: owner (the playing application), title, artist,
     * state, duration and position in milliseconds, cover art bytes, and the session itself.
     */
    public record MediaSnapshot(String owner, String title, String artist, boolean playing, long durationMs,
                                long positionMs, byte[] artwork, MediaSessionHandle session) {
    }

    /** The given session, or the current one when none is given. */
    public static MediaSessionHandle resolveSession(MediaSessionHandle session) {
        return session != null ? session : MediaSessionHandle.current();
    }

    /**
     * The session's state as the library reads it, or null when there is no session.
     */
    public static MediaSnapshot query(MediaSessionHandle session, String owner, MediaSnapshot previous, long lastAppliedMs) {
        // The resolved handle, not the argument, goes into the snapshot, so a caller that passed
        // null gets the current session back.
        MediaSessionHandle handle = resolveSession(session);
        MediaSessionHandle.Playback now = MediaSessionHandle.read(handle);
        return now == null ? null : new MediaSnapshot(now.owner(), now.title(), now.artist(), now.playing(),
                now.durationMs(), now.positionMs(), now.artwork(), handle);
    }

    public static void sendAction(MediaSessionHandle session, MediaAction action) {
        // The action's constant name, such as PLAY_PAUSE, is what the library receives.
        MediaSessionHandle.press(session, action.name());
    }
}
