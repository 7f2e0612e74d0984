// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

// a kind of item; the host calls its use hooks at the moments Minecraft does, with Minecraft's plain defaults
public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final FoodProperties food;
    private final boolean fireResistant;

    public Item(Properties p) {
        this.maxStackSize = p.maxStackSize;
        this.maxDamage = p.maxDamage;
        this.rarity = p.rarity;
        this.food = p.food;
        this.fireResistant = p.fireResistant;
    }

    public int m_41462_() { return maxDamage; }
    public FoodProperties m_41473_() { return food; }

    // "item.<namespace>.<path>" from the id the item is registered under
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    // used on a block: a plain item does nothing there, so the host goes on to its use in the air
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    // an edible item starts being eaten; anything else does nothing
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(food.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    // when the use time is over: food is eaten (the stack shrinks)
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return food != null ? entity.m_5584_(level, stack) : stack;
    }

    public int m_8105_(ItemStack stack) { return food != null ? 32 : 0; }
    public UseAnim m_6164_(ItemStack stack) { return food != null ? UseAnim.EAT : UseAnim.NONE; }
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {}
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {}
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    // enchanted stacks shine
    public boolean m_5812_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("Enchantments");
    }

    // Forge: the item's client-side extras, given to the consumer
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private FoodProperties food;
        private boolean fireResistant;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        // durability, unless one was set already; a damageable item stacks alone
        public Properties m_41499_(int durability) {
            if (maxDamage == 0) {
                maxDamage = durability;
                maxStackSize = 1;
            }
            return this;
        }

        public Properties m_41497_(Rarity r) {
            rarity = r;
            return this;
        }

        public Properties m_41489_(FoodProperties f) {
            food = f;
            return this;
        }

        public Properties m_41486_() {
            fireResistant = true;
            return this;
        }
    }
}
