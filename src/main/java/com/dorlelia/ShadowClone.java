/*
 * Defines a shadow-clone mob that lives for a set number of ticks, fights what its owner is
 * fighting, and vanishes in smoke rather than taking real damage. The owner's UUID lives in synced
 * entity data. owner() resolves it each tick, and Shadows.ownerOf reads the same value, so shadows
 * of one owner neither target nor hurt each other. spawn() sets owner, power, life and puppet
 * before the entity joins the level. Each server tick then counts down life, retargets through
 * pick() and valid(), and keeps the clone near its owner. The clone's own removal paths all go
 * through poof().
 */
package com.dorlelia;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 影分身：跟随主人并协助攻击主人的目标，离主人太远时直接传送回去。
 * 不会被主人或主人的影子伤害；受到较大伤害或寿命耗尽即化烟消散。
 */
public class ShadowClone extends PathfinderMob {
    /**
     * Owner UUID held as synced data. Its empty default is registered in m_8097_, and it stays
     * empty until setOwner runs.
     */
    static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(ShadowClone.class, EntityDataSerializers.f_135041_);

    /**
     * Remaining lifetime in ticks. m_8119_ decrements it once per server tick, and the clone poofs
     * when it reaches zero.
     */
    public int life = 600;
    /**
     * Scales both hit damages in m_7327_: 4 + 3*power per hit and 6 + 4*power for the heavy
     * strike.
     */
    public float power = 1.0F;
    /** 傀儡：无 AI、无重力、无敌，不追随主人 */
    public boolean puppet;

    public ShadowClone(EntityType<? extends ShadowClone> t, Level lv) {
        super(t, lv);
        this.f_21364_ = 0;
        // The first heavy strike waits 30 ticks plus a random offset, so clones spawned together
        // don't all strike on the same tick.
        this.rasenCd = 30 + lv.f_46441_.m_188503_(60);
    }

