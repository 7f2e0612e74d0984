// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    // empty when no pack has the resource
    Optional<Resource> m_213713_(ResourceLocation location);

    default InputStream m_215595_(ResourceLocation location) throws IOException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString())).m_215507_();
    }
}
