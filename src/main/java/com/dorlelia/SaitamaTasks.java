package com.dorlelia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Saitama moves.
 *
 * Basic: Normal Punch, Consecutive Normal Punches, Side Hops, Table Flip, Sneeze,
 *        Serious Punch.
 * Advanced: Space Shatter, Through Space, Reality Barrage, Serious Jump,
 *           Zero Punch, Reality Break.
 *
 * Ordinary mobs are one-shot; bosses take a fraction of their max health and
 * players a flat amount.
 */
public final class SaitamaTasks {
    private SaitamaTasks() {}

    static final int WHITE = 0xFFFFFFFF;
    static final int SKY   = 0xFFDCEBFF;
    static final int DUST  = 0xFFC8B090;

    static final Vec3 DOWN = new Vec3(0, -1, 0);
    static final int F_FOCUS = 0, F_INVERT = 1, F_SHATTER = 2;

    /**
     * Any index above 4, and any negative one, gives SeriousPunch.
     */
    static QuakeTasks.Task create(int s, ServerLevel lv, LivingEntity p, float pw) {
        return switch (s) {
            case 0 -> new NormalPunch(lv, p, pw);
            case 1 -> new Consecutive(lv, p, pw);
            case 2 -> new SideHops(lv, p, pw);
            case 3 -> new TableFlip(lv, p, pw);
            case 4 -> new Sneeze(lv, p, pw);
            default -> new SeriousPunch(lv, p, pw);
        };
    }
    /**
     * Any index above 4, and any negative one, gives RealityBreak.
     */
    static QuakeTasks.Task createAw(int s, ServerLevel lv, LivingEntity p, float pw) {
        return switch (s) {
            case 0 -> new SpaceShatter(lv, p, pw);
            case 1 -> new ThroughSpace(lv, p, pw);
            case 2 -> new RealityBarrage(lv, p, pw);
            case 3 -> new SeriousJump(lv, p, pw);
            case 4 -> new ZeroPunch(lv, p, pw);
            default -> new RealityBreak(lv, p, pw);
        };
    }

    /* -- boss rules --------------------------------------------------------- */

    /** Boss check: FruitUser, wither, ender dragon, warden, elder guardian,
     *  anything tagged as a boss, or any mob with 150+ max HP. */
    public static boolean boss(LivingEntity e) {
        // Any mob with at least 150 max health counts, whatever its type.
        return e instanceof FruitUser || e instanceof WitherBoss || e instanceof EnderDragon
                || e instanceof Warden || e instanceof ElderGuardian
                || e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || e.m_21233_() >= 150f;
    }
    /** Boss → fraction of max HP (at least playerAmt); player → a flat number; else one-shot. */
    public static float amount(LivingEntity t, float frac, float playerAmt) {
        if (t instanceof Player) return playerAmt;
        // For example, a boss with 300 max health and frac .12 would get 36, but a playerAmt of 40
        // raises it to 40. With frac 0 a boss still takes playerAmt.
        if (boss(t)) return Math.max(playerAmt, t.m_21233_() * frac);
        // The amount is current health plus the m_6103_ value plus a 1000 margin, so it always
        // exceeds what the target has left. For example, 20 health and 4 more gives 1024.
        return t.m_21223_() + t.m_6103_() + 1000f;
    }

    /** Marks a strike on a target for the current tick; {@link #forced} hands the
     *  amount back once. */
    static LivingEntity forceOn; static float forceAmt; static long forceAt;
    /**
     * Only one pending strike exists at a time, shared by every level. A newer force() overwrites
     * an older one, and the charge is good only while the target's level reports the same game
     * time as when it was set.
     */
    public static void force(LivingEntity t, float v) { forceOn = t; forceAmt = v; forceAt = t.m_9236_().m_46467_(); }
    public static float forced(LivingEntity t) {
        // Consumed on the first matching read, so the amount is handed back once. -1 means no
        // pending charge, because real amounts are never negative.
        if (forceOn == t && t.m_9236_().m_46467_() == forceAt) { forceOn = null; return forceAmt; }
        return -1f;
    }
    /** True for a {@link #force}d strike in the current tick, or any hit dealt by
     *  a Saitama player. */
    public static boolean unstoppable(DamageSource src, Entity victim) {
        // Unlike forced(), this check leaves the charge in place, so it can be asked any number of
        // times in the same tick.
        if (forceOn == victim && victim.m_9236_().m_46467_() == forceAt) return true;
        return src.m_7639_() instanceof Player sp && DorleLia.has(sp, "saitama");
    }

    /** Sends an impact frame to every player within {@code radius} blocks. */
    public static void frame(ServerLevel lv, Vec3 c, double radius, int kind, int intensity) {
        // Compares squared distances, so radius is squared too.
        for (ServerPlayer pl : lv.m_6907_())
            if (pl.m_20238_(c) < radius * radius) Net.impact(pl, kind, intensity);
    }

    /** "ONE PUNCH!" on the action bar, sometimes, when a big non-boss victim died. */
    static void ok(LivingEntity p, LivingEntity victim) {
        // Shows 60% of the time, only for a dead victim of at least 60 max health.
        if (p instanceof Player pl && victim.m_21233_() >= 60 && !victim.m_6084_()
                && !boss(victim) && pl.m_217043_().m_188501_() < .6f)
            pl.m_5661_(Component.m_237115_("message.dorlelia.one_punch")
                    .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
    }

    /** A Saitama user's melee hit: scaled by how hard the swing landed, one-shots
     *  ordinary mobs and flings the victim. A heavy swing also sends an air blast
     *  and a crack in space, at most once every 10 ticks. */
    public static void fist(ServerLevel lv, Player p, LivingEntity e, LivingHurtEvent ev, boolean heavy) {
        long now = lv.m_46467_();
        // k is the hit's share of the attack-damage attribute, clamped to .2..1. The divisor is at
        // least 1, so it never divides by zero. For example, 3.5 damage against an attribute of 7
        // gives k = .5.
        float k = Mth.m_14036_(ev.getAmount() / (float) Math.max(1.0, p.m_21133_(Attributes.f_22281_)), .2f, 1f);
        // Scales with k squared. With heavy and k = .5, frac is .05 × .25 = .0125.
        float frac = (heavy ? .05f : .02f) * k * k;
        if (boss(e)) {   // a boss takes its share at most once every 10 ticks
            // While the stored stamp is still ahead of now, frac drops to 0 and the boss takes
            // only the playerAmt floor from amount(). Otherwise the stamp is pushed 10 ticks
            // forward.
            if (e.getPersistentData().m_128454_("dorlelia_op_at") > now) frac = 0f;
            else e.getPersistentData().m_128356_("dorlelia_op_at", now + 10L);
        }
        // The floor also scales with k. A full-strength heavy swing gives 40 and a light one gives
        // 18.
        float amt = amount(e, frac, (heavy ? 40 : 18) * k);
        ev.setAmount(amt);
        // Set after the event amount so that a later handler in the same tick can read the same
        // value back through forced().
        force(e, amt);
        Vec3 dir = p.m_20154_();
        Vec3 m = e.m_20182_().m_82520_(0, e.m_20206_() * .5, 0);
        boolean mob = !(e instanceof Player) && !boss(e);
        // Ordinary mobs are thrown 7 (heavy) or 4.5 blocks per tick and lifted 1.2. Players and
        // bosses are thrown 4 or 2.4 and lifted .7.
        e.m_20256_(dir.m_82490_(mob ? heavy ? 7.0 : 4.5 : heavy ? 4.0 : 2.4).m_82520_(0, mob ? 1.2 : .7, 0));
        // Flags the velocity change so it is sent to clients.
        e.f_19864_ = true;
        MeshFx.toon(lv, m, heavy ? 2.4f : 1.4f, 12, 4);
        MeshFx.speed(lv, m, 2.2f, 5, WHITE);
        lv.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12314_, SoundSource.PLAYERS, 1.5f, .6f);
        // Unlike ok(), this does not require the victim to be dead, only big, not a boss and not a
        // player.
        if (mob && e.m_21233_() >= 60 && p.m_217043_().m_188501_() < .6f)
            p.m_5661_(Component.m_237115_("message.dorlelia.one_punch")
                    .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
        if (!heavy) return;
        // A per-player stamp limits the air blast and crack to once every 10 ticks. A light swing
        // never touches it.
        if (p.getPersistentData().m_128454_("dorlelia_fist_air") > now) return;
        p.getPersistentData().m_128356_("dorlelia_fist_air", now + 10L);
        QuakeTasks.add(new Blast(lv, p, 1f, p.m_146892_().m_82549_(dir.m_82490_(1.2)), dir,
                44, 1, 5, 7, .03f, 12f, 3, true, false, 3));
        QuakeTasks.add(new Crack(lv, p, m.m_82546_(dir.m_82490_(e.m_20205_() * .6 + .3)), dir,
                1.6 + e.m_20206_() * .4, 2, 4, 12, 8));
        if (p instanceof ServerPlayer sp) Net.impact(sp, 0, 5);
        lv.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, .6f);
    }

