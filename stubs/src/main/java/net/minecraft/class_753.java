// Stand-in for the host (Minecraft): the six faces of a unit cube with their four corners, counter-clockwise seen from outside.
package net.minecraft;

public enum class_753 {
    DOWN("WDS", "WDN", "EDN", "EDS"),
    UP("WUN", "WUS", "EUS", "EUN"),
    NORTH("EUN", "EDN", "WDN", "WUN"),
    SOUTH("WUS", "WDS", "EDS", "EUS"),
    WEST("WUN", "WDN", "WDS", "WUS"),
    EAST("EUS", "EDS", "EDN", "EUN");

    private final class_755[] corners;

    /** Each corner is written as three letters: W or E, D or U, N or S. */
    class_753(String... corners) {
        this.corners = new class_755[corners.length];
        for (int i = 0; i < corners.length; i++) {
            String c = corners[i];
            this.corners[i] = new class_755(
                    c.charAt(0) == 'W' ? class_754.field_3967 : class_754.field_3970,
                    c.charAt(1) == 'D' ? class_754.field_3968 : class_754.field_3971,
                    c.charAt(2) == 'N' ? class_754.field_3969 : class_754.field_3972);
        }
    }

    public static class_753 method_3163(class_2350 direction) {
        if (direction.method_10164() != 0) {
            return direction.method_10164() < 0 ? DOWN : UP;
        }
        if (direction.method_10165() != 0) {
            return direction.method_10165() < 0 ? NORTH : SOUTH;
        }
        return direction.method_10148() < 0 ? WEST : EAST;
    }

    public class_755 method_3162(int index) {
        return corners[index];
    }

    /** Which side of the cube a corner coordinate lies on: the low or the high one, per axis. */
    public enum class_754 {
        field_3967,
        field_3970,
        field_3968,
        field_3971,
        field_3969,
        field_3972
    }

    /** One corner: a side per axis. */
    public static final class class_755 {
        public final class_754 field_3975;
        public final class_754 field_3974;
        public final class_754 field_3973;

        class_755(class_754 x, class_754 y, class_754 z) {
            this.field_3975 = x;
            this.field_3974 = y;
            this.field_3973 = z;
        }
    }
}
