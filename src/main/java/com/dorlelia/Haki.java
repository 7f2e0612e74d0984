/*
 * Runs the server side of two Haki powers and the clash between Conqueror's releases. Armament is
 * a flag in an entity's persistent data: a key press or setArmament sets it, it is sent to clients
 * as a HakiState packet, tick drains the player's stamina while it is on, and onHit scales damage
 * with it. Conqueror's release starts a Conqueror task, which winds up and then calls burst. burst
 * checks the static BURSTS list and clashUntil, and when two releases by different entities fall
 * close enough in space and time, it starts a Clash task instead of recording the second one.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Armament and Conqueror's Haki, plus the clash between two Conqueror's releases.
 */
public final class Haki {
    private Haki() {}

    public static final String ARM = "dorlelia_armament";
    public static final String CONQ_READY = "dorlelia_conq_ready";
    static final int DARK = 0xFF0A0004;
    static final int CRIMSON = 0xFFC8102E;

    public static boolean armament(Entity e) {
        // Fruit users count as armed without the flag, so setArmament and tick have no effect on
        // what this returns for them.
        if (e instanceof FruitUser) return true;   // fruit users always count as armed
        return e != null && e.getPersistentData().m_128471_(ARM);
    }

    // ════════ Key handling ════════
    static void key(ServerPlayer sp, int kind) {
        // Key kinds 10, 11 and 12 choose armament, Conqueror's release and transform; any other
        // kind is ignored.
        if (sp.m_5833_()) return;
        if (kind == 10) toggleArmament(sp);
        else if (kind == 11) conqueror(sp);
        else if (kind == 12) Transform.toggle(sp);
    }

