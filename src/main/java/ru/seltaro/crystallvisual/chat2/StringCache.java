/*
 * identity returns its argument as it is, null included.
 */
package ru.seltaro.crystallvisual.chat2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns strings unchanged.
 */
public final class StringCache {

    private static final Map cache = new ConcurrentHashMap();

    public static String identity(String s) {
        return s;
    }
}
