/*
 * Runs six timed combat skills, each a subclass of AwBase that `create` selects by number and
 * whose `run()` is called repeatedly with the inherited counter `t`, returning true once the skill
 * is finished. Each `run()` branches on `t` to move through phases such as draw, launch, sweep and
 * finale. Geometry set up on the `t == 0` call (origins, directions, target lists, models) is kept
 * in fields and reused on later calls, so the first call must arrive with `t == 0`. All six
 * override `persistent()` to return true, and several reset the inherited `budget` on every call.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Sukuna skill tasks.
 *
 * <ul>
 *   <li>{@link DismantleStorm} — a fan of nine slash sheets sweeping forward.</li>
 *   <li>{@link CleaveWeb} — stun several nearby targets, cut them repeatedly, then a final cleave.</li>
 *   <li>{@link FlashChain} — teleport to each target in turn and land a Black Flash on it.</li>
 *   <li>{@link ArrowRain} — a big arrow rises, then splits into arrows that rain on nearby targets.</li>
 *   <li>{@link Cleavers} — an orbit of cleavers launched one by one as homing blades.</li>
 *   <li>{@link ShrineWorldCut} — Malevolent Shrine domain, world cut, then a final arrow.</li>
 * </ul>
 */
public final class AwSukuna {

    private AwSukuna() {}

    /**
     * Maps a skill number to its task: 0 to 4 pick the first five skills, and any other value,
     * including negatives and numbers above 4, falls through to ShrineWorldCut.
     */
    static QuakeTasks.Task create(int type, ServerLevel lv, LivingEntity owner, float p) {
        return switch (type) {
            case 0 -> new DismantleStorm(lv, owner, p);
            case 1 -> new CleaveWeb(lv, owner, p);
            case 2 -> new FlashChain(lv, owner, p);
            case 3 -> new ArrowRain(lv, owner, p);
            case 4 -> new Cleavers(lv, owner, p);
            default -> new ShrineWorldCut(lv, owner, p);
        };
    }

