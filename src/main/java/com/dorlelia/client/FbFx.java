/*
 * Builds layered client-side explosion effects from custom particles and runs a small per-tick
 * clock that fires deferred spawns and steps flying debris trails. explosion() clamps type and
 * size and picks a density factor from recent explosions and distance. It then emits a core, an
 * outward puff shell, fireballs, rising smoke, a mushroom cloud with pillar, a ground skirt and
 * pebbles, deferring many of them through later(). tick() has to be called once per client tick:
 * it advances clock, runs due Pending entries and moves each Trail. LATER, TRAILS and RECENT are
 * static shared state, cleared whenever the level field is null.
 */
package com.dorlelia.client;

import com.dorlelia.GuraFxOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// ============================================================================
//  爆発エフェクト：中心核（閃光／気体球／煙塊）＋塵モートのハロー
//          ＋外へ広がる煙の塊＋遅れて立ち上る煙
//          ＋大型はきのこ雲と煙柱＋地を這う砂塵＋飛び散る石粒。
//          type: 0=炎弾 1=青炎 2=闇 3=金 4=大気 5=毒 6=砂
// ============================================================================
public final class FbFx {
    private FbFx() {}

    /**
     * These constants index the five colour tables; explosion clamps rawType into 0..6, so every
     * table lookup stays in range.
     */
    public static final int FIRE = 0, BLUE_FIRE = 1, DARK = 2, GOLD = 3, AIR = 4, POISON = 5, SAND = 6;

    // 種別ごとの色（煙・煙2・砂塵・光・本体）
    static final int[] SMOKE    = {0x474341, 0x56627A, 0x22182C, 0xB8A888, 0xF2F4F8, 0x5A3A72, 0xC4AA84};
    /**
     * Every table holds seven entries in type order 0..6, so a new type needs an entry in all five
     * tables.
     */
    static final int[] SMOKE2   = {0x6A6662, 0x7A8498, 0x2E2438, 0xCFC4AA, 0xDDE1E8, 0x6E5088, 0xB09A78};
    static final int[] DUST     = {0x8C8279, 0x8A92A2, 0x3A3042, 0xC8BA98, 0xE8ECF2, 0x7A6A8A, 0xC9AE86};
    static final int[] GLOW     = {0xFFA040, 0x4AA8FF, 0xA040FF, 0xFFD050, 0xFFFFFF, 0x8AE040, 0xFFE0B0};
    static final int[] BODY     = {0xFF7A20, 0x2A6AE8, 0x5A18A8, 0xE8A020, 0xFFFFFF, 0x4E9A2A, 0xC4A070};

