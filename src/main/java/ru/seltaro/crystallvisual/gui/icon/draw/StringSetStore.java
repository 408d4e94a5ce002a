/*
 * Keeps an insertion-ordered set of distinct, trimmed strings, persisted one per line in a file
 * under the Fabric config directory. Every public method first calls `load`, which reads the file
 * once per process. `toggle` and `remove` write the whole set back after any change.
 */
package ru.seltaro.crystallvisual.gui.icon.draw;

import strings.StringDecoder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import ru.seltaro.crystallvisual.CrystallVisual;

public final class StringSetStore {

	private static final Set<String> entries = new LinkedHashSet<>();
	private static boolean loaded;

	private StringSetStore() {
	}

	private static Path configPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(StringDecoder.decode(3797));
	}

	/**
	 * The `loaded` flag is set before reading, so a failed read is logged once and not retried.
	 * Later calls then work on whatever entries were read.
	 */
	private static synchronized void load() {
		if (loaded) return;
		loaded = true;
		try {
			Path p = configPath();
			if (Files.exists(p)) {
				for (String line : Files.readAllLines(p)) {
					String trimmed = line.trim();
					// Lines are trimmed and blank lines skipped. Repeated lines collapse into one
					// entry because the store is a set.
					if (!trimmed.isEmpty()) entries.add(trimmed);
				}
			}
		} catch (Exception e) {
			CrystallVisual.LOGGER.warn(StringDecoder.decode(3798), e);
		}
	}

	private static void save() {
		try {
			// Rewrites the whole file from a snapshot of the set, in insertion order.
			Files.write(configPath(), new ArrayList<>(entries));
		} catch (Exception e) {
			CrystallVisual.LOGGER.warn(StringDecoder.decode(3799), e);
		}
	}

	public static boolean contains(String value) {
		load();
		return value != null && entries.contains(value);
	}

	public static void toggle(String value) {
		if (value == null) return;
		load();
		// If the value was present it is removed, otherwise it is appended. Either way the file is
		// rewritten.
		if (!entries.remove(value)) entries.add(value);
		save();
	}

	public static void remove(String value) {
		if (value == null) return;
		load();
		// The file is written only when something was actually removed.
		if (entries.remove(value)) save();
	}

	public static List<String> getAll() {
		load();
		// Returns a copy, so callers can't change the stored set through it.
		return new ArrayList<>(entries);
	}
}