    // =============================================================================================
    // 1. Dismantle Storm — fan of slash sheets
    // =============================================================================================
    public static class DismantleStorm extends AwBase {
        static final int N = 9;
        /**
         * Sweep geometry is fixed on the first call, so later movement by the caster does not bend
         * or move the sheets.
         */
        Vec3 origin;
        /**
         * One travel direction and one sheet-tilt vector per sheet, indexed 0 to N-1 and reused on
         * every call.
         */
        Vec3[] dirs = new Vec3[N], ups = new Vec3[N];
        /**
         * `length` is the total sweep distance and `done` is how far the sheets have advanced; the
         * task ends when `done` reaches `length`.
         */
        double length, done;
        /**
         * Masking the nano clock keeps the base id non-negative, and sheet `i` uses `id + i` so
         * each flying mesh gets its own id.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);

        public DismantleStorm(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // The inherited budget is reset at the start of every call, not only on the first.
            budget = 5000;
            if (t == 0) {
                origin = eye().m_82492_(0, 0.3, 0);
                Vec3 f = flat();
                // The sweep distance grows with power; for example, power 1 gives 60 + 14 = 74.
                length = 60 + 14 * power;
                for (int i = 0; i < N; i++) {
                    // Spreads the nine sheets symmetrically around forward in steps of 0.12
                    // radians: i = 0 gives -0.48, i = 4 gives 0, and i = 8 gives +0.48.
                    double a = (i - (N - 1) / 2.0) * 0.12;
                    // Rotates the horizontal facing (x, z) by angle `a` with the standard 2D
                    // rotation formula, then normalises the result, so every sheet lies flat in
                    // the horizontal plane.
                    dirs[i] = new Vec3(f.f_82479_ * Math.cos(a) - f.f_82481_ * Math.sin(a), 0, f.f_82479_ * Math.sin(a) + f.f_82481_ * Math.cos(a)).m_82541_();
                    // Sheets alternate tilt sign by index (+0.6 for even, -0.6 for odd) before a
                    // random offset is added, so neighbouring sheets lean opposite ways.
                    ups[i] = SukunaTasks.sheetUp(dirs[i], (i % 2 == 0 ? 0.6 : -0.6) + (r.m_188500_() - 0.5) * 0.3);
                    // The final argument is `length / 5 + 2`, which is 16 for a length of 74,
                    // matching the number of 5-block advances the sweep takes plus two.
                    MeshFx.flying(lv, id + i, origin.m_82549_(dirs[i].m_82490_(1.5)), dirs[i].m_82490_(5.0),
                            dirs[i].m_82537_(ups[i]).m_82541_(), dirs[i], 3.4f + power * 0.5f, 0.06f, i % 3 == 0 ? 3 : 4, (int) (length / 5) + 2);
                }
                Gfx.flash(lv, origin.m_82549_(f.m_82490_(2)), 4, 0xFFFFFF);
                sound(origin, SoundEvents.f_12317_, 6, 1.4f);
                sound(origin, SoundEvents.f_215771_, 2, 1.8f);
            }
            // Each call advances the sweep by at most 5 blocks and clamps it to `length`; with
            // length 74 the sheets reach the end on the 15th call (5 × 14 = 70, then 74).
            double nd = Math.min(length, done + 5);
            for (int i = 0; i < N; i++) {
                // Only the new span from `done` to `nd` is cut on each call, so no stretch is
                // processed twice.
                SukunaTasks.cutSheet(this, origin, dirs[i], ups[i], done, nd, 6.0f + power, 0.6, 0.04f);
                // Targets are searched around each sheet's current tip, within a radius that grows
                // with power.
                for (LivingEntity e : foes(origin.m_82549_(dirs[i].m_82490_(nd)), 4.0 + power * 0.5)) {
                    // The `hitOnce` add only passes for a UUID not seen before, so a target struck
                    // by several sheets, or on several calls, takes damage and knockback just once
                    // for the whole storm.
                    if (hitOnce.add(e.m_20148_())) {
                        hit(e, 26f + 16f * power);
                        knock(e, dirs[i].m_82490_(0.8).m_82520_(0, 0.4, 0));
                        SukunaTasks.cuts(this, mid(e), 2.0f, 4);
                    }
                }
            }
            done = nd;
            return done >= length;
        }
    }

    // =============================================================================================
    // 2. Cleave Web — stun many, then cut all of them together
    // =============================================================================================
    public static class CleaveWeb extends AwBase {
        /**
         * Filled once on the first call and never refilled, so targets that enter the area later
         * are not affected.
         */
        final List<LivingEntity> caught = new ArrayList<>();
        public CleaveWeb(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        /**
         * Timeline: even calls with `t` below 12 draw telegraph lines (t = 0, 2 … 10); every third
         * call from 12 to 33 deals a burst (8 bursts: 12, 15 … 33); t = 36 deals the final cleave
         * and ends the task.
         */
        @Override boolean run() {
            if (t == 0) {
                caught.addAll(targets(player.m_20182_(), 24f + 2f * power, 8));
                // With no targets, the task sends the no-target message and ends on its first
                // call, before any sound or effect.
                if (caught.isEmpty()) { tell("message.dorlelia.no_target"); return true; }
                sound(player.m_20182_(), SoundEvents.f_215762_, 5, 1.4f);
            }
            for (LivingEntity e : caught) {
                // Entities whose `m_6084_()` check fails are skipped, while the rest of the list
                // keeps being processed.
                if (!e.m_6084_()) continue;
                Vec3 m = mid(e);
                // The stun is reapplied on every call, so each caught target stays held until the
                // final cleave.
                stun(e, 4);
                if (t < 12 && t % 2 == 0) { // telegraph: slash lines crossing through each target
                    for (int i = 0; i < 3; i++) {
                        // Picks a random point 4 blocks from the target's middle, with the
                        // vertical part of the random direction scaled by 0.6 before normalising.
                        Vec3 a = m.m_82549_(new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_().m_82490_(4));
                        // The beam runs from `a` to the point mirrored through `m`, so each line
                        // is 8 blocks long and centred on the target; its lifetime `30 - t` makes
                        // every telegraph line expire near the same moment.
                        MeshFx.beam(lv, 0, a, m.m_82549_(m.m_82546_(a)), 0.05f, 30 - t, 0xFFFF2030, 0);
                    }
                }
                if (t >= 12 && t % 3 == 0 && t < 36) { // dismantle + cleave bursts
                    // Bonus damage is 4% of the value read from the target and capped at 40; for
                    // example, 500 gives 20, and 1000 or more gives 40.
                    hit(e, 8f + 5f * power + Math.min(40f, e.m_21233_() * 0.04f));
                    SukunaTasks.cuts(this, m, 2.2f + e.m_20206_() * 0.3f, 4);
                    for (int i = 0; i < 10; i++) {
                        // Ten random points are placed below the target's middle, dropping further
                        // for taller targets and scattered about 2.2 blocks sideways.
                        Vec3 c = m.m_82520_(r.m_188583_() * 2.2, -e.m_20206_() * 0.5 - 0.5 - r.m_188500_() * 1.5, r.m_188583_() * 2.2);
                        // About a quarter of these points throw the block upward; the others erase
                        // it.
                        if (r.m_188501_() < 0.25f) {
                            throwBlock(BlockPos.m_274446_(c), new Vec3(r.m_188583_() * 0.25, 0.6, r.m_188583_() * 0.25)); // occasional debris throw
                        } else {
                            erase(BlockPos.m_274446_(c));
                        }
                    }
                    sound(m, SoundEvents.f_12317_, 2, 1.0f + r.m_188501_());
                }
                if (t == 36) { // final cleave
                    // The final cleave's bonus is 12% of the same target value, capped at 120, so
                    // the cap is reached from 1000 upward.
                    hit(e, 30f + 15f * power + Math.min(120f, e.m_21233_() * 0.12f));
                    impact(m, 3.5f + power * 0.4f, 2, 0xFFE0102A, false);
                    SukunaTasks.cuts(this, m, 3.5f, 8);
                }
            }
            return t >= 36;
        }
    }

