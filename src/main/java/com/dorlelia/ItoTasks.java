/*
 * Runs six string and heat abilities as FTask subclasses. Each one does its work in run, branching
 * on the inherited value t, and returns true at a fixed threshold of t: at once for Overheat, then
 * 24, 300, 21, 20 and dur for the others. The three tasks that change terrain reset budget at the
 * start of every run. Several tasks only work if calls come in order: Parasite gathers its puppets
 * only when t is 0, GodThread's sweep starts at t 12, and Birdcage cuts only from t 60 on, using
 * the radius saved by the previous run.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ItoTasks {
    /**
     * Shared particle styles: Overheat uses only HEAT, and every other task draws with STRING,
     * with PINK added by GodThread and Birdcage.
     */
    static final ParticleOptions STRING = FTask.dust(1f, 1f, 1f, 1.2f);
    static final ParticleOptions PINK = FTask.dust(1f, 0.35f, 0.7f, 2f);
    static final ParticleOptions HEAT = FTask.dust(1f, 0.3f, 0.1f, 2.5f);

    /** Fires a single heat beam from just below the caster's eyes. */
    public static class Overheat extends FTask {
        public Overheat(ServerLevel level, LivingEntity player, float power) {
            super(level, player, power);
        }

        boolean run() {
            // The beam starts 0.3 below eye and goes along the look vector; two of its arguments
            // grow with power, for example 110 and 85 at power 1.
            Vec3 eye = player.m_146892_().m_82520_(0, -0.3, 0);
            sound(eye, SoundEvents.f_11705_, 5, 0.5f);
            QuakeTasks.add(new Big.Beam(lv, player, eye, player.m_20154_(),
                    80 + 30 * power, 2.2, 7, 55 + 30 * power, 8, HEAT, ParticleTypes.f_123744_, 9, 0)
                    .look(1).blocks(Blocks.f_50543_.m_49966_(), Blocks.f_50214_.m_49966_()));
            // Returning true on the first call means only one beam is ever handed to QuakeTasks.
            return true;
        }
    }

    /** Three scattered string shots per tick that cut blocks and hit everything along their path, ignoring i-frames. */
    public static class Bullets extends FTask {
        final Set<UUID> hitSet = new HashSet<>();

        public Bullets(ServerLevel level, LivingEntity player, float power) {
            super(level, player, power);
        }

        boolean run() {
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            for (int bullet = 0; bullet < 3; bullet++) {
                // The random offsets reach at most ±0.125 sideways and ±0.075 vertically before
                // normalising, so each bullet travels a unit vector close to the look direction.
                Vec3 dir = look.m_82520_((r.m_188500_() - 0.5) * 0.25, (r.m_188500_() - 0.5) * 0.15, (r.m_188500_() - 0.5) * 0.25).m_82541_();
                Vec3 pos = eye;
                // Ninety unit steps make each bullet 90 blocks long, with a particle on every
                // other step, 45 per bullet.
                for (int step = 0; step < 90; step++) {
                    pos = pos.m_82549_(dir);
                    if (step % 2 == 0) Fx.send(lv, STRING, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
                    if (step > 2) { // past the shooter's own block
                        BlockPos blockPos = BlockPos.m_274446_(pos);
                        if (!lv.m_8055_(blockPos).m_60795_()) {
                            erase(blockPos);
                            // Half the time one random neighbour of a solid block is erased as
                            // well, which roughens the tunnel.
                            if (r.m_188499_()) erase(blockPos.m_121945_(Direction.m_235672_(r)));
                        }
                    }
                    // The 1.6-wide box around each step point overlaps the next step's box, so an
                    // entity near the path is usually hit on about two consecutive steps of each
                    // bullet.
                    for (Entity ent : lv.m_45933_(player, new AABB(pos, pos).m_82400_(0.8))) {
                        if (ent instanceof LivingEntity living) {
                            living.f_19802_ = 0;
                            // At power 1 each hit deals 15, and three bullets go out on every
                            // call.
                            Big.dmg(this, living, 9 + 6 * power);
                        }
                        ent.m_5997_(dir.f_82479_ * 0.4, 0.1, dir.f_82481_ * 0.4);
                        ent.f_19864_ = true;
                    }
                }
            }
            sound(eye, SoundEvents.f_11687_, 3, 1.6f);
            // The sound plays once per call, not once per bullet.
            return t >= 24;
        }
    }

    /** Parasite: strings up nearby mobs and makes them fight each other. */
    public static class Parasite extends FTask {
        /**
         * Filled only when t is 0 and never pruned, so dead mobs stay in the list and still count
         * toward its size.
         */
        final List<Mob> puppets = new ArrayList<>();

        public Parasite(ServerLevel level, LivingEntity player, float power) {
            super(level, player, power);
        }

        boolean run() {
            Vec3 head = player.m_20182_().m_82520_(0, 1.5, 0);
            if (t == 0) {
                sound(head, SoundEvents.f_11862_, 6, 0.5f);
                // The mob search radius grows with power, for example 55 at power 1, while the
                // player debuff below always uses 40.
                for (Entity entity : lv.m_45933_(player, player.m_20191_().m_82400_(40 + 15 * power)))
                    if (entity instanceof Mob mob && mob.m_6084_()) puppets.add(mob);
                // debuff every other player within 40 blocks
                for (Entity entity : lv.m_45933_(player, player.m_20191_().m_82400_(40))) {
                    if (entity instanceof ServerPlayer p) {
                        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6));
                        p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 4));
                    }
                }
            }
            // Retargeting only happens when at least two mobs were gathered and t is a multiple of
            // 10.
            if (puppets.size() > 1 && t % 10 == 0) {
                for (int a = 0; a < puppets.size(); a++) {
                    Mob pa = puppets.get(a);
                    // Adding 1 before the modulo moves pb away from index a; with 4 puppets and a
                    // = 2, random offsets 0, 1 and 2 give 3, 0 and 1. The pb != pa check below
                    // still guards the pairing.
                    Mob pb = puppets.get((a + 1 + r.m_188503_(puppets.size() - 1)) % puppets.size());
                    // ta can only be non-null when the caster is itself a Mob, so a player caster
                    // always gets the puppets-fight-each-other branch.
                    LivingEntity ta = player instanceof Mob pm ? pm.m_5448_() : null;
                    if (ta != null && ta.m_6084_()) {
                        if (pa != ta) pa.m_6710_(ta); // puppets turn on the caster's target
                    }
                    else if (pa.m_6084_() && pb.m_6084_() && pb != pa) {
                        pa.m_6710_(pb);
                        pa.m_6703_(pb);
                    }
                }
            }
            if (t % 2 == 0) {
                for (Mob puppet : puppets) {
                    if (puppet.m_6084_()) {
                        line(puppet.m_20182_().m_82520_(0, puppet.m_20206_() + 12, 0),
                                puppet.m_20182_().m_82520_(0, puppet.m_20206_(), 0), 1, STRING, 0);
                        // Because the list never shrinks, this applies only when exactly one mob
                        // was gathered at the start.
                        if (puppets.size() == 1) // a lone puppet has no one to fight and is debuffed instead
                            puppet.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 10, false, false));
                    }
                }
            }
            return t >= 300;
        }

        void cleanup() {
            // Clearing targets of the surviving puppets stops them fighting after the task;
            // super.cleanup must still run afterwards.
            for (Mob puppet : puppets) if (puppet.m_6084_()) puppet.m_6710_(null);
            super.cleanup();
        }
    }

    /** Five giant threads drop from the sky, then sweep forward and cut the ground along their path. */
    public static class GodThread extends FTask {
        /**
         * dir is the caster's flattened facing, and side is dir turned 90 degrees in the
         * horizontal plane, (-z, 0, x).
         */
        final Vec3 origin, dir, side;
        final double len;
        Model.Chain threads;

        void showThreads(double progress, int fade) {
            // The five-bar chain is created lazily on the first call, which is why the drop phase
            // passes fade 0 only when t is 0.
            if (threads == null) threads = fx(new Model.Chain(lv, origin, 5, Blocks.f_50542_.m_49966_(), true));
            for (int line = -2; line <= 2; line++) {
                // The five strands sit 7 blocks apart along side, at offsets -14 to 14; each bar
                // runs from 120 above to 2 below the point, and line + 2 maps them to bar indices
                // 0 to 4.
                Vec3 top = origin.m_82549_(side.m_82490_(line * 7)).m_82549_(dir.m_82490_(progress));
                threads.bar(line + 2, top.m_82520_(0, 120, 0), top.m_82520_(0, -2, 0), 0.6f, 0.6f, fade);
            }
        }

        public GodThread(ServerLevel level, LivingEntity player, Vec3 origin, float power) {
            super(level, player, power);
            this.origin = origin;
            dir = Big.flat(player);
            side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // At power 1 the sweep is 100 blocks long, centred on origin.
            len = 70 + 30 * power;
        }

        boolean run() {
            budget = 9000;
            if (t < 12) { // drop: five strands, alternating pink and white, descend from 120 blocks up
                showThreads(-len / 2 + len * t / 12, t == 0 ? 0 : 1);
                for (int line = -2; line <= 2; line++) {
                    Vec3 top = origin.m_82549_(side.m_82490_(line * 7)).m_82549_(dir.m_82490_(-len / 2 + len * t / 12));
                    // Java's remainder gives 0 for -2, 0 and 2, so three strands are pink and the
                    // two at -1 and 1 are white.
                    line(top.m_82520_(0, 120, 0), top, 2, line % 2 == 0 ? PINK : STRING, 0.1);
                }
                if (t == 0) sound(origin, SoundEvents.f_215772_, 8, 0.8f);
                return false;
            }
            // The sweep phase counts from zero once the 12 drop values of t are done.
            int tick = t - 12;
            if (tick == 0) {
                sound(origin, SoundEvents.f_215771_, 16, 0.5f);
                Big.shakeAll(lv, origin, 160, 10, 25);
            }

            // Each sweep step covers one tenth of len; with len 100, tick 0 covers -50 to -40 and
            // tick 9 ends at +50.
            double from = -len / 2 + len * tick / 10, to = -len / 2 + len * (tick + 1) / 10;
            showThreads(to, 1); // threads follow the leading edge of the sweep
            for (int line = -2; line <= 2; line++) { // cut along each strand for this tick's stretch
                // d steps one block at a time, so each strand gets about len / 10 sample points
                // per call.
                for (double d = from; d < to; d++) {
                    Vec3 pos = origin.m_82549_(side.m_82490_(line * 7)).m_82549_(dir.m_82490_(d));
                    int x = (int) Math.floor(pos.f_82479_), z = (int) Math.floor(pos.f_82481_);
                    int surface = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                    // Columns are cleared from the top motion-blocking block down to just above
                    // origin's y minus 30; a high surface gives a deep cut.
                    for (int y = surface; y > origin.f_82480_ - 30; y--) {
                        erase(new BlockPos(x, y, z));
                        // A second column, one block toward the sign of side, makes each cut two
                        // blocks wide.
                        erase(new BlockPos(x + (int) Math.signum(side.f_82479_), y, z + (int) Math.signum(side.f_82481_)));
                    }
                    Fx.send(lv, STRING, pos.f_82479_, surface + 2, pos.f_82481_, 3, 0.1, 2, 0.1, 0);
                    // There is no hit set here, so an entity within 2.5 blocks of several sample
                    // points is damaged once per point, 140 each at power 1.
                    for (Entity entity : lv.m_45933_(player, new AABB(pos, pos).m_82377_(2.5, 60, 2.5)))
                        if (entity instanceof LivingEntity living) {
                            living.f_19802_ = 0;
                            Big.dmg(this, living, 90 + 50 * power);
                        }
                }
            }
            // Ten sweep steps, tick 0 through 9, cover the whole length before this returns true.
            return tick >= 9;
        }
    }

    /** Awakening: an expanding ring rewrites the surface, tosses blocks outward and flings entities away from the centre. */
    public static class Awaken extends FTask {
        final Vec3 origin;
        final double range;
        final Set<UUID> hitSet = new HashSet<>();

        public Awaken(ServerLevel level, LivingEntity player, float power) {
            super(level, player, power);
            origin = player.m_20182_();
            // At power 1 the ring grows to 65 blocks over 20 values of t.
            range = 45 + 20 * power;
        }

        boolean run() {
            budget = 6000;
            // inner and outer bound the band the ring crosses on this call, both clamped to at
            // least 4; with range 65 and t 10 they are 29.25 and 32.5.
            double inner = Math.max(4.0, range * (t - 1) / 20.0), outer = Math.max(4.0, range * t / 20.0);

            // Expanding shell: transform only the surface block under each fresh ring point.
            int samples = (int) (Math.PI * 2 * outer / 1.2);
            // The sample count spaces points about 1.2 blocks apart on the outer circle, for
            // example 170 points at outer 32.5; each point gets a random radius inside the band.
            for (int sample = 0; sample < samples; sample++) {
                double angle = Math.PI * 2 * sample / samples;
                double radius = inner + r.m_188500_() * (outer - inner);
                int x = (int) Math.floor(origin.f_82479_ + Math.cos(angle) * radius);
                int z = (int) Math.floor(origin.f_82481_ + Math.sin(angle) * radius);
                int y = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                // Columns whose surface is more than 25 blocks above or below origin are skipped
                // entirely.
                if (Math.abs(y - origin.f_82480_) > 25) continue;
                BlockPos blockPos = new BlockPos(x, y, z);
                // Short-circuiting means budget only goes down for breakable blocks, so at most
                // 6000 are replaced per call.
                if (Fx.breakable(lv, blockPos, lv.m_8055_(blockPos)) && budget-- > 0)
                    lv.m_7731_(blockPos, Blocks.f_50041_.m_49966_(), 2);
                Vec3 flat = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                // About 18% of samples also launch a block outward and upward along the ring's
                // radial direction.
                if (r.m_188501_() < 0.18f)
                    launch(new Vec3(x + 0.5, y + 1.5, z + 0.5),
                            (r.m_188499_() ? Blocks.f_50041_ : Blocks.f_50100_).m_49966_(),
                            flat.m_82490_(0.8).m_82520_(0, 1.1 + r.m_188500_() * 0.6, 0), true);
                if (sample % 3 == 0) Fx.send(lv, STRING, x + 0.5, y + 1.5, z + 0.5, 4, 0.3, 1.2, 0.3, 0.05);
            }

            for (Entity ent : lv.m_45933_(player, new AABB(origin, origin).m_82377_(outer + 2, 20, outer + 2))) {
                // Distance is measured horizontally only, because the entity's own y replaces
                // origin's.
                double dist = Math.sqrt(ent.m_20275_(origin.f_82479_, ent.m_20186_(), origin.f_82481_));
                // The band is widened, 3 inside and 1 outside, so fast-moving entities are still
                // caught; hitSet limits each entity to one fling and one hit per cast.
                if (dist > outer + 1 || dist < inner - 3 || !hitSet.add(ent.m_20148_())) continue;
                // Velocity is replaced rather than added: 2.5 outward plus 1.8 upward.
                ent.m_20256_(new Vec3(ent.m_20185_() - origin.f_82479_, 0, ent.m_20189_() - origin.f_82481_).m_82541_().m_82490_(2.5).m_82520_(0, 1.8, 0));
                ent.f_19864_ = true;
                if (ent instanceof LivingEntity living) Big.dmg(this, living, 40 + 30 * power);
            }

            if (t % 3 == 0) {
                sound(origin.m_82520_(outer, 0, 0), SoundEvents.f_12639_, 10, 0.5f);
                Fx.shake(lv, origin, range + 20, 4, 6);
            }
            return t >= 20;
        }
    }

    /** The Birdcage: forty strings form a cage around the caster that shrinks inward,
     *  cutting terrain and hurting anything caught at its wall. */
    public static class Birdcage extends FTask {
        final Vec3 origin;
        final double baseRadius, height;
        /**
         * With dur 500 and 40 strands, the bars sit 9 degrees apart.
         */
        final int dur = 500, strands = 40;
        /**
         * Holds the radius from the previous call so terrain cutting covers exactly the band the
         * wall crossed since then.
         */
        double prevR;
        final Set<UUID> warned = new HashSet<>();
        Model.Chain cage;

        public Birdcage(ServerLevel level, LivingEntity player, float power) {
            super(level, player, power);
            origin = player.m_20182_();
            baseRadius = 130;
            height = 120;
            prevR = baseRadius;
        }

        boolean persistent() { return true; }

        /** The radius shrinks linearly to zero between tick 60 and the end. */
        double radius() { return baseRadius * Math.max(0, 1 - Math.max(0, t - 60) / (double) (dur - 60)); }

        boolean run() {
            // radius stays 130 up to t 60, is 65 at t 280 and 0 at t 500.
            double radius = radius();
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.birdcage", ChatFormatting.LIGHT_PURPLE);
                lv.m_8606_(0, 2400, true, false);
                sound(origin, SoundEvents.f_215772_, 16, 0.6f);
            }
            Vec3 top = origin.m_82520_(0, height * Math.min(1, (t + 1) / 40.0), 0); // raises for the first 2s, stays
            if (cage == null)
                cage = fx(new Model.Chain(lv, origin, strands, Blocks.f_50542_.m_49966_(), true));
            for (int post = 0; post < strands; post++) {
                // The whole cage turns 0.002 radians per value of t, one radian by the end.
                double angle = Math.PI * 2 * post / strands + t * 0.002;
                Vec3 bottom = Big.ground(lv, origin.f_82479_ + Math.cos(angle) * radius, origin.f_82481_ + Math.sin(angle) * radius, origin.f_82480_);
                // For t below 40, the bottom of each bar is pulled from the top toward the ground
                // by (t + 1) / 40, so the strings grow downward while the top rises.
                if (t < 40) bottom = top.m_82549_(bottom.m_82546_(top).m_82490_((t + 1) / 40.0));
                cage.bar(post, top, bottom, 0.45f, 0.45f, t == 0 ? 0 : 1);
            }
            for (int post = t % 4; post < strands; post += 4) { // particle strings along every fourth bar, rotating each tick
                double angle = Math.PI * 2 * post / strands + t * 0.002;
                Vec3 bottom = Big.ground(lv, origin.f_82479_ + Math.cos(angle) * radius, origin.f_82481_ + Math.sin(angle) * radius, origin.f_82480_);
                if (t < 40) bottom = top.m_82549_(bottom.m_82546_(top).m_82490_((t + 1) / 40.0));
                line(top, bottom, 2.2, STRING, 0);
            }
            // The dust ring uses 1.5 points per block of radius, 195 at full size.
            if (t % 10 == 0) Fx.dustRing(lv, origin.m_82520_(0, 1, 0), new Vec3(0, 1, 0), radius, (int) (radius * 1.5), PINK);

            if (t < 60) return false; // cage still forming
            budget = 9000;
            // Cut away the terrain swept by the shrinking wall since the last tick; deeper right under each strand.
            int samples = (int) (Math.PI * 2 * prevR / 1.0);
            // One sample per block of the previous circumference, about 816 at radius 130.
            for (int sample = 0; sample < samples; sample++) {
                double angle = Math.PI * 2 * sample / samples;
                // This loop's r is a radius and hides the field r; because the wall shrinks about
                // 0.3 per call, it usually runs only once, at the current radius.
                for (double r = radius; r < prevR + 0.01; r += 0.9) {
                    int x = (int) Math.floor(origin.f_82479_ + Math.cos(angle) * r), z = (int) Math.floor(origin.f_82481_ + Math.sin(angle) * r);
                    int surface = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                    int leaves = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    if (surface < origin.f_82480_ - 30) continue;
                    // Undoing the rotation and scaling turns the angle into a strand index; the
                    // samples within 0.04 of a whole number, about 0.8 blocks at radius 130, lie
                    // under a bar.
                    double strand = (angle - t * 0.002) * strands / (Math.PI * 2);
                    // Under a bar the cut goes 12 blocks below the surface ignoring leaves;
                    // elsewhere it stops one above that surface or at origin's floor, whichever is
                    // lower.
                    int floor = Math.abs(strand - Math.round(strand)) < 0.04
                            ? leaves - 12 : Math.min(leaves + 1, (int) Math.floor(origin.f_82480_));
                    // Cutting starts no higher than origin's y plus height, so tall terrain above
                    // the cage top is left.
                    for (int y = Math.min(surface, (int) (origin.f_82480_ + height)); y >= floor; y--)
                        erase(new BlockPos(x, y, z));
                }
            }

            // Entities caught at the wall are hurt without i-frames and dragged inward.
            for (Entity ent : lv.m_45933_(player, new AABB(origin, origin).m_82377_(prevR + 3, height, prevR + 3))) {
                // Horizontal distance only, the same measure Awaken uses.
                double horizontal = Math.sqrt(ent.m_20275_(origin.f_82479_, ent.m_20186_(), origin.f_82481_));
                // Only entities in the band the wall just swept, plus a margin, are hurt, every
                // call they stay there, 40 at power 1.
                if (horizontal < radius - 1.5 || horizontal > prevR + 3) continue;
                if (ent instanceof LivingEntity living) {
                    living.f_19802_ = 0;
                    Big.dmg(this, living, 25 + 15 * power);
                }
                ent.m_20256_(new Vec3(origin.f_82479_ - ent.m_20185_(), 0, origin.f_82481_ - ent.m_20189_()).m_82541_().m_82490_(0.9).m_82520_(0, 0.3, 0));
                ent.f_19864_ = true;
                // warned makes the message reach each player only once per cast.
                if (ent instanceof ServerPlayer sp && warned.add(sp.m_20148_()))
                    sp.m_5661_(Component.m_237115_("message.dorlelia.birdcage_hit").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
            if (t % 20 == 0) {
                sound(origin.m_82520_(radius, 0, 0), SoundEvents.f_12639_, 16, 0.3f);
                Big.shakeAll(lv, origin, baseRadius + 40, 2.5f, 15);
            }
            // This must run after the cutting and hit checks, which read prevR as the previous
            // radius.
            prevR = radius;
            return t >= dur;
        }
    }
}
