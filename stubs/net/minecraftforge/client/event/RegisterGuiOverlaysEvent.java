// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Adds overlays to the GUI: below all the others or above them. */
public class RegisterGuiOverlaysEvent extends Event {
    private final ForgeGui gui;

    public RegisterGuiOverlaysEvent(ForgeGui gui) {
        this.gui = gui;
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        gui.overlays.add(0, Map.entry(id, overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        gui.overlays.add(Map.entry(id, overlay));
    }
}
