// Stand-in for Minecraft's RandomSource (net.minecraft.util): a seeded random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Each source wraps one java.util.Random; the no-argument factory draws its seed from a fresh
 * Random.
 */
public interface RandomSource {
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();
    void m_188584_(long seed);

    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int m_188502_() { return r.nextInt(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public long m_188505_() { return r.nextLong(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
            public double m_188583_() { return r.nextGaussian(); }
            public void m_188584_(long s) { r.setSeed(s); }
        };
    }
}
