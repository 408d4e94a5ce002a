/*
 * Turns an owner class name, method name and descriptor into a MethodHandle and wraps it as a
 * Runnable or a Supplier. findHandle looks in a shared concurrent cache first and otherwise calls
 * resolveHandle, which loads the class and tries static, virtual and special lookups in turn
 * before falling back to reflection. Every failure, including failures when a wrapper is called,
 * is thrown again as an unchecked RuntimeException.
 */
package ru.seltaro.crystallvisual.chat2;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Invokes methods located by internal owner name, method name and descriptor.
 *
 * <p>Resolved method handles are cached by owner, name and descriptor.
 */
public final class MethodHandleInvoker {
    
    /**
     * Keys are owner + "#" + name + descriptor, for example "a/B#run()V".
     */
    private static final ConcurrentHashMap<String, MethodHandle> handleCache = new ConcurrentHashMap<>();
    
    private MethodHandleInvoker() {}
    
    /**
     * Resolves a usable class loader for runtime class lookup.
     *
     * <p>Prefers the loader that defined this class, then falls back to the
     * current thread context loader, and finally to the application loader.
     */
    private static ClassLoader resolveClassLoader() {
        // getClassLoader returns null for classes the bootstrap loader loads, which is why the
        // other loaders are kept as fallbacks.
        ClassLoader ownLoader = MethodHandleInvoker.class.getClassLoader();
        if (ownLoader != null) {
            return ownLoader;
        }
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            return contextLoader;
        }
        return ClassLoader.getSystemClassLoader();
    }

    /**
     * Only handles with no parameters are accepted, so a virtual method, whose handle takes the
     * receiver first, is rejected here.
     */
    public static Runnable createRunnable(String target, String name, String descriptor) {
        try {
            MethodHandle handle = findHandle(target, name, descriptor);
            if (handle.type().parameterCount() > 0) {
                throw new IllegalStateException(a.a.a.a.a.e.d(4090));
            }
            // Changing the type to ()void drops any return value, so invokeExact matches the
            // handle's type exactly.
            final MethodHandle boundHandle = handle.asType(MethodType.methodType(void.class));
            return () -> {
                try {
                    boundHandle.invokeExact();
                } catch (Throwable thrown) {
                    throw new RuntimeException(thrown);
                }
            };
        } catch (Throwable thrown) {
            // Also wraps the IllegalStateException above, so callers only ever see a
            // RuntimeException.
            throw new RuntimeException(thrown);
        }
    }
    
    /**
     * A one-parameter handle has reference bound to that parameter, either a receiver or a single
     * argument. A parameter of primitive type makes bindTo throw.
     */
    public static Supplier<?> createSupplier(String target, String name, String descriptor, Object reference) {
        try {
            MethodHandle handle = findHandle(target, name, descriptor);
            
            if (handle.type().parameterCount() == 1) {
                handle = handle.bindTo(reference);
            } else if (handle.type().parameterCount() != 0) {
                throw new IllegalStateException(a.a.a.a.a.e.d(4091));
            }
            
            // Changing the type to ()Object boxes primitive results, and a void method makes the
            // supplier return null.
            final MethodHandle boundHandle = handle.asType(MethodType.methodType(Object.class));
            
            return () -> {
                try {
                    return boundHandle.invokeExact();
                } catch (Throwable thrown) {
                    throw new RuntimeException(thrown);
                }
            };
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }
    
    /**
     * Two threads may both resolve the same key; putIfAbsent keeps only the first handle and both
     * threads return that one.
     */
    private static MethodHandle findHandle(String target, String name, String descriptor) throws Throwable {
        String key = target + "#" + name + descriptor;
        MethodHandle cached = handleCache.get(key);
        if (cached != null) return cached;
        
        MethodHandle handle = resolveHandle(target, name, descriptor);
        
        MethodHandle existing = handleCache.putIfAbsent(key, handle);
        return existing != null ? existing : handle;
    }
    
    private static MethodHandle resolveHandle(String target, String name, String descriptor) throws Throwable {
        ClassLoader cl = resolveClassLoader();
        // The owner is given with '/' separators, and initialize=true runs its static initializers
        // during lookup.
        Class<?> clazz = Class.forName(target.replace('/', '.'), true, cl);
        
        MethodType type = MethodType.fromMethodDescriptorString(descriptor, clazz.getClassLoader());
        // privateLookupIn gives private access to the target, but it throws if the caller's module
        // cannot get deep reflective access to it.
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(clazz, MethodHandles.lookup());
        
        // Lookups go in this order: static, virtual, then special (direct call with clazz as
        // caller); each miss falls through to the next.
        try {
            return lookup.findStatic(clazz, name, type);
        } catch (IllegalAccessException | NoSuchMethodException ignored) {
        }
        
        try {
            return lookup.findVirtual(clazz, name, type);
        } catch (IllegalAccessException | NoSuchMethodException ignored) {
        }
        
        try {
            return lookup.findSpecial(clazz, name, type, clazz);
        } catch (IllegalAccessException | NoSuchMethodException ignored) {
        }
        
        // getDeclaredMethod only searches methods declared on clazz itself, and its
        // NoSuchMethodException leaves this method as the final failure.
        Method reflectMethod = clazz.getDeclaredMethod(name, type.parameterArray());
        reflectMethod.setAccessible(true);
        return lookup.unreflect(reflectMethod);
    }
}
