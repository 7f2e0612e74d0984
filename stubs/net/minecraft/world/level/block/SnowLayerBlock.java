// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;

public class SnowLayerBlock extends Block {
    // 1 to 8 layers
    public static final Property<Integer> f_56581_ = new Property<>("layers");

    public SnowLayerBlock(ResourceLocation id, Properties properties) { super(id, properties); }

    @Override protected Map<Property<?>, Object> defaultValues() { return Map.of(f_56581_, 1); }
}
