// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A player: name, game mode, abilities, food, item cooldowns, and the messages shown to it. */
public abstract class Player extends LivingEntity {
    public final List<Message> messages = new ArrayList<>();
    protected final String name;
    protected GameType gameMode = GameType.SURVIVAL;
    private final Abilities abilities = new Abilities();
    protected final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    @Override public Component m_5446_() { return Component.m_237113_(name); }

    public Abilities m_150110_() { return abilities; }
    public void m_6885_() {}
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    // invulnerable abilities (creative, spectator) keep off all damage but what bypasses invulnerability
    @Override public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    public FoodData m_36324_() { return foodData; }
    public boolean m_36391_(boolean canAlwaysEat) { return abilities.f_35934_ || canAlwaysEat || foodData.m_38721_(); }

    // the food fills the player before the stack is used up
    @Override public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null) foodData.m_38707_(food.m_38744_(), food.m_38745_());
        return super.m_5584_(level, stack);
    }

    public ItemCooldowns m_36335_() { return cooldowns; }

    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.m_38703_(exhaustion);
    }

    /** A melee hit with the main hand: attack damage plus the held sword's, then the item's hurtEnemy. */
    public void m_5706_(Entity target) {
        ItemStack held = m_21205_();
        float damage = (float) m_21133_(Attributes.f_22281_) + (held.m_41720_() instanceof SwordItem s ? s.m_43299_() : 0);
        if (!target.m_6469_(m_269291_().m_269075_(this), damage)) return;
        m_21335_(target);
        if (target instanceof LivingEntity le && !held.m_41619_()) held.m_41720_().m_7579_(held, le, this);
        m_36399_(0.1f);
    }

    public void m_5661_(Component text, boolean actionBar) { messages.add(new Message(text, actionBar)); }

    @Override public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) foodData.tick();
    }

    /** A message shown to the player: in chat, or on the action bar. */
    public record Message(Component text, boolean actionBar) {}
}
