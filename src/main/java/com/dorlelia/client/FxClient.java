/*
 * Keeps client-side mesh effects and morphing shapes in two static collections, moves them forward
 * on each unpaused client tick, and draws them once per frame after particles. add fills a new or
 * reused Fx record, matched by id and kind. shape stores a shape state keyed by entity id and part
 * slot. tick ages and moves effects and drops expired effects and idle shapes. render extrapolates
 * by the partial tick, pushes geometry into the shared MeshBuf and flushes it through the passes
 * that setup builds lazily. Both collections are emptied when there is no level or when drawing
 * throws.
 */
package com.dorlelia.client;

import com.dorlelia.Net;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/**
 * Client-side mesh effects and shapes: spawned by MeshFxMsg / ShapeMsg,
 * stepped every tick and drawn smoothly under any framerate (positions
 * interpolate between ticks).
 */
public final class FxClient {
    private FxClient() {}

    /**
     * One live effect. age counts ticks since the record was created and is never reset on reuse;
     * t0 is the age at the latest message and lifeEnd the age after which tick removes it.
     */
    static final class Fx {
        int kind, variant;
        int id, lifeEnd, tint;
        double x, y, z;
        float vx, vy, vz;
        Vector3f axis;
        float roll, spin, scale, growth, height, age, t0;
    }

    /**
     * Capped at 1200 entries by add, which evicts the oldest entry at index 0 first.
     */
    static final java.util.List<Fx> FX = new java.util.ArrayList<>();

    /**
     * One shape part: prev is the state being morphed from, cur the latest received, n the morph
     * length in ticks, and idle the number of ticks since the last message.
     */
    static final class Sh {
        int kind, m1, m2, n;
        int idle;
        float since; // 20Hz ticks since this state arrived, for smooth morphing
        double[] prev, cur;

        /**
         * Blend fraction is (since + partial) / n, clamped to 1. For example, n=4, since=1 and
         * partial=0.5 give 0.375, so each value is prev + 0.375 * (cur - prev). When n <= 0, when
         * the morph has finished, or when the lengths differ, cur itself is returned, not a copy.
         */
        double[] state(float partial) {
            float f = n <= 0 ? 1f : Math.min(1f, (since + partial) / n);
            if (f >= 1f || prev.length != cur.length) return cur;
            double[] out = new double[cur.length];
            for (int i = 0; i < out.length; i++) out[i] = prev[i] + (cur[i] - prev[i]) * f;
            return out;
        }
    }

    /** Shapes by (entity id, part slot) — a morph lerps from where it was. */
    static final java.util.Map<Long, Sh> SHAPES = new java.util.HashMap<>();
    /**
     * Counts only unpaused ticks while a level exists; render adds the partial tick and passes the
     * result to ShapeGeo as the shape time.
     */
    static long clock;

    /**
     * A negative part removes every part stored for that entity id, since the key holds the id
     * above its low 16 bits.
     */
    public static void shape(Net.ShapeMsg m) {
        if (m.part < 0) {
            SHAPES.keySet().removeIf(k -> (k >>> 16) == m.id);
            return;
        }
        // render reads d[0], d[1] and d[2] as the world position, so shorter states are ignored.
        if (m.d.length < 3) return;
        // Only the low 16 bits of part are kept. For example, id 5 and part 2 give key 0x50002.
        long key = ((long) m.id << 16) | (m.part & 0xffff);
        Sh s = SHAPES.get(key);
        if (s == null || s.kind != m.kind || s.cur.length != m.d.length) {
            // First sighting or a changed part: show the new state immediately, no morph.
            s = new Sh();
            // prev holds the same values as cur, so the blend in state yields cur from the first
            // frame.
            s.prev = m.d.clone();
            s.cur = m.d;
            SHAPES.put(key, s);
        } else {
            // Starting from the currently blended state (partial 0) lets an interrupted morph
            // continue from where it is, instead of jumping back to the old target.
            s.prev = s.state(0f);
            s.cur = m.d;
        }
        s.kind = m.kind;
        s.m1 = m.m1;
        s.m2 = m.m2;
        s.n = m.n;
        // Resetting since restarts the morph; resetting idle keeps tick from evicting the shape.
        s.since = 0;
        s.idle = 0;
    }

    /**
     * Shared geometry buffer. render fills it through geo() and empties it with flush on every
     * frame that draws.
     */
    static final MeshBuf MB = new MeshBuf();
    /**
     * Stays null until setup runs, and is rebuilt after reload.
     */
    static MeshBuf.Pass[] passes;
    static boolean loaded;

