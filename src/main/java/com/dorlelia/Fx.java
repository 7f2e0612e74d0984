package com.dorlelia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared effect and world helpers on top of Anime and MeshFx: particle rings,
 * camera shake, force blasts, debris and targeting.
 */
public final class Fx {

    private Fx() {}

    //----------------------------------------------------------------- preset colors

    /** Large white dust. */
    public static final net.minecraft.core.particles.ParticleOptions WHITE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0F, 1.0F, 1.0F), 4.0F);

    /** Pale blue dust. */
    public static final net.minecraft.core.particles.ParticleOptions PALE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.85F, 0.95F, 1.0F), 2.5F);

    /**
     * A ring in the plane facing {@code normal}. Radii above 0.3 become a
     * MeshFx ring in the dust's color; smaller ones fall back to a ring of
     * {@code count} dust particles.
     */
    public static void dustRing(ServerLevel level, Vec3 center, Vec3 normal, double radius, int count, ParticleOptions dust) {
        if (radius > 0.3) {
            // Dark colors get a slightly lower alpha than bright ones.
            int col = Anime.color(dust);
            // Sums the three color channels. 0x202020 sums to 96, under 120, so it counts as dark
            // and gets alpha 0xE6; brighter colors get 0xF0.
            int dark = ((col >> 16 & 255) + (col >> 8 & 255) + (col & 255)) < 120 ? 1 : 0;
            // The ring band runs from 0.88 to 1.08 of the radius, so radius 5 gives a band from
            // 4.4 to 5.4.
            MeshFx.ring(level, center, normal, (float) (radius * 0.88), (float) (radius * 1.08), 0.22F, 5, (dark != 0 ? 0xE6000000 : 0xF0000000) | col);
            return;
        }
        // The helper axis becomes x when the normal is nearly vertical, so it is never close to
        // parallel with the normal.
        Vec3 tangent = normal.m_82537_(Math.abs(normal.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 bi = normal.m_82537_(tangent).m_82541_();

        // A count of 0 skips the loop, so the division by count never runs.
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Vec3 point = center.m_82549_(tangent.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(bi.m_82490_(Math.sin(angle) * radius));
            send(level, dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    // -------------------------------------------------------------------- shake

    /**
     * Shakes the camera of every player within {@code radius}, weaker with
     * distance down to 30% at the edge.
     */
    public static void shake(ServerLevel level, Vec3 center, double radius, float strength, int ticks) {
        for (ServerPlayer player : level.m_6907_()) {
            double dist = player.m_20182_().m_82554_(center);
            if (dist > radius) continue;
            // Full strength at the center and 30% at the edge; radius 10 at distance 5 gives 0.65
            // times strength.
            float power = (float) (strength * (1.0 - 0.7 * dist / radius));
            Net.shake(player, power, ticks);
        }
    }

    // ------------------------------------------------------------------ particles

    /** Particles scattered over a sphere of {@code radius} around {@code center}. */
    public static void bubble(ServerLevel level, Vec3 center, double radius, int density) {
        // Larger spheres get three randomly tilted MeshFx rings and fewer particles.
        RandomSource random = level.f_46441_;
        if (radius > 0.2) {
            for (int i = 0; i < 3; i++) {
                Vec3 axis = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
                MeshFx.ring(level, center, axis, (float) radius * 0.95F, (float) radius * 1.05F, 0.18F, 4, 0xE6E8F6FF);
            }
            // Once the rings are drawn, particles are capped at 6.
            density = Math.min(density, 6);
        }
        for (int i = 0; i < density; i++) {
            // Uniform directions on the unit sphere, scaled to hit `radius`.
            double y = random.m_188500_() * 2 - 1;
            double t = random.m_188500_() * Math.PI * 2;
            // This is the horizontal radius at that height, so the direction below has length 1.
            double r = Math.sqrt(1 - y * y);
            Vec3 dir = new Vec3(r * Math.cos(t), y, r * Math.sin(t));
            Vec3 point = center.m_82549_(dir.m_82490_(radius));

            // Every third particle is pale dust.
            var particle = i % 3 == 0 ? PALE : net.minecraft.core.particles.ParticleTypes.f_123810_;
            // Indices 0, 3, 6 and so on use PALE; the rest use the plain particle type.
            send(level, particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    public static final ParticleOptions CRACK = new BlockParticleOption(ParticleTypes.f_123794_,
            Blocks.f_50147_.m_49966_());

    /**
     * Sends a particle through Anime when it takes it, otherwise as a forced
     * vanilla particle packet to players within 256 blocks.
     * {@code Fx.send(level, ParticleTypes.FLAME, x, y, z, count, dx, dy, dz, speed)}
     */
    public static <T extends net.minecraft.core.particles.ParticleOptions> void send(
            ServerLevel level, T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // When Anime takes the particle, the vanilla packets are skipped, so players never get it
        // twice.
        if (Anime.send(level, null, type, x, y, z, count, dx, dy, dz, speed)) return;
        for (ServerPlayer watcher : level.m_6907_()) {
            // The bound is 256 squared (65536), so the left side is a squared distance.
            if (watcher.m_20275_(x, y, z) < 256 * 256) {
                level.m_8624_(watcher, type, true, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }

    /** A particle ring on the horizontal plane. */
    public static void ring(ServerLevel level, Vec3 center, double radius, int segments, net.minecraft.core.particles.ParticleOptions dust) {
        // A segments value of 0 draws nothing.
        for (int i = 0; i < segments; i++) {
            double angle = 2 * Math.PI * i / segments;
            send(level, dust, center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius, 2, 0.1, 0.1, 0.1, 0.05);
        }
    }

    /**
     * A crack in the air: a MeshFx crack, speed lines and a comic burst. The
     * jagged particle streaks below only run when {@code length} is not positive.
     */
    public static void airCrack(ServerLevel level, Vec3 origin, Vec3 direction, double length) {
        MeshFx.crack(level, origin, direction, (float) length * 1.15F, 26, 0xFFBFE6FF);
        MeshFx.speed(level, origin, (float) length * 1.3F, 8, 0xFFE8F6FF);
        Anime.burst(level, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                1, 0, 0, 0, (float) length * 0.45F, 0xE8F6FF, level.f_46441_);
        // Everything below runs only for a length of zero or less.
        if (length > 0) return;
        Vec3 side = direction.m_82537_(Math.abs(direction.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = direction.m_82537_(side).m_82541_();
        RandomSource rng = level.f_46441_;
        // Seven streaks, each a random walk of eight steps outward.
        for (int streak = 0; streak < 7; streak++) {
            // The seven streaks start 2π/7 apart, each with up to 0.5 rad of random extra turn.
            double spread = 2 * Math.PI * streak / 7 + rng.m_188500_() * 0.5;
            Vec3 spine = origin;
            double a = spread;
            for (int step = 0; step < 8; step++) {
                // Each step turns the heading by up to ±0.45 rad.
                a += (rng.m_188500_() - 0.5) * 0.9;
                // Eight steps of length/8 reach the full length only if the streak runs straight;
                // turns make it end closer.
                spine = spine.m_82549_(side.m_82490_(Math.cos(a) * length / 8))
                        .m_82549_(up.m_82490_(Math.sin(a) * length / 8));
                send(level, CRACK, spine.f_82479_, spine.f_82480_, spine.f_82481_, 3, 0.02, 0.02, 0.02, 0);
                send(level, net.minecraft.core.particles.ParticleTypes.f_123810_, spine.f_82479_, spine.f_82480_, spine.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        send(level, net.minecraft.core.particles.ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0, 0, 0, 0);
    }

    /** Whether effects may break or move this block: not air, no block entity,
     *  not unbreakable, and not the one explicitly excluded block. */
    public static boolean breakable(ServerLevel level, BlockPos pos, BlockState state) {
        // A hardness below 0 marks an unbreakable block, so those are rejected along with air,
        // block entities and the one named block.
        return !state.m_60795_() && !state.m_155947_()
                && state.m_60800_(level, pos) >= 0 && !state.m_60713_(net.minecraft.world.level.block.Blocks.f_50752_);
    }

    /** Falling blocks spawned this tick, capped at DEBRIS_CAP. */
    public static int debrisThisTick = 0;

    public static final int DEBRIS_CAP = 90;

    /** Turns a breakable, fluid-free block into a falling block entity with the given
     *  velocity. Returns whether it did. */
    public static boolean debris(ServerLevel level, BlockPos seat, Vec3 momentum) {
        // The cap is checked before reading the world. Once 90 falling blocks exist this tick,
        // every call returns false.
        if (debrisThisTick >= DEBRIS_CAP) return false;
        BlockState carried = level.m_8055_(seat);
        // Blocks holding any fluid are refused, so waterlogged blocks stay put.
        if (!breakable(level, seat, carried) || !carried.m_60819_().m_76178_()) return false;
        FallingBlockEntity debris = FallingBlockEntity.m_201971_(level, seat, carried);
        debris.f_31943_ = false;
        // The counter only counts blocks that were actually turned into debris.
        debrisThisTick++;
        debris.m_20256_(momentum);
        debris.f_19864_ = true;
        return true;
    }

    /** Replaces a breakable block with air, without drops. Returns whether it cleared. */
    public static boolean erase(ServerLevel level, BlockPos seat) {
        BlockState carried = level.m_8055_(seat);
        // Besides the breakable rule, one more block type is never erased.
        if (!breakable(level, seat, carried) || carried.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)) return false;
        // Only flag 2 is passed, so clients get the change but neighbor updates are not triggered.
        level.m_7731_(seat, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 2);
        return true;
    }

    /** The top solid block at x/z, or {@code fallback - 1} when that is more than
     *  24 blocks away from {@code fallback}. */
    public static int surfaceY(ServerLevel level, int x, int z, int fallback) {
        // The heightmap gives the first y above the surface, so minus one is the top block itself.
        int ground = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        // With fallback 64 and ground 100, the gap of 36 exceeds 24, so the result is 63.
        return Math.abs(ground - fallback) <= 24 ? ground : fallback - 1;
    }

    /** An explosion with the vanilla blast plus toon visuals and sound. */
    public static void explode(ServerLevel level, net.minecraft.world.entity.Entity source, double x, double y, double z,
            float power, boolean fire, net.minecraft.world.level.Level.ExplosionInteraction mode) {
        net.minecraft.world.level.GameRules rules = level.m_46469_();
        // MOB explosions only destroy blocks when the game rule allows it.
        net.minecraft.world.level.Explosion.BlockInteraction destroyType = switch (mode) {
            case NONE -> net.minecraft.world.level.Explosion.BlockInteraction.KEEP;
            case MOB -> rules.m_46207_(net.minecraft.world.level.GameRules.f_46132_)
                    ? net.minecraft.world.level.Explosion.BlockInteraction.DESTROY
                    : net.minecraft.world.level.Explosion.BlockInteraction.KEEP;
            default -> net.minecraft.world.level.Explosion.BlockInteraction.DESTROY;
        };
        net.minecraft.world.level.Explosion boom = new net.minecraft.world.level.Explosion(
                level, source, x, y, z, power, fire, destroyType);
        // Lets other mods cancel the explosion.
        if (net.minecraftforge.event.ForgeEventFactory.onExplosionStart(level, boom)) return;
        boom.m_46061_();
        boom.m_46075_(false);
        for (var entry : boom.m_46078_().entrySet()) {
            // The blast has already added each player's push to its motion; marking it sends that motion on.
            entry.getKey().f_19864_ = true;
        }
        // Toon balloon + comic burst at ground zero.
        MeshFx.toon(level, new Vec3(x, y, z), power * 1.1F, 28, 0);
        Anime.burst(level, x, y, z, 1, 0, 0, 0, power * 0.45F, 0xFFF0C0, level.f_46441_);
        // Pitch is 0.7 times a value in (0.8, 1.2), so it lands between 0.56 and 0.84.
        level.m_6263_(null, x, y, z, net.minecraft.sounds.SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.BLOCKS, 4.0F,
                (1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2F) * 0.7F);
    }

    /** Damages every entity within {@code radius} and knocks it away from the center,
     *  harder the closer it stands. */
    public static void blast(ServerLevel level, LivingEntity source, Vec3 center, double radius,
            float damage, double outward, double upward) {
        // The query box is a cube, so its corners reach past radius; the distance check below
        // trims it to a sphere.
        for (Entity entity : level.m_45933_(source, new AABB(center, center).m_82400_(radius))) {
            Vec3 away = entity.m_20182_().m_82546_(center);
            double dist = away.m_82553_();
            if (dist > radius) continue;
            if (entity instanceof LivingEntity hurt) {
                hurt.m_6469_(source instanceof Player sp
                        ? level.m_269111_().m_269075_(sp)
                        : level.m_269111_().m_269333_(source), damage);
            }
            // Entities within 0.1 of the center are pushed straight up instead of along a
            // near-zero vector.
            Vec3 dir = dist < 0.1 ? new Vec3(0, 1, 0) : away.m_82541_();
            // Knockback scales from 1.0 at the center to 0.4 at the edge; at half radius it is
            // 0.7.
            double falloff = 0.4 + 0.6 * (1.0 - dist / radius);
            // The upward push ignores direction and only follows the falloff.
            entity.m_5997_(dir.f_82479_ * outward * falloff, upward * falloff, dir.f_82481_ * outward * falloff);
            entity.f_19864_ = true;
        }
    }

    /** Damages every entity near {@code center} and gives each the same impulse. */
    public static void push(ServerLevel level, LivingEntity source, Vec3 center, double radius, float damage, Vec3 impulse) {
        for (Entity entity : level.m_45933_(source, new AABB(center, center).m_82400_(radius))) {
            // This allows one block of slack beyond radius, but only for entities the radius box
            // already returned.
            if (entity.m_20182_().m_82554_(center) > radius + 1) continue;
            if (entity instanceof LivingEntity hurt) {
                hurt.m_6469_(source instanceof Player sp
                        ? level.m_269111_().m_269075_(sp)
                        : level.m_269111_().m_269333_(source), damage);
            }
            // Every entity gets the same impulse regardless of where it stands.
            entity.m_5997_(impulse.f_82479_, impulse.f_82480_, impulse.f_82481_);
            entity.f_19864_ = true;
        }
    }

    // ------------------------------------------------------------------- targets

    /** The aim point within {@code reach}, placed on top of the ground below it. */
    public static Vec3 target(ServerLevel level, LivingEntity caster, double reach) {
        Vec3 eye = caster.m_146892_();
        Vec3 far = eye.m_82549_(caster.m_20154_().m_82490_(reach));
        // Fluids are ignored, so the ray passes through water and lava.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, far, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, caster));
        // On a miss, the aim point is the far end of the reach.
        Vec3 aim = hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
        // floor rather than a cast, so -0.5 lands in block -1 and not 0.
        int y = surfaceY(level, (int) Math.floor(aim.f_82479_), (int) Math.floor(aim.f_82481_),
                (int) Math.floor(aim.f_82480_));
        // One above the top block, so the point stands on the surface.
        return new Vec3(aim.f_82479_, y + 1, aim.f_82481_);
    }
}
