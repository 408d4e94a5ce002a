// Stand-in for the host (Minecraft): entity render dispatcher; holds camera, options and rotation; a player renderer for players, a plain one for the rest.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    public class_4184 field_4686 = new class_4184();
    public final class_315 field_4692;
    private Quaternionf rotation = new Quaternionf();
    private final class_1007 playerRenderer = new class_1007(new class_5617.class_5618(), false);
    private final Plain plainRenderer = new Plain();

    public class_898(class_315 options) {
        this.field_4692 = options;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        if (entity instanceof class_742) {
            return (class_897<? super T, ?>) (class_897<?, ?>) playerRenderer;
        }
        // Every non-player entity gets this renderer, which draws nothing; the real dispatcher
        // picks one per entity type.
        return plainRenderer;
    }

    public void method_24196(Quaternionf rotation) {
        this.rotation = rotation;
    }

    public Quaternionf method_24197() {
        return rotation;
    }

    /** The renderer for entities without a model of their own here. */
    private static final class Plain extends class_897<class_1297, class_10017> {
        Plain() {
            super(new class_5617.class_5618());
        }

        @Override
        public class_10017 method_55269() {
            return new class_10017();
        }
    }
}
