/*
 * Creates and runs six luck-themed ability tasks, plus the helpers they share. create maps a kind
 * number to a task. Each task extends Base, whose hit multiplies damage by 1.7 when big is above
 * 1. Each task's run reads the tick counter t and returns true once its effect is finished. Luck,
 * streak, curse and doom values live in each entity's persistent data: luck is a number that
 * addLuck keeps within 0–100, and the other three are game-time deadlines compared against the
 * level's current time. Misfortune and Festival share disaster and clearAnvils, which track
 * spawned falling anvils in a per-task list so they can be removed later.
 */
package com.dorlelia;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Luck (Raki) abilities, run as QuakeTasks tasks */
public final class LuckTasks {
    private LuckTasks() {}

    /**
     * Keys into each entity's persistent data. LUCK holds the meter, while UNLUCKY and STREAK hold
     * game-time deadlines that unlucky() and streak() compare against the current level time.
     */
    public static final String LUCK = "dorlelia_luck", UNLUCKY = "dorlelia_unlucky_until", STREAK = "dorlelia_streak_until";
    /**
     * Another deadline key, read here only by doomed().
     */
    public static final String DOOMED = "dorlelia_doomed_until";

    /**
     * Colors passed to the mesh effects and the Casino model.
     */
    static final int GOLD = 0xFFFFD24A, GREEN = 0xFF6AE07A, WHITE = 0xFFFFFFFF;

    // slot symbols
    static final int SEVEN = 0, CHERRY = 1, BELL = 2, CLOVER = 3, COIN = 4, SKULL = 5;

    // ===== Kind factory =====
    // 0 STEAL 1 SLOT 2 STREAK 3 MISFORTUNE 4 ROULETTE 5 FESTIVAL
    static QuakeTasks.Task create(int kind, ServerLevel lv, LivingEntity p, float pw) {
        // Kinds 0 to 4 each pick one task, and any other value, including negatives, builds a
        // Festival. For example, kind 5 and kind 9 both give Festival.
        return switch (kind) {
            case 0 -> new Steal(lv, p, pw);
            case 1 -> new Slot(lv, p, pw);
            case 2 -> new Streak(lv, p, pw);
            case 3 -> new Misfortune(lv, p, pw);
            case 4 -> new Roulette(lv, p, pw);
            default -> new Festival(lv, p, pw);
        };
    }

    /** Shared base – a big cast deals 1.7x damage */
    abstract static class Base extends AwBase {
        /**
         * Scale of the cast. Radii in Slot, CoinRain, Misfortune, Roulette and Festival are
         * multiplied by it. Damage only ever gets a fixed 1.7x, and only when big is above 1: big
         * 1.5 gives radius (10+power)*1.5 in Misfortune, but damage times 1.7.
         */
        float big = 1f;

        Base(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        /**
         * Sets big and returns this cast to the caller's type, so it can chain after a
         * constructor, as in new CoinRain(...).big(big). The result must be assigned to the task's
         * own class or a supertype, or the unchecked cast fails at that assignment.
         */
        @SuppressWarnings("unchecked")
        <T extends Base> T big(float f) {
            big = f;
            return (T) this;
        }

        /**
         * Clears the target's f_19802_ before each hit, then hands the scaled damage to Big.dmg
         * and returns its result. Example: dmg 20 with big 2 passes 34.
         */
        @Override
        float hit(LivingEntity t, float dmg) {
            t.f_19802_ = 0;
            return Big.dmg(this, t, dmg * (big > 1f ? 1.7f : 1f));
        }
    }

    // ===== Helpers =====
    public static boolean lucky(LivingEntity e) {
        // Matches a player for whom DorleLia.has(pl, "raki") holds, or a FruitUser whose fruit
        // equals "raki". Steal only takes luck from targets that pass this test.
        return (e instanceof Player pl && DorleLia.has(pl, "raki")) || (e instanceof FruitUser fu && fu.fruit.equals("raki"));
    }

    public static int luck(LivingEntity e) {
        return e.getPersistentData().m_128451_(LUCK);
    }

    public static boolean streak(LivingEntity e) {
        // True while the stored STREAK time is still later than the level's game time. Once the
        // world clock passes it, the streak ends without any write.
        return e.getPersistentData().m_128454_(STREAK) > e.m_9236_().m_46467_();
    }

    public static boolean unlucky(LivingEntity e) {
        return e.getPersistentData().m_128454_(UNLUCKY) > e.m_9236_().m_46467_();
    }

    public static boolean doomed(LivingEntity e) { return e.getPersistentData().m_128454_(DOOMED) > e.m_9236_().m_46467_(); }

    public static void addLuck(LivingEntity e, int d) {
        // Clamps the new value into 0–100. Example: luck 90 plus 25 stores 100, and luck 10 minus
        // 40 stores 0.
        int v = luck(e), nv = Math.max(0, Math.min(100, v + d));
        e.getPersistentData().m_128405_(LUCK, nv);
        // The message goes out only when the stored value changed, so a gain while already at 100
        // stays silent. The color switches to gold from 75 upward.
        if (nv != v && e instanceof Player pl)
            pl.m_5661_(Component.m_237110_("message.dorlelia.luck_meter", nv)
                .m_130940_(nv >= 75 ? ChatFormatting.GOLD : ChatFormatting.GREEN), true);
    }

