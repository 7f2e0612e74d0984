/*
 * Lets a caster temporarily take over the terrain and creatures around it with effects that depend
 * on the fruit string. `start` plays the opening effects, builds a `Field` and hands it to
 * `QuakeTasks`. Each time `run` is called, the field rewrites surface blocks near the caster, puts
 * back blocks that end up too far away, and every 20 values of t strikes nearby foes with that
 * fruit's effect. Every rewritten block is recorded twice: in the field's own `done` map and in
 * the static per-level `CONVERTED` map. Sharing `CONVERTED` keeps two fields from claiming the
 * same block and lets `onBreak` put back a converted block that gets broken.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Awakenings: temporary terrain takeover. */
public final class Awaken {
    private Awaken() {}
    /**
     * One running takeover, tied to one caster, one fruit and a fixed radius; it works on the
     * `lv`, `player`, `t`, `r` and `power` members inherited from `FTask`.
     */
    public static class Field extends FTask {
        final String fruit;
        final BlockState[] ground;
        final int maxT;
        final int col;
        final double radius;
        /**
         * Maps each block this field rewrote to a pair: the state before, then the state it wrote.
         * `restoreFar` and `restoreAll` consume it.
         */
        final Map<BlockPos, BlockState[]> done = new HashMap<>();
        /**
         * Keeps the top byte at 0x5c and fills the low 24 bits at random; only the "ope" pulse
         * passes it to `MeshFx.dome`.
         */
        final int domeId = 0x5c000000 | (int) (Math.random() * 0xFFFFFF);
        /**
         * Set in `run` at the same moment the field puts back all its blocks.
         */
        public boolean over;

        /**
         * The ground pair and the colour are looked up once here; `ground` stays null for fruits
         * without a ground entry.
         */
        Field(ServerLevel l, LivingEntity pl, String f, float p, double rad, int maxT) {
            super(l, pl, p);
            fruit = f;
            ground = Awaken.ground(f);
            this.maxT = maxT;
            col = Awaken.color(f);
            radius = rad;
        }

        @Override boolean persistent() { return true; }
        /**
         * The caster must pass both checks in the first line. With a positive `maxT` the field
         * lasts while t is below it; with `maxT` at zero or below it lasts while
         * `Transform.active` still reports this fruit.
         */
        boolean on() {
            if (!player.m_6084_() || player.m_213877_()) return false;
            if (maxT > 0) return t < maxT;
            return fruit.equals(Transform.active(player));
        }

        /**
         * Returns true, after putting back every rewritten block and setting `over`, once `on`
         * fails; otherwise it does one step and returns false.
         */
        @Override boolean run() {
            if (!on()) { restoreAll(); over = true; return true; }
            Vec3 c = player.m_20182_();
            if (ground != null) {
                // Tries 70 spots per call while t is below 40 so the ground fills in quickly, then
                // 24 per call.
                spread(c, t < 40 ? 70 : 24);
                // Runs at t values ending in 10 out of 20, so it never shares a step with `pulse`,
                // which runs at multiples of 20.
                if (t % 20 == 10) restoreFar(c);
            }
            if (t % 20 == 0 && t > 0) pulse(c);
            ambient(c);
            return false;
        }

