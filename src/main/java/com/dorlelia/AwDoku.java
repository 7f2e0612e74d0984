/*
 * Runs six venom ultimate abilities. create turns an index into one of six AwBase subclasses, each
 * of which moves through its phases by branching on t. Each subclass does its setup when t is 0
 * and returns true from run once it is finished, and the fields set in that setup are read by
 * every later call. Most of them finish through venomBurst, which combines an impact visual with
 * DokuTasks.splash. Lance, VenomDragon and Deluge also queue a DokuTasks.Lake on QuakeTasks when
 * they end.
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
 * 毒道の奥義群。共通の着弾処理は venomBurst、毒や毒溜まりなどの支援処理は DokuTasks を使う。
 */
public final class AwDoku {

    private AwDoku() {}

    /** 紫と毒緑。 */
    static final int PURPLE = 0xFFB040FF, GREEN = 0xFF8CFF4F;

    /** 番号に応じた奥義を生成する。 */
    static QuakeTasks.Task create(int ult, ServerLevel lv, LivingEntity p, float pw) {
        // Any ult outside 0 to 4, including a negative one, falls through to Deluge, so no index
        // throws.
        return switch (ult) {
            case 0 -> new Lance(lv, p, pw);
            case 1 -> new Fugu(lv, p, pw);
            case 2 -> new Coat(lv, p, pw);
            case 3 -> new VenomDragon(lv, p, pw);
            case 4 -> new Bloom(lv, p, pw);
            default -> new Deluge(lv, p, pw);
        };
    }

    /** 毒の着弾。規模が小さければ簡易表現で済ませる。 */
    static void venomBurst(AwBase c, Vec3 at, float pw, float radius) {
        // pw picks the visual. From 2.5 upward the full impact is used, and from 3.5 its last flag
        // is also set. Below 2.5 only the lighter toon mesh is drawn. For example, Coat at power 0
        // passes exactly 3.5, so it gets the full impact with the flag on.
        if (pw >= 2.5F) {
            c.impact(at, pw, 5, PURPLE, pw >= 3.5F);
        } else {
            MeshFx.toon(c.lv, at, pw, 24, 5);
        }
        // 周囲へ毒を撒く
        DokuTasks.splash(c, at, pw * 1.3, radius);
        c.sound(at, SoundEvents.f_12388_, 3.0F, 0.5F);
        c.sound(at, SoundEvents.f_11913_, 2.0F, 1.1F);
    }

    // ===== 毒槍：前方へ突き進み、着弾で毒溜まりを残す =====

    /** 毒の槍。 */
    public static class Lance extends AwBase {
        /**
         * The shaft mesh is created on the first call and repositioned on every later call.
         */
        Model.Sword rod;
        /**
         * pos is the spear tip. dir is fixed at launch, so the player turning afterwards does not
         * steer the spear.
         */
        Vec3 pos, dir;

        public Lance(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                rod = fx(new Model.Sword(lv, 15, 1));
                pos = eye().m_82549_(look().m_82490_(1.5));
                dir = look();
                sound(pos, SoundEvents.f_12520_, 3.0F, 0.5F);
            }
            // Three sub-steps of 1.3 per call move the tip 3.9 per call. Hits and blocks are still
            // tested at each sub-step, so thin walls or targets are not stepped over.
            for (int i = 0; i < 3; i++) {
                pos = pos.m_82549_(dir.m_82490_(1.3));
                // An entity is struck only when hitOnce.add accepts its UUID, so an entity already
                // recorded is skipped on later sub-steps.
                for (LivingEntity e : foes(pos, 2.4)) if (hitOnce.add(e.m_20148_())) {
                    // Damage grows linearly with power: 14 at power 0, 21 at power 1 and 28 at
                    // power 2.
                    hit(e, 14.0F + 7.0F * power);
                    DokuTasks.poison(e, 8, 2);
                    MeshFx.speed(lv, mid(e), 2, 5, PURPLE);
                }
                // The flight ends at the first sub-step whose block fails the state test, or once
                // t passes 18. With nothing in the way, the spear ends after 58 sub-steps, about
                // 77 from the eye.
                if (!lv.m_8055_(BlockPos.m_274446_(pos)).m_60795_() || t > 18) {
                    venomBurst(this, pos, 4.5F + power * 0.6F, 14.0F + 7.0F * power);
                    // ground is called with x, then z, then y here, as it is everywhere in this
                    // class. Returning true ends the spear.
                    QuakeTasks.add(new DokuTasks.Lake(lv, player, ground(pos.f_82479_, pos.f_82481_, pos.f_82480_), 5, 100));
                    return true;
                }
            }
            // 槍の表示：先端から後方へ伸びる
            rod.at(pos.m_82546_(dir.m_82490_(9)), pos, 1.1, side(), 1);
            Fx.send(lv, DokuTasks.VENOM, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
            return false;
        }
    }

