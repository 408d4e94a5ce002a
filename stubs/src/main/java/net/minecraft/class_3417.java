// Stand-in for the host (Minecraft): sound event constants.
package net.minecraft;

public final class class_3417 {
    private static final class_5321<class_2378<class_3414>> REGISTRY = class_5321.ofRegistry(class_2960.method_60656("sound_event"));

    public static final class_6880.class_6883<class_3414> field_15015 = reference("ui.button.click");
    public static final class_3414 field_15134 = class_3414.method_47908(class_2960.method_60656("block.piston.extend"));
    public static final class_3414 field_15228 = class_3414.method_47908(class_2960.method_60656("block.piston.contract"));

    private class_3417() {
    }

    /**
     * Builds the entry without registering the sound in this stub, unlike Minecraft, which
     * registers each sound event.
     */
    private static class_6880.class_6883<class_3414> reference(String path) {
        class_2960 id = class_2960.method_60656(path);
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, id), class_3414.method_47908(id));
    }
}
