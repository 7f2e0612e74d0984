// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.IEventBus;

public class GameData {
    // one RegisterEvent per registry, on the mod bus
    public static void postRegisterEvents(IEventBus modBus) {
        for (ForgeRegistry<?> r : ForgeRegistries.ALL) modBus.post(new RegisterEvent(r));
    }
}
