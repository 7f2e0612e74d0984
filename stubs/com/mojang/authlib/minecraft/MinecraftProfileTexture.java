// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type {
        SKIN;
    }
}