    /** Records position, health and rotation on each call, keeping the last
     *  HIST_LEN entries; Zero Punch replays them backwards. */
    static final Map<UUID, ArrayDeque<double[]>> HIST = new HashMap<>();
    static final int HIST_LEN = 100;
    public static void track(LivingEntity pl) {
        // One ring buffer per entity UUID.
        ArrayDeque<double[]> h = HIST.computeIfAbsent(pl.m_20148_(), i -> new ArrayDeque<>());
        // Layout: x, y, z, health, then the two rotation values. ZeroPunch reads indices 0–3.
        h.addLast(new double[]{pl.m_20185_(), pl.m_20186_(), pl.m_20189_(), pl.m_21223_(),
                pl.m_146908_(), pl.m_146909_()});
        while (h.size() > HIST_LEN) h.removeFirst();
    }

    abstract static class Base extends AwBase {
        Base(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }

        /** Damage that ignores invulnerability; a player hit by a non-player
         *  caster takes at most 45. */
        float hit(LivingEntity e, float cap) {
            // Clears the victim's hurt cooldown so this hit isn't swallowed.
            e.f_19802_ = 0;
            // The 45 cap applies only when a non-player caster hits a player.
            if (e instanceof Player && !(player instanceof Player)) cap = Math.min(cap, 45f);
            return Big.dmg(this, e, cap);
        }

        /** A strike on one victim: players take the flat amount, bosses the move's
         *  fraction of max health, anything else is one-shot. */
        float smash(LivingEntity e, float frac, float playerAmt) {
            // A non-player caster hitting a player goes through hit() with at most 45 and never
            // sets a charge.
            if (e instanceof Player && !(player instanceof Player)) return hit(e, Math.min(playerAmt, 45f));
            float amt = amount(e, frac, playerAmt);
            // The order matters. The cooldown is cleared and the charge is set before the hurt
            // call, so a handler reading forced() during that call finds this exact amount.
            e.f_19802_ = 0;
            force(e, amt);
            e.m_6469_(src(), amt);
            // If the hurt call read the charge, forceOn is already null. A charge still set here
            // was never read, and leaving it would let a later hit on the same victim in this tick
            // pick it up.
            if (forceOn == e) forceOn = null;               // hit didn't land – drop the charge
            // Runs after the hurt call so that ok() sees whether the victim has died.
            ok(player, e);
            return amt;
        }

        /** World-space fist: just ahead of and below the eyes. */
        Vec3 fist() { return eye().m_82549_(look().m_82490_(1.2)).m_82520_(0, -0.3, 0); }

        /** Living foes in a cone from {@code apex} along unit {@code axis}, widening
         *  from {@code startR} by {@code closeness} per block. */
        List<LivingEntity> cone(Vec3 apex, Vec3 axis, double range, double startR, double closeness) {
            List<LivingEntity> out = new ArrayList<>();
            // The search ball is centred halfway down the axis and made large enough to hold the
            // wide end. For example, range 14, startR 3 and closeness .15 give a centre 7 ahead
            // and a radius of 7 + 3 + 2.1 + 2 = 14.1.
            for (LivingEntity e : foes(apex.m_82549_(axis.m_82490_(range / 2)), range / 2 + startR + range * closeness + 2)) {
                Vec3 rel = mid(e).m_82546_(apex);
                // Distance along the axis. This is only in blocks if the axis is unit length.
                double t = rel.m_82526_(axis);
                // Allows one block of slack behind the apex and past the far end.
                if (t < -1 || t > range + 1) continue;
                // The allowed radius grows from startR. Foes slightly behind the apex use startR.
                double r = startR + Math.max(0, t) * closeness;
                // Perpendicular distance from the axis, widened by the foe's own width.
                if (rel.m_82546_(axis.m_82490_(t)).m_82553_() > r + e.m_20205_()) continue;
                out.add(e);
            }
            return out;
        }

        /** Public notice to nearby players (within 64 blocks). */
        void tellNear(String key) {
            // Compares squared distance, so this is 64 blocks.
            for (ServerPlayer sp : lv.m_6907_())
                if (sp.m_20280_(player) < 64 * 64)
                    sp.m_5661_(Component.m_237115_(key)
                            .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
        }
    }

    /** A crack in space at {@code c} facing {@code n}: opens, holds, breaks wide,
     *  then mends. */
    public static class Crack extends Base {
        final Vec3 c, n;
        final double R;
        final int crack, brk, mend, seed;
        int hold, broke = -1;
        Model.OnePunch kit;
        Crack(ServerLevel lv, LivingEntity p, Vec3 c, Vec3 n, double R, int crack, int hold, int brk, int mend) {
            super(lv, p, 1f);
            this.c = c; this.n = n; this.R = R;
            // crack, brk and mend are at least 1, because they divide the opening and fade steps
            // below. hold may be 0.
            this.crack = Math.max(1, crack);
            this.hold = hold;
            this.brk = Math.max(1, brk);
            this.mend = Math.max(1, mend);
            seed = lv.f_46441_.m_188503_(100000);
        }
        boolean persistent() { return true; }
        /** Cut the hold short so the crack breaks as soon as possible. */
        void release() {
            // Only acts before the break. If called before cracking finishes, hold becomes 0 and
            // the break comes right after cracking.
            if (broke < 0) hold = Math.max(0, Math.min(hold, t - crack));
        }
        boolean run() {
            if (this.t == 0) {
                kit = fx(new Model.OnePunch(lv));
                sound(c, SoundEvents.f_11983_, (float) Math.min(8, 1 + R * .4), .5f + r.m_188501_() * .2f);
                sound(c, SoundEvents.f_144050_, (float) Math.min(6, 1 + R * .3), .5f);
            }
            // Caps the hold at 90 ticks. A hold of 999 therefore still breaks on its own after
            // crack + 90 ticks if it is never released.
            hold = Math.min(hold, 90);
            int t = this.t;
            // opening: 0.22 while cracking and holding, then up to 1 as it breaks
            double open = t < crack ? .22 * (t + 1) / crack
                    : t < crack + hold ? .22 : .22 + .78 * Math.min(1.0, (double) (t - crack - hold + 1) / brk);
            // The break effects fire only on the tick that equals exactly crack + hold.
            if (t == crack + hold) {
                broke = t;
                sound(c, SoundEvents.f_11983_, (float) Math.min(12, 2 + R * .6), .4f + r.m_188501_() * .2f);
                if (R > 3) sound(c, SoundEvents.f_215771_, (float) Math.min(10, R * .5), 1.6f);
                MeshFx.shock(lv, c, (float) R * .2f, (float) R * 2.2f, 10, WHITE);
            }
            // Fully visible until the break completes, then fading linearly over mend ticks.
            double alpha = t < crack + hold + brk ? 1.0 : Math.max(0.0, 1.0 - (double) (t - crack - hold - brk) / mend);
            kit.shatter(0, c, R, open, n, seed, alpha, 1);
            // The lifetime is crack + hold + brk + mend. For example, the heavy-fist crack lasts 2
            // + 4 + 12 + 8 = 26 ticks.
            return t >= crack + hold + brk + mend;
        }
    }

    /** A blast travelling down {@code dir}: a tube widening from R0 to R1 over L
     *  blocks that carves blocks, strikes each foe once, turns projectiles and
     *  leaves a wind trail. */
    public static class Blast extends Base {
        final Vec3 from, dir;
        final double L, R0, R1, speed, carveMax, push;
        final float bossFrac, playerDmg;
        final boolean carve, gust;
        boolean lethal = true;
        int perTick = 9000;
        float debris = .05f;
        double done;
        int linger;
        Model.OnePunch kit;
        final Set<UUID> once = new HashSet<>();
        Blast(ServerLevel lv, LivingEntity p, float pw, Vec3 from, Vec3 dir, double L, double R0, double R1,
                double speed, float bossFrac, float playerDmg, double push, boolean carve, boolean gust,
                double carveMax) {
            super(lv, p, pw);
            this.from = from;
            // dir is normalised, so every projection s below is a distance in blocks.
            this.dir = dir.m_82541_();
            this.L = L; this.R0 = R0; this.R1 = R1;
            this.speed = speed;
            this.bossFrac = bossFrac;
            this.playerDmg = playerDmg;
            this.push = push;
            this.carve = carve;
            this.gust = gust;
            this.carveMax = carveMax;
        }
        Blast budget(int perTick) { this.perTick = perTick; return this; }
        /** Non-bosses are only hit, never one-shot. */
        Blast gentle() { lethal = false; return this; }
        boolean persistent() { return true; }
        /**
         * The radius grows linearly with distance along the axis, and distances behind the origin
         * use R0. For example, R0 1.5, R1 12 and L 90 give 6.75 at s = 45.
         */
        double radius(double s) { return R0 + (R1 - R0) * Math.max(0, s) / L; }
        boolean run() {
            // Refills each tick the allowance that coneCarve and blowAway stop at.
            budget = perTick;
            if (t == 0) kit = fx(new Model.OnePunch(lv));
            if (done < L) {
                // The front advances by speed blocks per tick. For example, L 90 at speed 7
                // reaches the end in 13 ticks, followed by 6 ticks of lingering.
                double to = Math.min(L, done + speed);
                if (carve) coneCarve(done, to);
                if (gust)
                    for (double s = Math.max(2.5, done); s < to; s += 3) blowAway(from.m_82549_(dir.m_82490_(s)), radius(s));
                for (LivingEntity e : foes(from.m_82549_(dir.m_82490_((done + to) / 2)), (to - done) / 2 + radius(to) + 2)) {
                    Vec3 rel = mid(e).m_82546_(from);
                    double s = rel.m_82526_(dir);
                    // Foes past the front are left for a later tick. Foes behind the origin are
                    // never struck.
                    if (s < 0 || s > to + 1) continue;
                    // once is only filled after the tube test, so a foe outside the tube now can
                    // still be struck when it enters later.
                    if (rel.m_82546_(dir.m_82490_(s)).m_82553_() > radius(s) + 1 || !once.add(e.m_20148_())) continue;
                    // In gentle mode non-bosses only take the capped hit. Bosses are still struck
                    // by smash() either way.
                    if (!lethal && !boss(e)) hit(e, playerDmg);
                    else smash(e, bossFrac, playerDmg);
                    knock(e, dir.m_82490_(push).m_82520_(0, .5 + push * .15, 0));
                    MeshFx.toon(lv, mid(e), 1.4f, 10, 4);
                }
                // projectiles caught in this stretch are sent along the blast
                for (Entity ent : lv.m_45933_(player,
                        new AABB(from.m_82549_(dir.m_82490_(done)), from.m_82549_(dir.m_82490_(to))).m_82400_(radius(to)))) {
                    // The caster's own projectiles are left alone.
                    if (ent instanceof Projectile pj && pj.m_19749_() != player) {
                        pj.m_20256_(dir.m_82490_(3));
                        pj.f_19864_ = true;
                    }
                }
                done = to;
                if (t % 3 == 0) sound(from.m_82549_(dir.m_82490_(done)), SoundEvents.f_11886_, 4f, 1.6f);
            } else linger++;
            // Visibility is done/L × .7 plus linger/20. Once the front arrives this is .7, and it
            // reaches 1 after 6 lingering ticks.
            kit.wind(0, from, L, R1, Math.min(1.0, done / L * .7 + linger / 20.0), dir, 1);
            // The task ends 6 ticks after the front reaches L.
            return linger >= 6;
        }

