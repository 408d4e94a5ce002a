// Stand-in for the host (Minecraft): resource-loading overlay; holds the reload it watches and its timers, draws nothing.
package net.minecraft;

import java.util.Optional;
import java.util.function.Consumer;

public class class_425 extends class_4071 {
    private final class_310 field_18217;
    private final class_4011 field_17767;
    private final Consumer<Optional<Throwable>> field_18218;
    private final boolean field_18219;
    private float field_17770;
    private long field_17771 = -1L;
    private long field_18220 = -1L;

    public class_425(class_310 client, class_4011 reload, Consumer<Optional<Throwable>> exceptionHandler, boolean reloading) {
        this.field_18217 = client;
        this.field_17767 = reload;
        this.field_18218 = exceptionHandler;
        this.field_18219 = reloading;
    }
}