        /**
         * Scans nine blocks down, from y0+1 to y0-7, for a spot that has open space above it.
         * Returns null if no spot qualifies within that span.
         */
        BlockPos surface(int x, int z, int y0) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, y0 + 1, z);
            for (int i = 0; i < 9; i++, m.m_122184_(0, -1, 0)) {
                BlockState s = lv.m_8055_(m);
                if (s.m_60795_()) continue;
                // A block holding the tested fluid stops the scan: it is kept only if that fluid
                // passes the second check and the block above passes the first; otherwise the
                // result is null.
                if (s.m_60819_().m_192917_(Fluids.f_76193_))
                    return s.m_60819_().m_76170_() && lv.m_8055_(m.m_7494_()).m_60795_() ? m.m_7949_() : null;
                // States passing this second test are also scanned through. For the first state
                // passing neither test, the spot is kept only if the block above passes one of the
                // two tests.
                if (s.m_247087_()) continue;
                BlockState up = lv.m_8055_(m.m_7494_());
                return up.m_60795_() || up.m_247087_() ? m.m_7949_() : null;
            }
            return null;
        }

        /**
         * Each accepted spot is written, recorded in `done` and claimed in the shared per-level
         * map. A spot another field already claimed is skipped.
         */
        void spread(Vec3 c, int n) {
            Map<Long, BlockState> cv = conv(lv);
            for (int i = 0; i < n; i++) {
                // Taking the square root of the uniform draw spreads the samples evenly over the
                // disc's area. For example, with radius 11 a draw of 0.25 lands at distance 5.5.
                double a = r.m_188500_() * Math.PI * 2.0, d = Math.sqrt(r.m_188500_()) * radius;
                BlockPos at = surface((int) Math.floor(c.f_82479_ + Math.cos(a) * d),
                    (int) Math.floor(c.f_82481_ + Math.sin(a) * d), (int) Math.floor(c.f_82480_));
                // The claim check uses the packed position, so a block converted by any field in
                // this level is left alone.
                if (at == null || cv.containsKey(at.m_121878_())) continue;
                BlockState old = lv.m_8055_(at), now;
                // A block holding the fluid can be converted only by "ice" and "magma", each to
                // its own fixed block; every other fruit skips such spots.
                if (old.m_60819_().m_192917_(Fluids.f_76193_) && old.m_60819_().m_76170_()) {
                    if (fruit.equals("ice") || fruit.equals("magma"))
                        now = fruit.equals("ice") ? Blocks.f_50126_.m_49966_() : Blocks.f_50450_.m_49966_();
                    else continue;
                } else if (old.m_60819_().m_76178_() && Fx.breakable(lv, at, old) && old.m_60804_(lv, at)
                    && old.m_60734_() != ground[0].m_60734_() && old.m_60734_() != ground[1].m_60734_()) {
                    // Uses the first ground state when r's float draw is below 0.7 and the second
                    // otherwise. Excluding blocks that already match either state keeps ground
                    // from being converted twice.
                    now = r.m_188501_() < 0.7F ? ground[0] : ground[1];
                } else continue;
                lv.m_7731_(at, now, 18);
                // The old state is saved in both maps, so `restore` and `onBreak` each have what
                // they need.
                done.put(at, new BlockState[]{old, now});
                cv.put(at.m_121878_(), old);
                if (r.m_188503_(6) == 0)
                    Fx.send(lv, Awaken.mote(fruit), at.m_123341_() + 0.5, at.m_123342_() + 1.1,
                        at.m_123343_() + 0.5, 2, 0.3, 0.1, 0.3, 0.02);
            }
        }

        /**
         * Puts back blocks whose horizontal distance from the caster reaches radius plus 5. The
         * height is taken from the centre itself, so vertical offset does not count. With radius
         * 11 the squared limit is 256, so blocks 16 or more away are put back.
         */
        void restoreFar(Vec3 c) {
            double lim = (radius + 5) * (radius + 5);
            for (var it = done.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                BlockPos p = e.getKey();
                if (c.m_82531_(p.m_123341_() + 0.5, c.f_82480_, p.m_123343_() + 0.5) < lim) continue;
                Awaken.restore(lv, p, e.getValue()[0], e.getValue()[1]);
                // Removing through the iterator lets entries be dropped while the map is being
                // walked.
                it.remove();
            }
        }

        /**
         * Clears `done` afterwards, so a second call, for example `cleanup` after `run` has
         * already ended the field, does nothing.
         */
        void restoreAll() {
            for (var e : done.entrySet())
                Awaken.restore(lv, e.getKey(), e.getValue()[0], e.getValue()[1]);
            done.clear();
        }

        /**
         * Puts the blocks back before the parent's cleanup.
         */
        @Override void cleanup() { restoreAll(); super.cleanup(); }

        /**
         * The effects are spread across different intervals of t: every 3rd, 4th, 30th and 40th
         * value.
         */
        void ambient(Vec3 c) {
            ParticleOptions m = mote(fruit);
            double h = player.m_20206_();
            if (t % 3 == 0)
                Fx.send(lv, m, c.f_82479_, c.f_82480_ + h * .5, c.f_82481_, 2, .5, h * .35, .5, .03);
            if (t % 4 == 0) {
                double a = r.m_188500_() * Math.PI * 2.0, d = Math.sqrt(r.m_188500_()) * radius;
                Vec3 g = Big.ground(lv, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                Fx.send(lv, m, g.f_82479_, g.f_82480_ + .3, g.f_82481_, 3, .6, .2, .6, .03);
            }
            if (t % 40 == 0) MeshFx.aura(lv, player, 44, col);
            // Keeps the low 24 bits of the colour and forces the top byte to 0x70.
            if (t % 30 == 0) MeshFx.ring(lv, c.m_82520_(0, .15, 0), new Vec3(0, 1, 0),
                (float) radius * .9F, (float) radius * 1.05F, .05F, 30, (col & 0xFFFFFF) | 0x70000000);
        }

        /**
         * Zeroes the entity's `f_19802_` before passing damage to `Big.dmg` and returns its
         * result.
         */
        float hit(LivingEntity e, float d) {
            e.f_19802_ = 0;
            return Big.dmg(this, e, d);
        }

        /**
         * The target list is built once per pulse. Damage grows with power: for example, power 2
         * gives 3 + 2*2 = 7 for the base cases. A fruit with no case here does nothing.
         */
        void pulse(Vec3 c) {
            List<LivingEntity> foes = Awaken.foes(lv, player, c, radius);
            float p = power;
            switch (fruit) {
                case "ice" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                    e.m_146917_(Math.max(e.m_146888_(), 160));
                    Fx.send(lv, ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                        10, .4, .6, .4, .05);
                });
                case "magma" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_20254_(4);
                    Fx.send(lv, ParticleTypes.f_123756_, e.m_20185_(), e.m_20186_() + .2, e.m_20189_(),
                        3, .3, .1, .3, 0);
                });
                case "flame" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_20254_(5);
                    MeshFx.toon(lv, e.m_20182_().m_82520_(0, 1, 0), 1.2F, 14, 0);
                });
                case "dark", "kage" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    // The offset from the foe to the centre, with its vertical part dropped;
                    // "dark" adds a push of 0.6 along it once its `m_82556_` exceeds 1.
                    Vec3 pull = c.m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                    if (fruit.equals("dark") && pull.m_82556_() > 1) {
                        e.m_20256_(e.m_20184_().m_82549_(pull.m_82541_().m_82490_(.6)));
                        e.f_19864_ = true;
                    }
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                    if (fruit.equals("kage")) e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
                    Fx.send(lv, ParticleTypes.f_123765_, e.m_20185_(), e.m_20186_() + .3, e.m_20189_(),
                        8, .4, .2, .4, .02);
                });
                case "pika" -> {
                    int n = 0;
                    for (LivingEntity e : foes) {
                        // Only the first three foes in list order are struck; the same cap applies
                        // in the "lightning"/"dragon" case.
                        if (n++ >= 3) break;
                        Vec3 t = e.m_20182_().m_82520_(0, 1, 0),
                            from = t.m_82520_(r.m_188583_() * 6, 28, r.m_188583_() * 6);
                        MeshFx.beam(lv, 0, from, t, .28F, 6, 0xFFFFF04D, 0);
                        Gfx.flash(lv, t, 2.5, 0xFFF4A0);
                        hit(e, 7 + 4 * p);
                    }
                }
                case "lightning", "dragon" -> {
                    int n = 0;
                    for (LivingEntity e : foes) {
                        if (n++ >= 3) break;
                        Gfx.bolt(lv, e.m_20182_(), 40, fruit.equals("dragon") ? 0xBFF4FF : 0xD8F4FF);
                        hit(e, 8 + 5 * p);
                        lv.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                            SoundEvents.f_12089_, SoundSource.PLAYERS, 2, 1.2F);
                    }
                }
                case "quake" -> {
                    MeshFx.shock(lv, c.m_82520_(0, .2, 0), 1, (float) radius, 12, 0xC8E8F6FF);
                    Big.shakeAll(lv, c, radius * 2, 1.5F, 8);
                    for (LivingEntity e : foes) {
                        // Foes failing `m_20096_` are skipped, and the same test gates the "nika"
                        // case.
                        if (!e.m_20096_()) continue;
                        hit(e, 6 + 4 * p);
                        e.m_20256_(e.m_20184_().m_82520_(0, .7, 0));
                        e.f_19864_ = true;
                        MeshFx.crack(lv, e.m_20182_().m_82520_(0, .5, 0), new Vec3(0, 1, 0),
                            1.6F, 10, 0xFFBFE6FF);
                    }
                    // The sound plays only when at least one foe was in range, even if every foe
                    // failed the test above.
                    if (!foes.isEmpty())
                        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                            SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, .6F);
                }
                case "nika" -> foes.forEach(e -> {
                    if (!e.m_20096_()) return;
                    hit(e, 3 + 2 * p);
                    e.m_20256_(e.m_20184_().m_82520_(0, 1, 0));
                    e.f_19864_ = true;
                    MeshFx.toon(lv, e.m_20182_(), 1.1F, 12, 4);
                });
                case "zushi" -> foes.forEach(e -> {
                    hit(e, 5 + 3 * p);
                    e.m_20256_(e.m_20184_().m_82542_(.3, 0, .3).m_82520_(0, -1.2, 0));
                    e.f_19864_ = true;
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                    MeshFx.ring(lv, e.m_20182_().m_82520_(0, .1, 0), new Vec3(0, 1, 0),
                        .3F, 2.2F, .3F, 8, 0xE08A6BFF);
                });
                case "ito" -> foes.forEach(e -> {
                    hit(e, 4 + 2 * p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
                    for (int i = 0; i < 3; i++) {
                        double a = r.m_188500_() * Math.PI * 2;
                        Vec3 g = Big.ground(lv, e.m_20185_() + Math.cos(a) * 3, e.m_20189_() + Math.sin(a) * 3, e.m_20186_());
                        MeshFx.beam(lv, 0, g, e.m_20182_().m_82520_(0, 1, 0), .05F, 18, 0xFFFFC8E8, 1);
                    }
                });
                case "ope" -> {
                    MeshFx.dome(lv, domeId, c, (float) radius, 26, 0x5066E0FF, 0);
                    if (!foes.isEmpty()) {
                        // The empty check keeps the bound passed to r positive; exactly one random
                        // foe is struck per pulse.
                        LivingEntity e = foes.get(r.m_188503_(foes.size()));
                        hit(e, 8 + 5 * p);
                        Vec3 at = e.m_20182_().m_82520_(0, 1, 0);
                        MeshFx.slash(lv, at, new Vec3(r.m_188583_(), 1, r.m_188583_()).m_82541_(), new Vec3(1, 0, 0), 1.8F, 0, 8);
                        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5F, 1.4F);
                    }
                }
                case "nikyu" -> foes.forEach(e -> {
                    hit(e, 4 + 2 * p);
                    Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                    // When the foe stands almost exactly at the centre, the offset is too small to
                    // normalise, so a fixed sideways direction is used instead; "buddha" does the
                    // same.
                    Vec3 dir = d.m_82556_() < 1.0E-3 ? new Vec3(1, 0, 0) : d.m_82541_();
                    e.m_20256_(dir.m_82490_(1.5).m_82520_(0, .45, 0));
                    e.f_19864_ = true;
                    MeshFx.ring(lv, e.m_20182_().m_82520_(0, 1, 0), dir, .3F, 1.8F, .35F, 8, 0xF0FFB0D0);
                });
                case "phoenix" -> {
                    player.m_5634_(2);
                    // Besides the caster, applies `m_5634_(2)` to every entry of `m_6907_` within
                    // the radius that is not in the foe list.
                    for (var o : lv.m_6907_())
                        if (o != player && o.m_20238_(c) < radius * radius && !foes.contains(o))
                            o.m_5634_(2);
                    foes.forEach(e -> {
                        hit(e, 3 + 2 * p);
                        Fx.send(lv, ParticleTypes.f_123745_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(),
                            8, .3, .5, .3, .03);
                    });
                    MeshFx.ring(lv, c.m_82520_(0, .2, 0), new Vec3(0, 1, 0),
                        .5F, (float) radius, .15F, 14, 0xC03FA9FF);
                }
                case "buddha" -> {
                    MeshFx.shock(lv, c.m_82520_(0, .3, 0), 1, (float) radius, 14, 0xE0FFD24D);
                    foes.forEach(e -> {
                        hit(e, 6 + 3 * p);
                        Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                        e.m_20256_((d.m_82556_() < 1.0E-3 ? new Vec3(1, 0, 0) : d.m_82541_()).m_82490_(1.2).m_82520_(0, .4, 0));
                        e.f_19864_ = true;
                    });
                }
                case "suna" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                    Fx.send(lv, Big.col(0xE3C07A, 3), e.m_20185_(), e.m_20186_() + .5, e.m_20189_(),
                        6, .4, .3, .4, .02);
                });
                case "doku" -> foes.forEach(e -> {
                    hit(e, 2 + p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
                    Fx.send(lv, Big.col(0xB040FF, 3.5F), e.m_20185_(), e.m_20186_() + .4, e.m_20189_(),
                        6, .6, .2, .6, .01);
                });
                case "soru" -> {
                    int n = 0;
                    for (LivingEntity e : foes) {
                        hit(e, 3 + 2 * p);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0));
                        MeshFx.beam(lv, 0, e.m_20182_().m_82520_(0, 1, 0), c.m_82520_(0, 1, 0), .08F, 10, 0xFFFF9CC6, 1);
                        // The caster gets `m_5634_(1)` once for each of the first six foes at
                        // most.
                        if (n++ < 6) player.m_5634_(1);
                    }
                }
                case "raki" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    LuckTasks.curse(lv, e, 60);
                    Fx.send(lv, ParticleTypes.f_123767_, e.m_20185_(), e.m_20186_() + .3, e.m_20189_(),
                        4, .3, .2, .3, .05);
                });
                case "crystal" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
                    Fx.send(lv, ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + .3, e.m_20189_(),
                        4, .3, .2, .3, .02);
                    if (r.m_188503_(4) == 0)
                        MeshFx.ring(lv, e.m_20182_().m_82520_(0, .2, 0), new Vec3(0, 1, 0),
                            .2F, 1.4F, .1F, 8, 0xFFD8C8FF);
                });
                case "mochi" -> foes.forEach(e -> {
                    hit(e, 3 + 2 * p);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4));
                    if (r.m_188503_(3) == 0) {
                        e.m_20256_(e.m_20184_().m_82520_(0, .8, 0));
                        e.f_19864_ = true;
                        MeshFx.toon(lv, e.m_20182_(), 1.3F, 14, 4);
                        Gfx.hit(lv, e.m_20182_().m_82520_(0, .5, 0), 0xF2E6D0);
                    }
                });
                default -> {}
            }
        }
    }

    /**
     * Keyed by level, then by packed block position, holding each converted block's original
     * state. It is shared by every field and emptied only through `restore` and `onBreak`.
     */
    static final Map<ResourceKey<Level>, Map<Long, BlockState>> CONVERTED = new HashMap<>();

    /**
     * Gives the fruit's position in `Fruits.FRUITS`, or -1 if it is not there; `isFruit` depends
     * on this.
     */
    public static int index(String f) {
        return Arrays.asList(Fruits.FRUITS).indexOf(f);
    }

    /** Fruits that take a visible transformation form on the player. */
    public static boolean hasForm(String f) {
        return f.equals("dragon") || f.equals("phoenix") || f.equals("nika") || f.equals("buddha");
    }
    public static boolean isFruit(String f) { return index(f) >= 0; }
    /**
     * Falls back to opaque white when `Fruits.get` has no entry.
     */
    static int color(String fruit) {
        var d = Fruits.get(fruit);
        return d == null ? 0xFFFFFFFF : d.color();
    }

    /**
     * Creates the level's map on first use, so callers never see null.
     */
    static Map<Long, BlockState> conv(ServerLevel lv) {
        return CONVERTED.computeIfAbsent(lv.m_46472_(), k -> new HashMap<>());
    }

    /** Two ground block states per fruit; null = no ground conversion. */
    static BlockState[] ground(String f) {
        // Fruits without a case here ("lightning", "dragon", "nika", "ope", "nikyu" and unknown
        // strings) get null, which turns off `spread` and `restoreFar` in `run`.
        return switch (f) {
            case "ice" -> new BlockState[]{Blocks.f_50127_.m_49966_(), Blocks.f_50354_.m_49966_()};
            case "quake" -> new BlockState[]{Blocks.f_152551_.m_49966_(), Blocks.f_152595_.m_49966_()};
            case "magma" -> new BlockState[]{Blocks.f_50450_.m_49966_(), Blocks.f_50730_.m_49966_()};
            case "dark" -> new BlockState[]{Blocks.f_50505_.m_49966_(), Blocks.f_50723_.m_49966_()};
            case "kage" -> new BlockState[]{Blocks.f_50505_.m_49966_(), Blocks.f_50302_.m_49966_()};
            case "suna" ->
                new BlockState[]{Blocks.f_50062_.m_49966_(), Blocks.f_50471_.m_49966_()};
            case "flame" -> new BlockState[]{Blocks.f_50134_.m_49966_(), Blocks.f_50730_.m_49966_()};
            case "pika" -> new BlockState[]{Blocks.f_50472_.m_49966_(), Blocks.f_50141_.m_49966_()};
            case "phoenix" -> new BlockState[]{Blocks.f_50136_.m_49966_(), Blocks.f_50136_.m_49966_()};
            case "crystal" -> new BlockState[]{Blocks.f_152490_.m_49966_(), Blocks.f_152497_.m_49966_()};
            case "zushi" -> new BlockState[]{Blocks.f_152597_.m_49966_(), Blocks.f_50224_.m_49966_()};
            case "ito" -> new BlockState[]{Blocks.f_50041_.m_49966_(), Blocks.f_50100_.m_49966_()};
            case "doku" -> new BlockState[]{Blocks.f_50500_.m_49966_(), Blocks.f_50289_.m_49966_()};
            case "soru" -> new BlockState[]{Blocks.f_50496_.m_49966_(), Blocks.f_50293_.m_49966_()};
            case "mochi" -> new BlockState[]{Blocks.f_50542_.m_49966_(), Blocks.f_50287_.m_49966_()};
            case "raki" -> new BlockState[]{Blocks.f_50074_.m_49966_(), Blocks.f_50107_.m_49966_()};
            case "buddha" -> new BlockState[]{Blocks.f_50291_.m_49966_(), Blocks.f_50494_.m_49966_()};
            default -> null;
        };
    }

    /**
     * Unlisted fruits get a colour particle built from the low 24 bits of their colour.
     */
    static ParticleOptions mote(String f) {
        return switch (f) {
            case "ice" -> ParticleTypes.f_175821_;
            case "magma" -> ParticleTypes.f_123756_;
            case "flame" -> ParticleTypes.f_123744_;
            case "phoenix" -> ParticleTypes.f_123745_;
            case "dark", "kage" -> ParticleTypes.f_123765_;
            case "lightning", "dragon" -> ParticleTypes.f_175830_;
            case "pika", "buddha" -> ParticleTypes.f_123810_;
            case "nika", "mochi" -> ParticleTypes.f_123796_;
            case "quake" -> Fx.CRACK;
            case "zushi" -> ParticleTypes.f_123789_;
            case "soru" -> ParticleTypes.f_123746_;
            case "ope" -> ParticleTypes.f_175827_;
            case "crystal" -> ParticleTypes.f_123810_;
            case "raki" -> ParticleTypes.f_123748_;
            default -> Big.col(color(f) & 0xFFFFFF, 2F);
        };
    }

    /**
     * The claim is always released, but the old state is written back only if the block still
     * holds the state the field wrote. A block that was broken and reset by `onBreak`, or changed
     * otherwise, is left as it is.
     */
    static void restore(ServerLevel lv, BlockPos p, BlockState old, BlockState now) {
        conv(lv).remove(p.m_121878_());
        if (lv.m_8055_(p) == now) lv.m_7731_(p, old, 18);
    }

    /** Puts back the original state of a converted block that is broken; true if it was converted. */
    public static boolean onBreak(ServerLevel lv, BlockPos p) {
        // Removing the claim here means a later `restore` of the same spot finds the block no
        // longer equal to the written state and does not overwrite it.
        BlockState old = conv(lv).remove(p.m_121878_());
        if (old == null) return false;
        lv.m_7731_(p, old, 3);
        return true;
    }

    /**
     * The radius is fixed at this point and is not changed while the field runs.
     */
    public static Field start(ServerLevel lv, LivingEntity pl, String fruit, float p, int maxT) {
        Vec3 c = pl.m_20182_();
        int col = color(fruit);
        // Player casters get radius 11; any other caster gets 14.
        double rad = pl instanceof Player ? 11 : 14;
        MeshFx.shock(lv, c.m_82520_(0, .3, 0), .5F, (float) rad * 1.6F, 22, col);
        // Three stacked rings, each 0.5 higher and wider than the one before. With rad 11, the
        // outer edges are 12.1, 14.85 and 17.6.
        for (int i = 0; i < 3; i++)
            MeshFx.ring(lv, c.m_82520_(0, .2 + i * .5, 0), new Vec3(0, 1, 0),
                .5F + i, (float) rad * (1.1F + i * .25F), .18F, 14 + i * 4, col);
        MeshFx.aura(lv, pl, 60, col);
        Gfx.flash(lv, c.m_82520_(0, 1, 0), 8, col & 0xFFFFFF);
        Big.shakeAll(lv, c, 70, 4, 24);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 5, .5F);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 3, 1.4F);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 2, .6F);
        // The field is registered only after all opening effects have been sent.
        Field f = new Field(lv, pl, fruit, p, rad, maxT);
        QuakeTasks.add(f);
        return f;
    }

    /** Living entities within the radius that the caster may hit. */
    static List<LivingEntity> foes(ServerLevel lv, LivingEntity pl, Vec3 c, double r) {
        // Entities are gathered from a box that extends r sideways and 6 up and down from the
        // centre, then filtered by horizontal distance only. For example, with r 11, an entity 10
        // blocks east and 5 blocks up is kept.
        List<LivingEntity> out = new ArrayList<>();
        // A non-player caster targets players and any entity with an owner from `Shadows.ownerOf`.
        // A player caster targets `Enemy` entities. Entities linked to the caster through the four
        // direct relations pass either way.
        boolean ptarget = !(pl instanceof Player);
        for (Entity e : lv.m_45933_(pl, new AABB(c, c).m_82377_(r, 6, r)))
            if (e instanceof LivingEntity le && le.m_6084_() && !Haki.mine(pl, le)
                && e.m_20182_().m_82531_(c.f_82479_, e.m_20186_(), c.f_82481_) <= r * r
                && !(e instanceof Player pp && (pp.m_7500_() || pp.m_5833_()))
                && ((le == pl.m_21188_() || le == pl.m_21214_()
                || pl instanceof Mob m && le == m.m_5448_() || le instanceof Mob m2 && m2.m_5448_() == pl)
                || (ptarget ? e instanceof Player || Shadows.ownerOf(e) != null
                : e instanceof Enemy)))
                out.add(le);
        // Returns a new list each call, so callers such as `pulse` may hold onto it.
        return out;
    }
}
