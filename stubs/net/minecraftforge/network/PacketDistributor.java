// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = new ArrayList<>();
        if (e instanceof ServerPlayer self) out.add(self);
        if (e.m_9236_() instanceof ServerLevel level) out.addAll(level.trackers(e));
        return out;
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    /**
     * The target here is a plain list of receiving players, worked out at once; Forge's
     * PacketTarget holds a packet sender instead.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    public record PacketTarget(List<ServerPlayer> players) {}
}
