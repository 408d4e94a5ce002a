/*
 * Gathers the Setting fields of an object by reflection into a list the caller supplies, so owners
 * need not add each setting by hand.
 */
package ru.seltaro.crystallvisual.api.setting;

import java.lang.reflect.Field;
import java.util.List;

import ru.seltaro.crystallvisual.CrystallVisual;

import strings.StringDecoder;

public final class SettingCollector {
    private SettingCollector() {
    }

    /**
     * Reads only the fields declared on the owner's own runtime class, not inherited ones. Null
     * fields and settings already in the list are skipped. A field that cannot be read is logged
     * with ownerId and its name, and the remaining fields are still processed.
     */
    public static void collectSettings(Object owner, List<Setting<?>> settings, String ownerId) {
        if (owner == null || settings == null) return;

        for (Field field : owner.getClass().getDeclaredFields()) {
            if (!Setting.class.isAssignableFrom(field.getType())) continue;

            try {
                field.setAccessible(true);
                Setting<?> setting = (Setting<?>) field.get(owner);
                if (setting != null && !settings.contains(setting)) {
                    settings.add(setting);
                }
            } catch (ReflectiveOperationException exception) {
                CrystallVisual.LOGGER.warn(StringDecoder.decode(217), ownerId, field.getName(), exception);
            }
        }
    }
}
