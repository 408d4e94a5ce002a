// Stand-in for the host (Minecraft): an options screen the mod tests for with instanceof; draws nothing.
package net.minecraft;

public class class_4288 extends class_437 {
    public class_4288(class_2561 title) {
        super(title);
    }
}
