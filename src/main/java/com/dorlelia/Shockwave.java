/*
 * Pushes a circular shock front outward from a fixed center by a fixed step on each run call, and
 * reports completion once the radius reaches maxR. Each call works only on the band between the
 * previous radius and the new one: it samples columns around that band, tears out or throws blocks
 * above the surface, heaves or converts the surface block and emits ash and dust. Entities and
 * players inside the band are handled once per wave, tracked by two UUID sets that persist across
 * calls. A progress value that falls toward 0 as the radius grows scales force, damage and
 * destruction, so the wave is strongest early.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shock ripple: an expanding ring of shattered ground, thrown debris, dust/ash bursts,
 *  camera shake and a damaging knockback front. */
public class Shockwave extends FTask {
    /**
     * The three ash shades are cycled by column index and height below; COND colours the rising
     * cloud rings.
     */
    static final ParticleOptions ASH1 = dust(0.32f, 0.30f, 0.30f, 4f);
    static final ParticleOptions ASH2 = dust(0.50f, 0.47f, 0.45f, 4f);
    static final ParticleOptions ASH3 = dust(0.20f, 0.18f, 0.18f, 4f);
    static final ParticleOptions COND = dust(1f, 1f, 1f, 4f);
    final Vec3 center;
    final double startR, maxR;
    final double speed;
    /**
     * Current outer radius; it starts at startR and is set to r1 at the end of each call, so it
     * becomes the next call's inner edge r0.
     */
    double rad;
    /**
     * Set.add returns false for a UUID already present, which skips repeats so each entity is
     * knocked back at most once per wave.
     */
    final Set<UUID> struck = new HashSet<>();
    final Set<UUID> felt = new HashSet<>();

    public Shockwave(ServerLevel level, LivingEntity src, Vec3 center, double startR, double maxR, float power) {
        super(level, src, power);
        this.center = center; this.startR = startR; this.maxR = maxR;
        // With a fixed step of 4 blocks per call, startR 4 and maxR 60 finish after ceil(56 / 4) =
        // 14 calls.
        this.speed = 4.0; this.rad = startR;
    }

