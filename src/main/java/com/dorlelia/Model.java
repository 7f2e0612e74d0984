/*
 * Streams shape updates from the server to nearby players. Each kit class wraps one Model and
 * packs its arguments into a flat array of doubles. It then calls Model.send with a slot, a shape
 * kind, two material or variant integers and a style or mode. Model.send builds one Net.ShapeMsg
 * keyed by the model's id and sends it to every player in the level who passes a range test on the
 * first three numbers, so every array starts with a point. Callers keep calling a kit's update
 * methods to move or reshape its slots, then call remove, after which that model sends nothing.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/** Server-side shape factories. Each class = one reusable silhouette; visuals stream to clients. */
public final class Model {
    public static final String TAG = "dorlelia_fx";
    static final boolean OK = true;

    /** Maps a block to its render material; the single place to retune the look. */
    static int mat(BlockState s) {
        // A null state maps to NONE (-1) before any block is read, so kit constructors accept a
        // missing block state. Otherwise the block is compared by identity against each group in
        // turn. The first group that contains it decides the result, and a block found in no group
        // falls through to WHITE (0).
        if (s == null) return NONE;
        Block b = s.m_60734_();
        if (b == Blocks.f_50450_) return LAVA;
        if (b == Blocks.f_50701_ || b == Blocks.f_50148_ || b == Blocks.f_50214_ || b == Blocks.f_50543_) return FIRE;
        if (b == Blocks.f_50730_ || b == Blocks.f_152551_ || b == Blocks.f_50069_ || b == Blocks.f_50137_ || b == Blocks.f_152550_) return ROCK;
        if (b == Blocks.f_50074_ || b == Blocks.f_152600_) return GOLD;
        if (b == Blocks.f_50354_ || b == Blocks.f_50126_ || b == Blocks.f_50568_ || b == Blocks.f_50203_) return ICE;
        if (b == Blocks.f_50287_ || b == Blocks.f_50352_) return SKIN;
        if (b == Blocks.f_50505_ || b == Blocks.f_50080_) return VOID;
        if (b == Blocks.f_50210_ || b == Blocks.f_50202_) return VIOLET;
        if (b == Blocks.f_50514_ || b == Blocks.f_50513_) return CLOUD;
        if (b == Blocks.f_220859_ || b == Blocks.f_50204_ || b == Blocks.f_50141_) return LIGHT;
        if (b == Blocks.f_50496_) return PINK;
        if (b == Blocks.f_50206_) return PINK_GLASS;
        if (b == Blocks.f_50147_ || b == Blocks.f_50058_) return GLASS;
        return WHITE;
    }

    /**
     * Counter shared by every Model in every level. It starts at 1, and each new Model takes its
     * current value and advances it. Ids therefore do not repeat within a run until the int wraps.
     */
    private static int NEXT = 1;

    // shape kinds
    static final int ORB = 1;
    /**
     * Shape kinds travel as the kind field of each message and run from 1 to 54 with no gaps. Most
     * kits always pass one of them. Prismatic, Casino, OnePunch and Cosmic pick one per method,
     * and Limitless takes the kind from its caller. Changing a number changes what every message
     * of that shape carries.
     */
    static final int FIST = 2;
    static final int HAND = 3;
    static final int ROD = 4;
    static final int BAR = 5;
    static final int PAW = 6;
    static final int BLADE = 7;
    static final int HOMIE = 8;
    static final int BAT = 9;
    static final int RASEN = 10;
    static final int SERPENT = 11;
    static final int BELL = 12;
    static final int LOTUS = 13;
    static final int CRYSTAL = 14;
    static final int SWORD = 15;
    static final int HALO = 16;
    static final int PLANET = 17;
    static final int ARROW = 18;
    static final int CLEAVER = 19;
    static final int SPIRE = 20;
    static final int FOX = 21;
    static final int FOXFIRE = 22;
    static final int SHRINE = 23;
    static final int BLUE = 24;
    static final int RED = 25;
    static final int PURPLE = 26;
    static final int VOIDDOME = 27;
    static final int PRISM = 28;
    static final int CSPIRE = 29;
    static final int ENCASE = 30;
    static final int SHELL = 31;
    static final int GEM = 32;
    static final int RAY = 33;
    static final int SLOT = 34;
    static final int ROULETTE = 35;
    static final int COINRAIN = 36;
    static final int CARD = 37;
    static final int DICE = 38;
    static final int BIGCOIN = 39;
    static final int CHIPS = 40;
    static final int WHEEL = 41;
    static final int ECLIPSE = 42;
    static final int BEAMX = 43;
    static final int STARFIST = 44;
    static final int GALAXY = 45;
    static final int PUNCHWIND = 46;
    static final int FISTS = 47;
    static final int CLOUDHOLE = 48;
    static final int FLOW = 49;
    static final int GODMOON = 50;
    static final int CRESCENT = 51;
    static final int SHATTER = 52;
    static final int CLOCK = 53;
    static final int SKYSPLIT = 54;

