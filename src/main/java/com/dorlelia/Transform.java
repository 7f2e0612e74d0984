/*
 * Runs timed player transformations: toggle checks whether a player may transform and into which
 * form, start stores the form and launches its effects and intro, tick keeps it going every tick,
 * and end tears it down. Two persistent-data entries hold the shared state: KEY stores the active
 * form name, and READY stores the game time before which toggle refuses to act. Lookup methods map
 * a form name to a form code, scale, size code and colour, and most names without their own case
 * defer to Awaken. While a form is active, tick re-applies its short effects every 20 ticks and
 * ends the form on losing its source, on water, on death or, outside creative, on low hunger. The
 * nested Intro task plays a one-time entry sequence driven by its own tick counter.
 */
package com.dorlelia;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Player transformations. Holding the Gryphon transforms into the "shanks" form. */
public final class Transform {
    /**
     * Persistent-data key for the active form name; an empty string read back means no form, and
     * every isEmpty check in this class relies on that.
     */
    public static final String KEY = "dorlelia_xform";
    /**
     * Persistent-data key for a game time in ticks before which toggle does nothing; toggle, the
     * garou branch and end all write it, and end's 600 is the 30-second cooldown.
     */
    public static final String READY = "dorlelia_xform_ready";

    private Transform() { }

    /**
     * Reads the stored form name; callers treat an empty result as not transformed, so removing
     * KEY in end is what switches a form off.
     */
    public static String active(LivingEntity e) {
        return e.getPersistentData().m_128461_(KEY);
    }

    /**
     * Maps a fruit name to a form code, where 0 means the name cannot transform and toggle rejects
     * it. Listed names get fixed codes; any other name gets 9 if Awaken.isFruit accepts it,
     * otherwise 0.
     */
    static int form(String fruit) {
        return switch (fruit) {
            case "dragon"  -> 2;
            case "phoenix" -> 1;
            case "nika"    -> 6;
            case "buddha"  -> 3;
            case "naruto"  -> 7;
            case "shanks", "sukuna", "gojo", "crystal", "raki", "saitama", "garou" -> 9;
            default -> Awaken.isFruit(fruit) ? 9 : 0;
        };
    }

    /** Size code per form; other form-9 fruits use their fruit index. */
    static float size(String f) {
        // The seven listed form-9 names take codes 20 to 26 in order; any other name is decided by
        // form(f), so a form-9 fruit returns its Awaken index as a float and everything else
        // returns 1.
        return switch (f) {
            case "dragon"  -> 0.42f;
            case "phoenix" -> 0.34f;
            case "shanks" -> 20f;
            case "sukuna" -> 21f;
            case "gojo"   -> 22f;
            case "crystal" -> 23f;
            case "raki"   -> 24f;
            case "saitama" -> 25f;
            case "garou"   -> 26f;
            default -> form(f) == 9 ? Awaken.index(f) : 1f;
        };
    }

    /**
     * Only dragon (4), buddha (3) and phoenix (1.8) differ from 1, and start and tick skip the
     * NikaTasks.scale call whenever this returns 1.
     */
    static float scale(String f) {
        return switch (f) { case "dragon" -> 4f; case "buddha" -> 3f; case "phoenix" -> 1.8f; default -> 1f; };
    }

    /**
     * Colour handed to the Intro opening shock; names without a case take Awaken.color.
     */
    static int color(String f) {
        return switch (f) {
            case "dragon" -> 0xFF4FD6A0;
            case "phoenix" -> 0xFF3FA9FF;
            case "buddha" -> 0xFFFFC94D;
            case "naruto" -> 0xFFFFB030;
            case "shanks" -> 0xFFFF2030;
            case "sukuna" -> 0xFFE0102A;
            case "gojo"   -> 0xFF8AD8FF;
            case "crystal" -> 0xFFD8C8FF;
            case "raki"   -> 0xFFFFD24A;
            case "saitama" -> 0xFFFFFFFF;
            case "garou"   -> 0xFF8A6AFF;
            default -> Awaken.color(f);
        };
    }

    /**
     * Returns 1.4 while any form is active and 1 otherwise; it depends only on KEY being
     * non-empty, not on which form is stored.
     */
    static float boost(Player p) {
        return active(p).isEmpty() ? 1f : 1.4f;
    }

