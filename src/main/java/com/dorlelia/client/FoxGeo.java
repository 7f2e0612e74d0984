/*
 * Builds the geometry for two drawable types through a Geo builder: a fox and a free-standing
 * foxfire. draw selects the path by type code and reads its inputs from the array p; any other
 * code goes to GojoGeo.draw. When the static custom mesh is set, customFox poses it into shared
 * static buffers and emits it triangle by triangle. Otherwise fox assembles the model from tubes,
 * ellipsoids and ribbons. Each path pushes its transforms and pops them all before returning, and
 * each draws mouth fire through foxfire under an inverse scale, so the flame's size does not
 * follow the body's scale.
 */
package com.dorlelia.client;

import java.util.Arrays;

import org.joml.Vector3f;

/**
 * Геометрия лисы и лисьего огня: либо загруженный {@link FoxMesh}, либо встроенная модель
 * из трубок, эллипсоидов и лент.
 */
public final class FoxGeo {
    private FoxGeo() {}

    /**
     * Type codes matched in draw; every other code is passed on to GojoGeo.draw.
     */
    public static final int FOX = 21;
    public static final int FOXFIRE = 22;

    /**
     * Colours are 0xRRGGBB values; Geo.argb pairs them with an alpha at each use.
     */
    static final int FUR = 0xF4F6FF;
    static final int SPIRIT = 0x7FD8FF;
    static final int FIRE = 0x5AB4FF;
    static final int GOLDEN = 0xFFD98A;
    /** загруженный меш; null — рисуем встроенную модель. */
    public static FoxMesh custom;

    /**
     * Returns true for its own two codes, otherwise whatever GojoGeo.draw returns. For FOX, p[3]
     * is length, p[4] yaw, p[5] mouth opening (procedural only), p[6] mouth fire and p[7] growth.
     * For FOXFIRE, p[3] is the size.
     */
    public static boolean draw(Geo geo, int type, int k, int aux, double[] p, float t) {
        switch (type) {
            case FOX:
                if (custom != null) {
                    // Pose and amount are read only when p holds at least 10 values. Otherwise
                    // pose 0 is used and the amount follows time: t = 40 gives amt 2.
                    customFox(geo, custom, (float) p[3], (float) p[4], (float) p[6], (float) p[7],
                        p.length > 9 ? (int) p[8] : 0, p.length > 9 ? (float) p[9] : t / 20f, t);
                } else {
                    fox(geo, (float) p[3], (float) p[4], (float) p[5], (float) p[6], (float) p[7], t);
                }
                return true;
            case FOXFIRE:
                foxfire(geo, (float) p[3], t);
                return true;
            default:
                return GojoGeo.draw(geo, type, k, aux, p, t);
        }
    }

    /** Зеркалит вектор по X знаком sx. */
    static Vector3f mirror(Vector3f v, int sx) {
        return Geo.v(v.x * sx, v.y, v.z);
    }

    /** позиции и нормали вершин меша после позирования. */
    private static float[] positions, normals;

    /** буферы одного треугольника: позиции, нормали, UV. */
    private static final float[] pos9 = new float[9], norm9 = new float[9], uv6 = new float[6];

