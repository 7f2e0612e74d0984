/*
 * Connects the mod's systems to Forge events: a server tick drives quakes, the arena and each
 * level's ice zones, and a command tree under "devilfruit" builds or removes the arena and clears
 * ice. Several LivingAttackEvent handlers each may cancel an incoming attack, and their order
 * comes from event priority. Mahoraga acts first at HIGHEST, shadow friendly fire is stopped at
 * HIGH, fruit, luck, mirror, flow and infinity defences run at normal priority, and a LOWEST
 * handler with receiveCanceled sees the final result. LivingHurtEvent and LivingDamageEvent
 * handlers then rescale the amount. A per-player tick applies passive fruit effects, water
 * weakness, flight and block freezing. State between calls lives in entity persistent-data keys
 * and in the helper classes.
 */
package com.dorlelia;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Holds no fields; every handler is static, so anything remembered between events is kept in
 * entity persistent data or in the called helper classes.
 */
public class ForgeEvents {

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires ServerTickEvent at both START and END of each tick; filtering to END makes
        // every system below advance exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Quakes advance first, then the arena, then each level's ice zones in turn.
        QuakeTasks.tickAll();
        Arena.tick(event.getServer());
        // IceZones.get is keyed per level, so every ServerLevel the server yields gets its own
        // zone state ticked.
        for (ServerLevel level : event.getServer().m_129785_()) {
            IceZones.get(level).tick(level);
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Chunk loads are also reported on the client side; only a ServerLevel has IceZones state
        // to resume.
        if (event.getLevel() instanceof ServerLevel level) {
            var pos = event.getChunk().m_7697_();
            // Passes the loaded chunk's position fields so the level's IceZones can pick up work
            // in that chunk.
            IceZones.get(level).onChunkLoad(pos.f_45578_, pos.f_45579_);
        }
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Tree layout: devilfruit colosseum [radius], colosseum rebuild, colosseum remove, and
        // stopice, all behind the source check with level 2. Brigadier's integer bounds reject a
        // radius outside 30..150 before colosseum runs. Each executor returns 1 on success and 0
        // on failure as the command result.
        event.getDispatcher().register(
                Commands.m_82127_("devilfruit")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("colosseum")
                                .executes(c -> colosseum(c.getSource(), 60))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(30, 150))
                                        .executes(c -> colosseum(c.getSource(), IntegerArgumentType.getInteger(c, "radius"))))
                                .then(Commands.m_82127_("rebuild").executes(c -> {
                                    CommandSourceStack s = c.getSource();
                                    // Rebuild works from the source's level and position; a false
                                    // result means no arena was found to rebuild.
                                    boolean ok = Arena.rebuild(s.m_81372_(), s.m_81371_());
                                    if (!ok) s.m_81352_(Component.m_237115_("message.dorlelia.arena_none"));
                                    return ok ? 1 : 0;
                                }))
                                .then(Commands.m_82127_("remove").executes(c -> {
                                    CommandSourceStack s = c.getSource();
                                    // Unlike rebuild, remove reports either outcome through the
                                    // success channel, with the broadcast flag set to true.
                                    boolean ok = Arena.release(s.m_81372_(), s.m_81371_());
                                    s.m_288197_(() -> Component.m_237115_(ok ? "message.dorlelia.arena_removed" : "message.dorlelia.arena_none"), true);
                                    return ok ? 1 : 0;
                                })))
                        .then(Commands.m_82127_("stopice").executes(c -> {
                            // Clears only the zones of the level the command source is in; other
                            // levels keep their ice.
                            IceZones.get(c.getSource().m_81372_()).clear();
                            c.getSource().m_288197_(() -> Component.m_237115_("message.dorlelia.stopice"), true);
                            return 1;
                        }))
        );
    }

    /**
     * Builds an arena owned by the entity that ran the command. A console or other source without
     * a living entity gets an error and result 0. Example: "/devilfruit colosseum" arrives here
     * with radius 60, and "/devilfruit colosseum 90" with radius 90.
     */
    static int colosseum(CommandSourceStack source, int radius) {
        LivingEntity owner = source.m_81373_() instanceof LivingEntity le ? le : null;
        if (owner == null) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }
        Arena.build(source.m_81372_(), owner, source.m_81371_(), radius);
        return 1;
    }

    // Block punching that was cancelled elsewhere: creative players get it back, everyone else
    // gets a hint on the server (with a short cooldown so the message doesn't spam).
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Registered LOWEST with receiveCanceled, so it runs after every other handler has had its
        // say and reacts only when one of them cancelled the punch.
        if (!event.isCanceled()) return;
        Player p = event.getEntity();
        // Players with this ability flag get the cancellation undone, so their block interaction
        // goes ahead.
        if (p.m_150110_().f_35937_) {
            event.setCanceled(false); // creative keeps breaking instantly, as vanilla intends
            return;
        }
        // Past this point only the server sends the hint; when the level's f_46443_ flag is set
        // nothing more happens.
        if (p.m_9236_().f_46443_) return;
        // Rate limit: the tick counter at the last hint is stored under dorlelia_bm_hint, and a
        // new hint goes out once more than 60 ticks have passed. Example: stored 100, now 150
        // gives 50 and stays silent; now 161 gives 61, so the hint is sent and 161 is stored. The
        // second test also sends the hint when the counter has dropped below the stored value, as
        // happens when it restarts.
        if (p.f_19797_ - p.getPersistentData().m_128451_("dorlelia_bm_hint") > 60
                || p.f_19797_ < p.getPersistentData().m_128451_("dorlelia_bm_hint")) {
            p.getPersistentData().m_128405_("dorlelia_bm_hint", p.f_19797_);
            p.m_5661_(Component.m_237115_("message.dorlelia.battlemode")
                    .m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Every defence in this handler protects players only; other living entities pass through
        // untouched.
        if (!(event.getEntity() instanceof Player p)) return;
        DamageSource src = event.getSource();

        // Gryphon: while holding it, 35% chance to sidestep a landed hit.
        if (GryphonItem.holding(p) && src.m_7639_() != null && src.m_7639_() != p
                && !src.m_269533_(DamageTypeTags.f_268738_) && p.m_9236_() instanceof ServerLevel level
                && p.m_217043_().m_188501_() < 0.35f) {
            // Reached only while holding the Gryphon item, with an attacker other than the player,
            // a source outside the f_268738_ tag, a server level and a roll below 0.35. The whole
            // attack is cancelled, so no later handler without receiveCanceled sees it.
            event.setCanceled(true);
            // Builds a horizontal sidestep direction. Swapping the x and z of the vector toward
            // the attacker and negating one of them gives a perpendicular. Example: attacker 3
            // blocks along +x gives (0, 0, 3), which then points sideways along z.
            Vec3 toAttacker = src.m_7639_().m_20182_().m_82546_(p.m_20182_());
            Vec3 side = new Vec3(-toAttacker.f_82481_, 0, toAttacker.f_82479_);
            // When the perpendicular is almost zero, as with an attacker straight above or below,
            // a fixed x direction is used. Otherwise the vector is rescaled and its sign picked at
            // random, so the dodge goes left or right.
            if (side.m_82556_() < 1.0e-4) side = new Vec3(1, 0, 0);
            else side = side.m_82541_().m_82490_(p.m_217043_().m_188499_() ? 1 : -1);
            // Fourteen bursts stacked 0.15 apart make a column rising 1.95 blocks from the feet.
            for (int i = 0; i < 14; i++) {
                Fx.send(level, ShanksTasks.RED, p.m_20185_(), p.m_20186_() + 0.15 * i, p.m_20189_(),
                        2, 0.25, 0.05, 0.25, 0.0);
            }
            // The push is the side vector scaled by 0.9 plus a small 0.15 lift; setting f_19864_
            // afterwards goes with the new motion.
            p.m_20256_(side.m_82490_(0.9).m_82520_(0, 0.15, 0));
            p.f_19864_ = true;
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12315_, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.6f);
            // Same rate limit as the battle-mode hint, but 40 ticks under its own key,
            // dorlelia_dodge_msg, so the two messages never share a timer.
            if (p.f_19797_ - p.getPersistentData().m_128451_("dorlelia_dodge_msg") > 40
                    || p.f_19797_ < p.getPersistentData().m_128451_("dorlelia_dodge_msg")) {
                p.getPersistentData().m_128405_("dorlelia_dodge_msg", p.f_19797_);
                p.m_5661_(Component.m_237115_("message.dorlelia.dodge").m_130940_(ChatFormatting.RED), true);
            }
            // A dodged hit ends the handler, so the phase, immunity and Nikyu checks below never
            // also fire for it.
            return;
        }

        // Logia users (and mochi) sometimes let a strike pass through them; armament haki connects.
        if (src.m_7639_() instanceof LivingEntity attacker && attacker != p
                && !src.m_269533_(DamageTypeTags.f_268738_) && !Haki.armament(attacker)
                && p.m_9236_() instanceof ServerLevel phaseLevel) {
            // A logia user phases with a 0.3 chance and a mochi user with 0.2; every other fruit
            // gets 0. Mochi is matched on DorleLia.fruit alone, while the checks below use
            // DorleLia.has. The enclosing condition already ruled out attackers with armament haki
            // and sources in the f_268738_ tag.
            float chance = Haki.logia(p) ? 0.3f : DorleLia.fruit(p).equals("mochi") ? 0.2f : 0f;
            // A chance of zero skips the roll, so non-phasing players use no random numbers here.
            if (chance > 0 && p.m_217043_().m_188501_() < chance) {
                event.setCanceled(true);
                Haki.phase(phaseLevel, p, attacker);
                return;
            }
        }

        // Fruit-based immunities to whole damage categories.
        if (src.m_269533_(DamageTypeTags.f_268725_)
                && (DorleLia.has(p, "lightning") || DorleLia.has(p, "dragon"))) {
            event.setCanceled(true);
            return;
        }

        // Each immunity block cancels and returns on its first match, so the order of these checks
        // only decides which one fires. Dragon appears under three damage tags and phoenix under
        // two, so one fruit can cover several categories.
        if (src.m_269533_(DamageTypeTags.f_268549_)
                && (DorleLia.has(p, "mochi") || DorleLia.has(p, "nika") || DorleLia.has(p, "phoenix")
                || DorleLia.has(p, "dragon") || DorleLia.has(p, "ito") || DorleLia.has(p, "zushi")
                || DorleLia.has(p, "pika") || DorleLia.has(p, "naruto") || DorleLia.has(p, "saitama")
                || DorleLia.has(p, "garou"))) {
            event.setCanceled(true);
            return;
        }
        if (src.m_269533_(DamageTypeTags.f_268745_)
                && (DorleLia.has(p, "flame") || DorleLia.has(p, "magma") || DorleLia.has(p, "dragon")
                || DorleLia.has(p, "phoenix"))) {
            event.setCanceled(true);
            return;
        }
        if (src.m_269533_(DamageTypeTags.f_268419_) && DorleLia.has(p, "ice")) {
            event.setCanceled(true);
            return;
        }
        // Unlike the tag checks above, this one compares against a single damage type through
        // m_276093_.
        if (src.m_276093_(DamageTypes.f_268612_) && DorleLia.has(p, "suna")) {
            event.setCanceled(true);
            return;
        }

        // Nikyu: a chance to bounce the direct attacker back instead of taking the hit.
        if (src.m_269533_(DamageTypeTags.f_268524_) && DorleLia.has(p, "nikyu") && p.m_217043_().m_188501_() < 0.6f
                && p.m_9236_() instanceof ServerLevel pawSide) {
            // Nikyu bounces the hit with a 0.6 chance when the source is in the f_268524_ tag. The
            // direct entity's motion is reversed and scaled by 1.3: a motion of (0.5, 0, -1)
            // becomes (-0.65, 0, 1.3). With no direct entity only the particles and sound play.
            event.setCanceled(true);
            var projectile = src.m_7640_();
            if (projectile != null) {
                projectile.m_20256_(projectile.m_20184_().m_82490_(-1.3));
                projectile.f_19864_ = true;
            }
            Fx.send(pawSide, NikyuTasks.PAD, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 12, 0.4, 0.4, 0.4, 0.0);
            pawSide.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_12387_, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1.4f);
            return;
        }
    }

    // Luck: cursed attackers may miss outright, lucky defenders may dodge.
    @SubscribeEvent
    public static void onLuck(LivingAttackEvent event) {
        // A separate handler on the same event. Once any handler cancels, Forge stops delivering
        // the event to handlers that lack receiveCanceled, so a miss or dodge here can keep later
        // defences from running, and the reverse.
        LivingEntity defender = event.getEntity();
        if (defender.m_9236_().f_46443_) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != defender) {
            // The attacker's curse decides the miss chance: doomed 0.75, unlucky 0.4, otherwise 0.
            // The roll uses the defender's random source.
            float missChance = LuckTasks.doomed(attacker) ? 0.75f
                    : LuckTasks.unlucky(attacker) ? 0.4f : 0f;
            if (missChance > 0 && defender.m_217043_().m_188501_() < missChance) {
                event.setCanceled(true);
                LuckTasks.fumbled(attacker);
                return;
            }
        }

        // Dodging needs a lucky defender and an attacker other than the defender; environmental
        // damage with no attacker is never dodged.
        if (!LuckTasks.lucky(defender)) return;
        if (event.getSource().m_7639_() == null || event.getSource().m_7639_() == defender) return;
        // A streak sets the chance to 1. Otherwise it grows by 0.004 per luck point, capped at
        // 0.4. Example: luck 50 gives 0.2, luck 100 reaches 0.4, and luck 250 would give 1.0 but
        // is capped at 0.4.
        float chance = LuckTasks.streak(defender) ? 1f : Math.min(0.4f, LuckTasks.luck(defender) * 0.004f);
        if (defender.m_217043_().m_188501_() < chance) {
            event.setCanceled(true);
            LuckTasks.dodged(defender);
        }
    }

    // Luck: lucky attackers may land a critical hit.
    @SubscribeEvent
    public static void onLuckHit(LivingHurtEvent event) {
        // Only lucky living attackers hitting someone other than themselves can crit.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        if (!LuckTasks.lucky(attacker) || event.getEntity() == attacker) return;
        // The crit chance is luck times 0.003 with no cap, or certain during a streak. Example:
        // luck 100 gives 0.3, and anything from about 334 up always crits.
        boolean crit = LuckTasks.streak(attacker)
                || attacker.m_217043_().m_188501_() < LuckTasks.luck(attacker) * 0.003f;
        if (crit && event.getEntity().m_9236_() instanceof ServerLevel level) {
            // A streak multiplies the amount by 1.6 and a normal crit by 1.5. Example: 8 damage
            // becomes 12.8 or 12.
            event.setAmount(event.getAmount() * (LuckTasks.streak(attacker) ? 1.6f : 1.5f));
            Fx.send(level, ParticleTypes.f_123767_, event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.6,
                    event.getEntity().m_20189_(), 8, 0.3, 0.3, 0.3, 0.2);
        }
        // Direct hits raise the attacker's luck and curse the victim.
        if (event.getSource().m_7640_() == attacker && event.getEntity().m_9236_() instanceof ServerLevel vengeance) {
            LuckTasks.addLuck(attacker, 2);
            LuckTasks.curse(vengeance, event.getEntity(), 100);
        }
    }

    // Crystal mirror: hits from living attackers are reflected back at them.
    @SubscribeEvent
    public static void onMirror(LivingAttackEvent event) {
        // Ignores the client side, unmirrored victims and sources in the f_268738_ tag.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !CrystalTasks.mirrored(victim)
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // The reflection needs a living attacker other than the victim to send the hit back to.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        // Damage of the single type f_268440_ is never mirrored.
        if (event.getSource().m_276093_(DamageTypes.f_268440_)) return;
        // The hit is cancelled before the reflection, so the victim takes nothing;
        // CrystalTasks.reflect receives the original amount.
        event.setCanceled(true);
        CrystalTasks.reflect(victim, attacker, event.getAmount());
    }

    // Garou's flow state may counter an incoming attack.
    @SubscribeEvent
    public static void onFlow(LivingAttackEvent event) {
        // Same early exits as the mirror: client side, not flowing, the f_268738_ tag, and the
        // f_268440_ type.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !GarouTasks.flowing(victim)
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (event.getSource().m_276093_(DamageTypes.f_268440_)) return;
        // The attacker is kept only when it is living and not the victim. A source with neither an
        // attacker nor a direct entity gives nothing to counter, so the handler stops.
        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity le && le != victim ? le : null;
        if (attacker == null && event.getSource().m_7640_() == null) return;
        // GarouTasks.counter decides whether the counter happens; only a true result cancels the
        // attack.
        if (GarouTasks.counter(victim, event.getSource().m_7640_(), attacker, event.getAmount())) {
            event.setCanceled(true);
        }
    }

    // Garou learns from every hit taken; a bare-handed Saitama punch goes through SaitamaTasks.
    @SubscribeEvent
    public static void onOnePunch(LivingHurtEvent event) {
        // Server only; the pattern variable supplies the level for the punch below.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !(victim.m_9236_() instanceof ServerLevel level)) return;
        // Runs before any source checks, so a Garou learns from every hurt event, even
        // environmental damage.
        if (GarouTasks.garou(victim)) GarouTasks.learn(victim);
        if (!(event.getSource().m_7639_() instanceof Player user)) return;
        // The punch applies only to a direct player blow, with no projectile between, and only
        // while QuakeTasks.CURRENT is null.
        if (!(event.getSource().m_7640_() == user && QuakeTasks.CURRENT == null)) return;
        // Needs the saitama fruit and the m_21205_ item check to pass. The last argument tells
        // SaitamaTasks.fist whether the saitama transformation is active; the event is passed in
        // so fist can change it.
        if (DorleLia.has(user, "saitama") && user.m_21205_().m_41619_()) {
            SaitamaTasks.fist(level, user, victim, event, "saitama".equals(Transform.active(user)));
        }
    }

    // Infinity stops every attack that doesn't pierce it.
    @SubscribeEvent
    public static void onInfinity(LivingAttackEvent event) {
        // Server side only, and only for victims with Infinity up.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !GojoTasks.infinity(victim)) return;
        // GojoTasks.pierces is the only way through; any other source is cancelled and reported to
        // GojoTasks.stopped.
        if (GojoTasks.pierces(event.getSource(), victim)) return;
        event.setCanceled(true);
        GojoTasks.stopped(victim, event.getSource());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMahoragaStrikes(LivingAttackEvent event) {
        // HIGHEST priority lets this run before every other attack handler in this class. A target
        // that Mahoraga has breached is neutralized before any defence gets to act.
        if (!(event.getSource().m_7639_() instanceof Mahoraga beast) || event.getEntity() == beast
                || beast.m_9236_().f_46443_) return;
        if (beast.breached(event.getEntity())) beast.neutralize(event.getEntity());
    }

    // Any defence that cancelled Mahoraga's attack counts as a block for its adaptation,
    // unless the target has already been breached.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onMahoragaBlocked(LivingAttackEvent event) {
        // LOWEST with receiveCanceled, so it sees the event after every defence has run. Only
        // cancelled attacks by Mahoraga on someone other than itself matter here.
        if (!event.isCanceled() || !(event.getSource().m_7639_() instanceof Mahoraga beast) || event.getEntity() == beast
                || beast.m_9236_().f_46443_) return;
        // Mahoraga's own shadows are ignored.
        if (Shadows.ownerOf(event.getEntity()) != null && Shadows.ownerOf(event.getEntity()).equals(beast.m_20148_())) return;
        // A breached target loses whatever defence cancelled the hit, and the attack lands.
        // Otherwise the cancellation stands and Mahoraga records it as a block to adapt to.
        if (beast.breached(event.getEntity())) event.setCanceled(false);
        else beast.blocked(event.getEntity());
    }

    // Shadows and their owner can't hurt each other.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onShadowAttacked(LivingAttackEvent event) {
        // HIGH priority puts this before the normal-priority defences; cancelling here spares them
        // from reacting to friendly fire. Only attacks with a causing entity are checked.
        Entity source = event.getSource().m_7639_();
        LivingEntity victim = event.getEntity();
        if (source == null || victim.m_9236_().f_46443_) return;
        java.util.UUID victimShadow = Shadows.ownerOf(victim);
        java.util.UUID sourceShadow = Shadows.ownerOf(source);
        // Summoner ↔ own shadow, and shadow ↔ their fellow shadows.
        if ((victimShadow != null && (victimShadow.equals(source.m_20148_()) || victimShadow.equals(sourceShadow)))
                || (sourceShadow != null && sourceShadow.equals(victim.m_20148_()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHakiHurt(LivingHurtEvent event) {
        // Haki.onHit returns the new amount for every hit with a living attacker, so it can raise
        // or lower damage.
        DamageSource source = event.getSource();
        if (source.m_7639_() instanceof LivingEntity attacker) {
            event.setAmount(Haki.onHit(attacker, event.getEntity(), source.m_7640_(), event.getAmount()));
        }
        // Doku: direct attackers without armament haki get poisoned.
        if (event.getEntity() instanceof Player bearer && DorleLia.has(bearer, "doku")
                && source.m_7640_() instanceof LivingEntity hit && hit != bearer && !Haki.armament(hit)) {
            // 120 ticks is six seconds at the standard 20 ticks per second, at amplifier 1.
            hit.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19614_, 120, 1));
            if (bearer.m_9236_() instanceof ServerLevel level) {
                Fx.send(level, DokuTasks.TOXIC, hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.6, hit.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
            }
        }
    }

    // Doku: these effects never apply to the bearer.
    @SubscribeEvent
    public static void onEffect(net.minecraftforge.event.entity.living.MobEffectEvent.Applicable event) {
        // DENY keeps either effect from being applied to a doku player; the player tick also
        // removes both once a second.
        if (event.getEntity() instanceof Player p && DorleLia.has(p, "doku")) {
            net.minecraft.world.effect.MobEffect e = event.getEffectInstance().m_19544_();
            if (e == net.minecraft.world.effect.MobEffects.f_19614_ || e == net.minecraft.world.effect.MobEffects.f_19615_) {
                event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
            }
        }
    }

    // Kage: a kill by the user or one of their shadows adds a soul to the user.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onKill(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // LOW priority means the normal-priority phoenix revive in onDeath runs first. When it
        // cancels the death, Forge skips this handler, so a revived player keeps their
        // transformation and the slayer's owner gains no soul.
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        // A dying player leaves any active transformation.
        if (dead instanceof Player transformed && !Transform.active(transformed).isEmpty()) {
            // The false argument is passed through to Transform.end unchanged.
            Transform.end(transformed, false);
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity slayer)) return;
        java.util.UUID ownerId = Shadows.ownerOf(slayer);
        // When the slayer is a shadow, the soul goes to its owner, looked up by UUID in this
        // level. If the owner isn't found, neither check below matches and no soul is added.
        Entity owner = ownerId != null ? level.m_8791_(ownerId) : slayer;
        // Owners qualify as a player holding kage or a FruitUser whose fruit field is kage.
        if ((owner instanceof Player p && DorleLia.has(p, "kage"))
                || (owner instanceof FruitUser fu && fu.fruit.equals("kage"))) {
            Shadows.addSoul((LivingEntity) owner, dead);
        }
    }

    // Shadows and crystal guards drop no loot; shadows drop no experience.
    @SubscribeEvent
    public static void onShadowDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        // Cancelling LivingDropsEvent drops nothing for entities carrying either tag.
        if (event.getEntity().m_19880_().contains("dorlelia_shadow") || event.getEntity().m_19880_().contains("dorlelia_crystal_guard")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onShadowXp(net.minecraftforge.event.entity.living.LivingExperienceDropEvent event) {
        // Only shadows lose their experience; crystal guards still drop it.
        if (event.getEntity().m_19880_().contains("dorlelia_shadow")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Both behaviours run only on the server and are picked by entity tag; the guard one also
        // requires an IronGolem.
        LivingEntity entity = event.getEntity();
        // Summoned shadows run their behaviour here.
        if (entity.m_9236_() instanceof ServerLevel level && entity.m_19880_().contains("dorlelia_shadow")) {
            Shadows.tick(level, entity);
        }
        // Crystal guard golems run their behaviour here.
        if (entity instanceof net.minecraft.world.entity.animal.IronGolem shell
                && shell.m_9236_() instanceof ServerLevel lattice
                && shell.m_19880_().contains("dorlelia_crystal_guard")) {
            AwCrystal.guardTick(lattice, shell);
        }
    }

    // Fruit-user bosses scale their outgoing damage per target.
    @SubscribeEvent
    public static void onBossDealsDamage(LivingHurtEvent event) {
        // The multiplier comes from the boss for each target and applies after whatever other hurt
        // handlers have already done.
        if (event.getSource().m_7639_() instanceof FruitUser fu && event.getEntity() != fu) {
            event.setAmount(event.getAmount() * fu.damageMult(event.getEntity()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBossTakesDamage(LivingDamageEvent event) {
        // A forced amount from SaitamaTasks overrides everything, including the boss cap.
        float forced = SaitamaTasks.forced(event.getEntity());
        // A negative result from SaitamaTasks.forced means no forced amount. Zero or above
        // replaces the damage outright and skips the cap, so LOWEST priority lets it have the
        // final word.
        if (forced >= 0) {
            event.setAmount(forced);
            return;
        }
        // Fruit-user bosses cap incoming damage, unless the source bypasses invulnerability.
        if (event.getEntity() instanceof FruitUser fu
                && !event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            // The boss's own cap limits the amount; if the cap leaves nothing, the event is
            // cancelled rather than applying zero damage.
            event.setAmount(fu.capDamage(event.getAmount()));
            if (event.getAmount() <= 0) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only phoenix players on the server revive, and a source in the f_268738_ tag always
        // kills.
        if (!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        if (!DorleLia.has(player, "phoenix")) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        long now = level.m_46467_();
        // dorlelia_revive_ready holds the level time at which the next revival is allowed; until
        // then the death goes ahead.
        if (player.getPersistentData().m_128454_("dorlelia_revive_ready") > now) return; // cooling down

        // Cancelling the death keeps the player alive; health is then set to the value of
        // m_21233_.
        event.setCanceled(true);
        player.m_21153_(player.m_21233_());
        // Five-minute cooldown until the next revival.
        player.getPersistentData().m_128356_("dorlelia_revive_ready", now + 20 * 300);
        player.m_21219_();
        // Durations of 300, 600 and 100 ticks are 15, 30 and 5 seconds; amplifiers 3, 4 and 4 are
        // levels IV, V and V.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 300, 3, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 4, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 4, false, true));
        player.m_20095_();
        Fx.send(level, ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 200, 1.2, 1.5, 1.2, 0.15);
        Fx.ring(level, player.m_20182_().m_82520_(0, 0.5, 0), 4.0, 60, PhoenixTasks.BLUE);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12513_, net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.3f);
        player.m_5661_(Component.m_237115_("message.dorlelia.phoenix_revive")
                .m_130944_(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.BOLD), false);
    }

    // Gryphon makes the wielder's blows hit harder.
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // The 1.5 multiplier applies to any damage the holder causes, projectiles included; the
        // slash effects below need a direct blow.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!GryphonItem.holding(player) || event.getEntity() == player) return;
        event.setAmount(event.getAmount() * 1.5f);

        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        var victim = event.getEntity();

        // Directly struck foes get the slash effects.
        if (event.getSource().m_7640_() == player) {
            Fx.send(level, ShanksTasks.BLACK, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                    victim.m_20189_(), 12, 0.4, 0.4, 0.4, 0.05);
            Fx.send(level, ShanksTasks.RED, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                    victim.m_20189_(), 8, 0.5, 0.5, 0.5, 0.05);
            Fx.send(level, ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                    victim.m_20189_(), 10, 0.3, 0.3, 0.3, 0.4);
            var hitAt = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            var look = player.m_20154_();
            // The slash axis is mostly upward with small random horizontal offsets, so each
            // strike's slash leans a little differently.
            MeshFx.slash(level, hitAt, new Vec3(
                    player.m_217043_().m_188500_() - 0.5, 1, player.m_217043_().m_188500_() - 0.5).m_82541_(),
                    look, 1.8f, 3, 8);
            MeshFx.speed(level, hitAt, 2.5f, 6, 0xFFFF3040);
        }
    }

    // Saved effect displays and shadows are discarded on load; loaded living entities leave
    // their forms, crystal guards get their goals back, and fainted mobs wake up.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only saved Display entities with the dorlelia_fx tag are refused; this check runs on
        // both sides. Cancelling EntityJoinLevelEvent keeps the entity from being added.
        if (event.loadedFromDisk() && event.getEntity() instanceof net.minecraft.world.entity.Display
                && event.getEntity().m_19880_().contains("dorlelia_fx")) {
            event.setCanceled(true);
            return;
        }
        // Shadows are never restored from disk on the server; they exist only for the session that
        // summoned them.
        if (!event.getLevel().f_46443_ && event.loadedFromDisk() && event.getEntity().m_19880_().contains("dorlelia_shadow")) {
            event.setCanceled(true);
            return;
        }
        // Every living entity loaded from disk has its form reset, so no transformed look survives
        // a reload.
        if (!event.getLevel().f_46443_ && event.loadedFromDisk() && event.getEntity() instanceof LivingEntity loaded) {
            Forms.reset(loaded);
        }
        // Runs on every server join, not only loads, and needs a stored dorlelia_crystal_owner
        // UUID; the goals are rebuilt around that owner.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof net.minecraft.world.entity.animal.IronGolem shell
                && shell.m_19880_().contains("dorlelia_crystal_guard") && shell.getPersistentData().m_128403_("dorlelia_crystal_owner")) {
            AwCrystal.guardGoals(shell, shell.getPersistentData().m_128342_("dorlelia_crystal_owner"));
        }
        // Mobs saved while fainted get their AI back.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof net.minecraft.world.entity.Mob woken
                && woken.getPersistentData().m_128471_("dorlelia_fainted")) {
            // The key is removed before m_21557_(false), so the mob is woken once and the flag
            // doesn't linger.
            woken.getPersistentData().m_128473_("dorlelia_fainted");
            woken.m_21557_(false);
        }
    }

    // A client that starts tracking an entity gets its form and haki state.
    @SubscribeEvent
    public static void onTrack(PlayerEvent.StartTracking event) {
        // A player who starts tracking an entity gets that entity's current form and haki state,
        // rather than waiting for the next change.
        if (event.getTarget() instanceof LivingEntity tracked && event.getEntity() instanceof ServerPlayer watcher) {
            Forms.sendTo(tracked, watcher);
            Haki.sendTo(tracked, watcher);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Login resets the form and removes the dorlelia_xform key, so no transformation carries
        // over from the last session.
        Forms.reset(player);
        player.getPersistentData().m_128473_("dorlelia_xform");
        // Giant players are scaled back to 1.
        if (player.getPersistentData().m_128471_("dorlelia_giant")) NikaTasks.scale(player, 1);
        // The persisted dorlelia_armament flag is re-applied through Haki.setArmament.
        Haki.setArmament(player, player.getPersistentData().m_128471_("dorlelia_armament"));
        // Setting dorlelia_sungod_until to 0 starts the player outside that timed state.
        player.getPersistentData().m_128356_("dorlelia_sungod_until", 0);
        // MapSetup.onJoin receives the level from m_20194_().m_129783_(), not the player's own
        // level.
        if (player.m_9236_() instanceof ServerLevel && player.m_20194_() != null) {
            MapSetup.onJoin(player.m_20194_().m_129783_());
        }
    }

    @SubscribeEvent
    public static void onStop(net.minecraftforge.event.server.ServerStoppingEvent event) {
        // QuakeTasks is reached through static members, which outlive a stopped server in the same
        // JVM; clearing here keeps quake state from carrying into the next server.
        QuakeTasks.clear();
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clone creates a new player entity. Each fruit is copied only when the original has one,
        // so an empty slot never overwrites what the new entity holds.
        String fruit = DorleLia.fruit(event.getOriginal());
        String fruit2 = DorleLia.fruit2(event.getOriginal());
        if (!fruit.isEmpty()) DorleLia.setFruit(event.getEntity(), fruit);
        if (!fruit2.isEmpty()) DorleLia.setFruit2(event.getEntity(), fruit2);
        // Collected souls carry over to the new player entity.
        if (event.getOriginal().getPersistentData().m_128441_("dorlelia_souls")) {
            // Only the dorlelia_souls tag is copied across here.
            event.getEntity().getPersistentData().m_128365_("dorlelia_souls",
                    event.getOriginal().getPersistentData().m_128423_("dorlelia_souls").m_6426_());
        }
    }

    // Awaken decides whether breaking this block is blocked.
    @SubscribeEvent
    public static void onBreakAwakened(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        // A true result from Awaken.onBreak cancels the break.
        if (event.getLevel() instanceof ServerLevel level && Awaken.onBreak(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Runs once per tick, at END and on the server side only.
        if (event.phase != TickEvent.Phase.END || player.m_9236_().f_46443_) return;

        // Sync the HUD often for power users and Gryphon holders, rarely for everyone else.
        if (player instanceof ServerPlayer sp && (DorleLia.hasPower(player) || GryphonItem.holding(player)
                ? player.f_19797_ % 5 == 0 : player.f_19797_ % 40 == 0)) Net.syncHud(sp);
        // Every 4 ticks, five times a second, forms are refreshed for phoenix and dragon users and
        // anyone with a dorlelia_form key. The HUD sync above runs every 5 ticks, four times a
        // second, or every 40 ticks, once per 2 seconds.
        if (player.f_19797_ % 4 == 0
                && (DorleLia.has(player, "phoenix") || DorleLia.has(player, "dragon") || player.getPersistentData().m_128441_("dorlelia_form"))) {
            Forms.refresh(player);
        }

        // These run before the power check below, so Gryphon-only players still get haki and
        // transformation updates.
        Haki.tick(player);
        Transform.tick(player);

        if (!DorleLia.hasPower(player)) return; // Gryphon-only needs nothing below

        // Fruit users sink and weaken in water.
        if (!(DorleLia.notFruit(DorleLia.fruit(player)) && DorleLia.fruit2(player).isEmpty())
                && player.m_204029_(FluidTags.f_13131_) && !player.m_150110_().f_35937_) {
            // Applies to anyone with a real fruit in either slot, while in the f_13131_ fluid and
            // without the f_35937_ flag. The 30-tick effects are renewed every tick, so they last
            // 1.5 seconds after leaving the water.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 2, false, false));
            Vec3 v = player.m_20184_();
            // Horizontal speed drops to 60% and vertical speed is held at -0.06 or lower. Example:
            // motion (0.3, 0.1, 0) becomes (0.18, -0.06, 0).
            player.m_20334_(v.f_82479_ * 0.6, Math.min(v.f_82480_, -0.06), v.f_82481_ * 0.6);
            player.f_19864_ = true;
        }

        if (DorleLia.has(player, "saitama")) SaitamaTasks.track(player);

        // Passive fruit effects, refreshed once a second.
        if (player.f_19797_ % 20 == 0) {
            // Most passive effects last 60 ticks and are renewed every 20, so they never lapse
            // while the fruit is held and run out within three seconds of losing it. Some effects
            // here use 400 ticks instead.
            if (DorleLia.has(player, "flame") || DorleLia.has(player, "magma"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, false, false));
            if (DorleLia.has(player, "lightning"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
            if (DorleLia.has(player, "dark"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false));
            if (DorleLia.has(player, "nika"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 1, false, false));
            if (DorleLia.has(player, "pika"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, false, false));
            if (DorleLia.has(player, "phoenix"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
            if (DorleLia.has(player, "buddha"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
            if (DorleLia.has(player, "dragon"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 0, false, false));
            if (DorleLia.has(player, "soru"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
            if (DorleLia.has(player, "mochi"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 0, false, false));
            if (DorleLia.has(player, "kage"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false));
            if (DorleLia.has(player, "naruto")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 1, false, false));
            }
            // Doku: strip the effects the bearer is immune to.
            if (DorleLia.has(player, "doku")) {
                player.m_21195_(net.minecraft.world.effect.MobEffects.f_19614_);
                player.m_21195_(net.minecraft.world.effect.MobEffects.f_19615_);
            }
            if (DorleLia.has(player, "sukuna"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
            // Raki: luck slowly decays; every 25 points of luck add an effect level.
            if (DorleLia.has(player, "raki")) {
                // Inside the once-a-second block, this extra test fires every 100 ticks, so luck
                // drops by 1 every five seconds and stops at zero.
                if (player.f_19797_ % 100 == 0 && LuckTasks.luck(player) > 0) LuckTasks.addLuck(player, -1);
                int luck = LuckTasks.luck(player);
                // Every 25 luck adds an effect level. Example: luck 60 gives amp 2, applied as
                // amplifier 1; luck 24 gives 0, so no effect.
                int amp = luck / 25;
                if (amp > 0) player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 60, amp - 1, false, false));
            }
            if (DorleLia.has(player, "crystal"))
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false));
            if (DorleLia.has(player, "saitama")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 1, false, false));
            }
            if (DorleLia.has(player, "garou")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false));
            }
            if (DorleLia.has(player, "gojo")) player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false));
            if (DorleLia.has(player, "gojo")) player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false));
        }

        // Zushi and Ito users descend slowly while sneaking in the air.
        if (!player.m_20096_() && player.m_6144_() && (DorleLia.has(player, "zushi") || DorleLia.has(player, "ito"))) {
            // The 10-tick effect is renewed every tick while airborne and sneaking, so it stops
            // soon after either condition ends.
            player.m_7292_(new MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19591_, 10, 0, false, false));
        }

        // Phoenix and dragon users may fly while out of water.
        if (player.f_19797_ % 10 == 0 && !player.m_7500_() && !player.m_5833_()) {
            boolean flies = (DorleLia.has(player, "phoenix") || DorleLia.has(player, "dragon")) && !player.m_20069_();
            net.minecraft.nbt.CompoundTag d = player.getPersistentData();
            // Only flight granted here is revoked here, tracked by its own key.
            if (flies && !player.m_150110_().f_35936_) {
                // Flight is granted only when it isn't already allowed, and dorlelia_fly records
                // that this handler granted it.
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
                d.m_128379_("dorlelia_fly", true);
            } else if (!flies && d.m_128471_("dorlelia_fly")) {
                // Revoking happens only when dorlelia_fly is set, so flight from any other source
                // is left alone; both flags are cleared and m_6885_ is called.
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
                d.m_128379_("dorlelia_fly", false);
            }
        }

        // Magma: water around the feet turns solid.
        if (player.m_20096_() && !player.m_6144_() && DorleLia.has(player, "magma") && player.m_9236_() instanceof ServerLevel level) {
            // Only on the ground and not sneaking. Each cell of the 5 by 5 square under the feet
            // that is Blocks.f_49990_, with the f_60795_ check passing on the cell above, becomes
            // Blocks.f_50450_.
            var below = player.m_20183_().m_7495_();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    var p = below.m_7918_(dx, 0, dz);
                    if (level.m_8055_(p).m_60713_(Blocks.f_49990_) && level.m_8055_(p.m_7494_()).m_60795_()) {
                        level.m_46597_(p, Blocks.f_50450_.m_49966_());
                        Fx.send(level, ParticleTypes.f_123796_, p.m_123341_() + 0.5, p.m_123342_() + 1.2, p.m_123343_() + 0.5, 3, 0.3, 0.2, 0.3, 0.02);
                    }
                }
            }
        }

        // Ice: every step freezes the water it touches, for a while.
        if (player.m_20096_() && !player.m_6144_() && DorleLia.has(player, "ice") && player.m_9236_() instanceof ServerLevel level) {
            var below = player.m_20183_().m_7495_();
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Skipping cells with dx² + dz² above 10 turns the 7 by 7 square into a rough
                    // disc of 37 cells. Example: (3, 1) gives 10 and is kept, while (3, 2) gives
                    // 13 and is skipped.
                    if (dx * dx + dz * dz > 10) continue;
                    var p = below.m_7918_(dx, 0, dz);
                    var state = level.m_8055_(p);
                    // The cell must be Blocks.f_49990_, pass the fluid check m_76170_, and have
                    // the cell above pass m_60795_.
                    if (state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76170_() && level.m_8055_(p.m_7494_()).m_60795_()) {
                        level.m_46597_(p, Blocks.f_50449_.m_49966_());
                        // A tick for the new block is scheduled after 60 ticks plus a random part,
                        // so cells frozen in the same step don't all get their tick at once.
                        level.m_186460_(p, Blocks.f_50449_, 60 + player.m_217043_().m_188503_(60));
                    }
                }
            }
        }
    }
}
