// Stand-in for the bundled native media library: a handle to the operating system's media session.
// There is no such session here, so none is ever reported, read or sent a key.
package lib.bundled.media;

public final class MediaSessionHandle {
    private MediaSessionHandle() {
    }

    /** What a session plays: its owner (the playing application), title, artist, state, times in ms and cover art. */
    public record Playback(String owner, String title, String artist, boolean playing, long durationMs,
                           long positionMs, byte[] artwork) {
    }

    /** The current media session, or null when there is none (always, here). */
    public static MediaSessionHandle current() {
        return null;
    }

    /** What the session plays now, or null when there is no session (always, here). */
    public static Playback read(MediaSessionHandle session) {
        return null;
    }

    /** Presses a media key (PREVIOUS, PLAY_PAUSE, NEXT) on the session; with no session (always, here) it goes nowhere. */
    public static void press(MediaSessionHandle session, String key) {
    }
}
