// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

// a kind of block: its id, its properties and its states (one per set of property values)
public class Block {
    // hardness -1 is unbreakable; collides: has a full collision box; occludes: hides what is behind it
    public record Properties(float hardness, MapColor color, boolean collides, boolean occludes, boolean replaceable) {}

    private final ResourceLocation id;
    private final Properties properties;
    private final Map<Map<Property<?>, Object>, BlockState> states = new HashMap<>();

    public Block(ResourceLocation id, Properties properties) {
        this.id = id;
        this.properties = properties;
    }

    // the property values of the default state
    protected Map<Property<?>, Object> defaultValues() { return Map.of(); }

    public final BlockState m_49966_() { return state(defaultValues()); }

    // the one state with these property values
    public BlockState state(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public ResourceLocation id() { return id; }
    public Properties properties() { return properties; }

    // the fluid that fills the block, empty for all but liquids
    public FluidState fluidState() { return Fluids.f_76191_.m_76145_(); }

    // a tick the level scheduled for this block at pos
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    @Override public String toString() { return "Block{" + id + "}"; }
}
