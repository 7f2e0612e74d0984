/*
 * Base for area abilities run as tasks: it picks hostile living entities around a point, deals
 * scaled damage and knockback, spawns layered effects with screen shake, and changes blocks while
 * recording their earlier states. place and swap record each change in placed and spend budget;
 * clearPlaced walks that map to restore or fling the blocks, and cleanup calls it before the
 * parent cleanup. foe is the single filter beneath foes, nearest, targets, hitAll, fissureStep and
 * the area hit in ultimate. Homer and Serpent keep per-projectile motion state that callers
 * advance one step at a time.
 */
package com.dorlelia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

abstract class AwBase extends FTask {
   /**
    * Used by hit when the caster is a Player; other casters get 1.15 instead, so a base of 10
    * deals 16 or 11.5.
    */
   static final float AW_DMG = 1.6f;
   static final Vec3 UP = new Vec3(0, 1, 0);
   /**
    * Index 0 holds the state before the change and index 1 the state set; insertion order is kept,
    * so restoring follows placement order.
    */
   final Map<BlockPos, BlockState[]> placed = new LinkedHashMap<>();
   /**
    * Ids already damaged by fissureStep, so successive fissure steps of one task hit each entity
    * once.
    */
   final Set<UUID> hitOnce = new HashSet<>();
   AwBase(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }

   /**
    * Rejects anything that is not a LivingEntity, fails the m_6084_ check, is the caster,
    * satisfies Haki.mine, or is a Player passing either of two checks.
    */
   boolean foe(Entity e) {
      if (!(e instanceof LivingEntity le) || !le.m_6084_() || e == player) return false;
      if (Haki.mine(player, le)) return false;
      if (e instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) return false;
      return true;
   }