    /**
     * Handles one transform request: it enforces the READY deadline, sets a 30-tick debounce, then
     * either ends an active form or picks and starts a new one, so a press while transformed
     * always ends the form and never switches it.
     */
    static void toggle(ServerPlayer p) {
        ServerLevel lv = p.m_284548_();
        long now = lv.m_46467_();
        // Still waiting: the remaining ticks are shown as seconds only when more than 40 remain,
        // so the 30-tick debounce never shows a message. Right after end sets 600, left is 600 and
        // the message reads 30.
        if (now < p.getPersistentData().m_128454_(READY)) {
            long left = p.getPersistentData().m_128454_(READY) - now;
            if (left > 40) p.m_5661_(Component.m_237110_("message.dorlelia.awaken_cd",
                    String.format("%.0f", left / 20.0)).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Written before any branch, so even a refused attempt (water, no form) blocks another try
        // for 30 ticks; end and the garou branch overwrite it with longer waits.
        p.getPersistentData().m_128356_(READY, now + 30);
        if (!active(p).isEmpty()) { end(p, true); return; }
        // Holding the Gryphon takes priority over both fruits and always selects shanks, but water
        // still refuses it.
        if (GryphonItem.holding(p)) {      // the gryphon awaken
            if (p.m_20069_()) {
                p.m_5661_(Component.m_237115_("message.dorlelia.transform_water")
                        .m_130940_(ChatFormatting.GRAY), true);
                return;
            }
            start(p, "shanks");
            return;
        }
        /* Use the second fruit when sneaking or when the primary has no form,
         * as long as the second one can transform. */
        String name = DorleLia.fruit(p);
        String second = DorleLia.fruit2(p);
        // Example: with primary phoenix (code 1) and second dragon (code 2), sneaking picks dragon
        // and standing keeps phoenix; a primary with code 0 falls through to the second fruit even
        // without sneaking.
        if ((p.m_6144_() || form(name) == 0) && form(second) != 0) name = second;
        // Reached when neither candidate has a form code; nothing changes beyond the debounce
        // already written.
        if (form(name) == 0) {
            p.m_5661_(Component.m_237115_("message.dorlelia.no_transform")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (p.m_20069_()) {
            p.m_5661_(Component.m_237115_("message.dorlelia.transform_water")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (name.equals("garou")) {
            /* Garou reaches his form through the Ascension sequence instead of
             * starting it directly. */
            p.getPersistentData().m_128356_(READY, now + 120 + 20);
            QuakeTasks.add(new GarouTasks.Ascension(lv, p));
            return;
        }
        // Only reached on land with a name whose form code is non-zero.
        start(p, name);
    }

    /**
     * Stores f as the active form, applies scale, effects and a refresh, queues Intro except for
     * garou, plays the entry animation, runs Awaken.start where it applies and broadcasts an
     * announcement. KEY is written first, so active() already returns f for every step that
     * follows.
     */
    static void start(ServerPlayer p, String f) {
        ServerLevel lv = p.m_284548_();
        p.getPersistentData().m_128359_(KEY, f);
        // Only forms with a scale other than 1 call NikaTasks.scale here; resetting to 1 is left
        // to end, and re-applying to tick.
        if (scale(f) != 1f) NikaTasks.scale(p, scale(f));
        // These effects last only 60 ticks, so they stay up only because tick re-applies them
        // every 20 ticks.
        effects(p, f);
        Forms.refresh(p);
        // Garou is excluded because its toggle path queues GarouTasks.Ascension instead of this
        // intro.
        if (!f.equals("garou")) QuakeTasks.add(new Intro(lv, p, f));
        // each form plays its own intro animation
        String anim = switch (f) {
            case "dragon" -> "dragon_roar"; case "nika" -> "gear5_dance";
            case "naruto" -> "hand_seal_long"; default -> "power_up";
        };
        Anim.play(p, anim);
        if (Awaken.isFruit(f) || f.equals("crystal") || f.equals("raki")) Awaken.start(lv, p, f, 1.2f, 0);  // fruits, Crystal, Raki also run the awaken sequence
        // Form-9 fruits outside this exclusion list, including crystal and raki, get the generic
        // awaken message with their hud title. All others need a "message.dorlelia.transform_<f>"
        // key.
        MutableComponent from = (form(f) == 9 && !f.equals("shanks") && !f.equals("sukuna")
                && !f.equals("gojo") && !f.equals("saitama") && !f.equals("garou"))
                ? Component.m_237110_("message.dorlelia.awaken", p.m_5446_(),
                        Component.m_237115_("hud.dorlelia.title_" + f))
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                : Component.m_237110_("message.dorlelia.transform_" + f, p.m_5446_())
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
        // Sends the announcement to every player in the level whose distance value to p is below
        // 25600, which is 160 squared.
        for (ServerPlayer o : lv.m_6907_()) if (o.m_20280_(p) < 25600) o.m_5661_(from, false);
    }

    /**
     * Clears the active form and, when fx is true, plays a particle burst, a sound and an
     * action-bar notice. With no form active it still removes KEY and refreshes, but leaves READY
     * untouched.
     */
    public static void end(Player p, boolean fx) {
        /* Ending an active form puts the transformation on a 30s cooldown. */
        if (!active(p).isEmpty() && p.m_9236_() instanceof ServerLevel cl) {
            // When reached through toggle, this overwrites the 30-tick debounce written just
            // before, so turning a form off leaves 600 ticks to wait.
            p.getPersistentData().m_128356_(READY, cl.m_46467_() + 600);  // 30s cooldown
        }
        // Removing KEY is what makes active() return empty for tick, boost and toggle afterwards.
        p.getPersistentData().m_128473_(KEY);
        /* Drop the giant scale unless a Sun God or golden Buddha form still holds it. */
        if (p.getPersistentData().m_128471_("dorlelia_giant")
                && !NikaTasks.sunGod(p)
                && !BuddhaTasks.golden(p)) {
            NikaTasks.scale(p, 1f);
        }
        // Called after KEY is removed, mirroring start, which calls it after KEY is set.
        Forms.refresh(p);
        if (fx && p.m_9236_() instanceof ServerLevel lv) {
            Vec3 c = p.m_20182_();
            // Particles and sound are sent only on a server level and only when fx is set; the
            // burst is centred one block above the player's feet.
            Fx.send(lv, ParticleTypes.f_123759_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.8, 1, 0.8, 0.08);
            lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12052_, SoundSource.PLAYERS, 1.5f, 0.8f);
            p.m_5661_(Component.m_237115_("message.dorlelia.transform_end")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Each effect lasts 60 ticks, three times tick's 20-tick refresh interval, which leaves a
     * 40-tick margin between refreshes.
     */
    static void eff(Player p, MobEffect e, int amp) {
        p.m_7292_(new MobEffectInstance(e, 60, amp, false, false));
    }

    /**
     * Applies the fixed effect set for form f; any name without its own case gets the default
     * three effects at low amplifiers.
     */
    static void effects(Player p, String f) {
        switch (f) {
            case "dragon" -> { eff(p, MobEffects.f_19600_, 2); eff(p, MobEffects.f_19606_, 2); eff(p, MobEffects.f_19607_, 0); }
            case "phoenix" -> { eff(p, MobEffects.f_19605_, 2); eff(p, MobEffects.f_19596_, 1); eff(p, MobEffects.f_19607_, 0); }
            case "nika" -> { eff(p, MobEffects.f_19603_, 3); eff(p, MobEffects.f_19596_, 2); eff(p, MobEffects.f_19600_, 1); eff(p, MobEffects.f_19606_, 0); }
            case "buddha" -> { eff(p, MobEffects.f_19606_, 3); eff(p, MobEffects.f_19600_, 2); }
            case "naruto" -> { eff(p, MobEffects.f_19596_, 2); eff(p, MobEffects.f_19603_, 2); eff(p, MobEffects.f_19600_, 1); eff(p, MobEffects.f_19606_, 1); eff(p, MobEffects.f_19605_, 0); }
            case "shanks" -> { eff(p, MobEffects.f_19600_, 3); eff(p, MobEffects.f_19606_, 2); eff(p, MobEffects.f_19596_, 1); eff(p, MobEffects.f_19605_, 0); }
            case "sukuna" -> { eff(p, MobEffects.f_19600_, 2); eff(p, MobEffects.f_19606_, 2); eff(p, MobEffects.f_19596_, 1); eff(p, MobEffects.f_19605_, 1); }
            case "raki"   -> { eff(p, MobEffects.f_19621_, 4); eff(p, MobEffects.f_19596_, 1); eff(p, MobEffects.f_19600_, 1); eff(p, MobEffects.f_19606_, 1); eff(p, MobEffects.f_19605_, 0); }
            case "crystal" -> { eff(p, MobEffects.f_19600_, 2); eff(p, MobEffects.f_19606_, 2); eff(p, MobEffects.f_19596_, 1); eff(p, MobEffects.f_19605_, 0); }
            case "saitama" -> { eff(p, MobEffects.f_19600_, 4); eff(p, MobEffects.f_19606_, 3); eff(p, MobEffects.f_19596_, 3); eff(p, MobEffects.f_19603_, 2); eff(p, MobEffects.f_19605_, 1); }
            case "garou" -> { eff(p, MobEffects.f_19600_, 3); eff(p, MobEffects.f_19606_, 2); eff(p, MobEffects.f_19596_, 2); eff(p, MobEffects.f_19603_, 1); eff(p, MobEffects.f_19605_, 2); eff(p, MobEffects.f_19611_, 0); }
            case "gojo" -> { eff(p, MobEffects.f_19600_, 2); eff(p, MobEffects.f_19596_, 2); eff(p, MobEffects.f_19603_, 1); eff(p, MobEffects.f_19605_, 1); eff(p, MobEffects.f_19611_, 0); }
            default -> { eff(p, MobEffects.f_19600_, 1); eff(p, MobEffects.f_19606_, 1); eff(p, MobEffects.f_19596_, 0); }
        }
    }

    /**
     * Per-tick upkeep of an active form on the server: it checks the conditions that end the form,
     * charges hunger, re-applies effects and scale every 20 ticks, then plays the form's ambient
     * visuals keyed on the player's tick counter.
     */
    static void tick(Player pl) {
        String f = active(pl);
        if (f.isEmpty() || !(pl.m_9236_() instanceof ServerLevel lv)) return;
        // The form ends if its source is gone (the Gryphon for shanks, the fruit via DorleLia.has
        // for all others), if the player's eyes are in water, or if the player is dead; each exit
        // calls end with effects on and returns before any upkeep.
        if (!(f.equals("shanks") ? GryphonItem.holding(pl) : DorleLia.has(pl, f))
                || pl.m_204029_(FluidTags.f_13131_) || !pl.m_6084_()) { end(pl, true); return; }
        // Creative-build players skip the cost; everyone else gains 0.012 exhaustion every tick,
        // and the form ends once the food level reaches 1 or lower.
        if (!pl.m_150110_().f_35937_) {
            pl.m_36399_(0.012f);
            if (pl.m_36324_().m_38702_() <= 1) { end(pl, true); return; }
        }
        // Every 20 ticks the effects are renewed and the scale is set again, unless the giant flag
        // already holds the size, the same flag end defers to.
        if (pl.f_19797_ % 20 == 0) {
            effects(pl, f);
            /* Re-apply the form's scale unless the giant flag already holds the size. */
            if (scale(f) != 1f && !pl.getPersistentData().m_128471_("dorlelia_giant"))
                NikaTasks.scale(pl, scale(f));
        }
        // Position and current height drive every visual below, so the effects follow a scaled
        // player's size; names without a case get no ambient visuals.
        Vec3 c = pl.m_20182_(); double h = pl.m_20206_();
        switch (f) {
            case "dragon" -> {
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + h * 0.4, c.f_82481_, 2, 2, h * 0.3, 2, 0.02);
                if (pl.f_19797_ % 25 == 0) { // random lightning around the body
                    // Every 25 ticks the bolt starts within 4 blocks horizontally at 30 to 90
                    // percent of height, then runs a further 3 blocks horizontally and 2
                    // vertically at most.
                    Vec3 s = c.m_82520_((pl.m_217043_().m_188500_() - 0.5) * 8, h * (0.3 + pl.m_217043_().m_188500_() * 0.6),
                            (pl.m_217043_().m_188500_() - 0.5) * 8);
                    MeshFx.bolt(lv, s, s.m_82520_((pl.m_217043_().m_188500_() - 0.5) * 6, (pl.m_217043_().m_188500_() - 0.5) * 4,
                            (pl.m_217043_().m_188500_() - 0.5) * 6), 0.12f, 5, 0xFFBFF4FF);
                }
            }
            case "phoenix" -> {
                if (pl.f_19797_ % 2 == 0)
                    Fx.send(lv, ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 2, 0.6, h * 0.3, 0.6, 0.02);
            }
            case "nika" -> {
                if (pl.f_19797_ % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + h * 0.85, c.f_82481_, 1, 0.3, 0.1, 0.3, 0.01);
                if (pl.f_19797_ % 24 == 0) // repeating sound while the form holds
                    lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, 0.8f, 0.5f);
            }
            case "buddha" -> {
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 1, 1.2, h * 0.35, 1.2, 0.01);
            }
            case "shanks" -> {
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFF0A0004);
                // Every 6 ticks a bolt leaves 60 percent of body height in a random unit direction
                // for 1.5 to 3.5 blocks; one bolt in three (nextInt(3) == 0) takes the first
                // colour, the rest the second.
                if (pl.f_19797_ % 6 == 0) // lightning crackles around the body
                    MeshFx.bolt(lv, c.m_82520_(0, h * 0.6, 0),
                            c.m_82520_(0, h * 0.6, 0).m_82549_(new Vec3(pl.m_217043_().m_188583_(), pl.m_217043_().m_188583_() * 0.5,
                                    pl.m_217043_().m_188583_()).m_82541_().m_82490_(1.5 + pl.m_217043_().m_188500_() * 2)),
                            0.08f, 4, pl.m_217043_().m_188503_(3) == 0 ? 0xFFE0303A : 0xFF0A0004);
            }
            case "ope" -> { // keeps the room open around the player
                if (pl.f_19797_ % 20 == 0) {
                    // Every 20 ticks the room is set again at the player's current position and
                    // the dome redrawn at the same size of 40.
                    OpeTasks.setRoom(pl, c, 40.0, 45);
                    MeshFx.dome(lv, pl.m_19879_() ^ 0xbe0, c, 40f, 30, 0xFF66E0FF, 0);
                }
            }
            case "sukuna" -> {
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFF8A0010);
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, Big.col(0xC0101A, 1.4f), c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 2, 0.4, h * 0.3, 0.4, 0.02);
                if (pl.f_19797_ % 30 == 0) { // periodic slash on a nearby target
                    // NarutoTasks.tailTarget looks within 7 and may return null; the slash is
                    // drawn at the target's mid-height and aimed along the line from the player to
                    // it.
                    LivingEntity near = NarutoTasks.tailTarget(pl, 7);
                    if (near != null) {
                        Vec3 at = near.m_20182_().m_82520_(0, near.m_20206_() * 0.5, 0);
                        MeshFx.slash(lv, at, new Vec3(pl.m_217043_().m_188583_(), 1.0, pl.m_217043_().m_188583_()).m_82541_(),
                                at.m_82546_(c).m_82541_(), 2f, 4, 6);
                        near.f_19802_ = 0; // skip the hurt cooldown
                        // Deals 8 damage as a player attack credited to pl, right after the hurt
                        // cooldown is cleared, so it lands even if the target was just hit.
                        near.m_6469_(pl.m_269291_().m_269075_(pl), 8f);
                        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_,
                                SoundSource.PLAYERS, 1.5f, 1.6f);
                    }
                }
            }
            case "naruto" -> {
                if (pl.f_19797_ % 2 == 0)
                    Fx.send(lv, ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + h * 0.45, c.f_82481_, 2, 0.32, h * 0.32, 0.32, 0.03);
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFFFFB030);
                if (pl.f_19797_ % 30 == 0)
                    lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11936_, SoundSource.PLAYERS, 0.8f, 1.4f);
                if (pl.f_19797_ % 25 == 0) { // tail lashes a nearby target
                    LivingEntity near = NarutoTasks.tailTarget(pl, 7);
                    // Same 7 range and target picker as sukuna, but on a 25-tick rhythm, with the
                    // hit delegated to tailLash at 9.
                    if (near != null) NarutoTasks.tailLash(lv, pl, near, false, 9f);
                }
            }
            case "raki"     -> { // Luck regenerates up to 50
                // Adds 5 every 20 ticks while luck is below 50, so from 48 it reaches 53; the
                // check only stops further additions and does not clamp.
                if (LuckTasks.luck(pl) < 50 && pl.f_19797_ % 20 == 0) LuckTasks.addLuck(pl, 5);
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123767_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 1, 0.5, h * 0.35, 0.5, 0.02);
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFFFFD24A);
            }
            case "crystal"  -> {
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 1, 0.6, h * 0.35, 0.6, 0.01);
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFFD8C8FF);
            }
            case "saitama"  -> {  // footfall particles while on the ground
                if (pl.f_19797_ % 4 == 0 && pl.m_20096_())
                    Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, 2, 0.4, 0.02, 0.4, 0.03);
            }
            case "garou"    -> {  // keeps the flow state topped up
                if (pl.f_19797_ % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 1, 0.5, h * 0.35, 0.5, 0.01);
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFF8A6AFF);
                // Math.max keeps a later deadline set elsewhere. This refresh, once every 40 ticks,
                // reaches 8 ticks past the next refresh, so the flow state holds between them.
                if (pl.f_19797_ % 40 == 0)
                    pl.getPersistentData().m_128356_("dorlelia_flow_until",
                            Math.max(pl.getPersistentData().m_128454_("dorlelia_flow_until"), lv.m_46467_() + 40 + 8));
            }
            case "gojo" -> {
                // Runs every tick, unlike the throttled visuals below it.
                GojoTasks.stall(lv, pl);
                if (pl.f_19797_ % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + h * 0.5, c.f_82481_, 1, 0.5, h * 0.35, 0.5, 0.005);
                if (pl.f_19797_ % 20 == 0) MeshFx.aura(lv, pl, 24, 0xFF8AD8FF);
            }
        }
    }
