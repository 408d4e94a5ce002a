// Stand-in for the host (Minecraft): a scoreboard score (mixin target only; the project calls no member).
package net.minecraft;

public class class_267 {
}