    @Override boolean run() {
        // Reset every call; the surface conversion below decrements it, capping how many blocks
        // one call may convert.
        budget = 5000;
        Fx.debrisThisTick = Math.min(Fx.debrisThisTick, -60);
        // r1 is clamped to maxR so the final call lands exactly on maxR. For example, maxR 60 and
        // rad 20 give r1 24 and prog 0.6; the last call gives prog 0.
        double r0 = rad, r1 = Math.min(maxR, rad + speed);
        double prog = 1.0 - r1 / maxR; // 1 at start → 0 at end
        // Columns whose floor lies more than 40 blocks above or below this height are skipped.
        int baseY = (int) Math.floor(center.f_82480_);
        // Runs only on the first call: a burst, a sound and a ring whose step count matches the
        // number of calls the wave takes.
        if (t == 0) {
            Fx.send(lv, ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 8, center.f_82481_, 6, 6, 4, 6, 0.0);
            sound(center, SoundEvents.f_215771_, 16f, 0.2f);
            Gfx.shockRing(lv, center, startR, maxR, (int) Math.ceil((maxR - startR) / speed));
        }
        // rising cumulus that sheds into the spreading front, fading as the wave travels
        if (t < 14) {
            // Five levels at f = 0 to 0.8 stack rings that rise with sin and shrink with cos,
            // forming a dome 1.35 times wider than the front; at f = 0 the ring has radius cr at
            // height 4.
            double cr = r1 * 1.35;
            for (int lev = 0; lev <= 4; lev++) {
                double f = lev / 5.0;
                Fx.dustRing(lv, center.m_82520_(0, 4 + Math.sin(f * Math.PI / 2) * cr * 0.6, 0), new Vec3(0, 1, 0),
                        Math.cos(f * Math.PI / 2) * cr, (int) (cr * 2.2 * Math.cos(f * Math.PI / 2)) + 8, COND);
            }
        }
        // walk the band between previous and current radius
        int rings = (int) (2 * Math.PI * r1 / 1.5);
        // Columns are sampled about 1.5 blocks of circumference apart; at r1 24 that is 100
        // columns.
        for (int i = 0; i < rings; i++) {
            double a = 2 * Math.PI * i / rings + r.m_188500_() * 0.01;
            // A random radius inside the band, so the band is covered gradually across columns
            // rather than along a single circle.
            double dist = r0 + r.m_188500_() * (r1 - r0);
            int x = (int) Math.floor(center.f_82479_ + Math.cos(a) * dist);
            int z = (int) Math.floor(center.f_82481_ + Math.sin(a) * dist);
            // Subtracting 1 from each heightmap value gives the topmost block; top counts leaves
            // and floor does not, so the loop below clears what stands over the ground.
            int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            int floor = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            if (Math.abs(floor - baseY) > 40) continue;
            Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
            // Ranges from 0.8 at the end to 3.0 at prog 1.
            double force = (0.8 + 2.2 * prog); // strongest early
            // tear the column above the surface
            for (int y = top; y > floor; y--) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState s = lv.m_8055_(p);
                if (s.m_60795_()) continue;
                // The chance 0.5 + prog is certain once prog reaches 0.5; whenever a throw reports
                // failure, the block is erased instead.
                if (s.m_204336_(BlockTags.f_13106_) && r.m_188501_() < 0.5f + prog) { // canopies flat out go
                    if (!throwBlock(p, out.m_82490_(force).m_82520_(0, 0.5 + r.m_188500_() * 0.6, 0))) erase(p);
                } else if (!s.m_204336_(BlockTags.f_13035_) && !s.m_247087_()) { // tall stuff falls apart
                    // Only in the early part of the travel (prog above 0.55), only if breakable,
                    // and with a 30% chance; otherwise the block stays.
                    if (prog > 0.55 && Fx.breakable(lv, p, s) && r.m_188501_() < 0.3f)
                        if (!throwBlock(p, out.m_82490_(force).m_82520_(0, 0.5, 0))) erase(p);
                } else if (r.m_188501_() < 0.15f) { // some snap off and fly; the rest vanishes
                    throwBlock(p, out.m_82490_(force * 1.2).m_82520_(0, 0.6, 0));
                } else erase(p);
            }
            // the surface block: heave a chunk up and outward, then shatter what's left in place
            BlockPos sp = new BlockPos(x, floor, z);
            BlockState ss = lv.m_8055_(sp);
            // The chance runs from 0.18 late to 0.63 early; after a throw, sp moves to a
            // neighbouring position and is re-read so the conversion acts on what remains.
            if (r.m_188501_() < 0.18f + 0.45f * prog) {
                if (!throwBlock(sp, out.m_82490_(force).m_82520_(0, 0.7 + r.m_188500_() * 0.8 * (0.5 + prog), 0)))
                    erase(sp);
                sp = sp.m_7495_();
                ss = lv.m_8055_(sp);
            }
            // Because budget-- sits after the block checks, budget is spent only when one of the
            // three blocks matches; the replacement is picked with probability prog.
            if ((ss.m_60713_(Blocks.f_50440_) || ss.m_60713_(Blocks.f_50599_) || ss.m_60713_(Blocks.f_50195_)) && budget-- > 0)
                lv.m_7731_(sp, r.m_188501_() < prog ? Blocks.f_50546_.m_49966_() : Blocks.f_50493_.m_49966_(), 2);
            // Only while prog is above 0.4, with a 4% chance per column.
            if (prog > 0.4 && r.m_188501_() < 0.04f) fire(sp.m_7494_());
            // dust: ash on every second column, block and smoke puffs on every sixth
            if (i % 2 == 0) {
                // Gives 16 at the start and 4 at the end; steps of 2.5 produce 7 puffs at lift 16
                // and 2 at lift 4.
                double lift = 4 + 12 * prog; // long up high early, hugging the ground late
                for (double y = 0; y < lift; y += 2.5)
                    Fx.send(lv, ((i + (int) y) % 3 == 0 ? ASH1 : ((i + (int) y) % 3 == 1 ? ASH2 : ASH3)),
                            x + 0.5, floor + 1 + y, z + 0.5, 2, 1.2, 1.0, 1.2, 0.02);
                if (i % 6 == 0) {
                    // When ss fails the check used earlier to skip blocks, the particle falls back
                    // to a fixed block state.
                    Fx.send(lv, new BlockParticleOption(ParticleTypes.f_123794_, ss.m_60795_() ? Blocks.f_50493_.m_49966_() : ss), x + 0.5, floor + 1.2, z + 0.5, 6, 0.6, 0.4, 0.6, 0.3);
                    Fx.send(lv, ParticleTypes.f_123777_, x + 0.5, floor + 2, z + 0.5, 1, 0.5, 0.5, 0.5, 0.02);
                }
            }
        }
        // the front hits things (once each) and sends them skyward
        List<Entity> hit = lv.m_45933_(player, new AABB(center, center).m_82377_(r1 + 2, 50, r1 + 2));
        // The box extends r1 + 2 horizontally and 50 vertically around the center and excludes
        // player.
        for (Entity e : hit) {
            // Uses the entity's own y, so this is horizontal distance only.
            double d = Math.sqrt(e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_));
            // Only entities from 3 blocks inside the old edge to 1 block past the new one count;
            // struck.add comes last, so only those entities use up their single hit.
            if (d > r1 + 1 || d < r0 - 3 || !struck.add(e.m_20148_())) continue;
            Vec3 out = new Vec3(e.m_20185_() - center.f_82479_, 0, e.m_20189_() - center.f_82481_).m_82541_();
            // Horizontal push runs from 1.5 to 6.5 and lift from 0.8 to 2.2 as prog goes from 0 to
            // 1.
            double force = 1.5 + 5.0 * prog;
            e.m_20334_(out.f_82479_ * force, 0.8 + 1.4 * prog, out.f_82481_ * force);
            e.f_19864_ = true;
            if (e instanceof LivingEntity le)
                le.m_6469_(src(), (float) (6 + 34 * prog * (0.6 + 0.4 * power)));
            if (prog > 0.3) e.m_20254_(5);
        }
        // shake + rumble anyone who feels it
        for (ServerPlayer sp : lv.m_6907_()) {
            double d = Math.sqrt(sp.m_20275_(center.f_82479_, sp.m_20186_(), center.f_82481_));
            // Horizontal distance again; players reached by the front are shaken and get sound
            // once, via felt.
            if (d > r1) continue;
            if (!felt.contains(sp.m_20148_())) {
                felt.add(sp.m_20148_());
                // Strength falls from 22 at the center to 6 at maxR.
                Net.shake(sp, (float) (6 + 16 * Math.max(0, 1 - d / maxR)), 30);
                lv.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 3f, 0.4f);
                lv.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2f, 0.5f);
            }
        }
        // On every second call, one rumble plays at a random point on the current ring.
        if (t % 2 == 0) { // airborne rumble rolling around the ring
            double a = r.m_188500_() * Math.PI * 2;
            sound(center.m_82520_(Math.cos(a) * r1, 0, Math.sin(a) * r1), SoundEvents.f_11913_, 10f, 0.3f + r.m_188501_() * 0.2f);
        }
        rad = r1;
        return rad >= maxR;
    }
}
