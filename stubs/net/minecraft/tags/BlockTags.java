// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13106_ = create("logs");
    public static final TagKey<Block> f_13035_ = create("leaves");
    public static final TagKey<Block> f_13041_ = create("flowers");
    public static final TagKey<Block> f_13104_ = create("saplings");
    public static final TagKey<Block> f_13076_ = create("crops");
    public static final TagKey<Block> f_144274_ = create("dirt");
    public static final TagKey<Block> f_144279_ = create("cave_vines");
    public static final TagKey<Block> f_278411_ = create("replaceable");
    public static final TagKey<Block> CLIMBABLE = create("climbable");

    private static TagKey<Block> create(String name) { return new TagKey<>(new ResourceLocation(name)); }
}
