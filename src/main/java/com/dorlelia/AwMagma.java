/*
 * Builds six magma-themed tasks, and create picks one from an integer id. Each task is an AwBase
 * subclass whose run method branches on the counter t: it does setup when t is 0, then staged
 * effects, and returns true only at its ending step. MeteorFist, Hounds and Prison finish with the
 * shared magmaBlast helper, which combines impact, hitAll, foes, ground and lava calls with
 * particles and sounds. Task state such as positions, targets and spawned models lives in instance
 * fields that are set when t is 0 and read on later runs, so those fields stay null until that
 * first run.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
 * Holds only static members and nested classes; the private constructor blocks instantiation.
 */
public final class AwMagma {

    private AwMagma() {
    }

    /**
     * Ids 0 to 4 select the first five tasks, and any other id, including negatives and anything
     * above 5, falls to default and yields Volcano, so create never returns null.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float pw) {
        return switch (id) {
            case 0 -> new MeteorFist(lv, p, pw);
            case 1 -> new Geysers(lv, p, pw);
            case 2 -> new Hounds(lv, p, pw);
            case 3 -> new Pyroclast(lv, p, pw);
            case 4 -> new Prison(lv, p, pw);
            default -> new Volcano(lv, p, pw);
        };
    }

    /** shared: a spray of lava fireballs + scorched ground (magma style) */
    static void magmaBlast(AwBase a, Vec3 c, float pw, float dmg) {
        // The last impact argument becomes true only once pw reaches 3.5, so a Hounds burst at
        // power 0 (pw 2.4) passes false, while MeteorFist at power 0 (pw 5) and Prison at power 0
        // (pw 4.5) pass true.
        a.impact(c, pw, 0, 0xFFFF7A20, pw >= 3.5f);
        a.hitAll(c, pw * 1.3, dmg, 1.6, 0.8);
        for (LivingEntity e : a.foes(c, pw * 1.4)) e.m_20254_(6);
        // The number of tries is pw * 2 truncated, so pw 2.4 gives 4 and pw 5 gives 10; each point
        // is offset by r.m_188583_() times pw * 0.5, and lava is placed only when r.m_188501_() is
        // under 0.35.
        for (int k = 0; k < (int) (pw * 2); k++) {
            // ground is passed f_82479_, f_82481_ and then f_82480_, which is the argument order
            // every ground call here uses.
            Vec3 s = a.ground(c.f_82479_ + a.r.m_188583_() * pw * 0.5, c.f_82481_ + a.r.m_188583_() * pw * 0.5, c.f_82480_);
            if (a.r.m_188501_() < 0.35f) a.lava(BlockPos.m_274446_(s));
        }
        Fx.send(a.lv, ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 12, pw * 0.4, 0.3, pw * 0.4, 0);
        a.sound(c, SoundEvents.f_11913_, 4f, 0.6f);
        a.sound(c, SoundEvents.f_12032_, 3f, 0.6f);
    }

    /* ---------------- 流星拳 ---------------- */
    public static class MeteorFist extends AwBase {
        final double size;
        Model.Fist fist;
        Vec3 pos, vel;

        public MeteorFist(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            // size is 3.6 at power 0 and grows 0.9 per power, so power 2 gives 5.4; it scales the
            // model, the particle spread and the foe search radius alike.
            this.size = 3.6 + 0.9 * pw;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // budget is reset to 3000 at the start of every run, not only when t is 0.
            budget = 3000;
            if (t == 0) {
                fist = fx(new Model.Fist(lv, 1, false));
                pos = eye().m_82549_(look().m_82490_(2.0));
                // vel is never changed after launch, so the fist follows a straight line of look()
                // scaled by 1.9 on each run.
                vel = look().m_82490_(1.9);
                sound(pos, SoundEvents.f_11705_, 3f, 0.5f);
            }
            Vec3 next = pos.m_82549_(vel);
            // The block is tested at next before pos moves there, so the model is drawn at the
            // struck block and the blast happens at that spot in the same run.
            boolean hitGround = !lv.m_8055_(BlockPos.m_274446_(next)).m_60795_();
            pos = next;
            fist.at(pos, vel, size, null, 1);
            Fx.send(lv, ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, size * 0.4, size * 0.4, size * 0.4, 0.02);
            Fx.send(lv, ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, size * 0.4, size * 0.4, size * 0.4, 0.04);

            // Flight continues only while the next block passes m_60795_, no foes are within size
            // and t is at most 34, so the fist detonates by t 35 at the latest.
            if (!hitGround && foes(pos, size).isEmpty() && t <= 34) return false;

            // The blast uses pw 5 + 1.4 * power and damage 30 + 18 * power, so power 1 gives pw
            // 6.4 and damage 48.
            magmaBlast(this, pos, (float) (5 + 1.4 * power), 30 + 18 * power);
            // The crater is queued as its own task through QuakeTasks.add rather than being driven
            // by this run method.
            QuakeTasks.add(new Big.Crater(lv, player, ground(pos.f_82479_, pos.f_82481_, pos.f_82480_), 3 + power, 2.0, 3, 0.25f,
                    Blocks.f_50450_.m_49966_(), 0.10f));
            return true;
        }
    }

