/*
 * Fox Spirit is a tick-counted task whose run method reads the elapsed tick t and moves through
 * rise, charge, fire, flight and aftermath, keeping every position it needs in fields set on the
 * first tick. The world, mouth and tailTip helpers turn model offsets into world points from the
 * stored base, yaw and scale, so effects line up with the fox model. The fired orb and the nine
 * tail bombs share one Foxfire model, with slot 0 for the orb and slots 1 to 9 for the bombs. The
 * colour constants tint its rings, bolts, shocks and domes.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Fox abilities.
 */
public final class FoxTasks {

    private FoxTasks() {}

    // ═════════════════ Fox Spirit ═══════════════════════════════════════
    // A giant nine-tailed fox rises behind the caster, charges an orb in its mouth, fires it,
    // and after the impact throws one bomb from each tail.

    static final int AZURE = 0xFF60C8FF;
    static final int WHITE = 0xFFEAF8FF;
    static final int GOLD  = 0xFFFFD98A;

    public static class FoxSpirit extends AwBase {
        /**
         * Rise covers t 0 to 25, and the charge covers t 26 to 79, so the fire tick is t 80; FADE
         * is how long the fox shrinks once the aftermath passes tick 60.
         */
        static final int RISE = 26, CHARGE = 54, FADE = 24;
        Model.Fox fox;
        Model.Foxfire bombs;
        Vec3 base, dir;
        double yaw;
        float scale, reach;
        Vec3 pos, vel, boom;
        /**
         * Both stay -1 until their phase starts; flight then counts ticks since the fire, and
         * after counts ticks since the detonation.
         */
        int flight = -1, after = -1;
        // Tail bombs: position and velocity, with a live flag each.
        final List<Vec3[]> volley = new ArrayList<>();
        final List<Boolean> volleyLive = new ArrayList<>();

        /**
         * The values 0 and 1 match the IDLE and CHARGE indices in FoxRig, and animT is in seconds
         * into that action.
         */
        int anim; double animT;
        public FoxSpirit(ServerLevel w, LivingEntity c, float m) { super(w, c, m); }
        @Override boolean persistent() { return true; }

        // ── MODEL SPACE TO WORLD ─────────────────────────────────────────
        // Model offsets (forward, up, side) rotated by yaw and scaled around the base.
        Vec3 world(double f, double up, double s) {
            // Because yaw = atan2(dir.x, dir.z), the vector (sin yaw, cos yaw) is dir, so the
            // third offset runs along the aim and the first runs across it. For example, with yaw
            // 0, world(0, 0, 1) is base plus (0, 0, scale).
            double cs = Math.cos(yaw), sn = Math.sin(yaw);
            return base.m_82520_(scale * (f * cs + s * sn), scale * up, scale * (-f * sn + s * cs));
        }
        /**
         * jut is in blocks, so it is divided by scale and halved into model units. At scale 24, a
         * jut of 5.5 adds about 0.115, which is 2.75 blocks forward.
         */
        Vec3 mouth(double jut) { return world(0, 0.83, 0.92 + (jut / scale) * 0.5); }
        // Tip position of tail i, fanned out around the middle tail.
        Vec3 tailTip(int i) {
            double side = (i - 4) * 0.37;
            // The middle tail (i = 4) gets a fan of 0.85 and the outer tails (0 and 8) get 0.45,
            // so outer tips sit lower. For i = 4, the tip lies about 1.35 model units up and 1.38
            // behind.
            double fan = 0.45 + 0.4 * (1 - Math.abs(i - 4) / 4.0);
            double len = 1.15;
            double rf = len * Math.cos(fan) + 0.25 * Math.abs(Math.sin(side));
            return world(Math.sin(side) * rf, 0.49 + len * Math.sin(fan) - 0.1 * Math.abs(Math.sin(side)),
                -0.52 - Math.cos(side) * rf - 0.1);
        }

