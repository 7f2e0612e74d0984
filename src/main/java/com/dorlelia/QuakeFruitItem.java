/*
 * Handles a fruit item being eaten. After the normal item handling, the server side compares the
 * item's fruit with the player's two stored fruit slots from DorleLia and rewrites them, then
 * sends chat messages, syncs the HUD, applies nausea and plays a sound and particle ring chosen by
 * fruit. The second slot is filled only when "dark" is involved: eating dark over another fruit
 * moves that fruit to the second slot, and any new fruit eaten while dark holds the first slot
 * goes to the second. Every other new fruit clears the second slot. The tooltip adds two
 * translated lines keyed by the fruit name.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Eating a fruit item: sets the player's fruit, or a dual set together with the Dark fruit. */
public class QuakeFruitItem extends Item {
    /**
     * Fruit id used to build the message and tooltip keys, such as "message.dorlelia.ate_ice".
     */
    public final String fruit;

    public QuakeFruitItem(String fruit, Properties props) {
        super(props);
        this.fruit = fruit;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The normal item handling runs first, and its result is returned unchanged whatever
        // happens below.
        ItemStack res = super.m_5922_(stack, level, entity);
        if (!level.f_46443_ && entity instanceof Player player) {
            String cur = DorleLia.fruit(player), cur2 = DorleLia.fruit2(player);
            ServerLevel sl = (ServerLevel) level;
            boolean swapped = false;
            // A fruit already held in either slot changes no slot; the HUD sync, nausea and
            // effects after this branch still run.
            if (fruit.equals(cur) || fruit.equals(cur2)) {
                player.m_5661_(Component.m_237115_("message.dorlelia.again").m_130940_(ChatFormatting.GRAY), true);
            } else {
                // Example: a player holding "ice" who eats dark ends with dark first and ice
                // second.
                if (fruit.equals("dark") && !cur.isEmpty()) {
                    // swallowing the Dark fruit takes its place and keeps the one swallowed
                    DorleLia.setFruit(player, "dark");
                    DorleLia.setFruit2(player, cur);
                    swapped = true;
                } else if (cur.equals("dark")) {
                    DorleLia.setFruit2(player, fruit); // new power joins via the Darkness
                    swapped = true;
                } else {
                    // The loss message is shown only when a fruit was already held; the slots are
                    // rewritten either way.
                    if (!cur.isEmpty()) {
                        // swapping to a normal fruit loses the dual set
                        player.m_5661_(Component.m_237115_("message.dorlelia.swap").m_130940_(ChatFormatting.DARK_PURPLE), false);
                    }
                    DorleLia.setFruit(player, fruit);
                    DorleLia.setFruit2(player, "");
                }
                player.m_5661_(Component.m_237115_("message.dorlelia.ate_" + fruit).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                player.m_5661_(Component.m_237115_("message.dorlelia.howto_" + fruit).m_130940_(ChatFormatting.YELLOW), false);
                if (swapped) {
                    // Names the fruit now in the second slot, read back after the update.
                    player.m_5661_(Component.m_237110_("message.dorlelia.dual",
                            Component.m_237115_("hud.dorlelia.title_" + DorleLia.fruit2(player))).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
                }
            }
            // The HUD is synced on every server-side eat, including the repeat case, so the client
            // sees the new slots.
            if (player instanceof ServerPlayer sp) Net.syncHud(sp);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0)); // brief nausea after eating (6s)
            // Ice and quake have their own sound and particles; every other fruit gets the shared
            // third set.
            if (fruit.equals("ice")) {
                sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 0.6f);
                Fx.ring(sl, player.m_20182_().m_82520_(0, 1, 0), 3, 40, ParticleTypes.f_175821_);
            } else if (fruit.equals("quake")) {
                sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_215771_, SoundSource.PLAYERS, 1.5f, 0.5f);
                Fx.ring(sl, player.m_20182_().m_82520_(0, 1, 0), 3, 40, Fx.CRACK);
            } else {
                sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 0.6f);
                Fx.ring(sl, player.m_20182_().m_82520_(0, 1, 0), 3, 40, ParticleTypes.f_123810_);
            }
            Fx.send(sl, ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1,
                    player.m_20189_(), 1, 0, 0, 0, 0);
        }
        return res;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        // Two tooltip lines, with keys "tooltip.dorlelia." plus the fruit and "1" or "2".
        tip.add(Component.m_237115_("tooltip.dorlelia." + fruit + "1").m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.dorlelia." + fruit + "2").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