   /**
    * The box query is coarse; the distance test then measures from each entity's mid-height point
    * and allows r plus its width, so with r 5 an entity 0.6 wide still counts at 5.6.
    */
   List<LivingEntity> foes(Vec3 c, double r) {
      List<LivingEntity> out = new ArrayList<>();
      for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(r)))
         if (foe(e) && e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82554_(c) <= r + e.m_20205_()) out.add((LivingEntity) e);
      return out;
   }
   /**
    * bd starts at r*r, so an entity is kept only when its m_20238_ value is below that and below
    * every earlier one; ids in skip are passed over, and null comes back when none qualify.
    */
   LivingEntity nearest(Vec3 c, double r, Set<UUID> skip) {
      LivingEntity best = null; double bd = r * r;
      for (LivingEntity e : foes(c, r)) {
         if (skip != null && skip.contains(e.m_20148_())) continue;
         double d = e.m_20238_(c); if (d < bd) { bd = d; best = e; }
      }
      return best;
   }
   /**
    * Zeroes f_19802_ on the target before each call, then routes the scaled amount through
    * Big.dmg.
    */
   float hit(LivingEntity e, float dmg) {
      e.f_19802_ = 0;
      return Big.dmg(this, e, dmg * (player instanceof Player ? AW_DMG : 1.15f));
   }
   /**
    * Builds a blast of size wave: meshes, flash and shake scale with it, ground blocks nearby are
    * thrown or erased, a crater is queued only when blocks is set and wave is at least 3, and the
    * sound pitch is 0.9 - min(0.5, wave*0.04), so wave 5 gives 0.7.
    */
   void impact(Vec3 c, float wave, int mid, int row, boolean blocks) {
      MeshFx.toon(lv, c, wave * 1.15f, 26, mid);
      MeshFx.shock(lv, c, wave * 0.3f, wave * 2.8f, 12, row);
      MeshFx.ring(lv, c.m_82520_(0, 0.3, 0), UP, wave * 0.2f, wave * 3.4f, 0.2f, 12, 0xFFFFFFFF);
      MeshFx.ring(lv, c.m_82520_(0, 0.3, 0), UP, wave * 0.1f, wave * 2.3f, 0.4f, 9, row);
      MeshFx.speed(lv, c, wave * 1.7f, 8, row);
      Gfx.flash(lv, c, wave * 1.3, row & 0xFFFFFF);
      Big.shakeAll(lv, c, 24 + wave * 10, Math.min(16, 1.5f + wave * 1.4f), (int) (8 + wave * 2));
      // Debris count grows with the square of wave: wave 4 gives 14, wave 6 would give 32 and is
      // capped at 30.
      int n = (int) Math.min(30, wave * wave * 0.9);
      for (int i = 0; i < n; i++) {
         double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * wave * 1.1;
         Vec3 g = ground(c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
         // Skips columns whose ground lies more than wave+2 above or below the centre, such as
         // across a cliff.
         if (Math.abs(g.f_82480_ - c.f_82480_) > wave + 2) continue;
         BlockPos bp = BlockPos.m_274446_(g).m_7495_();
         // Each block is thrown outward along its angle and upward; when throwBlock returns false
         // it is erased instead.
         if (!throwBlock(bp, new Vec3(Math.cos(a), 0, Math.sin(a)).m_82490_(0.3 + r.m_188500_() * 0.6).m_82520_(0, 0.6 + r.m_188500_() * 0.9, 0))) erase(bp);
      }
      if (blocks && wave >= 3) QuakeTasks.add(new Big.Crater(lv, player, ground(c.f_82479_, c.f_82481_, c.f_82480_), wave * 0.85, wave * 0.5, 3, 0.15f, null, 0));
      sound(c, SoundEvents.f_11913_, Math.min(16, 2 + wave), 0.9f - Math.min(0.5f, wave * 0.04f));
      if (wave >= 4) sound(c, SoundEvents.f_215771_, Math.min(12, wave), 0.6f);
   }
   /**
    * impact with a crater, plus a Shockwave whose ground point is searched with y two above the
    * centre.
    */
   void cataclysm(Vec3 c, float wave, int mid, int row) {
      impact(c, wave, mid, row, true);
      Vec3 g = ground(c.f_82479_, c.f_82481_, c.f_82480_ + 2);
      QuakeTasks.add(new Shockwave(lv, player, g, wave * 0.8, wave * 4.5, 1.4f));
      MeshFx.toon(lv, c.m_82520_(0, wave * 0.9, 0), wave * 0.8f, 40, mid);
      MeshFx.shock(lv, c, wave, wave * 5f, 22, 0xC0FFFFFF);
      for (int ring = 0; ring < 3; ring++) MeshFx.ring(lv, g.m_82520_(0, 0.4, 0), UP, wave * (0.5f + ring * 0.4f), wave * (4.5f + ring * 1.5f), 0.15f, 16 + ring * 5, ring == 1 ? 0xFFFFFFFF : row);
      Gfx.flash(lv, c.m_82520_(0, wave * 0.5, 0), wave * 3f, 0xFFFFFF);
      Big.shakeAll(lv, c, 200, 18, 40);
   }
   /**
    * Calls impact without its own crater, then scales everything by R, which wave*2.8 sets between
    * 32 and 64: wave 10 gives 32, wave 20 gives 56.
    */
   void ultimate(Vec3 c, float wave, int mid, int row) {
      impact(c, wave, mid, row, false);
      Vec3 g = ground(c.f_82479_, c.f_82481_, c.f_82480_ + 2);
      double R = Math.min(64, Math.max(32, wave * 2.8));
      // Horizontal distance from caster to the ground point minus 6, capped at R; with the caster
      // 30 away and R 40 this is 24, a crater of depth 13.2 and third argument 15.
      double ir = Math.min(R, Math.hypot(player.m_20185_() - g.f_82479_, player.m_20189_() - g.f_82481_) - 6);
      // too close to the caster: skip the crater and keep the shockwave small
      boolean ghost = ir < 14;
      if (!ghost) QuakeTasks.add(new Big.Crater(lv, player, g, ir, Math.min(34, ir * 0.55), (int) (ir / 1.6), 0.03f, null, 0.02f));
      // The outer radius is min(300, R*5.5); R above about 54.5 reaches the cap.
      QuakeTasks.add(new Shockwave(lv, player, g, ghost ? 8 : ir + 2, Math.min(300, R * 5.5), 1.8f));
      MeshFx.toon(lv, c.m_82520_(0, wave * 0.9, 0), wave * 1.1f, 50, mid);
      MeshFx.toon(lv, c.m_82520_(0, wave * 2.2, 0), wave * 0.8f, 60, mid);
      MeshFx.shock(lv, c, wave, (float) R * 2.5f, 26, 0xC0FFFFFF);
      for (int ring = 0; ring < 4; ring++) MeshFx.ring(lv, g.m_82520_(0, 0.4, 0), UP, wave * (0.5f + ring * 0.4f), (float) R * (2.2f + ring * 0.8f), 0.12f, 18 + ring * 6, ring == 1 ? 0xFFFFFFFF : row);
      // Ten secondary blasts at 36-degree spacing with up to 0.3 rad added, between 0.7R and 1.2R
      // out, of wave at least 4; any within 8 blocks of the caster is dropped.
      for (int i = 0; i < 10; i++) {
         double a = i * Math.PI / 5 + r.m_188500_() * 0.3, d = R * (0.7 + r.m_188500_() * 0.5);
         Vec3 p = ground(g.f_82479_ + Math.cos(a) * d, g.f_82481_ + Math.sin(a) * d, g.f_82480_ + 4);
         if (p.m_82554_(player.m_20182_()) > 8) impact(p.m_82520_(0, 0.5, 0), Math.max(4, wave * 0.4f), mid, row, true);
      }
      for (LivingEntity le : foes(g, R * 1.3)) {
         // 40 + 25*power before the multiplier in hit; knock then replaces velocity with an
         // outward push of 2.2 and a lift of 1.4.
         hit(le, 40 + 25 * power);
         knock(le, le.m_20182_().m_82546_(g).m_82541_().m_82490_(2.2).m_82520_(0, 1.4, 0));
      }
      Gfx.flash(lv, c.m_82520_(0, wave * 0.5, 0), wave * 4f, 0xFFFFFF);
      Big.shakeAll(lv, c, 260, 22, 50);
      sound(c, SoundEvents.f_11913_, 16, 0.3f);
      sound(c, SoundEvents.f_215771_, 16, 0.3f);
   }

   /**
    * Pushes each foe horizontally away from c and adds that to its current velocity; a foe exactly
    * at c is pushed along +x, since its offset has no direction.
    */
   void hitAll(Vec3 c, double r, float dmg, double out, double up) {
      for (LivingEntity e : foes(c, r)) {
         hit(e, dmg);
         Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
         Vec3 u = d.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : d.m_82541_();
         e.m_20256_(e.m_20184_().m_82549_(u.m_82490_(out)).m_82520_(0, up, 0));
         e.f_19864_ = true;
      }
   }
   /**
    * Replaces velocity rather than adding to it, unlike hitAll.
    */
   void knock(LivingEntity e, Vec3 v) { e.m_20256_(v); e.f_19864_ = true; }
   void tell(String k) { if (player instanceof Player p) p.m_5661_(Component.m_237115_(k).m_130940_(ChatFormatting.GRAY), true); }
   Vec3 look() { return player.m_20154_(); }
   Vec3 flat() { return Big.flat(player); }
   Vec3 side() { Vec3 f = flat(); return new Vec3(-f.f_82481_, 0, f.f_82479_); }
   Vec3 eye() { return player.m_146892_(); }
   Vec3 ground(double x, double z, double y) { return Big.ground(lv, x, z, y); }
   /**
    * aim falls back from the looked-at entity to a Mob caster's m_5448_ entity, then to
    * Fx.target's point; aimed uses that entity only within range and otherwise returns null.
    */
   Vec3 aim(double range) { LivingEntity t = Big.lookTarget(lv, player, range); if (t == null && player instanceof Mob m && m.m_5448_() != null) t = m.m_5448_(); return t != null ? t.m_20182_() : Fx.target(lv, player, range); }
   LivingEntity aimed(double range) { LivingEntity t = Big.lookTarget(lv, player, range); if (t == null && player instanceof Mob m && m.m_5448_() != null && m.m_5448_().m_20270_(player) < range) t = m.m_5448_(); return t; }

   /**
    * Refuses tracked positions and a spent budget; each placement costs 2, so a budget of 1 ends
    * at -1.
    */
   boolean place(BlockPos p, BlockState b) {
      if (placed.containsKey(p) || budget <= 0) return false;
      BlockState old = lv.m_8055_(p);
      // The current block must pass one of two state checks and its fluid one of two more;
      // otherwise nothing is changed and false comes back.
      if ((old.m_60795_() || old.m_247087_()) && (old.m_60819_().m_76178_() || old.m_60819_().m_192917_(Fluids.f_76193_))) {
         lv.m_7731_(p, b, 18);
         placed.put(p.m_7949_(), new BlockState[] { old, b }); budget -= 2; return true;
      }
      return false;
   }

   /**
    * Positions whose block no longer matches the placed state are left untouched. With dropProb
    * above 0 and a from point, some blocks are flung away from it; a successful fling skips the
    * restore. The map is emptied in every case.
    */
   void clearPlaced(float dropProb, Vec3 from) {
      for (Map.Entry<BlockPos, BlockState[]> e : placed.entrySet()) {
         BlockPos p = e.getKey();
         if (lv.m_8055_(p) != e.getValue()[1]) continue;
         if (dropProb > 0 && r.m_188501_() < dropProb && from != null) {
            Vec3 dir = Vec3.m_82512_(p).m_82546_(from).m_82541_().m_82490_(0.4 + r.m_188500_() * 0.6).m_82520_(0, 0.4 + r.m_188500_() * 0.4, 0);
            if (fling(p, dir)) continue;
         }
         lv.m_7731_(p, e.getValue()[0], 18);
      }
      placed.clear();
   }

   /**
    * fling and rock share a cap of 90 on Fx.debrisThisTick; at the cap they return false or null
    * and callers fall back to other handling.
    */
   boolean fling(BlockPos p, Vec3 v) {
      if (Fx.debrisThisTick >= 90) return false;
      BlockState b = lv.m_8055_(p);
      if (b.m_60795_() || b.m_155947_() || !b.m_60819_().m_76178_()) return false;
      FallingBlockEntity fb = FallingBlockEntity.m_201971_(lv, p, b);
      fb.f_31943_ = false; fb.m_272001_(); fb.m_20256_(v); fb.f_19864_ = true; Fx.debrisThisTick++; return true;
   }
   FallingBlockEntity rock(Vec3 at, BlockState b, Vec3 v) {
      if (Fx.debrisThisTick >= 90) return null;
      BlockPos p = BlockPos.m_274446_(at);
      if (!lv.m_8055_(p).m_60795_()) return null;
      FallingBlockEntity fb = FallingBlockEntity.m_201971_(lv, p, b);
      fb.f_31943_ = false; fb.m_272001_(); fb.m_20256_(v); fb.f_19864_ = true; Fx.debrisThisTick++; return fb;
   }
   /**
    * Carves a trench along d from distance a to b in 0.7 steps. Half-width shrinks by up to 35%
    * with a sine, and depth tapers to the edges: depth 4, wAt 2, s 1.6 gives round(4*0.36) = 1,
    * while s 0 gives 4.
    */
   void fissureStep(Vec3 o, Vec3 d, double a, double b, double width, int depth, float dmg) {
      Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
      for (double t = a; t < b; t += 0.7) {
         double wAt = width * (1 - 0.35 * Math.abs(Math.sin(t * 0.6)));
         for (double s = -wAt; s <= wAt; s += 0.8) {
            Vec3 at = o.m_82549_(d.m_82490_(t)).m_82549_(side.m_82490_(s));
            int bx = (int) Math.floor(at.f_82479_), bz = (int) Math.floor(at.f_82481_);
            int top = Fx.surfaceY(lv, bx, bz, (int) Math.floor(o.f_82480_));
            int depHere = (int) Math.round(depth * (1 - Math.abs(s) / (wAt + 0.5)));
            for (int y = top; y > top - depHere; y--) {
               BlockPos bp = new BlockPos(bx, y, bz);
               // Only the top block of a column may be thrown, at 0.25 odds; failures and deeper
               // blocks are erased.
               if (y == top && r.m_188501_() < 0.25f) {
                  if (!throwBlock(bp, new Vec3((r.m_188500_() - 0.5) * 0.4, 0.7 + r.m_188500_() * 0.6, (r.m_188500_() - 0.5) * 0.4))) erase(bp);
               } else erase(bp);
            }
         }
         // Effects fire where (int)(t*2) is a multiple of 5; from a = 0 that is t = 0 and t = 2.8.
         if (((int) (t * 2)) % 5 == 0) {
            Vec3 ctr = o.m_82549_(d.m_82490_(t));
            Vec3 g = ground(ctr.f_82479_, ctr.f_82481_, o.f_82480_);
            MeshFx.crack(lv, g.m_82520_(0, 0.6, 0), d, (float) width * 2.2f, 22, 0xFFBFE6FF);
            Fx.send(lv, Big.col(0x8C7A66, 3.5f), g.f_82479_, g.f_82480_ + 0.5, g.f_82481_, 4, width, 0.4, width, 0.04);
         }
      }
      Vec3 from = o.m_82549_(d.m_82490_(a)), to = o.m_82549_(d.m_82490_(b));
      AABB box = new AABB(from, to).m_82377_(width + 1.5, 4, width + 1.5);
      for (Entity e : lv.m_45933_(player, box)) {
         if (!foe(e)) continue;
         LivingEntity le = (LivingEntity) e;
         // hitOnce.add is false for a repeat id, so later steps skip that entity; the knock adds
         // 1.1 upward to its current velocity.
         if (hitOnce.add(le.m_20148_())) { hit(le, dmg); knock(le, le.m_20184_().m_82520_(0, 1.1, 0)); }
      }
   }

   /**
    * Blocks passing the first pair of checks go through place; others must pass all of the next
    * checks, which include Fx.breakable and differing from b, before being replaced at the same
    * cost of 2.
    */
   boolean swap(BlockPos p, BlockState b) {
      if (placed.containsKey(p) || budget <= 0) return false;
      BlockState old = lv.m_8055_(p);
      if (old.m_60795_() || old.m_247087_()) return place(p, b);
      if (old.m_155947_() || !old.m_60819_().m_76178_() || !Fx.breakable(lv, p, old) || old == b) return false;
      lv.m_7731_(p, b, 18);
      placed.put(p.m_7949_(), new BlockState[] { old, b }); budget -= 2; return true;
   }
   /**
    * Swaps the block at the column's surface height from Fx.surfaceY, searching from floor(y).
    */
   boolean swapTop(double x, double z, double y, BlockState b) {
      int top = Fx.surfaceY(lv, (int) Math.floor(x), (int) Math.floor(z), (int) Math.floor(y));
      return swap(new BlockPos((int) Math.floor(x), top, (int) Math.floor(z)), b);
   }
   Vec3 mid(LivingEntity e) { return e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0); }
   /**
    * Sorts foes by m_20238_ to c and copies the first max into a new list, so the caller's list is
    * independent of the sorted one.
    */
   List<LivingEntity> targets(Vec3 c, double r, int max) {
      List<LivingEntity> all = foes(c, r);
      all.sort((a, b) -> Double.compare(a.m_20238_(c), b.m_20238_(c)));
      return all.size() > max ? new ArrayList<>(all.subList(0, max)) : all;
   }
   /**
    * Adds two effects at amplifiers 6 and 2, then zeroes horizontal motion and keeps only a
    * downward vertical part: (0.5, 0.3, -0.2) becomes (0, 0, 0), and (0.5, -0.4, 0) becomes (0,
    * -0.4, 0).
    */
   void stun(LivingEntity e, int ticks) {
      e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false));
      e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 2, false, false));
      e.m_20334_(0, Math.min(0, e.m_20184_().f_82480_), 0); e.f_19864_ = true;
   }

   /**
    * Projectile state that a caller advances once per tick through step; after it reports an
    * impact, alive is false and later calls return null.
    */
   final class Homer {
      Vec3 pos, vel; UUID tgt; boolean alive = true; int age = 0;
      final double speed; final double turn;
      Homer(Vec3 p, Vec3 v, double speed, double turn) { pos = p; vel = v; this.speed = speed; this.turn = turn; }
      // returns the impact point once the projectile hits something or expires, otherwise null
      Vec3 step(double hit, int ttl, java.util.Set<UUID> reserved, int lockAt) {
         if (!alive) return null;
         age++;
         LivingEntity t = tgt == null ? null : lv.m_8791_(tgt) instanceof LivingEntity le && le.m_6084_() ? le : null;
         // A lost target is replaced by the nearest foe within 36 outside reserved, then by any
         // foe; adding it to reserved spreads several Homers over different targets.
         if (t == null) { t = nearest(pos, 36, reserved); if (t == null) t = nearest(pos, 36, null); if (t != null) { tgt = t.m_20148_(); if (reserved != null) reserved.add(tgt); } }
         if (t != null && age > lockAt) {
            Vec3 want = mid(t).m_82546_(pos).m_82541_().m_82490_(speed);
            // Steering starts after lockAt ticks and blends old velocity with the wanted one: turn
            // 0.2 keeps 80% of the old course.
            vel = vel.m_82490_(1 - turn).m_82549_(want.m_82490_(turn));
         }
         Vec3 np = pos.m_82549_(vel); pos = np;
         // The block test waits until age 3, so a launch point inside a solid block does not end
         // the flight at once.
         if (!foes(np, hit).isEmpty() || (!lv.m_8055_(BlockPos.m_274446_(np)).m_60795_() && age > 2) || age > ttl) { alive = false; return np; }
         return null;
      }
   }

   /**
    * Trail of head positions, newest first and at most length long, used to draw a body behind the
    * head.
    */
   final class Serpent {
      Vec3 head, vel; final ArrayDeque<Vec3> trail = new ArrayDeque<>(); final int length;
      Serpent(Vec3 h, Vec3 v, int length) { head = h; vel = v; this.length = length; trail.addFirst(h); }
      void steer(Vec3 target, double speed, double grip) {
         Vec3 want = target.m_82546_(head);
         // Blends toward the target by grip and clamps to speed; a target at the head leaves the
         // velocity only clamped.
         if (want.m_82556_() > 1e-4) vel = vel.m_82490_(1 - grip).m_82549_(want.m_82541_().m_82490_(speed * grip));
         if (vel.m_82553_() > speed) vel = vel.m_82541_().m_82490_(speed);
         head = head.m_82549_(vel); trail.addFirst(head);
         while (trail.size() > length) trail.removeLast();
      }
      /**
       * Every skip-th point from the head: length 10 and skip 3 give indices 0, 3, 6 and 9.
       */
      List<Vec3> points(int skip) {
         List<Vec3> out = new ArrayList<>(); int i = 0;
         for (Vec3 t : trail) { if (i++ % skip == 0) out.add(t); }
         return out;
      }
   }

   /**
    * Restores every tracked block without flinging, before the parent cleanup.
    */
   @Override void cleanup() { clearPlaced(0f, null); super.cleanup(); }
}