    /* ---------------- 间歇泉 ---------------- */
    public static class Geysers extends AwBase {
        /**
         * Holds exactly six eruption points after t is 0: foe positions first, then random offsets
         * around aim(30) until six exist.
         */
        final List<Vec3> spots = new ArrayList<>();
        Model.Crystal spires;

        public Geysers(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            budget = 3000;
            if (t == 0) {
                for (LivingEntity e : foes(player.m_20182_(), 28))
                    if (spots.size() < 6) spots.add(e.m_20182_());
                Vec3 g = aim(30);
                while (spots.size() < 6)
                    spots.add(g.m_82520_(r.m_188583_() * 5, 0, r.m_188583_() * 5));
                for (Vec3 s : spots)
                    MeshFx.crack(lv, ground(s.f_82479_, s.f_82481_, s.f_82480_).m_82520_(0, 0.3, 0), UP, 2.5f, 30, 0xFFFF8A40);
                spires = fx(new Model.Crystal(lv, 3));
                sound(player.m_20182_(), SoundEvents.f_12030_, 4f, 0.5f);
            }
            // Eruptions are staggered four runs apart, so spot idx erupts at t = 6 + 4 * idx (spot
            // 0 at t 6, spot 5 at t 26). The t >= 6 guard matters because for t from 3 to 5 the
            // integer division still gives idx 0.
            int idx = (t - 6) / 4;
            if (t >= 6 && (t - 6) % 4 == 0 && idx < spots.size()) {
                Vec3 s = ground(spots.get(idx).f_82479_, spots.get(idx).f_82481_, spots.get(idx).f_82480_);
                // Draws seven particle layers at heights 0, 2, up to 12 above the spot.
                for (int hh = 0; hh < 14; hh += 2) {
                    Fx.send(lv, ParticleTypes.f_123744_, s.f_82479_, s.f_82480_ + hh, s.f_82481_, 6, 0.5, 0.6, 0.5, 0.08);
                    Fx.send(lv, ParticleTypes.f_123756_, s.f_82479_, s.f_82480_ + hh, s.f_82481_, 2, 0.4, 0.4, 0.4, 0);
                }
                MeshFx.toon(lv, s.m_82520_(0, 1.0, 0), 2.4f + power * 0.5f, 22, 0);
                MeshFx.beam(lv, 0, s, s.m_82520_(0, 20, 0), 1.4f, 10, 0xFFFF7A20, 0);
                // The spire end point rises 9 + 2 * power above the spot with a small random lean,
                // and the index-dependent argument idx + 3 varies each spire.
                spires.at(idx, s.m_82520_(0, -1.5, 0), s.m_82520_(r.m_188583_() * 0.8, 9f + power * 2f, r.m_188583_() * 0.8),
                        2.2 + 0.3 * power, 5, idx + 3, 1);
                // Foes within 3 of a point 2 above the spot take 14 + 8 * power damage and get a
                // straight upward knock of 1.5.
                for (LivingEntity e : foes(s.m_82520_(0, 2, 0), 3)) {
                    hit(e, 14 + 8 * power);
                    e.m_20254_(6);
                    knock(e, new Vec3(0, 1.5, 0));
                }
                if (r.m_188499_()) lava(BlockPos.m_274446_(s));
                sound(s, SoundEvents.f_11913_, 3f, 0.7f);
                sound(s, SoundEvents.f_12032_, 3f, 0.5f);
            }
            // With six spots the task ends at t = 6 + 24 + 30 = 60, leaving 34 runs after the last
            // eruption before the closing impact at every spot.
            if (t >= 6 + spots.size() * 4 + 30) {
                for (int i = 0; i < spots.size(); i++)
                    impact(ground(spots.get(i).f_82479_, spots.get(i).f_82481_, spots.get(i).f_82480_).m_82520_(0, 2, 0),
                            3.5f + power * 0.4f, 0, 0xFFFF7A20, false);
                return true;
            }
            return false;
        }
    }

