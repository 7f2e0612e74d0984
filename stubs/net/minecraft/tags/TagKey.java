// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

// a named tag that keeps the ids of its members; the classes owning the vanilla constants add them
public class TagKey<T> {
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = new HashSet<>();

    public TagKey(ResourceLocation location) { this.location = location; }

    public void add(ResourceLocation id) { members.add(id); }
    public boolean contains(ResourceLocation id) { return members.contains(id); }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
