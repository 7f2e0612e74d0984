// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

// the vanilla blocks the mod names, each with its id and the properties the stand-in reads
public class Blocks {
    public static final Block f_50016_ = new Block(id("air"), props(0F, 0x0, false, false, true));
    public static final Block f_50069_ = new Block(id("stone"), props(1.5F, 0x707070, true, true, false));
    public static final Block f_50122_ = new Block(id("granite"), props(1.5F, 0x976D4D, true, true, false));
    public static final Block f_50228_ = new Block(id("diorite"), props(1.5F, 0xFFFCF5, true, true, false));
    public static final Block f_50334_ = new Block(id("andesite"), props(1.5F, 0x707070, true, true, false));
    /**
     * Grass block, podzol and mycelium have no snowy property in this stub, so each has one state.
     * In Minecraft they carry a snowy flag.
     */
    public static final Block f_50440_ = new Block(id("grass_block"), props(0.6F, 0x7FB238, true, true, false));
    public static final Block f_50493_ = new Block(id("dirt"), props(0.5F, 0x976D4D, true, true, false));
    public static final Block f_50546_ = new Block(id("coarse_dirt"), props(0.5F, 0x976D4D, true, true, false));
    public static final Block f_50599_ = new Block(id("podzol"), props(0.5F, 0x815631, true, true, false));
    public static final Block f_50652_ = new Block(id("cobblestone"), props(2F, 0x707070, true, true, false));
    public static final Block f_50752_ = new Block(id("bedrock"), props(-1F, 0x707070, true, true, false));
    /**
     * Water and lava carry no level property in this stub, so each has a single state that always
     * holds a full source. Minecraft's liquid blocks have a level property with sixteen values.
     */
    public static final Block f_49990_ = new LiquidBlock(id("water"), Fluids.f_76193_, props(100F, 0x4040FF, false, false, true));
    public static final Block f_49991_ = new LiquidBlock(id("lava"), Fluids.f_76195_, props(100F, 0xFF0000, false, false, true));
    public static final Block f_49992_ = new Block(id("sand"), props(0.5F, 0xF7E9A3, true, true, false));
    public static final Block f_49993_ = new Block(id("red_sand"), props(0.5F, 0xD87F33, true, true, false));
    public static final Block f_49994_ = new Block(id("gravel"), props(0.6F, 0x707070, true, true, false));
    /**
     * This stripped log has no axis property, so it has one state here. Minecraft's logs have an
     * axis property.
     */
    public static final Block f_50010_ = new Block(id("stripped_oak_log"), props(2F, 0x8F7748, true, true, false));
    public static final Block f_50058_ = new GlassBlock(id("glass"), props(0.3F, 0x0, true, false, false));
    public static final Block f_50062_ = new Block(id("sandstone"), props(0.8F, 0xF7E9A3, true, true, false));
    public static final Block f_50063_ = new Block(id("chiseled_sandstone"), props(0.8F, 0xF7E9A3, true, true, false));
    public static final Block f_50064_ = new Block(id("cut_sandstone"), props(0.8F, 0xF7E9A3, true, true, false));
    public static final Block f_50034_ = new Block(id("grass"), props(0F, 0x7FB238, false, false, true));
    public static final Block f_50035_ = new Block(id("fern"), props(0F, 0x7FB238, false, false, true));
    public static final Block f_50359_ = new Block(id("tall_grass"), props(0F, 0x7FB238, false, false, true));
    public static final Block f_50041_ = new Block(id("white_wool"), props(0.8F, 0xFFFFFF, true, true, false));
    public static final Block f_50100_ = new Block(id("pink_wool"), props(0.8F, 0xF27FA5, true, true, false));
    public static final Block f_50107_ = new Block(id("green_wool"), props(0.8F, 0x667F33, true, true, false));
    public static final Block f_50074_ = new Block(id("gold_block"), props(3F, 0xFAEE4D, true, true, false));
    public static final Block f_50080_ = new Block(id("obsidian"), props(50F, 0x191919, true, true, false));
    /**
     * Fire has no age or side properties here, so only one fire state exists. Minecraft's fire
     * block has both.
     */
    public static final Block f_50083_ = new BaseFireBlock(id("fire"), props(0F, 0xFF0000, false, false, true)) {};
    public static final Block f_50125_ = new SnowLayerBlock(id("snow"), props(0.1F, 0xFFFFFF, false, false, true));
    public static final Block f_50126_ = new Block(id("ice"), props(0.5F, 0xA0A0FF, true, false, false));
    public static final Block f_50127_ = new Block(id("snow_block"), props(0.2F, 0xFFFFFF, true, true, false));
    public static final Block f_50129_ = new Block(id("clay"), props(0.6F, 0xA4A8B8, true, true, false));
    public static final Block f_50134_ = new Block(id("netherrack"), props(0.4F, 0x700200, true, true, false));
    public static final Block f_50136_ = new Block(id("soul_soil"), props(0.5F, 0x664C33, true, true, false));
    public static final Block f_50137_ = new Block(id("basalt"), props(1.25F, 0x191919, true, true, false));
    public static final Block f_50141_ = new Block(id("glowstone"), props(0.3F, 0xF7E9A3, true, true, false));
    public static final Block f_50147_ = new StainedGlassBlock(id("white_stained_glass"), props(0.3F, 0xFFFFFF, true, false, false));
    public static final Block f_50148_ = new StainedGlassBlock(id("orange_stained_glass"), props(0.3F, 0xD87F33, true, false, false));
    public static final Block f_50202_ = new StainedGlassBlock(id("magenta_stained_glass"), props(0.3F, 0xB24CD8, true, false, false));
    public static final Block f_50203_ = new StainedGlassBlock(id("light_blue_stained_glass"), props(0.3F, 0x6699D8, true, false, false));
    public static final Block f_50204_ = new StainedGlassBlock(id("yellow_stained_glass"), props(0.3F, 0xE5E533, true, false, false));
    public static final Block f_50206_ = new StainedGlassBlock(id("pink_stained_glass"), props(0.3F, 0xF27FA5, true, false, false));
    public static final Block f_50210_ = new StainedGlassBlock(id("purple_stained_glass"), props(0.3F, 0x7F3FB2, true, false, false));
    public static final Block f_50214_ = new StainedGlassBlock(id("red_stained_glass"), props(0.3F, 0x993333, true, false, false));
    public static final Block f_50224_ = new Block(id("cracked_stone_bricks"), props(1.5F, 0x707070, true, true, false));
    public static final Block f_50195_ = new Block(id("mycelium"), props(0.6F, 0x7F3FB2, true, true, false));
    /**
     * All three anvils lack the facing property that Minecraft's anvils have, so each has one
     * state here.
     */
    public static final Block f_50322_ = new Block(id("anvil"), props(5F, 0xA7A7A7, true, false, false));
    public static final Block f_50323_ = new Block(id("chipped_anvil"), props(5F, 0xA7A7A7, true, false, false));
    public static final Block f_50324_ = new Block(id("damaged_anvil"), props(5F, 0xA7A7A7, true, false, false));
    public static final Block f_50287_ = new Block(id("white_terracotta"), props(1.25F, 0xD1B1A1, true, true, false));
    public static final Block f_50289_ = new Block(id("magenta_terracotta"), props(1.25F, 0x95576C, true, true, false));
    public static final Block f_50291_ = new Block(id("yellow_terracotta"), props(1.25F, 0xBA8524, true, true, false));
    public static final Block f_50293_ = new Block(id("pink_terracotta"), props(1.25F, 0xA04D4E, true, true, false));
    public static final Block f_50302_ = new Block(id("black_terracotta"), props(1.25F, 0x251610, true, true, false));
    public static final Block f_50352_ = new Block(id("terracotta"), props(1.25F, 0xD87F33, true, true, false));
    public static final Block f_50386_ = new Block(id("sea_lantern"), props(0.3F, 0xFFFCF5, true, true, false));
    public static final Block f_50354_ = new Block(id("packed_ice"), props(0.5F, 0xA0A0FF, true, true, false));
    /**
     * This slab has no type or waterlogged property here, so its single state always collides as a
     * full block. Minecraft's slabs take their shape from their type, which can be bottom, top or
     * double.
     */
    public static final Block f_50407_ = new Block(id("cut_sandstone_slab"), props(2F, 0xF7E9A3, true, false, false));
    public static final Block f_50470_ = new Block(id("smooth_stone"), props(2F, 0x707070, true, true, false));
    public static final Block f_50471_ = new Block(id("smooth_sandstone"), props(2F, 0xF7E9A3, true, true, false));
    public static final Block f_50472_ = new Block(id("smooth_quartz"), props(2F, 0xFFFCF5, true, true, false));
    // frosted ice melts back into water when its scheduled tick comes
    public static final Block f_50449_ = new Block(id("frosted_ice"), props(0.5F, 0xA0A0FF, true, false, false)) {
        // Any scheduled tick turns this block straight into a water source here. Minecraft's
        // frosted ice first ages through its stages, and its random and scheduled ticks check
        // light and neighbouring frosted ice before it melts.
        @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            level.m_46597_(pos, f_49990_.m_49966_());
        }
    };
    public static final Block f_50450_ = new Block(id("magma_block"), props(0.5F, 0x700200, true, true, false));
    public static final Block f_50542_ = new Block(id("white_concrete"), props(1.8F, 0xCFD5D6, true, true, false));
    public static final Block f_50543_ = new Block(id("orange_concrete"), props(1.8F, 0xE06100, true, true, false));
    public static final Block f_50494_ = new Block(id("yellow_concrete"), props(1.8F, 0xF0AF15, true, true, false));
    public static final Block f_50496_ = new Block(id("pink_concrete"), props(1.8F, 0xD5658E, true, true, false));
    public static final Block f_50500_ = new Block(id("purple_concrete"), props(1.8F, 0x64209C, true, true, false));
    public static final Block f_50505_ = new Block(id("black_concrete"), props(1.8F, 0x080A0F, true, true, false));
    public static final Block f_50506_ = new Block(id("white_concrete_powder"), props(0.5F, 0xE1E3E3, true, true, false));
    public static final Block f_50513_ = new Block(id("gray_concrete_powder"), props(0.5F, 0x4C5154, true, true, false));
    public static final Block f_50514_ = new Block(id("light_gray_concrete_powder"), props(0.5F, 0x9A9A94, true, true, false));
    public static final Block f_50516_ = new Block(id("purple_concrete_powder"), props(0.5F, 0x8337B1, true, true, false));
    public static final Block f_50568_ = new Block(id("blue_ice"), props(2.8F, 0xA0A0FF, true, true, false));
    public static final Block f_50701_ = new Block(id("shroomlight"), props(1F, 0x993333, true, true, false));
    public static final Block f_50723_ = new Block(id("crying_obsidian"), props(50F, 0x191919, true, true, false));
    public static final Block f_50730_ = new Block(id("blackstone"), props(1.5F, 0x191919, true, true, false));
    public static final Block f_50735_ = new Block(id("polished_blackstone_bricks"), props(1.5F, 0x191919, true, true, false));
    public static final Block f_152490_ = new Block(id("amethyst_block"), props(1.5F, 0x7F3FB2, true, true, false));
    /**
     * Both amethyst blocks built from this class get only a facing property, which defaults to up.
     * Minecraft's amethyst clusters and buds also carry a waterlogged property.
     */
    public static final Block f_152492_ = new AmethystClusterBlock(id("amethyst_cluster"), props(1.5F, 0x7F3FB2, true, false, false));
    public static final Block f_152493_ = new AmethystClusterBlock(id("large_amethyst_bud"), props(1.5F, 0x7F3FB2, true, false, false));
    public static final Block f_152496_ = new Block(id("tuff"), props(1.5F, 0x392923, true, true, false));
    public static final Block f_152497_ = new Block(id("calcite"), props(0.75F, 0xD1B1A1, true, true, false));
    public static final Block f_152498_ = new GlassBlock(id("tinted_glass"), props(0.3F, 0x4C4C4C, true, false, false));
    public static final Block f_152550_ = new Block(id("deepslate"), props(3F, 0x646464, true, true, false));
    public static final Block f_152551_ = new Block(id("cobbled_deepslate"), props(3.5F, 0x646464, true, true, false));
    public static final Block f_152595_ = new Block(id("cracked_deepslate_tiles"), props(3.5F, 0x646464, true, true, false));
    public static final Block f_152597_ = new Block(id("smooth_basalt"), props(1.25F, 0x191919, true, true, false));
    public static final Block f_152600_ = new Block(id("raw_gold_block"), props(5F, 0xFAEE4D, true, true, false));
    public static final Block f_220859_ = new Block(id("ochre_froglight"), props(0.3F, 0xF7E9A3, true, true, false));

    static {
        for (Block b : new Block[]{f_50440_, f_50493_, f_50546_, f_50599_, f_50195_}) BlockTags.f_144274_.add(b.id());
        for (Block b : new Block[]{f_50016_, f_49990_, f_49991_, f_50034_, f_50035_, f_50359_, f_50083_, f_50125_}) BlockTags.f_278411_.add(b.id());
        BlockTags.f_13106_.add(f_50010_.id());
    }

    private static ResourceLocation id(String name) { return new ResourceLocation(name); }

    // collides: a full collision box; occludes: hides what is behind it
    private static Block.Properties props(float hardness, int color, boolean collides, boolean occludes, boolean replaceable) {
        return new Block.Properties(hardness, new MapColor(color), collides, occludes, replaceable);
    }
}
