/*
 * Turns a numeric tag and a parameter array into geometry for five cosmic effects by pushing
 * ellipsoids, ribbons, tubes, annuli, quads and sparkles into a shared Geo builder. draw selects a
 * drawing method by tag, reads that method's arguments from fixed slots of m starting at index 3,
 * and passes partialTick on as the time value t that drives all animation. Galaxy and GodMoon wrap
 * rotated geometry in g.push()/g.pop() so their frames do not leak into later drawing. The star
 * helper supplies random star colours and advances the Random it is given, so its call order
 * shapes every later draw from that generator.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/**
 * Cosmic effects: StarFist, Galaxy, Flow, GodMoon and Crescent, drawn from the
 * numeric parameters of a GeoId.
 */
public final class CosmicGeo {
    /**
     * Tag values matching the literal cases handled in draw; the switch uses the numbers directly,
     * so both must change together.
     */
    public static final int STARFIST = 44;
    public static final int GALAXY = 45;
    public static final int FLOW = 49;
    public static final int GODMOON = 50;
    public static final int CRESCENT = 51;

    private CosmicGeo() {}

    /** Draws the cosmic GeoIds. Returns true if drawn. */
    public static boolean draw(Geo g, int tag, int frame, int total, double[] m, float partialTick) {
        // Each case casts doubles from m to floats. Slot counts differ: StarFist reads m[3..7],
        // Galaxy m[3..8], Flow m[3..4], GodMoon m[3..5] plus a vector built by AwGeo.rel from
        // index 6, Crescent m[3..10].
        switch (tag) {
            case 44 -> {
                // StarFist: fist with glowing star-dust shells and an optional comet tail.
                float reach = (float) m[3], spread = (float) m[7];
                starFist(g, reach, Geo.v(m[4], m[5], m[6]), spread, partialTick);
            }
            case 45 -> galaxy(g, (float) m[3], (float) m[4], Geo.v(m[5], m[6], m[7]), (float) m[8], partialTick);
            case 49 -> flow(g, (float) m[3], (float) m[4], partialTick);
            case 50 -> godMoon(g, (float) m[3], (float) m[4], (float) m[5], AwGeo.rel(m, 6), partialTick);
            case 51 -> crescent(g, (float) m[3], Geo.v(m[4], m[5], m[6]), Geo.v(m[7], m[8], m[9]), (float) m[10], partialTick);
            // Unknown tags draw nothing and report false, so the caller can tell the tag was not
            // handled here.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Picks hue in 0.55–0.80 and saturation in 0.15–0.45 at full value, consuming two floats from
     * r, which moves every later draw from the same generator.
     */
    static int star(Random r) {
        return CrystalGeo.hsv(0.55f + r.nextFloat() * 0.25f, 0.15f + 0.3f * r.nextFloat(), 1f);
    }

    static void starFist(Geo g, float reach, Vector3f dir, float spread, float t) {
        // A reach under 0.02 skips the whole effect, fist included.
        if (reach < 0.02f) return;
        // A near-zero direction falls back to +Z so normalize never divides by zero.
        Vector3f d = dir.lengthSquared() < 1e-6f ? Geo.v(0, 0, 1) : new Vector3f(dir).normalize();
        ShapeGeo.fist(g, d, reach, null, 0f, 7, t);
        // Luminous dust-star shells around the fist
        g.ellipsoid(34, Geo.v(0, 0, 0), reach * 0.62f, reach * 0.55f, reach * 0.6f, 8, 12, 0, 0, 1, 1, Geo.argb(0.35f, 0x6A4AE0));
        g.ellipsoid(34, Geo.v(0, 0, 0), reach * 0.95f, reach * 0.9f, reach * 0.95f, 8, 12, 0, 0, 1, 1, Geo.argb(0.12f, 0x8A6AFF));
        // Seeded from t and reach, so dust positions hold still between integer steps of t*0.5 and
        // then jump; e.g. t=3.9 and reach=1.234 give seed 1+123=124.
        Random r = new Random((long) (t * 0.5f) + (long) (reach * 100));
        for (int i = 0; i < 7; i++) {
            // Gaussian offsets scaled by 0.3*reach cluster the seven sparkles around the origin,
            // with sizes from 0.12 to 0.27 of reach.
            Vector3f p = Geo.v(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).mul(reach * 0.3f);
            CrystalGeo.sparkle(g, p, reach * (0.12f + 0.15f * r.nextFloat()), 0.95f, star(r));
        }
        // Comet tail streaming behind the punch motion
        if (spread > 0.05f) {
            // The tail runs opposite the punch direction, from the origin out to spread along -d.
            Vector3f back = new Vector3f(d).mul(-1);
            int n = 8;
            Vector3f[] pts = new Vector3f[n]; float[] wid = new float[n];
            for (int i = 0; i < n; i++) {
                float u = i / (float) (n - 1);
                pts[i] = new Vector3f(back).mul(spread * u);
                // Width tapers linearly from 0.58*reach at the fist to 0.03*reach at the tip; the
                // 0.03 floor keeps the last segment from vanishing.
                wid[i] = reach * (0.55f * (1 - u) + 0.03f);
            }
            g.crossRibbon(34, pts, wid, AwGeo.perp(back), 0, 1, 0, 1, Geo.argb(0.55f, 0x7A5AF0));
            // A second, narrower constant-width ribbon along the same points forms the bright
            // centre of the tail.
            g.crossRibbon(34, pts, AwGeo.fill(n, reach * 0.12f), AwGeo.perp(back), 0, 1, 0, 1, Geo.argb(0.8f, 0xE8E0FF));
            for (int i = 0; i < 6; i++) {
                Vector3f sp = new Vector3f(back).mul(spread * r.nextFloat()).add(Geo.v(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).mul(reach * 0.3f));
                CrystalGeo.sparkle(g, sp, reach * 0.15f, 0.8f, star(r));
            }
        }
    }

    static void galaxy(Geo g, float span, float collapse, Vector3f spinVec, float charge, float t) {
        if (span < 0.05f) return;
        // collapse is clamped to 0..1 because it drives radius, spin rate and winding; charge is
        // used unclamped.
        float col = Math.max(0, Math.min(1, collapse));
        // A near-zero spin vector falls back to +Y as the galaxy axis.
        Vector3f ax = spinVec.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(spinVec).normalize();
        // Spin rate grows with the square of collapse: 0.006 rad per unit of t when col=0, 0.056
        // when col=1.
        g.push().frame(Geo.v(0, 0, 0), ax, AwGeo.perp(ax)).rotZ(t * (0.006f + 0.05f * col * col)); // accelerating spin

        // Arms shrink as the galaxy collapses; at col=1 they reach only 0.12*span.
        float armR = span * (1f - 0.88f * col);
        // Example: span 10, charge 1, col 0 gives a core of 10*0.085 = 0.85.
        float coreSize = span * (0.045f + 0.04f * charge + 0.08f * col);

        // Nucleus, its glow and a faint flat disc.
        g.ellipsoid(34, Geo.v(0, 0, 0), coreSize, coreSize, coreSize * 0.7f, 10, 14, 0, 0, 1, 1,
                Geo.argb(1.0f, 0xFFFAF0));
        g.ellipsoid(34, Geo.v(0, 0, 0), coreSize * 3.0f, coreSize * 3.0f, coreSize * 1.3f, 10, 14, 0, 0, 1, 1,
                Geo.argb(0.35f + 0.35f * charge, 0xFFD8A8));
        g.ellipsoid(34, Geo.v(0, 0, 0), armR * 0.3f, armR * 0.3f, armR * 0.08f, 10, 16, 0, 0, 1, 1,
                Geo.argb(0.10f, 0xE0B8FF));

        // Spiral arms = ribbon sweeps, each tapering outward, with a dense star-band along the arm.
        int arms = 3, segs = 22;
        // A fixed seed makes the star bands and the star field identical every frame; only
        // rotation and twinkle change with t.
        Random narm = new Random(1234);
        for (int a = 0; a < arms; a++) {
            Vector3f[] pts = new Vector3f[segs]; float[] wid = new float[segs];
            for (int s = 0; s < segs; s++) {
                float u = s / (float) (segs - 1);
                // Each arm starts 2π/3 from the previous one and winds 3.4 radians over its
                // length, up to 9.4 radians when fully collapsed.
                double ang = a * Math.PI * 2 / arms + u * (3.4 + 6.0f * col);
                // Radius runs from 0.08*armR at the centre to armR at the tip.
                double rr = armR * (0.08 + 0.92 * u);
                pts[s] = Geo.v(Math.cos(ang) * rr, Math.sin(ang) * rr, 0);
                wid[s] = armR * (0.045f * (1f - u * 0.6f) + 0.006f);
            }
            g.crossRibbon(34, pts, wid, Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.22f, 0xE8E4FF));
            // star band: clusters of tiny motes riding the arm
            for (int s = 0; s < 50; s++) {
                // Random u places the mote anywhere along the arm, using the same angle and radius
                // formulas as the ribbon so motes sit on it.
                float u = narm.nextFloat();
                double ang = a * Math.PI * 2 / arms + u * (3.4 + 6.0f * col) + narm.nextGaussian() * 0.06;
                float rr = armR * (0.08f + 0.92f * u);
                float w = armR * (0.06f + 0.08f * narm.nextFloat()) * (1 - u * 0.4f);
                Vector3f off = Geo.v(Math.cos(ang) * rr + narm.nextGaussian() * w * 0.4,
                        Math.sin(ang) * rr + narm.nextGaussian() * w * 0.4,
                        narm.nextGaussian() * armR * 0.01);
                // Motes in the inner 30% share one colour; further out the choice cycles with s
                // and a.
                int cc = u < 0.3f ? 0xFFD8E8 : ((s + a) % 3 == 0 ? 0xFF8AD0 : (s % 2 == 0 ? 0x8A9AFF : 0xB08AFF));
                g.ellipsoid(34, off, w, w, w * 0.3f, 6, 9, 0, 0, 1, 1,
                        Geo.argb((u < 0.3f ? 0.06f : 0.1f) + 0.1f * narm.nextFloat(), cc));
            }
        }

        // Twinkling star field scattered along the arms; denser for large galaxies
        int count = span > 6.0f ? 220 : 90;
        for (int i = 0; i < count; i++) {
            int a = narm.nextInt(arms);
            // Raising a 0..1 value to the power 0.8 never lowers it, so stars lean toward the
            // outer arm.
            float u = (float) Math.pow(narm.nextFloat(), 0.8);
            double ang = a * Math.PI * 2 / arms + u * (3.4 + 6.0f * col) + narm.nextGaussian() * 0.18;
            float rr = armR * (0.06f + 0.94f * u) * (1f + (float) narm.nextGaussian() * 0.07f);
            Vector3f pos = Geo.v(Math.cos(ang) * rr, Math.sin(ang) * rr, narm.nextGaussian() * armR * 0.02);
            // tw swings between 0.1 and 1.0, scaling each sparkle between 0.66 and 1.2 times its
            // base size.
            float tw = 0.55f + 0.45f * (float) Math.sin(t * 0.1f + i * 1.7f);
            CrystalGeo.sparkle(g, pos, armR * (0.012f + 0.03f * narm.nextFloat()) * (0.6f + tw * 0.6f), 0.95f, star(narm));
        }
        // Matches the push on the frame call; everything above was drawn in the rotated galaxy
        // frame.
        g.pop();
    }

    static void flow(Geo g, float amp, float power, float t) {
        // power at or below 0.01 draws nothing; amp is not checked.
        if (power <= 0.01f) return;
        // wavy beams: six ribbons following sine paths
        for (int b = 0; b < 6; b++) {
            int segs = 18;
            Vector3f[] pts = new Vector3f[segs]; float[] wid = new float[segs];
            for (int s = 0; s < segs; s++) {
                float u = s / (float) (segs - 1);
                // Beams start about 60 degrees apart and alternate spin direction, with speed
                // rising by 0.02 per beam index.
                double ang = b * 1.047 + u * 4.2 + t * (0.12 + 0.02 * b) * (b % 2 == 0 ? 1 : -1);
                // Orbit radius wobbles between 0.24*amp and 0.48*amp along the beam and over time.
                float rr = amp * (0.36f + 0.12f * (float) Math.sin(u * 6 + t * 0.2f + b));
                double px = Math.cos(ang) * rr;
                // Height oscillates between 0.1*amp and 0.95*amp, so beams weave up and down.
                float py = amp * (0.1f + 0.85f * (float) (0.5 + 0.5 * Math.sin(u * Math.PI * 1.5 + b + t * 0.05)));
                double pz = Math.sin(ang) * rr;
                pts[s] = Geo.v(px, py, pz);
                // The sine makes width zero at both ends and widest mid-beam; the 0.003 floor
                // keeps the end segments drawable.
                wid[s] = amp * 0.035f * (float) Math.sin(Math.PI * u) * power + 0.003f;
            }
            // The texture V range slides by t*0.1, scrolling the texture along the beam.
            g.crossRibbon(18, pts, wid, Geo.v(0, 1, 0), 0, 1, t * 0.1f, t * 0.1f + 1, Geo.argb(0.7f * power, 0xE8F6FF));
            // bright core wire through each beam
            g.crossRibbon(34, pts, AwGeo.fill(segs, amp * 0.006f), Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.8f * power, 0xFFFFFF));
        }
    }

