/*
 * Builds five large area attacks as tasks that extend FTask, plus static helpers for particle
 * colour, flat aim, ground height, chat broadcast, screen shake, aim-assisted targeting and
 * damage. Each task keeps its progress in its own fields and advances once per run() call; run()
 * returns false to continue and true to finish, and every task here reports persistent() as true.
 * Meteor and Beam finish with an impact that queues a Crater, and a Shockwave when the shock
 * radius is positive, through QuakeTasks.add. That lets one attack chain into later
 * ground-deforming work. Lift shifts stored block columns up one block per run and carries the
 * entities above them.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Крупные стихийные атаки: метеор, луч, торнадо, подъём, кратер. */
public final class Big {
    /**
     * Private constructor, so the class is only used for its static helpers and nested task types.
     */
    private Big() {}
    /**
     * Near-black dust of size 3, used for the meteor's shadow ring on the ground.
     */
    static final ParticleOptions SHADOW = FTask.dust(0.05F, 0.05F, 0.05F, 3.0F);

    /** пыль заданного цвета RGB и размера */
    static ParticleOptions col(int rgb, float s) {
        // Each 8-bit channel is masked out and scaled to 0..1; for example 0xFF8000 gives red 1.0,
        // green 128/255 ≈ 0.502 and blue 0.
        return FTask.dust(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, s);
    }
    /** направление взгляда, сплющенное по горизонтали; при взгляде отвесно — +Z */
    static Vec3 flat(LivingEntity e) {
        Vec3 l = e.m_20154_();
        Vec3 h = new Vec3(l.f_82479_, 0, l.f_82481_);
        // When the horizontal part is almost zero, as when looking straight up or down, it cannot
        // be normalized, so +Z is returned instead.
        return h.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : h.m_82541_();
    }
    static Vec3 ground(ServerLevel lv, double x, double z, double hint) {
        // x and z are floored only for the surface lookup; the returned point keeps the unfloored
        // x and z and sits one above the reported surface Y.
        int sy = Fx.surfaceY(lv, (int) Math.floor(x), (int) Math.floor(z), (int) Math.floor(hint));
        return new Vec3(x, sy + 1, z);
    }

    static void announce(ServerLevel lv, String tr, ChatFormatting c) {
        // Sends the translation key tr to every player in this level only, styled bold and in
        // colour c.
        for (ServerPlayer p : lv.m_6907_())
            p.m_5661_(Component.m_237115_(tr).m_130944_(c, ChatFormatting.BOLD), false);
    }
    static void shakeAll(ServerLevel lv, Vec3 c, double r, float max, int ticks) {
        for (ServerPlayer p : lv.m_6907_()) {
            double d = p.m_20182_().m_82554_(c);
            // Strength falls linearly from max at the centre to 0.4 × max at distance r; for
            // example max 10, r 50, d 25 gives 10 × (1 − 0.3) = 7. Players at r or beyond get no
            // shake.
            if (d < r) Net.shake(p, (float) (max * (1 - 0.6 * d / r)), ticks);
        }
    }
    /** прицельный захват: сущность почти строго по взгляду в близкой дистанции */
    static LivingEntity lookTarget(ServerLevel lv, LivingEntity c, double maxD) {
        Vec3 eye = c.m_146892_(), look = c.m_20154_();
        LivingEntity best = null;
        double bestScore = 1e9;
        // Candidates come from the caster's bounding box grown by maxD on every side; the caster
        // itself is excluded from the query.
        for (Entity e : lv.m_45933_(c, c.m_20191_().m_82400_(maxD))) {
            // Skips non-living or dead entities and any for which Haki.mine(c, l) is true.
            if (!(e instanceof LivingEntity l) || !l.m_6084_() || Haki.mine(c, l)) continue;
            // Aims at the entity's mid-height, not its feet.
            Vec3 cc = e.m_20182_().m_82520_(0, e.m_20206_() / 2f, 0);
            Vec3 rel = cc.m_82546_(eye);
            // look is a direction, so proj is how far the target lies along the line of sight from
            // the eye.
            double proj = rel.m_82526_(look);
            // Targets less than one block ahead or past maxD are dropped.
            if (proj < 1 || proj > maxD) continue;
            // perp is the straight-line distance from the target centre to the sight line.
            double perp = rel.m_82546_(look.m_82490_(proj)).m_82553_();
            // The allowed cone widens with range: at proj 10 up to 3.3 blocks off-axis is
            // accepted.
            if (perp > 2.5 + proj * 0.08) continue;
            // Off-axis error weighs 40 times more than distance. For example, perp 1 at proj 10
            // scores 5, while perp 0.5 at proj 20 scores 4, so the farther, better-aligned target
            // wins.
            double score = perp * 4 + proj * 0.1;
            if (score < bestScore) { bestScore = score; best = l; }
        }
        // Null when no entity passes every check.
        return best;
    }
    /** наносит урон от источника задачи и возвращает его величину */
    static float dmg(FTask t, LivingEntity l, float amount) {
        // Damage goes through t.src(); the requested amount is returned whether or not the hit
        // landed in full.
        l.m_6469_(t.src(), amount);
        return amount;
    }

