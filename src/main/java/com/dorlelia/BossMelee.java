/*
 * Carries out one melee attack of a fruit-using boss against one foe. A Combo picks one of seven
 * attack kinds, and run acts on the current value of t, returning true when the attack ends or
 * either fighter has died. Each call first turns the boss toward the foe and recomputes a flat
 * direction and a reach point in front of it; the kind's branch then hits, launches or moves
 * entities around that point and adds effects. strike, flyingCut and groundShock are the shared
 * hit helpers, each scaling its base damage by power and replacing the victim's motion. hitSet,
 * slashPos, slashDir, landed and cutShown carry state from one call to the next within a single
 * combo.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BossMelee {
    private BossMelee() {}

    /**
     * Kind codes for Combo; run has a case for each of the first six and sends every other value,
     * AIR_SLASH included, to its default branch.
     */
    public static final int RUSH = 0, SWEEP = 1, LAUNCH = 2, BLADE = 3, DASH = 4, POUND = 5, AIR_SLASH = 6;

    /**
     * Maps a kind code to a length; any unlisted code, AIR_SLASH among them, gets 8.
     */
    static int duration(int kind) {
        return switch (kind) {
            case RUSH -> 18;
            case SWEEP -> 9;
            case LAUNCH -> 24;
            case BLADE -> 15;
            case DASH -> 10;
            case POUND -> 30;
            default -> 8;
        };
    }

    public static class Combo extends FTask {
        final FruitUser boss; final LivingEntity foe; final int kind;
        /**
         * UUIDs already hit by the flying cut, so an entity the cut passes over on several calls
         * is damaged at most once per combo.
         */
        final Set<UUID> hitSet = new HashSet<>();
        /**
         * slashPos and slashDir stay null until BLADE or AIR_SLASH sets them; landed lets the
         * LAUNCH, DASH and POUND impacts fire once; cutShown makes the cut's mesh start once.
         */
        Vec3 slashPos, slashDir; boolean landed = false, cutShown = false;

        public Combo(ServerLevel l, FruitUser user, LivingEntity foe, int kind) {
            // The third super argument is 1.4 when the boss is enraged and 1.0 otherwise.
            super(l, user, user.enraged() ? 1.4F : 1.0F);
            this.boss = user; this.foe = foe; this.kind = kind;
        }

        /**
         * Colour index for slash meshes, chosen by the boss's fruit string; "magma" gives 1, and
         * any fruit not listed gives 4.
         */
        int col() {
            return switch (boss.fruit) {
                case "nika","suna","flame","magma","buddha" -> 1;
                case "zushi","ope","ito","nikyu","doku","dark","kage" -> 2;
                case "pika","lightning","phoenix","dragon" -> 0;
                case "soru","shanks" -> 3;
                default -> 4;
            };
        }

        /**
         * Claw colour derived from col(): 1 and 3 become 5, 2 becomes 6, and 0 or 4 become 7.
         */
        int clawCol() {
            return switch (col()) { case 1 -> 5; case 2 -> 6; case 3 -> 5; default -> 7; };
        }

        /**
         * Horizontal unit vector from boss to foe; a squared length under 1e-4 means they stand
         * within 0.01 blocks horizontally, where normalising is not usable, so Big.flat(boss) is
         * used instead.
         */
        Vec3 dirTo() {
            Vec3 toF = foe.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
            return toF.m_82556_() < 1.0E-4 ? Big.flat(boss) : toF.m_82541_();
        }

        /**
         * Aims the boss's eyes at the foe's eyes, then copies the resulting yaw to head and body
         * so the whole model turns.
         */
        void face() {
            boss.m_7618_(EntityAnchorArgument.Anchor.EYES, foe.m_146892_());
            boss.m_5616_(boss.m_146908_()); boss.m_5618_(boss.m_146908_());
        }

        /**
         * Hits living entities other than the boss whose box meets a cube of half-size r around c,
         * skipping any whose mid-height point is farther than r + 0.6 from c, so cube corners
         * don't count; with RUSH's r of 2.3 the cutoff is 2.9. Damage is base times power and kb
         * replaces the target's motion; invuln first zeroes its hurt cooldown so rapid repeats
         * land. Returns how many were hit.
         */
        int strike(Vec3 c, double r, float base, Vec3 kb, boolean invuln) {
            int hits = 0;
            for (Entity hit : lv.m_45933_(boss, new AABB(c, c).m_82400_(r))) {
                if (!(hit instanceof LivingEntity t)) continue;
                if (hit.m_20182_().m_82520_(0, hit.m_20206_() / 2, 0).m_82554_(c) > r + 0.6) continue;
                if (invuln) t.f_19802_ = 0;
                t.m_6469_(src(), base * power);
                t.m_20256_(kb);
                // Marks the target so the motion just set reaches it.
                t.f_19864_ = true;
                Vec3 p = t.m_20182_().m_82520_(0, t.m_20206_() * 0.6, 0);
                Fx.send(lv, ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 8, 0.3, 0.3, 0.3, 0.4);
                Fx.send(lv, boss.aura, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
                Gfx.hit(lv, p, Bosses.info(boss.fruit).egg2());
                hits++;
            }
            return hits;
        }

        void swingArm() {
            // Chooses the hand by the parity of t; RUSH jabs at t 0, 3, 6, 9, 12 thus switch arms
            // each time.
            boss.m_21011_(t % 2 == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        }

        @Override boolean run() {
            // Ends at once if either side has died.
            if (!boss.m_6084_() || !foe.m_6084_()) return true;
            face();
            Vec3 me = boss.m_20182_(), dir = dirTo();
            // Reach point: 1.3 above the boss's feet and 1.8 along dir.
            Vec3 c = me.m_82520_(0, 1.3, 0).m_82549_(dir.m_82490_(1.8));     // arm's reach
            switch (kind) {
                case RUSH -> {
                    // Stops the boss's navigation so pathing doesn't carry it off during the
                    // combo.
                    boss.m_21573_().m_26573_();
                    // Five light jabs, at t 0, 3, 6, 9 and 12, each 7 damage with a small forward
                    // push.
                    if (t < 15 && t % 3 == 0) {
                        swingArm();
                        strike(c, 2.3, 7F, dir.m_82490_(0.25).m_82520_(0, 0.1, 0), true);
                        for (int i = 0; i < 3; i++)
                            Fx.send(lv, boss.aura, c.f_82479_ + (r.m_188500_() - 0.5), c.f_82480_ + (r.m_188500_() - 0.5) * 0.6, c.f_82481_ + (r.m_188500_() - 0.5), 1, 0, 0, 0, 0);
                        sound(c, SoundEvents.f_12318_, 1.5F, 0.8F + r.m_188501_() * 0.4F);
                    }
                    // Finisher at t 16: reach 2.8, 20 damage, knockback 2.6 forward and 0.6 up.
                    if (t == 16) {
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        strike(c, 2.8, 20F, dir.m_82490_(2.6).m_82520_(0, 0.6, 0), true);
                        Fx.airCrack(lv, c, dir, 1.6);
                        Fx.send(lv, ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
                        sound(c, SoundEvents.f_12316_, 2.5F, 0.6F);
                        sound(c, SoundEvents.f_11913_, 1.5F, 1.4F);
                    }
                    return t >= 17;
                }
                case SWEEP -> {
                    boss.m_21573_().m_26573_();
                    // Spins the boss 45 degrees per call, so eight calls make one full turn.
                    boss.m_146922_(boss.m_146908_() + 45); boss.m_5618_(boss.m_146908_());
                    if (t == 4) {
                        // Single hit at t 4 on every living entity in the boss's box grown 4.5
                        // sideways and 1.5 vertically, with no distance check; each is pushed 2.2
                        // straight away from the boss and 0.6 up.
                        for (Entity hit : lv.m_45933_(boss, boss.m_20191_().m_82377_(4.5, 1.5, 4.5))) {
                            if (!(hit instanceof LivingEntity t)) continue;
                            Vec3 out = hit.m_20182_().m_82546_(me).m_82542_(1, 0, 1).m_82541_();
                            t.f_19802_ = 0;
                            t.m_6469_(src(), 15F * power);
                            t.m_20256_(out.m_82490_(2.2).m_82520_(0, 0.6, 0));
                            t.f_19864_ = true;
                        }
                        MeshFx.slash(lv, me.m_82520_(0, 0.9, 0), new Vec3(0, 1, 0), dir, 3.6F, col(), 10); // sweep ring
                        // Sixteen points evenly spaced on a 2.5-radius circle, one every 22.5
                        // degrees.
                        for (int i = 0; i < 16; i++) {
                            double a = Math.PI * 2 * i / 16;
                            Fx.send(lv, ParticleTypes.f_123766_, me.f_82479_ + Math.cos(a) * 2.5, me.f_82480_ + 0.8, me.f_82481_ + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
                        }
                        Fx.dustRing(lv, me.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), 3.5, 40, boss.aura);
                        sound(me, SoundEvents.f_12317_, 2.5F, 0.6F);
                    }
                    return t >= 8;
                }
                case LAUNCH -> {
                    boss.m_21573_().m_26573_();
                    // At t 0 hit entities get motion straight up 1.7; at t 4 the boss jumps after
                    // them along dir.
                    if (t == 0) {
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        strike(c, 2.6, 12F, new Vec3(0, 1.7, 0), true);     // upper launch
                        sound(c, SoundEvents.f_12314_, 2.0F, 0.6F);
                        Fx.send(lv, boss.aura, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.8, 0.3, 0.1);
                    }
                    if (t == 4) { boss.m_20256_(dir.m_82490_(0.3).m_82520_(0, 1.5, 0)); boss.f_19864_ = true; }
                    if (t == 11) {                                         // dive slam
                        boss.m_21011_(InteractionHand.OFF_HAND, true);
                        // Damages only the foe, not an area, and only if its mid-height point is
                        // within 7 of the boss; it is driven down at 3.2 while the boss follows at
                        // 2.5.
                        Vec3 foeC = foe.m_20182_().m_82520_(0, foe.m_20206_() / 2F, 0);
                        if (foeC.m_82554_(boss.m_20182_()) < 7) {
                            foe.f_19802_ = 0;
                            foe.m_6469_(src(), 18F * power);
                            foe.m_20334_(0, -3.2, 0);
                            foe.f_19864_ = true;
                        }
                        Fx.send(lv, ParticleTypes.f_123813_, foeC.f_82479_, foeC.f_82480_, foeC.f_82481_, 1, 0, 0, 0, 0);
                        sound(foeC, SoundEvents.f_12316_, 2.5F, 0.5F);
                        boss.m_20334_(0, -2.5, 0); boss.f_19864_ = true;
                    }
                    // Shock fires once after t 12, on ground contact or at t 22 at the latest,
                    // centred on me as read at the start of this call.
                    if (t > 12 && !landed && (boss.m_20096_() || t >= 22)) {
                        landed = true;
                        groundShock(me, 5.5, 12F);
                    }
                    return t >= 23;
                }
                case BLADE -> {
                    boss.m_21573_().m_26573_();
                    if (t == 0 || t == 4 || t == 8) {
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        // Three cuts, at t 0, 4 and 8; a target must be within 4.2 horizontally
                        // and in front, its flat direction having a dot of at least 0.2 with dir,
                        // a cone of about 157 degrees. Inside this loop the names t and r are
                        // local and shadow the inherited ones.
                        for (Entity hit : lv.m_45933_(boss, boss.m_20191_().m_82377_(4, 1.5, 4))) {
                            if (!(hit instanceof LivingEntity t)) continue;
                            Vec3 r = hit.m_20182_().m_82546_(me).m_82542_(1, 0, 1);
                            if (r.m_82553_() > 4.2 || r.m_82541_().m_82526_(dir) < 0.2) continue;
                            t.f_19802_ = 0;
                            t.m_6469_(src(), 13F * power);
                            t.m_20256_(dir.m_82490_(0.6).m_82520_(0, 0.25, 0));
                            t.f_19864_ = true;
                        }
                        // sideV is dir turned 90 degrees horizontally and flipped at t 4, so the
                        // second cut comes from the other side; t 8 uses sideV as the mesh normal,
                        // the others tilt the up vector 0.6 toward it.
                        Vec3 sideV = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(t == 4 ? -1 : 1);
                        Vec3 n = t == 8 ? sideV : new Vec3(0, 1, 0).m_82549_(sideV.m_82490_(0.6)).m_82541_();
                        MeshFx.slash(lv, me.m_82520_(0, 1.2, 0).m_82549_(dir.m_82490_(0.6)), n, dir, 2.6F, col(), 8);
                        // Nine points from -1 to 1 in 0.25 steps, spread 1.8 each way; at t 8 they
                        // also rise 1 per unit, giving a diagonal line.
                        for (double y = -1; y <= 1; y += 0.25) {
                            Vec3 pt = c.m_82549_(sideV.m_82490_(y * 1.8)).m_82520_(0, y * (t == 8 ? 1 : 0.3), 0);
                            Fx.send(lv, ParticleTypes.f_123766_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
                        }
                        sound(c, SoundEvents.f_12317_, 2.0F, 0.7F + t * 0.03F);
                    }
                    if (t == 12) { slashPos = c; slashDir = dir; sound(c, SoundEvents.f_12317_, 3, 0.4F); }   // release a flying cut
                    // From t 12 on the released cut advances 3.0 per call.
                    if (t >= 12 && slashPos != null) flyingCut(3.0, 20F);
                    return t >= 15;
                }
                case DASH -> {
                    Vec3 gap = foe.m_20182_().m_82546_(me);
                    // Each dash call returns false so the combo continues; the dash stops once the
                    // foe is within 2.2 or t reaches 8.
                    if (!landed && gap.m_82553_() > 2.2 && t < 8) {         // close the last gap, fast
                        boss.m_20256_(dir.m_82490_(2.6).m_82520_(0, 0.05, 0));
                        boss.f_19864_ = true;
                        for (int i = 0; i < 4; i++)
                            Fx.send(lv, boss.aura, me.f_82479_ - dir.f_82479_ * i * 0.5, me.f_82480_ + 1, me.f_82481_ - dir.f_82481_ * i * 0.5, 2, 0.2, 0.4, 0.2, 0);
                        if (t == 0) sound(me, SoundEvents.f_12317_, 2, 1.6F);
                        return false;
                    }
                    // Arrival runs once: motion is zeroed, the strike lands, and the combo ends in
                    // this same call.
                    if (!landed) {
                        landed = true;
                        boss.m_20256_(Vec3.f_82478_); boss.f_19864_ = true;
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        strike(c, 2.8, 20F, dir.m_82490_(3.0).m_82520_(0, 0.8, 0), true);
                        Fx.send(lv, ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
                        Fx.airCrack(lv, c, dir, 1.4);
                        // Claw mesh starts 1.3 behind the reach point.
                        MeshFx.slash(lv, c.m_82546_(dir.m_82490_(1.3)), new Vec3(0, 1, 0), dir, 1.8F, clawCol(), 9); // dash claws
                        sound(c, SoundEvents.f_12316_, 2.5F, 0.5F);
                    }
                    return true;
                }
                case POUND -> {
                    if (t == 0) {                                           // leap at the foe
                        Vec3 gap = foe.m_20182_().m_82546_(me);
                        // Leap speed is 11% of the horizontal gap plus 1.15 up; a foe 10 blocks
                        // east gives 1.1 east.
                        boss.m_20334_(gap.f_82479_ * 0.11, 1.15, gap.f_82481_ * 0.11);
                        boss.f_19864_ = true;
                        sound(me, SoundEvents.f_12314_, 2, 0.5F);
                    }
                    if (t > 3 && t < 26 && !boss.m_20096_()) {
                        Fx.send(lv, boss.aura, me.f_82479_, me.f_82480_ + 0.5, me.f_82481_, 3, 0.4, 0.2, 0.4, 0);
                        // While descending, adds 0.4 downward speed each call to quicken the drop.
                        if (boss.m_20184_().f_82480_ < 0) { boss.m_20256_(boss.m_20184_().m_82520_(0, -0.4, 0)); boss.f_19864_ = true; }
                    }
                    // After t 3, landing is detected on ground contact or forced at t 26; the
                    // shockwave fires once and the combo ends immediately.
                    if (t > 3 && !landed && (boss.m_20096_() || t >= 26)) {
                        landed = true;
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        groundShock(me, 6.5, 18F);    // landing shockwave
                        return true;
                    }
                    return t >= 29;
                }
                default -> {                                  // AIR_SLASH — flying cut projectile
                    if (t == 0) {
                        boss.m_21011_(InteractionHand.MAIN_HAND, true);
                        // Cut starts 1.2 ahead of the eyes and 0.4 lower, aimed in 3D at the foe's
                        // eyes, unlike BLADE's flat direction.
                        slashPos = boss.m_146892_().m_82549_(dir.m_82490_(1.2)).m_82520_(0, -0.4, 0);
                        slashDir = foe.m_146892_().m_82546_(slashPos).m_82541_();
                        sound(slashPos, SoundEvents.f_12317_, 3, 1.3F);
                    }
                    flyingCut(3.5, 18F);
                    return t >= 7;
                }
            }
        }

        /**
         * Needs slashPos and slashDir set. Moves the cut in two half-steps of speed / 2 and checks
         * for hits after each, so a fast cut can't pass over an entity between checks.
         */
        void flyingCut(double speed, float dmgValue) {
            Vec3 sideV0 = new Vec3(-slashDir.f_82481_, 0, slashDir.f_82479_);
            // Horizontal side vector; if slashDir is near vertical it would vanish, so the x axis
            // is used instead.
            Vec3 sideV = sideV0.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : sideV0.m_82541_();
            if (!cutShown) {
                cutShown = true;
                // Mesh normal is side crossed with direction, perpendicular to the cut's plane;
                // the mesh starts 1.3 behind and moves at the full speed.
                Vec3 n = sideV.m_82537_(slashDir).m_82541_();
                MeshFx.flying(lv, 0, slashPos.m_82546_(slashDir.m_82490_(1.3)), slashDir.m_82490_(speed), n, slashDir, 2.2F, 0.10F, col(), 9);
            }
            for (int step = 0; step < 2; step++) {
                slashPos = slashPos.m_82549_(slashDir.m_82490_(speed / 2));
                List<Vec3> arc = new ArrayList<>();
                // Eleven arc points from -1 to 1 in 0.2 steps (the 1.0001 bound keeps the last one
                // despite rounding); each sits 1.6·y sideways and 0.6·y² back, so the tips trail
                // the middle by 0.6. Effects are sent only on the second half-step.
                for (double y = -1; y <= 1.0001; y += 0.2) {
                    Vec3 pt = slashPos.m_82549_(sideV.m_82490_(y * 1.6)).m_82546_(slashDir.m_82490_(0.6 * y * y));
                    arc.add(pt);
                    if (step == 1) Fx.send(lv, boss.aura, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
                }
                for (Entity hit : lv.m_45933_(boss, new AABB(slashPos, slashPos).m_82400_(1.8))) {
                    // hitSet.add returns false for a UUID already present, so repeat victims are
                    // skipped.
                    if (!(hit instanceof LivingEntity t) || !hitSet.add(hit.m_20148_())) continue;
                    t.f_19802_ = 0;
                    t.m_6469_(src(), dmgValue * power);
                    t.m_20256_(slashDir.m_82490_(1.2).m_82520_(0, 0.4, 0));
                    t.f_19864_ = true;
                    Fx.send(lv, ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 2, 0.3, 0.3, 0.3, 0);
                }
            }
        }

        /**
         * Hits living entities inside a box 3 tall either way whose squared distance to c0 is at
         * most rad squared, pushing them 1.8 outward and 0.9 up; one standing exactly at c0 gets
         * only the lift.
         */
        void groundShock(Vec3 c0, double rad, float base) {
            for (Entity hit : lv.m_45933_(boss, new AABB(c0, c0).m_82377_(rad, 3, rad))) {
                if (!(hit instanceof LivingEntity t) || hit.m_20238_(c0) > rad * rad) continue;
                Vec3 out0 = hit.m_20182_().m_82546_(c0).m_82542_(1, 0, 1);
                Vec3 out = out0.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 0) : out0.m_82541_();
                t.f_19802_ = 0;
                t.m_6469_(src(), base * power);
                t.m_20256_(out.m_82490_(1.8).m_82520_(0, 0.9, 0));
                t.f_19864_ = true;
            }
            // Reads the block half a block below c0 for the debris effect, using a fixed block
            // when that spot is air.
            BlockState under = lv.m_8055_(BlockPos.m_274561_(c0.f_82479_, c0.f_82480_ - 0.5, c0.f_82481_));
            Fx.send(lv, new BlockParticleOption(ParticleTypes.f_123794_,
                    under.m_60795_() ? Blocks.f_50493_.m_49966_() : under),
                    c0.f_82479_, c0.f_82480_ + 0.3, c0.f_82481_, 60, rad * 0.4, 0.2, rad * 0.4, 0.3);
            // Three rings with radii 1.5, 1.5 + rad/3 and 1.5 + 2·rad/3 and counts 30, 42 and 54;
            // for rad 6.5 the radii are 1.5, about 3.67 and about 5.83, and only the middle one
            // uses the aura.
            for (int i = 0; i < 3; i++)
                Fx.dustRing(lv, c0.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 1.5 + i * rad / 3, 30 + i * 12, i == 1 ? boss.aura : Fx.PALE);
            Fx.send(lv, ParticleTypes.f_123813_, c0.f_82479_, c0.f_82480_ + 0.5, c0.f_82481_, 2, 1, 0.2, 1, 0);
            Gfx.ring(lv, c0.m_82520_(0, 0.3, 0), Gfx.UP, 1, rad * 1.3, 10, 0xFFFFFF);
            Gfx.dust(lv, c0, rad * 0.6);
            sound(c0, SoundEvents.f_11913_, 2.5F, 0.8F);
            sound(c0, SoundEvents.f_12316_, 2.5F, 0.5F);
            Fx.shake(lv, c0, 20, 3, 8);
        }
    }
}
