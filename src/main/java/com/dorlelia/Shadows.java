/*
 * Collects souls and raises shadows. addSoul records the entity type ids of things an owner kills
 * in the owner's persistent data, souls reads them back, and raise turns an id into a summoned mob
 * bound to that owner. A raised shadow carries TAG plus OWNER and UNTIL keys in its persistent
 * data. ownerOf reads that marking, or a ShadowClone's synced owner, and enemy uses it to keep one
 * owner's shadows off each other. tick must be called for each shadow to expire it and keep it
 * near its owner.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class Shadows {
    private Shadows() {}

    /**
     * Entity tag that marks a raised shadow. ownerOf requires it together with the OWNER key.
     */
    public static final String TAG = "dorlelia_shadow";
    public static final String OWNER = "dorlelia_shadow_owner";
    /**
     * Game time, in ticks, after which tick() removes the shadow.
     */
    public static final String UNTIL = "dorlelia_shadow_until";
    /** 已收集的亡魂（实体类型 id 列表）的持久化键 */
    public static final String SOULS = "dorlelia_souls";

    /**
     * Identity token passed to Forms.start for every raised shadow.
     */
    static final Object FORM_OWNER = new Object();

    public static final int MAX_SOULS = 40;

    public static void addSoul(LivingEntity owner, LivingEntity dead) {
        // Players, Mahoraga and existing shadows never yield a soul.
        if (dead instanceof net.minecraft.world.entity.player.Player || dead instanceof Mahoraga || dead.m_19880_().contains(TAG)) return;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_());
        if (key == null) return;
        ListTag list = owner.getPersistentData().m_128437_(SOULS, 8);
        // At 40 entries the oldest is dropped before the new one is appended, so the list never
        // exceeds 40. Duplicates are kept.
        if (list.size() >= MAX_SOULS) list.remove(0);
        list.add(StringTag.m_129297_(key.toString()));
        // Written back so that a newly created list is actually stored.
        owner.getPersistentData().m_128365_(SOULS, list);
        if (owner instanceof net.minecraft.world.entity.player.Player p)
            p.m_5661_(Component.m_237110_("message.dorlelia.soul_taken", dead.m_5446_(), list.size()).m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Returns the ids oldest first, as a new list.
     */
    public static List<String> souls(LivingEntity owner) {
        List<String> out = new ArrayList<>();
        ListTag list = owner.getPersistentData().m_128437_(SOULS, 8);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    public static UUID ownerOf(Entity e) {
        // 影分身的归属存在实体同步数据里，其余影子看标签与持久化数据
        if (e instanceof ShadowClone c) return c.ownerId();
        return e != null && e.m_19880_().contains(TAG) && e.getPersistentData().m_128403_(OWNER)
                ? e.getPersistentData().m_128342_(OWNER) : null;
    }

    /** 判断 l 是否为主人 self 的影子应攻击的对象。
     *  玩家主人：敌对怪物、主人最近攻击或被其攻击的实体、以主人为目标的生物；
     *  非玩家主人：玩家或最近攻击主人的实体。 */
    static boolean enemy(LivingEntity self, LivingEntity l) {
        if (l == self || !l.m_6084_()) return false;
        UUID tb = ownerOf(l);
        if (tb != null && tb.equals(self.m_20148_())) return false;
        if (l instanceof Player lp && (lp.m_7500_() || lp.m_5833_())) return false;
        if (self instanceof Player)
            return l instanceof Enemy || l == self.m_21214_() || l == self.m_21188_()
                    || (l instanceof Mob m && m.m_5448_() == self);
        return l instanceof Player || l == self.m_21188_();
    }

    public static Mob raise(ServerLevel lv, LivingEntity owner, String typeId, Vec3 at, int ticks) {
        // A null id or the Mahoraga id is never raised as itself; both fall through to the
        // fallback type below.
        EntityType<?> type = typeId == null || typeId.equals("dorlelia:mahoraga") ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeId));
        Entity created = type == null ? null : type.m_20615_(lv);
        // Only a Mob with the f_22281_ attribute is kept. Any other created entity is discarded
        // and replaced by an f_20501_ mob.
        Mob mob = created instanceof Mob m && m.m_21051_(Attributes.f_22281_) != null ? m : null;
        if (mob == null) {
            if (created != null) created.m_146870_();
            mob = (Mob) EntityType.f_20501_.m_20615_(lv);
        }
        // null only if even the fallback type can't be created.
        if (mob == null) return null;
        mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0);
        try {
            mob.m_6518_(lv, lv.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        } catch (Throwable ignored) {
        } // 部分实体初始化可能抛错，忽略
        mob.m_20049_(TAG);
        mob.getPersistentData().m_128362_(OWNER, owner.m_20148_());
        // Expiry is the current game time plus ticks.
        mob.getPersistentData().m_128356_(UNTIL, lv.m_46467_() + ticks);
        mob.m_21530_();
        // The effect outlasts the shadow by 40 ticks because tick() checks expiry only every 20
        // ticks of the mob's age, so removal can trail UNTIL.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, ticks + 40, 0, false, false));
        // Only an empty head slot is filled, so any existing headgear stays.
        if (mob.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
            ItemStack hat = new ItemStack(Items.f_42407_);
            ((DyeableLeatherItem) Items.f_42407_).m_41115_(hat, 0x1A0E26);
            mob.m_8061_(EquipmentSlot.HEAD, hat);
            mob.m_21409_(EquipmentSlot.HEAD, 0);
        }
        // Clears every existing target goal, then installs one that picks enemy() targets within
        // 40 blocks (1600 squared) of the shadow.
        mob.f_21346_.m_262460_(g -> true);
        // Effectively final copy for the lambda, since mob is reassigned above.
        final Mob shadow = mob;
        mob.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(mob, LivingEntity.class, 5, false, false, l ->
                enemy(owner, l) && l.m_20280_(shadow) < 1600.0));
        // 影子不显示血条
        if (mob instanceof FruitUser fu) fu.hideBar();
        lv.m_7967_(mob);
        Forms.start(mob, FORM_OWNER, 5, 1.0F);
        Fx.send(lv, ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.4, 0.8, 0.4, 0.02);
        Fx.send(lv, ParticleTypes.f_123765_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 15, 0.6, 0.1, 0.6, 0.05);
        MeshFx.shock(lv, at, 0.3F, 3.5F, 10, 0xFF5A1A90);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_215750_, SoundSource.HOSTILE, 1.2F, 0.6F);
        return mob;
    }

    static void tick(ServerLevel lv, LivingEntity mob) {
        // Runs once every 20 ticks of the mob's age.
        if (mob.f_19797_ % 20 != 0) return;
        UUID id = ownerOf(mob);
        Entity owner = id == null ? null : lv.m_8791_(id);
        // Removed once game time passes UNTIL, or when the owner UUID can't be found in this
        // level, or when the owner is dead.
        if (lv.m_46467_() > mob.getPersistentData().m_128454_(UNTIL) || owner == null || !owner.m_6084_()) {
            Fx.send(lv, ParticleTypes.f_123755_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2, mob.m_20189_(), 20, 0.4, 0.6, 0.4, 0.02);
            mob.m_146870_();
            return;
        }
        Fx.send(lv, ParticleTypes.f_123765_, mob.m_20185_(), mob.m_20186_() + 0.1, mob.m_20189_(), 2, 0.3, 0.05, 0.3, 0.01);
        // With no target and beyond 14 blocks (196 squared), it paths back. Beyond 64 blocks it
        // teleports onto the owner whether or not it has a target.
        if (mob instanceof Mob m && m.m_5448_() == null && mob.m_20280_(owner) > 196.0)
            m.m_21573_().m_5624_(owner, 1.3);
        if (mob.m_20280_(owner) > 64.0 * 64.0) mob.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }
}
