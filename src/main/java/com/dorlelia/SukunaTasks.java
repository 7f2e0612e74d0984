/*
 * Picks one of six technique tasks by path number and holds the helpers they share: a
 * sheet-orientation function, a block-cutting sweep, a slash-mesh scatter, a flame burst and a
 * homing Shot. Every task extends Base, whose hit override zeroes a field on the target and then
 * routes damage through Big.dmg. Each task does its work in run(), branching on t, and returns
 * true on the call that finishes its sequence. Dismantle and WorldSlash cut a few more blocks
 * along a fixed line on each call and keep their progress in done. FlameArrow and the Domain
 * finale build a Shot, call step on every run until it returns a point, and detonate flameBurst at
 * that point.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Sukuna technique tasks: Dismantle, Cleave, Black Flash, Flame Arrow, World Slash and the
 * Malevolent Shrine domain.
 */
public final class SukunaTasks {
  private SukunaTasks() {}
  static final int CRIMSON = 0xFFE0102A, BLOOD = 0xFF8A0010, WHITE = 0xFFFFF0F0, EMBER = 0xFFFF7A20, BLACK = 0xFF0A0004;

  /**
   * Paths 0 to 4 each pick a named task; any other value, negative or above 5 included, falls
   * through to Domain.
   */
  static QuakeTasks.Task create(int path, ServerLevel level, LivingEntity wielder, float power) {
    return switch (path) {
      case 0 -> new Dismantle(level, wielder, power);
      case 1 -> new Cleave(level, wielder, power);
      case 2 -> new BlackFlash(level, wielder, power);
      case 3 -> new FlameArrow(level, wielder, power);
      case 4 -> new WorldSlash(level, wielder, power);
      default -> new Domain(level, wielder, power);
    };
  }

  // ── shared base: hits route through Big ──
  abstract static class Base extends AwBase {
    Base(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    /** Resets the target's invulnerability timer so rapid hits all land. */
    @Override float hit(LivingEntity t, float amt) {
      t.f_19802_ = 0;
      return Big.dmg(this, t, amt);
    }
  }

  // ── sheet geometry ──
  /** The "up" axis of a cutting sheet along {@code fwd}, tilted from vertical by {@code theta}. */
  static Vec3 sheetUp(Vec3 fwd, double theta) {
    // The vector (-z, 0, x) lies flat and at right angles to fwd. When fwd points almost straight
    // up or down, its squared length drops below 1e-4, so a fixed x axis is used instead.
    Vec3 horiz = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);   // horizontal axis perpendicular to fwd
    if (horiz.m_82556_() < 1.0e-4) horiz = new Vec3(1, 0, 0);
    horiz = horiz.m_82541_();
    Vec3 upish = horiz.m_82537_(fwd).m_82541_();             // up component ⟂ fwd
    // Flips upish so its y is never negative, which keeps the sheet's up axis pointing skyward
    // whatever the sign of the cross product.
    if (upish.f_82480_ < 0) upish = upish.m_82490_(-1);
    // Rotates from upish toward horiz by theta: 0 gives the pure up axis and π/2 the flat side
    // axis. For theta 0.8 the mix is about 0.70 up and 0.72 sideways.
    return upish.m_82490_(Math.cos(theta)).m_82549_(horiz.m_82490_(Math.sin(theta))).m_82541_();
  }

  /** Carve a flat sheet of blocks: from {@code t0} to {@code t1} along {@code fwd}, {@code half} wide
   * along {@code up} and {@code vTaper} thick across both. Some blocks are thrown instead of erased. */
  static void cutSheet(AwBase b, Vec3 o, Vec3 fwd, Vec3 up, double t0, double t1, double half, double vTaper, float throwChance) {
    // u3 stands across both fwd and up and gives the thickness direction of the sheet.
    Vec3 u3 = fwd.m_82537_(up).m_82541_();
    // The grid steps 0.6 along the length and the width and 0.8 across the thickness, and t1 is
    // exclusive, so a call starting at the previous t1 does not recut. The full width is half,
    // spread from -half/2 to +half/2: half 5 gives 9 width samples. With vTaper 0.6 only one
    // layer, v = -0.3, is cut; the +0.001 keeps the upper end reachable despite rounding.
    for (double t = t0; t < t1; t += 0.6)
      for (double s = -half / 2; s <= half / 2; s += 0.6)
        for (double v = -vTaper / 2; v <= vTaper / 2 + 0.001; v += 0.8) {
          BlockPos bp = BlockPos.m_274446_(o.m_82549_(fwd.m_82490_(t))
              .m_82549_(up.m_82490_(s)).m_82549_(u3.m_82490_(v)));
          // Positions whose state passes m_60795_ are skipped, so neither throwBlock nor erase is
          // tried on them.
          if (b.lv.m_8055_(bp).m_60795_()) continue;
          // With probability throwChance the block is thrown with a ±0.3 push along u3 and a lift
          // of 0.4 to 0.8. If throwBlock returns false, the block falls through to erase.
          if (throwChance > 0 && b.r.m_188501_() < throwChance
              && b.throwBlock(bp, u3.m_82490_(b.r.m_188499_() ? 0.3 : -0.3).m_82520_(0, 0.4 + b.r.m_188500_() * 0.4, 0))) continue;
          b.erase(bp);
        }
  }

