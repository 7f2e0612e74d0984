/*
 * Implements a boss that scales incoming damage by how far it has adapted to each kind of damage,
 * keyed by strings from kindOf and otherMod. The damage override and the health setter both pass
 * through study, which counts spaced hits per kind, raises stages through adapt and, at stage 3,
 * cancels the damage and queues a counter task. Per-foe maps track the hits it lands (damageMult
 * adds damage and strips defenses) and the blocks it meets (blocked breaches a guard). The server
 * tick grows combat time, speed and aura, builds immunity to lasting harmful effects and keeps
 * breached foes neutralized. Only stages, stolen fruits, combat time and breached foes go to NBT;
 * the other maps are not saved.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mahoraga boss. It studies every kind of damage it takes and adapts to it in stages, until that kind no longer hurts
 * it and triggers a counter. It also adapts to harmful effects, grows stronger the longer it fights, learns to break
 * through a foe's guard, and takes over fruit powers it has fully adapted to.
 */
public class Mahoraga extends FruitUser {
    /** incoming damage multiplier by adaptation stage; stage 3 takes nothing and counters */
    static final float[] TAKEN = {1f, 0.45f, 0.12f, 0f};

    // per kind: adaptation stage, hits toward the next stage, tick of the last counted hit
    final Map<String, Integer> stage = new HashMap<>();
    /**
     * Only hits at least 8 ticks apart per kind count here, and the count returns to 0 each time a
     * stage is gained.
     */
    final Map<String, Integer> hits = new HashMap<>();
    /**
     * A missing entry reads as -100, so the first hit of a new kind always counts.
     */
    final Map<String, Integer> lastStudy = new HashMap<>();
    // fully adapted fruit kinds it can now use itself
    final List<String> stolen = new ArrayList<>();

    // ticks spent under each harmful effect, and the effects it became immune to
    final Map<MobEffect, Integer> effectTime = new HashMap<>();
    /**
     * Filled by the tick after 60 ticks under an effect, then used both to refuse new instances in
     * m_147207_ and to strip running ones.
     */
    final Set<MobEffect> immuneTo = new HashSet<>();
    // per foe: lessons from landing hits and from being blocked; breached foes get neutralized
    final Map<UUID, Integer> foeLessons = new HashMap<>();
    /**
     * Lessons on a foe are counted at most once per 20 ticks, using this per-foe tick.
     */
    final Map<UUID, Integer> foeLast = new HashMap<>();
    /**
     * Block lessons use a separate 15-tick spacing kept in guardLast.
     */
    final Map<UUID, Integer> guardLessons = new HashMap<>();
    final Map<UUID, Integer> guardLast = new HashMap<>();
    /**
     * Saved to NBT, so a breach outlives reloading, while the lesson counts that led to it do not.
     */
    final Set<UUID> breached = new HashSet<>();
    // display names for kinds that are not fruits
    final Map<String, Component> names = new HashMap<>();
    // ticks spent fighting a foe
    int combat = 0;
    /**
     * counterCd is set to 30 by a counter and drops by one per tick, so at most one counter is
     * queued per 30 ticks; lastAnnounce keeps each minute mark announced once.
     */
    int counterCd = 0, lastAnnounce = 0;
    /**
     * Set only inside the damage override, so the health setter can skip health changes that hurt0
     * has already studied.
     */
    boolean inHurt;
    /**
     * Set name returned by set(); pickMove resets it to "mahoraga" before each choice.
     */
    String active = "mahoraga";

    public Mahoraga(EntityType<? extends Monster> type, Level level) {
        super(type, level, "mahoraga");
    }

    @Override
    double hp() {
        return 6000.0;
    }

    /**
     * Example: combat 2400 gives 1 + 2400 / 1200 * 0.5 = 2.0; the cap of 3.0 is reached at 4800
     * ticks.
     */
    float growth() {
        return 1f + Math.min(2f, combat / 1200f * 0.5f); // +0.5x per minute of combat, capped at 3x
    }

