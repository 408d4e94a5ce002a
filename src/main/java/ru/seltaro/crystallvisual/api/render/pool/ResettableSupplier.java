package ru.seltaro.crystallvisual.api.render.pool;

public abstract class ResettableSupplier<T> {
    /**
     * reset() runs before subclass field initializers, so those initializers can overwrite what
     * reset set.
     */
    public ResettableSupplier() {
        reset();
    }

    // Builds the current value, then resets state for the next use
    public final T get() {
        // If create throws, reset is skipped and the state set so far carries into the next get.
        T r = createState();
        reset();
        return r;
    }

    protected abstract void reset();

    protected abstract T createState();
}
