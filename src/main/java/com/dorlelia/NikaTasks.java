/*
 * Runs timed combat techniques as FTask subclasses, each advancing its effect in run() from the
 * step counter t and returning true when it is done. Shared helpers at the top let techniques
 * resize an entity through a server command, tracked by a giant flag in persistent data, and
 * multiply power by 1.6 while a stored sun-god expiry time lies ahead of the level's game time.
 * SunGod writes that expiry and a finisher flag at its start, queues a quiet Gigant through
 * QuakeTasks, and clears both flags in cleanup. Bajrang and IslandFist run an approach phase until
 * they record their landing step, then time the impact phase from that step.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Техники Ники со своей логикой поверх FTask.
 */
public final class NikaTasks {

    /** Тёплый тон кожи/кулака. */
    static final ParticleOptions SKIN = FTask.dust(1.0f, 0.82f, 0.68f, 3.0f);
    /**
     * WHITE is reused by the fist sphere, the impact rings and the mode's halo, so changing it
     * recolours all of them.
     */
    static final ParticleOptions WHITE = FTask.dust(1.0f, 1.0f, 1.0f, 3.5f);
    static final ParticleOptions SUN = FTask.dust(1.0f, 0.95f, 0.6f, 2.0f);

    /** Меняет масштаб Pehkui сущности через команду с уровнем прав 4. */
    static void scale(LivingEntity p, float s) {
        // When there is no server, the method returns before running the command and before
        // writing the flag, so the flag stays unchanged.
        MinecraftServer srv = p.m_20194_();
        if (srv == null) return;
        CommandSourceStack src = p.m_20203_().m_81325_(4).m_81324_();
        // The float is concatenated straight into the command, so s = 8.0f produces the text
        // "scale set pehkui:base 8.0 @s".
        srv.m_129892_().m_230957_(src, "scale set pehkui:base " + s + " @s");
        // The flag is true for any size other than exactly 1.0f, and Gigant.cleanup reads it to
        // decide whether a reset is still needed.
        p.getPersistentData().m_128379_("dorlelia_giant", s != 1.0f);
    }

    static boolean sunGod(LivingEntity p) {
        // SunGod stores its start time plus 900 here and its cleanup stores 0, so this turns false
        // as soon as the mode ends, including an early end.
        return p.getPersistentData().m_128454_("dorlelia_sungod_until") > p.m_9236_().m_46467_();
    }

    /**
     * For example, a base of 2 becomes 3.2 while the mode is active.
     */
    static float boost(LivingEntity p, float base) { return sunGod(p) ? base * 1.6f : base; }

    /** Кулак из частиц: шар цвета кожи и белая сфера вокруг. */
    static void fist(FTask t, Vec3 pos, double scale) {
        // The particle count grows with scale and is truncated by the cast, so scale 1.2 gives 43
        // skin particles and a 12-point sphere of radius 1.26.
        t.ball(pos, scale, (int) (25 + scale * 15), SKIN, 0.0);
        t.sphere(pos, scale * 1.05, (int) (scale * 10), WHITE);
    }

    // ===================================================================
    // Пистолет — кулак вытягивается до удара или макс. дистанции и возвращается
    // ===================================================================
    public static class Pistol extends FTask {
        /**
         * The direction is captured once, so the fist keeps a straight line even if the player
         * turns, while the shoulder point is still recomputed on each call.
         */
        final Vec3 dir;
        Vec3 tip;
        /**
         * Reach grows with power, so pw = 1 gives 50.
         */
        final double max;
        /**
         * Boosted power is fixed at construction, but the fist size in run() checks sunGod on
         * every call.
         */
        final float pw2;
        /**
         * The distance from the shoulder grows by 3 per sub-step on the way out and shrinks by 12
         * per call on the way back.
         */
        double ext = 0;
        /**
         * This is set by an entity hit, a solid block or maximum reach, and once it is true every
         * later call only retracts.
         */
        boolean hitSomething = false;
        public Pistol(ServerLevel l, LivingEntity p, float pw) {
            super(l, p, pw); dir = p.m_20154_(); max = 35 + pw * 15; pw2 = boost(p, pw);
        }

