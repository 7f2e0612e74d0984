// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// a ray from one point to another, with what it stops at
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    // the entity would refine some shapes; the stand-in's shapes do not depend on it
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    public VoxelShape m_45694_(BlockState state, Level level, BlockPos pos) {
        if (block == Block.COLLIDER || block == Block.FALLDAMAGE_RESETTING) return state.m_60812_(level, pos);
        return state.m_60795_() || !state.m_60819_().m_76178_() ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    public VoxelShape m_45698_(FluidState state, Level level, BlockPos pos) {
        boolean stops = switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.m_76170_();
            case ANY -> !state.m_76178_();
            case WATER -> state.m_205070_(FluidTags.f_13131_);
        };
        return stops ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;
    }
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;
    }
}