    /**
     * Kind 8 also starts a flipbook explosion. If that throws, FxDraw.flipbooks is switched off,
     * and the mesh effect is still added below.
     */
    public static void add(Net.MeshFxMsg m) {
        if (m.kind == 8) {
            FxDraw.flipbooks = true;
            try {
            FbFx.explosion(m.x, m.y, m.z, m.scale, m.variant, m.roll);
            } catch (Throwable t) { FxDraw.flipbooks = false; }
        }
        Fx e = null;
        // An id of 0 is never matched, so each such message adds a fresh effect. Other ids update
        // an existing effect of the same kind in place, keeping its age.
        if (m.id != 0) {
            for (Fx f : FX) {
                if (f.id == m.id && f.kind == m.kind) {
                    e = f;
                    break;
                }
            }
        }
        if (e == null) {
            // ArrayList.remove(0) shifts the rest of the list, and the oldest effect is lost
            // first.
            if (FX.size() >= 1200) FX.remove(0);
            e = new Fx();
            FX.add(e);
        }
        e.kind = m.kind;
        e.variant = m.variant;
        e.id = m.id;
        e.tint = m.tint;
        e.x = m.x;
        e.y = m.y;
        e.z = m.z;
        e.vx = m.vx;
        e.vy = m.vy;
        e.vz = m.vz;
        e.axis = new org.joml.Vector3f(m.ax, m.ay, m.az);
        e.roll = m.roll;
        e.spin = m.spin;
        e.scale = m.scale;
        e.growth = m.growth;
        e.height = m.height;
        // Lifetime is measured from the current age. For example, age 30 and life 20 give t0=30
        // and lifeEnd=50, and tick removes the effect once age reaches 51. A life of 0 or less
        // counts as 1.
        e.t0 = e.age;
        e.lifeEnd = (int) e.age + Math.max(1, m.life);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, at END only.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, both collections are discarded rather than kept for later.
        if (mc.f_91073_ == null) {
            FX.clear();
            SHAPES.clear();
            return;
        }
        // While paused nothing ages, moves or expires, and clock stops too.
        if (mc.m_91104_()) return;
        clock += 1;
        FbFx.tick();
        Iterator<Sh> si = SHAPES.values().iterator();
        while (si.hasNext()) {
            Sh s = si.next();
            s.since += 1f;
            if (++s.idle > 1200) si.remove(); // gone 60s: stop wasting buffer
        }
        Iterator<Fx> it = FX.iterator();
        while (it.hasNext()) {
            Fx f = it.next();
            // Position advances by one velocity step per tick; render adds velocity times the
            // partial tick between steps, so motion stays smooth.
            f.age += 1f;
            f.x += f.vx;
            f.y += f.vy;
            f.z += f.vz;
            if (f.age > f.lifeEnd) it.remove();
        }
    }

    /**
     * Loads dorlelia:fxmesh/<path>.gmesh. Any failure is logged and gives null, so the FxDraw
     * fields set from it may be null.
     */
    static GMesh read(ResourceManager rm, String path) {
        try (InputStream in = rm.m_215595_(new ResourceLocation("dorlelia", "fxmesh/" + path + ".gmesh"))) {
            return GMesh.read(in);
        } catch (Exception ex) {
            LoggerFactory.getLogger("dorlelia").warn("Could not load effect mesh " + path, ex);
            return null;
        }
    }

