// Stand-in for the host (Minecraft): a vanilla screen the project only recognises (instanceof); no content.
package net.minecraft;

public class class_426 extends class_437 {
    public class_426(class_2561 title) {
        super(title);
    }
}