        /** Clears blocks inside the tube between {@code a} and {@code b} along the
         *  axis (sparing the first 2.5 blocks); a few at the rim are thrown instead. */
        void coneCarve(double a, double b) {
            // The bounding box is padded by the tube radius, which is limited to carveMax, plus
            // half a block.
            double pad = Math.min(carveMax, radius(b)) + .5;
            Vec3 p0 = from.m_82549_(dir.m_82490_(a)), p1 = from.m_82549_(dir.m_82490_(b));
            int x0 = Mth.m_14107_(Math.min(p0.f_82479_, p1.f_82479_) - pad);
            int x1 = Mth.m_14107_(Math.max(p0.f_82479_, p1.f_82479_) + pad);
            // The y range is clamped to the level's build limits.
            int y0 = Math.max(lv.m_141937_(), Mth.m_14107_(Math.min(p0.f_82480_, p1.f_82480_) - pad));
            int y1 = Math.min(lv.m_151558_() - 1, Mth.m_14107_(Math.max(p0.f_82480_, p1.f_82480_) + pad));
            int z0 = Mth.m_14107_(Math.min(p0.f_82481_, p1.f_82481_) - pad);
            int z1 = Mth.m_14107_(Math.max(p0.f_82481_, p1.f_82481_) + pad);
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                // Columns in chunks that aren't loaded are skipped.
                if (!lv.m_7232_(x >> 4, z >> 4)) continue;
                for (int y = y0; y <= y1; y++) {
                    double dx = x + .5 - from.f_82479_, dy = y + .5 - from.f_82480_, dz = z + .5 - from.f_82481_;
                    double s = dx * dir.f_82479_ + dy * dir.f_82480_ + dz * dir.f_82481_;
                    // Each slice is half-open, from a up to but not including b, so a block on a
                    // boundary is handled in only one tick. The first 2.5 blocks from the origin
                    // are never carved.
                    if (s < a || s >= b || s < 2.5) continue;
                    double rad = Math.min(carveMax, radius(s));
                    // The squared distance from the axis, taken as full distance squared minus the
                    // along-axis part squared. This needs dir to be unit length.
                    double d2 = dx * dx + dy * dy + dz * dz - s * s;
                    if (d2 > rad * rad) continue;
                    mp.m_122178_(x, y, z);
                    // Air is skipped before the budget check, so it never stops the loop.
                    if (lv.m_8055_(mp).m_60795_()) continue;
                    // When the budget runs out, the rest of this slice is left standing. done
                    // still advances, so those blocks are not revisited.
                    if (budget <= 0) return;
                    // An immutable copy, because mp is reused for every cell.
                    BlockPos bp = mp.m_7949_();
                    // Only blocks in the outer 1.5-block shell may be thrown, at the debris chance
                    // (5% by default). The rest are erased.
                    if (d2 > (rad - 1.5) * (rad - 1.5) && r.m_188501_() < debris) {
                        // If throwing fails, the block is erased instead.
                        if (!throwBlock(bp, dir.m_82490_(1 + r.m_188500_())
                                .m_82520_((r.m_188500_() - .5) * .6, .4 + r.m_188500_() * .6, (r.m_188500_() - .5) * .6)))
                            erase(bp);
                    } else erase(bp);
                }
            }
        }

        /** Strips leaves, flowers and similar light blocks in a ball around {@code c}. */
        void blowAway(Vec3 c, double rad) {
            // Radius capped at 9 blocks, rounded up.
            int n = (int) Math.ceil(Math.min(rad, 9));
            BlockPos o = BlockPos.m_274446_(c);
            // Only the centre's chunk is checked for being loaded.
            if (!lv.m_7232_(o.m_123341_() >> 4, o.m_123343_() >> 4)) return;
            for (int x = -n; x <= n; x++) for (int y = -n; y <= n; y++) for (int z = -n; z <= n; z++) {
                // Once the budget runs out, the remaining cells are skipped but still visited.
                if (x * x + y * y + z * z > n * n || budget <= 0) continue;
                BlockPos bp = o.m_7918_(x, y, z);
                BlockState st = lv.m_8055_(bp);
                if (st.m_60795_() || !(st.m_204336_(BlockTags.f_13035_) || st.m_204336_(BlockTags.f_13041_)
                        || st.m_204336_(BlockTags.f_278411_) || st.m_204336_(BlockTags.f_144279_)
                        || st.m_204336_(BlockTags.f_13076_))) continue;
                // 5% of stripped blocks are thrown down the blast. The rest vanish.
                if (r.m_188501_() < .05f) throwBlock(bp, dir.m_82490_(1.5).m_82520_(0, .5, 0));
                else erase(bp);
            }
        }
    }

    /* =================================================================== BASIC */

    /** NORMAL PUNCH: one strike at the aimed foe, plus a long carving blast
     *  straight ahead. */
    public static class NormalPunch extends Base {
        public NormalPunch(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) sound(player.m_20182_(), SoundEvents.f_12317_, 1f, .6f);
            // Three ticks of wind-up. The punch itself runs once, on t = 3.
            if (t < 3) return false;
            Vec3 dir = look(), fl = fist();

