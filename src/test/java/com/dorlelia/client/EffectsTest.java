package com.dorlelia.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlelia.GuraFxOptions;
import com.dorlelia.Net;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.dorlelia.JobSteps;
import example.Session;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.particle.Particle;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 17: a move's mesh effects, shapes and fx particles on the client. */
class EffectsTest {
    Session s;

    @AfterEach
    void stop() { s.close(); }

    /** A shape update sent by the server to the player, as Model does. */
    void shape(int id, int part, int kind, double... d) {
        Net.CH.send(PacketDistributor.PLAYER.with(() -> s.player), new Net.ShapeMsg(id, part, kind, 0, 0, 0, d));
    }

    @Test
    void aCastMovesShapeAndMeshEffectsAreDrawnAfterItsParticles() {
        s = new Session();
        s.client.reloadResources(); // the effect meshes load again on the next drawn effect
        s.eat("pika_fruit");
        s.key(GLFW.GLFW_KEY_H); // Light Laser
        s.tick(3);
        List<String> drawn = ClientKit.frame(s);
        assertTrue(drawn.contains("textures/fx/sparkle.png"), "the beam shape");
        assertTrue(drawn.contains("textures/fx/ring_band.png"), "the cast ring (a mesh effect)");
        // the fx particles of the burst are drawn first, the effects at AFTER_PARTICLES
        List<Particle> particles = s.client.f_91061_.particles;
        assertFalse(particles.isEmpty());
        assertTrue(particles.stream().allMatch(p -> p instanceof GuraParticle));
        assertTrue(drawn.indexOf("direct") >= 0 && drawn.indexOf("direct") < drawn.indexOf("textures/fx/ring_band.png"));
        // every sprite of the fx sheet reaches the particle, in atlas order
        GuraParticle p = (GuraParticle) particles.get(0);
        assertEquals(338, GuraFxOptions.SPRITES.length);
        for (int i = 0; i < 338; i++) assertEquals("dorlelia:" + GuraFxOptions.SPRITES[i], p.at(i).toString());
        // the five effect meshes loaded (a failed one is left null, after a warning)
        for (GMesh m : new GMesh[] {FxDraw.slashRing, FxDraw.clawRing, FxDraw.tornado, FxDraw.boom, FxDraw.boomLo}) assertNotNull(m);
    }

    @Test
    void eachShapeKindReachesItsBuilderAndUnknownKindsDrawNothing() {
        s = new Session();
        // one kind per builder down the chain ShapeGeo, AwGeo, CurseGeo, GojoGeo, CrystalGeo, LuckGeo, CasinoGeo, BeamGeo, OnePunchGeo, CosmicGeo
        Map<Integer, String> mark = Map.of(2, "fx/energy", 11, "entity/form/dragon_scales", 20, "fx/rock_lava",
                27, "fx/void_sky", 29, "fx/crystal", 35, "fx/clover", 38, "fx/dice", 43, "fx/sparkle", 52, "fx/rift", 50, "fx/moon");
        double[] d = new double[24];
        d[0] = 0.5; d[1] = 65; d[2] = 4.5; // in front of the player
        for (int i = 3; i < d.length; i++) d[i] = 2 + 0.1 * i; // sizes, two points for the counted kinds, distinct points
        for (int kind = -1; kind <= 56; kind++) {
            shape(100, 0, kind, d);
            List<String> fx = ClientKit.frame(s).stream().filter(t -> t.startsWith("textures/fx/") || t.startsWith("textures/entity/form/")).toList();
            assertEquals(kind >= 1 && kind <= 54, !fx.isEmpty(), "kind " + kind);
            if (mark.containsKey(kind)) assertTrue(fx.contains("textures/" + mark.get(kind) + ".png"), "kind " + kind);
            assertEquals(1, FxClient.SHAPES.size(), "kind " + kind + " was drawn without a failure");
            shape(100, -1, 0);
        }
    }

    @Test
    void eachDieFaceShowsSixDifferentPipsWithTheFaceOnTop() {
        s = new Session();
        for (int face = 1; face <= 6; face++) {
            shape(200, 0, CasinoGeo.DIE, 0.5, 65, 4.5, 1, 0, 0, 0, face);
            ClientKit.frame(s);
            List<BufferBuilder.Vertex> v = BufferUploader.DRAWN.stream()
                    .filter(dr -> dr.type() != null && dr.type().texture.m_135815_().equals("textures/fx/dice.png"))
                    .findFirst().orElseThrow().buffer().vertices();
            assertEquals(24, v.size());
            Set<Integer> cells = new HashSet<>();
            int top = -1;
            for (int q = 0; q < 6; q++) {
                float u = Math.min(Math.min(v.get(q * 4).u, v.get(q * 4 + 1).u), Math.min(v.get(q * 4 + 2).u, v.get(q * 4 + 3).u));
                int cell = Math.round(u * 6);
                cells.add(cell);
                if (v.get(q * 4).ny > 0.99f) top = cell;
            }
            assertEquals(6, cells.size(), "face " + face);
            assertEquals(face - 1, top, "face " + face);
        }
    }

    /** The options a particle shows: sprite, colours, sizes and life. */
    static String look(GuraFxOptions o) { return o.sprite + " " + o.argb + " " + o.argb2 + " " + o.size + " " + o.endSize + " " + o.life; }

    @Test
    void aQuakeMovesFxParticlesAreMadeOnTheClientFromTheSentBytes() {
        s = new Session();
        s.eat("quake_fruit");
        List<Particle> live = s.client.f_91061_.particles;
        live.clear();
        int from = s.level.particles.size();
        Set<Particle> made = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        s.press(GLFW.GLFW_KEY_H); // Punch
        for (int t = 0; t < 12; t++) { s.tick(1); made.addAll(live); }
        List<ServerLevel.SentParticles> sent = s.level.particles.subList(from, s.level.particles.size()).stream()
                .filter(p -> p.options() instanceof GuraFxOptions).toList();
        assertFalse(sent.isEmpty());
        // one GuraParticle per sent particle (count 0 makes one), each with options read back from the bytes
        assertEquals(sent.stream().mapToInt(p -> Math.max(1, p.count())).sum(), made.size());
        assertTrue(made.stream().allMatch(p -> p instanceof GuraParticle g && sent.stream().noneMatch(x -> x.options() == g.options)));
        assertEquals(sent.stream().map(p -> look((GuraFxOptions) p.options())).collect(java.util.stream.Collectors.toSet()),
                made.stream().map(p -> look(((GuraParticle) p).options)).collect(java.util.stream.Collectors.toSet()));
        s.tick(10); // the client plays the punch's shake out before the next test
    }
}