    /**
     * Runs once per load cycle from render. It loads the optional custom fox and shrine meshes and
     * the effect meshes, then builds the pass list.
     */
    static void setup() {
        if (loaded) return;
        // Set before any loading, so a throw partway through is not retried on each frame;
        // render's catch handles it.
        loaded = true;
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        Optional<Resource> custom = rm.m_213713_(
                new ResourceLocation("dorlelia", "models/fox/custom.mesh"));
        // A missing resource leaves FoxGeo.custom as it was.
        if (custom.isPresent()) {
            try (InputStream in = custom.get().m_215507_()) {
                FoxGeo.custom = FoxMesh.read(in);
            } catch (Exception ex) {
                org.slf4j.LoggerFactory.getLogger("dorlelia").warn("Could not load the custom fox", ex);
            }
        }
        var shrineMesh = rm.m_213713_(
                new ResourceLocation("dorlelia", "models/shrine/custom.gmesh"));
        if (shrineMesh.isPresent()) {
            try (InputStream in = shrineMesh.get().m_215507_()) {
                CurseGeo.shrine = GMesh.read(in);
            } catch (Exception ex) {
                org.slf4j.LoggerFactory.getLogger("dorlelia").warn("Could not load the custom shrine", ex);
            }
        }
        FxDraw.slashRing = read(rm, "slash_ring");
        FxDraw.clawRing = read(rm, "claw_ring");
        FxDraw.tornado = read(rm, "tornado");
        FxDraw.boom = read(rm, "explosion");
        FxDraw.boomLo = read(rm, "explosion_lo");
        java.util.List<MeshBuf.Pass> list = new java.util.ArrayList<>();
        net.minecraft.resources.ResourceLocation WHITE = tex("white"), WIND = tex("wind");
        // Plain passes first, glow passes after them.
        list.add(MeshBuf.Pass.plain(4, RenderType.m_110458_(FormRender.HORN)));
        list.add(MeshBuf.Pass.plain(3, RenderType.m_110458_(FormRender.SCALES)));
        list.add(MeshBuf.Pass.plain(30, RenderType.m_110458_(FormRender.tex("hydra_scales"))));
        list.add(MeshBuf.Pass.plain(35, RenderType.m_110458_(FormRender.tex("dragon_scales_white"))));
        list.add(MeshBuf.Pass.plain(5, RenderType.m_234338_(FormRender.MANE)));
        list.add(MeshBuf.Pass.plain(1, RenderType.m_234338_(FormRender.FIRE)));
        list.add(MeshBuf.Pass.plain(0, RenderType.m_234338_(FormRender.FEATHER)));
        list.add(MeshBuf.Pass.plain(2, RenderType.m_234338_(FormRender.TAIL)));
        list.add(MeshBuf.Pass.plain(20, RenderType.m_110458_(tex("rock_lava"))));
        list.add(MeshBuf.Pass.plain(22, RenderType.m_110458_(tex("gold"))));
        list.add(MeshBuf.Pass.plain(24, RenderType.m_110458_(tex("skin"))));
        list.add(MeshBuf.Pass.plain(25, RenderType.m_110458_(WHITE)));
        list.add(MeshBuf.Pass.plain(37, RenderType.m_110458_(
                new ResourceLocation("dorlelia", "textures/entity/shrine_custom.png")))); // custom shrine texture
        list.add(MeshBuf.Pass.plain(36, RenderType.m_110458_(
                new ResourceLocation("dorlelia", "textures/entity/fox_custom.png")))); // custom fox texture
        list.add(MeshBuf.Pass.plain(39, RenderType.m_110458_(tex("void_sky"))));
        list.add(MeshBuf.Pass.plain(38, RenderType.m_234338_(tex("moon"))));
        list.add(MeshBuf.Pass.plain(21, RenderType.m_234338_(tex("fire"))));
        list.add(MeshBuf.Pass.plain(23, RenderType.m_234338_(tex("ice"))));
        list.add(MeshBuf.Pass.plain(26, RenderType.m_234338_(tex("energy"))));
        list.add(MeshBuf.Pass.plain(31, RenderType.m_234338_(tex("poison"))));
        list.add(MeshBuf.Pass.plain(29, RenderType.m_234338_(tex("bolt_dark"))));
        list.add(MeshBuf.Pass.plain(28, RenderType.m_234338_(tex("shock"))));
        list.add(MeshBuf.Pass.plain(19, RenderType.m_234338_(WHITE)));
        list.add(MeshBuf.Pass.plain(33, RenderType.m_234338_(WHITE)));
        list.add(MeshBuf.Pass.plain(34, RenderType.m_234338_(WHITE)));
        list.add(MeshBuf.Pass.plain(32, RenderType.m_234338_(tex("ring_band"))));
        list.add(MeshBuf.Pass.plain(18, RenderType.m_234338_(WIND)));
        list.add(MeshBuf.Pass.plain(40, RenderType.m_234338_(tex("void_band"))));
        list.add(MeshBuf.Pass.plain(41, RenderType.m_234338_(tex("crystal"))));
        list.add(MeshBuf.Pass.plain(43, RenderType.m_234338_(tex("prism_band"))));
        list.add(MeshBuf.Pass.plain(42, RenderType.m_234338_(tex("sparkle"))));
        list.add(MeshBuf.Pass.plain(44, RenderType.m_234338_(tex("slot_reel"))));
        list.add(MeshBuf.Pass.plain(45, RenderType.m_234338_(tex("coin"))));
        list.add(MeshBuf.Pass.plain(46, RenderType.m_234338_(tex("clover"))));
        list.add(MeshBuf.Pass.plain(47, RenderType.m_234338_(tex("cards"))));
        list.add(MeshBuf.Pass.plain(48, RenderType.m_234338_(tex("dice"))));
        list.add(MeshBuf.Pass.plain(49, RenderType.m_234338_(tex("chip"))));
        list.add(MeshBuf.Pass.plain(50, RenderType.m_110458_(tex("rift"))));
        list.add(MeshBuf.Pass.plain(51, RenderType.m_234338_(tex("glass"))));
        // One plain pass per FxDraw.VARIANTS entry, numbered 10 + i.
        for (int i = 0; i < FxDraw.VARIANTS.length; i++)
            list.add(MeshBuf.Pass.plain(10 + i, RenderType.m_234338_(tex(FxDraw.VARIANTS[i]))));
        list.add(MeshBuf.Pass.glow(19, RenderType.m_110488_(WHITE), 0.7f));
        list.add(MeshBuf.Pass.glow(6, RenderType.m_110488_(FormRender.EYE), 1f));
        list.add(MeshBuf.Pass.glow(5, RenderType.m_110488_(FormRender.MANE), 0.3f));
        list.add(MeshBuf.Pass.glow(1, RenderType.m_110488_(FormRender.FIRE), 0.35f));
        list.add(MeshBuf.Pass.glow(0, RenderType.m_110488_(FormRender.FEATHER), 0.3f));
        list.add(MeshBuf.Pass.glow(2, RenderType.m_110488_(FormRender.TAIL), 0.35f));
        list.add(MeshBuf.Pass.glow(34, RenderType.m_110488_(WHITE), 0.45f));
        list.add(MeshBuf.Pass.glow(32, RenderType.m_110488_(tex("ring_band")), 0.5f));
        list.add(MeshBuf.Pass.glow(40, RenderType.m_110488_(tex("void_band")), 0.6f));
        list.add(MeshBuf.Pass.glow(41, RenderType.m_110488_(tex("crystal")), 0.3f));
        list.add(MeshBuf.Pass.glow(43, RenderType.m_110488_(tex("prism_band")), 0.6f));
        list.add(MeshBuf.Pass.glow(42, RenderType.m_110488_(tex("sparkle")), 1f));
        list.add(MeshBuf.Pass.glow(46, RenderType.m_110488_(tex("clover")), 0.8f));
        list.add(MeshBuf.Pass.glow(38, RenderType.m_110488_(tex("moon")), 0.25f));
        list.add(MeshBuf.Pass.glow(50, RenderType.m_110488_(tex("rift")), 0.5f));
        list.add(MeshBuf.Pass.glow(51, RenderType.m_110488_(tex("glass")), 0.45f));
        list.add(MeshBuf.Pass.glow(20, RenderType.m_110488_(tex("rock_lava_glow")), 1f));
        list.add(MeshBuf.Pass.glow(22, RenderType.m_110488_(tex("gold")), 0.2f));
        list.add(MeshBuf.Pass.glow(21, RenderType.m_110488_(tex("fire")), 0.5f));
        list.add(MeshBuf.Pass.glow(23, RenderType.m_110488_(tex("ice")), 0.25f));
        list.add(MeshBuf.Pass.glow(26, RenderType.m_110488_(tex("energy")), 0.5f));
        list.add(MeshBuf.Pass.glow(28, RenderType.m_110488_(tex("shock_glow")), 0.4f));
        list.add(MeshBuf.Pass.glow(27, RenderType.m_110488_(tex("bolt")), 1f));
        list.add(MeshBuf.Pass.glow(31, RenderType.m_110488_(tex("poison")), 0.4f));
        list.add(MeshBuf.Pass.glow(18, RenderType.m_110488_(tex("wind_glow")), 0.25f));
        // Glow passes use the texture name plus "_glow", with 1.0 for index 5 and up and 0.6
        // below. For example, i=5 gives pass 15 at 1.0.
        for (int i = 0; i < FxDraw.VARIANTS.length; i++)
            list.add(MeshBuf.Pass.glow(10 + i,
                    RenderType.m_110488_(tex(FxDraw.VARIANTS[i] + "_glow")), i >= 5 ? 1.0f : 0.6f));
        passes = list.toArray(new MeshBuf.Pass[0]);
    }

