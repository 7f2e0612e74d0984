// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

/** The in-game GUI: the overlays registered in RegisterGuiOverlaysEvent, drawn bottom first. */
public class ForgeGui {
    public final List<Map.Entry<String, IGuiOverlay>> overlays = new ArrayList<>();

    public void render(GuiGraphics g, float partialTick, int width, int height) {
        for (Map.Entry<String, IGuiOverlay> o : overlays) o.getValue().render(this, g, partialTick, width, height);
    }
}
