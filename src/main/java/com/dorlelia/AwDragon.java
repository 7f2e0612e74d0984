/*
 * Builds and runs six dragon-themed awakening attacks, each an AwBase subclass whose run() reports
 * completion by returning true once t reaches that attack's end value. create() maps a numeric id
 * to an attack. Each attack reads the caster's position and facing through AwBase helpers, spawns
 * models and effects, and damages or pushes foes found near computed points. Higher power raises
 * damage, radius and model size. Every attack except Claw stores its aim points, axes or models in
 * fields set when t is 0, so its run() must first be called with t at 0.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 竜の覚醒技 6種（番号で選択）
 */
public final class AwDragon {

	/**
	 * Colour values passed to the impacts, beams, bolts and tornado below.
	 */
	static final int JADE = 0xFF4FD6A0, WIND = 0xE0D8FFF0, VOLT = 0xFFBFEFFF;
	private AwDragon() {}

	/**
	 * Ids 0 to 4 pick a specific attack, and any other id, including negative ones, gives Fury;
	 * for example, id 7 builds Fury.
	 */
	static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity who, float pw) {
		return switch (id) {
			case 0 -> new Claw(lv, who, pw);
			case 1 -> new ThunderBreath(lv, who, pw);
			case 2 -> new FlameRain(lv, who, pw);
			case 3 -> new SkyCoil(lv, who, pw);
			case 4 -> new StormEye(lv, who, pw);
			default -> new Fury(lv, who, pw);
		};
	}

	/**
	 * Origin for breath and beams: 1.4 units along the look direction from the eye.
	 */
	static Vec3 mouth(AwBase d) { return d.eye().m_82549_(d.look().m_82490_(1.4)); }

	// ── 1 交差の爪 ──
	public static class Claw extends AwBase {
		public Claw(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean run() {
			// Three swings, at t = 0, 3 and 6, give s = 0, 1 and 2; only the last swing adds the
			// extra impact 4 units further along the look.
			if (t % 3 == 0 && t < 9) {
				int s = t / 3;
				Vec3 at = eye().m_82549_(look().m_82490_(3.2));
				// Swing 0 tilts the side axis up by 0.7, swing 1 mirrors it to the other side, and
				// swing 2 drops the lift for a flat cut.
				Vec3 swp = side().m_82490_(s == 1 ? -1 : 1).m_82520_(0, s == 2 ? 0 : 0.7, 0).m_82541_();
				MeshFx.slash(lv, at, swp, look(), 8 + power, 7, 9);
				if (s == 2) impact(at.m_82549_(look().m_82490_(4)), 3.5f, 4, JADE, false);
				sound(at, SoundEvents.f_11893_, 3, 1.2f);
				sound(at, SoundEvents.f_12317_, 3, 0.6f);
				for (LivingEntity e : foes(eye().m_82549_(look().m_82490_(7)), 9 + power)) {
					// Skips foes whose normalized offset from the caster has a dot product below
					// 0.15 with flat(), so only foes roughly in front are hit.
					if (e.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82526_(flat()) < 0.15) continue;
					hit(e, 9 + 5 * power);
					// The push grows with each swing: 0.6, 1.0, then 1.4 along the look, with a
					// fixed 0.3 lift.
					knock(e, look().m_82490_(0.6 + s * 0.4).m_82520_(0, 0.3, 0));
					MeshFx.speed(lv, mid(e), 2f, 5, JADE);
				}
			}
			return t >= 9;
		}
	}

	// ── 2 雷の息吹 ──
	public static class ThunderBreath extends AwBase {
		/**
		 * Forward and side axes are captured at t 0, so the sweep stays relative to the starting
		 * facing even if the caster turns.
		 */
		Vec3 f, s;
		public ThunderBreath(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean persistent() { return true; }
		@Override boolean run() {
			if (t == 0) { f = look(); s = side(); sound(eye(), SoundEvents.f_11894_, 4, 1.3f); }
			// The angle sweeps from -0.6 to 0.6 radians as t goes from 0 to 26; at t 13 it is 0,
			// straight ahead.
			double a = -0.6 + 1.2 * t / 26.0;
			Vec3 dr = f.m_82490_(Math.cos(a)).m_82549_(s.m_82490_(Math.sin(a))).m_82541_();
			Vec3 mo = mouth(this);
			Vec3 tip = mo.m_82549_(dr.m_82490_(50));
			// The breath is cut at the first colliding block within 50 units; on a miss the hit
			// location is the tip.
			HitResult hr = lv.m_45547_(new ClipContext(mo, tip, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			Vec3 end = hr.m_82450_();
			MeshFx.beam(lv, 0, mo, end, 1.6f, 3, VOLT, 0);
			MeshFx.bolt(lv, mo, end, 0.35f, 3, 0xFFFFFFFF);
			if (t % 3 == 0) {
				impact(end, 3.2f, 4, VOLT, false);
				if (r.m_188499_()) fireAt(end.f_82479_, end.f_82481_, end.f_82480_);
			}
			// The search sphere sits on the segment's midpoint with a radius of half its length
			// plus 3. The segment-distance test then keeps foes within 4.5 plus their width, and
			// damage lands only on multiples of 3.
			for (LivingEntity e : foes(mo.m_165921_(end, 0.5), mo.m_82554_(end) * 0.5 + 3))
				if (AwPika.segDist(mid(e), mo, end) <= 4.5 + e.m_20205_()) {
					if (t % 3 == 0) {
						AwLightning.zap(this, e, 6 + 3 * power);
						MeshFx.bolt(lv, mo.m_165921_(end, r.m_188500_()), mid(e), 0.12f, 4, VOLT);
					}
				}
			if (t % 4 == 0) sound(mo, SoundEvents.f_12089_, 3, 0.8f);
			return t >= 26;
		}
	}

	// ── 3 焔時雨 ──
	public static class FlameRain extends AwBase {
		/**
		 * An entry's t0 is set to -1 once its ball has landed, so later passes skip it.
		 */
		final List<Object[]> balls = new ArrayList<>(); // orb, from, to, t0
		Vec3 c;
		public FlameRain(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean persistent() { return true; }
		@Override boolean run() {
			// The target point is chosen once and snapped to the ground, so every ball scatters
			// around the same c.
			if (t == 0) { c = aim(50); c = ground(c.f_82479_, c.f_82481_, c.f_82480_); sound(eye(), SoundEvents.f_11896_, 4, 0.6f); }
			if (t < 10) {
				MeshFx.beam(lv, 0, mouth(this), mouth(this).m_82520_(0, 30, 0), 0.8f, 3, 0xFFFF8A2A, 1);
				Fx.send(lv, ParticleTypes.f_123744_, eye().f_82479_, eye().f_82480_ + 2, eye().f_82481_, 10, 0.5, 2, 0.5, 0.1);
			}
			// One ball is spawned for each t from 10 to 49; when nearest() returns a foe within 20
			// of c, it aims at that foe, otherwise at a ground point scattered around c.
			if (t >= 10 && t < 50 && t % 1 == 0) {
				LivingEntity hit = r.m_188499_() ? nearest(c, 20, null) : null;
				Vec3 aim = hit != null ? hit.m_20182_() : ground(c.f_82479_ + r.m_188583_() * 13, c.f_82481_ + r.m_188583_() * 13, c.f_82480_);
				Model.Orb o = fx(new Model.Orb(lv, 2, 2, 1.2f));
				Vec3 from = aim.m_82520_(r.m_188583_() * 6, 32, r.m_188583_() * 6);
				balls.add(new Object[]{o, from, aim, t});
			}
			// The task keeps running while spawning continues or any ball is still in flight, and
			// ends only when both are over.
			boolean any = t < 50;
			for (Object[] b : balls) {
				int t0 = (int) b[3];
				if (t0 < 0) continue;
				any = true;
				// Fall progress takes 9 steps and is squared, so the ball speeds up; 3 steps after
				// spawning, tt is 1/3 and the ball is 1/9 of the way down.
				double tt = Math.min(1, (t - t0) / 9.0);
				Vec3 from = (Vec3) b[1], to = (Vec3) b[2];
				Vec3 pos = from.m_165921_(to, tt * tt);
				((Model.Orb) b[0]).at(pos, 1.6 + 0.25 * power, t * 0.3f, 1);
				Fx.send(lv, ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
				if (tt >= 1) {
					AwFlame.burst(this, to.m_82520_(0, 0.5, 0), 3.6f + power * 0.4f, 14 + 7 * power);
					((Model.Orb) b[0]).remove();
					b[3] = -1;
				}
			}
			return !any;
		}
	}

	// ── 4 天翔螺旋 ──
	public static class SkyCoil extends AwBase {
		Vec3 c;
		Model.Serpent coil;
		/**
		 * The low 31 bits of the clock give a non-negative int, which is passed as the tornado id
		 * on every call.
		 */
		final int id = (int) (System.nanoTime() & 0x7FFFFFFF);
		public SkyCoil(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean persistent() { return true; }
		@Override boolean run() {
			if (t == 0) {
				LivingEntity tg = aimed(45);
				c = tg != null ? tg.m_20182_() : aim(45);
				c = ground(c.f_82479_, c.f_82481_, c.f_82480_);
				sound(c, SoundEvents.f_11893_, 4, 0.6f);
				coil = fx(new Model.Serpent(lv, 0));
				sound(c, SoundEvents.f_11894_, 5, 0.9f);
			}
			if (t < 56) {
				// 中心の周りを螺旋状に降りてくる龍の胴体
				List<Vec3> pts = new ArrayList<>();
				// g scales heights from 0 to full by t 20, so the coil rises into place; the head
				// sits at 26 and the tail clamps to 0.5.
				double g = Math.min(1, t / 20.0);
				for (int i = 0; i < 44; i++) {
					// Each segment trails the one before it by 0.30 radians, giving the body its
					// spiral.
					double a = t * 0.30 - i * 0.30;
					double y = (26 - i * 0.6) * g, rr = 6 + i * 0.05;
					pts.add(c.m_82520_(Math.cos(a) * rr, Math.max(0.5, y), Math.sin(a) * rr));
				}
				coil.at(pts, 1.4 + 0.25 * power, 0.3 + 0.4 * Math.max(0, Math.sin(t * 0.3)), 1);
			}
			if (t < 50) {
				// 竜巻で敵を巻き込み、周期的に雷撃
				if (t % 8 == 0) MeshFx.tornado(lv, id, c, Vec3.f_82478_, 6.5f + power, 28, 12, WIND);
				for (int i = 0; i < 2; i++) {
					// Two particle streams run half a turn apart; their height climbs 0.45 per t
					// and wraps at 18.
					double a = t * 0.5 + i * Math.PI, y = (t * 0.45 + i * 4) % 18;
					Vec3 ev = c.m_82520_(Math.cos(a) * (2 + y * 0.15), y, Math.sin(a) * (2 + y * 0.15));
					Fx.send(lv, DragonTasks.WIND, ev.f_82479_, ev.f_82480_, ev.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
				}
				for (LivingEntity e : foes(c.m_82520_(0, 8, 0), 11 + power)) {
					Vec3 inward = new Vec3(c.f_82479_ - e.m_20185_(), 0, c.f_82481_ - e.m_20189_());
					// Foes within 0.5 of the axis get no inward pull, so a near-zero vector is
					// never normalized.
					inward = inward.m_82556_() < 0.25 ? Vec3.f_82478_ : inward.m_82541_();
					// The new velocity keeps 40% of the old one, adds 0.35 inward and a 0.5
					// sideways swirl, and lifts by 0.32 while the foe is below c plus 16.
					knock(e, e.m_20184_().m_82490_(0.4).m_82549_(inward.m_82490_(0.35))
							.m_82520_(-inward.f_82481_ * 0.5, e.m_20186_() < c.f_82480_ + 16 ? 0.32 : 0, inward.f_82479_ * 0.5));
					e.f_19789_ = 0;
					if (t % 10 == 0) AwLightning.zap(this, e, 4 + 2 * power);
				}
				if (t % 7 == 0) {
					Vec3 up = c.m_82520_(r.m_188583_() * 3, 22, r.m_188583_() * 3),
							dn = c.m_82520_(r.m_188583_() * 3, 2 + r.m_188500_() * 10, r.m_188583_() * 3);
					MeshFx.bolt(lv, up, dn, 0.2f, 5, VOLT);
				}
				if (t % 10 == 0) sound(c, SoundEvents.f_11886_, 4, 0.6f);
				return false;
			}
			// ── 終了: 叩きつけ＋落雷 ──
			for (LivingEntity e : foes(c.m_82520_(0, 10, 0), 16)) {
				knock(e, new Vec3(0, -3.2, 0));
				hit(e, 30 + 15 * power);
			}
			AwLightning.strike(this, c, 30, 16 + 8 * power, 7);
			cataclysm(c.m_82520_(0, 1, 0), 7 + power, 4, JADE);
			coil.remove();
			Big.shakeAll(lv, c, 50, 7, 14);
			return true;
		}
	}

	// ── 5 嵐の目 ──
	public static class StormEye extends AwBase {
		Model.Orb cloud;
		public StormEye(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean persistent() { return true; }
		@Override boolean run() {
			// Ends at once if m_6084_ is false for the caster.
			if (!player.m_6084_()) return true;
			if (t == 0) { cloud = fx(new Model.Orb(lv, 9, 5, 1.1f)); sound(player.m_20182_(), SoundEvents.f_12090_, 3, 0.6f); }
			Vec3 at = player.m_20182_().m_82520_(0, 14, 0);
			// Cloud size grows 0.25 per t from 0.5 up to a cap of 6 plus power; with power 1 the
			// cap of 7 is reached at t 26.
			cloud.at(at, Math.min(6 + power, 0.5 + t * 0.25), t * 0.03f, 1);
			// After t 10, every 8th t strikes the nearest foe within 34; with none found, a small
			// stray bolt sometimes drops instead.
			if (t > 10 && t % 8 == 0) {
				LivingEntity tg = nearest(player.m_20182_(), 34, null);
				if (tg != null) {
					MeshFx.bolt(lv, at, mid(tg), 0.45f, 6, VOLT);
					AwLightning.strike(this, tg.m_20182_(), 4, 10 + 5 * power, 3.5);
					impact(tg.m_20182_().m_82520_(0, 0.5, 0), 2.8f, 4, VOLT, false);
				} else if (r.m_188503_(3) == 0)
					MeshFx.bolt(lv, at, at.m_82520_(r.m_188583_() * 6, -4, r.m_188583_() * 6), 0.12f, 4, VOLT);
			}
			if (t % 25 == 0) sound(at, SoundEvents.f_12090_, 2, 0.8f);
			return t >= 180;
		}
	}

	// ── 6 究極目覚醒 ──
	public static class Fury extends AwBase {
		static final int RISE = 16;
		Vec3 f, s, top;
		Model.Serpent d1, d2;
		public Fury(ServerLevel lv, LivingEntity p, float x) { super(lv, p, x); }
		@Override boolean persistent() { return true; }
		@Override boolean run() {
			player.f_19789_ = 0;
			if (t == 0) {
				f = flat(); s = side();
				Big.announce(lv, "message.dorlelia.aw_dragon_fury", ChatFormatting.GREEN);
				sound(player.m_20182_(), SoundEvents.f_11894_, 8, 0.6f);
				MeshFx.aura(lv, player, 100, JADE);
				d1 = fx(new Model.Serpent(lv, 0)); d2 = fx(new Model.Serpent(lv, 1));
			}
			// 2匹の螺旋の龍
			for (int e = 0; e < 2; e++) {
				List<Vec3> pts = new ArrayList<>();
				Vec3 pc = player.m_20182_();
				for (int i = 0; i < 40; i++) {
					// The two serpents sit half a turn apart and circle the caster at radius 9 to
					// 15 and height 0 to 8.
					double a = t * 0.18 - i * 0.22 + e * Math.PI;
					double y = 4 + Math.sin(t * 0.1 + i * 0.25 + e) * 4;
					double rr = 12 + 3 * Math.sin(i * 0.2);
					pts.add(pc.m_82520_(Math.cos(a) * rr, y, Math.sin(a) * rr));
				}
				(e == 0 ? d1 : d2).at(pts, 1.6 + 0.2 * power, 0.6, 1);
			}
			if (t < RISE) {
				// ── 空へ浮上 ──
				player.m_20334_(0, 0.7, 0);
				player.f_19864_ = true;
				return false;
			}
			// The top point is captured once at RISE, so every beam starts there even if the
			// caster drifts.
			if (t == RISE) top = player.m_20182_();
			player.m_20334_(0, 0.04, 0);
			player.f_19864_ = true;
			int k = t - RISE;
			// ── 10tick ごとに扇状のビームを計 5本投射 ──
			if (k % 10 == 0 && k / 10 < 5) {
				int idx = k / 10;
				// idx 0 to 4 gives fan angles of -0.64, -0.32, 0, 0.32 and 0.64 radians; -0.42
				// tilts each beam downward before normalizing.
				double a0 = (idx - 2) * 0.32;
				Vec3 dir = f.m_82490_(Math.cos(a0)).m_82549_(s.m_82490_(Math.sin(a0))).m_82520_(0, -0.42, 0).m_82541_();
				Vec3 from = top.m_82520_(0, 1.5, 0).m_82549_(dir.m_82490_(2));
				QuakeTasks.add(new Big.Beam(lv, player, from, dir, 90, 3.6 + 0.4 * power, 7,
						40 + 20 * power, 8, DragonTasks.FIRE, FlameTasks.YELLOW, 8 + power, 34).look(2)
						.blocks(Blocks.f_50701_.m_49966_(), Blocks.f_50148_.m_49966_()));
				sound(top, SoundEvents.f_11896_, 8, 0.5f);
				sound(top, SoundEvents.f_11894_, 6, 0.7f + idx * 0.08f);
				Big.shakeAll(lv, top, 80, 6, 10);
			}
			if (k % 3 == 0) Fx.send(lv, ParticleTypes.f_123744_, top.f_82479_, top.f_82480_ + 1.5, top.f_82481_, 10, 0.6, 0.6, 0.6, 0.06);
			// ── 究極龍脈波 ──
			if (k == 56) {
				// The final blast lands on the ground 60 units ahead along f, searching from 16
				// below top.
				Vec3 gr = ground(top.f_82479_ + f.f_82479_ * 60, top.f_82481_ + f.f_82481_ * 60, top.f_82480_ - 16);
				ultimate(gr.m_82520_(0, 1, 0), 16 + 2 * power, 0, JADE);
			}
			// Ends at k 56, which is t 72, on the same call that fires the final blast.
			return k >= 56;
		}
	}
}
