// Stand-in for the host (Minecraft): the armor layer; holds its inner/outer (and baby) models, draws nothing.
package net.minecraft;

public class class_970<S extends class_10034, M extends class_572<S>, A extends class_572<S>> extends class_3887<S, M> {
    private final A innerModel;
    private final A outerModel;
    private final A babyInnerModel;
    private final A babyOuterModel;
    private final class_10197 equipmentRenderer;

    public class_970(class_3883<S, M> context, A innerModel, A outerModel, A babyInnerModel, A babyOuterModel,
            class_10197 equipmentRenderer) {
        super(context);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
        this.babyInnerModel = babyInnerModel;
        this.babyOuterModel = babyOuterModel;
        this.equipmentRenderer = equipmentRenderer;
    }

    /**
     * Draws nothing in this stub, unlike Minecraft's armor layer, which renders the entity's worn
     * armor here.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, S state, float limbAngle,
            float limbDistance) {
    }
}
