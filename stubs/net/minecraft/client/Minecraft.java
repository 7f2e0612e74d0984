// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkRegistry;

import org.joml.Quaternionf;

/** The client: its level and player, settings, GUI, particles, textures, resources and renderers. */
public class Minecraft {
    /** Packed light for full block and sky light; the stand-in keeps no light map. */
    private static final int FULL_LIGHT = 0x00F000F0;
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Options f_91066_;
    public final Font f_91062_;
    public final ParticleEngine f_91061_;
    public final GameRenderer f_91063_;
    public final ForgeGui gui;
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    public ClientPacketListener connection;
    public boolean paused;
    /** The GUI-scaled window size the overlays are drawn in (854 x 480 at scale 2). */
    public int screenWidth = 427, screenHeight = 240;
    private float partialTick;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final EntityModelSet entityModels;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers;

    private Minecraft() {
        instance = this;
        resourceManager = new ClassPathResources();
        textureManager = new TextureManager();
        f_91066_ = new Options();
        f_91062_ = new Font();
        f_91061_ = new ParticleEngine(textureManager);
        f_91063_ = new GameRenderer();
        gui = new ForgeGui();
        entityModels = new EntityModelSet();
        blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
        entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
        renderBuffers = new RenderBuffers();
    }

    /** The one client, made on first use. */
    public static Minecraft m_91087_() {
        return instance != null ? instance : new Minecraft();
    }

    public boolean m_91104_() {
        return paused;
    }

    /** The partial tick of the frame being drawn. */
    public float m_91296_() {
        return partialTick;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /**
     * Joins the level as the given server player: the connection's tab list gets the level's players,
     * the client level mirrors the level, and the local player takes the player's id, UUID and place.
     */
    public LocalPlayer join(Level level, Player player) {
        // a client still in a level leaves it first: one tick with no level (as on the title screen), its particles gone
        if (f_91073_ != null) {
            f_91073_ = null;
            f_91074_ = null;
            tick();
        }
        f_91061_.particles.clear();
        connection = new ClientPacketListener();
        for (Player p : level.m_6907_()) connection.addPlayer(p.m_20148_(), null);
        f_91073_ = new ClientLevel(level);
        f_91074_ = new LocalPlayer(this, f_91073_, player.m_5446_().getString());
        f_91074_.m_20234_(player.m_19879_());
        f_91074_.m_20084_(player.m_20148_());
        f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        f_91073_.m_7967_(f_91074_);
        return f_91074_;
    }

    /** Runs every registered reload listener on the resources. */
    public void reloadResources() {
        for (ResourceManagerReloadListener l : reloadListeners) l.m_6213_(resourceManager);
    }

    /**
     * One client tick: ClientTickEvent START, then (unless paused) the level's own entities with the
     * player's key input, and the particles, then ClientTickEvent END.
     */
    public void tick() {
        // the server's slot updates: the local player holds what the player it plays holds there
        ServerPlayer played = NetworkRegistry.playerOf(this);
        if (played != null && f_91074_ != null)
            for (InteractionHand hand : InteractionHand.values()) f_91074_.m_21008_(hand, played.m_21120_(hand).m_41777_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!paused && f_91073_ != null) {
            f_91073_.tickEntities();
            f_91061_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame: the camera (ComputeCameraAngles), the entities, the particles, the AFTER_PARTICLES
     * stage, the first-person hand (RenderHandEvent), then the GUI overlays; returns the GUI's draws.
     * Only this frame's draws stay in BufferUploader.DRAWN.
     */
    public GuiGraphics frame(float partialTick) {
        BufferUploader.DRAWN.clear(); // the host forgets the frame it drew before
        this.partialTick = partialTick;
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        if (f_91073_ != null && f_91074_ != null) {
            Camera camera = f_91063_.m_109153_();
            camera.setup(f_91074_, partialTick);
            ViewportEvent.ComputeCameraAngles angles =
                    new ViewportEvent.ComputeCameraAngles(camera.m_90590_(), camera.m_90589_(), 0F);
            MinecraftForge.EVENT_BUS.post(angles);
            camera.setRotation(angles.getYaw(), angles.getPitch());
            PoseStack pose = new PoseStack();
            pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(angles.getRoll())));
            pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(camera.m_90589_())));
            pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(camera.m_90590_() + 180F)));
            renderEntities(camera, pose, buffers, partialTick);
            f_91061_.render(camera, partialTick);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera));
            if (f_91066_.cameraType.m_90612_()) renderHand(buffers);
        }
        GuiGraphics g = new GuiGraphics(buffers);
        if (!f_91066_.f_92062_ || f_91080_ != null) gui.render(g, partialTick, screenWidth, screenHeight);
        g.m_280262_();
        return g;
    }

    /** Every entity of the level at its interpolated place; the player itself only when seen from outside. */
    private void renderEntities(Camera camera, PoseStack pose, MultiBufferSource.BufferSource buffers, float pt) {
        var cam = camera.m_90583_();
        for (Entity e : f_91073_.entitiesForRendering()) {
            if (e == f_91074_ && f_91066_.cameraType.m_90612_()) continue;
            entityRenderDispatcher.render(e, Mth.m_14139_(pt, e.f_19854_, e.m_20185_()) - cam.f_82479_,
                    Mth.m_14139_(pt, e.f_19855_, e.m_20186_()) - cam.f_82480_,
                    Mth.m_14139_(pt, e.f_19856_, e.m_20189_()) - cam.f_82481_,
                    Mth.m_14179_(pt, e.f_19859_, e.m_146908_()), pt, pose, buffers, FULL_LIGHT);
        }
        buffers.m_109911_();
    }

    /** RenderHandEvent for each hand; an uncancelled, empty main hand shows the right arm (the default main arm). */
    private void renderHand(MultiBufferSource.BufferSource buffers) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand)) || hand != InteractionHand.MAIN_HAND) continue;
            if (f_91074_.m_21205_().m_41619_() && entityRenderDispatcher.m_114382_(f_91074_) instanceof PlayerRenderer pr)
                pr.m_117770_(new PoseStack(), buffers, FULL_LIGHT, f_91074_);
        }
        buffers.m_109911_();
    }

    /** The resources under assets/<namespace>/ on the class path. */
    private static final class ClassPathResources implements ResourceManager {
        @Override
        public Optional<Resource> m_213713_(ResourceLocation location) {
            String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
            ClassLoader loader = Minecraft.class.getClassLoader();
            if (loader.getResource(path) == null) return Optional.empty();
            return Optional.of(new Resource(() -> {
                InputStream in = loader.getResourceAsStream(path);
                if (in == null) throw new FileNotFoundException(path);
                return in;
            }));
        }
    }
}
