// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    // writes the options to the network; the type's deserializer reads them back
    void m_7711_(FriendlyByteBuf buf);

    // reads options from command text or from the network
    public interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
