/*
 * Builds casino props (playing card, die, big coin, chip pile, roulette wheel) from Geo
 * primitives, choosing one builder from a numeric kind and reading its settings from a double
 * array starting at index 3. Kinds not handled here go to BeamGeo.draw, whose result is returned.
 * Each builder that rotates its shape opens a Geo transform with push and closes it with pop
 * before drawing auras, sparkles or lamps, so those extras sit outside that rotation. Face, pip
 * and icon art is picked from texture strips split into sixths.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/** 카지노 게임 프롭의 프로시저럴 지오메트리.
 *  전부 Geo primitive 조합으로 그린다(전용 렌더 셰이더 없음). */
public final class CasinoGeo {
    /**
     * Only static members are used, so no instances are made.
     */
    private CasinoGeo() {}

    /**
     * Kind ids that draw handles itself; any other value is passed on to BeamGeo.
     */
    public static final int PCARD = 37, DIE = 38, BIGCOIN = 39, CHIPS = 40, WHEEL = 41;

    /**
     * Indices 0 to 2 of p are never read by these five branches, and seed and tagHash reach only
     * the BeamGeo fallback.
     */
    public static boolean draw(Geo g, int kind, int seed, int tagHash,
                               double[] p, float time) {
        switch (kind) {
            // Card layout: p[3] size, p[4] rounded id, p[5..7] normal vector, p[8] in-plane angle,
            // p[9] highlight amount.
            case PCARD    -> card(g, (float)p[3], (int)Math.round(p[4]),
                                  Geo.v(p[5], p[6], p[7]), (float)p[8], (float)p[9], time);
            case DIE      -> dice(g, (float)p[3], (float)p[4], (float)p[5], (float)p[6],
                                  (int)Math.round(p[7]), time);
            case BIGCOIN  -> bigCoin(g, (float)p[3], (float)p[4], (float)p[5], time);
            // Count and seed are truncated by the int cast rather than rounded, so 2.9 gives 2;
            // dir takes x from p[8] and z from p[9] with y fixed at 0.
            case CHIPS    -> chips(g, (float)p[3], (int)p[4], (float)p[5], (float)p[6],
                                   (int)p[7], Geo.v(p[8], 0.0, p[9]), time);
            case WHEEL    -> wheel(g, (float)p[3], (float)p[4], (float)p[5],
                                   (int)Math.round(p[6]), time);
            default -> { return BeamGeo.draw(g, kind, seed, tagHash, p, time); }   // 카지노 외 종류는 BeamGeo로
        }
        // Reached only for the five casino kinds; the fallback branch returns BeamGeo's own result
        // instead.
        return true;
    }