  /** Scatters {@code n} random slash meshes around {@code center}, plus a blood-coloured burst. */
  static void cuts(AwBase b, Vec3 center, float spread, int n) {
    // Each mesh gets a random facing, a flatter up vector (its y halved), a centre jittered by
    // 0.2·spread and a size of 0.7 to 1.3 times spread. The fifth argument cycles 4, 3, 5 with i %
    // 3.
    for (int i = 0; i < n; i++) {
      Vec3 f = new Vec3(b.r.m_188583_(), b.r.m_188583_(), b.r.m_188583_()).m_82541_();
      Vec3 u = new Vec3(b.r.m_188583_(), b.r.m_188583_() * 0.5, b.r.m_188583_()).m_82541_();
      MeshFx.slash(b.lv, center.m_82520_(b.r.m_188583_() * spread * 0.2, b.r.m_188583_() * spread * 0.2, b.r.m_188583_() * spread * 0.2), f, u, spread * (0.7f + b.r.m_188501_() * 0.6f), i % 3 == 0 ? 4 : i % 3 == 1 ? 3 : 5, 5 + b.r.m_188503_(3));
    }
    // The burst count grows with n: n = 3 gives 12.
    Fx.send(b.lv, Big.col(0xB0101A, 1.6f), center.f_82479_, center.f_82480_, center.f_82481_, 6 + n * 2, spread * 0.3, spread * 0.3, spread * 0.3, 0.05);
  }

  /** Flame burst: impact, ember dome and shockwave, ground fire, damage and knockback. */
  static void flameBurst(AwBase b, Vec3 at, float radius, float dmg, boolean bolt) {
    b.impact(at, radius, 0, EMBER, bolt);
    MeshFx.dome(b.lv, 0, at, radius * 2.2f, 22, 0xFFFF8A30, 0);
    MeshFx.shock(b.lv, at, radius * 0.5f, radius * 3.5f, 16, 0xFFFFB050);
    // The number of fire points is (int)(radius·4): radius 5.5 gives 22, scattered over a disc of
    // radius 1.6·radius, the same reach used for damage.
    for (int i = 0; i < (int) (radius * 4); i++) {
      double ang = b.r.m_188500_() * Math.PI * 2, dd = b.r.m_188500_() * radius * 1.6;
      // fireAt takes x, then z, then y.
      b.fireAt(at.f_82479_ + Math.cos(ang) * dd, at.f_82481_ + Math.sin(ang) * dd, at.f_82480_);
    }
    // Every foe within 1.6·radius is hit for dmg, gets m_20254_(8) and is knocked outward from at
    // by 1.6 with 0.8 lift.
    for (LivingEntity e : b.foes(at, radius * 1.6)) {
      b.hit(e, dmg); e.m_20254_(8);
      b.knock(e, e.m_20182_().m_82546_(at).m_82541_().m_82490_(1.6).m_82520_(0, 0.8, 0));
    }
    Fx.send(b.lv, ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60, radius * 0.6, radius * 0.4, radius * 0.6, 0.2);
    Fx.send(b.lv, ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 20, radius * 0.5, radius * 0.3, radius * 0.5, 0.1);
    b.sound(at, SoundEvents.f_11705_, 8f, 0.4f);
    b.sound(at, SoundEvents.f_11874_, 8f, 0.5f);
  }

