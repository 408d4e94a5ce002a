// Stand-in for Mojang's DataFixerUpper: the result of encoding or decoding, a value or an error.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final Supplier<String> error;

    private DataResult(R result, Supplier<String> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /** The error message, empty on success. */
    public Optional<String> error() {
        // Gives the message text; DataFixerUpper's error() gives an error object whose message()
        // holds it.
        return error == null ? Optional.empty() : Optional.of(error.get());
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + result + "]" : "DataResult.Error[" + error.get() + "]";
    }
}