    static void customFox(Geo geo, FoxMesh m, float L, float yaw, float mouthFire, float grow,
                          int pose, float amt, float t) {
        // A fox that is too short or barely grown draws nothing and pushes no transform.
        if (L < 0.1f || grow < 0.01f) return;
        // Buffers are reallocated only when the vertex count changes: a 1200-vertex mesh needs
        // 3600 floats in each.
        if (positions == null || positions.length != m.nv * 3) {
            positions = new float[m.nv * 3];
            normals = new float[m.nv * 3];
        }
        // Posing must come before the triangle loop, since the loop reads only these buffers.
        m.pose(pose, amt, positions, normals);
        // Mesh coordinates are scaled by L·grow: L = 2 and grow = 0.5 give scale 1. This push is
        // matched by the final pop.
        geo.push().rotY(yaw).scale(L * grow);
        int white = Geo.argb(1f, 0xFFFFFF);
        for (int ti = 0; ti < m.nt; ti++) {
            for (int c = 0; c < 3; c++) {
                // idx stores three vertex indices per triangle. Positions and normals use stride 3
                // and UVs stride 2.
                int vi = m.idx[ti * 3 + c];
                pos9[c * 3] = positions[vi * 3];
                pos9[c * 3 + 1] = positions[vi * 3 + 1];
                pos9[c * 3 + 2] = positions[vi * 3 + 2];
                norm9[c * 3] = normals[vi * 3];
                norm9[c * 3 + 1] = normals[vi * 3 + 1];
                norm9[c * 3 + 2] = normals[vi * 3 + 2];
                uv6[c * 2] = m.uv[vi * 2];
                uv6[c * 2 + 1] = m.uv[vi * 2 + 1];
            }
            geo.triUV(36, pos9, norm9, uv6, white, true);
        }
        // кружащие вокруг тела огоньки
        for (int i = 0; i < 7; i++) {
            double a = t * 0.04 + i * Math.PI * 2 / 7;
            Vector3f center = Geo.v(Math.cos(a) * 0.95, 0.35 + 0.3 * Math.sin(t * 0.06 + i * 1.7),
                Math.sin(a) * 0.95 - 0.4);
            geo.ellipsoid(26, center, 0.035f, 0.05f, 0.035f, 6, 8, 0f, t * 0.03f, 1f, t * 0.03f + 1f,
                Geo.argb(0.95f, 0xFFC890));
            geo.ellipsoid(34, center, 0.08f, 0.1f, 0.08f, 6, 8, 0f, 0f, 1f, 1f,
                Geo.argb(0.35f, 0xFF8A30));
        }
        // светящееся кольцо под телом
        geo.push().translate(0f, 0.02f, -0.6f);
        geo.annulus(34, 0.1f, 1.3f, 48, 1f, 0f, Geo.argb(0.12f, 0xFF9A40));
        geo.pop();
        // огонь у пасти, компенсируя масштаб меша
        if (mouthFire > 0.01f) {
            // The first three values are the mouth position in mesh units and the next three its
            // direction.
            float[] mouth = m.mouth(pose, amt);
            // The clamp keeps the division bounded. With L·grow = 0.5 and mouthFire = 0.2, d =
            // 0.2/0.5·1.1 + 0.02 = 0.46 mesh units. Scaling by 2 then undoes the mesh scale, so
            // the flame keeps size 0.2.
            float meshScale = Math.max(0.1f, L * grow);
            float d = mouthFire / meshScale * 1.1f + 0.02f;
            geo.push().translate(mouth[0] + mouth[3] * d, mouth[1] + mouth[4] * d,
                mouth[2] + mouth[5] * d).scale(1f / meshScale);
            foxfire(geo, mouthFire, t);
            geo.pop();
        }
        geo.pop();
    }