/**
 * One-shot entry sequence that start queues for every form except garou: run reads the counter t,
 * fires the large burst at t == 0, spreads per-form follow-ups over later ticks, and returns true
 * once t reaches 50.
 */
static class Intro extends FTask {
        final String f;

        Intro(ServerLevel lv, LivingEntity p, String f) {
            super(lv, p, 1f); this.f = f;
        }

        @Override
        boolean run() {
            // Height is floored at 1.8 so shorter players still get full-size visuals; the opening
            // shock therefore reaches h * 5, at least 9.
            Vec3 c = player.m_20182_(); double h = Math.max(1.8, player.m_20206_());
            int color = Transform.color(f);
            if (t == 0) {
                MeshFx.shock(lv, c.m_82520_(0, 0.3, 0), 0.5f, (float) (h * 5), 20, color);
                // Shakes players whose distance value to the centre is below 14400, which is 120
                // squared; dragon shakes at 7, every other form at 4.
                for (ServerPlayer o : lv.m_6907_()) if (o.m_20238_(c) < 14400)
                    Net.shake(o, f.equals("dragon") ? 7f : 4f, 20); // screen shake for nearby players
                switch (f) {
                    case "dragon" -> { sound(c, SoundEvents.f_11894_, 10, 0.6f);
                        sound(c, SoundEvents.f_12090_, 8, 0.6f);
                        lv.m_8606_(0, 1200, true, true); } // thunderstorm
                    case "phoenix" -> { sound(c, SoundEvents.f_11705_, 6, 0.5f); sound(c, SoundEvents.f_11893_, 6, 0.7f); }
                    case "nika" -> { sound(c, SoundEvents.f_12387_, 6, 0.4f);
                        ball(c.m_82520_(0, 2, 0), 4, 120, ParticleTypes.f_123796_, 0.15); }
                    case "buddha" -> { sound(c, SoundEvents.f_11699_, 8, 0.5f); sound(c, SoundEvents.f_11700_, 6, 0.6f); }
                    case "sukuna" -> {
                        sound(c, SoundEvents.f_215769_, 6, 0.6f); sound(c, SoundEvents.f_11700_, 6, 0.4f);
                        /* domain dome with a ring of slashes */
                        MeshFx.dome(lv, 0, c, 20, 16, 0xFF8A0010, 1);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 8, 0xFF1020);
                        // Eight slashes at 45-degree steps on a radius-3 circle, each with its
                        // second direction tangent to the circle, alternating a 3 and a 4
                        // argument.
                        for (int i = 0; i < 8; i++) {
                            double a = i * Math.PI / 4;
                            MeshFx.slash(lv, c.m_82520_(Math.cos(a) * 3, 1.2, Math.sin(a) * 3),
                                    new Vec3(Math.cos(a), 0.3, Math.sin(a)).m_82541_(),
                                    new Vec3(-Math.sin(a), 0, Math.cos(a)), 2.5f, i % 2 == 0 ? 3 : 4, 10);
                        }
                    }
                    case "gojo" -> {
                        sound(c, SoundEvents.f_276532_, 6, 0.6f); sound(c, SoundEvents.f_11736_, 6, 1.2f);
                        MeshFx.dome(lv, 0, c.m_82520_(0, 1, 0), 14, 16, 0x908AD8FF, 0);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 8, 0xBFE8FF);
                        for (int i = 0; i < 3; i++)
                            MeshFx.ring(lv, c.m_82520_(0, 0.4 + i * 0.7, 0), new Vec3(0, 1, 0), 0.5f,
                                    6 + i * 3, 0.2f, 16 + i * 3, 0xF08AD8FF);
                    }
                    case "saitama" -> { // ground cracks in a circle
                        sound(c, SoundEvents.f_12317_, 3, 0.5f); sound(c, SoundEvents.f_215762_, 4, 0.8f);
                        MeshFx.shock(lv, c.m_82520_(0, 0.2, 0), 0.5f, 18, 16, 0xFFFFFFFF);
                        // Six cracks at 60-degree steps, 2 blocks out, each placed on the ground
                        // height that Big.ground finds.
                        for (int i = 0; i < 6; i++) { double a = i * Math.PI / 3;
                            Vec3 g = Big.ground(lv, c.f_82479_ + Math.cos(a) * 2, c.f_82481_ + Math.sin(a) * 2, c.f_82480_ + 1);
                            MeshFx.crack(lv, g.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 3, 60, 0xFFC8B090); }
                    }
                    case "crystal" -> { // rainbow rings
                        sound(c, SoundEvents.f_276532_, 6, 0.5f); sound(c, SoundEvents.f_144053_, 6, 0.6f);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 10, 0xF0E8FF);
                        // Rings rise 0.6 per step and widen by 3, taking RAINBOW entries 0, 2, 4
                        // and 6.
                        for (int i = 0; i < 4; i++)
                            MeshFx.ring(lv, c.m_82520_(0, 0.4 + i * 0.6, 0), new Vec3(0, 1, 0), 0.5f,
                                    5 + i * 3, 0.2f, 16 + i * 3, CrystalTasks.RAINBOW[i * 2]);
                    }
                    case "raki" -> {
                        sound(c, SoundEvents.f_12275_, 6, 0.8f);
                        sound(c, SoundEvents.f_11700_, 6, 1.2f);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 10, 0xFFE070);
                        for (int i = 0; i < 4; i++)
                            MeshFx.ring(lv, c.m_82520_(0, 0.4 + i * 0.6, 0), new Vec3(0, 1, 0), 0.5f,
                                    5 + i * 3, 0.2f, 16 + i * 3, i % 2 == 0 ? 0xFFFFD24A : 0xFF6AE07A);
                        // Four fireworks at Gaussian horizontal offsets scaled by 4, all 2 blocks
                        // above the player.
                        for (int i = 0; i < 4; i++)
                            LuckTasks.firework(lv, c.m_82520_(r.m_188583_() * 4, 2.0, r.m_188583_() * 4));
                        LuckTasks.fortune(lv, c.m_82520_(0, 1, 0), 3.0f);
                    }
                    case "garou" -> {
                        sound(c, SoundEvents.f_276532_, 6, 0.4f); sound(c, SoundEvents.f_11736_, 6, 0.5f);
                        MeshFx.dome(lv, 0, c.m_82520_(0, 1, 0), 16, 18, 0xA02A1A60, 0);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 10, 0xC8B0FF);
                        for (int i = 0; i < 4; i++)
                            MeshFx.ring(lv, c.m_82520_(0, 0.4 + i * 0.7, 0), new Vec3(0, 1, 0), 0.5f,
                                    5 + i * 3, 0.2f, 16 + i * 3, i % 2 == 0 ? 0xF08A6AFF : 0xF0E8E0FF);
                    }
                    case "shanks" -> {
                        sound(c, SoundEvents.f_215771_, 6, 0.5f);
                        sound(c, SoundEvents.f_12090_, 6, 0.6f);
                        MeshFx.dome(lv, 0, c, 24, 14, 0xFFC8102E, 1);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 8, 0xFF2030);
                    }
                    case "naruto" -> {
                        sound(c, SoundEvents.f_11705_, 5, 0.6f);
                        sound(c, SoundEvents.f_11736_, 5, 1.2f);
                        MeshFx.toon(lv, c.m_82520_(0, 1, 0), 3.2f, 22, 3);
                        MeshFx.aura(lv, player, 40, 0xFFFFB030);
                        Gfx.flash(lv, c.m_82520_(0, 1, 0), 6, 0xFFE8A0);
                    }
                }
            }
            // Dragon: lightning strikes around the player
            if (f.equals("dragon") && t < 30 && t % 4 == 0) {
                // t = 0, 4, ..., 28 gives 8 strikes, each at a random angle 6 to 22 blocks out,
                // falling from 40 blocks above the ground point.
                double a = r.m_188500_() * Math.PI * 2, d = 6 + r.m_188500_() * 16;
                Vec3 s = Big.ground(lv, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                MeshFx.bolt(lv, s.m_82520_(0, 40, 0), s, 0.5f, 8, 0xFFBFF4FF);
                sound(s, SoundEvents.f_12089_, 4, 0.8f);
            }
            /* Nika: rhythmic sound and ground shock during the first 48 ticks. */
            if (f.equals("nika") && t < 48 && (t % 24 == 0 || t % 24 == 4
                    || t % 24 == 8 || t % 24 == 16 || t % 24 == 19)) {
                // Fires at t = 0, 4, 8, 16, 19 and again 24 ticks later (24, 28, 32, 40, 43): ten
                // beats over two 24-tick bars.
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12208_.m_203334_(),
                        SoundSource.PLAYERS, 5, 0.5f);
                MeshFx.shock(lv, c.m_82520_(0, 0.2, 0), 0.5f, 6, 10, 0xFFFFFFFF);
            }
            // Shanks: lightning strikes around the player
            if (f.equals("shanks") && t < 30 && t % 3 == 0) {
                // t = 0, 3, ..., 27 gives 10 strikes from 30 blocks up, 4 to 22 blocks out, each
                // colour chosen by a coin flip.
                double a = r.m_188500_() * Math.PI * 2, d = 4 + r.m_188500_() * 18;
                Vec3 s = Big.ground(lv, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                MeshFx.bolt(lv, s.m_82520_(0, 30, 0), s, 0.4f, 7, r.m_188499_() ? 0xFFE0303A : 0xFF0A0004);
            }
            if (f.equals("sukuna") && t < 30 && t % 3 == 0) { // ground cracks around the player
                // Ten cracks (t = 0 to 27 in steps of 3), each 3 to 17 blocks out at a random
                // angle.
                double a = r.m_188500_() * Math.PI * 2, d = 3 + r.m_188500_() * 14;
                Vec3 s = Big.ground(lv, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                MeshFx.crack(lv, s.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 3, 40, 0xFFFF2030);
            }
            // Phoenix draws a particle ball on each of the first 20 ticks, with a radius of 0.8
            // times height.
            if (f.equals("phoenix") && t < 20) ball(c.m_82520_(0, h * 0.5, 0), h * 0.8, 20, ParticleTypes.f_123745_, 0.1);
            if (f.equals("naruto") && t < 24 && t % 4 == 0) { // rising rings
                // Six rings at t = 0 to 20, rising 0.08 per tick, so the last one sits at 0.2 + 20
                // * 0.08 = 1.8.
                MeshFx.ring(lv, c.m_82520_(0, 0.2 + t * 0.08, 0), new Vec3(0, 1, 0), 0.6f, 4.5f, 0.2f, 10, 0xF0FFC850);
            }
            if (f.equals("buddha") && t < 20 && t % 5 == 0) // pulsing shock waves
                MeshFx.shock(lv, c.m_82520_(0, 0.2, 0), 0.5f, (float) (h * 3), 14, 0xFFFFE08A);
            // Every timed effect above stops by t = 48 (buddha's four pulses come at 0, 5, 10 and
            // 15), so the task reports done at 50, after all of them have played.
            return t >= 50;
        }
    }

}
