// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // a Class subscribes its static @SubscribeEvent methods, any other object its instance methods
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    // true when the event ended cancelled
    boolean post(Event event);
}