    // =============================================================================================
    // 3. Black Flash × N — Flash Chain
    // =============================================================================================
    public static class FlashChain extends AwBase {
        /**
         * Filled once on the first call; the order of this list sets the order of the chain.
         */
        final List<LivingEntity> list = new ArrayList<>();
        /**
         * Each target owns a slot of `per` ticks: a teleport at offset 0 and the strike at offset
         * 3.
         */
        int per = 7;
        public FlashChain(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        /**
         * With `per` = 7, target 0 is reached at t = 0 and struck at 3, target 1 at 7 and 10, and
         * so on; with 6 targets the task ends at t = 42.
         */
        @Override boolean run() {
            player.f_19789_ = 0; // no fall damage from teleports
            if (t == 0) {
                list.addAll(targets(player.m_20182_(), 30, 6));
                if (list.isEmpty()) { tell("message.dorlelia.no_target"); return true; }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 3, false, false));
            }
            // Integer division maps the tick to the target whose slot it is in; for example, t =
            // 15 gives idx 2.
            int idx = t / per;
            // Ends once every slot has passed, including the case where the list held fewer
            // targets than slots used.
            if (idx >= list.size()) return true;
            LivingEntity e = list.get(idx);
            // Jumps `t` to the last tick of this slot, for example 20 when idx is 2, so once `t`
            // moves on the next call starts the following target's teleport.
            if (!e.m_6084_()) { t = (idx + 1) * per - 1; return false; }

            if (t % per == 0) { // teleport next to the target, on the caster's side
                // Horizontal unit direction from the caster to the target; the vertical part is
                // zeroed before normalising.
                Vec3 away = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                // Places the caster 2.2 blocks from the target's middle, back toward where the
                // caster stood.
                Vec3 dest = mid(e).m_82549_(away.m_82490_(-2.2));
                MeshFx.beam(lv, 0, player.m_20182_().m_82520_(0, 1, 0), dest, 0.3f, 5, 0xFF0A0004, 1);
                // The height is one block below the destination but never below the coordinate
                // read from the target, which keeps the caster from ending below the target.
                player.m_6021_(dest.f_82479_, Math.max(dest.f_82480_ - 1.0, e.m_20186_()), dest.f_82481_);
                player.m_20256_(Vec3.f_82478_); // freeze in the air for the hit
                player.f_19864_ = true;
            }
            if (t % per == 3) { // BLACK FLASH
                Vec3 m = mid(e);
                // The strike radius grows along the chain; at power 1 it is 3.8 for the first
                // target and 7.0 for the fifth.
                float rad = 3.5f + idx * 0.8f + power * 0.3f;
                // Damage ramps by 25% per position in the chain; at power 1 the first hit deals 38
                // × 2.5 = 95 and the fourth deals 38 × 1.75 × 2.5 = 166.25.
                hit(e, (24f + 14f * power) * (1f + idx * 0.25f) * 2.5f);
                knock(e, e.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(2.4).m_82520_(0, 1, 0));
                MeshFx.toon(lv, m, rad, 18, 2);
                MeshFx.shock(lv, m, 0.5f, rad * 3, 10, 0xFF0A0004);
                MeshFx.shock(lv, m, 0.3f, rad * 2, 8, 0xFFE0102A);
                // Later targets get more bolts: 8 for the first and 18 for the sixth.
                for (int i = 0; i < 8 + idx * 2; i++) { // bolts radiating from the hit
                    Vec3 d = new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_();
                    MeshFx.bolt(lv, m, m.m_82549_(d.m_82490_(rad + r.m_188500_() * rad)), 0.15f, 5, i % 3 == 0 ? 0xFFE0102A : 0xFF0A0004);
                }
                hitAll(m, rad, 12f + 8f * power, 1.2, 0.5);
                Gfx.flash(lv, m, rad * 1.5, 0xFF1020); // deep crimson
                Big.shakeAll(lv, m, 60, 6f + idx, 12);
                if (player instanceof Player pl)
                    pl.m_5661_(Component.m_237115_("shout.dorlelia.black_flash_hit")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
                // The pitch drops by 0.04 per target, so each strike in the chain sounds lower.
                sound(m, SoundEvents.f_12089_, 5, 0.7f - idx * 0.04f);
                sound(m, SoundEvents.f_11668_, 3, 0.5f);
            }
            return false;
        }
    }

