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
    // players track entities within the default view distance, 10 chunks
    private static final double TRACKING_RANGE = 10 * 16;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = new ArrayList<>();
        if (e instanceof ServerPlayer self) out.add(self);
        if (e.m_9236_() instanceof ServerLevel level)
            for (ServerPlayer p : level.m_6907_())
                if (p != e && Math.abs(p.m_20185_() - e.m_20185_()) <= TRACKING_RANGE && Math.abs(p.m_20189_() - e.m_20189_()) <= TRACKING_RANGE) out.add(p);
        return out;
    });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    public record PacketTarget(List<ServerPlayer> players) {}
}
