// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;

public class AmethystClusterBlock extends Block {
    public static final Property<Direction> f_152006_ = new Property<>("facing");

    public AmethystClusterBlock(ResourceLocation id, Properties properties) { super(id, properties); }

    @Override protected Map<Property<?>, Object> defaultValues() { return Map.of(f_152006_, Direction.UP); }
}