        Model.Fist fistM;
        /**
         * The model is created once and registered through fx, and later calls only move it to the
         * current tip.
         */
        void showFist(Vec3 shoulder, double scale) {
            if (fistM == null) {
                fistM = fx(new Model.Fist(lv, shoulder, Blocks.f_50287_.m_49966_(), false, null, true));
                fistM.armRatio = 0.3f;
            }
            fistM.at(tip, dir, scale * 1.7, shoulder, 1);
        }
        @Override boolean run() {
            Vec3 shoulder = player.m_146892_().m_82549_(dir.m_82490_(1.0)).m_82520_(0, -0.3, 0);
            // Fist size is 3.5 in sun-god mode and 1.2 otherwise, and it feeds the hit radius and
            // the carve radius.
            double fs = sunGod(player) ? 3.5 : 1.2;
            if (t == 0) sound(shoulder, SoundEvents.f_12387_, 3.0f, 0.6f);
            if (!hitSomething) {
                // Four 3-block sub-steps per call test every 3 blocks instead of jumping 12, and
                // the loop stops at the first sub-step that connects. With max 50, the outbound
                // stretch ends on the fifth call when ext reaches 51.
                for (int i = 0; i < 4 && !hitSomething; i++) {
                    ext += 3.0; tip = shoulder.m_82549_(dir.m_82490_(ext));
                    // With pw2 = 1, the numeric argument becomes 34 and the push vector is dir
                    // scaled by 3.2 and lifted by 0.9.
                    int h = hit(tip, fs + 0.8, 18 + 16 * pw2, dir.m_82490_(3.2 * pw2).m_82520_(0, 0.9, 0), 0);
                    if (h > 0) hitSomething = true;
                    BlockPos b = BlockPos.m_274446_(tip);
                    // A block with a non-empty collision shape at the tip ends the stretch and is
                    // carved with radius fs + 1.5.
                    if (!lv.m_8055_(b).m_60812_(lv, b).m_83281_()) { hitSomething = true; carve(tip, fs + 1.5, 0, 0.5f, 1.2, null); }
                    // Reaching max counts as an impact, so the impact effects also play at the far
                    // end in open air.
                    if (ext >= max) hitSomething = true;
                }
                showFist(shoulder, fs);
                // The impact effects play in the same call that set the flag, and the next call
                // switches to retraction, so they play once.
                if (hitSomething) {
                    Fx.dustRing(lv, tip, dir, fs + 2.0, 30, WHITE);
                    sound(tip, SoundEvents.f_12316_, 4.0f, 0.5f);
                    sound(tip, SoundEvents.f_11913_, 2.0f, 1.2f);
                    Fx.shake(lv, tip, 30, 3.0f, 8);
                }
                return false;
            }
            // Retraction is clamped at 0, so ext 50 goes to 38, 26, 14, 2 and then 0, which takes
            // five calls.
            ext = Math.max(0, ext - 12); tip = shoulder.m_82549_(dir.m_82490_(ext));
            showFist(shoulder, sunGod(player) ? 3.5 : 1.2);
            // The task ends only when the fist is back at the shoulder.
            if (ext <= 0) { sound(shoulder, SoundEvents.f_12388_, 3.0f, 1.5f); return true; }
            return false;
        }
    }

    // ===================================================================
    // Гурагура-Бажранг — гигантский кулак падает с неба и врезается в цель
    // ===================================================================
    public static class Bajrang extends FTask {
        final Vec3 target;
        /**
         * With pw2 = 1 the radius is 9, and it sizes the model, the landing test and the particle
         * spread.
         */
        final double rad;
        final float pw2;
        Vec3 fistPos;
        boolean done = false;
        /**
         * This stays at -1 until the landing step, which stores t here so the impact phase can
         * count from it.
         */
        int hitAt = -1;