    static void godMoon(Geo g, float size, float eclipse, float horizon, Vector3f dir, float t) {
        // eclipse is clamped to 0..1 because it scales radius and every alpha below.
        float e = Math.max(0, Math.min(1, eclipse));
        if (e < 0.01f || size < 0.1f) return;
        // The moon grows from 70% of size at the faintest eclipse to full size at e=1.
        float r = size * (0.7f + 0.3f * e);
        // Fixed seed: corona, halo and link-mote layouts repeat every frame, and mote speeds stay
        // stable because they are drawn later from this generator.
        Random rr = new Random(99);
        // halo elements are drawn in a frame aligned with dir
        g.push().frame(Geo.v(0, 0, 0), dir.lengthSquared() > 1 ? new Vector3f(dir).normalize() : Geo.v(0, -1, 0), AwGeo.perp(dir.lengthSquared() > 1 ? new Vector3f(dir).normalize() : Geo.v(0, -1, 0)));
        // corona: soft radial petals around the moon
        for (int i = 0; i < 30; i++) {
            // Thirty petals evenly spaced, turning slowly at 0.002 radians per unit of t and set
            // 0.3*r behind the moon along frame Z.
            double ang = Math.PI * 2 * i / 30 + t * 0.002;
            float len = r * (1.35f + 0.9f * rr.nextFloat());
            float wid = r * (0.35f + 0.4f * rr.nextFloat());
            double px = Math.cos(ang) * len, py = Math.sin(ang) * len;
            g.ellipsoid(34, Geo.v(px, py, -r * 0.3f), wid, wid, wid * 0.4f, 10, 14, 0, 0, 1, 1,
                    Geo.argb((0.018f + 0.03f * rr.nextFloat()) * e, i % 3 == 0 ? 0xFF8AD0 : (i % 2 == 0 ? 0x6A5AFF : 0x9A7AFF)));
        }
        // dark streamers sweeping outward from the rim
        for (int i = 0; i < 9; i++) {
            int segsn = 12;
            Vector3f[] pts = new Vector3f[segsn]; float[] wid = new float[segsn];
            double ang0 = Math.PI * 2 * i / 9 + Math.sin(t * 0.01 + i) * 0.1;
            for (int s = 0; s < segsn; s++) {
                float u = s / (float) (segsn - 1);
                double ang = ang0 + u * 0.9 * Math.sin(t * 0.008 + i * 1.3);
                // Streamers lengthen with eclipse, from just past the rim to 2.82*r at e=1.
                float len = r * (1.02f + 1.8f * u * e);
                pts[s] = Geo.v(Math.cos(ang) * len, Math.sin(ang) * len, -r * 0.1f * u);
                wid[s] = r * 0.09f * (1 - u) + 0.02f;
            }
            g.crossRibbon(34, pts, wid, Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.55f * e, 0x0A0618));
        }
        // sparkle halo
        for (int i = 0; i < 40; i++) {
            double ang = rr.nextDouble() * Math.PI * 2;
            float len = r * (1.1f + 1.8f * rr.nextFloat());
            CrystalGeo.sparkle(g, Geo.v(Math.cos(ang) * len, Math.sin(ang) * len, -r * 0.2f),
                    r * (0.03f + 0.05f * rr.nextFloat()) * (0.6f + 0.4f * (float) Math.sin(t * 0.1f + i)), e, star(rr));
        }
        // Popped before the body, so the sphere and glow shells are drawn in the caller's frame.
        g.pop();
        // body + glow shells
        g.ellipsoid(38, Geo.v(0, 0, 0), r, r, r, 28, 44, 0, 0, 1, 1, Geo.argb(e, 0xE8F0FF));
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.04f, r * 1.04f, r * 1.04f, 18, 30, 0, 0, 1, 1, Geo.argb(0.14f * e, 0xDDE8FF));
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.3f, r * 1.3f, r * 1.3f, 18, 30, 0, 0, 1, 1, Geo.argb(0.06f * e, 0xC8D8FF));
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 2f, r * 2f, r * 2f, 18, 30, 0, 0, 1, 1, Geo.argb(0.03f * e, 0xB0A0FF));

        // Link: a luminous tube from the moon's rim out along dir, as far as dir's length,
        // with drifting rings and racing motes; its thickness scales with horizon.
        if (horizon > 0.01f && dir.lengthSquared() > 1f) {
            Vector3f toMoon = new Vector3f(dir);
            float dist = toMoon.length();
            toMoon.div(dist);
            Vector3f side = AwGeo.perp(toMoon);
            Vector3f moonEnd = new Vector3f(toMoon).mul(r * 0.95f);
            // The tube starts at 0.95*r, just inside the rim, and ends at dir's length from the
            // centre.
            float reach = dist - r * 0.95f;
            // About one segment per 4 units, kept between 4 and 40; e.g. reach 100 gives 25, reach
            // 10 gives 4.
            int segs = Math.max(4, Math.min(40, (int) (reach / 4.0f)));
            Vector3f[] pts = new Vector3f[segs];
            float[] wInner = new float[segs], wBody = new float[segs], wGlow = new float[segs];
            for (int s = 0; s < segs; s++) {
                float u = s / (float) (segs - 1); // 0 = moon's rim, 1 = far end
                pts[s] = new Vector3f(moonEnd).add(new Vector3f(toMoon).mul(reach * u));
                // width grows toward the far end, scaled by horizon
                float w = (r * 0.14f * (1 - u) + 3.2f * u) * horizon;
                wInner[s] = w * 0.25f;
                wBody[s] = w * 0.6f;
                wGlow[s] = w;
            }
            g.tube(34, pts, wInner, 10, 0.05f, 0, side, Geo.argb(0.9f * horizon, 0xFFFFFF));  // hot core
            g.tube(34, pts, wBody, 12, 0.05f, 0, side, Geo.argb(0.35f * horizon, 0xD8E6FF));  // plasma body
            g.tube(18, pts, wGlow, 14, 0.04f, t * 0.03f, side, Geo.argb(0.3f * horizon, 0xC8B8FF)); // swirl envelope
            // rings drifting along the link
            for (int i = 0; i < 6; i++) {
                // Six rings evenly spaced along the link, each looping every 1/0.015 ≈ 66.7 units
                // of t.
                float u = (t * 0.015f + i / 6f) % 1f;
                Vector3f ctr = new Vector3f(moonEnd).add(new Vector3f(toMoon).mul(reach * u));
                float w = (r * 0.14f * (1 - u) + 3.2f * u) * horizon;
                // The extra quarter turn about X tilts the annulus relative to the frame built on
                // the link direction.
                g.push().frame(ctr, toMoon, side).rotX((float) (Math.PI / 2));
                g.annulus(34, w * 0.9f, w * 1.15f, 36, 1, 0, Geo.argb(0.5f * horizon * (1 - u * 0.4f), 0xF0F4FF));
                g.pop();
            }
            // light motes racing along the link
            for (int i = 0; i < 30; i++) {
                // Each mote gets its own speed and phase from rr; wrapping with % 1 restarts it at
                // the moon end.
                float u = (t * (0.01f + 0.01f * rr.nextFloat()) + rr.nextFloat()) % 1f;
                float w = (r * 0.14f * (1 - u) + 3.2f * u) * horizon;
                double ang = rr.nextDouble() * Math.PI * 2;
                // side2 is perpendicular to both the link and side, so cos/sin with side places
                // motes on a ring of radius 0.7*w around the axis.
                Vector3f side2 = new Vector3f(toMoon).cross(side).normalize();
                Vector3f spot = new Vector3f(moonEnd).add(new Vector3f(toMoon).mul(reach * u))
                        .add(new Vector3f(side).mul((float) Math.cos(ang) * w * 0.7f))
                        .add(new Vector3f(side2).mul((float) Math.sin(ang) * w * 0.7f));
                CrystalGeo.sparkle(g, spot, 0.15f + 0.25f * rr.nextFloat(), horizon, star(rr));
            }
        }
    }

    static void crescent(Geo g, float radius, Vector3f dir, Vector3f plane, float loop, float t) {
        if (radius < 0.05f) return;
        Vector3f side = dir.lengthSquared() < 1e-6f ? Geo.v(1, 0, 0) : new Vector3f(dir).normalize();
        Vector3f up = plane.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(plane).normalize();
        // fwd and y, with up, form the crescent's frame; fwd runs along the crescent and y is the
        // direction its bulge points.
        Vector3f fwd = new Vector3f(up).cross(side).normalize();
        Vector3f y = new Vector3f(fwd).cross(up).normalize(); // forward x plane-normal = crescent-up
        int segs = 32;
        float rad = radius;
        Vector3f[] edge = new Vector3f[segs + 1], cut = new Vector3f[segs + 1];
        float zOff = -0.42f * rad, cutRad = 0.82f * rad; // offset concave cut -> a wide mouth
        // 33 samples cover u from -rad to rad; yLo traces the outer circle of radius rad.
        for (int i = 0; i <= segs; i++) {
            float u = -rad + (2f * rad * i / segs);
            float yLo = (float) Math.sqrt(Math.max(0, rad * rad - u * u));
            float yHi;
            // Inside ±cutRad the inner edge follows a smaller circle shifted down by 0.42*rad,
            // capped at yLo; e.g. at u=0 it sits at 0.40*rad, leaving a body 0.6*rad thick.
            if (Math.abs(u) < cutRad) {
                float root = (float) Math.sqrt(cutRad * cutRad - u * u);
                yHi = Math.min(Math.abs(u) < cutRad ? zOff + root : yLo, yLo); // concave (offset) upper edge — the wide mouth
            } else {
                // Past ±0.82*rad both edges coincide, so the strip narrows to zero width at the
                // horns.
                yHi = yLo; // beyond the cut, outer and cut curves meet: the horns
            }
            edge[i] = new Vector3f(y).mul(yLo).add(new Vector3f(fwd).mul(u));
            cut[i] = new Vector3f(y).mul(yHi).add(new Vector3f(fwd).mul(u));
        }
        // Body quads plus a translucent glow pass over the same strip
        for (int i = 0; i < segs; i++) {
            float v0 = i / (float) segs, v1 = (i + 1) / (float) segs;
            // Body quads map U to the 0.3–0.7 band and V along the length; all four normals are
            // up.
            g.emit(38, cut[i], edge[i], edge[i + 1], cut[i + 1],
                    new float[]{0.3f, v0, 0.7f, v0, 0.7f, v1, 0.3f, v1}, up, up, up, up, Geo.argb(1f, 0xF0F4FF), true);
            // The glow pass over the same quads scales its alpha by loop, while the body stays
            // fully opaque even at loop 0.
            g.emit(34, cut[i], edge[i], edge[i + 1], cut[i + 1],
                    new float[]{0, 0, 1, 0, 1, 1, 0, 1}, up, up, up, up, Geo.argb(0.25f * loop, 0xDDE8FF), true);
        }
        // Rim wires: thin bright line plus a wide faint glow along the outer edge
        float[] wOuter = AwGeo.fill(segs + 1, radius * 0.035f);
        g.crossRibbon(34, edge, wOuter, up, 0, 1, 0, 1, Geo.argb(0.95f * loop, 0xFFFFFF));
        g.crossRibbon(34, edge, AwGeo.fill(segs + 1, radius * 0.12f), up, 0, 1, 0, 1, Geo.argb(0.25f * loop, 0xC8D8FF));
        // Seeded from t alone, so sparkle positions change every 2 units of t.
        Random r = new Random((long) (t * 0.5f));
        for (int i = 0; i < 14; i++) {
            int k = r.nextInt(segs + 1);
            // Each sparkle sits at a random point between the two edges of a random sample, then
            // is pushed up to 1.2*rad against y, into and past the crescent's mouth.
            CrystalGeo.sparkle(g, new Vector3f(edge[k]).lerp(cut[k], r.nextFloat()).sub(new Vector3f(y).mul(rad * r.nextFloat() * 1.2f)),
                    radius * (0.04f + 0.06f * r.nextFloat()), 0.9f * loop, star(r));
        }
    }

}