    public static final int SP_JADE = 0;
    public static final int SP_ELECTRIC = 1;
    public static final int SP_POISON = 2;
    public static final int SP_FIRE = 3;
    public static final int SP_SHADOW = 4;
    public static final int SP_SAND = 5;
    public static final int SP_GOLD = 6;
    public static final int SP_ICE = 7;

    /**
     * Rasen variant codes from 0 to 8. Rasen puts the chosen value in the mA field of each message
     * and does not check it, so any int is sent as given.
     */
    public static final int RS_BLUE = 0;
    public static final int RS_GOLD = 1;
    public static final int RS_SHURIKEN = 2;
    public static final int RS_BEAST = 3;
    public static final int RS_SHURIKEN_GOLD = 4;
    public static final int RS_PLANET = 5;
    public static final int RS_LAVA = 6;
    public static final int RS_BEAST_SHURIKEN = 7;
    public static final int RS_GUDO = 8;

    // materials
    public static final int NONE = -1;
    /**
     * Material codes that mat returns and kits send as mA or mB. NONE equals the literal -1 that
     * many kits pass for an mA or mB field they leave empty. mat never returns codes 14 to 19, but
     * constructors that take an int material can still pass them.
     */
    public static final int WHITE = 0;
    public static final int LAVA = 1;
    public static final int FIRE = 2;
    public static final int ROCK = 3;
    public static final int GOLD = 4;
    public static final int ICE = 5;
    public static final int SKIN = 6;
    public static final int VOID = 7;
    public static final int VIOLET = 8;
    public static final int CLOUD = 9;
    public static final int LIGHT = 10;
    public static final int PINK = 11;
    public static final int PINK_GLASS = 12;
    public static final int GLASS = 13;
    public static final int ELECTRIC = 14;
    public static final int POISON = 15;
    public static final int MOCHI = 16;
    public static final int SAND = 17;
    public static final int HAKI = 18;
    public static final int CURSE = 19;

    public static final int BM_LIGHT = 0;
    public static final int BM_HEAT = 1;
    public static final int BM_FIRE = 2;
    public static final int BM_SOUL = 3;

    /**
     * Level whose player list send and remove walk. It is fixed at construction, so a model never
     * reaches players in another level.
     */
    final ServerLevel lv;
    /**
     * Taken from NEXT while the instance is built. Together with the slot number, it names a shape
     * in every message, and remove sends the same id with slot -1.
     */
    final int id = NEXT++;
    /**
     * Set once by remove and never cleared. send checks it first, so any kit method called after
     * removal returns without sending.
     */
    boolean removed;

    /**
     * Only the level is kept; the id comes from the field initialiser. Kits built from int
     * materials pass Vec3.f_82478_ as the position.
     */
    public Model(ServerLevel level, Vec3 at) {
        this.lv = level;
    }

