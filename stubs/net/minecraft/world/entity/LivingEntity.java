// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

// an entity with health, attributes, effects, equipment, item use and the Forge hurt and death pipeline
public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private final AttributeSupplier attributeSupplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private boolean swinging;
    private int swingTime;
    private float attackAnim, oAttackAnim;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.get(type);
        this.attributeSupplier = s != null ? s : m_21183_().m_22265_();
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0);
    }

    /**
     * Empty here, while the game's version registers the living entity's synced data such as
     * health, so this stub syncs nothing.
     */
    @Override protected void m_8097_() {}

    public RandomSource m_217043_() { return f_19796_; }

    // ---- attributes and health
    public AttributeInstance m_21051_(Attribute attribute) {
        AttributeInstance i = attributes.get(attribute);
        if (i == null && (i = attributeSupplier.createInstance(attribute)) != null) attributes.put(attribute, i);
        return i;
    }

    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    /**
     * This stub posts no Forge LivingHealEvent; the game fires one so listeners can change or
     * cancel the healing.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }

    // ---- effects
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    // Forge asks MobEffectEvent.Applicable first; a DENY keeps the effect off
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectEvent.Applicable ask = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(ask);
        if (ask.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effectChanged(effect.m_19544_(), -1, effect.m_19564_());
            return true;
        }
        int oldAmp = old.m_19564_();
        if (!old.m_19558_(effect)) return false;
        effectChanged(old.m_19544_(), oldAmp, old.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old != null) effectChanged(effect, old.m_19564_(), -1);
        return old != null;
    }

    public boolean m_21219_() {
        if (m_9236_().f_46443_ || activeEffects.isEmpty()) return false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) m_21195_(e);
        return true;
    }

    // absorption grants 4 points per level while it lasts (amplifier -1: not present)
    private void effectChanged(MobEffect effect, int oldAmp, int newAmp) {
        if (effect == MobEffects.f_19617_) m_7911_(absorption - 4 * (oldAmp + 1) + 4 * (newAmp + 1));
    }

    private void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(e.m_19544_()) != e) continue;
            if (!m_9236_().f_46443_) applyEffectTick(e);
            if (!e.tick() && activeEffects.remove(e.m_19544_(), e)) effectChanged(e.m_19544_(), e.m_19564_(), -1);
        }
    }

    // regeneration heals, poison and wither hurt, each at its amplifier's interval
    private void applyEffectTick(MobEffectInstance e) {
        MobEffect effect = e.m_19544_();
        int every = effect == MobEffects.f_19605_ ? 50 : effect == MobEffects.f_19614_ ? 25 : effect == MobEffects.f_19615_ ? 40 : 0;
        if (every == 0 || (every >> e.m_19564_()) > 0 && e.m_19557_() % (every >> e.m_19564_()) != 0) return;
        if (effect == MobEffects.f_19605_ && health < m_21233_()) m_5634_(1.0F);
        else if (effect == MobEffects.f_19614_ && health > 1.0F) m_6469_(m_269291_().m_269425_(), 1.0F);
        else if (effect == MobEffects.f_19615_) m_6469_(m_269291_().wither(), 1.0F);
    }

    public boolean m_20145_() { return m_21023_(MobEffects.f_19609_); }

    // ---- hurt and death
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        boolean fresh = f_19802_ <= 10;
        if (!fresh) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
        } else {
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        lastHurt = amount;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity le) m_6703_(le);
        if (attacker instanceof Player p) {
            lastHurtByPlayer = p;
            lastHurtByPlayerTime = 100;
        }
        if (fresh) {
            f_19864_ = true;
            if (attacker != null && !source.m_269533_(DamageTypeTags.f_268415_)) {
                m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
            }
        }
        // The game first tries a totem of undying, which can prevent the death; this stub calls
        // death directly.
        if (m_21224_()) m_6667_(source);
        return true;
    }

    // Forge: LivingHurtEvent may change the amount; resistance and absorption take their share; LivingDamageEvent last
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return;
        amount = hurt.getAmount();
        // Armor and armor toughness are never applied here, unlike the game, which lowers the
        // damage by armor before resistance.
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268738_))
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        float absorbed = Math.min(absorption, amount);
        m_7911_(absorption - absorbed);
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() == 0) return;
        m_21153_(m_21223_() - damage.getAmount());
    }

    public void m_147240_(double strength, double x, double z) {
        AttributeInstance resist = m_21051_(Attributes.f_22278_);
        // No Forge LivingKnockBackEvent is posted here; the game posts one that may change or
        // cancel the knockback.
        strength *= 1.0 - (resist == null ? 0 : resist.m_22135_());
        if (strength <= 0) return;
        Vec3 v = m_20184_();
        Vec3 d = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - d.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_,
                v.f_82481_ / 2 - d.f_82481_);
    }

    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // The game also subtracts the jump boost level from the distance and posts Forge's
        // LivingFallEvent first; this stub does neither.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    // Forge: a cancelled LivingDeathEvent means no death
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (!m_9236_().f_46443_) m_6668_(source);
    }

    // drops are gathered, then let through unless LivingDropsEvent is cancelled; experience follows a player's kill
    protected void m_6668_(DamageSource source) {
        boolean byPlayer = lastHurtByPlayerTime > 0;
        captureDrops = new ArrayList<>();
        // Looting is fixed at 0 and no loot table is rolled here; the game takes looting from the
        // killer and drops the loot table too.
        m_7472_(source, 0, byPlayer);
        List<ItemEntity> drops = new ArrayList<>(captureDrops);
        captureDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this))) drops.forEach(m_9236_()::m_7967_);
        if (byPlayer) MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this));
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    // ---- who hurt whom
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    public LivingEntity m_21214_() { return lastHurtMob instanceof LivingEntity le ? le : null; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    public void m_21335_(Entity target) {
        lastHurtMob = target;
        lastHurtMobTimestamp = f_19797_;
    }

    // ---- hands and equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotOf(hand), stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    private static EquipmentSlot slotOf(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The swing always lasts 6 ticks and the hand is ignored; in the game haste and mining
        // fatigue change the duration, and the swinging arm is recorded.
        if (swinging && swingTime < 3 && swingTime >= 0) return;
        swingTime = -1;
        swinging = true;
    }

    public float m_21324_(float partial) {
        float d = attackAnim - oAttackAnim;
        if (d < 0) d++;
        return oAttackAnim + d * partial;
    }

    // ---- item use: the item's onUseTick each tick, finishUsingItem when the time is up, releaseUsing on release
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        // No Forge use-start event is posted here, though the game posts one that can change or
        // cancel the duration.
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    public void m_21253_() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    // eats the stack's item: one is used up, except by a creative player
    public ItemStack m_5584_(Level level, ItemStack stack) {
        // The game also applies the food's effects on eating; this stub only shrinks the stack.
        if (!(this instanceof Player p && p.m_150110_().f_35937_)) stack.m_41774_(1);
        return stack;
    }

    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            m_21008_(usedHand, result);
            m_5810_();
        }
    }

    // ---- movement
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
    public void m_6862_(boolean jumping) { this.jumping = jumping; }

    protected void m_6135_() {
        MobEffectInstance boost = activeEffects.get(MobEffects.f_19603_);
        Vec3 v = m_20184_();
        // The game also scales the jump by the block's jump factor, adds a sprint boost and posts
        // Forge's LivingJumpEvent; this stub sets only the vertical speed.
        m_20334_(v.f_82479_, 0.42 + (boost == null ? 0 : 0.1 * (boost.m_19564_() + 1)), v.f_82481_);
    }

    // levitation eases the fall speed toward a rise; slow falling weakens the pull
    @Override protected double gravity(Vec3 v) {
        MobEffectInstance lift = activeEffects.get(MobEffects.f_19620_);
        if (lift != null) return -(0.05 * (lift.m_19564_() + 1) - v.f_82480_) * 0.2;
        if (m_20068_()) return 0;
        return v.f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
    }

    public boolean m_6147_() { return m_9236_().m_8055_(m_20183_()).m_204336_(BlockTags.CLIMBABLE); }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_6147_(); }

    public boolean m_142582_(Entity e) {
        if (e.m_9236_() != m_9236_() || e.m_146892_().m_82554_(m_146892_()) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), e.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // drops to the ground below (x, y, z); succeeds when the body fits there, else stays put
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        // Unlike the game, which tests collision boxes and liquids, this stub counts any non-air
        // block in the body's column as blocking and ignores the particles flag.
        double ox = m_20185_(), oy = m_20186_(), oz = m_20189_();
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        while (pos.m_123342_() > m_9236_().m_141937_() && !solid(pos.m_7495_())) pos = pos.m_7495_();
        if (pos.m_123342_() > m_9236_().m_141937_()) {
            m_6021_(x, pos.m_123342_(), z);
            if (!blocked()) {
                if (this instanceof Mob mob) mob.m_21573_().m_26573_();
                return true;
            }
        }
        m_6021_(ox, oy, oz);
        return false;
    }

    // the body's blocks hold something other than air
    private boolean blocked() {
        for (int y = (int) Math.floor(m_20186_()); y < m_20186_() + m_20206_(); y++)
            if (!m_9236_().m_8055_(BlockPos.m_274561_(m_20185_(), y, m_20189_())).m_60795_()) return true;
        return false;
    }

    // ---- ticking
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updateUsingItem();
        if (swinging && ++swingTime >= 6) swinging = false;
        if (!swinging) swingTime = 0;
        attackAnim = swingTime / 6.0F;
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        f_267362_.m_267566_((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0), 0.4F);
        m_8107_();
        if (m_21224_() && ++deathTime >= 20 && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
    }

    @Override protected void m_6075_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        oAttackAnim = attackAnim;
        super.m_6075_();
        if (f_19802_ > 0) f_19802_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (m_6084_() && !m_9236_().f_46443_) {
            if (m_5830_()) m_6469_(m_269291_().inWall(), 1.0F);
            if (m_146888_() >= m_146891_() && f_19797_ % 40 == 0) m_6469_(m_269291_().m_269109_(), 1.0F);
            m_146917_(Math.max(0, m_146888_() - 2));
        }
        tickEffects();
    }

    // a living one below the world takes out-of-world damage every tick until it dies
    @Override protected void onBelowWorld() { m_6469_(m_269291_().fellOutOfWorld(), 4.0F); }

    protected boolean m_6107_() { return m_21224_(); }

    // jumping, then the server-side AI step
    protected void m_8107_() {
        // The game also keeps a 10-tick delay between ground jumps and handles jumping in water
        // and lava; this stub does neither.
        if (jumping && m_20096_()) m_6135_();
        if (!m_6107_() && !m_9236_().f_46443_) m_6140_();
    }

    protected void m_6140_() {}

    // ---- saving: the health (a boss keeps its wounds)
    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    /**
     * Only health is read back, matching what is written; the game also saves and loads
     * absorption, active effects and attributes.
     */
    @Override public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health")); }
}
