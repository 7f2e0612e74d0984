package com.dorlelia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 肉球: paw-pad abilities (pad strikes, repelling air, travel, barrage, Ursus). */
public final class NikyuTasks {

    static final ParticleOptions PAD = FTask.dust(1f, 0.6f, 0.78f, 2.6f);
    static final ParticleOptions AIR = FTask.dust(0.92f, 0.92f, 1f, 2.2f);

    /** Draws a paw shape of particles (one pad plus four toes) at a point, facing along the given direction. */
    static void paw(FTask task, Vec3 at, Vec3 inward, double scale) {
        // When the paw faces nearly straight up or down, the x axis is used as the reference
        // instead of y, so the side vector never collapses to zero.
        Vec3 side = inward.m_82537_(Math.abs(inward.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 top = inward.m_82537_(side).m_82541_().m_82490_(-1); // local "up" of the paw
        // The pad sits a quarter of the scale below the paw center, and its particle count grows
        // with size: scale 2.5 gives 50 particles.
        task.ball(at.m_82549_(top.m_82490_(-scale * 0.25)), scale * 0.45, (int)(20 + scale * 12), PAD, 0);
        for (int i = 0; i < 4; i++) {
            // The toes fan across -55, -18.3, 18.4 and 55.1 degrees, nearly symmetric about the
            // paw's up axis.
            double a = Math.toRadians(-55 + i * 36.7);
            Vec3 toe = at.m_82549_(side.m_82490_(Math.sin(a) * scale * 0.75))
                .m_82549_(top.m_82490_(Math.cos(a) * scale * 0.55 + scale * 0.15));
            task.ball(toe, scale * 0.17, (int)(6 + scale * 4), PAD, 0);
        }
    }

    /** A travelling pad: moves forward, carving as it goes, hitting and knocking back each entity once. */
    public static class PadHo extends FTask {
        Vec3 at, dir;
        /**
         * Each entity is hit at most once per pad. Every Barrage pad has its own set, so one
         * entity can take several pads.
         */
        final Set<UUID> hitSet = new HashSet<>();
        double done = 0;
        final double len;

        public PadHo(ServerLevel l, LivingEntity p, float power) { this(l, p, p.m_20154_(), power); }

        PadHo(ServerLevel l, LivingEntity p, Vec3 dir, float power) { // dir = where the pad is going
            super(l, p, power);
            at = p.m_146892_();
            this.dir = dir.m_82541_();
            // Power 1 gives 120 blocks, which is 80 steps of 1.5, or 14 ticks at six steps per
            // tick.
            len = 90 + power * 30;
        }

        Model.Paw pawM;

        @Override boolean run() {
            budget = 5000;
            if (t == 0) {
                sound(at, SoundEvents.f_215771_, 5.0F, 1.4F);
                Fx.airCrack(lv, at.m_82549_(dir.m_82490_(2)), dir, 2.5);
            }
            // up to six 1.5-block steps per tick; carving starts once past the first 4 blocks
            for (int s = 0; s < 6 && done < len; s++) {
                // When len is not a multiple of 1.5, the last step overshoots it by less than 1.5
                // blocks.
                done += 1.5;
                at = at.m_82549_(dir.m_82490_(1.5));
                // The first carve happens on the third step, at 4.5 blocks.
                if (done > 4) carve(at, 2.6 + power, 0, 0.1f, 1.6, null);
            }
            // The model is created after this tick's movement, so it first appears at the advanced
            // position.
            if (pawM == null) pawM = fx(new Model.Paw(lv, at, Blocks.f_50496_.m_49966_(), Blocks.f_50147_.m_49966_()));
            pawM.at(at, dir, 1.6 + power * 0.7, t == 0 ? 0 : 1);
            for (Entity e : lv.m_45933_(player, new AABB(at, at).m_82400_(4))) {
                // add returns false for a UUID already in the set, which skips repeat hits.
                if (!hitSet.add(e.m_20148_())) continue;
                if (e instanceof LivingEntity le) Big.dmg(this, le, 40 + 30 * power);
                // Velocity is replaced, not added: 4 along the path plus 0.8 upward.
                e.m_20256_(dir.m_82490_(4).m_82520_(0, 0.8, 0));
                e.f_19864_ = true;
            }
            // This is checked after the steps on the same tick, so the final stamp lands on the
            // last position reached.
            if (done >= len) {
                Fx.send(lv, ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 1, 1, 1, 0);
                carve(at, 6, 0, 0.3f, 1.5, null); // final stamp at the end of the path
                sound(at, SoundEvents.f_11913_, 8, 0.7f);
                return true;
            }
            return false;
        }
    }

    /** Repelling air: everything in range is pushed away, including projectiles. */
    public static class Repel extends FTask {
        public Repel(ServerLevel l, LivingEntity p, float power) { super(l, p, power); }

        @Override boolean run() {
            Vec3 o = player.m_20182_().m_82520_(0, 1, 0);
            // Power 1 gives a reach of 45 blocks.
            double R = 30 + 15 * power;
            for (Entity e : lv.m_45933_(player, new AABB(o, o).m_82400_(R))) {
                Vec3 d = e.m_20182_().m_82546_(o);
                // The query box is a cube; this distance check trims it to a sphere.
                if (d.m_82553_() > R) continue;
                // An entity within 0.1 block of the origin is pushed straight up rather than along
                // a near-zero vector.
                Vec3 push = d.m_82556_() < 0.01 ? new Vec3(0, 1, 0) : d.m_82541_();
                if (e instanceof Projectile pr) {
                    e.m_20256_(push.m_82490_(3)); // pushed outward and now owned by the caster
                    pr.m_5602_(player);
                } else {
                    // Other entities get speed 5 away from the caster plus 1.6 upward, replacing
                    // their motion.
                    e.m_20256_(push.m_82490_(5).m_82520_(0, 1.6, 0));
                }
                e.f_19864_ = true;
                // Damage is dealt after the push and only to living entities, so projectiles are
                // only redirected.
                if (e instanceof LivingEntity le) Big.dmg(this, le, 25 + 15 * power);
            }
            // rings of air plus a paw hovering in front of the caster
            for (int i = 0; i < 5; i++)
                Fx.dustRing(lv, o, new Vec3(r.m_188500_() - 0.5, 1, r.m_188500_() - 0.5).m_82541_(), 3 + i * 6, 40 + i * 20, AIR);
            paw(this, o.m_82549_(player.m_20154_().m_82490_(1.5)), player.m_20154_(), 2.5);
            blast(o, 10, 0, 0, 0, 0);
            carve(o.m_82520_(0, -1, 0), 6, 2.5, 0.6f, 2.4, null); // scours the ground below
            sound(o, SoundEvents.f_215771_, 8, 1.2f);
            sound(o, SoundEvents.f_12387_, 6, 0.4f);
            Fx.shake(lv, o, R + 20, 6, 12);
            // Everything happens in a single tick.
            return true;
        }
    }

    /** Travel: nearby creatures (the looked-at one, or those not far off to the side) are flung in a random direction. */
    public static class Travel extends FTask {
        public Travel(ServerLevel l, LivingEntity p, float power) { super(l, p, power); }

        @Override boolean run() {
            Vec3 o = player.m_20182_().m_82520_(0, 1, 0);
            // The looked-at target can be up to 40 blocks away, well beyond the 14-block box
            // searched below.
            LivingEntity target = Big.lookTarget(lv, player, 40);
            int flung = 0;
            for (Entity e : lv.m_45933_(player, new AABB(o, o).m_82400_(14))) {
                if (!(e instanceof LivingEntity le)) continue;
                boolean chosen = e == target;
                // A dot product of at least 0.4 keeps entities within roughly 66 degrees of the
                // look direction. The chosen target passes regardless.
                if (chosen || !(e.m_20182_().m_82546_(o).m_82541_().m_82526_(player.m_20154_()) < 0.4)) {
                    double a = r.m_188500_() * Math.PI * 2;
                    // The heading is random, and horizontal speed is always 7.
                    le.m_20334_(Math.cos(a) * 7, 4.5, Math.sin(a) * 7); // flung up and sideways
                    le.f_19864_ = true;
                    // The effect lasts 160 ticks at amplifier 0.
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false));
                    paw(this, le.m_20182_().m_82520_(0, 1, 0), player.m_20154_(), 1.5);
                    flung++;
                    if (chosen) target = null;
                }
            }
            // the looked-at target beyond the 14-block box is flung the same way
            // Distance is measured from the player's position, while the box above is centered one
            // block higher.
            if (target != null && target.m_20270_(player) > 14) {
                double a = r.m_188500_() * Math.PI * 2;
                target.m_20334_(Math.cos(a) * 7, 4.5, Math.sin(a) * 7);
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false));
                paw(this, target.m_20182_().m_82520_(0, 1, 0), player.m_20154_(), 1.5);
            }
            sound(o, SoundEvents.f_12387_, 6, 0.5f);
            sound(o, SoundEvents.f_11893_, 6, 1.5f);
            return true;
        }
    }

    /** Barrage: fires weaker pads every other tick for 30 ticks. */
    public static class Barrage extends FTask {
        public Barrage(ServerLevel l, LivingEntity p, float power) { super(l, p, power); }

        @Override boolean run() {
            if (t % 2 == 0) { // a pad in a slightly randomized direction around the look vector
                // The look vector is jittered by up to ±0.3 on x and z and ±0.1 on y, then
                // normalized.
                Vec3 d = player.m_20154_().m_82520_((r.m_188500_() - 0.5) * 0.6, (r.m_188500_() - 0.5) * 0.2, (r.m_188500_() - 0.5) * 0.6).m_82541_();
                // Each pad has 0.6 of the power, so power 1 gives pads with a 108-block path.
                QuakeTasks.add(new PadHo(lv, player, d, power * 0.6f));
            }
            // Pads fire at t = 0, 2, ... 30, which is 16 in all, assuming t advances by one per
            // run.
            return t >= 30;
        }
    }

    /** Ursus: an air bubble gathers in front of the caster, flies to the target point and bursts there. */
    public static class Ursus extends FTask {
        final Vec3 center;
        final double radius;
        Vec3 bubble;
        Model.Orb bubM;
        Model.Paw pawM;

        void showBall(double rr, Vec3 face) {
            if (bubM == null) {
                bubM = fx(new Model.Orb(lv, bubble, Blocks.f_50147_.m_49966_(), true,
                    Blocks.f_50206_.m_49966_(), true, 1.12f));
                pawM = fx(new Model.Paw(lv, bubble, Blocks.f_50496_.m_49966_(), Blocks.f_50147_.m_49966_()));
            }
            bubM.at(bubble, rr, t * 0.2f, t == 0 ? 0 : 1);
            pawM.at(bubble.m_82549_(face.m_82490_(rr * 1.1)), face, rr * 0.9, t == 0 ? 0 : 1);
        }

        public Ursus(ServerLevel l, LivingEntity p, Vec3 center, float power) {
            super(l, p, power);
            this.center = center;
            // Power 1 gives radius 26.
            this.radius = 18 + 8 * power;
            // The bubble starts 3 blocks ahead of the caster's eyes along the look direction.
            this.bubble = p.m_146892_().m_82549_(p.m_20154_().m_82490_(3));
        }

        @Override boolean run() {
            if (t < 30) { // the bubble shrinks while air is drawn into it
                // The radius falls from 6 at t=0 to 1.65 at t=29.
                double rr = 6 - t * 0.15;
                showBall(rr, player.m_20154_());
                sphere(bubble, rr, 20, AIR);
                for (int i = 0; i < 12; i++) {
                    // Particles start 3 × rr from the bubble, and their motion arguments point
                    // back at it.
                    Vec3 p = bubble.m_82549_(new Vec3(r.m_188500_() - 0.5, r.m_188500_() - 0.5, r.m_188500_() - 0.5).m_82541_().m_82490_(rr * 3));
                    Fx.send(lv, ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 0, bubble.f_82479_ - p.f_82479_, bubble.f_82480_ - p.f_82480_, bubble.f_82481_ - p.f_82481_, 0.15);
                }
                paw(this, bubble, player.m_20154_(), rr * 0.6);
                // Pitch rises from 0.4 at t=0 to 1.4 at t=25.
                if (t % 5 == 0) sound(bubble, SoundEvents.f_11739_, 4, 0.4f + t * 0.04f);
                return false;
            }
            if (t < 40) { // it travels toward the target point
                // Each tick covers a growing fraction of the remaining gap (0.1, 0.2 ... 1.0), so
                // at t=39 the bubble reaches the center exactly.
                bubble = bubble.m_82549_(center.m_82546_(bubble).m_82490_((t - 29) / 10.0));
                showBall(1.8, center.m_82546_(bubble).m_82541_());
                return false;
            }
            // burst: explosion, crater and shockwave at the target point
            Fx.send(lv, ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 3, center.f_82481_, 5, 3, 3, 3, 0);
            Fx.send(lv, ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 2, center.f_82481_, 20, radius * 0.5, radius * 0.3, radius * 0.5, 0);
            sound(center, SoundEvents.f_11913_, 16, 0.3f);
            sound(center, SoundEvents.f_215771_, 16, 0.5f);
            // The blast reaches 1.8 × radius: 46.8 blocks at power 1.
            blast(center, radius * 1.8, 120 + 60 * power, 5, 2, 0);
            ball(center.m_82520_(0, radius * 0.4, 0), radius, 400, ParticleTypes.f_123796_, 0.3);
            // The sixth argument is radius / 2 truncated: 13 at power 1.
            QuakeTasks.add(new Big.Crater(lv, player, center, radius, radius * 0.85, (int)(radius / 2), 0.04f, null, 0));
            QuakeTasks.add(new Shockwave(lv, player, center, radius + 2, radius * 4, 1.3f));
            Big.shakeAll(lv, center, radius * 8, 16, 35);
            return true;
        }
    }

    /** The maximum Ursus: a huge bubble forms high above a point 85 blocks ahead, pulls entities in,
     *  shrinks, drops to the ground and bursts into a large crater and shockwave. */
    public static class UrsusMax extends FTask {
        final Vec3 center;
        final double radius = 52;
        double bubble = 0;
        Model.Orb bubM;
        Model.Paw pawM;

        void showBubble(Vec3 c, double rr, boolean show) {
            if (bubM == null) {
                bubM = fx(new Model.Orb(lv, center, Blocks.f_50147_.m_49966_(), true,
                    Blocks.f_50206_.m_49966_(), true, 1.10f));
                pawM = fx(new Model.Paw(lv, center, Blocks.f_50496_.m_49966_(), Blocks.f_50147_.m_49966_()));
            }
            bubM.at(c, rr, t * 0.05f, t == 0 ? 0 : 1);
            Vec3 face = Big.flat(player).m_82490_(-1); // the paw sits on the side facing the caster
            if (show) pawM.at(c.m_82549_(face.m_82490_(rr * 1.05)), face, rr * 0.9, t == 0 ? 0 : 1);
            else pawM.at(c, face, 0.01, 1); // shrunk to nothing
        }

        public UrsusMax(ServerLevel l, LivingEntity p, Vec3 dir, float power) {
            super(l, p, power);
            Vec3 s = p.m_20182_().m_82549_(dir.m_82490_(85)); // target point 85 blocks along dir
            // The target is the ground at that column, searched relative to the caster's height.
            this.center = Big.ground(l, s.f_82479_, s.f_82481_, p.m_20186_());
        }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            Vec3 o = center.m_82520_(0, 45, 0); // the bubble's center, 45 blocks above the ground point
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.ursus_max", ChatFormatting.LIGHT_PURPLE);
                sound(o, SoundEvents.f_215772_, 16, 0.3f);
                // The 300 ticks outlast the 85-tick sequence before impact.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false)); // strong resistance for the caster
            }
            if (t < 60) { // the bubble grows to radius 30 and draws entities toward it
                // The radius reaches 30 at t=24 and holds there until t=59.
                bubble = 30.0 * Math.min(1, (t + 1) / 25.0);
                showBubble(o, bubble, true);
                sphere(o, bubble, 120, AIR);
                paw(this, o, Big.flat(player).m_82490_(-1), bubble * 0.8);
                for (int i = 0; i < 20; i++) { // particles streaming inward toward the bubble
                    Vec3 p = o.m_82549_(new Vec3(r.m_188500_() - 0.5, r.m_188500_() - 0.5, r.m_188500_() - 0.5).m_82541_().m_82490_(90));
                    Fx.send(lv, ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 0, o.f_82479_ - p.f_82479_, o.f_82480_ - p.f_82480_, o.f_82481_ - p.f_82481_, 0.08);
                }
                // The pull is added to existing motion every tick, 0.15 per tick, for anything in
                // a 70-block cube.
                for (Entity e : lv.m_45933_(player, new AABB(o, o).m_82400_(70))) {
                    if (e == player) continue;
                    Vec3 out = o.m_82546_(e.m_20182_()).m_82541_(); // pulled toward the bubble's center
                    e.m_20256_(e.m_20184_().m_82549_(out.m_82490_(0.15)));
                    e.f_19864_ = true;
                }
                if (t % 6 == 0) {
                    // Every sixth tick, pitch and shake strength rise with t: pitch goes from 0.3
                    // to 0.84 at t=54.
                    sound(o, SoundEvents.f_11886_, 16, 0.3f + t * 0.01f);
                    Big.shakeAll(lv, center, 250, 2f + t * 0.08f, 8);
                }
                return false;
            }
            if (t < 75) { // the bubble shrinks back down
                // The radius is 29 at t=60 and 1 at t=74. The +1 keeps it above zero.
                bubble = 30.0 * (1 - (t - 59) / 15.0) + 1;
                showBubble(o, bubble, false);
                if (t == 60) sound(o, SoundEvents.f_11738_, 16, 0.3f);
                return false;
            }
            if (t < 85) { // the small bubble drops to the ground, trailing a line
                // The offset goes from -4.5 at t=75 to -45 at t=84, reaching the ground point one
                // tick before impact.
                Vec3 fist = o.m_82520_(0, -45 * (t - 74) / 10.0, 0);
                showBubble(fist, 3, false);
                ball(fist, 3, 20, PAD, 0);
                line(o, fist, 1.0, AIR, 0.5);
                return false;
            }
            // impact: explosion, crater and shockwave at the ground point
            Fx.send(lv, ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 6, center.f_82481_, 12, 10, 8, 10, 0);
            Fx.send(lv, ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 4, center.f_82481_, 40, radius * 0.6, radius * 0.4, radius * 0.6, 0);
            sound(center, SoundEvents.f_11913_, 16, 0.2f);
            sound(center, SoundEvents.f_215771_, 16, 0.2f);
            // Squared distances are compared, so the limit is 160000.
            for (ServerPlayer vp : lv.m_6907_()) if (vp.m_20238_(center) < 400 * 400) Net.shake(vp, 26, 100); // screen shake within 400 blocks
            blast(center, radius * 1.6, 500, 6, 3, 0);
            for (int i = 0; i < 6; i++) // stacked rings of air, narrowing with height
                Fx.dustRing(lv, center.m_82520_(0, 4 + i * 10, 0), new Vec3(0, 1, 0), radius * (1.4 - i * 0.18), 300, AIR);
            ball(center.m_82520_(0, radius * 0.6, 0), radius * 1.2, 450, ParticleTypes.f_123796_, 0.4);
            // The sixth argument is 52 / 1.5 truncated, which is 34.
            QuakeTasks.add(new Big.Crater(lv, player, center, radius, radius * 0.95, (int)(radius / 1.5), 0.025f, Blocks.f_152498_.m_49966_(), 0));
            QuakeTasks.add(new Shockwave(lv, player, center, radius + 2, radius * 5, 1.6f));
            return true;
        }
    }
}