    /* ---------------- 岩浆地狱犬 ---------------- */
    public static class Hounds extends AwBase {
        /**
         * Each entry is an untyped array in the layout [Orb, Vec3 position, Vec3 velocity, target
         * UUID or null, Boolean alive], and the casts below depend on that layout.
         */
        final List<Object[]> dogs = new ArrayList<>(); // [orb, pos, vel, targetId, alive]
        /**
         * Holds UUIDs already claimed by a hound, so later hounds prefer other targets.
         */
        final Set<UUID> chosen = new HashSet<>();

        public Hounds(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            budget = 3000;
            if (t == 0) {
                for (int i = 0; i < 5; i++) {
                    // The five hounds fan out at -0.7, -0.35, 0, 0.35 and 0.7 radians by rotating
                    // the first and third components of look(), with 0.2 added to the middle
                    // component before normalising.
                    double sp = (i - 2) * 0.35;
                    Vec3 l = look();
                    Vec3 d = new Vec3(l.f_82479_ * Math.cos(sp) - l.f_82481_ * Math.sin(sp), l.f_82480_ + 0.2,
                            l.f_82479_ * Math.sin(sp) + l.f_82481_ * Math.cos(sp)).m_82541_();
                    dogs.add(new Object[]{fx(new Model.Orb(lv, 1, 2, 1.25f)), eye().m_82549_(d.m_82490_(1.5)), d.m_82490_(0.9), null, true});
                }
                sound(player.m_20182_(), SoundEvents.f_12619_, 3f, 0.5f);
                sound(player.m_20182_(), SoundEvents.f_11705_, 3f, 0.6f);
            }

            boolean anyAlive = false;
            for (Object[] dg : dogs) {
                if (!(boolean) dg[4]) continue;
                anyAlive = true;
                Vec3 pos = (Vec3) dg[1];
                Vec3 dir = (Vec3) dg[2];
                // The stored UUID is resolved again on each run through lv.m_8791_, and the cast
                // assumes the result is a LivingEntity.
                LivingEntity tgt = dg[3] == null ? null : (LivingEntity) lv.m_8791_((UUID) dg[3]);
                if (tgt == null || !tgt.m_6084_()) {
                    // The hound retargets when it has no target or m_6084_ fails. It first takes
                    // the nearest foe within 30 that is not already in chosen, then any nearest
                    // foe, so hounds double up once unclaimed targets run out.
                    tgt = nearest(pos, 30, chosen);
                    if (tgt == null) tgt = nearest(pos, 30, null);
                    if (tgt != null) {
                        dg[3] = tgt.m_20148_();
                        chosen.add(tgt.m_20148_());
                    }
                }
                // Steering begins only after t 4 so the fan can spread first. Each run then mixes
                // 75 percent of the current velocity with 25 percent of a 1.25-length heading to
                // the target's mid-height, so turns are gradual.
                if (tgt != null && t > 4) {
                    Vec3 to = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0).m_82546_(pos).m_82541_().m_82490_(1.25);
                    dir = dir.m_82490_(0.75).m_82549_(to.m_82490_(0.25));
                }
                Vec3 next = pos.m_82549_(dir);
                ((Model.Orb) dg[0]).at(next, 0.75 + 0.15 * power, t * 0.4f, 1);
                Fx.send(lv, ParticleTypes.f_123744_, next.f_82479_, next.f_82480_, next.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
                // lava drips from the previous position
                if (t % 2 == 0) Fx.send(lv, ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
                dg[1] = next;
                dg[2] = dir;

                // A hound bursts when a foe is within 1.4, when the block at next fails m_60795_,
                // or when t exceeds 70, so every hound is gone by t 71.
                boolean hit = !foes(next, 1.4).isEmpty() || !lv.m_8055_(BlockPos.m_274446_(next)).m_60795_() || t > 70;
                if (hit) {
                    magmaBlast(this, next, 2.4f + power * 0.4f, 12 + 7 * power);
                    ((Model.Orb) dg[0]).remove();
                    // Burst hounds stay in the list, and the alive flag check skips them.
                    dg[4] = false;
                }
            }
            if (t % 6 == 0) sound(player.m_20182_(), SoundEvents.f_12619_, 1.5f, 0.6f);
            // anyAlive is set before the burst test, so the run that pops the last hound still
            // returns false and the task completes on the following run.
            return !anyAlive;
        }
    }

