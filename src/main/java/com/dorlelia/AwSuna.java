/*
 * Builds six sand-themed ability tasks and two shared helpers. The factory create picks a task by
 * number. Each task subclasses AwBase, and its run method is called with a growing tick counter t:
 * it returns false to keep going and true once finished. All six tasks set up their state on the t
 * == 0 call, then run timed phases by comparing t (or an offset from it) against fixed tick
 * counts. sandTop places sand on the ground and sandBurst deals the area blast; several tasks use
 * both, and Quicksand, Funeral and Blade undo their placed blocks with clearPlaced before
 * finishing.
 */
package com.dorlelia;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sand-Fähigkeiten: Klinge, Mumifizierung, Treibsand, Sandwyrm, Sandsarg und Wüstenbegräbnis.
 */
public final class AwSuna {
    private AwSuna() {}
    /**
     * Packed ARGB color ints; SAND is the effect color passed to impact, speed, beam and ultimate.
     */
    static final int SAND = 0xFFE3C07A, DARK = 0xFFB08A50;

    /**
     * Default state of one block, cached once and placed as the sand block by sandTop and Wyrm.
     */
    static final BlockState SANDB = Blocks.f_49992_.m_49966_();

    /**
     * Ids 0 to 4 map to Blade, Mummify, Quicksand, Wyrm and Coffin; any other value, negative ones
     * included, falls to the default and yields Funeral.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float pw) {
        return switch (id) {
            case 0 -> new Blade(lv, p, pw);
            case 1 -> new Mummify(lv, p, pw);
            case 2 -> new Quicksand(lv, p, pw);
            case 3 -> new Wyrm(lv, p, pw);
            case 4 -> new Coffin(lv, p, pw);
            default -> new Funeral(lv, p, pw);
        };
    }

    /** Setzt Sand auf die Oberfläche an (x, z), gesucht ab Höhe around. */
    static void sandTop(AwBase b, double x, double z, double around) {
        // All three coordinates are floored the same way, so fractional positions from ring
        // sampling land on the containing block column; around is only the height the surface
        // search starts from.
        int sy = Fx.surfaceY(b.lv, (int) Math.floor(x), (int) Math.floor(z), (int) Math.floor(around));
        BlockPos p = new BlockPos((int) Math.floor(x), sy, (int) Math.floor(z));
        if (b.lv.m_8055_(p.m_7495_()).m_60795_()) return; // über Luft nichts setzen
        // Goes through b.swap instead of setting the block directly, so the change belongs to the
        // task b.
        b.swap(p, SANDB);
    }

    /** Sandexplosion: Einschlag, Schaden und Rückstoß im Umkreis. */
    static void sandBurst(AwBase b, Vec3 at, float rad, float dmg) {
        // Effect size is chosen by radius: from 2.5 up it uses the heavier impact effect, whose
        // last flag is set from 3.5 up; smaller bursts use the toon mesh. For example, rad 3 gives
        // impact with the flag off.
        if (rad >= 2.5f) b.impact(at, rad, 6, SAND, rad >= 3.5f);
        else MeshFx.toon(b.lv, at, rad, 24, 6);
        Fx.send(b.lv, SunaTasks.GRAIN, at.f_82479_, at.f_82480_, at.f_82481_, 30, rad * 0.6, rad * 0.4, rad * 0.6, 0.05);
        // Damage reaches 30 percent past the visual radius, so rad 4 hits foes within 5.2 blocks.
        for (LivingEntity e : b.foes(at, rad * 1.3)) {
            SunaTasks.witherHit(b, e, dmg);
            e.f_19802_ = 0;
            // Knockback is a fixed upward 0.6 plus 1.2 along the unit direction from the burst
            // center to the entity.
            b.knock(e, AwBase.UP.m_82490_(0.6).m_82549_(e.m_20182_().m_82546_(at).m_82541_().m_82490_(1.2)));
        }
        b.sound(at, SoundEvents.f_12331_, 4, 0.5f);
        b.sound(at, SoundEvents.f_11913_, 2, 0.8f);
    }

