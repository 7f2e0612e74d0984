// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public double m_188583_() { return r.nextGaussian(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public long m_188505_() { return r.nextLong(); }
        };
    }

    double m_188500_();
    float m_188501_();
    int m_188503_(int bound);
    double m_188583_();
    boolean m_188499_();
    long m_188505_();
}