        @Override boolean run() {
            budget = 6000;
            player.f_19789_ = 0f;

            // Only the first tick sets the layout. With power 2, scale is 30 and reach is 7.5, and
            // the base sits 15 blocks behind the caster against the aim.
            if (t == 0) {
                dir = flat();
                scale = 24f + 3 * power;
                reach = 5.5f + power;
                yaw = Math.atan2(dir.f_82479_, dir.f_82481_);
                Vec3 s = player.m_20182_().m_82546_(dir.m_82490_(scale * 0.5));
                base = ground(s.f_82479_, s.f_82481_, player.m_20186_());
                fox = fx(new Model.Fox(lv));
                bombs = fx(new Model.Foxfire(lv));
                Big.announce(lv, "message.dorlelia.fox_spirit", ChatFormatting.AQUA);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 180, 3, false, false));
                MeshFx.shock(lv, base.m_82520_(0, 0.5, 0), 1f, scale * 2.5f, 24, AZURE);
                for (int i = 0; i < 3; i++)
                    MeshFx.ring(lv, base.m_82520_(0, 0.3 + i * 0.5, 0), UP, 1f + i, scale * (1.4f + i * 0.3f),
                        0.2f, 26, i == 1 ? WHITE : AZURE);
                Gfx.flash(lv, base.m_82520_(0, scale * 0.5, 0), scale, 0x9FE0FF);
                Big.shakeAll(lv, base, 160, 8, 30);
                sound(base, SoundEvents.f_11949_, 10, 0.4f);
                sound(base, SoundEvents.f_11894_, 8, 1.2f);
                sound(base, SoundEvents.f_11736_, 8, 0.6f);
            }

            // ── ANIMATION CLOCK ──────────────────────────────
            // Current action and time into it, recomputed every tick.
            int ch = t - RISE;
            // Worked example: at t 50, ch is 24, so the action is CHARGE and animT is 0.89. At t
            // 95, animT is 2.75. From t 106 on, the fox idles again from 0.
            if (t < RISE) { anim = 0; animT = t / 20.0; }
            else if (ch < CHARGE) { anim = 1; animT = 2.0 * ch / CHARGE; }
            else if (ch < CHARGE + 26) { anim = 1; animT = 2.0 + 1.3 * (ch - CHARGE) / 26.0; }
            else { anim = 0; animT = (t - RISE - CHARGE - 26) / 20.0; }

            // ── RISE ───────────────────────────────────────────────────────────
            if (t < RISE) {
                // This is a cubic ease-out. At t 0, k is about 0.11, and at t 25 it reaches
                // exactly 1, so growth is fast at first and settles by the end of the rise.
                double k = 1 - Math.pow(1 - (t + 1.0) / RISE, 3);
                fox.at(base, scale, yaw, 0, 0, k, anim, animT, 1);
                if (t % 2 == 0) Fx.send(lv, ParticleTypes.f_123745_, base.f_82479_, base.f_82480_ + scale * 0.4 * k, base.f_82481_, 30, scale * 0.35, scale * 0.3 * k, scale * 0.35, 0.05);
                if (t % 6 == 0) MeshFx.ring(lv, base.m_82520_(0, 0.4, 0), UP, 2f, scale * 1.2f, 0.18f, 14, AZURE);
                return false;
            }

            // ── CHARGE ──────────────────────────────────────────────────────────
            int c = t - RISE;
            if (c < CHARGE) {
                // f runs from 0 up to 53/54, so the maw never quite reaches full reach during the
                // charge; the fire tick uses the full reach.
                float f = c / (float) CHARGE;
                // Maw opens as the orb grows.
                double jut = 0.4 + reach * f;
                fox.at(base, scale, yaw, Math.min(1, c / 10.0), jut, 1, anim, animT, 1);
                Vec3 mth = mouth(jut);

                // Lightning drawn into the orb from the ground around it.
                for (int i = 0; i < 3; i++) {
                    // Each bolt starts at a random ground point 18 to 48 blocks from the mouth,
                    // raised by up to 6 blocks.
                    double ga = r.m_188500_() * Math.PI * 2, gd = 18 + r.m_188500_() * 30;
                    Vec3 st = ground(mth.f_82479_ + Math.cos(ga) * gd,
                        mth.f_82481_ + Math.sin(ga) * gd, base.f_82480_).m_82520_(0, r.m_188500_() * 6, 0);
                    MeshFx.bolt(lv, st, mth, 0.18f + f * 0.2f, 5, i == 0 ? GOLD : AZURE);
                }

                if (c % 4 == 0) MeshFx.ring(lv, mth, dir, (float) jut * 3f, (float) jut * 1.1f, 0.3f, 8, WHITE);
                if (c % 8 == 0) sound(mth, SoundEvents.f_11737_, 6, 0.5f + f);
                // This fires once, at charge tick 42, twelve ticks before the fire.
                if (c == CHARGE - 12) sound(mth, SoundEvents.f_215772_, 10, 0.7f);
                Big.shakeAll(lv, base, 140, 1.5f + 6 * f, 4);
                return false;
            }

