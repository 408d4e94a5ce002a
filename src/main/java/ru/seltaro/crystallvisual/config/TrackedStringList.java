/*
 * Wraps a CopyOnWriteArrayList of strings with a counter raised by each add, each removal that
 * finds its entry and each clear of a non-empty list, so callers can compare getVersion() values
 * to notice changes.
 */
package ru.seltaro.crystallvisual.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

public class TrackedStringList {

    @Getter
    private final List<String> entries = new CopyOnWriteArrayList<>();

    private final AtomicInteger modCount = new AtomicInteger();

    public int getVersion() {
        return modCount.get();
    }

    public void add(String entry) {
        // Empty strings are ignored and change no version; duplicates are kept.
        if (!entry.isEmpty()) {
            entries.add(entry);
            modCount.incrementAndGet();
        }
    }

    public void remove(String entry) {
        if (entries.remove(entry)) {
            modCount.incrementAndGet();
        }
    }

    public void clear() {
        if (entries.isEmpty()) return;
        entries.clear();
        modCount.incrementAndGet();
    }

    public boolean contains(String entry) {
        return entries.contains(entry);
    }

    public boolean containsIgnoreCase(String name) {
        // Null never matches; otherwise any entry equal ignoring case does.
        if (name == null) return false;
        for (String entry : entries) {
            if (entry.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
