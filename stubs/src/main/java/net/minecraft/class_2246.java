// Stand-in for the host (Minecraft): the block kinds the mod names, one constant each.
package net.minecraft;

public final class class_2246 {
    /**
     * Every constant is a plain class_2248, so instanceof tests against block subclasses never
     * match them, while many of Minecraft's blocks are subclass instances.
     */
    public static final class_2248 field_10002 = new class_2248();
    public static final class_2248 field_10025 = new class_2248();
    public static final class_2248 field_10030 = new class_2248();
    public static final class_2248 field_10034 = new class_2248();
    public static final class_2248 field_10058 = new class_2248();
    public static final class_2248 field_10091 = new class_2248();
    public static final class_2248 field_10114 = new class_2248();
    public static final class_2248 field_10124 = new class_2248();
    public static final class_2248 field_10179 = new class_2248();
    public static final class_2248 field_10200 = new class_2248();
    public static final class_2248 field_10228 = new class_2248();
    public static final class_2248 field_10282 = new class_2248();
    public static final class_2248 field_10301 = new class_2248();
    public static final class_2248 field_10312 = new class_2248();
    public static final class_2248 field_10348 = new class_2248();
    public static final class_2248 field_10363 = new class_2248();
    public static final class_2248 field_10375 = new class_2248();
    public static final class_2248 field_10377 = new class_2248();
    public static final class_2248 field_10379 = new class_2248();
    public static final class_2248 field_10380 = new class_2248();
    public static final class_2248 field_10382 = new class_2248();
    public static final class_2248 field_10425 = new class_2248();
    public static final class_2248 field_10429 = new class_2248();
    public static final class_2248 field_10443 = new class_2248();
    public static final class_2248 field_10450 = new class_2248();
    public static final class_2248 field_10477 = new class_2248();
    public static final class_2248 field_10485 = new class_2248();
    public static final class_2248 field_10504 = new class_2248();
    public static final class_2248 field_10523 = new class_2248();
    public static final class_2248 field_10546 = new class_2248();
    public static final class_2248 field_10560 = new class_2248();
    public static final class_2248 field_10615 = new class_2248();
    public static final class_2248 field_22422 = new class_2248();
    public static final class_2248 field_27171 = new class_2248();
    public static final class_2248 field_28108 = new class_2248();
    public static final class_2248 field_37576 = new class_2248();
    public static final class_2248 field_43231 = new class_2248();

    private class_2246() {
    }
}
