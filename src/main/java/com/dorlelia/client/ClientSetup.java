package com.dorlelia.client;

import com.dorlelia.Bosses;
import com.dorlelia.DorleLia;
import com.dorlelia.Net;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Random;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "dorlelia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    public static final String CAT = "key.categories.dorlelia";

    public static final KeyMapping[] KEYS = {
        new KeyMapping("key.dorlelia.punch",   GLFW.GLFW_KEY_H, CAT),
        new KeyMapping("key.dorlelia.shaker",  GLFW.GLFW_KEY_J, CAT),
        new KeyMapping("key.dorlelia.split",   GLFW.GLFW_KEY_K, CAT),
        new KeyMapping("key.dorlelia.sky",     GLFW.GLFW_KEY_U, CAT),
        new KeyMapping("key.dorlelia.tsunami", GLFW.GLFW_KEY_B, CAT),
        new KeyMapping("key.dorlelia.ultimate",GLFW.GLFW_KEY_Y, CAT)
    };
    public static final KeyMapping TOGGLE =
            new KeyMapping("key.dorlelia.toggle_hud", GLFW.GLFW_KEY_I, CAT);
    public static final KeyMapping[] HAKI = {
        new KeyMapping("key.dorlelia.armament", GLFW.GLFW_KEY_V, CAT),
        new KeyMapping("key.dorlelia.conqueror",GLFW.GLFW_KEY_G, CAT),
        new KeyMapping("key.dorlelia.transform", GLFW.GLFW_KEY_R, CAT)
    };

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent e) {
        for (KeyMapping k : KEYS) e.register(k);
        e.register(TOGGLE);
        for (KeyMapping k : HAKI) e.register(k);
    }

    /** Adds the Haki render layers; failures are only logged. */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers e) {
        try {
            HakiClient.addLayers(e);
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger("dorlelia")
                    .warn("Could not add the Haki render layers", t);
        }
    }

    /** Registers a renderer for every boss type, plus the sky dragon and the shadow clone. */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        for (var en : Bosses.TYPES.entrySet()) {
            String id = Bosses.info(en.getKey()).id();
            RegistryObject<?> t = en.getValue();
            // The id is captured for each entry, so every boss type gets a renderer built with its
            // own id.
            e.registerEntityRenderer((EntityType) t.get(), ctx -> new BossRenderer(ctx, id));
        }
        e.registerEntityRenderer(Bosses.SKY_DRAGON.get(), SkyDragonRenderer::new);
        e.registerEntityRenderer(Bosses.SHADOW_CLONE.get(), ShadowCloneRenderer::new);
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        e.registerSpriteSet(DorleLia.FX.get(), GuraParticle.provider());
    }

    /** Loads the soft particle shaders; if that fails the fields stay null
     *  and Minecraft's shaders are used. */
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent e) {
        // Cleared first so that, if loading fails, the fields are left null instead of holding
        // shaders from an earlier load.
        GuraParticle.softAlpha = null;
        GuraParticle.softAdd = null;
        try {
            e.registerShader(
                    new ShaderInstance(e.getResourceProvider(),
                            new ResourceLocation("dorlelia", "soft_particle"),
                            DefaultVertexFormat.f_85813_),
                    s -> GuraParticle.softAlpha = s);
            e.registerShader(
                    new ShaderInstance(e.getResourceProvider(),
                            new ResourceLocation("dorlelia", "soft_particle_add"),
                            DefaultVertexFormat.f_85813_),
                    s -> GuraParticle.softAdd = s);
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger("dorlelia")
                    .warn("Could not load the soft particle shaders, using Minecraft's", t);
        }
    }

    @SubscribeEvent
    public static void reloaders(RegisterClientReloadListenersEvent e) {
        // Reload the client FX after any resource reload.
        e.registerReloadListener((ResourceManagerReloadListener) m -> FxClient.reload());
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent e) {
        // The impact frame is drawn under all other overlays and the skill bar above them.
        e.registerBelowAll("impact_frame", new ImpactFrame());
        e.registerAboveAll("skill_bar", new SkillHud());
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        MinecraftForge.EVENT_BUS.register(ForgeSide.class);
        MinecraftForge.EVENT_BUS.register(FormRender.class);
        MinecraftForge.EVENT_BUS.register(SkinSwap.class);
        MinecraftForge.EVENT_BUS.register(FxClient.class);
        MinecraftForge.EVENT_BUS.register(HakiClient.class);
        // Only tried when playeranimator is loaded; a failure is logged and client setup goes on.
        if (ModList.get().isLoaded("playeranimator")) {
            try {
                ClientAnim.register();
            } catch (Throwable t) {
                org.slf4j.LoggerFactory.getLogger("dorlelia")
                        .warn("Could not register player animations", t);
            }
        }
    }

    // ---- Camera shake ----
    private static float shakeStrength = 0;
    private static int shakeTicks = 0;
    private static int shakeMax = 1;
    private static final Random RNG = new Random();

    public static void shake(float strength, int ticks) {
        // Don't overwrite a stronger current shake
        if (strength >= shakeStrength * ((float) shakeTicks / Math.max(1, shakeMax))) {
            shakeStrength = strength;
            shakeTicks = ticks;
            // Kept at 1 or more so the division in camera() never divides by zero; with ticks of 0
            // or less the new shake shows nothing.
            shakeMax = Math.max(1, ticks);
        }
    }

    public static class ForgeSide {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            // Counts down before the player check, so a shake still runs out while no player
            // exists.
            if (shakeTicks > 0) shakeTicks--;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // Ninja movement runs on every unpaused tick, even with a screen open.
            if (("naruto".equals(SkillHud.fruit) || "naruto".equals(SkillHud.fruit2))
                    && !mc.m_91104_()) ninja(mc.f_91074_);
            // No skill keys or HUD toggle while a screen is open.
            if (mc.f_91080_ != null) return;
            while (TOGGLE.m_90859_()) SkillHud.visible = !SkillHud.visible;
            // The array index is the move id sent to the server, so reordering KEYS changes which
            // move each key triggers. Each true result sends one packet, so the loop keeps going
            // until the check returns false.
            for (int i = 0; i < KEYS.length; i++) {
                while (KEYS[i].m_90859_()) Net.CH.sendToServer(new Net.UseMove(i));
            }
            // Haki moves are sent as 10 + index
            for (int i = 0; i < HAKI.length; i++) {
                // KEYS must stay under 10 entries, or its ids would overlap the Haki ids 10 to 12.
                while (HAKI[i].m_90859_())
                    Net.CH.sendToServer(new Net.UseMove(10 + i));
            }
        }

        /** Ninja movement while not sneaking: staying at the water surface
         *  and climbing walls by pushing forward. */
        static void ninja(net.minecraft.client.player.LocalPlayer p) {
            if (p.m_6144_()) return;
            // Nothing while flying, riding or spectating.
            if (p.m_150110_().f_35935_ || p.m_20159_() || p.m_5833_()) return;
            var lvl = p.m_9236_();
            var vel = p.m_20184_();
            // Water: find the surface (up to 4 blocks up) and lift the player onto it.
            {
                var at = net.minecraft.core.BlockPos.m_274561_(
                        p.m_20185_(), p.m_20186_() - 0.2, p.m_20189_());
                var fsF = lvl.m_6425_(at);
                var fsH = lvl.m_6425_(net.minecraft.core.BlockPos.m_274561_(
                        p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_()));
                if (fsF.m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                        || fsH.m_205070_(net.minecraft.tags.FluidTags.f_13131_)) {
                    // Measures from the head sample when it is in water, otherwise from the foot
                    // sample, then climbs at most 4 more water blocks.
                    var bp = fsH.m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                            ? net.minecraft.core.BlockPos.m_274561_(
                            p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_()) : at;
                    int depth = 0;
                    while (depth < 4 && lvl.m_6425_(bp.m_7494_())
                            .m_205070_(net.minecraft.tags.FluidTags.f_13131_)) {
                        bp = bp.m_7494_();
                        depth++;
                    }
                    var st = lvl.m_6425_(bp);
                    // fy is the surface height: the block's y plus the fluid height returned for
                    // that block.
                    double fy = bp.m_123342_() + st.m_76155_(lvl, bp);
                    boolean coast = lvl.m_6425_(bp.m_7494_()).m_76178_()
                            && p.m_20186_() > fy - 1.6;
                    if (coast) {
                        if (p.m_20186_() < fy - 0.02) {
                            // The lift grows with depth but is capped at 0.42, and it never lowers
                            // a faster upward speed. For example, 0.5 below fy gives 0.08 + 0.3 =
                            // 0.38, while 1.0 below gives 0.68, which is capped to 0.42.
                            p.m_20334_(vel.f_82479_, Math.max(vel.f_82480_,
                                    Math.min(0.42, 0.08 + (fy - p.m_20186_()) * 0.6)),
                                    vel.f_82481_);
                        } else if (vel.f_82480_ < 0) {
                            // At the surface, a downward speed is cancelled and f_19789_ is reset
                            // to 0, so the player rests on the water.
                            p.m_20334_(vel.f_82479_, 0.0, vel.f_82481_);
                            p.m_6853_(true);
                            p.f_19789_ = 0;
                        }
                        if (p.m_20186_() >= fy - 0.1) p.m_6853_(true);
                    }
                }
            }
            if (p.f_19862_ && p.f_108618_.f_108567_ > 0 && !p.m_6147_()) {
                // Climb walls while pushing forward
                p.m_20334_(vel.f_82479_, Math.max(vel.f_82480_, 0.26), vel.f_82481_);
                p.f_19789_ = 0;
            }
        }

        @SubscribeEvent
        public static void camera(ViewportEvent.ComputeCameraAngles e) {
            if (shakeTicks <= 0) return;
            // Strength falls linearly to zero. For example, strength 4 with 5 of 20 ticks left
            // gives s = 1: yaw and pitch move by up to ±1 and roll by up to ±1.5.
            float s = shakeStrength * ((float) shakeTicks / shakeMax);
            e.setYaw(e.getYaw() + (RNG.nextFloat() - 0.5f) * s * 2f);
            e.setPitch(e.getPitch() + (RNG.nextFloat() - 0.5f) * s * 2f);
            e.setRoll(e.getRoll() + (RNG.nextFloat() - 0.5f) * s * 3f);
        }
    }
}