    // =============================================================================================
    // 4. Arrow Rain
    // =============================================================================================
    public static class ArrowRain extends AwBase {
        /**
         * Timeline: calls 0 to 17 draw the arrow, 18 to 33 make it rise, 34 splits it into 12
         * shots, and the task ends once every shot is spent.
         */
        static final int DRAW = 18, RISE = 16, COUNT = 12;
        Model.Arrow big;
        Vec3 apex;
        final List<SukunaTasks.Shot> shots = new ArrayList<>();
        /**
         * Saved on the first call so that targeting after the split centres on where the caster
         * started, not where they are now.
         */
        Vec3 origin;

        public ArrowRain(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            budget = 5000;
            // Recomputed on every call, so the drawn and rising arrow follows the caster as they
            // move.
            Vec3 mouth = eye().m_82492_(0, 0.3, 0);
            if (t == 0) { big = fx(new Model.Arrow(lv)); origin = player.m_20182_(); sound(mouth, SoundEvents.f_11874_, 5, 0.5f); }
            if (t < DRAW) { // draw the big arrow in front of the caster
                // Draw progress runs from 0 up to 17/18 and never reaches 1 inside this branch.
                float q = t / (float) DRAW;
                // Mostly upward with a slight lean toward the caster's horizontal facing.
                Vec3 d = new Vec3(0, 1, 0).m_82549_(flat().m_82490_(0.25)).m_82541_();
                big.at(mouth.m_82546_(d.m_82490_(2.0f * q)), mouth.m_82549_(d.m_82490_(4.0)), 1.0 + 0.3 * power, q, flat(), 1);
                Fx.send(lv, ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 8, 1, 1, 1, 0.05);
                return false;
            }
            int u = t - DRAW;
            Vec3 d = new Vec3(0, 1, 0).m_82549_(flat().m_82490_(0.25)).m_82541_();
            if (u < RISE) { // arrow climbs high above the caster
                // The arrow climbs 4 blocks per call from 6 blocks out, reaching 66 on the last
                // rise call (u = 15).
                Vec3 c = mouth.m_82549_(d.m_82490_(6 + u * 4));
                big.at(c.m_82546_(d.m_82490_(8)), c, 1.0 + 0.3 * power, 0, flat(), 1);
                if (u == 0) { sound(mouth, SoundEvents.f_11705_, 8, 0.4f); sound(mouth, SoundEvents.f_11847_, 6, 0.4f); }
                // `apex` is kept from the last rise call, because the split call needs it.
                apex = c;
                return false;
            }
            if (u == RISE) {
                big.at(apex, apex, 0, UP, 0);
                MeshFx.toon(lv, apex, 6, 22, 0);
                Gfx.flash(lv, apex, 14, 0xFFB050);
                sound(apex, SoundEvents.f_11913_, 10, 0.6f);
                // split into COUNT arrows aimed at nearby targets, or at random ground points if there are none
                List<LivingEntity> foes = targets(origin, 40, COUNT);
                // Arrows are dealt out to targets in turn; with 5 targets, the first two each get
                // three arrows and the other three get two.
                for (int i = 0; i < COUNT; i++) {
                    Vec3 aim;
                    if (!foes.isEmpty()) {
                        LivingEntity pick = foes.get(i % foes.size());
                        aim = mid(pick).m_82520_(r.m_188583_() * 2, 0, r.m_188583_() * 2); // scatter around the target
                    } else {
                        // Without targets, each arrow aims at a ground point in a random
                        // direction, at a radius of 8 plus a random multiple of 26 from `origin`.
                        double a = r.m_188500_() * Math.PI * 2, rr = 8 + r.m_188500_() * 26;
                        aim = ground(origin.f_82479_ + Math.cos(a) * rr, origin.f_82481_ + Math.sin(a) * rr, origin.f_82480_);
                    }
                    // Aims closer than 6 blocks to the caster are pushed 8 blocks forward so that
                    // arrows do not land on the caster.
                    if (aim.m_82554_(player.m_20182_()) < 6) aim = aim.m_82549_(flat().m_82490_(8));
                    SukunaTasks.Shot arrow = new SukunaTasks.Shot(this, apex.m_82520_(r.m_188583_() * 3, 0, r.m_188583_() * 3),
                            aim.m_82546_(apex).m_82541_().m_82490_(3.4), 0.55 + 0.15 * power);
                    shots.add(arrow);
                }
            }
            // Dead shots are left in the list but skipped; only live ones are stepped, and only
            // their impacts burst.
            boolean alive = false;
            for (SukunaTasks.Shot s : shots) {
                if (s.alive) { alive = true;
                    Vec3 hit = s.step(this, 40);
                    if (hit != null) SukunaTasks.flameBurst(this, hit, 3.5f + power * 0.5f, 22f + 12f * power, true);
                }
            }
            // The `u > RISE` guard keeps the task running through the split call itself, even if
            // every shot ended on its first step.
            return !alive && u > RISE;
        }
    }

