/*
 * Adjusts another mod through reflection, but only when PlatformServices reports its mod id as
 * loaded. tick registers a predicate on that mod's singleton instance, retrying on each tick until
 * the call succeeds. withBlockEntityFrustumCullingDisabled runs a supplier with one boolean config
 * field forced to false and then restores it. Reflected fields are cached in volatile statics
 * shared by both paths.
 */
package ru.seltaro.crystallvisual.punchy.compat.entityculling;

import strings.StringDecoder;

import java.lang.reflect.Field;

import ru.seltaro.crystallvisual.punchy.platform.PlatformServices;

public final class EntityCullingCompat {
    private static final String MOD_ID = StringDecoder.decode(3367);
    private static final String MOD_BASE = StringDecoder.decode(3364);
    private static volatile boolean initialized;
    private static volatile boolean applied;
    private static volatile boolean loaded;
    private static volatile Field configField;
    private static volatile Field frustumField;

    private EntityCullingCompat() {
    }

    public static void tick() {
        if (applied) {
            return;
        }
        if (!ensureLoaded()) {
            // Also marks the work done when the mod is absent, so later ticks return at once.
            applied = true;
            return;
        }
        // applied stays false if this attempt fails, so it is repeated on the next tick.
        tryWhitelistEnchantingTable();
    }

    public static <T> T withBlockEntityFrustumCullingDisabled(java.util.function.Supplier<T> action) {
        if (action == null) {
            return null;
        }
        if (!ensureLoaded()) {
            return action.get();
        }
        try {
            Object config = resolveConfig();
            if (config == null) {
                return action.get();
            }
            Field frustumField = resolveFrustumField(config);
            if (frustumField == null) {
                return action.get();
            }
            boolean prev = frustumField.getBoolean(config);
            // The flag is already false, so the field is not written.
            if (!prev) {
                return action.get();
            }
            // Temporarily disable the flag and restore it afterwards
            frustumField.setBoolean(config, false);
            try {
                return action.get();
            } finally {
                // Restores the earlier value, which is always true here, even if the action
                // throws.
                frustumField.setBoolean(config, prev);
            }
        } catch (Throwable t) {
            return action.get();
        }
    }

    private static void tryWhitelistEnchantingTable() {
        try {
            Class<?> baseClass = Class.forName(MOD_BASE);
            Field inst = baseClass.getField(StringDecoder.decode(3365));
            Object base = inst.get(null);
            // Returning before applied is set means the registration is tried again next tick.
            if (base == null) {
                return;
            }
            java.lang.reflect.Method m = baseClass.getMethod(StringDecoder.decode(3366), java.util.function.Function.class);
            // Accepts only non-null block entities whose runtime class name ends with one of two
            // suffixes.
            java.util.function.Function<Object, Boolean> checker = blockEntity -> {
                if (blockEntity == null) {
                    return false;
                }
                String cls = blockEntity.getClass().getName();
                return cls.endsWith(StringDecoder.decode(3369)) || cls.endsWith(StringDecoder.decode(3370));
            };
            m.invoke(base, checker);
            applied = true;
        } catch (Throwable ignored) {
        }
    }

    private static boolean ensureLoaded() {
        if (!initialized) {
            // The mod query runs on the first call only; its answer is reused afterwards.
            initialized = true;
            loaded = PlatformServices.modInfo.isModLoaded(MOD_ID);
        }
        return loaded;
    }

    private static Object resolveConfig() throws ReflectiveOperationException {
        Class<?> baseClass = Class.forName(MOD_BASE);
        Field inst = baseClass.getField(StringDecoder.decode(3365));
        Object base = inst.get(null);
        if (base == null) {
            return null;
        }
        Field cfg = configField;
        if (cfg == null) {
            // Looked up on the base class's superclass and cached; the instance and the config
            // value are still read fresh on each call.
            cfg = baseClass.getSuperclass().getField(StringDecoder.decode(235));
            configField = cfg;
        }
        return cfg.get(base);
    }

    private static Field resolveFrustumField(Object config) throws ReflectiveOperationException {
        if (config == null) {
            return null;
        }
        Field f = frustumField;
        if (f == null) {
            // Cached from the first config object's class and reused for every later config.
            f = config.getClass().getField(StringDecoder.decode(3368));
            frustumField = f;
        }
        return f;
    }
}
