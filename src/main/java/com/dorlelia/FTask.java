package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Task base shared by abilities, with helpers for particles, damage and block changes. */
public abstract class FTask extends QuakeTasks.Task {

    final List<BlockPos> lavaPlaced = new ArrayList<>();
    final List<BlockPos> firePlaced = new ArrayList<>();

    FTask(ServerLevel lv, LivingEntity player, float power) { super(lv, player, power); }

    /** Every model an ability spawns; removed when the task ends. */
    final List<Model> fxModels = new ArrayList<>();
    <K extends Model.Kit> K fx(K kit) { fxModels.add(kit.model()); return kit; }

    static ParticleOptions dust(float r, float g, float b, float size) {
        return new DustParticleOptions(new Vector3f(r, g, b), size);
    }

    /** Particle burst helper. */
    void p(ParticleOptions particle, Vec3 pos, int count, double spread, double speed) {
        Fx.send(lv, particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, spread, spread, spread, speed);
    }

    void sphere(Vec3 c, double radius, int count, ParticleOptions particle) {
        for (int i = 0; i < count; i++) {
            // An even height in [-1, 1] with an even angle gives an even spread over the sphere
            // surface; s is the ring radius at that height.
            double y = r.m_188500_() * 2 - 1;
            double a = r.m_188500_() * Math.PI * 2;
            double s = Math.sqrt(1 - y * y);
            Fx.send(lv, particle, c.f_82479_ + s * Math.cos(a) * radius, c.f_82480_ + y * radius,
                    c.f_82481_ + s * Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Volumetric ball (uniform in the 3D ball, not only the shell). */
    void ball(Vec3 c, double radius, int count, ParticleOptions particle, double speed) {
        for (int i = 0; i < count; i++) {
            double y = r.m_188500_() * 2 - 1;
            double a = r.m_188500_() * Math.PI * 2;
            double s = Math.sqrt(1 - y * y);
            // Cube root of an even draw spreads points evenly through the volume, since volume
            // grows with d cubed; half the particles land within about 0.79 of the radius.
            double d = Math.cbrt(r.m_188500_()) * radius;
            Fx.send(lv, particle, c.f_82479_ + s * Math.cos(a) * d, c.f_82480_ + y * d,
                    c.f_82481_ + s * Math.sin(a) * d, 1, 0, 0, 0, speed);
        }
    }

    /** Line between two points: a mesh beam when jitter is small and the line not tiny,
     *  otherwise a row of jittered particles. */
    void line(Vec3 a, Vec3 b, double step, ParticleOptions particle, double jitter) {
        if (jitter < 0.6 && a.m_82557_(b) > 0.25) {
            float size = particle instanceof DustParticleOptions dust ? dust.m_175813_() : 2.0F;
            int color = Anime.color(particle);
            // Width 0.03 minimum; dust size 2 with no jitter gives 0.07.
            MeshFx.beam(lv, 0, a, b, (float) Math.max(0.03, size * 0.035 + jitter * 0.3), 3, 0xFF000000 | color, 1);
            return;
        }
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // Guards the division below when both ends coincide.
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1 / len);
        for (double t = 0; t <= len; t += step) {
            Vec3 c = a.m_82549_(dir.m_82490_(t));
            Fx.send(lv, particle, c.f_82479_ + (r.m_188500_() - .5) * jitter,
                    c.f_82480_ + (r.m_188500_() - .5) * jitter,
                    c.f_82481_ + (r.m_188500_() - .5) * jitter, 1, 0, 0, 0, 0);
        }
    }

    /** Jagged arc between two points (electricity). */
    void arc(Vec3 a, Vec3 b, ParticleOptions particle) {
        if (particle instanceof DustParticleOptions dust) {
            Vector3f rgb = dust.m_252837_();
            // Components are expected in [0, 1] because they are scaled by 255 below; (1, 0.5, 0)
            // packs to 0xFFFF7F00.
            if (rgb.x + rgb.y + rgb.z > 0.45f) {
                // Bright dust is drawn as a mesh bolt in its own colour.
                MeshFx.bolt(lv, a, b, (float) (0.10 + a.m_82554_(b) * 0.004), 5,
                        0xFF000000 | ((int) (rgb.x * 255) << 16) | ((int) (rgb.y * 255) << 8) | (int) (rgb.z * 255));
                return;
            }
            if (rgb.x + rgb.y + rgb.z < 0.2f) {
                // Black scorch: dark heavy bolt.
                MeshFx.bolt(lv, a, b, (float) (0.12 + a.m_82554_(b) * 0.004), 5, 0xFF0A0004);
                return;
            }
        }
        Vec3 from = a;
        // One segment per two blocks, at least 3; a 10-block arc gets 5 segments.
        int seg = Math.max(3, (int) (a.m_82554_(b) / 2));
        for (int i = 1; i <= seg; i++) {
            Vec3 c = a.m_82549_(b.m_82546_(a).m_82490_((double) i / seg));
            // The last point is not jittered, so the arc always ends exactly at b.
            if (i < seg) c = c.m_82520_((r.m_188500_() - .5) * 1.6, (r.m_188500_() - .5) * 1.6, (r.m_188500_() - .5) * 1.6);
            line(from, c, 0.35, particle, 0.05);
            from = c;
        }
    }

    /** Top of the actual solid-looking ground under (x,z), for grounding FX. */
    int surface(double x, double z, double y) {
        // Math.floor rather than a cast so negative coordinates round down: -0.5 becomes -1, not
        // 0.
        return Fx.surfaceY(lv, (int) Math.floor(x), (int) Math.floor(z), (int) Math.floor(y));
    }

    /** Lightning on the ground under (x,z) with thunder; unless safe, it also
     *  damages and ignites nearby entities and lights a fire where it lands. */
    void bolt(double x, double z, double y, boolean safe) {
        // Placed one block above the surface so effects sit on top of the ground.
        Vec3 at = new Vec3(x, surface(x, z, y) + 1, z);
        Gfx.bolt(lv, at, 45.0, 0xD8F4FF);
        MeshFx.ring(lv, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 0.3f, 3.5f, 0.30f, 8, 0xFFBFEFFF);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.WEATHER,
                5f, 0.8f + r.m_188501_() * 0.2f);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.WEATHER, 2f, 0.6f);
        // Safe bolts stop after sound and visuals.
        if (safe) return;
        for (Entity e : lv.m_45933_(player, new AABB(at, at).m_82377_(3, 6, 3))) {
            if (e instanceof LivingEntity le) {
                le.m_6469_(lv.m_269111_().m_269548_(), 5f);
                le.m_20254_(8);
            }
        }
        BlockPos pos = BlockPos.m_274446_(at);
        // Fire only goes in an empty spot and only when the game rule check passes.
        if (lv.m_8055_(pos).m_60795_() && lv.m_46469_().m_46207_(GameRules.f_46131_)) {
            lv.m_46597_(pos, BaseFireBlock.m_49245_(lv, pos));
        }
    }

