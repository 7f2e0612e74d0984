/*
 * Turns a sword into a wide-area reveal. On right-click, and only on the server, every living
 * entity in a 64-block zone around the user (but not the user) gets a ten-second effect. The same
 * click spawns two rings and a sound, shows a red action-bar message and puts the item on a
 * five-second cooldown. Drawing is handed to SaberRenderer through the client extension, and
 * holding() lets other code test the player's main hand for this item.
 */
package com.dorlelia;

import com.dorlelia.client.SaberRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Gryphon — épée d’observation. Clic droit : effet sur toutes les entités vivantes dans un grand rayon (hors porteur). */
public class GryphonItem extends SwordItem {

    public GryphonItem(Tier tier, int dmg, float spd, Item.Properties props) { super(tier, dmg, spd, props); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Stacks of this item are drawn by whatever SaberRenderer.get() returns, not by a standard
        // item model.
        consumer.accept(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return SaberRenderer.get(); }
        });
    }

    /**
     * A null player yields false, and only the main hand is checked, so carrying the item in the
     * off hand returns false.
     */
    public static boolean holding(Player p) { return p != null && p.m_21205_().m_41720_() instanceof GryphonItem; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level lvl, Player p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        // Effects, rings, sound, message and cooldown all happen only on the server; the client
        // only reaches the return below.
        if (lvl instanceof ServerLevel sl) {
            // Observation à LONGUE portée — repère TOUT le vivant dans le rayon.
            for (Entity e : sl.m_45933_(p, p.m_20191_().m_82400_(64))) {
                // The search zone is the player's bounding box grown by 64 in every direction, so
                // it is a box, not a sphere, and the player is passed as the excluded entity.
                // Duration 200 ticks is 10 seconds at 20 ticks per second, amplifier 0, with both
                // boolean flags false.
                if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
            }
            // Both rings are centred above the player's feet with an upward normal. This one takes
            // 64 as its fifth argument, the same reach as the search; the second is small and sits
            // slightly higher.
            MeshFx.ring(sl, p.m_20182_().m_82520_(0, 1.0, 0), new Vec3(0, 1, 0), 1.0F, 64.0F, 0.06F, 24, 0xF0FF3040);
            MeshFx.ring(sl, p.m_20182_().m_82520_(0, 1.2, 0), new Vec3(0, 1, 0), 0.5F, 6.0F, 0.30F, 10, 0xF0FF6070);
            sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5F, 1.8F);
            p.m_5661_(Component.m_237115_("message.dorlelia.observation").m_130940_(ChatFormatting.RED), true);
            // 5 * 20 = 100 ticks, that is five seconds before this item can be used again.
            p.m_36335_().m_41524_(this, 5 * 20);
        }
        // The level's client flag picks the result, so the same stack is returned on both sides
        // with a side-appropriate success.
        return InteractionResultHolder.m_19092_(stack, lvl.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack s, Level lvl, List<Component> tip, TooltipFlag f) {
        // Four translation-key lines in a fixed order, each with its own colour; the wording comes
        // from the keys, not from this code.
        tip.add(Component.m_237115_("tooltip.dorlelia.g1").m_130940_(ChatFormatting.RED));
        tip.add(Component.m_237115_("tooltip.dorlelia.g2").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.dorlelia.g3").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.dorlelia.g4").m_130940_(ChatFormatting.DARK_RED));
    }
}