    /* ---------------- 火山灰 ---------------- */
    public static class Pyroclast extends AwBase {
        /**
         * These are captured only when t is 0, so later movement of the player does not shift or
         * bend the wave.
         */
        Vec3 c, dir, side;
        /**
         * Distance of the wave front from c along dir; it starts at 2 and gains 1.7 after every
         * run.
         */
        double front = 2.0;

        public Pyroclast(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                c = player.m_20182_();
                dir = flat();
                side = side();
                sound(c, SoundEvents.f_12031_, 5f, 0.4f);
            }
            double front1 = front;
            // The half-width grows as the front advances, so at power 1 and front 2 halfW is 8 + 2
            // + 0.3 = 10.3.
            double halfW = 8 + 2 * power + front1 * 0.15;

            for (int k = 0; k < 6; k++) {
                // Each run places six sample points at random across the full width of the front.
                double s = (r.m_188500_() - 0.5) * 2 * halfW;
                Vec3 sc = c.m_82549_(dir.m_82490_(front1)).m_82549_(side.m_82490_(s));
                Vec3 sc2 = ground(sc.f_82479_, sc.f_82481_, c.f_82480_);
                Fx.send(lv, ParticleTypes.f_123777_, sc2.f_82479_, sc2.f_82480_ + 1 + r.m_188500_() * 3, sc2.f_82481_, 1, 0.8, 0.8, 0.8, 0.02);
                Fx.send(lv, ParticleTypes.f_123755_, sc2.f_82479_, sc2.f_82480_ + 0.6, sc2.f_82481_, 2, 1.0, 0.5, 1.0, 0.03);
                if (k < 3) Fx.send(lv, ParticleTypes.f_123744_, sc2.f_82479_, sc2.f_82480_ + 0.3, sc2.f_82481_, 4, 1.0, 0.3, 1.0, 0.05);
            }
            if (t % 3 == 0) {
                MeshFx.wave(lv, c.m_82549_(dir.m_82490_(front1)).m_82520_(0, 1, 0), dir, (float) halfW * 0.5f, 0.1f, 1.6f, 4, 0xC03A3030);
            }

            // foes is queried with radius halfW + 2 around the front. The results are then
            // filtered by dot products from c to a band 3 either side of the front along dir and
            // within halfW sideways.
            for (LivingEntity e : foes(c.m_82549_(dir.m_82490_(front1)), halfW + 2)) {
                Vec3 d2 = e.m_20182_().m_82546_(c);
                double along = d2.m_82526_(dir);
                if (along < front1 - 3 || along > front1 + 3 || Math.abs(d2.m_82526_(side)) > halfW) continue;
                // Damage lands only on even t, while the m_20254_ call, the effect and the knock
                // apply on every run inside the band.
                if (t % 2 == 0) hit(e, 4 + 2.5f * power);
                e.m_20254_(5);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
                // The knock keeps half of e.m_20184_() and adds 0.7 along dir plus 0.15 upward, so
                // foes are carried along with the front.
                knock(e, e.m_20184_().m_82490_(0.5).m_82549_(dir.m_82490_(0.7)).m_82520_(0, 0.15, 0));
            }
            if (t % 4 == 0) sound(c.m_82549_(dir.m_82490_(front1)), SoundEvents.f_11936_, 4f, 0.5f);