    /**
     * Ticks until the next heavy strike. It is counted down in m_8119_ and reset in m_7327_.
     */
    int rasenCd;

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.36).m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22282_, 0.8);
    }

    /**
     * Every field is set before m_7967_ adds the entity, so owner and puppet state are already in
     * place on its first tick. life is in ticks, and power feeds m_7327_.
     */
    public static ShadowClone spawn(ServerLevel lv, LivingEntity owner, Vec3 at, float power, int life, boolean puppet) {
        ShadowClone c = new ShadowClone(Bosses.SHADOW_CLONE.get(), lv);
        c.setOwner(owner.m_20148_());
        c.power = power;
        c.life = life;
        c.puppet = puppet;
        c.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0);
        c.m_5616_(owner.m_146908_());
        c.f_20883_ = owner.m_146908_();
        if (puppet) {
            c.m_21557_(true);
            c.m_20242_(true);
            c.m_20331_(true);
        }
        lv.m_7967_(c);
        puff(lv, at.m_82520_(0, 1, 0), 1.15F);
        return c;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The OWNER slot must be defined here before setOwner or ownerId can write or read it.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public UUID ownerId() {
        return this.f_19804_.m_135370_(OWNER).orElse(null);
    }

    public void setOwner(UUID id) {
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(id));
    }

    /**
     * Tries a player with the UUID first, then, on a server level, any entity with that UUID. It
     * returns null if nothing is found or the entity is not living, which m_8119_ treats as a lost
     * owner.
     */
    public LivingEntity owner() {
        UUID id = ownerId();
        if (id == null) return null;
        Player p = this.m_9236_().m_46003_(id);
        if (p != null) return p;
        return this.m_9236_() instanceof ServerLevel sl && sl.m_8791_(id) instanceof LivingEntity le ? le : null;
    }

    /**
     * Only movement and melee goals are added, with no target goals, because pick() sets the
     * target from m_8119_.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.55, true));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server side.
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel lv)) return;
        if (--this.life <= 0) { poof(); return; }
        // Puppets return here, so they skip the owner check, retargeting and the rasenCd
        // countdown. Only the life countdown above removes them.
        if (this.puppet) return; // 傀儡不追随主人
        LivingEntity owner = owner();
        // The clone vanishes if its owner is unresolved, dead, or in another level.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) { poof(); return; }

        // Retargets every 8 ticks, and calls m_6710_ only when the pick differs from the current
        // target.
        if (f_19797_ % 8 == 0) {
            LivingEntity pick = pick(owner);
            if (pick != m_5448_()) m_6710_(pick);
        }
        double dOwner = m_20280_(owner);
        if (dOwner > 1600.0) { // 距主人超过 40 格：直接传送回主人身边
            // The landing spot is within 2 blocks of the owner in x and z, and smoke appears at
            // both the old and the new position.
            Vec3 d = owner.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 4.0, 0, (this.f_19796_.m_188500_() - 0.5) * 4.0);
            puff(lv, m_20182_().m_82520_(0, 1, 0), 1.0F);
            m_6021_(d.f_82479_, d.f_82480_, d.f_82481_);
            puff(lv, d.m_82520_(0, 1, 0), 1.0F);
        } else if (m_5448_() == null && dOwner > 36.0) {
            if (f_19797_ % 10 == 0) this.m_21573_().m_5624_(owner, 1.35);
        }
        if (rasenCd > 0) rasenCd--;
    }

    /**
     * Picks a target in priority order: the owner's own mob target, then the entity the owner hit
     * within the last 400 ticks, the owner's last attacker, the current target, and finally the
     * nearest candidate in an 18-block box. Each choice must pass valid(). null means no target.
     */
    LivingEntity pick(LivingEntity owner) {
        if (owner instanceof Mob ow && valid(owner, ow.m_5448_())) return ow.m_5448_(); // 跟主人的目标
        LivingEntity tb = owner.m_21188_();
        LivingEntity lh = owner.m_21214_();
        if (valid(owner, lh) && owner.f_19797_ - owner.m_21215_() < 400) return lh;
        if (valid(owner, tb)) return tb;
        if (valid(owner, m_5448_())) return m_5448_();
        LivingEntity best = null;
        double bd = 1e9;
        for (Entity e : this.m_9236_().m_45933_(this, new AABB(this.m_20183_()).m_82400_(18.0))) {
            if (!(e instanceof LivingEntity l)) continue;
            // A player owner sends clones after Enemy mobs, and any other owner sends them after
            // players.
            if (!(owner instanceof Player ? l instanceof Enemy : l instanceof Player))
                continue;
            double d = m_20280_(e);
            if (d < bd && valid(owner, l)) {
                bd = d;
                best = l;
            }
        }
        return best;
    }

    /**
     * Rejects null, dead entities, the owner, the clone itself, anything over 32 blocks from the
     * clone, shadows of the same owner, and players for which m_7500_ or m_5833_ holds.
     */
    boolean valid(LivingEntity owner, LivingEntity t) {
        if (t == null || !t.m_6084_() || t == owner || t == this || t.m_20280_(this) > 32.0 * 32.0) return false;
        UUID tb = Shadows.ownerOf(t);
        if (tb != null && tb.equals(owner.m_20148_())) return false;
        return !(t instanceof Player p) || (!p.m_7500_() && !p.m_5833_());
    }

    /** 每击造成伤害并轻微击退；冷却结束时追加一记重击：额外伤害、大幅击退与冲击环。 */
    @Override
    public boolean m_7327_(Entity target) {
        // With power 1, a normal hit deals 7, and a heavy strike adds another 10.
        float dmg = 4.0F + 3.0F * power;
        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), dmg);
        if (hit && this.m_9236_() instanceof ServerLevel lv) {
            Vec3 c = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // Falls back to +z when the target is straight above or below, since a zero-length
            // vector can't be normalized.
            Vec3 hd = dir.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : dir.m_82541_();
            Gfx.hit(lv, c, 0xBFE6FF);
            if (rasenCd <= 0) {
                rasenCd = 70 + this.f_19796_.m_188503_(60); // 约 3.5~6.5s 冷却
                // Zeroed right before the second damage call on the same target within this hit.
                target.f_19802_ = 0;
                target.m_6469_(this.m_269291_().m_269333_(this), 6.0F + 4.0F * power);
                target.m_20256_(target.m_20184_().m_82549_(hd.m_82490_(1.6)).m_82520_(0, 0.5, 0));
                // Set after each velocity change on the target.
                target.f_19864_ = true;
                MeshFx.toon(lv, c, 1.4F, 16, 1);
                MeshFx.ring(lv, c, hd, 0.3F, 2.6F, 0.3F, 8, 0xF0BFE8FF);
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 1.5F);
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11886_, SoundSource.PLAYERS, 0.6F, 2.0F);
            } else {
                target.m_20256_(target.m_20184_().m_82549_(hd.m_82490_(0.4)).m_82520_(0, 0.12, 0));
                target.f_19864_ = true;
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8F, 1.1F + this.f_19796_.m_188501_() * 0.2F);
            }
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        // Returning false means the hit is ignored entirely.
        if (this.puppet || this.m_9236_().f_46443_) return false; // 傀儡无敌
        Entity a = src.m_7639_();
        UUID owner = ownerId();
        // 不被主人及主人的影子伤害
        if (a != null && owner != null && (owner.equals(a.m_20148_()) || owner.equals(Shadows.ownerOf(a)))) return false;
        // Damage of either of the two tagged types is ignored.
        if (src.m_269533_(DamageTypeTags.f_268549_) || src.m_269533_(DamageTypeTags.f_268581_)) return false;
        // Below 1.5 the normal damage path applies. Any larger hit removes the clone at once and
        // reports success, so a single real hit always dispels it.
        if (amt < 1.5F) return super.m_6469_(src, amt); // 极小伤害按常规结算
        poof(); // 较大伤害直接消散
        return true;
    }

    // 免疫摔落伤害
    @Override
    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    @Override
    public void m_6667_(DamageSource s) {
        poof();
    } // 死亡时同样化烟消散

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double d) {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return !this.puppet;
    } // 傀儡不可被推动

    /** 已移除时不再重复处理 */
    public void poof() {
        if (this.m_213877_()) return;
        if (this.m_9236_() instanceof ServerLevel lv) puff(lv, m_20182_().m_82520_(0, 1, 0), 1.15F);
        this.m_146870_();
    }

    /**
     * Shared smoke and sound used for spawning, teleporting and removal. s scales the visual.
     */
    static void puff(ServerLevel lv, Vec3 c, float s) {
        MeshFx.toon(lv, c, s, 14, 4);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12290_, SoundSource.PLAYERS, 0.9F, 1.3F + lv.f_46441_.m_188501_() * 0.3F);
    }
}
