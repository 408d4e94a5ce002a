// Stand-in for the host (Minecraft): chat screen; holds its input field, sends nothing.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalChatText;
    protected class_342 field_2382;

    public class_408(String originalChatText) {
        super(class_2561.method_43473());
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43473());
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
    }
}
