/*
 * Turns a numeric effect id plus a double[] of parameters into one of seven animated crystal
 * effects, and hands every other id to LuckGeo.draw. Each effect emits geometry through Geo's
 * quad, ribbon, annulus, ellipsoid and tube calls. Most effects are built from column (a faceted
 * pillar with a pointed cap) and sparkle (three crossed squares), coloured through hsv and flashed
 * by twinkle. Each g.push() inside an effect is matched by a g.pop() before the effect returns, so
 * transforms do not leak into later draws. Random generators are seeded from parameters or from
 * time, so layouts repeat exactly for the same inputs.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/**
 * 광물·결정 GeoLibrary (실제 크리스탈)
 * {28,29,30,31,32,33, 42}.
 *
 * <p>빛을 반사해 날카로운 면마다 다른 색으로 반짝이는 결정의 모습을 만든다.
 * 세 가지 프리미티브를 조합한다:</p>
 * <ul>
 *   <li>**다면 결정 기둥(facet crystal)** — 각 옆면을 HSV로 다른 색을 주어 프리즘처럼 반짝임.
 *       꼭대기는 뾰족한 면으로 마무리.</li>
 *   <li>**반짝임 십자(sparkle cross)** — 밝은 점에 가로/세로/깊이 3축 평면을 더해
 *       별처럼 터지는 하이라이트.</li>
 *   <li>**빛 입자(shimmer sprinkle)** — 표면 위로 흩뿌려진 작은 반짝임.</li>
 * </ul>
 * <p>정점 색은 CPU에서 시간에 따라 계산한다(셰이더·텍스처 없이).
 * twinkle = {@code pow(max(0, sin(...)), 10)} 로 대부분은 어둡고 가끔 날카롭게 터진다.</p>
 */
public final class CrystalGeo {

    private CrystalGeo() {}

    /**
     * These values are the case labels matched in draw; any id not listed here goes on to LuckGeo.
     */
    public static final int PRISM    = 28; // 프리즘 결정체
    public static final int SPIRE    = 29; // 결정 뾰족
    public static final int ENCASE   = 30; // 결정 감옥
    public static final int SHELL    = 31; // 결정 외피
    public static final int GEM      = 32; // 결정 혜성
    public static final int RAY      = 33; // 결정 레이저
    public static final int ECLIPSE  = 42; // 결정 광식 (빛나는 결정 원반)

    /**
     * 팔레트 dispatcher. 알 수 없는 id는 LuckGeo로 넘긴다.
     */
    public static boolean draw(Geo g, int id, int kind, int ci, double[] d, float alpha) {
        // Parameters are read from index 3 onward. Only PRISM checks the array length, so each
        // other case needs d long enough for its highest index; SPIRE, for example, reads up to
        // d[9]. Every handled id returns true, and kind and ci are only forwarded to LuckGeo.
        switch (id) {
            // d[5] is optional here and defaults to 1 when d has only five entries.
            case PRISM:   prism(g, (float) d[3], (float) d[4], d.length > 5 ? (float) d[5] : 1f, alpha); return true;
            case SPIRE:   spire(g, (float) d[3], (float) d[4], (float) d[5], Geo.v(d[6], d[7], d[8]), (float) d[9], alpha); return true;
            case ENCASE:  encase(g, (float) d[3], (float) d[4], (float) d[5], (int) d[6], alpha); return true;
            case SHELL:   shell(g, (float) d[3], (float) d[4], alpha); return true;
            case GEM:     gem(g, (float) d[3], (float) d[4], (float) d[5], Geo.v(d[6], d[7], d[8]), alpha); return true;
            case RAY:     ray(g, AwGeo.rel(d, 3), (float) d[6], (float) d[7], alpha); return true;
            case ECLIPSE: eclipse(g, (float) d[3], (float) d[4], Geo.v(d[5], d[6], d[7]), alpha); return true;
            default:      return LuckGeo.draw(g, id, kind, ci, d, alpha);
        }
    }

