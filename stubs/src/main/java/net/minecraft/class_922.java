// Stand-in for the host (Minecraft): a living entity renderer; holds its model and feature layers, draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
        extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    protected final List<class_3887<S, M>> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    protected final boolean method_4046(class_3887<S, M> feature) {
        return features.add(feature);
    }

    public abstract class_2960 method_3885(S state);
}
