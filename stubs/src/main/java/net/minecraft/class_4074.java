// Stand-in for the host (Minecraft): status effect icons; one sprite per effect id from its own atlas.
package net.minecraft;

public class class_4074 {
    private final class_1059 atlas = new class_1059(class_2960.method_60656("textures/atlas/mob_effects.png"));

    public class_1058 method_18663(class_6880<class_1291> effect) {
        class_2960 id = effect.method_40230().map(class_5321::method_29177).orElse(class_2960.method_60656("missingno"));
        return atlas.method_4608(id);
    }
}
