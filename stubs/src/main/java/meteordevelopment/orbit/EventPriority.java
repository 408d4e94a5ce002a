// Stand-in for the Orbit event bus library: the usual handler priorities (higher runs first).
package meteordevelopment.orbit;

public final class EventPriority {
    public static final int HIGHEST = 200;
    public static final int HIGH = 100;
    public static final int MEDIUM = 0;
    public static final int LOW = -100;
    public static final int LOWEST = -200;

    private EventPriority() {
    }
}