    /** Streams one shape update to every player within 360 blocks of the first point. */
    void send(int slot, int kind, int mA, int mB, int style, double... f) {
        // After remove, each update call ends here, before a message is built.
        if (removed) return;
        // One message is built and shared by all recipients. f must hold at least three numbers,
        // because f[0], f[1] and f[2] are read in the range test below; every kit in this class
        // puts a point first.
        Net.ShapeMsg msg = new Net.ShapeMsg(id, slot, kind, mA, mB, style, f);
        // The first three numbers serve as the test point. A player gets the update only when
        // p.m_20275_ of that point is below 360*360 (129600); a player at exactly that value is
        // left out. Players out of range receive nothing for this update.
        for (ServerPlayer p : lv.m_6907_())
            if (p.m_20275_(f[0], f[1], f[2]) < 360.0 * 360.0)
                Net.CH.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    /** Tells every player in the level to drop this shape (slot -1). */
    public void remove() {
        // Repeated calls return here, so a kit's remove can safely be called more than once.
        if (removed) return;
        // The flag is set before sending, so any send that follows is dropped even if delivery
        // below fails partway.
        removed = true;
        // Slot -1, kind 0 and an empty array address the whole model rather than one slot.
        Net.ShapeMsg msg = new Net.ShapeMsg(id, -1, 0, 0, 0, 0, new double[0]);
        // Unlike send, this applies no range test. Every player in the level is told, including
        // players who were out of range for earlier updates.
        for (ServerPlayer p : lv.m_6907_()) Net.CH.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    /**
     * Common face of every shape kit: model() exposes the Model that the kit sends through.
     */
    public interface Kit { Model model(); }

    // ===== KINDS =====
    public static class Orb implements Kit {
        /**
         * core and shell are material codes. shellScale is fixed for the orb's lifetime and sent
         * as the last number of each update.
         */
        final Model m; final int core, shell; final float shellScale;
        @Override public Model model() { return m; }
        /**
         * Block states pass through mat, so a null core or shell becomes NONE.
         */
        public Orb(ServerLevel l, Vec3 a, BlockState core, boolean sharp, BlockState shell, boolean k, float scale) {
            this.m = new Model(l, a); this.core = mat(core); this.shell = mat(shell); this.shellScale = scale;
        }
        public Orb(ServerLevel l, int core, int shell, float scale) {
            this.m = new Model(l, Vec3.f_82478_); this.core = core; this.shell = shell; this.shellScale = scale;
        }
        public void at(Vec3 c, double r, float layers, int style) {
            // Six numbers: the centre's three components, then r, layers and shellScale. core goes
            // as mA and shell as mB.
            m.send(0, ORB, core, shell, style, c.f_82479_, c.f_82480_, c.f_82481_, r, layers, shellScale);
        }
        public void remove() { m.remove(); }
    }

    public static class Fist implements Kit {
        final Model m; final int skin; final boolean withArm;
        @Override public Model model() { return m; }
        /**
         * Public and mutable, read on each at call, so a change takes effect on the next update;
         * the default is 0.55.
         */
        public float armRatio = 0.55f;
        public Fist(ServerLevel l, Vec3 a, BlockState skin, boolean leather, BlockState gaunt, boolean hasArm) {
            // The skin state goes through mat; hasArm decides whether at may send a separate
            // centre.
            this.m = new Model(l, a); this.skin = mat(skin); this.withArm = hasArm;
        }
        public Fist(ServerLevel l, int skin, boolean hasArm) {
            this.m = new Model(l, Vec3.f_82478_); this.skin = skin; this.withArm = hasArm;
        }
        public void at(Vec3 tail, Vec3 head, double size, Vec3 center, int style) {
            // The arm applies only when a centre is given. If withArm is false or center is null,
            // the tail stands in for the centre and the final number is 0, so the message keeps
            // the same length either way.
            boolean use = withArm && center != null; Vec3 c = use ? center : tail;
            // Twelve numbers: tail, head, size, the chosen centre, armRatio and the 1 or 0 arm
            // flag.
            m.send(0, FIST, skin, 0, style,
                tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size,
                c.f_82479_, c.f_82480_, c.f_82481_, armRatio, use ? 1 : 0);
        }
        public void remove() { m.remove(); }
    }

    public static class Hand implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Hand(ServerLevel l, Vec3 a, BlockState skin, boolean hasArm) {
            // Only the skin's material is kept; hasArm has no effect on what this kit sends.
            this.m = new Model(l, a); this.mat = mat(skin);
        }
        public void at(Vec3 tail, Vec3 head, double size, int style) {
            // Seven numbers: tail point, head point and size. mB is fixed at 0.
            m.send(0, HAND, mat, 0, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size);
        }
        public void remove() { m.remove(); }
    }

    public static class Blade implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Blade(ServerLevel l, Vec3 a, int count, BlockState blade, BlockState hilt) {
            // The hilt's material wins when a hilt state is given; the blade's state decides only
            // when hilt is null.
            this.m = new Model(l, a); this.mat = mat(hilt != null ? hilt : blade);
        }
        /** Sweep trail — server streams up to 24 sample points. */
        public void at(java.util.List<Vec3> pts, float trail, float size, int style) {
            // With fewer than two points no update is sent at all.
            if (pts.size() < 2) return;
            // At most 24 samples are sent; a shorter list sends every point.
            int n = Math.min(24, pts.size());
            // A six-number header (first point, trail, size, sample count n) is followed by three
            // numbers per sample. For example, 24 samples make 78 numbers.
            double[] f = new double[6 + n * 3];
            Vec3 h = pts.get(0); f[0] = h.f_82479_; f[1] = h.f_82480_; f[2] = h.f_82481_; f[3] = trail; f[4] = size; f[5] = n;
            for (int i = 0; i < n; i++) {
                // Evenly spread indices that always include the first and last entries. With 50
                // points and n = 24, sample i reads index i*49/23, giving 0, 2, 4 and so on, up to
                // 49 for i = 23. With 24 or fewer points, n-1 equals size-1, so every index maps
                // to itself.
                Vec3 p = pts.get(i * (pts.size() - 1) / Math.max(1, n - 1));
                f[6 + i * 3] = p.f_82479_; f[7 + i * 3] = p.f_82480_; f[8 + i * 3] = p.f_82481_;
            }
            m.send(0, BLADE, mat, 0, style, f);
        }
        public void remove() { m.remove(); }
    }

