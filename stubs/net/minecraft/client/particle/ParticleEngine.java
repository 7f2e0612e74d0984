// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds particles through the providers registered per type, ticks them and drops the dead ones. */
public class ParticleEngine {
    /** The live particles, oldest first. */
    public final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final TextureAtlas atlas = new TextureAtlas();
    private final TextureManager textureManager;

    public ParticleEngine(TextureManager textureManager) {
        this.textureManager = textureManager;
        textureManager.m_118495_(TextureAtlas.f_118260_, atlas);
    }

    /** Gives the type a sprite set read from assets/<ns>/particles/<name>.json and the provider built on it. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.m_107405_(loadSprites(ForgeRegistries.PARTICLE_TYPES.getKey(type))));
    }

    /** The "textures" list of the type's particle file, stitched into the particle atlas; empty without a file. */
    private SpriteSet loadSprites(ResourceLocation type) {
        MutableSpriteSet set = new MutableSpriteSet();
        ResourceLocation file = new ResourceLocation(type.m_135827_(), "particles/" + type.m_135815_() + ".json");
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(file);
        if (res.isEmpty()) return set;
        try (Reader in = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement t : json.getAsJsonArray("textures")) set.sprites.add(atlas.stitch(new ResourceLocation(t.getAsString())));
        } catch (Exception e) {
            throw new IllegalStateException("Could not read particle file " + file, e);
        }
        return set;
    }

    /** Builds the particle for the options through its type's provider and keeps it; null when the type has none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (provider == null || level == null) return null;
        Particle p = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    public void tick() {
        particles.removeIf(p -> {
            p.m_5989_();
            return !p.m_107276_();
        });
    }

    /** Draws the particles grouped by render type, each group between its type's begin and end. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle p : particles) byType.computeIfAbsent(p.m_7556_(), t -> new ArrayList<>()).add(p);
        Tesselator tesselator = Tesselator.m_85913_();
        byType.forEach((type, list) -> {
            BufferBuilder buffer = tesselator.m_85915_();
            type.m_6505_(buffer, textureManager);
            for (Particle p : list) p.m_5744_(buffer, camera, partialTick);
            type.m_6294_(tesselator);
        });
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107405_(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }
    }
}
