// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block falling as an entity: it lands on solid ground and places its block there (unless its
 *  drop was disabled), hurting what it lands on when set to. */
public class FallingBlockEntity extends Entity {
    public boolean f_31943_ = true;
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    private boolean cancelDrop, hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40, time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Takes the block at pos out of the level and lets it fall from there. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }

    public void m_272001_() { cancelDrop = true; }

    public void m_149656_(float perDistance, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perDistance;
        fallDamageMax = max;
    }

    @Override protected void m_8097_() {}

    @Override public void m_8119_() {
        if (blockState.m_60795_()) { m_146870_(); return; }
        time++;
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (m_20096_()) land();
        else if (time > 600) m_146870_();
    }

    private void land() {
        m_146870_();
        BlockPos p = m_20183_();
        if (!cancelDrop && m_9236_().m_8055_(p).m_60795_()) m_9236_().m_7731_(p, blockState, 3);
    }

    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        int blocks = (int) Math.ceil(distance - 1.0F);
        if (!hurtEntities || blocks <= 0) return false;
        float amount = Math.min((float) Math.floor(blocks * fallDamagePerDistance), fallDamageMax);
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), e -> e instanceof LivingEntity))
            e.m_6469_(m_269291_().fallingBlock(this), amount);
        return false;
    }

    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
