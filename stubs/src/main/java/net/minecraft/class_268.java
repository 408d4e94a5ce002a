// Stand-in for the host (Minecraft): scoreboard team; holds its colour.
package net.minecraft;

public class class_268 {
    private final class_124 color;

    public class_268(class_124 color) {
        this.color = color;
    }

    public class_124 method_1202() {
        return color;
    }

    public static class_5250 method_1142(class_268 team, class_2561 name) {
        // Unlike the game, the team is ignored and this gives a plain copy of the name; the game
        // adds the team's prefix, suffix and colour.
        return name.method_27661();
    }
}