    /**
     * Procedural fox with the same early exit as customFox. It uses two pushes, one for the whole
     * model and one for the lowered body, popped together at the end.
     */
    static void fox(Geo geo, float L, float yaw, float mouthOpen, float mouthFire, float grow, float t) {
        if (L < 0.1f || grow < 0.01f) return;
        geo.push().rotY(yaw).scale(L * grow);
        // Breathing offset of ±0.008 with a period of about 78.5 ticks. It moves only the two
        // middle spine points.
        float bob = 0.008f * (float) Math.sin(t * 0.08);
        int furWhite = Geo.argb(1f, FUR);

        // ── 4 лапы (шерсть + неоновые подушечки) ─────────────────────────────
        for (int sx = -1; sx <= 1; sx += 2) {
            // передние лапы
            geo.tube(25, new Vector3f[]{
                Geo.v(sx * 0.08, 0.48, 0.22), Geo.v(sx * 0.09, 0.28, 0.25),
                Geo.v(sx * 0.085, 0.08, 0.27), Geo.v(sx * 0.085, 0.03, 0.31)
            }, new float[]{0.065f, 0.048f, 0.037f, 0.037f}, 9, 1, 0, Geo.v(0, 0, 1), furWhite);
            geo.ellipsoid(25, Geo.v(sx * 0.085, 0.03, 0.33), 0.048f, 0.032f, 0.065f, 6, 8,
                0, 0, 1, 1, furWhite);
            // задние лапы
            geo.tube(25, new Vector3f[]{
                Geo.v(sx * 0.09, 0.43, -0.4), Geo.v(sx * 0.10, 0.28, -0.30),
                Geo.v(sx * 0.095, 0.14, -0.46), Geo.v(sx * 0.09, 0.03, -0.40)
            }, new float[]{0.085f, 0.058f, 0.037f, 0.037f}, 9, 1, 0, Geo.v(0, 0, 1), furWhite);
            geo.ellipsoid(25, Geo.v(sx * 0.09, 0.03, -0.37), 0.048f, 0.032f, 0.065f, 6, 8,
                0, 0, 1, 1, furWhite);
            // неоновые подушечки-метки
            geo.ellipsoid(34, Geo.v(sx * 0.085, 0.05, 0.32), 0.07f, 0.05f, 0.08f, 5, 8,
                0, 0, 1, 1, Geo.argb(0.35f, FIRE));
            geo.ellipsoid(34, Geo.v(sx * 0.09, 0.05, -0.38), 0.07f, 0.05f, 0.08f, 5, 8,
                0, 0, 1, 1, Geo.argb(0.35f, FIRE));
        }

        // ── туловище и шея ───────────────────────────────────────────────────
        geo.push().translate(0f, -0.07f, 0f);
        Vector3f tp0 = Geo.v(0, 0.52, -0.42), tp1 = Geo.v(0, 0.56 + bob, -0.12),
            tp2 = Geo.v(0, 0.60 + bob, 0.18), tp3 = Geo.v(0, 0.72, 0.34), tp4 = Geo.v(0, 0.90, 0.48);
        // Spine from the rump (z −0.42) to the neck (z 0.48), with its radius at each point in tr.
        Vector3f[] tail = {tp0, tp1, tp2, tp3, tp4};
        float[] tr = {0.15f, 0.13f, 0.17f, 0.12f, 0.095f};
        geo.tube(25, tail, tr, 14, 1f, 0f, Geo.v(0, 1, 0), furWhite);
        geo.ellipsoid(25, Geo.v(0, 0.60, 0.27), 0.15f, 0.17f, 0.12f, 8, 12, 0, 0, 1, 1, furWhite);
        geo.ellipsoid(25, tp0, 0.16f, 0.15f, 0.17f, 8, 12, 0, 0, 1, 1, furWhite);

        // ── сияние вокруг туловища и лента вдоль спины ───────────────────────
        geo.tube(34, tail, AwGeo.fill(5, 0.20f), 12, 1f, 0f, Geo.v(0, 1, 0),
            Geo.argb(0.14f, SPIRIT));
        // Scrolling texture offset that makes the back ribbon flow over time.
        float sdv = t * 0.06f;
        Vector3f[] qa = new Vector3f[5];
        // Each ribbon point is raised by 0.9 of the local spine radius so the ribbon lies along
        // the top of the back.
        for (int i = 0; i < 5; i++) qa[i] = new Vector3f(tail[i]).add(0f, tr[i] * 0.9f, 0f);
        geo.crossRibbon(18, qa, AwGeo.fill(5, 0.12f), Geo.v(0, 1, 0),
            sdv, sdv + 1f, 0f, 1f, Geo.argb(0.50f, SPIRIT));
        // золотые полосы по бокам туловища
        for (int lobe = -1; lobe <= 1; lobe += 2) {
            int tn = 9;
            Vector3f[] tapeL = new Vector3f[tn];
            for (int k = 0; k < tn; k++) {
                // u runs 0..1 over nine points, so z runs from −0.38 to 0.24. For k = 4, u = 0.5
                // gives y = 0.56 + 0.05·sin(1.25π) ≈ 0.525 and xo = 0.16, the widest point of the
                // bulge.
                float u = (float) k / (tn - 1);
                float z = -0.38f + 0.62f * u;
                float y = 0.56f + 0.05f * (float) Math.sin(u * Math.PI * 2.5);
                float xo = 0.14f + 0.02f * (float) Math.sin(u * Math.PI);
                tapeL[k] = Geo.v(lobe * xo, y, z);
            }
            Vector3f nrm = Geo.v(lobe, 0, 0);
            geo.crossRibbon(34, tapeL, AwGeo.fill(tn, 0.012f), nrm, 0f, 1f, 0f, 1f,
                Geo.argb(0.85f, GOLDEN));
        }

        // ── голова: морда, челюсть, глаза, уши, маска ────────────────────────
        Vector3f hp = Geo.v(0, 0.98, 0.56);
        geo.ellipsoid(25, hp, 0.11f, 0.10f, 0.12f, 10, 14, 0, 0, 1, 1, furWhite);
        geo.ellipsoid(25, Geo.v(0, 0.94, 0.58), 0.12f, 0.07f, 0.09f, 8, 12, 0, 0, 1, 1, furWhite);
        geo.tube(25, new Vector3f[]{
            Geo.v(0, 0.97, 0.62), Geo.v(0, 0.945, 0.73), Geo.v(0, 0.925, 0.82)
        }, new float[]{0.070f, 0.050f, 0.025f}, 10, 1, 0, Geo.v(0, 1, 0), furWhite);
        // тёмный нос
        geo.ellipsoid(25, Geo.v(0, 0.927, 0.83), 0.018f, 0.015f, 0.015f, 5, 8,
            0, 0, 1, 1, Geo.argb(1f, 0x22283A));
        // нижняя челюсть, опускается по mouthOpen; при открытой пасти — свечение внутри
        float jaw = mouthOpen * 0.65f;
        Vector3f jawBase = Geo.v(0, 0.92, 0.6);
        Vector3f jawTip = new Vector3f(jawBase)
            .add(0f, (float) (-Math.sin(jaw) * 0.2 - 0.02), (float) (Math.cos(jaw) * 0.2));
        geo.tube(25, new Vector3f[]{jawBase, new Vector3f(jawBase).lerp(jawTip, 0.5f), jawTip},
            new float[]{0.05f, 0.04f, 0.02f}, 9, 1, 0, Geo.v(0, 1, 0), furWhite);
        // The inner glow grows linearly with the opening and is skipped below 0.05.
        if (mouthOpen > 0.05f) {
            geo.ellipsoid(34, new Vector3f(jawBase).add(0f, 0f, 0.12f).lerp(jawTip, 0.3f), 0.06f * mouthOpen,
                0.05f * mouthOpen, 0.08f * mouthOpen, 6, 8, 0, 0, 1, 1, Geo.argb(0.7f, 0xCFF0FF));
        }
        // глаза и уши
        for (int sx = -1; sx <= 1; sx += 2) {
            // Each eye gets its own push, offset to its side and turned ±0.4 rad, so the
            // ellipsoids at the origin follow the head's curve.
            geo.push().translate(sx * 0.058f, 1.00f, 0.64f).rotY(sx * 0.4f);
            geo.ellipsoid(26, Geo.v(0, 0, 0), 0.03f, 0.012f, 0.012f, 5, 8,
                0, 0, 1, 1, Geo.argb(1f, 0xBFF4FF));
            geo.ellipsoid(34, Geo.v(0, 0, 0), 0.05f, 0.025f, 0.025f, 5, 8,
                0, 0, 1, 1, Geo.argb(0.6f, SPIRIT));
            geo.pop();
            // ухо со светящейся внутренней стороной
            Vector3f e0 = Geo.v(sx * 0.06, 1.05, 0.54), e1 = Geo.v(sx * 0.085, 1.16, 0.5),
                e2 = Geo.v(sx * 0.10, 1.27, 0.47);
            geo.tube(25, new Vector3f[]{e0, e1, e2}, new float[]{0.05f, 0.03f, 0.003f}, 8,
                1, 0, Geo.v(0, 0, 1), furWhite);
            geo.tube(34, new Vector3f[]{
                new Vector3f(e0).add(0f, 0f, 0.02f),
                new Vector3f(e1).add(0f, 0f, 0.02f),
                new Vector3f(e2).add(0f, -0.02f, 0.01f)
            }, new float[]{0.030f, 0.018f, 0.003f}, 6, 1, 0, Geo.v(0, 0, 1),
                Geo.argb(0.55f, SPIRIT));
            // Golden stripe running from beside the eye back along the side of the head.
            geo.crossRibbon(34, new Vector3f[]{
                Geo.v(sx * 0.05, 0.99, 0.66), Geo.v(sx * 0.09, 0.975, 0.60),
                Geo.v(sx * 0.12, 0.99, 0.52)
            }, AwGeo.fill(3, 0.010f), Geo.v(sx, 0, 0.3), 0f, 1f, 0f, 1f,
                Geo.argb(0.85f, GOLDEN));
        }
        // пламенная маска над глазами
        int mn = 7;
        Vector3f[] mask = new Vector3f[mn];
        for (int k = 0; k < mn; k++) {
            // s runs from −1 to 1, bending the mask into a parabola. The centre is highest and
            // most forward (y 1.045, z 0.645) and the ends sit at y 1.025, z 0.635.
            float u = (float) k / (mn - 1);
            float s = u * 2f - 1f;
            mask[k] = Geo.v(s * 0.05, 1.045 - 0.020 * s * s, 0.645 - 0.010 * s * s);
        }
        geo.crossRibbon(34, mask, AwGeo.fill(mn, 0.014f), Geo.v(0, 0, 1), 0f, 1f, 0f, 1f,
            Geo.argb(0.95f, GOLDEN));
        // аура вокруг головы
        geo.ellipsoid(34, hp, 0.17f, 0.16f, 0.18f, 8, 12, 0, 0, 1, 1, Geo.argb(0.12f, SPIRIT));

        // ── 9 пушистых хвостов веером ════════════════════════════════════════
        Vector3f tbase = Geo.v(0, 0.56, -0.52);
        geo.ellipsoid(25, tbase, 0.12f, 0.12f, 0.12f, 8, 10, 0, 0, 1, 1, furWhite);
        for (int i = 0; i < 9; i++) {
            // Nine tails fan from spread −1.48 to 1.48 rad. Elevation is 0.85 rad for the centre
            // tail (i = 4) and falls to 0.45 at the outer ones.
            double spread = (i - 4) * 0.37;
            double rise = 0.45 + 0.40 * (1 - Math.abs(i - 4) / 4.0);
            // осевая линия хвоста с покачиванием и радиусы вдоль неё
            int k = 14;
            Vector3f[] core = new Vector3f[k];
            float[] cr = new float[k];
            double len = 1.15;
            for (int p = 0; p < k; p++) {
                float u = (float) p / (k - 1);
                // Sway is zero at the base and grows toward the tip, with a phase offset per tail.
                double sway = Math.sin(t * 0.07 + i * 0.9 + u * 3.2) * 0.07 * u;
                // The spread angle turns the horizontal reach around the vertical axis. Side tails
                // also curve outward and droop with u², while sin(πu) adds a hump mid-tail.
                double along = u * len * Math.cos(rise) + 0.25 * u * u * Math.abs(Math.sin(spread));
                double side = Math.sin(spread) * along + Math.cos(spread) * sway;
                double up = u * len * Math.sin(rise) + 0.12 * Math.sin(Math.PI * u)
                    - 0.10 * u * u * Math.abs(Math.sin(spread));
                double back = -Math.cos(spread) * along - 0.10 * u + Math.sin(spread) * sway * 0.4;
                core[p] = new Vector3f(tbase).add((float) side, (float) up, (float) back);
                // Thickness peaks at u = 0.4 (≈ 0.126) and returns to 0.053 from u = 0.8 onward,
                // because the sine argument is clamped at π.
                cr[p] = (float) (0.045 + 0.085 * Math.sin(Math.PI * Math.min(1, u * 1.25)) * (1 - u * 0.35) + 0.008);
            }
            // Fur covers the first 11 of 14 points, and the fire covers points 8 to 13. The
            // overlap on points 8–10 hides the seam.
            float[] crTop = Arrays.copyOf(cr, 11);
            geo.tube(25, Arrays.copyOf(core, 11), crTop, 10, 0.50f, 0f, Geo.v(0, 1, 0), furWhite);
            // огненный конец хвоста: от 8-й точки до кончика
            Vector3f[] bush = Arrays.copyOfRange(core, 8, k);
            float[] br = new float[bush.length];
            for (int q = 0; q < bush.length; q++)
                br[q] = cr[8 + q] * (1.15f - 0.15f * q / (bush.length - 1f)) + 0.015f;
            // The scrolling offset includes i, so each tail's flame pattern is out of step with
            // its neighbours.
            geo.tube(26, bush, br, 10, 0.6f, -t * 0.05f + i, Geo.v(0, 1, 0), Geo.argb(0.9f, FIRE));
            geo.tube(34, bush, CurseGeo.scale(br, 1.7f), 8, 0.6f, 0f, Geo.v(0, 1, 0),
                Geo.argb(0.32f, FIRE));
            geo.tube(34, core, CurseGeo.scale(cr, 1.35f), 8, 0.6f, 0f, Geo.v(0, 1, 0),
                Geo.argb(0.08f, SPIRIT));
            // сияющий кончик хвоста
            Vector3f tip = core[k - 1];
            // Tip direction from the last segment, used to carry the flame wisp onward.
            Vector3f dir = new Vector3f(tip).sub(core[k - 2]).normalize();
            Vector3f[] st = {
                new Vector3f(tip),
                new Vector3f(tip).add(new Vector3f(dir).mul(0.08f)).add(0f, 0.06f, 0f),
                new Vector3f(tip).add(new Vector3f(dir).mul(0.12f)).add(0f, 0.16f + 0.03f * (float) Math.sin(t * 0.4 + i), 0f)
            };
            geo.crossRibbon(18, st, new float[]{0.09f, 0.06f, 0.01f}, dir, 0f, 1f,
                -t * 0.10f, -t * 0.10f + 1f, Geo.argb(0.8f, FIRE));
        }

        // ── огненные искры вокруг тела ───────────────────────────────────────
        for (int i = 0; i < 7; i++) {
            double a = t * 0.04 + i * Math.PI * 2 / 7;
            Vector3f center = Geo.v(Math.cos(a) * 0.85, 0.55 + 0.35 * Math.sin(t * 0.06 + i * 1.7),
                Math.sin(a) * 0.85 - 0.05);
            geo.ellipsoid(26, center, 0.035f, 0.05f, 0.035f, 6, 8, 0f, t * 0.03f, 1f, t * 0.03f + 1f,
                Geo.argb(0.95f, 0xA8DCFF));
            geo.ellipsoid(34, center, 0.08f, 0.10f, 0.08f, 6, 8, 0f, 0f, 1f, 1f,
                Geo.argb(0.35f, FIRE));
        }

        // ── огонь перед пастью (mouthFire), компенсируя общий масштаб ────────
        if (mouthFire > 0.01f) {
            // The flame sits 0.32 ahead of the jaw base plus half the compensated fire size. The
            // inverse scale makes size mouthFire independent of L·grow.
            Vector3f tip = new Vector3f(jawBase).add(0f, -0.02f, 0.32f + mouthFire / Math.max(0.1f, L * grow) * 0.5f);
            geo.push().translate(tip).scale(1f / Math.max(0.1f, L * grow));
            foxfire(geo, mouthFire, t);
            geo.pop();
        }
        // Pops the body translation; the next pop closes the model transform.
        geo.pop();
        geo.pop();
    }

