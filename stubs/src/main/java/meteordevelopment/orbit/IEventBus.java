// Stand-in for the Orbit event bus library: the bus interface the mod posts its events through.
package meteordevelopment.orbit;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface IEventBus {
    /**
     * Registers how to get a private lookup for classes whose name starts with packagePrefix.
     * The factory is called with {@code MethodHandles.privateLookupIn(Class, Lookup)} as a
     * reflected method and the class that declares the handlers.
     */
    void registerLambdaFactory(String packagePrefix, LambdaFactory factory);

    /** Delivers event to every matching handler, highest priority first; returns event. */
    <T> T post(T event);

    /** Subscribes the instance {@link EventHandler} methods of object (and its superclasses). */
    void subscribe(Object object);

    /** Subscribes the static {@link EventHandler} methods of klass (and its superclasses). */
    void subscribe(Class<?> klass);

    void unsubscribe(Object object);

    void unsubscribe(Class<?> klass);

    /** True when some subscribed handler would receive an event of this class. */
    boolean isListening(Class<?> eventClass);

    @FunctionalInterface
    interface LambdaFactory {
        MethodHandles.Lookup create(Method lookupInMethod, Class<?> klass)
                throws InvocationTargetException, IllegalAccessException;
    }
}
