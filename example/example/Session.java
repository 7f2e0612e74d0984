package example;

import com.dorlelia.DorleLia;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * The host's part of one game, as Forge and Minecraft would play it: the mod loaded into the
 * stand-in, a server with one flat level (grass at y 63, bedrock at y 57), one player logged in at the origin facing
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
        RenderSystem.CHANGES.clear();
        SimpleChannel.DELIVERED.clear();
        server = new MinecraftServer("world");
        level = server.m_129783_();
        for (int x = -64; x < 64; x++)
            for (int z = -64; z < 64; z++) {
                level.m_7731_(new BlockPos(x, 57, z), Blocks.f_50752_.m_49966_(), 3);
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

    /** A key press and the tick in which the client sends it. */
    public void key(int glfwKey) {
        press(glfwKey);
        tick(1);
    }

    /** The item of that id (the mod's, unless the id names its namespace), put in the main hand. */
    public ItemStack hold(String id) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id.contains(":") ? new ResourceLocation(id) : new ResourceLocation(DorleLia.MODID, id)));
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A right click in the air with the main hand. */
    public InteractionResult use() { return player.useItem(InteractionHand.MAIN_HAND); }

    /** A right click with the main hand on the top of the ground block that many blocks in front of the player. */
    public InteractionResult useOn(int ahead) {
        Vec3 front = player.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(ahead);
        BlockPos ground = BlockPos.m_274561_(player.m_20185_() + front.f_82479_, player.m_20186_() - 1, player.m_20189_() + front.f_82481_);
        return player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground).m_82520_(0, 0.5, 0), Direction.UP, ground));
    }

    /** Holds the item and right-clicks it; the game runs until the use is over (eating a fruit, reading a scroll). */
    public void eat(String id) {
        hold(id);
        use();
        for (int t = 0; t == 0 || player.m_6117_() && t < 200; t++) tick(1);
    }

    /** A zombie standing at the block position, without its own will unless ai. */
    public Zombie zombie(int x, int y, int z, boolean ai) {
        Zombie mob = EntityType.f_20501_.m_262496_(level, new BlockPos(x, y, z), MobSpawnType.COMMAND);
        mob.m_21557_(!ai);
        return mob;
    }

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
