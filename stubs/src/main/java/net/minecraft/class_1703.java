// Stand-in for the host (Minecraft): a container's screen handler; holds its slots and sync id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public int field_7763;
}
