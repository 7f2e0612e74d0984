/*
 * Builds procedural geometry for skill effects into a Geo builder, one call per effect per frame.
 * `draw` turns age and lifetime into a clamped progress `e` and switches on `kind`. Some kinds
 * emit preloaded static meshes, and those cases draw nothing until the meshes are assigned. The
 * other kinds are built from Geo primitives (annulus, tube, ellipsoid, crossRibbon, emit) by the
 * helpers below, each bracketed by push/pop of the Geo transform. Random generators are reseeded
 * from `seed` or `age` on every call, so a shape repeats frame to frame instead of flickering. The
 * static fields `lump` (written by `toonSphere`, read by `sp`) and `flipbooks` (which selects the
 * toon path) are shared state.
 */
package com.dorlelia.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joml.Vector3f;

/**
 * 스킬 이펙트 렌더러 — 절차적 지오메트리(Geo)로 그린다.
 * 원점은 이펙트 위치, +Y 는 위. lo=true 면 경량으로 그린다.
 */
public final class FxDraw {

    /**
     * Kind codes matched by the switch in draw. Any value outside 0..15 reaches the empty default
     * branch and draws nothing.
     */
    public static final int SLASH = 0;
    public static final int CLAW = 1;
    public static final int TORNADO = 2;
    public static final int BOOM = 3;
    public static final int BOLT = 4;
    public static final int SHOCK = 5;
    public static final int RING = 6;
    public static final int BEAM = 7;
    public static final int TOON = 8;
    public static final int CRACK = 9;
    public static final int SPEED = 10; // 집중선
    public static final int DOME = 11;   // 에너지 돔
    public static final int BIRD = 12;   // 새(PhoenixGeo)
    public static final int WAVE = 13;   // 압력파
    public static final int BUBBLE = 14; // 에너지 버블
    public static final int AURA = 15;   // 기둥 오라

    private FxDraw() {}

    /** 아틀라스 변종 키. */
    public static final String[] VARIANTS = {
            "slash_blue", "slash_orange", "slash_purple", "slash_red", "slash_white",
            "claw_red", "claw_purple", "claw_blue",
    };

    /**
     * These meshes are not assigned in this class. Every draw case that uses one returns without
     * drawing while it is null, and BOOM picks boomLo instead of boom when lo is set.
     */
    public static GMesh slashRing, clawRing, tornado, boom, boomLo;

    /**
     * Up hints for frame and cross products. X is the fallback whenever a direction is nearly
     * parallel to UP, because crossing two almost parallel vectors gives a near-zero result.
     */
    static final Vector3f UP = new Vector3f(0f, 1f, 0f);
    static final Vector3f X = new Vector3f(1f, 0f, 0f);

    /**
     * 통합 이펙트 그리기 엔트리.
     * @param geo    그릴 Geo 인스턴스
     * @param kind   SLASH/CLAW/TORNADO/... (종류별 그리기 분기)
     * @param style  종류별 변종
     * @param age    경과 시간(틱)
     * @param dur    그 이펙트의 전체 수명(틱)
     * @param vec    방향 벡터(원점 기준)
     * @param seed   시드/회전 오프셋
     * @param spin   회전 속도
     * @param radius 기본 반경
     * @param length 성장/밴드 계수
     * @param size   끝 반경/높이
     * @param color  ARGB 색상
     * @param lo     경량 플래그
     */
    public static void draw(Geo geo, int kind, int style, float age, int dur, Vector3f vec, float seed,
                            float spin, float radius, float length, float size, int color, boolean lo) {
        // Progress clamped to 0..1. Using max(1, dur) avoids dividing by zero when dur is 0 or
        // negative. For example, age 15 with dur 30 gives 0.5, and age 40 clamps to 1.
        float e = Math.max(0f, Math.min(1f, age / Math.max(1, dur)));
        switch (kind) {
            case SLASH, CLAW -> {
                GMesh ring = kind == SLASH ? slashRing : clawRing;
                if (ring == null) return;
                // Scale grows linearly with age from radius, times a ramp from 0.7 to 1 over the
                // first sixth of life. For example, radius 2, length 0.1, age 5 and dur 60 give
                // e=0.083 and a ramp of 0.85, so pulse = 2.5 × 0.85 = 2.125.
                float pulse = (radius + length * age) * (0.7f + 0.3f * Math.min(1f, e * 6f));
                // Spinning rings start fading at 40% of life and still rings at 75%. The falloff
                // then drops linearly to 0 at e=1, so with spin 0 and e=0.875 it is 1 − 0.125/0.25
                // = 0.5.
                float fadePoint = spin == 0f ? 0.75f : 0.4f;
                float falloff = e < fadePoint ? 1.0f : (1f - (e - fadePoint) / (1f - fadePoint));
                // If vec lies within about 18° of vertical (|cos| > 0.95), X becomes the up hint
                // so frame never gets two parallel axes. A zero vec fails the strict test and
                // keeps UP.
                Vector3f up = Math.abs(vec.dot(UP)) > 0.95f * vec.length() ? X : UP;
                // The frame aims the ring along vec, and rotZ then turns it about that axis by
                // seed plus spin × age.
                geo.push().frame(new Vector3f(), vec, up)
                        .rotZ(seed + spin * age).scale(pulse);
                // style 은 0..7 로 제한
                int variant = 10 + Math.max(0, Math.min(7, style));
                // The clamped style is offset by 10, so style 3 gives variant 13, style 9 gives 17
                // and style −1 gives 10.
                ring.emit(geo, variant, mulAlpha(color, falloff), 0f, 0f, true, 1);
                geo.pop();
            }
            case TORNADO ->
                {
                if (tornado == null) return;
                // Fades in over the first 10 ticks and out over the last 20. After dur the value
                // goes negative, and mulAlpha clamps that to transparent. For example, age 5 with
                // dur 100 gives 0.5.
                float life = Math.min(1f, age / 10f) * Math.min(1f, (dur - age) / 20f);
                // Arm height grows to its full size over the first 15 ticks, while the horizontal
                // scale is radius divided by 0.42 from the first frame.
                float armOut = Math.min(1f, age / 15f);
                float armR = radius / 0.42f;
                float armH = size * armOut;
                // Math.abs makes the sign of spin irrelevant, so both layers always turn the same
                // way, and faster for larger |spin|.
                geo.push().rotY(-age * Math.abs(spin)).scale(armR, armH, armR);
                tornado.emit(geo, 18, mulAlpha(color, life), age * 0.03f, age * 0.02f, true, 1);
                geo.pop();
                // 안쪽 두 번째 겹: 더 빠르게 반대 흐름으로
                geo.push().rotY(-age * Math.abs(spin) * 1.6f + 1.3f).scale(armR * 0.72f, armH * 0.97f, armR * 0.72f);
                tornado.emit(geo, 18, mulAlpha(color, life * 0.8f), -age * 0.05f, 0.5f, true, 1);
                geo.pop();
                // The extras get the grown arm height and the same life value, so they rise and
                // fade together with the funnel. Any style other than 1 or 2 adds nothing.
                if (style == 1) sandstorm(geo, radius, armH, age, life, lo);
                else if (style == 2) storm(geo, radius, armH, age, life, lo);
            }
            case BOOM ->
                {
                GMesh sphere = lo ? boomLo : boom;
                if (sphere == null) return;
                // Ease-out cubic. For example, e=0.5 gives 1 − 0.125 = 0.875, so the sphere has
                // almost reached its full size halfway through its life and then slows.
                float progress = 1f - (1f - e) * (1f - e) * (1f - e);
                // Scale runs from 25% of radius at e=0 to 100% at e=1.
                float pulse = radius * (0.25f + 0.75f * progress);
                // Full alpha until 35% of life, then a linear fade that reaches 0 at e=1.
                float falloff = e < 0.35f ? 1f : Math.max(0f, 1f - (e - 0.35f) / 0.65f);
                // The seed-based rotations give each explosion a fixed random orientation, and the
                // small age term adds a slow spin on top.
                geo.push().rotY(seed).rotX(seed * 1.7f).rotY(age * 0.01f).scale(pulse);
                sphere.emit(geo, 19, mulAlpha(color, falloff), 0f, 0f, true, 1);
                geo.pop();
            }
            case BOLT ->
                {
                // 처음 3틱은 완전 점등, 이후 깜빡이며 사라진다
                float flash = age < 3f ? 1f
                        : ((int) age % 2 == 0 ? 0.85f : 0.35f) * Math.max(0f, 1f - (age - 3f) / Math.max(1, dur - 3));
                // Once the decay reaches zero at age ≥ dur, the flash is 0 and nothing is drawn.
                if (flash <= 0.01f) return;
                // age/2 is truncated, so the bolt keeps the same zigzag for two ticks and then
                // re-rolls. Mixing in the seed bits keeps separate bolts apart.
                long boltSeed = Float.floatToIntBits(seed) * 31L + (long) (age / 2f);
                // A depth of 2 lets bolt branch, and lets those branches branch once more.
                bolt(geo, new Vector3f(), vec, radius, boltSeed, mulAlpha(color, flash), 2);
            }
            case BIRD ->
                {
                if (radius <= 0f) return;
                // Fades in over 3 ticks and out over the last 4. The early returns skip building
                // the bird when it would be invisible.
                float bLife = Math.min(1f, age / 3f) * Math.min(1f, (dur - age) / 4f);
                if (bLife <= 0.02f) return;
                // A zero-length vec would normalize to NaN, so +Z is used as the facing instead.
                Vector3f bDir = vec.lengthSquared() < 1e-6f ? new Vector3f(0, 0, 1) : new Vector3f(vec).normalize();
                geo.push().frame(new Vector3f(), bDir, UP).scale(radius);
                // PhoenixGeo.build is given the faded color through geo.tint. The previous tint is
                // saved here and put back afterwards so later drawing on this Geo sees it
                // unchanged.
                int bSaved = geo.tint;
                geo.tint = mulAlpha(color, bLife);
                PhoenixGeo.build(geo, age, age * 0.28f);
                geo.tint = bSaved;
                geo.pop();
            }
            // DOME resolves to the seven-argument dome overload, which takes style and dur. SHOCK
            // and the toon paths use the five-argument shell overload.
            case DOME -> dome(geo, radius, style, age, dur, color, lo);
            case WAVE -> wave(geo, vec, radius, e, age, color, lo);
            case BUBBLE -> bubble(geo, radius, seed, age, dur, color, lo);
            case AURA -> aura(geo, radius, size, age, dur, color, lo);
            // Parameter mapping for RING: radius becomes the start radius, size the end radius and
            // length the band fraction.
            case RING -> ring(geo, vec, radius, size, length, e, age, color, lo);
            case BEAM -> beam(geo, vec, radius, style, age, e, color, lo);
            // For TOON, radius is passed as the burst size s, and the ARGB color arrives as the
            // unused-in-shading pri argument.
            case TOON -> toon(geo, style, age, e, radius, seed, color, lo);
            case CRACK -> crack(geo, vec, radius, seed, age, e, color);
            case SPEED -> speed(geo, radius, seed, age, e, color, lo);
            case SHOCK ->
                {
                // Ease-out quadratic expansion from radius to size, with alpha falling as (1 −
                // e)². For example, e=0.5 with radius 1 and size 5 gives progress 0.75,
                // pulseRadius 4 and alpha 0.25.
                float progress = 1f - (1f - e) * (1f - e);
                float pulseRadius = radius + (size - radius) * progress;
                float pulseAlpha = (1f - e) * (1f - e);
                // The shell height is 42% of its current horizontal radius, so it stays a
                // flattened cap while it expands.
                float capHeight = pulseRadius * 0.42f;
                dome(geo, pulseRadius, capHeight, mulAlpha(color, pulseAlpha), age * 0.05f);
                geo.push().translate(0, 0.15f, 0);
                // The ground ring is raised 0.15, and its alpha is boosted by 1.6 up to a cap of
                // 1, so it stays visible after the shell has faded.
                geo.annulus(28, pulseRadius * 0.92f, pulseRadius * 1.05f, 48, 4f, age * 0.1f, mulAlpha(color, Math.min(1f, pulseAlpha * 1.6f)));
                geo.pop();
            }
            default -> { }
        }
    }

