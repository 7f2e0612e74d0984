/*
 * Builds the boss's attack moves as QuakeTasks.Task objects and defines each one. The create
 * factory turns an index into one of six moves. Counter is not reachable from create and needs its
 * target passed in. Each move extends AwBase and does its work in run(), which reads the tick
 * counter t. run() returns false while the move continues and true once it is over. State such as
 * the blade model, the origin or the target is set on the t == 0 call and read on every later
 * tick, so each move depends on its first call happening at t == 0.
 */
package com.dorlelia;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MahoragaTasks {
    /**
     * Colour ints passed to the impact, ring, speed and beam effects below.
     */
    static final int LIGHT = 0xFFFFE6A0;
    static final int GOLD = 0xFFFFD98A;
    static final int WHITE = 0xFFFFFFFF;

    private MahoragaTasks() {}

    /**
     * Indices 0 to 4 each pick one move, and every other value, including negatives, falls through
     * to Judgment.
     */
    static QuakeTasks.Task create(int i, ServerLevel lv, LivingEntity p, float pw) {
        return switch (i) {
            case 0 -> new Blade(lv, p, pw);      // blade sweep + wave
            case 1 -> new Stomp(lv, p, pw);      // hop + ground slam
            case 2 -> new Rush(lv, p, pw);       // blink combo
            case 3 -> new Grapple(lv, p, pw);    // lift + slam
            case 4 -> new Burst(lv, p, pw);      // stage-scaled detonation
            default -> new Judgment(lv, p, pw);  // JUDGMENT
        };
    }

    // ===== M0 BLADE : sweeping sword slash, then a travelling wave =====
    public static class Blade extends AwBase {
        /**
         * Masking off the sign bit keeps the wave id non-negative. The id is used only for the
         * flying wave launched at t == 3.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFFL);
        Model.Sword blade;
        Vec3 o, d;
        @Override boolean persistent() { return true; }

        public Blade(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }

        @Override boolean run() {
            if (t == 0) {
                blade = fx(new Model.Sword(lv, 10, 2));
                o = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
                d = flat();
                sound(o, SoundEvents.f_12317_, 6F, 0.4F);
            }
            if (t < 7) {
                // The angle q runs from 1.6 at t = 0 to -1.6 at t = 6, sweeping dd from one side
                // of the facing, through straight ahead, to the other side. For example, at t = 3,
                // q = 0 and dd equals d.
                double q = 1.6 - 3.2 * t / 6;
                Vec3 dd = d.m_82490_(Math.cos(q)).m_82549_(side().m_82490_(Math.sin(q))).m_82541_();
                blade.at(o, o.m_82549_(dd.m_82490_(9)), 1.4, UP, 1);
                // Foes are sought within 5 blocks of the point 5 blocks along the blade. The
                // hitOnce set is shared with the wave phase, so no entity takes damage from both
                // the sweep and the wave.
                for (LivingEntity tg : foes(o.m_82549_(dd.m_82490_(5)), 5)) {
                    if (!hitOnce.add(tg.m_20148_())) continue;
                    hit(tg, 30 + 18 * power);
                    knock(tg, dd.m_82490_(2).m_82520_(0, 0.8, 0));
                }
                if (t == 3)
                    MeshFx.flying(lv, id, o.m_82549_(d.m_82490_(3)), d.m_82490_(3.5), UP, d, 7, 0.3F, 4, 12);
                return false;
            }
            blade.at(o, o, 0, UP, 0); // vanish
            // From t = 7 the wave is three radius-4 spheres centred 6 + (t - 7) * 3.5 + i blocks
            // ahead. At t = 7 they sit at 6, 7 and 8 blocks, and by t = 17 they reach 41 to 43.
            for (int i = 0; i < 3; i++)
                for (LivingEntity tg : foes(o.m_82549_(d.m_82490_(6 + (t - 7) * 3.5 + i)), 4)) {
                    if (!hitOnce.add(tg.m_20148_())) continue;
                    hit(tg, 24 + 14 * power);
                    knock(tg, d.m_82490_(1.6).m_82520_(0, 0.6, 0));
                }
            // Tick 17 is the last wave step, giving 11 wave ticks after the 7 sweep ticks.
            return t >= 17;
        }
    }

    // ===== M1 STOMP : hop up, slam down with a shockwave =====
    public static class Stomp extends AwBase {
        public Stomp(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean run() {
            if (t < 8) {
                // Ticks 0 to 3 push the caster up at 0.5 and ticks 4 to 7 drive it down at 1.2,
                // all straight vertical.
                player.m_20334_(0, t < 4 ? 0.5 : -1.2, 0);
                player.f_19864_ = true;
                return false;
            }
            // ground is called with x, z, then y, the same order Grapple and Judgment use.
            Vec3 lz = ground(player.m_20185_(), player.m_20189_(), player.m_20186_());
            impact(lz.m_82520_(0, 0.5, 0), 5 + power, 4, LIGHT, true);
            QuakeTasks.add(new Shockwave(lv, player, lz, 4.0, 40 + 10 * power, 1.4F));
            // Sizes scale with power. For example, with power 1 the impact radius is 6, the
            // shockwave damage is 50, and hitAll covers 10 blocks for 40 damage.
            hitAll(lz, 9 + power, 26 + 14 * power, 1.8, 1.2);
            return true;
        }
    }

    // ===== M2 RUSH : blink to the target and strike in a combo =====
    public static class Rush extends AwBase {
        LivingEntity tg;
        public Rush(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                tg = aimed(40);
                // With no target within 40 the move ends at once, so tg is never null on any later
                // tick.
                if (tg == null) return true;
                // The destination is 2.5 blocks short of the target along the horizontal line from
                // the caster. If both share x and z, normalising gives a zero vector and the
                // caster lands on the target's position.
                Vec3 dest = tg.m_20182_().m_82549_(tg.m_20182_().m_82546_(player.m_20182_())
                        .m_82542_(1, 0, 1).m_82541_().m_82490_(-2.5));
                MeshFx.speed(lv, player.m_20182_().m_82520_(0, 2, 0), 4.0F, 6, LIGHT);
                player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                sound(dest, SoundEvents.f_11852_, 3F, 0.5F);
            }
            // Checked every tick, so the target's death ends the combo at any point.
            if (!tg.m_6084_()) return true;
            // Hits land on t = 1, 4, 7, 10 and 13, five in all, and the pitch climbs 0.03 per
            // tick, reaching 0.89 at t = 13.
            if (t % 3 == 1 && t < 16) {
                Vec3 m = mid(tg);
                hit(tg, 10 + 6 * power);
                stun(tg, 6);
                MeshFx.shock(lv, m, 0.3F, 3.0F, 6, LIGHT);
                Fx.send(lv, ParticleTypes.f_123813_, m.f_82479_, m.f_82480_, m.f_82481_, 1, 0, 0, 0, 0);
                sound(m, SoundEvents.f_12316_, 3F, 0.5F + t * 0.03F);
            }
            if (t == 16) { // finisher
                impact(mid(tg), 3.5F + power * 0.5F, 4, LIGHT, false);
                hit(tg, 26 + 14 * power);
                // The finisher's knockback follows the caster's facing from flat(), not the line
                // to the target.
                knock(tg, flat().m_82490_(3).m_82520_(0, 1, 0));
                return true;
            }
            return false;
        }
    }

    // ===== M3 GRAPPLE : lift the target along, then slam into the ground =====
    public static class Grapple extends AwBase {
        LivingEntity tg;
        public Grapple(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                tg = aimed(24);
                // Both the aim range and the actual distance must be within 24 for the move to
                // start.
                if (tg == null || tg.m_20270_(player) > 24) return true;
                sound(player.m_20182_(), SoundEvents.f_12363_, 4F, 0.6F);
            }
            if (!tg.m_6084_()) return true;
            if (t < 12) { // both climb together, the target held above
                // Each tick lifts the caster by 1.2 + t * 1.1 from its current height, so over the
                // 12 ticks it climbs 87 blocks in total. The target is held 0.7 of the caster's
                // height above, and both have their velocity zeroed so gravity does not pull
                // against the teleports.
                Vec3 lift = player.m_20182_().m_82520_(0, 1.2 + t * 1.1, 0);
                player.m_6021_(lift.f_82479_, lift.f_82480_, lift.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                tg.m_6021_(lift.f_82479_, lift.f_82480_ + player.m_20206_() * 0.7, lift.f_82481_);
                tg.m_20256_(Vec3.f_82478_);
                tg.f_19864_ = true;
                return false;
            }
            // SLAM: drop straight to the ground
            Vec3 lz = ground(player.m_20185_(), player.m_20189_(), player.m_20186_());
            player.m_6021_(lz.f_82479_, lz.f_82480_, lz.f_82481_);
            player.f_19789_ = 0; // safe landing
            // the target lands just beside the impact point
            tg.m_6021_(lz.f_82479_ + 1.5, lz.f_82480_, lz.f_82481_);
            impact(lz.m_82520_(0, 0.5, 0), 6 + power, 4, LIGHT, true);
            hit(tg, 40 + 22 * power);
            // The target, placed 1.5 blocks from lz, also lies inside this 7-block radius.
            hitAll(lz, 7, 20 + 10 * power, 1.4, 0.8);
            return true;
        }
    }

    // ===== M4 BURST : detonation that scales with the summed adaptation stages =====
    public static class Burst extends AwBase {
        public Burst(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean run() {
            // The caster's adaptation stages are summed across all keys, and a caster that is not
            // a Mahoraga counts as 3.
            int stages = player instanceof Mahoraga m
                    ? m.stage.values().stream().mapToInt(Integer::intValue).sum() : 3;
            // Only up to 14 stages add to the radius, but the damage on the hitAll line uses the
            // uncapped sum. For example, with 3 stages and power 1, r is 8.1, hitAll covers 12.96
            // blocks, and the damage is 39.
            float r = 5 + Math.min(14, stages) * 0.7F + power;
            Vec3 c = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
            impact(c, r * 0.6F, 4, GOLD, false);
            for (int i = 0; i < 4; i++) // four rings stacked
                MeshFx.ring(lv, c.m_82520_(0, (i - 1.5) * 1.2, 0), UP, 1.0F, r * 2.2F,
                        0.2F, 14 + i * 2, i % 2 == 0 ? GOLD : WHITE);
            hitAll(c, r * 1.6, 20 + 10 * power + stages * 3, 2.4, 1.0);
            return true;
        }
    }

    // ===== M5 COUNTER : blink next to the target, strike and fling them away =====
    public static class Counter extends AwBase {
        final LivingEntity tg;
        public Counter(ServerLevel lv, LivingEntity p, LivingEntity tg, float pw) {
            super(lv, p, pw); this.tg = tg;
        }
        @Override boolean run() {
            // The move lasts a single tick, and it does nothing if the target is dead or more than
            // 48 away.
            if (!tg.m_6084_() || tg.m_20270_(player) > 48) return true;
            Vec3 at = tg.m_20182_().m_82549_(tg.m_20182_().m_82546_(player.m_20182_())
                    .m_82542_(1, 0, 1).m_82541_().m_82490_(-2));
            MeshFx.beam(lv, 0, player.m_20182_().m_82520_(0, 2, 0), at.m_82520_(0, 2, 0), 0.4F, 5, GOLD, 1);
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            Vec3 m = mid(tg);
            hit(tg, 28 + 14 * power);
            // Knockback points away from the caster's new spot, flattened, with 2.6 horizontal and
            // 1 upward.
            knock(tg, m.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(2.6)
                    .m_82520_(0, 1, 0));
            impact(m, 2.5F, 4, GOLD, false);
            sound(m, SoundEvents.f_11668_, 3F, 0.6F);
            return true;
        }
    }

    // ===== M6 JUDGMENT : rise with a growing sword, then drop it onto the
    //       target spot and strike everything around it =====
    public static class Judgment extends AwBase {
        Model.Sword blade;
        Vec3 at;
        /**
         * Rise covers ticks 0 to 19 and fall covers ticks 20 to 29, so the strike comes on t = 29.
         */
        final int RISE = 20, FALL = 10;
        public Judgment(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // The fall distance is cleared every tick, as Grapple does before landing, because the
            // caster rises without ever falling normally.
            player.f_19789_ = 0;
            if (t == 0) {
                blade = fx(new Model.Sword(lv, 10, 2));
                LivingEntity tg = aimed(80);
                // With no target within 80, the strike spot is 20 blocks ahead along the facing.
                at = tg != null ? tg.m_20182_() : player.m_20182_().m_82549_(flat().m_82490_(20));
                at = ground(at.f_82479_, at.f_82481_, at.f_82480_);
                Big.announce(lv, "message.dorlelia.mh_judgment", ChatFormatting.GOLD);
                sound(player.m_20182_(), SoundEvents.f_11700_, 8F, 0.4F);
            }
            if (t < RISE) { // the blade climbs and thickens
                player.m_20334_(0, 1.2, 0);
                player.f_19864_ = true;
                if (t % 4 == 0)
                    MeshFx.ring(lv, at.m_82520_(0, 0.3, 0), UP, 2.0F, 18.0F, 0.2F, RISE * 2 - t, GOLD);
                // p grows from 0.05 to 1, so the blade lengthens from 7.7 to 40 blocks and widens
                // from 1.3 to 7.
                double p = (t + 1.0) / RISE;
                Vec3 base = player.m_20182_().m_82520_(0, 3, 0);
                blade.at(base, base.m_82520_(0, 6 + 34 * p, 0), 1 + 6 * p, flat(), 1);
                return false;
            }
            int q = t - RISE;
            double p = Math.min(1, (q + 1.0) / FALL); // the blade descends
            // The tip height drops from 56 at q = 0 to 2 at q = 9.
            Vec3 tip = at.m_82520_(0, 60 * (1 - p) + 2, 0);
            blade.at(tip.m_82520_(0, 46, 0), tip, 7, flat(), 1);
            if (q < FALL - 1) return false;
            blade.at(at, at, 0, UP, 0);
            player.m_6021_(at.f_82479_ + 6, at.f_82480_ + 1, at.f_82481_); // land beside the impact
            ultimate(at.m_82520_(0, 1, 0), 16 + 2 * power, 4, LIGHT);
            // The strike lasts one tick, so there is no hitOnce check. For example, with power 1,
            // every foe within 14 blocks takes 130.
            for (LivingEntity tg : foes(at, 14)) hit(tg, 90 + 40 * power);
            MeshFx.beam(lv, 0, at, at.m_82520_(0, 90, 0), 5F, 30, 0xFFFFF4D0, 0); // light column
            return true;
        }
    }
}