    // =============================================================================================
    // 5. Cleavers — cleaver orbit, then homing launch
    // =============================================================================================
    public static class Cleavers extends AwBase {
        /**
         * Number of cleavers, each drawn at its own index in the `blades` model.
         */
        static final int COUNT = 12;
        Model.Cleaver blades;
        /**
         * Entries are added in launch order, so the list position equals the blade index and the
         * orbit loop can test `i >= flying.size()`.
         */
        final List<Object[]> flying = new ArrayList<>(); // [index, Homer]
        /**
         * The same set is passed to every homing step, so all blades share it across calls.
         */
        final Set<UUID> claimed = new HashSet<>();
        public Cleavers(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // Orbit centre sits 1.5 blocks above the caster's height and 1.5 blocks behind the
            // caster's facing.
            Vec3 base = player.m_20182_().m_82520_(0, player.m_20206_() + 1.5, 0).m_82546_(flat().m_82490_(1.5));
            if (t == 0) { blades = fx(new Model.Cleaver(lv)); sound(base, SoundEvents.f_215772_, 4, 1.2f); MeshFx.aura(lv, player, 40, 0xFFE0102A); }
            // The radius grows by 0.35 per call from 0.5 and stops at 5.5, which it first reaches
            // at t = 15.
            double spread = Math.min(5.5, 0.5 + t * 0.35); // orbit radius grows over time
            for (int i = 0; i < COUNT; i++) {
                // Works only because launches happen in index order; an already launched blade is
                // never drawn on the orbit again.
                if (i >= flying.size()) { // not yet launched: still orbiting
                    double a = i * Math.PI * 2 / COUNT + t * 0.05;
                    Vec3 c = base.m_82549_(side().m_82490_(Math.cos(a) * spread)).m_82520_(0, Math.sin(a) * spread, 0);
                    Vec3 d = c.m_82546_(base).m_82541_();
                    // Blade `i` launches on call 18 + 2i, so blade 0 goes at 18 and blade 11 at
                    // 40, each starting where it sat on the orbit and heading outward from the
                    // centre.
                    if (t >= 18 + i * 2) { // launch staggered
                        flying.add(new Object[]{i, new AwBase.Homer(c, d.m_82490_(0.6), 2.2, 0.22)});
                        sound(c, SoundEvents.f_12520_, 2, 0.6f);
                    } else blades.at(i, c, c.m_82549_(d.m_82490_(2.6)), 0.9, flat(), 1);
                }
            }
            // Forces the task to continue until t = 42, past the last launch, even before any
            // blade is flying; after that, only live homers keep it running.
            boolean alive = t < 42;
            for (Object[] o : flying) {
                AwBase.Homer H = (AwBase.Homer) o[1];
                if (!H.alive) continue; alive = true;
                Vec3 hitPoint = H.step(1.8, 45, claimed, 2);
                Vec3 dd = H.vel.m_82541_();
                // The side vector is the horizontal perpendicular of the flight direction, so each
                // blade stays upright while flying.
                blades.at((int) o[0], H.pos.m_82546_(dd.m_82490_(1.2)), H.pos.m_82549_(dd.m_82490_(1.6)), 0.9, new Vec3(-dd.f_82481_, 0, dd.f_82479_).m_82541_(), 1);
                if (hitPoint != null) {
                    blades.at((int) o[0], hitPoint, hitPoint, 0, UP, 0); // blade absorbed at impact
                    SukunaTasks.cuts(this, hitPoint, 3, 5);
                    hitAll(hitPoint, 3.5 + power * 0.4, 22f + 12f * power, 0.8, 0.4);
                    // The sheet starts 3 blocks behind the impact along the flight direction and
                    // spans 6 blocks, so it runs through the hit point.
                    SukunaTasks.cutSheet(this, hitPoint.m_82546_(dd.m_82490_(3)), dd, SukunaTasks.sheetUp(dd, r.m_188500_() - 0.5), 0, 6, 4, 0.6, 0.1f);
                    sound(hitPoint, SoundEvents.f_12313_, 3, 0.7f);
                }
            }
            return !alive;
        }
    }

    // =============================================================================================
    // 6. Malevolent Shrine — world cut + arrow release (finale)
    // =============================================================================================
    public static class ShrineWorldCut extends AwBase implements GojoTasks.SureHit {
        /**
         * Phases by call: opening 0 to 43, active 44 to 173, world cut 174 to 201, then the finale
         * counted from 202.
         */
        static final int OPEN = 44, ACTIVE = 130, CUT = 28, FINALE = 60;
        Vec3 center, back, axisA, axisB;
        double reach, size, yaw;
        Model.Shrine shrine; Model.Planet moon; Model.Cleaver orbit; Model.Arrow drawn;
        SukunaTasks.Shot shot;
        /**
         * Id for the domain dome, so the dome has its own id apart from effects created with id 0.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);
        /**
         * Shared by both cut axes, so a target lying on both lines takes the heavy cut only once.
         */
        final Set<UUID> cutOnce = new HashSet<>();

