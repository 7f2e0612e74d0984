// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public class ModContainer {
    private final ModInfo modInfo;

    public ModContainer(ModInfo modInfo) { this.modInfo = modInfo; }

    public ModInfo getModInfo() { return modInfo; }
}
