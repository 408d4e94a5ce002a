// Stand-in for the Orbit event bus library: a base class for cancellable events.
package meteordevelopment.orbit;

public class Cancellable implements ICancellable {
    private boolean cancelled;

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
