// Stand-in for the Orbit event bus library: an event that a handler can cancel; a cancelled event
// is not delivered to the handlers after it.
package meteordevelopment.orbit;

public interface ICancellable {
    void setCancelled(boolean cancelled);

    boolean isCancelled();

    default void cancel() {
        setCancelled(true);
    }
}
