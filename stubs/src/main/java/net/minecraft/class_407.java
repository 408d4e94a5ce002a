// Stand-in for the host (Minecraft): confirm-link screen; keeps the link, opens nothing.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import java.net.URI;

public class class_407 extends class_410 {
    private final String link;

    public class_407(BooleanConsumer callback, String link) {
        super(callback, class_2561.method_43470(link), class_2561.method_43470(link), class_2561.method_43473(), class_2561.method_43473());
        this.link = link;
    }

    public static void method_61033(class_437 parent, URI uri) {
        class_310 client = class_310.method_1551();
        // Either answer only reopens the parent in this stub, unlike Minecraft's screen, which
        // also opens the link when it is confirmed.
        client.method_1507(new class_407(confirmed -> client.method_1507(parent), uri.toString()));
    }
}
