// Stand-in for the host (Minecraft): yes/no confirm screen; keeps its texts and hands the answer to its callback.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
    protected final BooleanConsumer field_2403;
    private final class_2561 message;
    protected final class_2561 field_2402;
    protected final class_2561 field_2399;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
        super(title);
        this.field_2403 = callback;
        this.message = message;
        this.field_2402 = yesText;
        this.field_2399 = noText;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            field_2403.accept(false);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