        public Bajrang(ServerLevel l, LivingEntity p, Vec3 tgt, float pw) {
            super(l, p, pw); target = tgt; pw2 = boost(p, pw); rad = 6 + 3 * pw2; fistPos = tgt.m_82520_(0, 55, 0);
        }

        Model.Fist fistM;
        @Override boolean run() {
            if (hitAt < 0) {
                if (t == 0) { sound(fistPos, SoundEvents.f_12387_, 6.0f, 0.3f); sound(target, SoundEvents.f_215772_, 6.0f, 0.6f); }
                // The fist drops 4 per call from 55 above the target. With rad 9, the landing test
                // first passes at t = 11, when it has dropped 48.
                fistPos = fistPos.m_82520_(0, -4, 0);
                if (fistM == null) fistM = fx(new Model.Fist(lv, target, Blocks.f_50287_.m_49966_(), false, null, true));
                // The arm anchor follows the player's current position on every call, while the
                // fist falls onto the fixed target.
                Vec3 shoulder = player.m_20182_().m_82520_(0, 2, 0); // рука тянется от самого игрока
                fistM.at(fistPos, new Vec3(0, -1, 0), rad * 1.8, shoulder, t == 0 ? 0 : 1);
                p(ParticleTypes.f_123796_, fistPos.m_82520_(0, rad, 0), 20, rad * 0.6, 0.05);
                // A shake is sent every third call, and its strength grows by 0.2 per step.
                if (t % 3 == 0) Fx.shake(lv, target, 60, 1.0f + t * 0.2f, 5);
                if (fistPos.f_82480_ - rad <= target.f_82480_ + 1.0) hitAt = t;
                if (hitAt < 0) return false; // the step that lands goes on to the impact
            }
            int since = t - hitAt;
            budget = 3000;
            // The impact effects run once, in the same call that detected landing.
            if (since == 0) {
                Fx.send(lv, ParticleTypes.f_123747_, target.f_82479_, target.f_82480_ + 2, target.f_82481_, 3, 2, 2, 2, 0);
                sound(target, SoundEvents.f_11913_, 10.0f, 0.4f); sound(target, SoundEvents.f_12316_, 10.0f, 0.3f);
                // With pw2 = 1, the two blast values are 34 and 70.
                blast(target, 24 + 10 * pw2, 40 + 30 * pw2, 3.0, 1.8, 0);
                // The four rings have radius 7, 14, 21 and 28, with 40 to 160 particles.
                for (int i = 1; i <= 4; i++) Fx.dustRing(lv, target.m_82520_(0, 1, 0), new Vec3(0, 1, 0), i * 7, i * 40, WHITE);
                Fx.shake(lv, target, 100, 12.0f, 25);
            }
            double rr = 10 + 6 * pw2;
            if (since < 8) {
                // The crater grows in eight shells, and call since carves from rr·since/8 to
                // rr·(since+1)/8. With rr = 16 that means 0–2, then 2–4, up to 14–16.
                double a = rr * (since + 1) / 8.0, b = rr * since / 8.0;
                carve(target, a, b, 0.15f, 1.8, null);
            }
            // Shells 0 to 7 are carved, and the call with since = 8 carves nothing and ends the
            // task.
            return since >= 8;
        }
    }