  /** A travelling arrow projectile that locks onto the nearest foe on its first tick. */
  static final class Shot {
    /**
     * p is the current position and v the move per step. The target is held as a UUID (tgt) and
     * looked up again each step, not kept as an entity reference.
     */
    Model.Arrow m; Vec3 p, v; final double width; boolean alive = true; int age; UUID tgt;
    Shot(AwBase b, Vec3 p, Vec3 v, double width) {
      this.p = p; this.v = v; this.width = width; m = b.fx(new Model.Arrow(b.lv));
    }
    /** Steps the shot (homing + ray sweep) and renders. Returns the burst point on impact or expiry. */
    Vec3 step(AwBase b, int ttl) {
      // Once alive is false, step returns null for good, so callers end their task on the first
      // non-null result.
      if (!alive) return null;
      age++;
      // If the lookup fails, or the entity fails m_6084_, tg is null and homing stops. Locking
      // happens only at age 1, so a lost target is never replaced.
      LivingEntity tg = tgt == null ? null : (b.lv.m_8791_(tgt) instanceof LivingEntity e && e.m_6084_() ? e : null);
      // The lock search is centred 20 blocks ahead along v, with radius 24.
      if (tg == null && age == 1) { tg = b.nearest(p.m_82549_(v.m_82541_().m_82490_(20)), 24, null); if (tg != null) tgt = tg.m_20148_(); }
      // Homing keeps 85% of the old velocity and adds 15% of its speed toward the target's mid
      // point. At speed 3.2 with the target at 90°, the new speed is √(2.72² + 0.48²) ≈ 2.76, so
      // turning sheds speed.
      if (tg != null) v = v.m_82490_(0.85).m_82549_(b.mid(tg).m_82546_(p).m_82541_().m_82490_(v.m_82553_() * 0.15));
      Vec3 np = p.m_82549_(v);
      Vec3 d = v.m_82541_();
      // The model is drawn from 8·width behind the new position up to that position.
      m.at(np.m_82546_(d.m_82490_(width * 8)), np, width, 0, AwBase.UP, 1);
      Fx.send(b.lv, ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.3, 0.3, 0.3, 0.02);
      Fx.send(b.lv, ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.4, 0.4, 0.4, 0.02);
      // Samples one block apart from p toward the next position. A foe within 1.5 + width, or a
      // solid block, ends the shot at that sample. Blocks count only from age 2, so the first step
      // cannot end on a block near the launch point.
      for (double t = 0; t < v.m_82553_(); t += 1.0) {      // swept ray: speed can't tunnel
        Vec3 q = p.m_82549_(d.m_82490_(t));
        if (!b.foes(q, 1.5 + width).isEmpty() || (!b.lv.m_8055_(BlockPos.m_274446_(q)).m_60795_() && age > 1)) {
          // Collapses the model to zero width at the impact point before returning it.
          alive = false; m.at(q, q, 0, AwBase.UP, 0); return q;
        }
      }
      p = np;
      // After ttl + 1 steps (31 for ttl 30) the shot expires and returns its position, so callers
      // still detonate at the end of its flight.
      if (age > ttl) { alive = false; return p; }
      return null;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  1. DISMANTLE
  // ════════════════════════════════════════════════════════════════════
  /** Dismantle: a cutting sheet that advances 4 blocks per tick along the aim, hitting each foe once. */
  public static class Dismantle extends Base {
    /**
     * o, d and up are fixed on the first call; done is the distance already cut along d out of
     * len. id is the low 31 bits of nanoTime and keys the flying mesh.
     */
    Vec3 o, d, up; double len, done; final int id = (int) (System.nanoTime() & 0x7fffffff);
    public Dismantle(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean run() {
      if (t == 0) {
        Vec3 raw = look();                               // aim follows the look, pitch clamped
        // Clamping the look's y to ±0.35 before normalising keeps the sheet shallow: a look with y
        // -0.9 is flattened to -0.35.
        d = new Vec3(raw.f_82479_, Math.max(-0.35, Math.min(0.35, raw.f_82480_)), raw.f_82481_).m_82541_();
        o = eye().m_82492_(0, 0.2, 0);
        // random tilt of the sheet, up to ±0.8 rad
        up = sheetUp(d, (r.m_188500_() - 0.5) * 1.6);
        // With power 1, len is 52, cut in 13 calls of 4 blocks.
        len = 40 + 12 * power;
        Vec3 side = d.m_82537_(up).m_82541_();
        // The last argument is (int)(len/4) + 2, which is 15 for len 52, two more than the number
        // of cutting calls.
        MeshFx.flying(lv, id, o.m_82549_(d.m_82490_(1.5)), d.m_82490_(4.0), side, d, 2.6f + power * 0.4f, 0.05f, 4, (int) (len / 4) + 2);
        MeshFx.speed(lv, o.m_82549_(d.m_82490_(2.0)), 2.5f, 5, 0xFFFFE0E0);
        sound(o, SoundEvents.f_12317_, 3f, 1.6f);
        sound(o, SoundEvents.f_12520_, 2f, 1.8f);
      }
      // Each call cuts the next 4-block span, and the final span is clipped to len.
      double t0 = done, t1 = Math.min(len, done + 4);
      cutSheet(this, o, d, up, t0, t1, 4 + power, 0.6, 0.05f);
      // Foes are searched around the leading edge t1 with radius 0.6 × sheet width + 1. A foe met
      // in several spans is damaged only when hitOnce.add reports its UUID as new; with power 1
      // that hit is 32.
      for (LivingEntity e : foes(o.m_82549_(d.m_82490_(t1)), (4 + power) * 0.6 + 1)) {
        if (hitOnce.add(e.m_20148_())) {
          hit(e, 18 + 14 * power);
          knock(e, d.m_82490_(0.6).m_82520_(0, 0.3, 0));
          cuts(this, mid(e), 1.6f, 3);
          sound(mid(e), SoundEvents.f_12313_, 2f, 1.4f);
        }
      }
      done = t1; return done >= len;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  2. CLEAVE
  // ════════════════════════════════════════════════════════════════════
  /**
   * Cleave: locks onto the aimed (or nearest) foe, stuns it and lands small cuts every other
   * tick, then a final heavy cut at tick 16 that scales with the target's max health.
   */
  public static class Cleave extends Base {
    /**
     * The target is chosen once at t 0 and kept for the whole task.
     */
    LivingEntity tg;
    public Cleave(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean persistent() { return true; }
    @Override boolean run() {
      if (t == 0) {
        // pick the aimed foe, else the nearest one ahead
        tg = aimed(18);
        // The fallback searches radius 8 around a point 4 blocks ahead along flat().
        if (tg == null) tg = nearest(player.m_20182_().m_82549_(flat().m_82490_(4)), 8, null);
        // With no target, the message is shown and run returns true on its first call.
        if (tg == null) { tell("message.dorlelia.no_target"); return true; }
        sound(mid(tg), SoundEvents.f_215762_, 3f, 1.6f);
      }
      // A target that fails m_6084_ ends the task at once, with no final cut.
      if (!tg.m_6084_()) return true;
      Vec3 m = mid(tg);
      // stun is applied again on every call, so the hold lasts until the final cut.
      stun(tg, 4);                                       // hold the target in place
      // This fires at t = 0, 2, … 14: eight chip hits of 3 + 2·power each.
      if (t % 2 == 0 && t < 16) {
        // every other tick: small cuts, chip damage and debris
        cuts(this, m, 1.8f + tg.m_20206_() * 0.4f, 3);
        hit(tg, 3 + 2 * power);
        sound(m, SoundEvents.f_12317_, 2f, 1.2f + r.m_188501_() * 0.6f);
        for (int i = 0; i < 6; i++) {                    // dig out or fling blocks below the target
          // Each position lies below the target's mid point by half its height plus 0.5 to 1.5
          // blocks, scattered sideways. 30% are thrown upward and the rest erased.
          BlockPos bp = BlockPos.m_274446_(m.m_82520_(r.m_188583_() * 1.6, -tg.m_20206_() * 0.5 - 0.5 - r.m_188500_(), r.m_188583_() * 1.6));
          if (r.m_188501_() < 0.3f) throwBlock(bp, new Vec3(r.m_188583_() * 0.2, 0.5, r.m_188583_() * 0.2));
          else erase(bp);
        }
      }
      if (t == 16) {                                     // final heavy cut
        // The bonus is 16% of m_21233_, capped at 120: 500 gives 80, so with power 1 the cut deals
        // 26 + 80 = 106; 1000 would give 160, capped to 120.
        float cap = Math.min(120f, tg.m_21233_() * 0.16f);
        hit(tg, 16 + 10 * power + cap);
        cuts(this, m, 2.6f + tg.m_20206_() * 0.5f, 7);
        MeshFx.crack(lv, m, flat(), 4, 20, 0xFFFF2030);
        Gfx.flash(lv, m, 3, 0xFF2030);
        knock(tg, flat().m_82490_(0.8).m_82520_(0, 0.6, 0));
        sound(m, SoundEvents.f_12313_, 4f, 0.6f);
        sound(m, SoundEvents.f_11668_, 1.5f, 1.8f);
        return true;
      }
      return false;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  3. BLACK FLASH
  // ════════════════════════════════════════════════════════════════════
  /**
   * Black Flash: dash forward until a foe is in reach (up to 6 ticks), then strike once.
   * With a 45% chance the strike is a black flash dealing 2.5x damage with a larger blast.
   */
  public static class BlackFlash extends Base {
    Vec3 d;
    boolean landed;
    public BlackFlash(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean run() {
      player.f_19789_ = 0;
      if (t == 0) {
        d = flat();
        MeshFx.aura(lv, player, 10, BLACK);
        MeshFx.speed(lv, player.m_20182_().m_82520_(0, 1, 0), 3f, 5, 0xFFFF2030);
        sound(player.m_20182_(), SoundEvents.f_12314_, 3f, 0.5f);
      }
      // keep dashing while nobody is in reach
      Vec3 slot = player.m_20182_().m_82520_(0, 1.2, 0).m_82549_(d.m_82490_(1.6));
      LivingEntity tg = nearest(slot, 2.8, null);
      // While no foe is in reach and t < 6, the caster is pushed 2.2 along d and run returns
      // false. At t 6 the strike happens anyway, so there are at most seven calls.
      if (tg == null && t < 6) { player.m_20256_(d.m_82490_(2.2).m_82520_(0, 0.05, 0)); player.f_19864_ = true; return false; }
      // With no target, the blast centre is 1.5 blocks beyond the slot.
      Vec3 at = tg != null ? mid(tg) : slot.m_82549_(d.m_82490_(1.5));
      // A single roll per strike decides heavy for the hit, the splash and the visuals alike.
      boolean heavy = r.m_188501_() < 0.45f;
      // With power 1 the hit is 44, or 110 when heavy.
      float dmg = (26 + 18 * power) * (heavy ? 2.5f : 1f);
      if (tg != null) { hit(tg, dmg); knock(tg, d.m_82490_(heavy ? 3.4 : 1.8).m_82520_(0, heavy ? 1.2 : 0.6, 0)); }
      // Bystanders in radius 5 (heavy) or 3 take 40% of dmg (44 or 17.6 at power 1). The e != tg
      // check keeps the main target from being hit twice.
      for (LivingEntity e : foes(at, heavy ? 5 : 3)) if (e != tg) { hit(e, dmg * 0.4f); knock(e, e.m_20182_().m_82546_(at).m_82541_().m_82490_(1.4).m_82520_(0, 0.6, 0)); }
      if (heavy) {
        if (player instanceof Player pl) pl.m_5661_(Component.m_237115_("shout.dorlelia.black_flash_hit").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        MeshFx.toon(lv, at, 3.5f, 18, 2);
        MeshFx.shock(lv, at, 0.5f, 9f, 10, BLACK);
        MeshFx.shock(lv, at, 0.3f, 6f, 8, CRIMSON);
        for (int i = 0; i < 10; i++) {                       // radiating bolts
          Vec3 f = new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_();
          MeshFx.bolt(lv, at, at.m_82549_(f.m_82490_(3 + r.m_188500_() * 4)), 0.14f, 5, i % 3 == 0 ? CRIMSON : BLACK);
        }
        Gfx.flash(lv, at, 6, 0xFF1020);
        Big.shakeAll(lv, at, 50, 7f, 14);
        sound(at, SoundEvents.f_12089_, 5f, 0.6f);
        sound(at, SoundEvents.f_11668_, 3f, 0.5f);
      } else {
        MeshFx.shock(lv, at, 0.3f, 4f, 8, CRIMSON);
        for (int i = 0; i < 4; i++) { Vec3 f = new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_(); MeshFx.bolt(lv, at, at.m_82549_(f.m_82490_(2)), 0.08f, 4, BLACK); }
        sound(at, SoundEvents.f_12316_, 3f, 0.6f);
      }
      // After the strike the caster's motion is cut to 20%, ending the dash.
      player.m_20256_(player.m_20184_().m_82490_(0.2));
      player.f_19864_ = true;
      return true;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  4. FLAME ARROW
  // ════════════════════════════════════════════════════════════════════
  /**
   * Flame Arrow: the arrow is drawn back over {@link #DRAW} ticks, then loosed as a homing
   * shot that ends in a flame burst.
   */
  public static class FlameArrow extends Base {
    static final int DRAW = 22;
    Model.Arrow m; Shot bolt;
    public FlameArrow(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean persistent() { return true; }
    @Override boolean run() {
      if (t == 0) { m = fx(new Model.Arrow(lv)); sound(player.m_20182_(), SoundEvents.f_11874_, 3f, 0.6f); }
      // The hand point is recomputed each call from eye, look and side, so the drawn arrow and the
      // launch follow the aim.
      Vec3 d = look(); Vec3 hand = eye().m_82492_(0, 0.35, 0).m_82549_(side().m_82490_(0.2));
      if (t < DRAW) {                                  // drawing: the arrow pulls back
        // k climbs from 0 to 21/22, pulling the arrow back by 1.2·k while its tip stays 2.6 ahead.
        float k = t / (float) DRAW;
        double nockW = 0.35 + 0.25 * power;
        m.at(hand.m_82546_(d.m_82490_(1.2 * k)), hand.m_82549_(d.m_82490_(2.6)), nockW, k, UP, 1);
        Fx.send(lv, ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.6, 0.6, 0.6, 0.03);
        // Every fifth call, a sound plays whose pitch rises with k.
        if (t % 5 == 0) sound(hand, SoundEvents.f_11936_, 2f, 0.8f + k);
        return false;
      }
      // bolt is created on the same call that first steps it, so step never runs on a null shot.
      if (t == DRAW) {
        m.at(hand, hand, 0, UP, 0);
        bolt = new Shot(this, hand.m_82549_(d.m_82490_(2)), d.m_82490_(3.2), 0.35 + 0.25 * power);
        sound(hand, SoundEvents.f_11847_, 4f, 0.5f);
        sound(hand, SoundEvents.f_11705_, 4f, 0.6f);
        MeshFx.ring(lv, hand.m_82549_(d.m_82490_(2)), d, 0.4f, 3.5f, 0.3f, 8, EMBER);
      }
      Vec3 at = bolt.step(this, 30);
      // With power 1 the burst has radius 5.5 and deals 56.
      if (at != null) { flameBurst(this, at, 4.5f + power, 34 + 22 * power, true); return true; }
      return false;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  5. WORLD SLASH
  // ════════════════════════════════════════════════════════════════════
  /**
   * World Slash: cracks race ahead along the facing line for {@link #SIGN} ticks, then a tall
   * cutting sheet sweeps down that line, hitting each foe close to it once.
   */
  public static class WorldSlash extends Base {
    static final int SIGN = 14;
    /**
     * struck is this task's own once-only set, separate from hitOnce.
     */
    Vec3 o, d; double len, done; final int id = (int) (System.nanoTime() & 0x7fffffff);
    final Set<UUID> struck = new HashSet<>();
    public WorldSlash(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean persistent() { return true; }
    @Override boolean run() {
      budget = 4000;
      if (t == 0) {
        // The line starts at the caster's feet and follows flat(); with power 1, len is 110.
        o = player.m_20182_(); d = flat(); len = 90 + 20 * power;
        MeshFx.aura(lv, player, 20, CRIMSON);
        sound(o, SoundEvents.f_215772_, 5f, 0.8f);
      }
      if (t < SIGN) {                                   // cracks race ahead along the line
        // The crack point moves linearly along the line: for len 110 it reaches 55 at t 7.
        double fp = len * t / SIGN;
        Vec3 g = ground(o.f_82479_ + d.f_82479_ * fp, o.f_82481_ + d.f_82481_ * fp, o.f_82480_);
        MeshFx.crack(lv, g.m_82520_(0, 0.3, 0), d, 3, 30, CRIMSON);
        return false;
      }
      if (t == SIGN) {                                  // the slash fires along the whole line
        Vec3 a = o.m_82549_(d.m_82490_(2)).m_82520_(0, 1, 0);
        Vec3 b = o.m_82549_(d.m_82490_(len)).m_82520_(0, 1, 0);
        MeshFx.beam(lv, 0, a, b, 0.25f, 40, 0xFFFFFFFF, 0);
        MeshFx.beam(lv, 0, a, b, 1.2f, 30, 0x80FF1020, 1);
        MeshFx.flying(lv, id, a, d.m_82490_(8), d.m_82537_(UP).m_82541_(), d, 14f, 0.2f, 4, SIGN);
        Gfx.flash(lv, a.m_82549_(d.m_82490_(10)), 12, 0xFFFFFF);
        Big.shakeAll(lv, o, 120, 9f, 24);
        sound(o, SoundEvents.f_215771_, 10f, 1.2f);
        sound(o, SoundEvents.f_11983_, 8f, 0.5f);
      }
      // Eight blocks per call: len 110 takes 14 calls after SIGN.
      double t0 = done, t1 = Math.min(len, done + 8);
      // The sheet is centred 9 above the origin and 26 wide, so it spans from 4 below to 22 above
      // the caster's feet. The +2 start offset keeps it clear of the caster's own spot.
      cutSheet(this, o.m_82520_(0, 9, 0), d, UP, t0 + 2, t1 + 2, 26, 1.6, 0.04f);  // 26-block-tall blade
      // Foes are searched around the midpoint of this call's segment, raised 4, with radius 12.
      for (LivingEntity e : foes(o.m_82549_(d.m_82490_((t0 + t1) / 2)).m_82520_(0, 4, 0), 12)) {
        Vec3 rel = e.m_20182_().m_82546_(o);
        // This is the flat cross product of rel and d, the sideways offset of the foe from the
        // line (scaled by d's length). Foes farther than 3 plus their m_20205_ value are skipped.
        if (Math.abs(rel.f_82479_ * -d.f_82481_ + rel.f_82481_ * d.f_82479_) > 3 + e.m_20205_()) continue;
        if (struck.add(e.m_20148_())) {
          hit(e, 60 + 30 * power);
          // The sign of the same offset pushes each foe 1.4 away from the line on its own side,
          // with 0.8 lift.
          knock(e, new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(rel.f_82479_ * -d.f_82481_ + rel.f_82481_ * d.f_82479_ > 0 ? 1.4 : -1.4).m_82520_(0, 0.8, 0));
          cuts(this, mid(e), 2.5f, 5);
        }
      }
      // Since t0 runs 0, 8, 16, 24 …, (int)t0 % 16 < 8 holds on every other segment: cracks appear
      // at 0, 16, 32 and so on.
      if ((int) t0 % 16 < 8) {
        Vec3 g = ground(o.f_82479_ + d.f_82479_ * t1, o.f_82481_ + d.f_82481_ * t1, o.f_82480_);
        MeshFx.crack(lv, g.m_82520_(0, 0.4, 0), d, 6, 50, 0xFFFF3040);
      }
      done = t1; return done >= len;
    }
  }

  // ════════════════════════════════════════════════════════════════════
  //  6. MALEVOLENT SHRINE
  // ════════════════════════════════════════════════════════════════════
  public static class Domain extends Base implements GojoTasks.SureHit {
    /**
     * The phases run for 40, 180 and 50 calls of t; their sum, 270, is also the caster's effect
     * duration below.
     */
    static final int OPEN = 40, ACTIVE = 180, FINALE = 50;
    /**
     * R is the arena radius, size the shrine scale, yaw the caster's facing at t 0, and back the
     * shrine's base point.
     */
    Vec3 center, back; double R, size, yaw;
    Model.Shrine shrine; Model.Planet moon;
    Model.Arrow m; Shot bolt;
    final int id = (int) (System.nanoTime() & 0x7fffffff);
    public Domain(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
    @Override boolean persistent() { return true; }
    @Override boolean run() {
      budget = 3000;
      if (t == 0) {
        // With power 1, R is 78 and size 60.
        center = player.m_20182_(); R = 72 + 6 * power; size = 54 + 6 * power;
        Vec3 f = flat(); yaw = Math.atan2(f.f_82479_, f.f_82481_);
        // With size 60, the shrine base is 37.2 blocks behind the facing at t 0.
        back = center.m_82546_(f.m_82490_(size * 0.62));   // the shrine stands behind the caster
        shrine = fx(new Model.Shrine(lv));
        moon = fx(new Model.Planet(lv, 19));             // the moon overhead
        Big.announce(lv, "message.dorlelia.malevolent_shrine", ChatFormatting.DARK_RED);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, OPEN + ACTIVE + FINALE, 3, false, false));
        sound(center, SoundEvents.f_215781_, 12f, 0.5f);
        sound(center, SoundEvents.f_11700_, 12f, 0.3f);
        MeshFx.aura(lv, player, 50, CRIMSON);
      }
      // gnd is resolved again each call, since later steps compare against it.
      Vec3 gnd = ground(back.f_82479_, back.f_82481_, back.f_82480_);
      // Through t 220 the shrine is redrawn every 2nd call and the moon every 10th; rise reaches 1
      // at t 40.
      if (t <= OPEN + ACTIVE) {
        double rise = Math.min(1, t / (double) OPEN);      // the shrine rises over OPEN ticks
        if (t % 2 == 0) shrine.at(gnd, size, yaw, rise, 2);
        // The moon is 95 above centre and 40 back along the current flat(), and its size grows
        // from 14 to 28 with rise.
        if (t % 10 == 0) moon.at(center.m_82520_(0, 95, 0).m_82546_(flat().m_82490_(40)), 14 + 14 * rise, t * 0.002, 0, 10);
        if (t < OPEN && t % 4 == 0) {
          // During the opening, every 4th call shakes with strength growing from 4 to 10 as the
          // shrine rises.
          Big.shakeAll(lv, gnd, 260, 4 + 6 * (float) rise, 6);
          sound(gnd, SoundEvents.f_215780_, 12f, 0.4f);
        }
      }
      if (t < OPEN) {                                   // ── opening ──
        if (t == 0) {
          MeshFx.dome(lv, id, center, (float) R, 220, BLOOD, 1);
          MeshFx.shock(lv, center.m_82520_(0, 0.5, 0), 1, (float) R * 1.4f, 26, CRIMSON);
          for (int i = 0; i < 4; i++) MeshFx.ring(lv, center.m_82520_(0, 0.3 + i * 0.5, 0), UP, 1 + i, (float) R * (1 + i * 0.08f), 0.2f, 26 + i * 4, i == 1 ? WHITE : CRIMSON);
          Gfx.flash(lv, center.m_82520_(0, 2, 0), 30, 0xFF1020);
          Big.shakeAll(lv, center, 260, 12f, 40);
        }
        for (int i = 0; i < 2; i++) {                  // cracks across the ground, lasting until the active phase ends
          double a = r.m_188500_() * Math.PI * 2, dd = r.m_188500_() * R;
          // Each crack's lifetime is OPEN + ACTIVE - t, so every opening crack ends together at t
          // 220.
          MeshFx.crack(lv, ground(center.f_82479_ + Math.cos(a) * dd, center.f_82481_ + Math.sin(a) * dd, center.f_82480_).m_82520_(0, 0.3, 0), UP, 6 + r.m_188501_() * 4, OPEN + ACTIVE - t, 0xFFFF2030);
        }
        Big.shakeAll(lv, center, 200, 2.5f, 4);
        return false;
      }
      // tt counts the active phase from 0 at t 40.
      int tt = t - OPEN;
      if (tt < ACTIVE) {                                // ── active: cuts across the arena ──
        for (int i = 0; i < 10; i++) {                 // floating slash meshes
          // The square root spreads points evenly over the disc's area instead of bunching them at
          // the centre; distances run 3 to R + 3.
          double a = r.m_188500_() * Math.PI * 2, dd = 3 + Math.sqrt(r.m_188500_()) * R;
          Vec3 cp = ground(center.f_82479_ + Math.cos(a) * dd, center.f_82481_ + Math.sin(a) * dd, center.f_82480_)
              .m_82520_(0, 0.5 + r.m_188500_() * 9, 0);
          MeshFx.slash(lv, cp, new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(),
              new Vec3(r.m_188583_(), 0, r.m_188583_()).m_82541_(), 3 + r.m_188501_() * 5,
              r.m_188503_(3) == 0 ? 4 : 3, 6);
        }
        for (int i = 0; i < 12; i++) {                 // cut sheets into the ground, clear of the caster and the shrine
          double a = r.m_188500_() * Math.PI * 2, dd = 6 + Math.sqrt(r.m_188500_()) * (R - 6);
          Vec3 g = ground(center.f_82479_ + Math.cos(a) * dd, center.f_82481_ + Math.sin(a) * dd, center.f_82480_);
          // Points within 6 of the caster, or within half the shrine size of its base, are
          // skipped.
          if (g.m_82554_(player.m_20182_()) < 6 || g.m_82554_(gnd) < size * 0.5) continue;
          // A heading in [0, π) covers every line orientation.
          double ta = r.m_188500_() * Math.PI;         // random horizontal heading
          Vec3 td = new Vec3(Math.cos(ta), 0, Math.sin(ta));
          // Each sheet starts 4 blocks behind the ground point and runs 6 to 15 long, 3 to 7 wide,
          // tilted up to ±0.6 rad, with an 8% throw chance.
          cutSheet(this, g.m_82520_(0, 0.5, 0).m_82546_(td.m_82490_(4.0)), td, sheetUp(td, (r.m_188500_() - 0.5) * 1.2),
              0, 6 + r.m_188500_() * 9, 3 + r.m_188500_() * 4, 0.6, 0.08f);
        }
        // Every 4th active tick, every foe within R takes 5 + 3·power (45 times in 180 ticks) and
        // gets a 10-tick effect at amplifier 2.
        if (tt % 4 == 0) for (LivingEntity e : foes(center, R)) {
          hit(e, 5 + 3 * power); e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 2, false, false));
          cuts(this, mid(e), 1.4f, 2);
        }
        if (tt % 20 == 10) for (LivingEntity e : foes(center, R)) {    // foes with more max health take more
          // At tt % 20 == 10 (9 times) the bonus is 5% of m_21233_, capped at 60: 400 gives 20.
          hit(e, 8 + 4 * power + Math.min(60f, e.m_21233_() * 0.05f));
          cuts(this, mid(e), 2.2f, 4);
        }
        if (tt % 3 == 0) sound(center.m_82520_(r.m_188583_() * R * 0.5, 2, r.m_188583_() * R * 0.5),
            SoundEvents.f_12317_, 8f, 0.8f + r.m_188501_() * 0.8f);
        if (tt % 20 == 0) MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, 1, (float) R, 0.15f, 20, CRIMSON);
        return false;
      }
      // st counts the finale from 0 at t 220.
      int st = tt - ACTIVE;
      if (st == 0) {                               // ── finale ──
        m = fx(new Model.Arrow(lv));
        shrine.at(gnd, size, yaw, 0.01, 10);                  // the shrine sinks away
        Big.announce(lv, "message.dorlelia.malevolent_shrine_open", ChatFormatting.GOLD);
        sound(player.m_20182_(), SoundEvents.f_11874_, 6f, 0.4f);
      }
      // The target is chosen again each call within R + 10. With none, the aim is 0.6·R ahead and
      // 2 down.
      LivingEntity tgt = nearest(center, R + 10, null);
      Vec3 want = tgt != null ? mid(tgt) : center.m_82549_(flat().m_82490_(R * 0.6)).m_82520_(0, -2, 0);
      Vec3 hand = eye().m_82492_(0, 0.3, 0); Vec3 d = want.m_82546_(hand).m_82541_();
      if (st < 20) {                                    // draw the arrow back over 20 ticks
        float k = st / 20f;
        m.at(hand.m_82546_(d.m_82490_(2 * k)), hand.m_82549_(d.m_82490_(5)), 0.9 + 0.3 * power, k, UP, 1);
        Fx.send(lv, ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 1, 1, 1, 0.05);
        return false;
      }
      // The shot leaves at st 20 with speed 3.5 and ttl 40.
      if (st == 20) {
        m.at(hand, hand, 0, UP, 0);
        bolt = new Shot(this, hand.m_82549_(d.m_82490_(3)), d.m_82490_(3.5), 0.9 + 0.3 * power);
        sound(hand, SoundEvents.f_11705_, 8f, 0.4f);
        sound(hand, SoundEvents.f_11847_, 8f, 0.3f);
      }
      Vec3 at = bolt.step(this, 40);
      if (at != null) {
        // An impact within 10 of the caster is moved to 12 blocks ahead along flat() before the
        // blast.
        at = at.m_82554_(player.m_20182_()) < 10 ? player.m_20182_().m_82549_(flat().m_82490_(12)) : at;
        cataclysm(at.m_82520_(0, 1, 0), 10 + power, 0, EMBER);
        // With power 1 the burst has radius 10 and deals 110, on top of the cataclysm at the same
        // raised point.
        flameBurst(this, at.m_82520_(0, 1, 0), 9 + power, 70 + 40 * power, false);
        MeshFx.dome(lv, 0, at, 40f, 40, 0xFFFF6A20, 0);   // the second, larger dome
        return true;
      }
      return st > 70;
    }
  }
}