    /**
     * Keeps the later of the existing deadline and now plus dur, so a 20-tick curse from
     * Misfortune never shortens a 300-tick curse from Steal. The effect is applied again on every
     * call.
     */
    static void curse(ServerLevel lv, LivingEntity e, int dur) {
        e.getPersistentData().m_128356_(UNLUCKY,
            Math.max(e.getPersistentData().m_128454_(UNLUCKY), lv.m_46467_() + dur));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19590_, dur, 2, false, true));
    }

    /**
     * Particle counts and spread grow with s. With s = 1 the three bursts send 18, 9 and 7
     * particles, and with s = 2 they send 26, 13 and 10.
     */
    static void fortune(ServerLevel lv, Vec3 p, float s) {
        Fx.send(lv, ParticleTypes.f_123767_, p.f_82479_, p.f_82480_, p.f_82481_,
            (int)(10 + s * 8), s * 0.5, s * 0.5, s * 0.5, 0.3);
        Fx.send(lv, ParticleTypes.f_123748_, p.f_82479_, p.f_82480_, p.f_82481_,
            (int)(5 + s * 4), s * 0.6, s * 0.6, s * 0.6, 0.0);
        Fx.send(lv, ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
            (int)(4 + s * 3), s * 0.4, s * 0.4, s * 0.4, 0.05);
    }

    /** Effects for a lucky dodge; players get a throttled message */
    public static void dodged(LivingEntity p) {
        // On a non-server level this returns without any effect or message.
        if (!(p.m_9236_() instanceof ServerLevel lv)) return;
        // Effects are centred at 60% of the entity's height above its feet.
        Vec3 c = p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0);
        Fx.send(lv, ParticleTypes.f_123748_, c.f_82479_, c.f_82480_, c.f_82481_, 8, 0.5, 0.5, 0.5, 0);
        MeshFx.ring(lv, c, new Vec3(0, 1, 0), 0.2f, 1.5f, 0.12f, 8, GREEN);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.8f);
        // Throttle. The message needs more than 30 counter steps since the last stored value, or a
        // counter restarted below it. A missing key reads as 0, so the first message also waits
        // until the counter passes 30.
        if (p instanceof Player pl && (p.f_19797_ - p.getPersistentData().m_128451_("dorlelia_lucky_msg") > 30
                || p.f_19797_ < p.getPersistentData().m_128451_("dorlelia_lucky_msg"))) {
            p.getPersistentData().m_128405_("dorlelia_lucky_msg", p.f_19797_);
            pl.m_5661_(Component.m_237115_("message.dorlelia.lucky_dodge").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    /** Effects for a fumble */
    public static void fumbled(LivingEntity e) {
        // Same server-only check as dodged. The smoke spawns at head height and the sound plays at
        // the feet.
        if (!(e.m_9236_() instanceof ServerLevel lv)) return;
        Fx.send(lv, ParticleTypes.f_123762_, e.m_20185_(), e.m_20186_() + e.m_20206_(), e.m_20189_(), 6, 0.3, 0.2, 0.3, 0.02);
        lv.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    // =====================================================================
    //  1. STEAL
    // =====================================================================
    public static class Steal extends Base {
        public Steal(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }

        @Override boolean run() {
            // Prefers the entity aimed at within 24, then falls back to the first entry of targets
            // around the player within 6.
            LivingEntity t = aimed(24);
            if (t == null) {
                var ts = targets(player.m_20182_(), 6, 1);
                t = ts.isEmpty() ? null : ts.get(0);
            }
            // With no target the task still returns true, so it ends right after the message.
            if (t == null) { tell("message.dorlelia.no_target"); return true; }

            // warp behind the target
            Vec3 pp = player.m_20182_();
            // Horizontal direction from the caster to the target. The landing point lies past the
            // target along this line. When the caster stands almost on the target's column, the
            // squared length falls below 1e-3, so flat() is used instead of normalizing a
            // near-zero vector.
            Vec3 lookDir = t.m_20182_().m_82546_(pp).m_82542_(1, 0, 1);
            Vec3 lk = lookDir.m_82556_() < 1e-3 ? flat() : lookDir.m_82541_();
            // The offset is 1.2 plus half the target's width: a target 0.6 wide puts the caster
            // 1.5 past its position.
            Vec3 behind = t.m_20182_().m_82549_(lk.m_82490_(1.2 + t.m_20205_() * 0.5));
            // The teleport happens only from more than 3 away. Closer casters strike from where
            // they stand.
            if (pp.m_82554_(t.m_20182_()) > 3) {
                MeshFx.speed(lv, pp.m_82520_(0, 1, 0), 1.5f, 6, GOLD);
                player.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
            }
            // strike, take up to 40 luck from a lucky target, and curse it
            Vec3 pm0 = mid(t);
            hit(t, 10 + 6 * power);
            // Example: a lucky target with 55 luck loses 40 and keeps 15, and the caster gains 65
            // (then clamped). Against a target that is not lucky, the caster gains only 25.
            int stolen = lucky(t) ? Math.min(luck(t), 40) : 0;
            if (stolen > 0) addLuck(t, -stolen);
            addLuck(player, 25 + stolen);
            curse(lv, t, 300);
            Vec3 pm = mid(player);
            // i runs from 0 to 10 inclusive, giving 11 evenly spaced points from the target's
            // middle to the caster's middle.
            for (int i = 0; i <= 10; i++) {
                Vec3 sp = pm0.m_165921_(pm, i / 10.);
                Fx.send(lv, ParticleTypes.f_123767_, sp.f_82479_, sp.f_82480_, sp.f_82481_, 3, 0.1, 0.1, 0.1, 0.02);
            }
            Fx.send(lv, ParticleTypes.f_123762_, pm0.f_82479_, pm0.f_82480_ + 0.5, pm0.f_82481_, 15, 0.4, 0.5, 0.4, 0.02);
            fortune(lv, pm, 1f);
            sound(pm0, SoundEvents.f_144243_, 3f, 1.6f);
            sound(pm, SoundEvents.f_12275_, 1.5f, 1.6f);
            return true;
        }
    }

    // =====================================================================
    //  2. CRAZY SLOT MACHINE
    // =====================================================================
    // 0 SEVEN 1 CHERRY 2 BELL 3 CLOVER 4 COIN 5 SKULL
    public static class Slot extends Base {
        /**
         * kit and spot are set on tick 0. yaw turns the machine toward the caster, and res holds
         * the three reel symbols, all fixed on tick 0.
         */
        Model.Casino kit; Vec3 spot; LivingEntity target; double yaw; int[] res = new int[3];
        /**
         * Tick at which each reel stops. The result fires at STOP[2] + 6 = 52, and the task ends
         * at tick 77.
         */
        static final int[] STOP = {26, 36, 46};

        public Slot(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // All setup, including the outcome roll, happens only on the first tick.
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                target = aimed(40);
                // With a target, the machine floats over its head. Without one, it sits 8 ahead of
                // the caster at foot height. Either way it is raised a further 3.5 * big.
                spot = (target != null ? target.m_20182_() : player.m_20182_().m_82549_(flat().m_82490_(8)))
                        .m_82520_(0, (target != null ? target.m_20206_() : 0) + 3.5 * big, 0);
                Vec3 to = player.m_20182_().m_82546_(spot).m_82542_(1, 0, 1);
                // atan2 of the horizontal vector from spot to the caster gives the angle that
                // faces the machine toward the caster.
                yaw = Math.atan2(to.f_82479_, to.f_82481_);
                // Raki's fortune: luck raises the chance of sevens and lowers the chance of skulls
                int l = luck(player);
                double u = r.m_188500_();
                // Jackpot chance. Normal cast with luck 40: 0.14 + 0.18 = 0.32, capped at 0.55.
                // Big cast with luck 100: 0.14 + 0.45 + 0.2 = 0.79, under the 0.8 cap.
                double jp = Math.min(big > 1f ? 0.8 : 0.55, 0.14 + l * 0.0045 + (big > 1f ? 0.2 : 0));
                // Skull-triple chance. Normal cast with luck 40: 0.08 - 0.032 = 0.048, with a
                // floor of 0.01. A big cast never rolls it.
                double idol = big > 1f ? 0 : Math.max(0.01, 0.08 - l * 0.0008);
                // One draw u is checked against stacked bands. With luck 40 on a normal cast:
                // below 0.32 gives sevens, below 0.368 gives skulls, below 0.868 gives a triple of
                // one of symbols 1–4, and anything else gives a mixed row.
                if (u < jp) res = new int[]{SEVEN, SEVEN, SEVEN};
                else if (u < jp + idol) res = new int[]{SKULL, SKULL, SKULL};
                else if (u < jp + idol + 0.5) { int s = 1 + r.m_188503_(4); res = new int[]{s, s, s}; }
                else {
                    // Mixed rows draw from 0–4, so they never hold a skull. If all three match by
                    // chance, the third reel is stepped on by one modulo 5 so this band never
                    // pays: {3,3,3} becomes {3,3,4}, and {4,4,4} becomes {4,4,0}.
                    res = new int[]{r.m_188503_(5), r.m_188503_(5), r.m_188503_(5)};
                    if (res[0] == res[1] && res[1] == res[2]) res[2] = (res[2] + 1) % 5;
                }
                sound(spot, SoundEvents.f_12088_, 3f, 0.6f);
                sound(spot, SoundEvents.f_276532_, 3f, 1.4f);
            }
            // Each reel offset eases from res[i] up to res[i] + 48 with a quadratic ease-out, then
            // holds there. Example: reel 0 at t = 13 has k = 0.5, giving res + 48 - 0.25*48 = res
            // + 36.
            double[] so = new double[3];
            for (int i = 0; i < 3; i++) {
                if (t >= STOP[i]) so[i] = res[i] + 6 * 8;
                else { double k = t / (double) STOP[i]; so[i] = res[i] + 6 * 8 - (1 - k) * (1 - k) * 6.0 * 8; }
                // The click and burst fire exactly once per reel, on its stop tick. Pitch rises
                // from reel to reel, and the bursts sit at x offsets -1.6, 0 and 1.6.
                if (t == STOP[i]) {
                    sound(spot, SoundEvents.f_12208_.m_203334_(), 3f, 0.6f + 0.2f * i);
                    fortune(lv, spot.m_82520_((i - 1) * 1.6, 0, 0), 0.5f);
                }
            }
            // Only triple sevens light the machine, and only after the last reel has stopped.
            boolean jp = res[0] == SEVEN && res[1] == SEVEN && res[2] == SEVEN;
            kit.slot(0, spot, 5f * big, yaw, so[0], so[1], so[2], t > STOP[2] && jp ? 1 : 0, 1);
            // A ticking sound plays on every even tick while any reel still spins.
            if (t < STOP[2] && t % 2 == 0) sound(spot, SoundEvents.f_12215_.m_203334_(), 2f, 1.5f + r.m_188501_() * 0.3f);
            // Holds for 6 ticks after the last reel stops before paying out.
            if (t < STOP[2] + 6) return false;

            // result runs once at tick 52. The machine keeps drawing until t exceeds 76.
            if (t == STOP[2] + 6) result();
            return t > STOP[2] + 30;
        }

        void result() {
            // Lands on the target if it is still alive. Otherwise it lands 3.5 * big below spot,
            // which undoes the lift applied on tick 0.
            Vec3 imp = target != null && target.m_6084_() ? target.m_20182_() : spot.m_82492_(0, 3.5 * big, 0);
            int type = res[0];
            // Here any triple counts, and the first reel's symbol picks the branch. Mixed rows
            // take the miss path.
            boolean jp = res[0] == res[1] && res[1] == res[2];
            if (!jp) {
                // A miss still hurts foes: with power 1, each foe within 5 * big takes 30 damage.
                for (LivingEntity e : foes(imp, (4 + power) * big)) hit(e, 20 + 10 * power);
                impact(imp.m_82520_(0, 1, 0), 2.5f, 3, GOLD, false);
                tellAll("message.dorlelia.slot_miss", ChatFormatting.YELLOW);
                return;
            }
            // The default branch handles SKULL, the only symbol without its own case.
            switch (type) {
                case SEVEN -> {
                    tellAll("message.dorlelia.slot_jackpot", ChatFormatting.GOLD);
                    MeshFx.beam(lv, 0, imp, imp.m_82520_(0, 80, 0), 2.5f, 30, GOLD, 0);
                    for (LivingEntity e : foes(imp, (16 + 2 * power) * big)) {
                        MeshFx.bolt(lv, e.m_20182_().m_82520_(0, 30, 0), e.m_20182_(), 0.4f, 8, 0xFFFFF0A0);
                        hit(e, 60 + 30 * power);
                        fortune(lv, mid(e), 1.5f);
                    }
                    cataclysm(imp.m_82520_(0, 1, 0), (6 + power), 3, GOLD);
                    // Payout counts: 12 to 21 items of the first count and 1 to 3 of the second.
                    payout(lv, imp, 12 + r.m_188503_(10), 1 + r.m_188503_(3));
                    for (int i = 0; i < 4; i++)
                        firework(lv, imp.m_82520_(r.m_188583_() * 4, 2, r.m_188583_() * 4));
                    sound(imp, SoundEvents.f_12275_, 6f, 0.8f);
                    addLuck(player, 10);
                }
                // Cherry acts only on the caster and touches no foes.
                case CHERRY -> {
                    player.m_5634_(player.m_21233_() * 0.4f);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
                    fortune(lv, mid(player), 2f);
                    tellAll("message.dorlelia.slot_cherry", ChatFormatting.RED);
                }
                case BELL -> {
                    for (LivingEntity e : foes(imp, (10 + power) * big)) {
                        MeshFx.bolt(lv, e.m_20182_().m_82520_(0, 25, 0), e.m_20182_(), 0.3f, 6, 0xFFFFF4C0);
                        hit(e, 30 + 15 * power);
                    }
                    sound(imp, SoundEvents.f_11699_, 6f, 1f);
                    sound(imp, SoundEvents.f_12090_, 4f, 1.2f);
                    tellAll("message.dorlelia.slot_bell", ChatFormatting.YELLOW);
                }
                case CLOVER -> {
                    // Clover writes STREAK as now + 120 directly, so it can shorten a longer
                    // streak that is already running.
                    player.getPersistentData().m_128356_(STREAK, lv.m_46467_() + 120);
                    addLuck(player, 40);
                    fortune(lv, mid(player), 2.5f);
                    tellAll("message.dorlelia.slot_clover", ChatFormatting.GREEN);
                }
                case COIN -> {
                    // Coin starts a separate CoinRain task for 80 ticks at radius (8+power)*big.
                    // It passes big along, so the rain's hits also get the 1.7x damage.
                    QuakeTasks.add(new CoinRain(lv, player, power, imp, (8 + power) * big, 80).big(big));
                    tellAll("message.dorlelia.slot_coin", ChatFormatting.GOLD);
                }
                default -> {
                    // The skull triple hurts the caster by 4.
                    player.m_6469_(lv.m_269111_().m_269425_(), 4f);
                    Fx.send(lv, ParticleTypes.f_123755_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 30, 1.5, 1, 1.5, 0.02);
                    sound(spot, SoundEvents.f_11913_, 1.5f, 1.6f);
                    tellAll("message.dorlelia.slot_bust", ChatFormatting.DARK_GRAY);
                }
            }
        }

        /**
         * Speaks to players within 64 of spot. Comparing squared distances avoids a square root.
         */
        void tellAll(String key, ChatFormatting c) {
            for (ServerPlayer sp : lv.m_6907_())
                if (sp.m_20238_(spot) < 64 * 64)
                    sp.m_5661_(Component.m_237115_(key).m_130944_(c, ChatFormatting.BOLD), true);
        }
    }

    /** Slot – coin result: a rain of coins */
    static class CoinRain extends Base {
        /**
         * c and R are the rain's center and radius, and dur is its length in ticks. kit is built
         * on tick 0.
         */
        final Vec3 c; final double R; final int dur; Model.Casino kit;
        CoinRain(ServerLevel lv, LivingEntity p, float pw, Vec3 c, double R, int dur) { super(lv, p, pw); this.c = c; this.R = R; this.dur = dur; }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) kit = fx(new Model.Casino(lv));
            // Refreshes the coin display every 20 ticks. The count is R * 6, for example 54 coins
            // at radius 9.
            if (t % 20 == 0) kit.coins(0, c, R, 14, (int) (R * 6), 1);
            // Damages every 5 ticks. Over 80 ticks that gives hits on t = 0, 5, …, 80, which is 17
            // hits.
            if (t % 5 == 0) for (LivingEntity e : foes(c, R)) {
                hit(e, 6 + 3 * power);
                Fx.send(lv, ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + e.m_20206_(), e.m_20189_(), 4, 0.3, 0.2, 0.3, 0.1);
            }
            if (t % 4 == 0) sound(c.m_82520_(r.m_188583_() * R * 0.5, 1, r.m_188583_() * R * 0.5), SoundEvents.f_11745_, 2f, 1.6f + r.m_188501_() * 0.4f);
            // A final coins call with zero radius and counts is sent before the task finishes.
            if (t >= dur) { kit.coins(0, c, 0, 0, 0, 1); return true; }
            return false;
        }
    }

    // =====================================================================
    //  3. STREAK (fortune time)
    // =====================================================================
    public static class Streak extends Base {
        public Streak(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // Example: power 1 gives 200 ticks, and the message shows 200 / 20 = 10.
            int dur = 160 + (int) (40 * power);
            if (t == 0) {
                // The streak deadline is written once and matches the task's own length.
                player.getPersistentData().m_128356_(STREAK, lv.m_46467_() + dur);
                addLuck(player, 20);
                fortune(lv, mid(player), 2f);
                MeshFx.ring(lv, player.m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 0.5f, 5f, 0.25f, 14, GOLD);
                sound(player.m_20182_(), SoundEvents.f_12275_, 2f, 1.2f);
                if (player instanceof Player pl)
                    pl.m_5661_(Component.m_237110_("message.dorlelia.streak_on", dur / 20)
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            if (t % 5 == 0) {
                Vec3 pm = mid(player);
                Fx.send(lv, ParticleTypes.f_123748_, pm.f_82479_, pm.f_82480_, pm.f_82481_, 2, 0.5, 0.7, 0.5, 0);
                Fx.send(lv, ParticleTypes.f_123767_, pm.f_82479_, pm.f_82480_, pm.f_82481_, 2, 0.4, 0.6, 0.4, 0.05);
            }
            // Also ends early once player.m_6084_() is false.
            return t >= dur || !player.m_6084_();
        }
    }

    // =====================================================================
    //  4. MISFORTUNE – a cursed zone of mishaps
    // =====================================================================
    public static class Misfortune extends Base {
        /**
         * c and R are set on tick 0. anvils collects the falling blocks spawned by disaster so
         * they can be removed.
         */
        Vec3 c; double R; final java.util.List<FallingBlockEntity> anvils = new java.util.ArrayList<>();
        int DUR = 140;
        public Misfortune(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                c = aim(40);
                R = (10 + power) * big;
                // DUR is also passed as the ring's lifetime, so the ring matches the zone.
                DUR = big > 1f ? 220 : 140;
                MeshFx.ring(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 0.5f, (float) R, 0.3f, DUR, 0xC04A2A6A);
                sound(c, SoundEvents.f_12549_, 4f, 0.6f);
            }
            var list = foes(c, R);
            // Foes are re-cursed for 20 ticks on every tick. Because curse keeps the later
            // deadline, the curse lasts while a foe stays inside and up to 20 ticks after it
            // leaves.
            for (LivingEntity e : list) curse(lv, e, 20);
            // One random foe gets a mishap every 7 ticks, or every 3 on a big cast. Over 140 ticks
            // that is t = 0, 7, …, 140, which is 21 mishaps.
            if (t % (big > 1f ? 3 : 7) == 0 && !list.isEmpty())
                disaster(this, list.get(r.m_188503_(list.size())), anvils);
            if (t % 10 == 0)
                Fx.send(lv, ParticleTypes.f_123765_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 10, R * 0.5, 0.3, R * 0.5, 0.01);
            // Each tick, anvils that have landed are cleared. At the end, every anvil is cleared.
            clearAnvils(lv, anvils, false);
            if (t >= DUR) { clearAnvils(lv, anvils, true); return true; }
            return false;
        }

        /**
         * Clears every tracked anvil here too, so a task stopped early leaves none behind.
         */
        @Override void cleanup() { clearAnvils(lv, anvils, true); super.cleanup(); }
    }

    // =====================================================================
    //  5. ROULETTE – green = jackpot, odd = red fire, even = black slam
    // =====================================================================
    public static class Roulette extends Base {
        Model.Casino kit; Vec3 c; double R;
        /**
         * wheelEnd and ballEnd are the final angles in radians. pocket is 0 for green, and 1–36
         * otherwise.
         */
        double wheel0, ballEnd, wheelEnd; int pocket;
        /**
         * The spin takes 60 ticks. The result lands on tick 60, and the task ends at tick 91.
         */
        static final int SPIN = 60;
        public Roulette(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                LivingEntity tg = aimed(40);
                Vec3 a = tg != null ? tg.m_20182_() : aim(30);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_ + 1);
                R = (7 + power) * big;
                double green = Math.min(big > 1f ? 0.7 : 0.45, 0.08 + luck(player) * 0.0035 + (big > 1f ? 0.2 : 0)); // Raki's fortune: green (the payout) grows with her luck
                // Example: a normal cast with luck 50 gives green at 0.08 + 0.175 = 0.255.
                // Otherwise pockets 1–36 are equally likely, split into 18 odd and 18 even.
                pocket = r.m_188500_() < green ? 0 : 1 + r.m_188503_(36);
                // The wheel's final angle is between 6 and 12 radians.
                wheelEnd = 6 + r.m_188500_() * 6;
                // the ball runs seven turns against the wheel and stops on the chosen pocket
                ballEnd = wheelEnd + 2 * Math.PI * (pocket + 0.5) / 37.0 - 14 * Math.PI;
                sound(c, SoundEvents.f_276532_, 4f, 1f);
            }
            // Cubic ease-out. e goes from 0 to 1 at SPIN and stays at 1 after. At t = 30, k = 0.5
            // and e = 0.875.
            double k = Math.min(1, t / (double) SPIN), e = 1 - (1 - k) * (1 - k) * (1 - k);
            double wheelA = wheelEnd * e, ballA = ballEnd * e;
            // The pocket is shown only from SPIN on. Before that, -1 is passed.
            kit.roulette(0, c, R, wheelA, ballA, t >= SPIN ? pocket : -1, 1);
            if (t < SPIN) {
                // During the spin, foes inside are slowed again on every tick for 10 ticks.
                for (LivingEntity en : foes(c, R))
                    en.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
                // The gap between clicks grows from 1 to 7 ticks as the wheel slows. At t = 30 it
                // is (int)4, so a click plays on every 4th tick.
                if (t % Math.max(1, (int) (1 + k * 6)) == 0)
                    sound(c, SoundEvents.f_12215_.m_203334_(), 2f, 1.8f);
                return false;
            }
            if (t == SPIN) {
                // Results reach one block beyond the spin radius.
                var list = foes(c, R + 1);
                if (pocket == 0) {
                    for (ServerPlayer sp : lv.m_6907_())
                        if (sp.m_20238_(c) < 64 * 64)
                            sp.m_5661_(Component.m_237115_("message.dorlelia.roulette_green")
                                .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
                    MeshFx.beam(lv, 0, c, c.m_82520_(0, 90, 0), (float) R * 0.4f, 30, GOLD, 0);
                    cataclysm(c.m_82520_(0, 1, 0), (float) R, 3, GOLD);
                    for (LivingEntity en : list) { hit(en, 100 + 40 * power); fortune(lv, mid(en), 1.5f); }
                    payout(lv, c, 10 + r.m_188503_(10), r.m_188503_(3));
                    for (int i = 0; i < 5; i++) firework(lv, c.m_82520_(r.m_188583_() * R * 0.5, 2, r.m_188583_() * R * 0.5));
                    addLuck(player, 10);
                } else if ((pocket & 1) == 1) { // odd = red = fire
                    for (ServerPlayer sp : lv.m_6907_())
                        if (sp.m_20238_(c) < 64 * 64)
                            sp.m_5661_(Component.m_237115_("message.dorlelia.roulette_red")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
                    impact(c.m_82520_(0, 1, 0), (float) R * 0.8f, 0, 0xFFFF3A2A, false);
                    for (LivingEntity en : list) { hit(en, 40 + 20 * power); en.m_20254_(6); }
                } else { // even = black = slam down
                    for (ServerPlayer sp : lv.m_6907_())
                        if (sp.m_20238_(c) < 64 * 64)
                            sp.m_5661_(Component.m_237115_("message.dorlelia.roulette_black")
                                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD), true);
                    impact(c.m_82520_(0, 1, 0), (float) R * 0.8f, 2, 0xFF2A2030, true);
                    for (LivingEntity en : list) {
                        hit(en, 40 + 20 * power);
                        // Black drives foes straight down and sets their f_19864_ flag.
                        en.m_20334_(0, -2, 0);
                        en.f_19864_ = true;
                        en.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
                        en.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3));
                    }
                }
            }
            // Keeps drawing the settled wheel until t exceeds 90.
            return t > SPIN + 30;
        }
    }

    // =====================================================================
    //  6. FESTIVAL (luck max)
    // =====================================================================
    public static class Festival extends Base {
        Model.Casino kit;
        final java.util.List<FallingBlockEntity> anvils = new java.util.ArrayList<>();
        /**
         * Defaults for a normal cast. A big cast raises them to 400 ticks and radius 50 on tick 0.
         */
        int DUR = 300; double R = 30;
        public Festival(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // The center is re-read every tick, so the zone follows the caster.
            Vec3 c = player.m_20182_();
            if (t == 0) {
                if (big > 1f) { DUR = 400; R = 50; }
                kit = fx(new Model.Casino(lv));
                // The streak outlasts the festival by 20 ticks.
                player.getPersistentData().m_128356_(STREAK, lv.m_46467_() + DUR + 20);
                // Adding 100 fills the meter to 100 from any value.
                addLuck(player, 100);
                Big.announce(lv, "message.dorlelia.jackpot_festival", ChatFormatting.GOLD);
                sound(c, SoundEvents.f_12275_, 8f, 0.6f);
                sound(c, SoundEvents.f_11700_, 8f, 1.2f);
                for (int i = 0; i < 3; i++)
                    firework(lv, c.m_82520_(r.m_188583_() * 6, 3, r.m_188583_() * 6));
            }
            if (t % 10 == 0) kit.coins(0, c, R, 24, 110, 10);
            Vec3 lk = flat();
            Vec3 eye = c.m_82549_(lk.m_82490_(5)).m_82520_(0, player.m_20206_() + 2.5, 0);
            // The reels spin at slightly different rates, then snap to 240 ten ticks apart. With
            // DUR 300, reel 0 jumps from 161.4 to 240 at t = 270, and the other two stop at 280
            // and 290.
            double s0 = t < DUR - 30 ? t * 0.6 : 240;
            double s1 = t < DUR - 20 ? t * 0.55 : 240;
            double s2 = t < DUR - 10 ? t * 0.5 : 240;
            kit.slot(1, eye, 4, Math.atan2(-lk.f_82479_, -lk.f_82481_), s0, s1, s2, t > DUR - 10 ? 1 : 0, 1);
            var list = foes(c, R);
            // Every 5 ticks, each foe in range takes 3 + 2*power damage and a 30-tick curse.
            if (t % 5 == 0) for (LivingEntity e : list) { hit(e, 3 + 2 * power); curse(lv, e, 30); }
            // One random foe gets a mishap every 6 ticks, or every 3 on a big cast.
            if (t % (big > 1f ? 3 : 6) == 0 && !list.isEmpty())
                disaster(this, list.get(r.m_188503_(list.size())), anvils);
            if (t % 40 == 20) firework(lv, c.m_82520_(r.m_188583_() * 10, 4, r.m_188583_() * 10));
            if (t % 8 == 0) sound(c.m_82520_(r.m_188583_() * 10, 1, r.m_188583_() * 10), SoundEvents.f_11745_, 3f, 1.6f + r.m_188501_() * 0.4f);
            clearAnvils(lv, anvils, false);
            // The finale below runs once, on the tick where t reaches DUR.
            if (t < DUR) return false;
            kit.coins(0, c, 0, 0, 0, 1);
            for (ServerPlayer sp : lv.m_6907_())
                if (sp.m_20238_(c) < 120 * 120)
                    sp.m_5661_(Component.m_237115_("message.dorlelia.slot_jackpot")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            ultimate(c.m_82520_(0, 1, 0), (14 + power) * big, 3, GOLD);
            MeshFx.beam(lv, 0, c, c.m_82520_(0, 120, 0), 4f, 40, GOLD, 0);
            for (LivingEntity e : foes(c, R)) {
                hit(e, 120 + 50 * power);
                fortune(lv, mid(e), 2f);
                MeshFx.bolt(lv, e.m_20182_().m_82520_(0, 40, 0), e.m_20182_(), 0.5f, 8, 0xFFFFF0A0);
            }
            // Both counts are scaled by big and truncated: a roll of 20 with big 1.5 gives 30.
            payout(lv, c, (int) ((20 + r.m_188503_(15)) * big), (int) ((3 + r.m_188503_(4)) * big));
            for (int i = 0; i < 10; i++) firework(lv, c.m_82520_(r.m_188583_() * 12, 3, r.m_188583_() * 12));
            sound(c, SoundEvents.f_12275_, 10f, 0.5f);
            sound(c, SoundEvents.f_11913_, 10f, 0.6f);
            clearAnvils(lv, anvils, true);
            return true;
        }

        @Override void cleanup() { clearAnvils(lv, anvils, true); super.cleanup(); }
    }

    // =====================================================================
    //  Shared
    // =====================================================================
    /** Random mishap on a single target (used by Misfortune & Festival) */
    static void disaster(Base q, LivingEntity v, java.util.List<FallingBlockEntity> anvils) {
        ServerLevel lv = q.lv;
        Vec3 p = v.m_20182_();
        // Four cases, picked with equal chance.
        switch (q.r.m_188503_(4)) {
            case 0 -> {
                MeshFx.bolt(lv, p.m_82520_(0, 30, 0), p, 0.35f, 6, 0xFFFFF4C0);
                q.hit(v, 16 + 8 * q.power);
                v.m_20254_(2);
                q.sound(p, SoundEvents.f_12090_, 4f, 1.2f); // struck by lightning
            }
            case 1 -> {
                // The anvil spawns 10 blocks above the victim, and only if the state there passes
                // m_60795_. The sound plays either way.
                BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 10, p.f_82481_);
                if (lv.m_8055_(bp).m_60795_()) {
                    FallingBlockEntity a = FallingBlockEntity.m_201971_(lv, bp, Blocks.f_50322_.m_49966_());
                    a.m_149656_(3f, 60);
                    a.f_31943_ = false;
                    // Each spawned anvil is tracked so clearAnvils can remove both the entity and
                    // any block it leaves.
                    anvils.add(a);
                }
                q.sound(p, SoundEvents.f_11668_, 1f, 1.6f);
            }
            case 2 -> {
                // Knocks the victim in a random horizontal direction at length 1.2, plus 0.9
                // upward.
                q.knock(v, new Vec3(q.r.m_188583_(), 0, q.r.m_188583_())
                    .m_82541_().m_82490_(1.2).m_82520_(0, 0.9, 0));
                q.hit(v, 8 + 4 * q.power);
                Fx.send(lv, ParticleTypes.f_123759_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 8, 0.4, 0.1, 0.4, 0.02); // slipped
                q.sound(p, SoundEvents.f_12388_, 3f, 0.8f);
            }
            default -> {
                // A mob holding something drops a copy of it and its main hand is emptied. Every
                // other victim is hit instead. All victims then get the same effect.
                if (v instanceof Mob m && !m.m_21205_().m_41619_()) { // drops its held item
                    m.m_19983_(m.m_21205_().m_41777_());
                    m.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                } else q.hit(v, 10 + 5 * q.power);
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                Fx.send(lv, ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 1, p.f_82481_, 10, 0.4, 0.4, 0.4, 0.1);
                q.sound(p, SoundEvents.f_12018_, 2f, 0.8f);
            }
        }
    }

    /**
     * With all false, entries for which m_6084_ is true are skipped and kept. With all true, every
     * entry is handled. Each handled entry has its own block, the one below and the one above
     * checked for the three listed blocks, and any match is replaced. The entity is then discarded
     * if m_6084_ still holds, and the entry is dropped.
     */
    static void clearAnvils(ServerLevel lv, java.util.List<FallingBlockEntity> anvils, boolean all) {
        for (java.util.Iterator<FallingBlockEntity> it = anvils.iterator(); it.hasNext();) {
            FallingBlockEntity a = it.next();
            if (a.m_6084_() && !all) continue;
            BlockPos bp = a.m_20183_();
            // Checking one block below and above as well finds a placed block that sits one off
            // from the entity's last position.
            for (BlockPos b : new BlockPos[]{bp, bp.m_7495_(), bp.m_7494_()}) {
                BlockState st = lv.m_8055_(b);
                if (st.m_60713_(Blocks.f_50322_) || st.m_60713_(Blocks.f_50323_) || st.m_60713_(Blocks.f_50324_)) {
                    lv.m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
                    Fx.send(lv, ParticleTypes.f_123759_, b.m_123341_() + 0.5, b.m_123342_() + 0.5, b.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
                }
            }
            if (a.m_6084_()) a.m_146870_();
            // Removing through the iterator lets the loop drop entries without a
            // ConcurrentModificationException.
            it.remove();
        }
    }

    /** Sprays loot items out of c: the first `green` of one kind, the remaining `gold` of the other. */
    static void payout(ServerLevel lv, Vec3 c, int gold, int green) {
        // Indexes below green spawn the first item kind and the rest spawn the other. Example:
        // gold 12 and green 2 give 14 items, the first 2 of the first kind.
        for (int i = 0; i < gold + green; i++) {
            ItemEntity ie = new ItemEntity(lv, c.f_82479_, c.f_82480_ + 1, c.f_82481_,
                new ItemStack(i < green ? Items.f_42417_ : Items.f_42587_));
            // Each item gets a small random horizontal push and 0.4 to 0.8 upward.
            ie.m_20334_(lv.f_46441_.m_188583_() * 0.25, 0.4 + lv.f_46441_.m_188500_() * 0.4, lv.f_46441_.m_188583_() * 0.25);
            ie.m_32010_(10);
            lv.m_7967_(ie);
        }
    }

    /** Launches a festive firework rocket at p */
    static void firework(ServerLevel lv, Vec3 p) {
        ItemStack s = new ItemStack(Items.f_42688_);
        CompoundTag tag = new CompoundTag(), ex = new CompoundTag();
        // Explosion Type is 2 with a one-in-three chance, otherwise 1.
        ex.m_128344_("Type", (byte) (lv.f_46441_.m_188503_(3) == 0 ? 2 : 1));
        ex.m_128385_("Colors", new int[]{0xFFD24A, 0x6AE07A, 0xFFF4C0});
        ex.m_128385_("FadeColors", new int[]{0xFFFFFF});
        ex.m_128379_("Trail", true); ex.m_128379_("Flicker", true);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(ex);
        tag.m_128365_("Explosions", list);
        // Flight 2 is stored in the rocket's tag before the rocket entity is spawned at p.
        tag.m_128344_("Flight", (byte) 2);
        s.m_41784_().m_128365_("Fireworks", tag);
        lv.m_7967_(new net.minecraft.world.entity.projectile.FireworkRocketEntity(lv, p.f_82479_, p.f_82480_, p.f_82481_, s));
    }
}
