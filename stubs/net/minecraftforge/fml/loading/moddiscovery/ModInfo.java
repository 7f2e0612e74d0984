// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.fml.loading.moddiscovery;

public class ModInfo {
    private final String displayName;

    public ModInfo(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
}