    /**
     * Alpha is clamped to 0..1 before scaling, so negative fades become fully transparent; e.g.
     * a=0.5 with 0x474341 gives (int)127.5=127 in the top byte, 0x7F474341.
     */
    static int argb(float a, int rgb) {
        a = Math.max(0f, Math.min(1f, a));
        return ((int) (a * 255) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Start frame and frame count both come from the texture name through GuraFxOptions, life is
     * raised to at least 2, and blend selects flag 0x10 or 0; the other constructor slots are
     * fixed values.
     */
    static GuraFxOptions fb(String tex, int c0, int c1, float s0, float s1, int life,
                            boolean glow, boolean blend, float accel, float drag,
                            float size2, int rotSW, float rotSpd, float rotStart, float stretch) {
        return new GuraFxOptions(GuraFxOptions.fbStart(tex), c0, c1, s0, s1, Math.max(2, life),
                blend ? 0x10 : 0x00, 0f, 1f, 0f, rotStart, stretch, 1f,
                glow, accel, drag, GuraFxOptions.fbFrames(tex), size2, rotSW, rotSpd);
    }

    /**
     * Returns silently without a level, and any throwable from m_107370_ is swallowed so one
     * failed particle cannot abort an explosion loop or the tick loop.
     */
    static void spawn(GuraFxOptions o, double x, double y, double z, double vx, double vy, double vz) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        try { mc.f_91061_.m_107370_(o, x, y, z, vx, vy, vz); } catch (Throwable ignored) {}
    }

    // ---- 時差スケジューラ ----
    record Pending(int due, Runnable run) {}
    /**
     * Absolute tick counter; it only advances in tick() while a level exists, and Pending.due is
     * compared against it.
     */
    static int clock;
    static final List<Pending> LATER = new ArrayList<>();
    /**
     * A delay of 0 or less runs at once; otherwise the entry waits until clock reaches
     * clock+delay, so delay 1 runs on the very next tick because tick() increments before
     * checking.
     */
    static void later(int delay, Runnable r) {
        if (delay <= 0) { r.run(); return; }
        LATER.add(new Pending(clock + delay, r));
    }

    // ---- 飛散する石粒の軌跡（尾を引く土煙） ----
    static final class Trail { double x, y, z, vx, vy, vz; final double floor; final float grav, drag, puff; final int smoke; final boolean burning; int age;
        /**
         * age starts at 0; floor, gravity, drag, puff size, smoke colour and burning are fixed for
         * the trail's life.
         */
        Trail(double x, double y, double z, double vx, double vy, double vz, double floor, float grav, float drag, float puff, int smoke, boolean burning) {
            this.x = x; this.y = y; this.z = z; this.vx = vx; this.vy = vy; this.vz = vz;
            this.floor = floor; this.grav = grav; this.drag = drag; this.puff = puff; this.smoke = smoke; this.burning = burning; }
    }
    static final List<Trail> TRAILS = new ArrayList<>();

    public static void tick() {
        // With no level, all queued spawns, trails and recent timestamps are dropped so nothing
        // from the old level fires later; clock itself is not reset.
        if (Minecraft.m_91087_().f_91073_ == null) { LATER.clear(); TRAILS.clear(); RECENT.clear(); return; }
        clock++;
        if (!LATER.isEmpty()) {
            // Due entries are collected first and run after iteration because a Runnable may call
            // later() and add to LATER, which would break the live iterator; anything added this
            // way waits at least one tick.
            java.util.List<Pending> due = new java.util.ArrayList<>();
            for (java.util.Iterator<Pending> it = LATER.iterator(); it.hasNext(); ) {
                Pending p = it.next(); if (p.due <= clock) { due.add(p); it.remove(); }
            }
            for (Pending p : due) try { p.run.run(); } catch (Throwable ignored) {}
        }
        for (java.util.Iterator<Trail> it = TRAILS.iterator(); it.hasNext(); ) {
            Trail t = it.next();
            // Gravity is applied before moving and drag after; e.g. vy 0.5, grav 1, drag 0.98
            // gives vy 0.46, y rises 0.46, then vy becomes 0.4508.
            t.vy -= 0.04 * t.grav;
            t.x += t.vx; t.y += t.vy; t.z += t.vz;
            t.vx *= t.drag; t.vy *= t.drag; t.vz *= t.drag;
            t.age++;
            // A trail dies after 34 steps or once it drops below its floor, which explosion sets
            // one block under the detected ground.
            if (t.age > 34 || t.y < t.floor) { it.remove(); continue; }
            if (t.age % 2 == 0) { // 広がる土煙（地表と大気）
                // Puffs come every second step; their alpha fades by age/40, so at age 34 the
                // start alpha is 0.8*0.15=0.12, and the start rotation wraps age*1.7 into 0..6.28.
                float depa = t.age * 1.7f % 6.28f;
                spawn(fb("fb_exs", argb(0.8f * (1f - t.age / 40f), t.smoke), argb(0.6f * (1f - t.age / 40f), t.smoke),
                        t.puff, t.puff * 2.6f, 26 + (t.age & 7), false, false, -0.02f, 0.96f, 0f, 1, 0.35f, depa, 0.01f),
                        t.x, t.y, t.z, 0, 0.01, 0);
            }
            // Embers only follow burning trails and only for their first 11 steps.
            if (t.burning && t.age < 12) { // 尾を引く橙の種火
                spawn(fb("fb_fire", argb(0.7f, 0xFFFFFF), argb(0.4f, 0xFF8A40), t.puff * 0.9f, t.puff * 0.3f, 8, true, true, 0f, 0.9f, 0.8f, 0, 0.3f, 0f, 0f),
                        t.x, t.y, t.z, 0, 0, 0);
            }
        }
    }

    // y位置から下方へ最大depthブロック分の地表高さを探す（見つからなければNaN）
    static double ground(ClientLevel w, double x, double y, double z, double depth) {
        // Checks blocks from the one holding y+0.5 down to floor(depth+1) blocks below it, and
        // returns one above the first block where both m_60795_ and the m_60812_ shape's m_83281_
        // are false; e.g. y=64.2, depth 2 checks 64..61 and, if 62 qualifies, returns 63.0.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        int x0 = Mth.m_14107_(x), z0 = Mth.m_14107_(z), y0 = Mth.m_14107_(y + 0.5);
        for (int i = 0; i <= depth + 1; i++) {
            mp.m_122178_(x0, y0 - i, z0);
            BlockState bs = w.m_8055_(mp);
            if (!bs.m_60795_() && !bs.m_60812_(w, mp).m_83281_()) return mp.m_123342_() + 1;
        }
        return Double.NaN;
    }

    // 直近の爆発時刻（濫発時の間引きに使う）
    static final java.util.List<Integer> RECENT = new java.util.ArrayList<>();

    public static void explosion(double x, double y, double z, float rawSize, int rawType, float seed) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel w = mc.f_91073_;
        if (w == null) return;
        // Type is clamped to 0..6 and size to 0.8..24 so all counts and tables stay bounded.
        int type = Math.max(0, Math.min(6, rawType));
        float size = Math.max(0.8f, Math.min(24f, rawSize));
        // The same seed reproduces the same layout; the lambdas queued for the cap clouds also
        // draw from rnd, so their values depend on drawing after every immediate draw.
        Random rnd = new Random(Float.floatToIntBits(seed) * 31L + 7L);

        // 間引き：直近2秒以内に多数、または遠方なら密度を半減
        RECENT.removeIf(t -> clock - t > 40);
        boolean far = mc.f_91063_.m_109153_().m_90583_().m_82554_(new Vec3(x, y, z)) > 140;
        // RECENT is pruned to the last 40 ticks first and the current explosion is added only
        // after the check, so the seventh explosion within the window is the first to be thinned.
        // Being far, when the m_82554_ value exceeds 140, also halves density.
        boolean thin = RECENT.size() > 5 || far;
        RECENT.add(clock);
        float dens = thin ? 0.5f : 1f;

        // Base lifetime in ticks: 32+3.6*size clamped to 34..96, e.g. size 4 gives 46 and size 24
        // gives 96; later lifetimes and delays scale from it.
        int hold = (int) Math.max(34, Math.min(96, 32 + size * 3.6f));
        // The shock, gaseous and dusty groups split the seven types between them, so exactly one
        // core branch runs; cloudy adds GOLD to the dusty types.
        boolean shock = type == FIRE || type == GOLD;     // 閃光をはっきり出す
        boolean gaseous = type == BLUE_FIRE || type == DARK || type == POISON; // 鈍い気体球
        boolean dusty = type == AIR || type == SAND;      // 砂塵のみ（橙火＋きのこ雲は除外）
        boolean cloudy = dusty || type == GOLD;           // 立ち上る煙と砂塵を雲状のみにする
        int C = SMOKE[type], C2 = SMOKE2[type], CD = DUST[type], CG = GLOW[type], CB = BODY[type];
        // Ground surface within max(2, 0.9*size) blocks below the centre, or NaN; it gates the
        // skirt and sets the pebble floor.
        double g = ground(w, x, y, z, Math.max(2, size * 0.9));

        // ===== 1) 中心核：閃光／気体球／煙塊 =====
        if (shock) {
            int core = (type == GOLD) ? 0xFFF0C0 : 0xFFFFFF;
            spawn(fb("fb_ex2", argb(1f, core), argb(1f, core), size * 1.3f, size * 1.7f,
                    hold, false, true, -0.01f, 0.97f, 0f, 0, 0.82f, rnd.nextFloat() * 6.28f,
                    (rnd.nextFloat() - 0.5f) * 0.008f), x, y + size * 0.1, z, 0, size * 0.004, 0);
        } else if (gaseous) {
            spawn(fb("fb_orb", argb(1f, CB), argb(0.9f, CB), size * 1.0f, size * 1.5f,
                    (int) (hold * 0.5f), false, true, 0f, 0.97f, 0.6f, 0, 0.4f, rnd.nextFloat() * 6.28f, 0.01f),
                    x, y + size * 0.1, z, 0, 0, 0);
            spawn(fb("fb_orb", argb(0.85f, CG), argb(0.6f, CG), size * 0.8f, size * 1.35f,
                    (int) (hold * 0.45f), true, true, 0f, 0.97f, 0.7f, 0, 0.35f, rnd.nextFloat() * 6.28f, -0.012f),
                    x, y + size * 0.1, z, 0, 0, 0);
            // The smoke shell is deferred 2 ticks so it appears behind the two orbs.
            later(2, () -> spawn(fb("fb_exs", argb(0.9f, C), argb(0.75f, C2), size * 1.1f, size * 1.6f,
                    (int) (hold * 1.1f), false, false, -0.02f, 0.97f, 0f, 4, 0.6f, rnd.nextFloat() * 6.28f, 0.004f),
                    x, y + size * 0.15, z, 0, size * 0.004, 0));
        } else {
            // 砂塵は膨れず低く広がる煙（橙火は出さない）
            spawn(fb("fb_cloud", argb(0.95f, C), argb(0.8f, C2), size * 0.8f, size * 1.8f,
                    hold, false, false, -0.01f, 0.95f, 0.3f, 0, 0.6f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.008f),
                    x, y + size * 0.15, z, 0, size * 0.004, 0);
            // E.g. size 5 gives min(7, 5)=5 puffs; when thinned 2.5 rounds to 3.
            int puffs = Math.round(Math.min(7, 3 + size * 0.4f) * dens);
            for (int i = 0; i < puffs; i++) {
                // The absolute value plus 0.1 keeps every puff direction pointing upward before
                // normalising.
                Vec3 dir = new Vec3(rnd.nextGaussian(), Math.abs(rnd.nextGaussian()) * 0.6 + 0.1, rnd.nextGaussian()).m_82541_();
                double off = size * 0.2;
                float ps = size * (0.45f + rnd.nextFloat() * 0.2f);
                spawn(fb("fb_cloud", argb(0.92f, C), argb(0.75f, C2), ps, ps * 2.4f,
                        (int) (hold * (1.1f + rnd.nextFloat() * 0.5f)), false, false, -0.01f, 0.9f, 0.3f, 1, 0.5f,
                        rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.01f),
                        x + dir.f_82479_ * off, y + size * 0.15 + dir.f_82480_ * off, z + dir.f_82481_ * off,
                        dir.f_82479_ * size * 0.07, dir.f_82480_ * size * 0.05, dir.f_82481_ * size * 0.07);
            }
        }
        // 塵モートの中層ハロー（気体球と大気以外）
        if (!dusty || type == SAND) {
            // The halo runs for every type except AIR; SAND gets a fainter, pale colour instead of
            // its glow colour.
            spawn(new GuraFxOptions(GuraFxOptions.index("a_mote"),
                    argb(dusty ? 0.35f : 0.75f, dusty ? 0xFFF2DA : CG), argb(0f, CG),
                    size * 1.4f, size * 2.6f, 7, 0, 0f, 1f, 0f, 0f, 0f, 1f, true, 0f, 1f, 1, 0f, 0, 0.3f),
                    x, y + size * 0.15, z, 0, 0, 0);
        }

        // ===== 2) 爆心から外へ広がる煙の立体（これが本体：透け気味の塊が芯から破裂） =====
        int puffCount = Math.round((2 + Math.min(6, size * 0.6f)) * dens);
        // E.g. size 10 gives 2+6=8 puffs, or 4 when thinned.
        for (int i = 0; i < puffCount; i++) {
            Vec3 dir = new Vec3(rnd.nextGaussian() * 0.5, Math.abs(rnd.nextGaussian()) * 0.35 + 0.05, rnd.nextGaussian() * 0.5).m_82541_();
            double sep = size * (0.35 + rnd.nextFloat() * 0.35);
            double px = x + dir.f_82479_ * sep, py = y + dir.f_82480_ * sep, pz = z + dir.f_82481_ * sep;
            float ps = size * (0.55f + rnd.nextFloat() * 0.3f);
            int life = (int) (hold * (0.75f + rnd.nextFloat() * 0.3f));
            // The delay ranges from 0 to min(10, (int)(0.9*size)); e.g. size 2 gives nextInt(2),
            // and 0 spawns immediately through later().
            int delay = rnd.nextInt(1 + Math.min(10, (int) (size * 0.9f)));
            float rs = rnd.nextFloat() * 6.28f;
            // Velocity pushes outward along the offset direction plus a small upward lift
            // proportional to size.
            double vx = dir.f_82479_ * size * 0.012, vy = size * 0.004 + dir.f_82480_ * size * 0.01, vz = dir.f_82481_ * size * 0.012;
            GuraFxOptions o;
            if (shock) {     // 閃光系は光る爆炎の塊
                o = fb(rnd.nextBoolean() ? "fb_ex1" : "fb_ex2", argb(1f, (type == GOLD) ? 0xFFF0C0 : 0xFFFFFF), argb(1f, 0xFFFFFF),
                        ps, ps * 1.45f, life, false, true, -0.01f, 0.94f, 0f, 0, 0.8f, rs, 0.004f);
            } else if (gaseous) {
                o = fb("fb_orb", argb(0.9f, CB), argb(0.7f, CG), ps * 0.8f, ps * 1.3f,
                        (int) (life * 0.5f), rnd.nextBoolean(), true, 0f, 0.94f, 0.6f, 0, 0.35f, rs, 0.01f);
            } else {
                o = fb("fb_cloud", argb(0.9f, C), argb(0.75f, C2), ps * 0.9f, ps * 1.9f,
                        life, false, false, -0.01f, 0.94f, 0.3f, 1, 0.55f, rs, 0.004f);
            }
            later(delay, () -> spawn(o, px, py, pz, vx, vy, vz));
        }

        // ===== 2b) 爆心の火球（閃光系・中大型） =====
        if (shock && size >= 2f) {
            // Fireball count is min(4, 1+size/4) scaled by density, e.g. size 8 gives 3.
            int ringN = Math.round(Math.min(4, 1 + size / 4f) * dens);
            for (int i = 0; i < ringN; i++) {
                double rx = x + rnd.nextGaussian() * size * 0.2, ry = y + size * (0.05 + rnd.nextFloat() * 0.3),
                        rz = z + rnd.nextGaussian() * size * 0.2;
                spawn(fb("fb_fire", argb(0.55f, (type == GOLD) ? 0xFFE080 : 0xFFFFFF), argb(0.3f, 0xFF7020),
                        size * 0.55f, size * 0.95f, (int) (hold * 0.4f), true, true, 0f, 0.95f, 0.7f, 0, 0.3f,
                        rnd.nextFloat() * 6.28f, 0.01f), rx, ry, rz, 0, size * 0.006, 0);
            }
        }

        // ===== 3) 遅れて立ち上る煙（爆心寄りに残り、上へ揺らめく） =====
        int fireN = Math.round(Math.min(14, 2 + size * 0.9f) * dens);
        for (int i = 0; i < fireN; i++) {
            // Cloudy types always get cloud puffs; the others alternate, with odd indices as
            // clouds and even ones as fb_exs.
            boolean smokeBall = cloudy || (i % 2 == 1);
            double rx = x + rnd.nextGaussian() * size * 0.35, ry = y + size * (0.1 + rnd.nextFloat() * 0.5),
                    rz = z + rnd.nextGaussian() * size * 0.35;
            float fs = size * (0.55f + rnd.nextFloat() * 0.25f);
            int life = (int) (hold * (2f + rnd.nextFloat() * 0.8f));
            // Delay is 0.15 to 0.4 of hold, so with hold 46 these start 6 to 18 ticks after the
            // blast and last 92 to 128 ticks.
            int delay = (int) (hold * (0.15f + rnd.nextFloat() * 0.25f));
            // Horizontal velocity is proportional to the offset from the centre, so puffs placed
            // further out drift outward faster.
            double vx = (rx - x) * 0.012, vy = size * (0.008 + rnd.nextFloat() * 0.008), vz = (rz - z) * 0.012;
            GuraFxOptions o;
            if (smokeBall) {
                o = fb("fb_cloud", argb(0.85f, C), argb(0.7f, C2), fs, fs * 2.3f, life,
                        false, false, -0.04f, 0.97f, 0.22f, 10, 0.5f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.006f);
            } else {
                o = fb("fb_exs", argb(0.85f, C), argb(0.7f, C2), fs * 1.1f, fs * 2.4f, life,
                        false, false, -0.04f, 0.97f, 0f, 8, 0.55f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.006f);
            }
            later(delay, () -> spawn(o, rx, ry, rz, vx, vy, vz));
        }

        // ===== 4) 天高くのきのこ雲（大型・閃光系）＋軸をなす煙柱 ====
        if (size >= 5f && !thin && shock) {
            // 閃光を一番上へ送り込む
            for (int i = 0; i < 3; i++) {
                float ps = size * (0.85f + 0.15f * i);
                double lift = size * (0.13 + 0.02 * i);
                GuraFxOptions o = shock
                        ? fb(i == 1 ? "fb_ex1" : "fb_ex2", argb(1f, 0xFFFFFF), argb(1f, 0xFFFFFF), ps, ps * 1.9f,
                        (int) (hold * 1.35f), false, true, 0f, 0.93f, 0f, 0, 0.78f, rnd.nextFloat() * 6.28f, 0.003f)
                        : fb("fb_orb", argb(0.9f, CB), argb(0.5f, CG), ps * 0.8f, ps * 1.4f, (int) (hold * 0.7f),
                        false, true, 0f, 0.93f, 0.5f, 0, 0.4f, rnd.nextFloat() * 6.28f, 0.01f);
                // The three flashes appear at ticks 3, 6 and 9, each pushed up a little faster
                // than the one before.
                later(3 + i * 3, () -> spawn(o, x, y + size * 0.2, z, 0, lift, 0));
            }
            // 地上から空へ伸びる煙の柱（太く高く）＋柱頭のきのこ雲
            int pillar = 7;
            for (int i = 0; i < pillar; i++) {
                // Seven segments are spread evenly up to 2.1*size, e.g. size 10 gives heights 1.5
                // to 19.5 above y, appearing every 2 ticks from tick 5.
                double py = y + size * 2.1 * (i + 0.5) / pillar;
                double px = x + rnd.nextGaussian() * size * 0.07, pz = z + rnd.nextGaussian() * size * 0.07;
                float ps = size * (0.5f + 0.14f * i / pillar);
                boolean wisp = (i % 2 == 0);
                GuraFxOptions o = fb(wisp ? "fb_exs" : "fb_cloud", argb(0.92f, C), argb(0.8f, C2), ps, ps * 1.8f,
                        130 + rnd.nextInt(40), false, false, -0.01f, 0.98f, wisp ? 0f : 0.25f, 8, 0.55f, rnd.nextFloat() * 6.28f, 0.005f);
                later(5 + i * 2, () -> spawn(o, px, py, pz, 0, size * 0.003, 0));
            }
            int caps = 9;
            double headY = y + size * 1.9;
            for (int i = 0; i < caps; i++) {
                // Nine caps sit on a ring of radius 0.55*size at height 1.9*size, each angle
                // jittered by up to 0.4 radians.
                double ang = 6.283185307179586 * i / caps + rnd.nextFloat() * 0.4;
                double outward = size * 0.55;
                double px = x + Math.cos(ang) * outward, pz = z + Math.sin(ang) * outward;
                float ps = size * (0.55f + rnd.nextFloat() * 0.2f);
                GuraFxOptions o = fb("fb_cloud", argb(0.9f, shock ? 0x6A5446 : CB), argb(0.8f, C), ps, ps * 2.1f,
                        140 + rnd.nextInt(40), false, false, -0.012f, 0.97f, 0.22f, 14, 0.55f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.006f);
                double outV = Math.cos(ang) * size * 0.012, outVz = Math.sin(ang) * size * 0.012;
                // Each cap's vertical offset is drawn when its lambda runs, 16 to 21 ticks later,
                // not when it is queued.
                later(16 + rnd.nextInt(6), () -> spawn(o, px, headY + rnd.nextGaussian() * size * 0.15, pz, outV, size * 0.005, outVz));
            }
        }

        // ===== 5) 地表に這う砂塵（爆心が地面に近いとき）＋飛び散る石粒 =====
        if (!Double.isNaN(g) && size >= 2f && (y - g) < size * 0.9) {
            // E.g. size 10 gives min(24, 18)=18 ground puffs, or 9 when thinned.
            int skirt = Math.round(Math.min(24, 6 + size * 1.2f) * dens);
            for (int i = 0; i < skirt; i++) {
                double ang = 6.283185307179586 * i / skirt + rnd.nextFloat() * 0.3;
                double hd = Math.cos(ang), hz = Math.sin(ang);
                double sp = size * (0.09 + rnd.nextFloat() * 0.05);
                float ps = size * (0.28f + rnd.nextFloat() * 0.12f);
                // Every third puff is a low fb_exs wisp except for cloudy types, which use clouds
                // only.
                boolean low = (i % 3 == 0) && !cloudy;
                GuraFxOptions o = fb(low ? "fb_exs" : "fb_cloud", argb(0.92f, CD), argb(0.75f, mixGrey(CD)),
                        ps, ps * 2.6f, 55 + rnd.nextInt(40), false, false, -0.008f, 0.9f,
                        low ? 0f : 0.3f, 2, 0.45f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.01f);
                // Puffs start on a ring of 0.25*size around the centre, raised above the ground by
                // 0.3 plus a third of their size.
                spawn(o, x + hd * size * 0.25, g + 0.3 + ps * 0.35, z + hz * size * 0.25, hd * sp, size * 0.004, hz * sp);
            }
        }
        // 飛び散る石粒（閃光系と砂）。燃える軌跡は閃光系のみ
        if ((shock || type == SAND) && size >= 2.5 && !thin) {
            // E.g. size 5 gives (int)7.0=7 pebbles, capped at 12.
            int pebbles = (int) Math.min(12, 3 + size * 0.8f);
            // Without ground the floor falls back to one block below the blast centre.
            double floor = Double.isNaN(g) ? y - 1 : g - 1;
            for (int i = 0; i < pebbles; i++) {
                Vec3 dir = new Vec3(rnd.nextGaussian() * 0.6, 0.6 + rnd.nextFloat() * 0.6, rnd.nextGaussian() * 0.6).m_82541_();
                // Speed grows with size but is capped at 1.4 blocks per tick.
                double sp2 = Math.min(1.4, size * (0.06 + rnd.nextFloat() * 0.06));
                float ps = 0.12f + size * 0.035f;
                // Each pebble spawns a particle and a Trail with the same start point and
                // velocity; tick() then steps the Trail with gravity 0.04 and drag 0.98. Shock
                // types get a dark smoke colour and burning embers, and SAND uses its own dust
                // colour.
                spawn(new GuraFxOptions(GuraFxOptions.index("a_rock_" + rnd.nextInt(3)),
                        argb(1f, 0x6A5A50), argb(1f, 0x3A2E28), ps, ps, 40,
                        0, 0f, 1f, 0f, rnd.nextFloat() * 6.28f, (rnd.nextFloat() - 0.5f) * 0.5f,
                        1f, false, 1f, 0.98f),
                        x, y + size * 0.2, z, dir.f_82479_ * sp2, dir.f_82480_ * sp2, dir.f_82481_ * sp2);
                // 着地までの間、尾を引く煙を独自の物理で追う
                TRAILS.add(new Trail(x, y + size * 0.2, z,
                        dir.f_82479_ * sp2, dir.f_82480_ * sp2, dir.f_82481_ * sp2,
                        floor, 1f, 0.98f, 0.25f + size * 0.035f, shock ? 0x3A3735 : DUST[6], shock));
            }
        }
    }

    /**
     * Averages each channel with the mean of all three, halving saturation; e.g. 0xC9AE86
     * (201,174,134) has mean 169 and becomes 0xB9AB97.
     */
    static int mixGrey(int c) {
        int r = (c >> 16) & 255, gg = (c >> 8) & 255, b = c & 255;
        int l = (r + gg + b) / 3; return (((r + l) / 2) << 16) | (((gg + l) / 2) << 8) | ((b + l) / 2);
    }
}
