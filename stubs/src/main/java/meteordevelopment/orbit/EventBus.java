// Stand-in for the Orbit event bus library: a working bus. Posted events go to the @EventHandler
// methods of subscribed objects (static ones for subscribed classes) whose parameter type accepts
// the event, highest priority first; a cancelled ICancellable stops the delivery.
package meteordevelopment.orbit;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus implements IEventBus {
    private static final Method PRIVATE_LOOKUP_IN;

    static {
        try {
            PRIVATE_LOOKUP_IN = MethodHandles.class.getMethod("privateLookupIn", Class.class, MethodHandles.Lookup.class);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Map<String, LambdaFactory> lambdaFactories = new ConcurrentHashMap<>();
    /** Every subscribed handler, highest priority first; replaced whole on each change. */
    private volatile List<Listener> listeners = List.of();
    /** Handlers per posted event class, filled lazily; replaced by an empty map on each change. */
    private volatile Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();

    @Override
    public void registerLambdaFactory(String packagePrefix, LambdaFactory factory) {
        lambdaFactories.put(packagePrefix, factory);
    }

    @Override
    public <T> T post(T event) {
        List<Listener> targets = byEventClass.computeIfAbsent(event.getClass(), this::collect);
        for (Listener listener : targets) {
            listener.call(event);
            // Orbit clears the cancelled flag before delivering a cancellable event; this bus does
            // not. An event posted again after cancellation therefore stops after the first
            // handler unless that handler clears the flag.
            if (event instanceof ICancellable cancellable && cancellable.isCancelled()) {
                break;
            }
        }
        return event;
    }

    @Override
    public void subscribe(Object object) {
        add(object.getClass(), object, object);
    }

    @Override
    public void subscribe(Class<?> klass) {
        add(klass, null, klass);
    }

    @Override
    public synchronized void unsubscribe(Object object) {
        remove(object);
    }

    @Override
    public synchronized void unsubscribe(Class<?> klass) {
        remove(klass);
    }

    @Override
    public boolean isListening(Class<?> eventClass) {
        return !collect(eventClass).isEmpty();
    }

    private List<Listener> collect(Class<?> eventClass) {
        List<Listener> result = new ArrayList<>();
        for (Listener listener : listeners) {
            // Orbit delivers only to handlers whose parameter type is exactly the event's class.
            // Here handlers for any supertype or interface of the event receive it too.
            if (listener.eventType.isAssignableFrom(eventClass)) {
                result.add(listener);
            }
        }
        return List.copyOf(result);
    }

    private synchronized void add(Class<?> klass, Object target, Object key) {
        boolean wantStatic = target == null;
        List<Listener> next = new ArrayList<>(listeners);
        Set<String> seen = new HashSet<>();
        boolean changed = false;
        for (Class<?> c = klass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1
                        || Modifier.isStatic(method.getModifiers()) != wantStatic) {
                    continue;
                }
                // An annotated override in a subclass replaces the annotated method it overrides.
                if (!seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    continue;
                }
                if (contains(next, key, method)) {
                    continue;
                }
                Listener listener = new Listener(key, target, method, method.getParameterTypes()[0],
                        handler.priority(), invoker(c, method));
                int index = 0;
                while (index < next.size() && next.get(index).priority >= listener.priority) {
                    index++;
                }
                next.add(index, listener);
                changed = true;
            }
        }
        if (changed) {
            publish(next);
        }
    }

    private void remove(Object key) {
        List<Listener> next = new ArrayList<>(listeners);
        if (next.removeIf(listener -> listener.key == key)) {
            publish(next);
        }
    }

    private void publish(List<Listener> next) {
        listeners = List.copyOf(next);
        byEventClass = new ConcurrentHashMap<>();
    }

    private static boolean contains(List<Listener> list, Object key, Method method) {
        for (Listener listener : list) {
            if (listener.key == key && listener.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** A handle of type (Object target, Object event) void; target is ignored for static handlers. */
    private MethodHandle invoker(Class<?> owner, Method method) {
        try {
            MethodHandles.Lookup lookup = lookupFor(owner);
            MethodHandle handle;
            if (lookup != null) {
                handle = lookup.unreflect(method);
            } else {
                // Orbit refuses handlers from a package with no registered lambda factory; here
                // such handlers are made accessible by reflection instead.
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method);
            }
            if (Modifier.isStatic(method.getModifiers())) {
                handle = MethodHandles.dropArguments(handle, 0, Object.class);
            }
            return handle.asType(MethodType.methodType(void.class, Object.class, Object.class));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot access event handler " + method, e);
        }
    }

    /** The lookup from the factory registered for the longest matching package prefix, or null. */
    private MethodHandles.Lookup lookupFor(Class<?> owner) throws ReflectiveOperationException {
        String name = owner.getName();
        String best = null;
        for (String prefix : lambdaFactories.keySet()) {
            if (name.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : lambdaFactories.get(best).create(PRIVATE_LOOKUP_IN, owner);
    }

    private static final class Listener {
        final Object key;
        final Object target;
        final Method method;
        final Class<?> eventType;
        final int priority;
        final MethodHandle invoker;

        Listener(Object key, Object target, Method method, Class<?> eventType, int priority, MethodHandle invoker) {
            this.key = key;
            this.target = target;
            this.method = method;
            this.eventType = eventType;
            this.priority = priority;
            this.invoker = invoker;
        }

        void call(Object event) {
            try {
                invoker.invokeExact(target, event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }
}
