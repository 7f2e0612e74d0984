/*
 * Builds or removes an arena around the user, acting only on the server side. A sneaking use asks
 * Arena.release to remove the arena near the user and reports whether one was found. A normal use
 * refuses if an active arena lies within 200 blocks; otherwise it builds one and puts the item on
 * cooldown. The tooltip adds three translated lines.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ColosseumItem extends Item {
    public ColosseumItem(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level instanceof ServerLevel sl) {
            // Removal sets no cooldown; only building does.
            if (player.m_6144_()) {
                player.m_5661_(Component.m_237115_(Arena.release(sl, player.m_20182_())
                    ? "message.dorlelia.arena_removed" : "message.dorlelia.arena_none")
                    .m_130940_(ChatFormatting.YELLOW), true);
            } else {
                // An inactive arena within range does not block building a new one.
                Arena.A existing = Arena.Data.get(sl).nearest(player.m_20182_(), 200);
                if (existing != null && existing.active) {
                    player.m_5661_(Component.m_237115_("message.dorlelia.arena_exists")
                        .m_130940_(ChatFormatting.YELLOW), true);
                } else {
                    Arena.build(sl, player, player.m_20182_(), 60);
                    // The 200-tick cooldown is applied only after a build.
                    player.m_36335_().m_41524_(this, 200);
                }
            }
        }
        // Returns success on the client and consume on the server, whichever branch ran.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.dorlelia.colosseum1").m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.dorlelia.colosseum2").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.dorlelia.colosseum3").m_130940_(ChatFormatting.GRAY));
    }
}