    /** Лисий огонь размера S: ядро, оболочки, орбитальные кольца и спиральные искры. */
    static void foxfire(Geo geo, float S, float t) {
        // Sizes below 0.02 draw nothing. The sphere radii are 0.55, 0.85, 1.25 and 1.9 times S,
        // opaque core first and faintest halo last.
        if (S < 0.02f) return;
        geo.ellipsoid(26, Geo.v(0, 0, 0), S * 0.55f, S * 0.55f, S * 0.55f, 12, 18,
            0, t * 0.02f, 1f, t * 0.02f + 1f, Geo.argb(1f, 0xF4FBFF));
        geo.ellipsoid(26, Geo.v(0, 0, 0), S * 0.85f, S * 0.85f, S * 0.85f, 14, 20,
            t * 0.01f, -t * 0.03f, t * 0.01f + 2f, -t * 0.03f + 2f, Geo.argb(0.7f, FIRE));
        geo.ellipsoid(34, Geo.v(0, 0, 0), S * 1.25f, S * 1.25f, S * 1.25f, 12, 18,
            0, 0, 1, 1, Geo.argb(0.30f, SPIRIT));
        geo.ellipsoid(34, Geo.v(0, 0, 0), S * 1.9f, S * 1.9f, S * 1.9f, 12, 18,
            0, 0, 1, 1, Geo.argb(0.10f, FIRE));
        // орбитальные сияющие кольца
        for (int c = 0; c < 3; c++) {
            // Three rings with different tilts and spins. Odd c turns around Z in the opposite
            // direction, and c = 1 is golden.
            geo.push().rotY(t * 0.07f + c * 2.1f).rotX(0.9f + c * 0.6f).rotZ(t * 0.05f * (c % 2 == 0 ? 1 : -1));
            geo.annulus(34, S * 1.10f, S * 1.35f, 40, 1f, 0f, Geo.argb(0.55f, c == 1 ? GOLDEN : 0xBFEAFF));
            geo.pop();
        }
        // спиральные искры вокруг ядра
        for (int strand = 0; strand < 6; strand++) {
            int sn = 10;
            Vector3f[] rib = new Vector3f[sn];
            float[] wr = new float[sn];
            for (int p = 0; p < sn; p++) {
                float u = (float) p / (sn - 1);
                double a = strand * 1.05 + u * 3.0f + t * 0.12;
                double tilt = Math.sin(strand * 1.7 + u * 2f) * 0.9;
                float rad = S * (0.95f + 0.35f * u);
                rib[p] = Geo.v(Math.cos(a) * Math.cos(tilt) * rad, Math.sin(tilt) * rad,
                    Math.sin(a) * Math.cos(tilt) * rad);
                wr[p] = S * 0.25f * (1f - u);
            }
            geo.crossRibbon(18, rib, wr, Geo.v(0, 1, 0), 0f, 1f,
                -t * 0.1f, -t * 0.1f + 1f, Geo.argb(0.7f, FIRE));
        }
    }
}
