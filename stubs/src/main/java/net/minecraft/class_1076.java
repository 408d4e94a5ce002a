// Stand-in for the host (Minecraft): language manager; lists the known languages and keeps the chosen code.
package net.minecraft;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class class_1076 {
    /**
     * A fixed three; Minecraft builds the language list from resource packs.
     */
    private final SortedMap<String, class_1077> languages = new TreeMap<>(Map.of(
            "en_us", new class_1077("US", "English", false),
            "ru_ru", new class_1077("Россия", "Русский", false),
            "uk_ua", new class_1077("Україна", "Українська", false)));
    private String language;

    public class_1076(String language) {
        this.language = language;
    }

    public SortedMap<String, class_1077> method_4665() {
        return languages;
    }

    public String method_4669() {
        return language;
    }

    public void method_4667(String language) {
        this.language = language;
    }
}
