package com.dorlelia.client;

/** Buddha/God fruit halo + mandorla shapes. */
public final class BuddhaGeo {
    private BuddhaGeo() {}

    /** Slowly spinning square halo quad of half-size r. */
    public static void halo(Geo g, float ang, float r) {
        // Push and pop must stay paired.
        g.push().rotZ(ang * 0.01f);
        g.quad(9,
                Geo.v(-r, -r, 0), Geo.v(r, -r, 0), Geo.v(r, r, 0), Geo.v(-r, r, 0),
                0, 0, 1, 1, Geo.argb(1f, 0xFFFFFF), true);
        g.pop();
    }

    /** Counter-spinning mandorla quad of half-size h with a pulsing warm tint. */
    public static void mandorla(Geo g, float ang, float h) {
        // This turns opposite to the halo at 0.4 times its rate.
        g.push().rotZ(-ang * 0.004f);
        // b stays within 0.5..1.
        float b = 0.75f + 0.25f * (float) Math.sin(ang * 0.08);
        // Each channel stays below 256, so the shifted fields never overlap. At b = 1 the colour
        // is 0x705224.
        int col = ((int) (112 * b) << 16) | ((int) (82 * b) << 8) | (int) (36 * b);
        g.quad(9,
                Geo.v(-h, -h, 0), Geo.v(h, -h, 0), Geo.v(h, h, 0), Geo.v(-h, h, 0),
                0, 0, 1, 1, Geo.argb(1f, col), true);
        g.pop();
    }
}
