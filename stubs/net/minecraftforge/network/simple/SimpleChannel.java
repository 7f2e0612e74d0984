// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    // every message that reached its handler, in order
    public static final List<Delivery> DELIVERED = new ArrayList<>();

    public record Delivery(ResourceLocation channel, NetworkDirection direction, Object message, boolean handled) {}

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    // both ends run this channel at this version: each side must accept the other's
    public boolean acceptsPeer() {
        return clientAcceptedVersions.test(version.get()) && serverAcceptedVersions.test(version.get());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) throw new IllegalArgumentException("Message " + index + " registered twice on " + name);
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
        byIndex.put(index, codec);
        byType.put(type, codec);
    }

    // from the client to the player it plays on the server
    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkRegistry.playerOf(Minecraft.m_91087_());
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    // to the clients of the players the target selects; a player without a client gets nothing
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players())
            if (NetworkRegistry.clientOf(p) != null) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Codec<M> out = (Codec<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        ByteBuf wire = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(wire);
        buf.writeByte(out.index());
        out.encoder().accept(message, buf);
        // the other side sees only the bytes: discriminator first, then the message's own
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.copiedBuffer(wire));
        Codec<Object> codec = (Codec<Object>) byIndex.get(in.readByte() & 0xFF);
        Object decoded = codec.decoder().apply(in);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        codec.handler().accept(decoded, () -> ctx);
        DELIVERED.add(new Delivery(name, direction, decoded, ctx.getPacketHandled()));
    }
}
