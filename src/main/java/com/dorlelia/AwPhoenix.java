/*
 * Builds and runs six timed abilities that each deal area damage and draw effects. create picks an
 * AwBase subclass from a key, and each subclass's run() is called once per tick with the counter
 * t. Each run() does its setup when t is 0, then updates effects and hits foes, and returns true
 * once the ability has finished. All six report persistent() as true. The shared helpers blueBurst
 * and mend give every ability the same burst damage and friendly healing around a point. Several
 * abilities add foe UUIDs to hitOnce so that a foe takes their main hit only once per task.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AwPhoenix {

    static final int BLUE = 0xFF3FA9FF;
    static final int CYAN = 0xFF7FF0FF;
    static final int GOLD = 0xFFFFD86A;

    private AwPhoenix() {}

    /**
     * Keys 0 to 4 map to one ability each; every other key, including negative ones, falls through
     * to Eternal.
     */
    static QuakeTasks.Task create(int key, ServerLevel lv, LivingEntity me, float power) {
        AwBase task = switch (key) {
            case 0 -> new Feathers(lv, me, power);
            case 1 -> new SpiralDive(lv, me, power);
            case 2 -> new Brand(lv, me, power);
            case 3 -> new TwinBirds(lv, me, power);
            case 4 -> new Inferno(lv, me, power);
            default -> new Eternal(lv, me, power);
        };
        return task;
    }

    /**
     * The size big drives every radius. With big 2.6 (Feathers), impact is used with its flag
     * false and hitAll covers 3.51. With 5.5 or more (SpiralDive), the flag is true. Below 2.5
     * (Brand's 2.2), MeshFx.toon is used instead of impact.
     */
    static void blueBurst(AwBase task, Vec3 p, float big, float dmg) {
        if (big >= 2.5f) {
            task.impact(p, big, 1, BLUE, big >= 3.5f);
        } else {
            MeshFx.toon(task.lv, p, big, 22, 1);
        }
        task.hitAll(p, big * 1.35, dmg, 1.5, 0.6);
        for (LivingEntity e : task.foes(p, big * 1.4)) e.m_20254_(5);
        Fx.send(task.lv, ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 20,
                big * 0.5, big * 0.5, big * 0.5, 0.05);
        task.sound(p, SoundEvents.f_12404_, 3, 0.7f);
        task.sound(p, SoundEvents.f_11913_, 2.5f, 1.1f);
    }

    /**
     * Scans entities in an AABB built from p and r. It heals each LivingEntity that
     * PhoenixTasks.friend accepts for task.player and for which m_6084_ holds. The source entity
     * is passed as null, so the player can be healed too.
     */
    static void mend(AwBase task, Vec3 p, double r, float amount) {
        AABB box = new AABB(p, p).m_82400_(r);
        for (Entity e : task.lv.m_45933_(null, box)) {
            if (e instanceof LivingEntity le && PhoenixTasks.friend(task.player, le) && le.m_6084_()) {
                PhoenixTasks.heal(task, le, amount);
            }
        }
    }

    /**
     * Fires 16 homing shots in a fan. All shots share the claimed set, which is handed to every
     * step call. A shot that hits triggers a small burst and calls m_5634_ on the player.
     */
    public static class Feathers extends AwBase {
        final List<Homer> shots = new ArrayList<>();
        final Set<UUID> claimed = new HashSet<>();

        public Feathers(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                // Angles a run from -0.975 at i=0 to +0.975 at i=15 in steps of 0.13. The middle
                // pair, i=7 and i=8, sits at plus and minus 0.065, so no shot points exactly along
                // look(). Spawn points are spread sideways by (i-7.5)*0.3, from -2.25 to +2.25.
                for (int i = 0; i < 16; i++) {
                    double a = (i - 7.5) * 0.13;
                    Vec3 d = look().m_82490_(Math.cos(a)).m_82549_(side().m_82490_(Math.sin(a)))
                            .m_82520_(0, 0.25, 0).m_82541_();
                    shots.add(new Homer(eye().m_82549_(side().m_82490_((i - 7.5) * 0.3)),
                            d.m_82490_(1.4), 1.9, 0.18));
                }
                MeshFx.slash(lv, player.m_20182_().m_82520_(0, 1.3, 0)
                        .m_82546_(flat().m_82490_(0.4)), flat(), UP, 2.6f, 0, 8);
                sound(player.m_20182_(), SoundEvents.f_12230_, 3, 1.2f);
                sound(player.m_20182_(), SoundEvents.f_12404_, 3, 1.2f);
            }
            // live is set before step runs, so a shot that dies this tick still counts. The task
            // finishes on the first tick that finds no living shot.
            boolean live = false;
            for (Homer h : shots) {
                if (!h.alive) continue;
                live = true;
                Vec3 prev = h.pos;
                Vec3 hit = h.step(1.3, 30, claimed, 3);
                MeshFx.beam(lv, 0, prev, h.pos, 0.12f, 3, CYAN, 1);
                Fx.send(lv, ParticleTypes.f_123745_, h.pos.f_82479_, h.pos.f_82480_, h.pos.f_82481_,
                        1, 0.05, 0.05, 0.05, 0);
                if (hit != null) {
                    // With power 1, each hit deals 10.5 and passes 1.5 to m_5634_.
                    AwPhoenix.blueBurst(this, hit, 2.6f, 7f + 3.5f * power);
                    player.m_5634_(1f + power * 0.5f);
                }
            }
            return !live;
        }
    }

    public static class SpiralDive extends AwBase {
        /**
         * Fixed at t=0 so the dash keeps its starting heading even if the player turns.
         */
        Vec3 dir;

        public SpiralDive(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            // Reset on every tick of the dash, not only at the start.
            player.f_19789_ = 0;
            if (t == 0) {
                dir = look();
                sound(player.m_20182_(), SoundEvents.f_12232_, 4, 0.8f);
                MeshFx.aura(lv, player, 18, BLUE);
            }
            player.m_20256_(dir.m_82490_(2.2));
            player.f_19864_ = true;

            Vec3 c = player.m_20182_().m_82520_(0, 1.0, 0);
            // The helper axis avoids being nearly parallel to dir when dir is steep (|y| above
            // 0.9), so the two cross products give usable axes around dir for the spiral.
            Vec3 ax1 = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 ax2 = dir.m_82537_(ax1).m_82541_();
            Vec3 ax3 = dir.m_82537_(ax2).m_82541_();
            for (int i = 0; i < 3; i++) {
                // Three particles spaced 120 degrees apart, turning 1.1 radians each tick at
                // radius 1.5.
                double a = t * 1.1 + i * Math.PI * 2 / 3;
                Vec3 p = c.m_82549_(ax2.m_82490_(Math.cos(a) * 1.5))
                        .m_82549_(ax3.m_82490_(Math.sin(a) * 1.5));
                Fx.send(lv, ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.1, 0.1, 0.1, 0.01);
            }
            MeshFx.ring(lv, c.m_82549_(dir.m_82490_(1.5)), dir, 0.5f, 4.0f, 0.4f, 4, t % 2 == 0 ? BLUE : CYAN);
            // The bird id is derived from the player's m_19879_(), so repeated calls in one dash
            // reuse the same id.
            MeshFx.bird(lv, player.m_19879_() * 31 + 7, c, dir.m_82490_(2.2), dir, 2.2f, 3, BLUE);

            Vec3 tip = c.m_82549_(dir.m_82490_(1.5));
            for (LivingEntity e : foes(tip, 4.5)) {
                // hitOnce limits each foe to one strike per dash. The knockback is pushed randomly
                // to one side or the other by 1.4 along ax2.
                if (hitOnce.add(e.m_20148_())) {
                    hit(e, 18f + 9f * power);
                    e.m_20254_(5);
                    knock(e, dir.m_82490_(0.6).m_82549_(ax2.m_82490_(r.m_188499_() ? 1.4 : -1.4)).m_82520_(0, 0.8, 0));
                    MeshFx.speed(lv, mid(e), 2f, 5, CYAN);
                }
            }
            // Ends after 12 ticks, when f_19862_ is set, or on m_20096_ after tick 3 while heading
            // down (dir y below -0.3). The final burst size is at least 5.5, so impact always gets
            // its flag true here.
            if (t >= 12 || player.f_19862_ || (player.m_20096_() && t > 3 && dir.f_82480_ < -0.3)) {
                player.m_20256_(dir.m_82490_(0.2).m_82520_(0, 0.4, 0));
                player.f_19864_ = true;
                AwPhoenix.blueBurst(this, tip, 5.5f + power, 22f + 11f * power);
                return true;
            }
            return false;
        }
    }

    public static class Brand extends AwBase {
        /**
         * rings is index-aligned with marked, one Halo per marked entity.
         */
        final List<LivingEntity> marked = new ArrayList<>();
        final List<Model.Halo> rings = new ArrayList<>();

        public Brand(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                marked.addAll(targets(player.m_20182_(), 26, 6));
                // With no targets, the task shows a message and finishes on its first tick.
                if (marked.isEmpty()) {
                    tell("message.dorlelia.no_target");
                    return true;
                }
                for (LivingEntity e : marked) {
                    MeshFx.aura(lv, e, 110, BLUE);
                    MeshFx.beam(lv, 0, eye(), mid(e), 0.12f, 8, CYAN, 1);
                    rings.add(fx(new Model.Halo(lv, 14, 2)));
                }
                sound(player.m_20182_(), SoundEvents.f_11887_, 3, 0.6f);
            }

            for (int i = 0; i < marked.size(); i++) {
                LivingEntity e = marked.get(i);
                // A target that fails m_6084_ has its ring removed and is skipped for the rest of
                // this tick.
                if (!e.m_6084_()) {
                    rings.get(i).remove();
                    continue;
                }
                Vec3 p = e.m_20182_();
                rings.get(i).at(p.m_82520_(0, 0.2, 0), e.m_20205_() + 1.2, UP, t * 0.1, 1);
                if (t % 4 == 0) Fx.send(lv, ParticleTypes.f_123745_, p.f_82479_, p.f_82480_ + 0.2,
                        p.f_82481_, 6, 0.4, 0.1, 0.4, 0.04);
                // Every 10 ticks, each target takes 4+2*power. Half of the value hit returns heals
                // friends within 14 of the player. With power 1 and a returned 6, that is 3
                // healing.
                if (t % 10 == 0) {
                    float d = hit(e, 4f + 2f * power);
                    e.m_20254_(2);
                    AwPhoenix.mend(this, player.m_20182_(), 14, d * 0.5f);
                    MeshFx.beam(lv, 0, mid(e), eye(), 0.06f, 5, CYAN, 1);
                }
            }
            if (t % 20 == 0) sound(player.m_20182_(), SoundEvents.f_12404_, 2, 0.8f);
            // Runs until t reaches 100. The closing bursts use size 2.2, so they take the
            // MeshFx.toon path in blueBurst.
            if (t < 100) return false;

            for (LivingEntity e : marked) {
                if (e.m_6084_()) AwPhoenix.blueBurst(this, mid(e), 2.2f, 10f + 5f * power);
            }
            return true;
        }
    }

    public static class TwinBirds extends AwBase {
        Vec3 origin, goal, sideAxis;
        /**
         * Masked to 27 bits and offset by one, so the two birds get different ids in the same
         * call.
         */
        final int idA = (int) (System.nanoTime() & 0x7FFFFFFL);
        final int idB = idA + 1;

        public TwinBirds(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        // Quadratic Bezier point from a to b with control point c
        static Vec3 bez(Vec3 a, Vec3 c, Vec3 b, double s) {
            // With s above 1 the formula keeps extrapolating past b, which run relies on to let
            // the birds overshoot the goal.
            double u = 1 - s;
            return a.m_82490_(u * u).m_82549_(c.m_82490_(2 * s * u)).m_82549_(b.m_82490_(s * s));
        }

        @Override
        boolean run() {
            if (t == 0) {
                origin = eye();
                LivingEntity e = aimed(50);
                // Aims at the entity's midpoint when aimed finds one within 50. Otherwise it uses
                // aim(45) raised by 1.5.
                goal = e != null ? mid(e) : aim(45).m_82520_(0, 1.5, 0);
                sideAxis = side();
                sound(origin, SoundEvents.f_12232_, 4, 1.0f);
            }
            // Converts ticks to seconds at 20 per second. s is capped at 1.35, so the birds reach
            // the goal at t=20 and stop just past it.
            double time = t / 20.0;
            for (int w = -1; w <= 1; w += 2) {
                // w is -1 and then +1, so the two control points sit 18 to either side of the
                // midpoint and 8 above it. This makes the paths mirror each other.
                Vec3 ctrl = origin.m_165921_(goal, 0.5).m_82549_(sideAxis.m_82490_(w * 18)).m_82520_(0, 8, 0);
                double s = Math.min(1.35, time);
                Vec3 pos = bez(origin, ctrl, goal, s);
                // A point slightly ahead on the curve supplies the heading used for drawing and
                // knockback.
                Vec3 nxt = bez(origin, ctrl, goal, s + 0.03);
                Vec3 dd = nxt.m_82546_(pos).m_82541_();
                MeshFx.bird(lv, w < 0 ? idA : idB, pos, nxt.m_82546_(pos), dd, 4.2f + 0.5f * power, 4, BLUE);
                Fx.send(lv, ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        4, 0.6, 0.3, 0.6, 0.02);
                for (LivingEntity e : foes(pos, 5)) {
                    if (hitOnce.add(e.m_20148_())) {
                        hit(e, 16f + 8f * power);
                        e.m_20254_(5);
                        knock(e, dd.m_82490_(1.3).m_82520_(0, 0.6, 0));
                    }
                }
            }
            // The burst fires when both birds reach s=1 at the goal. The task ends at t=27, the
            // first tick with s at its 1.35 cap.
            if (t == 20) {
                AwPhoenix.blueBurst(this, goal, 6.5f + power, 28f + 14f * power);
                MeshFx.ring(lv, goal, UP, 0.5f, 14f, 0.3f, 10, CYAN);
            }
            return t >= 27;
        }
    }

    public static class Inferno extends AwBase {
        Vec3 center;
        Model.Lotus flower;

        public Inferno(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                center = player.m_20182_();
                sound(center, SoundEvents.f_12404_, 4, 0.5f);
                AwPhoenix.mend(this, center, 16, 8f + 4f * power);
                flower = fx(new Model.Lotus(lv, 14));
            }
            // The lotus widens by 0.35 per tick from 5, and its fourth argument ramps to 1 over
            // the first 10 ticks.
            flower.at(center.m_82520_(0, 0.2, 0), 5 + t * 0.35, Math.min(1.0, t / 10.0), t * 0.04, 1);

            // Five waves, at t=0, 6, 12, 18 and 24. Wave w uses radius 4+5w (4 up to 24) and 8+4w
            // petals (8 up to 24), each ring rotated by 0.3w.
            if (t % 6 == 0 && t <= 24) {
                int wave = t / 6;
                double lift = 4 + wave * 5;
                int petals = 8 + wave * 4;
                for (int i = 0; i < petals; i++) {
                    double ang = i * Math.PI * 2 / petals + wave * 0.3;
                    Vec3 gp = ground(center.f_82479_ + Math.cos(ang) * lift,
                            center.f_82481_ + Math.sin(ang) * lift, center.f_82480_);
                    MeshFx.beam(lv, 0, gp, gp.m_82520_(0, 9 + r.m_188500_() * 5, 0), 1.1f, 8, BLUE, 0);
                    // impact runs only on every fourth petal.
                    if (i % 4 == 0) impact(gp.m_82520_(0, 0.5, 0), 3, 1, BLUE, false);
                    Fx.send(lv, ParticleTypes.f_123745_, gp.f_82479_, gp.f_82480_ + 0.5, gp.f_82481_,
                            6, 0.4, 1.0, 0.4, 0.05);
                    // hitOnce is shared across all waves, so a foe struck by one petal is not
                    // damaged again by later waves.
                    for (LivingEntity e : foes(gp.m_82520_(0, 1.0, 0), 3.6)) {
                        if (hitOnce.add(e.m_20148_())) {
                            hit(e, 18f + 9f * power);
                            e.m_20254_(6);
                            // Knockback points away from center on the horizontal plane only, with
                            // a fixed upward part.
                            knock(e, e.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(1.1).m_82520_(0, 0.9, 0));
                        }
                    }
                }
                MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, (float) lift - 1, (float) lift + 2, 0.35f, 8, CYAN);
                AwPhoenix.mend(this, center, 16, 2f + power);
                sound(center, SoundEvents.f_11874_, 3, 0.6f + wave * 0.1f);
            }
            // Ends two ticks after the last wave.
            return t >= 26;
        }
    }

    public static class Eternal extends AwBase {
        final int id = (int) (System.nanoTime() & 0x7FFFFFFL);
        Vec3 c, pos;
        Model.Halo ring;
        /**
         * Phase lengths in ticks. The bird climbs for RISE, circles for CIRCLE, then dives for
         * DIVE, and the finale fires at t=92.
         */
        static final int RISE = 20, CIRCLE = 60, DIVE = 12;

        public Eternal(ServerLevel lv, LivingEntity me, float pw) { super(lv, me, pw); }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                Vec3 a = aim(60);
                // The centre c is ground() taken at the aimed point's x and z, using its y as the
                // third argument.
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                Big.announce(lv, "message.dorlelia.aw_eternal_phoenix", ChatFormatting.AQUA);
                sound(player.m_20182_(), SoundEvents.f_11894_, 5, 1.6f);
                AwPhoenix.mend(this, player.m_20182_(), 40, 40f);
                ring = fx(new Model.Halo(lv, 14, 2));
                // Friends inside a 40-wide AABB around the player get a MobEffectInstance lasting
                // 600 ticks at amplifier 3.
                for (Entity e : lv.m_45933_(null, new AABB(player.m_20182_(), player.m_20182_()).m_82400_(40)))
                    if (e instanceof LivingEntity le && PhoenixTasks.friend(player, le))
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 3, false, true));
            }
            Vec3 goalPos;
            if (t < RISE) {
                double k = t / (double) RISE;
                // Climbs linearly from 2 above the player. At t=19 the bird is 32.4 above.
                goalPos = player.m_20182_().m_82520_(0, 2 + 32 * k, 0);
            } else if (t < RISE + CIRCLE) {
                // Sweeps 4 pi over 60 ticks, which makes two laps, while the height bobs 30 plus
                // or minus 4 twice per lap.
                double time = (t - RISE) * Math.PI * 4 / CIRCLE;
                double rad = 24f + 3f * power;
                goalPos = c.m_82520_(Math.cos(time) * rad, 30 + Math.sin(time * 2) * 4, Math.sin(time) * rad);
            } else {
                double k = Math.min(1.0, (t - RISE - CIRCLE) / (double) DIVE);
                // low equals the circle's final position (cos of 4 pi is 1, sin is 0), so the dive
                // starts where the circling ends. The k*k easing makes the bird speed up as it
                // falls toward c.
                Vec3 low = c.m_82520_(24f + 3f * power, 30, 0);
                goalPos = low.m_165921_(c.m_82520_(0, 1, 0), k * k);
            }
            ring.at(c.m_82520_(0, 0.5, 0), Math.min(24f + 3f * power, 1 + t * 0.6), UP, t * 0.05, 1);

            // On the first tick there is no previous position, so the bird heads straight up.
            // After that, dv is the movement since the last tick.
            Vec3 dv = pos == null ? new Vec3(0, 1, 0) : goalPos.m_82546_(pos);
            pos = goalPos;
            // When the bird barely moved (squared length below 1e-4), it faces flat() to avoid
            // normalising a near-zero vector.
            Vec3 face = dv.m_82556_() < 1.0e-4 ? flat() : dv.m_82541_();
            MeshFx.bird(lv, id, pos, dv, face, 14f + 2f * power, 4, BLUE);
            Fx.send(lv, ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 3, 1, 3, 0.05);

            // Strikes on every third circling tick, 20 in all from t=21 to t=78. A foe found by
            // nearest within 30 is targeted only on a coin flip; otherwise a Gaussian-scattered
            // ground point near c is used.
            if (t >= RISE && t < RISE + CIRCLE && t % 3 == 0) {
                LivingEntity e = nearest(c, 30, null);
                Vec3 tp = e != null && r.m_188499_() ? e.m_20182_()
                        : ground(c.f_82479_ + r.m_188583_() * 14, c.f_82481_ + r.m_188583_() * 14, c.f_82480_);
                MeshFx.beam(lv, 0, pos, tp, 0.4f, 4, CYAN, 1);
                AwPhoenix.blueBurst(this, tp.m_82520_(0, 0.5, 0), 3.6f, 10f + 5f * power);
            }
            if (t % 10 == 0) sound(pos, SoundEvents.f_12230_, 6, 0.5f);

            if (t < RISE + CIRCLE + DIVE) return false;
            ultimate(c.m_82520_(0, 2, 0), 18f + 3f * power, 1, BLUE);
            MeshFx.shock(lv, c, 1f, 50f, 20, CYAN);
            MeshFx.ring(lv, c.m_82520_(0, 0.5, 0), UP, 1f, 40f, 0.2f, 20, 0xFFFFFFFF);
            Gfx.flash(lv, c.m_82520_(0, 3, 0), 14, 0xA0E0FF);
            Big.shakeAll(lv, c, 140, 12f, 30);
            sound(c, SoundEvents.f_11913_, 12, 0.5f);
            sound(c, SoundEvents.f_11894_, 8, 1.4f);
            // Finale damage of 80+40*power reaches foes within 34+5*power of c. Knockback goes
            // outward from c.
            for (LivingEntity e : foes(c, 34f + 5f * power)) {
                hit(e, 80f + 40f * power);
                e.m_20254_(10);
                knock(e, mid(e).m_82546_(c).m_82541_().m_82490_(2.4).m_82520_(0, 1.2, 0));
            }
            AwPhoenix.mend(this, c, 40, 30f);
            // The Shockwave is queued as a separate task, so it outlives this one, which returns
            // true on this tick.
            QuakeTasks.add(new Shockwave(lv, player, c, 10, 50, 1.1f));
            return true;
        }
    }
}
