// Stand-in for the host (Minecraft): resource pack manager; holds the known profiles (none on disk here) and the enabled ids in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_3283 {
    private final Map<String, class_3288> profiles = new LinkedHashMap<>();
    private final List<String> enabled = new ArrayList<>();

    /** Rescans the packs: drops enabled ids whose profile is gone. */
    public void method_14445() {
        // No profiles are ever found here, while Minecraft's rescan asks its pack providers for
        // profiles.
        enabled.removeIf(id -> !profiles.containsKey(id));
    }

    /** Every known profile. */
    public Collection<class_3288> method_14441() {
        return new ArrayList<>(profiles.values());
    }

    /** The enabled profiles, bottom first. */
    public Collection<class_3288> method_14444() {
        List<class_3288> result = new ArrayList<>();
        for (String id : enabled) {
            class_3288 profile = profiles.get(id);
            if (profile != null) {
                result.add(profile);
            }
        }
        return result;
    }

    /** The enabled ids, bottom first. */
    public Collection<String> method_29210() {
        return new ArrayList<>(enabled);
    }

    /** Enables exactly these ids, in this order; unknown ids are skipped. */
    public void method_14447(Collection<String> ids) {
        // Required profiles are not added back here, unlike Minecraft, which always keeps them
        // enabled.
        enabled.clear();
        for (String id : ids) {
            if (profiles.containsKey(id) && !enabled.contains(id)) {
                enabled.add(id);
            }
        }
    }
}