            front += 1.7;
            // The task ends once front exceeds 42 + 8 * power; at power 0 the run at t 23 pushes
            // front to 42.8 and is the last.
            return front > 42 + 8 * power;
        }
    }

    /* ---------------- 熔岩囚笼 ---------------- */
    public static class Prison extends AwBase {
        LivingEntity tgt;
        Vec3 c;

        public Prison(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 4000;
            if (t == 0) {
                tgt = aimed(32);
                // The center is the mid-height of the aimed entity when there is one, else 1.5
                // above aim(32). In the second case tgt stays null for the whole task, so
                // squeezing is skipped.
                c = tgt != null ? tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0) : aim(32).m_82520_(0, 1.5, 0);
                sound(c, SoundEvents.f_11728_, 3f, 0.5f);
            }
            // The inner radius is 2.6 plus half of tgt.m_20205_(), and it is recomputed on every
            // run.
            double Rin = 2.6 + (tgt != null ? tgt.m_20205_() * 0.5 : 0);

            if (t < 6) {
                // grow the shell
                double from = -Rin + (2 * Rin) * t / 6.0, to = -Rin + (2 * Rin) * (t + 1) / 6.0;
                for (double dy = from; dy < to; dy += 0.5) {
                    // rr is the ring radius at height dy on a sphere of radius Rin, clamped at 0
                    // so rounding near the poles never takes the root of a negative.
                    double rr = Math.sqrt(Math.max(0, Rin * Rin - dy * dy));
                    // Forty points per ring means neighbouring points can round to the same block,
                    // which then goes to place more than once.
                    for (int i = 0; i < 40; i++) {
                        double a = i * Math.PI * 2 / 40;
                        BlockPos bp = BlockPos.m_274561_(c.f_82479_ + Math.cos(a) * rr, c.f_82480_ + dy, c.f_82481_ + Math.sin(a) * rr);
                        // When r.m_188501_() is under 0.4 the block is f_50450_; otherwise
                        // r.m_188499_() chooses between f_50137_ and f_50730_.
                        BlockState st = r.m_188501_() < 0.4f ? Blocks.f_50450_.m_49966_()
                                : r.m_188499_() ? Blocks.f_50137_.m_49966_() : Blocks.f_50730_.m_49966_();
                        place(bp, st);
                    }
                }
                sound(c, SoundEvents.f_11726_, 2f, 0.6f);
                return false;
            }

            // squeeze + burn the trapped target
            if (tgt != null && tgt.m_6084_() && t < 30) {
                // lock sits half the target's height below c so that the target's middle lands on
                // c. The target is moved back only when m_82554_ to lock exceeds 0.6.
                Vec3 lock = c.m_82492_(0, tgt.m_20206_() * 0.5, 0);
                if (tgt.m_20182_().m_82554_(lock) > 0.6) tgt.m_6021_(lock.f_82479_, lock.f_82480_, lock.f_82481_);
                // The squeeze phase covers t 6 to 29, so the every-fourth-run damage of 3 + power
                // hits at t 8, 12 and so on up to 28, six times in all.
                if (t % 4 == 0) { hit(tgt, 3 + power); tgt.m_20254_(4); }
            }

            if (t < 30) {
                // Pitch climbs 0.02 per t, from 0.62 at t 6 to 1.0 at t 25.
                if (t % 5 == 0) sound(c, SoundEvents.f_12032_, 3f, 0.5f + t * 0.02f);
                if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + Rin, c.f_82481_, 2, Rin * 0.5, 0.2, Rin * 0.5, 0);
                return false;
            }