    /** метеор: анимированный камень с огненным следом и финальным крупным взрывом */
    public static class Meteor extends FTask {
        /**
         * Current rock position, moved by vel on each flight run.
         */
        Vec3 pos;
        final Vec3 target, vel;
        final int travel;
        /**
         * rock is created lazily on the first flight run.
         */
        Model.Orb rock; final double rad, craterR, shockR; final float dmg;
        final ParticleOptions body, glow; final BlockState rim;

        public Meteor(ServerLevel lv, LivingEntity src, Vec3 from, Vec3 target, int travel, double rad,
                      double crater, double shock, float dmg, ParticleOptions body, ParticleOptions glow, BlockState rim) {
            super(lv, src, 1);
            // travel is clamped to at least 1 so the division below never uses zero. vel is
            // (target − from) / travel, so pos reaches target after travel steps; a start 100
            // blocks up with travel 50 moves 2 blocks per run.
            this.pos = from; this.target = target; this.travel = Math.max(1, travel);
            vel = target.m_82546_(from).m_82490_(1.0 / this.travel);
            this.rad = rad; this.craterR = crater; this.shockR = shock; this.dmg = dmg;
            this.body = body; this.glow = glow; this.rim = rim;
        }

        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // Flight phase; the impact branch below runs only once t reaches travel.
            if (t < travel) {
                pos = pos.m_82549_(vel);
                if (rock == null) rock = fx(new Model.Orb(lv, target, Blocks.f_50730_.m_49966_(), false, Blocks.f_50450_.m_49966_(), true, 0.97f));
                // Spin grows 0.12 per run; the last argument is 0 only on the first run.
                rock.at(pos, rad, t * 0.12f, t == 0 ? 0 : 1);
                // Glow count grows with rad squared and is capped at 120; rad 10 gives 6 + 50 =
                // 56.
                sphere(pos, rad * 1.15, (int) Math.min(120, 6 + rad * rad * 0.5), glow);
                // back is the unit vector opposite the motion, so trail particles land behind the
                // rock.
                Vec3 back = vel.m_82541_().m_82490_(-1);
                for (int i = 0; i < (int) (4 + rad * 1.5); i++) {
                    // Trail points sit between rad and 5 × rad behind the rock, jittered by up to
                    // ±0.7 × rad on each axis.
                    Vec3 p = pos.m_82549_(back.m_82490_(rad + r.m_188500_() * rad * 4))
                            .m_82520_((r.m_188500_() - 0.5) * rad * 1.4, (r.m_188500_() - 0.5) * rad * 1.4, (r.m_188500_() - 0.5) * rad * 1.4);
                    Fx.send(lv, i % 3 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123755_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.4, 0.4, 0.4, 0.02);
                }
                // Only meteors with rad above 5 draw the ground shadow and shake the screen;
                // smaller ones only whistle.
                if (rad > 5) {
                    // тень на земле растёт по мере приближения
                    if (t % 2 == 0)
                        Fx.dustRing(lv, target.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), rad * (0.3 + 0.7 * t / travel), (int) (rad * 4), SHADOW);
                    if (t % 8 == 0) {
                        // Shake reaches 12 × rad and its strength rises from 1 to 7 as t nears
                        // travel.
                        Big.shakeAll(lv, target, rad * 12, 1 + 6f * t / travel, 12);
                        sound(pos, SoundEvents.f_11874_, 12, 0.3f);
                    }
                } else if (t % 6 == 0) sound(pos, SoundEvents.f_11874_, 4, 0.5f);