    /** Radial launch: everything nearer to {@code c} gets thrown harder outward. */
    void blast(Vec3 c, double radius, float dmg, double horizontal, double vertical, int fireTicks) {
        for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(radius))) {
            Vec3 dv = e.m_20182_().m_82546_(c);
            double d = dv.m_82553_();
            if (d > radius) continue;
            if (e instanceof LivingEntity le) le.m_6469_(src(), dmg);
            if (fireTicks > 0) e.m_20254_(fireTicks);
            // Near the centre the offset is too short to give a direction, so the entity is thrown
            // straight up.
            Vec3 out = d < 0.1 ? new Vec3(0, 1, 0) : dv.m_82541_();
            // Push scales from 1.0 at the centre to 0.4 at the edge; radius 4 and d 2 give 0.7.
            double power = 0.4 + 0.6 * (1.0 - d / radius);
            e.m_5997_(out.f_82479_ * horizontal * power, vertical * power, out.f_82481_ * horizontal * power);
            e.f_19864_ = true;
        }
    }

    /** Damage + push targets inside a sphere; returns how many were hit. */
    int hit(Vec3 c, double radius, float dmg, Vec3 velocity, int fireTicks) {
        int hits = 0;
        for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(radius))) {
            // Distance is taken from the entity's mid-height with half a block of slack; the box
            // query is a cube, so this trims it to a sphere.
            if (e.m_20182_().m_82520_(0, e.m_20206_() / 2.0F, 0).m_82554_(c) > radius + 0.5) continue;
            if (e instanceof LivingEntity le) le.m_6469_(src(), dmg);
            if (fireTicks > 0) e.m_20254_(fireTicks);
            e.m_5997_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
            e.f_19864_ = true;
            hits++;
        }
        return hits;
    }

    /** Carve a spherical shell around {@code c}: with {@code throwState} set, the
     *  outermost layer is converted to it; other blocks within [inner, outer] are
     *  flung outward with chance {@code keep}, or removed. */
    void carve(Vec3 c, double outer, double inner, float keep, double throwSpeed, BlockState throwState) {
        int reach = (int) Math.ceil(outer);
        BlockPos o = BlockPos.m_274446_(c);
        for (int x = -reach; x <= reach; x++)
            for (int y = -reach; y <= reach; y++)
                for (int z = -reach; z <= reach; z++) {
                    double d = Math.sqrt(x * x + y * y + z * z);
                    if (d > outer || d < inner) continue;
                    BlockPos p = o.m_7918_(x, y, z);
                    // Outer layer is about one block thick; conversion stops once budget is spent,
                    // leaving those blocks in place.
                    if (throwState != null && d > outer - 1.1) {
                        // Outer shell: convert into the given material.
                        BlockState s = lv.m_8055_(p);
                        if (!s.m_60795_() && Fx.breakable(lv, p, s) && budget > 0) {
                            lv.m_7731_(p, throwState, 2);
                            budget--;
                        }
                    } else if (r.m_188501_() < keep) {
                        // A surviving block gets flung outward; erased if it can't be thrown.
                        Vec3 dir = new Vec3(x, Math.max(0.5, y + 1), z).m_82541_()
                                .m_82490_(throwSpeed * (0.6 + r.m_188500_() * 0.6))
                                .m_82520_(0, 0.4, 0);
                        if (!throwBlock(p, dir)) erase(p);
                    } else {
                        erase(p);
                    }
                }
    }

    /** Launch a falling block from an empty spot; null once the per-tick debris
     *  cap is reached or if the spot is occupied. */
    FallingBlockEntity launch(Vec3 at, BlockState state, Vec3 velocity, boolean damage) {
        // Counter is shared by all tasks and capped at 90 launches per tick.
        if (Fx.debrisThisTick >= 90) return null;
        BlockPos p = BlockPos.m_274446_(at);
        if (!lv.m_8055_(p).m_60795_()) return null;
        FallingBlockEntity fb = FallingBlockEntity.m_201971_(lv, p, state);
        fb.f_31943_ = false; // no item spam from big explosions
        fb.m_20256_(velocity);
        fb.f_19864_ = true;
        if (damage) fb.m_149656_(2f, 30);
        Fx.debrisThisTick++;
        return fb;
    }

    // ---------- block placement tracked for cleanup ----------

    void lava(BlockPos p) {
        BlockState s = lv.m_8055_(p);
        if (budget > 0 && (s.m_60795_() || s.m_247087_() || Fx.breakable(lv, p, s))
                && !s.m_60713_(Blocks.f_50752_)) {
            // Lava costs 2 from budget, twice a fire block.
            lv.m_7731_(p, Blocks.f_49991_.m_49966_(), 3);
            lavaPlaced.add(p.m_7949_());
            budget -= 2;
        }
    }

    void fire(BlockPos p) {
        if (budget <= 0) return;
        if (lv.m_8055_(p).m_247087_()
                && lv.m_8055_(p.m_7495_()).m_60783_(lv, p.m_7495_(), Direction.UP)) {
            lv.m_7731_(p, Blocks.f_50083_.m_49966_(), 3);
            firePlaced.add(p.m_7949_());
            budget--;
        }
    }

    void fireAt(double x, double z, double y) {
        int surface = surface(x, z, y);
        fire(new BlockPos((int) Math.floor(x), surface + 1, (int) Math.floor(z)));
    }

    void sound(Vec3 at, Holder<SoundEvent> sound, float volume, float pitch) {
        sound(at, sound.m_203334_(), volume, pitch);
    }

    @Override void cleanup() {
        // Models collected by fx are removed and forgotten so a second cleanup does nothing.
        for (Model m : fxModels) m.remove();
        fxModels.clear();
        if (!lavaPlaced.isEmpty()) {
            // The list is copied because lavaPlaced is cleared just below, so the Cooler keeps its
            // own positions.
            Cooler cooler = new Cooler(lv, player, new ArrayList<>(lavaPlaced), 200); // 10s
            // While stopping, cooling happens at once instead of being queued.
            if (QuakeTasks.stopping) cooler.cool(); else QuakeTasks.add(cooler);
            lavaPlaced.clear();
        }
    }

    /** Outlives its ability: turns the lava it placed into solid blocks after a
     *  delay, and right away if the server is stopping. */
    public static class Cooler extends QuakeTasks.Task {
        final List<BlockPos> list;
        final int delay;

        Cooler(ServerLevel lv, LivingEntity player, List<BlockPos> list, int delay) {
            super(lv, player, 0);
            this.list = list;
            this.delay = delay;
        }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // Finishes once t reaches delay, cooling all listed positions in that call.
            if (t >= delay) { cool(); return true; }
            return false;
        }

        void cool() {
            for (BlockPos p : list) {
                // Only positions still holding lava are changed, so blocks replaced since are
                // kept.
                if (lv.m_8055_(p).m_60713_(Blocks.f_49991_))
                    lv.m_7731_(p, (p.m_123341_() + p.m_123343_()) % 3 == 0 ? Blocks.f_50137_.m_49966_()
                            : Blocks.f_50450_.m_49966_(), 3);
            }
        }

        /**
         * Cools on shutdown so no lava is left behind when the task cannot run to its delay.
         */
        @Override void cleanup() { if (QuakeTasks.stopping) cool(); }
    }
}