    @Override
    float castPower() {
        // Growth 1 scales the inherited power by 1.1, growth 3 by 1.6.
        return super.castPower() * (0.85f + 0.25f * growth());
    }

    /**
     * Damage grows with combat time and with the lessons learned on this foe. From 8 lessons on, a foe's resistance
     * and absorption are stripped on every hit.
     */
    @Override
    public float damageMult(LivingEntity t) {
        // Combat growth applies to every target; the lesson bonus below needs a non-null target
        // and a server level.
        float g = super.damageMult(t) * growth();
        if (t != null && m_9236_() instanceof ServerLevel sl) {
            UUID id = t.m_20148_();
            int lessons = foeLessons.getOrDefault(id, 0);
            // Lessons rise by one at most every 20 ticks and stop at 20, so the bonus on the
            // return line tops out at +100%.
            if (f_19797_ - foeLast.getOrDefault(id, -100) >= 20 && lessons < 20) {
                foeLast.put(id, f_19797_);
                foeLessons.put(id, ++lessons);
                // Because lessons grow by exactly one, the pierce message fires once per foe, when
                // the eighth lesson is counted.
                if (lessons == 8)
                    tell(sl, Component.m_237110_("message.dorlelia.mh_pierce", m_5446_(), t.m_5446_()).m_130940_(ChatFormatting.GOLD));
            }
            // Stripping runs on any hit once 8 lessons are reached, but only when the target has
            // the effect or m_6103_() is above 0: it removes both effects and sets m_7911_ to 0.
            if (lessons >= 8 && (t.m_21023_(MobEffects.f_19606_) || t.m_6103_() > 0)) {
                t.m_21195_(MobEffects.f_19606_);
                t.m_21195_(MobEffects.f_19617_);
                t.m_7911_(0);
                MeshFx.shock(sl, t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0), 0.3f, 3f, 8, -9846);
            }
            // Example: growth 2 and 10 lessons give g = 2 times the inherited multiplier, then
            // times 1.5.
            return g * (1f + 0.05f * lessons);                                            // +5% per lesson
        }
        return g;
    }

    /** jujutsucraft's neutralization effect, or null when that mod is not installed */
    static MobEffect neutralization() {
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", "neutralization"));
    }

    boolean breached(LivingEntity t) {
        return breached.contains(t.m_20148_());
    }

    void neutralize(LivingEntity t) {
        MobEffect nz = neutralization();
        // Applied only when absent, so a running instance is not restarted; the 10-tick check in
        // the tick reapplies it soon after the 40 ticks run out.
        if (nz != null && !t.m_21023_(nz))
            t.m_7292_(new MobEffectInstance(nz, 40, 0, false, false));
    }

    /** Each block by a foe is a lesson; after enough of them the foe's guard is breached and the foe neutralized. */
    void blocked(LivingEntity t) {
        // Client calls and already breached foes stop here, so nothing is learned after a breach.
        if (!(m_9236_() instanceof ServerLevel sl) || breached(t)) return;
        UUID id = t.m_20148_();
        // Blocks within 15 ticks of the last counted one are ignored entirely, with no effects or
        // sound.
        if (f_19797_ - guardLast.getOrDefault(id, -100) < 15) return;
        guardLast.put(id, f_19797_);
        int lessons = guardLessons.getOrDefault(id, 0) + 1;
        guardLessons.put(id, lessons);
        // Example: combat 0 needs 6 lessons, 1200 needs 5, and from 3600 on the floor of 3 holds.
        int need = Math.max(3, 6 - combat / 1200); // fewer lessons needed as the fight goes on
        Vec3 eye = m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
        // Ring radius and sound pitch grow with each lesson, so the build-up toward a breach is
        // visible and audible.
        MeshFx.ring(sl, eye, new Vec3(0, 1, 0), 0.5f, 2.5f + lessons, 0.25f, 10, -9846);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11699_, SoundSource.HOSTILE, 3f, 0.5f + 0.1f * lessons);
        // Only the first block on a foe announces the study.
        if (lessons == 1)
            tell(sl, Component.m_237110_("message.dorlelia.mh_study", m_5446_(), t.m_5446_()).m_130940_(ChatFormatting.YELLOW));
        if (lessons < need) return;
        // Once the UUID is stored, the check at the top of the method returns early on later
        // blocks.
        breached.add(id);
        for (int i = 0; i < 3; i++)
            MeshFx.ring(sl, eye.m_82520_(0, (i - 1) * m_20206_() * 0.25, 0), new Vec3(0, 1, 0), 0.5f, 6f + 2 * i, 0.3f, 16 + i * 3, -9846);
        MeshFx.shock(sl, eye, 0.5f, 14f, 16, -6496);
        Gfx.flash(sl, eye, 10, 16770720);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11700_, SoundSource.HOSTILE, 6f, 0.6f);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11671_, SoundSource.HOSTILE, 3f, 0.4f);
        tell(sl, Component.m_237110_("message.dorlelia.mh_breach", m_5446_(), t.m_5446_())
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        neutralize(t);
    }

    /** true while a running task of another caster, of a kind adapted to stage 2 or more, is acting on this entity */
    boolean adaptedControl() {
        // stage is tested for null because field initializers run after the superclass
        // constructor, so overrides called during construction would see it unset.
        QuakeTasks.Task ct = QuakeTasks.CURRENT;
        // True only on the server, for a running task of another caster whose source kind has
        // reached stage 2 or more.
        return stage != null && ct != null && ct.player != this && ct.source != null
                && stage.getOrDefault(ct.source, 0) >= 2 && !m_9236_().f_46443_;
    }

    @Override
    public void m_20256_(Vec3 v) {
        // Velocity changes made by such a task are dropped; others pass to the superclass.
        if (!adaptedControl()) super.m_20256_(v);
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        // Teleports made by such a task are dropped the same way.
        if (!adaptedControl()) super.m_6021_(x, y, z);
    }

    // harmful effects it is immune to, or that come from an adapted control, are refused
    @Override
    public boolean m_147207_(MobEffectInstance fx, net.minecraft.world.entity.Entity src) {
        // Only HARMFUL effects are refused, either when learned in immuneTo or when they come from
        // an adapted control task; the null guard has the same construction reason as in
        // adaptedControl.
        if (stage != null && fx.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL
                && (immuneTo.contains(fx.m_19544_()) || adaptedControl())) return false;
        return super.m_147207_(fx, src);
    }

    /** the kind of damage the adaptation is keyed by */
    String kindOf(DamageSource s) {
        // a running task of another caster names its own kind
        QuakeTasks.Task ct = QuakeTasks.CURRENT;
        // A running task of another caster takes priority over the damage source itself.
        if (ct != null && ct.source != null && ct.player != this) return ct.source;
        // The damage type's registry key may be absent, in which case otherMod gets null and
        // judges by entities and items alone.
        String mod = otherMod(s.m_7640_(), s.m_7639_(), s.m_269150_().m_203543_().map(ResourceKey::m_135782_).orElse(null));
        if (mod != null) return mod;
        // Tags are tested in this order and the first match wins, so a source in two tags gets the
        // earlier kind.
        if (s.m_269533_(DamageTypeTags.f_268524_)) return "projectile";
        if (s.m_269533_(DamageTypeTags.f_268415_)) return "explosion";
        if (s.m_269533_(DamageTypeTags.f_268745_)) return "fire";
        if (s.m_269533_(DamageTypeTags.f_268725_)) return "lightning_strike";
        if (s.m_269533_(DamageTypeTags.f_268419_)) return "cold";
        if (s.m_269533_(DamageTypeTags.f_268731_)) return "magic";
        // Only direct hits, where the direct and causing entity are the same living entity, split
        // into blade or fist by the item from m_21205_.
        if (s.m_7640_() instanceof LivingEntity w && s.m_7640_() == s.m_7639_()) {
            Item it = w.m_21205_().m_41720_();
            return (it instanceof SwordItem || it instanceof AxeItem || it instanceof GryphonItem || it instanceof BisentoItem)
                    ? "blade" : "fist";
        }
        // Any source matching none of the checks above shares the single kind "other".
        return "other";
    }

    /** namespaces that do not count as another mod */
    static boolean vanilla(String ns) {
        // A null namespace counts as vanilla, so an entity type without a registry key never
        // produces a mod kind.
        return ns == null || ns.equals("minecraft") || ns.equals("dorlelia");
    }

    static String ns(Entity e) {
        ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return k == null ? null : k.m_135827_();
    }

    static String modName(String id) {
        // Falls back to the id itself when no loaded mod has that id.
        return ModList.get().getModContainerById(id).map(mc -> mc.getModInfo().getDisplayName()).orElse(id);
    }

    /**
     * Example: "mod/damage_ice_spike" loses "damage_" to give "mod/ice_spike", splits into mod,
     * ice and spike, and becomes "Mod Ice Spike".
     */
    static String pretty(String path) { // "domain_expansion" -> "Domain Expansion"
        StringBuilder sb = new StringBuilder();
        for (String w : path.replace("damage_", "").split("[_/]"))
            if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return sb.toString();
    }

    /** a kind key for damage from another mod (skill, entity, damage type or held item), or null */
    String otherMod(Entity src, Entity atk, ResourceLocation dmgId) {
        // Non-null only for a damage type whose namespace is neither minecraft nor dorlelia.
        String dmgNs = dmgId != null && !vanilla(dmgId.m_135827_()) ? dmgId.m_135827_() : null;
        // The direct entity is checked before the attacker; the first one with a nonzero
        // persistent "skill" value decides the kind.
        for (Entity t : new Entity[]{src, atk}) if (t != null && t != this) {
            double skill = t.getPersistentData().m_128459_("skill");
            if (skill != 0) {
                // Owner precedence: the damage type's namespace, then this entity's, then the
                // attacker's (or this entity's again when there is no attacker), else "mod".
                String owner = dmgNs != null ? dmgNs : !vanilla(ns(t)) ? ns(t)
                        : !vanilla(ns(atk == null ? t : atk)) ? ns(atk == null ? t : atk) : "mod";
                // The skill value is truncated, so owner "x" with skill 12.7 gives "skill:x:12".
                String k = "skill:" + owner + ":" + (long) skill;
                // techniqueName runs only the first time a key is seen; later hits reuse that name
                // even if the caster's selection has changed.
                if (!names.containsKey(k))
                    names.put(k, techniqueName(atk, owner, (long) skill));
                return k;
            }
        }
        // A modded direct entity that is not the attacker, such as a thrown object, is keyed by
        // its own entity type.
        if (src != null && src != atk && src != this && !vanilla(ns(src))) {
            String k = "ent:" + ForgeRegistries.ENTITY_TYPES.getKey(src.m_6095_());
            names.putIfAbsent(k, src.m_6095_().m_20676_());
            return k;
        }
        // With no skill or modded direct entity, a modded damage type becomes the kind, named from
        // its path and mod.
        if (dmgNs != null) {
            String k = "dmg:" + dmgId;
            names.putIfAbsent(k, Component.m_237113_(pretty(dmgId.m_135815_()) + " (" + modName(dmgNs) + ")"));
            return k;
        }
        // Direct melee only: a non-empty modded main-hand item comes first, then a modded
        // non-player attacker's own type.
        if (atk instanceof LivingEntity wearer && atk != this && (src == null || src == atk)) {
            ItemStack held = wearer.m_21205_();
            ResourceLocation wk = ForgeRegistries.ITEMS.getKey(held.m_41720_());
            if (!held.m_41619_() && wk != null && !vanilla(wk.m_135827_())) {
                String k = "item:" + wk;
                names.putIfAbsent(k, held.m_41786_());
                return k;
            }
            if (!(atk instanceof Player) && !vanilla(ns(atk))) {
                String k = "ent:" + ForgeRegistries.ENTITY_TYPES.getKey(atk.m_6095_());
                names.putIfAbsent(k, atk.m_6095_().m_20676_());
                return k;
            }
        }
        // null lets kindOf fall through to its tag checks.
        return null;
    }

    static Component techniqueName(Entity caster, String ns, long skill) {
        // Namespace "abc" makes the class name "net.mcreator.abc.network.AbcModVariables".
        if (caster instanceof Player pl && !ns.equals("mod")) { // read the selected skill name from the mod's player variables
            try {
                Object cap = Class.forName("net.mcreator." + ns + ".network."
                        + Character.toUpperCase(ns.charAt(0)) + ns.substring(1) + "ModVariables")
                        .getField("PLAYER_VARIABLES_CAPABILITY").get(null);
                Object vars = pl.getCapability((Capability)cap).resolve().orElse(null);
                // Both name patterns are tried in order over the public String fields, and the
                // first non-blank value is used.
                if (vars != null)
                    for (String pat : new String[]{"(?i).*skillname", "(?i).*select.*name"})
                        for (java.lang.reflect.Field f : vars.getClass().getFields())
                            if (f.getType() == String.class && f.getName().matches(pat)) {
                                // The field value goes through ChatFormatting.m_126649_ before the
                                // blank check.
                                String s = ChatFormatting.m_126649_((String)f.get(vars));
                                if (s == null || s.isBlank()) continue; // unset slot -> next field
                                return Component.m_237113_(s.trim() + " (" + modName(ns) + ")");
                            }
            } catch (Throwable ignored) {}
        }
        // Example: skill 12 of a mod shown as "Foo" gives "Foo #12".
        return Component.m_237113_(modName(ns) + " #" + skill);
    }

    Component label(String k) {
        // Fruit kinds take precedence over stored names, then stored names over the prefix rules
        // below.
        if (Fruits.get(k) != null) return Component.m_237115_("hud.dorlelia.title_" + k); // fruit kinds use their HUD title
        Component c = names.get(k);
        if (c != null) return c;
        if (k.startsWith("skill:")) { // skill kinds without a stored name
            String[] p = k.split(":");
            // For "skill:x:12", p[1] is the owner "x" and the last part is "12".
            return Component.m_237113_(modName(p[1]) + " #" + p[p.length - 1]);
        }
        if (k.startsWith("ent:")) {
            EntityType<?> et = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(k.substring(4)));
            // An unknown entity type falls through to the translation key at the end.
            if (et != null) return et.m_20676_();
        }
        if (k.startsWith("item:")) {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(k.substring(5)));
            if (it != null) return it.m_41466_();
        }
        if (k.startsWith("dmg:")) {
            ResourceLocation d = new ResourceLocation(k.substring(4));
            // Rebuilds the same label otherMod stores, for damage kinds with no stored name, such
            // as after loading.
            return Component.m_237113_(pretty(d.m_135815_()) + " (" + modName(d.m_135827_()) + ")");
        }
        // Remaining kinds, such as "fire" or "drain", use the key adapt.dorlelia.<kind>.
        return Component.m_237115_("adapt.dorlelia." + k);
    }

    void tell(ServerLevel sl, Component c) {
        // Sends to players in this level within 96 blocks, given the squared-distance comparison.
        for (ServerPlayer sp : sl.m_6907_()) if (sp.m_20280_(this) < 96 * 96) sp.m_5661_(c, false);
    }

    // ====== defense: wear-down study ======

    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        inHurt = true;
        // The finally block clears the flag even when hurt0 throws, so the health setter never
        // stays in skip mode.
        try {
            return hurt0(src, amt);
        } finally {
            inHurt = false;
        }
    }

    boolean hurt0(DamageSource src, float amt) {
        // These and the sources checked below bypass study entirely, as does any damage while
        // awakenAnim is above 0.
        boolean system = src.m_276093_(DamageTypes.f_286979_) || src.m_276093_(DamageTypes.f_268724_);
        if (m_9236_().f_46443_ || system || awakenAnim > 0 || src.m_269533_(DamageTypeTags.f_268549_)
                || src.m_269533_(DamageTypeTags.f_268581_) || src.m_276093_(DamageTypes.f_268612_)
                || src.m_276093_(DamageTypes.f_268613_))
            return super.m_6469_(src, amt);
        if (SaitamaTasks.unstoppable(src, this))
            return super.m_6469_(src, amt); // unstoppable hits skip the adaptation
        // The ServerLevel cast relies on the client-side case having already returned above.
        float mult = study((ServerLevel)m_9236_(), kindOf(src), src.m_7639_());
        // At stage 3 the hit is refused outright, so the superclass never registers it.
        if (mult <= 0) return false;
        return super.m_6469_(src, amt * mult);
    }

    float study(ServerLevel level, String kind, Entity atk) {
        // Returns the damage multiplier for the current stage; a stage gained during this call
        // only applies from the next hit.
        int st = stage.getOrDefault(kind, 0);
        if (st >= 3) { // fully adapted: no damage, and counter the attacker
            MeshFx.ring(level, m_20182_().m_82520_(0, m_20206_() * 0.6, 0), new Vec3(0, 1, 0), 0.5f, 4f, 0.3f, 8, -9846);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5f, 1.6f);
            // A counter needs the cooldown at 0 and a living attacker other than itself; otherwise
            // damage is still nulled with no counter.
            if (counterCd <= 0 && atk instanceof LivingEntity a && a != this && a.m_6084_()) {
                counterCd = 30;
                QuakeTasks.add(new MahoragaTasks.Counter(level, this, a, castPower()));
            }
            return 0f;
        }
        // Hits within 8 ticks of the last counted one for this kind are still scaled but do not
        // advance adaptation.
        if (f_19797_ - lastStudy.getOrDefault(kind, -100) >= 8) {
            lastStudy.put(kind, f_19797_);
            // Example: combat 0 needs 4 counted hits per stage, 1200 needs 3, and from 2400 on 2.
            int thr = Math.max(2, 4 - combat / 1200); // senses sharpen as the fight ages
            int h = hits.getOrDefault(kind, 0) + 1;
            // At combat 0 and stage 0, the fourth counted hit raises the kind to stage 1 yet still
            // takes the full 1.0 multiplier.
            if (h >= thr) {
                hits.put(kind, 0);
                adapt(level, kind, st + 1);
            } else hits.put(kind, h);
        }
        return TAKEN[st];
    }

    @Override
    public void m_21153_(float amt) {
        // Only plain health drops on the server are studied: not in the first ticks, not during
        // the damage override, and not while dead.
        if (f_19797_ > 1 && !inHurt && stage != null && !m_9236_().f_46443_
                && m_6084_() && amt < m_21223_()) {
            float cur = m_21223_();
            LivingEntity foe = m_21188_();
            String k = foe != null && foe != this ? otherMod(foe, foe, null) : null;
            // Example: health 1000 set to 900 at stage 1 becomes 1000 - 100 * 0.45 = 955; at stage
            // 3 it stays 1000.
            amt = cur - (cur - amt) * study((ServerLevel)m_9236_(), k != null ? k : "drain", foe);
            // Drops that would reach 0 or below are held at 1 unless awakened is set.
            if (amt <= 0 && !awakened)
                amt = 1; // health loss outside of hurt is never lethal unless awakened
        }
        super.m_21153_(amt);
    }

    void adapt(ServerLevel sl, String kind, int to) {
        // The stage is written first, so label and later calls already see the new value.
        stage.put(kind, to);
        Vec3 eye = m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
        for (int i = 0; i < 3; i++)
            MeshFx.ring(sl, eye.m_82520_(0, (i - 1) * m_20206_() * 0.25, 0), new Vec3(0, 1, 0), 0.5f, (3f + i + to), 0.25f, 14 + i * 3, -9846);
        MeshFx.shock(sl, eye, 0.5f, 6f + 3 * to, 12, -6496);
        Gfx.flash(sl, eye, 4 + to * 2, 16770720);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11699_, SoundSource.HOSTILE, 4f, 0.6f + to * 0.15f);
        sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11671_, SoundSource.HOSTILE, 2f, 0.5f);
        // With a maximum of 6000 this heals 360 at stage 1 and 1080 at stage 3.
        m_5634_(m_21233_() * 0.06f * to); // heal 6% of max health per stage reached
        tell(sl, Component.m_237110_("message.dorlelia.mh_adapt", m_5446_(), label(kind), to)
                .m_130940_(to >= 3 ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
        // Only kinds that name a fruit are stolen, and each only once even if stage 3 is reached
        // again.
        if (to >= 3 && Fruits.get(kind) != null && !stolen.contains(kind)) {
            stolen.add(kind);
            MeshFx.aura(sl, this, 80, Fruits.get(kind).color());
            MeshFx.dome(sl, 0, eye, 10f, 20, Fruits.get(kind).color(), 0);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 6f, 0.5f);
            tell(sl, Component.m_237110_("message.dorlelia.mh_steal", m_5446_(), label(kind))
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        }
    }

    // ====== tick: adaptation, stolen-fruit aura, own-immunities ======

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes this method runs only on the server.
        ServerLevel sl = (ServerLevel)m_9236_();
        if (counterCd > 0) counterCd--;
        // Combat time rises only while foe() is non-null and never goes down, even between fights.
        if (foe() != null) {
            combat++;
            // announce the growth after every full minute of combat
            if (combat % 1200 == 0 && combat > lastAnnounce) {
                lastAnnounce = combat;
                tell(sl, Component.m_237110_("message.dorlelia.mh_grow", m_5446_(),
                        String.format("%.1f", growth())).m_130940_(ChatFormatting.DARK_RED));
                MeshFx.shock(sl, m_20182_().m_82520_(0, 1, 0), 1f, 14f, 16, -9846);
            }
        }
        if (f_19797_ % 200 == 0) { // movement speed grows with combat time, up to +48%
            AttributeInstance sp = m_21051_(Attributes.f_22279_);
            // Recomputed every 200 ticks, so speed lags combat a little; example: at 4800 combat
            // or more it is 0.36 * 1.48 = 0.5328.
            if (sp != null) sp.m_22100_(0.36 * (1.0 + 0.12 * Math.min(4.0, combat / 1200.0)));
        }
        // cycle the aura color through the stolen fruits
        if (f_19797_ % 40 == 0 && !stage.isEmpty()) {
            // Once stage is non-empty, the aura shows the default color until a fruit is stolen,
            // then changes fruit every 40 ticks in list order.
            int c = stolen.isEmpty() ? -9846 : Fruits.get(stolen.get((f_19797_ / 40) % stolen.size())).color();
            MeshFx.aura(sl, this, 46, c);
        }
        // harmful effects that last 60 ticks become immune; immune ones are removed at once
        for (MobEffectInstance fx : new ArrayList<>(m_21220_())) {
            MobEffect e = fx.m_19544_();
            if (e.m_19483_() != MobEffectCategory.HARMFUL) continue;
            if (immuneTo.contains(e)) {
                m_21195_(e);
                continue;
            }
            // effectTime is never reset, so 60 ticks under an effect count even across separate
            // bursts.
            int t = effectTime.getOrDefault(e, 0) + 1;
            effectTime.put(e, t);
            if (t >= 60) {
                immuneTo.add(e);
                m_21195_(e);
                MeshFx.ring(sl, m_20182_().m_82520_(0, m_20206_() * 0.5, 0), new Vec3(0, 1, 0), 0.5f, 4f, 0.25f, 12, -9846);
                tell(sl, Component.m_237110_("message.dorlelia.mh_adapt", m_5446_(),
                        e.m_19482_(), 3).m_130940_(ChatFormatting.YELLOW));
            }
        }
        // adapted to fire: put out the flames
        if (m_6060_() && stage.getOrDefault("fire", 0) >= 2)
            m_20095_();
        // keep a breached foe within 24 blocks neutralized
        LivingEntity wfoe = foe();
        // Checked every 10 ticks for the current foe only; other breached foes are not refreshed.
        if (wfoe != null && f_19797_ % 10 == 0 && breached(wfoe)
                && wfoe.m_20280_(this) < 24 * 24) neutralize(wfoe);
    }

    // ====== AI: own moves or stolen fruits ======

    @Override
    int pickMove() {
        active = "mahoraga";
        if (!stolen.isEmpty()) {
            // Example: one stolen fruit gives 0.47, while four give 0.83, capped to 0.75.
            float chance = Math.min(0.75f, 0.35f + 0.12f * stolen.size());
            if (f_19796_.m_188501_() < chance) {
                String k = stolen.get(f_19796_.m_188503_(stolen.size()));
                // When awakened and an "aw_" variant of the fruit exists, that variant is used.
                active = awakened && Fruits.get("aw_" + k) != null ? "aw_" + k : k;
                // For "ope" outside its room, move 0 is returned when cd[0] is ready; otherwise it
                // reverts to its own moves.
                if (active.equals("ope") && !OpeTasks.inRoom(this)) {
                    if (cd[0] <= 0) return 0;
                    active = "mahoraga";
                }
            }
        }
        // The superclass picks a move from the set that set() now reports as active.
        return super.pickMove();
    }

    @Override
    String set() {
        return active;
    }

    /** on last stand every kind not yet fully adapted advances one stage */
    @Override
    void lastStand(ServerLevel sl) {
        super.lastStand(sl);
        // Iterates over a copy of the keys while adapt writes into stage; every stage raised here
        // also heals and announces.
        for (String k : new ArrayList<>(stage.keySet()))
            if (stage.get(k) < 3) adapt(sl, k, stage.get(k) + 1);
    }

    // ====== identity ======

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor l, DifficultyInstance d, MobSpawnType r, SpawnGroupData g, CompoundTag t) {
        SpawnGroupData out = super.m_6518_(l, d, r, g, t);
        // Stats are upgraded after the superclass has set up the spawn, and health is then filled
        // to the new maximum.
        upgradeStats();
        m_21153_(m_21233_()); // spawn at the upgraded maximum health
        return out;
    }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean hit) {
        super.m_7472_(src, looting, hit);
        Item drop = null;
        // Drops the power item of one random stolen fruit, or Items.f_42686_ when none is stolen
        // or the item lookup gives null.
        if (!stolen.isEmpty()) drop = DorleLia.powerItem(stolen.get(f_19796_.m_188503_(stolen.size())));
        m_19983_(new ItemStack(drop != null ? drop : Items.f_42686_));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag st = new CompoundTag();
        // Each kind becomes an int entry keyed by the kind string.
        stage.forEach(st::m_128405_);
        tag.m_128365_("MhStage", st);
        ListTag sl = new ListTag();
        for (String s : stolen) sl.add(StringTag.m_129297_(s));
        tag.m_128365_("MhStolen", sl);
        tag.m_128405_("MhCombat", combat);
        ListTag br = new ListTag();
        for (UUID id : breached) br.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("MhBreached", br);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        CompoundTag st = tag.m_128469_("MhStage");
        // Loaded entries are added to whatever the maps already hold rather than replacing them.
        for (String s : st.m_128431_()) stage.put(s, st.m_128451_(s));
        ListTag sl = tag.m_128437_("MhStolen", 8);
        for (int i = 0; i < sl.size(); i++) stolen.add(sl.m_128778_(i));
        combat = tag.m_128451_("MhCombat");
        ListTag br = tag.m_128437_("MhBreached", 8);
        // Entries that are not valid UUID strings are skipped, and the rest still load.
        for (int i = 0; i < br.size(); i++) try { breached.add(UUID.fromString(br.m_128778_(i))); } catch (IllegalArgumentException ignored) {}
    }
}
