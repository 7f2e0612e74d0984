// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** A tab-list entry: the player's UUID and the textures loaded for their profile. */
public class PlayerInfo {
    private final UUID id;
    private final Map<MinecraftProfileTexture.Type, ResourceLocation> f_105299_ = new EnumMap<>(MinecraftProfileTexture.Type.class);
    private final String skinModel;

    /** skinModel is "slim" or "default", or null for the arm model of the UUID's default skin. */
    public PlayerInfo(UUID id, String skinModel) {
        this.id = id;
        this.skinModel = skinModel;
    }

    /** The profile's skin texture, or the UUID's default skin while none is loaded. */
    public ResourceLocation m_105337_() {
        ResourceLocation skin = f_105299_.get(MinecraftProfileTexture.Type.SKIN);
        return skin != null ? skin : DefaultPlayerSkin.m_118627_(id);
    }

    public String m_105336_() {
        return skinModel != null ? skinModel : DefaultPlayerSkin.m_118629_(id);
    }
}