    // ---- 공용 기하 ----

    // v 에 수직인 단위벡터.
    static Vector3f perp(Vector3f v) {
        // Crosses v with the Y axis, or with X when |v.y| > 0.9, so the result never collapses
        // toward zero. The 0.9 test is only meaningful for unit input, and every caller here
        // passes a normalized vector.
        return (Math.abs(v.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0)).cross(v).normalize();
    }

    /**
     * RING — 방향에 수직인 평면에서 start→end 로 퍼지는 링. band=밴드 두께 비율, e 로 팽창/소멸.
     */
    static void ring(Geo geo, Vector3f vec, float start, float end, float band, float e, float age, int color, boolean lo) {
        // With a zero vec the ring falls back to facing UP and lies flat.
        Vector3f fwd = vec.lengthSquared() < 1e-6f ? new Vector3f(UP) : new Vector3f(vec).normalize();
        // Ease-out quadratic growth. For example, e=0.5 gives eu=0.75, and start 1 with end 5
        // gives rOut = 4.
        float eu = 1f - (1f - e) * (1f - e);
        float rOut = start + (end - start) * eu;
        if (rOut < 0.02f) return;
        // 밴드는 진행할수록 얇아진다
        float bk = Math.max(0.04f, Math.min(0.9f, band)) * (1f - 0.55f * e);
        // Full alpha until 45% progress, then linear down to 0 at e=1.
        float lifeFade = e < 0.45f ? 1f : 1f - (e - 0.45f) / 0.55f;
        // fwd is passed as the frame's up axis and perp(fwd) as its forward axis, which places the
        // annulus in the plane perpendicular to vec.
        geo.push().frame(new Vector3f(), perp(fwd), fwd);
        // More segments for larger rings, capped at 120. For example, rOut 10 gives 58 segments,
        // while lo always uses 28.
        int segs = lo ? 28 : Math.min(120, 28 + (int) (rOut * 3f));
        geo.annulus(32, rOut * (1f - bk), rOut, segs, Math.max(1, Math.round(rOut * 0.6f)), age * 0.04f,
                mulAlpha(color, lifeFade));
        // The translate is applied inside the same push, so the rim sits 0.002 along local Y, off
        // the band's surface.
        geo.translate(0, 0.002f, 0); // 바깥 가장자리의 얇은 흰 테두리
        geo.annulus(34, rOut * (1f - bk * 0.1f), rOut * 1.004f, segs, 1f, 0f,
                Geo.argb(lifeFade * Math.min(1f, ((color >>> 24) & 0xFF) / 255f), 0xFFFFFF));
        geo.pop();
    }

    /**
     * BEAM — 원점에서 vec 까지의 광선. style 1 은 고정 폭, style 0 은 맥동하며 축을 따라 흐르는 링과 양끝 구를 더한다.
     */
    static void beam(Geo geo, Vector3f vec, float start, int style, float age, float e, int color, boolean lo) {
        float len = vec.length();
        // Beams that are too short or have no width draw nothing.
        if (len < 0.05f || start <= 0f) return;
        // For style 0 the head grows out over about two ticks: age 0 gives 1/3 of vec and age 2
        // reaches the full length. Style 1 appears at full length at once.
        float settle = style == 1 ? 1f : Math.min(1f, (age + 1f) / 3f);
        float endAge = e < 0.55f ? 1f : 1f - (e - 0.55f) / 0.45f;
        float pulseV = 0.88f + 0.12f * (float) Math.sin(age * 1.9f);
        // Style 0 pulses ±12% in width. Past 55% progress both styles narrow toward 40% width. For
        // example, e=0.775 gives endAge 0.5 and a width factor of 0.7.
        float runW = start * (style == 1 ? 1f : pulseV)
                * (e < 0.55f ? 1f : 0.4f + 0.6f * endAge);
        Vector3f head = new Vector3f(vec).mul(settle);
        Vector3f upVec = perp(new Vector3f(vec).normalize());
        Vector3f[] pts = {new Vector3f(), head};
        int sides = lo || style == 1 ? 6 : 12;
        // 어두운 색이면 코어를 색 그대로 그리고, 헤일로는 밝기를 끌어올린 색으로 그린다.
        int rr = (color >> 16) & 0xFF, gg = (color >> 8) & 0xFF, bb = color & 0xFF;
        int mx = Math.max(rr, Math.max(gg, bb));
        boolean dim = rr + gg + bb < 120;
        int coreA = !dim ? color : (mx < 4 ? 0xFFC8102E
                : 0xFF000000 | (rr * 220 / mx) << 16 | (gg * 220 / mx) << 8 | (bb * 220 / mx));
        // Core tube at 42% to 38% of the width. Dim colors draw it in the original color, other
        // colors in white.
        geo.tube(dim ? 33 : 34, pts, new float[]{runW * 0.42f, runW * 0.38f}, sides, 0.1f, 0f, upVec,
                dim ? mulAlpha(color, endAge) : Geo.argb(endAge, 0xFFFFFF));
        // 외곽 헤일로
        geo.tube(34, pts, new float[]{runW, runW * 0.92f}, sides, 0.1f, 0f, upVec,
                mulAlpha(coreA, endAge * (dim ? 0.35f : 0.5f)));
        if (style == 0 && !lo) {
            // 광선축을 따라 흘러가는 링
            int n = (int) Math.min(14f, len / (runW * 2.5f + 0.6f));
            Vector3f axis = new Vector3f(vec).normalize();
            for (int i = 0; i < n; i++) {
                // Each ring advances 0.45/n of the beam per tick and wraps from the head back to
                // the origin, with the rings spaced evenly.
                float t = ((i + age * 0.45f) % n) / n;
                // Scaling by settle keeps the rings inside the part of the beam that has already
                // grown out.
                geo.push().translate(new Vector3f(vec).mul(t * settle))
                        .frame(new Vector3f(), upVec, axis);
                geo.annulus(32, runW * 1.15f, runW * 1.75f, 20, 1f, 0f, mulAlpha(color, endAge * 0.8f));
                geo.pop();
            }
            // 양끝 구
            geo.ellipsoid(34, new Vector3f(), runW * 1.25f, runW * 1.25f, runW * 1.25f, 6, 10, 0, 0, 1, 1,
                    mulAlpha(color, endAge * 0.6f));
            geo.ellipsoid(34, head, runW * 1.7f, runW * 1.7f, runW * 1.7f, 6, 10, 0, 0, 1, 1,
                    mulAlpha(color, endAge * 0.6f));
        }
    }

