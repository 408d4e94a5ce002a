// Stand-in for the host (Minecraft): a score that can be read.
package net.minecraft;

public interface class_9013 {
    int score();

    static class_5250 method_55398(class_9013 score, class_9025 format) {
        if (score == null) {
            return new class_5250(new class_8828(""));
        }
        // Ignores any format the score itself carries, unlike the real method.
        return format.format(score.score());
    }
}
