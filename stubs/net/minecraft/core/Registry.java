// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core;

// the type a registry key names; the registries themselves are Forge's (IForgeRegistry)
public interface Registry<T> {
}
