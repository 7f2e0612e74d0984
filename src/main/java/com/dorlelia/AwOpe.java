/*
 * Implements six scripted combat abilities as task objects that a numeric key selects. Each
 * ability's run method works through stages keyed on the inherited counter t, returning false to
 * stay active and true once finished. Every ability routes its damage through surgery, so one hit
 * is always split between two damage paths. Ray, sweep and corridor abilities fix their aim on the
 * first qualifying call and reuse it in later calls. Visuals and sounds go out through MeshFx and
 * the inherited helpers alongside the damage.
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
import net.minecraft.world.phys.Vec3;

/**
 * The operation abilities. Damage to foes goes through {@link #surgery}.
 */
public final class AwOpe {
    private AwOpe() {}

    /**
     * ARGB colours with a fully opaque alpha byte, shared by the visual calls below.
     */
    static final int CYAN = 0xFF66E0FF;
    static final int PALE = 0xFFCFF6FF;

    /**
     * Keys 0 to 4 each map to one ability; any other key, including negatives and anything above
     * 5, falls through to PunctureWille.
     */
    static QuakeTasks.Task create(int key, ServerLevel lv, LivingEntity player, float floor) {
        return switch (key) {
            case 0 -> new Injection(lv, player, floor);
            case 1 -> new CounterShock(lv, player, floor);
            case 2 -> new RadioKnife(lv, player, floor);
            case 3 -> new Mes(lv, player, floor);
            case 4 -> new ShockWille(lv, player, floor);
            default -> new PunctureWille(lv, player, floor);
        };
    }

    /** Splits damage between an ability hit and a direct hurt call that ignores the hurt cooldown. */
    static void surgery(AwBase c, LivingEntity foe, float dmg) {
        // The split is 70/30: with dmg 40, hit receives 28 and the direct call 12. The field is
        // zeroed between the two calls, so the direct portion is not cut short by the first one.
        c.hit(foe, dmg * 0.7f);
        foe.f_19802_ = 0;
        foe.m_6469_(c.lv.m_269111_().m_269425_(), dmg * 0.3f);
    }

    /** 注射器 — a dashing lunge with a blade; every foe along the path is hit once. */
    public static class Injection extends AwBase {
        public Injection(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        /**
         * o and d are set only when t is 0. The whole dash then keeps that starting direction even
         * if the player turns mid-lunge.
         */
        Vec3 o, d;
        Model.Sword sy;

        @Override
        boolean run() {
            player.f_19789_ = 0.0f;
            if (t == 0) {
                o = eye();
                d = look();
                sound(o, SoundEvents.f_12517_, 3f, 1.2f);
                MeshFx.ring(lv, o.m_82549_(d), d, 0.3f, 2.5f, 0.3f, 6, CYAN);
                sy = fx(new Model.Sword(lv, 14, 0));
            }
            // Velocity is set again on every call rather than added, so the dash speed stays at
            // 2.6 times d throughout.
            player.m_20256_(d.m_82490_(2.6));
            player.f_19864_ = true;
            Vec3 head = player.m_20182_().m_82520_(0, 1, 0);
            MeshFx.beam(lv, 0, head.m_82546_(d.m_82490_(3.0)), head.m_82549_(d.m_82490_(2.5)), 0.18f, 4, PALE, 1);
            sy.at(head.m_82549_(d.m_82490_(0.5)), head.m_82549_(d.m_82490_(9.0)), 0.8, side(), 1);
            // The search sphere is centred 4 ahead of the player with radius 4.5. It reaches both
            // behind and well ahead, so a foe is usually caught a call or two before contact.
            for (LivingEntity foe : foes(head.m_82549_(d.m_82490_(4.0)), 4.5)) {
                // The add result gates the damage: a foe already recorded in hitOnce on an earlier
                // call is skipped, so each foe is struck once per lunge.
                if (hitOnce.add(foe.m_20148_())) {
                    // Damage grows by 10 per power level: power 2 gives 40, split 28/12 by
                    // surgery.
                    surgery(this, foe, 20 + 10 * power);
                    MeshFx.slash(lv, mid(foe), new Vec3(-d.f_82481_, 0, d.f_82479_), d, 3.5f, 0, 6);
                    impact(mid(foe), 2.6f, 4, CYAN, false);
                    MeshFx.speed(lv, mid(foe), 2.5f, 6, CYAN);
                    sound(foe.m_20182_(), SoundEvents.f_12313_, 3f, 1.2f);
                }
            }
            // The lunge continues while t is below 7 and f_19862_ is false. Otherwise it cuts the
            // velocity down to 0.2 times d and finishes.
            if (t < 7 && !player.f_19862_) return false;
            player.m_20256_(d.m_82490_(0.2));
            player.f_19864_ = true;
            // A closing ring is drawn only for recorded ids that still resolve to a living entity
            // in the level.
            for (UUID id : hitOnce)
                if (lv.m_8791_(id) instanceof LivingEntity f)
                    MeshFx.ring(lv, mid(f), d, 0.3f, 2.0f, 0.3f, 8, CYAN);
            return true;
        }
    }