    /**
     * Only switching on is gated by stamina. Switching off always goes through, and both
     * directions use setArmament so clients are updated.
     */
    static void toggleArmament(ServerPlayer sp) {
        boolean on = !sp.getPersistentData().m_128471_(ARM);
        // A stamina value of 2 or less refuses activation, the same threshold at which tick
        // switches Armament off. Players with the f_35937_ ability flag skip the check.
        if (on && sp.m_36324_().m_38702_() <= 2
                && !sp.m_150110_().f_35937_) {
            sp.m_5661_(Component.m_237115_("message.dorlelia.haki_tired").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        setArmament(sp, on);
        ServerLevel lv = sp.m_284548_();
        // Effects are placed at 60% of the player's height so they sit around the torso.
        Vec3 at = sp.m_20182_().m_82520_(0, sp.m_20206_() * 0.6, 0);
        if (on) {
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11679_, SoundSource.PLAYERS, 1.6f, 0.6f);
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11669_, SoundSource.PLAYERS, 0.35f, 1.7f);
            Fx.send(lv, ShanksTasks.BLACK, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.5, 0.5, 0.5, 0.02);
            Fx.send(lv, ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.4, 0.4, 0.4, 0.3);
            MeshFx.shock(lv, at, 0.2f, 2.2f, 8, 0xDC14000A);
            MeshFx.aura(lv, sp, 12, DARK);
            Anim.play(sp, "armament_coat");
        } else {
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11678_, SoundSource.PLAYERS, 1.2f, 0.8f);
        }
        sp.m_5661_(Component.m_237115_(on ? "message.dorlelia.armament_on" : "message.dorlelia.armament_off")
                .m_130944_(on ? ChatFormatting.DARK_RED : ChatFormatting.GRAY, ChatFormatting.BOLD), true);
    }

    public static void setArmament(LivingEntity e, boolean on) {
        // Returns early when the level's f_46443_ flag is set, so the flag is changed and
        // broadcast from one side only.
        if (e.m_9236_().f_46443_) return;
        // Switching off removes the key instead of storing false; armament reads a missing key as
        // off.
        if (on) e.getPersistentData().m_128379_(ARM, true);
        else e.getPersistentData().m_128473_(ARM);
        // The packet goes to every player tracking the entity and to the entity itself, carrying 1
        // for on and 0 for off.
        Net.CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
                new Net.HakiState(e.m_19879_(), on ? 1 : 0));
    }

    /**
     * Sends only an "on" state to one player; nothing is sent for an unarmed entity, so that
     * player keeps whatever state it already had.
     */
    static void sendTo(LivingEntity e, ServerPlayer sp) {
        if (e.getPersistentData().m_128471_(ARM))
            Net.CH.send(PacketDistributor.PLAYER.with(() -> sp), new Net.HakiState(e.m_19879_(), 1));
    }

    // ════════ Server tick ════════
    static void tick(Player p) {
        // While the flag is set, each call adds 0.012 exhaustion. Once stamina reaches 2 or less,
        // the flag is cleared through setArmament so trackers see it end, and the player gets the
        // same tired message that toggleArmament shows.
        if (p.getPersistentData().m_128471_(ARM) && !p.m_150110_().f_35937_) {
            p.m_36399_(0.012f);           // Armament drinks stamina
            if (p.m_36324_().m_38702_() <= 2) {
                setArmament(p, false);
                p.m_5661_(Component.m_237115_("message.dorlelia.haki_tired").m_130940_(ChatFormatting.GRAY), true);
            }
        }
    }

    /** Armament boosts damage dealt by a player: direct hits by x1.6 with black-red effects, anything else by x1.3. */
    static float onHit(LivingEntity holder, LivingEntity target, Entity src, float dmg) {
        // Non-players, unarmed holders and self-damage keep the damage unchanged.
        if (!(holder instanceof Player) || !holder.getPersistentData().m_128471_(ARM) || holder == target) return dmg;
        if (!(target.m_9236_() instanceof ServerLevel lv)) return dmg;
        // A hit counts as direct when the source entity is the holder itself. For example, 5
        // damage becomes 8.0 when direct and 6.5 from anything else, such as a projectile.
        if (src == holder) {
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            Fx.send(lv, ShanksTasks.BLACK, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.4, 0.4, 0.4, 0.05);
            Fx.send(lv, ShanksTasks.RED, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4, 0.4, 0.4, 0.05);
            MeshFx.shock(lv, at, 0.2f, 1.8f, 7, 0xDC14000A);
            // Roughly a 35% chance per direct hit of an extra bolt to a random point up to 1.5
            // blocks sideways and 0 to 2 blocks up.
            if (holder.m_217043_().m_188501_() < 0.35f) {
                MeshFx.bolt(lv, at, at.m_82520_((holder.m_217043_().m_188500_()-0.5)*3, holder.m_217043_().m_188500_()*2, (holder.m_217043_().m_188500_()-0.5)*3), 0.07f, 4, DARK);
            }
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.35f, 1.5f);
            return dmg * 1.6f;
        }
        return dmg * 1.3f; // indirect hits
    }

    // ════════ Logia ════════
    /** Effects for a Logia (or mochi) user dodging a hit; the chat message shows at most once every three seconds. */
    static void phase(ServerLevel lv, Player p, Entity src) {
        String id = DorleLia.fruit(p);
        Fruits.Def d = Fruits.get(id);
        // Falls back to white when the fruit id has no definition.
        int color = d == null ? 0xFFFFFF : d.color();
        // Splits 0xRRGGBB into 0–1 channels; 0xFF8000 gives 1.0, about 0.502 and 0.0, at particle
        // size 2.
        ParticleOptions blast = FTask.dust(((color >> 16) & 255)/255f, ((color >> 8) & 255)/255f, (color & 255)/255f, 2f);
        Vec3 at = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0);
        Fx.send(lv, blast, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.35, 0.6, 0.35, 0.05);
        // Mochi gets its own sound and message; every other fruit shares the Logia ones.
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                id.equals("mochi") ? SoundEvents.f_12388_ : SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8f, 1.6f);
        // The message is shown after more than 60 ticks have passed since it was last stored, or
        // when the tick counter has restarted below the stored value.
        if (p.f_19797_ - p.getPersistentData().m_128451_("dorlelia_logia_msg") > 60
                || p.f_19797_ < p.getPersistentData().m_128451_("dorlelia_logia_msg")) {
            // Stores the current tick count as the new reference for the 60-tick gap.
            p.getPersistentData().m_128405_("dorlelia_logia_msg", p.f_19797_);
            p.m_5661_(Component.m_237115_(id.equals("mochi") ? "message.dorlelia.mochi_dodge" : "message.dorlelia.logia")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /**
     * True only for these seven fruit ids. Mochi is not in the list, although phase has a mochi
     * branch.
     */
    static boolean logia(Player p) {
        return switch (DorleLia.fruit(p)) {
            case "flame", "ice", "magma", "lightning", "pika", "suna", "crystal" -> true;
            default -> false;
        };
    }

    // ════════ CONQUEROR'S HAKI ════════
    static final int CONQ_CD = 20 * 30;

    /**
     * Cooldown is tracked in game time under the same key as CONQ_READY. A successful release sets
     * it 600 ticks ahead.
     */
    static void conqueror(ServerPlayer sp) {
        ServerLevel lv = sp.m_284548_();
        long now = lv.m_46467_();
        long ready = sp.getPersistentData().m_128454_("dorlelia_conq_ready");
        // Players with the f_35937_ ability flag ignore the cooldown.
        if (!sp.m_150110_().f_35937_ && now < ready) {
            // Shows the remaining time in seconds; with 130 ticks left it shows "6.5".
            sp.m_5661_(Component.m_237110_("message.dorlelia.cooldown",
                    Component.m_237115_("hud.dorlelia.haoshoku"), String.format("%.1f", (ready - now) / 20d))
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The cooldown is written before the task is queued, so another press in the same window
        // is refused.
        sp.getPersistentData().m_128356_("dorlelia_conq_ready", now + CONQ_CD);
        QuakeTasks.add(new Conqueror(lv, sp, 1f));
        Anim.play(sp, "conqueror_roar");
        sp.m_5661_(Component.m_237115_("shout.dorlelia.haoshoku").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
    }

    /** True for the entity itself and for anything whose shadow owner it is. */
    static boolean mine(LivingEntity mine, Entity other) {
        // Entities with no shadow owner only match themselves.
        UUID o = Shadows.ownerOf(other);
        return other == mine || o != null && o.equals(mine.m_20148_());
    }

    /**
     * A task that is advanced by its tick counter t. Ticks 0–19 are the wind-up, tick 20 is the
     * release, and ticks 20–36 drive a wave that grows out to radius R. The task then waits until
     * t reaches 320 so fainted mobs stay marked until cleanup wakes them.
     */
    public static class Conqueror extends FTask {
        static final int WIND = 20;
        final double R;
        final List<Mob> fainted = new ArrayList<>();
        final Set<UUID> done = new HashSet<>();
        Vec3 c;

        /**
         * R grows with power: 55 at 1.0, 59.5 at 1.3 and 64 at 1.6.
         */
        public Conqueror(ServerLevel lv, LivingEntity who, float pw) { super(lv, who, pw); R = 40 + 15 * pw; }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // ────────── WIND-UP ──────────
            if (t < WIND) {
                // If the user dies during the wind-up, the task ends before release, so no wave,
                // burst or clash follows.
                if (!player.m_6084_()) return true;
                Vec3 me = player.m_20182_();
                // Scales the effects by body size; a player-sized entity gives a value of about 1.
                double rad = player.m_20206_() / 1.8;
                // Every 5 ticks the pitch rises from 0.5 toward 0.88 at t=19.
                if (t % 5 == 0) sound(me, SoundEvents.f_215762_, 5f, 0.5f + t * 0.02f);
                if (t == 0) { sound(me, SoundEvents.f_11736_, 3f, 0.5f); MeshFx.aura(lv, player, 28, DARK); }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, 3, false, false)); // user is slowed while winding up
                for (int n = 0; n < 2; n++) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    double dist = (0.5 + r.m_188500_() * 1.1) * rad;
                    Vec3 s = me.m_82520_(Math.cos(ang) * dist, r.m_188500_() * player.m_20206_(), Math.sin(ang) * dist);
                    Vec3 e = s.m_82520_((r.m_188500_()-0.5)*2*rad, r.m_188500_()*2*rad, (r.m_188500_()-0.5)*2*rad);
                    MeshFx.bolt(lv, s, e, (float) (0.05 * rad), 4, n == 0 ? DARK : CRIMSON);
                }
                // The ground ring widens from 1.2·rad at t=0 to 3.48·rad at t=19, switching
                // between the two particle colours on alternate ticks.
                Fx.dustRing(lv, me.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), rad * (1.2 + t * 0.12), 18, t % 2 == 0 ? ShanksTasks.BLACK : ShanksTasks.RED);
                Fx.send(lv, ParticleTypes.f_123755_, me.f_82479_, me.f_82480_+0.1, me.f_82481_, 2, 0.6*rad, 0.05, 0.6*rad, 0.03);
                return false;
            }

            // ────────── RELEASE: expanding wave ──────────
            if (t == WIND) release();
            int w = t - WIND;
            if (w <= 16) {
                // The front spans 17 steps; at R=55 it starts at about 3.2 blocks (w=0) and
                // reaches 55 at w=16.
                double front = R * (w + 1) / 17.0;
                // The particle count grows with the ring; a front of 55 gives 153 particles.
                Fx.dustRing(lv, c.m_82520_(0,1,0), new Vec3(0,1,0), front, (int)(16 + front * 2.5), w % 2 == 0 ? ShanksTasks.BLACK : ShanksTasks.RED);
                // Each step changes up to four random surface blocks on the current front; blocks
                // of any other type are left alone.
                for (int n = 0; n < 4; n++) {              // change blocks along the wavefront
                    double ang = r.m_188500_() * Math.PI * 2;
                    double gx = c.f_82479_ + Math.cos(ang) * front, gz = c.f_82481_ + Math.sin(ang) * front;
                    BlockPos gp = BlockPos.m_274561_(gx, surface(gx, gz, c.f_82480_), gz);
                    BlockState old = lv.m_8055_(gp);
                    if (old.m_60713_(Blocks.f_50440_) || old.m_60713_(Blocks.f_50493_)) lv.m_7731_(gp, Blocks.f_50546_.m_49966_(), 2);
                    else if (old.m_60713_(Blocks.f_50069_)) lv.m_7731_(gp, Blocks.f_50224_.m_49966_(), 2);
                }
                // A box that is front+1 wide and 30 tall gathers candidates. The next check trims
                // them to a circle measured in the horizontal plane at each entity's own height.
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(front + 1, 30, front + 1))) {
                    // Skips the user, the user's shadows and entities the wave already reached.
                    if (!(e instanceof LivingEntity le) || mine(player, le) || done.contains(e.m_20148_())) continue;
                    if (le.m_20275_(c.f_82479_, le.m_20186_(), c.f_82481_) > (front + 1) * (front + 1)) continue;
                    done.add(e.m_20148_());               // each entity is hit by the wave only once
                    // Players get three effects unless either exemption check holds; non-player
                    // entities go to ShanksTasks.conquer with strength 40+20·power, which is 60 at
                    // power 1.
                    if (le instanceof Player) {
                        if (!(le instanceof Player pp && (pp.m_7500_() || pp.m_5833_()))) {
                            le.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0));
                            le.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
                            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                        }
                    } else ShanksTasks.conquer(this, le, 40 + 20 * power, 300, fainted);
                }
                // Sound on every fourth wave step, starting at w=0.
                if (w % 4 == 0) sound(c, SoundEvents.f_12089_, 5f, 0.5f);
                return false;
            }
            // After the wave, every 10 ticks, living fainted mobs get particles above their heads.
            if (t % 10 == 0) for (Mob m : fainted) if (m.m_6084_())
                Fx.send(lv, ParticleTypes.f_123762_, m.m_20185_(), m.m_20186_()+m.m_20206_(), m.m_20189_(), 2, 0.2, 0.1, 0.2, 0.01);
            return w >= 300;
        }

        void release() {
            c = player.m_20182_();
            // Recording the release here lets a nearby second release turn into a Clash.
            Haki.burst(lv, player, c);
            sound(c, SoundEvents.f_215769_, 8f, 0.45f);
            sound(c, SoundEvents.f_12090_, 8f, 0.4f);
            sound(c, SoundEvents.f_215771_, 6f, 0.5f);
            MeshFx.shock(lv, c.m_82520_(0, 0.5, 0), 1f, (float) R, 26, 0xB4120008);
            MeshFx.shock(lv, c.m_82520_(0, 0.5, 0), 0.5f, (float) R * 0.55f, 20, CRIMSON);
            MeshFx.ring(lv, c.m_82520_(0,1,0), new Vec3(0,1,0), 1f, (float) R, 0.2f, 18, 0xF0C8102E);
            MeshFx.speed(lv, c.m_82520_(0, 1.2, 0), 9f, 8, CRIMSON);
            Fx.send(lv, ParticleTypes.f_235902_, c.f_82479_, c.f_82480_+1, c.f_82481_, 1, 0, 0, 0, 0);
            for (int n = 0; n < 14; n++) {                // bolts from the center out to the ground
                double ang = n * Math.PI * 2 / 14 + r.m_188500_()*0.3, rr = R * (0.3 + r.m_188500_()*0.5);
                Vec3 g = Big.ground(lv, c.f_82479_ + Math.cos(ang)*rr, c.f_82481_ + Math.sin(ang)*rr, c.f_82480_);
                MeshFx.bolt(lv, c.m_82520_(0,1,0), g, 0.35f, 14, n % 3 == 0 ? CRIMSON : DARK);
            }
            for (int n = 0; n < 6; n++) {
                Vec3 g = Big.ground(lv, c.f_82479_ + (r.m_188500_()-0.5)*30, c.f_82481_ + (r.m_188500_()-0.5)*30, c.f_82480_);
                MeshFx.bolt(lv, g.m_82520_((r.m_188500_()-0.5)*10, 35+r.m_188500_()*15, (r.m_188500_()-0.5)*10), g, 0.45f, 12, DARK); // skyfall
            }
            // Shakes players within R+60 of the centre (115 blocks at power 1), with a weaker
            // shake for the user than for others.
            for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(c) < (R + 60) * (R + 60))
                Net.shake(sp, sp == player ? 4f : 9f, 30);
            // Other living fruit users in range that are not shadows and are off cooldown get a
            // 400-tick cooldown and queue their own Conqueror. The cooldown stops them from being
            // triggered again by later releases. Their release 20 ticks later usually lands within
            // burst's 60-tick window and starts a Clash with this user.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(R)))
                if (e instanceof FruitUser fu && fu.m_6084_() && Shadows.ownerOf(fu) == null
                        && fu.getPersistentData().m_128454_("dorlelia_conq_ready") <= lv.m_46467_()) {
                    fu.getPersistentData().m_128356_("dorlelia_conq_ready", lv.m_46467_() + 400L);
                    QuakeTasks.add(new Conqueror(lv, fu, fu.enraged() ? 1.6f : 1.3f)); // fruit users in range answer with their own
                }
        }

        /**
         * Fainted mobs are woken whenever the task ends, including the early end when the user
         * dies during the wind-up.
         */
        @Override void cleanup() { ShanksTasks.wake(fainted); super.cleanup(); }
    }

    // ════════ CLASH OF WILLS ════════
    record Burst(ServerLevel lv, LivingEntity who, Vec3 pos, long time) {}
    /**
     * Shared by all levels, with no size cap. Stale entries are only pruned when burst runs.
     */
    static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Game time until which no new Clash may start; while it holds, releases are only recorded.
     */
    static long clashUntil = 0;

    /** Two releases by different entities within 70 blocks and 60 ticks of each other start a Clash. */
    static void burst(ServerLevel lv, LivingEntity who, Vec3 pos) {
        long now = lv.m_46467_();
        // Drops entries from another level, entries older than 60 ticks, and entries whose entity
        // is dead.
        BURSTS.removeIf(b -> b.lv != lv || now - b.time > 60 || !b.who.m_6084_());
        if (now >= clashUntil) for (Burst b : BURSTS) {
            // Pairs need different entities within 70 blocks, compared as squared distance against
            // 4900.
            if (b.who == who || b.pos.m_82557_(pos) > 70 * 70) continue;
            // Removing during the for-each is followed at once by return, so the loop never
            // advances past the change.
            BURSTS.remove(b);
            clashUntil = now + 90;
            // The earlier releaser becomes the Clash's main entity; the new one becomes other.
            QuakeTasks.add(new Clash(lv, b.who, who));
            return;
        }
        // Reached only when no Clash started, so a release that starts a Clash is never added
        // itself.
        BURSTS.add(new Burst(lv, who, pos, now));
    }

    public static class Clash extends FTask {
        final LivingEntity other;
        Vec3 mid, axis, side;
        final List<Vec3> crack = new ArrayList<>();
        final Set<UUID> done = new HashSet<>();
        final List<Mob> fainted = new ArrayList<>();

        public Clash(ServerLevel lv, LivingEntity a, LivingEntity b) { super(lv, a, 1.5f); other = b; }
        @Override boolean persistent() { return true; }

        /**
         * Runs visuals, pushes and faint checks for 80 ticks, then waits until t=300 before
         * cleanup wakes fainted mobs.
         */
        @Override boolean run() {
            // Both chest points are recomputed every tick, while mid, axis and side stay fixed at
            // their t=0 values.
            Vec3 ca = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
            Vec3 cb = other.m_20182_().m_82520_(0, other.m_20206_() * 0.6, 0);
            if (t == 0) {
                mid = ca.m_82549_(cb).m_82490_(0.5);
                Vec3 dd = cb.m_82546_(ca).m_82542_(1, 0, 1);
                // When both entities stand nearly on top of each other horizontally, the x axis is
                // used instead.
                axis = dd.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : dd.m_82541_();
                // side is axis turned 90° in the horizontal plane.
                side = new Vec3(-axis.f_82481_, 0, axis.f_82479_);
                // Every player within 260 blocks of the midpoint gets the message and a 70-tick
                // shake.
                for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(mid) < 260 * 260) {
                    sp.m_5661_(Component.m_237115_("message.dorlelia.haki_clash")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                    Net.shake(sp, 12f, 70);
                }
                lv.m_8606_(0, 2400, true, true);          // start a thunderstorm
                sound(mid, SoundEvents.f_11894_, 12f, 0.5f);
                sound(mid, SoundEvents.f_12090_, 12f, 0.5f);
                sound(mid, SoundEvents.f_215771_, 10f, 0.4f);
                // a seam of bolts across the sky above the midpoint
                for (int i = 0; i <= 10; i++) crack.add(mid.m_82549_(side.m_82490_(-150 + 30 * i))
                        .m_82549_(axis.m_82490_((r.m_188500_() - 0.5) * 24)).m_82520_(0, 52 + r.m_188500_() * 12, 0));
                // The seam has 11 points from −150 to +150 blocks along side, each jittered ±12
                // along axis and 52–64 blocks up. Ten double-layer bolts join consecutive points.
                for (int i = 0; i < 10; i++) {
                    MeshFx.bolt(lv, crack.get(i), crack.get(i + 1), 2.4f, 80, DARK);
                    MeshFx.bolt(lv, crack.get(i), crack.get(i + 1), 0.9f, 80, CRIMSON);
                }
                MeshFx.bolt(lv, mid, mid.m_82520_(0, 56, 0), 1.3f, 40, DARK);
                MeshFx.shock(lv, mid, 1f, 70, 34, 0xB4120008);
                MeshFx.aura(lv, player, 84, DARK);
                MeshFx.aura(lv, other, 84, DARK);
                MeshFx.speed(lv, mid, 30, 14, CRIMSON);
            }
            if (t < 80) {
                if (t % 2 == 0) {
                    MeshFx.bolt(lv, ca, cb, 0.3f, 4, t % 4 == 0 ? CRIMSON : DARK);
                    MeshFx.bolt(lv, mid, mid.m_82520_((r.m_188500_()-0.5)*34, r.m_188500_()*26, (r.m_188500_()-0.5)*34), 0.3f, 6, DARK);
                }
                if (t % 3 == 0) {                          // bolts from the seam down to the ground
                    // Each bolt starts at a random seam point and ends at a ground point within
                    // ±45 blocks of the midpoint.
                    Vec3 s = crack.get(r.m_188503_(crack.size()));
                    Vec3 g = Big.ground(lv, mid.f_82479_ + (r.m_188500_()-0.5)*90, mid.f_82481_ + (r.m_188500_()-0.5)*90, mid.f_82480_);
                    com.dorlelia.MeshFx.bolt(lv, s, g, 0.8f, 9, r.m_188501_() < 0.3f ? CRIMSON : DARK);
                    if (t % 9 == 0) sound(g, SoundEvents.f_12089_, 6f, 0.5f);
                }
                // The shockwave radius grows with t: 30 at t=0 and 65 at t=70.
                if (t % 14 == 0) { com.dorlelia.MeshFx.shock(lv, mid, 1f, 30 + t * 0.5f, 18, 0xA0120008); sound(mid, SoundEvents.f_12090_, 8f, 0.5f); }
                // Every 6 ticks each entity is pushed 0.25 horizontally away from the fixed
                // midpoint, using side when it stands on the midpoint.
                if (t % 6 == 0) for (LivingEntity le : List.of(player, other)) { // push both away from the midpoint
                    Vec3 o = le.m_20182_().m_82546_(mid).m_82542_(1, 0, 1);
                    Vec3 v = o.m_82556_() < 1e-4 ? side : o.m_82541_();
                    le.m_5997_(v.f_82479_*0.25, 0.02, v.f_82481_*0.25); le.f_19864_ = true;
                }
                // Every 10 ticks, living non-players in a 60×40×60 box that belong to neither side
                // are conquered at strength 80. done.add returns false for repeats, so each entity
                // is hit at most once.
                if (t % 10 == 0) for (Entity e : lv.m_45933_(player, new AABB(mid, mid).m_82377_(30, 20, 30)))
                    if (e instanceof LivingEntity le && e != other && !mine(player, le) && !mine(other, le)
                            && !(le instanceof Player) && done.add(e.m_20148_()))
                        ShanksTasks.conquer(this, le, 80, 300, fainted); // bystanders of both sides
                line(ca, cb, 0.6, t % 2 == 0 ? ShanksTasks.BLACK : ShanksTasks.RED, 0.4);
                return false;
            }
            // Ends at tick 300, after which cleanup wakes every mob fainted by the Clash.
            return t >= 300;
        }

        @Override void cleanup() { ShanksTasks.wake(fainted); super.cleanup(); }
    }
}