            // ── FIRE — the orb leaves the mouth toward the target ────────────────
            if (c == CHARGE) {
                Vec3 mth = mouth(reach);
                // The target is chosen in order: an aimed foe within 160, then the foe nearest a
                // point 40 ahead, then ground 70 ahead. A mark closer than 20 blocks to the caster
                // is replaced by ground 30 ahead.
                LivingEntity tgt = aimed(160);
                if (tgt == null) tgt = nearest(player.m_20182_().m_82549_(dir.m_82490_(40)), 80, null);
                Vec3 to = tgt != null ? mid(tgt) : ground(player.m_20185_() + dir.f_82479_ * 70, player.m_20189_() + dir.f_82481_ * 70, player.m_20186_());
                if (to.m_82554_(player.m_20182_()) < 20)
                    to = ground(player.m_20185_() + dir.f_82479_ * 30, player.m_20189_() + dir.f_82481_ * 30, player.m_20186_());
                // The orb moves at a fixed 2.6 blocks per tick toward the mark.
                pos = mth; vel = to.m_82546_(mth).m_82541_().m_82490_(2.6);
                flight = 0;
                fox.at(base, scale, yaw, 1, 0, 1, anim, animT, 2);

                MeshFx.shock(lv, mth, 1f, reach * 6, 12, WHITE);
                Gfx.flash(lv, mth, reach * 3, 0xE0F6FF);
                for (ServerPlayer w : lv.m_6907_())
                    if (w.m_20238_(mth) < 62500) Net.shake(w, 10, 20);
                sound(mth, SoundEvents.f_215771_, 14, 0.5f);
                sound(mth, SoundEvents.f_11949_, 12, 0.5f);
                sound(mth, SoundEvents.f_11913_, 10, 0.4f);
            }

            // ── FLIGHT ──────────────────────────────────────────────────────────
            if (flight >= 0 && boom == null) {
                flight++;
                Vec3 nxt = pos.m_82549_(vel);
                bombs.at(0, nxt, reach, 1);
                Fx.send(lv, ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 16, reach * 0.4, reach * 0.4, reach * 0.4, 0.05);
                Fx.send(lv, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, reach * 0.5, reach * 0.5, reach * 0.5, 0.08);
                if (flight % 3 == 0) MeshFx.ring(lv, pos, vel.m_82541_(), reach * 0.8f, reach * 2.2f, 0.25f, 8, AZURE);

                // Detonate on the first foe along this tick's path, else on a solid block
                // once past the first two ticks; after 70 ticks detonate where it is.
                Vec3 hit = null;
                // The tick's path is sampled every block, so a speed of 2.6 gives samples at 0, 1
                // and 2. Since && binds tighter than ||, a foe triggers at any time, but a block
                // triggers only after flight tick 2.
                for (double st = 0; st < vel.m_82553_() && hit == null; st++) {
                    Vec3 ws = pos.m_82549_(vel.m_82541_().m_82490_(st));
                    if (!foes(ws, reach).isEmpty() || !lv.m_8055_(BlockPos.m_274446_(ws)).m_60795_() && flight > 2) hit = ws;
                }
                pos = nxt;
                // At 2.6 blocks per tick, 70 ticks caps the flight at about 182 blocks.
                if (hit == null && flight > 70) hit = pos;
                // Setting boom stops the flight block from the next tick on. after becomes 0, so
                // the aftermath block below already runs on this same tick.
                if (hit != null) { boom = hit; after = 0;
                    bombs.at(0, hit, 0, 0);
                    ultimate(hit.m_82520_(0, 1, 0), 24f + 3 * power, 1, AZURE);
                    // Foes within 18 take 120 + 60 × power and are pushed 3 blocks per tick
                    // outward plus 1.6 up.
                    for (LivingEntity e : foes(hit, 18)) { hit(e, 120 + 60 * power); knock(e, e.m_20182_().m_82546_(hit).m_82541_().m_82490_(3).m_82520_(0, 1.6, 0)); }
                    MeshFx.dome(lv, 0, hit, 55f, 34, AZURE, 0);
                    MeshFx.toon(lv, hit.m_82520_(0, 20, 0), 22f, 70, 1);
                    Gfx.flash(lv, hit, 60, 0xE0F6FF);
                    for (ServerPlayer w : lv.m_6907_())
                        if (w.m_20238_(hit) < 160000) Net.shake(w, 22, 60);
                }
            }

