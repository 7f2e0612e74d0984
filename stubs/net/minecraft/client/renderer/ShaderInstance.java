// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// Nothing is compiled: a shader is its name and format, and it exists only if its json does.
public class ShaderInstance {
    public final String name;
    public final VertexFormat format;

    public ShaderInstance(ResourceManager resources, ResourceLocation location, VertexFormat format) throws IOException {
        ResourceLocation json = new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json");
        if (resources.m_213713_(json).isEmpty()) throw new FileNotFoundException(json.toString());
        this.name = location.toString();
        this.format = format;
    }
}