    // ===== 毒鞠：跳ねながら敵を追う五つの毒玉 =====

    /** 毒鞠の散投。 */
    public static class Fugu extends AwBase {
        /**
         * Each ball is an untyped slot array, so every read needs a cast that matches this slot
         * order. The alive slot only ever flips to false.
         */
        final List<Object[]> balls = new ArrayList<>(); // [orb, pos, vel, targetId, alive]
        /**
         * Holds the UUIDs already taken by some ball, so the balls spread over different foes.
         * Entries are never removed.
         */
        final java.util.Set<UUID> claimed = new HashSet<>();

        public Fugu(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                for (int i = 0; i < 5; i++) {
                    // The angles -0.8, -0.4, 0, 0.4 and 0.8 radians fan the five balls around the
                    // horizontal facing. Each ball starts with velocity 0.7 along its fan
                    // direction plus 0.5 upward.
                    double a = (i - 2) * 0.4;
                    Vec3 off = flat().m_82490_(Math.cos(a)).m_82549_(side().m_82490_(Math.sin(a)));
                    balls.add(new Object[]{fx(new Model.Orb(lv, 15, 8, 1.2F)),
                            eye().m_82549_(off.m_82490_(1.5)), off.m_82490_(0.7).m_82520_(0, 0.5, 0),
                            (UUID) null, true});
                }
                sound(player.m_20182_(), SoundEvents.f_12291_, 4.0F, 0.6F);
            }
            boolean anyAlive = false;
            for (Object[] b : balls) {
                if (!(boolean) b[4]) continue;
                // anyAlive is set before this call's updates, so the task ends one call after the
                // last ball bursts.
                anyAlive = true;
                Vec3 p = (Vec3) b[1], vel = (Vec3) b[2];
                // A stored target is kept only while it still resolves to a living entity that
                // passes the alive test.
                LivingEntity tgt = b[3] == null ? null
                        : (lv.m_8791_((UUID) b[3]) instanceof LivingEntity le && le.m_6084_() ? le : null);
                // 標的が失せたら未占有の敵を選び直し、いなければ占有済みの敵でもよい
                if (tgt == null) {
                    tgt = nearest(p, 30, claimed);
                    // Passing null excludes no one, so several balls may share a target when there
                    // are fewer foes than balls.
                    if (tgt == null) tgt = nearest(p, 30, null);
                    if (tgt != null) { b[3] = tgt.m_20148_(); claimed.add(tgt.m_20148_()); }
                }
                // 重力と追尾
                Vec3 horiz = new Vec3(vel.f_82479_, 0, vel.f_82481_);
                if (tgt != null) {
                    Vec3 to = new Vec3(tgt.m_20185_() - p.f_82479_, 0, tgt.m_20189_() - p.f_82481_).m_82541_().m_82490_(0.75);
                    // Homing blends 80% of the old horizontal velocity with 20% of a pull of
                    // length 0.75 toward the target. The horizontal speed therefore settles near
                    // 0.75 while the ball turns gradually.
                    horiz = horiz.m_82490_(0.8).m_82549_(to.m_82490_(0.2));
                }
                // Gravity takes 0.09 from the vertical speed on each call.
                double vy = vel.f_82480_ - 0.09;
                Vec3 np = p.m_82520_(horiz.f_82479_, vy, horiz.f_82481_);
                // The floor is the ground found from 2 above the old height, plus 0.9. A ball that
                // dips below it is lifted back up and its vertical speed is set to 0.65, which
                // produces the bounce.
                double h = ground(np.f_82479_, np.f_82481_, p.f_82480_ + 2).f_82480_ + 0.9;
                if (np.f_82480_ < h) { np = new Vec3(np.f_82479_, h, np.f_82481_); vy = 0.65;
                    sound(np, SoundEvents.f_12469_, 2.0F, 0.7F);
                    Fx.send(lv, DokuTasks.VENOM, np.f_82479_, h - 0.8, np.f_82481_, 6, 0.5, 0.05, 0.5, 0.02);
                }
                b[1] = np;
                b[2] = new Vec3(horiz.f_82479_, vy, horiz.f_82481_);
                ((Model.Orb) b[0]).at(np, 1.4 + power * 0.2 + 0.15 * Math.sin(t * 0.8), t * 0.3F, 1);
                // 触れれば爆ぜ、80刻を過ぎれば自壊
                if (!foes(np, 2.4).isEmpty() || t > 80) {
                    // Each ball bursts on its own. At power 1 the burst strength is 4.5 and the
                    // radius is 18.
                    venomBurst(this, np, 4.0F + power * 0.5F, 12.0F + 6.0F * power);
                    ((Model.Orb) b[0]).remove();
                    b[4] = false;
                }
            }
            return !anyAlive;
        }
    }

    // ===== 瘴外套：術者の周囲へ毒を撒き続ける =====

    /** 瘴気の外套。 */
    public static class Coat extends AwBase {
        public Coat(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // If the caster is no longer alive, the coat ends at once without its final burst.
            if (!player.m_6084_()) return true;
            if (t == 0) {
                MeshFx.aura(lv, player, 200, PURPLE);
                sound(player.m_20182_(), SoundEvents.f_11772_, 4.0F, 0.5F);
            }
            Vec3 c = player.m_20182_();
            // 瘴気と毒汁
            if (t % 2 == 0) Fx.send(lv, t % 4 == 0 ? DokuTasks.VENOM : DokuTasks.TOXIC,
                    c.f_82479_, c.f_82480_ + 1, c.f_82481_, 4, 0.5, 0.8, 0.5, 0.02);
            if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, 3, 0.6, 0.05, 0.6, 0.01);
            player.m_21195_(MobEffects.f_19614_); // 術者自身の毒は解除
            // Every 10 calls, foes within 6 + power of a point 1 above the caster take 4 + 2·power
            // damage. Counting from t 0 through t 200, that makes 21 pulses, each of radius 7 and
            // damage 6 at power 1.
            if (t % 10 == 0) {
                for (LivingEntity e : foes(c.m_82520_(0, 1, 0), 6.0F + power)) {
                    hit(e, 4.0F + 2.0F * power);
                    DokuTasks.poison(e, 6, 2);
                    MeshFx.beam(lv, 0, c.m_82520_(0, 1, 0), mid(e), 0.1F, 5, PURPLE, 1);
                }
            }
            if (t % 40 == 0) sound(c, SoundEvents.f_11772_, 2.0F, 0.7F);
            // The coat lasts through t 200, matching the 200 given to the aura, and then bursts 1
            // above the caster.
            if (t >= 200) {
                venomBurst(this, c.m_82520_(0, 1, 0), 3.5F + power * 0.4F, 16.0F + 8.0F * power);
                return true;
            }
            return false;
        }
    }

    // ===== 毒蛇：敵を追って次々に噛みつく大蛇 =====

    /** 毒の大蛇。 */
    public static class VenomDragon extends AwBase {
        Serpent body;
        Model.Serpent model;
        /**
         * Holds the UUIDs of foes already bitten. nearest excludes them, so every bite lands on a
         * new foe.
         */
        final java.util.Set<UUID> bitten = new HashSet<>();
        LivingEntity prey;
        /**
         * Counts bites; the fifth bite ends the ability early.
         */
        int bites;

        public VenomDragon(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                body = new Serpent(eye().m_82520_(0, 1, 0), look().m_82490_(1.0).m_82520_(0, 0.5, 0), 60);
                model = fx(new Model.Serpent(lv, 2));
                sound(player.m_20182_(), SoundEvents.f_11894_, 3.0F, 0.8F);
            }
            // The prey is kept until it is bitten or fails the alive test. After that, the nearest
            // unbitten foe within 40 of the head is chosen.
            if (prey == null || !prey.m_6084_()) prey = nearest(body.head, 40, bitten);
            // 獲物がいなければ術者の上空を旋回する
            Vec3 tgt = prey != null ? mid(prey)
                    : player.m_20182_().m_82520_(Math.cos(t * 0.2) * 8.0, 7, Math.sin(t * 0.2) * 8.0);
            // The target point bobs up and down by up to 1.2. With no prey, it circles at radius 8
            // and height 7 above the caster, going round once about every 31 calls.
            body.steer(tgt.m_82520_(0, Math.sin(t * 0.5) * 1.2, 0), 1.5, 0.2);
            // The model receives a copy of the trail. Its third argument rises from 0.3 to 1.0
            // while the head is within 9 of the prey.
            model.at(new ArrayList<>(body.trail), 1.5 + 0.3 * power,
                    prey != null && body.head.m_82554_(mid(prey)) < 9 ? 1.0 : 0.3, 1);
            Vec3 mouth = body.head;
            if (t % 2 == 0) Fx.send(lv, DokuTasks.VENOM, mouth.f_82479_, mouth.f_82480_ - 0.5, mouth.f_82481_,
                    4, 0.5, 0.5, 0.5, 0.02);
            if (t % 12 == 0) sound(mouth, SoundEvents.f_12388_, 2.0F, 0.4F);
            // 喰らいつく：噛みつく毎に毒を撒く
            if (prey != null && mouth.m_82554_(mid(prey)) < 3.6) {
                // Recording the bite and clearing prey makes the next call choose a fresh foe. At
                // power 1 the bite's burst radius is 30.
                bitten.add(prey.m_20148_());
                venomBurst(this, mid(prey), 4.0F + power * 0.5F, 20.0F + 10.0F * power);
                sound(mouth, SoundEvents.f_11865_, 3.0F, 0.6F);
                prey = null;
                bites++;
            }
            // The dragon ends at t 120 or after five bites, whichever comes first, with a larger
            // burst and a Lake under the mouth.
            if (t >= 120 || bites >= 5) {
                venomBurst(this, mouth, 6.0F + power, 18.0F + 9.0F * power);
                QuakeTasks.add(new DokuTasks.Lake(lv, player, ground(mouth.f_82479_, mouth.f_82481_, mouth.f_82480_), 7, 120));
                return true;
            }
            return false;
        }
    }

    // ===== 蓮花：毒霧の満ちる領域 =====

    /** 蓮花の毒域。 */
    public static class Bloom extends AwBase {
        Vec3 c;
        double R;
        Model.Lotus flower;
        /**
         * A per-instance id taken from the low 31 bits of nanoTime and passed to the dome on every
         * call.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);

        public Bloom(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                // The centre is the ground under the point aimed at within 40. At power 1, R is
                // 15.
                Vec3 aimed = aim(40);
                c = ground(aimed.f_82479_, aimed.f_82481_, aimed.f_82480_);
                R = 13 + 2f * power;
                sound(c, SoundEvents.f_11756_, 4.0F, 0.5F);
                flower = fx(new Model.Lotus(lv, 15));
            }
            // The third argument ramps from 0 to 1 over the first 12 calls.
            flower.at(c.m_82520_(0, 0.2, 0), R * 0.55, Math.min(1, t / 12.0), t * 0.02, 1);
            if (t < 12) { // 中心から八方へ伸びる光条
                // The eight rays grow linearly to length R by t 12; at t 6 with R of 15 they reach
                // 7.5. This phase deals no damage.
                double g = R * t / 12.0;
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4;
                    Vec3 end = c.m_82520_(Math.cos(a) * g, 0.3 + Math.sin(t * 0.3) * 0.3, Math.sin(a) * g);
                    MeshFx.beam(lv, 0, c.m_82520_(0, 0.4, 0), end, (float) (0.25 + g * 0.08), 3,
                            i % 2 == 0 ? PURPLE : GREEN, 1);
                }
                return false;
            }
            // From t 12 up to t 91 the dome and fog stand. On every tenth call (t 20 through 90,
            // eight pulses), foes within R take 5 + 2.5·power damage, poison and an 80-long
            // effect.
            if (t < 92) {
                MeshFx.dome(lv, id, c, (float) R, 4, 0x70A040FF, 0);
                if (t % 3 == 0) Fx.send(lv, DokuTasks.FOG, c.f_82479_, c.f_82480_ + R * 0.4, c.f_82481_, 14, R * 0.5, R * 0.3, R * 0.5, 0.01);
                if (t % 10 == 0) for (LivingEntity e : foes(c, R)) {
                    hit(e, 5.0F + 2.5F * power);
                    DokuTasks.poison(e, 6, 3);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, true));
                }
                if (t % 20 == 0) sound(c, SoundEvents.f_11772_, 3.0F, 0.4F);
                return false;
            }
            // At t 92 the field collapses into a burst of strength R·0.5, which is 7.5 at power 1.
            venomBurst(this, c.m_82520_(0, 1.5, 0), (float) R * 0.5F, 20.0F + 10.0F * power);
            cataclysm(c.m_82520_(0, 1.5, 0), (float) R * 0.45F, 5, PURPLE);
            return true;
        }
    }

    // ===== 毒溜奔流：三方から押し寄せる毒の波と最後の大爆発 =====

    /** 毒溜奔流。 */
    public static class Deluge extends AwBase {
        Vec3 c;
        final double D = 56; // 波が出発する中心からの距離
        /**
         * The waves close from D to the centre while t runs from 0 to 33, and the blast fires when
         * t reaches 34.
         */
        static final int ROLL = 34;

        public Deluge(ServerLevel lv, LivingEntity player, float pw) { super(lv, player, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // budget is reset to 4000 on every call, before any phase logic runs.
            budget = 4000;
            if (t == 0) {
                Vec3 aimed = aim(60);
                c = ground(aimed.f_82479_, aimed.f_82481_, aimed.f_82480_);
                Big.announce(lv, "message.dorlelia.aw_venom_deluge", ChatFormatting.DARK_PURPLE);
                sound(c, SoundEvents.f_11880_, 6.0F, 0.5F);
            }
            if (t < ROLL) {
                double prog = (double) t / ROLL;
                // reach shrinks linearly with t. At t 17, prog is 0.5 and each front stands 28
                // from the centre.
                double reach = D * (1.0 - prog);
                for (int k = 0; k < 3; k++) {
                    // The three fronts sit 120 degrees apart, rotated by 0.4 radians. dir points
                    // from each front toward the centre, and side is dir turned 90 degrees in the
                    // horizontal plane.
                    double a = k * Math.PI * 2 / 3 + 0.4;
                    Vec3 dir = new Vec3(-Math.cos(a), 0, -Math.sin(a));
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                    Vec3 wc = ground(c.f_82479_ + Math.cos(a) * reach, c.f_82481_ + Math.sin(a) * reach, c.f_82480_);
                    // At power 1 the width is 21.
                    double width = 18 + 3.0F * power;
                    // 三方向から中心へ迫る毒の波
                    if (t % 3 == 0) MeshFx.wave(lv, wc.m_82520_(0, 4, 0), dir, (float) width * 0.6F,
                            0.0F, 1.6F, 4, 0xD0A040FF);
                    if (t % 6 == 0) MeshFx.toon(lv, wc.m_82520_(0, 2, 0), 4.0F, 20, 5);
                    for (int j = 0; j < 5; j++) {
                        // Each front gets five random points, spread up to width to either side
                        // and up to 4 high. Only the first point corrodes, and it does so at the
                        // centre's height.
                        Vec3 p = wc.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * 2.0 * width))
                                .m_82520_(0, r.m_188500_() * 4.0, 0);
                        Fx.send(lv, j % 2 == 0 ? DokuTasks.VENOM : DokuTasks.TOXIC,
                                p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.4, 0.4, 0.4, 0.02);
                        if (j == 0) DokuTasks.corrode(this, p.f_82479_, p.f_82481_, c.f_82480_);
                    }
                    // Foes are first gathered by radius and then kept only inside a slab within 3
                    // of the front along dir and within width sideways. Those foes are pushed
                    // toward the centre on every call, but they are damaged and poisoned only when
                    // t is a multiple of 4.
                    for (LivingEntity e : foes(wc.m_82520_(0, 2, 0), width)) {
                        Vec3 rel = e.m_20182_().m_82546_(wc);
                        if (Math.abs(rel.m_82526_(dir)) > 3 || Math.abs(rel.m_82526_(side)) > width) continue;
                        // 毒流に呑まれ流される
                        knock(e, dir.m_82490_(0.9).m_82520_(0, 0.25, 0));
                        if (t % 4 == 0) {
                            hit(e, 6.0F + 3.0F * power);
                            DokuTasks.poison(e, 6, 2);
                        }
                    }
                }
                if (t % 8 == 0) {
                    sound(c, SoundEvents.f_11917_, 6.0F, 0.4F);
                    Big.shakeAll(lv, c, 70, 3.0F, 10);
                }
                return false;
            }
            // 波が中心で合流したところで大爆発
            ultimate(c.m_82520_(0, 2, 0), 16.0F + 2.0F * power, 5, PURPLE);
            MeshFx.shock(lv, c, 1.0F, 44.0F, 18, PURPLE);
            Big.shakeAll(lv, c, 140, 12.0F, 30);
            for (LivingEntity e : foes(c, 26 + 3.0F * power)) {
                hit(e, 70.0F + 35.0F * power);
                DokuTasks.poison(e, 15, 4);
                knock(e, new Vec3(0, 1.6, 0));
            }
            sound(c, SoundEvents.f_11913_, 10.0F, 0.4F);
            sound(c, SoundEvents.f_11917_, 10.0F, 0.3F);
            QuakeTasks.add(new DokuTasks.Lake(lv, player, c, 20, 240));
            return true;
        }
    }
}
