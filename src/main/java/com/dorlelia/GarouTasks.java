/*
 * Implements the "garou" ability set as tick-driven tasks: create and createAw turn a move index
 * into a Base subclass, whose run is called repeatedly with the inherited counter t and finishes
 * the move when it returns true. learn records the move held in QuakeTasks.CURRENT into a target's
 * persistent data, and Copy and Mimicry later read that record back and start the move through
 * Fruits.create. counter answers an incoming attack. It depends on the game-time expiry keys FLOW
 * and ABSORB, which FlowingWater and CosmicFlow refresh every tick while they run. State that
 * outlives one tick is kept either in task fields or in the entity's persistent data tag.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class GarouTasks {
    private GarouTasks() {}

    /**
     * ARGB colour constants passed to the MeshFx, Model and ring calls below; the top byte is the
     * alpha.
     */
    static final int COSMIC = 0xFF8A6AFF, STAR = 0xFFE8E0FF, DEEP = 0xFF2A1A60, WATER = 0xFFDCF0FF, RED = 0xFFC8102E;

    /**
     * Maps a basic move index to its task; indices 0 to 4 are explicit, and any other value,
     * negative ones included, falls through to MonsterHunt.
     */
    static QuakeTasks.Task create(int m, ServerLevel lv, LivingEntity p, float s) {
        return switch (m) {
            case 0 -> new Whirlwind(lv, p, s);
            case 1 -> new FlowingWater(lv, p, s);
            case 2 -> new HuntingRush(lv, p, s);
            case 3 -> new Copy(lv, p, s);
            case 4 -> new Unification(lv, p, s);
            default -> new MonsterHunt(lv, p, s);
        };
    }

    /**
     * Awakened counterpart of create: indices 0 to 4 pick a move, and any other value yields
     * GalaxyCollapse; Ascension is built directly elsewhere, not through either factory.
     */
    static QuakeTasks.Task createAw(int m, ServerLevel lv, LivingEntity p, float s) {
        return switch (m) {
            case 0 -> new CosmicStep(lv, p, s);
            case 1 -> new CosmicFlow(lv, p, s);
            case 2 -> new Mimicry(lv, p, s);
            case 3 -> new StarBarrage(lv, p, s);
            case 4 -> new LunarCrescent(lv, p, s);
            default -> new GalaxyCollapse(lv, p, s);
        };
    }

    /**
     * Because && binds tighter than ||, this is true either for a player that DorleLia.has reports
     * as holding "garou" or for a FruitUser whose fruit field equals "garou".
     */
    public static boolean garou(LivingEntity e) {
        return e instanceof Player p && DorleLia.has(p, "garou")
                || e instanceof FruitUser fu && fu.fruit.equals("garou");
    }

    /**
     * Common parent for every move here; it only changes how a single hit is dealt, and everything
     * else is inherited from AwBase.
     */
    abstract static class Base extends AwBase {
        Base(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }

        /**
         * Clears the victim's invulnerability ticks so hits on consecutive ticks all land, then
         * caps damage at 45 when a non-player caster hits a player; 60 becomes 45, while
         * player-versus-anything damage passes through unchanged to Big.dmg.
         */
        @Override float hit(LivingEntity e, float dmg) {
            e.f_19802_ = 0;
            if (e instanceof Player && !(player instanceof Player)) dmg = Math.min(dmg, 45f);
            return Big.dmg(this, e, dmg);
        }
    }

    /* ========================= 模倣 ========================= */

    /** 実行中のワザを対象に記録する（Copy / Mimicry が後で再現する） */
    public static void learn(LivingEntity target) {
        // Skips the record when there is no running task, when the task belongs to the target
        // itself, when it has no set, or when its move index is negative.
        QuakeTasks.Task cur = QuakeTasks.CURRENT;
        if (cur == null || cur.player == target || cur.set == null || cur.move < 0) return;
        if (cur.set.equals("garou") || cur.set.startsWith("aw_garou")) return; // ガロウ自身のワザは記録しない
        CompoundTag t = target.getPersistentData();
        // 同じワザなら時刻だけ更新する
        if (cur.set.equals(t.m_128461_(COPY_SET)) && cur.move == t.m_128451_(COPY_MOVE)) {
            // A repeat of the stored set and move only refreshes the game-time stamp Copy checks
            // for expiry; the history string is left untouched, so it is not reordered.
            t.m_128356_(COPY_AT, target.m_9236_().m_46467_());
            return;
        }
        t.m_128359_(COPY_SET, cur.set);
        t.m_128405_(COPY_MOVE, cur.move);
        t.m_128356_(COPY_AT, target.m_9236_().m_46467_());
        // 履歴は新しい順に最大3件
        String key = cur.set + ":" + cur.move;
        // The empty check matters because splitting an empty string yields one empty element,
        // which would otherwise enter the history as a bogus entry.
        List<String> h = new ArrayList<>(Arrays.asList(t.m_128461_(HIST).isEmpty() ? new String[0] : t.m_128461_(HIST).split(",")));
        // Moves the key to the front without duplicating it; history "a:1,b:2,c:0" plus new key
        // "d:3" becomes "d:3,a:1,b:2", and adding "c:0" instead gives "c:0,a:1,b:2".
        h.remove(key); h.add(0, key);
        while (h.size() > 3) h.remove(h.size() - 1);
        t.m_128359_(HIST, String.join(",", h));
        // Only server players get the action-bar notice, and only when the set resolves to a known
        // Fruits definition; the move name is looked up by index in that definition.
        if (target instanceof ServerPlayer sp) {
            Fruits.Def d = Fruits.get(cur.set);
            if (d != null) sp.m_5661_(Component.m_237110_("message.dorlelia.garou_learned",
                    Component.m_237115_("hud.dorlelia." + d.moves()[cur.move])).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * Persistent-data keys: FLOW and ABSORB hold game-time expiry ticks, COPY_* hold the last
     * learned move and when it was learned, HIST holds the comma-separated "set:move" history, and
     * STORE holds accumulated damage.
     */
    public static final String FLOW = "dorlelia_flow_until", COPY_SET = "dorlelia_copy_set", COPY_MOVE = "dorlelia_copy_move",
            COPY_AT = "dorlelia_copy_at", HIST = "dorlelia_copy_hist",
            /** 吸収圏（CosmicFlow の間、毎tick更新） */
            ABSORB = "dorlelia_flow_absorb", STORE = "dorlelia_flow_store";

    /**
     * True while the stored expiry tick is still ahead of the current game time; a missing key
     * reads as 0, so it is false unless some task keeps refreshing it.
     */
    public static boolean flowing(LivingEntity p) { return p.getPersistentData().m_128454_(FLOW) > p.m_9236_().m_46467_(); }

    /** 受けた攻撃への反撃。処理した場合は true を返す。 */
    public static boolean counter(LivingEntity self, Entity src, LivingEntity attacker, float incoming) {
        // Only runs on the server; the reference point c sits at 60% of the defender's height.
        if (!(self.m_9236_() instanceof ServerLevel lv)) return false;
        var c = self.m_20182_().m_82520_(0, self.m_20206_() * 0.6, 0);
        // 吸収圏: 受けたダメージを蓄積する（飛び道具は消す）
        if (self.getPersistentData().m_128454_(ABSORB) > lv.m_46467_()) {
            // While the absorb window is open, incoming damage is added to STORE capped at 400;
            // with 380 stored and 50 incoming the value becomes 400. Returning true tells the
            // caller the hit was handled.
            self.getPersistentData().m_128350_(STORE, Math.min(400f, self.getPersistentData().m_128457_(STORE) + incoming));
            if (src instanceof Projectile pr) pr.m_146870_();
            MeshFx.ring(lv, c, new Vec3(0, 1, 0), 0.3f, 2.2f, 0.12f, 8, COSMIC);
            Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 10, .5, .6, .5, .05);
            lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 0.6f);
            return true;
        }
        // 飛び道具は速度を反転して弾き返す
        if (src instanceof Projectile pr) {
            // Reverses and speeds up the projectile by 1.3, so a velocity of (1, 0, 0) becomes
            // (-1.3, 0, 0); the defender becomes its owner, and setting the hurt-marked flag
            // pushes the new motion to clients.
            pr.m_20256_(pr.m_20184_().m_82490_(-1.3));
            pr.m_5602_(self); pr.f_19864_ = true;
            MeshFx.ring(lv, pr.m_20182_(), pr.m_20184_().m_82541_(), 0.2f, 1.6f, .12f, 6, WATER);
            lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5f, 1.6f);
            return true;
        }
        // 攻撃者が8ブロック以内なら打ち返す
        if (attacker == null || attacker.m_20270_(self) > 8) return false;
        // Melee reply only when an attacker exists within 8 blocks; s is the unit direction from
        // the defender's chest to the attacker's middle, and it drives both the knockback and the
        // effect orientation.
        var a = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * .5, 0);
        Vec3 s = a.m_82546_(c).m_82541_();
        // Clearing invulnerability ticks lets the reply land even though the attacker was just
        // involved in a damage exchange.
        attacker.f_19802_ = 0;
        // Damage is 20 plus 1.5 times the incoming amount, capped at 30 when a non-player defender
        // hits a player and at 400 otherwise; 10 incoming gives 35, which becomes 30 against a
        // player. The damage source is a player attack when the defender is a player and a mob
        // attack otherwise.
        attacker.m_6469_(self instanceof Player pp ? lv.m_269111_().m_269075_(pp) : lv.m_269111_().m_269333_(self),
                Math.min(20f + incoming * 1.5f, attacker instanceof Player && !(self instanceof Player) ? 30f : 400f));
        attacker.m_20256_(s.m_82490_(2.0).m_82520_(0, .6, 0));
        attacker.f_19864_ = true;
        MeshFx.slash(lv, a, new Vec3(-s.f_82481_, .4, s.f_82479_).m_82541_(), s, 2.2f, 4, 8);
        MeshFx.ring(lv, c, s, .3f, 2.5f, .15f, 8, WATER);
        MeshFx.toon(lv, a, 1.4f, 12, 4);
        lv.m_6263_(null, a.f_82479_, a.f_82480_, a.f_82481_, SoundEvents.f_12313_, SoundSource.PLAYERS, 2f, .9f);
        lv.m_6263_(null, a.f_82479_, a.f_82480_, a.f_82481_, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5f, 1.4f);
        return true;
    }

    /* ========================= BASIC ========================= */

    /** 旋風の連続斬撃 → 突風を前方へ飛ばす */
    public static class Whirlwind extends Base {
        /**
         * DUR is the number of slash ticks; the gale then flies for g = 0 through GALE inclusive,
         * which is 15 steps of 2.4 blocks, about 36 blocks in total.
         */
        static final int DUR = 24, GALE = 14;
        /**
         * Non-negative, roughly unique id handed to MeshFx.flying so that the gale effect is
         * tracked as one moving object across ticks.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);
        /**
         * UUIDs already struck by the gale, so each entity takes gale damage at most once; the
         * slash phase does not use this set.
         */
        final Set<UUID> galeHit = new HashSet<>();
        Vec3 galeAt, galeDir;
        public Whirlwind(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        /**
         * Each call recomputes the look direction and a point 1.8 blocks ahead of the eyes and 0.4
         * below, so the slashes follow the caster's aim until the gale launches.
         */
        @Override boolean run() {
            var lk = look(); var c = eye().m_82549_(lk.m_82490_(1.8)).m_82520_(0, -.4, 0);
            if (t < DUR) {
                if (t % 2 == 0) {
                    // The angle advances 0.9 rad per tick, so the even ticks step 1.8 rad around
                    // the look axis, which produces a spiral of slash directions.
                    double a = t * 0.9; // 螺旋状に回る斬撃の向き
                    // The cross product with UP vanishes when looking straight up or down, so a
                    // fixed x axis stands in to keep normalize from dividing by zero.
                    var side = lk.m_82537_(UP).m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : lk.m_82537_(UP).m_82541_();
                    var up2 = side.m_82537_(lk).m_82541_();
                    // Blends a forward bias of 0.4 with a point on the circle cos a, sin a in the
                    // plane that faces the viewer, then normalizes the result into the slash
                    // direction.
                    var d = lk.m_82490_(0.4).m_82549_(side.m_82490_(Math.cos(a))).m_82549_(up2.m_82490_(Math.sin(a))).m_82541_();
                    MeshFx.slash(lv, c.m_82549_(lk.m_82490_(r.m_188500_() * 2)), d, lk, 2.6f + r.m_188501_(), t % 4 == 0 ? 4 : 2, 6);
                    // Every even tick hits all foes within 4.5 blocks of a point 1.5 further
                    // ahead, so a foe that stays in range is hit up to 12 times.
                    for (var e : foes(c.m_82549_(lk.m_82490_(1.5)), 4.5)) {
                        hit(e, 7 + 3 * power);
                        e.m_20256_(lk.m_82490_(.15)); e.f_19864_ = true;
                    }
                    sound(c, SoundEvents.f_12317_, 1.5f, 1.2f + r.m_188501_() * .5f);
                }
                if (t % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_, c.f_82481_, 6, .8, .8, .8, .15);
                return false;
            }
            // g counts the gale ticks; on the first one the gale takes the current aim point and
            // direction, and those stay fixed afterwards.
            int g = t - DUR;
            if (g == 0) { galeAt = c; galeDir = lk; sound(c, SoundEvents.f_12317_, 3f, .5f); }
            // The gale advances before it is drawn or tested, so even the g == 0 tick already
            // starts 2.4 blocks ahead of c.
            galeAt = galeAt.m_82549_(galeDir.m_82490_(2.4));
            var side = galeDir.m_82537_(UP).m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : galeDir.m_82537_(UP).m_82541_();
            MeshFx.flying(lv, id, galeAt, galeDir.m_82490_(2.4), side.m_82537_(galeDir).m_82541_(), galeDir, 3.2f, .05f, 4, 4);
            // The Set.add result doubles as the once-only test.
            for (var e : foes(galeAt, 3)) if (galeHit.add(e.m_20148_())) {
                hit(e, 30 + 10 * power);
                knock(e, galeDir.m_82490_(1.6).m_82520_(0, .5, 0));
                MeshFx.slash(lv, mid(e), side, galeDir, 2f, 2, 6);
            }
            // Finishing at g >= GALE gives GALE + 1 gale ticks after the DUR slash ticks.
            return g >= GALE;
        }
    }

    /** 流れる水：効果中は FLOW を毎tick更新する */
    public static class FlowingWater extends Base {
        /**
         * The move runs for DUR ticks; kit is created on the first tick and draws the flow effect.
         */
        static final int DUR = 80; Model.Cosmic kit;
        public FlowingWater(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) { kit = fx(new Model.Cosmic(lv)); sound(player.m_20182_(), SoundEvents.f_12277_, 1.5f, 1.2f); }
            // The expiry is pushed 3 ticks ahead every tick, so flowing() stays true while the
            // task runs and lapses within 3 ticks if it stops without cleanup.
            player.getPersistentData().m_128356_(FLOW, lv.m_46467_() + 3);
            // The visual opens over the first 6 ticks (t = 0 gives 1/6, t = 5 gives 1) and closes
            // over the last 8 (t = 76 gives 0.5, t = 80 gives 0).
            double open = t < 6 ? (t + 1) / 6.0 : (t > DUR - 8 ? Math.max(0, (DUR - t) / 8.0) : 1);
            kit.flow(0, player.m_20182_(), player.m_20206_(), open, 1);
            if (t % 10 == 0) sound(player.m_20182_(), SoundEvents.f_12540_, .8f, 1.6f);
            // The key is removed explicitly on the final tick so the flow state ends at once
            // rather than after the 3-tick grace.
            if (t >= DUR) { player.getPersistentData().m_128473_(FLOW); return true; }
            return false;
        }
        /**
         * Covers the case where the task stops before DUR, so the FLOW key never lingers.
         */
        @Override void cleanup() { player.getPersistentData().m_128473_(FLOW); super.cleanup(); }
    }

    /* ========================= 宇宙の一歩 =========================
       目標の手前へ転移 → 打ち上げ → 頭上へ転移して叩き落とす → 着地点に衝撃 */
    public static class CosmicStep extends Base {
        /**
         * kit draws two galaxy slots, 0 at the departure point and 1 at the arrival point; tg
         * stays fixed for the whole move.
         */
        Model.Cosmic kit; LivingEntity tg;
        public CosmicStep(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // Zeroed on every tick because the move teleports the caster above the target and lets
            // them drop.
            player.f_19789_ = 0; // 落下ダメージを無効化
            if (t == 0) {
                kit = fx(new Model.Cosmic(lv));
                // Prefers an aimed entity within 40 blocks and otherwise takes the nearest one
                // within 24, with no exclusions.
                tg = aimed(40);
                if (tg == null) tg = nearest(player.m_20182_(), 24, Set.of());
                var top = player.m_20182_().m_82520_(0, 1, 0);
                kit.galaxy(0, top, 1.6, 0, look(), .6, 1);
                Vec3 dest; // 目標の向こう側、手前に立つ位置
                if (tg != null) {
                    // The landing spot lies beyond the target along the horizontal
                    // player-to-target line, at 1.5 plus the target's width, so the caster ends up
                    // on the far side. When the two stand on the same spot, flat() supplies the
                    // direction.
                    var to = tg.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                    var dd = to.m_82556_() < 1e-3 ? flat() : to.m_82541_();
                    dest = tg.m_20182_().m_82549_(dd.m_82490_(1.5 + tg.m_20205_()));
                } else dest = Fx.target(lv, player, 18);
                // Without a target the caster goes to the point Fx.target finds within 18 blocks.
                kit.galaxy(1, dest.m_82520_(0, 1, 0), 1.6, 0, look().m_82490_(-1), .6, 1);
                player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                if (tg != null) player.m_7618_(EntityAnchorArgument.Anchor.EYES, tg.m_146892_());
                sound(top, SoundEvents.f_11852_, 2f, .6f);
                sound(dest, SoundEvents.f_276532_, 2f, 1.6f);
            }
            // The staged events happen at fixed ticks: launch at 2, departure galaxy closed at 4,
            // dive from above at 7, ground shock at 11, end at 12.
            if (t == 2 && tg != null && tg.m_6084_()) { // 打ち上げ
                hit(tg, 25 + 8 * power);
                knock(tg, new Vec3(0, 1.7, 0));
                MeshFx.toon(lv, mid(tg), 1.6f, 12, 4);
                sound(tg.m_20182_(), SoundEvents.f_12316_, 2f, .8f);
            }
            // The caster teleports to 1.5 blocks above the target's head, then strikes it downward
            // with a velocity of -2.4.
            if (t == 7 && tg != null && tg.m_6084_()) { // 頭上へ転移して叩き落とす
                var tp = tg.m_20182_().m_82520_(0, tg.m_20206_() + 1.5, 0);
                kit.galaxy(1, tp.m_82520_(0, 1, 0), 1.4, 0, UP, .6, 1);
                player.m_6021_(tp.f_82479_, tp.f_82480_, tp.f_82481_);
                hit(tg, 30 + 10 * power);
                knock(tg, new Vec3(0, -2.4, 0));
                MeshFx.slash(lv, mid(tg), side(), new Vec3(0, -1, 0), 2.4f, 2, 8);
                sound(tp, SoundEvents.f_12313_, 2f, .6f);
            }
            // Unlike the earlier stages this one only requires a target to exist, not to be alive;
            // the shock lands on the ground under the target's position.
            if (t == 11 && tg != null) {
                // 目標の足元に着地の衝撃
                var gp = ground(tg.m_20185_(), tg.m_20189_(), tg.m_20186_() + 1);
                MeshFx.shock(lv, gp.m_82520_(0, .5, 0), .5f, 7, 10, COSMIC);
                hitAll(gp, 3.5, 15 + 5 * power, .8, .5);
                kit.galaxy(0, gp, 0, 0, UP, 0, 1);
                kit.galaxy(1, gp, 0, 0, UP, 0, 1);
            }
            if (t == 4) kit.galaxy(0, player.m_20182_(), 0, 0, UP, 0, 1); // 出発点の銀河を閉じる
            // Returning true from t = 12 onward ends the move one tick after the landing shock.
            return t >= 12;
        }
    }

    /** 記録したワザ（期限切れなら最寄りの能力者のワザ）を再現する */
    public static class Copy extends Base {
        /**
         * Has no persistent override, and run always returns true, so the whole move happens in a
         * single call.
         */
        public Copy(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }

        /**
         * Picks the move to reproduce: first the one learn stored, otherwise a random move from
         * the nearest foe that has an ability.
         */
        @Override boolean run() {
            var tag = player.getPersistentData();
            String set = null;
            int move = -1;
            // The stored move is usable only when the set is non-empty, was learned fewer than
            // 2400 game ticks ago, and still resolves in Fruits.
            if (!tag.m_128461_(COPY_SET).isEmpty() && lv.m_46467_() - tag.m_128454_(COPY_AT) < 2400
                    && Fruits.get(tag.m_128461_(COPY_SET)) != null) {
                set = tag.m_128461_(COPY_SET);
                move = tag.m_128451_(COPY_MOVE);
            } else { // 最寄りの能力者からランダムなワザ
                // Scans foes within 32 blocks, skips entities with no fruit, with "garou" or
                // "mahoraga", or with an unknown set, and keeps the closest by squared distance.
                LivingEntity best = null;
                double bestD = 1e9;
                for (var e : foes(player.m_20182_(), 32)) {
                    String u = e instanceof FruitUser fu ? fu.fruit : e instanceof Player pp ? DorleLia.fruit(pp) : "";
                    if (u.isEmpty() || u.equals("garou") || u.equals("mahoraga") || Fruits.get(u) == null) continue;
                    double d = e.m_20280_(player);
                    if (d < bestD) { bestD = d; best = e; set = u; }
                }
                // With a source found the move is a random index from 0 to 4; otherwise move stays
                // -1, and that leads to the shockwave fallback.
                if (best != null) move = r.m_188503_(5);
            }
            var c = player.m_20182_().m_82520_(0, player.m_20206_() * .6, 0);
            MeshFx.aura(lv, player, 20, COSMIC);
            MeshFx.shock(lv, c, .3f, 6, 10, COSMIC);
            for (int i = 0; i < 3; i++)
                MeshFx.ring(lv, player.m_20182_().m_82520_(0, .3 + i * .6, 0), UP, .5f, 4 + i * 2, .15f, 12 + i * 3,
                        i == 1 ? STAR : COSMIC);
            sound(c, SoundEvents.f_276532_, 2f, .6f);
            // The visuals above play whether or not a move was found.
            if (set != null && move >= 0) {
                Fruits.Def d = Fruits.get(set);
                // 4096 is 64 squared, so the action-bar message reaches every player within 64
                // blocks of the caster.
                for (var sp : lv.m_6907_()) if (sp.m_20280_(player) < 4096)
                    sp.m_5661_(Component.m_237110_("message.dorlelia.garou_copy",
                            Component.m_237115_("hud.dorlelia." + d.moves()[move]))
                            .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
                // The copied move runs as its own queued task at 1.4 times the caster's power, and
                // it is tagged with source "garou".
                var task = Fruits.create(set, move, lv, player, power * 1.4f);
                if (task != null) { task.source = "garou"; QuakeTasks.add(task); }
                return true;
            }
            // 再現できるものが無ければ衝撃波のみ
            if (player instanceof ServerPlayer sp) sp.m_5661_(Component.m_237115_("message.dorlelia.garou_nothing").m_130940_(ChatFormatting.GRAY), true);
            // Fallback when nothing can be copied: a 5-block blast dealing 15 + 5 × power.
            hitAll(c, 5, 15 + 5 * power, 1.5, .6);
            return true;
        }
    }

    /** 星の拳を連射する。各拳は壁・敵・射程で消える */
    public static class StarBarrage extends Base {
        /**
         * Fists spawn for the first 34 ticks; DUR is the earliest finishing tick, but the move
         * waits until every fist has resolved. MAXP is the number of render slots cycled through.
         */
        static final int DUR = 44, MAXP = 40;
        Model.Cosmic kit;
        /**
         * Each entry packs position, per-tick velocity and render slot into a plain double array;
         * the loop below updates it in place.
         */
        final List<double[]> fists = new ArrayList<>(); // {x, y, z, vx, vy, vz, 描画番号}
        /**
         * Next render slot to hand out; slots wrap at MAXP.
         */
        int part;
        public StarBarrage(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        /**
         * kit must be created on tick 0 before any fist is drawn, because the flight loop uses it
         * on every tick.
         */
        @Override boolean run() {
            if (t == 0) kit = fx(new Model.Cosmic(lv));
            // Two fists per tick for 34 ticks makes 68 fists, so slots 0 to 27 are handed out a
            // second time once the first 40 are used.
            if (t < 34) {
                var aim = aim(48).m_82520_(0, 1, 0);
                // Each fist starts within a random spread around a point 1 block ahead of the
                // eyes. It then flies at 2.2 blocks per tick toward the aim point plus Gaussian
                // jitter.
                for (int i = 0; i < 2; i++) {
                    var from = eye().m_82549_(look().m_82490_(1))
                            .m_82549_(side().m_82490_((r.m_188500_() - .5) * 2.2))
                            .m_82520_(0, (r.m_188500_() - .5) * 1.2 - .2, 0);
                    var v = aim.m_82520_(r.m_188583_() * 2, r.m_188583_() * 1.2, r.m_188583_() * 2)
                            .m_82546_(from).m_82541_().m_82490_(2.2);
                    fists.add(new double[]{from.f_82479_, from.f_82480_, from.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_, part});
                    // The modulo keeps slot numbers between 0 and MAXP - 1.
                    part = (part + 1) % MAXP;
                }
                if (t % 2 == 0) sound(eye(), t % 4 == 0 ? SoundEvents.f_12316_ : SoundEvents.f_12318_, 1.2f, 1.4f + r.m_188501_() * .4f);
            }
            // The iterator is used so fists can be removed while the list is traversed.
            for (Iterator<double[]> it = fists.iterator(); it.hasNext(); ) {
                double[] f = it.next();
                var at = new Vec3(f[0], f[1], f[2]);
                var v = new Vec3(f[3], f[4], f[5]);
                var next = at.m_82549_(v);
                // The wall test checks the block containing the next position; any non-air block
                // stops the fist.
                boolean wall = !lv.m_8055_(BlockPos.m_274446_(next)).m_60795_();
                LivingEntity e = null;
                var near = foes(next, 1.4).iterator();
                if (near.hasNext()) e = near.next();
                f[0] = next.f_82479_; f[1] = next.f_82480_; f[2] = next.f_82481_;
                kit.starFist((int) f[6], next, .7, v, 2.5, 1);
                // A fist flies on unless it reached a block, met a foe within 1.4 blocks, or its
                // previous position was more than 60 blocks from the caster's eyes.
                if (!wall && e == null && !(at.m_82554_(eye()) > 60)) continue;
                // Redrawing the slot at size 0 hides it before the fist is dropped, so a reused
                // slot does not keep showing the old fist.
                kit.starFist((int) f[6], next, 0, v, 0, 1);
                if (e != null) {
                    hit(e, 6 + 2 * power);
                    e.m_20256_(v.m_82541_().m_82490_(.3)); e.f_19864_ = true;
                }
                MeshFx.toon(lv, next, 1f, 8, 4);
                Fx.send(lv, ParticleTypes.f_123810_, next.f_82479_, next.f_82480_, next.f_82481_, 4, .3, .3, .3, .08);
                // Only about 30% of wall impacts carve terrain, which bounds the amount of block
                // damage across 68 fists.
                if (wall && r.m_188501_() < .3f) carve(next, 1.2, 0, .3f, .6, null);
                it.remove();
            }
            // The move needs both conditions, so late fists still in flight keep it alive past
            // DUR.
            return t >= DUR && fists.isEmpty();
        }
    }

    /** GALAXY COLLAPSE — 上空に銀河を開き、範囲の敵を渦状に引き寄せてから中心へ拳を落とす */
    public static class GalaxyCollapse extends Base {
        /**
         * The phases run back to back: 40 ticks forming, 40 pulling, 8 falling, the impact tick,
         * then 24 more. The move finishes at t = 112.
         */
        static final int FORM = 40, PULL = 40, FALL = 8, AFTER = 24;
        /**
         * centre is the ground impact point, sky the galaxy position 26 blocks above it, and
         * radius sets both the pull and the impact area.
         */
        Model.Cosmic kit; Vec3 centre, sky; double radius;
        public GalaxyCollapse(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                kit = fx(new Model.Cosmic(lv));
                var tg = aimed(64);
                Vec3 raw = tg != null ? tg.m_20182_()
                        : player.m_20182_().m_82549_(flat().m_82490_(16));
                // The aimed target, or a point 16 blocks ahead, is snapped to the ground by
                // ground(), which searches from 2 blocks above that point.
                centre = ground(raw.f_82479_, raw.f_82481_, raw.f_82480_ + 2);
                // A centre closer than 12 blocks to the caster is replaced by a point 16 blocks
                // straight ahead, so the impact does not land on the caster.
                if (centre.m_82554_(player.m_20182_()) < 12) // 近すぎる場合は前方16ブロックへ
                    centre = ground(player.m_20185_() + flat().f_82479_ * 16, player.m_20189_() + flat().f_82481_ * 16, player.m_20186_() + 2);
                sky = centre.m_82520_(0, 26, 0);
                // The radius grows with power; power 2 gives 40 blocks.
                radius = 36 + 2 * power;
                Big.announce(lv, "message.dorlelia.galaxy_collapse", ChatFormatting.LIGHT_PURPLE);
                // Lasts exactly the move's total of 112 ticks, at amplifier 3 with its particles
                // hidden.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, FORM + PULL + FALL + AFTER, 3, false, false));
                sound(centre, SoundEvents.f_11736_, 10f, .4f);
                sound(centre, SoundEvents.f_276532_, 10f, .4f);
            }
            if (t < FORM) { // 上空で銀河が広がる
                // e is an ease-out curve 1 - (1 - k)²; halfway, k = 0.5 gives 0.75, so the galaxy
                // widens fast at first and then slows.
                double k = (t + 1.0) / FORM, e = 1 - (1 - k) * (1 - k);
                kit.galaxy(0, sky, radius * e, 0, new Vec3(0, -1, 0), .4, 1);
                if (t % 8 == 0) sound(centre, SoundEvents.f_11737_, 8f, .4f + (float) k * .4f);
                if (t % 4 == 0) Big.shakeAll(lv, centre, 120, 1f + (float) k * 3f, 6);
                return false;
            }
            int pt = t - FORM;
            if (pt < PULL) { // 中心へ吸い寄せつつ渦を巻かせる
                double k = (pt + 1.0) / PULL;
                kit.galaxy(0, sky, radius, k, new Vec3(0, -1, 0), .4 + k * .6, 1);
                // Acts only on foes within 85% of the radius, which matches the shrinking ring
                // drawn below.
                for (var e : foes(centre, radius * .85)) {
                    var to = centre.m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                    var ln = to.m_82553_();
                    var ot = new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_();
                    // Each tick keeps 40% of the old velocity, adds an inward pull of 0.3 + 0.5k
                    // when more than 1 block from centre, adds a fixed 0.25 sideways swirl and a
                    // slight lift.
                    e.m_20256_(e.m_20184_().m_82490_(.4)
                            .m_82549_(ln > 1 ? to.m_82541_().m_82490_(.3 + .5 * k) : Vec3.f_82478_)
                            .m_82549_(ot.m_82490_(.25))
                            .m_82520_(0, .08, 0));
                    e.f_19864_ = true;
                    // Fall distance is reset so the lifting and dragging here do not add up to
                    // fall damage.
                    e.f_19789_ = 0;
                    // Every sixth pull tick also deals damage; over 40 ticks that is 7 hits.
                    if (pt % 6 == 0) hit(e, 6 + 2 * power);
                }
                // The ring radius shrinks linearly from radius × 0.85 to 0 as k goes to 1, so it
                // shows the pull tightening.
                if (pt % 3 == 0) MeshFx.ring(lv, centre.m_82520_(0, .3, 0), UP,
                        (float) (radius * .85 * (1 - k)), (float) (radius * .85 * (1 - k)) + 1.5f, .2f, 4, COSMIC);
                if (pt % 6 == 0) sound(centre, SoundEvents.f_11886_, 8f, .5f + (float) k);
                // The punch animation starts on the last pull tick so it lines up with the fall
                // phase.
                if (pt == PULL - 1) Anim.play(player, "quake_punch");
                return false;
            }
            int ft = pt - PULL;
            if (ft < FALL) { // 銀河が縮み、拳が中心へ落ちる
                double k = (ft + 1.0) / FALL;
                kit.galaxy(0, sky, radius * (1 - k), 1, new Vec3(0, -1, 0), 1, 1);
                // The fist goes from the sky to 2 blocks above centre along k², so it accelerates:
                // at k = 0.5 it has covered 25% of the way, and at k = 1 all of it.
                var s = sky.m_165921_(centre.m_82520_(0, 2, 0), k * k);
                kit.starFist(1, s, 6, new Vec3(0, -1, 0), 14, 1);
                return false;
            }
            // Impact happens once, at ft == FALL (t = 88); it hits every foe within the full
            // radius and knocks them horizontally outward.
            if (ft == FALL) { // 着弾
                kit.galaxy(0, sky, 0, 1, UP, 0, 1);
                kit.starFist(1, centre, 0, UP, 0, 1);
                ultimate(centre.m_82520_(0, 1, 0), 14, 2, COSMIC);
                for (var e : foes(centre, radius)) {
                    hit(e, 180 + 60 * power);
                    knock(e, e.m_20182_().m_82546_(centre).m_82542_(1, 0, 1).m_82541_().m_82490_(2.4).m_82520_(0, 1.5, 0));
                }
                for (int i = 0; i < 5; i++)
                    MeshFx.ring(lv, centre.m_82520_(0, .5 + i * 2, 0), UP, 2,
                            (float) radius * (.8f + 0.25f * i), .3f, 18 + i * 4, i % 2 == 0 ? COSMIC : STAR);
                Gfx.flash(lv, centre.m_82520_(0, 3, 0), 40, 0x00E8E0FF);
                sound(centre, SoundEvents.f_215771_, 16f, .3f);
                sound(centre, SoundEvents.f_11913_, 16f, .3f);
            } else if (ft > FALL) {
                // 余韻の粒子
                if (ft % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, centre.f_82479_, centre.f_82480_ + 4, centre.f_82481_,
                            30, radius * .3, 6, radius * .3, .05);
            }
            // Finishes once ft reaches FALL + AFTER, that is 24 ticks after the impact.
            return ft >= FALL + AFTER;
        }
    }

    /** HUNTING RUSH — 目標方向へ突進し、すれ違う敵を横へ弾き、最後に目標へ一撃 */
    public static class HuntingRush extends Base {
        /**
         * The dash lasts 9 ticks at 2.1 blocks per tick, about 19 blocks, before the finishing
         * strike.
         */
        static final int DASH = 9;
        Vec3 dir; LivingEntity tg;
        final Set<UUID> once = new HashSet<>();
        public HuntingRush(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        /**
         * The target is chosen once on tick 0; tg is used only for the initial direction and the
         * final strike.
         */
        @Override boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                tg = aimed(20);
                if (tg == null) tg = nearest(player.m_20182_(), 16, Set.of());
                var to = tg != null ? tg.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1) : flat();
                dir = to.m_82556_() < 1e-3 ? flat() : to.m_82541_();
                sound(player.m_20182_(), SoundEvents.f_12317_, 2f, .6f);
            }
            // Velocity is set again every tick, so terrain or knockback cannot bend the path, and
            // the hurt flag syncs it to clients.
            if (t < DASH) {
                player.m_20256_(dir.m_82490_(2.1).m_82520_(0, .05, 0));
                player.f_19864_ = true;
                var c = player.m_20182_().m_82520_(0, 1, 0);
                MeshFx.speed(lv, c, 1.6f, 4, RED);
                // The once set lets each foe passed during the dash take the sideways hit only one
                // time.
                for (var e : foes(c, 2.6)) if (once.add(e.m_20148_())) {
                    hit(e, 14 + 5 * power);
                    // The knockback is perpendicular to the dash, with a random side, at a
                    // horizontal strength of 1.1 plus a lift of 0.5.
                    knock(e, new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(r.m_188499_() ? 1 : -1).m_82490_(1.1).m_82520_(0, .5, 0));
                    MeshFx.slash(lv, mid(e), new Vec3(-dir.f_82481_, .3, dir.f_82479_).m_82541_(), dir, 2, 5, 6);
                    sound(e.m_20182_(), SoundEvents.f_12313_, 1.5f, 1.1f);
                }
                return false;
            }
            // On tick DASH the caster is stopped dead before the closing strike.
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            // The closing strike needs the target alive and within 6 blocks at the moment the dash
            // ends.
            if (tg != null && tg.m_6084_() && tg.m_20270_(player) < 6) {
                hit(tg, 10 + 4 * power);
                MeshFx.slash(lv, mid(tg), UP, dir.m_82490_(-1), 2.6f, 4, 8);
            }
            // This always returns true once the dash is over, so tick DASH is the final tick.
            return true;
        }
    }

    /* ========================= STRONG ========================= */

    /** 5連撃（目標へ間合いを詰めながら） */
    public static class Unification extends Base {
        /**
         * Ticks on which the five hits land; the move ends on the last one.
         */
        static final int[] AT = {3, 8, 13, 18, 26};
        LivingEntity tg;
        public Unification(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        /**
         * The target is chosen once, from an aimed entity within 8 blocks or the nearest within 6.
         */
        @Override boolean run() {
            if (t == 0) {
                tg = aimed(8);
                if (tg == null) tg = nearest(player.m_20182_(), 6, Set.of());
            }
            // On every tick the caster walks at 0.6 toward a living target that is more than 2.6
            // blocks away, which keeps the target inside strike's 2.2 reach.
            if (tg != null && tg.m_6084_() && tg.m_20270_(player) > 2.6) {
                var to = tg.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                if (to.m_82556_() > 1e-3) { player.m_20256_(to.m_82541_().m_82490_(.6)); player.f_19864_ = true; }
            }
            var lk = look();
            // 目標が生きていればその中心、いなければ正面を打つ
            var cur = tg != null && tg.m_6084_() ? mid(tg) : eye().m_82549_(lk.m_82490_(2.5));
            var side = lk.m_82537_(UP).m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : lk.m_82537_(UP).m_82541_();
            // The loop index picks the stage, so tick 26 (index 4) reaches the default finisher.
            for (int i = 0; i < AT.length; i++) if (t == AT[i]) switch (i) {
                case 0 -> {
                    MeshFx.toon(lv, cur, 1.6f, 12, 4);
                    MeshFx.shock(lv, cur, .3f, 3, 8, WATER);
                    strike(cur, 12 + 4 * power, lk.m_82490_(.4)); sound(cur, SoundEvents.f_12442_, 2f, .7f);
                }
                case 1 -> {
                    MeshFx.slash(lv, cur, side, lk, 2.4f, 4, 8);
                    strike(cur, 12 + 4 * power, new Vec3(0, -.3, 0)); sound(cur, SoundEvents.f_12317_, 2f, 1.4f);
                }
                case 2 -> {
                    MeshFx.slash(lv, cur, UP, lk, 4f, 3, 10);
                    strike(cur, 14 + 5 * power, side.m_82490_(1.6).m_82520_(0, .4, 0)); sound(cur, SoundEvents.f_11668_, 1.5f, 1.6f);
                }
                case 3 -> {
                    for (int k = 0; k < 3; k++)
                        MeshFx.slash(lv, cur.m_82520_(0, .4 - k * .4, 0),
                                new Vec3(-lk.f_82481_, 1, lk.f_82479_).m_82541_(), lk, 1.8f, 5, 7);
                    strike(cur, 15 + 6 * power, lk.m_82490_(.3)); sound(cur, SoundEvents.f_12619_, 2f, .6f);
                }
                default -> { // 締めの一撃
                    MeshFx.toon(lv, cur, 3.2f, 18, 4);
                    MeshFx.shock(lv, cur, .5f, 12, 14, RED);
                    MeshFx.wave(lv, cur.m_82492_(0, .8, 0), lk, 4, .3f, .9f, 12, 0xFFFFFFFF);
                    for (var e : foes(cur.m_82549_(lk.m_82490_(2)), 5)) {
                        hit(e, 30 + 10 * power);
                        knock(e, lk.m_82490_(3).m_82520_(0, .8, 0));
                    }
                    Big.shakeAll(lv, cur, 50, 5, 10); sound(cur, SoundEvents.f_11913_, 3f, 1.1f);
                }
            }
            // Ends exactly on the last listed tick, 26.
            return t >= AT[AT.length - 1];
        }

        /**
         * Applies the same damage and knockback to every foe within 2.2 blocks of c.
         */
        void strike(Vec3 c, float dmg, Vec3 kb) {
            for (var e : foes(c, 2.2)) { hit(e, dmg); knock(e, kb); }
        }
    }

    /* ========================= SIGNATURE ========================= */

    /** MONSTER HUNT — 溜め → 周囲の敵へ順に転移して斬る → 群れの重心の上空から落下して衝撃 */
    public static class MonsterHunt extends Base {
        /**
         * A 16-tick charge is followed by 6 ticks for each prey.
         */
        static final int CHARGE = 16, PER = 6;
        /**
         * Filled once on tick 0 and never re-queried, so foes arriving later are not included.
         */
        final List<LivingEntity> prey = new ArrayList<>();
        Vec3 last, centre; int end;
        public MonsterHunt(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                // The list from targets for a 32-block radius fixes both who is hunted and how
                // long the move lasts.
                prey.addAll(targets(player.m_20182_(), 32, 8));
                // With 3 prey, end = 16 + 3 × 6 = 34; with none, end = 16 and the hunting phase is
                // skipped.
                end = CHARGE + prey.size() * PER;
                last = player.m_20182_();
                Big.announce(lv, "message.dorlelia.monster_hunt", ChatFormatting.DARK_RED);
                // Covers the whole hunt plus 20 ticks for the dive, at amplifier 3 with its
                // particles hidden.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, end + 20, 3, false, false));
                sound(player.m_20182_(), SoundEvents.f_12363_, 4f, .7f);
            }
            if (t < CHARGE) { // 溜め：オーラと地割れ
                if (t % 4 == 0) {
                    MeshFx.aura(lv, player, 10, RED);
                    double a = r.m_188500_() * Math.PI * 2;
                    MeshFx.crack(lv, ground(player.m_20185_() + Math.cos(a) * 2, player.m_20189_() + Math.sin(a) * 2,
                            player.m_20186_() + 1).m_82520_(0, .2, 0), UP, 2, 40, RED);
                }
                return false;
            }
            int st = t - CHARGE;
            // Each prey owns a 6-tick slot selected by st / PER; the teleport and hit happen only
            // on a slot's first tick.
            if (t < end) { // 獲物ごとに PER tick
                var e = prey.get(st / PER);
                // Prey that are already dead are skipped but still use up their slot.
                if (st % PER == 0 && e.m_6084_()) {
                    // The caster lands beyond the prey, on the side away from the previous landing
                    // point, at 1.4 plus the prey's width; that way each jump crosses the prey.
                    var to = e.m_20182_().m_82546_(last).m_82542_(1, 0, 1);
                    var d = to.m_82556_() < 1e-3 ? flat() : to.m_82541_();
                    var land = e.m_20182_().m_82549_(d.m_82490_(1.4 + e.m_20205_()));
                    MeshFx.beam(lv, 0, last.m_82520_(0, 1, 0), land.m_82520_(0, 1, 0), .3f, 6, RED, 1);
                    player.m_6021_(land.f_82479_, land.f_82480_, land.f_82481_);
                    player.m_7618_(EntityAnchorArgument.Anchor.EYES, e.m_146892_());
                    // last is carried from one prey to the next so each beam joins consecutive
                    // landing spots.
                    last = land;
                    var c = mid(e);
                    hit(e, 30 + 10 * power);
                    for (int k = 0; k < 2; k++)
                        MeshFx.slash(lv, c, new Vec3(r.m_188583_(), 1, r.m_188583_()).m_82541_(), d.m_82490_(-1), 2.4f, 5, 8);
                    MeshFx.toon(lv, c, 1.4f, 12, 0);
                    knock(e, d.m_82490_(-.8).m_82520_(0, .9, 0));
                    sound(c, SoundEvents.f_12313_, 2f, .8f);
                }
                return false;
            }
            int fall = t - end;
            // The dive targets the average position of the surviving prey, or 8 blocks ahead when
            // none are alive.
            if (fall == 0) { // 生き残った獲物の重心の上空へ転移
                Vec3 sum = Vec3.f_82478_; int n = 0;
                for (var e : prey) if (e.m_6084_()) { sum = sum.m_82549_(e.m_20182_()); n++; }
                centre = n > 0 ? sum.m_82490_(1.0 / n) : player.m_20182_().m_82549_(flat().m_82490_(8));
                var top = centre.m_82520_(0, 10, 0);
                player.m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
                MeshFx.aura(lv, player, 14, RED);
            }
            // Ticks 1 to 7 of this phase force a downward velocity of 2.2, so the caster covers
            // about the 10 blocks they were lifted.
            if (fall > 0 && fall < 8) { // 急降下
                player.m_20334_(0, -2.2, 0);
                player.f_19864_ = true;
                return false;
            }
            // The ground impact happens on fall tick 8 and ends the move.
            if (fall == 8) { // 着地の衝撃
                var c = ground(centre.f_82479_, centre.f_82481_, centre.f_82480_ + 2);
                impact(c.m_82520_(0, .5, 0), 6 + power * 0.5f, 0, RED, true);
                hitAll(c, 10 + power, 40 + 15 * power, 1.6, 1.2);
                return true;
            }
            // Only fall tick 0 reaches this line (ticks 1 to 8 return above), so it returns false
            // there.
            return fall > 12;
        }
    }

    /* ========================= AWAKENED ========================= */

    /** 宇宙の流れ — 受けたダメージを蓄積し、終了時に蓄積量に応じた衝撃波を放つ */
    public static class CosmicFlow extends Base {
        /**
         * Lasts 100 ticks; damage absorbed in that time is released on the final tick.
         */
        static final int DUR = 100; Model.Cosmic kit;
        public CosmicFlow(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // STORE is cleared at the start so earlier stored damage does not feed this release.
            if (t == 0) { kit = fx(new Model.Cosmic(lv)); player.getPersistentData().m_128350_(STORE, 0); sound(player.m_20182_(), SoundEvents.f_276532_, 1.5f, .8f); }
            long now = lv.m_46467_();
            // Both keys get the same 3-tick expiry every tick, so flowing() and counter's absorb
            // branch stay active together while the move runs.
            player.getPersistentData().m_128356_(FLOW, now + 3);
            player.getPersistentData().m_128356_(ABSORB, now + 3); // 吸収圏も同じ寿命で継続
            // Read before the release below, so the release uses everything absorbed so far.
            float store = player.getPersistentData().m_128457_(STORE);
            double open = t < 6 ? (t + 1) / 6.0 : 1;
            kit.flow(0, player.m_20182_(), player.m_20206_(), open, 1);
            // The galaxy grows with the stored damage: with 120 stored its size is 2.6, and it
            // caps at 3.0 from 144 upward.
            kit.galaxy(1, player.m_20182_().m_82520_(0, player.m_20206_() * .55, 0),
                    0.6 + Math.min(2.4, store / 60.0), 0, UP, Math.min(1.0, store / 150.0), 1);
            if (t % 10 == 0) sound(player.m_20182_(), SoundEvents.f_11737_, .8f, 1.4f);
            if (t < DUR) return false;
            // 蓄積量に応じて範囲とダメージが増える放出
            player.getPersistentData().m_128473_(FLOW);
            player.getPersistentData().m_128473_(ABSORB);
            var c = player.m_20182_().m_82520_(0, 1, 0);
            // The reach is 6 plus a twenty-fifth of the store, capped at 16; 100 stored gives 10,
            // and 250 or more gives 16.
            float reach = 6 + Math.min(10, store / 25);
            impact(c, reach * .6f, 2, COSMIC, false);
            for (int i = 0; i < 3; i++)
                MeshFx.ring(lv, c, UP, .5f, reach * (1.5f + i * .6f), .25f, 14 + i * 3, i == 1 ? STAR : COSMIC);
            // The damage adds 1.5 times the store, so the 400 cap in counter adds at most 600.
            hitAll(c, reach, 25 + 8 * power + store * 1.5f, 2, 1);
            kit.galaxy(1, c, 0, 0, UP, 0, 1);
            // Reset after the release so a later counter call does not find leftover damage.
            player.getPersistentData().m_128350_(STORE, 0);
            return true;
        }

        /**
         * Stopping early also clears both keys, so absorption never outlasts the task.
         */
        @Override void cleanup() {
            player.getPersistentData().m_128473_(FLOW);
            player.getPersistentData().m_128473_(ABSORB);
            super.cleanup();
        }
    }

    /** 履歴（最大3件）のワザをまとめて同時に再現する */
    public static class Mimicry extends Base {
        /**
         * Runs in a single call and starts several copied moves at once.
         */
        public Mimicry(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }

        @Override boolean run() {
            var tag = player.getPersistentData();
            List<String[]> pool = new ArrayList<>();
            String h = tag.m_128461_(HIST);
            // Each history entry must split into exactly two parts and name a known set; other
            // entries are dropped.
            if (!h.isEmpty()) for (var ln : h.split(",")) {
                var q = ln.split(":");
                if (q.length == 2 && Fruits.get(q[0]) != null) pool.add(q);
            }
            if (pool.isEmpty()) { // 履歴が無ければ最初に見つかった能力者のワザを2つ
                // Takes the first foe returned by targets that has a usable fruit, then stops at
                // the break.
                for (var e : targets(player.m_20182_(), 32, 4)) {
                    String u = e instanceof FruitUser fu ? fu.fruit : e instanceof Player pp ? DorleLia.fruit(pp) : "";
                    if (u.isEmpty() || u.equals("garou") || u.equals("mahoraga") || Fruits.get(u) == null) continue;
                    // Two independent random indices from 0 to 4, so the same move can be picked
                    // twice.
                    pool.add(new String[]{u, String.valueOf(r.m_188503_(5))});
                    pool.add(new String[]{u, String.valueOf(r.m_188503_(5))});
                    break;
                }
            }
            var c = player.m_20182_().m_82520_(0, player.m_20206_() * .6, 0);
            MeshFx.aura(lv, player, 24, COSMIC);
            MeshFx.shock(lv, c, .3f, 9, 12, COSMIC);
            sound(c, SoundEvents.f_276532_, 3f, .5f);
            sound(c, SoundEvents.f_11739_, 3f, .6f);
            if (pool.isEmpty()) { // 再現できるものが無ければ衝撃波のみ
                if (player instanceof ServerPlayer sp) sp.m_5661_(Component.m_237115_("message.dorlelia.garou_nothing").m_130940_(ChatFormatting.GRAY), true);
                hitAll(c, 7, 25 + 8 * power, 2, .8);
                return true;
            }
            List<Component> names = new ArrayList<>();
            for (var q : pool) {
                int m = Integer.parseInt(q[1]);
                Fruits.Def d = Fruits.get(q[0]);
                // Move indices outside the set's move list are skipped, so they start nothing and
                // add no name.
                if (m < 0 || m >= d.moves().length) continue;
                names.add(Component.m_237115_("hud.dorlelia." + d.moves()[m]));
                // Every valid entry becomes its own queued task at 1.6 times power, tagged with
                // source "garou".
                var task = Fruits.create(q[0], m, lv, player, power * 1.6f);
                if (task != null) { task.source = "garou"; QuakeTasks.add(task); }
            }
            // The names are joined as "A + B + C"; the label is "?" when no entry was valid.
            Component label = names.isEmpty() ? Component.m_237113_("?") : names.get(0);
            for (int i = 1; i < names.size(); i++)
                label = Component.m_237119_().m_7220_(label).m_130946_(" + ").m_7220_(names.get(i));
            // Like Copy, the message goes to every player within 64 blocks, whose squared distance
            // is under 4096.
            for (var sp : lv.m_6907_()) if (sp.m_20280_(player) < 4096)
                sp.m_5661_(Component.m_237110_("message.dorlelia.garou_mimicry", label)
                        .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
            return true;
        }
    }


    /** LUNAR CRESCENT — 三日月を手元に形成し、正面へ飛ばして地形を削りながら斬る。終端で炸裂 */
    public static class LunarCrescent extends Base {
        /**
         * 12 ticks forming, then 30 ticks flying at 3 blocks per tick (90 blocks), then the burst.
         */
        static final int FORM = 12, FLY = 30;
        Model.Cosmic kit; Vec3 pos, dir; double size;
        final Set<UUID> once = new HashSet<>();
        public LunarCrescent(ServerLevel lv, LivingEntity p, float s) { super(lv, p, s); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // budget is reassigned on every tick, not just once.
            budget = 3000;
            // The size grows with power; power 2 gives 7.2.
            if (t == 0) { kit = fx(new Model.Cosmic(lv)); size = 6 + 0.6 * power; sound(player.m_20182_(), SoundEvents.f_276532_, 2f, 1.4f); }
            var flat = flat();
            if (t < FORM) { // 形成
                double k = (t + 1.0) / FORM;
                // During forming the crescent follows the caster's eyes, placed further ahead the
                // larger it is.
                pos = eye().m_82549_(look().m_82490_(3 + size * .5)).m_82520_(0, .5, 0);
                kit.crescent(0, pos, size * k, flat, UP, k, 1);
                if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, size * .4, .3, size * .4, .02);
                if (t == FORM - 1) {
                    // The direction is fixed on the last forming tick; after that the flight
                    // ignores where the caster looks.
                    dir = look();
                    sound(pos, SoundEvents.f_12520_, 2f, .6f);
                    sound(pos, SoundEvents.f_11739_, 2f, 1.6f);
                }
                return false;
            }
            int ft = t - FORM;
            if (ft < FLY) { // 飛行：通り道を削り、触れた敵を一度だけ斬る
                pos = pos.m_82549_(dir.m_82490_(3.0));
                // The crescent is oriented by the horizontal part of the direction, with flat()
                // standing in when the caster was looking straight up or down.
                var nf = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82556_() < 1e-4 ? flat : new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
                kit.crescent(0, pos, size, nf, UP, 1, 1);
                var side = new Vec3(-nf.f_82481_, 0, nf.f_82479_);
                // Carves across the blade's width every 1.6 blocks; size 6 gives offsets from -4.8
                // to 4.8, that is 7 carve points.
                for (double o = -size * .8; o <= size * .8; o += 1.6)
                    carve(pos.m_82549_(side.m_82490_(o)), 0.9, 0, .05f, .5, null);
                for (var e : foes(pos, size + 1)) {
                    // Besides the radius test, a foe's middle must lie within half the size plus 1
                    // of the crescent's height.
                    if (Math.abs(e.m_20186_() + e.m_20206_() * .5 - pos.f_82480_) > size * .5 + 1) continue;
                    // Each foe is cut at most once over the whole flight.
                    if (once.add(e.m_20148_())) {
                        hit(e, 50 + 18 * power);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 30, 1, false, true));
                        knock(e, dir.m_82490_(1.2).m_82520_(0, .6, 0));
                        MeshFx.slash(lv, mid(e), UP, dir, 2.4f, 4, 8);
                    }
                }
                if (ft % 3 == 0) sound(pos, SoundEvents.f_11886_, 2f, 1.6f);
                return false;
            }
            // The burst tick draws the crescent at size 0 to remove it, then ends the move.
            kit.crescent(0, pos, 0, flat, UP, 0, 1); // 終端炸裂
            MeshFx.shock(lv, pos, .5f, (float) size * 2, 12, STAR);
            Fx.send(lv, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 40, size * .5, .5, size * .5, .1);
            return true;
        }
    }

    /* ========================= AWAKENING =========================
       月が昇る → 使用者が上昇し周囲を押し出す → CLIMAX で覚醒形態へ移行 → 余韻 */
    public static class Ascension extends Base {
        /**
         * RISE, CLIMAX and END are absolute ticks; BEAM is not used in run.
         */
        static final int RISE = 40, BEAM = 40, CLIMAX = 80, END = 120;
        Model.Cosmic kit; Vec3 moon, base;
        /**
         * Always runs at a fixed power of 1.6.
         */
        public Ascension(ServerLevel lv, LivingEntity p) { super(lv, p, 1.6f); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            player.f_19789_ = 0;
            // Stops immediately if the caster dies.
            if (!player.m_6084_()) return true;
            // プレイヤー以外は変身完了まで凍結状態を更新する
            if (!(player instanceof Player) && t < CLIMAX)
                player.getPersistentData().m_128356_("dorlelia_frozen_until", lv.m_46467_() + 2);
            // The moon is placed 70 blocks ahead and 62 up from where the transformation began,
            // and base stays fixed for the rest of the move.
            if (t == 0) {
                kit = fx(new Model.Cosmic(lv));
                base = player.m_20182_();
                var f = flat();
                moon = base.m_82549_(f.m_82490_(70)).m_82520_(0, 62, 0);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, END + 10, 4, false, false));
                tell("message.dorlelia.moon_rises", ChatFormatting.DARK_PURPLE);
                sound(base, SoundEvents.f_11689_.m_203334_(), 8f, .4f);
                sound(base, SoundEvents.f_11736_, 8f, .3f);
            }
            var c = player.m_20182_().m_82520_(0, player.m_20206_() * .5, 0);
            // The rise ramps 0 to 1 over 40 ticks, holds until tick 90, then fades over 30 ticks
            // to 0 at END.
            double riseE = t < RISE ? (t + 1.0) / RISE : t < CLIMAX + 10 ? 1
                    : Math.max(0, 1 - (t - (CLIMAX + 10)) / 30.0);
            // The beam starts at tick 40, reaches full after 12 ticks, holds until tick 84, and is
            // gone by tick 94.
            double beamE = t < RISE ? 0 : t < RISE + 12 ? (t - RISE + 1) / 12.0
                    : t < CLIMAX + 4 ? 1 : Math.max(0, 1 - (t - (CLIMAX + 4)) / 10.0);
            // The moon starts 20 blocks low and rises as riseE × 1.5 reaches 1; riseE 0.5 gives an
            // offset of -5.
            kit.godMoon(0, moon.m_82520_(0, -20 * (1 - Math.min(1, riseE * 1.5)), 0), 26, riseE, beamE, c, 1);
            if (t < RISE) {
                if (t == 20) tell("message.dorlelia.moon_voice", ChatFormatting.LIGHT_PURPLE);
                if (t % 10 == 0) { sound(base, SoundEvents.f_215762_, 6f, .4f); Big.shakeAll(lv, base, 120, 1f + t * .05f, 8); }
                return false;
            }
            if (t < CLIMAX) { // 上昇（基点の7ブロック上で減速）
                int st = t - RISE;
                // The caster climbs at 0.22 per tick until 7 blocks above base, then only drifts
                // up at 0.02.
                if (player.m_20186_() < base.f_82480_ + 7) { player.m_20334_(0, .22, 0); player.f_19864_ = true; }
                else { player.m_20334_(0, .02, 0); player.f_19864_ = true; }
                if (st % 4 == 0) MeshFx.ring(lv, c, UP, .5f, 3 + st * .12f, .15f, 8, st % 8 == 0 ? STAR : COSMIC);
                if (st % 6 == 0) {
                    double a = r.m_188500_() * Math.PI * 2;
                    MeshFx.crack(lv, ground(base.f_82479_ + Math.cos(a) * 4, base.f_82481_ + Math.sin(a) * 4,
                            base.f_82480_ + 1).m_82520_(0, .2, 0), UP, 4, 60, COSMIC);
                }
                if (st % 8 == 0) sound(c, SoundEvents.f_276532_, 4f, .4f + st * .02f);
                // Foes within 10 blocks of base are pushed horizontally outward at 0.3 each tick;
                // a foe directly above base is not pushed.
                for (var e : foes(base, 10)) { // 基点から外へ押し出す
                    var to = e.m_20182_().m_82546_(base).m_82542_(1, 0, 1);
                    if (to.m_82556_() > 1e-3) {
                        e.m_20256_(to.m_82541_().m_82490_(.3));
                        e.f_19864_ = true;
                    }
                }
                Big.shakeAll(lv, base, 160, 2f + st * .1f, 4);
                return false;
            }
            if (t == CLIMAX) { // 変身
                // Server players go through Transform; other entities get the form, a flag in
                // their persistent data, and a heal of a quarter of their maximum health.
                if (player instanceof ServerPlayer sp) Transform.start(sp, "garou");
                else {
                    Forms.start(player, player, 9, 26f);
                    player.getPersistentData().m_128379_("dorlelia_cosmic", true);
                    player.m_5634_(player.m_21233_() * .25f); // 最大体力の25%を回復
                }
                Gfx.flash(lv, c, 40, 0x00E8E0FF);
                MeshFx.dome(lv, 0, c, 30, 20, 0xA02A1A60, 0);
                MeshFx.shock(lv, c, 1, 70, 24, COSMIC);
                for (int i = 0; i < 5; i++)
                    MeshFx.ring(lv, base.m_82520_(0, .4 + i * 1.5, 0), UP, 1, 20 + i * 10, .3f, 20 + i * 4,
                            i % 2 == 0 ? COSMIC : STAR);
                for (var e : foes(c, 24)) { // 変身時の衝撃で周囲を吹き飛ばす
                    hit(e, 20 + 8 * power);
                    knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(2.4).m_82520_(0, 1, 0));
                }
                Big.shakeAll(lv, c, 300, 14, 40);
                sound(c, SoundEvents.f_215771_, 16f, .3f);
                sound(c, SoundEvents.f_11739_, 16f, .5f);
            }
            // After the climax an effect is reapplied every tick for 10 ticks, so it never lapses
            // before END.
            if (t > CLIMAX) { // 余韻：空中に留まる
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 10, 0, false, false));
                if ((t - CLIMAX) % 5 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 12, 1.0, 1.2, 1.0, .05);
            }
            // Ends at END, that is 40 ticks after the transformation.
            return t >= END;
        }

        /**
         * 25600 is 160 squared, so the message goes to every player within 160 blocks, in chat
         * rather than the action bar.
         */
        void tell(String key, ChatFormatting col) {
            for (var sp : lv.m_6907_()) if (sp.m_20280_(player) < 25600)
                sp.m_5661_(Component.m_237115_(key).m_130944_(col, ChatFormatting.BOLD), false);
        }
    }
}
