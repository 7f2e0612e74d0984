/*
 * Using the scroll on the server replaces the player's power with the one named by path. A repeat
 * use is refused with a message, and the stack is kept. Otherwise, in this order: any active
 * transform is ended, the new power is set, the second power is cleared, messages are sent and the
 * HUD is synced. Particle, mesh and sound effects then play, in one style for gojo and a shared,
 * sukuna-tinted style for every other path, and one scroll is used up.
 */
package com.dorlelia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A consumable item that replaces the player's power with the one named by {@code path},
 *  ending any active transform and playing a matching effect. */
public class NinjaScrollItem extends Item {

    public final String path;

    public NinjaScrollItem(String path, Properties p) {
        super(p);
        this.path = path;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level lv, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns early with the stack unchanged, so every state change and effect
        // below runs only on the server.
        if (lv.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerLevel l = (ServerLevel) lv;
        String cur = DorleLia.fruit(player);

        // The scroll is refused only when the second power is empty, so a player who also holds a
        // second power can use it and have that power cleared. For example, with path "gojo", a
        // current power of "gojo" and an empty second power, the message key is
        // "message.dorlelia.again_eyes" and nothing is consumed.
        if (path.equals(cur) && DorleLia.fruit2(player).isEmpty()) {
            String again = path.equals("sukuna") ? "again_finger" : path.equals("gojo") ? "again_eyes" : "again_scroll";
            player.m_5661_(Component.m_237115_("message.dorlelia." + again).m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The swap notice is shown only when some earlier power is being replaced.
        if (!cur.isEmpty())
            player.m_5661_(Component.m_237115_("message.dorlelia.swap").m_130940_(ChatFormatting.DARK_PURPLE), false);
        // Any active transform is ended before the power changes.
        if (!Transform.active(player).isEmpty()) Transform.end(player, false);
        DorleLia.setFruit(player, path);
        DorleLia.setFruit2(player, "");
        // Both message keys come from path, so "sukuna" gives "message.dorlelia.ate_sukuna" and
        // "message.dorlelia.howto_sukuna".
        player.m_5661_(Component.m_237115_("message.dorlelia.ate_" + path).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237115_("message.dorlelia.howto_" + path).m_130940_(ChatFormatting.YELLOW), false);
        if (player instanceof ServerPlayer sp) Net.syncHud(sp);

        Vec3 o = player.m_20182_();
        boolean sukuna = path.equals("sukuna");
        // The gojo branch returns on its own, so the shared effects below never run for it.
        if (path.equals("gojo")) {
            MeshFx.toon(l, o.m_82520_(0, 1, 0), 2.6f, 18, 4);
            MeshFx.aura(l, player, 40, 0xFF8AD8FF);
            MeshFx.dome(l, 0, o.m_82520_(0, 1, 0), 6f, 16, 0x908A8DFF, 0);
            for (int i = 0; i < 3; i++) {
                MeshFx.ring(l, o.m_82520_(0, 0.3 + i * 0.6, 0), new Vec3(0, 1, 0),
                    0.5f, 4f + i * 2f, 0.2f, 14 + i * 3, 0xF08A8DFF);
            }
            l.m_6263_(null, o.f_82479_, o.f_82480_, o.f_82481_, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.5f, 0.8f);
            l.m_6263_(null, o.f_82479_, o.f_82480_, o.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 1.4f);
            // The stack shrinks by one unless the player's abilities flag f_35937_ is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Paths other than gojo share these effects; sukuna switches the colors and sounds and
        // adds a third sound.
        MeshFx.toon(l, o.m_82520_(0, 1, 0), 2.2f, 18, sukuna ? 2 : 4);
        MeshFx.aura(l, player, 40, sukuna ? 0xFF8A0010 : 0xFFFF9A2E);
        MeshFx.ring(l, o.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
            0.5f, 5f, 0.2f, 14, sukuna ? 0xF0E0102A : 0xF0FFB040);

        l.m_6263_(null, o.f_82479_, o.f_82480_, o.f_82481_,
            sukuna ? SoundEvents.f_11912_ : SoundEvents.f_11713_, SoundSource.PLAYERS, 1.5f, 0.8f);
        l.m_6263_(null, o.f_82479_, o.f_82480_, o.f_82481_,
            sukuna ? SoundEvents.f_215762_ : SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, sukuna ? 0.6f : 1.2f);
        if (sukuna)
            l.m_6263_(null, o.f_82479_, o.f_82480_, o.f_82481_, SoundEvents.f_11700_, SoundSource.PLAYERS, 1.5f, 0.5f);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level lv, List<Component> tip, TooltipFlag flag) {
        // The tooltip keys append 1 and 2 to path, for example "tooltip.dorlelia.gojo1".
        tip.add(Component.m_237115_("tooltip.dorlelia." + path + "1").m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237115_("tooltip.dorlelia." + path + "2").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
