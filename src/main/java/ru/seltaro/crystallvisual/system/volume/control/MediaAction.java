/*
 * MediaBridge.sendAction passes each constant's name to the media library as a string, so renaming
 * a constant changes what is sent.
 */
package ru.seltaro.crystallvisual.system.volume.control;

/**
 * The buttons sent to the operating system's media session.
 */
public enum MediaAction {
    PREVIOUS,
    PLAY_PAUSE,
    NEXT
}