    public static class Rod implements Kit {
        final Model m; final int core, shell;
        @Override public Model model() { return m; }
        public Rod(ServerLevel l, Vec3 a, BlockState core, BlockState shell) {
            // Both states pass through mat; the int constructor takes the codes directly.
            this.m = new Model(l, a); this.core = mat(core); this.shell = mat(shell);
        }
        public Rod(ServerLevel l, int core, int shell) {
            this.m = new Model(l, Vec3.f_82478_); this.core = core; this.shell = shell;
        }
        public void at(Vec3 tail, Vec3 head, double length, int style) {
            // Seven numbers: tail point, head point and length. core goes as mA and shell as mB.
            m.send(0, ROD, core, shell, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, length);
        }
        public void remove() { m.remove(); }
    }

    /** Chain of numbered bars; hiding a bar collapses it at its last tail point. */
    public static class Chain implements Kit {
        /**
         * count is the number of usable bar slots. last holds, per slot, the tail most recently
         * sent by bar, and is null until then.
         */
        final Model m; final int mat; final int count; final Vec3[] last;
        @Override public Model model() { return m; }
        public Chain(ServerLevel l, Vec3 a, int engine, BlockState body, boolean ratoton) {
            // engine sets both the bar count and the length of last; the body state goes through
            // mat.
            this.m = new Model(l, a); this.mat = mat(body); this.count = engine; this.last = new Vec3[engine];
        }
        public Chain(ServerLevel l, int engine, int mat) {
            this.m = new Model(l, Vec3.f_82478_); this.mat = mat; this.count = engine; this.last = new Vec3[engine];
        }
        public void bar(int i, Vec3 tail, Vec3 head, float size, float len, int style) {
            // Slots at or beyond count are ignored without error. The tail is recorded before
            // sending so that hideBar can later collapse the bar to that point.
            if (i >= count) return; last[i] = tail;
            // The message slot is the bar index, so each bar updates independently. The ninth
            // number is max(size, len) and the tenth is len. For example, size 0.4 with len 2.5
            // sends 2.5 and 2.5, while size 3 with len 1 sends 3 and 1.
            m.send(i, BAR, mat, 0, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, Math.max(size, len), len);
        }
        public void hideBar(int i, int style) {
            // A bar never drawn by bar has no recorded tail, so hiding it sends nothing.
            if (i >= count || last[i] == null) return; Vec3 p = last[i];
            // Keeps the slot but sends both ends at the last tail, with size, length and style all
            // 0. A later bar call for the same index sends full geometry for that slot again.
            m.send(i, BAR, mat, 0, 0, p.f_82479_, p.f_82480_, p.f_82481_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0);
        }
        public int count() { return count; }
        public void remove() { m.remove(); }
    }

    public static class Paw implements Kit {
        final Model m; final int pad, back;
        @Override public Model model() { return m; }
        public Paw(ServerLevel l, Vec3 a, BlockState pad, BlockState back) {
            // pad goes as mA and back as mB, both mapped through mat.
            this.m = new Model(l, a); this.pad = mat(pad); this.back = mat(back);
        }
        public void at(Vec3 tail, Vec3 head, double size, int style) {
            m.send(0, PAW, pad, back, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size);
        }
        public void remove() { m.remove(); }
    }