    // ── 공용 함수 ─────────────────────────────────────────────────────────
    /** HSV → RGB int. h는 [0,1] 반복, s/v는 [0,1] */
    static int hsv(float h, float s, float v) {
        // Wraps h into [0,1) so any hue works, including negative ones: 1.25 becomes 0.25, and
        // -0.1 becomes 0.9.
        h = h - (float) Math.floor(h);
        // Picks one of the six colour-wheel sectors; the % 6 keeps the index in 0..5 if h*6 rounds
        // up to 6.
        int   i = (int) (h * 6) % 6;
        float f = h * 6 - (float) Math.floor(h * 6);
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float r, gc, b;
        switch (i) {
            case 0 -> { r = v; gc = t; b = p; }
            case 1 -> { r = q; gc = v; b = p; }
            case 2 -> { r = p; gc = v; b = t; }
            case 3 -> { r = p; gc = q; b = v; }
            case 4 -> { r = t; gc = p; b = v; }
            default -> { r = v; gc = p; b = q; }
        }
        // Packs the channels as 0xRRGGBB with no alpha byte. For example, hsv(0,1,1) takes sector
        // 0 with f=0, giving r=1, g=t=0 and b=p=0, which packs to 0xFF0000.
        return ((int) (r * 255) << 16) | ((int) (gc * 255) << 8) | (int) (b * 255);
    }

    /** 세 축 평면을 교차한 반짝임 — 어둡거나 작으면 그리지 않음 */
    static void sparkle(Geo g, Vector3f at, float radius, float bright, int hue) {
        // Drawing stops early when the sparkle would be nearly invisible or tiny.
        if (bright < 0.02f || radius < 0.005f) return;
        // The brightness, capped at 1, goes into the first argument of Geo.argb, the slot every
        // other call here uses for opacity. The three quads that follow are axis-aligned squares
        // with side 2*radius, centred on at.
        int core = Geo.argb(Math.min(1, bright), hue);
        // XY 십자
        g.quad(42, Geo.v(at.x - radius, at.y - radius, at.z), Geo.v(at.x + radius, at.y - radius, at.z),
                Geo.v(at.x + radius, at.y + radius, at.z), Geo.v(at.x - radius, at.y + radius, at.z),
                0, 1, 1, 0, core, true);
        // YZ 십자
        g.quad(42, Geo.v(at.x, at.y - radius, at.z - radius), Geo.v(at.x, at.y - radius, at.z + radius),
                Geo.v(at.x, at.y + radius, at.z + radius), Geo.v(at.x, at.y + radius, at.z - radius),
                0, 1, 1, 0, core, true);
        // XZ 십자
        g.quad(42, Geo.v(at.x - radius, at.y, at.z - radius), Geo.v(at.x + radius, at.y, at.z - radius),
                Geo.v(at.x + radius, at.y, at.z + radius), Geo.v(at.x - radius, at.y, at.z + radius),
                0, 1, 1, 0, core, true);
    }

    /** 시간 기반 twinkle — Math.pow(max(0, sin), 10) */
    static float twinkle(float time, int seed) {
        // The frequency depends on seed % 7, giving seven speeds from 0.11 to 0.248, and seed*1.7
        // offsets the phase so neighbouring seeds do not flash together. Negative sine values are
        // clamped to 0.
        double s = Math.max(0, Math.sin(time * (0.11f + (seed % 7) * 0.023f) + seed * 1.7f));
        // Raising to the 10th power keeps the value near zero most of the time: 0.5 becomes about
        // 0.001 and 0.9 about 0.35. Only sine values close to 1 give a real flash.
        return (float) Math.pow(s, 10);
    }

