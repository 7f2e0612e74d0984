/*
 * Builds the six sword techniques of one character as tick-driven tasks, and holds two shared
 * effect helpers that several techniques call. The create factory maps a technique id to a task
 * object. Each object's run method is then called with a growing tick counter t and returns true
 * when the technique is finished. Each technique spawns its visuals, sounds and hits from the tick
 * number. It keeps its own per-cast state in fields set on tick 0, such as origin, facing, models
 * and sets of entities already hit. Tempest and DivineDeparture collect subdued mobs and, in
 * cleanup, pass a copy to a separate Waker task that releases them later.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

// Приёмы Шанкса: фабрика и задачи каждого приёма
public final class AwShanks {

    static final int CRIMSON = 0xFFE0303A; // красный Хаки
    static final int BLACK = 0xFF0A0004; // чернильная тьма
    static final int WHITE = 0xFFFFF4F0; // тёплый белый

    private AwShanks() {}

    // общая фабрика, чтобы основной класс не рос фабриками
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity sensei, float power) {
        // Ids 0 to 4 pick a specific technique; any other value, including negative ids or ids
        // above 5, falls through to DivineDeparture.
        return switch (id) {
            case 0 -> new HakiFlash(lv, sensei, power);
            case 1 -> new Tempest(lv, sensei, power);
            case 2 -> new ThousandCuts(lv, sensei, power);
            case 3 -> new SkyCleaver(lv, sensei, power);
            case 4 -> new CrimsonHalo(lv, sensei, power);
            default -> new DivineDeparture(lv, sensei, power);
        };
    }

    // чёрные молнии вразнобой, для Хаки это своя подпись
    static void blackLightning(AwBase b, Vec3 center, double spread, int count) {
        for (int i = 0; i < count; i++) {
            // The vertical part of the random direction is scaled by 0.6 before normalizing, so
            // the bolts lean sideways more than up or down.
            Vec3 dir = new Vec3(b.r.m_188583_(), b.r.m_188583_() * 0.6, b.r.m_188583_()).m_82541_();
            // Each bolt reaches between 40% and 100% of spread, and thicker spreads give thicker
            // bolts. For example, spread 4.0 gives 0.16 thickness and lengths of 1.6 to 4.0.
            // Indices 0, 3, 6 and so on use CRIMSON and the rest use BLACK, so count 6 gives two
            // crimson bolts and four black ones.
            MeshFx.bolt(b.lv, center, center.m_82549_(dir.m_82490_(spread * (0.4 + b.r.m_188500_() * 0.6))),
                    (float) (0.12 + spread * 0.01), 5, i % 3 == 0 ? CRIMSON : BLACK);
        }
    }

    // взрыв Хаки, общий для нескольких приёмов, чтобы не дублировать
    static void hakiBlast(AwBase b, Vec3 center, float radius, float damage) {
        // The final flag is on only for radii of 3.5 and up. So Tempest's radius-3 blasts pass
        // false, while SkyCleaver's 3.5-plus blasts pass true.
        b.impact(center, radius, 2, CRIMSON, radius >= 3.5F);
        // The bolt count grows with the integer part of the radius. Radius 3 gives 9 bolts over a
        // spread of 6.6, and radius 7 gives 13 bolts over 15.4.
        blackLightning(b, center, radius * 2.2, 6 + (int) radius);
        // Damage and the effect below both reach 1.4 times the visual radius. A radius-4 blast
        // therefore affects foes within 5.6 blocks.
        b.hitAll(center, radius * 1.4, damage, 2.2, 1.0);
        for (LivingEntity t : b.foes(center, radius * 1.4)) {
            // Applied for 60 ticks at amplifier 0, with both flags off. Re-casting on an entity
            // overlaps with any effect it already has, and the new entry does not accumulate.
            t.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false));
        }
        b.sound(center, SoundEvents.f_12089_, 4f, 0.5f);
    }

    // ===== Вспышка Хаки: взмах клинком и летящая вперёд волна среза =====

    public static class HakiFlash extends AwBase {
        Model.Sword blade;
        Vec3 o;
        Vec3 dir;
        /**
         * The nanoTime value is masked to a non-negative int so each cast gets its own effect id.
         * The second wave uses vfx + 1, so the two flying meshes never share an id within one
         * cast.
         */
        final int vfx = (int) (System.nanoTime() & 0x7FFFFFFF);

        public HakiFlash(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // Reassigned on every tick before any work is done, so any change made elsewhere lasts
            // only until the next run.
            budget = 3000;
            if (t == 0) {
                blade = fx(new Model.Sword(lv, 18, 0));
                // The origin and flat facing are fixed on tick 0. The wave and its hit volume keep
                // travelling along that line even if the player turns or moves afterwards.
                o = player.m_20182_().m_82520_(0, 1.0, 0);
                dir = flat();
                // две летящие волны среза вперёд
                MeshFx.flying(lv, vfx, o.m_82549_(dir.m_82490_(2.0)), dir.m_82490_(3.5), new Vec3(-dir.f_82481_, 0.35, dir.f_82479_).m_82541_(), dir, 6f, 0.22f, 3, 22);
                MeshFx.flying(lv, vfx + 1, o.m_82549_(dir.m_82490_(1.5)), dir.m_82490_(3.5), new Vec3(-dir.f_82481_, 0.35, dir.f_82479_).m_82541_(), dir, 4.5f, 0.18f, 4, 22);
                sound(o, SoundEvents.f_12317_, 5f, 0.4f);
                sound(o, SoundEvents.f_12090_, 3f, 1.5f);
            }
            // клинок проходит дугой сбоку вперёд
            if (t < 5) {
                // The angle runs from 1.4 rad at t=0, through 0 at t=2, to -1.4 rad at t=4. The
                // blade therefore sweeps from almost fully to one side, through straight ahead, to
                // the other side over five ticks.
                double b = 1.4 - 2.8 * t / 4.0;
                Vec3 d = dir.m_82490_(Math.cos(b)).m_82549_(side().m_82490_(Math.sin(b))).m_82520_(0, 0.15, 0).m_82541_();
                blade.at(eye().m_82492_(0, 0.3, 0), eye().m_82492_(0, 0.3, 0).m_82549_(d.m_82490_(7.0)), 0.7, UP, 1);
            } else {
                // From tick 5 the sword model is collapsed to a zero-length point with visibility
                // 0 instead of being removed.
                blade.at(o, o, 0, UP, 0);
            }
            // волна среза летит вперёд, каждого задевает один раз
            double base = 2.0 + t * 3.5;
            // The wave front moves 3.5 blocks per tick. At t=0 the hit centre is 5.5 blocks ahead,
            // and at the last tick, t=21, it is 79 blocks ahead. The search radius also widens
            // from 6.0 to 10.2.
            double rr = base + 3.5;
            Vec3 slash = o.m_82549_(dir.m_82490_(rr));
            // The add succeeds only for a UUID not yet recorded, so an entity that stays in the
            // moving sphere for several ticks takes the 34 + 16*power hit only once. At power 1
            // that hit is 50.
            for (LivingEntity e : foes(slash, 6.0 + t * 0.2)) if (hitOnce.add(e.m_20148_())) {
                hit(e, 34f + 16f * power);
                knock(e, dir.m_82490_(1.8).m_82520_(0, 0.6, 0));
                MeshFx.slash(lv, mid(e), new Vec3(-dir.f_82481_, 0, dir.f_82479_), dir, 3.0f, 5, 8);
                blackLightning(this, mid(e), 4.0, 3);
            }
            // Advances the ground fissure over the same stretch, from base to rr, that the wave
            // covers this tick. The ground probe starts one block below the origin's height.
            fissureStep(ground(o.f_82479_, o.f_82481_, o.f_82480_ - 1), dir, base, rr, 1.4, 4, 0f);
            if (t % 2 == 0) {
                MeshFx.bolt(lv, slash.m_82520_(0, 4, 0), slash.m_82520_(r.m_188583_() * 3, -1, r.m_188583_() * 3),
                        0.2f, 4, t % 4 == 0 ? CRIMSON : BLACK);
            }
            // The task runs 22 ticks, t=0 to 21, which matches the 22 passed as the flying waves'
            // last argument.
            return t >= 21;
        }
    }

    // ===== Буря: укрощение толпы и ливень молний Хаки =====

    public static class Tempest extends AwBase {
        /**
         * Collects the mobs that conquer subdues. The list is owned here until cleanup hands a
         * copy to a Waker.
         */
        final List<Mob> fainted = new ArrayList<>();
        Vec3 center;

        public Tempest(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                center = player.m_20182_();
                MeshFx.aura(lv, player, 60, BLACK);
                sound(center, SoundEvents.f_215772_, 6f, 0.4f);
            }
            // накопление: чёрные молнии вокруг игрока
            if (t < 12) {
                // The charge-up follows the live player position, while the later burst and bolt
                // rain use the position captured at t=12.
                blackLightning(this, player.m_20182_().m_82520_(0, 1.0, 0), 3.0 + t * 0.3, 3);
                // Returning false here skips the burst and rain code for the whole first twelve
                // ticks.
                return false;
            }
            if (t == 12) {
                // The centre is taken again at the moment of release, so movement during the
                // charge-up shifts where the burst lands.
                center = player.m_20182_();
                // выброс бури во все стороны
                MeshFx.dome(lv, 0, center, 44f, 18, 0xFFC8102E, 1);
                MeshFx.shock(lv, center.m_82520_(0, 1.0, 0), 1f, 60f, 18, CRIMSON);
                MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, 1f, 70f, 0.15f, 20, -1);
                Gfx.flash(lv, center.m_82520_(0, 2.0, 0), 16.0, 0xFF2030);
                Big.shakeAll(lv, center, 160, 14f, 40);
                sound(center, SoundEvents.f_215771_, 12f, 0.4f);
                sound(center, SoundEvents.f_12090_, 12f, 0.5f);
                // укрощение: кого не удалось укротить, получает урон и прижимается к земле
                for (LivingEntity e : foes(center, 44)) {
                    // Only entities for which conquer reports failure take the damage and downward
                    // push. Every foe in range still gets the sky bolt below, whether or not it
                    // was subdued.
                    if (!ShanksTasks.conquer(this, e, 120f, 300, fainted)) {
                        hit(e, 30f + 15f * power);
                        knock(e, new Vec3(0, -1.5, 0));
                    }
                    // молния с неба в каждого
                    MeshFx.bolt(lv, mid(e).m_82520_(0, 30, 0), mid(e), 0.3f, 6, BLACK);
                }
                // трещины по полю вокруг
                for (int i = 0; i < 16; i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    // Cracks are scattered at random angles between 4 and 34 blocks out, inside
                    // the 44-block burst radius.
                    double d = 4 + r.m_188500_() * 30;
                    Vec3 p = ground(center.f_82479_ + Math.cos(a) * d, center.f_82481_ + Math.sin(a) * d, center.f_82480_);
                    MeshFx.crack(lv, p.m_82520_(0, 0.3, 0), UP, 3f, 40, 0xFFFF3040);
                }
            }
            // молнии с неба: в ближайшую цель или в случайную точку
            if (t > 12 && t < 60 && t % 2 == 0) {
                // Runs on even ticks from 14 to 58, which gives 23 strikes.
                double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * 34;
                // On about half the strikes, the nearest entity within 40 blocks is targeted. If
                // the coin flip fails or nothing is found, a random ground point within 34 blocks
                // is used instead.
                LivingEntity tg = r.m_188499_() ? nearest(center, 40, null) : null;
                Vec3 p = tg != null ? tg.m_20182_() : ground(center.f_82479_ + Math.cos(a) * d, center.f_82481_ + Math.sin(a) * d, center.f_82480_);
                MeshFx.bolt(lv, p.m_82520_(r.m_188583_() * 3, 40, r.m_188583_() * 3), p, 0.6f, 7, r.m_188503_(3) == 0 ? CRIMSON : BLACK);
                // Each strike is a radius-3 Haki blast, 0.5 above the point, dealing 10 + 5*power.
                hakiBlast(this, p.m_82520_(0, 0.5, 0), 3f, 10f + 5f * power);
            }
            return t >= 60;
        }

        @Override
        void cleanup() {
            // Passes a copy so the Waker keeps its own list after this task clears its list.
            // Subdued mobs are woken 240 ticks later.
            QuakeTasks.add(new Waker(lv, player, new ArrayList<>(fainted), 240));
            fainted.clear();
            super.cleanup();
        }
    }

    // будильник: через delay тиков снимает укрощение с мобов
    static class Waker extends QuakeTasks.Task {
        /**
         * Mobs to release. The list is received from the finishing task and not shared with it.
         */
        final List<Mob> list;
        final int delay;

        Waker(ServerLevel lv, LivingEntity owner, List<Mob> list, int delay) {
            // Created with power 0, since this task only counts ticks.
            super(lv, owner, 0);
            this.list = list;
            this.delay = delay;
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // With delay 240 the mobs are woken on tick 240 and the task ends. Before that, every
            // tick returns false.
            if (t >= delay) {
                ShanksTasks.wake(list);
                return true;
            }
            return false;
        }

        @Override
        void cleanup() {
            // cleanup calls wake a second time on the same list.
            ShanksTasks.wake(list); // при досрочном снятии задачи тоже будим
        }
    }

    // ===== Тысяча разрезов: рывки между целями (до 6), в конце взрыв Хаки =====

    public static class ThousandCuts extends AwBase {
        /**
         * Holds up to six targets picked once at t=0. Each target gets its own 8-tick window, in
         * list order.
         */
        final List<LivingEntity> list = new ArrayList<>();
        Model.Sword blade;
        Vec3 start;

        public ThousandCuts(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // Reset on every tick, because the repeated teleports between targets would otherwise
            // build up fall distance.
            player.f_19789_ = 0f; // без урона от падения
            if (t == 0) {
                list.addAll(targets(player.m_20182_(), 34, 6));
                if (list.isEmpty()) {
                    // With no target in range, the task ends on tick 0, before the blade model or
                    // the resistance effect is created.
                    tell("message.dorlelia.no_target");
                    return true;
                }
                blade = fx(new Model.Sword(lv, 18, 0));
                start = player.m_20182_();
                // The 60-tick effect covers the longest run: six slices of 8 ticks ends at t=48.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, false)); // сопротивление урону
            }
            // каждые 8 тиков новая цель
            int slice = 8, idx = t / slice;
            // idx = t / 8, so with three targets the targets use ticks 0 to 23, and the closing
            // blast fires at t=24.
            if (idx >= list.size()) {
                // итог: взрыв Хаки вокруг игрока
                hakiBlast(this, player.m_20182_().m_82520_(0, 1.0, 0), 6f + power, 30f + 15f * power);
                return true;
            }
            LivingEntity tg = list.get(idx);
            if (!tg.m_6084_()) {
                // Jumps the counter to the last tick of the dead target's slice. For example, a
                // dead second target at t=9 sets t to 15, so its remaining dashes are skipped.
                t = (idx + 1) * slice - 1;
                return false;
            }
            // каждый второй тик рывок на точку вокруг цели и разрез
            if (t % 2 == 0) {
                // The angle grows 4.8 rad per dash, so the four dashes of a slice land at
                // scattered points on a 3.5-block circle around the target, 0.5 above its middle.
                double a = t * 2.4;
                Vec3 m = mid(tg);
                Vec3 np = m.m_82520_(Math.cos(a) * 3.5, 0.5, Math.sin(a) * 3.5);
                MeshFx.beam(lv, 0, player.m_20182_().m_82520_(0, 1, 0), np, 0.25f, 4, CRIMSON, 1);
                // The player's y is set one block below the dash point, and velocity is zeroed
                // next, so each dash is an instant reposition rather than a launch.
                player.m_6021_(np.f_82479_, np.f_82480_ - 1, np.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                // The slash direction points from the dash point back to the target's middle. It
                // orients both the blade model and the slash mesh.
                Vec3 d = m.m_82546_(np).m_82541_();
                blade.at(np, np.m_82549_(d.m_82490_(5.0)).m_82520_(0, 1.5, 0), 0.6, new Vec3(-d.f_82481_, 0, d.f_82479_), 1);
                MeshFx.slash(lv, m, new Vec3(r.m_188583_(), 1, r.m_188583_()).m_82541_(), d, 4f, t % 4 == 0 ? 3 : 5, 7);
                // Each even tick deals 14 + 7*power and a 10-tick stun. That makes four hits per
                // target slice.
                hit(tg, 14f + 7f * power);
                stun(tg, 10);
                blackLightning(this, m, 4.0, 2);
                sound(m, SoundEvents.f_12317_, 3f, 0.8f + r.m_188501_() * 0.4f);
                // Only on the slice's tick 6, the last dash, does the target also get a radius-3.5
                // blast and an upward knock.
                if (t % slice == slice - 2) {
                    hakiBlast(this, m, 3.5f, 18f + 9f * power);
                    knock(tg, new Vec3(0, 1.0, 0));
                }
            }
            return false;
        }
    }

    // ===== Небесный разруб: разрез неба, разлом земли и ливень молний =====

    public static class SkyCleaver extends AwBase {
        Model.Sword blade;
        Vec3 o;
        Vec3 dir;
        final int vfx = (int) (System.nanoTime() & 0x7FFFFFFF);

        public SkyCleaver(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // Reassigned on every tick before any work is done.
            budget = 4000;
            if (t == 0) {
                blade = fx(new Model.Sword(lv, 18, 0));
                o = player.m_20182_();
                dir = flat();
                sound(o, SoundEvents.f_12317_, 6f, 0.3f);
            }
            // клинок поднимается снизу вверх
            if (t < 6) {
                // The blade angle rises from -0.6 rad at t=0 to 1.6 rad at t=5. The blade
                // therefore sweeps from slightly below horizontal to almost straight up.
                double b = -0.6 + 2.2 * t / 5.0;
                Vec3 d = dir.m_82490_(Math.cos(b)).m_82520_(0, Math.sin(b), 0).m_82541_();
                blade.at(o.m_82520_(0, 1.2, 0), o.m_82520_(0, 1.2, 0).m_82549_(d.m_82490_(12f + 2f * power)), 1.4, side(), 1);
                // Returning early during the swing delays all damage until tick 6.
                return false;
            }
            if (t == 6) {
                blade.at(o, o, 0, UP, 0);
                // летящая вверх волна и трещины в небе вдоль разреза
                MeshFx.flying(lv, vfx, o.m_82549_(dir.m_82490_(4.0)).m_82520_(0, 2, 0), dir.m_82490_(1.2).m_82520_(0, 3.5, 0), side(), UP, 9f, 0.5f, 3, 26);
                // Eight sky cracks are placed every 10 blocks from 10 to 80 ahead, at random
                // heights between 40 and 55.
                for (double t2 = 10; t2 <= 80; t2 += 10) {
                    Vec3 p = o.m_82549_(dir.m_82490_(t2)).m_82520_(0, 40 + r.m_188500_() * 15, 0);
                    MeshFx.crack(lv, p, UP, 16f, 120, 0xFFFF3040);
                }
                // световой разрез в небе; урон и подброс тем, кто впереди
                MeshFx.beam(lv, 0, o.m_82549_(dir.m_82490_(6.0)).m_82520_(0, 46, 0), o.m_82549_(dir.m_82490_(86.0)).m_82520_(0, 46, 0), 1.6f, 80, 0xFFFFE0E0, 0);
                Gfx.flash(lv, o.m_82549_(dir.m_82490_(40.0)).m_82520_(0, 46, 0), 30.0, 0xFF4050);
                Big.shakeAll(lv, o, 150, 12f, 30);
                sound(o, SoundEvents.f_215771_, 12f, 0.5f);
                sound(o, SoundEvents.f_11983_, 12f, 0.3f);
                // Searches a 28-block sphere centred 20 blocks ahead. That sphere also contains
                // points behind the origin, which the next line filters out.
                for (LivingEntity e : foes(o.m_82549_(dir.m_82490_(20.0)), 28)) {
                    // Skips anyone whose direction from the origin makes a dot product below 0.3
                    // with the facing, meaning more than about 72 degrees off the strike line.
                    if (e.m_20182_().m_82546_(o).m_82541_().m_82526_(dir) < 0.3) continue;
                    hit(e, 40f + 20f * power);
                    knock(e, new Vec3(0, 3.2, 0).m_82549_(dir.m_82490_(0.6)));
                }
                // разлом земли по направлению удара
                QuakeTasks.add(new AwQuake.Fissure(lv, player, ground(o.f_82479_ + dir.f_82479_ * 3, o.f_82481_ + dir.f_82481_ * 3, o.f_82480_), dir, 60f + 10f * power, 2 + 0.5 * power, 10, 4.0, 30f + 15f * power));
            }
            // после разруба ливень молний Хаки вдоль разреза
            int i2 = t - 6;
            // i2 counts ticks after the cleave, so bolts fall on even i2 from 2 to 48. That gives
            // 24 strikes, each at a random distance of 10 to 80 along the line with Gaussian
            // sideways jitter.
            if (i2 > 0 && i2 < 50 && i2 % 2 == 0) {
                double t2 = 10 + r.m_188500_() * 70;
                Vec3 p = ground(o.f_82479_ + dir.f_82479_ * t2 + r.m_188583_() * 6, o.f_82481_ + dir.f_82481_ * t2 + r.m_188583_() * 6, o.f_82480_);
                MeshFx.bolt(lv, o.m_82549_(dir.m_82490_(t2)).m_82520_(0, 46, 0), p, 0.7f, 7, r.m_188503_(3) == 0 ? CRIMSON : BLACK);
                hakiBlast(this, p.m_82520_(0, 0.5, 0), 3.5f + power * 0.4f, 14f + 7f * power);
            }
            // Ends at t=56, fifty ticks after the cleave.
            return i2 >= 50;
        }
    }

    // ===== Багровый ореол: кольцо самонаводящихся клинков, попадание взрывает Хаки =====

    public static class CrimsonHalo extends AwBase {
        Model.Halo halo;
        Model.Sword swords;
        /**
         * Each entry pairs the blade's fixed index 0 to 17, used as the sword-model slot, with its
         * homing state.
         */
        final List<Object[]> blades = new ArrayList<>(); // индекс 0..17 + AwBase.Homer
        /**
         * Shared by every homer's step call. It passes the same set of UUIDs to all of them on
         * each tick.
         */
        final Set<UUID> claimed = new HashSet<>();

        public CrimsonHalo(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // The anchor floats two blocks above the player's head and two blocks behind the
            // current flat facing. It is recomputed every tick, so the halo follows the player.
            Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() + 2, 0).m_82546_(flat().m_82490_(2.0));
            if (t == 0) {
                halo = fx(new Model.Halo(lv, 18, 0));
                swords = fx(new Model.Sword(lv, 18, 0));
                sound(center, SoundEvents.f_11736_, 5f, 0.4f);
            }
            // This local shadows the inherited random source for the rest of run. blackLightning
            // still reads the random field through its AwBase argument. At power 1 the radius
            // grows by 0.6 per tick and caps at 8 from t=12.
            double r = Math.min(7f + power, 1.0 + t * 0.6);
            // At t=70 and later, the halo shrinks to 0.01 instead of being removed.
            halo.at(center, t < 70 ? r : 0.01, flat(), t * 0.05, 1);
            if (t % 6 == 0 && t < 60) blackLightning(this, center, r * 1.4, 2);
            // клинки вылетают из ободка по одному каждые два тика, до 18
            for (int i = 0; i < 18; i++) if (i >= blades.size() && t >= 10 + i * 2) {
                // Blade i spawns once t reaches 10 + 2i, so the last one appears at t=44. The i >=
                // blades.size() check adds each index once, in order.
                double a = i * Math.PI * 2 / 18;
                // Spawn points lie on a circle of the current radius, in the plane spanned by the
                // sideways vector and vertical. Each blade starts moving outward from the anchor
                // at 0.8.
                Vec3 sp = center.m_82549_(side().m_82490_(Math.cos(a) * r)).m_82520_(0, Math.sin(a) * r, 0);
                blades.add(new Object[]{i, new AwBase.Homer(sp, sp.m_82546_(center).m_82541_().m_82490_(0.8), 2.4, 0.25)});
                sound(sp, SoundEvents.f_12520_, 2f, 0.5f);
            }
            // Stays true until t=46, so the task cannot end before all 18 blades exist. After
            // that, it stays alive only while some homer is alive.
            boolean any = t < 46;
            for (Object[] o : blades) {
                AwBase.Homer h = (AwBase.Homer) o[1];
                if (!h.alive) continue;
                any = true;
                Vec3 hit = h.step(2.0, 40, claimed, 3);
                // The model trails seven blocks behind the homer along its velocity, so the blade
                // points where it flies.
                swords.at((int) o[0], h.pos.m_82546_(h.vel.m_82541_().m_82490_(7.0)), h.pos, 0.9, UP, 1);
                if (hit != null) {
                    hakiBlast(this, hit, 4f + power * 0.5f, 16f + 8f * power);
                    // After a hit, that blade's model slot is collapsed to a point.
                    swords.at((int) o[0], hit, hit, 0, UP, 0);
                }
            }
            return !any;
        }
    }

    // ===== Божественное отбытие: ультимейт, гигантский разрез через всю местность =====

    public static class DivineDeparture extends AwBase {
        /**
         * The charge takes ticks 0 to 49. The swing takes ticks 50 to 55, and the strike lands on
         * tick 56.
         */
        static final int CHARGE = 50; // тики подъёма и зарядки
        static final int SWING = 6;

        Model.Sword sword;
        Model.Halo halo;
        Vec3 o;
        Vec3 dir;
        Vec3 side;
        Vec3 front;
        /**
         * The cut length, set to 320 on tick 0. The sky beam, the crack run, the ground wave's
         * stopping distance and the fissure all use it.
         */
        double len;
        final List<Mob> fainted = new ArrayList<>();
        /**
         * UUIDs already hit by the travelling cut, so each entity takes the 450 + 150*power hit
         * once.
         */
        final Set<UUID> struck = new HashSet<>();
        /**
         * Base id for three flying meshes, which use id, id + 1 and id + 2.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);

        public DivineDeparture(ServerLevel lv, LivingEntity owner, float power) {
            super(lv, owner, power);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            // Reset each tick because the player is lifted and then hovers during the charge.
            player.f_19789_ = 0f; // без урона от падения
            if (t == 0) {
                o = player.m_20182_();
                dir = flat();
                side = side();
                len = 320;
                // The ground wave starts four blocks ahead of the origin fixed on tick 0, not of
                // the player's current position.
                front = o.m_82549_(dir.m_82490_(4.0));
                sword = fx(new Model.Sword(lv, 18, 0));
                halo = fx(new Model.Halo(lv, 18, 0));
                Big.announce(lv, "message.dorlelia.aw_divine_departure", ChatFormatting.DARK_RED);
                lv.m_8606_(0, 2400, true, true); // гроза на 2 минуты
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 110, 4, false, false));
                sound(o, SoundEvents.f_215772_, 10f, 0.3f);
            }
            Vec3 tip = player.m_20182_().m_82520_(0, 1.2, 0);
            // зарядка: подъём, меч растёт вверх, чёрные молнии и трещины в небе
            if (t < CHARGE) {
                // The player rises at 0.4 per tick for the first 16 ticks and then hovers with
                // zero velocity until the swing.
                player.m_20334_(0, t < 16 ? 0.4 : 0, 0);
                player.f_19864_ = true;
                // k runs from 0 to 0.98. At t=25, for example, k is 0.5, so the sword is 41 long
                // and 4.5 wide, and the halo radius is 10.
                double k = t / (double) CHARGE;
                sword.at(tip, tip.m_82520_(0, 6 + 70 * k, 0), 1.0 + 7 * k, side, 1);
                halo.at(tip.m_82546_(dir.m_82490_(2.0)), 3 + 14 * k, dir, t * 0.08, 1);
                blackLightning(this, tip.m_82520_(0, 6 + 70 * k * r.m_188500_(), 0), 6 + 10 * k, 3);
                if (t % 3 == 0) {
                    // Cracks appear every third tick, at a random distance from 20 out to 20 +
                    // 320*k. They appear farther along the line as the charge grows, and their
                    // lifetime of 170 - t is shorter for later ones.
                    double t2 = 20 + r.m_188500_() * len * k;
                    MeshFx.crack(lv, o.m_82549_(dir.m_82490_(t2)).m_82549_(side.m_82490_(r.m_188583_() * 6))
                            .m_82520_(0, 50 + r.m_188500_() * 20, 0), dir, 12f + r.m_188501_() * 8f, 170 - t, 0xFFFF3040);
                }
                // Subduing happens once, mid-charge, on everything within 60 blocks of the sword
                // tip.
                if (t == 25) for (LivingEntity e : foes(tip, 60)) ShanksTasks.conquer(this, e, 150f, 400, fainted);
                if (t % 8 == 0) {
                    MeshFx.ring(lv, o.m_82520_(0, 0.3, 0), UP, 1f, 10f + t, 0.2f, 12, CRIMSON);
                    sound(tip, SoundEvents.f_12090_, 8f, 0.4f + t * 0.01f);
                }
                Big.shakeAll(lv, o, 200, 1f + 6f * (float) k, 4);
                return false;
            }
            // взмах: меч опускается вперёд
            if (t < CHARGE + SWING) {
                // For t = 50..55 the angle goes from 75 degrees to 0, so the 80-long sword drops
                // from near vertical to level with the facing.
                double b = 1.5707963267948966 * (1.0 - ((t - CHARGE + 1) / 6.0));
                Vec3 d = dir.m_82490_(Math.cos(b)).m_82520_(0, Math.sin(b), 0).m_82541_();
                sword.at(tip, tip.m_82549_(d.m_82490_(80.0)), 8.0, side, 1);
                halo.at(tip.m_82546_(dir.m_82490_(2.0)), 17, dir, t * 0.2, 1);
                return false;
            }
            if (t == CHARGE + SWING) {
                Gfx.flash(lv, tip, 30.0, 0xFFFFFF);
                MeshFx.dome(lv, 0, tip, 60f, 20, 0xFFC8102E, 1);
                // 160000 is 400 squared, so every player within 400 blocks of the tip is shaken.
                for (ServerPlayer p : lv.m_6907_()) if (p.m_20238_(tip) < 160000.0) Net.shake(p, 26f, 70);
                sound(tip, SoundEvents.f_215771_, 16f, 0.2f);
                sound(tip, SoundEvents.f_12090_, 16f, 0.3f);
                sound(tip, SoundEvents.f_11913_, 16f, 0.3f);
                // световой разрез в небе по всей длине, трещины вдоль него и три летящие волны
                Vec3 b1 = o.m_82549_(dir.m_82490_(6.0)).m_82520_(0, 70, 0);
                Vec3 b2 = o.m_82549_(dir.m_82490_(len)).m_82520_(0, 70, 0);
                MeshFx.beam(lv, 0, b1, b2, 4f, 160, 0xFFFFE6E6, 0);
                MeshFx.beam(lv, 0, b1, b2, 9f, 160, 0x80FF2030, 1);
                // Cracks run every 16 blocks from 10 to 314, which makes 20 of them.
                for (double t2 = 10; t2 <= len; t2 += 16) {
                    Vec3 q = o.m_82549_(dir.m_82490_(t2)).m_82520_(0, 66 + r.m_188500_() * 8, 0);
                    MeshFx.crack(lv, q, UP, 24f, 160, 0xFFFF3040);
                }
                MeshFx.flying(lv, id, tip.m_82549_(dir.m_82490_(4.0)), dir.m_82490_(7.0), UP, dir, 40f, 0.4f, 3, 46);
                MeshFx.flying(lv, id + 1, tip.m_82549_(dir.m_82490_(3.0)).m_82520_(0, 6, 0), dir.m_82490_(7.0), UP, dir, 32f, 0.35f, 4, 46);
                MeshFx.flying(lv, id + 2, tip.m_82549_(dir.m_82490_(4.0)), dir.m_82490_(7.0), side, UP, 36f, 0.3f, 2, 46);
                // разлом земли вдоль всего разреза
                QuakeTasks.add(new AwQuake.Fissure(lv, player, ground(o.f_82479_ + dir.f_82479_ * 6, o.f_82481_ + dir.f_82481_ * 6, o.f_82480_), dir, len, 8f + 2f * power, 40, 7.0, 0f));
            }
            // меч и ореол гаснут после удара
            int i2 = t - CHARGE - SWING;
            // Over the ten ticks after the strike, the sword shrinks to zero length, with its
            // width held at a floor of 0.05 times the full value. The halo takes fifteen ticks to
            // fade.
            sword.at(tip, tip.m_82549_(dir.m_82490_(80.0 * Math.max(0, 1 - i2 / 10.0)).m_82520_(0, -4, 0)), 8.0 * Math.max(0.05, 1 - i2 / 10.0), side, 1);
            halo.at(tip.m_82546_(dir.m_82490_(2.0)), Math.max(0.01, 17 * (1 - i2 / 15.0)), dir, t * 0.2, 1);
            // Starting at 4, the front moves 7 blocks per tick in two 3.5 passes. It therefore
            // needs 46 ticks to pass 320, and the task stays alive the whole time.
            if (front.m_82554_(o) < len) {
                budget = 9000;
                // The crescent width starts at 10, grows by 4 per tick and caps at 90 from i2=20.
                double w = Math.min(90, 10 + i2 * 4);
                for (int pass = 0; pass < 2; pass++) {
                    front = front.m_82549_(dir.m_82490_(3.5));
                    for (Vec3 q : ShanksTasks.crescent(front, dir, w, w * 0.3, 1.4)) {
                        // Each column is scanned from 12 above its surface height down to one
                        // below it, which is 14 blocks. Air blocks are skipped.
                        int ty = surface(q.f_82479_, q.f_82481_, front.f_82480_);
                        for (int y = ty + 12; y >= ty - 1; y--) {
                            BlockPos bp = BlockPos.m_274561_(q.f_82479_, y, q.f_82481_);
                            // A non-air block is thrown only when the random float is under 0.006,
                            // about 0.6 percent. Otherwise, or if throwBlock returns false, the
                            // block is erased.
                            if (lv.m_8055_(bp).m_60795_()) continue;
                            // изредка блок отлетает, иначе (или если бросок не удался) стирается
                            if (r.m_188501_() >= 0.006f || !throwBlock(bp, dir.m_82490_(1.6).m_82520_(0, 0.9, 0))) erase(bp);
                        }
                    }
                }
                // Entities are hit only if they are within w + 4 of the front and no more than 8
                // blocks ahead or behind it along the facing. The struck set stops repeat hits as
                // the front moves on.
                for (LivingEntity e : foes(front, w + 4)) if (Math.abs(e.m_20182_().m_82546_(front).m_82526_(dir)) <= 8 && struck.add(e.m_20148_())) {
                    hit(e, 450f + 150f * power);
                    knock(e, dir.m_82490_(3.5).m_82520_(0, 1.6, 0));
                    blackLightning(this, mid(e), 6, 4);
                }
                if (i2 % 3 == 0) {
                    Vec3 s = front.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * w * 2));
                    MeshFx.bolt(lv, s.m_82520_(0, 60, 0), ground(s.f_82479_, s.f_82481_, s.f_82480_), 0.9f, 8, r.m_188499_() ? CRIMSON : BLACK);
                    // Every third tick a bolt and a radius-5 blast, dealing 20 + 10*power, land at
                    // a random sideways offset of up to w on either side of the front.
                    hakiBlast(this, ground(s.f_82479_, s.f_82481_, s.f_82480_).m_82520_(0, 0.5, 0), 5f, 20f + 10f * power);
                }
                if (i2 % 6 == 0) MeshFx.toon(lv, front.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * w)), 6f, 40, 2);
                if (i2 % 2 == 0) {
                    sound(front, SoundEvents.f_11913_, 12f, 0.4f);
                    Big.shakeAll(lv, front, 100, 8f, 6);
                }
                return false;
            }
            // конец разреза: финальный удар в дальнем конце и взрывы вдоль всей длины
            if (i2 < 200) {
                // Runs on the first tick after the front reaches the full length. There the final
                // strike lands at the far end, and radius-8 impacts go off every 40 blocks from 40
                // to 280.
                ultimate(ground(o.f_82479_ + dir.f_82479_ * len, o.f_82481_ + dir.f_82481_ * len, o.f_82480_).m_82520_(0, 1, 0), 22f + 3f * power, 2, CRIMSON);
                for (double t2 = 40; t2 < len; t2 += 40) impact(ground(o.f_82479_ + dir.f_82479_ * t2, o.f_82481_ + dir.f_82481_ * t2, o.f_82480_).m_82549_(side.m_82490_(r.m_188583_() * 10)).m_82520_(0, 1, 0), 8f, 2, CRIMSON, true);
                return true;
            }
            return true;
        }

        @Override
        void cleanup() {
            // укрощённые проснутся через 300 тиков
            QuakeTasks.add(new Waker(lv, player, new ArrayList<>(fainted), 300));
            // Subdued mobs are copied into a Waker that frees them 300 ticks later, and this
            // task's list is then cleared.
            fainted.clear();
            super.cleanup();
        }
    }
}
