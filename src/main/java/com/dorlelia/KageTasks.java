/*
 * Runs a set of player ability tasks, each a nested FTask subclass whose run() returns false while
 * work remains and true once it has finished its last step. Steal and Army do all their work in
 * one call. Bats, Asgard, Spikes and Doppel branch on t to set up, animate and finish across many
 * calls. The shared helpers tie them together: blind follows most hits, and army raises shadow
 * summons whose ids come first from the soul list that Steal adds to.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class KageTasks {

    static final ParticleOptions INK = FTask.dust(0.08F, 0.00F, 0.12F, 3.0F);
    static final ParticleOptions VIOLET = FTask.dust(0.45F, 0.10F, 0.80F, 2.0F);
    /**
     * Colour value passed to all three MeshFx.shock calls in this file.
     */
    static final int DUSK = 0xFF5A1A90;

    /**
     * Applies two effects at amplifier 0, with the second lasting half as long as the first;
     * blind(le, 3) gives 60 and 30 ticks at 20 ticks per second.
     */
    static void blind(LivingEntity v, int sec) {
        v.m_7292_(new MobEffectInstance(MobEffects.f_216964_, sec * 20, 0, false, true));
        v.m_7292_(new MobEffectInstance(MobEffects.f_19610_, sec * 10, 0, false, true));
    }

    /**
     * Spreads n summons around a ring about c, each at a jittered angle and a radius of 3 to 6
     * snapped to the ground, and raises each for ttl. It returns n whatever Shadows.raise does
     * with each one.
     */
    static int army(FTask t, Vec3 c, int n, int ttl) {
        List<String> pool = Shadows.souls(t.player);
        // Seeding from r keeps the shuffle tied to the task's own random source, so soul order
        // varies between casts.
        Collections.shuffle(pool, new java.util.Random(t.r.m_188505_()));
        for (int i = 0; i < n; i++) {
            // The base angles split the circle evenly, for example 45 degrees apart when n is 8,
            // plus up to 0.4 radians of jitter.
            double a = i * Math.PI * 2 / n + t.r.m_188500_() * 0.4;
            double rad = 3 + t.r.m_188500_() * 3;
            Vec3 at = Big.ground(t.lv, c.f_82479_ + Math.cos(a) * rad, c.f_82481_ + Math.sin(a) * rad, c.f_82480_).m_82520_(0, 0.1, 0);
            // Once the soul ids run out, every third slot gets a skeleton and the rest get
            // zombies; with 2 souls and n of 6, slots 2 and 5 are skeletons and slots 3 and 4 are
            // zombies.
            String id = i < pool.size() ? pool.get(i)
                    : (i % 3 == 2 ? "minecraft:skeleton" : "minecraft:zombie");
            Shadows.raise(t.lv, t.player, id, at, ttl);
        }
        return n;
    }

    /**
     * Flies 14 bats, each along its own curve from near the player to near target, and strikes
     * where each one lands.
     */
    public static class Bats extends FTask {
        Model.Bats b; final Vec3 target; final int n = 14;
        /**
         * Per-bat arrays indexed by bat number: start, control point, end, flight length, and
         * whether the bat has landed.
         */
        final Vec3[] from = new Vec3[n], ctl = new Vec3[n], to = new Vec3[n];
        final int[] dur = new int[n]; final boolean[] done = new boolean[n];

        public Bats(ServerLevel lv, LivingEntity p, Vec3 target, float pow) { super(lv, p, pow); this.target = target; }
        boolean persistent() { return true; }

        boolean run() {
            // Setup runs only when t is 0. Starts scatter up to 1 block sideways and 1.5 up around
            // a point above the player, ends scatter up to 4 sideways and 1 to 3 up around target,
            // and each control point is lifted 6 to 16 above the midpoint so the paths arc.
            if (t == 0) {
                b = fx(new Model.Bats(lv, n));
                Vec3 s = player.m_20182_().m_82520_(0, 1.5, 0);
                for (int i = 0; i < n; i++) {
                    from[i] = s.m_82520_((r.m_188500_() - .5) * 2, r.m_188500_() * 1.5, (r.m_188500_() - .5) * 2);
                    to[i] = target.m_82520_((r.m_188500_() - .5) * 8, 1 + r.m_188500_() * 2, (r.m_188500_() - .5) * 8);
                    ctl[i] = from[i].m_165921_(to[i], 0.5).m_82520_((r.m_188500_() - .5) * 20, 6 + r.m_188500_() * 10, (r.m_188500_() - .5) * 20);
                    // Each bat's flight takes 14 to 23 calls.
                    dur[i] = 14 + r.m_188503_(10);
                }
                sound(s, SoundEvents.f_11735_, 4, 0.6f);
                sound(s, SoundEvents.f_12227_, 4, 0.5f);
            }
            boolean any = false;
            for (int i = 0; i < n; i++) {
                if (done[i]) continue; any = true;
                // Progress reaches 1 on the last call of the bat's flight; for dur 20 it is 0.05
                // when t is 0 and 1 when t is 19.
                double u = Math.min(1.0, (t + 1.0) / dur[i]);
                Vec3 cur = DokuTasks.bez(from[i], ctl[i], to[i], u);
                // The point sampled 0.05 ahead gives the heading for b.at. At the end it is
                // clamped to the same point, so the heading there is zero.
                Vec3 nx = DokuTasks.bez(from[i], ctl[i], to[i], Math.min(1.0, u + 0.05));
                b.at(i, cur, nx.m_82546_(cur), 1.6 + i * 0.01, 1);
                // Marking the bat done means it strikes only once. It is then shrunk almost to
                // nothing, and every living entity the query returns within 2.5 of it is damaged
                // and blinded.
                if (u >= 1) {
                    done[i] = true;
                    b.at(i, cur, nx.m_82546_(cur), 0.01, 1);
                    Fx.send(lv, ParticleTypes.f_123765_, cur.f_82479_, cur.f_82480_, cur.f_82481_, 10, .4, .4, .4, .1);
                    for (var e : lv.m_45933_(player, new AABB(cur, cur).m_82400_(2.5)))
                        if (e instanceof LivingEntity le) { Big.dmg(this, le, 9 + 5 * power); blind(le, 3); }
                    if (i % 3 == 0) sound(cur, SoundEvents.f_11733_, 2, 0.6f);
                }
            }
            // The task ends on the first pass that finds every bat already landed, one call after
            // the last arrival.
            return !any;
        }
    }

    public static class Steal extends FTask {
        public Steal(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }

        boolean run() {
            // Picks the living entity the player aims at within 36; with no target, a puff of INK
            // appears 4 blocks ahead and the task ends.
            LivingEntity v = Big.lookTarget(lv, player, 36); Vec3 eye = player.m_146892_();
            if (v == null) { p(INK, eye.m_82549_(player.m_20154_().m_82490_(4)), 20, 1, 0.05); return true; }
            Vec3 c = v.m_20182_(); sound(c, SoundEvents.f_12344_, 6, 0.5f); sound(c, SoundEvents.f_215750_, 4, 0.7f);
            MeshFx.bolt(lv, c.m_82520_(0, v.m_20206_() / 2, 0), eye.m_82520_(0, -0.4, 0), 0.2f, 8, 0xFF050008);
            MeshFx.slash(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), Big.flat(player), 2.2f, 2, 8);
            // Damage is 35 percent of m_21233_, clamped to between 20 and 250; a value of 100
            // gives 35, 40 gives 20 and 1000 gives 250.
            float dmg = Math.max(20f, Math.min(250f, v.m_21233_() * 0.35f));
            v.m_6469_(lv.m_269111_().m_269425_(), dmg);
            // Both effects run for 600 ticks, and blind adds 15 seconds more.
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 2));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600, 1));
            blind(v, 15);
            // Players and Mahoraga are never captured. Any other target is added to the player's
            // souls and raised as a summon 3 blocks ahead of the player for 1200 ticks, with a
            // null id if its type has no registry key.
            if (!(v instanceof Player) && !(v instanceof Mahoraga)) {
                Shadows.addSoul(player, v);
                ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(v.m_6095_());
                Vec3 at = Big.ground(lv, player.m_20185_() + Big.flat(player).f_82479_ * 3, player.m_20189_() + Big.flat(player).f_82481_ * 3, player.m_20186_()).m_82520_(0, 0.1, 0);
                Shadows.raise(lv, player, rl == null ? null : rl.toString(), at, 1200);
            }
            return true;
        }
    }

    public static class Army extends FTask {
        public Army(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }

        boolean run() {
            Vec3 c = player.m_20182_();
            sound(c, SoundEvents.f_12554_, 6, 0.5f); sound(c, SoundEvents.f_215750_, 6, 0.5f);
            MeshFx.shock(lv, c, 1, 14, 18, DUSK);
            // The summon count grows with power but is capped at 10; power 1.5 gives 9.
            army(this, c, Math.min(10, 6 + (int) (power * 2)), 1200);
            return true;
        }
    }

    /**
     * Charges for 30 calls, bursts once at t of 30, and then holds the enlarged form until t
     * reaches 30 plus dur or the player fails m_6084_.
     */
    public static class Asgard extends FTask {
        final int dur = 600;
        public Asgard(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }

        boolean run() {
            Vec3 c = player.m_20182_();
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.shadows_asgard", ChatFormatting.DARK_PURPLE);
                lv.m_8615_(18000L);
                sound(c, SoundEvents.f_12563_, 16, 0.4f); sound(c, SoundEvents.f_215781_, 16, 0.5f);
            }
            // During the charge, each call sends 20 particles from 20 to 50 blocks out, aimed at a
            // point 2 above the player, and every fifth call drops a bolt onto the player.
            if (t < 30) {
                for (int i = 0; i < 20; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rad = 20 + r.m_188500_() * 30;
                    Vec3 s = c.m_82520_(Math.cos(a) * rad, r.m_188500_() * 10, Math.sin(a) * rad);
                    Vec3 d = c.m_82520_(0, 2, 0).m_82546_(s).m_82541_().m_82490_(1.8);
                    Fx.send(lv, ParticleTypes.f_123765_, s.f_82479_, s.f_82480_, s.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1);
                }
                if (t % 5 == 0) MeshFx.bolt(lv, c.m_82520_(0, 30, 0), c.m_82520_(0, 1, 0), 0.5f, 6, 0xFF06000A);
                return false;
            }
            // The burst scales the player up, starts the form, and adds effects that last dur. It
            // then shakes nearby players, drops ten bolts at random ground points 10 to 50 away,
            // and deals blast damage, a crater and a shockwave.
            if (t == 30) {
                NikaTasks.scale(player, 5);
                Forms.start(player, this, 5, 1);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 5, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 3, false, false));
                for (var pl : lv.m_6907_()) if (pl.m_20238_(c) < 90000) Net.shake(pl, 18, 50);
                MeshFx.shock(lv, c, 2, 70, 30, DUSK);
                for (int i = 0; i < 10; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rad = 10 + r.m_188500_() * 40;
                    Vec3 s = Big.ground(lv, c.f_82479_ + Math.cos(a) * rad, c.f_82481_ + Math.sin(a) * rad, c.f_82480_);
                    MeshFx.bolt(lv, s.m_82520_(0, 40, 0), s, 0.6f, 8, 0xFF06000A);
                }
                blast(c, 25, 150 + 50 * power, 4, 1.5, 0);
                QuakeTasks.add(new Big.Crater(lv, player, c, 20, 6, 10, 0.06f, Blocks.f_50730_.m_49966_(), 0));
                QuakeTasks.add(new Shockwave(lv, player, c, 22, 120, 1.2f));
                // Summon count is 8 plus half the soul count, capped at 16; 10 souls give 13.
                army(this, c, Math.min(16, 8 + Shadows.souls(player).size() / 2), 1200);
                sound(c, SoundEvents.f_11913_, 16, 0.4f);
            }
            if (t > 30 && t % 10 == 0) Fx.send(lv, ParticleTypes.f_123765_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 20, 3, 4, 3, 0.02);
            // c is re-read on every call, so the trailing particles follow the player while the
            // form lasts.
            if (t < 30 + dur && player.m_6084_()) return false;
            NikaTasks.scale(player, 1);

            return true;
        }

        void cleanup() {
            // restore normal size if the task ends while still enlarged
            if (player.getPersistentData().m_128471_("dorlelia_giant") && player.m_6084_()) NikaTasks.scale(player, 1);
            Forms.end(player, this);
            super.cleanup();
        }
    }

    /**
     * Raises up to three spikes per call in three fanned rows running out ahead of the player,
     * then grows, holds and sinks each spike on its own timer.
     */
    public static class Spikes extends FTask {
        final Vec3 dir;
        /**
         * Each entry holds the rod model, ground base, direction, full height and the t at which
         * it was made; run() casts the entries back in that order.
         */
        final List<Object[]> spikes = new ArrayList<>();
        /**
         * One hit set is shared by every spike, so an entity is damaged at most once per cast.
         */
        final Set<UUID> hit = new HashSet<>();
        int made = 0;

        public Spikes(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); dir = Big.flat(p); }
        boolean persistent() { return true; }

        boolean run() {
            if (t == 0) sound(player.m_20182_(), SoundEvents.f_11867_, 5, 0.5f);
            int total = 30 + (int) (10 * power);
            for (int b = 0; b < 3 && made < total; b++) {
                // made modulo 3 picks the row at -18, 0 or +18 degrees, with up to 4 degrees of
                // jitter.
                int row = made % 3; double spread = (row - 1) * 18 + (r.m_188500_() - 0.5) * 8;
                double a = Math.toRadians(spread);
                Vec3 d = new Vec3(dir.f_82479_ * Math.cos(a) - dir.f_82481_ * Math.sin(a), 0, dir.f_82479_ * Math.sin(a) + dir.f_82481_ * Math.cos(a));
                // Reach grows by 1.5 blocks per spike, from 4 for the first to 47.5 for the
                // thirtieth.
                double reach = 4 + made / 3.0 * 4.5;
                Vec3 base = Big.ground(lv, player.m_20185_() + d.f_82479_ * reach, player.m_20189_() + d.f_82481_ * reach, player.m_20186_());
                double h = 6 + r.m_188500_() * 4 + power * 2;
                // Direction is mostly upward, with small random tilt, and leans outward by 0.3 of
                // the row direction before being normalised.
                Vec3 up = new Vec3((r.m_188500_() - .5) * 0.4, 1, (r.m_188500_() - .5) * 0.4).m_82549_(d.m_82490_(0.3)).m_82541_();
                spikes.add(new Object[]{fx(new Model.Rod(lv, 7, 8)), base, up, h, t});
                Fx.send(lv, ParticleTypes.f_123765_, base.f_82479_, base.f_82480_ + 0.3, base.f_82481_, 12, 0.6, 0.2, 0.6, 0.1);
                for (var e : lv.m_45933_(player, new AABB(base, base).m_82377_(2.4, 4, 2.4)))
                    if (e instanceof LivingEntity le && hit.add(e.m_20148_())) {
                        Big.dmg(this, le, 32 + 20 * power); blind(le, 4);
                        e.m_20256_(up.m_82490_(1.4)); e.f_19864_ = true;
                    }
                if (made % 4 == 0) sound(base, SoundEvents.f_144126_, 4, 0.5f);
                made++;
            }
            boolean any = made < total;
            for (Object[] s : spikes) {
                int age = t - (int) s[4];
                // Extension grows over ages 0 to 2, stays at 1 until age 30, then falls to 0 by
                // age 36.
                double ext = age < 3 ? (age + 1) / 3.0 : age < 30 ? 1 : Math.max(0, 1 - (age - 30) / 6.0);
                Vec3 base = (Vec3) s[1], up = (Vec3) s[2]; double h = (double) s[3];
                ((Model.Rod) s[0]).at(base.m_82549_(up.m_82490_(-1)), base.m_82549_(up.m_82490_(h * ext)), 0.55 + h * 0.04, 1);
                // The task keeps running until every spike has been made and each one is at least
                // 36 old with extension 0.
                if (ext > 0 || age < 36) any = true;
            }
            return !any;
        }
    }

    public static class Doppel extends FTask {
        final Vec3 dir; final Set<UUID> hit = new HashSet<>();

        /**
         * dir is fixed at construction, so the dash keeps its first heading even if the player
         * turns.
         */
        public Doppel(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); dir = p.m_20154_(); }

        boolean run() {
            if (t == 0) {
                Forms.start(player, this, 5, 1);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 4, false, false));
                sound(player.m_20182_(), SoundEvents.f_11852_, 4, 0.5f);
            }
            if (t < 12) {
                // Velocity is set again on each of the first 12 calls, which holds the dash at a
                // steady 2.8 along dir.
                player.m_20256_(dir.m_82490_(2.8)); player.f_19864_ = true; player.f_19789_ = 0;
                Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
                Fx.send(lv, ParticleTypes.f_123765_, c.f_82479_, c.f_82480_, c.f_82481_, 8, .4, .6, .4, 0.02);
                for (var e : lv.m_45933_(player, new AABB(c, c).m_82400_(3)))
                    if (e instanceof LivingEntity le && hit.add(e.m_20148_())) {
                        Big.dmg(this, le, 34 + 20 * power); blind(le, 5);
                        MeshFx.slash(lv, le.m_20182_().m_82520_(0, 1, 0), new Vec3(r.m_188500_() - .5, 1, r.m_188500_() - .5).m_82541_(), dir, 1.8f, 6, 8);
                    }
                return false;
            }
            // On the call when t is 12, motion is cut to a fifth before the landing shock and
            // blast, and the task then ends.
            Vec3 c = player.m_20182_(); player.m_20256_(player.m_20184_().m_82490_(0.2)); player.f_19864_ = true;
            MeshFx.shock(lv, c, 0.5f, 8, 12, DUSK);
            blast(c, 7, 25 + 15 * power, 2, 0.6, 0);
            sound(c, SoundEvents.f_12558_, 4, 0.6f);
            return true;
        }
        /**
         * Pairs with the Forms.start made when t is 0.
         */
        void cleanup() { Forms.end(player, this); super.cleanup(); }
    }

}