    /** 対カウンター — a lightning strike at the aimed foe, or the nearest one; stuns it and knocks it back. */
    public static class CounterShock extends AwBase {
        public CounterShock(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        @Override
        boolean run() {
            // The aimed foe within 16 wins. Only if there is none does it fall back to the nearest
            // within 8, then to a message and an immediate finish.
            LivingEntity tg = aimed(16);
            if (tg == null) tg = nearest(player.m_20182_(), 8, null);
            if (tg == null) { tell("message.dorlelia.no_target"); return true; }
            Vec3 e = eye().m_82549_(look().m_82490_(0.8));
            Vec3 m = mid(tg);
            for (int i = 0; i < 3; i++) MeshFx.bolt(lv, e, m, 0.3f, 8, PALE);
            MeshFx.dome(lv, 0, m, tg.m_20205_() + 1.6f, 12, 0xC066E0FF, 1);
            impact(m, 4.5f + 0.5f * power, 4, CYAN, false);
            // Unlike the multi-stage abilities, this always returns true on its first call, so
            // damage, stun and knockback happen in a single step.
            surgery(this, tg, 34 + 16 * power);
            stun(tg, 50);
            // Knockback points from the player's eye toward the target's middle, normalised,
            // scaled to 2.2 and lifted 0.6. Foes are pushed away from the caster whichever side
            // they stand on.
            knock(tg, m.m_82546_(eye()).m_82541_().m_82490_(2.2).m_82520_(0, 0.6, 0));
            for (int i = 0; i < 6; i++)
                MeshFx.bolt(lv, m, m.m_82520_(r.m_188583_() * 4, r.m_188583_() * 3, r.m_188583_() * 4), 0.12f, 6, CYAN);
            sound(m, SoundEvents.f_12090_, 3f, 1.6f);
            sound(m, SoundEvents.f_12089_, 3f, 0.8f);
            return true;
        }
    }

