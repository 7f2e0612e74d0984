// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block.state.properties;

// a named property of a block state
public class Property<T> {
    private final String name;

    public Property(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
