// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

// a particle type that is its own options
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final Codec<SimpleParticleType> codec = Codec.unit(this);

    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter, null); }

    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public Codec<SimpleParticleType> m_7652_() { return codec; }
}
