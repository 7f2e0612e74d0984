// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    // posted before an explosion goes off; cancelled, it does not
    public static class Start extends ExplosionEvent {
        @Override public boolean isCancelable() { return true; }
    }
}