    // Sandklinge
    public static class Blade extends AwBase {
        Vec3 origin, dir;
        /**
         * Nanotime masked to a non-negative int, used as this blade's id for the flying mesh
         * effect.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffffL);
        public Blade(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                // Origin and direction are fixed on the first tick, so the blade keeps flying
                // straight even if the caster turns.
                origin = player.m_20182_().m_82520_(0, 1, 0);
                dir = flat();
                MeshFx.flying(lv, id, origin.m_82549_(dir.m_82490_(2)), dir.m_82490_(2.2), UP, dir, 6f, 0.15f, 1, 16);
                sound(origin, SoundEvents.f_12317_, 3, 0.5f);
                sound(origin, SoundEvents.f_12331_, 3, 0.6f);
            }
            // The tip starts 2 blocks ahead and moves 2.2 per tick along dir, matching the flying
            // mesh's start offset and step.
            Vec3 tip = origin.m_82549_(dir.m_82490_(2 + t * 2.2));
            // Hit radius grows slowly with t: 6 at t = 0, 7.65 at t = 10 and 8.475 at the last
            // tick t = 15.
            double r = 6 + t * 0.15 * 2.2 * 0.5;
            for (LivingEntity e : foes(tip, r + 1))
                if (hitOnce.add(e.m_20148_())) {
                    SunaTasks.witherHit(this, e, 18 + 9 * power);
                    knock(e, dir.m_82490_(1.2).m_82520_(0, 0.4, 0));
                    MeshFx.speed(lv, mid(e), 2, 5, SAND);
                }
            Fx.send(lv, SunaTasks.GRAIN, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, r * 0.5, 0.2, r * 0.5, 0.02);
            // Sand is laid every second tick at the ground below the tip, searching from one block
            // under the tip height.
            if (t % 2 == 0) sandTop(this, tip.f_82479_, tip.f_82481_, tip.f_82480_ - 1);
            // Finishes once t reaches 15, first removing the sand it placed along the path.
            if (t >= 15) { clearPlaced(0, null); return true; }
            return false;
        }
    }

    // Mumifizierung: hält das Ziel fest, schwächt es und entzieht ihm Leben
    public static class Mummify extends AwBase {
        LivingEntity tg;
        public Mummify(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                // Prefers the aimed entity within 24 blocks and falls back to the nearest within
                // 10; with neither, it reports a message and ends at once.
                tg = aimed(24);
                if (tg == null) tg = nearest(player.m_20182_(), 10, null);
                if (tg == null) { tell("message.dorlelia.no_target"); return true; }
                sound(mid(tg), SoundEvents.f_12334_, 3, 0.5f);
            }
            // Ends when the target dies or after t = 44; only a still-living target gets the
            // closing burst, radius 2.5 + 0.3 * power.
            if (!tg.m_6084_() || t > 44) {
                if (tg.m_6084_()) sandBurst(this, mid(tg), 2.5f + power * 0.3f, 16 + 8 * power);
                return true;
            }
            Vec3 m = mid(tg);
            // Anchor point just in front of the caster's eye and 0.3 lower, used as the far end of
            // the beam and the particle line.
            Vec3 hand = eye().m_82549_(look().m_82490_(0.8)).m_82492_(0, 0.3, 0);
            // Stun and both effects are reapplied each tick with durations longer than one tick,
            // so they stay active for as long as the hold lasts.
            stun(tg, 6);
            tg.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 2, false, true));
            tg.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 9, false, true));
            if (t % 3 == 0) MeshFx.beam(lv, 0, m, hand, 0.18f, 4, SAND, 1);
            // Three particles per tick at random points along the segment from target to hand.
            for (int i = 0; i < 3; i++) { Vec3 pt = m.m_165921_(hand, r.m_188500_());
                Fx.send(lv, ParticleTypes.f_123804_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.1, 0.1, 0.1, 0); }
            Fx.send(lv, SunaTasks.GRAIN, m.f_82479_, m.f_82480_, m.f_82481_, 6, 0.4, 0.6, 0.4, 0.02);
            // Fires at t = 0, 8, 16, 24, 32 and 40, six drains at most, if the target lives that
            // long.
            if (t % 8 == 0) {
                // ein Teil des Schadens heilt den Anwender
                float healed = hit(tg, 5 + 3 * power);
                // Heals the caster 40 percent of what hit returned, so 10 damage dealt heals 4.
                player.m_5634_(healed * 0.4f);
                sound(m, SoundEvents.f_11970_, 3, 0.5f);
            }
            return false;
        }
    }

    // Treibsand
    public static class Quicksand extends AwBase {
        Vec3 center; double radius;
        public Quicksand(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            // The budget is set again on each tick before any work is done.
            budget = 5000;
            if (t == 0) {
                Vec3 a = aim(40); center = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // With power 0 the pool is 10 blocks wide in radius; it grows by 2 per power
                // point.
                radius = 10 + 2 * power;
                sound(center, SoundEvents.f_12331_, 4, 0.4f);
            }
            if (t < 6) { // Sandfläche ringweise ausbreiten
                // During ticks 0 to 5 each tick fills one sixth of the radius; for radius 10 at t
                // = 0 the ring is 0 to about 1.67.
                double r0 = radius * t / 6.0, r1 = radius * (t + 1) / 6.0;
                // Sample count scales with the outer radius: 15 points at t = 0 and 90 at t = 5
                // for radius 10, at random angles and distances within the ring.
                for (int i = 0; i < (int) (r1 * 9); i++) {
                    double a = r.m_188500_() * Math.PI * 2, d = r0 + r.m_188500_() * (r1 - r0);
                    sandTop(this, center.f_82479_ + Math.cos(a) * d, center.f_82481_ + Math.sin(a) * d, center.f_82480_);
                }
            }
            if (t % 3 == 0) // Sog: Partikel als drehende Spirale
                for (int i = 0; i < 10; i++) {
                    // Ten points spaced 36 degrees apart, at 20 to 92 percent of the radius,
                    // turning 0.2 radians per tick.
                    double a = t * 0.2 + i * Math.PI / 5, d = radius * (0.2 + 0.08 * i);
                    Fx.send(lv, SunaTasks.GRAIN, center.f_82479_ + Math.cos(a) * d, center.f_82480_ + 0.1, center.f_82481_ + Math.sin(a) * d, 2, 0.2, 0, 0.2, 0);
                }
            for (LivingEntity e : foes(center, radius + 1)) {
                // The foe query is a sphere one block larger, so this keeps only entities whose
                // horizontal distance is inside the pool.
                if (Math.hypot(e.m_20185_() - center.f_82479_, e.m_20189_() - center.f_82481_) > radius) continue;
                Vec3 in = new Vec3(center.f_82479_ - e.m_20185_(), 0, center.f_82481_ - e.m_20189_());
                // Within 0.5 blocks of the center (squared length 0.25) the inward pull is dropped
                // to avoid normalizing a near-zero vector, leaving only the downward push.
                Vec3 vel = in.m_82556_() > 0.25 ? in.m_82541_().m_82490_(0.12) : Vec3.f_82478_;
                knock(e, vel.m_82520_(0, -0.2, 0)); // Sog zur Mitte und nach unten
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 5, false, false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 20, 200, false, false));
                // Damage and sound every 10 ticks, so at t = 0, 10, ... 90, ten times over the
                // life of the pool.
                if (t % 10 == 0) {
                    SunaTasks.witherHit(this, e, 4 + 2 * power);
                    sound(e.m_20182_(), SoundEvents.f_12335_, 2, 0.5f);
                }
            }
            if (t % 20 == 0) sound(center, SoundEvents.f_12331_, 3, 0.4f);
            if (t >= 90) {
                // Closes at t = 90 with a burst one block above the center at 60 percent of the
                // pool radius, 6 for power 0, then removes the placed sand.
                sandBurst(this, center.m_82520_(0, 1, 0), (float) radius * 0.6f, 14 + 7 * power);
                clearPlaced(0, null);
                return true;
            }
            return false;
        }
    }

    // Sandwyrm
    public static class Wyrm extends AwBase {
        /**
         * surfaced stays -1 while the wyrm tunnels and then holds the tick it broke out; body is
         * the moving chain and model its rendered shape.
         */
        Vec3 pos, dir; LivingEntity tg; int surfaced = -1; Serpent body; Model.Serpent model; Vec3 origin;
        public Wyrm(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                tg = aimed(50);
                if (tg == null) tg = nearest(player.m_20182_(), 40, null);
                // Starts 3 blocks in front of the caster on the ground.
                pos = ground(player.m_20185_() + flat().f_82479_ * 3, player.m_20189_() + flat().f_82481_ * 3, player.m_20186_());
                dir = flat();
                sound(pos, SoundEvents.f_12363_, 3, 0.5f);
            }
            if (surfaced < 0) { // unterirdisches Anschleichen
                // Chases a living target, or the aim point when there is none or it died.
                Vec3 dest = tg != null && tg.m_6084_() ? tg.m_20182_() : aim(50);
                Vec3 d = dest.m_82546_(pos).m_82542_(1, 0, 1);
                // Tunnels while more than 1.5 blocks away horizontally, but breaks out at t = 60
                // regardless.
                if (d.m_82553_() > 1.5 && t < 60) {
                    dir = d.m_82541_();
                    Vec3 st = dir.m_82490_(1.6);
                    // Sideways offset perpendicular to the step, swinging up to 0.4 blocks with
                    // sin(t * 0.5) so the path snakes.
                    Vec3 wob = new Vec3(-st.f_82481_, 0, st.f_82479_).m_82541_().m_82490_(Math.sin(t * 0.5) * 0.4);
                    pos = ground(pos.f_82479_ + st.f_82479_ + wob.f_82479_, pos.f_82481_ + st.f_82481_ + wob.f_82481_, pos.f_82480_);
                    Fx.send(lv, SunaTasks.GRAIN, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 16, 1.2, 0.2, 1.2, 0.1);
                    if (t % 2 == 0) MeshFx.crack(lv, pos.m_82520_(0, 0.2, 0), UP, 2.6f, 12, 0xFFC8A060);
                    if (t % 4 == 0) { sound(pos, SoundEvents.f_12331_, 2, 0.5f);
                        Big.shakeAll(lv, pos, 18, 2f, 4); }
                    return false;
                }
                // DURCHBRUCH
                surfaced = t;
                origin = pos;
                // The body chain starts 6 blocks under the break-out point, launched upward at
                // 1.6.
                body = new Serpent(origin.m_82520_(0, -6, 0), new Vec3(0, 1.6, 0), 60);
                model = fx(new Model.Serpent(lv, 5));
                // Throws 24 blocks; every third one (i = 0, 3, ... 21) uses a different block
                // state, the rest sand.
                for (int i = 0; i < 24; i++) rock(origin.m_82520_(r.m_188583_() * 1.6, 0.5 + r.m_188500_(), r.m_188583_() * 1.6),
                        i % 3 == 0 ? Blocks.f_50062_.m_49966_() : SANDB,
                        new Vec3(r.m_188583_() * 0.35, 1.2 + r.m_188500_() * 0.8, r.m_188583_() * 0.35));
                sandBurst(this, origin.m_82520_(0, 1, 0), 5 + power * 0.6f, 26 + 13 * power);
                for (LivingEntity e : foes(origin.m_82520_(0, 2, 0), 6)) {
                    knock(e, new Vec3(0, 2.2, 0));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, true));
                }
                sound(origin, SoundEvents.f_12363_, 5, 0.4f);
                sound(origin, SoundEvents.f_11894_, 4, 0.6f);
                Big.shakeAll(lv, origin, 50, 8f, 14);
            }
            int ts = t - surfaced;
            // Aufbäumen, dann Schlag nach vorn + auf den Boden
            Vec3 target = ts < 16
                    ? origin.m_82549_(dir.m_82490_(4)).m_82520_(0, 26 + 4 * power, 0) // senkrecht hoch
                    : origin.m_82549_(dir.m_82490_(14)).m_82520_(0, -8, 0); // nach vorn in den Boden
            body.steer(target, 2.2, 0.25);
            // The trail is passed as a fresh list; thickness grows with power, and the third
            // argument drops from 1.0 to 0.4 when the strike phase begins.
            model.at(new ArrayList<>(body.trail), 1.7 + 0.3 * power, ts < 16 ? 1.0 : 0.4, 1);
            if (ts % 3 == 0) Fx.send(lv, SunaTasks.GRAIN, body.head.f_82479_, body.head.f_82480_, body.head.f_82481_, 20, 1.5, 1.5, 1.5, 0.1);
            // Each entity near the head is hit only once, pushed along the head's current motion
            // plus 0.6 upward.
            for (LivingEntity e : foes(body.head, 4))
                if (hitOnce.add(e.m_20148_())) {
                    SunaTasks.witherHit(this, e, 16 + 8 * power);
                    knock(e, body.vel.m_82541_().m_82490_(1.4).m_82520_(0, 0.6, 0));
                }
            // Einschlag am Boden
            if (ts > 16 && (body.head.f_82480_ < ground(body.head.f_82479_, body.head.f_82481_, body.head.f_82480_ + 4).f_82480_ || ts > 50)) {
                Vec3 imp = ground(body.head.f_82479_, body.head.f_82481_, body.head.f_82480_ + 4);
                sandBurst(this, imp.m_82520_(0, 1, 0), 6 + power, 30 + 15 * power);
                impact(imp.m_82520_(0, 1, 0), 6 + power, 6, SAND, true);
                MeshFx.tornado(lv, 0, imp, Vec3.f_82478_, 4, 16, 24, 0xF0E2C890);
                return true;
            }
            return false;
        }
    }

    // Sandsarg
    public static class Coffin extends AwBase {
        LivingEntity tg; Vec3 center;
        public Coffin(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            budget = 4000;
            if (t == 0) {
                tg = aimed(32);
                center = tg != null ? mid(tg) : aim(32).m_82520_(0, 1.5, 0);
                sound(center, SoundEvents.f_12334_, 4, 0.5f);
            }
            // Radius recomputed each tick: 3.4 plus half the target's width, or plain 3.4 without
            // a target.
            double rad = 3.4 + (tg != null ? tg.m_20205_() * 0.5 : 0);
            if (t < 8) { // Kugelschale aus Sandstein schichtweise von unten aufbauen
                // Over t = 0 to 7 each tick builds one eighth of the sphere's height from bottom
                // to top; for rad 3.4 that is bands 0.85 high, sliced every 0.5.
                double y0 = -rad + rad * 2 * t / 8.0, y1 = -rad + rad * 2 * (t + 1) / 8.0;
                for (double y = y0; y < y1; y += 0.5) {
                    // Slice circle radius from the sphere equation, clamped at 0 so the poles do
                    // not yield NaN; at y = -rad all 36 points meet at one block.
                    double cr = Math.sqrt(Math.max(0, rad * rad - y * y));
                    for (int i = 0; i < 36; i++) {
                        double a = i * Math.PI * 2 / 36;
                        BlockPos bp = BlockPos.m_274561_(center.f_82479_ + Math.cos(a) * cr, center.f_82480_ + y, center.f_82481_ + Math.sin(a) * cr);
                        // Half the blocks use the first state; the rest split evenly between the
                        // other two, 25 percent each.
                        place(bp, r.m_188501_() < 0.5f ? Blocks.f_50062_.m_49966_() : r.m_188499_()
                                ? Blocks.f_50471_.m_49966_() : Blocks.f_50064_.m_49966_());
                    }
                }
                sound(center, SoundEvents.f_12334_, 2, 0.6f);
                return false;
            }
            // Holds the target until t = 34, moving it back to the center (lowered by half its
            // height) whenever it drifts more than 0.6 away.
            if (tg != null && tg.m_6084_() && t < 34) {
                Vec3 feet = center.m_82492_(0, tg.m_20206_() * 0.5, 0);
                if (tg.m_20182_().m_82554_(feet) > 0.6) tg.m_6021_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
                // This phase starts at t = 8, so damage lands at t = 12, 18, 24 and 30.
                if (t % 6 == 0) { SunaTasks.witherHit(this, tg, 3 + 1.5f * power); sound(center, SoundEvents.f_12331_, 2, 0.6f); }
            }
            if (t >= 34) {
                // Shell removal is called with 0.9 and a point 6 blocks above the center before
                // the burst, which sits inside where the shell was.
                clearPlaced(0.9f, center.m_82520_(0, 6, 0));
                sandBurst(this, center, (float) (5.5 + power), 34 + 17 * power);
                Gfx.flash(lv, center, 4, 0xFFE0A0);
                return true;
            }
            return false;
        }
    }

    // Wüstenbegräbnis: Sandfläche, Pyramide, drei kreisende Tornados und ein Schlussschlag
    public static class Funeral extends AwBase {
        Vec3 center; double radius;
        /**
         * Three effect ids, one per tornado, so each tornado's mesh is updated in place instead of
         * spawned anew.
         */
        final int[] ids = new int[3];
        Model.Crystal pyramid;
        /**
         * SPREAD is the ticks spent laying sand and STORM the ticks of the tornado phase after it;
         * the whole cast lasts until t = SPREAD + STORM + 30 = 140.
         */
        static final int SPREAD = 20, STORM = 90;
        public Funeral(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            budget = 9000;
            if (t == 0) {
                Vec3 ground = aim(50);
                center = ground(ground.f_82479_, ground.f_82481_, ground.f_82480_);
                // Radius is 36 with power 0, so each of the 20 spread ticks widens the covered
                // disc by 1.8 blocks.
                radius = 36 + 6 * power;
                pyramid = fx(new Model.Crystal(lv, 17));
                // Offsets of i * 7919 keep the three ids different; the mask keeps them
                // non-negative.
                for (int i = 0; i < 3; i++) ids[i] = (int) (System.nanoTime() + i * 7919 & 0x7FFFFFFFL);
                Big.announce(lv, "message.dorlelia.aw_desert_funeral", ChatFormatting.GOLD);
                sound(center, SoundEvents.f_215772_, 6, 0.4f);
            }
            if (t < SPREAD) { // Sandfläche ringweise ausbreiten
                double r0 = radius * t / (double) SPREAD, r1 = radius * (t + 1) / (double) SPREAD;
                // Walks the whole square around the center and keeps only cells whose distance
                // lies in the current ring, so every cell in range is sanded once, on the tick its
                // ring passes.
                for (int x = (int) -r1; x <= r1; x++)
                    for (int z = (int) -r1; z <= r1; z++) {
                        double d = Math.sqrt(x * x + z * z);
                        if (d < r0 || d >= r1) continue;
                        sandTop(this, center.f_82479_ + x, center.f_82481_ + z, center.f_82480_);
                    }
                Fx.send(lv, SunaTasks.GRAIN, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 40, r1 * 0.7, 0.5, r1 * 0.7, 0.05);
                if (t % 5 == 0) sound(center, SoundEvents.f_12331_, 5, 0.4f);
                return false;
            }
            int ts = t - SPREAD;
            // Pyramide aus der Tiefe
            if (ts < STORM) pyramid.at(0, center.m_82520_(0, -2, 0), center.m_82520_(0, radius * 0.7 * Math.min(1, ts / 40.0), 0),
                    radius * 0.55 * Math.min(1, ts / 40.0) + 0.1, 4, 0, 1);
            if (ts < STORM) { // drei Sandtornados kreisen
                // Orbit shrinks linearly from 0.8 * radius + 3 to 3 over the storm, so the
                // tornados close in on the center.
                double orbit = radius * 0.8 * (1 - ts / (double) STORM) + 3;
                for (int k = 0; k < 3; k++) {
                    // Tornados sit 120 degrees apart and turn 0.06 radians per tick together.
                    double a = k * Math.PI * 2 / 3 + ts * 0.06;
                    Vec3 tr = ground(center.f_82479_ + Math.cos(a) * orbit, center.f_82481_ + Math.sin(a) * orbit, center.f_82480_);
                    // Each tornado mesh is refreshed every 8 ticks under its own id.
                    if (ts % 8 == 0) MeshFx.tornado(lv, ids[k], tr, Vec3.f_82478_, 7 + power, 34, 12, 0xF0E2C890);
                    for (LivingEntity e : foes(tr.m_82520_(0, 4, 0), 9)) {
                        Vec3 tan = new Vec3(tr.f_82479_ - e.m_20185_(), 0, tr.f_82481_ - e.m_20189_());
                        Vec3 dir = tan.m_82556_() < 0.25 ? Vec3.f_82478_ : tan.m_82541_();
                        double pull = 0.35; // Sog zum Tornado, dazu Drehung und Auftrieb
                        // Keeps half the current velocity, adds 0.35 toward the tornado and 0.6
                        // perpendicular to that for a spin, and lifts by 0.25 while less than 16
                        // above the tornado base, otherwise sinks by 0.1.
                        knock(e, e.m_20184_().m_82490_(0.5).m_82549_(dir.m_82490_(pull))
                                .m_82520_(-dir.f_82481_ * 0.6, e.m_20186_() - tr.f_82480_ < 16 ? 0.25 : -0.1, dir.f_82479_ * 0.6));
                        e.f_19789_ = 0;
                        if (ts % 10 == 0) SunaTasks.witherHit(this, e, 6 + 3 * power);
                    }
                }
                // Effect refreshed with 20-tick duration on every storm tick inside the full
                // radius.
                for (LivingEntity e : foes(center, radius)) e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false));
                if (ts % 3 == 0) Fx.send(lv, SunaTasks.GRAIN, center.f_82479_, center.f_82480_ + 3, center.f_82481_, 30, radius * 0.5, 3, radius * 0.5, 0.1);
                if (ts % 20 == 0) {
                    sound(center, SoundEvents.f_11886_, 8, 0.4f);
                    Big.shakeAll(lv, center, radius * 3, 2f, 15);
                }
                return false;
            }
            // After the finale the pyramid shrinks back over ticks STORM + 1 to STORM + 9; at ts
            // == STORM itself it is not updated.
            if (ts > STORM && ts < STORM + 10) pyramid.at(0, center.m_82520_(0, -2, 0), center.m_82520_(0, radius * 0.7 * (1 - (ts - STORM) / 10.0) + 0.1, 0),
                    radius * 0.55 * (1 - (ts - STORM) / 10.0) + 0.05, 4, 0, 1);
            // Runs exactly once, on the tick the storm phase ends, since the storm block returns
            // early for all smaller ts.
            if (ts == STORM) { // Schlussschlag
                ultimate(center.m_82520_(0, 2, 0), (float) radius * 0.4f, 6, SAND);
                MeshFx.shock(lv, center, 1, (float) radius * 1.6f, 18, SAND);
                Big.shakeAll(lv, center, 140, 12f, 30);
                sound(center, SoundEvents.f_11913_, 10, 0.4f);
                sound(center, SoundEvents.f_215771_, 8, 0.5f);
                for (LivingEntity e : foes(center, radius)) { // Schaden und Zug zur Mitte
                    SunaTasks.witherHit(this, e, 70 + 35 * power);
                    e.f_19802_ = 0;
                    // Pulls horizontally toward the center at 1.2 and up at 1.6.
                    knock(e, center.m_82546_(e.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2).m_82520_(0, 1.6, 0));
                }
            }
            // Finishes 30 ticks after the finale, removing the sand sheet and leaving a final
            // cloud of grains.
            if (ts >= STORM + 30) {
                clearPlaced(0, null);
                Fx.send(lv, SunaTasks.GRAIN, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 60, radius * 0.6, 0.5, radius * 0.6, 0.05);
                return true;
            }
            return false;
        }
    }
}