    // ===================================================================
    // Мир Резины — по поверхности вокруг расходится рябь, подбрасывая блоки и существ.
    // ===================================================================
    public static class RubberWorld extends FTask {
        final double R;
        final Vec3 c;
        /**
         * The centre is captured at cast time, so the waves keep coming from the cast point even
         * if the player moves.
         */
        public RubberWorld(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); c = p.m_20182_(); R = 22 + 12 * pw; }
        @Override boolean run() {
            int step = 18; // радиус волны растёт за 18 тиков, цикл — 20 тиков
            int sub = t % 20;
            // The front moves R/18 per call, so with R = 34, sub 9 puts it at 17. Sub 19 gives a
            // wave beyond R and becomes an idle step.
            double wave = sub * R / step;
            if (sub == 0) sound(c, SoundEvents.f_12387_, 6.0f, 0.4f + r.m_188501_() * 0.3f);
            if (wave > R) return t >= 120;
            // кольцо фронта волны
            Fx.dustRing(lv, c.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), wave, (int)(10 + wave * 5), WHITE);
            // блоки на фронте подскакивают
            int n = (int)(wave * 1.5);
            for (int i = 0; i < n; i++) {
                double ang = r.m_188500_() * Math.PI * 2, rr = wave;
                double wx = c.f_82479_ + Math.cos(ang) * rr, wz = c.f_82481_ + Math.sin(ang) * rr;
                int ix = (int) Math.floor(wx);
                int iz = (int) Math.floor(wz);
                // The block height is looked up per column starting from the centre's height, so
                // uneven ground still throws blocks from its own surface.
                int sy = surface(ix, iz, c.f_82480_);
                if (r.m_188501_() < 0.5f) throwBlock(new BlockPos(ix, sy, iz), new Vec3(0, 0.45 + r.m_188500_() * 0.25, 0));
            }
            // подбросить существ на фронте волны
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 10, R))) {
                // Distance uses the entity's own y, so only horizontal offset from the centre
                // counts.
                double d = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
                // The band is 3.2 wide and the front advances about 1.9 per call when R = 34, so
                // an entity is caught on one or two calls per wave.
                if (Math.abs(d - wave) > 1.6) continue;
                // Entities failing m_20096_ are skipped, so a launched entity is not hit again
                // until that check passes.
                if (!e.m_20096_()) continue;
                // Horizontal velocity is kept, and only the vertical part is replaced with 1.1 +
                // 0.3·power.
                e.m_20334_(e.m_20184_().f_82479_, 1.1 + 0.3 * power, e.m_20184_().f_82481_);
                e.f_19864_ = true;
                if (e instanceof LivingEntity le) le.m_6469_(src(), 2 + 2 * power);
                Fx.send(lv, ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_(), e.m_20189_(), 6, 0.3, 0.1, 0.3, 0.05);
                lv.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12387_, SoundSource.PLAYERS, 1.5f, 0.8f + r.m_188501_() * 0.6f);
            }
            return t >= 120;
        }
    }

    // ===================================================================
    // Громовые Захваты — молния от руки к цели
    // ===================================================================
    public static class ThunderGrab extends FTask {
        final Vec3 target;
        public ThunderGrab(ServerLevel l, LivingEntity p, Vec3 tgt, float pw) {
            super(l, p, pw); target = tgt;
        }
        @Override boolean run() {
            // The hand point is recomputed each call, so the charge and the arcs follow the
            // player.
            Vec3 hand = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.0)).m_82520_(0, 0.8, 0);
            if (t == 0) {
                bolt(player.m_20185_(), player.m_20189_(), player.m_20186_(), true);
                sound(hand, SoundEvents.f_12090_, 5.0f, 1.2f);
            }
            // The charge lasts for calls t = 0 to 11.
            if (t < 12) { // накопление заряда в руке
                arc(hand, hand.m_82520_(0, 30, 0), LightningTasks.VOLT);
                ball(hand, 1.2, 20, LightningTasks.WHITE, 0.0);
                Fx.send(lv, ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 0.6, 0.6, 0.6, 0.2);
                return false;
            }
            int s = t - 12;
            // The tip moves from the hand toward the fixed target by (s + 1)/8 of the way, clamped
            // at 1. So s = 0 covers one eighth, and s = 7 reaches the target.
            Vec3 here = hand.m_82549_(target.m_82546_(hand).m_82490_(Math.min(1.0, (s + 1) / 8.0)));
            arc(hand, here, LightningTasks.WHITE);
            arc(hand, here, LightningTasks.VOLT);
            // Hits are applied at the moving tip on every call, so entities near the path can be
            // struck several times as it passes.
            hit(here, 3.0, 10 + 8 * power, Vec3.f_82478_, 3);
            // This ends the task at s = 7, which is t = 19, or 20 calls in total.
            if (s == 7) { // шесть молний вокруг цели
                for (int i = 0; i < 6; i++) {
                    double a = Math.PI * 2 * i / 6.0;
                    bolt(target.f_82479_ + Math.cos(a) * 4, target.f_82481_ + Math.sin(a) * 4, target.f_82480_, false);
                }
                blast(target, 10 + 4 * power, 28 + 20 * power, 2.0, 1.0, 5);
                Fx.shake(lv, target, 50, 6.0f, 12);
                sound(target, SoundEvents.f_12090_, 8.0f, 0.7f);
                return true;
            }
            return false;
        }
    }

    // ===================================================================
    // Гигант — временное увеличение масштаба (вызывается и режимом Бога Солнца)
    // ===================================================================
    public static class Gigant extends FTask {
        final int dur;
        final float size;
        final boolean quiet;
        public Gigant(ServerLevel l, LivingEntity p, int dur, float size, boolean quiet) {
            // Power is fixed at 1, because the duration and size come from the caller.
            super(l, p, 1); this.dur = dur; this.size = size; this.quiet = quiet;
        }
        @Override boolean run() {
            if (t == 0) {
                scale(player, size);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 3, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 2, false, false));
                if (!quiet) {
                    sound(player.m_20182_(), SoundEvents.f_12387_, 6.0f, 0.3f);
                    ball(player.m_20182_().m_82520_(0, 2, 0), 5, 150, ParticleTypes.f_123796_, 0.1);
                    Fx.shake(lv, player.m_20182_(), 30, 4.0f, 10);
                }
            }
            // Ambient particles are sent every 10 calls for the whole duration.
            if (t % 10 == 0) // частицы вокруг игрока
                Fx.send(lv, ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 3, 1, 0.2, 1, 0.01);
            if (t >= dur) {
                // Scaling to 1 also sets the giant flag false, so the cleanup check below does not
                // resize the entity a second time.
                scale(player, 1);
                ball(player.m_20182_().m_82520_(0, 1, 0), 3, 60, ParticleTypes.f_123759_, 0.1);
                return true;
            }
            return false;
        }
        @Override void cleanup() {
            // если таск прервали, пока игрок жив и ещё гигант, — вернуть обычный масштаб
            if (player.getPersistentData().m_128471_("dorlelia_giant") && player.m_6084_() && !player.m_213877_()) scale(player, 1);
            super.cleanup();
        }
    }

    // ===================================================================
    // Режим «Бог Солнца»: 45 сек гиганта, усиление техник ×1.6, день, тёплый ореол
    // ===================================================================
    public static class SunGod extends FTask {
        final int dur = 900;
        public SunGod(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        @Override boolean run() {
            Vec3 c = player.m_20182_();
            if (t == 0) {
                // Any technique that calls sunGod or boost during the next 900 time units,
                // Pistol's per-call size check included, sees the mode as active.
                player.getPersistentData().m_128356_("dorlelia_sungod_until", lv.m_46467_() + dur);
                // финишер доступен, пока длится режим
                player.getPersistentData().m_128379_("dorlelia_finisher", true);
                if (player instanceof Player pp)
                    pp.m_5661_(Component.m_237115_("message.dorlelia.finisher_hint")
                            .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD), false);
                lv.m_8615_(6000); lv.m_8606_(6000, 0, false, false); // день
                for (ServerPlayer sp : lv.m_6907_()) sp.m_5661_(
                        Component.m_237115_("message.dorlelia.sungod").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), false);
                // тихий ×8-гигант на всё время режима
                QuakeTasks.add(new Gigant(lv, player, dur, 8.0f, true));
                // This is paired with Forms.end in cleanup, so the form lasts exactly as long as
                // this task.
                Forms.start(player, this, 6, 1.0f); // форма 6 на время режима
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 2, false, false)); // Скорость
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 3, false, false)); // Прыжок
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, 1, false, false)); // Регенерация
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 4, 2, 2, 2, 0);
                ball(c.m_82520_(0, 3, 0), 8, 300, ParticleTypes.f_123796_, 0.2);
                // Squared distances avoid a square root, and the comparison selects players within
                // 150 blocks.
                for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(c) < 150 * 150) Net.shake(sp, 8.0f, 25);
            }
            // расширяющееся кольцо подбрасывает окружающих
            if (t < 14) {
                // The ring widens by 3.5 per call, reaching 45.5 at t = 13. The search box is
                // padded by 2 so the whole 2.5-wide band is covered.
                double ar = t * 3.5;
                Fx.dustRing(lv, c.m_82520_(0, 1, 0), new Vec3(0, 1, 0), ar, (int)(20 + ar * 6), WHITE);
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(ar + 2, 15, ar + 2))) {
                    double d = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
                    if (Math.abs(d - ar) > 2.5) continue;
                    e.m_20256_(e.m_20184_().m_82520_(0, 1.4, 0)); e.f_19864_ = true;
                }
            }
            int ph = t % 24;
            // Each 24-call cycle has five pulses, at phases 0, 4, 8, 16 and 19.
            if (ph == 0 || ph == 4 || ph == 8 || ph == 16 || ph == 19) { // «гул»: пульс-тактность режима
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, 6.0f, 0.5f);
                Fx.dustRing(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 3, 24, SUN);
            }
            // The halo height rises from 2 to 9 over the first 20 calls, so t = 10 gives 5.5.
            double halo = 2.0 + 7.0 * Math.min(1.0, t / 20.0);
            for (int i = 0; i < 12; i++) { // постоянное оседание ореола
                double a = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * 2.5;
                // Every third particle is WHITE, which is 4 of the 12 per call.
                Fx.send(lv, i % 3 == 0 ? WHITE : ParticleTypes.f_123796_, c.f_82479_ + Math.cos(a) * rr,
                        c.f_82480_ + halo + r.m_188500_() * 3, c.f_82481_ + Math.sin(a) * rr, 1, 0.1, 0.2, 0.1, 0.02);
            }
            // This fires at t = 20, 60, 100 and so on, and only lifts grounded living entities
            // within the 30-block box.
            if (t % 40 == 20) // редкие AOE-подбрасывания толпы
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(30)))
                    if (e instanceof LivingEntity && e.m_20096_()) { e.m_20334_(0, 0.9, 0); e.f_19864_ = true; e.m_146922_(e.m_146908_() + 180); Fx.send(lv, ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_(), e.m_20189_(), 5, 0.3, 0.1, 0.3, 0.05); }
            // The task ends on the call where t reaches 900.
            return t >= dur;
        }
        @Override void cleanup() {
            // Zeroing the expiry makes sunGod false immediately, even if the task ends early.
            player.getPersistentData().m_128356_("dorlelia_sungod_until", 0);
            player.getPersistentData().m_128379_("dorlelia_finisher", false); // финишер действует только в режиме
            Forms.end(player, this); // форма заканчивается вместе с режимом
            super.cleanup();
        }
    }

    // ===================================================================
    // Кулак-остров: гигантский кулак растёт над целью, падает и выбивает воронку.
    // ===================================================================
    public static class IslandFist extends FTask {
        final Vec3 target;
        Vec3 fistPos;
        /**
         * The radius is fixed at 42 and does not depend on power.
         */
        final double R = 42;
        int impactAt = -1;

        public IslandFist(ServerLevel l, LivingEntity p, Vec3 dir, float pw) {
            super(l, p, pw);
            // The aim point lies R + 28 = 70 along dir. Its height is one above the surface found
            // for that column, searching from the player's floored y.
            Vec3 ground = p.m_20182_().m_82549_(dir.m_82490_(R + 28));
            target = new Vec3(ground.f_82479_, Fx.surfaceY(l, (int) Math.floor(ground.f_82479_), (int) Math.floor(ground.f_82481_),
                    (int) Math.floor(p.m_20186_())) + 1, ground.f_82481_);
            // The fist starts 110 above the target.
            fistPos = target.m_82520_(0, 110, 0);
        }

        Model.Fist fistM;
        void drawFist(double scale) {
            // The arm anchor sits at 0.8 of the value from m_20206_ above the player.
            Vec3 shoulder = player.m_20182_().m_82520_(0, player.m_20206_() * 0.8, 0);
            if (fistM == null) {
                fistM = fx(new Model.Fist(lv, target, Blocks.f_50287_.m_49966_(), false, null, true));
                fistM.armRatio = 0.35f; // тонкая рука под гигантским кулаком
            }
            fistM.at(fistPos, new Vec3(0, -1, 0), scale * 1.8, shoulder, 1);
            p(ParticleTypes.f_123796_, fistPos.m_82520_(0, scale * 0.6, 0), 20, scale * 0.5, 0.05);
        }

        @Override boolean run() {
            if (t == 0) {
                for (ServerPlayer sp : lv.m_6907_())
                    sp.m_5661_(Component.m_237115_("message.dorlelia.island_fist")
                            .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), false);
                sound(fistPos, SoundEvents.f_215772_, 16.0f, 0.4f);     // рог нарастает из неба
                sound(player.m_20182_(), SoundEvents.f_12387_, 10.0f, 0.3f);
            }
            if (impactAt < 0) {
                // The fist grows over the first 40 calls, so t = 19 gives 21 and t = 39 reaches
                // 42. From t = 40 it falls 3, then 3.5 and so on. It needs a 66 drop to land,
                // which happens after 12 falling calls, at t = 51.
                double scale = t < 40 ? R * Math.min(1.0, (t + 1) / 40.0) : R;
                if (t >= 40) fistPos = fistPos.m_82520_(0, -(3.0 + (t - 40) * 0.5), 0); // падение ускоряется со временем
                drawFist(scale);
                Fx.dustRing(lv, target.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), scale, (int)(scale * 4),
                        FTask.dust(0.05f, 0.05f, 0.05f, 3));
                if (t % 6 == 0) {
                    lv.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, 8.0f, 0.5f);
                    Fx.shake(lv, target, 200, 1.5f + t * 0.12f, 8);
                }
                if (t >= 40) { // в полёте тоже сметает
                    for (Entity e : lv.m_45933_(player, new AABB(fistPos, fistPos).m_82400_(scale + 3))) {
                        // The box is narrowed to a sphere by comparing squared distance with
                        // (scale + 3)².
                        if (e.m_20238_(fistPos) >= (scale + 3) * (scale + 3)) continue;
                        e.m_20334_(0, -3.0, 0); e.f_19864_ = true; // вдавить прямо в грунт
                    }
                }
                if (fistPos.f_82480_ - scale <= target.f_82480_ + 2.0) impactAt = t;
                if (impactAt < 0) return false; // the step that lands goes on to the impact
            }
            int s = t - impactAt;
            // The impact runs once, in the landing call.
            if (s == 0) {
                // удар: вспышка, звук, тряска, урон и ударная волна
                Fx.send(lv, ParticleTypes.f_123747_, target.f_82479_, target.f_82480_ + 4, target.f_82481_, 10, 10, 6, 10, 0);
                Fx.send(lv, ParticleTypes.f_123812_, target.f_82479_, target.f_82480_ + 2, target.f_82481_, 40, R * 0.7, 4, R * 0.7, 0);
                sound(target, SoundEvents.f_11913_, 16.0f, 0.2f);
                sound(target, SoundEvents.f_215771_, 16.0f, 0.2f);
                sound(target, SoundEvents.f_12316_, 16.0f, 0.3f);
                for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(target) < 350 * 350) Net.shake(sp, 24.0f, 90);
                // The box reaches R + 8 = 50 horizontally and 60 vertically.
                for (Entity e : lv.m_45933_(player, new AABB(target, target).m_82377_(R + 8, 60, R + 8))) {
                    if (e instanceof LivingEntity le) le.m_6469_(src(), 200.0f);
                    e.m_20334_(0, -2.0, 0); e.f_19864_ = true;
                }
                // The shockwave is a separate queued task with radius R + 4 = 46, so it outlives
                // this one.
                QuakeTasks.add(new Shockwave(lv, player, target, R + 4, 230, 1.5f));
                Anim.play(player, "ground_slam");
                // The loop variable r hides the random field r inside this loop.
                for (int r = 1; r <= 8; r++) // кольца ударной волны
                    Fx.dustRing(lv, target.m_82520_(0, 2, 0), new Vec3(0, 1, 0), R + r * 14, 80 + r * 40, WHITE);
            }
            if (s < 36) { // воронка
                budget = 8000;
                // The bowl radius is 44.1, and each of the 36 calls digs one ring about 1.225
                // wide, so s = 0 covers 0 to 1.225.
                double rr = R * 1.05, t0 = rr * s / 36.0, t1 = rr * (s + 1) / 36.0;
                // ri bounds the square scan, and the distance test then keeps only the current
                // ring.
                int ri = (int) Math.ceil(t1);
                BlockPos ctr = BlockPos.m_274446_(target);
                for (int dx = -ri; dx <= ri; dx++) for (int dz = -ri; dz <= ri; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d < t0 || d >= t1) continue;
                    // The bowl depth is 24·√(1 − (d/rr)²) + 2. That gives 26 at the centre, 22 at
                    // half radius and about 2 at the rim.
                    int depth = (int)(24 * Math.sqrt(Math.max(0, 1 - d / rr * (d / rr)))) + 2; // глубина убывает к краю чаши
                    // Each column is cleared from its heightmap top down to depth below the
                    // centre.
                    int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                            ctr.m_123341_() + dx, ctr.m_123343_() + dz);
                    for (int y = top; y >= ctr.m_123342_() - depth; y--) {
                        BlockPos b = new BlockPos(ctr.m_123341_() + dx, y, ctr.m_123343_() + dz);
                        // Everything above the bottom three layers is erased. In those three
                        // layers, 98% of blocks are erased and 2% are thrown outward along (dx, 4,
                        // dz) at speed 2.2.
                        if (y > ctr.m_123342_() - depth + 3 || r.m_188501_() > 0.02f) erase(b);
                        else throwBlock(b, new Vec3(dx, 4, dz).m_82541_().m_82490_(2.2));
                    }
                }
                // The fist sinks in size while digging, so s = 35 gives 42·(1 − 35/45), about 9.3.
                drawFist(R * (1 - s / 45.0));
            } else { // кулак возвращается к игроку, уменьшаясь
                // The returning fist shrinks from 8.4 at s = 36 to a floor of 2 by s = 46. Each
                // call closes a quarter of the remaining distance to the player.
                double scale = Math.max(2.0, R * 0.2 * (1 - (s - 36) / 12.0));
                fistPos = fistPos.m_82549_(player.m_20182_().m_82546_(fistPos).m_82490_(0.25));
                drawFist(scale);
            }
            p(ParticleTypes.f_123778_, target.m_82520_(0, 4, 0), 30, R * 0.8, 0.05);
            // Calls s = 36 to 48 all run the return branch, and the call at s = 48 ends the task.
            return s >= 48;
        }
    }
}
