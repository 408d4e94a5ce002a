// Stand-in for the host (Minecraft): in-game HUD; holds the chat and boss bar HUDs, draws nothing.
package net.minecraft;

public class class_329 {
    private final class_310 field_2035;
    private final class_338 field_2021;
    private final class_337 field_2030;

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.field_2021 = new class_338(client);
        this.field_2030 = new class_337(client);
    }

    public class_338 method_1743() {
        return field_2021;
    }

    public class_337 method_1740() {
        return field_2030;
    }

    /** A scoreboard sidebar row (mixin target). */
    public record class_9016(class_2561 comp_2127, class_2561 comp_2128, int scoreWidth) {
    }
}