    public static class Homie implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Homie(ServerLevel l, int mat) {
            // The material arrives as an int code, so no block lookup happens.
            this.m = new Model(l, Vec3.f_82478_); this.mat = mat;
        }
        public void at(Vec3 tail, double ta, Vec3 tip, double tipAngle, int style) {
            // Eight numbers: tail point, ta, tip point and tipAngle. mB is always -1.
            m.send(0, HOMIE, mat, -1, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, ta, tip.f_82479_, tip.f_82480_, tip.f_82481_, tipAngle);
        }
        public void remove() { m.remove(); }
    }

    /** variant = one of the RS_ constants. */
    public static class Rasen implements Kit {
        /**
         * variant is public and not final. Each at call reads it, so changing it alters the next
         * message.
         */
        final Model m; public int variant;
        @Override public Model model() { return m; }
        public Rasen(ServerLevel l, int variant) {
            this.m = new Model(l, Vec3.f_82478_); this.variant = variant;
        }
        public void at(Vec3 tail, double ta, Vec3 tip, double tipAngle, int style) {
            // Same eight-number layout as Homie, but the variant travels in the mA field where
            // other kits put a material.
            m.send(0, RASEN, variant, -1, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, ta, tip.f_82479_, tip.f_82480_, tip.f_82481_, tipAngle);
        }
        public void remove() { m.remove(); }
    }

    public static class Bats implements Kit {
        final Model m; final int count;
        @Override public Model model() { return m; }
        public Bats(ServerLevel l, int count) {
            this.m = new Model(l, Vec3.f_82478_); this.count = count;
        }
        public void at(int i, Vec3 tail, Vec3 head, double size, int style) {
            // Indices at or past count are dropped. Each bat uses its own slot and always sends
            // VOID as its material.
            if (i >= count) return;
            m.send(i, BAT, VOID, -1, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size);
        }
        public void remove() { m.remove(); }
    }

    /** Serpent — articulated chain carved along server-streamed points. */
    public static class Serpent implements Kit {
        /**
         * style is sent as mA, while the mode argument of at fills the message's style field.
         */
        final Model m; final int style;
        @Override public Model model() { return m; }
        public Serpent(ServerLevel l, int style) {
            this.m = new Model(l, Vec3.f_82478_); this.style = style;
        }
        /** pts = spine samples, first = head; resampled to 16 evenly spaced points along the path. */
        public void at(java.util.List<Vec3> pts, double size, double trail, int mode) {
            // An empty list sends nothing; a single point still produces a full 16-sample body.
            if (pts.isEmpty()) return;
            // Always 16 samples: six header numbers (first point, size, trail, n) plus 48 point
            // numbers, 54 in all.
            int n = 16; double[] f = new double[6 + n * 3];
            Vec3 h = pts.get(0); f[0] = h.f_82479_; f[1] = h.f_82480_; f[2] = h.f_82481_; f[3] = size; f[4] = trail; f[5] = n;
            // total sums m_82554_ over each consecutive pair of points; the samples divide this
            // path length evenly.
            double total = 0; for (int i = 1; i < pts.size(); i++) total += pts.get(i).m_82554_(pts.get(i - 1));
            // step is total/16, floored at 0.001 so that a path whose points coincide still gets a
            // positive step. acc is the summed length of the segments already passed, and idx is
            // the current segment's start.
            double step = Math.max(0.001, total / n), acc = 0; int idx = 0;
            for (int i = 1; i <= n; i++) {
                double target = step * i;
                // Moves forward to the segment that holds target, but never past the last segment,
                // because idx stops at size-2. Example: three points with segment lengths 4 and 4
                // give total 8 and step 0.5. For i = 9, target 4.5 passes the first segment, so
                // acc becomes 4 and idx becomes 1.
                while (idx < pts.size() - 2 && acc + pts.get(idx).m_82554_(pts.get(idx + 1)) < target) { acc += pts.get(idx).m_82554_(pts.get(idx + 1)); idx++; }
                // The clamps make a one-point list use that point for both a and b.
                Vec3 a = pts.get(Math.min(idx, pts.size() - 1)), b = pts.get(Math.min(idx + 1, pts.size() - 1));
                double segLen = a.m_82554_(b);
                // Fraction along the segment, capped at 1. In the example above, t = (4.5-4)/4 =
                // 0.125, and for i = 16 t = (8-4)/4 = 1, the last point. A zero-length segment
                // takes t = 1, which avoids dividing by zero.
                double t = segLen < 1e-6 ? 1.0 : Math.min(1, (target - acc) / segLen);
                // a single point gets a straight tail along -z
                Vec3 p = pts.size() < 2 ? h.m_82520_(0, 0, -i * size) : a.m_165921_(b, t);
                // Samples begin one step from the first point, so the first point itself appears
                // only in the header, and sample 16 is the end of the path.
                f[6 + (i - 1) * 3] = p.f_82479_; f[7 + (i - 1) * 3] = p.f_82480_; f[8 + (i - 1) * 3] = p.f_82481_;
            }
            m.send(0, SERPENT, style, -1, mode, f);
        }
        public void remove() { m.remove(); }
    }

    public static class Bell implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Bell(ServerLevel l, int mat) { this.m = new Model(l, Vec3.f_82478_); this.mat = mat; }
        public void at(Vec3 c, double size, double throb, int mode) {
            // Five numbers: centre, size and throb. mode fills the style field.
            m.send(0, BELL, mat, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, size, throb);
        }
        public void remove() { m.remove(); }
    }

    public static class Lotus implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Lotus(ServerLevel l, int mat) { this.m = new Model(l, Vec3.f_82478_); this.mat = mat; }
        public void at(Vec3 c, double size, double bloom, double spin, int mode) {
            // Six numbers: centre, size, bloom and spin.
            m.send(0, LOTUS, mat, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, size, bloom, spin);
        }
        public void remove() { m.remove(); }
    }

    /** Crystal — one prism per slot. */
    public static class Crystal implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Crystal(ServerLevel l, int mat) { this.m = new Model(l, Vec3.f_82478_); this.mat = mat; }
        public void at(int slot, Vec3 tail, Vec3 head, double size, int spin, int layer, int mode) {
            // Each slot is a separate prism. spin and layer are ints but travel as doubles, nine
            // numbers in all.
            m.send(slot, CRYSTAL, mat, -1, mode, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size, spin, layer);
        }
        /**
         * Hides a slot by sending both ends at one point with size 0, spin 3, layer 0 and mode 0.
         */
        public void hide(int slot, Vec3 at) { m.send(slot, CRYSTAL, mat, -1, 0, at.f_82479_, at.f_82480_, at.f_82481_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 3, 0); }
        public void remove() { m.remove(); }
    }

    /** Sword styles. */
    public static final int SW_NODACHI = 0, SW_LANCE = 1, SW_GREAT = 2;

    /** slot = index of the floating blade. */
    public static class Sword implements Kit {
        final Model m; final int mat, style;
        @Override public Model model() { return m; }
        /**
         * spear is a material code, stored as mat.
         */
        public Sword(ServerLevel l, int spear, int style) {
            this.m = new Model(l, Vec3.f_82478_); this.mat = spear; this.style = style;
        }
        public void at(int slot, Vec3 tail, Vec3 tip, double size, Vec3 aim, int mode) {
            // style goes as mB. The ten numbers are tail, tip, size and aim.
            m.send(slot, SWORD, mat, style, mode, tail.f_82479_, tail.f_82480_, tail.f_82481_, tip.f_82479_, tip.f_82480_, tip.f_82481_, size, aim.f_82479_, aim.f_82480_, aim.f_82481_);
        }
        /**
         * Shorthand for slot 0.
         */
        public void at(Vec3 tail, Vec3 tip, double size, Vec3 aim, int mode) { at(0, tail, tip, size, aim, mode); }
        public void remove() { m.remove(); }
    }

    /** Halo ornaments. */
    public static final int HO_SPIKES = 0, HO_DRUMS = 1, HO_FLAMES = 2;
    public static class Halo implements Kit {
        final Model m; final int mat, orn;
        @Override public Model model() { return m; }
        /**
         * sword is a material code; ornament is expected to be an HO_ value and is sent as mB.
         */
        public Halo(ServerLevel l, int sword, int ornament) {
            this.m = new Model(l, Vec3.f_82478_); this.mat = sword; this.orn = ornament;
        }
        public void at(Vec3 tail, double ta, Vec3 tip, double ratLatitude, int style) {
            m.send(0, HALO, mat, orn, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, ta, tip.f_82479_, tip.f_82480_, tip.f_82481_, ratLatitude);
        }
        public void remove() { m.remove(); }
    }

    public static class Planet implements Kit {
        final Model m; final int mat;
        @Override public Model model() { return m; }
        public Planet(ServerLevel l, int mat) { this.m = new Model(l, Vec3.f_82478_); this.mat = mat; }
        /**
         * Seven numbers: centre, radius, core and shell.
         */
        public void at(Vec3 c, double radius, double core, double shell, int mode) {
            m.send(0, PLANET, mat, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, core, shell);
        }
        public void remove() { m.remove(); }
    }

    /** Arrow — a flying lance from tail to tip. */
    public static class Arrow implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Arrow(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(Vec3 tail, Vec3 tip, double size, double shaft, Vec3 dir, int mode) {
            // Always sends FIRE as the material. The eleven numbers end with dir's three
            // components.
            m.send(0, ARROW, FIRE, -1, mode, tail.f_82479_, tail.f_82480_, tail.f_82481_, tip.f_82479_, tip.f_82480_, tip.f_82481_, size, shaft, dir.f_82479_, dir.f_82480_, dir.f_82481_);
        }
        /**
         * Sends a shaft value of 0.
         */
        public void at(Vec3 tail, Vec3 tip, double size, Vec3 dir, int mode) { at(tail, tip, size, 0, dir, mode); }
        public void remove() { m.remove(); }
    }

    public static class Cleaver implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Cleaver(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(int slot, Vec3 tail, Vec3 tip, double size, Vec3 dir, int mode) {
            // mA carries the constant CLEAVER (19) rather than a code from mat. The ten numbers
            // end with dir.
            m.send(slot, CLEAVER, CLEAVER, -1, mode, tail.f_82479_, tail.f_82480_, tail.f_82481_, tip.f_82479_, tip.f_82480_, tip.f_82481_, size, dir.f_82479_, dir.f_82480_, dir.f_82481_);
        }
        /**
         * Shorthand for slot 0.
         */
        public void at(Vec3 tail, Vec3 tip, double size, Vec3 dir, int mode) { at(0, tail, tip, size, dir, mode); }
        public void remove() { m.remove(); }
    }

    public static class Spire implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Spire(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(Vec3 base, double size, double mana, double height, int mode) {
            // Like Cleaver, sends CLEAVER (19) as mA; six numbers: base, size, mana and height.
            m.send(0, SPIRE, CLEAVER, -1, mode, base.f_82479_, base.f_82480_, base.f_82481_, size, mana, height);
        }
        public void remove() { m.remove(); }
    }

    public static class Fox implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Fox(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(Vec3 at, double size, double portal, double cone, double reach, double dark, int phase, double trail, int mode) {
            // Both material fields are -1. phase is an int sent as a double; ten numbers in all.
            m.send(0, FOX, -1, -1, mode, at.f_82479_, at.f_82480_, at.f_82481_, size, portal, cone, reach, dark, phase, trail);
        }
        public void remove() { m.remove(); }
    }

    public static class Foxfire implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Foxfire(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(int slot, Vec3 at, double burn, int phase) {
            // phase fills the style field. Each slot is independent, and four numbers are sent:
            // the point and burn.
            m.send(slot, FOXFIRE, -1, -1, phase, at.f_82479_, at.f_82480_, at.f_82481_, burn);
        }
        public void remove() { m.remove(); }
    }

    /** Generic stream: the caller picks the shape kind. */
    public static class Limitless implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Limitless(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(int slot, int kind, Vec3 at, double size, double length, double narrow, Vec3 head, int mode) {
            // kind is not checked, so any code reaches the message, including kinds other kits
            // own. The layout is always nine numbers: point, size, length, narrow and head.
            m.send(slot, kind, -1, -1, mode, at.f_82479_, at.f_82480_, at.f_82481_, size, length, narrow, head.f_82479_, head.f_82480_, head.f_82481_);
        }
        public void remove() { m.remove(); }
    }

    /** Shrine — a carved stone gate at the base point. */
    public static class Shrine implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Shrine(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(Vec3 base, double angle, double size, double columnHeight, int mode) {
            // Also sends CLEAVER (19) as mA; six numbers: base, angle, size and columnHeight.
            m.send(0, SHRINE, CLEAVER, -1, mode, base.f_82479_, base.f_82480_, base.f_82481_, angle, size, columnHeight);
        }
        public void remove() { m.remove(); }
    }

    public static class Beams implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        public Beams(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void at(Vec3 tail, Vec3 head, double size, int beams, double spread, int style) {
            // The beam count goes in mA, where other kits put a material. The eight numbers are
            // tail, head, size and spread.
            m.send(0, BEAMX, beams, -1, style, tail.f_82479_, tail.f_82480_, tail.f_82481_, head.f_82479_, head.f_82480_, head.f_82481_, size, spread);
        }
        public void remove() { m.remove(); }
    }

    /** Rainbow gem shapes — prism / spire / encase / shell / gem / ray / eclipse. */
    public static class Prismatic implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        /**
         * All seven methods send through this one Model and share its id, so only the slot number
         * tells their shapes apart. remove clears all of them at once.
         */
        public Prismatic(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void prism(int slot, Vec3 c, double size, double spin, double bloom, int mode) {
            m.send(slot, PRISM, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, size, spin, bloom);
        }
        public void spire(int slot, Vec3 mouth, double size, double spin, double breadth, Vec3 dir, double reach, int mode) {
            m.send(slot, CSPIRE, -1, -1, mode, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, size, spin, breadth, dir.f_82479_, dir.f_82480_, dir.f_82481_, reach);
        }
        public void encase(int slot, Vec3 pose, double size, double bloom, double lift, int shape, int mode) {
            // shape is an int sent as a double; seven numbers in all.
            m.send(slot, ENCASE, -1, -1, mode, pose.f_82479_, pose.f_82480_, pose.f_82481_, size, bloom, lift, shape);
        }
        public void shell(int slot, Vec3 geo, double span, double height, int mode) {
            m.send(slot, SHELL, -1, -1, mode, geo.f_82479_, geo.f_82480_, geo.f_82481_, span, height);
        }
        public void gem(int slot, Vec3 c, double size, double spin, double bulge, Vec3 aim, int mode) {
            m.send(slot, GEM, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, size, spin, bulge, aim.f_82479_, aim.f_82480_, aim.f_82481_);
        }
        public void ray(int slot, Vec3 tail, Vec3 tip, double size, double gem, int mode) {
            m.send(slot, RAY, -1, -1, mode, tail.f_82479_, tail.f_82480_, tail.f_82481_, tip.f_82479_, tip.f_82480_, tip.f_82481_, size, gem);
        }
        public void eclipse(int slot, Vec3 c, double size, double bloom, Vec3 aim, int mode) {
            m.send(slot, ECLIPSE, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, size, bloom, aim.f_82479_, aim.f_82480_, aim.f_82481_);
        }
        public void remove() { m.remove(); }
    }

    /** Casino renders — slot machine / roulette / coin rain / cards / dice / big coin / chips / wheel. */
    public static class Casino implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        /**
         * Like Prismatic, every method shares one Model, so callers separate pieces by slot
         * number.
         */
        public Casino(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void slot(int slot, Vec3 w, double dw, double dh, double depth, double rot, double spin, double knob, int mode) {
            m.send(slot, SLOT, -1, -1, mode, w.f_82479_, w.f_82480_, w.f_82481_, dw, dh, depth, rot, spin, knob);
        }
        public void roulette(int slot, Vec3 c, double radius, double angle, double ball, int steps, int mode) {
            // steps is an int sent as a double; seven numbers in all.
            m.send(slot, ROULETTE, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, angle, ball, steps);
        }
        public void coins(int slot, Vec3 c, double radius, double beat, int shape, int mode) {
            m.send(slot, COINRAIN, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, beat, shape);
        }
        public void card(int slot, Vec3 c, double tilt, int style, Vec3 n, double flip, double radius, int mode) {
            m.send(slot, CARD, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, tilt, style, n.f_82479_, n.f_82480_, n.f_82481_, flip, radius);
        }
        /** One slot per die. */
        public void dice(int slot, Vec3 c, double edge, double spin, double cross, double roll, int colour, int mode) {
            m.send(slot, DICE, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, edge, spin, cross, roll, colour);
        }
        public void bigCoin(int slot, Vec3 steep, double look, double pace, double shape, int mode) {
            m.send(slot, BIGCOIN, -1, -1, mode, steep.f_82479_, steep.f_82480_, steep.f_82481_, look, pace, shape);
        }
        public void chips(int slot, Vec3 c, double radius, int stack, double bounce, double angle,
                          int colour, Vec3 hand, int mode) {
            // Only the first and third components of hand are sent, ten numbers in all. stack and
            // colour travel as doubles.
            m.send(slot, CHIPS, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, stack, bounce, angle, colour, hand.f_82479_, hand.f_82481_);
        }
        public void wheel(int slot, Vec3 c, double radius, double look, double angle, int shape, int mode) {
            // shape is an int sent as a double; seven numbers in all.
            m.send(slot, WHEEL, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, look, angle, shape);
        }
        public void remove() { m.remove(); }
    }

    public static class OnePunch implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        /**
         * All six methods share one Model id, so each piece needs its own slot number; remove
         * clears them together.
         */
        public OnePunch(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void wind(int slot, Vec3 c, double radius, double breadth, double quiver, Vec3 reach, int mode) {
            m.send(slot, PUNCHWIND, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, breadth, quiver, reach.f_82479_, reach.f_82480_, reach.f_82481_);
        }
        public void fists(int slot, Vec3 c, double radius, double angle, Vec3 aim, double size, int mode) {
            m.send(slot, FISTS, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, angle, aim.f_82479_, aim.f_82480_, aim.f_82481_, size);
        }
        public void cloudHole(int slot, Vec3 c, double radius, double height, int mode) {
            m.send(slot, CLOUDHOLE, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, height);
        }
        public void shatter(int slot, Vec3 c, double scale, double vent, Vec3 reach, int count, double elbow, int mode) {
            // count is an int sent as a double. The eleven numbers end with elbow.
            m.send(slot, SHATTER, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, scale, vent, reach.f_82479_, reach.f_82480_, reach.f_82481_, count, elbow);
        }
        public void clock(int slot, Vec3 c, double radius, double telt, double tick, Vec3 fwd, int mode) {
            m.send(slot, CLOCK, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, telt, tick, fwd.f_82479_, fwd.f_82480_, fwd.f_82481_);
        }
        public void skySplit(int slot, Vec3 c, double seam, double crown, double parted, Vec3 fwd, int mode) {
            // fwd contributes only its first and third components, eight numbers in all.
            m.send(slot, SKYSPLIT, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, seam, crown, parted, fwd.f_82479_, fwd.f_82481_);
        }
        public void remove() { m.remove(); }
    }

    public static class Cosmic implements Kit {
        final Model m;
        @Override public Model model() { return m; }
        /**
         * The five methods share one Model id and are told apart only by slot number.
         */
        public Cosmic(ServerLevel l) { this.m = new Model(l, Vec3.f_82478_); }
        public void starFist(int slot, Vec3 c, double mass, Vec3 seat, double body, int mode) {
            m.send(slot, STARFIST, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, mass, seat.f_82479_, seat.f_82480_, seat.f_82481_, body);
        }
        public void galaxy(int slot, Vec3 c, double radius, double sky, Vec3 mouth, double pull, int mode) {
            m.send(slot, GALAXY, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, sky, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, pull);
        }
        public void flow(int slot, Vec3 c, double radius, double sky, int mode) {
            m.send(slot, FLOW, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, sky);
        }
        public void godMoon(int slot, Vec3 c, double radius, double sky, double collapse, Vec3 span, int mode) {
            m.send(slot, GODMOON, -1, -1, mode, c.f_82479_, c.f_82480_, c.f_82481_, radius, sky, collapse, span.f_82479_, span.f_82480_, span.f_82481_);
        }
        public void crescent(int slot, Vec3 pivot, double size, Vec3 cut, Vec3 span, double swing, int mode) {
            // Eleven numbers: pivot, size, cut, span and swing.
            m.send(slot, CRESCENT, -1, -1, mode, pivot.f_82479_, pivot.f_82480_, pivot.f_82481_, size, cut.f_82479_, cut.f_82480_, cut.f_82481_, span.f_82479_, span.f_82480_, span.f_82481_, swing);
        }
        public void remove() { m.remove(); }
    }
}