    /* ── 카드 — 양면 트럼프.
     * 앞면은 id(0..5)의 면셀(u=id/6), 뒷면은 첫 면셀. view=카드 법선, angle=면 안 회전.
     * drawn>0.01이면 테두리 강조와 모서리 스파클. */
    static void card(Geo g, float size, int id, Vector3f view, float angle, float drawn, float time) {
        // Cards smaller than 0.02 draw nothing.
        if (size < 0.02f) return;
        // A near-zero view vector falls back to +Z so normalize never divides by zero.
        Vector3f n = view.lengthSquared() < 1e-6f ? Geo.v(0,0,1) : new Vector3f(view).normalize();
        // Projects world up off n to get an in-plane axis; when n is within about 14 degrees of
        // vertical that projection would shrink towards zero, so AwGeo.perp supplies the axis
        // instead.
        Vector3f t0 = Math.abs(n.y) > 0.97f ? AwGeo.perp(n)
                      : Geo.v(0,1,0).sub(new Vector3f(n).mul(n.y)).normalize();
        // b0 completes the in-plane basis, so t0, b0 and n are mutually perpendicular.
        Vector3f b0 = new Vector3f(t0).cross(n).normalize();
        // Turns t0 towards b0 by angle: 0 leaves t at t0, and a quarter turn puts t on b0.
        Vector3f t = new Vector3f(t0).mul((float)Math.cos(angle))
                        .add(new Vector3f(b0).mul((float)Math.sin(angle)));   // 면 안 회전
        Vector3f bt = new Vector3f(t).cross(n).normalize();
        // For size 1 this gives a 1.0 by 0.667 card, half extents 0.5 and 0.3335.
        float hl = size * 0.50f, hw = hl * 0.667f;                // 0.5×0.667 비율
        Vector3f off = new Vector3f(n).mul(size * 0.004f);        // 앞/뒤 z-fight 방지 오프셋
        // The four corners run around the rectangle: c0 is +t−bt, c1 is +t+bt, c2 is −t+bt, c3 is
        // −t−bt.
        Vector3f c0 = new Vector3f(t).mul(hl).sub(new Vector3f(bt).mul(hw));
        Vector3f c1 = new Vector3f(t).mul(hl).add(new Vector3f(bt).mul(hw));
        Vector3f c2 = new Vector3f(t).mul(-hl).add(new Vector3f(bt).mul(hw));
        Vector3f c3 = new Vector3f(t).mul(-hl).sub(new Vector3f(bt).mul(hw));
        // Ids outside 0..5 are clamped, so 9 shows cell 5 (u 5/6..1) and −1 shows cell 0.
        int f = Math.max(0, Math.min(5, id));
        float u0 = f / 6f, u1 = (f + 1) / 6f;
        // The front quad is pushed out along +n and the back quad along −n, and each lists its
        // corners in the reverse order of the other.
        g.quad(47, new Vector3f(c3).add(off), new Vector3f(c2).add(off),
               new Vector3f(c1).add(off), new Vector3f(c0).add(off),
               u0, 0f, u1, 1f, Geo.argb(1f, 0xFFFFFF), false);    // 앞면(view 쪽)
        g.quad(47, new Vector3f(c2).sub(off), new Vector3f(c3).sub(off),
               new Vector3f(c0).sub(off), new Vector3f(c1).sub(off),
               0f, 0f, 1f / 6f, 1f, Geo.argb(1f, 0xFFFFFF), false); // 뒷면(첫 면셀)
        // The ribbon alpha scales with drawn, so drawn 1 gives 0.7.
        if (drawn > 0.01f) {                                       // 테두리 강조 — 네 변 리본
            float cb = size * 0.02f;
            for (Vector3f[] e : new Vector3f[][]{
                    {c0, c1}, {c1, c2}, {c2, c3}, {c3, c0}})
                g.crossRibbon(34, e, new float[]{cb, cb}, n,
                        0f, 1f, 0f, 1f, Geo.argb(0.7f * drawn, 0xFFE070));
            // Sparkle phase is keyed by id*5, and the same twinkle value is recomputed as the
            // sparkle strength.
            if (CrystalGeo.twinkle(time, id * 5) > 0.2f)           // 모서리 c0 스파클
                CrystalGeo.sparkle(g, c0, size * 0.15f,
                        CrystalGeo.twinkle(time, id * 5), 0xFFF4C0);
        }
    }

    /* ── 주사위 — 회전한 정육면체, 면마다 눈 면셀(u=(눈-1)/6), 맞은편 눈의 합은 7. ── */
    /** 윗면 눈별로 +Z 면과 +X 면에 오는 눈. */
    static final int[][] SIDES = {{2,3},{3,1},{1,2},{1,2},{1,3},{2,3}};

    /**
     * Draws a cube whose six faces carry pip cells, with face giving the pip count on local +Y.
     */
    static void dice(Geo g, float size, float pitch, float yaw, float roll, int face, float time) {
        if (size < 0.02f) return;
        // Faces outside 1..6 are clamped to that range.
        int f = Math.max(1, Math.min(6, face));
        // Example: face 1 gives up 2 and front 3, so map becomes {1,6,2,5,3,4}.
        int up = SIDES[f-1][0], front = SIDES[f-1][1];
        int[] map = {f, 7-f, up, 7-up, front, 7-front};   // 로컬 +Y,-Y,+Z,-Z,+X,-X 눈
        float h = size / 2f;
        // Rotations apply as yaw, then pitch, then roll; the matching pop comes after the six
        // faces.
        g.push().rotY(yaw).rotX(pitch).rotZ(roll);
        Vector3f[] v = {
            Geo.v(-h,-h,-h), Geo.v(h,-h,-h), Geo.v(h,h,-h), Geo.v(-h,h,-h),
            Geo.v(-h,-h,h), Geo.v(h,-h,h), Geo.v(h,h,h), Geo.v(-h,h,h)};
        // Each quad indexes v and lists faces in the same order as map: the first uses the four
        // y=+h corners, the second the y=−h corners, and so on.
        int[][] quads = {{7,6,2,3},{0,1,5,4},{4,5,6,7},{1,0,3,2},{5,1,2,6},{0,4,7,3}};
        for (int s = 0; s < 6; s++) {                              // 로컬 +Y,-Y,+Z,-Z,+X,-X
            int[] q = quads[s];
            // A pip count of 6 gives u from 5/6 to 1.
            float u = (map[s]-1)/6f;                               // 눈 1..6 → 면셀
            g.quad(48, v[q[0]], v[q[1]], v[q[2]], v[q[3]], u, 0f, u + 1f/6f, 1f,
                   Geo.argb(1f, 0xFFFFFF), false);
        }
        // Popped before the aura, which is a sphere centred on the origin and would look the same
        // rotated.
        g.pop();
        // 은은한 잔광 오라 1겹
        g.ellipsoid(34, Geo.v(0,0,0), size*0.9f,size*0.9f,size*0.9f, 8,12,
                    0f,0f,1f,1f, Geo.argb(0.08f, 0xFFE070));
    }

