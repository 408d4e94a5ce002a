// Stand-in for the host (Minecraft): score text content; holds the holder (selector or name) and the objective.
package net.minecraft;

import com.mojang.datafixers.util.Either;

public record class_2578(Either<?, String> comp_3078, String comp_3079) implements class_7417 {
}
