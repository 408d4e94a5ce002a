// Stand-in for the host (Minecraft): random source.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43047() {
        Random random = new Random();
        return new class_5819() {
            @Override
            public float method_43057() {
                return random.nextFloat();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }

            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public void method_43052(long seed) {
                random.setSeed(seed);
            }
        };
    }

    float method_43057();

    double method_43058();

    int method_43048(int bound);

    void method_43052(long seed);
}
