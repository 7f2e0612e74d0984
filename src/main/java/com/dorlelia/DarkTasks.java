/*
 * Dark-element spell effects, each a subclass of FTask whose run method reads t to pick its phase
 * and returns true once its end condition holds. BlackHole and Wave remove ground through
 * swallowBlock, which stores each non-liquid state in the static per-caster SWALLOWED queue.
 * Liberation takes that queue out of the map and fires the states back out, falling back to a
 * random kit when it is empty. So casting order matters: digging fills a caster's store and
 * Liberation empties it. The BLACK and VOID particles and darken are shared by every task here.
 */
package com.dorlelia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DarkTasks {
    static final ParticleOptions BLACK = FTask.dust(0.05F, 0f, 0.08F, 4.0F);
    static final ParticleOptions VOID = FTask.dust(0.25F, 0.05F, 0.4F, 2.5F);

    /** Blocks swallowed per caster (at most 600), released again by Liberation. */
    static final Map<UUID, ArrayDeque<BlockState>> SWALLOWED = new HashMap<>();

    /**
     * Creates the caster's queue on first use, keyed by their UUID; once it holds 600 states
     * further ones are dropped silently, so one Liberation fires at most 600 stored blocks.
     */
    static void swallow(LivingEntity who, BlockState state) {
        ArrayDeque<BlockState> q = SWALLOWED.computeIfAbsent(who.m_20148_(), u -> new ArrayDeque<>());
        if (q.size() < 600) q.add(state);
    }

    /** Removes one block; liquids just vanish, anything else goes into the caster's store. False = skip (air/unbreakable/budget). */
    static boolean swallowBlock(FTask t, BlockPos p) {
        // Every removal, liquid or not, costs one unit of t.budget, so a task with budget 3
        // removes at most three blocks across all its calls.
        BlockState s = t.lv.m_8055_(p);
        if (s.m_60795_() || !Fx.breakable(t.lv, p, s) || t.budget <= 0) return false;
        // A LiquidBlock whose fluid check passes is cleared without being stored, so Liberation
        // never fires fluids back.
        if (!s.m_60819_().m_76178_() && s.m_60734_() instanceof LiquidBlock) {
            t.lv.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            t.budget--; return true;
        }
        // The state was read before the position is overwritten, and it is filed under t.player,
        // the task's caster.
        swallow(t.player, s);
        t.lv.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        t.budget--;
        return true;
    }

    /**
     * Seconds become durations at 20 per second, so darken(v, 6) gives both effects 120; the first
     * uses amplifier 0, the second amplifier 2.
     */
    static void darken(LivingEntity v, int secs) {
        v.m_7292_(new MobEffectInstance(MobEffects.f_216964_, secs * 20, 0));
        v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, secs * 20, 2));
    }

    /** Dark Gravitation: a black beam down a seen line — sucks targets in, then crushes them. */
    public static class Kurouzu extends FTask {
        public Kurouzu(ServerLevel l, LivingEntity p, float x) { super(l, p, x); }
        /**
         * Filled once at t == 4 and never pruned; entities that fail the m_6084_ check are only
         * skipped in the pull loop.
         */
        final List<Entity> caught = new ArrayList<>();

        @Override
        boolean run() {
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            Vec3 hand = eye.m_82549_(look.m_82490_(1.6));
            // Power 0 reaches 30 blocks, power 1 reaches 45.
            double range = 30 + 15 * power;

            if (t == 0) {
                sound(hand, SoundEvents.f_215772_, 4f, 0.5f);
                sound(hand, SoundEvents.f_215750_, 3f, 0.5f);
            }
            /* line out to max range over the wind-up */
            if (t < 4) {
                // Eight jittered strands reach range*(t+1)/4, so with range 45 they extend to
                // 11.25, 22.5, 33.75 and 45 over t = 0 to 3; returning false holds off capture.
                for (int i = 0; i < 8; i++) {
                    Vec3 tip = hand.m_82549_(look.m_82520_((r.m_188500_() - 0.5) * 0.5, (r.m_188500_() - 0.5) * 0.4, (r.m_188500_() - 0.5) * 0.5)
                        .m_82541_().m_82490_(range * (t + 1) / 4.0));
                    line(hand, tip, 0.8, i % 2 == 0 ? BLACK : VOID, 0.2);
                }
                return false;
            }

            /* tick 4: capture targets along the gaze */
            if (t == 4) {
                // Keeps entities whose mid-height lies within range of the eye and whose
                // normalised offset scores at least 0.75 against look, a cone around the gaze;
                // each is hit once for 8 + 8*power and darkened for 6 seconds.
                for (Entity e : lv.m_45933_(player, player.m_20191_().m_82400_(range))) {
                    Vec3 d = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(eye);
                    if (d.m_82553_() > range) continue;
                    if (d.m_82541_().m_82526_(look) < 0.75) continue; /* not center-ish */
                    caught.add(e);
                    if (e instanceof LivingEntity v) { v.m_6469_(src(), 8 + 8 * power); darken(v, 6); }
                }
            }
            /* pull them to the hand; near them = crush */
            for (Entity e : caught) {
                if (!e.m_6084_()) continue;
                Vec3 toHand = hand.m_82546_(e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0));
                double dist = toHand.m_82553_();
                // Far targets move at 0.6 + 0.15*dist, capped at 2.5: dist 10 gives 2.1, dist 13
                // would give 2.55 and is capped.
                if (dist > 2.5) e.m_20256_(toHand.m_82541_().m_82490_(Math.min(2.5, 0.6 + dist * 0.15)));
                else {
                    // Within 2.5 of the hand a target is held still and takes 3 + 3*power whenever
                    // t is divisible by 5.
                    e.m_20256_(Vec3.f_82478_);
                    if (t % 5 == 0 && e instanceof LivingEntity v) v.m_6469_(src(), 3 + 3 * power);
                }
                e.f_19864_ = true; e.f_19789_ = 0;
                line(hand, e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0), 0.6, BLACK, 0.15);
            }
            ball(hand, 1.0, 12, BLACK, 0); /* gravitation core */
            // Pulling runs on every call from t = 4 through t = 30, 27 calls in all.
            return t >= 30;
        }
    }

    /** Black Star: a vortex at your feet that strips the terrain. */
    public static class BlackHole extends FTask {
        public BlackHole(ServerLevel l, LivingEntity p, float x) {
            super(l, p, x);
            // c is fixed where the caster stood at cast time; x = 0.5 gives maxR 23 and depth 2, x
            // = 1 gives maxR 32 and depth 3.
            c = p.m_20182_(); maxR = 14 + 18 * x; depth = 1 + (int) (2 * x);
        }
        final Vec3 c;
        double rad = 1, maxR;
        final int depth;

        @Override
        boolean run() {
            if (t == 0) { sound(c, SoundEvents.f_215750_, 5f, 0.4f); sound(c, SoundEvents.f_215762_, 6f, 0.5f); }
            /* eat the ground in expanding rings */
            double grow = Math.min(maxR, rad + 1.2);
            if (rad < maxR) {
                int x0 = (int) Math.ceil(grow);
                for (int dx = -x0; dx <= x0; dx++) for (int dz = -x0; dz <= x0; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Cells closer than 1.5 to the centre are never dug.
                    if (d < rad || d >= grow || d < 1.5) continue;
                    int bx = (int) Math.floor(c.f_82479_) + dx, bz = (int) Math.floor(c.f_82481_) + dz;
                    int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;
                    // Columns whose surface lies more than 10 above or below c are skipped;
                    // otherwise up to depth blocks go, top first, each limited by swallowBlock's
                    // budget.
                    if (Math.abs(top - c.f_82480_) > 10) continue;
                    for (int k = 0; k < depth; k++) swallowBlock(this, new BlockPos(bx, top - k, bz));
                    if (r.m_188501_() < 0.25f)
                        Fx.send(lv, r.m_188499_() ? BLACK : ParticleTypes.f_123765_,
                            bx + 0.5, top + 0.6, bz + 0.5, 1, 0.3, 0.1, 0.3, 0.02);
                }
                // Starting from rad 1, maxR 23 is reached after 19 calls, 22/1.2 rounded up.
                rad = grow;
            }
            /* the swirl on the new surface */
            for (int i = 0; i < (int) (rad * 8); i++) {
                double ang = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * rad;
                double px = c.f_82479_ + Math.cos(ang) * rr, pz = c.f_82481_ + Math.sin(ang) * rr;
                Fx.send(lv, BLACK, px, surface(px, pz, c.f_82480_) + 1.1, pz, 1, 0.1, 0, 0.1, 0);
            }
            /* suck and crush */
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(rad, 8, rad))) {
                Vec3 d = c.m_82546_(e.m_20182_());
                e.m_20256_(e.m_20184_().m_82490_(0.5).m_82549_(d.m_82541_().m_82490_(0.25)).m_82520_(0, -0.15, 0));
                e.f_19864_ = true;
                if (t % 5 == 0 && e instanceof LivingEntity v) { v.m_6469_(src(), 3 + 4 * power); darken(v, 4); }
            }
            if (t % 8 == 0) sound(c, SoundEvents.f_215762_, 5f, 0.4f);
            // Both the full radius and t past maxR + 30 are needed, so maxR 23 keeps pulling until
            // t = 54.
            return rad >= maxR && t > maxR + 30;
        }
    }

    /** Liberation: the swallowed blocks, fired back out along the gaze. */
    public static class Liberation extends FTask {
        public Liberation(ServerLevel l, LivingEntity p, float x) {
            super(l, p, x);
            // Removing the store means the same blocks are fired only once, and the next digging
            // cast starts an empty queue.
            ArrayDeque<BlockState> q = SWALLOWED.remove(p.m_20148_());
            if (q == null || q.isEmpty()) {                 /* nothing eaten: a fallback volley of common blocks */
                q = new ArrayDeque<>();
                BlockState[] kit = { Blocks.f_50069_.m_49966_(), Blocks.f_50652_.m_49966_(),
                                     Blocks.f_50493_.m_49966_(), Blocks.f_152550_.m_49966_(), Blocks.f_50080_.m_49966_() };
                // x = 0.5 gives 160 random picks from the five states in kit.
                for (int i = 0; i < 120 + (int) (80 * x); i++) q.add(kit[r.m_188503_(kit.length)]);
            }
            stock = q;
        }
        final ArrayDeque<BlockState> stock;

        @Override
        boolean run() {
            Vec3 look = player.m_20154_();
            // right and up are built from look and the world vertical, placing the mouth 4 ahead
            // of and 2 above the eye.
            Vec3 right = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3 up = right.m_82537_(look).m_82541_();
            Vec3 mouth = player.m_146892_().m_82549_(look.m_82490_(4)).m_82549_(up.m_82490_(2));

            if (t == 0) { sound(mouth, SoundEvents.f_11860_, 3f, 0.6f); sound(mouth, SoundEvents.f_215771_, 4f, 0.4f); }
            /* the dark orb gathers */
            for (int i = 0; i < 30; i++) {
                double ang = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * 3.5;
                Vec3 p = mouth.m_82549_(right.m_82490_(Math.cos(ang) * rr)).m_82549_(up.m_82490_(Math.sin(ang) * rr));
                Fx.send(lv, i % 3 == 0 ? ParticleTypes.f_123789_ : BLACK, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
            // A block is polled only after launch returns non-null; a null result ends this call
            // and leaves that block at the head of the queue.
            for (int i = 0; i < 12 && !stock.isEmpty(); i++) {
                BlockState s = stock.peek();
                Vec3 sp = mouth.m_82549_(right.m_82490_((r.m_188500_() - 0.5) * 5)).m_82549_(up.m_82490_((r.m_188500_() - 0.5) * 5));
                Vec3 vel = look.m_82490_(1.8 + r.m_188500_() * 1.2 + power).m_82520_((r.m_188500_() - 0.5) * 0.4, 0.15 + r.m_188500_() * 0.3, (r.m_188500_() - 0.5) * 0.4);
                if (launch(sp, s, vel, true) != null) stock.poll();
                else break;
            }
            if (t % 3 == 0) sound(mouth, SoundEvents.f_12558_, 3f, 0.5f);
            // A full store of 600 needs 50 calls at 12 each, inside the t > 60 limit; anything
            // left then ends with the task, since the queue is no longer in SWALLOWED.
            return stock.isEmpty() || t > 60;
        }
    }

    /** Drain: an expanding dome; at full size it cleanses, darkens and hurts everything inside and seals power holders. */
    public static class Drain extends FTask {
        public Drain(ServerLevel l, LivingEntity p, float x) { super(l, p, x); }

        @Override
        boolean run() {
            Vec3 c = this.player.m_20182_().m_82520_(0, 1, 0);
            // The drawn size 3 + 3t grows by 3 per call until it reaches radius: power 1 gives 30,
            // reached at t = 9.
            double radius = 20 + 10 * power;
            // identityHashCode(this) keeps one dome id per Drain instance across calls.
            MeshFx.dome(lv, System.identityHashCode(this), c, (float) Math.min(radius, 3 + t * 3), 10, 0xFF5A1A90, 0);
            sphere(c, Math.min(radius, 3 + t * 3), (int) (Math.min(radius, 3 + t * 3) * 4), t % 2 == 0 ? BLACK : VOID);
            if (t == 0) { sound(c, SoundEvents.f_215771_, 5f, 0.3f); sound(c, SoundEvents.f_215750_, 5f, 0.3f); }
            // Before full size a call only draws; the effects below run on a single call, after
            // which true is returned.
            if (Math.min(radius, 3 + t * 3) < radius) return false;

            long now = lv.m_46467_();
            for (Entity e : lv.m_45933_(this.player, new AABB(c, c).m_82400_(radius))) {
                // The box query is square, so the squared-distance test trims it to the sphere.
                if (!(e instanceof LivingEntity v) || e.m_20238_(c) > radius * radius) continue;
                v.m_21219_();
                darken(v, 10);
                v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2));
                v.m_6469_(src(), 6 + 6 * power);
                if (v instanceof Player dp && DorleLia.hasPower(dp)) {
                    /* sealed for 200 ticks */
                    dp.getPersistentData().m_128356_("dorlelia_sealed_until", now + 200);
                    dp.m_5661_(Component.m_237115_("message.dorlelia.sealed")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
                }
            }
            Fx.shake(lv, c, radius + 10, 4f, 12);
            return true;
        }
    }

    /** Wave: a straight trench dug along a direction; everything at its end is thrown upward. */
    public static class Wave extends FTask {
        public Wave(ServerLevel l, LivingEntity p, Vec3 along, float x) {
            // side is (-z, 0, x) of along, horizontal and at right angles to along's horizontal
            // part, so w steps across the trench.
            super(l, p, x); dir = along; side = new Vec3(-along.f_82481_, 0, along.f_82479_);
            start = p.m_20182_().m_82549_(along.m_82490_(3));
            // x = 0 gives half 6 (13 columns wide) and length 40; x = 1 gives half 12 (25 wide)
            // and length 70.
            half = 6 + (int) (6 * x); len = 40 + 30 * x;
        }
        final Vec3 start, dir, side;
        final int half;
        final double len;
        double s = 0;

        @Override
        boolean run() {
            if (t == 0) { sound(start, SoundEvents.f_215750_, 5f, 0.3f); sound(start, SoundEvents.f_215769_, 4f, 0.6f); }
            // s grows 3 per call, so length 40 finishes on the 14th call, when s reaches 42.
            for (int i = 0; i < 2; i++) {               /* extend the trench two steps a tick */
                Vec3 col = start.m_82549_(dir.m_82490_(s));
                for (int w = -half; w <= half; w++) {
                    Vec3 p = col.m_82549_(side.m_82490_(w));
                    int top = surface(p.f_82479_, p.f_82481_, start.f_82480_);
                    for (int k = 0; k < 2; k++)         /* 2-deep gash */
                        swallowBlock(this, new BlockPos((int) Math.floor(p.f_82479_), top - k, (int) Math.floor(p.f_82481_)));
                    /* particle wall, tallest at the centre line */
                    double wall = 5 * (1 - Math.abs(w) / (double) (half + 1));
                    for (double wy = 0; wy < wall; wy += 1.2)
                        Fx.send(lv, wy > wall - 1.3 ? VOID : BLACK, p.f_82479_, top + 1 + wy, p.f_82481_, 1, 0.2, 0.2, 0.2, 0);
                }
                /* strike the just-opened column and push along the trench */
                hit(col.m_82520_(0, 1, 0), half + 1, 4 + 6 * power, dir.m_82490_(0.9).m_82520_(0, -0.2, 0), 0);
                s += 1.5;
            }
            if (t % 4 == 0) sound(start.m_82549_(dir.m_82490_(s)), SoundEvents.f_215762_, 5f, 0.5f);
            if (s >= len) {
                // len rather than s is used, so the burst sits at the nominal end though s
                // overshoots.
                Vec3 end = start.m_82549_(dir.m_82490_(len));
                for (Entity e : lv.m_45933_(player, new AABB(end, end).m_82377_(half + 4, 8, half + 4))) {
                    e.m_20334_(0, 1.6, 0); e.f_19864_ = true;   /* launch everything at the end upward */
                }
                ball(end.m_82520_(0, 2, 0), 5, 120, BLACK, 0.05);
                return true;
            }
            return false;
        }
    }

    /** Black World: a growing black sphere above the target that drags in entities and ground, then detonates. */
    public static class BlackWorld extends FTask {
        public BlackWorld(ServerLevel l, LivingEntity p, Vec3 at, float x) {
            // The centre sits 14 blocks above the given point for the whole effect.
            super(l, p, x); c = at.m_82520_(0, 14, 0);
        }
        final Vec3 c;
        /**
         * Built on the first call and reused; holeM.at receives the current size each call.
         */
        Model.Orb holeM;
        final List<FallingBlockEntity> sucked = new ArrayList<>();
        @Override
        boolean run() {
            double rad = 11 + 3 * power;
            // With power 1, rad is 14: t 0–29 grows linearly (7 at t = 14), t 30–149 holds rad,
            // then rad*(160-t)/10 shrinks it to a 0.5 floor; at t 152 it is 0.8*rad.
            double cur = t < 30 ? rad * (t + 1) / 30.0 : t < 150 ? rad : Math.max(0.5, rad * (160 - t) / 10.0);
            if (t == 0) {
                for (ServerPlayer sp : lv.m_6907_()) {
                    sp.m_5661_(Component.m_237115_("message.dorlelia.blackworld")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
                }
                sound(c, SoundEvents.f_215772_, 10f, 0.3f);
            }
            /* the hole model */
            if (holeM == null) holeM = fx(new Model.Orb(lv, c, Blocks.f_50505_.m_49966_(), false, Blocks.f_50210_.m_49966_(), true, 1.22F));
            holeM.at(c, cur, -t * 0.10f, t == 0 ? 0 : 1);
            sphere(c, cur, (int) (cur * 8), BLACK);
            ball(c, cur * 0.9, 30, ParticleTypes.f_123765_, 0.01);
            sphere(c, cur + 1.5, (int) (cur * 8), VOID);   /* outer shell */
            for (int i = 0; i < 6; i++) {
                double a = t * 0.3 + i * Math.PI / 3, rr = cur + 6 + (i % 3) * 5;
                Fx.send(lv, ParticleTypes.f_123789_, c.f_82479_ + Math.cos(a) * rr, c.f_82480_ + (i - 3) * 0.6,
                    c.f_82481_ + Math.sin(a) * rr, 4, 0.5, 0.5, 0.5, 0.1);
            }
            if (t % 10 == 0) { sound(c, SoundEvents.f_215762_, 10f, 0.3f); Fx.shake(lv, c, 140, 3f, 12); }
            if (t >= 30 && t < 150) {
                // budget is reset to 3000 on every call in this phase rather than drawn down
                // across calls.
                budget = 3000;
                /* pull every entity except falling blocks within 90 blocks toward the centre */
                for (Entity e : lv.m_45933_(this.player, new AABB(c, c).m_82400_(90))) {
                    if (e instanceof FallingBlockEntity) continue;
                    Vec3 d = c.m_82546_(e.m_20182_()); double dl = d.m_82553_();
                    if (dl > 90) continue;
                    // Keeps 0.7 of the old velocity and adds 0.35 + 0.9*(1 - dl/90) toward c: 1.25
                    // at the centre, 0.8 at 45, 0.35 at 90.
                    e.m_20256_(e.m_20184_().m_82490_(0.7).m_82549_(d.m_82541_().m_82490_(0.35 + 0.9 * (1 - dl / 90))));
                    e.f_19864_ = true; e.f_19789_ = 0;
                    if (dl < cur + 2 && t % 5 == 0 && e instanceof LivingEntity v) { v.m_6469_(src(), 8 + 6 * power); darken(v, 5); }
                }
                /* tear up surface blocks as falling-block debris and track them */
                for (int i = 0; i < 40; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rr = 4 + Math.sqrt(r.m_188500_()) * 45;
                    int sx = (int) Math.floor(c.f_82479_ + Math.cos(a) * rr);
                    int sz = (int) Math.floor(c.f_82481_ + Math.sin(a) * rr);
                    int sy = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz) - 1;
                    BlockPos sp = new BlockPos(sx, sy, sz);
                    /* toward the centre with some extra lift */
                    Vec3 pull = c.m_82546_(Vec3.m_82512_(sp)).m_82541_().m_82490_(1.6).m_82520_(0, 0.5, 0);
                    if (Fx.debrisThisTick < 90 && Fx.debris(lv, sp, pull)) {
                        // Fx.debris returns only a boolean, so the new entity is found by a
                        // 0.6-inflated box at the spot and the first match tracked.
                        List<FallingBlockEntity> made = lv.m_45976_(FallingBlockEntity.class, new AABB(sp).m_82400_(0.6));
                        if (!made.isEmpty()) sucked.add(made.get(0));
                    }
                }
                Iterator<FallingBlockEntity> it = sucked.iterator();
                while (it.hasNext()) {
                    FallingBlockEntity fb = it.next();
                    if (!fb.m_6084_()) { it.remove(); continue; }
                    Vec3 d = c.m_82546_(fb.m_20182_());
                    // Tracked debris inside cur + 1.5 ends here; the rest gets a fixed 1.4 toward
                    // c each call.
                    if (d.m_82553_() < cur + 1.5) {                /* reached the sphere: consumed */
                        Fx.send(lv, ParticleTypes.f_123765_, fb.m_20185_(), fb.m_20186_(), fb.m_20189_(), 4, 0.3, 0.3, 0.3, 0.05);
                        fb.m_146870_(); it.remove(); continue;
                    }
                    fb.m_20256_(d.m_82541_().m_82490_(1.4)); fb.m_20242_(true);
                    fb.f_19864_ = true;
                }
                /* carve around the centre, growing over time */
                carve(c, cur + 2 + (t - 30) * 0.08, 0, 0, 0, null);
            }
            // Runs once, inside the shrink phase, discarding tracked debris before the blast.
            if (t == 152) {            /* clear the debris, then detonate */
                for (FallingBlockEntity fb : sucked) if (fb.m_6084_()) fb.m_146870_();
                sucked.clear();
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 2, 2, 2, 0);
                ball(c, 25, 400, BLACK, 0.3);
                sound(c, SoundEvents.f_215771_, 12f, 0.2f); sound(c, SoundEvents.f_11913_, 12f, 0.3f);
                blast(c, 50, 40 + 40 * power, 3.5, 1.4, 0);
                /* ripple rings heading out */
                for (int i = 1; i <= 5; i++) Fx.dustRing(lv, c, new Vec3(0, 1, 0), i * 9, i * 40, BLACK);
                // 40000 is 200 squared, the squared form Drain also compares against.
                for (ServerPlayer sp : lv.m_6907_())
                    if (sp.m_20238_(c) < 40000) Net.shake(sp, 16f, 35);
            }
            // At t = 160 cur has reached its 0.5 floor.
            return t >= 160;
        }

        /**
         * Repeats the t == 152 discard for whatever is still tracked when cleanup runs; after t ==
         * 152 the list is already empty.
         */
        @Override
        void cleanup() {
            /* discard any debris still held */
            for (FallingBlockEntity fb : sucked) if (fb.m_6084_()) fb.m_146870_();
            sucked.clear();
            super.cleanup();
        }
    }
}