    /** 다면 결정 기둥 — 면마다 다른 색. 간편 헬퍼 */
    static void column(Geo g, Vector3f base, Vector3f axis, float length, float width, int sides,
                       float orient, float hueBase, float alpha, float time, int seed) {
        // Pillars that are too short or too thin are skipped entirely.
        if (length < 0.02f || width < 0.005f) return;
        Vector3f n = new Vector3f(axis).normalize();
        // n, u and w = n×u form an orthonormal frame, and the cross-section ring is laid out in
        // the u–w plane.
        Vector3f u = AwGeo.perp(n);
        Vector3f w = new Vector3f(n).cross(u).normalize();
        // 옆면이 끝나고 꼭대기 뿔이 시작되는 지점
        Vector3f mid = new Vector3f(base).add(new Vector3f(n).mul(length * (1 - orient)));
        // orient is the fraction of length given to the pointed cap. With length 1.4 and orient
        // 0.42, the sides end at 0.812 and the tip sits at 1.4.
        Vector3f tip = new Vector3f(base).add(new Vector3f(n).mul(length));

        Vector3f[] lower = new Vector3f[sides];
        Vector3f[] upper = new Vector3f[sides];
        for (int i = 0; i < sides; i++) {
            // Adding seed, in radians, to every angle rotates the whole cross-section, so pillars
            // with different seeds show different facets.
            double a = Math.PI * 2 * i / sides + seed;
            Vector3f off = new Vector3f(u).mul((float) Math.cos(a)).add(new Vector3f(w).mul((float) Math.sin(a)));
            // The lower ring is 82% as wide as the upper one, so the pillar flares slightly
            // towards the cap.
            lower[i] = new Vector3f(base).add(new Vector3f(off).mul(width * 0.82f));
            upper[i] = new Vector3f(mid).add(new Vector3f(off).mul(width));
        }
        // 측면 — 면마다 다른 색.
        for (int i = 0; i < sides; i++) {
            // The last side wraps around to vertex 0, which closes the ring.
            int next = (i + 1) % sides;
            // Each side's hue sits within ±0.09 of hueBase and drifts slowly with time, so
            // adjacent faces differ in colour.
            float h = hueBase + 0.09f * (float) Math.sin(i * 2.1f + time * 0.03f + seed);
            int side = hsv(h, 0.45f, 1.0f);
            // The quad after the side quad repeats tip as two of its corners, which makes it a cap
            // triangle. Its lower saturation (0.22) and shifted hue make the cap paler than the
            // sides.
            g.quad(41, upper[i], upper[next], lower[next], lower[i],
                   0, 0, 1, 1, Geo.argb(alpha, side), true);
            // 꼭대기 — 뾰족하게 좀 더 밝은 면.
            g.quad(41, tip, tip, upper[next], upper[i],
                   0, 0, 1, 0.35f, Geo.argb(alpha, hsv(h + 0.05f, 0.22f, 1.0f)), true);  // 살짝 흰빛
        }
        // 모서리마다 하이라이트 리본(lower→upper→tip).
        float faceEdge = Math.max(0.01f, width * 0.045f);
        // A ribbon runs along each vertical edge from lower to upper to tip, narrowing to 40% at
        // the tip. The edge width is at least 0.01 even on thin pillars.
        for (int i = 0; i < sides; i++) {
            g.crossRibbon(34, new Vector3f[] { lower[i], upper[i], tip },
                    new float[] { faceEdge, faceEdge, faceEdge * 0.4f }, n,
                    0f, 1f, 0f, 1f, Geo.argb(0.75f * alpha, 0xF4F0FF));
        }
        // 중심 축을 따라 은은한 내부 빛.
        g.crossRibbon(34, new Vector3f[] { base, mid, tip },
                new float[] { width * 0.35f, width * 0.30f, 0.002f }, u,
                0f, 1f, 0f, 1f, Geo.argb(0.35f * alpha, hsv(hueBase + 0.5f, 0.4f, 1.0f)));
        // 꼭대기와 옆면 끝의 반짝임.
        for (int k = 0; k < 2; k++) {
            // Two sparkles are drawn: k=0 at the tip, and k=1 at upper vertex (seed+1) % sides. As
            // tState goes from 0 to 1, the radius grows from 1.2 to 2.4 times width (scaled by 1.3
            // or 0.9) and brightness from 0.35 to 1.
            float tState = twinkle(time, seed * 7 + k);
            sparkle(g, k == 0 ? tip : new Vector3f(upper[(seed + k) % sides]),
                    width * (1.2f + 1.2f * tState) * (k == 0 ? 1.3f : 0.9f),
                    0.35f + 0.65f * tState, 0xFFFFFF);
        }
    }

