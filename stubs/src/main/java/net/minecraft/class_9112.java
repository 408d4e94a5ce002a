// Stand-in for the host (Minecraft): cookies kept across a server transfer, by id.
package net.minecraft;

import java.util.Map;

public record class_9112(Map<class_2960, byte[]> cookies) {
}