    // ========================================================================
    // TOON — 만화풍 폭발 버스트 빌더. 원점(Y=0)에서 +Y 위로 솟는다.
    // flipbooks=true 면 toonExtras, 아니면 셰이딩된 구 덩어리로 그리는 toon.
    // ========================================================================

    /** 행 = 팔레트, 각 항목 = 셰이딩 스텝 [라이트, 미드, 섀도]. */
    static final int[][][] TOON_PAL = {
            {{16773280, 16753182, 14828046}, {16755248, 14176282, 9316368}, {10131618, 6578798, 3683904}},
            {{15268607, 7654655, 2778344}, {10149119, 3836656, 1982106}, {10135742, 6977680, 4213860}},
            {{15120639, 10109152, 4853888}, {10506464, 5905050, 2755146}, {3811914, 2760246, 1445406}},
            {{16776160, 16766282, 14192666}, {16767594, 14721056, 10119696}, {15260864, 12628112, 9075296}},
            {{16777215, 15001842, 11844812}, {16777215, 15001842, 11844812}, {15790838, 13686496, 10923710}},
            {{15728568, 9625664, 4102690}, {10145856, 5151274, 2775578}, {8018586, 5585522, 3351114}},
            {{15258280, 12886128, 9071170}, {15258280, 12886128, 9071170}, {14206112, 11572848, 8284746}},
    };

    /** 셰이딩용 고정 광원 방향. */
    static final Vector3f TOON_L = new Vector3f(0.35f, 0.85f, 0.4f).normalize();

    /** toonSphere 가 구마다 정하는 표면 요철 위상. */
    static float lump;

    /** 면마다 고정 광원 방향으로 3단 셰이딩한 울퉁불퉁한 구. */
    static void toonSphere(Geo geo, int tex, Vector3f c, float r, int[] pal, float us, int llat, int llon) {
        // Hashes the float bits of center and radius into 10 bits and maps them to 0..2π. A sphere
        // with the same c and r therefore keeps the same bumps every frame. sp reads this static
        // value, so it must be set before any sp call.
        lump = (Float.floatToIntBits(c.x * 13.1f + c.z * 7.7f + r) * 31 & 0x3FF) / 1023f * 6.28f;
        // Emits one quad per latitude/longitude cell. The cell at x+1 = llon closes the seam
        // because sp wraps ix by llon.
        for (int y = 0; y < llat; y++) for (int x = 0; x < llon; x++) {
            Vector3f a = sp(c, r, y, x, llat, llon);
            Vector3f b = sp(c, r, y, x + 1, llat, llon);
            Vector3f d = sp(c, r, y + 1, x + 1, llat, llon);
            Vector3f f = sp(c, r, y + 1, x, llat, llon);
            // The face normal is taken from the quad centroid minus the sphere center rather than
            // from the vertex winding.
            Vector3f nanc = new Vector3f(a).add(b).add(d).add(f).mul(0.25f).sub(c).normalize(); // 면 법선
            float lt = nanc.dot(TOON_L);
            // Three-step toon shading: a dot product above 0.42 uses the light step, above −0.15
            // the mid step, and anything lower the shadow step.
            int col = lt > 0.42f ? pal[0] : lt > -0.15f ? pal[1] : pal[2];
            // us is the alpha for the whole sphere, and all quads share the same fixed UV corners.
            geo.emit(tex, f, d, b, a, new float[]{0, 1, 1, 1, 1, 0, 0, 0}, null, null, null, null, Geo.argb(us, col), false);
        }
    }

    /** lump 로 반경을 흔든 구면 위의 점. */
    static Vector3f sp(Vector3f c, float r, int iy, int ix, int llat, int llon) {
        // iy=0 is the top pole (dy = 1) and iy=llat is the bottom pole. phi wraps so that ix=llon
        // coincides with ix=0.
        double th = Math.PI * iy / llat;
        double phi = 2.0 * Math.PI * (ix % llon) / llon;
        double dx = Math.sin(th) * Math.sin(phi), dy = Math.cos(th), dz = Math.sin(th) * Math.cos(phi);
        // The two ripple terms keep the radius factor between about 0.82 and 1.18, and lump shifts
        // their phase per sphere.
        double amp = 1.0
                + 0.11 * Math.sin(dx * 3.1 + lump) * Math.cos(dz * 2.7 - lump)
                + 0.07 * Math.sin(dy * 4.3 + lump * 1.7);
        return new Vector3f((float) (c.x + dx * r * amp), (float) (c.y + dy * r * amp), (float) (c.z + dz * r * amp));
    }

    /**
     * Clamped cubic ease-out. Callers divide e by a window so it saturates early: ease(e/0.16)
     * reaches 1 at e=0.16, and ease(0.5) = 0.875.
     */
    static float ease(float t) {
        float x = Math.max(0f, Math.min(1f, t));
        return 1f - (1f - x) * (1f - x) * (1f - x);
    }

    /**
     * Clamped smoothstep between a and b. For example, smooth(0.12, 1, 0.56) has t=0.5 and returns
     * 0.5.
     */
    static float smooth(float a, float b, float x) {
        float t = Math.max(0f, Math.min(1f, (x - a) / (b - a)));
        return t * t * (3f - 2f * t);
    }