    /* ═══════════════════════════════════════ 28 PRISM ════════════════════════
     * 두 개의 마주보는 다면 결정 기둥과 주위의 반짝임.
     */
    static void prism(Geo g, float r, float a, float alpha, float time) {
        if (r < 0.02f) return;
        // The sway about Z is ±0.25 rad. Under this transform, the upward pillar is 1.4r long and
        // the downward one is 1.0r with a larger cap fraction, so the shape is uneven.
        g.push().rotY(a).rotZ(0.25f * (float) Math.sin(time * 0.05f));
        // 위
        column(g, Geo.v(0, 0, 0), Geo.v(0, 1, 0), r * 1.4f, r * 0.55f, 6, 0.42f, 0.75f, 0.85f, time, 3);
        // 아래 (약간 낮음)
        column(g, Geo.v(0, 0, 0), Geo.v(0, -1, 0), r * 1.0f, r * 0.55f, 6, 0.55f, 0.55f, 0.85f, time, 5);
        // Popping here keeps the ring's tilt and spin independent of the pillars' rotation.
        g.pop();
        // 둘러싼 shimmer ring
        g.push().rotX(1.2f + 0.2f * (float) Math.sin(time * 0.04f)).rotY(time * 0.03f);
        // The ring spans 1.2r to 1.45r in 40 segments. It is tilted about 1.2 rad about X, wobbles
        // by ±0.2, and spins with time.
        g.annulus(43, r * 1.2f, r * 1.45f, 40, 1.0f, 0.0f, Geo.argb(0.55f * alpha, 0xFFFFFF));
        g.pop();
        // 중심에 작은 고휘도 보석 (blob)
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 0.35f, r * 0.35f, r * 0.35f, 8, 12,
                0f, 0f, 1.0f, 1.0f, Geo.argb(0.6f * alpha, 0xFFFFFF));
        // 바깥 은은한 빛.
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.6f, r * 1.6f, r * 1.6f, 8, 12,
                0f, 0f, 1.0f, 1.0f, Geo.argb(0.10f * alpha, 0xD8C8FF));
        // twinkle — 주위를 도는 반짝임
        for (int i = 0; i < 5; i++) {
            // The five sparkles are spaced 1.2566 rad (about 2π/5) apart on a circle of radius
            // 1.7r, and each bobs ±0.5r vertically.
            double ang = time * 0.08 + i * 1.2566;
            Vector3f pos = Geo.v(Math.cos(ang) * r * 1.7, Math.sin(time * 0.07 + i) * r * 0.5, Math.sin(ang) * r * 1.7);
            float a_ = twinkle(time, i + 11);
            // Twinkle seeds 11..15 stagger the flashes, and hue i*0.2 spreads the five colours
            // around the wheel.
            sparkle(g, pos, r * 0.25f * (0.5f + a_), 0.4f + 0.6f * a_, hsv(i * 0.2f, 0.4f, 1.0f));
        }
    }

    /* ═══════════════════════════════════════ 29 SPIRE ════════════════════════
     * width=높이, radius=굵기, grow 0..1 (솟아오름), hueSeed=색상
     */
    static void spire(Geo g, float width, float radius, float grow, Vector3f dir, float hueSeed, float time) {
        if (grow < 0.01f || width < 0.05f) return;
        // easeOutCubic
        float u = 1 - (1 - grow) * (1 - grow) * (1 - grow);
        // A zero-length dir falls back to +Y. Just above, u applies ease-out to grow: grow 0.5
        // gives u = 1 - 0.125 = 0.875.
        Vector3f n = dir.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(dir).normalize();
        // The seed is derived from the parameters, in 0..996, so the same spire draws the same
        // shards every frame. For example, width 2, radius 0.3 and hueSeed 0.7 give 62 + 5.1 +
        // 70.7 = 137.8, so the seed is 137.
        int seed = (int) Math.abs(width * 31 + radius * 17 + hueSeed * 101) % 997;
        // 주요 스파이어
        column(g, Geo.v(0, -width * 0.08f, 0), n, width * u, radius, 6, 0.24f, hueSeed, 0.82f, time, seed);
        // 주위에서 자라나는 minor shards
        Random r = new Random(seed);
        // Each of the five shards points along 0.9n plus Gaussian jitter that is wider in X and Z
        // than in Y. Shard length is 0.18–0.40 of width, also scaled by u.
        for (int i = 0; i < 5; i++) {
            Vector3f off = new Vector3f(n).mul(0.9f).add(Geo.v(r.nextGaussian() * 0.6, r.nextGaussian() * 0.2, r.nextGaussian() * 0.6));
            column(g, Geo.v(r.nextGaussian() * radius * 0.8, -width * 0.04f, r.nextGaussian() * radius * 0.8),
                    off, width * (0.18f + r.nextFloat() * 0.22f) * u, radius * (0.3f + r.nextFloat() * 0.25f), 6,
                    0.35f, hueSeed + 0.08f * r.nextFloat(), 0.8f, time, seed + i);
        }
        // 바닥 글로우 원판
        g.push().translate(0, 0.05f, 0);
        // An inner radius of 0 makes a filled disc out to 2.4 times radius. Its opacity of 0.18*u
        // fades it in as the spire grows.
        g.annulus(34, 0, radius * 2.4f, 20, 1.0f, 0, Geo.argb(0.18f * u, hsv(hueSeed, 0.35f, 1.0f)));
        g.pop();
    }

    /* ═══════════════════════════════════════ 30 ENCASE ═══════════════════════
     * 고밀도 shard fan. grow = 0..1 bars coming in.
     */
    static void encase(Geo g, float r, float hh, float grow, int seed, float time) {
        if (grow < 0.01f) return;
        // The fixed seed keeps the shard layout stable across frames. The order of the rng calls
        // inside the loop defines that layout, so reordering them changes every shard.
        Random rng = new Random(seed);
        int count = 14;
        for (int i = 0; i < count; i++) {
            // t staggers growth so later shards lag behind. The length factor is min(1, grow*1.2 -
            // t*0.2): with grow 0.5 and i = 7 (t = 0.5), it is 0.5. max(0, …) stops negative
            // lengths early in growth.
            float t = (float) i / count;
            double a = rng.nextDouble() * Math.PI * 2;
            float yOff = hh * (0.05f + 0.95f * rng.nextFloat()) * Math.min(1f, grow * 1.4f);
            // 조각은 바깥쪽으로 기울어지도록.
            column(g, Geo.v(Math.cos(a) * r * 0.45, yOff * 0.6f, Math.sin(a) * r * 0.45),
                    Geo.v(Math.cos(a) * 0.5, 1.0, Math.sin(a) * 0.5),
                    Math.max(0f, (hh * 0.45f + rng.nextFloat() * hh * 0.35f) * Math.min(1f, grow * 1.2f - t * 0.2f)),
                    r * (0.18f + rng.nextFloat() * 0.12f), 6, 0.3f,
                    0.7f + rng.nextFloat() * 0.25f, 0.7f, time, seed + i);
        }
        // 안쪽 emissive 코어.
        g.ellipsoid(41, Geo.v(0, hh * 0.5f, 0), r * 0.75f * grow, hh * 0.6f * grow, r * 0.75f * grow, 6, 8,
                0, 0, 2.0f, 1.0f, Geo.argb(0.35f, 0xE8E0FF));
    }

    /* ═══════════════════════════════════════ 31 SHELL ════════════════════════
     * 반투명 결정 셸 + 면 모서리 하이라이트. progress 0..1.
     */
    static void shell(Geo g, float r, float progress, float time) {
        if (r < 0.05f || progress < 0.01f) return;
        float u = Math.min(1, progress);
        int bands = 4, quads = 8;
        // 회전 결정 격자.
        g.push().rotY(time * 0.01f);
        // Four latitude bands by eight cells give 32 faces. Theta runs from 0 to π in steps of
        // π/4.
        for (int b = 0; b < bands; b++) {
            for (int q = 0; q < quads; q++) {
                double t0 = Math.PI * b / bands, t1 = Math.PI * (b + 1) / bands;
                // Odd bands are shifted by half a cell (π/8), which staggers the faces like
                // brickwork.
                double f0 = Math.PI * 2 * q / quads + (b % 2) * Math.PI / quads;
                double f1 = f0 + Math.PI * 2 / quads;
                Vector3f c00 = sph(t0, f0, r * u), c01 = sph(t0, f1, r * u);
                // c10 pairs with f1 and c11 with f0, so the corners c00, c01, c10, c11 go around
                // the cell in order.
                Vector3f c10 = sph(t1, f1, r * u), c11 = sph(t1, f0, r * u);
                float ht = 0.55f + 0.3f * (float) Math.sin(b * 1.3f + q * 0.9f + time * 0.04f);
                int body = hsv(ht, 0.25f, 1.0f);
                // The body opacity is a fixed 0.32, independent of progress. The body hue swings
                // between 0.25 and 0.85.
                g.quad(41, c00, c01, c10, c11, 0, 0, 1, 1, Geo.argb(0.32f, body), true);
                // 좁은 face edge(광반사) + 시간 기반 반짝임.
                g.crossRibbon(34, new Vector3f[] { c00, c01 }, new float[] { r * 0.012f, r * 0.012f }, c00,
                        0f, 1f, 0f, 1f, Geo.argb(0.7f, 0xF4F0FF));
                // Each cell draws its top edge and its f0 meridian edge, with c00 as the ribbon's
                // reference vector.
                g.crossRibbon(34, new Vector3f[] { c00, c11 }, new float[] { r * 0.012f, r * 0.012f }, c00,
                        0f, 1f, 0f, 1f, Geo.argb(0.7f, 0xF4F0FF));
                // 시간 기반으로 선택된 face sparkle.
                if (twinkle(time, b * quads + q) > 0.3f) {
                    // The threshold means a face sparkles only near its twinkle peak. The cell
                    // index b*quads+q (0..31) is the seed, so cells flash at different times.
                    sparkle(g, c00, r * 0.12f, twinkle(time, b * quads + q), 0xFFFFFF);
                }
            }
        }
        // This closes the rotation pushed before the band loop.
        g.pop();
    }

    /**
     * Theta is measured from +Y, so theta 0 gives (0, r, 0), and theta π/2 with phi 0 gives (r, 0,
     * 0).
     */
    static Vector3f sph(double theta, double phi, float r) {
        return Geo.v(Math.sin(theta) * Math.cos(phi) * r, Math.cos(theta) * r,
                Math.sin(theta) * Math.sin(phi) * r);
    }

    /* ═══════════════════════════════════════ 32 GEM ══════════════════════════
     * 양면 결정 모양의 컴팩트 혜성.
     */
    static void gem(Geo g, float size, float a, float tail, Vector3f dir, float time) {
        if (size < 0.02f) return;
        g.push().rotY(a).rotX(a * 0.7f);
        // An upward and a downward pillar, with the same length and different seeds and hues, form
        // a double-pointed gem.
        column(g, Geo.v(0, 0, 0), Geo.v(0, 1, 0), size * 1.5f, size * 0.7f, 6, 0.45f, 0.78f, 0.9f, time, 9);
        column(g, Geo.v(0, 0, 0), Geo.v(0, -1, 0), size * 1.5f, size * 0.7f, 6, 0.45f, 0.6f, 0.9f, time, 13);
        g.pop();
        // 보석을 감싸는 은은한 빛.
        g.ellipsoid(34, Geo.v(0, 0, 0), size * 1.2f, size * 1.2f, size * 1.2f, 8, 12,
                0, 0, 1.0f, 1.0f, Geo.argb(0.10f, 0xF0E8FF));
        // dir 반대 방향으로 sparkle 꼬리.
        if (tail > 0.01f && dir.lengthSquared() > 1e-6f) {
            // The tail runs opposite to the travel direction. The condition above skips it when
            // dir is zero, which would have no direction to normalize.
            Vector3f back = new Vector3f(dir).normalize().mul(-1);
            int pts = 8;
            Vector3f[] path = new Vector3f[pts];
            float[] widths = new float[pts];
            for (int i = 0; i < pts; i++) {
                float t = (float) i / (pts - 1);
                path[i] = new Vector3f(back).mul(tail * t);
                // Eight points from the origin to tail*back. Width tapers from 0.85*size at t=0 to
                // 0.05*size at t=1.
                widths[i] = size * (0.8f * (1 - t) + 0.05f);
            }
            g.crossRibbon(43, path, widths, AwGeo.perp(back),
                    0f, 1f, 0f, 1f, Geo.argb(0.55f, 0xFFFFFF));
            // A second ribbon of constant width 0.3*size, on layer 34, runs inside the tapered
            // layer-43 ribbon.
            g.crossRibbon(34, path, AwGeo.fill(pts, size * 0.3f), AwGeo.perp(back),
                    0f, 1f, 0f, 1f, Geo.argb(0.5f, 0xFFFFFF));
            // 꼬리 주변 sparkle.
            Random rng = new Random((long) (time * 0.5f));
            // The generator is seeded with (long)(time*0.5), so the ten tail sparkles hold still
            // for two time units and then jump. For example, time 3.9 gives seed 1 and time 4.0
            // gives seed 2.
            for (int i = 0; i < 10; i++) {
                Vector3f pos = new Vector3f(back).mul(tail * rng.nextFloat())
                        .add(Geo.v(rng.nextGaussian() * size, rng.nextGaussian() * size, rng.nextGaussian() * size));
                sparkle(g, pos, size * 0.3f * rng.nextFloat(), 0.9f,
                        hsv(rng.nextFloat(), 0.35f, 1.0f));
            }
        }
    }

    /* ═══════════════════════════════════════ 42 ECLIPSE — 빛나는 결정 원반 ═════
     * 결정형 일식.
     *
     * 구조
     * 1) 원판 면 — 가장자리 띠와 중심 꼭짓점으로 모이는 삼각 면을 번갈아 색으로 쌓는다.
     * 2) 3면마다 중심에서 가장자리로 뻗는 가는 리본.
     * 3) 밝은 가장자리 고리 + 흐르는 코로나 고리 + 바깥 안개.
     * 4) 가장자리 바깥으로 뻗는 스파이크와 그 끝의 반짝임.
     *
     * grow = 개화 깊이 0..1. 기본 1.
     */
    static void eclipse(Geo g, float R, float grow, Vector3f dir, float time) {
        if (R < 0.05f || grow < 0.01f) return;
        float u = Math.min(1f, grow);
        // A zero-length dir falls back to -Y.
        Vector3f n = dir.lengthSquared() < 1e-6f ? Geo.v(0, -1, 0) : new Vector3f(dir).normalize();
        // The frame is set from n and AwGeo.perp(n), and turns slowly with time. All disc geometry
        // is built in local x–y, with its bulge along local z.
        g.push().frame(Geo.v(0, 0, 0), n, AwGeo.perp(n)).rotZ(time * 0.004f);
        int rings = 36;
        // The disc radius grows from 0.6R to R with u; u = 0.5 gives 0.8R.
        float disc = R * (0.6f + 0.4f * u);
        for (int i = 0; i < rings; i++) {
            double a0 = 6.283185307179586 * i / rings, a1 = 6.283185307179586 * (i + 1) / rings;
            Vector3f rim0 = Geo.v(Math.cos(a0) * disc, Math.sin(a0) * disc, 0);
            Vector3f rim1 = Geo.v(Math.cos(a1) * disc, Math.sin(a1) * disc, 0);
            // The inner ring sits at 55% of the radius, raised by 0.08 of the disc radius, and the
            // apex is raised by 0.14, so the face is a shallow cone.
            Vector3f in0 = new Vector3f(rim0).mul(0.55f).add(0, 0, disc * 0.08f);
            Vector3f in1 = new Vector3f(rim1).mul(0.55f).add(0, 0, disc * 0.08f);
            Vector3f apex = Geo.v(0, 0, disc * 0.14f);
            int lit = i % 2 == 0 ? 0x0C0A16 : 0x16122A; // 면마다 번갈아 가는 색
            // Each of the 36 ten-degree segments gets a rim-band quad plus a triangle to the apex,
            // emitted with in1 repeated. Both alternate between two dark colours.
            g.quad(25, in0, in1, rim1, rim0, 0f, 0f, 1f, 1f, Geo.argb(1f, lit), true);
            // 안쪽 꼭짓점으로 모이는 삼각 면.
            g.emit(25, apex, in0, in1, in1,
                    new float[] {0f,0f, 1f,0f, 1f,1f, 1f,1f}, null, null,
                    null, null, Geo.argb(1f, i % 2 == 0 ? 0x1C1830 : 0x100C1E), true);
            // 3면마다 중심에서 가장자리로 뻗는 리본.
            if (i % 3 == 0) {
                // Every third segment, 12 in all, gets a thin spoke from the apex to the rim.
                g.crossRibbon(34, new Vector3f[] { apex, rim0 }, new float[] { disc*0.004f, disc*0.004f},
                        Geo.v(0, 0, 1), 0f, 1f, 0f, 1f, Geo.argb(0.35f, 0x8A7AC0));
            }
        }
        // 밝은 가장자리 고리.
        g.push().rotX(1.5707964f);
        // The three rings share the quarter turn about X pushed just before them. The rim spans
        // 0.99–1.05 disc, the corona 1.03 to 1.18+0.25u, and the haze 1.15 to 1.6+0.9u at opacity
        // 0.06u.
        g.annulus(34, disc*0.99f, disc*1.05f, 72, 1f, 0f, Geo.argb(1f, 0xFFFFFF));
        // 흐르는 코로나 고리.
        g.annulus(43, disc*1.03f, disc*(1.18f+0.25f*u), 72, 6f, time*0.01f, Geo.argb(0.85f, 0xFFFFFF));
        // 빛나는 가장자리 안개.
        g.annulus(34, disc*1.15f, disc*(1.6f+0.9f*u), 72, 1f, 0f, Geo.argb(0.06f*u, 0xE8DCFF));
        // This closes only the quarter turn; the disc frame stays active for the spikes.
        g.pop();
        // 가장자리 바깥으로 뻗는 스파이크.
        int hub = 28;
        for (int i = 0; i < hub; i++) {
            // The jitter of up to ±0.08 rad depends only on i, so spike angles do not change over
            // time.
            double a = 6.283185307179586 * i / hub + Math.sin(i * 7.3) * 0.08; // 지터
            // The 1.3 or 0.8 factor scales only the grown part. With u = 1 and the sine at 1, even
            // spikes reach 0.35 + 0.9×1.3 = 1.52 disc and odd ones 1.07; with the sine at -1, even
            // spikes reach 0.818.
            float rad = disc * (0.35f + 0.9f * u * (0.4f + 0.6f * (0.5f + 0.5f*(float)Math.sin(time*0.07f + i*2.1f))) *
                    (i % 2 == 0 ? 1.3f : 0.8f));
            Vector3f dirV = Geo.v(Math.cos(a), Math.sin(a), 0);
            // Spikes start just outside the rim, at 1.02 disc, so they do not overlap the rim
            // ring.
            Vector3f[] core = { new Vector3f(dirV).mul(disc*1.02f),
                    new Vector3f(dirV).mul(disc*1.02f + rad*0.5f),
                    new Vector3f(dirV).mul(disc*1.02f + rad) };
            // Even spikes are wider, and each spike tapers to 0.002 at its tip.
            float w = disc * (i % 2 == 0 ? 0.05f : 0.03f);
            g.crossRibbon(34, core, new float[] { w, w*0.55f, 0.002f }, Geo.v(0,0,1), 0f, 1f, 0f, 1f,
                    Geo.argb(0.75f*u, hsv((float)i/hub + time*0.003f, 0.45f, 1f)));
            // The tip sparkle shows only near the twinkle peak, using seeds 70..97.
            if (twinkle(time, i + 70) > 0.3f)
                sparkle(g, core[2], disc*0.08f, twinkle(time, i + 70), hsv((float)i/hub, 0.3f, 1f));
        }
        // This closes the disc frame pushed at the start of the method.
        g.pop();
    }

    /* ═══════════════════════════════════════ 33 RAY ══════════════════════════
     * 결정화된 레이저. direction을 따라.
     */
    static void ray(Geo g, Vector3f dir, float len, float str, float time) {
        // The magnitude of dir is the beam length, and len scales all thicknesses.
        float length = dir.length();
        if (length < 0.1f || len < 0.01f) return;
        // Strength is clamped to [0.05, 1], so even a zero strength leaves a thin beam.
        float scale = Math.max(0.05f, Math.min(1f, str));
        Vector3f dirN = new Vector3f(dir).div(length);
        Vector3f side = AwGeo.perp(dirN);
        // Segment count is length/4 + 2, clamped to 2..40: length 10 gives 4 segments, and length
        // 200 would give 52, capped at 40.
        int segs = Math.max(2, Math.min(40, (int) (length / 4f) + 2));
        Vector3f[] path = new Vector3f[segs];
        // The path runs evenly from the origin to dir. The core, shell and glow tubes all follow
        // it, with radii of 0.35, 0.75 and 1.4 times len*scale.
        for (int i = 0; i < segs; i++) path[i] = new Vector3f(dirN).mul(length * i / (segs - 1));
        // 코어.
        g.tube(34, path, AwGeo.fill(segs, len * 0.35f * scale), 10, 0.05f, 0f, side,
                Geo.argb(1.0f, 0xFFFFFF));
        // 외부 발광 shell.
        g.tube(43, path, AwGeo.fill(segs, len * 0.75f * scale), 14,
                0.02f, -time * 0.02f, side, Geo.argb(0.75f, 0xFFFFFF));
        // 바깥 글로우.
        g.tube(34, path, AwGeo.fill(segs, len * 1.4f * scale), 12, 0.05f, 0f, side,
                Geo.argb(0.16f, 0xE8DCFF));
        // DNA식 나선 리본.
        for (int ri = 0; ri < 3; ri++) {
            // Point count is length/1.5, clamped to 4..80.
            int p = Math.max(4, Math.min(80, (int) (length / 1.5f)));
            Vector3f[] helix = new Vector3f[p];
            // u2 completes the frame with dirN and side, so each strand circles the beam axis.
            Vector3f u2 = new Vector3f(dirN).cross(side).normalize();
            for (int i = 0; i < p; i++) {
                float t = (float) i / (p - 1);
                // The angle advances 0.35 rad per unit of length and scrolls with time. The three
                // strands are 2.094 rad (about 2π/3) apart.
                double a = t * length * 0.35 - time * 0.5 + ri * 2.094;
                helix[i] = new Vector3f(dirN).mul(length * t)
                        .add(new Vector3f(side).mul((float) Math.cos(a) * len * 0.9f * scale))
                        .add(new Vector3f(u2).mul((float) Math.sin(a) * len * 0.9f * scale));
            }
            g.crossRibbon(34, helix, AwGeo.fill(p, len * 0.08f * scale), dirN,
                    0f, 1f, 0f, 1f, Geo.argb(0.85f, hsv(ri / 3f + time * 0.01f, 0.6f, 1.0f)));
        }
        // 흩어진 sparkle.
        Random rng = new Random((long) (time * 0.7f) + (long) length);
        // Sparkle count is length/3 + 3, capped at 30; length 30 gives 13.
        int sparks = Math.min(30, (int) (length / 3f) + 3);
        for (int i = 0; i < sparks; i++) {
            Vector3f pos = new Vector3f(dirN).mul(length * rng.nextFloat())
                    .add(Geo.v(rng.nextGaussian() * len * 1.4, rng.nextGaussian() * len * 1.4, rng.nextGaussian() * len * 1.4));
            sparkle(g, pos, len * (0.2f + 0.4f * rng.nextFloat()), 0.9f,
                    hsv(rng.nextFloat(), 0.3f, 1.0f));
        }
    }

}
