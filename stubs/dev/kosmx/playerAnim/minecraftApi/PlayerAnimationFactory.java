// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Builds one animation layer for a player; the holder keeps the factories by id. */
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    Object invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private static List<Entry> factories = new ArrayList<>();

        record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        /** Runs every factory for a new player; each layer is kept under its factory's id. */
        void prepare(AbstractClientPlayer player, PlayerAssociatedAnimationData data) {
            for (Entry e : factories) {
                Object layer = e.factory().invoke(player);
                if (layer != null) data.set(e.id(), layer);
            }
        }
    }
}
