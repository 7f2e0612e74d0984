// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
    public BlockState m_123642_() { return state; }

    // the stand-in keeps no block-state ids: the block's id stands for the state
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.m_130070_(state.m_60734_().id().toString()); }
}