            LivingEntity victim = aimed(10);
            if (victim != null) {
                Vec3 m = mid(victim);
                smash(victim, .12f, 40f);
                knock(victim, dir.m_82490_(6).m_82520_(0, 1.4, 0));
                MeshFx.toon(lv, m, 3f, 16, 4);
                Gfx.flash(lv, m, 5, 0xFFFFFF);
                // a crack in space at the struck foe
                QuakeTasks.add(new Crack(lv, player, m.m_82546_(dir.m_82490_(victim.m_20205_() * .6 + .3)),
                        dir, 1.8 + victim.m_20206_() * .5, 2, 5, 12, 8));
            }
            // a carving blast down the line of the punch
            QuakeTasks.add(new Blast(lv, player, power, fl, dir,
                    90, 1.5, 12, 7, .04f, 20, 4.5, true, false, 6.0));
            MeshFx.shock(lv, fl, .3f, 8f, 8, -1);
            for (int i = 0; i < 2; i++)
                MeshFx.ring(lv, fl.m_82549_(dir.m_82490_(3 + i * 5)), dir, .5f, 5 + i * 4f, .3f, 10, -1);
            frame(lv, fl, 40, 0, 6);
            Big.shakeAll(lv, fl, 80, 6f, 10);
            sound(fl, SoundEvents.f_12314_, 3f, .5f);
            sound(fl, SoundEvents.f_11913_, 4f, 1.3f);
            sound(fl, SoundEvents.f_215771_, 3f, 1.4f);
            return true;
        }
    }

    /** CONSECUTIVE NORMAL PUNCHES: a flurry of jabs straight ahead for DUR ticks,
     *  then one heavy finisher. */
    public static class Consecutive extends Base {
        Model.OnePunch kit;
        public Consecutive(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        static final int DUR = 40;
        boolean run() {
            budget = 3000;
            if (t == 0) kit = fx(new Model.OnePunch(lv));
            Vec3 f = look(), tip = fist().m_82546_(f.m_82490_(.4));
            // The jab line is shown while DUR runs and hidden on the finisher tick.
            kit.fists(0, tip, 5, 12, f, t < DUR ? 1.0 : 0, 1);        // a line of quick jabs
            if (t < DUR) {
                if (t % 2 == 0) {
                    // Strikes on even ticks only, 20 times over DUR. The floor of 3 + power
                    // applies whenever the boss share is smaller.
                    for (LivingEntity e : cone(tip, f, 14, 3, .15)) {
                        smash(e, .008f, 3 + power);
                        e.m_20256_(f.m_82490_(.15));
                        e.f_19864_ = true;
                        if (t % 4 == 0) MeshFx.toon(lv, mid(e).m_82520_(r.m_188583_() * .3, r.m_188583_() * .3, r.m_188583_() * .3), .9f, 6, 4);
                    }
                }
                // every few ticks a narrow blast at a slightly scattered angle
                if (t % 4 == 0) {
                    // Each narrow blast is scattered sideways and vertically, then renormalised.
                    Vec3 jab = f.m_82549_(side().m_82490_((r.m_188500_() - .5) * .7)).m_82520_(0, (r.m_188500_() - .5) * .5, 0).m_82541_();
                    QuakeTasks.add(new Blast(lv, player, power, tip, jab, 50, 1, 3.5, 7, .01f, 6f, 2, true, false, 2.5));
                }
                if (t % 2 == 0) sound(tip, t % 4 == 0 ? SoundEvents.f_12316_ : SoundEvents.f_12318_, 1.5f, 1.2f + r.m_188501_() * .6f);
                if (t % 6 == 0) Big.shakeAll(lv, tip, 40, 2.5f, 6);
                return false;
            }
            // ---- the finisher: one heavy shot down the line ----
            for (LivingEntity e : cone(tip, f, 16, 4, .2)) { smash(e, .08f, 30); knock(e, f.m_82490_(5).m_82520_(0, 1, 0)); }
            QuakeTasks.add(new Blast(lv, player, power, tip, f, 110, 2, 16, 8, .08f, 30f, 5, true, false, 7));
            frame(lv, tip, 48, 0, 7);
            Big.shakeAll(lv, tip, 100, 8f, 12);
            sound(tip, SoundEvents.f_11913_, 4f, 1.1f);
            sound(tip, SoundEvents.f_215771_, 4f, 1.2f);
            return true;
        }
    }

    /** SIDE HOPS: a ring of decoy ShadowClones darts side-to-side around the
     *  target while it is slowed and distracted; then every live decoy strikes
     *  at once, the hit growing with their number, and they all vanish. */
    public static class SideHops extends Base {
        static final int HOP = 26, N = 16;
        final List<ShadowClone> ghosts = new ArrayList<>();
        LivingEntity target; Vec3 center;
        public SideHops(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                target = aimed(32);
                // Without an aimed foe, falls back to the nearest within 20 blocks.
                if (target == null) target = nearest(player.m_20182_(), 20, Set.of());
                // With no foe at all, the ring forms 6 blocks ahead.
                center = target != null ? target.m_20182_() : player.m_20182_().m_82549_(flat().m_82490_(6));
                // a ring of decoys around the target, alternating inner and outer
                for (int i = 0; i < N; i++) {
                    // Decoys are spaced 22.5° apart, alternating between 4 and 6.5 blocks out.
                    double a = i * Math.PI * 2 / N, rad = i % 2 == 0 ? 4.0 : 6.5;
                    ghosts.add(ShadowClone.spawn(lv, player,
                            center.m_82520_(Math.cos(a) * rad, 0, Math.sin(a) * rad), power, 46, true));
                }
                tellNear("message.dorlelia.side_hops");
                sound(center, SoundEvents.f_11893_, 2f, 1.8f);
            }
            // The ring follows the target while it lives. Otherwise it stays at the last centre.
            if (target != null && target.m_6084_()) center = target.m_20182_();
            if (t < HOP) {
                // every decoy hops side-to-side around the target, each facing it
                for (int i = 0; i < ghosts.size(); i++) {
                    ShadowClone g = ghosts.get(i);
                    if (!g.m_6084_()) continue;
                    // Inner and outer rings wobble by ±.6 around 3.6 and 6.2.
                    double rad = (i % 2 == 0 ? 3.6 : 6.2) + Math.sin(t + i) * .6;
                    // The side hop flips sign every 2 ticks, and the inner ring turns against the
                    // outer one.
                    double a = i * Math.PI * 2 / ghosts.size() + (t / 2 % 2 == 0 ? .32 : -.32)
                            + t * (i % 2 == 0 ? .15 : -.11);
                    Vec3 pos = ground(center.f_82479_ + Math.cos(a) * rad, center.f_82481_ + Math.sin(a) * rad, center.f_82480_ + 1);
                    // Keeps decoys within 3 blocks of the target's height when the ground lookup
                    // lands far off.
                    if (Math.abs(pos.f_82480_ - center.f_82480_) > 3) pos = new Vec3(pos.f_82479_, center.f_82480_, pos.f_82481_);
                    g.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    if (target != null) g.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
                    if (t % 4 == i % 4) MeshFx.speed(lv, pos.m_82520_(0, 1, 0), 1.2f, 4, SKY);
                }
                if (target != null && target.m_6084_()) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false)); // dazed
                    if (target instanceof Mob mob && t % 6 == 0 && !ghosts.isEmpty())
                        mob.m_6710_(ghosts.get(r.m_188503_(ghosts.size())));    // confused
                }
                if (t % 2 == 0) sound(center, SoundEvents.f_12315_, 1.5f, 1.6f + r.m_188501_() * .3f);
                return false;
            }
            if (t == HOP) {
                // ---- every live decoy strikes; the hit scales with their count ----
                int hits = 0;
                for (ShadowClone g : ghosts)
                    if (g.m_6084_()) { hits++; MeshFx.beam(lv, 0, g.m_20182_().m_82520_(0, 1.2, 0), center.m_82520_(0, 1, 0), .25f, 5, WHITE, 1); }
                // Scales with live decoys. All 16 give frac .24 and 96 against players. None still
                // counts as 1.
                if (target != null && target.m_6084_()) { smash(target, 0.015f * Math.max(1, hits), 6 * Math.max(1, hits)); knock(target, new Vec3(0, 2.2, 0)); }
                for (LivingEntity e : foes(center, 9)) if (e != target) { smash(e, .05f, 20); knock(e, e.m_20182_().m_82546_(center).m_82541_().m_82490_(2).m_82520_(0, 1.2, 0)); }
                impact(center.m_82520_(0, 1, 0), 5, 4, WHITE, true);
                MeshFx.shock(lv, center.m_82520_(0, 1, 0), .5f, 14, 12, WHITE);
                frame(lv, center, 48, 0, 6);
                sound(center, SoundEvents.f_11913_, 5, 1f);
                for (ShadowClone g : ghosts) g.poof();          // the decoys pop away
            }
            // The strike tick is HOP. The task ends 2 ticks later.
            return t >= HOP + 2;
        }
        /**
         * Pops any decoys still alive if the move is cut short.
         */
        void cleanup() { for (ShadowClone g : ghosts) if (g.m_6084_()) g.poof(); super.cleanup(); }
    }

    /** TABLE FLIP: grips the ground ahead and tears up a wide slab of it slice by
     *  slice, hurling the rubble forward and launching foes on it upward. */
    public static class TableFlip extends Base {
        static final int GRAB = 10, FLIP = 18;
        Vec3 origin, fwd, sd; double half, len;
        final Set<UUID> once = new HashSet<>();
        public TableFlip(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            budget = 14000;
            if (t == 0) {
                origin = player.m_20182_(); fwd = flat(); sd = side();
                // At power 1 the slab is 16 blocks to each side of the axis and 48 blocks long.
                half = 14 + 2f * power; len = 44 + 4f * power;
                sound(origin, SoundEvents.f_144206_, 4f, .5f);
            }
            if (t < GRAB) {
                // the grip: cracks run ahead along both edges of the slab
                double f = (t + 1.0) / GRAB;
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 c = origin.m_82549_(fwd.m_82490_(2 + len * f)).m_82549_(sd.m_82490_(half * side));
                    MeshFx.crack(lv, ground(c.f_82479_, c.f_82481_, origin.f_82480_ + 2).m_82520_(0, .2, 0), UP, 4, 40, DUST);
                }
                // and one sweeps across its near edge
                MeshFx.crack(lv, ground(origin.f_82479_ + fwd.f_82479_ * 2 + sd.f_82479_ * half * (f * 2 - 1), origin.f_82481_ + fwd.f_82481_ * 2 + sd.f_82481_ * half * (f * 2 - 1), origin.f_82480_ + 2)
                        .m_82520_(0, .2, 0), UP, 4, 40, DUST);
                if (t % 3 == 0) Big.shakeAll(lv, origin, 80, 2f + t * .4f, 6);
                return false;
            }
            int i = t - GRAB;
            if (i < FLIP) {
                // tear up this slice of the slab: the surface block plus three below
                double a = len * i / FLIP, b = len * (i + 1) / FLIP;
                for (double x = a; x < b; x += 1) for (double y = -half; y <= half; y += 1) {
                    Vec3 c = origin.m_82549_(fwd.m_82490_(2 + x)).m_82549_(sd.m_82490_(y));
                    Vec3 g = ground(c.f_82479_, c.f_82481_, origin.f_82480_ + 3);
                    // Cells whose surface lies more than 10 blocks from the start height are
                    // skipped.
                    if (Math.abs(g.f_82480_ - origin.f_82480_) > 10) continue;
                    BlockPos bp = BlockPos.m_274446_(g).m_7495_();
                    // half the cells throw their block forward, the rest just open
                    Vec3 hurl = fwd.m_82490_(.35 + r.m_188500_() * .3).m_82520_(0, 1.4 + .8 * (1 - x / len) + r.m_188500_() * .5, 0);
                    // A checkerboard of cells whose block is thrown. A failed throw just erases.
                    if ((((int) x) + (int) y) % 2 == 0) { if (!throwBlock(bp, hurl)) erase(bp); }
                    else erase(bp);
                    for (int d = 1; d <= 3; d++) erase(bp.m_6625_(d));
                }
                Vec3 m = origin.m_82549_(fwd.m_82490_(2 + (a + b) / 2));
                for (LivingEntity e : foes(m, half + 3)) {
                    Vec3 rel = e.m_20182_().m_82546_(origin);
                    // Only foes on the slab between 1 block ahead and just past the torn slice are
                    // hit, each once.
                    if (rel.m_82526_(fwd) < 1 || rel.m_82526_(fwd) > 2 + b + 1) continue;
                    if (Math.abs(rel.m_82526_(sd)) > half + 1 || !once.add(e.m_20148_())) continue;
                    smash(e, .12f, 30); knock(e, fwd.m_82490_(.6).m_82520_(0, 3, 0));
                }
                // dust wave along the slice
                MeshFx.wave(lv, ground(m.f_82479_, m.f_82481_, origin.f_82480_ + 2), fwd, (float) half, .2f, .6f, 10, DUST);
                if (i % 2 == 0) {
                    sound(m, SoundEvents.f_11913_, 5f, .6f);   // torn-earth crack
                    sound(m, SoundEvents.f_144206_, 5f, .6f);  // ground flung up
                }
                Big.shakeAll(lv, m, 100, 7f, 6);
                if (i == FLIP - 1) {
                    Vec3 end = origin.m_82549_(fwd.m_82490_(2 + len));
                    impact(ground(end.f_82479_, end.f_82481_, origin.f_82480_ + 3).m_82520_(0, .5, 0), 7, 4, DUST, true);
                    frame(lv, end, 64, 0, 6);
                }
                return false;
            }
            // The move ends at t = GRAB + FLIP.
            return true;
        }
    }

    /** SNEEZE: after a short inhale, a huge non-lethal gust blows foes and light
     *  blocks away, the weather clears and a hole opens in the clouds ahead. */
    public static class Sneeze extends Base {
        static final int INHALE = 14;
        Vec3 hole; Model.OnePunch kit;
        public Sneeze(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) kit = fx(new Model.OnePunch(lv));
            if (t < INHALE) {
                if (t % 5 == 0) sound(player.m_20182_(), SoundEvents.f_12177_, 2f, .6f);
                return false;
            }
            if (t == INHALE) {
                Vec3 dir = look(), face = eye().m_82549_(dir.m_82490_(.8));
                QuakeTasks.add(new Blast(lv, player, power, face, dir,
                        140, 2, 40, 10, .05f, 30f + 10f * power, 8, false, true, 0).gentle());
                // Clears the weather for 12000 ticks.
                lv.m_8606_(12000, 0, false, false);     // clear weather
                // cloud hole 50 blocks ahead, high above
                hole = player.m_20182_().m_82549_(flat().m_82490_(50));
                // The hole sits at least 90 above him and never lower than y = 192.
                hole = new Vec3(hole.f_82479_, Math.max(player.m_20186_() + 90, 192), hole.f_82481_);
                MeshFx.shock(lv, face, .5f, 20, 12, SKY);
                frame(lv, face, 48, 0, 6);
                Big.shakeAll(lv, face, 160, 8f, 16);
                sound(face, SoundEvents.f_12178_, 10f, .4f);
                sound(face, SoundEvents.f_215771_, 6f, 1.4f);
            }
            // the cloud hole opens over 40 ticks
            kit.cloudHole(1, hole, 140, Math.min(1.0, (t - INHALE) / 40.0), 1);
            // Ends 46 ticks after the sneeze, once the 40-tick opening is done.
            return t >= INHALE + 46;
        }
    }

    /** SERIOUS PUNCH: a CHARGE-tick wind-up, then one enormous forward blast;
     *  the weather clears, a hole opens in the clouds and the sky splits. */
    public static class SeriousPunch extends Base {
        static final int CHARGE = 30, SKYTIME = 90;
        Vec3 hole, sky, dir;
        Model.OnePunch kit;
        public SeriousPunch(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            // ---- phase 1: the wind-up, with no fall damage ----
            player.f_19789_ = 0;
            if (t == 0) {
                kit = fx(new Model.OnePunch(lv));
                Big.announce(lv, "message.dorlelia.serious_punch", ChatFormatting.WHITE);
                // The effect lasts the wind-up plus 20 ticks.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, CHARGE + 20, 4, false, false));
                sound(player.m_20182_(), SoundEvents.f_11736_, 6, .5f);   // the gather
            }
            if (t < CHARGE) {
                Vec3 c = player.m_20182_();
                if (t % 3 == 0) { // ground cracks around him
                    double a = r.m_188500_() * Math.PI * 2;
                    MeshFx.crack(lv, ground(c.f_82479_ + Math.cos(a) * 3, c.f_82481_ + Math.sin(a) * 3, c.f_82480_ + 1).m_82520_(0, .2, 0), UP, 4, 50, DUST);
                }
                if (t % 3 == 0) MeshFx.ring(lv, fist(), look(), .3f, 2 + t * .08f, .1f, 5, WHITE);
                Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + .1, c.f_82481_, 6, 1.6, .05, 1.6, .06);
                if (t % 6 == 0) Big.shakeAll(lv, c, 160, 1f + t * .25f, 6);
                // faint preview of the line of the punch
                if (t > 18 && t % 3 == 0) MeshFx.beam(lv, 0, fist(), fist().m_82549_(look().m_82490_(80)), .06f, 3, 0x80FFFFFF, 1);
                return false;
            }
            // ---- the release ----
            if (t == CHARGE) {
                dir = look(); Vec3 face = fist();
                QuakeTasks.add(new Blast(lv, player, power, face, dir,
                        220, 2, 44, 8, .5f, 200f, 8, true, true, 14).budget(18000));
                lv.m_8606_(24000, 0, false, false);     // clear weather
                // cloud hole 70 blocks ahead, or straight above when punching upward
                Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
                // A near-vertical punch falls back to the caster's flat facing.
                if (flat.m_82556_() < 1.0E-4) flat = flat();
                else flat = flat.m_82541_();
                // Looking more than about 37° up puts the hole straight overhead.
                hole = player.m_20182_().m_82549_(flat.m_82490_(dir.f_82480_ > .6 ? 0 : 70));
                hole = new Vec3(hole.f_82479_, Math.max(player.m_20186_() + 90, 192), hole.f_82481_);
                sky = new Vec3(player.m_20185_(), hole.f_82480_ + 2, player.m_20189_());
                QuakeTasks.add(new Crack(lv, player, face.m_82549_(dir.m_82490_(2)),
                        dir, 5, 1, 1, 14, 12)); // a crack in space ahead of the fist
                Gfx.flash(lv, face, 40, 0xFFFFFF);
                MeshFx.toon(lv, face, 3, 16, 4);
                MeshFx.shock(lv, face, 1, 50, 20, WHITE);
                for (int i = 0; i < 4; i++)        // rings down the line
                    MeshFx.ring(lv, face.m_82549_(dir.m_82490_(4 + i * 7)), dir, 1f, 12 + i * 9, .3f, 14 + i * 3, WHITE);
                frame(lv, face, 220, 1, 18);
                Big.shakeAll(lv, face, 500, 24f, 50);
                sound(face, SoundEvents.f_215771_, 16, .4f);
                sound(face, SoundEvents.f_11913_, 16, .3f);
                sound(face, SoundEvents.f_12090_, 16, .5f);
            }
            int el = t - CHARGE;
            Vec3 k = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            if (k.m_82556_() < 1.0E-4) k = flat();
            else k = k.m_82541_();
            // the cloud hole opens, and the sky splits along the punch
            kit.cloudHole(1, hole, 220, Math.min(1.0, el / 70.0), 1);
            kit.skySplit(2, sky, 520, 45, Math.min(1.0, el / 90.0), k, 1);
            // Lasts SKYTIME ticks after the release.
            return el >= SKYTIME;
        }
    }

    /* =================================================================== ADV. */

    /** SPACE SHATTER: a punch that cracks space just ahead of the fist and smashes
     *  everything in a long cone. */
    public static class SpaceShatter extends Base {
        public SpaceShatter(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) sound(player.m_20182_(), SoundEvents.f_12317_, 1.5f, .5f);
            // Fires once, on t = 4.
            if (t < 4) return false;
            Vec3 dir = look(), fl = fist();
            Vec3 splitter = fl.m_82549_(dir.m_82490_(3));
            QuakeTasks.add(new Crack(lv, player, splitter, dir, 7, 2, 2, 16, 12));
            for (LivingEntity e : cone(fl, dir, 30, 3, .25)) {
                smash(e, .1f, 30);
                knock(e, dir.m_82490_(5).m_82520_(0, 1, 0));
                MeshFx.toon(lv, mid(e), 1.6f, 10, 4);
            }
            QuakeTasks.add(new Blast(lv, player, power, fl, dir,
                    80, 3, 11, 8, .03f, 12f, 4, true, false, 6));
            frame(lv, fl, 40, 1, 8);
            MeshFx.shock(lv, splitter, .5f, 14, 10, WHITE);
            Big.shakeAll(lv, fl, 90, 8f, 12);
            sound(fl, SoundEvents.f_215771_, 5f, 1f);
            sound(fl, SoundEvents.f_11913_, 4f, 1.2f);
            return true;
        }
    }

    /** THROUGH SPACE: a crack opens at the fist and another right in front of a
     *  distant target; the fist comes through the far one, strikes, and the blow
     *  carries on as a blast past the target. */
    public static class ThroughSpace extends Base {
        Model.OnePunch kit; Vec3 at, dir, gate; LivingEntity tg;
        public ThroughSpace(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        static final int LAND = 5;                       // ticks until the fist lands
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.OnePunch(lv));
                tg = aimed(160);
                at = tg != null ? mid(tg) : Fx.target(lv, player, 160);
                Vec3 f = fist();
                // Falls back to the look direction if the target sits on the fist.
                dir = at.m_82546_(f).m_82556_() < 1e-4 ? look() : at.m_82546_(f).m_82541_();
                // gate: a crack just in front of the target along the punch
                gate = at.m_82546_(dir.m_82490_(tg != null ? 2.5 + tg.m_20205_() : 2.5));
                // a small tear at the fist, the gate by the target
                QuakeTasks.add(new Crack(lv, player, f.m_82549_(look().m_82490_(.8)),
                        look(), 1.4, 1, 3, 8, 6));
                QuakeTasks.add(new Crack(lv, player, gate, dir, 3.2, 2, 2, 12, 12));
                sound(f, SoundEvents.f_11983_, 2f, .7f);    // tear in
                sound(gate, SoundEvents.f_11852_, 3f, .5f); // the gate opening
            }
            if (t <= LAND) {
                // the fist reaching out through the gate
                kit.fists(0, gate.m_82546_(dir.m_82490_(1.0)),
                        .6, 2.5 * t / LAND + .5, dir, .25, 1);
            }
            if (t == LAND) {
                // ---- the blow lands ----
                if (tg != null && tg.m_6084_()) at = mid(tg);
                if (tg != null && tg.m_6084_()) { smash(tg, .18f, 50); knock(tg, dir.m_82490_(6).m_82520_(0, 1.4, 0)); }
                for (LivingEntity e : foes(at, 6)) if (e != tg) { smash(e, .06f, 25); knock(e, e.m_20182_().m_82546_(at).m_82541_().m_82490_(2.5).m_82520_(0, 1, 0)); }
                impact(at, 5, 4, WHITE, true);
                // the blast carries on from the gate in the punched direction
                QuakeTasks.add(new Blast(lv, player, power, gate, dir,
                        60, 2, 10, 8, .05f, 20f, 4, true, false, 6));
                frame(lv, at, 48, 0, 6);
                // A caster more than 48 blocks from the impact would miss the frame, so he gets
                // one directly.
                if (player instanceof ServerPlayer sp && sp.m_20238_(at) > 48 * 48) Net.impact(sp, 0, 6);
                sound(at, SoundEvents.f_215771_, 6, .9f);
            }
            if (t > LAND) kit.fists(0, gate, .6, 1.0, dir, 0, 1);   // fist held to the gate
            return t >= LAND + 8;
        }
    }

    /** REALITY BARRAGE: a flurry like Consecutive's, but wider, and it leaves
     *  cracks in space hanging in front of him; the finisher shot releases them
     *  all. */
    public static class RealityBarrage extends Base {
        Model.OnePunch kit;
        public RealityBarrage(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        static final int DUR = 44;
        // cracks opened by the flurry, held until the finisher
        final List<Crack> cracks = new ArrayList<>();
        boolean run() {
            budget = 3000;
            if (t == 0) kit = fx(new Model.OnePunch(lv));
            Vec3 f = look(), fl = fist().m_82546_(f.m_82490_(.4));
            // sd = f × up is the sideways axis used to scatter cracks and jabs.
            Vec3 up = AwGeoHelp.up(f), sd = f.m_82537_(up).m_82541_();
            kit.fists(0, fl, 7, 16, f, t < DUR ? 1.0 : 0, 1);
            if (t < DUR) {
                if (t % 2 == 0) {
                    for (LivingEntity e : cone(fl, f, 16, 4, .2)) {
                        smash(e, .007f, 3 + power);
                        e.m_20256_(f.m_82490_(.12)); e.f_19864_ = true;
                    }
                }
                // every third tick a new crack somewhere in front of him, up to 14
                if (t % 3 == 0 && cracks.size() < 14) {
                    Vec3 at = fl.m_82549_(f.m_82490_(4 + r.m_188500_() * 12))
                            .m_82549_(sd.m_82490_((r.m_188500_() - .5) * 10))
                            .m_82549_(up.m_82490_((r.m_188500_() - .5) * 6));
                    // A hold of 999 is clamped to 90 by Crack, so these cracks wait for release()
                    // at the finisher.
                    Crack c = new Crack(lv, player, at, f, 1.6 + r.m_188500_() * 1.8, 3, 999, 14, 10);
                    cracks.add(c); QuakeTasks.add(c);
                }
                // a narrow blast at a slightly scattered angle
                if (t % 4 == 0) {
                    Vec3 sl = f.m_82549_(sd.m_82490_((r.m_188500_() - .5) * .8))
                            .m_82549_(up.m_82490_((r.m_188500_() - .5) * .5)).m_82541_();
                    QuakeTasks.add(new Blast(lv, player, power, fl, sl, 55, 1, 3.5, 7, .006f, 3f, 2, true, false, 2.5));
                }
                if (t % 2 == 0) sound(fl, t % 4 == 0 ? SoundEvents.f_12316_ : SoundEvents.f_12318_,
                        1.5f, 1.2f + r.m_188501_() * .6f);
                if (t % 5 == 0) sound(fl.m_82549_(f.m_82490_(8)), SoundEvents.f_11985_, 2f, .6f + r.m_188501_() * .4f);
                if (t % 6 == 0) Big.shakeAll(lv, fl, 40, 3f, 6);
                return false;
            }
            // ---- the flurry ends in one heavy finisher shot ----
            for (Crack c : cracks) c.release();
            for (LivingEntity e : cone(fl, f, 26, 5, .3)) { smash(e, .1f, 30); knock(e, f.m_82490_(5).m_82520_(0, 1.2, 0)); }
            QuakeTasks.add(new Blast(lv, player, power, fl, f, 120, 2, 18, 9, .06f, 25f, 5, true, false, 8));
            frame(lv, fl, 60, 1, 10);
            Big.shakeAll(lv, fl, 120, 10f, 14);
            sound(fl, SoundEvents.f_11983_, 8f, .4f);
            sound(fl, SoundEvents.f_215771_, 6f, .8f);
            sound(fl, SoundEvents.f_11913_, 6f, .9f);
            return true;
        }
    }

    /** SERIOUS JUMP: leaps up to 170 blocks, hangs, re-aims, then dives onto the
     *  target with a crater, a shockwave and a crack in space. */
    public static class SeriousJump extends Base {
        Vec3 start, top, land;
        Model.OnePunch kit;
        public SeriousJump(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        static final int UP_T = 18, HANG = 16, FALL = 12, END = UP_T + HANG + FALL;
        boolean run() {
            player.f_19789_ = 0;       // no fall damage
            // A 10-tick effect reapplied every tick, so it lasts exactly as long as the move.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 4, false, false));
            if (t == 0) {
                kit = fx(new Model.OnePunch(lv));
                start = player.m_20182_();
                LivingEntity e = aimed(120);
                land = e != null ? e.m_20182_() : Fx.target(lv, player, 120);
                // The top stays 6 blocks below the build limit.
                top = new Vec3(start.f_82479_, Math.min(lv.m_151558_() - 6, start.f_82480_ + 170), start.f_82481_);
                impact(start.m_82520_(0, .5, 0), 5, 4, DUST, false);
                QuakeTasks.add(new Big.Crater(lv, player, ground(start.f_82479_, start.f_82481_, start.f_82480_ + 1),
                        7, 3, 3, .2f, null, 0));
                frame(lv, start, 40, 0, 5);
                sound(start, SoundEvents.f_11913_, 6, .7f);
                sound(start, SoundEvents.f_215771_, 5, .6f);
            }
            if (t < UP_T) {
                // lift: an ease-out rise, carving a path through anything above
                double f = (t + 1.0) / UP_T, eased = 1 - (1 - f) * (1 - f);
                Vec3 pos = start.m_165921_(top, eased);
                carve(pos.m_82520_(0, 1, 0), 1.6, 0, .3f, 1.0, null);
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                if (t % 3 == 0) MeshFx.ring(lv, pos, UP, .5f, 4, .2f, 8, WHITE);
                kit.wind(0, pos.m_82520_(0, 1, 0), 14, 3.0, Math.min(1.0, f), SaitamaTasks.DOWN, 1);
                return false;
            }
            if (t < UP_T + HANG) {
                player.m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                // The re-aim happens only on the last hanging tick.
                if (t == UP_T + HANG - 1) {
                    // re-aim: a player at what he looks at below, a mob at its target
                    Vec3 keep = land;
                    if (player instanceof Player) {
                        Vec3 live = Fx.target(lv, player, 200);
                        // A new spot is taken only if it lies more than 8 blocks below the top.
                        if (live.f_82480_ < top.f_82480_ - 8) land = live;
                    } else if (player instanceof Mob mob && mob.m_5448_() != null) {
                        land = mob.m_5448_().m_20182_();
                    }
                    // keep the old spot if the new one isn't loaded
                    if (!lv.m_7232_(Mth.m_14107_(land.f_82479_) >> 4, Mth.m_14107_(land.f_82481_) >> 4))
                        land = keep;
                    land = ground(land.f_82479_, land.f_82481_, land.f_82480_ + 2);
                    sound(top, SoundEvents.f_215771_, 6, .5f);  // air rip
                }
                return false;
            }
            int ft = t - (UP_T + HANG);
            if (ft < FALL) {
                // Ease-in dive: halfway through the time (f = .5) covers 25% of the drop.
                double f = (ft + 1.0) / FALL, eased = f * f;             // accelerating dive
                Vec3 pos = top.m_165921_(land, eased);
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                Vec3 dv = land.m_82546_(top).m_82541_();
                kit.wind(0, pos, 20, 4.0, .5, dv.m_82490_(-1), 1);
                if (ft % 2 == 0) MeshFx.ring(lv, pos, dv, 1, 6, .2f, 8, WHITE);
                return false;
            }
            if (ft == FALL) {
                // ---- the landing ----
                Vec3 l = land;
                player.m_6021_(l.f_82479_, l.f_82480_, l.f_82481_);
                for (LivingEntity e : foes(l, 28)) { smash(e, .2f, 40); knock(e, e.m_20182_().m_82546_(l).m_82541_().m_82490_(3).m_82520_(0, 1.6, 0)); }
                impact(l.m_82520_(0, 1, 0), 9, 4, WHITE, false);
                QuakeTasks.add(new Big.Crater(lv, player, l, 22, 11, 10, .05f, null, 0));
                // a shockwave across the ground and a crack in space at the landing
                QuakeTasks.add(new Shockwave(lv, player, l, 22, 110, 1.7f));
                QuakeTasks.add(new Crack(lv, player, l.m_82520_(0, .4, 0),
                        UP, 20, 3, 4, 22, 16));
                frame(lv, l, 120, 2, 30);
                Big.shakeAll(lv, l, 260, 20f, 40);
                sound(l, SoundEvents.f_11913_, 16, .4f);
                sound(l, SoundEvents.f_215771_, 16, .4f);
                sound(l, SoundEvents.f_11983_, 16, .4f);
            }
            // Ends 2 ticks after the landing tick.
            return ft >= FALL + 2;
        }
    }

    /** ZERO PUNCH: everything around is frozen (players caught by a non-player
     *  caster are only slowed) and nearby projectiles turn around; he rewinds
     *  along his recorded track, regaining lost health, sheds harmful effects,
     *  then strikes every marked foe at once. */
    public static class ZeroPunch extends Base {
        static final int REW = 24, ZERO = 28, END = 46;
        List<double[]> hist; float hp;
        // foes caught at the start, all struck at ZERO
        final List<LivingEntity> marks = new ArrayList<>();
        Model.OnePunch kit;
        public ZeroPunch(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            player.f_19789_ = 0;                                 // no fall damage
            Vec3 u = player.m_20182_();
            if (t == 0) {
                kit = fx(new Model.OnePunch(lv));
                ArrayDeque<double[]> q = HIST.get(player.m_20148_());
                // Copied at the start, so entries recorded during the rewind don't shift the
                // indices being replayed.
                hist = q == null ? new ArrayList<>() : new ArrayList<>(q);
                hp = player.m_21223_();
                for (LivingEntity e : foes(u, 48)) {
                    marks.add(e);
                    // Players are slowed for ZERO ticks. Everything else is frozen for ZERO + 18.
                    if (!(player instanceof Player) && e instanceof Player) // a non-player caster only slows players
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ZERO, 3, false, false));
                    else GojoTasks.freeze(lv, e, ZERO + 18);
                }
                // projectiles nearby are turned around
                for (Entity ent : lv.m_45933_(player, player.m_20191_().m_82400_(48))) {
                    if (ent instanceof Projectile pj) {
                        pj.m_20256_(pj.m_20184_().m_82490_(-1));
                        pj.f_19864_ = true;
                    }
                }
                frame(lv, u, 64, 1, 30);
                tellNear("message.dorlelia.zero_punch");
                sound(u, SoundEvents.f_11699_, 6, .5f);
                sound(u, SoundEvents.f_11738_, 6, .5f);
                sound(u, SoundEvents.f_12288_, 2, .5f);             // clock tick
            }
            if (t < REW) {
                // move BACKWARD along the recorded position history
                if (!hist.isEmpty()) {
                    // The rewind walks from the newest entry to the oldest over REW ticks. With
                    // 100 entries, t = 0 gives index 99 − 4 = 95 and t = 23 gives index 0.
                    int idx = Math.max(0, hist.size() - 1 - (int)((t + 1) / (double) REW * (hist.size() - 1)));
                    double[] snap = hist.get(idx);
                    if (t % 2 == 0) MeshFx.speed(lv, u.m_82520_(0, 1, 0), 1f, 6, SKY);
                    player.m_6021_(snap[0], snap[1], snap[2]);   // he snaps back
                    player.m_20256_(Vec3.f_82478_);
                    // health lost since then comes back
                    if (snap[3] > player.m_21223_()) player.m_21153_((float) Math.min(player.m_21233_(), snap[3]));
                }
                kit.clock(0, player.m_20182_().m_82520_(0, .1, 0), 9, (t + 1.0) / END, 3, UP, 1);
                kit.clock(1, player.m_146892_().m_82549_(look().m_82490_(-.8)).m_82520_(0, .6, 0), 2.6, (t + 1.0) / END, 8, look(), 1);
                if (t % 4 == 0) MeshFx.ring(lv, player.m_20182_().m_82520_(0, .5, 0), UP, 10, 1, .2f, 8, WHITE);
                if (t % 6 == 0) sound(player.m_20182_(), SoundEvents.f_11700_, 3f, .5f + t * .02f);
                return false;
            }
            if (t == REW) {
                player.m_20095_();
                // shed the listed harmful effects
                for (MobEffect fx : List.of(MobEffects.f_19614_, MobEffects.f_19615_,
                        MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19610_,
                        MobEffects.f_216964_, MobEffects.f_19604_))
                    player.m_21195_(fx);
                sound(player.m_20182_(), SoundEvents.f_11736_, 6, 1.6f);
            }
            kit.clock(0, player.m_20182_().m_82520_(0, .1, 0), 9, Math.min(1.0, (t + 1.0) / END), .4, UP, 1);
            kit.clock(1, player.m_146892_().m_82549_(look().m_82490_(-.8)).m_82520_(0, .6, 0), 2.6, Math.min(1.0, (t + 1.0) / END), 1, look(), 1);
            // REW + 4 equals ZERO, the tick the slowness from the start runs out.
            if (t == REW + 4) {
                for (LivingEntity e : marks) {
                    if (!e.m_6084_()) continue;
                    Vec3 m = mid(e);
                    Vec3 dir = m.m_82546_(player.m_146892_()); dir = dir.m_82556_() < 1e-4 ? look() : dir.m_82541_();
                    // a crack in space in front of each victim
                    QuakeTasks.add(new Crack(lv, player, m.m_82546_(dir.m_82490_(e.m_20205_() * .6 + .2)),
                            dir, 1.6 + e.m_20206_() * .5, 1, 1, 12, 10));
                    smash(e, .3f, 60); knock(e, dir.m_82490_(5).m_82520_(0, 1.4, 0));
                    MeshFx.toon(lv, m, 2.2f, 12, 4);
                    // Removes the freeze stamp at once so the knockback applies.
                    e.getPersistentData().m_128473_("dorlelia_frozen_until");  // thaw
                }
                MeshFx.shock(lv, player.m_20182_().m_82520_(0, 1, 0), 1, 40, 16, WHITE);
                frame(lv, player.m_20182_(), 64, 0, 8);
                Big.shakeAll(lv, player.m_20182_(), 120, 12f, 16);
                sound(player.m_20182_(), SoundEvents.f_11983_, 10, .4f);
                sound(player.m_20182_(), SoundEvents.f_215771_, 8, .7f);
                sound(player.m_20182_(), SoundEvents.f_11913_, 8, .8f);
            }
            return t >= END;
        }
    }

    /** REALITY BREAK (two stages):
     *  1. A CHARGE-tick wind-up: everything around is frozen (players caught by a
     *     non-player caster are only slowed), rocks torn from the ground float up,
     *     and the sky above starts to crack.
     *  2. One punch: a colossal blast, the floating rocks flung along it, the sky
     *     shatters, a cloud hole opens and the sky splits, while impacts march
     *     out along the punch. */
    public static class RealityBreak extends Base {
        static final int CHARGE = 50, AFTER = 130;
        Vec3 sky, hole, dir, fl;
        final List<FallingBlockEntity> rocks = new ArrayList<>();
        Model.OnePunch kit;
        Crack fistCrack;
        final int seed;
        public RealityBreak(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); seed = lv.f_46441_.m_188503_(100000); }
        boolean persistent() { return true; }
        boolean run() {
            // ---- Stage 1: the wind-up ----
            player.f_19789_ = 0;
            Vec3 u = player.m_20182_();
            if (t == 0) {
                kit = fx(new Model.OnePunch(lv));
                Big.announce(lv, "message.dorlelia.reality_break", ChatFormatting.WHITE);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, CHARGE + 30, 4, false, false));
                // At least 95 above him and at least y = 200, but never more than 40 above the
                // build limit.
                sky = new Vec3(u.f_82479_, Math.min(lv.m_151558_() + 40, Math.max(u.f_82480_ + 95, 200)), u.f_82481_);
                for (LivingEntity e : foes(u, 96)) {
                    if (!(player instanceof Player) && e instanceof Player) // a non-player caster only slows players
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CHARGE, 2, false, false));
                    else GojoTasks.freeze(lv, e, CHARGE + 4);
                }
                frame(lv, u, 96, 0, 50);
                sound(u, SoundEvents.f_11736_, 8, .4f);
            }
            if (t < CHARGE) {
                // ground cracks around him
                if (t % 3 == 0) {
                    double a = r.m_188500_() * Math.PI * 2, d = 2 + r.m_188500_() * 10;
                    MeshFx.crack(lv, ground(u.f_82479_ + Math.cos(a) * d, u.f_82481_ + Math.sin(a) * d, u.f_82480_ + 1).m_82520_(0, .2, 0), UP, 5, 60, DUST);
                }
                // rocks torn from the ground float up slowly (stone where nothing solid lies)
                if (t % 2 == 0 && rocks.size() < 30) {
                    double a = r.m_188500_() * Math.PI * 2, d = 3 + r.m_188500_() * 12;
                    Vec3 c = ground(u.f_82479_ + Math.cos(a) * d, u.f_82481_ + Math.sin(a) * d, u.f_82480_ + 2);
                    BlockState st = lv.m_8055_(BlockPos.m_274446_(c).m_7495_());
                    // Ground that is air, or fails either of the other two checks, becomes stone.
                    if (st.m_60795_() || st.m_155947_() || !st.m_60819_().m_76178_()) st = Blocks.f_50069_.m_49966_();
                    FallingBlockEntity fbe = rock(c.m_82520_(0, .6, 0), st, new Vec3(0, .15, 0));
                    // Gravity is turned off so the rock hovers. Only rocks that spawned are kept.
                    if (fbe != null) { fbe.m_20242_(true); rocks.add(fbe); }
                }
                for (FallingBlockEntity fbe : rocks)
                    if (fbe.m_6084_()) { fbe.m_20334_(r.m_188583_() * .01, .04, r.m_188583_() * .01); fbe.f_19864_ = true; }
                // a crack at the fist, held until the punch releases it
                if (t == 10) {
                    fistCrack = new Crack(lv, player, fist().m_82549_(look().m_82490_(1.4)),
                            look(), 2.4, 30, 999, 12, 12);
                    QuakeTasks.add(fistCrack);
                }
                if (t >= 15) kit.shatter(1, sky, 120, .22 * Math.min(1.0, (t - 14) / 35.0),
                        SaitamaTasks.DOWN, seed, 1.0, 1);                 // the sky starts to crack
                if (t % 3 == 0) MeshFx.ring(lv, fist(), look(), .3f, 2 + t * .08f, .1f, 5, WHITE);
                Fx.send(lv, ParticleTypes.f_123796_, u.f_82479_, u.f_82480_ + .1, u.f_82481_,
                        6, 2, .05, 2, .08);
                if (t % 5 == 0) Big.shakeAll(lv, u, 200, 1f + t * .2f, 6);
                if (t % 10 == 0) sound(u, SoundEvents.f_215762_, 8, .6f);
                if (t % 7 == 0 && t >= 15) sound(sky, SoundEvents.f_11985_, 16, .4f);
                if (t > 36 && t % 3 == 0) // previews the line of the punch
                    MeshFx.beam(lv, 0, fist(), fist().m_82549_(look().m_82490_(100)), .06f, 3, 0x80FFFFFF, 1);
                return false;
            }
            // ---- Stage 2: the punch ----
            if (t == CHARGE) {
                dir = look(); Vec3 face = fist();
                Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
                // A punch straight up or down has no horizontal part, so the caster's flat facing
                // is used.
                fl = flat.m_82556_() < 1e-4 ? flat() : flat.m_82541_();
                // cloud hole 80 blocks ahead, or straight above when punching upward
                hole = u.m_82549_(fl.m_82490_(dir.f_82480_ > .6 ? 0 : 80));
                hole = new Vec3(hole.f_82479_, sky.f_82480_ - 4, hole.f_82481_);
                if (fistCrack != null) fistCrack.release();
                QuakeTasks.add(new Blast(lv, player, power, face, dir, 320, 2.5, 64, 9, .7f, 500f, 10, true, true, 18).budget(24000));
                QuakeTasks.add(new Crack(lv, player, face.m_82549_(dir.m_82490_(4)),
                        dir, 14, 1, 0, 18, 20));
                QuakeTasks.add(new Shockwave(lv, player, ground(u.f_82479_, u.f_82481_, u.f_82480_ + 2), 6, 80, 1.5f));
                lv.m_8606_(24000, 0, false, false);   // clear weather
                for (FallingBlockEntity fbe : rocks) {          // the floating rocks are flung along the punch
                    if (!fbe.m_6084_()) continue;
                    fbe.m_20242_(false);
                    fbe.m_20256_(dir.m_82490_(2.5 + r.m_188500_() * 2).m_82520_(r.m_188583_() * .3, .3 + r.m_188500_() * .5, r.m_188583_() * .3));
                    fbe.f_19864_ = true;
                }
                Gfx.flash(lv, face, 60, 0xFFFFFF);
                MeshFx.toon(lv, face, 4, 18, 4);
                MeshFx.shock(lv, face, 1, 70, 24, WHITE);
                for (int i = 0; i < 5; i++) MeshFx.ring(lv, face.m_82549_(dir.m_82490_(4 + i * 8)), dir, 1f, 14 + i * 10, .3f, 16 + i * 3, WHITE);
                frame(lv, face, 360, 2, 40);
                Big.shakeAll(lv, face, 600, 28f, 60);
                sound(face, SoundEvents.f_215771_, 16, .3f);
                sound(face, SoundEvents.f_11913_, 16, .3f);
                sound(face, SoundEvents.f_12090_, 16, .4f);
                sound(face, SoundEvents.f_11983_, 16, .3f);
                sound(sky, SoundEvents.f_11983_, 16, .5f);
                sound(face, SoundEvents.f_11860_, 10, .6f);
            }
            int sk = t - CHARGE;
            // The sky shatter stays fully visible for 80 ticks after the punch, then fades over
            // 45.
            double fade = sk < 80 ? 1.0 : Math.max(0.0, 1.0 - (sk - 80) / 45.0);
            kit.shatter(1, sky, 120, .22 + .78 * Math.min(1.0, sk / 55.0), SaitamaTasks.DOWN, seed, fade, 1);
            kit.cloudHole(2, hole, 300, Math.min(1.0, sk / 80.0), 1);
            kit.skySplit(3, new Vec3(u.f_82479_, sky.f_82480_ - 6, u.f_82481_),
                    640, 60, Math.min(1.0, sk / (double) AFTER), fl, 1);
            // every third tick from 6 to 40, an impact further out along the punch
            if (sk >= 6 && sk <= 40 && sk % 3 == 0) {
                // The impacts march outward. At sk = 6 the distance is 51 blocks; at sk = 40 it is
                // 204.
                double d = 24 + sk * 4.5;
                Vec3 at = u.m_82549_(dir.m_82490_(d));
                if (lv.m_7232_(Mth.m_14107_(at.f_82479_) >> 4, Mth.m_14107_(at.f_82481_) >> 4))
                    impact(ground(at.f_82479_ + r.m_188583_() * 10, at.f_82481_ + r.m_188583_() * 10,
                            at.f_82480_).m_82520_(0, .5, 0), 6, 4, DUST, false);
            }
            // Fires at sk = 80.
            if (sk == AFTER - CHARGE) sound(sky, SoundEvents.f_11738_, 16, .5f);
            // The whole move lasts CHARGE + AFTER = 180 ticks.
            return sk >= AFTER;
        }
    }

    static final class AwGeoHelp {
        static Vec3 up(Vec3 f) {
            // A reference axis away from f. World up is used unless f is within about 25° of
            // vertical, where the x axis is used instead.
            Vec3 r = Math.abs(f.f_82480_) > .9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            // Removes the part of the reference along f and normalises, giving a unit vector
            // perpendicular to f. For f = (0,0,1) the result is (0,1,0).
            return r.m_82546_(f.m_82490_(r.m_82526_(f))).m_82541_();
        }
    }
}
