// Stand-in for the host (Minecraft): the dropped-item renderer; draws nothing.
package net.minecraft;

public class class_916 extends class_897<class_1542, class_10039> {
    private final class_5819 field_4725 = class_5819.method_43047();

    public class_916(class_5617.class_5618 context) {
        super(context);
        this.shadowRadius = 0.15F;
        this.shadowOpacity = 0.75F;
    }

    @Override
    public class_10039 method_55269() {
        return new class_10039();
    }
}