        public ShrineWorldCut(ServerLevel lv, LivingEntity owner, float p) { super(lv, owner, p); }
        @Override boolean persistent() { return true; }

        /**
         * Each phase returns early, so only one phase's logic runs per call, apart from the shrine
         * and cleaver display that spans the first three phases.
         */
        @Override boolean run() {
            budget = 6000;
            player.f_19789_ = 0;
            if (t == 0) {
                // At power 1, reach is 130 and shrine size is 96.
                center = player.m_20182_(); reach = 120 + 10 * power; size = 88 + 8 * power;
                // The shrine ground point is `size` × 0.62 behind the start, which is 59.52 blocks
                // at size 96.
                Vec3 f = flat(); yaw = Math.atan2(f.f_82479_, f.f_82481_); back = center.m_82546_(f.m_82490_(size * 0.62));
                // Adding and subtracting the perpendicular of the facing gives two horizontal axes
                // 45 degrees to either side of forward and at right angles to each other; facing
                // (0, 0, 1) gives (-1, 0, 1) and (1, 0, 1), both normalised.
                axisA = new Vec3(f.f_82479_ - f.f_82481_, 0, f.f_82481_ + f.f_82479_).m_82541_();
                axisB = new Vec3(f.f_82479_ + f.f_82481_, 0, f.f_82481_ - f.f_82479_).m_82541_();
                shrine = fx(new Model.Shrine(lv)); moon = fx(new Model.Planet(lv, 19)); orbit = fx(new Model.Cleaver(lv));
                Big.announce(lv, "message.dorlelia.aw_world_cutting_shrine", ChatFormatting.DARK_RED);
                lv.m_8606_(0, 2400, true, true); // thunderstorm
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 302, 4, false, false));
                sound(center, SoundEvents.f_215781_, 16, 0.4f);
                sound(center, SoundEvents.f_11700_, 16, 0.25f);
                // The dome lives for 202 ticks, exactly through the opening, active and cut
                // phases.
                MeshFx.dome(lv, id, center, (float) reach, OPEN + ACTIVE + CUT, 0xFF8A0010, 1);
                MeshFx.shock(lv, center.m_82520_(0, 0.5, 0), 1, (float) reach * 1.5f, 30, 0xFFE0102A);
                for (int i = 0; i < 4; i++) MeshFx.ring(lv, center.m_82520_(0, 0.3 + i * 0.6, 0), UP, 1 + i, (float) reach * (1 + i * 0.08f), 0.2f, 30 + i * 4, i == 1 ? 0xFFFFF0F0 : 0xFFE0102A);
                Gfx.flash(lv, center.m_82520_(0, 2, 0), 40, 0xFF1020);
                Big.shakeAll(lv, center, 320, 16, 50);
            }
            // ---- the shrine rises behind the caster and stays until the world cut ends ----
            Vec3 g = ground(back.f_82479_, back.f_82481_, back.f_82480_);
            // The shrine and the orbiting cleavers are refreshed until call 202, the first finale
            // call, and the shrine is redrawn only on even calls.
            if (t <= OPEN + ACTIVE + CUT) {
                // Rise progress for the shrine goes from 0 to 1 over the opening phase and then
                // stays at 1.
                double q = Math.min(1, t / (double) OPEN);
                if (t % 2 == 0) shrine.at(g, size, yaw, q, 2);
                if (t % 10 == 0) moon.at(center.m_82520_(0, 140, 0).m_82546_(flat().m_82490_(60)), 22 + 22 * q, t * 0.002, 0, 10);
                if (t < OPEN && t % 4 == 0) {
                    Big.shakeAll(lv, g, 360, 5 + 8f * (float) q, 6);
                    sound(g, SoundEvents.f_215780_, 16, 0.3f);
                }
                for (int i = 0; i < 6; i++) { // six cleavers circle the caster
                    double a = t * 0.12 + i * Math.PI / 3;
                    Vec3 n = player.m_20182_().m_82520_(Math.cos(a) * 3.2, 1.4 + Math.sin(t * 0.1 + i) * 0.4, Math.sin(a) * 3.2);
                    Vec3 tg = new Vec3(-Math.sin(a), 0, Math.cos(a));
                    orbit.at(i, n, n.m_82549_(tg.m_82490_(2.2)).m_82520_(0, 0.8, 0), 0.8, UP, 1);
                }
            } else if (t == OPEN + ACTIVE + CUT + 1) { for (int i = 0; i < 6; i++) orbit.at(i, center, center, 0, UP, 0); shrine.at(g, size, yaw, 0.01, 12); }
            if (t < OPEN) {
                // ground cracks spread across the domain
                for (int i = 0; i < 3; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * reach;
                    Vec3 c = ground(center.f_82479_ + Math.cos(a) * rr, center.f_82481_ + Math.sin(a) * rr, center.f_82480_).m_82520_(0, 0.3, 0);
                    // Each crack's lifetime is `202 - t`, so cracks made at different times all
                    // expire together when the cut ends.
                    MeshFx.crack(lv, c, UP, 8 + r.m_188501_() * 6, OPEN + ACTIVE + CUT - t, 0xFFFF2030);
                }
                Big.shakeAll(lv, center, 300, 3, 4);
                return false;
            }
            int a = t - OPEN;
            if (a < ACTIVE) {
                // active phase: random slashes all over the domain and periodic damage to everything inside
                for (int i = 0; i < 16; i++) {
                    // Taking the square root of the random value pushes radii outward, so points
                    // spread more evenly over the disk's area instead of clustering near the
                    // centre.
                    double ang = r.m_188500_() * Math.PI * 2, rr = 3 + Math.sqrt(r.m_188500_()) * reach;
                    Vec3 c = ground(center.f_82479_ + Math.cos(ang) * rr, center.f_82481_ + Math.sin(ang) * rr, center.f_82480_).m_82520_(0, 0.5 + r.m_188500_() * 12, 0);
                    MeshFx.slash(lv, c, new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(),
                            new Vec3(r.m_188583_(), 0, r.m_188583_()).m_82541_(), 4 + r.m_188501_() * 7, r.m_188503_(3) == 0 ? 4 : 3, 6);
                }
                for (int i = 0; i < 20; i++) { // ground-level cuts, away from the caster and the shrine
                    double ang = r.m_188500_() * Math.PI * 2, rr = 7 + Math.sqrt(r.m_188500_()) * (reach - 7);
                    Vec3 c = ground(center.f_82479_ + Math.cos(ang) * rr, center.f_82481_ + Math.sin(ang) * rr, center.f_82480_);
                    // Skips points within 7 blocks of the caster or within half the shrine size of
                    // its base (48 blocks at size 96).
                    if (c.m_82554_(player.m_20182_()) < 7 || c.m_82554_(g) < size * 0.5) continue;
                    double turn = r.m_188500_() * Math.PI;
                    Vec3 dd = new Vec3(Math.cos(turn), 0, Math.sin(turn));
                    SukunaTasks.cutSheet(this, c.m_82520_(0, 0.5, 0).m_82546_(dd.m_82490_(5)), dd, SukunaTasks.sheetUp(dd, (r.m_188500_() - 0.5) * 1.2),
                            0, 8 + r.m_188500_() * 12, 4 + r.m_188500_() * 5, 0.6, 0.1f);
                }
                // The light hit fires on a = 0, 3 … 129, which is 44 times across the phase.
                if (a % 3 == 0) for (LivingEntity e : foes(center, reach)) {
                    hit(e, 5f + 3f * power); e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
                    SukunaTasks.cuts(this, mid(e), 1.6f, 2);
                }
                // The heavy hit fires on a = 7, 22 … 127, nine times; its bonus is 5% of the value
                // read from the target, capped at 80.
                if (a % 15 == 7) for (LivingEntity e : foes(center, reach)) { // heavier periodic cut
                    hit(e, 10f + 5f * power + Math.min(80f, e.m_21233_() * 0.05f));
                    SukunaTasks.cuts(this, mid(e), 2.6f, 5);
                }
                if (a % 2 == 0) sound(center.m_82520_(r.m_188583_() * reach * 0.5, 2, r.m_188583_() * reach * 0.5), SoundEvents.f_12317_, 10, 0.7f + r.m_188501_() * 0.8f);
                if (a % 15 == 0) MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, 1, (float) reach, 0.15f, 20, 0xFFE0102A);
                return false;
            }
            int b = a - ACTIVE;
            if (b < CUT) {
                // world cut: two cleaves cross the dome, slicing it into quarters
                double q0 = -reach + 2 * reach * b / CUT;
                double q1 = -reach + 2 * reach * (b + 1) / CUT;
                for (Vec3 ax : new Vec3[]{axisA, axisB}) {
                    SukunaTasks.cutSheet(this, center.m_82520_(0, 16, 0), ax, UP, q0, q1, 50, 2.6, 0.03f);
                    // The search sphere sits at the middle of this call's span, with radius twice
                    // the step plus 6 (about 24.6 at reach 130), so it covers the span.
                    for (LivingEntity e : foes(center.m_82549_(ax.m_82490_((q0 + q1) / 2)).m_82520_(0, 4, 0), reach * 2 / CUT * 2 + 6)) {
                        Vec3 d = e.m_20182_().m_82546_(center);
                        // This is the 2D cross product of the offset with the unit axis, which
                        // gives the signed horizontal distance from the cut line.
                        double perp = d.f_82479_ * -ax.f_82481_ + d.f_82481_ * ax.f_82479_;
                        // Entities farther from the line than 4 blocks plus their width are
                        // skipped.
                        if (Math.abs(perp) > 4 + e.m_20205_()) continue;
                        if (cutOnce.add(e.m_20148_())) { // each target is cut once
                            hit(e, 90f + 40f * power); SukunaTasks.cuts(this, mid(e), 3, 6); knock(e, new Vec3(0, 1.4, 0));
                        }
                    }
                }
                // The beams, flash, shake and sounds run only once, on the first cut call, while
                // the damage sweep runs on all 28.
                if (b == 0) {
                    for (Vec3 ax : new Vec3[]{axisA, axisB}) {
                        MeshFx.beam(lv, 0, center.m_82546_(ax.m_82490_(reach)).m_82520_(0, 1, 0), center.m_82549_(ax.m_82490_(reach)).m_82520_(0, 1, 0), 0.4f, 50, 0xFFFFFFFF, 0);
                        MeshFx.beam(lv, 0, center.m_82546_(ax.m_82490_(reach)).m_82520_(0, 1, 0), center.m_82549_(ax.m_82490_(reach)).m_82520_(0, 1, 0), 2f, 40, 0x80FF1020, 1);
                    }
                    Gfx.flash(lv, center.m_82520_(0, 4, 0), 30, 0xFFFFFF);
                    for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(center) < 90000) Net.shake(sp, 18, 40);
                    sound(center, SoundEvents.f_215771_, 16, 0.8f);
                    sound(center, SoundEvents.f_11983_, 16, 0.3f);
                }
                return false;
            }
            int cc = b - CUT;
            if (cc == 0) { drawn = fx(new Model.Arrow(lv)); sound(player.m_20182_(), SoundEvents.f_11874_, 8, 0.3f); Big.announce(lv, "message.dorlelia.malevolent_shrine_open", ChatFormatting.GOLD); }
            // The target is re-picked on every call, so both the draw and the release aim at the
            // current nearest target; without one, the aim is half the reach ahead and 2 blocks
            // down.
            LivingEntity foe = nearest(center, reach + 20, null);
            Vec3 aimAt = foe != null ? mid(foe) : center.m_82549_(flat().m_82490_(reach * 0.5)).m_82520_(0, -2, 0);
            Vec3 mouth = eye().m_82492_(0, 0.3, 0), dd = aimAt.m_82546_(mouth).m_82541_();
            // `FINALE * 2 / 5` is 24 in integer maths, so the draw lasts calls 0 to 23 of the
            // finale.
            if (cc < FINALE * 2 / 5) { // draw the big arrow toward the aim point
                float q = cc / (FINALE * 2f / 5f);
                drawn.at(mouth.m_82546_(dd.m_82490_(3f * q)), mouth.m_82549_(dd.m_82490_(7)), 1.4 + 0.4 * power, q, UP, 1);
                Fx.send(lv, ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 14, 1.4, 1.4, 1.4, 0.06);
                if (cc % 4 == 0) Big.shakeAll(lv, mouth, 60, 2 + q * 4, 4);
                return false;
            }
            // On call 24 the drawn model is collapsed and the single shot is created; later calls
            // step it, and they rely on this call having happened first.
            if (cc == FINALE * 2 / 5) { drawn.at(mouth, mouth, 0, UP, 0); shot = new SukunaTasks.Shot(this, mouth.m_82549_(dd.m_82490_(3)), dd.m_82490_(3.8), 1.4 + 0.4 * power); sound(mouth, SoundEvents.f_11705_, 12, 0.3f); sound(mouth, SoundEvents.f_11847_, 12, 0.3f); }
            Vec3 hit = shot.step(this, 50);
            if (hit != null) {
                // An impact within 16 blocks of the caster is moved 22 blocks in front of them
                // before the blast is placed.
                Vec3 det = hit.m_82554_(player.m_20182_()) < 16 ? player.m_20182_().m_82549_(flat().m_82490_(22)) : hit;
                ultimate(det.m_82520_(0, 1, 0), 22f + 3f * power, 0, 0xFFFF7A20);
                SukunaTasks.flameBurst(this, det.m_82520_(0, 1, 0), 14f + power, 90f + 40f * power, false);
                MeshFx.dome(lv, 0, det, 70, 50, 0xFFFF6A20, 0);
                return true;
            }
            // If the shot never hits, the task stops itself after call 84 (FINALE + 24).
            return cc > FINALE + 24;
        }
    }

}