    /**
     * toon — 셰이딩된 구 덩어리가 부풀어 오르는 만화풍 버스트.
     * style=팔레트 행(TOON_PAL), s=크기(작으면 간소화, 5 이상이면 기둥 추가).
     */
    static void toon(Geo geo, int style, float t, float e, float s, float seed, int pri, boolean lo) {
        // While the static flipbooks flag is set, only the reduced toonExtras burst is drawn.
        if (flipbooks) { toonExtras(geo, style, t, e, s, seed, lo); return; }
        // Styles outside the table clamp to the nearest of the 7 palette rows.
        int st = Math.max(0, Math.min(TOON_PAL.length - 1, style));
        int[][] P = TOON_PAL[st];
        // Styles 4 and 6 skip the white flash, the energy sphere and the ribbons, and draw every
        // nub with the shadow step.
        boolean bright = (style == 4 || style == 6);
        // Reseeded from seed on every call, so the layout stays the same from frame to frame. Each
        // block below must therefore consume random numbers in a fixed order, or every later block
        // would shift.
        Random r = new Random(Float.floatToIntBits(seed));
        // S (small, or lo) lowers the detail and drops the dust, debris, ribbon and dome blocks. B
        // (s ≥ 5 and not lo) adds the column. A size in 3..5 gets neither.
        final boolean S = s < 3f || lo, B = s >= 5f && !lo;
        int llat = S ? 6 : 9, llon = S ? 9 : 13, nub = S ? 6 : (B ? 18 : 12);
        // sprA saturates at e=0.16, swA runs as a smoothstep from e=0.12 to 1, and us holds 1
        // until e=0.72 and then falls to 0.
        float sprA = ease(e / 0.16f);                         // 빠른 팽창
        float swA = smooth(0.12f, 1f, e);                     // 느린 상승
        float us = e < 0.72f ? 1f : 1f - (e - 0.72f) / 0.28f;
        // 1) 초기 섬광 구(0~4틱)
        if (t < 4f && !bright) {
            // Over ticks 0..4 the flash grows from 0.5s to 1.4s while its alpha drops from 1 to
            // 0.3.
            float kt = t / 4f;
            float br = s * (0.5f + 0.9f * kt);
            geo.ellipsoid(34, new Vector3f(), br, br, br, 10, 14, 0, 0, 1, 1, Geo.argb(1f - kt * 0.7f, 0xFFFFFF));
        }
        // 0) 초반 에너지 구
        if (!bright && e < 0.3f) {
            // A faint energy sphere in the mid palette color shows until e=0.3. It grows with sprA
            // and fades linearly.
            float wr = s * (0.8f + 0.6f * sprA);
            geo.ellipsoid(34, new Vector3f(0, s * 0.2f, 0), wr, wr, wr, 8, 12, 0, 0, 1, 1,
                    Geo.argb(0.3f * (1f - e / 0.3f), P[0][1]));
        }
        // 2) 부풀어 오르는 구 덩어리들 — 진행에 따라 라이트→미드→섀도 팔레트로 바뀐다.
        for (int k = 0; k < nub; k++) {
            // Directions are biased upward: y spans −0.2..0.7, while x and z span ±0.5.
            Vector3f dir = new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() * 0.9f - 0.2f, r.nextFloat() - 0.5f);
            if (dir.lengthSquared() < 1e-4f) dir.set(0, 1, 0);
            dir.normalize();
            // k=0 takes no random draw for spread or radius, so the sequence offset differs for
            // the first nub. Reordering these calls would reshuffle every later nub.
            float spread = (k == 0 ? 0.05f : 0.25f + r.nextFloat() * 0.4f) * s;   // 첫 덩어리는 중심
            float pr = s * (k == 0 ? 0.55f : 0.3f + r.nextFloat() * 0.22f);       // 덩어리 반경
            float lift = 0.6f + r.nextFloat() * 0.8f;                               // 상승 높이 변동
            // Larger spread changes color sooner. For example, e=0.2 with spread/s = 0.45 gives dr
            // = 0.32 + 0.135 = 0.455, which is the mid step.
            float dr = e * 1.6f + spread / s * 0.3f - (k == 0 ? 0.15f : 0f);       // 색 전환 타이밍
            int col = bright ? 2 : (dr < 0.3f ? 0 : dr < 0.5f ? 1 : 2);
            // Size grows with sprA and swA, and over the last 15% of life it shrinks to half.
            float br = pr * (0.4f + 0.7f * sprA) * (1f + 0.55f * swA)
                    * (e > 0.85f ? 1f - (e - 0.85f) / 0.15f * 0.5f : 1f);
            // The center moves out along dir and rises by swA × lift. In big bursts the rise is
            // cut to 60% because the column carries the height.
            Vector3f bc = new Vector3f(dir).mul(spread * (0.35f + 0.95f * sprA) * (1f + 0.35f * swA))
                    .add(0, s * 1.1f * swA * lift * (B ? 0.6f : 1f), 0);
            // Light and mid nubs stay opaque, and only shadow-step nubs fade with us.
            float ua = col < 2 ? 1f : us;
            if (ua > 0.02f && br > 0.01f) toonSphere(geo, 33, bc, br, P[col], ua, llat, llon);
        }
        // 3) 큰 버스트 — 기둥 + 기둥 머리를 도는 덩어리 + 꼭대기 구.
        if (B) {
            // The column top rises from 0.6s to 3s as swA goes from 0 to 1. The ring of head nubs
            // sits at that height.
            float cyl = s * (0.6f + 2.4f * swA);
            float cspread = s * (0.55f + 0.55f * sprA + 0.35f * swA);
            // (3a) 기둥
            for (int k = 0; k < 6; k++) {
                // The six column spheres sit at the centers of six equal slices, from 1/12 to
                // 11/12 of the column height.
                float mix = (k + 0.5f) / 6f;
                float pr = s * (0.36f - 0.10f * mix) * (0.5f + 0.6f * sprA) * (1f + 0.3f * swA);
                float dr3 = e * 1.5f + mix * 0.2f;
                int col = bright ? 2 : (dr3 < 0.32f ? 0 : dr3 < 0.5f ? 1 : 2);
                float ua = col < 2 ? 1f : us;
                // 흔들림 난수는 매번 뽑고, 그리기만 조건부로 한다
                float jx = (r.nextFloat() - 0.5f) * s * 0.15f, jz = (r.nextFloat() - 0.5f) * s * 0.15f;
                // The column shows once sprA passes 0.5, which is at about e ≈ 0.03.
                if (sprA > 0.5f) {
                    Vector3f cc = new Vector3f(jx, cyl * mix, jz);
                    toonSphere(geo, 33, cc, pr, P[col], ua, llat, llon);
                }
            }
            // (3b) 기둥 머리를 도는 덩어리
            for (int k = 0; k < 11; k++) {
                // Eleven nubs are spaced evenly around the column head. They rotate slowly at
                // 0.006 rad per tick and bob by ±0.12s.
                double ang = 2 * Math.PI * k / 11 + t * 0.006;
                float yf = (float) Math.sin(t * 0.05f + k * 1.3f);
                float dr = e * 1.45f + (k % 3) * 0.04f;
                int col = bright ? 2 : (dr < 0.34f ? 0 : dr < 0.52f ? 1 : 2);
                Vector3f pos = new Vector3f((float) Math.cos(ang) * cspread, cyl + s * 0.12f * yf, (float) Math.sin(ang) * cspread);
                float pr0 = s * (0.40f + 0.08f * (k % 3)) * (0.5f + 0.6f * sprA) * (1f + 0.35f * swA);
                float ua = col < 2 ? 1f : us;
                // The ring nubs appear slightly earlier than the column, once sprA passes 0.4.
                if (sprA > 0.4f) toonSphere(geo, 33, pos, pr0, P[col], ua, llat, llon);
            }
            // (3c) 꼭대기 구
            float dtop = e * 1.5f;
            toonSphere(geo, 33, new Vector3f(0, cyl + s * 0.35f, 0), s * 0.55f * (0.5f + 0.6f * sprA) * (1f + 0.30f * swA),
                    P[bright ? 2 : (dtop < 0.3f ? 0 : dtop < 0.5f ? 1 : 2)], (dtop < 0.5f && !bright) ? 1f : us, llat, llon);
        }
        // 4) 바닥을 따라 바깥으로 퍼지는 먼지 구.
        if (!S) {
            // Dust spheres spread along the ground from a radius of 0.5s out to 2.4s by e=0.45.
            // Each sphere gets angle and distance jitter.
            int ntail = B ? 22 : 12;
            float g0 = -s * 0.2f;
            float gr = s * (0.5f + 1.9f * ease(e / 0.45f));
            // Bright styles use their own shadow step for the dust, and all other styles share the
            // shadow step of palette row 6.
            int[] tailP = bright ? P[2] : TOON_PAL[6][2];
            for (int k = 0; k < ntail; k++) {
                double ga = 2 * Math.PI * k / ntail + r.nextFloat() * 0.3f;
                float gd = gr * (0.85f + r.nextFloat() * 0.3f);
                float pr = s * (0.26f + r.nextFloat() * 0.14f) * (0.6f + 0.9f * ease(e / 0.5f));
                Vector3f pc = new Vector3f((float) Math.cos(ga) * gd, g0 + pr * 0.4f + s * 0.2f * swA * 0.3f, (float) Math.sin(ga) * gd);
                // The dust uses low-resolution 5×8 spheres to limit quad count.
                toonSphere(geo, 33, pc, pr, tailP, us * 0.95f, 5, 8);
            }
        }
        // 4b) 포물선을 그리며 튀는 파편과 잔상.
        if (!S) {
            int nsp = B ? 12 : 7;
            // Debris follows p = dir·spd·t − ½·grav·t², with gravity proportional to s.
            float grav = s * 0.011f;
            for (int k = 0; k < nsp; k++) {
                Vector3f dir = new Vector3f(r.nextFloat() - 0.5f, 0.55f + r.nextFloat() * 0.6f, r.nextFloat() - 0.5f).normalize();
                float spd = s * (0.18f + r.nextFloat() * 0.16f);
                for (int tr = 4; tr >= 0; tr--) { // 과거 시점(t, t-2.2, …)의 잔상
                    float tt = t - tr * 2.2f;
                    // Trail samples from before launch are skipped, and so are samples that have
                    // fallen below −0.4s.
                    if (tt <= 0f) continue;
                    Vector3f sp = new Vector3f(dir).mul(spd * tt).add(0, -0.5f * grav * tt * tt, 0);
                    if (sp.y < -s * 0.4f) continue;
                    // The lead piece uses its own fixed dark palette. Older trail samples are
                    // larger but fainter: tr=4 has radius 0.14s and alpha 0.3 × us.
                    if (tr == 0) toonSphere(geo, 33, sp, s * 0.06f, new int[]{0x6A5A50, 0x46382F, 0x2A211C}, 1f, 4, 6); // 선두 파편
                    else toonSphere(geo, 33, sp, s * (0.04f + 0.025f * tr), P[2], Math.max(0f, us * (0.9f - tr * 0.15f)), 4, 6);
                }
            }
            // 5) 불꽃 줄기 리본
            if (!bright && t < 26f) {
                int nrib = B ? 22 : 12;
                for (int k = 0; k < nrib; k++) {
                    Vector3f dir = new Vector3f(r.nextFloat() - 0.5f, 0.2f + r.nextFloat() * 0.9f, r.nextFloat() - 0.5f).normalize();
                    float spd = s * (0.3f + r.nextFloat() * 0.3f), rgrav = s * 0.02f;
                    // Each ribbon spans the ballistic positions 1.5 ticks apart, which gives a
                    // short streak trailing the moving tip.
                    Vector3f p0 = new Vector3f(dir).mul(spd * Math.max(0f, t - 1.5f)).add(0, -0.5f * rgrav * (t - 1.5f) * (t - 1.5f), 0);
                    Vector3f p1 = new Vector3f(dir).mul(spd * t).add(0, -0.5f * rgrav * t * t, 0);
                    float a = Math.max(0f, 1f - t / 26f);
                    geo.crossRibbon(34, new Vector3f[]{p0, p1}, new float[]{s * 0.012f, s * 0.02f}, UP, 0, 1, 0, 1,
                            Geo.argb(a, k % 3 == 0 ? 0xFFF6C0 : 0xFF9A30));
                }
            }
        }
        // 6) 바닥 충격 링 + 초반 반구 웨이브.
        if (e < 0.45f) {
            // The ground ring sits at 0.1 − 0.15s, just below the base nubs.
            geo.push().translate(0, 0.1f - s * 0.15f, 0);
            // Passing e/0.45 makes the ring run its whole expand-and-fade course within the first
            // 45% of the burst.
            ring(geo, UP, s * 0.3f, s * (B ? 3.2f : 2.3f), 0.2f, e / 0.45f, t,
                    bright ? Geo.argb(0.9f, P[0][1]) : Geo.argb(1f, 0xFFFFFF), lo);
            geo.pop();
            if (!S) {
                float wr = s * (0.6f + 2.2f * ease(e / 0.3f));
                // The hemispherical wave grows from 0.6s to 2.8s wide by e=0.3, with half-alpha
                // fading to 0.
                if (e < 0.3f) dome(geo, wr, wr * 0.55f, Geo.argb(0.5f * (1f - e / 0.3f), bright ? P[0][0] : 0xFFF2DC), t * 0.05f);
            }
        }
    }

    /** true 면 toon 대신 toonExtras 경로로 그린다. */
    public static boolean flipbooks = false;

    /**
     * toon 의 경량판 — 초기 섬광, 불꽃 줄기, 바닥 충격 링만 그린다.
     */
    static void toonExtras(Geo geo, int style, float t, float e, float s, float seed, boolean lo) {
        int st = Math.max(0, Math.min(TOON_PAL.length - 1, style));
        int[][] P = TOON_PAL[st];
        boolean bright = (style == 4 || style == 6);
        // Mixing the seed with a constant gives toonExtras a different random sequence from toon
        // for the same effect seed.
        Random r = new Random(Float.floatToIntBits(seed) ^ 0x5DEECE66L);
        // S and B are derived from s and lo exactly as in toon, so the same size picks the same
        // detail tier on both paths.
        final boolean S = s < 3f || lo, B = s >= 5f && !lo;
        // The flash is shorter than in toon (3 ticks) and fades fully to 0.
        if (t < 3f && !bright) { // 초기 섬광
            float kt = t / 3f;
            float br = s * (0.45f + 0.6f * kt);
            geo.ellipsoid(34, new Vector3f(), br, br, br, 10, 14, 0, 0, 1, 1, Geo.argb(0.85f * (1f - kt), 0xFFFFFF));
        }
        // Small bursts draw no ribbons. Style 0 uses a fixed second color, and other styles use
        // their palette's light-step mid shade.
        if (!S && !bright && t < 26f) { // 불꽃 줄기 리본
            int nb = B ? 26 : 14;
            for (int k = 0; k < nb; k++) {
                Vector3f b0 = new Vector3f(r.nextFloat() - 0.5f, 0.2f + r.nextFloat() * 0.9f, r.nextFloat() - 0.5f).normalize();
                float spd = s * (0.3f + r.nextFloat() * 0.3f), grav = s * 0.02f;
                Vector3f p0 = new Vector3f(b0).mul(spd * Math.max(0f, t - 1.5f)).add(0, -0.5f * grav * (t - 1.5f) * (t - 1.5f), 0);
                Vector3f p1 = new Vector3f(b0).mul(spd * t).add(0, -0.5f * grav * t * t, 0);
                float a = Math.max(0f, 1f - t / 26f);
                geo.crossRibbon(34, new Vector3f[]{p0, p1}, new float[]{s * 0.010f, s * 0.018f}, UP, 0, 1, 0, 1,
                        Geo.argb(a, k % 3 == 0 ? 0xFFF6C0 : (style == 0 ? 0xFF9A30 : P[0][1])));
            }
        }
        // 바닥 충격 링 + 초반 반구 웨이브
        if (e < 0.45f) {
            geo.push().translate(0, 0.1f - s * 0.15f, 0);
            ring(geo, UP, s * 0.3f, s * (B ? 3.2f : 2.3f), 0.16f, e / 0.45f, t,
                    bright ? Geo.argb(0.75f, P[0][1]) : Geo.argb(0.9f, 0xFFFFFF), lo);
            geo.pop();
            // The dome wave is shorter than in toon, ending at e=0.25, and its peak alpha is 0.35.
            if (!S && e < 0.25f) {
                float wr = s * (0.6f + 2.2f * ease(e / 0.25f));
                dome(geo, wr, wr * 0.55f, Geo.argb(0.35f * (1f - e / 0.25f), bright ? P[0][0] : 0xFFF2DC), t * 0.05f);
            }
        }
    }

    /** CRACK — vec 에 수직인 평면으로 뻗는 7갈래 균열(곁가지 포함). 갈래 길이는 t 에 따라 자란다. */
    static void crack(Geo geo, Vector3f vec, float len, float seed, float t, float e, int pri) {
        // u and v below form an orthonormal pair across the plane perpendicular to fwd, and all
        // arms are drawn in that plane.
        Vector3f fwd = vec.lengthSquared() < 1e-6f ? new Vector3f(0, 0, 1) : new Vector3f(vec).normalize();
        Vector3f u = perp(fwd), v = new Vector3f(fwd).cross(u).normalize();
        // Seeded only by seed, so each arm keeps the same path while it grows longer with t.
        Random r = new Random(Float.floatToIntBits(seed));
        // Full alpha until 65% of life, then linear to 0.
        float us = e < 0.65f ? 1f : 1f - (e - 0.65f) / 0.35f;
        // Points grown so far: t=0 gives 2 and t=1 gives 5. From t ≈ 2.34 on, all 9 steps show.
        int segs = Math.max(2, Math.min(9, (int) (t * 3f) + 2)); // 현재까지 자란 마디 수
        // Seven arms at equal angles, each with up to 0.5 rad of random offset.
        for (int a = 0; a < 7; a++) {
            float ang = (float) (2 * Math.PI * a / 7 + r.nextFloat() * 0.5f);
            Vector3f pos = new Vector3f();
            List<Vector3f> path = new ArrayList<>();
            path.add(new Vector3f(pos));
            // All 9 steps always run and consume their random numbers, even when unused, so
            // growing segs reveals more of the same path instead of changing it.
            for (int i = 0; i < 9; i++) { // 방향을 조금씩 틀며 전진
                ang += (r.nextFloat() - 0.5f) * 0.9f;
                pos = new Vector3f(pos).add(new Vector3f(u).mul((float) Math.cos(ang) * len / 9f))
                        .add(new Vector3f(v).mul((float) Math.sin(ang) * len / 9f));
                if (i < segs) path.add(pos);
                boolean side = r.nextBoolean();
                // The branch check is a fresh roll against 3..5 on every step and can only match
                // on steps 3–5. An arm therefore gets zero to three branches, and only on steps
                // already grown.
                if (i == 3 + r.nextInt(3) && i < segs) { // 곁가지
                    // A branch turns 0.9 rad to a random side. Its first segment is len/6 and its
                    // second is len/9 with a further 0.4 rad turn.
                    float ba = ang + (side ? 0.9f : -0.9f);
                    Vector3f b0 = new Vector3f(pos);
                    Vector3f b1 = new Vector3f(b0).add(new Vector3f(u).mul((float) Math.cos(ba) * len / 6f))
                            .add(new Vector3f(v).mul((float) Math.sin(ba) * len / 6f));
                    Vector3f b2 = new Vector3f(b1).add(new Vector3f(u).mul((float) Math.cos(ba + 0.4f) * len / 9f))
                            .add(new Vector3f(v).mul((float) Math.sin(ba + 0.4f) * len / 9f));
                    Vector3f[] bp = {b0, b1, b2};
                    // A thin white core is drawn first, then a wider glow in pri at 35% alpha.
                    geo.crossRibbon(34, bp, new float[]{len * 0.012f, len * 0.008f, len * 0.004f}, fwd, 0, 1, 0, 1, Geo.argb(us, 0xFFFFFF));
                    geo.crossRibbon(34, bp, new float[]{len * 0.040f, len * 0.025f, len * 0.010f}, fwd, 0, 1, 0, 1, mulAlpha(pri, us * 0.35f));
                }
            }
            Vector3f[] pp = path.toArray(new Vector3f[0]);
            float[] w = new float[pp.length], ww = new float[pp.length];
            for (int i = 0; i < pp.length; i++) {
                // Width tapers linearly from 0.020·len to 0.006·len at the tip. For example, len
                // 10 with 3 points gives 0.2, 0.13 and 0.06.
                w[i] = len * (0.020f - 0.014f * (i / (float) Math.max(1, pp.length - 1)));
                ww[i] = w[i] * 3.2f; // 바깥 글로우 폭
            }
            if (pp.length >= 2) {
                geo.crossRibbon(34, pp, w, fwd, 0, 1, 0, 1, Geo.argb(us, 0xFFFFFF));
                geo.crossRibbon(34, pp, ww, fwd, 0, 1, 0, 1, mulAlpha(pri, us * 0.35f));
            }
        }
        // A small white sphere marks the impact point at the center.
        geo.ellipsoid(34, new Vector3f(), len * 0.07f, len * 0.07f, len * 0.07f, 6, 8, 0, 0, 1, 1, Geo.argb(us, 0xFFFFFF)); // 중심 섬광
    }

    // ---- 스킬 고유 모양 (DOME/AURA/WAVE/BUBBLE/SPEED) ----

    /** 에너지 돔: 반투명 구 + 위도/경도 그리드 + 바닥 링. style 1 이면 표면에 번개. */
    static void dome(Geo geo, float radius, int style, float t, int dur, int pri, boolean lo) {
        if (radius <= 0.05f) return;
        // Fades in over 4 ticks and out over the last 5. max(0, …) keeps the value from going
        // negative after dur.
        float life = Math.min(1f, t / 4f) * Math.min(1f, Math.max(0f, dur - t) / 5f);
        if (life <= 0.02f) return;
        int lat = lo ? 10 : 16, lon = lo ? 16 : 28;
        geo.ellipsoid(33, new Vector3f(), radius, radius, radius, lat, lon, 0, 0, 1, 1, mulAlpha(pri, life * 0.14f)); // 내부
        // Half-width of the grid lines, never below 0.05, so small domes keep visible lines.
        float lw = Math.max(0.05f, radius * 0.006f); // 그리드 선 반폭
        // Ring segments grow by one per unit of radius, capped at 140.
        int llon = lo ? 40 : Math.min(140, 40 + (int) radius);
        // The rotation wraps both grid loops, and the matching pop comes after the meridians.
        geo.push().rotY(t * 0.004f);
        // Eight parallels at i·π/9, skipping the poles. For example, i=3 gives y = 0.5r and a ring
        // radius of 0.866r.
        for (int i = 1; i < 9; i++) { // 위도선
            double phi = Math.PI * i / 9;
            float yy = (float) (radius * Math.cos(phi));
            float rr = (float) (radius * Math.sin(phi));
            geo.push().translate(0, yy, 0);
            geo.annulus(34, rr - lw, rr + lw, llon, 1f, 0f, mulAlpha(pri, life * 0.55f));
            geo.pop();
        }
        for (int i = 0; i < 9; i++) { // 경도선
            // rotX stands each annulus upright and rotY spaces them π/9 apart. Nine full circles
            // over 180° cover every meridian on both sides.
            geo.push().rotY((float) (Math.PI * i / 9)).rotX((float) (Math.PI / 2));
            geo.annulus(34, radius - lw, radius + lw, llon, 1f, 0f, mulAlpha(pri, life * 0.55f));
            geo.pop();
        }
        geo.pop();
        if (style == 1) { // 표면 번개
            // Reseeded from t/2 truncated, so the surface bolts change shape every two ticks.
            Random r = new Random((long) (t / 2f) * 7919);
            for (int i = 0; i < (lo ? 3 : 6); i++) {
                // Both ends are projected onto the sphere. p1 is a random point near p0, pushed
                // back to the radius, so each bolt hugs the surface.
                Vector3f p0 = new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f).normalize().mul(radius);
                Vector3f p1 = new Vector3f(p0).add(new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f).mul(radius * 0.5f)).normalize().mul(radius);
                bolt(geo, p0, p1, Math.max(0.08f, radius * 0.012f), r.nextLong(), mulAlpha(pri, life), 1);
            }
        }
        geo.push().translate(0, 0.05f, 0);
        // The floor ring is drawn at full life alpha, just above the base.
        geo.annulus(32, radius * 0.97f, radius * 1.02f, llon, Math.max(1f, Math.round(radius * 0.3f)), t * 0.02f, mulAlpha(pri, life));
        geo.pop();
    }

    /** 압력파: vec 방향으로 오목하게 휜 동심 링 5겹 + 바깥 테두리. */
    static void wave(Geo geo, Vector3f vec, float len, float e, float t, int pri, boolean lo) {
        if (len <= 0.05f) return;
        Vector3f fwd = vec.lengthSquared() < 1e-6f ? new Vector3f(0, 0, 1) : new Vector3f(vec).normalize();
        // Full alpha until 70% of life, then linear to 0.
        float fade = e < 0.7f ? 1f : 1f - (e - 0.7f) / 0.3f;
        // For example, len 10 gives 68 segments, capped at 96.
        int segs = lo ? 28 : Math.min(96, 28 + (int) (len * 4f)); // 크기에 비례한 링 분할 수
        geo.push().frame(new Vector3f(), perp(fwd), fwd);
        // 동심 링 — 바깥일수록 진하게
        for (int i = 0; i < 5; i++) {
            // Inner radii step from 0.22·len to 1.0·len across the five rings.
            float rr = len * (0.22f + 0.195f * i);
            // A parabolic drop sinks outer rings deeper into a dish. At rr = len it is −0.18·len,
            // which matches the rim's translate below.
            float ringY = -len * 0.18f * (rr / len) * (rr / len); // 곡률
            // Each ring breathes ±4% in radius with its own phase.
            float flutter = 1f + 0.04f * (float) Math.sin(t * 1.3f + i * 1.7f);
            geo.push().translate(0, ringY, 0);
            geo.annulus(32, rr * 0.82f * flutter, rr * flutter, segs,
                    Math.max(1f, Math.round(rr * 0.5f)), t * 0.08f + i, mulAlpha(pri, fade * (0.35f + 0.13f * i)));
            geo.pop();
        }
        // The rim and the faint inner disc sit at the full dish depth of −0.18·len.
        geo.push().translate(0, -len * 0.18f, 0);
        geo.annulus(34, len * 0.985f, len * 1.02f, segs, 1f, 0f, Geo.argb(fade, 0xFFFFFF)); // 바깥 테두리
        geo.annulus(33, 0f, len, segs, 1f, 0f, mulAlpha(pri, fade * 0.1f)); // 내부 원판
        geo.pop();
        // Two pops: one for the rim translate and one for the frame push.
        geo.pop();
    }

    /** 에너지 버블: 반투명 구 + 회전하는 링 3개 + 표면 균열 + 중심 광점. */
    static void bubble(Geo geo, float size, float seed, float t, int dur, int pri, boolean lo) {
        if (size <= 0.02f) return;
        // There is no fade-in. The bubble shows at full alpha right away and fades out over its
        // last 3 ticks.
        float life = Math.min(1f, Math.max(0f, dur - t) / 3f); // 끝에서 페이드아웃
        if (life <= 0.02f) return;
        // The radius breathes ±5%, and the rings and cracks scale with it.
        float br = size * (1f + 0.05f * (float) Math.sin(t * 2.1f));
        geo.ellipsoid(34, new Vector3f(), br, br, br, lo ? 8 : 12, lo ? 12 : 18, 0, 0, 1, 1, mulAlpha(pri, life * 0.16f)); // 외피
        for (int i = 0; i < 3; i++) { // 회전 링
            // Each ring gets its own Y and X spin rates and offsets, so the three never line up.
            geo.push().rotY(t * (0.21f + i * 0.13f) + i * 2.1f).rotX(1.1f * i + t * 0.07f);
            geo.annulus(34, br * 0.97f, br * 1.02f, lo ? 20 : 36, 1f, 0f, mulAlpha(pri, life * 0.8f));
            geo.pop();
        }
        // With t fixed at 6 and e at 0.3, crack always draws all 9 steps at full alpha. Only pri
        // and life fade the cracks, and the seed keeps their pattern fixed.
        crack(geo, new Vector3f(0.3f, 1f, 0.2f), br * 1.05f, seed, 6f, 0.3f, mulAlpha(pri, life)); // 표면 균열
        crack(geo, new Vector3f(1f, -0.2f, 0.4f), br * 0.95f, seed + 1.7f, 6f, 0.3f, mulAlpha(pri, life));
        geo.ellipsoid(34, new Vector3f(), br * 0.18f, br * 0.18f, br * 0.18f, 5, 8, 0, 0, 1, 1, Geo.argb(life, 0xFFFFFF)); // 중심 광점
    }

    /** 기둥 오라: 원형으로 늘어선 불꽃 리본들이 위로 솟고 바닥에 링. */
    static void aura(Geo geo, float radius, float height, float t, int dur, int pri, boolean lo) {
        if (height <= 0.05f) return;
        // Fades in over 3 ticks and out over the last 4.
        float life = Math.min(1f, t / 3f) * Math.min(1f, Math.max(0f, dur - t) / 4f);
        if (life <= 0.02f) return;
        // Dim colors are brightened the same way as in beam, but to a largest channel of 190. For
        // example, 32,10,0 becomes 190,59,0, and a near-black color gets a fixed substitute.
        int rr = (pri >> 16) & 0xFF, gg = (pri >> 8) & 0xFF, bb = pri & 0xFF; // 어두운 색이면 글로우를 밝힌 색으로
        int mx = Math.max(rr, Math.max(gg, bb));
        boolean dim = rr + gg + bb < 120;
        int pri2 = !dim ? pri
                : (mx < 4 ? 0xFFB80A08
                : 0xFF000000 | (rr * 190 / mx) << 16 | (gg * 190 / mx) << 8 | (bb * 190 / mx));
        int nf = lo ? 7 : 11;
        // The flame ring radius is at least 0.35, so small auras still separate their flames.
        float baseR = Math.max(0.35f, radius * 0.8f);
        for (int f = 0; f < nf; f++) {
            // Flames are spaced evenly around the circle, each swaying by up to ±0.3 rad.
            double ang = 2 * Math.PI * f / nf + Math.sin(t * 0.05f + f) * 0.3;
            float phase = t * 0.35f + f * 1.9f;
            // Each flame top varies between 0.85 and 1.2 times height.
            float top = height * (0.85f + 0.35f * (float) Math.abs(Math.sin(phase * 0.7f)));
            int seg = 5;
            Vector3f[] pts = new Vector3f[seg + 1];
            float[] ws = new float[seg + 1], ww = new float[seg + 1];
            for (int i = 0; i <= seg; i++) {
                float hh = (float) i / seg;
                // The wobble is zero at the base and grows toward the tip.
                float wobble = 0.2f * radius * (float) Math.sin(phase + hh * 4f) * hh;
                // The radius profile bulges slightly and then pulls in to 0.65·baseR at the tip,
                // so the flames converge.
                float r0 = baseR * (1f + 0.2f * hh - 0.55f * hh * hh * hh);
                pts[i] = new Vector3f((float) Math.cos(ang) * r0 + wobble,
                        -0.05f * height + top * hh,
                        (float) Math.sin(ang) * r0 - wobble);
                // Width tapers from 0.2·baseR + 0.01 at the base to 0.02·baseR + 0.01 at the top.
                ws[i] = baseR * 0.20f * (1f - hh * 0.9f) + 0.01f;
                ww[i] = ws[i] * 1.8f;
            }
            Vector3f tan = new Vector3f((float) Math.cos(ang), 0, (float) Math.sin(ang)); // 바깥 방향
            // 넓은 글로우 + 안쪽 코어
            geo.crossRibbon(34, pts, ww, tan, 0, 1, 0, 1, mulAlpha(pri2, life * 0.28f));
            // Dim colors draw the core in the original color. Other colors draw it in the color
            // half-mixed with white.
            int wc = dim ? mulAlpha(pri, life * 0.55f) : mulAlpha(mixW(pri), life * 0.5f);
            geo.crossRibbon(dim ? 33 : 34, pts, ws, tan, 0, 1, 0, 1, wc);
        }
        geo.push().translate(0, 0.05f, 0);
        geo.annulus(32, baseR * 1.2f, baseR * 1.7f, 24, 2f, t * 0.05f, mulAlpha(pri2, life * 0.7f));
        geo.pop();
    }

    // 알파는 유지하고 RGB 를 흰색과 반반 섞는다.
    static int mixW(int c) {
        // For example, 0x80FF0000 becomes 0x80FF7F7F, since (0 + 255)/2 = 127.
        return (c & 0xFF000000) | ((((c >> 16) & 0xFF) + 255) / 2) << 16 | ((((c >> 8) & 0xFF) + 255) / 2) << 8 | (((c & 0xFF) + 255) / 2);
    }

    /** 집중선: 무작위 방향으로 뻗어 나가는 가는 선들. */
    static void speed(Geo geo, float radius, float seed, float t, float e, int pri, boolean lo) {
        // Seeded, so the lines keep their directions every frame and only move with e.
        Random r = new Random(Float.floatToIntBits(seed));
        int n = lo ? 14 : 28;
        float fade = e < 0.4f ? 1f : 1f - (e - 0.4f) / 0.6f;
        for (int i = 0; i < n; i++) {
            Vector3f dir = new Vector3f(r.nextFloat() * 2 - 1, r.nextFloat() * 2 - 1, r.nextFloat() * 2 - 1);
            // Near-zero directions are skipped, so fewer than n lines can be drawn.
            if (dir.lengthSquared() < 1e-3f) continue;
            dir.normalize();
            // Lines start at 0.15–0.35 of radius and move out by 0.5·radius over life, while their
            // length shrinks to half.
            float r0 = radius * (0.15f + 0.5f * e + r.nextFloat() * 0.2f);
            float tl = radius * (0.35f + r.nextFloat() * 0.45f) * (1f - 0.5f * e);
            Vector3f a = new Vector3f(dir).mul(r0), b = new Vector3f(dir).mul(r0 + tl * 0.5f), c = new Vector3f(dir).mul(r0 + tl);
            float w = radius * 0.018f * (0.6f + r.nextFloat());
            // Each line is thin at the ends and wide in the middle. Every third line uses pri and
            // the rest are white.
            geo.crossRibbon(34, new Vector3f[]{a, b, c}, new float[]{w * 0.2f, w, w * 0.1f}, perp(dir), 0, 1, 0, 1,
                    i % 3 == 0 ? mulAlpha(pri, fade) : Geo.argb(fade, 0xFFFFFF));
        }
    }

    // ---- 토네이도 style ----

    /**
     * 모래 나선: 높이별 모래 링 4장 + 바닥 링 + 나선으로 오르는 모래알. lo=경량.
     */
    static void sandstorm(Geo geo, float r, float h, float t, float life, boolean lo) {
        for (int i = 0; i < 4; i++) {
            // Four rings at 0.12, 0.34, 0.56 and 0.78 of the height, widening with height. For
            // example, h=10 and i=0 give y=1.2 and rr = 0.44r.
            float y = h * (0.12f + 0.22f * i);
            float rr = r * (0.35f + 0.75f * (y / Math.max(1f, h)));
            // Alternate rings tilt ±0.08 rad, and higher rings spin faster.
            geo.push().translate(0, y, 0).rotY(-t * (0.25f + 0.05f * i)).rotX(0.08f * ((i % 2 == 0) ? 1 : -1));
            geo.annulus(18, rr * 0.9f, rr * 1.5f, lo ? 20 : 40, 3f, t * 0.02f, Geo.argb(0.5f * life, 0xE6C88A));
            geo.pop();
        }
        geo.push().translate(0, 0.3f, 0).rotY(-t * 0.12f);
        geo.annulus(18, r * 0.4f, r * 2.6f, lo ? 24 : 48, 4f, t * 0.01f, Geo.argb(0.45f * life, 0xD8B878));
        geo.pop();
        // Lightweight mode stops after the rings and skips the grains.
        if (lo) return;
        // A fixed seed gives every grain the same speed, phase and radius on every frame, so the
        // only motion comes from t.
        Random rg = new Random(11);
        for (int i = 0; i < 40; i++) {
            // f wraps in 0..1, so a grain climbs from the base to the top and then starts again at
            // the bottom while it spirals.
            float f = (t * (0.004f + rg.nextFloat() * 0.004f) + rg.nextFloat()) % 1f;
            float hh = h * f, rr = r * (0.35f + 0.75f * f) * (0.8f + 0.4f * rg.nextFloat());
            double a = -t * 0.3f + rg.nextDouble() * Math.PI * 2 + f * 6f;
            float s = r * (0.015f + 0.02f * rg.nextFloat());
            geo.ellipsoid(25, Geo.v(Math.cos(a) * rr, hh, Math.sin(a) * rr), s, s, s, 3, 4, 0, 0, 1, 1,
                    Geo.argb(1f, i % 3 == 0 ? 0xA88A5A : 0xE2C48A));
        }
    }

    /**
     * 폭풍 나선: 꼭대기 구름 고리 + 구름 덩어리 + 번개 + 빗줄기.
     */
    static void storm(Geo geo, float r, float h, float t, float life, boolean lo) {
        float cr = r * 1.1f;
        // 구름 고리 + 중심 원판
        geo.push().translate(0, h, 0).rotY(-t * 0.05f);
        geo.annulus(18, cr * 0.3f, cr * 3.2f, lo ? 24 : 48, 4f, t * 0.01f, Geo.argb(0.75f * life, 0x3A3A48));
        geo.annulus(34, 0f, cr * 2.4f, 32, 1f, 0f, Geo.argb(0.35f * life, 0x1A1A24));
        geo.pop();
        if (!lo) {
            for (int i = 0; i < 16; i++) {
                // 16 puffs at 0.3927 rad apart cover the full circle. The distance is varied by
                // the repeating ((i·5) mod 7)/7 pattern.
                double a = i * 0.3927 - t * 0.04;
                float rr = cr * (1.1f + 0.9f * ((i * 5) % 7) / 7f);
                float s = cr * (0.32f + 0.12f * (i % 3));
                geo.ellipsoid(25, Geo.v(Math.cos(a) * rr, h + cr * 0.12f + Math.sin(i * 1.7) * cr * 0.12, Math.sin(a) * rr),
                        s, s * 0.5f, s, 8, 12, 0, 0, 1, 1, Geo.argb(1f, i % 2 == 0 ? 0x464858 : 0x34364A));
            }
        }
        // 번개 — 3틱마다 새 모양
        Random rl = new Random((long) (t / 3f));
        // Each bolt runs from the upper 40% of the funnel to its lower 40%, and its end angle is 1
        // rad further around.
        for (int i = 0; i < (lo ? 1 : 3); i++) {
            double a = rl.nextDouble() * Math.PI * 2;
            float y0 = h * (0.6f + 0.4f * rl.nextFloat()), y1 = h * rl.nextFloat() * 0.4f;
            // Endpoints sit on the same widening funnel profile as the sandstorm grains. max(1, h)
            // stops a short funnel from dividing by less than 1.
            float r0 = r * (0.35f + 0.75f * y0 / Math.max(1f, h));
            float r1 = r * (0.35f + 0.75f * y1 / Math.max(1f, h));
            bolt(geo, Geo.v(Math.cos(a) * r0, y0, Math.sin(a) * r0),
                    Geo.v(Math.cos(a + 1.0) * r1, y1, Math.sin(a + 1.0) * r1),
                    r * 0.04f, rl.nextLong(), 0xFFDDEEFF, 1);
        }
        // Lightweight mode skips the rain.
        if (lo) return;
        // 빗줄기
        Random rg = new Random(7);
        for (int i = 0; i < 24; i++) {
            // The fixed seed keeps each streak's phase. f wraps, so a drop falls from h to 0 and
            // then restarts at the top.
            float f = (t * 0.02f + rg.nextFloat()) % 1f;
            float hh = h * (1f - f);
            double a = -t * 0.2f + rg.nextDouble() * Math.PI * 2;
            float rr = r * (1.2f + rg.nextFloat() * 1.5f);
            Vector3f drop = Geo.v(Math.cos(a) * rr, hh, Math.sin(a) * rr);
            // Streaks slant down and sideways along the tangent of their angle.
            geo.crossRibbon(34, new Vector3f[]{drop, new Vector3f(drop).add(Geo.v(-Math.sin(a) * 0.6, -1.4, Math.cos(a) * 0.6).mul(r * 0.25f))},
                    new float[]{r * 0.008f, r * 0.004f}, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.4f * life, 0xB8C8E0));
        }
    }

    // ---- 공용 기하 ----

    /**
     * 번개: a→b 를 무작위로 꺾인 마디로 잇고, depth 가 남았으면 중간 마디에서 가지를 친다.
     */
    public static void bolt(Geo geo, Vector3f a, Vector3f b, float thick, long seed, int tint, int depth) {
        Random r = new Random(seed);
        Vector3f d = new Vector3f(b).sub(a);
        float L = d.length();
        // A span shorter than 0.05 draws nothing, and this also ends recursion for tiny branches.
        if (L < 0.05f) return;
        // Segment length is at least 0.6 or 6·thick, and the count is clamped to 4..24. For
        // example, L=10 with thick 0.2 gives 8 steps.
        int steps = Math.max(4, Math.min(24, (int) (L / Math.max(0.6f, thick * 6f))));
        Vector3f dir = new Vector3f(d).div(L);
        Vector3f s = new Vector3f(dir).cross(Math.abs(dir.y) > 0.9f ? X : UP).normalize();
        Vector3f t2 = new Vector3f(dir).cross(s).normalize();
        Vector3f[] pts = new Vector3f[steps + 1];
        float[] wd = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float f = (float) i / steps;
            // The two endpoints stay exactly on a and b. Interior points jitter up to ±0.09·L
            // along both perpendicular axes.
            float jig = (i == 0 || i == steps) ? 0f : L * 0.09f;
            pts[i] = new Vector3f(dir).mul(L * f).add(a)
                    .add(new Vector3f(s).mul((r.nextFloat() - 0.5f) * 2 * jig))
                    .add(new Vector3f(t2).mul((r.nextFloat() - 0.5f) * 2 * jig));
            // Width tapers to 40% at b.
            wd[i] = thick * (1f - 0.6f * f);
        }
        // 어두운 색은 굵은 불투명 코어 + 붉은 글로우, 밝은 색은 코어 + 같은 색 글로우.
        boolean dim = ((tint >> 16) & 0xFF) + ((tint >> 8) & 0xFF) + (tint & 0xFF) < 90;
        float[] gw = new float[steps + 1];
        for (int i = 0; i <= steps; i++) gw[i] = wd[i] * 3.5f;
        // Dim bolts get an opaque core at 1.8× width and a fixed-color glow 1.5× wider. The glow
        // alpha is the tint's own alpha times 0.45.
        if (dim) {
            for (int i = 0; i <= steps; i++) wd[i] *= 1.8f;
            for (int i = 0; i <= steps; i++) gw[i] = wd[i] * 1.5f;
            geo.crossRibbon(29, pts, wd, s, 0, 1, 0, 1, tint | 0xFF000000);
            geo.crossRibbon(27, pts, gw, s, 0, 1, 0, 1, mulAlpha(0xFFE0102A, ((tint >>> 24) & 0xFF) / 255f * 0.45f));
        } else {
            // Bright bolts draw the tint as the core and a glow 3.5× wider at 35% alpha.
            geo.crossRibbon(27, pts, wd, s, 0, 1, 0, 1, tint);
            geo.crossRibbon(27, pts, gw, s, 0, 1, 0, 1, mulAlpha(tint, 0.35f));
        }
        if (depth > 0) {
            // The loop bound re-rolls on every pass. The first two passes always succeed and a
            // third succeeds only if that roll is 1, so there are two or three branches.
            for (int b2 = 0; b2 < 2 + r.nextInt(2); b2++) {
                // Branch points are interior vertices, from 1 to steps − 2.
                int i = 1 + r.nextInt(Math.max(1, steps - 2));
                // A branch heads mostly forward with random sideways drift and is 0.2–0.45 of L
                // long. It is 55% as thick, and its seed is drawn from this Random, so the whole
                // tree is reproducible.
                Vector3f bd = new Vector3f(dir).mul(0.6f)
                        .add(new Vector3f(s).mul(r.nextFloat() - 0.5f)).add(new Vector3f(t2).mul(r.nextFloat() - 0.5f)).normalize();
                bolt(geo, pts[i], new Vector3f(bd).mul(L * (0.2f + r.nextFloat() * 0.25f)).add(pts[i]),
                        thick * 0.55f, r.nextLong(), tint, depth - 1);
            }
        }
    }

    /**
     * 반구 껍질: 수평 반경 radius, 높이 height. spin 은 텍스처 U 흐름 오프셋.
     */
    static void dome(Geo geo, float radius, float height, int tint, float spin) {
        // Eight bands run from the pole down to the rim and 36 slices go around, so the shell is
        // open at the bottom.
        int lat = 8, lon = 36;
        for (int y = 0; y < lat; y++) {
            for (int x = 0; x < lon; x++) {
                // a is measured from +Y, so a=0 is the top and a=π/2 is the rim at y=0.
                double a0 = Math.PI / 2 * y / lat, a1 = Math.PI / 2 * (y + 1) / lat;
                double b0 = Math.PI * 2 * x / lon, b1 = Math.PI * 2 * (x + 1) / lon;
                Vector3f p0 = dv(radius, height, a1, b0);
                Vector3f p1 = dv(radius, height, a1, b1);
                Vector3f p2 = dv(radius, height, a0, b1);
                Vector3f p3 = dv(radius, height, a0, b0);
                // U wraps three times around the circumference and scrolls with spin.
                float u0 = spin + 3f * x / lon, u1 = spin + 3f * (x + 1) / lon;
                float v0 = (float) y / lat, v1 = (float) (y + 1) / lat;
                geo.emit(28, p0, p1, p2, p3, new float[]{u0, v1, u1, v1, u1, v0, u0, v0}, null, null, null, null, tint, true);
            }
        }
    }

    /**
     * Point on an ellipsoidal cap: atop=0 gives (0, height, 0), and atop=π/2 lies on the ground
     * circle of radius r.
     */
    static Vector3f dv(float r, float height, double atop, double azim) {
        return new Vector3f((float) (Math.sin(atop) * Math.cos(azim) * r), (float) (Math.cos(atop) * height), (float) (Math.sin(atop) * Math.sin(azim) * r));
    }

    /**
     * Scales the existing alpha by a, clamped to 0..1, and keeps the RGB. For example, 0x80FF0000
     * with a=0.5 passes about 0.25 to Geo.argb. A negative life value gives transparent rather
     * than a wrapped alpha.
     */
    static int mulAlpha(int argb, float a) {
        float base = ((argb >>> 24) & 0xFF) / 255f;
        return Geo.argb(base * Math.max(0f, Math.min(1f, a)), argb & 0xFFFFFF);
    }
}
