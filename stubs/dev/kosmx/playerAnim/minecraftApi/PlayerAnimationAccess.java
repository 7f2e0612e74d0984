// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    /** The player's layers, built by the registered factories the first time the player is asked for. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> {
            PlayerAssociatedAnimationData d = new PlayerAssociatedAnimationData();
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepare(p, d);
            return d;
        });
    }
}