            // ── AFTERMATH — the fox fades, detonations spread around the impact ──
            if (after >= 0) {
                after++;
                // The first argument drops to 0 over 10 ticks. The sixth stays 1 until after 60,
                // then falls to its 0.01 floor at after 84.
                fox.at(base, scale, yaw, Math.max(0, 1 - after / 10.0), 0, Math.max(0.01, 1 - Math.max(0, after - 60) / (double) FADE), anim, animT, 2);
                if (after <= 40 && after % 2 == 0) {
                    // The ring of detonations widens outward each step.
                    double wide = 14 + after * 1.6;
                    for (int s = 0; s < 3; s++) {
                        double a = r.m_188500_() * Math.PI * 2;
                        Vec3 det = ground(boom.f_82479_ + Math.cos(a) * wide, boom.f_82481_ + Math.sin(a) * wide, boom.f_82480_ + 4);
                        // Skip detonations close to the caster.
                        if (det.m_82554_(player.m_20182_()) < 12) continue;
                        impact(det.m_82520_(0, 0.5, 0), 4.5f + power * 0.5f, 1, AZURE, true);
                        hitAll(det, 6, 26 + 14 * power, 1.2, 0.8);
                    }
                }

                // NINE-TAIL VOLLEY — each tail throws a bomb toward a random point around the
                // impact, moved forward if it would land near the caster.
                if (after == 12) {
                    for (int i = 0; i < 9; i++) {
                        Vec3 tip = tailTip(i);
                        Vec3 tgt;
                        double ga = r.m_188500_() * Math.PI * 2, gd = 10 + r.m_188500_() * 34;
                        Vec3 nail = ground(boom.f_82479_ + Math.cos(ga) * gd, boom.f_82481_ + Math.sin(ga) * gd, boom.f_82480_ + 4);
                        if (nail.m_82554_(player.m_20182_()) < 12) nail = nail.m_82549_(dir.m_82490_(16));
                        tgt = nail;
                        Vec3 v = tgt.m_82546_(tip);
                        // Reaches the mark in about 26 ticks: the extra lift offsets the gravity below.
                        volley.add(new Vec3[] { tip, new Vec3(v.f_82479_ / 26, v.f_82480_ / 26 + 1.56, v.f_82481_ / 26) });
                        volleyLive.add(true);
                    }
                    sound(base, SoundEvents.f_11949_, 10, 0.7f);
                }
                // This stays false before after 12, since the volley list is empty until then.
                boolean any = false;
                for (int i = 0; i < volley.size(); i++) {
                    if (!volleyLive.get(i)) continue;
                    any = true;
                    Vec3[] b = volley.get(i);
                    b[0] = b[0].m_82549_(b[1]);
                    b[1] = b[1].m_82520_(0, -0.12, 0);
                    bombs.at(1 + i, b[0], 1.8 + power * 0.3, 1);
                    Fx.send(lv, ParticleTypes.f_123745_, b[0].f_82479_, b[0].f_82480_, b[0].f_82481_, 5, 0.6, 0.6, 0.6, 0.03);
                    // Detonate on a block, a foe, or below the world floor.
                    if (!lv.m_8055_(BlockPos.m_274446_(b[0])).m_60795_() || !foes(b[0], 2.5).isEmpty() || b[0].f_82480_ < lv.m_141937_()) {
                        volleyLive.set(i, false);
                        bombs.at(1 + i, b[0], 0, 0);
                        impact(b[0], 6 + power * 0.6f, 1, AZURE, true);
                        hitAll(b[0], 8, 34 + 16 * power, 1.6, 1.0);
                        MeshFx.dome(lv, 0, b[0], 12, 16, AZURE, 0);
                    }
                }
                // The task ends only once after exceeds 84 and every launched bomb has detonated.
                return after > FADE + 60 && !any;
            }
            // This is reached only before any detonation: on the fire tick and during the flight.
            return t > 280;
        }
    }
}
