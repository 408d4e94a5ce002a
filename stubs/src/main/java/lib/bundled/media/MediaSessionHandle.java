// Stand-in for the bundled native media library: a handle to the operating system's media session.
// There is no such session here, so none is ever reported.
package lib.bundled.media;

public final class MediaSessionHandle {
    private MediaSessionHandle() {
    }

    /** The current media session, or null when there is none (always, here). */
    public static MediaSessionHandle current() {
        return null;
    }
}