    /**
     * For example, "wind" maps to dorlelia:textures/fx/wind.png.
     */
    static ResourceLocation tex(String name) {
        return new ResourceLocation("dorlelia",
                "textures/fx/" + name + ".png");
    }

    /**
     * The next frame that draws runs setup again, reloading the meshes and rebuilding passes.
     */
    public static void reload() {
        loaded = false;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Returning early when both collections are empty also keeps setup from running before
        // anything needs drawing.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (FX.isEmpty() && SHAPES.isEmpty()) return;
        try {
        setup();
        float p = e.getPartialTick();
        Vec3 cam = e.getCamera().m_90583_();
        PoseStack pose = e.getPoseStack();
        Geo g = MB.geo();
        int flameCount = 0;
        // Kinds 3 and 8 are counted. More than four switches the last draw argument to true for
        // every non-following effect, as does a distance beyond 80 blocks.
        for (Fx f : FX) if (f.kind == 3 || f.kind == 8) flameCount++;
        ClientLevel level0 = Minecraft.m_91087_().f_91073_;
        for (Fx f : FX) {
            // Camera-relative position, extrapolated by the partial tick with the same velocity
            // that tick adds.
            double x = f.x + f.vx * p - cam.f_82479_, y = f.y + f.vy * p - cam.f_82480_, z = f.z + f.vz * p - cam.f_82481_;
            if (f.kind == 15) {
                // Follows a live entity (its id is in variant): re-drawn from
                // the entity's interpolated position every frame.
                Entity held = level0 == null ? null : level0.m_6815_(f.variant);
                // A missing or removed entity only skips drawing; the effect still expires through
                // tick.
                if (held == null || held.m_213877_()) continue;
                // Interpolates between the entity's previous and current position, so the effect
                // stays attached between ticks.
                double hx = Mth.m_14139_(p, held.f_19854_, held.m_20185_()) - cam.f_82479_,
                       hy = Mth.m_14139_(p, held.f_19855_, held.m_20186_()) - cam.f_82480_,
                       hz = Mth.m_14139_(p, held.f_19856_, held.m_20189_()) - cam.f_82481_;
                // Capping at lifeEnd keeps the partial tick from running the animation past its
                // end.
                float age = Math.min(f.age + p, f.lifeEnd);
                g.push().translate((float) hx, (float) hy, (float) hz);
                // The entity's width is passed as the scale and its height as the height; the last
                // flag is set beyond 60 blocks.
                FxDraw.draw(g, f.kind, 0, age - f.t0, f.lifeEnd - (int) f.t0, f.axis,
                        f.roll, f.spin, held.m_20205_(), 0, held.m_20206_(), f.tint,
                        hx * hx + hy * hy + hz * hz > 60 * 60);
                g.pop();
                continue;
            }
            double md = x * x + y * y + z * z;
            // Squared distance is compared, so effects more than 400 blocks away are skipped.
            if (md > 400 * 400) continue;
            float age = Math.min(f.age + p, f.lifeEnd);
            // Kinds 0 and 1 grow linearly from the latest message and get 0 as their growth
            // argument. For example, scale 1 and growth 0.1 after 10 ticks give 2.
            boolean grows = f.kind <= 1;
            float scale = grows ? f.scale + f.growth * (age - f.t0) : f.scale;
            g.push().translate((float) x, (float) y, (float) z);
            // Timed kinds get time since the latest message and a duration of lifeEnd - t0. With
            // t0=30, lifeEnd=50 and age 40.5, they get 10.5 of 20. The others get total age and
            // lifeEnd.
            boolean timed = f.kind >= 6 && f.kind != 11 && f.kind != 12 && f.kind != 14;
            FxDraw.draw(g, f.kind, f.variant, timed ? age - f.t0 : age, timed ? f.lifeEnd - (int) f.t0 : f.lifeEnd,
                    f.axis, f.roll,
                    f.spin, scale, grows ? 0 : f.growth, f.height, f.tint,
                    flameCount > 4 || md > 80 * 80);
            g.pop();
        }
        float now = clock + p;
        shapes:
        for (Sh s : SHAPES.values()) {
            double[] d = s.state(p);
            double sx = d[0] - cam.f_82479_, sy = d[1] - cam.f_82480_, sz = d[2] - cam.f_82481_;
            // Shapes beyond 420 blocks from the camera are skipped.
            if (sx * sx + sy * sy + sz * sz > 420 * 420) continue shapes;
            g.push().translate((float) sx, (float) sy, (float) sz);
            ShapeGeo.draw(g, s.kind, s.m1, s.m2, d, now);
            g.pop();
        }
        MultiBufferSource.BufferSource bs = Minecraft.m_91087_().m_91269_().m_110104_();
        // 0xF000F0 is the full-brightness packed light value, so effects ignore world lighting;
        // the batches are then ended so they draw at this stage.
        MB.flush(pose, bs, 0xF000F0, passes);
        bs.m_109911_();
        } catch (Throwable t) {
            // Dropping every effect and shape stops one faulty entry from throwing on every frame.
            FX.clear();
            SHAPES.clear();
            org.slf4j.LoggerFactory.getLogger("dorlelia").warn("Could not draw 3D effects", t);
        }
    }
}
