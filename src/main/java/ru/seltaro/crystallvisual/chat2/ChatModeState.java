/*
 * The fields are static and shared across the client. mode and needsRefresh are volatile, so a
 * write is seen at once by other threads. The two flags are plain fields, so their setters and
 * readers need to run on the same thread. resetState and disableState both switch the state flag
 * off, and toggleState flips it.
 */
package ru.seltaro.crystallvisual.chat2;

/**
 * Shared state of the chat decoration: the server's chat mode, as ChatDecorator detects it from
 * chat text, and two render-scope flags. The state flag is on except while the chat or the own
 * nametag renders; the default flag is on only while a text field renders.
 */
public final class ChatModeState {
    public enum ChatMode { PLAIN, COMPACT, BRACKETED }

    /**
     * Stays PLAIN until setMode is called.
     */
    private static volatile ChatMode mode = ChatMode.PLAIN;
    private static volatile boolean needsRefresh;
    private static boolean stateEnabled = true;
    private static boolean defaultActive;

    private ChatModeState() {
    }

    public static ChatMode getMode() {
        return mode;
    }

    public static void setMode(ChatMode newMode) {
        mode = newMode;
    }

    public static void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    /**
     * Has the same effect as disableState.
     */
    public static void resetState() {
        stateEnabled = false;
    }

    public static void enableState() {
        stateEnabled = true;
    }

    public static boolean isStateEnabled() {
        return stateEnabled;
    }

    public static void disableState() {
        stateEnabled = false;
    }

    /**
     * Two calls in a row leave the flag as it was.
     */
    public static void toggleState() {
        stateEnabled = !stateEnabled;
    }

    /**
     * Reads the default flag, not the state flag.
     */
    public static boolean isStateActive() {
        return defaultActive;
    }

    public static void activateDefault() {
        defaultActive = true;
    }

    public static void deactivateDefault() {
        defaultActive = false;
    }
}