    /* ── 빅코인 — 두께 있는 원판. 윗면은 텍스처 fan(u,v 0.5±0.5cos/sin),
     * 아랫면은 세 겹 링, 옆면은 띠. pitch/yaw=표시 방향. 주위에 오라와 스파클. */
    static void bigCoin(Geo g, float size, float pitch, float yaw, float time) {
        // Coins smaller than 0.05 draw nothing.
        if (size < 0.05f) return;
        // The faces sit at ±thick, so the coin is 0.24·size thick in total.
        float r = size, thick = size * 0.12f;
        // The disc lies in the local XY plane facing +Z, turned by yaw and then pitch until the
        // pop after the loop.
        g.push().rotY(yaw).rotX(pitch);
        // 36 slices of 10 degrees each.
        int seg = 36;
        Vector3f up = Geo.v(0, 0, thick), dn = Geo.v(0, 0, -thick);
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            Vector3f p0 = Geo.v(Math.cos(a0) * r, Math.sin(a0) * r, 0);
            Vector3f p1 = Geo.v(Math.cos(a1) * r, Math.sin(a1) * r, 0);
            // v is flipped (0.5 − 0.5 sin), so angle 0 maps to (1, 0.5) and a quarter turn maps to
            // (0.5, 0).
            float tu0 = (float) (0.5 + 0.5 * Math.cos(a0)),
                  tv0 = (float) (0.5 - 0.5 * Math.sin(a0)),
                  tu1 = (float) (0.5 + 0.5 * Math.cos(a1)),
                  tv1 = (float) (0.5 - 0.5 * Math.sin(a1));
            // 윗면 — triangle fan (a0,a1)
            g.emit(45, up, new Vector3f(p0).add(up), new Vector3f(p1).add(up),
                    new Vector3f(p1).add(up), new float[]{0.5f, 0.5f, tu0, tv0, tu1, tv1, tu1, tv1},
                    Geo.v(0,0,1), Geo.v(0,0,1), Geo.v(0,0,1), Geo.v(0,0,1),
                    Geo.argb(1f, 0xFFFFFF), false);
            // 아랫면 — 중심/안쪽 링/바깥 링 세 겹
            Vector3f dnA = new Vector3f(p0).mul(0.72f).add(dn), dnB = new Vector3f(p1).mul(0.72f).add(dn);
            // The bottom face has three bands: centre to 0.62r, 0.62r to 0.72r, and 0.72r to the
            // rim, each with its own colour.
            Vector3f innA = new Vector3f(p0).mul(0.62f).add(dn), innB = new Vector3f(p1).mul(0.62f).add(dn);
            // A triangle sent as a quad whose last vertex repeats (innA twice), as the top fan
            // does with p1.
            g.emit(25, dn, innB, innA, innA,
                    new float[]{0, 0, 1, 0, 1, 1, 1, 1}, Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1),
                    Geo.argb(1f, 0xC8D0DC), false);
            g.emit(25, innA, innB, dnB, dnA,
                    new float[]{0, 0, 1, 0, 1, 1, 0, 1}, Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1),
                    Geo.argb(1f, 0x8A93A6), false);
            g.emit(25, dnA, dnB, new Vector3f(p1).add(dn), new Vector3f(p0).add(dn),
                    new float[]{0, 0, 1, 0, 1, 1, 0, 1}, Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1), Geo.v(0,0,-1),
                    Geo.argb(1f, 0xDDE3EC), false);
            // 옆면 띠
            Vector3f nrm = new Vector3f(p0).add(p1).normalize();
            // The side band uses one normal per slice, pointing radially through the slice
            // midpoint.
            g.emit(22, new Vector3f(p0).add(dn), new Vector3f(p1).add(dn),
                    new Vector3f(p1).add(up), new Vector3f(p0).add(up),
                    new float[]{0, 0, 1, 0, 1, 1, 0, 1}, nrm, nrm, nrm, nrm,
                    Geo.argb(1f, 0xFFD24A), false);
        }
        // From here on the coin's yaw and pitch are not applied, so the aura and the sparkle
        // positions use unrotated local XY.
        g.pop();
        // 오라
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.3f, r * 1.3f, r * 1.3f, 10, 14,
                    0f, 0f, 1f, 1f, Geo.argb(0.1f, 0xFFE070));
        // 가장자리 스파클 4개
        for (int t = 0; t < 4; t++) {
            // Four sparkles sit roughly a quarter turn apart (1.57 rad), drift by time*0.02 rad,
            // and are sized r*0.3*(0.5+tw), so tw 0.5 gives 0.3r.
            float tw = CrystalGeo.twinkle(time, 40 + t);
            double aa = t * 1.57 + time * 0.02;
            if (tw > 0.1f) CrystalGeo.sparkle(g, Geo.v(Math.cos(aa) * r, Math.sin(aa) * r, 0),
                    r * 0.3f * (0.5f + tw), tw, 0xFFF4C0);
        }
    }

    /* ── 칩 더미 — 색 디스크 스택. progress<0.01이면 tilt만큼 기울어진 스택,
     *    아니면 dir 방향으로 흩날리는 포물선 비행. ── */
    static final int[] CHIP_COLS = {0xE02838, 0x2A5AE0, 0x20A050, 0x222228, 0xE0B030, 0x9A3AD0};

    static void chips(Geo g, float radius, int count, float tilt, float progress,
                      int seed, Vector3f dir, float time) {
        // A tiny radius or a count of zero or less draws nothing.
        if (radius < 0.02f || count <= 0) return;
        // A zero dir falls back to +X.
        Vector3f d = dir.lengthSquared() < 1e-6f ? Geo.v(1, 0, 0) : new Vector3f(dir).normalize();
        // r0 is the horizontal side axis: for d = +X the cross product is (0,0,1), negated to
        // (0,0,−1).
        Vector3f r0 = new Vector3f(d).cross(Geo.v(0, 1, 0)).normalize().mul(-1f);
        // Chips are spaced by thick but each is only 0.9·thick tall, leaving a small gap; radius 1
        // gives 0.22 spacing and 0.198 height.
        float thick = radius * 0.22f;
        // Seeding from seed makes colours and scatter repeat every frame; adding or reordering rng
        // calls shifts every later chip.
        Random rng = new Random(seed);
        for (int k = 0; k < count; k++) {
            // The colour index is seed + 3k plus 0 or 1, modulo 6; for seed 0 and k 1 that is
            // index 3 or 4.
            int colA = CHIP_COLS[(seed + k * 3 + rng.nextInt(2)) % CHIP_COLS.length];
            // Chip k's centre height in the stack, so chip 0 sits at 0.5·thick.
            float along = thick * (k + 0.5f);                    // 스택 안 높이
            Vector3f cp;
            // Tilt leans the stack axis from up towards d: height along·cos(tilt), offset
            // along·sin(tilt).
            if (progress < 0.01f) {                              // 쌓인 스택 — tilt만큼 기울임
                cp = Geo.v(0, along * Math.cos(tilt), 0)
                        .add(new Vector3f(d).mul(along * (float) Math.sin(tilt)));
            } else {                                             // 흩날림 — dir 방향 포물선
                // Only this branch draws floats from rng, so a standing stack uses nextInt alone.
                float reach = radius * (2.0f + k * 0.6f + rng.nextFloat() * 2f);
                float arc   = radius * (1.5f + rng.nextFloat() * 2f);
                Vector3f side = new Vector3f(r0).mul((rng.nextFloat() - 0.5f) * reach * 0.8f);
                // Height is along·(1−p) + arc·sin(πp), clamped at 0; at p 0.5 this is 0.5·along +
                // arc, and at p 1 about 0.
                cp = new Vector3f(d).mul(along + reach * progress).add(side.mul(progress))
                        .add(0f, Math.max(0f, along * (1f - progress)
                                + arc * (float) Math.sin(Math.PI * progress)), 0f);
            }
            // A stacked chip does not spin: it turns to face dir and tilts by the stack tilt.
            float ay = progress > 0.01f ? time * 0.3f + k : (float) Math.atan2(d.x, d.z), ax2 = progress > 0.01f ? progress * 3f + k : tilt;
            // In flight, yaw grows with time and pitch with progress, each offset by k so chips
            // tumble out of step; translating first makes each chip turn about its own centre.
            g.push().translate(cp).rotY(ay).rotX(ax2);
            // A half-thickness of 0.45·thick gives the 0.9·thick chip height.
            disc(g, radius, thick * 0.45f, colA);
            g.pop();
        }
    }

    /** 칩 한 장 — 위/아래 면 fan과 옆면 띠(세 칸마다 흰 줄). */
    static void disc(Geo g, float r0, float half, int col) {
        // 18 slices of 20 degrees each; the chip lies in the XZ plane with its axis on Y.
        int seg = 18;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            Vector3f p0 = Geo.v(Math.cos(a0) * r0, 0, Math.sin(a0) * r0),
                     p1 = Geo.v(Math.cos(a1) * r0, 0, Math.sin(a1) * r0);
            float u0 = (float) (0.5 + 0.5 * Math.cos(a0)), v0 = (float) (0.5 + 0.5 * Math.sin(a0)),
                  u1 = (float) (0.5 + 0.5 * Math.cos(a1)), v1 = (float) (0.5 + 0.5 * Math.sin(a1));
            // 위/아래 면 — triangle fan (a0,a1)
            Vector3f tp0 = new Vector3f(p0).add(0, half, 0), tp1 = new Vector3f(p1).add(0, half, 0);
            Vector3f bp0 = new Vector3f(p0).add(0, -half, 0), bp1 = new Vector3f(p1).add(0, -half, 0);
            // Top and bottom fans list their rim points in opposite orders to match their opposite
            // normals (+Y and −Y).
            g.emit(49, Geo.v(0, half, 0), tp1, tp0, tp0,
                    new float[]{0.5f, 0.5f, u1, v1, u0, v0, u0, v0},
                    Geo.v(0, 1, 0), Geo.v(0, 1, 0), Geo.v(0, 1, 0), Geo.v(0, 1, 0),
                    Geo.argb(1f, col), false);
            g.emit(49, Geo.v(0, -half, 0), bp0, bp1, bp1,
                    new float[]{0.5f, 0.5f, u0, v0, u1, v1, u1, v1},
                    Geo.v(0, -1, 0), Geo.v(0, -1, 0), Geo.v(0, -1, 0), Geo.v(0, -1, 0),
                    Geo.argb(1f, col), false);
            // 옆면 띠
            Vector3f nrm = new Vector3f(p0).add(p1).normalize();
            // Slices 0, 3, …, 15 are white, so six stripes show around the rim.
            g.emit(25, bp1, bp0, tp0, tp1,
                    new float[]{0, 0, 1, 0, 1, 1, 0, 1},
                    nrm, nrm, nrm, nrm,
                    Geo.argb(1f, (i % 3 == 0) ? 0xFFFFFF : col), false);
        }
    }

    /* ── 룰렛 휠 — 거치대 위 휠, yaw=Y축 방향, speed=휠 평면 회전각,
     *    hi=강조할 세그먼트. 상단에 고정 포인터. ── */
    static final int[] SEG_COLS = {0xE02838, 0xE0B030, 0x2A5AE0, 0x20A050,
                                   0xE02838, 0xE0B030, 0x2A5AE0, 0x9A3AD0};
    /** 세그먼트별 아이콘 셀 인덱스 */
    static final int[] SEG_ICON = {0, 1, 2, 3, 4, 0, 2, 5};

    static void wheel(Geo g, float r, float yaw, float speed, int hi, float time) {
        // Wheels smaller than 0.05 draw nothing.
        if (r < 0.05f) return;
        // This yaw stays in force for everything up to the final pop, pointer included.
        g.push().rotY(yaw);
        // 거치대 다리 두 개
        g.tube(22, new Vector3f[]{Geo.v(-r*0.4, -r*1.25, -0.2), Geo.v(0, 0, -0.2)},
               new float[]{r*0.05f, r*0.04f}, 8, 1.0f, 0, Geo.v(0,0,1), Geo.argb(1f, 0xD8A030));
        // Legs run from (±0.4r, −1.25r) up to the centre; their z of −0.2 is a fixed value, not
        // scaled by r.
        g.tube(22, new Vector3f[]{Geo.v(r*0.4, -r*1.25, -0.2), Geo.v(0, 0, -0.2)},
               new float[]{r*0.05f, r*0.04f}, 8, 1.0f, 0, Geo.v(0,0,1), Geo.argb(1f, 0xD8A030));
        // 회전하는 휠
        g.push().rotZ(speed);
        // Eight 45-degree segments, one per entry of SEG_COLS and SEG_ICON.
        int n = 8;
        for (int i = 0; i < n; i++) {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            double am = (a0 + a1) / 2;
            int col = SEG_COLS[i];
            // An hi outside 0..7 matches no segment, so none is highlighted.
            if (i == hi) col = 0xFFF4C0;                              // 강조 세그먼트
            // 세그먼트 면(허브~림)
            Vector3f h0 = Geo.v(Math.cos(a0)*r*0.15, Math.sin(a0)*r*0.15, 0),
                     h1 = Geo.v(Math.cos(a1)*r*0.15, Math.sin(a1)*r*0.15, 0),
                     rm1 = Geo.v(Math.cos(a1)*r*0.95, Math.sin(a1)*r*0.95, 0),
                     rm0 = Geo.v(Math.cos(a0)*r*0.95, Math.sin(a0)*r*0.95, 0);
            // Each segment spans from 0.15r at the hub to 0.95r, inside the rim ring.
            g.quad(25, h0, h1, rm1, rm0,
                   0, 0, 1f, 1f, Geo.argb(1f, col), true);
            // 세그먼트 경계 rib (중심→rim)
            g.crossRibbon(34, new Vector3f[]{h0, rm0}, new float[]{r*0.012f, r*0.012f},
                          Geo.v(0,0,1), 0f, 1f, 0f, 1f, Geo.argb(1f, 0xFFE070));
            // 세그먼트 중앙 아이콘
            Vector3f icc = Geo.v(Math.cos(am)*r*0.62, Math.sin(am)*r*0.62, 0.03);
            float isz = r * 0.17f;                                    // 정사각 반폭
            Vector3f ud = Geo.v(Math.cos(am), Math.sin(am), 0),      // 반경(심볼 위쪽)
                     rr = Geo.v(-Math.sin(am), Math.cos(am), 0);     // 접선(좌우)
            // Icon cells step along v (ic/6 to (ic+1)/6), unlike card and die cells, which step
            // along u.
            int ic = SEG_ICON[i];
            g.quad(44, new Vector3f(icc).add(new Vector3f(rr).mul(isz)).sub(new Vector3f(ud).mul(isz)),
                   new Vector3f(icc).sub(new Vector3f(rr).mul(isz)).sub(new Vector3f(ud).mul(isz)),
                   new Vector3f(icc).sub(new Vector3f(rr).mul(isz)).add(new Vector3f(ud).mul(isz)),
                   new Vector3f(icc).add(new Vector3f(rr).mul(isz)).add(new Vector3f(ud).mul(isz)),
                   0, ic/6f, 1f, (ic+1)/6f, Geo.argb(1f, 0xFFFFFF), true);
        }
        g.pop();                                                      // 스핀 해제(거치대는 정지)
        // 바깥 테두리 링
        g.push().rotX((float)(Math.PI / 2));
        // The quarter turn about X applies only to this ring and is undone right after.
        g.annulus(34, r*0.95f, r*1.05f, 64, 1f, 0f, Geo.argb(1f, 0xE0A830));
        g.pop();
        // 테두리 램프 16개 — 번갈아 점멸
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16;
            // Neighbouring lamps are always opposite, and the pattern swaps each time time*0.4
            // passes a whole number, i.e. every 2.5 time units.
            boolean on = (((int)(time * 0.4f)) + i) % 2 == 0;
            g.ellipsoid(34, Geo.v(Math.cos(a)*r, Math.sin(a)*r, 0.05),
                        r*0.03f, r*0.03f, r*0.03f, 5, 8,
                        0f, 0f, 1f, 1f, Geo.argb(on ? 1f : 0.4f, on ? 0xFFF6C0 : 0xC09040));
        }
        // 중앙 허브
        g.ellipsoid(22, Geo.v(0,0,0), r*0.14f, r*0.14f, r*0.08f, 8, 12,
                    0f,0f,1f,1f, Geo.argb(1f, 0xFFD24A));
        // 고정 포인터(상단)
        g.quad(34, Geo.v(-r*0.08, r*1.15, 0.10), Geo.v(r*0.08, r*1.15, 0.10),
               Geo.v(0, r*0.92, 0.10), Geo.v(0, r*0.92, 0.10),
               0, 0, 1f, 1f, Geo.argb(1f, 0xFF3040), true);
        // Closes the yaw push; the pointer just above, a triangle with its tip at 0.92r, turns
        // with yaw but not with speed.
        g.pop();
    }
}
