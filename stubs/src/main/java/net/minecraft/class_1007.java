// Stand-in for the host (Minecraft): the player renderer; a wide or slim player model, draws nothing.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        // The model gets an empty part (empty list and map), whereas the game builds the player
        // model from the context's model layer.
        super(context, new class_591(new class_630(List.of(), Map.of()), slim), 0.5F);
    }

    @Override
    public class_10055 method_55269() {
        return new class_10055();
    }

    @Override
    public void method_62354(class_742 player, class_10055 state, float tickDelta) {
        super.method_62354(player, state, tickDelta);
        state.field_53520 = player.method_52814();
        state.field_53528 = player.method_5628();
        state.field_53529 = player.method_7334().getName();
    }

    @Override
    public class_2960 method_3885(class_10055 state) {
        return state.field_53520.comp_1626();
    }
}
