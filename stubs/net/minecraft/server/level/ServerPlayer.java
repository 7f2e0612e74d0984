// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/** The server side of a player, without a connection: what would be sent to the client is recorded. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Each abilities update sent to the client, as it was sent. */
    public final List<Abilities> sentAbilities = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    @Override public MinecraftServer m_20194_() { return f_8924_; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override public void m_6885_() {
        Abilities sent = new Abilities();
        sent.copyFrom(m_150110_());
        sentAbilities.add(sent);
    }

    /** A right click with the hand's item, as the server takes it: spectators, empty hands and
     *  items on cooldown do nothing; the hand then holds the stack the item's use gives back. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!mayUse(stack)) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        if (r.m_19095_() != stack) m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }

    /** A right click with the crosshair on a block face: the hand's item is used on the block, and
     *  only when that passed is it used as in the air. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = m_21120_(hand);
        if (!mayUse(stack)) return InteractionResult.PASS;
        InteractionResult r = stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
        return r == InteractionResult.PASS ? useItem(hand) : r;
    }

    // a spectator, an empty hand or an item on cooldown does nothing on a right click
    private boolean mayUse(ItemStack stack) {
        return !m_5833_() && !stack.m_41619_() && !m_36335_().m_41519_(stack.m_41720_());
    }

    /** The player breaks a block: Forge's LeftClickBlock, then BreakEvent; a cancelled one leaves it. */
    public boolean breakBlock(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this))) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos))) return false;
        return m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Sets the game mode and the abilities that go with it; false when it was already set. */
    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities a = m_150110_();
        a.f_35937_ = mode == GameType.CREATIVE;
        a.f_35934_ = a.f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.f_35935_ = mode == GameType.SPECTATOR || a.f_35936_ && a.f_35935_;
        m_6885_();
        return true;
    }

    /** Replaces this player in its level and the server's player list by a new one with what
     *  Minecraft keeps, announced by PlayerEvent.Clone; after a death it stands at the world spawn. */
    public ServerPlayer respawn(boolean wasDeath) {
        ServerLevel level = m_284548_();
        ServerPlayer n = new ServerPlayer(f_8924_, level, name);
        n.m_20084_(m_20148_());
        n.m_9015_(this, !wasDeath);
        BlockPos spawn = level.m_220360_();
        if (wasDeath) n.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        else n.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(n, this));
        m_146870_();
        level.m_7967_(n);
        f_8924_.players().replaceAll(p -> p == this ? n : p);
        return n;
    }

    /** Keeps the game mode and abilities; everything else only when kept. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        gameMode = old.gameMode;
        m_150110_().copyFrom(old.m_150110_());
        if (!keepEverything) return;
        foodData.copyFrom(old.m_36324_());
        for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, old.m_6844_(slot).m_41777_());
        m_21153_(old.m_21223_());
    }
}