    /** 展開刀逆演算 — a long blade sweeps across in front of the player, cutting and weakening the foes ahead. */
    public static class RadioKnife extends AwBase {
        public RadioKnife(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        /**
         * Created at t 0 and reused on later calls; later calls assume the t 0 call ran first.
         */
        Model.Sword blade;

        @Override
        boolean run() {
            Vec3 e = eye().m_82549_(look().m_82490_(2.0));
            if (t == 0) blade = fx(new Model.Sword(lv, 14, 0));
            // blade arcs side to side in front of the player
            double ang = -1.4 + 2.8 * Math.min(1, t / 5.0);
            Vec3 tip = flat().m_82490_(Math.cos(ang)).m_82549_(side().m_82490_(Math.sin(ang)));
            blade.at(eye().m_82492_(0, 0.3, 0), eye().m_82492_(0, 0.3, 0).m_82549_(tip.m_82490_(16.0f + 2.0f * power)), 1.6, UP, 1);
            if (t == 0) {
                MeshFx.slash(lv, e, UP, look(), 15 + 2 * power, 0, 10);
                MeshFx.slash(lv, e.m_82520_(0, 0.4, 0), UP, look(), 12 + 2 * power, 4, 8);
                sound(e, SoundEvents.f_12317_, 4f, 0.6f);
                sound(e, SoundEvents.f_12089_, 3f, 1.4f);
                // Damage and effects are applied only on the t 0 call. The later calls up to t 6
                // only animate the blade.
                for (LivingEntity foe : foes(player.m_20182_(), 18.0f + 2.0f * power)) {
                    // The offset is flattened to the horizontal plane before the direction test.
                    Vec3 toF = foe.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                    // A near-zero offset is skipped before normalising, since its direction is
                    // undefined. A dot product below 0.1 with flat() means the foe is more than
                    // about 84 degrees off the facing direction, so it is skipped too.
                    if (toF.m_82556_() < 1e-3 || toF.m_82541_().m_82526_(flat()) < 0.1) continue;
                    surgery(this, foe, 22 + 11 * power);
                    // Both effects last 80 ticks, with amplifiers 3 and 2 respectively.
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, true));
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 2, false, true));
                    MeshFx.bolt(lv, e, mid(foe), 0.12f, 6, CYAN);
                    MeshFx.slash(lv, mid(foe), new Vec3(-look().f_82481_, 0, look().f_82479_), look(), 1.6f, 0, 6);
                }
            }
            if ((t % 2) == 0)
                MeshFx.bolt(lv, e.m_82549_(side().m_82490_(-10)),
                        e.m_82549_(side().m_82490_(10)).m_82520_(0, r.m_188583_(), 0), 0.12f, 3, CYAN);
            // Finishes once t reaches 6, one call after the sweep angle stops changing at t 5.
            return t >= 6;
        }
    }

    /** メスの精神 — locks up to five targets, pulls their hearts out as orbs beside the player, then strikes
     *  every locked foe that is still alive. */
    public static class Mes extends AwBase {
        public Mes(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each record is an Object array with the orb at index 0, the foe at index 1 and the last
         * heart position at index 2. Readers cast by index, so the order must not change.
         */
        final List<Object[]> heart = new ArrayList<>(); // fx, target, smoothed heart position

        @Override
        boolean run() {
            if (t == 0) {
                // ensureRoom's result becomes the search radius for targets, capped at five foes.
                double span = OpeTasks.ensureRoom(this, 22);
                for (LivingEntity foe : targets(player.m_20182_(), span, 5)) {
                    heart.add(new Object[]{fx(new Model.Orb(lv, 11, 12, 1.4f)), foe, mid(foe)});
                    OpeTasks.cubeOutline(this, mid(foe), 0.7);
                    surgery(this, foe, 6 + 3 * power);
                    stun(foe, 40);
                }
                // With no targets, nothing more is spawned and the task ends on its first call.
                if (heart.isEmpty()) { tell("message.dorlelia.no_target"); return true; }
                sound(player.m_20182_(), SoundEvents.f_11672_, 3f, 0.6f);
                sound(player.m_20182_(), SoundEvents.f_215762_, 4f, 1.2f);
            }
            // The hearts fly from the foes to a point beside the player and pulse there until the strike.
            Vec3 anchor = eye().m_82549_(look().m_82490_(1.2)).m_82549_(side().m_82490_(-0.5)).m_82492_(0, 0.3, 0);
            for (int i = 0; i < heart.size(); i++) {
                Object[] rec = heart.get(i);
                Vec3 pr = (Vec3) rec[2];
                // they spread out over the player's shoulder rather than stacking on one point
                Vec3 a = anchor.m_82549_(side().m_82490_((i - (heart.size() - 1) / 2.0) * 0.8))
                        .m_82520_(0, 0.3 + 0.2 * Math.sin(t * 0.5 + i), 0);
                // Before t 14 the stored position is eased a quarter of the way toward its slot
                // each call; afterwards it sits exactly on the slot. Writing it back keeps the
                // easing continuous.
                pr = t < 14 ? pr.m_165921_(a, 0.25) : a;
                rec[2] = pr;
                double beat = 1.0 + 0.15 * Math.max(0, Math.sin(t * 0.8));
                ((Model.Orb) rec[0]).at(pr, (t < 26 ? 0.3 : 0.3 * (1 - (t - 26) / 6.0)) * beat + 0.02, t * 0.1f, 1);
                LivingEntity f = (LivingEntity) rec[1];
                if (t < 26 && t % 6 == 0) MeshFx.beam(lv, 0, mid(f), pr, 0.04f, 6, 0xFFFF9CC6, 1);
            }
            if (t % 8 == 0 && t < 26) sound(player.m_20182_(), SoundEvents.f_215762_, 3f, 1.4f);
            // The strike happens on the first call with t at 32 or more, and the task ends in that
            // same call.
            if (t < 32) return false;
            // Strike every locked foe that is still alive.
            for (Object[] rec : heart) {
                LivingEntity f = (LivingEntity) rec[1];
                // Foes for which m_6084_ is false are skipped, so a target killed during the wait
                // is not struck again.
                if (!f.m_6084_()) continue;
                surgery(this, f, 40 + 20 * power);
                f.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2, false, true));
                f.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true));
                MeshFx.speed(lv, mid(f), 2.0f, 6, 0xFFFF6FA0);
                Fx.send(lv, ParticleTypes.f_123798_, f.m_20185_(), f.m_20186_() + 1, f.m_20189_(), 10, 0.3, 0.4, 0.3, 0.1);
            }
            sound(player.m_20182_(), SoundEvents.f_12388_, 3f, 0.5f);
            return true;
        }
    }

    /** 電撃意志 — a dome of lightning closes in on the aimed (or nearest) foe, holding it in place, then
     *  detonates and throws back everything around it. */
    public static class ShockWille extends AwBase {
        public ShockWille(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        LivingEntity tg;
        /**
         * The mask clears the sign bit, so the id is non-negative. It is fixed for the instance,
         * so every call redraws the dome under the same id.
         */
        final int id = (int) (System.nanoTime() & 0x7fff_ffffL);

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                // The target is chosen once, with a longer reach than CounterShock: aimed within
                // 36, else the nearest within 20.
                tg = aimed(36);
                if (tg == null) tg = nearest(player.m_20182_(), 20, null);
                if (tg == null) { tell("message.dorlelia.no_target"); return true; }
                sound(mid(tg), SoundEvents.f_11736_, 3f, 1.8f);
            }
            // tg is only assigned at t 0; a target for which m_6084_ turns false ends the ability
            // without detonating.
            if (!tg.m_6084_()) return true;
            Vec3 at = mid(tg);
            if (t < 16) { // the dome closes in on the target
                // The radius shrinks by 0.2 per t: from the target's width plus 4 at t 0 down to
                // width plus 1 at t 15.
                float radius = (float) (tg.m_20205_() + 4.0f - t * 0.2);
                MeshFx.dome(lv, id, at, radius, 3, 0xD066E0FF, 0);
                // A short stun is refreshed on every call during the closing phase, keeping the
                // target held until detonation.
                stun(tg, 4);
                if (t % 4 == 0)
                    MeshFx.ring(lv, at, new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(),
                            radius, radius * 0.3f, 0.3f, 4, CYAN);
                if (t % 5 == 0) sound(at, SoundEvents.f_11737_, 3f, 1.6f + t * 0.03f);
            } else {
                // detonate + shockwave
                impact(at, 6.0f + power, 4, CYAN, true);
                // Detonation runs on the first call with t at 16 or more, then ends the task.
                surgery(this, tg, 70 + 30 * power);
                knock(tg, new Vec3(0, 1.2, 0));
                // The main target is excluded because it has already taken the larger hit and an
                // upward knock.
                for (LivingEntity foe : foes(at, 9.0))
                    if (foe != tg) {
                        surgery(this, foe, 18 + 8 * power);
                        knock(foe, mid(foe).m_82546_(at).m_82541_().m_82490_(1.5).m_82520_(0, 0.4, 0));
                    }
                sound(at, SoundEvents.f_215771_, 4f, 1.2f);
                sound(at, SoundEvents.f_11913_, 3f, 1.2f);
                return true;
            }
            return false;
        }
    }

    /** 刺突意志 — charge a growing sword of light, then thrust it forward to carve a corridor through the
     *  terrain; everything in the path is struck and stunned. */
    public static class PunctureWille extends AwBase {
        public PunctureWille(ServerLevel lv, LivingEntity player, float floor) {
            super(lv, player, floor);
        }

        static final int CHARGE = 30;

        Model.Sword blade;
        Vec3 o, d;

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // budget is reset to 9000 on every call.
            budget = 9000;
            if (t == 0) {
                blade = fx(new Model.Sword(lv, 14, 0));
                Big.announce(lv, "message.dorlelia.aw_puncture_wille", ChatFormatting.AQUA);
                sound(player.m_20182_(), SoundEvents.f_11736_, 5f, 0.6f);
            }
            if (t < CHARGE) { // charging: the blade grows longer and thicker in the hand
                Vec3 hand = eye().m_82549_(look().m_82490_(1.0)).m_82549_(side().m_82490_(-0.5)).m_82492_(0, 0.4, 0);
                // Reach grows linearly from 3 to 25 across the charge: t 15 gives 14. Thickness
                // grows from 0.6 toward 3.0 alongside it.
                double reach = 3 + 22.0 * t / CHARGE;
                blade.at(hand, hand.m_82549_(look().m_82490_(reach).m_82520_(0, 0.5 * reach, 0)), 0.6 + 2.4 * t / CHARGE, side(), 1);
                // Offsetting the id by the player's entity id gives each caster their own charge
                // dome.
                MeshFx.dome(lv, 7777 + player.m_19879_(), hand.m_82549_(look().m_82490_(0.5 * reach).m_82520_(0, 0.25 * reach, 0)),
                        (float) (reach * 0.65), 3, 0xA066E0FF, 1);
                if (t % 3 == 0)
                    MeshFx.bolt(lv, hand, hand.m_82549_(look().m_82490_(reach)).m_82520_(r.m_188583_(), r.m_188583_(), r.m_188583_()), 0.1f, 3, CYAN);
                if (t % 6 == 0) sound(hand, SoundEvents.f_11737_, 4f, 0.8f + t * 0.03f);
                return false;
            }
            // The thrust fires exactly once at t equal to CHARGE. o and d are fixed here and
            // reused by the receding phase afterwards.
            if (t == CHARGE) {
                o = eye();
                d = look();
                double len = 160;
                // cut a corridor through the terrain along the thrust
                for (double k = 3; k < len; k += 1.0) {
                    Vec3 c = o.m_82549_(d.m_82490_(k));
                    // The condition keeps 57 of the 125 offsets, a rough ball of radius about 2.2.
                    // It is repeated at 157 centres one block apart, so neighbouring balls overlap
                    // into a continuous tunnel.
                    for (int a = -2; a <= 2; a++)
                        for (int b = -2; b <= 2; b++)
                            for (int e = -2; e <= 2; e++)
                                if (a * a + b * b + e * e <= 5)
                                    erase(BlockPos.m_274446_(c).m_7918_(a, b, e));
                }
                Vec3 tip = o.m_82549_(d.m_82490_(len));
                MeshFx.beam(lv, 0, o.m_82549_(d.m_82490_(2)), tip, 4.0f, 22, CYAN, 0);
                MeshFx.beam(lv, 0, o.m_82549_(d.m_82490_(2)), tip, 0.9f, 24, 0xFFFFFFFF, 1);
                for (double k = 6; k < len; k += 10.0)
                    MeshFx.ring(lv, o.m_82549_(d.m_82490_(k)), d, 1.0f, 7.0f, 0.25f, 14, PALE);
                // Search spheres of radius 5 sit every 2 blocks, so most foes fall inside several.
                // The local set makes each one take damage once.
                Set<UUID> hit = new HashSet<>();
                for (double k = 0; k < len; k += 2.0)
                    for (LivingEntity foe : foes(o.m_82549_(d.m_82490_(k)), 5.0))
                        if (hit.add(foe.m_20148_())) {
                            surgery(this, foe, 90 + 40 * power);
                            stun(foe, 40);
                            MeshFx.slash(lv, mid(foe), new Vec3(-d.f_82481_, 0, d.f_82479_), d, 3.0f, 0, 10);
                        }
                ultimate(tip, 10.0f + power, 4, CYAN);
                for (double k = 20; k < len; k += 30.0)
                    impact(o.m_82549_(d.m_82490_(k)), 5.0f, 4, CYAN, false);
                Gfx.flash(lv, o.m_82549_(d.m_82490_(3)), 8.0, 0xFFFFFF);
                Big.shakeAll(lv, o, 120, 12f, 25);
                sound(o, SoundEvents.f_215771_, 10f, 0.7f);
                sound(o, SoundEvents.f_12090_, 8f, 1.4f);
                blade.at(o.m_82549_(d.m_82490_(1)), o.m_82549_(d.m_82490_(len * 0.25)), 3.0, side(), 1);
                return false;
            }
            // k counts from 1 after the thrust. The blade length shrinks from 40 times (1 minus
            // k/12) plus 2: k 6 gives 22, and k 12 gives 2, which is also when the task finishes.
            int k = t - CHARGE;
            blade.at(o.m_82549_(d.m_82490_(1)), o.m_82549_(d.m_82490_(40 * (1 - k / 12.0) + 2)), 3.0 * (1 - k / 12.0) + 0.05, side(), 1);
            if (k % 2 == 0) {
                double dd = 4 + r.m_188500_() * 110;
                MeshFx.bolt(lv, o.m_82549_(d.m_82490_(dd)), o.m_82549_(d.m_82490_(dd + 5)).m_82520_(r.m_188583_() * 2, r.m_188583_() * 2, r.m_188583_() * 2), 0.15f, 4, CYAN);
            }
            return k >= 12;
        }
    }

}