                // False keeps the task alive for the next step.
                return false;
            }
            Fx.send(lv, ParticleTypes.f_123747_, target.f_82479_, target.f_82480_ + 2, target.f_82481_,
                    (int) Math.min(12, 1 + craterR / 4), craterR * 0.3, 2, craterR * 0.3, 0);
            Fx.send(lv, ParticleTypes.f_123812_, target.f_82479_, target.f_82480_ + 1, target.f_82481_,
                    (int) Math.min(40, 2 + craterR), craterR * 0.5, 2, craterR * 0.5, 0);
            sound(target, SoundEvents.f_11913_, (float) Math.min(16, 4 + craterR), 0.4f);
            if (craterR > 10) sound(target, SoundEvents.f_215771_, 16, 0.3f);
            // Shake radius is at least 50. For craterR 10 and shockR 30 it is max(50, 48 + 40) =
            // 88, with strength min(26, 8.5) = 8.5 lasting 24 ticks.
            shakeAll(lv, target, Math.max(50, shockR * 1.6 + craterR * 4), (float) Math.min(26, 3 + craterR * 0.55), (int) (14 + craterR));

            blast(target, craterR * 1.7, dmg, 2.5, 1.6, 8);
            // The crater is 0.6 × craterR deep and spreads over craterR / 1.6 runs, at least 1;
            // craterR 8 gives 5 runs.
            QuakeTasks.add(new Crater(lv, player, target, craterR, craterR * 0.6, (int) Math.max(1, craterR / 1.6),
                    0.035f, rim, 0.12f));
            // The shockwave starts just outside the crater edge and is only queued for a positive
            // shockR.
            if (shockR > 0) QuakeTasks.add(new Shockwave(lv, player, target, craterR + 2, shockR, 1.5f));
            Gfx.explosion(lv, target.m_82520_(0, 2, 0), craterR * 2);
            ball(target.m_82520_(0, craterR * 0.4, 0), craterR * 0.9, (int) Math.min(400, 20 + craterR * 16),
                    ParticleTypes.f_123777_, 0.06);

