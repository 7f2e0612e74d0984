// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.network.syncher;

// the kind of a synced value; the real network is not rebuilt, so it only names the kind
public interface EntityDataSerializer<T> {
}