            // BREAK: fling everything + clear shell
            magmaBlast(this, c, (float) (4.5 + power), 36 + 20 * power);
            clearPlaced(0.85f, c);
            Gfx.flash(lv, c, 6, 0xFFB060);
            return true;
        }
    }

    /* ---------------- 赤岩熔天巨魔炎龙 ---------------- */
    public static class Volcano extends AwBase {
        /**
         * Number of runs spent raising the cone before the eruption, which happens on the run
         * where t equals RISE.
         */
        static final int RISE = 30;
        Vec3 c;
        double R, H;
        Model.Serpent lavaDragon;
        /**
         * Each entry is an untyped array [Orb, start Vec3, landing Vec3, Integer progress], and
         * the progress is set to -1 once the bomb has landed.
         */
        final List<Object[]> bombs = new ArrayList<>(); // [orb, summit, target, progress]

        public Volcano(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 9000;
            if (t == 0) {
                Vec3 g = aim(60);
                c = ground(g.f_82479_, g.f_82481_, g.f_82480_);
                // At power 0 R is 15 and H is 17, and both grow by 3 per power.
                R = 15 + 3 * power;
                H = 17 + 3 * power;
                Big.announce(lv, "message.dorlelia.aw_volcano", ChatFormatting.RED);
                sound(c, SoundEvents.f_215772_, 6f, 0.5f);
            }

            if (t < RISE) {
                // The layer h follows t scaled by H / RISE and truncated. With H 17 and RISE 30
                // some layers are rebuilt on two runs, and t 29 builds layer 16.
                int h = (int) (H * t / RISE);
                // The radius tapers linearly with height, so R 15, H 17 and h 16 give 15 * (1 - 16
                // / 19), about 2.37.
                double curR = R * (1 - (double) h / (H + 2));
                for (int dx = (int) -curR; dx <= (int) curR; dx++)
                    for (int dz = (int) -curR; dz <= (int) curR; dz++) {
                        double rd = Math.sqrt(dx * dx + dz * dz);
                        if (rd > curR) continue;
                        // Layers below H - 1 keep only a rim 2.2 thick, making the cone hollow.
                        // From H - 1 up the disc is filled, except that above H - 3 a vent of
                        // radius 1.8 is left open.
                        if (rd < curR - 2.2 && h < H - 1) continue;
                        if (rd < 1.8 && h > H - 3) continue;
                        BlockState st = r.m_188501_() < 0.15f ? Blocks.f_50450_.m_49966_()
                                : r.m_188501_() < 0.5f ? Blocks.f_50137_.m_49966_()
                                : Blocks.f_50730_.m_49966_();
                        place(BlockPos.m_274561_(c.f_82479_ + dx, c.f_82480_ + h, c.f_82481_ + dz), st);
                    }
                // grow: push entities below the rim outward and up
                for (LivingEntity e : foes(c, R))
                    if (e.m_20186_() < c.f_82480_ + h + 1)
                        knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(0.6).m_82520_(0, 0.5, 0));
                // The shake call runs on every rising run, while the sound and particles use their
                // own t intervals.
                Big.shakeAll(lv, c, 90, 3, 4);
                if (t % 4 == 0) sound(c, SoundEvents.f_12442_, 4f, 0.4f);
                if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + h + 1, c.f_82481_, 4, 1, 0.5, 1, 0.05);
                return false;
            }

            // top sits 0.5 above the cone's height H and anchors the eruption, the dragon and
            // every bomb launch.
            Vec3 top = c.m_82520_(0, H + 0.5, 0);

            // Ultimate: the lava dragon ERUPTS at the crater
            if (t == RISE) {
                // This block runs only once, on the same run where bt is 0.
                ultimate(top.m_82520_(0, 2, 0), 12 + 2 * power, 0, 0xFFFF7A20);
                MeshFx.beam(lv, 0, top, top.m_82520_(0, 60, 0), 5f + power, 40, 0xFFFF6A1A, 0);
                MeshFx.shock(lv, top, 1f, 40f, 24, 0xE8FFB080);
                Gfx.flash(lv, top, 20, 0xFFC080);
                Big.shakeAll(lv, c, 160, 10, 40);
                sound(top, SoundEvents.f_11913_, 10f, 0.4f);
                sound(top, SoundEvents.f_215771_, 8f, 0.4f);
                hitAll(top, R + 4, 50 + 25 * power, 2.5, 1.4);
            }

            int bt = t - RISE;    // bomb-barrage timer

            // the lava dragon rises out of the crater and circles
            int LIFE = 70;
            // The dragon is created at bt 0, posed from bt 0 to 69, and removed at bt 70.
            if (bt == 0) {
                lavaDragon = fx(new Model.Serpent(lv, 3));
                sound(top, SoundEvents.f_11894_, 8f, 0.5f);
            }
            if (bt < LIFE) {
                List<Vec3> body = new ArrayList<>();
                // rise ramps from 0 to 1 over the first 20 runs, scaling every segment height so
                // the body emerges gradually.
                double rise = Math.min(1.0, bt / 20.0);    // emerge from the crater
                for (int i = 0; i < 44; i++) {
                    // Each segment trails the previous one by 0.25 radians and sits 0.7 lower. The
                    // ring radius widens with height as 4 + 0.35 * yy, and only segment 43 clamps
                    // to height 0 at radius 4.
                    double a = bt * 0.2 - i * 0.25;
                    double yy = Math.max(0, (30 - i * 0.7) * rise);
                    double rr = 4 + yy * 0.35;
                    body.add(top.m_82520_(Math.cos(a) * rr, yy, Math.sin(a) * rr));
                }
                lavaDragon.at(body, 2.2 + 0.4 * power, 0.5 + 0.5 * Math.sin(bt * 0.3), 1);
            } else if (bt == LIFE) {
                lavaDragon.remove();
            }

            // shower meteors from the dragon onto the surrounding range
            if (bt < LIFE && bt % 1 == 0) {
                double ang = r.m_188500_() * Math.PI * 2;
                // Landing distance from c ranges from 10 up to 44 + 8 * power.
                double dist = 10 + r.m_188500_() * (34 + 8 * power);
                Vec3 tgt = ground(c.f_82479_ + Math.cos(ang) * dist, c.f_82481_ + Math.sin(ang) * dist, c.f_82480_);
                bombs.add(new Object[]{fx(new Model.Orb(lv, 1, 2, 1.2f)), top, tgt, 0});
                Fx.send(lv, ParticleTypes.f_123756_, top.f_82479_, top.f_82480_, top.f_82481_, 6, 1, 0.5, 1, 0);
                Fx.send(lv, ParticleTypes.f_123778_, top.f_82479_, top.f_82480_ + 2, top.f_82481_, 3, 1.5, 1, 1.5, 0.05);
            }

            boolean bombsLeft = false;
            for (Object[] b : bombs) {
                int bp = (int) b[3];
                if (bp < 0) continue;
                bombsLeft = true;
                Vec3 s = (Vec3) b[1], dst = (Vec3) b[2];
                // A bomb is updated on the run it is added, and u reaches 1 on its eighteenth
                // update; the sine term lifts it by up to 14 at u 0.5.
                double u = Math.min(1.0, (bp + 1) / 18.0);
                Vec3 pos = s.m_165921_(dst, u).m_82520_(0, Math.sin(u * Math.PI) * 14, 0);
                ((Model.Orb) b[0]).at(pos, 0.9 + 0.2 * power, bp * 0.3f, 1);
                Fx.send(lv, ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.2, 0.2, 0.2, 0.01);
                if (u >= 1) {
                    impact(dst.m_82520_(0, 0.5, 0), 3f + power * 0.5f, 0, 0xFFFF7A20, r.m_188503_(3) == 0);
                    for (LivingEntity e : foes(dst, 3.5)) { hit(e, 14 + 8 * power); e.m_20254_(6); }
                    if (r.m_188503_(3) == 0) lava(BlockPos.m_274446_(dst));
                    sound(dst, SoundEvents.f_11913_, 2.5f, 0.7f);
                    ((Model.Orb) b[0]).remove();
                    // Landed bombs are never removed from the list, so -1 is what makes the loop
                    // skip them.
                    b[3] = -1;
                } else {
                    b[3] = bp + 1;
                }
            }
            // The last bomb, launched at bt 69, lands at bt 86, and since bombsLeft is set before
            // landing the task ends no earlier than bt 87, which is t 117.
            if (bt >= LIFE && !bombsLeft) {
                clearPlaced(0.15f, c.m_82520_(0, H / 2, 0));
                MeshFx.toon(lv, c.m_82520_(0, H * 0.5, 0), (float) R, RISE, 0x06);
                sound(c, SoundEvents.f_12442_, 5f, 0.4f);
                return true;
            }
            return false;
        }
    }
}