            // Returning true ends the meteor right after its single impact run.
            return true;
        }
    }

    /** луч: энергетическая колонна от источника к цели с контактным вредом и воронкой на конце */
    public static class Beam extends FTask {
        /**
         * head is the current front of the beam and moves along dir.
         */
        final Vec3 origin, dir; Vec3 head;
        /**
         * done is blocks travelled so far; linger counts runs after the full length is reached and
         * drives the fade-out.
         */
        final double len, rad, speed; double done = 0; int linger = 0;
        final ParticleOptions core, glow; final float dmg; final int fireSec; final double endR, endShock;
        /**
         * Each entity is hit at most once per beam, keyed by UUID.
         */
        final Set<UUID> hitSet = new HashSet<>();
        /**
         * Defaults for the block-rod look; blocks() can replace them before the first run.
         */
        BlockState coreBlock = Blocks.f_50542_.m_49966_(), shellBlock = Blocks.f_50147_.m_49966_();
        Model.Rod rod;
        /**
         * style −1 selects the rod-plus-mesh look, and any style of 0 or more selects the Beams
         * model.
         */
        Model.Beams look; int style = -1;

        public Beam(ServerLevel lv, LivingEntity src, Vec3 origin, Vec3 dir, double len, double rad, double speed,
                    float dmg, int fireSec, ParticleOptions core, ParticleOptions glow, double endR, double endShock) {
            super(lv, src, 1);
            // dir is normalized, so done equals the distance from origin in blocks.
            this.origin = origin; this.dir = dir.m_82541_(); head = origin;
            this.len = len; this.rad = rad; this.speed = speed; this.dmg = dmg; this.fireSec = fireSec;
            this.core = core; this.glow = glow; this.endR = endR; this.endShock = endShock;
        }

        /**
         * Returns this so it can be chained after the constructor.
         */
        public Beam blocks(BlockState c, BlockState s) { coreBlock = c; shellBlock = s; return this; }
        public Beam look(int s) { style = s; return this; }

        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) Gfx.flash(lv, origin, rad * 2.5, 0xFFFFFF);
            if (done < len) {
                budget = 7000;

                // Advances up to speed blocks per run and stops at len; with speed 3.5 the loop
                // runs for s = 0..3, which is 4 steps.
                for (int s = 0; s < speed && done < len; s++) {
                    done += 1; head = origin.m_82549_(dir.m_82490_(done));
                    // No carving within the first 3 blocks from origin.
                    if (done > 3) carve(head, rad, 0, 0.02f, 0.8, null);
                    // Past 4 blocks, about one step in four starts a fire offset ceil(rad) from
                    // head.
                    if (fireSec > 0 && done > 4 && r.m_188501_() < 0.25f)
                        fire(BlockPos.m_274446_(head).m_6625_((int) Math.ceil(rad)));
                }
                // попадания по хитбоксу
                for (Entity e : lv.m_45933_(player, new AABB(head, head).m_82400_(rad + speed + 2))) {
                    Vec3 rel = e.m_20182_().m_82520_(0, e.m_20206_() / 2f, 0).m_82546_(origin);
                    // This local t shadows the field and holds the entity's position along the
                    // beam axis.
                    double t = rel.m_82526_(dir);
                    // Only entities between origin and one block past head count.
                    if (t < 0 || t > done + 1) continue;
                    // The entity must be within rad + 1.5 of the beam axis.
                    if (rel.m_82546_(dir.m_82490_(t)).m_82553_() > rad + 1.5) continue;
                    // add returns false for a UUID already hit, so repeats are skipped.
                    if (!hitSet.add(e.m_20148_())) continue;
                    if (e instanceof LivingEntity l) dmg(this, l, dmg);
                    if (fireSec > 0) e.m_20254_(fireSec);
                    // Knockback pushes 2.2 along the beam and 0.6 upward.
                    e.m_20256_(dir.m_82490_(2.2).m_82520_(0, 0.6, 0));
                    e.f_19864_ = true;
                }
                if (t % 3 == 0) {
                    Fx.send(lv, ParticleTypes.f_123813_, head.f_82479_, head.f_82480_, head.f_82481_, 2, rad, rad, rad, 0);
                    sound(head, SoundEvents.f_11913_, 5, 0.7f);
                }
                // The final impact happens only on the run where done reaches len, because later
                // runs take the linger branch.
                if (done >= len && endR > 0) { // финальный удар и кратер в точке падения
                    Fx.send(lv, ParticleTypes.f_123812_, head.f_82479_, head.f_82480_, head.f_82481_, (int) Math.min(30, endR), endR * 0.4, endR * 0.3, endR * 0.4, 0);
                    Fx.send(lv, ParticleTypes.f_123747_, head.f_82479_, head.f_82480_, head.f_82481_, 3, 2, 2, 2, 0);
                    sound(head, SoundEvents.f_11913_, 16, 0.4f);
                    blast(head, endR * 1.6, dmg, 3, 1.4, fireSec);
                    Vec3 gp = ground(lv, head.f_82479_, head.f_82481_, head.f_82480_);
                    // The crater sits on the ground when the ground is within endR vertically of
                    // head, otherwise at head itself. For example, head at y 80, ground at 75 and
                    // endR 8 uses the ground.
                    Vec3 spike = Math.abs(gp.f_82480_ - head.f_82480_) < endR ? gp : head;
                    QuakeTasks.add(new Crater(lv, player, spike, endR, endR * 0.7, (int) Math.max(1, endR / 2), 0.04f, null, fireSec > 0 ? 0.2f : 0));
                    if (endShock > 0) QuakeTasks.add(new Shockwave(lv, player, spike, endR + 2, endShock, 1.2f));
                    shakeAll(lv, head, endR * 8 + 40, (float) Math.min(20, 4 + endR * 0.6), 25);
                }
            } else linger++;
            // fade drops from 1 to 0 over 8 linger runs; the clamps below keep the drawn size
            // above zero.
            double fade = 1.0 - linger / 8.0;
            if (style >= 0 && done > 0) {
                if (look == null) look = fx(new Model.Beams(lv));
                look.at(origin, head, rad, style, Math.max(0.02, fade), 1);
            } else {    // ядро луча из блоков и меш поверх
                if (done > 0) {
                    if (rod == null) rod = fx(new Model.Rod(lv, origin, coreBlock, shellBlock));
                    // The rod starts at most 2.5 blocks out from origin and ends at head.
                    rod.at(origin.m_82549_(dir.m_82490_(Math.min(2.5, done))), head, rad * Math.max(0.05, fade), 1);
                }
                // identityHashCode gives the same id on each run of this beam; the colour is
                // forced fully opaque.
                if (done > 0) MeshFx.beam(lv, System.identityHashCode(this), origin, head,
                        (float) (rad * 1.05 * Math.max(0.05, fade)), 3, 0xFF000000 | Anime.color(core), 0);
            }
            // One spiral point every 7.5 blocks of beam length, rotating over time.
            for (double d = 0; d < done; d += 7.5) { // вращающаяся спираль вокруг луча
                double ang = d * 0.6 + t * 0.9;
                // For a nearly vertical beam the reference axis switches to X, so the cross
                // product below does not collapse to zero.
                Vec3 uaxis = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                // ax and az are both perpendicular to dir and to each other, forming the circle
                // plane for the spiral.
                Vec3 ax = dir.m_82537_(uaxis).m_82541_(), az = dir.m_82537_(ax).m_82541_();
                Vec3 sp = origin.m_82549_(dir.m_82490_(d))
                        .m_82549_(ax.m_82490_(Math.cos(ang) * rad * fade))
                        .m_82549_(az.m_82490_(Math.sin(ang) * rad * fade));
                Fx.send(lv, glow, sp.f_82479_, sp.f_82480_, sp.f_82481_, 1, 0, 0, 0, 0);
            }

            // The task ends 8 runs after the beam reaches full length.
            return linger >= 8;
        }
    }

    /** торнадо: вращающийся столб частиц, дрейфует по рельефу, срывает блоки, втягивает и поднимает сущности, может бить молниями */
    public static class Tornado extends FTask {
        Vec3 c; final Vec3 drift; final double R, H; final int dur;
        final ParticleOptions primary, secondary; final boolean bolts; final float dmg;

        public Tornado(ServerLevel lv, LivingEntity src, Vec3 c, Vec3 drift, double R, double H, int dur,
                       ParticleOptions primary, ParticleOptions secondary, boolean bolts, float dmg) {
            super(lv, src, 1);
            this.c = c; this.drift = drift; this.R = R; this.H = H; this.dur = dur;
            this.primary = primary; this.secondary = secondary; this.bolts = bolts; this.dmg = dmg;
        }

        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 3000;
            // смещается на drift и прилипает к рельефу
            c = ground(lv, c.f_82479_ + drift.f_82479_, c.f_82481_ + drift.f_82481_, c.f_82480_);
            if (t % 10 == 0) {  // меш-воронка обновляется раз в 10 тиков
                // The mesh lifetime dur − t + 4 outlasts the remaining runs; the colour and mode
                // depend on bolts.
                MeshFx.tornado(lv, System.identityHashCode(this), c,
                        new Vec3(drift.f_82479_, 0, drift.f_82481_), (float) R, (float) H,
                        dur - t + 4, bolts ? 0xE6DCF4FF : 0xF0E2C890, bolts ? 2 : 1);
            }

            // The column grows to full height over the first 20 runs.
            double grow = Math.min(1, t / 20.0);
            for (double h = 0; h < H * grow; h += 1.5) {
                // Radius widens from 0.18 × R at the base to R at height H.
                double rr = R * (0.18 + 0.82 * h / H);
                for (int k = 0; k < 3; k++) {
                    // Three spiral arms spaced 120° apart.
                    double a = t * 0.55 + h * 0.35 + k * Math.PI * 2 / 3;
                    Fx.send(lv, (k + (int) h) % 2 == 0 ? primary : secondary,
                            c.f_82479_ + Math.cos(a) * rr, c.f_82480_ + h, c.f_82481_ + Math.sin(a) * rr,
                            2, 0.6, 0.4, 0.6, 0.02);
                }
            }
            for (int i = 0; i < 14; i++) { // столб срывает блоки с земли
                // The square root spreads picks evenly by area within 0.7 × R.
                double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * R * 0.7;
                int bx = (int) Math.floor(c.f_82479_ + Math.cos(a) * rr);
                int bz = (int) Math.floor(c.f_82481_ + Math.sin(a) * rr);
                int by = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;
                // Skips columns whose top lies more than 20 blocks from the centre height.
                if (Math.abs(by - c.f_82480_) > 20) continue;
                BlockPos bp = new BlockPos(bx, by, bz);
                // Blocks fly off tangentially with an upward speed of 1.4 to 2.4; a block that is
                // not thrown is erased instead.
                if (!throwBlock(bp, new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(1.2).m_82520_(0, 1.4 + r.m_188500_(), 0)))
                    erase(bp);
                // Half the time the block below is also erased.
                if (r.m_188501_() < 0.5f) erase(bp.m_7495_());
            }
            // сила воронки
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R * 1.8, H, R * 1.8))) {
                Vec3 toC = new Vec3(c.f_82479_ - e.m_20185_(), 0, c.f_82481_ - e.m_20189_());
                double d = toC.m_82553_();
                // Trims the box to a cylinder.
                if (d > R * 1.8) continue;
                // rad points toward the centre; within 0.5 it is zero, so no inward pull is
                // applied there.
                Vec3 rad = d < 0.5 ? Vec3.f_82478_ : toC.m_82541_();
                Vec3 tan = new Vec3(-rad.f_82481_, 0, rad.f_82479_);
                // Entities below 0.9 × H rise and those above sink slightly, which keeps them
                // circling near the top.
                double lift = e.m_20186_() - c.f_82480_ < H * 0.9 ? 0.35 : -0.1; // поднимает, у вершины опускает
                // Old velocity is damped to 60%, then inward pull 0.35 and swirl 0.7 are added.
                e.m_20256_(e.m_20184_().m_82490_(0.6).m_82549_(rad.m_82490_(0.35)).m_82549_(tan.m_82490_(0.7)).m_82520_(0, lift, 0));
                e.f_19864_ = true; e.f_19789_ = 0;
                // Living entities take damage every 10 runs.
                if (t % 10 == 0 && e instanceof LivingEntity l) dmg(this, l, dmg);
            }
            if (bolts && t % 12 == 0) {
                double a = r.m_188500_() * Math.PI * 2;
                // Lightning lands on the funnel's outer radius at a random angle.
                bolt(c.f_82479_ + Math.cos(a) * R, c.f_82481_ + Math.sin(a) * R, c.f_82480_, false);
            }
            if (t % 20 == 0) { sound(c, SoundEvents.f_11886_, 8, 0.4f); shakeAll(lv, c, R * 4 + 20, 2, 15); }

            // Ends once t reaches dur.
            return t >= dur;
        }
    }

    /** подъём: колонны блоков поднимаются по одному блоку за тик вместе со стоящими на них сущностями. */
    public static class Lift extends FTask {
        /**
         * Each column is {x, z, bottomY, topY}, inclusive.
         */
        final List<int[]> cols = new ArrayList<>();
        final int height; final ParticleOptions dust; int moved = 0; final AABB area;

        public Lift(ServerLevel lv, LivingEntity src, List<int[]> cols, int height, ParticleOptions dust) {
            super(lv, src, 1);
            this.height = height; this.dust = dust;
            // Bounds start at the extreme values so the first accepted column sets them.
            int x0 = Integer.MAX_VALUE, z0 = x0, x1 = Integer.MIN_VALUE, z1 = x1, y0 = x0, y1 = x1;
            for (int[] col : cols) {
                boolean ok = true;
                for (int y = col[2]; y <= col[3] && ok; y++) {
                    BlockPos bp = new BlockPos(col[0], y, col[1]);
                    BlockState st = lv.m_8055_(bp);
                    // Every block in the column must be air, or breakable with an empty fluid
                    // state.
                    if (!st.m_60795_() && (!Fx.breakable(lv, bp, st) || !st.m_60819_().m_76178_())) ok = false;
                }
                // A column failing the check, or with top below bottom, is left out entirely.
                if (!ok || col[3] < col[2]) continue;
                this.cols.add(col);
                x0 = Math.min(x0, col[0]); x1 = Math.max(x1, col[0]);
                z0 = Math.min(z0, col[1]); z1 = Math.max(z1, col[1]);
                y0 = Math.min(y0, col[2]); y1 = Math.max(y1, col[3]);
            }
            // With no columns the box is empty and run() finishes at once.
            area = this.cols.isEmpty() ? new AABB(0, 0, 0, 0, 0, 0)
                    : new AABB(x0, y0, z0, x1 + 1, y1 + 3, z1 + 1); // +3 сверху: место для сущностей на колоннах
        }

        /// колонны линзы: глубина убывает по эллипсу от центра к краю
        static List<int[]> lens(ServerLevel lv, Vec3 c, double R, double depthK) {
            List<int[]> cols = new ArrayList<>();
            int rr = (int) Math.ceil(R);
            int cx = (int) Math.floor(c.f_82479_), cz = (int) Math.floor(c.f_82481_);
            for (int dx = -rr; dx <= rr; dx++) for (int dz = -rr; dz <= rr; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Keeps only the cells inside the circle of radius R.
                if (d > R) continue;
                int surf = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx + dx, cz + dz) - 1;
                // Skips cells whose surface is more than 30 blocks from the centre height.
                if (Math.abs(surf - c.f_82480_) > 30) continue;
                // Depth follows an ellipse: R 10 and depthK 0.5 give 5 + 1 = 6 at the centre and 3
                // + 1 = 4 at d 8.
                int dep = (int) (R * depthK * Math.sqrt(1 - (d / R) * (d / R))) + 1;
                // Bottom is measured from the leaf-ignoring height, while the top uses the full
                // motion-blocking surface.
                int rim = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx + dx, cz + dz) - 1;
                cols.add(new int[]{cx + dx, cz + dz, rim - dep, surf});
            }
            return cols;
        }

        /// колонны куба со стороной 2 * half + 1 и глубиной 2 * half под опорным уровнем
        static List<int[]> cube(ServerLevel lv, Vec3 c, int half) {
            List<int[]> cols = new ArrayList<>();
            int cx = (int) Math.floor(c.f_82479_), cz = (int) Math.floor(c.f_82481_);
            // base is the block layer just under the given point.
            int base = (int) Math.floor(c.f_82480_) - 1;
            for (int dx = -half; dx <= half; dx++) for (int dz = -half; dz <= half; dz++) {
                int surf = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx + dx, cz + dz) - 1;
                // Column spans from base − 2 × half up to the surface, but never below base + 1; a
                // surface more than 30 away is replaced by base + 1. half 2 gives 5 × 5 columns
                // reaching down to base − 4.
                cols.add(new int[]{cx + dx, cz + dz, base - 2 * half,
                        Math.abs(surf - base) > 30 ? base + 1 : Math.max(base + 1, surf)});
            }
            return cols;
        }

        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // Finishes at once with no columns or after height moves.
            if (cols.isEmpty() || moved >= height) return true;
            for (int[] col : cols) {    // сверху вниз: каждый блок копирует нижний
                int dome = col[2] + moved;  // нижняя граница колонны на этом шаге
                // Working top-down, each cell reads the unchanged block below it, shifting the
                // whole stack up by one.
                for (int y = col[3] + moved + 1; y > dome; y--) {
                    BlockPos bp = new BlockPos(col[0], y, col[1]);
                    BlockState to = lv.m_8055_(bp.m_7495_());
                    if (lv.m_8055_(bp) != to) lv.m_7731_(bp, to, 18);
                }
                BlockPos shell = new BlockPos(col[0], dome, col[1]); // освободившееся снизу место очищаем
                // The vacated bottom cell becomes air.
                if (!lv.m_8055_(shell).m_60795_()) lv.m_7731_(shell, Blocks.f_50016_.m_49966_(), 18);
            }
            // The area follows the rise by moved, grown by 0.5 sideways and 2 vertically.
            AABB box = area.m_82386_(0, moved, 0).m_82377_(0.5, 2, 0.5);
            for (Entity e : lv.m_45933_(null, box)) {
                if (e instanceof FallingBlockEntity) continue; // падающие блоки не двигаем
                // Players move through a different call than other entities; both are raised by
                // one block.
                if (e instanceof ServerPlayer pl) pl.m_6021_(pl.m_20185_(), pl.m_20186_() + 1, pl.m_20189_());
                else e.m_6034_(e.m_20185_(), e.m_20186_() + 1, e.m_20189_());
                // Vertical speed is zeroed and horizontal speed is kept.
                e.f_19789_ = 0; e.m_20256_(e.m_20184_().m_82542_(1, 0, 1));
            }
            moved++;
            if (t % 2 == 0 && !cols.isEmpty()) {
                for (int i = 0; i < 12; i++) {
                    int[] col = cols.get(r.m_188503_(cols.size()));
                    // Particles appear at the current bottom of a random column.
                    Fx.send(lv, dust, col[0] + 0.5, col[2] + moved - 0.5, col[1] + 0.5, 3, 0.5, 0.3, 0.5, 0.02);
                    Fx.send(lv, ParticleTypes.f_123787_, col[0] + 0.5, col[2] + moved - 1, col[1] + 0.5, 1, 0.3, 0.1, 0.3, 0);
                }
            }
            // Sound and shake use the centre of the starting area, not the lifted one.
            if (t % 5 == 0) { Vec3 cc = area.m_82399_(); sound(cc, SoundEvents.f_12442_, 6, 0.4f); shakeAll(lv, cc, 60, 2, 8); }

            return moved >= height;
        }
    }

    /** кратер: кольцо среза расходится от центра к краю и оставляет миску */
    public static class Crater extends FTask {
        final Vec3 center; final double R, depth; final int ticks; final float debris, fireChance; final BlockState rim;

        public Crater(ServerLevel lv, LivingEntity src, Vec3 c, double R, double depth, int ticks,
                      float debris, BlockState rim, float fireChance) {
            super(lv, src, 1);
            // ticks is at least 1, which guards the divisions below.
            this.center = c; this.R = R; this.depth = depth; this.ticks = Math.max(1, ticks);
            this.debris = debris; this.rim = rim; this.fireChance = fireChance;
        }

        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 9000;
            if (t == 0) Gfx.impact(lv, center, R);
            // Each run clears the ring r0 ≤ d < r1; R 10 over 5 ticks covers 4 ≤ d < 6 on run t =
            // 2.
            double r0 = R * t / ticks, r1 = R * (t + 1) / ticks;
            int rr = (int) Math.ceil(r1);
            BlockPos cp = BlockPos.m_274446_(center);
            for (int dx = -rr; dx <= rr; dx++) for (int dz = -rr; dz <= rr; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d < r0 || d >= r1) continue;
                // Bowl depth shrinks toward the edge: depth 6, R 10, d 8 gives 3.6, floored to 3,
                // plus 1 = 4.
                int dep = (int) (depth * Math.sqrt(Math.max(0, 1 - (d / R) * (d / R)))) + 1;
                int px = cp.m_123341_() + dx, pz = cp.m_123343_() + dz;
                // Clearing starts no higher than 50 blocks above the centre.
                int top = Math.min(cp.m_123342_() + 50, lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz));
                int bottom = cp.m_123342_() - dep;
                // Throw strength falls from 2.8 at the centre to 1.0 at the edge.
                double pull = 1.0 + 1.8 * (1 - d / R);
                for (int y = top; y >= bottom; y--) {
                    BlockPos p = new BlockPos(px, y, pz);
                    if (lv.m_8055_(p).m_60795_()) continue;
                    if (debris > 0 && r.m_188501_() < debris) {
                        // Thrown blocks fly outward with an upward part of at least 2.5 before
                        // normalizing.
                        Vec3 arc = new Vec3(dx, Math.max(2.5, d * 0.5), dz).m_82541_()
                                .m_82490_(pull * (0.7 + r.m_188500_() * 0.6));
                        // A block that was thrown skips the erase below.
                        if (throwBlock(p, arc)) continue;
                    }
                    erase(p);
                }
                BlockPos edge = new BlockPos(px, bottom - 1, pz);
                // About 55% of edge cells under the bowl become rim, and only when breakable and
                // budget is still positive, which decrements it.
                if (rim != null && r.m_188501_() < 0.55f) {
                    BlockState s0 = lv.m_8055_(edge);
                    if (Fx.breakable(lv, edge, s0) && budget-- > 0) lv.m_7731_(edge, rim, 2);
                }
                // A fire may start on the bowl floor, directly above the edge cell.
                if (fireChance > 0 && r.m_188501_() < fireChance) fire(edge.m_7494_());
            }
            // The last run, t = ticks − 1, clears out to r1 = R.
            return t >= ticks - 1;
        }
    }
}
