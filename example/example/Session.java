package example;

import com.dorlelia.DorleLia;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.lwjgl.glfw.GLFW;

/**
 * The host's part of one game, as Forge and Minecraft would play it: the mod loaded into the
 * stand-in, a server with one flat level (grass at y 63), one player logged in at the origin facing
 * +Z, and the client that plays it, joined to the server through the mod's channel.
 */
public final class Session {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.m_91087_();

    public Session() {
        ModLoader.load(DorleLia.class, Dist.CLIENT);
        // a new game: what the host recorded of earlier games is dropped
        BufferUploader.DRAWN.clear();
        RenderSystem.CHANGES.clear();
        SimpleChannel.DELIVERED.clear();
        server = new MinecraftServer("world");
        level = server.m_129783_();
        for (int x = -64; x < 64; x++)
            for (int z = -64; z < 64; z++) {
                for (int y = 58; y < 63; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
            }
        player = new ServerPlayer(server, level, "Player");
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        NetworkRegistry.connect(player, client);
        server.login(player);
        client.join(level, player);
    }

    /** Stops the server as the host does when the game closes (ServerStoppingEvent). */
    public void close() { server.stop(); }

    /** One game tick after another: the server, then the client, then a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { server.tick(); client.tick(); client.frame(0); }
    }

    /** A key press, read by the client on its next tick. */
    public void press(int glfwKey) { KeyMapping.click(glfwKey); }

    /** Holding or letting go of shift: the client's key and the player on the server. */
    public void sneak(boolean on) {
        KeyMapping.set(GLFW.GLFW_KEY_LEFT_SHIFT, on);
        player.m_20260_(on);
    }

    /** The strings the last frame drew on the screen. */
    public java.util.List<String> screen() {
        return client.frame(0).draws.stream().filter(d -> d.text() != null).map(d -> d.text()).toList();
    }
}
