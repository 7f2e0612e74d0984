// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class Tags {
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = new TagKey<>(new ResourceLocation("forge", "bosses"));

        static {
            BOSSES.add(new ResourceLocation("ender_dragon"));
            BOSSES.add(new ResourceLocation("wither"));
        }
    }
}
